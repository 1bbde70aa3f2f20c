/*
 * Runs the options order screen: the user picks an option product, a month, strike and call/put
 * for one or two legs, a price, quantity and order condition, and confirms an order that is signed
 * and sent to the trading server. Picking a product requests its option file, whose reply fills
 * the month and strike tables and then triggers the option range query. A month pick or prefilled
 * data builds leg codes and triggers the quote query. callback routes each reply by function id
 * and posts view work to stk_handler. Orders go through onOrderConfirm, the confirm or password
 * dialogs, SendOrder, RunSignData and SendTPCommand, with ORDERCHECK and confirming blocking
 * double sends.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.securities.model.BaseOptionDataAdapter;
import com.drateto.securities.model.OptionDataAdapter;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.TickInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.Logger;
import com.drateto.securities.utility.TPUtil;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.setup.FOTradeTypeSetup;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.trade.widget.IOptionPrice;
import com.drateto.trade.widget.PopOption;
import com.drateto.trade.widget.PriceDetailView;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.BestFiveOrderView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Options order fragment built on FuturesOptionsBaseTrade. It is also the ICallback for its own
 * quote, file, range and order requests, so all those replies arrive in callback and are told
 * apart by funcID. Most methods branch on multiLegMode, which picks between the single-leg views
 * (TV_MONTH, TV_STPRICE, TV_CP, RG_BS) and the two-leg views (the *1 and *2 text views).
 */
public class FoTradeOptionV3 extends FuturesOptionsBaseTrade implements ICallback {
	private static final int	HANDLE_GET_RANGE		= 0;
	private static final int	HANDLE_GET_STK			= 1;
	private static final int	HANDLE_GET_PUSH			= 2;
	private static final int	HANDLE_UPDATE_ITEM_DATA	= 3;
	private static final int	HANDLE_GET_FILE			= 4;
	private static final int	HANDLE_POPULAR_LIST_O	= 6;
	private static final int	HANDLE_POPULAR_LIMIT	= 7;
	private static final int	HANDLE_ORDER_PUSH		= 8;
	private static final int	HANDLE_CLEAR_DATA		= 9;
	private static final int	SHOW_CONFIRM_ORDER		= 10;
	/**
	 * Indexes into the spareNames prefill array, which comes from the FODATA argument, a tapped
	 * quote row (onTickRow) or the option list result (onActivityResult). The *2 entries describe
	 * the second leg, and a non-empty DATA_DATE2 is what switches the screen to two-leg mode.
	 */
	public final static int		DATA_OTRADE				= 0;
	public final static int		DATA_STOCKID			= 1;
	public final static int		DATA_DATE				= 2;
	public final static int		DATA_DATE2				= 3;
	public final static int		DATA_STPRICE			= 4;
	public final static int		DATA_STPRICE2			= 5;
	public final static int		DATA_BS					= 6;
	public final static int		DATA_BS2				= 7;
	public final static int		DATA_CAPU				= 8;
	public final static int		DATA_CAPU2				= 9;
	public final static int		DATA_VOL				= 10;
	/**
	 * Price-type values held in PRICE. getPrice maps menu positions 0, 1 and 2 onto the first
	 * three, and PRICE_DEFAULT (-1) resets to limit with an empty price field.
	 */
	private static final int	PRICE_LIMIT				= 0;				// 限價
	private static final int	PRICE_MARKET			= 1;				// 市價
	private static final int	PRICE_RANGE				= 2;				// 範圍市價
	private static final int	PRICE_DEFAULT			= -1;				// 預設
	PopOption					monthPopOption;
	/**
	 * masurePrice reads this once and then sets it back to 0, so every caller sets it immediately
	 * before the call.
	 */
	private int					priceScaleType			= 0;			    // 0:獲取因應股價的價格間距,1:上跳1單位,2:下跳1單位
	protected boolean			multiLegMode			= false;			// 複數腳
	/**
	 * Starts as PRICE_DEFAULT; price_order treats that the same as limit when filling the price
	 * from the two-leg price view.
	 */
	private int					PRICE					= PRICE_DEFAULT;	// 限 市 定 價格
	/**
	 * Set to "Y" by CheckPopuLimit when the product's popular-list entry marks it; btn_price then
	 * offers only the limit item (fo_price_COLD) for single-leg orders.
	 */
	private String				POPULAR_LIMIT_FLAG		= "N";
	private RadioGroup			RG_OTRADE;
	private RadioGroup			RG_ORCN;
	private SegmentedRadioGroup	RG_BS;
	private Button				BTN_PRICE;
	private TextView			TV_ITEMID;
	private TextView			TV_MONTH;
	private TextView			TV_STPRICE;
	private TextView			TV_CP;
	private TextView			TV_MONTH1;
	private TextView			TV_MONTH2;
	private TextView			TV_STPRICE1;
	private TextView			TV_STPRICE2;
	private TextView			TV_CP1;
	private TextView			TV_CP2;
	private TextView			TV_BS1;
	private TextView			TV_BS2;
	/**
	 * Month and strike tables parsed from the option file by parseOptionFileData; setStrData
	 * copies them into the strategy data that the month picker reads.
	 */
	private LinkedHashMap<String, BigDecimal[]>		fo_o_price			= new LinkedHashMap<String, BigDecimal[]>();
	private LinkedHashMap<String, String[]> 		fo_o_price_code		= new LinkedHashMap<String, String[]>();
	/**
	 * Parallel arrays from configProperties keys 04_Name and 04_Code: entry i of one belongs to
	 * entry i of the other, which getOptionFile relies on when it turns a code into a position.
	 */
	private String[]							fo_products, fo_products_code;
	/**
	 * Price-type menus built in onCreate. fo_price_PLUS adds range-market, fo_price_COLD holds
	 * limit alone. The menu position is passed straight to getPrice, so item order must match its
	 * cases.
	 */
	private String[]							fo_price, fo_price_PLUS, fo_price_COLD; // 下單價格
	int											foType					= 0;
	/**
	 * onOrderConfirm clears this on entry. Its early returns set it back to true, and so do the
	 * confirmation dialog's buttons and back key.
	 */
	private boolean								ORDERCHECK				= true;				// 防止重複下單
	/**
	 * Lines of the form key=value that transfid searches; RunSignData calls transfid only when
	 * this is non-null.
	 */
	private String[]							FODATA					= null;
	/**
	 * Raw lines and parsed map of the POPU_O file. A null POPULAR_ODATA means the file has not
	 * been fetched yet; callback uses that to choose between fetching it and checking the limit.
	 */
	private String[]							POPULAR_ODATA			= null;
	private LinkedHashMap<String, String>		POPU_MAP				= new LinkedHashMap<String, String>();
	private String[]							fo_o_list;
	/**
	 * Passed as the last argument of the getOptEX range query; it stays empty in this file.
	 */
	protected String 							exchangeQueryCode = "";
	/**
	 * Code and display name of the chosen option product. The code is the base for the option file
	 * name, the order stock id and the leg codes.
	 */
	private String								tmpSelectID				= "";
	private String								tmpSelectNAME			= "";
	/**
	 * Full quote codes of leg one and leg two. The month-picker handler or doDataID builds them,
	 * and getIdCode joins them for queries and pushes.
	 */
	private String								SelectIDCODE			= "";
	private String								SelectIDCODE2			= "";
	/**
	 * Code from an STKITEM argument with any leading * removed; when set, doDataID uses it as
	 * SelectIDCODE instead of building one from prefill fields.
	 */
	private String								targetIdCode;
	/**
	 * Strategy value from the month picker's result; buildTradeInfo stores it on two-leg trades.
	 */
	private String								ploy					= "";
	/**
	 * The three position-type buttons. fo decides which are shown, and doData matches their tags
	 * against DATA_OTRADE.
	 */
	private RadioButton[]						rb_otradelist			= new RadioButton[3];
	private OptionData 							optionData;
	private FOTradeTypeSetup					fo;
	/**
	 * Items from the last GETSTK reply. Index 0 is the same item as stockItem and supplies deal,
	 * yClose and downPrice for price defaults and seek-bar checks.
	 */
	private ArrayList<STKItem>					stk;
	private ViewPagerPopWindow					viewPagerPopWindow;
	protected IOptionPrice				optionPriceView			= null;								// 選擇權多腳試算顯示
	/**
	 * Set only by checkCurr. When true, the confirm text shows the currency name and
	 * buildTradeInfo copies the currency code from tv_curr's tag.
	 */
	private boolean 						isShowCurr = false; // 顯示幣別
	protected PriceDetailView priceDetailView = null;
	
	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fo_order_option_v3, container, false);
	}
	
	@Override
	protected void refreshStockView() {
		// The product field is an AutoResizeTextView; tapping it opens the product picker through
		// btn_select_item.
		TV_ITEMID = (AutoResizeTextView) orderView.findViewById(R.id.ET_ITEMID_INPUT);
		TV_ITEMID.setOnClickListener(btn_select_item);
	}
	
	@Override
	protected void initPriceView() {
		// clearUpData blanks any earlier quote; the HANDLE_GET_PUSH and HANDLE_UPDATE_ITEM_DATA
		// steps refill the view from stockItem.
		priceDetailView = (PriceDetailView) orderView.findViewById(R.id.PriceView);
		priceDetailView.clearUpData();
	}
	
	@Override
	public void RunSignData() {
		// A customization hook may do all raw-data building and signing itself; when it returns
		// true, nothing else here runs.
		if (customizationRawDataAndSignCA()) {
			return;
		}
		
		// 是否有啟動憑證
		if (userInfo.getSelectFCUserDetailInfo().isNeedCA() | accInfo.isSIGNFLAG()) {
			// Raw Data
			if (tpParameters.getRAWFO() != null) {
				// Template path: the raw string is built from RAWFO, and certificate serial, CN
				// and OU are put on the trade. TradeHelper wraps the string and CertificateUtility
				// signs it. P7 equal to 1 passes true as signIn's last flag.
				String tmp = buildRawData(1, tpParameters.getRAWFO());
				tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
				tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
				// Example: raw "ABC" is signed as "ABC\0" when CAZERO is non-zero and as "ABC"
				// when it is 0.
				String signSource = tpParameters.getCAZERO() != 0 ? tmp + '\0' : tmp;
				String rawData = TradeHelper.setupRawDataFromString(tradeInfo, signSource);
				FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
				try {
					tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), rawData, tpParameters.getP7() == 1 ? true
							: false));
				} catch (Exception e) {
					// A signing failure resets confirming and alerts. SendOrder carries on, but
					// SendTPCommand then refuses to send because confirming is false.
					confirming = false;
					showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
				}
			} else {
				// Without a template, the account and order fields are copied into a RawDataObj,
				// and RawDataExceptions formats them per product. Element 0 of its result is the
				// text to sign, and element 1 is the raw-data source for DCN.
				RawDataObj raw_data = new RawDataObj();
				raw_data.setAccount_type(userInfo.getSelectFCUserDetailInfo().getTYPE());
				raw_data.setAccount_BID(userInfo.getSelectFCUserDetailInfo().getBID());
				raw_data.setAccount_AC(userInfo.getSelectFCUserDetailInfo().getAC());
				raw_data.setAccount_ID(userInfo.getID());
				
				raw_data.setAccount_Combination(userInfo.getSelectFCUserDetailInfo().getFTemp());
				raw_data.setAccount_ip(userInfo.getIP());
				
				raw_data.setStock_action(1);

				// For CSC with no strike price, the stock id is swapped through transfid, and the
				// swapped id goes into both the trade and the raw data.
				if (tpProdId.equals("CSC") && TextUtils.isEmpty(tradeInfo.getSTPRICE())) {
					if (FODATA != null) {
						String trfId = transfid(tradeInfo.getStockID());
						tradeInfo.setStockID(trfId);
						raw_data.setFo_Item(trfId);
					} else {
						raw_data.setFo_Item(tradeInfo.getStockID());
					}
				} else {
					raw_data.setFo_Item(tradeInfo.getStockID());
				}
				
				raw_data.setFo_BS1(tradeInfo.getBS());
				raw_data.setFo_Date1(tradeInfo.getFODATE());
				raw_data.setFo_Price1(tradeInfo.getSTPRICE());
				raw_data.setFo_CP1(tradeInfo.getCAPU());

				raw_data.setFo_BS2(tradeInfo.getBS2());
				raw_data.setFo_Date2(tradeInfo.getFODATE2());
				raw_data.setFo_Price2(tradeInfo.getSTPRICE2());
				raw_data.setFo_CP2(tradeInfo.getCAPU2());

				raw_data.setFo_Orcn(tradeInfo.getORCN());
				raw_data.setFo_Vol(tradeInfo.getVol());
				raw_data.setFo_Price(tradeInfo.getORDERPRICE());
				
				raw_data.setFo_Kind(getFOTradeName());
				raw_data.setFo_TradeDate(PhoneUtility.getSystemDate("yyyyMMddHHmmss"));
				// Two-leg orders mark strategy "2". For MLS they also set the double flag, and MLS
				// always includes the login password.
				if (multiLegMode) {
					raw_data.setFo_Strategy("2");
				}
				if (tpProdId.equals("TCS")) {
					raw_data.setAccount_ENumber(userInfo.getSelectFCUserDetailInfo().getENumber());
				}
				if (tpProdId.equals("MLS")) {
					if (multiLegMode) {
						raw_data.setfo_Double(true);
					}
					raw_data.setAccount_PW(userInfo.getPWD());
				}
				
				// getRawData reads the static RawDataExceptions.raw_data, so the object must be
				// assigned before the call.
				RawDataExceptions.raw_data = raw_data;
				String[] tmpStr = RawDataExceptions.getRawData(getContext(), tpProdId, "4", CommonUtility.getMargin());
				Base64 base = new Base64();
				// DCN turns MD5 off and stores the CN in CertID, with the serial as CASN. It sends
				// the Base64 of tmpStr[1] as raw data and signs tmpStr[0] as returned.
				if (tpProdId.equals("DCN")) {
					tpParameters.setMD5(0);
					tradeInfo.setCertID(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
					
					tradeInfo.setRawData(base.encode(IOUtility.readBytes(tmpStr[1])));
					
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
					try {
						tradeInfo.setSignCA(CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), tmpStr[0], tpParameters.getP7() == 1 ? true
								: false));
					} catch (Exception e) {
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
					}
				} else {
					// Other products put the serial in CertID and let TradeHelper.setupRawData
					// rewrite tmpStr[0] with trade fields before that text is signed.
					tradeInfo.setCertID(CertificateUtility.getCertSerial(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setCACN(CertificateUtility.getCN(activity, tpProdId, getSelectedUser().getID()));
					tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, tpProdId, userInfo.getID()));
					tmpStr[0] = TradeHelper.setupRawData(tradeInfo, tmpStr);
					FS_DB_Utility.setOldGCCAbyID(activity, tpProdId, getSelectedUser().getID());
					try {
						String signCA = CertificateUtility.signIn(activity, tpProdId, getSelectedUser().getID(), tmpStr[0], tpParameters.getP7() == 1 ? true : false);
						tradeInfo.setSignCA(signCA);
					} catch (Exception e) {
						confirming = false;
						showAlert("憑證簽章失敗,請確認您的憑證是否正常!!");
					}
				}
			}
		} else {
			// Raw Data
			if (tpParameters.getRAWFO() != null) {
				// Without a certificate, raw data is produced only on the RAWFO template path,
				// through getRawData_SIGN; otherwise no raw data is set here.
				String tmp = buildRawData(1, tpParameters.getRAWFO());
				tradeInfo.setRawData(TradeHelper.getRawData_SIGN(tmp));
			}
		}
	}
	
	/**
	 * Checks the order-condition button from orderBox settings: 0 means the default (IOC for two
	 * legs, ROD for one), 1 means IOC and 2 means FOK. Any other value leaves the current check.
	 * Without order setup, the default rule applies.
	 */
	private void SetupORCN() {
		if (orderSetupEnabled) {
			int orcn = orderBox.getFOORCN();
			if (orcn == 0) {
				if (multiLegMode) {
					RG_ORCN.check(R.id.o_rb_ioc);
				} else {
					RG_ORCN.check(R.id.o_rb_rod);
				}
			} else if (orcn == 1) {
				RG_ORCN.check(R.id.o_rb_ioc);
			} else if (orcn == 2) {
				RG_ORCN.check(R.id.o_rb_fok);
			}
		} else {
			if (multiLegMode) {
				RG_ORCN.check(R.id.o_rb_ioc);
			} else {
				RG_ORCN.check(R.id.o_rb_rod);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler stk_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String query = "";
			
			switch (msg.what) {
				case HANDLE_GET_RANGE:
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
					getStkRange();
					break;
				case HANDLE_GET_STK:
					// spareFlag0 marks pending prefill from arguments, a tick row or the option
					// list; doData puts it into the views before the quote query is sent.
					if (spareFlag0) {
						doData();
					}
					query = getIdCode();
					getStkData(query);
					break;
				case HANDLE_GET_PUSH:
					// HANDLE_GET_PUSH follows pushed quote updates and only redraws.
					// HANDLE_UPDATE_ITEM_DATA follows a fresh GETSTK reply and also resets price
					// defaults and the seek bar.
					setupBestFiveView();
					priceDetailView.settingUpData(stockItem, null);
					break;
				case HANDLE_UPDATE_ITEM_DATA:
					UpdateItemData();
					priceDetailView.settingUpData(stockItem, null);
					break;
				case HANDLE_GET_FILE:
					showProgressDialog(ACCInfo.getMessage("DATA_LOAD"));
					getFile();
					break;
				case HANDLE_POPULAR_LIST_O:
					// The popular list is fetched once. After that, callback sends
					// HANDLE_POPULAR_LIMIT instead.
					if (POPULAR_ODATA == null) {
						getFile_Popular();
					}
					break;
				case HANDLE_POPULAR_LIMIT:
					CheckPopuLimit();
					break;
				case HANDLE_ORDER_PUSH:
					query = getIdCode();
					PushStock(query);
					break;
				case HANDLE_CLEAR_DATA:
					// Posted after an order when clearDataAfterOrder is true: views and selection
					// are reset first, then the in-flight flags are cleared.
					clearViewData();
					clearflag();
					break;
				case SHOW_CONFIRM_ORDER:
					// doConfirm posts this so the confirmation runs on the handler, after any
					// trade-session query has finished or failed.
					onOrderConfirm();
					break;
			}
		}
	};
	
	/**
	 * Shows the order summary in a dialog that cannot be cancelled by touching outside. OK re-arms
	 * ORDERCHECK, ignores a fast double click, and then either sends directly or first asks for
	 * the trading or certificate password.
	 */
	private void ComfirmDialog(View view) {
		caDialog = (DratetoDialog) DialogUtility.showCustomAlertDialog(activity).setView(view).setTitle("委託確認").setCancelable(false)
				.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ORDERCHECK = true;
						TradeUtility.getInstance();
						if (TradeUtility.isFastDoubleClick()) {
							clearflag();
							return;
						}
						// confirming stays true for the whole send, and SendTPCommand refuses to
						// send without it, so a second tap cannot start another send.
						if (!confirming) {
							confirming = true;
							// With TPWD 1 and a stored HideTradeDialog preference, the saved trade
							// password is reused instead of prompting.
							if (tpParameters.getTPWD() == 1) {
								// 隱藏交易密碼視窗
								String db_key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
								if (DB_Utility.getPreference(activity, db_key) != null) {
									byte[] twpd = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
									tradeInfo.setTPpwd(IOUtility.readString(twpd));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}
							} else if (tpParameters.getCAPWD() != 0) {
								CAPWD_Dialog();
							} else {
								SendOrder();
							}
						}
					}
				}).setNegativeButton(messageProperties.getProperty("CANCEL", ""), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearflag();
						ORDERCHECK = true;
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							clearflag();
							ORDERCHECK = true;
						}
						// Returns false so the dialog still handles the back key itself after the
						// flags are reset.
						return false;
					}
				}).create();
		caDialog.show();
	}
	
	/**
	 * Registers the code or comma-joined codes for pushed quotes on the server getServerName
	 * picks, and attaches telegramObserver once; updates then arrive in pushStockData.
	 */
	private void PushStock(String code) {
		PublishTelegram publisher = PublishTelegram.getInstance();
		publisher.register(publisher.getServerName(code, false), code);
		if (!NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().addObserver(telegramObserver);
		}
	}
	
	@Override
	public void doBackFunction() {
		super.doBackFunction();
		// Deregisters from push server P when leaving the screen.
		PublishTelegram.getInstance().deregister("P");
	}
	
	@Override
	public void doCancel() {
		super.doCancel();
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void doConfirm() {
		// Rejects a missing quote item, or a limit price that is not a plain signed decimal; for
		// example "12.5" and "-3" pass, while "" and "1." do not.
		if (stockItem == null) {
			DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("OPTIONS_IDCODE_EMPTY")).show();
		} else if (PRICE == PRICE_LIMIT && !priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
			DialogUtility.showSimpleAlertDialog(activity, ACCInfo.getMessage("FO_P_EMPTY")).show();
		} else {
			spareValues = null;
			// When after-hours trading is not enabled globally and the product has a full-market
			// session (spareFlag4), the session info is queried first. spareValues gets its
			// comma-split reply, and the confirm step runs whether the query succeeds, fails or
			// times out.
			if (!com.drateto.securities.object.Properties.getInstance().enableFOAfterTimeTrading && spareFlag4) {
				showProgressDialog("");
				queryTradeTime(stockItem, stockItem.code, "04", new ICallback() {
					@Override
					public void callback(TelegramData td) {
						stopProgressDialog();
						if (td.isSuccess()) {
							String responseValue = ParserTelegram.ParseFQSSpStkTxInfo(td.content);
							if (!TextUtils.isEmpty(responseValue)) {
								spareValues = responseValue.split(",");
							}
						} else {
							showToast(td.message);
						}
						stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
					}
					
					@Override
					public void callbackTimeout() {
						stopProgressDialog();
						showToast("查詢商品盤別逾時");
						stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
					}
				});
			} else {
				stk_handler.sendEmptyMessage(SHOW_CONFIRM_ORDER);
			}
		}
		
	}
	
	/**
	 * Collects error texts one per line; an empty buffer means the input is valid. Side and
	 * call/put (or leg one's side for two legs) are checked first, and if they fail only
	 * FO_PRODUCTS_W is reported.
	 */
	protected StringBuffer validateOrderInput(View orderView) {
		// 資料驗證
		boolean isChecked = true;
		if (!multiLegMode) {
			if (((RG_BS.getCheckedRadioButtonId() == R.id.rb_buy) || (RG_BS.getCheckedRadioButtonId() == R.id.rb_sell)) && (null != TV_CP.getTag())) {
				isChecked = true;
			} else {
				isChecked = false;
			}
		} else {
			if ((TV_BS1.getText().toString().equals("買進") || (TV_BS1.getText().toString().equals("賣出")))) {
				isChecked = true;
			} else {
				isChecked = false;
			}
			
		}
		StringBuffer error = new StringBuffer();
		if (!isChecked) {
			error.append(ACCInfo.getMessage("FO_PRODUCTS_W"));
		} else {
			if (tmpSelectID.equals("")) {
				error = appendMessage(error, "OPTIONS_IDCODE_EMPTY");
			}
			
			String price = "";
			// The limit-up and limit-down placeholders are resolved to the item's upPrice and
			// downPrice before checking, so they count as filled prices.
			if (priceInput.getText().toString().equals("漲停價")) {
				price = stockItem.upPrice;
			} else if (priceInput.getText().toString().equals("跌停價")) {
				price = stockItem.downPrice;
			} else {
				price = priceInput.getText().toString();
			}
			if (price.equals("")) {
				error = appendMessage(error, "FO_P_EMPTY");
			} else if (price.matches("^[0]+(\\.[0]+)?$") && !multiLegMode) {
				error = appendMessage(error, "FO_P_IS_ZERO");
			}
			// Quantity must parse as an int and be at least 1; an empty field gives FO_Q_EMPTY
			// instead.
			String vol = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
			if (!vol.equals("")) {
				if (Integer.parseInt(vol) <= 0) {
					error = appendMessage(error, "FO_Q_IS_ZERO");
				}
			} else {
				error = appendMessage(error, "FO_Q_EMPTY");
			}
		}
		return error;
	}
	
	/**
	 * 期貨選擇權下單委託資料確認訊息
	 *
	 * @param tradeInfo
	 *            下單資訊
	 * @return
	 */
	protected String buildConfirmText(TradeInfo tradeInfo) {
		// 顯示帳號
		showAccountInfo(headerView);
		
		// One leg puts each field on its own line. Two legs list both legs' side, month, strike
		// and call/put, then share a line for condition and position type and another for price
		// and quantity. The currency name is read from stockItem when isShowCurr is set.
		StringBuilder msg = new StringBuilder();
		if (!multiLegMode) {
			msg.append("商品：" + tradeInfo.getText_Stock() + "\n---------------------------------\n");
			msg.append("買賣：" + tradeInfo.getText_FBS1() + "\n");
			msg.append("月份：" + tradeInfo.getText_FDate1() + "(履約價格:" + tradeInfo.getText_FPrice1() + ")\n");
			msg.append("C／P：" + tradeInfo.getText_FCP1() + "\n");
			msg.append("---------------------------------\n" + "條件：" + tradeInfo.getText_FSELECT() + "\n");
			msg.append("倉別：" + tradeInfo.getText_FKIND() + "\n");
			if(isShowCurr){
				msg.append("價格：");
				msg.append(tradeInfo.getText_Price());
				msg.append("(");
				msg.append(stockItem.currencyName);
				msg.append(")");
				msg.append('\n');
			}else{
				msg.append("價格：");
				msg.append(tradeInfo.getText_Price());
				msg.append('\n');
			}
			msg.append("數量：" + tradeInfo.getVol() + "　口");
		} else {
			msg.append("商品：" + tradeInfo.getText_Stock() + "\n---------------------------------\n");
			msg.append("買賣1：" + tradeInfo.getText_FBS1() + "\n");
			msg.append("月份1：" + tradeInfo.getText_FDate1() + " (履約價格:" + tradeInfo.getText_FPrice1() + ")\n");
			msg.append("C／P1：" + tradeInfo.getText_FCP1() + "\n");
			msg.append("買賣2：" + tradeInfo.getText_FBS2() + "\n");
			msg.append("月份2：" + tradeInfo.getText_FDate2() + " (履約價格:" + tradeInfo.getText_FPrice2() + ")\n");
			msg.append("C／P2：" + tradeInfo.getText_FCP2() + "\n");
			
				msg.append("---------------------------------\n" + "條件：" + tradeInfo.getText_FSELECT() + "   " + "倉別：" + tradeInfo.getText_FKIND() + "\n");
			if(isShowCurr){
				msg.append("價格：");
				msg.append(tradeInfo.getText_Price());
				msg.append("(");
				msg.append(stockItem.currencyName);
				msg.append(")");
				msg.append("   " + "數量：" + tradeInfo.getVol() + "口");
			}else{
				msg.append("價格：" + tradeInfo.getText_Price() + "   " + "數量：" + tradeInfo.getVol() + "口");
			}
		}
		return msg.toString();
	}
	
	/**
	 * Colors the dialog header by side. For two legs, buy-then-sell uses the sell color and
	 * sell-then-buy the buy color; equal sides leave the background as it is.
	 */
	protected void styleConfirmView(View headerView, TradeInfo tradeInfo) {
		TradeUtility.getInstance();
		if (multiLegMode) {
			if (tradeInfo.getBS().trim().equals("B") && tradeInfo.getBS2().trim().equals("S")) {
				headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
			} else if (tradeInfo.getBS().trim().equals("S") && tradeInfo.getBS2().trim().equals("B")) {
				headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
			}
		} else {
			if (tradeInfo.getBS().trim().equals("B")) {
				headerView.setBackgroundColor(TradeUtility.getConfirmBuyBackground());
			} else if (tradeInfo.getBS().trim().equals("S")) {
				headerView.setBackgroundColor(TradeUtility.getConfirmSellBackground());
			}
		}
		TextView tv = (TextView) headerView.findViewById(R.id.TV_Data);
		tv.setTextColor(Color.BLACK);
		
		// The LinearLayout02 block is taken out of its parent so it does not appear in this
		// confirm layout.
		LinearLayout ll = (LinearLayout) headerView.findViewById(R.id.LinearLayout02);
		ViewGroup vg = (ViewGroup) ll.getParent();
		vg.removeView(ll);
	}
	
	/**
	 * Reads the screen into a new TradeInfo: each leg's side, month, strike and call/put, the
	 * order condition, position type, price, quantity and display texts. applyTradingTimeSelection
	 * then adds the session choice.
	 */
	protected TradeInfo buildTradeInfo(View orderView) {
		TradeInfo tradeInfo = new TradeInfo();
		
		String text_FBS1 = "賣出";
		String BS = "S";
		if (!multiLegMode) {
			if (RG_BS.getCheckedRadioButtonId() == R.id.rb_buy) {
				text_FBS1 = "買進";
				BS = "B";
			} else if (RG_BS.getCheckedRadioButtonId() == R.id.rb_sell) {
				text_FBS1 = "賣出";
				BS = "S";
			} else {
				// With no side checked, the text is empty but BS defaults to B; onOrderConfirm
				// runs validateOrderInput first, and that rejects this case.
				text_FBS1 = "";
				BS = "B";
			}
			tradeInfo.setBS(BS);
			tradeInfo.setText_FBS1(text_FBS1);
			
			String FODATE = TV_MONTH.getText().toString();
			String STPRICE = TV_STPRICE.getText().toString();
			
			tradeInfo.setFODATE(FODATE);
			tradeInfo.setSTPRICE(STPRICE);
			
			tradeInfo.setText_FPrice1(TV_STPRICE.getText().toString());
			
			// TV_CP's tag is read without a null check; validateOrderInput has already required it
			// for single-leg orders.
			String CAPU = TV_CP.getTag().toString();
			String text_FCP1 = TV_CP.getText().toString();
			tradeInfo.setCAPU(CAPU);
			tradeInfo.setText_FCP1(text_FCP1);
			
			tradeInfo.setText_FDate1(tradeInfo.getFODATE());
			tradeInfo.setStockID(tmpSelectID);
			tradeInfo.setORCN(getOrcn());
		} else {
			// Each leg's side defaults to B with empty text when its label is neither the buy nor
			// the sell text.
			String text_FBS2 = "";
			String text_FBS3 = "";
			String BS2 = "B";
			String BS3 = "B";
			
			if (TV_BS1.getText().toString().equals("買進")) {
				text_FBS2 = "買進";
				BS2 = "B";
			} else if (TV_BS1.getText().toString().equals("賣出")) {
				text_FBS2 = "賣出";
				BS2 = "S";
			}
			
			if (TV_BS2.getText().toString().equals("買進")) {
				text_FBS3 = "買進";
				BS3 = "B";
			} else if (TV_BS2.getText().toString().equals("賣出")) {
				text_FBS3 = "賣出";
				BS3 = "S";
			}
			tradeInfo.setBS(BS2);
			tradeInfo.setText_FBS1(text_FBS2);
			
			tradeInfo.setBS2(BS3);
			tradeInfo.setText_FBS2(text_FBS3);
				tradeInfo.setPLOY(ploy);
			
			String FODATE = TV_MONTH1.getText().toString();
			String FODATE2 = TV_MONTH2.getText().toString();
			tradeInfo.setFODATE(FODATE);
			tradeInfo.setText_FDate1(tradeInfo.getFODATE());
			tradeInfo.setFODATE2(FODATE2);
			tradeInfo.setText_FDate2(tradeInfo.getFODATE2());
			
			String STPRICE = TV_STPRICE1.getText().toString();
			String STPRICE2 = TV_STPRICE2.getText().toString();
			
			tradeInfo.setSTPRICE(STPRICE);
			tradeInfo.setText_FPrice1(TV_STPRICE1.getText().toString());
			
			tradeInfo.setCAPU(TV_CP1.getTag().toString());
			tradeInfo.setText_FCP1(TV_CP1.getText().toString());
			
			tradeInfo.setSTPRICE2(STPRICE2);
			tradeInfo.setText_FPrice2(TV_STPRICE2.getText().toString());
			tradeInfo.setCAPU2(TV_CP2.getTag().toString());
			tradeInfo.setText_FCP2(TV_CP2.getText().toString());
			tradeInfo.setStockID(tmpSelectID);
			tradeInfo.setORCN(getOrcn());
		}
		try {
			if (multiLegMode) {
				// OTRADE comes from the O2 map for two legs and the O1 map for one, keyed by the
				// selected position name. A failure is only logged, and OTRADE stays as
				// constructed.
				tradeInfo.setOTRADE(tpParameters.getO2OTRADE().get(getFOTradeName()));
			} else {
				tradeInfo.setOTRADE(tpParameters.getO1OTRADE().get(getFOTradeName()));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		tradeInfo.getStockID();
		String price = "";
		if (priceInput.getText().toString().equals("漲停價")) {
			price = stockItem.upPrice;
		} else if (priceInput.getText().toString().equals("跌停價")) {
			price = stockItem.downPrice;
		} else {
			price = priceInput.getText().toString();
		}
		// Market and range-market labels become order price codes M and N without setting Price.
		// Any all-zero value becomes "0"; for example "0.00" is sent as "0", and "15.5" stays
		// "15.5".
		if (!price.equals("")) {
			if (price.equals("市價")) {
				tradeInfo.setORDERPRICE("M");
			} else if (price.equals("範圍市價")) {
				tradeInfo.setORDERPRICE("N");
			} else {
				if (price.matches("^[0]+(\\.[0]+)?$")) {
					price = "0";
				}
				tradeInfo.setORDERPRICE(price);
				tradeInfo.setPrice(price);
			}
		}
		String vol = ((TextView) orderView.findViewById(R.id.ET_VOL)).getText().toString();
		// Vol is left unset for empty or non-positive input; validation has already rejected both
		// cases.
		if(!vol.equals("") && Integer.parseInt(vol) > 0){
			tradeInfo.setVol(vol);
		}
		
		if(isShowCurr){
			TextView tv_curr = (TextView)orderView.findViewById(R.id.tv_curr);
			if(tv_curr != null && tv_curr.getTag() != null){
				tradeInfo.curr = (String) tv_curr.getTag();
			}
		}
		
		tradeInfo.setText_Account(accountTitleView.getText().toString());
		tradeInfo.setText_Stock(tmpSelectNAME);
		tradeInfo.setText_FSELECT(getOrcnText());
		tradeInfo.setText_FKIND(getFOTradeName());
		tradeInfo.setText_Price(price);
		
		applyTradingTimeSelection(orderView, tradeInfo);
		
		return tradeInfo;
	}
	
	/**
	 * ROD maps to an empty code, IOC to "2" and FOK to "1"; no checked button also gives an empty
	 * code.
	 */
	private String getOrcn() {
		return (RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_rod) ? "" : ((RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_ioc) ? "2" : ((RG_ORCN
				.getCheckedRadioButtonId() == R.id.o_rb_fok) ? "1" : ""));
	}
	
	private String getOrcnText() {
		return (RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_rod) ? "ROD" : ((RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_ioc) ? "IOC"
				: ((RG_ORCN.getCheckedRadioButtonId() == R.id.o_rb_fok) ? "FOK" : ""));
	}
	
	/**
	 * Name of the checked position type. It is used as the key into the OTRADE maps, as display
	 * text and as raw-data Fo_Kind.
	 */
	private String getFOTradeName() {
		return fo.getSelectedFOTradeName(RG_OTRADE);
	}
	
	private UserInfo getSelectedUser() {
		return userGroup.getMapUserInfo();
	}
	
	/**
	 * Entry point from SHOW_CONFIRM_ORDER. The ORDERCHECK latch drops repeat calls until the
	 * current attempt ends.
	 */
	protected void onOrderConfirm() {
		if (ORDERCHECK == true) {
			ORDERCHECK = false;
		} else {
			return;
		}
		
		userInfo = getSelectedUser();
		if (userInfo.getSelectFCUserDetailInfo() == null) {
			showAlert(ACCInfo.getMessage("CAN_NOT_GET_ACCOUNTS"));
			ORDERCHECK = true;
			return;
		} else {
			boolean isNECA = userInfo.getSelectFCUserDetailInfo().isNeedCA();
			
			// When a certificate is needed but none is stored, no order is built. With
			// REDIRECT_CAAPPLY set to Y the certificate status flow starts; otherwise the download
			// prompt appears.
			if (isNECA) {
				if (!CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), getSelectedUser().getID())) {
					String status = null;
					if (tpLibAdapter.TLHelper.containsFinanceItemKey("REDIRECT_CAAPPLY")) {
						status = ((String[]) tpLibAdapter.TLHelper.getFinanceItem("REDIRECT_CAAPPLY"))[0];
					}
					if (status != null && status.equals("Y")) {
						TPLoginInfo accountsLoginInfo = new TPLoginInfo();
						accountsLoginInfo.SN = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
						accountsLoginInfo.TimeMargin = CommonUtility.getMargin();
						accountsLoginInfo.PhoneModel = PhoneInfo.model;
						accountsLoginInfo.PhoneIMEI = PhoneInfo.imei;
						TPLoginCallback tpLoginCallBack = new TPLoginCallback(tpLibAdapter.TLHelper, accountsLoginInfo, tpLibAdapter.fingerTouchHelper);
						
						tpLoginCallBack.checkCAStatus();
					} else {
						showDownloadCADialog();
					}
					ORDERCHECK = true;
					return;
				}
			}
			
			StringBuffer errData = validateOrderInput(orderView);
			
			if (errData.length() > 0) {
				ORDERCHECK = true;
				showAlert(errData.toString());
				return;
			}
			
			tradeInfo = buildTradeInfo(orderView);
			// CERT64 and OU are attached right after the trade is built so they are in place for
			// RunSignData.
			if (tpParameters.isCERT64()) {
				tradeInfo.setCERT64(AccountUtility.getCERT64(activity, userInfo));
			}
			tradeInfo.setOU(FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), userInfo.getID()));
			
			if (tradeInfo.getBS().trim().equals("")) {
				ORDERCHECK = true;
				showAlert("請選擇買賣別!!");
				return;
			}
			
			// PLS caps quantity at 200 lots when a strike price is present and at 100 otherwise;
			// for example 201 lots with a strike is refused.
			if (accInfo.getTPProdID().equals("PLS")) {
				if (tradeInfo.getSTPRICE() != null && !tradeInfo.getSTPRICE().equals("")) {
					// 選擇權
					if (Integer.parseInt(tradeInfo.getVol()) > 200) {
						showAlert("選擇權委託數量不可大於200口");
						ORDERCHECK = true;
						return;
					}
				} else {
					// 期貨
					if (Integer.parseInt(tradeInfo.getVol()) > 100) {
						showAlert("期貨委託數量不可大於100口");
						ORDERCHECK = true;
						return;
					}
				}
			} else {
				// Other products read limits from messages. Ids listed in FO_O_LIMIT_OTHERID use
				// FO_O_LIMIT_OTHER; others use FO_O_LIMIT with the NEW2 message key. Example:
				// FO_O_LIMIT 100 and an unlisted id make 150 lots fail.
				int vol = Integer.parseInt(tradeInfo.getVol().trim());
				int limit = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT"));
				int limit_other = Integer.parseInt(ACCInfo.getMessage("FO_O_LIMIT_OTHER"));
				String key = "FO_O_OUT_OF_RANGE_NEW";
				boolean isOtherKey = CheckFOLimit(ACCInfo.getMessage("FO_O_LIMIT_OTHERID"), tradeInfo.getStockID());
				if (!isOtherKey) {
					limit_other = limit;
					key = "FO_O_OUT_OF_RANGE_NEW2";
				}
				String msg = accInfo.getMessage(key, "\n", String.valueOf(limit_other));
				
				if (vol > limit_other) {
					ORDERCHECK = true;
					showAlert(msg);
					return;
				}			
			}
			
			
			// headerView is kept in the inherited field because showConfirmView reads TV_Data from
			// that field, not from its parameter.
			headerView = activity.getLayoutInflater().inflate(R.layout.accounts_check, null, false);
			showConfirmView(headerView, tradeInfo);
			
			// 依交易設定顯示確認視窗
			if (orderSetupEnabled) {
				if (orderBox.getComfirmStatu()) {
					ComfirmDialog(headerView);
				} else {
					ORDERCHECK = true;
					if (!confirming) {
						confirming = true;
						
						if (tpParameters.getTPWD() == 1) {
							// 隱藏交易密碼視窗
							String db_key = TPUtil.getSQLiteKey("HideTradeDialog", userGroup.getMapUserInfo().getID());
							if (null != DB_Utility.getPreference(activity, db_key)) {
								byte[] twpd = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", userGroup.getMapUserInfo().getID()));
								tradeInfo.setTPpwd(IOUtility.readString(twpd));
								SendOrder();
							} else {
								TPPWD_Dialog();
								ORDERCHECK = true;
							}
							
						} else if (tpParameters.getCAPWD() != 0) {
							if (tradeUtility.isCheckCAPW() && !getSelectedUser().getCAPWD().equals("")) {
								SendOrder();
							} else {
								CAPWD_Dialog();
								ORDERCHECK = true;
							}
						} else {
							SendOrder();
						}
					}
				}
			} else {
				ComfirmDialog(headerView);
			}
			
		}
		
	}
	
	/**
	 * Last step before sending. The selected account number must appear in the account text
	 * captured at build time, confirming must be true and a quantity must be present. The message
	 * from TPTelegram goes to TP_SERVER, and the result returns to callback as W1011.
	 */
	private void SendTPCommand() {
		String account = userInfo.getSelectFCUserDetailInfo().getAC();
		boolean isAccountMatched = tradeInfo.getText_Account().contains(account);
		
		if (isAccountMatched && confirming && !tradeInfo.getVol().equals("")) {
			String APP_TYPE = "G:" + accInfo.getTPProdID() + CommonInfo.getSimpleSN();
			String Msg = TPTelegram.doFOTradeNew(userInfo, tradeInfo, APP_TYPE, PhoneInfo.imei, CommonUtility.getMargin(), "G:" + tpProdId);
			
			// Vol is blanked right after the message is built, so a repeat call finds no quantity
			// and sends nothing.
			tradeInfo.setVol("");
			
			unsetValue = PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), Msg, this);
		} else {
			if (!isAccountMatched) {
				showAlert("下單程序失敗,下單帳號[" + account + "]");
			} else {
				showAlert("下單程序失敗,請確認您的憑證是否正常!!");
			}
			clearflag();
			stopProgressDialog();
		}
	}
	
	/**
	 * 這邊不輸入交易密碼直接下單
	 */
	@Override
	public void SendOrder() {
		// Disables the confirm button and signs, then checks that a signature exists when
		// SIGNSPACE requires one and that a login password is held. Each failure clears the flags
		// and closes the progress dialog before returning.
		showProgressDialog(ACCInfo.getMessage("ORDER_PROCESSING"));
		confirmButton.setEnabled(false);
		RunSignData();
		// With SIGNSPACE, the signature that RunSignData made must be present.
		if (getSelectedUser().getSelectFCUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE()) {
			if (tradeInfo.getSignCA() == null || tradeInfo.getSignCA().equals("")) {
				showAlert(ACCInfo.getMessage("SNP_CASIGN_MSG"));
				clearflag();
				stopProgressDialog();
				return;
			}
		}
		if (userInfo.getPWD().equals("")) {
			ToastUtility.showMessage(activity, ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			stopProgressDialog();
			return;
		}
		SendTPCommand();
	}
	
	@Override
	public void callback(TelegramData td) {
		OptionData data;
		if (td.peterCode == 0 && td.gatewayCode == 0) {
			TPTelegramData tpdata = TPParse.parseTelegram(activity, td);
			switch (tpdata.funcID) {
				case "GETSTK":
					ArrayList<STKItem> list;
					// The reply may hold one item or two, since a two-leg query sends comma-joined
					// codes; an error text on either item stops the flow with an alert.
					list = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, CommonUtility.copyByteArray(td.content)).list;
					stk = list;
					stockItem = stk.get(0);
					if (stk.size() > 1) {
						secondStockItem = stk.get(1);
					}
					
					if (stockItem.error == null || stockItem.error.equals("")) {
						if (secondStockItem == null || (secondStockItem.error == null || secondStockItem.error.equals(""))) {
							if (stk != null) {
								// Special tag I_2 equal to Y marks the item as overseas. The first
								// time such an item arrives while spareFlag4 is false, the quote
								// is asked for again with a * prefix and spareFlag4 is set, so the
								// next reply takes the else branch.
								String queryOVScode = getSTKItemSpecialTagValue(stockItem, "I_2");
								boolean isOverseas = false;
								if (!TextUtils.isEmpty(queryOVScode) && queryOVScode.equalsIgnoreCase("Y")) {
									isOverseas = true;
								}
								
								if (!spareFlag4 && isOverseas) {
									String queryCode = "*" + stockItem.code;
									getStkData(queryCode);
									spareFlag4 = true;
									updateFoeFile(0, tmpSelectID);
								} else {
									// Views update at once; push registration waits one second
									// through HANDLE_ORDER_PUSH.
									stk_handler.sendEmptyMessage(HANDLE_UPDATE_ITEM_DATA);
									stk_handler.sendEmptyMessageDelayed(HANDLE_ORDER_PUSH, 1000);
									if (accInfo.isFO_POPULAR()) {
										if (POPULAR_ODATA == null) {
											stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIST_O);
										} else {
											stk_handler.sendEmptyMessage(HANDLE_POPULAR_LIMIT);
										}
									}
								}
							}
							
						} else {
							showAlert(this.secondStockItem.error);
						}
					} else {
						showAlert(this.stockItem.error);
					}
					break;
				case "GETFILE":
					// The option file body fills the month and strike tables; the range query
					// follows whether or not the file parsed.
					Bundle b = ParserTelegram.parseFile(td.content);
					if (b != null) {
						byte[] body_byte = b.getByteArray("DATA");
						String body_string = CommonUtility.readString(body_byte);
						parseOptionFileData(body_string);
						
					}
					stk_handler.sendEmptyMessage(HANDLE_GET_RANGE);
					break;
				// W1011 is the order result. It is shown as a popup message, the server message or
				// FO_DONE, and then the screen is cleared or only the flags reset, depending on
				// clearDataAfterOrder.
				case "W1011":
					AccountsObject accountObj = (AccountsObject) tpdata.tp;
					if (accInfo.isACTIVE_POP_MSG()) {
						sendActiveMsg(accountObj);
					} else {
						if (accountObj != null && accountObj.getMSG() != null) {
							showAlert(accountObj.getMSG());
						} else {
							showAlert(ACCInfo.getMessage("FO_DONE"));
						}
					}
					
					if (clearDataAfterOrder()) {
						stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
					} else {
						clearflag();
					}
					break;
				case "GETOPTEX":
					// In full-market mode, removeOptionMonths trims the range data before it is
					// kept. Pending prefill then goes through doDataID, which builds leg codes and
					// queues the quote query.
					data = ParserTelegram.parseOptEX(CommonUtility.copyByteArray(td.content));
					this.optionData = data;
					if (data != null) {
						if (spareFlag4) {
							removeOptionMonths(data);
							this.optionData = data;
						}
						
						if (spareFlag0) {
							doDataID();
						}
					} else {
						ToastUtility.showMessage(activity, td.message);
					}
					break;
				default:
					break;
			}
			stopProgressDialog();
		} else {
			if (td.message != null && td.message.length() > 0) {
				showAlert(td.message);
			}
			stopProgressDialog();
			if (clearDataAfterOrder()) {
				stk_handler.sendEmptyMessage(HANDLE_CLEAR_DATA);
			} else {
				clearflag();
			}
		}
		
	}
	
	@Override
	public void callbackTimeout() {
		clearflag();
		stopProgressDialog();
		showAlert("伺服器回應逾時,請重新確認您設定的選擇權商品。");
	}
	
	/**
	 * Copies prefill from spareNames into the views and then drops it. It runs once per prefill
	 * because spareFlag0 is cleared first. C shows call in red and any other non-empty value shows
	 * put in green; B and S set side and background.
	 */
	public void doData() {
		spareFlag0 = false;
		if (multiLegMode) {
			TV_MONTH1.setText(spareNames[DATA_DATE]);
			TV_STPRICE1.setText(spareNames[DATA_STPRICE]);
			
			if (!spareNames[DATA_CAPU].equals("")) {
				if (spareNames[DATA_CAPU].equals("C")) {
						TV_CP1.setText(getString(R.string.option_text_call));
					TV_CP1.setTag("C");
					TV_CP1.setTextColor(Color.RED);
				} else {
						TV_CP1.setText(getString(R.string.option_text_put));
					TV_CP1.setTag("P");
					TV_CP1.setTextColor(Color.GREEN);
					
				}
			}
			
			if (!spareNames[DATA_BS].equals("")) {
				if (spareNames[DATA_BS].equals("B")) {
					TV_BS1.setText(activity.getResources().getString(R.string.option_text_buy));
					TV_BS1.setTextColor(Color.RED);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
				} else if (spareNames[DATA_BS].equals("S")) {
					TV_BS1.setText(activity.getResources().getString(R.string.option_text_sell));
					TV_BS1.setTextColor(Color.GREEN);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
				}
			}
			
			if (!spareNames[DATA_VOL].equals("")) {
				quantityInput.setText(spareNames[DATA_VOL]);
			}
			
			TV_MONTH2.setText(spareNames[DATA_DATE2]);
			TV_STPRICE2.setText(spareNames[DATA_STPRICE2]);
			
			if (!spareNames[DATA_CAPU2].equals("")) {
				if (spareNames[DATA_CAPU2].equals("C")) {
						TV_CP2.setText(getString(R.string.option_text_call));
					TV_CP2.setTag("C");
					
					TV_CP2.setTextColor(Color.RED);
				} else {
						TV_CP2.setText(getString(R.string.option_text_put));
					TV_CP2.setTag("P");
					TV_CP2.setTextColor(Color.GREEN);
				}
			}
			
			if (!spareNames[DATA_BS2].equals("")) {
				if (spareNames[DATA_BS2].equals("B")) {
					TV_BS2.setText(activity.getResources().getString(R.string.option_text_buy));
					TV_BS2.setTextColor(Color.RED);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
				} else if (spareNames[DATA_BS2].equals("S")) {
					TV_BS2.setText(activity.getResources().getString(R.string.option_text_sell));
					TV_BS2.setTextColor(Color.GREEN);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
				}
			}
			
		} else {
			TV_MONTH.setText(spareNames[DATA_DATE]);
			TV_STPRICE.setText(spareNames[DATA_STPRICE]);
			// A blank month or strike shows "--", which setStrData treats as no selection.
			if (spareNames[DATA_DATE].equals("")) {
				TV_MONTH.setText("--");
			}
			if (spareNames[DATA_STPRICE].equals("")) {
				TV_STPRICE.setText("--");
			}
			if (!spareNames[DATA_CAPU].equals("")) {
				if (spareNames[DATA_CAPU].equals("C")) {
						TV_CP.setText(getString(R.string.option_text_call));
					TV_CP.setTag("C");
					TV_CP.setTextColor(Color.RED);
				} else {
						TV_CP.setText(getString(R.string.option_text_put));
					TV_CP.setTag("P");
					TV_CP.setTextColor(Color.GREEN);
				}
			}
			
			if (!spareNames[DATA_BS].equals("")) {
				if (spareNames[DATA_BS].equals("B")) {
						((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(true);
					priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
				} else if (spareNames[DATA_BS].equals("S")) {
						((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(true);
					priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
				}
			} else {
				priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
			}
			
			if (!spareNames[DATA_VOL].equals("")) {
				quantityInput.setText(spareNames[DATA_VOL]);
			}
		}
		
		// 判斷是否帶交易別
		if (!TextUtils.isEmpty(spareNames[DATA_OTRADE]) && !spareNames[DATA_OTRADE].equals("null")) {
			// The literal text "null" counts as no position type. The value is matched against
			// button tags, only among buttons fo shows; with no match a toast warns and the first
			// button is checked.
			String otrade = spareNames[DATA_OTRADE];
			
			boolean isOtradeEquals = false;
			// 依設定顯示交易別
			for (int i = 0; i < rb_otradelist.length; i++) {
				RadioButton rb_otrade = rb_otradelist[i];
				if (rb_otrade != null && fo.isTradeButtonShow(i)) {
					if (rb_otrade.getTag() != null) {
						if (rb_otrade.getTag().equals(otrade)) {
							// 選擇預設交易別
							rb_otrade.setChecked(true);
							isOtradeEquals = true;
						}
					}
				}
			}
			
			if (!isOtradeEquals) {
				ToastUtility.showMessage(getActivity(), "無法判斷選擇權下單倉別");
				rb_otradelist[0].setChecked(true);
			}
		}
		
		// spareNames is dropped so later loads do not apply the same prefill again.
		spareNames = null;
	}
	
	/**
	 * 查詢商品資料
	 *
	 * @param code 商品代碼
	 */
	public void getStkData(String code) {
		// Detaches the push observer before a new quote query so updates for the old codes stop
		// arriving; spareText4 remembers the code so onNetworkStatusChanged2 can query it again.
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		PublishTelegram publisher = PublishTelegram.getInstance();
		String type = publisher.getServerName(code, true);
		FunctionTelegram ft = FunctionTelegram.getInstance();
		String query = ft.getSTKFull(code);
		unsetValue = publisher.send(type, query, this);
		this.spareText4 = code;
	}
	
	/**
	 * Asks server S for option range data of the product code held in TV_ITEMID's tag; the reply
	 * arrives as GETOPTEX.
	 */
	private void getStkRange() {
		String targetId = TV_ITEMID.getTag().toString();
		String query = FunctionTelegram.getInstance().getOptEX(targetId, 0, 100, exchangeQueryCode);
		unsetValue = PublishTelegram.getInstance().send("S", query, this);
	}
	public STKItem getFirstSelectItem(){
		return stockItem;
	}
	public STKItem getSecondSelectItem(){
		return secondStockItem;
	}
	
	@Override
	public BaseTrade.PageOrderType getPageOrderType() {
		return BaseTrade.PageOrderType.Options;
	}

	/**
	 * Requests the product's option file, named from tmpSelectID plus OPT; the reply arrives in
	 * callback as GETFILE.
	 */
	private void getFile() {
		// 選擇權的檔案
		String filename = TPUtil.getOptFileFolderName();
		String query = FunctionTelegram.getInstance().getFile(tmpSelectID + "OPT", "00000000000000", filename, "");
		unsetValue = PublishTelegram.getInstance().send("S", query, this);
		
	}
	
	/**
	 * Fetches POPU_O with its own callback and splits it into CRLF lines; each line's text before
	 * its first = is the key and the next part the value, so "ABC=X,Y" stores ABC as "X,Y".
	 */
	private void getFile_Popular() {
		String query = FunctionTelegram.getInstance().getFile("POPU_O", "00000000000000", "", "");
		
		int send = PublishTelegram.getInstance().send("S", query, new ICallback() {
			@Override
			public void callback(TelegramData td) {
				Bundle b = ParserTelegram.parseFile(td.content);
				if (b != null) {
					byte[] body_byte = b.getByteArray("DATA");
					String str = CommonUtility.readString(body_byte);
					POPULAR_ODATA = str.split("\r\n");
					for (String temp : POPULAR_ODATA) {
						String[] temp2 = temp.split("=");
						String key = temp2[0];
						String value = temp2[1];
						POPU_MAP.put(key, value);
					}
				}
				stopProgressDialog();
			}
			
			@Override
			public void callbackTimeout() {
				stopProgressDialog();
			}
		});
		// A negative send result is shown as a toast.
		if (send < 0) {
			ToastUtility.showMessage(activity, "stockPackageNo : " + send);
		}
	}
	
	/**
	 * Applies a price-type choice. Limit prefills the last deal, or the combined spread for two
	 * legs, and enables typing and the ± buttons. Market and range-market write their label in
	 * white, lock the field and disable ±. The seek bar is enabled only for limit.
	 */
	private void getPrice(int position) {
		switch (position) {
			case 0:
				PRICE = PRICE_LIMIT;
				BTN_PRICE.setText("限價");
				if (multiLegMode) {
					if (stockItem != null) {
						setMultiPrice();
					} else {
						priceInput.setText("", TextView.BufferType.EDITABLE);
					}
				} else {
					StringBuffer sb = new StringBuffer("");
					if (stk != null && stk.size() > 0) {
						sb.append(stk.get(0).deal);
					}
					
					priceInput.setText(sb, TextView.BufferType.EDITABLE);
				}
				priceInput.setEnabled(true);
				// Signed decimal input is allowed here because two-leg spread prices can be
				// negative.
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(true);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(true);
				break;
			case 1:
				PRICE = PRICE_MARKET;
				
				StringBuffer msg1 = new StringBuffer("市價");
				priceInput.setText(msg1, TextView.BufferType.EDITABLE);
				priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
				break;
			case 2:
				PRICE = PRICE_RANGE;
				
				StringBuffer msg = new StringBuffer("範圍市價");
				priceInput.setText(msg, TextView.BufferType.EDITABLE);
				priceInput.getEditableText().setSpan(new ForegroundColorSpan(Color.WHITE), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				priceInput.setEnabled(false);
				priceInput.setInputType(InputType.TYPE_NULL);
				priceInput.postInvalidate();
				((ImageButton) orderView.findViewById(R.id.Price_Dec)).setEnabled(false);
				((ImageButton) orderView.findViewById(R.id.Price_In)).setEnabled(false);
				break;
			case -1:
				PRICE = PRICE_LIMIT;
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
				break;
			default:
				PRICE = PRICE_LIMIT;
				priceInput.setText("", TextView.BufferType.EDITABLE);
				priceInput.setEnabled(true);
				priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				priceInput.postInvalidate();
				break;
		}
		
		if (PRICE != PRICE_LIMIT) {
			priceSeekBar.setEnable(false);
		} else {
			priceSeekBar.setEnable(true);
		}
	}
	
	/**
	 * Position 0 (limit) keeps ROD for one leg. Market, range-market and two-leg orders hide ROD
	 * and use IOC.
	 */
	private void initialOrderCondition(int position) {
		switch (position) {
			case 0:
				if (!multiLegMode) {
					orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
					RG_ORCN.check(R.id.o_rb_rod);
				} else {
					orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
					RG_ORCN.check(R.id.o_rb_ioc);
				}
				break;
			case 1:
				orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
				RG_ORCN.check(R.id.o_rb_ioc);
				break;
			case 2:
				orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
				RG_ORCN.check(R.id.o_rb_ioc);
				break;
			
			default:
				if (!multiLegMode) {
					orderView.findViewById(R.id.o_rb_rod).setVisibility(View.VISIBLE);
					RG_ORCN.check(R.id.f_rb_rod);
				} else {
					orderView.findViewById(R.id.o_rb_rod).setVisibility(View.GONE);
					RG_ORCN.check(R.id.o_rb_ioc);
				}
				// For other positions SetupORCN runs last, so orderBox settings override the check
				// made just above.
				SetupORCN();
				break;
		}
	}
	
	/**
	 * The adapter yields the month list and the strike price and strike code maps; the maps are
	 * cast to LinkedHashMap, so the adapter must return that type.
	 */
	private void parseOptionFileData(String str) {
		OptionDataAdapter optionDataAdapter = null;
		optionDataAdapter = TPUtil.createOptionDataAdapter(activity, str);
		fo_o_list = ((BaseOptionDataAdapter) optionDataAdapter).getOptionDateArray();
		fo_o_price = (LinkedHashMap) optionDataAdapter.getOptionPriceMap();
		fo_o_price_code = (LinkedHashMap) optionDataAdapter.getOptionPriceCodeMap();
	}
	
	/**
	 * Creates the product picker once and reuses it; a pick clears the screen and loads that
	 * product's option file.
	 */
	private View.OnClickListener btn_select_item = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (viewPagerPopWindow == null) {
				viewPagerPopWindow = new ViewPagerPopWindow(activity, ViewPagerPopWindow.StockType.Option);
				viewPagerPopWindow.setFeedbackInterface(new ViewPagerPopWindow.FeedbackInterface() {
					@Override
					public void SearchItem(String id) {
						clearViewData();
						getOptionFile(0, id);
					}
				});
			}
			viewPagerPopWindow.show(v);
		}
	};
	
	/**
	 * The limit-up and limit-down buttons write the placeholder text and pin the seek bar at the
	 * matching end.
	 */
	private View.OnClickListener price_orderUPtoMax = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			limitUp();
			priceSeekBar.setSeerBartoMAX();
		}
	};
	
	private View.OnClickListener price_orderDNtoLow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			limitDown();
			priceSeekBar.setSeerBartoMIN();
		}
	};
	
	/**
	 * A market label is first replaced by the last deal so stepping starts from a number.
	 */
	private View.OnClickListener price_orderUP = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (priceInput.getText().toString().equals("")) {
				return;
			}
			if (priceInput.getText().toString().contains("市價")) {
				if (stockItem != null) {
					priceInput.setText(stockItem.deal);
				}
			}
			priceScaleType = 1;
			priceInput.setText(masurePrice(priceInput.getText().toString()));
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	};
	
	private View.OnClickListener price_orderDN = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String price = priceInput.getText().toString();
			if (price.equals("")) {
				return;
			}
			if (price.contains("市價")) {
				if (stockItem != null) {
					priceInput.setText(stockItem.deal);
				}
			}
			priceScaleType = 2;
			String newPrice = masurePrice(price);
			priceInput.setText(newPrice);
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	};
	
	/**
	 * The placeholder is resolved to the item's limit price when the order is validated and built.
	 */
	private void limitDown() {
		priceInput.setText("跌停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(0xff006600);
	}
	
	private void limitUp() {
		priceInput.setText("漲停價");
		quantityInput.requestFocus();
		priceInput.setTextColor(Color.RED);
	}
	
	/**
	 * Dragging writes the matching price into ET_Price; releasing moves the bar back to match the
	 * field's price text.
	 */
	private SeekBar.OnSeekBarChangeListener price_seekbar_listen = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			priceSeekBar.SetPrice_to_Progress(priceInput.getText().toString());
			SetupPrePrice();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				priceSeekBar.SetProgress_to_Price((EditText) orderView.findViewById(R.id.ET_Price));
			}
		}
	};
	/**
	 * 設定試搓後的價格資料
	 */
	@Override
	public void SetupPrePrice() {
		// A market label centers the bar. When the price equals both yesterday's close and the
		// limit-down price, progress is set to 0 directly; otherwise the bar is moved to match the
		// price.
		String price = priceInput.getText().toString();
		if (price.contains("市價")) {
			priceSeekBar.SetProgressCenter();
		} else {
			if (TextUtils.isEmpty(price))
				return;
			if (stk != null && stk.size() > 0) {
				if (price.equals(stk.get(0).yClose) && price.equals(stk.get(0).downPrice)) {
					priceSeekBar.setSeerBarProgress(0);
				} else {
					priceSeekBar.SetPrice_to_Progress(price);
				}
			}
		}
	}
	
	/**
	 * ± works only with an item loaded and the limit type. A value that is neither a signed
	 * decimal nor a limit placeholder is cleared with a toast.
	 */
	private boolean checkPriceStyle() {
		if (stockItem != null && BTN_PRICE.getText().toString().equals("限價")) {
			String price = priceInput.getText().toString();
			if (!price.matches("^[-]?\\d+(\\.\\d+)?$") && !price.contains("漲停") && !price.contains("跌停")) {
				Toast.makeText(getActivity(), "價格欄位格式錯誤!", Toast.LENGTH_SHORT).show();
				priceInput.setText("");
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Two legs step up by the seek bar's tick for the current price. One leg moves to the next
	 * price level through masurePrice. A negative price steps its absolute value down, so -5 with
	 * a level of 4.9 below 5 becomes -4.9.
	 */
	@Override
	public void buttonEventPriceAdd() {
		String price = priceInput.getText().toString();
		if (checkPriceStyle()) {
			String newPrice;
			if (price.contains("漲停")) {
				newPrice = stockItem.upPrice;
			} else if (price.contains("跌停")) {
				newPrice = stockItem.downPrice;
			} else if (multiLegMode) {
				TickInfo tick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(), price, true);
				if (tick == null) {
					return;
				}
				newPrice = MathUtility.add(price, tick.tick);
			} else if (MathUtility.signsum(price) == -1) {
				// 負值價格以絕對值往下跳動
				priceScaleType = 2;
				newPrice = "-" + masurePrice(MathUtility.abs(price));
			} else {
				priceScaleType = 1;
				newPrice = masurePrice(price);
			}
			priceInput.setText(newPrice);
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	}
	
	/**
	 * Mirror of the add button. For two legs, a step that would end at -99999 or below is not
	 * applied.
	 */
	@Override
	public void buttonEventPriceDec() {
		String price = priceInput.getText().toString();
		if (checkPriceStyle()) {
			if (price.contains("漲停")) {
				price = stockItem.upPrice;
			} else if (price.contains("跌停")) {
				price = stockItem.downPrice;
			} else if (multiLegMode) {
				TickInfo tick = priceSeekBar.getTick(stockItem.marketType, priceSeekBar.getKey(), price, false);
				if (tick == null) {
					return;
				}
				String tickValue = tick.tick;
				if (Float.valueOf(MathUtility.sub(price, tickValue)) > -99999.0F) {
					price = MathUtility.sub(price, tickValue);
				}
			} else if (MathUtility.signsum(price) == -1) {
				// 負值價格以絕對值往上跳動
				priceScaleType = 1;
				price = "-" + masurePrice(MathUtility.abs(price));
			} else {
				priceScaleType = 2;
				price = masurePrice(price);
			}
			priceInput.setText(price);
			priceInput.setTextColor(Color.WHITE);
			SetupPrePrice();
		}
	}
	
	/**
	 * Blank or below-1 input becomes "1"; otherwise the quantity goes up by one, so "0" gives "1"
	 * and "3" gives "4".
	 */
	@Override
	public void buttonEventVolAdd() {
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int vol = Integer.parseInt(quantityInput.getText().toString());
				if (vol < 1) {
					quantityInput.setText("1");
				} else {
					quantityInput.setText(String.valueOf(vol + 1));
				}
			}
		}
	}
	
	/**
	 * Never goes below 1: blank, "0" and "1" give "1", and "5" gives "4".
	 */
	@Override
	public void buttonEventVolDec() {
		if (quantityInput.getText() != null) {
			if (quantityInput.getText().toString().trim().equals("")) {
				quantityInput.setText("1");
			} else {
				int vol = Integer.parseInt(quantityInput.getText().toString());
				if (vol <= 1) {
					quantityInput.setText("1");
				} else {
					vol--;
					quantityInput.setText(String.valueOf(vol));
				}
			}
		}
	}
	
	/**
	 * 依價格檔位取得跳動後的價格(priceScaleType 1:上跳 2:下跳),0 時回傳價格間距
	 */
	private String masurePrice(String price) {
		// Builds one list of levels: lowerPrice reversed, then yesterday's close when lowerPrice
		// has more than one entry and its first entry differs from the close, then upperPrice. It
		// then finds the level nearest the price, with the first level winning a tie.
		if (stk == null) {
			return price;
		}
		String result = "";
		if (price.equals("")) {
			return price;
		}
		if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
			List<String> prices = new ArrayList<>();
			List<Float> values = new ArrayList<>();
			for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
				prices.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
			}
			if (priceSeekBar.lowerPrice.size() > 1 && !priceSeekBar.lowerPrice.get(0).equals(stk.get(0).yClose)) {
				prices.add(stk.get(0).yClose);
			}
			prices.addAll(priceSeekBar.upperPrice);
			for (String value : prices) {
				values.add(Float.valueOf(value));
			}
			float target = Float.valueOf(price);
			float minDiff = Math.abs(values.get(0) - target);
			int nearest = 0;
			for (int i = 0; i < values.size(); i++) {
				float diff = Math.abs(values.get(i) - target);
				if (minDiff > diff) {
					nearest = i;
					minDiff = diff;
				}
			}
			// Type 0 returns the step sizes: one number when the gaps above and below are equal,
			// both labelled otherwise. Type 1 returns the next level up and type 2 the next level
			// down; past either end it returns upPrice or downPrice. Example: levels 9.9, 10, 10.1
			// and price 10.02 with type 1 give "10.1".
			if (priceScaleType == 0) {
				try {
					float up = values.get(nearest + 1) - values.get(nearest);
					float down = values.get(nearest) - values.get(nearest - 1);
					result = up == down ? Float.toString(up) : "向上:" + Float.toString(up) + "向下" + Float.toString(down);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			} else if (priceScaleType == 1) {
				try {
					result = prices.get(nearest + 1);
				} catch (IndexOutOfBoundsException e) {
					result = stockItem.upPrice;
				}
			} else if (priceScaleType == 2) {
				try {
					result = prices.get(nearest - 1);
				} catch (IndexOutOfBoundsException e) {
					result = stockItem.downPrice;
				}
			}
			// The type is reset so the next call defaults to 0 unless the caller sets it again.
			priceScaleType = 0;
			return result;
		}
		return price;
	}
	
	/**
	 * True when no item is loaded and for empty, non-numeric or market-label text. A numeric price
	 * must match yesterday's close or a seek-bar level. With the limit setting on, the match is
	 * numeric, so "10.0" matches "10"; otherwise the text must be identical. Missing level lists
	 * give false.
	 */
	private boolean checkMasurePrice(String price) {
		if (stockItem == null) {
			return true;
		}
		if (!price.equals("") && price.matches("^[-]?\\d+(\\.\\d+)?$") && !price.equals("市價") && !price.equals("範圍市價")) {
			if (priceSeekBar.getLimitUpDown()) {
				if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
					List<String> prices = new ArrayList<>();
					for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
						prices.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
					}
					prices.add(stockItem.yClose);
					prices.addAll(priceSeekBar.upperPrice);
					for (int i = 0; i < prices.size(); i++) {
						if (Double.parseDouble(prices.get(i)) == Double.parseDouble(price)) {
							return true;
						}
					}
					return false;
				}
			} else {
				if (priceSeekBar.upperPrice != null && priceSeekBar.lowerPrice != null) {
					List<String> prices = new ArrayList<>();
					for (int i = 0; i < priceSeekBar.lowerPrice.size(); i++) {
						prices.add(priceSeekBar.lowerPrice.get(priceSeekBar.lowerPrice.size() - 1 - i));
					}
					prices.add(stockItem.yClose);
					prices.addAll(priceSeekBar.upperPrice);
					for (int i = 0; i < prices.size(); i++) {
						if (prices.get(i).equals(price)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Alerts when the price is off the level grid; the IME action and focus loss on the price
	 * field both call this.
	 */
	private boolean validatePriceRange(CharSequence price) {
		boolean isValid = checkMasurePrice(price.toString());
		if (!isValid) {
			showAlert(accInfo.getMessage("ORDER_MASURE_PRICE_ALERT_MSG", "\n"));
		}
		return isValid;
	}
	
	/**
	 * A price tapped in the two-leg price view fills the field only in limit or default mode; "-",
	 * "--" and blank are ignored.
	 */
	private View.OnClickListener price_order = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String price = ((TextView) v).getText().toString();
			if (!price.equals("-") && !price.equals("") && !price.equals("--")) {
				if (PRICE == PRICE_LIMIT || PRICE == PRICE_DEFAULT) {
					priceInput.setText(price);
				}
			}
		}
	};
	
	/**
	 * Two legs get limit and market. Otherwise NPRICEFLAG adds range-market, or a popular flag of
	 * Y leaves limit only. The chosen index then drives getPrice and initialOrderCondition.
	 */
	private View.OnClickListener btn_price = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] items;
			if (multiLegMode) {
				items = fo_price;
			} else if (tpParameters.isNPRICEFLAG()) {
				items = fo_price_PLUS;
			} else if (POPULAR_LIMIT_FLAG.equals("Y")) {
				items = fo_price_COLD;
			} else {
				items = fo_price;
			}
			final String[] menuItems = items;
			caDialog = DialogUtility.showMenuAlertDialog(activity, items, ACCInfo.getMessage("MSG_FUNC"), false,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							getPrice(position);
							initialOrderCondition(position);
							BTN_PRICE.setText(menuItems[position]);
							caDialog.dismiss();
						}
					});
			caDialog.show();
		}
	};
	
	/**
	 * Switches the layout between one and two legs. It sets which of best five, price view, seek
	 * bar, side buttons and strike rows are shown, the button count passed to fo (2 or 3) and the
	 * default condition. Then it rebinds the text views and resets the price to limit.
	 */
	private RadioGroup.OnCheckedChangeListener rg_MODE = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			LinearLayout bestFiveLayout = (LinearLayout) orderView.findViewById(R.id.layout_option_best5);
			LinearLayout priceLayout = (LinearLayout) orderView.findViewById(R.id.layout_option_price);
			RadioGroup otradeGroup = (SegmentedRadioGroup) orderView.findViewById(R.id.o_rg_otrade);
			RadioGroup orcnGroup = (SegmentedRadioGroup) orderView.findViewById(R.id.o_rg_orcn);
			RadioButton otradeButton = (RadioButton) orderView.findViewById(R.id.o_rb_otrade1);
			RadioButton rodButton = (RadioButton) orderView.findViewById(R.id.o_rb_rod);
			LinearLayout seekBarLayout = (LinearLayout) orderView.findViewById(R.id.layout_priceseekbar);
			LinearLayout bsLayout = (LinearLayout) orderView.findViewById(R.id.layout_option_bs);
			LinearLayout stPrice1Layout = (LinearLayout) orderView.findViewById(R.id.layout_stprice1);
			LinearLayout stPrice2Layout = (LinearLayout) orderView.findViewById(R.id.layout_stprice2);
			fo.clearTab();
			if (checkedId == R.id.o_rb_single) {
				// 單腳
				fo.setRadioGroupOtrade(2);
				bestFiveLayout.setVisibility(View.VISIBLE);
				priceLayout.setVisibility(View.GONE);
				rodButton.setVisibility(View.VISIBLE);
				otradeButton.setEnabled(true);
				rodButton.setEnabled(true);
				otradeGroup.check(R.id.o_rb_otrade1);
				orcnGroup.check(R.id.o_rb_rod);
				seekBarLayout.setVisibility(View.VISIBLE);
				multiLegMode = false;
				if (priceInput != null) {
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				orderView.findViewById(R.id.layout_option_best5).setVisibility(View.VISIBLE);
				orderView.findViewById(R.id.so_layout_PriceView).setVisibility(View.VISIBLE);
				bsLayout.setVisibility(View.VISIBLE);
				stPrice1Layout.setVisibility(View.VISIBLE);
				stPrice2Layout.setVisibility(View.GONE);
				// rg_BS is detached while clearing, so the -1 change from clearCheck does not
				// recolor the page, and is then reattached.
				RG_BS.setOnCheckedChangeListener(null);
				RG_BS.clearCheck();
				RG_BS.setOnCheckedChangeListener(rg_BS);
				if (optionPriceView != null) {
					optionPriceView.setOrderPriceListener(null);
				}
				onTradeModeChanged();
			} else if (checkedId == R.id.o_rb_mult) {
				// 複數腳
				fo.setRadioGroupOtrade(3);
				bestFiveLayout.setVisibility(View.GONE);
				priceLayout.setVisibility(View.VISIBLE);
				seekBarLayout.setVisibility(View.GONE);
				bsLayout.setVisibility(View.GONE);
				stPrice1Layout.setVisibility(View.GONE);
				stPrice2Layout.setVisibility(View.VISIBLE);
				optionPriceView = (IOptionPrice) orderView.findViewById(R.id.OptionPriceView);
				otradeGroup.check(R.id.o_rb_otrade1);
				rodButton.setVisibility(View.GONE);
				orcnGroup.check(R.id.o_rb_ioc);
				multiLegMode = true;
				if (priceInput != null) {
					priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				orderView.findViewById(R.id.layout_option_best5).setVisibility(View.GONE);
				orderView.findViewById(R.id.so_layout_PriceView).setVisibility(View.GONE);
				optionPriceView.setOrderPriceListener(price_order);
				onTradeModeChanged();
			}
			setItemTextView();
			priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
			orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
			priceSeekBar.SetProgressCenter();
			setItemTextView();
			getPrice(0);
			fo.initStrategyData();
			// A mode change during prefill keeps the views, since doData still has to fill them,
			// and only drops the loaded items.
			if (!spareFlag0) {
				clearViewData();
			} else {
				if (stk != null) {
					stk.clear();
				}
				stockItem = null;
				secondStockItem = null;
			}
		}
	};
	
	/**
	 * Both side buttons first get the neutral color; the chosen one turns white, and the page and
	 * seek bar take the buy, sell or no-side color (-1 for none).
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			((RadioButton) orderView.findViewById(R.id.rb_sell)).setTextColor(0xFFA3AEB2);
			((RadioButton) orderView.findViewById(R.id.rb_buy)).setTextColor(0xFFA3AEB2);
			if (checkedId == R.id.rb_buy) {
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
				priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
				((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(true);
				((RadioButton) orderView.findViewById(R.id.rb_buy)).setTextColor(Color.WHITE);
			} else if (checkedId == R.id.rb_sell) {
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
				priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
				((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(true);
				((RadioButton) orderView.findViewById(R.id.rb_sell)).setTextColor(Color.WHITE);
			} else if (checkedId == -1) {
				priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
				((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(false);
				orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
			}
		}
	};
	
	/**
	 * Returns the value of the first FODATA line whose key equals id. If none matches, id is
	 * returned unchanged; a null id shows an alert and returns null.
	 */
	private String transfid(String id) {
		if (id == null) {
			showAlert(ACCInfo.getMessage("FO_NO_DATA"));
		} else {
			for (String temp : FODATA) {
				String key = temp.substring(0, temp.indexOf("="));
				if (key.equals(id)) {
					return temp.substring(temp.indexOf("=") + 1, temp.length());
				}
			}
		}
		return id;
	}
	
	/**
	 * Looks up the product in POPU_MAP and falls back to key FITEM. For one leg, a second comma
	 * field of Y forces the limit-only menu and resets to limit, so "X,Y" sets the flag; other
	 * values clear it. Two legs always reset to limit.
	 */
	private void CheckPopuLimit() {
		// 利用tmpSelectID 轉換出現貨ID
		String popu = POPU_MAP.get(tmpSelectID);
		if (popu == null) {
			popu = POPU_MAP.get("FITEM");
		}
		
		if (!multiLegMode) {
			String[] str = popu.split(",");
			String TT_num = str[1];
			
			if (TT_num.equals("Y")) {
				POPULAR_LIMIT_FLAG = "Y";
				getPrice(0/* LIMIT_PRICE */);
				initialOrderCondition(0/* LIMIT_PRICE */);
			} else {
				POPULAR_LIMIT_FLAG = "N";
			}
		} else {
			getPrice(0/* LIMIT_PRICE */);
			initialOrderCondition(0/* LIMIT_PRICE */);
		}
		
	}
	
	private void showORCNINFO() {
		((ImageButton) orderView.findViewById(R.id.ib_info)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(R.string.orcn_message_context);
				showAlert(message);
			}
		});
	}
	
	/**
	 * Opens the option list as a function event with request code 100; the pick returns through
	 * onActivityResult as optionData.
	 */
	private void searchItem() {
		spareNames = null;
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", "OptionFrameList");
		bundle.putBoolean("isOrderPageV2", true);
		Bundle config = new Bundle();
		config.putBoolean("IsTrade", true);
		if (getArguments() != null) {
			config.putString("TargetEventTypeName", getArguments().getString("EventTypeName"));
		}
		bundle.putBundle("Config", config);
		functionHost.doFunctionEvent(bundle, 100, this);
	}
	
	/**
	 * Rebinds the text-view fields for the current mode and attaches the month-picker listener to
	 * that mode's rows; call it after any mode change, because the other mode's fields are not
	 * refreshed.
	 */
	private void setItemTextView() {
		if (multiLegMode) {
			((TableRow) orderView.findViewById(R.id.option_tr_item1)).setOnClickListener(btn_select_month);
			((TableRow) orderView.findViewById(R.id.option_tr_item2)).setOnClickListener(btn_select_month);
			// 期貨、選擇權複數腳物件初始化 and 多腳物件的初始化
			TV_MONTH1 = (TextView) orderView.findViewById(R.id.tv_date1);
			TV_MONTH2 = (TextView) orderView.findViewById(R.id.tv_date2);
			TV_STPRICE1 = (TextView) orderView.findViewById(R.id.tv_stprice1);
			TV_STPRICE2 = (TextView) orderView.findViewById(R.id.tv_stprice2);
			TV_CP1 = (TextView) orderView.findViewById(R.id.tv_cp1);
			TV_CP2 = (TextView) orderView.findViewById(R.id.tv_cp2);
			TV_BS1 = (TextView) orderView.findViewById(R.id.tv_bs1);
			TV_BS2 = (TextView) orderView.findViewById(R.id.tv_bs2);
		} else {
			((TableRow) orderView.findViewById(R.id.option_tr_item)).setOnClickListener(btn_select_month);
			TV_MONTH = (TextView) orderView.findViewById(R.id.tv_date);
			TV_STPRICE = (TextView) orderView.findViewById(R.id.tv_stprice);
			TV_CP = (TextView) orderView.findViewById(R.id.tv_cp);
		}
	}
	
	/**
	 * Drops a leading * and passes the ninth character and the code to revOptionDate; a first
	 * result of B shows CALL and S shows PUT.
	 */
	private void setOptionCallPut(STKItem item) {
		if (item != null) {
			String code = item.code;
			if (item.code.startsWith("*")) {
				code = code.substring(1);
			}
			String[] result = tradeUtility.revOptionDate(code.substring(8, 9), code);
			if (result != null) {
				if (result[0].equals("B")) {
					TV_CP.setText("CALL");
					TV_CP.setTag("C");
					TV_CP.setTextColor(Color.RED);
				} else if (result[0].equals("S")) {
					TV_CP.setText("PUT");
					TV_CP.setTag("P");
					TV_CP.setTextColor(Color.GREEN);
				}
			}
		}
	}
	
	/**
	 * Shows a month-picker result, and null clears the leg views. In two-leg mode, leg two's side
	 * is applied last, so it decides the final background color.
	 */
	private void setOptionDateView(StrategyResult result) {
		if (result == null) {
			cleanView();
		} else {
			BTN_PRICE.setText("限價");
			priceInput.setEnabled(true);
			if (multiLegMode) {
				// 複數腳
				TV_MONTH1.setText(result.StrDate1);
				TV_STPRICE1.setText(result.StrPrice1);
				// 第一腳 CP
				if (result.CP1) {
						TV_CP1.setText(getString(R.string.option_text_call));
					TV_CP1.setTag("C");
					TV_CP1.setTextColor(Color.RED);
				} else {
						TV_CP1.setText(getString(R.string.option_text_put));
					TV_CP1.setTag("P");
					TV_CP1.setTextColor(Color.GREEN);
				}
				// 第一腳 BS
				if (result.BS1) {
					TV_BS1.setText(activity.getResources().getString(R.string.option_text_buy));
					TV_BS1.setTextColor(Color.RED);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
					priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
				} else {
					TV_BS1.setText(activity.getResources().getString(R.string.option_text_sell));
					TV_BS1.setTextColor(Color.GREEN);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
					priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
				}
				
				TV_MONTH2.setText(result.StrDate2);
				TV_STPRICE2.setText(result.StrPrice2);
				
				if (result.CP2) {
						TV_CP2.setText(getString(R.string.option_text_call));
					TV_CP2.setTextColor(Color.RED);
					TV_CP2.setTag("C");
				} else {
						TV_CP2.setText(getString(R.string.option_text_put));
					TV_CP2.setTag("P");
					TV_CP2.setTextColor(Color.GREEN);
				}
				// 第二腳 BS
				if (result.BS2) {
					TV_BS2.setText(activity.getResources().getString(R.string.option_text_buy));
					TV_BS2.setTextColor(Color.RED);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
					priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
				} else {
					TV_BS2.setText(activity.getResources().getString(R.string.option_text_sell));
					TV_BS2.setTextColor(Color.GREEN);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
					priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
				}
				
			} else {
				// 單腳
				priceSeekBar.setEnable(true);
				TV_MONTH.setText(result.StrDate1);
				TV_STPRICE.setText(result.StrPrice1);
				
				// CP
				if (result.CP1) {
						TV_CP.setText(getString(R.string.option_text_call));
					TV_CP.setTag("C");
					TV_CP.setTextColor(Color.RED);
				} else {
						TV_CP.setText(getString(R.string.option_text_put));
					TV_CP.setTag("P");
					TV_CP.setTextColor(Color.GREEN);
				}
				// BS
				if (result.BS1) {
						((RadioButton) orderView.findViewById(R.id.rb_buy)).setChecked(true);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundBuyColor));
					priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
				} else {
						((RadioButton) orderView.findViewById(R.id.rb_sell)).setChecked(true);
					orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundSellColor));
					priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
				}
			}
			
			orderView.invalidate();
		}
	}
	
	/**
	 * Leg one counts as buy unless its label is the sell text; leg two counts as buy only when its
	 * label is the buy text.
	 */
	private void setMultiPrice() {
		boolean bs1 = false;
		boolean bs2 = false;
		
		bs1 = (TV_BS1.getText().toString().equals("買進") || !TV_BS1.getText().toString().equals("賣出")) ? true : false;
		bs2 = TV_BS2.getText().toString().equals("買進") ? true : false;
		
		setMultPrice(bs1, bs2);
	}
	
	/**
	 * A buy leg uses the item's sell quote and a sell leg its buy quote. Equal sides are combined
	 * with MathUtility.add, and different sides with MathUtility.sub(price2, price1). Without both
	 * items the field is cleared.
	 */
	private void setMultPrice(boolean bs1, boolean bs2) {
		if (stockItem != null && secondStockItem != null) {
			String price1 = bs1 ? stockItem.sell : stockItem.buy;
			String price2 = (bs2) ? secondStockItem.sell : secondStockItem.buy;
			String buyPrice = bs1 == bs2 ? MathUtility.add(price2, price1) : MathUtility.sub(price2, price1);
			priceInput.setText(buyPrice);
		} else {
			priceInput.setText("");
		}
	}
	
	/**
	 * Needs the option file loaded. setStrData first stores the current selection in the strategy
	 * data handed to the picker, and results come back through handler with what 1.
	 */
	private View.OnClickListener btn_select_month = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (fo_o_list == null)
				return;
			
			setStrData();
			monthPopOption = new PopOption(activity, fo_o_list, fo.getStrategyData(), handler, false, multiLegMode);
			monthPopOption.showAsDropDown(v);
		}
	};
	
	/**
	 * Builds leg codes from the picker result: product id, strike code, the month and call/put
	 * letter from getOptionDate, and the year from getOptionYear.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接收所選的資料
			if (msg.what == 1) {
				StrategyResult result = (StrategyResult) msg.obj;
				setOptionDateView(result);
				String optionID = tmpSelectID;
				// For an 8-character month with W after its first character, the O in the product
				// id becomes that month's last character; for example 202405W2 turns ABO into AB2.
				if (result.StrDate1.indexOf("W") > 0 && result.StrDate1.length() == 8) {
					optionID = optionID.replace("O", result.StrDate1.substring(7, 8));
				}
				SelectIDCODE = optionID + result.StrPrice1Code + TradeUtility.getOptionDate(result.StrDate1.substring(4, 6), result.CP1)
						+ tradeUtility.getOptionYear(result.StrDate1.substring(0, 4));
				// HANDLE_GET_STK is posted before SelectIDCODE2 is set. This still works because
				// stk_handler only handles the message after this method returns on the same
				// thread.
				stk_handler.sendEmptyMessage(HANDLE_GET_STK);
				// 複數腳
				if (multiLegMode) {
					ploy = result.ploy;
					optionID = tmpSelectID;
					if (result.StrDate2.indexOf("W") > 0 && result.StrDate2.length() == 8) {
						optionID = optionID.replace("O", result.StrDate2.substring(7, 8));
					}
					SelectIDCODE2 = optionID + result.StrPrice2Code + TradeUtility.getOptionDate(result.StrDate2.substring(4, 6), result.CP2)
							+ tradeUtility.getOptionYear(result.StrDate2.substring(0, 4));
				}
			}
		}
	};
	
	/**
	 * Copies the tables and current selection into fo's strategy data. It returns early, skipping
	 * setStrategyData, while a leg's month or side is still blank or "--".
	 */
	private void setStrData() {
		if (fo_o_list == null) {
			return;
		}
		if (optionData == null) {
			return;
		}
		StrategyData Strdata = fo.getStrategyData();
		Strdata.fo_o_list = fo_o_list;
		Strdata.fo_o_price = fo_o_price;
		Strdata.fo_o_price_code = fo_o_price_code;
		Strdata.fo_products_code = tmpSelectID;
		Strdata.fo_name = tmpSelectNAME;
		if (multiLegMode) {
			Strdata.fo_kind = PopOption.StyleType.Multi;
		} else {
			Strdata.fo_kind = PopOption.StyleType.Single;
		}
		// The target price is the underlying's deal, or yesterday's close when deal is null.
		String clearPrice = optionData.getTarget().yClose;
		Strdata.TargetPrice = (optionData.getTarget().deal != null ? optionData.getTarget().deal : clearPrice);
		if (multiLegMode) {
			if ((TV_BS1.getText().toString().equals("--")) || (TV_BS1.getText().toString().equals(""))) {
				return;
			}
			String month = TV_MONTH1.getText().toString();
			if (month.equals("") || month.equals("--")) {
				return;
			} else {
				Strdata.StrDate1 = month;
			}
			Strdata.StrPrice1 = TV_STPRICE1.getText().toString();
			Strdata.CP1 = (TV_CP1.getText().toString().equals(getString(R.string.option_text_call))) ? true : false;
			Strdata.BS1 = (TV_BS1.getText().toString().equals("買進")) ? true : false;
			
			month = TV_MONTH2.getText().toString();
			if (month.equals("") || month.equals("--")) {
				return;
			} else {
				Strdata.StrDate2 = month;
			}
			Strdata.StrPrice2 = TV_STPRICE2.getText().toString();
			Strdata.CP2 = (TV_CP2.getText().toString().equals(getString(R.string.option_text_call))) ? true : false;
			Strdata.BS2 = (TV_BS2.getText().toString().equals("買進")) ? true : false;
		} else {
			String month = TV_MONTH.getText().toString();
			if (month.equals("") || month.equals("--")) {
				return;
			} else {
				Strdata.StrDate1 = month;
			}
			Strdata.StrPrice1 = TV_STPRICE.getText().toString();
			Strdata.CP1 = (TV_CP.getText().toString().equals(getString(R.string.option_text_call))) ? true : false;
			Strdata.BS1 = (RG_BS.getCheckedRadioButtonId() == R.id.rb_buy) ? true : false;
		}
		fo.setStrategyData(Strdata);
	}
	
	
	/**
	 * 當直接點選報價項目時需輸入1.股票id 2.買賣別 3.數量
	 *
	 * @param item
	 */
	@Override
	protected void onTickRow(String[] item) {
		// 重置view
		clearViewData();
		// Prefill from a tapped quote row: the screen is reset, the row copied into spareNames and
		// one or two legs chosen from DATA_DATE2. The product file is reloaded, and if the product
		// is known the codes are built and quotes requested at once.
		stockItem = null;
		spareNames = item.clone();
		spareFlag0 = true;
		spareFlag5 = true;
		
		quantityInput.setText(spareNames[DATA_VOL]);
		
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		
		if (!spareNames[DATA_DATE2].equals("")) {
			multiLegMode = true;
			RadioGroup radioGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_mode);
			radioGroup.check(R.id.o_rb_mult);
		} else {
			multiLegMode = false;
			RadioGroup radioGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_mode);
			radioGroup.check(R.id.o_rb_single);
		}
		// 重新取得 期貨選擇權
		foType = tpParameters.getFO();
		// FO type 1 disables the two-leg choice.
		if (foType == 1) {
			orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
		}
		// getOptionFile clears spareNames when the row's product is unknown; the check below stops
		// the flow in that case.
		getOptionFile(0);
		if (spareNames == null) {
			return;
		}
		
		doDataID();
		if (spareFlag0) {
			doData();
		}
		String query = getIdCode();
		getStkData(query);
		
	}
	
	/**
	 * An empty STKItem keeps the best-five view drawable before any quote arrives; tapping a bid
	 * or ask copies its price only under the limit type.
	 */
	@Override
	public void setBest5View() {
		BestFiveOrderView view = (BestFiveOrderView) orderView.findViewById(R.id.BestFive);
		bestFiveView = view;
		if (stockItem == null) {
			view.setItemData(new STKItem());
		} else {
			view.setItemData(stockItem);
		}
		bestFiveView.setStageMode(3);
		bestFiveView.setIsOrderPage(true);
		bestFiveView.setVisibility(View.VISIBLE);
		bestFiveView.setTextSize(UICalculator.getRatioWidth(activity, 16));
		bestFiveView.setTopTextSize(UICalculator.getRatioWidth(activity, 16));
		bestFiveView.setTopHeight(UICalculator.getRatioWidth(activity, 20));
		bestFiveView.invalidate();
		
		bestFiveView.setOnBuySellClick(new BestFiveOrderView.OnBuySellClick() {
			@Override
			public void clickBuy(STKItem item, int index, String price) {
				if (BTN_PRICE.getText().equals("限價")) {
					if (price != null && !price.equals("") && !price.equals("--")) {
						priceInput.setText(price);
					}
				}
			}
			
			@Override
			public void clickSell(STKItem item, int index, String price) {
				if (BTN_PRICE.getText().equals("限價")) {
					if (price != null && !price.equals("") && !price.equals("--")) {
						priceInput.setText(price);
					}
				}
			}
		});
	}
	
	/**
	 * One leg feeds the best-five view, marked virtual when marketType is 03. Two legs need both
	 * items and pass the months (from their fifth character on), strikes, call/put tags and sides
	 * to the option price view. Exceptions are only logged.
	 */
	@Override
	public void setupBestFiveView() {
		try {
			if (!multiLegMode) {
				if (stockItem == null) {
					return;
				} else if (bestFiveView != null) {
					bestFiveView.setVisibility(View.VISIBLE);
					bestFiveView.setItemData(stockItem);
					boolean isOverseas = false;
					if (stockItem != null && stockItem.marketType != null && stockItem.marketType.equals("03")) {
						isOverseas = true;
					}
					bestFiveView.setVirtual(isOverseas);
					bestFiveView.invalidate();
					
				}
			} else {
				if (stockItem == null || secondStockItem == null) {
					return;
				} else {
					optionPriceView.clearUpData();
					
					boolean bs1 = (TV_BS1.getText().toString().equals("買進") || !TV_BS1.getText().toString().equals("賣出")) ? true : false;
					boolean bs2 = TV_BS2.getText().toString().equals("買進") ? true : false;
					
					Bundle b = new Bundle();
					// For example a month of 202405 is passed as 05.
					String month1 = TV_MONTH1.getText().toString(), month2 = TV_MONTH2.getText().toString();
					String price1 = TV_STPRICE1.getText().toString(), price2 = TV_STPRICE2.getText().toString();
					String cp1 = TV_CP1.getTag().toString(), cp2 = TV_CP2.getTag().toString();
					
					// 月份
					b.putString("MONTH", month1.substring(4, month1.length()));
					b.putString("MONTH2", month2.substring(4, month2.length()));
					// 履約價
					b.putString("STPRICE", price1);
					b.putString("STPRICE2", price2);
					// C P
					b.putString("CP", cp1);
					b.putString("CP2", cp2);
					b.putBoolean("BS", bs1);
					b.putBoolean("BS2", bs2);
					optionPriceView.settingUpData(stockItem, secondStockItem, b);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Merges a pushed item into whichever loaded item has the same code, then asks the handler to
	 * redraw.
	 */
	@Override
	public void pushStockData(STKItem stk) {
		if (stockItem.code.equals(stk.code)) {
			STKItemUtility.updateItem(stockItem, stk);
		}
		if (multiLegMode) {
			if (secondStockItem.code.equals(stk.code)) {
				STKItemUtility.updateItem(secondStockItem, stk);
			}
		}
		stk_handler.sendEmptyMessage(HANDLE_GET_PUSH);
	}
	
	/**
	 * Styles the header, writes the summary and session info, and decides whether the
	 * eligible-account info is shown; the summary is written into the inherited headerView, which
	 * onOrderConfirm set to this same layout.
	 */
	protected View showConfirmView(View dialogLayout, TradeInfo tradeInfo) {
		styleConfirmView(dialogLayout, tradeInfo);
		
		String confirmStr = buildConfirmText(tradeInfo);
		updateTradeTimeView(dialogLayout, tradeInfo);
		
		TextView msg = (TextView) headerView.findViewById(R.id.TV_Data);
		msg.setText(confirmStr);
		// 判斷是否顯示可委託帳號
		canShowAccountInfo(dialogLayout, tradeInfo);
		
		return dialogLayout;
	}
	
	@Override
	public int getAccountType() {
		return 1;
	}
	
	/**
	 * Binds and resets the seek bar. Listeners and price limits are set only when an item is
	 * loaded. productType 0 wires the limit-up and limit-down buttons, other values the BaseTrade
	 * touch listeners for ±.
	 */
	private void setPriceSeekbar(int productType) {
		priceSeekBar = (PriceSeekBar) orderView.findViewById(R.id.SeekBar);
		priceSeekBar.init(productType);
		priceSeekBar.SetProgressCenter();
		
		if (priceSeekBar != null) {
			priceSeekBar.SetProgressCenter();
			if (RG_BS != null) {
				if (RG_BS.getCheckedRadioButtonId() == R.id.rb_buy) {
					priceSeekBar.setBackGroundDrawable(1, BaseTrade.backgroundBuyColor);
				} else if (RG_BS.getCheckedRadioButtonId() == R.id.rb_sell) {
					priceSeekBar.setBackGroundDrawable(2, BaseTrade.backgroundSellColor);
				}
			}
		}
		if (stockItem != null && priceSeekBar != null) {
			if (productType == 0) {
				priceSeekBar.setOrderUPListener(price_orderUPtoMax);
				priceSeekBar.setOrderDNListener(price_orderDNtoLow);
			} else {
				priceSeekBar.setPriceOnTouchAddListener(new BaseTrade.PriceAddOnTouchListener());
				priceSeekBar.setPriceOnTouchDecListener(new BaseTrade.PriceDecOnTouchListener());
			}
			priceSeekBar.setOrderSeekListener(price_seekbar_listen);
			
			priceSeekBar.SetInfo(stockItem.marketType, stockItem.marketType, stockItem.yClose, stockItem.upPrice, stockItem.downPrice, tmpSelectID);
		}
		if (stockItem == null) {
			priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
		}
	}
	
	/**
	 * On reconnect: when server S returns and no code is remembered, the price is cleared and the
	 * first product reloaded on the UI thread.
	 */
	@Override
	protected void onNetworkStatusChanged2(NetworkStatus status) {
		if (status.status == 0) {
			if (status.serverName.equals("S")) {
				if(TextUtils.isEmpty(spareText4)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (priceInput != null) {
								priceInput.setText("");
							}
							getOptionFile(0);
						}
					});
				}
				spareFlag3 = true;
			} else if (status.serverName.equals("P")) {
				spareFlag2 = true;
			}
			
			// Once both S and P have reported, the remembered code is queried again and both flags
			// are reset for the next reconnect.
			if (spareFlag3 && spareFlag2) {
				if (!TextUtils.isEmpty(spareText4)) {
					getStkData(spareText4);
				}
				spareFlag3 = false;
				spareFlag2 = false;
			}
		}
	}
	
	@Override
	public void initView() {
		super.initView();
		showAfterHoursSelector(orderView, false);
	}
	
	/**
	 * Request code 100 comes from searchItem; the returned option data becomes pending prefill.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && data != null) {
			spareNames = data.getStringArrayExtra("optionData");
			spareFlag0 = true;
		}
	}
	
	/**
	 * Prepares the shared position-type setup and the price menus, loads strategy definitions from
	 * strategy.txt and strat_detail.txt, and reads the FODATA, ACCOUNTS and STKITEM arguments.
	 * Saved state restores only the last quote code and sets spareFlag1, so onCreateView skips the
	 * first product load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fo = FOTradeTypeSetup.getInstance();
		fo.initStrategyData();
		fo.initOtradeMenu(tpParameters);
		
		userInfo = loadAccountInfo(defaultVisible, 1);
		
		String limit = ACCInfo.getMessage("LIMIT_PRICE");
		String oldprice = ACCInfo.getMessage("MARKET_PRICE");
		
		// Menus are built from message labels: limit, market and range-market.
		fo_price_PLUS = new String[] { limit, oldprice, ACCInfo.getMessage("RANGE_MARKET") };
		fo_price_COLD = new String[] { limit };
		fo_price = new String[] { limit, oldprice };
		
		// 選擇權策略下單資料
		StrategyInfo.clear();
		byte[] btema = IOUtility.loadFile(activity, "strategy.txt");
		if (btema != null) {
			String key = IOUtility.readString(btema);
			String[] list = key.split("\r\n");
			TPUtil.setupStrategy(list, StrategyInfo.getInstance());
		}
		byte[] btema2 = IOUtility.loadFile(activity, "strat_detail.txt");
		if (btema2 != null) {
			String key2 = IOUtility.readString(btema2);
			String[] list2 = key2.split("\r\n");
			TPUtil.setupStrategyDetail(list2, StrategyInfo.getInstance());
		}
		
		if (getArguments() != null) {
			spareNames = getArguments().getStringArray("FODATA");
			if (spareNames != null) {
				Logger.debug("===== DATA BEGIN =====");
				
				for (int i = 0; i < spareNames.length; i++) {
					Logger.debug("[" + i + "]=" + spareNames[i]);
					if (i == DATA_STOCKID && spareNames[i].startsWith("*")) {
						// 期選是*XXXXXX,需把*去掉
						spareNames[i] = spareNames[i].substring(1);
					}
				}
				Logger.debug("===== DATA END=====");
				spareFlag0 = true;
				spareFlag5 = getArguments().getBoolean("ACCOUNTS", false);
			}
			
			// An STKITEM argument fixes leg one's code, which doDataID uses in place of a built
			// code.
			STKItem item = (STKItem) getArguments().getParcelable("STKITEM");
			if (item != null) {
				targetIdCode = item.code;
				if (targetIdCode.startsWith("*")) {
					targetIdCode = targetIdCode.substring(1);
				}
				Logger.debug("targetIdCode = " + targetIdCode);
			}
		}
		
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		
		if (savedInstanceState == null) {
			spareFlag1 = false;
			spareText4 = "";
		} else {
			spareText4 = savedInstanceState.getString("IDCODE");
			spareFlag1 = true;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Builds the view in a fixed order: best five, price view and seek bar come first, because
	 * later listeners and SetupORCN use them. Prefill with a second date switches to two legs
	 * before the condition defaults are applied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		initView();
		// 設置買賣五檔View
		setBest5View();
		// 設置報價明細
		initPriceView();
		// 設置SeekBar
		setPriceSeekbar(1);
		
		// 設置分類別下單選項按鈕
		RG_OTRADE = (RadioGroup) orderView.findViewById(R.id.o_rg_otrade);
		rb_otradelist[0] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade1);
		rb_otradelist[1] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade2);
		rb_otradelist[2] = (RadioButton) orderView.findViewById(R.id.o_rb_otrade3);
		// Each button gets 1.5/7 of the screen width; a 1080-pixel screen gives 231 pixels.
		rb_otradelist[0].getLayoutParams().width = (int) ((UICalculator.getWidth(getContext()) * 1.5) / 7);
		rb_otradelist[1].getLayoutParams().width = (int) ((UICalculator.getWidth(getContext()) * 1.5) / 7);
		rb_otradelist[2].getLayoutParams().width = (int) ((UICalculator.getWidth(getContext()) * 1.5) / 7);

		fo.setOtradeRadioButton(rb_otradelist);
		fo.setRadioGroupOtrade(2);
		// 買賣別
		RG_BS = (SegmentedRadioGroup) orderView.findViewById(R.id.RadioGroup_BS);
		RG_BS.setOnCheckedChangeListener(rg_BS);
		
		((TextView) actionBarView.findViewById(R.id.tv_function_title)).setText(ACCInfo.getMessage("FO_TRADE_OPTION_TITLE"));
		
		((RadioGroup) orderView.findViewById(R.id.o_rg_mode)).setOnCheckedChangeListener(rg_MODE);
		setItemTextView();
		// 設置下單條件
		BTN_PRICE = (Button) orderView.findViewById(R.id.btn_o_setprice);
		BTN_PRICE.setOnClickListener(btn_price);
		
		priceInput = (EditText) orderView.findViewById(R.id.ET_Price);
		
		// 判斷是否為雙腳出發進入選擇頁面
		if (spareFlag0) {
			if (!spareNames[DATA_DATE2].equals("")) {
				multiLegMode = true;
				RadioGroup radioGroup = (RadioGroup) orderView.findViewById(R.id.o_rg_mode);
				radioGroup.check(R.id.o_rb_mult);
			}
		}
		
		// 判斷動態帶出 單腳/複數腳
		foType = tpParameters.getFO();
		if (foType == 1) {
			orderView.findViewById(R.id.o_rb_mult).setEnabled(false);
		}
		
		// 有效委託
		RG_ORCN = (RadioGroup) orderView.findViewById(R.id.o_rg_orcn);
		((RadioButton) orderView.findViewById(R.id.o_rb_rod)).getLayoutParams().width = (int) ((UICalculator.getWidth(getContext()) * 1.5) / 7);
		((RadioButton) orderView.findViewById(R.id.o_rb_ioc)).getLayoutParams().width = (int) ((UICalculator.getWidth(getContext()) * 1.5) / 7);
		((RadioButton) orderView.findViewById(R.id.o_rb_fok)).getLayoutParams().width = (int) ((UICalculator.getWidth(getContext()) * 1.5) / 7);
		((ImageButton) orderView.findViewById(R.id.ib_info)).getLayoutParams().width = (int) ((UICalculator.getWidth(getContext()) * 1.5) / 7);
		SetupORCN();
		// stk is non-null only after a quote reply, such as when the view is rebuilt; then the
		// last deal is restored for one leg and the price watcher attached.
		if (stk != null) {
			// 使用成交價
			if (!multiLegMode) {
				if (stk.size() > 0) {
					priceInput.setText(stk.get(0).deal);
				}
			}
			SetupPrePrice();
			priceInput.addTextChangedListener(priceWatcher);
		}
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		BaseTrade.ButtonListener btn_select = new BaseTrade.ButtonListener();
		 // 設置加減1按鈕功能
		((ImageButton) orderView.findViewById(R.id.Price_In)).setOnTouchListener(btn_select);
		((ImageButton) orderView.findViewById(R.id.Price_Dec)).setOnTouchListener(btn_select);
		// The IME action and focus loss both check the price against the levels unless
		// isCancelOrder returns true.
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isCancelOrder()) {
					return false;
				}
				validatePriceRange(priceInput.getText());
				return false;
			}
		});
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (isCancelOrder()) {
					return;
				}
				if (!hasFocus) {
					validatePriceRange(priceInput.getText());
				}
			}
		});
		
		// Without prefill, orderBox's default side applies (2 buy, 3 sell); with prefill, the
		// account's BSMODE of 1 or 2 picks buy or sell.
		if (!spareFlag0) {
			if (orderBox.isEnable(0)) {
					// 2:買進 3:賣出
					if (orderBox.getDefaultBS() == 2) {
						RG_BS.check(R.id.rb_buy);
					} else if (orderBox.getDefaultBS() == 3) {
						RG_BS.check(R.id.rb_sell);
					}
			}
		} else {
			if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "1")) {
				RG_BS.check(R.id.rb_buy);
			} else if (!TextUtils.isEmpty(accInfo.getBSMODE()) && TextUtils.equals(accInfo.getBSMODE(), "2")) {
				RG_BS.check(R.id.rb_sell);
			}
		}
		quantityInput = (EditText) orderView.findViewById(R.id.ET_VOL);
		String vol = "1";
		// Quantity defaults to 1, or to orderBox's option default when order setup is on.
		if (orderSetupEnabled) {
				vol = orderBox.getOptionDefaultVol();
		}
		quantityInput.setText(vol);
		// 設置加減1按鈕功能
		((ImageButton) orderView.findViewById(R.id.IV_VOL_ADD)).setOnTouchListener(btn_select);
		((ImageButton) orderView.findViewById(R.id.IV_VOL_DEC)).setOnTouchListener(btn_select);
		SetupOSSData();
		// 顯示有效委託InfoBtn
		showORCNINFO();
		
		initOptionItemData();
		addKeyboardListener();
		
		// The first product load is skipped when restoring from saved state;
		// onNetworkStatusChanged2 queries the remembered code instead.
		if (!spareFlag1) {
			getOptionFile(0);
		}

		return orderView;
	}
	
	/**
	 * The focus listener is removed so validation does not fire on a view being torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		priceInput.setOnFocusChangeListener(null);
	}
	
	private void SetupOSSData() {
	}
	
	protected void onTradeModeChanged(){
		
	}
	
	/**
	 * 檢查商品代號是否在指定的清單內
	 *
	 * @param items
	 *            以逗號分隔的商品代號
	 * @param id
	 *            商品代號
	 * @return true:在清單內
	 */
	private boolean CheckFOLimit(String items, String id) {
		// Exact match against comma-split items: "A,B" with "B" gives true, while "AB" with "A"
		// gives false.
		boolean result = false;
		String[] item = items.split(",");
		for (String s : item) {
			if (id.equals(s)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Reads the product names and codes from configProperties; the two lists must have the same
	 * length.
	 */
	private void initOptionItemData() {
		fo_products = configProperties.getProperty("04_Name").split(",");
		fo_products_code = configProperties.getProperty("04_Code").split(",");
	}
	
	/**
	 * With prefill, the position becomes the index of DATA_STOCKID in the product codes. An
	 * unknown id drops the prefill, alerts and loads nothing.
	 */
	private void getOptionFile(int position) {
		
		boolean noProduct = true;
		
		if (spareFlag0) {
			for (int i = 0; i < fo_products.length; i++) {
				if (spareNames[DATA_STOCKID].equals(fo_products_code[i])) {
					position = i;
					noProduct = false;
					break;
				}
			}
			
			if (noProduct) {
				spareFlag0 = false;
				spareNames = null;
				showAlert("下單資料異常，請重新選擇您要下單的商品資料!");
				return;
			}
		}
		
		getOptionFile(position, "");
	}
	
	/**
	 * A non-empty code that matches overrides position; otherwise the given position is used. The
	 * product is shown, full-market mode decided and the file request queued.
	 */
	private void getOptionFile(int position, String tProductCode) {
		if (!TextUtils.isEmpty(tProductCode)) {
			for (int i = 0; i < fo_products.length; i++) {
				if (tProductCode.equals(fo_products_code[i])) {
					position = i;
					break;
				}
			}
		}
		
		String tProductCode1 = fo_products_code[position];
		String tProductName1 = fo_products[position];
		TV_ITEMID.setText(tProductName1);
		TV_ITEMID.setTag(tProductCode1);
		
		spareFlag4 = isFullMarketProduct(tProductCode1, BestFive.MODE_FO_O);
		showAfterHoursSelector(orderView, spareFlag4);

		tmpSelectNAME = tProductName1;
		tmpSelectID = tProductCode1;
		stk_handler.sendEmptyMessage(HANDLE_GET_FILE);
	}
	
	/**
	 * Builds prefill leg codes from these parts: product id adjusted by ReplaceOption for the
	 * month, then the strike without its decimal point, padded on the left to five digits. Then
	 * comes the month and call/put letter, then the date's fourth character. Example: strike
	 * "175.5" becomes "01755".
	 */
	private void doDataID() {
		
		if (!TextUtils.isEmpty(targetIdCode)) {
			SelectIDCODE = targetIdCode;
		} else {
			
			if (!spareNames[DATA_STPRICE].equals("")) {
				StringBuilder idcode = new StringBuilder();
				idcode.append(tradeUtility.ReplaceOption(spareNames[DATA_STOCKID], spareNames[DATA_DATE]));
				
				StringBuilder price = new StringBuilder(spareNames[DATA_STPRICE]);
				if (price.indexOf(".") != -1) {
					int position = price.indexOf(".");
					price.delete(position, position + 1);
				}

				// Padding stops at five characters; longer strikes are kept as they are.
				while (price.length() < 5) {
					price.insert(0, "0");
				}
				idcode.append(price.toString());
				
				idcode.append(TradeUtility.getOptionDate(spareNames[DATA_DATE].substring(4, 6),spareNames[DATA_CAPU].equals("C")));
				idcode.append(spareNames[DATA_DATE].substring(3, 4));

				if (idcode.length() > 0) {
					SelectIDCODE = idcode.toString();
				}
			}
			if (!spareNames[DATA_STPRICE2].equals("")) {
				StringBuilder idcode = new StringBuilder();
				idcode.append(tradeUtility.ReplaceOption(spareNames[DATA_STOCKID],spareNames[DATA_DATE2]));
				
				StringBuilder price = new StringBuilder(spareNames[DATA_STPRICE2]);
				if (price.indexOf(".") != -1) {
					int position = price.indexOf(".");
					price.delete(position, position + 1);
				}

				while (price.length() < 5) {
					price.insert(0, "0");
				}
				idcode.append(price.toString());
				
				idcode.append(TradeUtility.getOptionDate(spareNames[DATA_DATE2].substring(4, 6), spareNames[DATA_CAPU2].equals("C")));
				// The year digit comes from leg 2's own date, DATA_DATE2.
				idcode.append(spareNames[DATA_DATE2].substring(3, 4));

				if (idcode.length() > 0) {
					SelectIDCODE2 = idcode.toString();
				}
			}
		}
		
		stk_handler.sendEmptyMessage(HANDLE_GET_STK);
	}
	
	/**
	 * Full-market mode prefixes each code with *: codes A and B give "*A,*B", or "A,B" without it;
	 * one leg gives "A" or "*A".
	 */
	private String getIdCode() {
		String idcode = SelectIDCODE;
		if (multiLegMode) {
			String idcode2 = spareFlag4 ? "*" + SelectIDCODE2 : SelectIDCODE2;
			idcode = SelectIDCODE + "," + idcode2;
		}
		
		if (spareFlag4) {
			idcode = "*" + idcode;
		}
		return idcode;
	}
	
	// 重置view
	private void cleanView() {
		// Resets only the current mode's leg views; the side group is cleared with rg_BS detached
		// so the page is not recolored twice.
		priceInput.setText("");
		if (multiLegMode) {
			resetTextView(TV_MONTH1);
			resetTextView(TV_STPRICE1);
			resetTextView(TV_CP1);
			resetTextView(TV_BS1);
			resetTextView(TV_MONTH2);
			resetTextView(TV_STPRICE2);
			resetTextView(TV_CP2);
			resetTextView(TV_BS2);
			optionPriceView.clearUpData();
		} else {
			resetTextView(TV_MONTH);
			resetTextView(TV_STPRICE);
			resetTextView(TV_CP);
			RG_BS.setOnCheckedChangeListener(null);
			RG_BS.clearCheck();
			RG_BS.setOnCheckedChangeListener(rg_BS);
			priceSeekBar.setBackGroundDrawable(0, BaseTrade.backgroundNoneColor);
		}
		
		orderView.setBackgroundColor(getResources().getColor(BaseTrade.backgroundNoneColor));
		priceDetailView.clearUpData();
		bestFiveView.setItemData(new STKItem());
		bestFiveView.invalidate();
	}
	
	/**
	 * The tag is set to empty so later getTag().toString() calls still return text.
	 */
	private void resetTextView(TextView view) {
		view.setText("--");
		view.setTextColor(Color.BLACK);
		view.setTag("");
	}
	
	/**
	 * 清除view資料
	 */
	private void clearViewData() {
		// Full reset: pushes stop, items are dropped, and price, quantity and condition go back to
		// their defaults (orderBox values when order setup is on). The price type returns to
		// limit, and views, strategy tabs and session choice are cleared.
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		// 股票清除資料
		if (stk != null) {
			stk.clear();
		}
		
		stockItem = null;
		secondStockItem = null;
		priceInput.setText("");
		quantityInput.setText("1");
		// 判斷設定檔,是否需要設置預設量價
		if (orderSetupEnabled) {
			SetupORCN();
			if (orderSetupEnabled) {
				quantityInput.setText(orderBox.getOptionDefaultVol());
			}
		}
		RG_OTRADE.check(R.id.o_rb_otrade1);
		if (multiLegMode) {
			RG_ORCN.check(R.id.o_rb_ioc);
		} else {
			RG_ORCN.check(R.id.o_rb_rod);
		}
		getPrice(PRICE_DEFAULT);
		initialOrderCondition(PRICE_DEFAULT);
		cleanView();
		fo.clearTab();
		resetTradingTime();
		
	}
	
	/**
	 * Adds a newline only between entries, so one error gives one line with no trailing break.
	 */
	private StringBuffer appendMessage(StringBuffer sb, String key) {
		if (sb.length() > 0) {
			sb.append("\n");
		}
		sb.append(ACCInfo.getMessage(key));
		return sb;
	}
	
	/**
	 * After a new quote, the price comes from deal, or from orderBox's default rule when order
	 * setup is on. A pending five-price pick then overrides it once, and two legs use the spread.
	 * Currency, best five, seek bar and call/put are refreshed.
	 */
	private void UpdateItemData() {
		if (stockItem != null) {
			priceInput.setText(stockItem.deal);
			if (orderSetupEnabled) {
				if (stockItem != null) {
					((EditText) (orderView.findViewById(R.id.ET_Price))).setText(tradeUtility.SetupDefaulePrice(stockItem.deal, stockItem.buy, stockItem.sell,
							stockItem.yClose, orderBox));
				} else {
					((EditText) (orderView.findViewById(R.id.ET_Price))).setText("");
				}
			} else {
				((EditText) (orderView.findViewById(R.id.ET_Price))).setText(stockItem.deal);
			}
			if (tpParameters.getFivePrice() != null && !tpParameters.getFivePrice().equals("")) {
				priceInput.setText(tpParameters.getFivePrice());
				tpParameters.setFivePrice("");
			}
			if (multiLegMode) {
				RG_ORCN.check(R.id.o_rb_ioc);
				setMultiPrice();
			}
			checkCurr();
			setupBestFiveView();
			setPriceSeekbar(1);
			SetupPrePrice();
			// 商品變成選擇權需要刷新CallPut
			setOptionCallPut(stockItem);
			// Removed before adding, so the watcher is registered once however often this runs.
			priceInput.removeTextChangedListener(priceWatcher);
			priceInput.addTextChangedListener(priceWatcher);
			
			// A non-limit price type puts its label back in the field, because the deal written
			// above replaced it.
			if (!TextUtils.equals(BTN_PRICE.getText().toString(), "限價") && !TextUtils.equals(BTN_PRICE.getText().toString(), "範圍限價")) {
				priceInput.setText(BTN_PRICE.getText().toString());
			}
		}
	}
	
	/**
	 * Shows the currency when bit 0x0400 of productStatus is set and both code and name are
	 * non-empty. When the bit is clear, the label is hidden only if it is visible. productStatus
	 * must parse as a long.
	 */
	private void checkCurr(){
		TextView tv_curr = (TextView)orderView.findViewById(R.id.tv_curr);
		if(tv_curr != null){
			if(stockItem != null){
				if(!TextUtils.isEmpty(stockItem.productStatus)){
					if((Long.parseLong(stockItem.productStatus) & 0x0400L) > 0L){
						String curr = stockItem.currencyCode;
						String currName = stockItem.currencyName;
						if(curr != null && currName != null){
							if(!curr.equals("") && !currName.equals("")){
								tv_curr.setVisibility(View.VISIBLE);
								String currInfo = "("+currName+")";
								tv_curr.setText(currInfo);
								tv_curr.setTag(curr);
								isShowCurr = true;
							}
						}
					}else{
						if(tv_curr.getVisibility() == View.VISIBLE){
							tv_curr.setVisibility(View.GONE);
							isShowCurr = false;
						}
					}
				}
			}
		}
	}
	
}
