/*
 * Runs a stock order screen as a fragment. It loads a quote for a code taken from the passed-in
 * data array or typed into a search dialog, fills the order form from it, looks up margin and loan
 * terms, and sends the order as a telegram. Network replies arrive in callback, which stores
 * results in fields (stk, loanData, TradeWarningTable) and posts codes to handler, so view work
 * runs on one looper. GET_VIEW rebuilds the view, and onCreateView then posts GET_DATA to fill it
 * through SetDataView. The confirm button runs measurePrice, then SetupComfirmView, which
 * validates the form, builds and signs a TradeInfo through checkTradeData, shows the confirmation,
 * asks for a password when settings require one and finally calls SendOrder. isOrdering and
 * isComfirm block a second submission until clearflag or the order reply resets them, and quote
 * pushes arrive through pushAlarm and refresh the prices via GET_PUSH.
 */
package com.drateto.trade.classic.order;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountUtility;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.STKItem;
import java.util.Hashtable;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AdapterView;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import android.graphics.Paint;
import androidx.fragment.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.trade.setup.TradeUtility;
import java.text.NumberFormat;
import java.util.Locale;
import android.os.Build;
import android.widget.Spinner;
import com.drateto.securities.object.RawDataExceptions;
import com.drateto.securities.object.RawDataObj;
import com.drateto.securities.utility.Base64;
import com.drateto.securities.utility.FS_DB_Utility;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.variable.utility.MathUtility;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import com.drateto.telegram.utility.FunctionTelegram;
import java.math.BigDecimal;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import com.drateto.network.TelegramData;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.trade.account.TPParse;
import com.drateto.widget.utility.DialogUtility;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;

/**
 * Implements ICallback to receive request replies and timeouts, and IObserver to receive quote
 * pushes once PushStock has registered it; the observer is removed again through CLEAR_ORDER_PUSH.
 */
public class StockOrder extends BaseFragment implements ICallback, IObserver {
	/**
	 * Index into data (the array from setData or the SODATA bundle) that holds the default
	 * quantity in shares; SetDataView divides it by data[UNIT] to get board lots, then copies it
	 * to syvolQuantity and blanks this slot.
	 */
	public static final int DEFAULT_VOLUMN = 1;
	/**
	 * Message codes for handler. Listeners and callback post them, and handleMessage dispatches
	 * them; 18 is posted as a bare literal when a reply's check code does not match.
	 */
	private static final int QUERY_W3007 = 17;
	private static final int QUERY_ORDER = 5;
	private static final int GET_DATA = 16;
	private static final int HANDLE_ORDER_PUSH = 15;
	private static final int CLEAR_ORDER_PUSH = 14;
	private static final int SHOW_HTML_DIALOG = 13;
	private static final int GET_MARGIN_SWITCH = 12;
	private static final int GET_TRADEWARNING = 11;
	private static final int GET_LOAN_SWITCH = 10;
	private static final int GET_LOAN_FSTSELL = 9;
	private static final int SWITCH_ITEM = 8;
	private static final int CLEAR_DATA = 7;
	private static final int STOP_PROGRESS = 6;
	private static final int QUERY_LOAN = 4;
	private static final int RESEND = 3;
	private static final int GET_VIEW = 2;
	private static final int GET_LOAN = 1;
	private static final int GET_PUSH = 0;
	/**
	 * Indexes into data: IDCODE is the stock code passed to getStockData, UNIT the lot size used
	 * with DEFAULT_VOLUMN, PRODUCT_TYPE the payment letter C, D or G, TRANSACTION_TYPE the side B
	 * or S, and PRODUCT_PRICE either the price or, with isPNUM, the first of the values copied
	 * into PNUM.
	 */
	public static final int IDCODE = 0;
	public static final int UNIT = 2;
	public static final int PRODUCT_TYPE = 3;
	public static final int TRANSACTION_TYPE = 4;
	public static final int PRODUCT_PRICE = 5;
	/**
	 * Holds the search dialog's inflated view so that its OK handler can read the typed code;
	 * openInputDialog replaces it each time the dialog opens.
	 */
	private static View searchView;
	private View ComfirmView;
	private View orderView = null;
	/**
	 * Set at the start of SetupComfirmView. It is cleared on a validation failure, by clearflag,
	 * or when a reply or error arrives; while it is set, another tap on the confirm button only
	 * shows a toast.
	 */
	private boolean isOrdering = false;
	/**
	 * Function keys parsed from the reply's DLG by CheckDLG; YMSG selects the linked command that
	 * is sent when the user accepts.
	 */
	private String NMSG, YMSG;
	private LayoutInflater localInflater;
	private TradeInfo ti;
	private TPLibAdapter TPLib;
	private TextView TV_Loan;
	private TextView TV_LoanTime;
	private TextView TV_SEC;
	private ACCInfo accInfo;
	private CheckBox cb_fstsell;
	private UserGroup group;
	private ImageView imageView;
	/**
	 * Last W3007 reply for the current stock. GET_LOAN and changeLoanData reuse it instead of
	 * querying again, and getStockData and ClearViewData reset it to null so that the next stock
	 * is queried.
	 */
	private Hashtable<String, String> loanData;
	/**
	 * W3007 reply for the sell day-trade case. It is filled only when the 3007 type is 3 and the
	 * sell day-trade box is checked at the time the reply arrives.
	 */
	private Hashtable<String, String> loanData_fstSell;
	/**
	 * Percentages parsed from the reply's FINANCE and BEARISH values; estimateCost divides them by
	 * 100 to get the financed part or the deposit part of the order amount.
	 */
	private Double loan_percent;
	private boolean loanbuy;
	private Double margin_percent;
	private boolean marginsell;
	private TPParameters param;
	private Toast toast;
	private TextView tv_daytrade;
	/**
	 * Set when the user confirms. SendOrder builds and sends the telegram only while it is true,
	 * and clearflag or the order reply resets it.
	 */
	private boolean isComfirm = false;
	/**
	 * Operation type given by setOPType. The value $SY switches the screen to the day-trade order
	 * mode, which locks side and payment to the values from data, checks the volume with
	 * checkSYVOL and sets the order's OPTYPE to Y.
	 */
	private String OPTYPE = "";
	private String[] data;
	private STKItem stk;
	private boolean isAlert = false;
	/**
	 * When true, the W3007 reply is shown as a dialog through QUERY_LOAN. When false, it is shown
	 * inline through GET_LOAN, which does nothing while this flag is set.
	 */
	private boolean isQuery = false;
	private ProgressDialog pd = null;
	private String SEC_CODE = "";
	private EditText etPrice;
	/**
	 * Mirrors the sell day-trade checkbox. checkTradeData sends it as Y or N, and in the raw-data
	 * path a Y takes precedence over the payment when the trade type code is chosen.
	 */
	private boolean SFBA = false;
	private boolean show_tv_daytrade = false;
	/**
	 * Mode for measurePrice: 0 only checks the tick, 1 moves up one tick and 2 moves down one
	 * tick. The Price_In and Price_Dec buttons set 1 or 2, and measurePrice resets it to 0 when it
	 * finds a matching price band.
	 */
	private int priceScaleType = 0;
	private String PriceStatus;
	private boolean isORDER = false;
	private String OMSG = "";
	/**
	 * Extra order values copied from data[5] onward when isPNUM is on and data[5] is longer than
	 * 10 characters; SetP0_P9 writes them into the TradeInfo.
	 */
	private String[] PNUM = null;
	private String[] DLG;
	/**
	 * Order box settings created in onCreate. isOSS is true only when they were created, and most
	 * defaults (volume, side, payment, confirmation and password rules) then come from them.
	 */
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;
	private String idcode_tmp = "";
	private int accindex = 0;
	/**
	 * Counts stock loads from passed data or from the search dialog; CheckSwitch lets the second
	 * and later loads update the form in place instead of rebuilding it.
	 */
	private int iswitch = 0;
	/**
	 * Market type of the stock shown before the latest quote, saved in callback in OSS mode.
	 * SwitchViewData rebuilds the view when the market moves between 01/02 and 06, because those
	 * use different controls.
	 */
	private String oldmaraket = "";
	/**
	 * Set when the stock's market type appears in the LST4001 table; SetupComfirmView then sends a
	 * W4001 request, and its reply is shown in the confirmation view.
	 */
	private boolean tradeWarningFlag = false;
	private Hashtable<String, String> TradeWarningTable;
	private boolean isShowMargin = false;
	private CertificateUtility caUtility = new CertificateUtility();
	/**
	 * Set from the W3007 reply. When true, estimateCost returns a stop message instead of a number
	 * for margin buys or short sells.
	 */
	private boolean stop_finance = false;
	private boolean stop_bearish = false;
	/**
	 * Form choices saved by saveSwitchData before a stock switch: order type 0 normal, 1
	 * after-hours, 2 odd lot; side 0 buy, 1 sell; payment 0 RB_PayAll, 1 RB_PayLoan, 2
	 * RB_PayTicket. SetDataView or SwitchViewData applies them and then resets them to -1 and "",
	 * so each snapshot is used once.
	 */
	private int orderType = -1;
	private int buyorsell = -1;
	private int payType = -1;
	private String unitNumber = "";
	private EditText ET_TPWD = null;
	boolean ctyFlag = false;
	/**
	 * Cleared when a W3007 reply or a timeout arrives; the one-argument Query3007 sends nothing
	 * while it is true.
	 */
	private boolean isW3007QuerySending = false;
	/**
	 * Set by GET_VIEW before the detach/attach rebuild. onCreateView sees it, clears it and posts
	 * GET_DATA, so the new view is filled once.
	 */
	private boolean isSettingDate = false;
	private View.OnClickListener btn_selectsec = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};

	/**
	 * Id of the payment radio button that rg_Loan last handled, so checking the same button again
	 * does not start another query; it is -1 after the group is cleared.
	 */
	private int currentDelegateType = -1;

	/**
	 * Buy/sell group listener. It colors the form for the side, shows or hides the sell day-trade
	 * box, resets limit-price placeholders that depend on the side and recomputes the estimate.
	 */
	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A buy hides the sell day-trade box, which also unchecks it and clears
			// isSellDayTrade.
			if (checkedId == R.id.RB_BUY) {
				orderView.setBackgroundColor(0xfffee2e3);
				((RadioButton) orderView.findViewById(R.id.RB_BUY)).setChecked(true);
				setSellDayTradeCheckVisible(false);
			} else if (checkedId == R.id.RB_SELL) {
				// A sell uses a different background for one product ID. The sell day-trade box is
				// then shown only if the stock, the account and the form all allow a sell day
				// trade.
				if (accInfo.getTPProdID().equals("PLS")) {
					orderView.setBackgroundColor(0xff6ad2ff);
				} else {
					orderView.setBackgroundColor(0xffe3ffd2);
				}
				((RadioButton) orderView.findViewById(R.id.RB_SELL)).setChecked(true);
				displayOrHideSellDayTradeCheckBox();
			} else if (checkedId == -1) {
				((RadioButton) orderView.findViewById(R.id.RB_BUY)).setChecked(false);
				((RadioButton) orderView.findViewById(R.id.RB_SELL)).setChecked(false);
				orderView.setBackgroundColor(0xffffffff);
				setSellDayTradeCheckVisible(false);
			}

			// Looks up the same ET_Price view that the etPrice field holds; the checks below read
			// its text before any of them change it.
			EditText etPrice = (EditText) orderView.findViewById(R.id.ET_Price);
			// For one product ID, a 漲停價 or 跌停價 placeholder is replaced by the default price and
			// made editable with tag M1 whenever the side changes, so a limit price picked for one
			// side does not carry over to the other.
			if (accInfo.getTPProdID().equals("GCSC") &&
					(etPrice.getText().toString().equals("漲停價") ||
							etPrice.getText().toString().equals("跌停價")))
			{
				if (isOSS) {
					if (stk != null) {
						((EditText) orderView.findViewById(R.id.ET_Price)).setText(
								AccountUtility.SetupDefaulePrice(stk.deal, stk.buy, stk.sell, stk.yClose, oss));
					} else {
						((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
					}
				} else {
					((EditText) orderView.findViewById(R.id.ET_Price)).setText(stk.deal);
				}
				((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(true);
				((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);
				((EditText) orderView.findViewById(R.id.ET_Price)).setTag("M1");
			}
			// For another product ID, every side change clears the price unless it is the
			// after-hours 定價. The null tag makes checkInput treat the next typed price as an
			// ordinary M1 price.
			if (accInfo.getTPProdID().equals("TCS") && !etPrice.getText().toString().equals("定價")) {
				etPrice.setEnabled(true);
				etPrice.setText("");
				etPrice.setTag(null);
			}
			// loanbuy and marginsell depend on the side, so the estimate is recalculated after
			// every change.
			setEstimate();
		}
	};

	private boolean isSellDayTrade = false;

	private String syvolQuantity = "";

	private boolean isSignFailed = false;

	/**
	 * Handler for the But_QuerySM button. onCreateView attaches it only when SMFLAG is set.
	 */
	private View.OnClickListener rg_Loan_query = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Mode 1 only queries when isQuery is set; TSS and MEGA always re-query, others reuse
			// loanData via QUERY_LOAN.
			if (param.getTrade3007() == 1 && isQuery) {
				if (accInfo.getTPProdID().equals("TSS") || accInfo.getTPProdID().toUpperCase().equals("MEGA")) {
					Query3007("0");
				} else {
					if (loanData == null) {
						Query3007("0");
					} else {
						handler.sendEmptyMessage(QUERY_LOAN);
					}
				}
			} else if (param.getTrade3007() == 2) {
				// Trade3007 mode 2 sets isQuery before querying, so callback routes the reply to
				// QUERY_LOAN and shows it in a dialog rather than inline.
				isQuery = true;
				Query3007("2");
			}
		}
	};

	/**
	 * Listener for the payment group (RadioGroup03). SetDataView attaches it only after the
	 * defaults are applied, so the first default choices do not start a loan query.
	 */
	private RadioGroup.OnCheckedChangeListener rg_Loan = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only a newly selected payment type is handled; a cleared group just resets the loan info
			if (checkedId != -1 && currentDelegateType != checkedId) {
				currentDelegateType = checkedId;
			} else {
				if (checkedId == -1) {
					currentDelegateType = -1;
					setLoanInfoText(null);
					if (tv_daytrade != null) tv_daytrade.setVisibility(View.GONE);
					displayOrHideSellDayTradeCheckBox();
				}
				return;
			}
			if (checkedId == R.id.RB_PayAll) {
				// Cash payment hides the loan time row (the parent of TV_LoanTime, which exists
				// only for one product ID) unless margin details are shown.
				if (!isShowMargin) {
					if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE) {
						((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
					}
				}
				// With margin details shown and a loan-capable account, Trade3007 mode 1 with a
				// 3007 type other than 2 queries once, unless the button-driven query mode is on.
				if (isShowMargin) {
					if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()) {
						if (param.getTrade3007() == 1 && param.getType3007() != 2 && !isQuery) {
							Query3007("0");
						}
					}
				}
				// The extra day-trade text that SetDataView prepared is visible only with cash
				// payment; the other branches hide it.
				if (show_tv_daytrade) {
					if (tv_daytrade != null) {
						tv_daytrade.setVisibility(View.VISIBLE);
					}
				}
				setEstimate();
				// When the SHOW_STOCK_MSG setting is Y, GET_LOAN redraws the loan text; for cash
				// that text is the STOCK_MSG value when the reply has one.
				if (show_stock_msg()) handler.sendEmptyMessage(GET_LOAN);
			} else if (checkedId == R.id.RB_PayLoan || checkedId == R.id.RB_PayTicket) {
				// A loan or ticket choice needs an account that is allowed to trade on credit;
				// otherwise the choice is reverted below.
				if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()) {
					if (param.getTrade3007() == 1 && param.getType3007() != 2 && !isQuery) {
						// Cached loanData is reused via GET_LOAN except for MEGA, which always
						// queries again.
						if (loanData != null
								&& (!accInfo.getTPProdID().toUpperCase().equals("MEGA")))
						{
							handler.sendEmptyMessage(GET_LOAN);
						} else {
							Query3007("0");
						}
					} else if (param.getTrade3007() == 2) {
						if (loanData == null) {
							Query3007("1");
						} else {
							isQuery = false;
							handler.sendEmptyMessage(GET_LOAN);
						}
					}
					if (tv_daytrade != null) {
						tv_daytrade.setVisibility(View.GONE);
					}
				} else {
					showToast("此帳號不可信用交易!");
					((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
					setLoanInfoText(null);
				}
			} else {
				setLoanInfoText(null);
				if (tv_daytrade != null) {
					tv_daytrade.setVisibility(View.GONE);
				}
			}
			displayOrHideSellDayTradeCheckBox();
		}
	};

	/**
	 * Listener for the order type group (RadioGroup04) with RB_Normal, RB_After and RB_Share. It
	 * switches the quantity unit between lots and shares, fixes the price for after-hours orders,
	 * and enables or disables payment choices.
	 */
	private RadioGroup.OnCheckedChangeListener rg_Loan2 = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every branch reads stk.unit, so nothing happens before a quote is loaded.
			if (stk == null) {
				return;
			}
			// Emerging stocks use a layout without the payment rules below; only the quantity, its
			// unit label and the comment change.
			if (isEmergingStock) {
				if (checkedId == R.id.RB_Share) {
					if (isOSS) {
						// The default odd-lot volume is kept below one lot: with unit 1000, a
						// default of 200 stays 200 and a default of 1500 becomes 999. A
						// non-numeric setting throws NumberFormatException.
						int stockZeroDefaultVol = Integer.parseInt(oss.getStockZeroDefaultVol());
						if (stockZeroDefaultVol < Integer.valueOf(stk.unit)) {
							((TextView) orderView.findViewById(R.id.ET_UNIT)).setText(oss.getStockZeroDefaultVol());
						} else if (stockZeroDefaultVol >= Integer.valueOf(stk.unit)) {
							((TextView) orderView.findViewById(R.id.ET_UNIT)).setText(String.valueOf(Integer.valueOf(stk.unit) - 1));
						}
					} else {
						((TextView) orderView.findViewById(R.id.ET_UNIT)).setText("1");
					}
					((TextView) orderView.findViewById(R.id.TV_Unit)).setText("股");
					((TextView) orderView.findViewById(R.id.TV_Comment)).setText("　(最高交易" + (Integer.valueOf(stk.unit) - 1) + "股)");
				} else {
					// Lot quantities go back to the configured default volume, or to 1 without
					// order box settings. The gold comment below divides the unit by 10 in integer
					// arithmetic, so unit 100 reads as 10 台兩 (100 台錢).
					if (isOSS) {
						((TextView) orderView.findViewById(R.id.ET_UNIT)).setText(oss.getStockDefaultVol());
					} else {
						((TextView) orderView.findViewById(R.id.ET_UNIT)).setText("1");
					}
					((TextView) orderView.findViewById(R.id.TV_Unit)).setText("單位");
					// Gold (GD) items are shown in taels
					if (stk.type.toUpperCase().equals("GD")) {
						((TextView) orderView.findViewById(R.id.TV_Comment)).setText("1單位=" + Integer.valueOf(stk.unit) / 10 + "台兩(" + stk.unit + "台錢)");
					} else {
						((TextView) orderView.findViewById(R.id.TV_Comment)).setText("　(1單位=" + stk.unit + "股)");
					}

				}
			} else {
				// Odd-lot orders are cash only. Loan and ticket are disabled and greyed, and
				// RB_PayAll is checked, which runs rg_Loan.
				if (checkedId == R.id.RB_Share) {
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setTextColor(Color.LTGRAY);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setTextColor(Color.LTGRAY);

					((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
					// Same cap as in the emerging branch: the odd-lot default never reaches
					// stk.unit.
					if (isOSS) {
						int stockZeroDefaultVol = Integer.parseInt(oss.getStockZeroDefaultVol());
						if (stockZeroDefaultVol < Integer.valueOf(stk.unit)) {
							((TextView) orderView.findViewById(R.id.ET_UNIT)).setText(oss.getStockZeroDefaultVol());
						} else if (stockZeroDefaultVol >= Integer.valueOf(stk.unit)) {
							((TextView) orderView.findViewById(R.id.ET_UNIT)).setText(String.valueOf(Integer.valueOf(stk.unit) - 1));
						}
					} else {
						((TextView) orderView.findViewById(R.id.ET_UNIT)).setText("1");
					}
					((TextView) orderView.findViewById(R.id.TV_Unit)).setText("股");
					((TextView) orderView.findViewById(R.id.TV_Comment)).setText("　(最高交易" + (Integer.valueOf(stk.unit) - 1) + "股)");
				} else {
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(true);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(true);
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setTextColor(Color.BLACK);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setTextColor(Color.BLACK);
					if (isOSS) {
						((TextView) orderView.findViewById(R.id.ET_UNIT)).setText(oss.getStockDefaultVol());
					} else {
						((TextView) orderView.findViewById(R.id.ET_UNIT)).setText("1");
					}

					((TextView) orderView.findViewById(R.id.TV_Unit)).setText("單位");
					// Gold (GD) items are shown in taels
					if (stk.type != null && stk.type.toUpperCase().equals("GD")) {
						((TextView) orderView.findViewById(R.id.TV_Comment)).setText("1單位=" + Integer.valueOf(stk.unit) / 10 + "台兩(" + stk.unit + "台錢)");
					} else {
						((TextView) orderView.findViewById(R.id.TV_Comment)).setText("　(1單位=" + stk.unit + "股)");
					}
				}

				// After-hours orders use the fixed 定價 placeholder with tag #3, which
				// checkTradeData turns into market 2. The price field and the quote button are
				// disabled because the price cannot be chosen.
				if (checkedId == R.id.RB_After) {
					((EditText) orderView.findViewById(R.id.ET_Price)).setText("定價");
					((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(0xffff00ff);
					((EditText) orderView.findViewById(R.id.ET_Price)).setTag("#3");
					((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(false);
					((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(false);
				} else {

					// Leaving after-hours restores an editable price: the order-box default built
					// from deal, buy, sell and previous close, or the last deal price without
					// order box settings.
					if (isOSS) {
						if (stk != null)
							((EditText) orderView.findViewById(R.id.ET_Price)).setText(
									AccountUtility.SetupDefaulePrice(stk.deal, stk.buy, stk.sell, stk.yClose, oss));
						else
							((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
					} else {
						((EditText) orderView.findViewById(R.id.ET_Price)).setText(stk.deal);
					}
					((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);
					((EditText) orderView.findViewById(R.id.ET_Price)).setTag("M1");
					((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(true);
					// Market 06 gets no price function list, so the quote button stays disabled
					// there.
					if (!stk.marketType.equals("06")) {
						((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(true);
					} else {
						((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(false);
					}
				}

				// In day-trade mode the payment choice comes from data and cannot be changed, even
				// though the branches above re-enabled some of these buttons.
				if (OPTYPE.equals("$SY")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
				}

				// A normal order on market 06 allows only cash and no after-hours order, so those
				// choices are disabled again after the general enabling above.
				if (checkedId == R.id.RB_Normal) {
					if (stk.marketType.equals("06")) {
						((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
						((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
						((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(false);
						((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setTextColor(Color.LTGRAY);
						((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setTextColor(Color.LTGRAY);
						((RadioButton) orderView.findViewById(R.id.RB_After)).setTextColor(Color.LTGRAY);
					}
				}
				// The order type decides whether the sell day-trade box may show, since the box
				// requires RB_Normal.
				displayOrHideSellDayTradeCheckBox();
			}
		}
	};
    /**
     * Set in callback from isRTYPE when a quote arrives. onCreateView then picks the emerging
     * layout, and the loan, payment and estimate logic is skipped for such stocks.
     */
    private boolean isEmergingStock = false;

    /**
     * Only the day-trade flag values 2 and 3 of the selected account allow the sell day-trade box;
     * any other value, including an empty one, keeps it hidden.
     */
    private boolean ACCCanFistSell() {
        String data = getSelectedUser().getSelectSCUserDetailInfo().getSTKDayTradeFlag();
        return data.equals("2") || data.equals("3");
    }

    /**
     * Account spinner listener. accindex keeps the position so that onCreateView restores the
     * selection after a rebuild, and the day-trade message and box are refreshed for the new
     * account.
     */
    private AdapterView.OnItemSelectedListener listen_accselect = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            accindex = position;
            if (accInfo.getShowDayTradeMsg()) {
                if (accInfo.getShowMsgBySymbol()) {
                    ShowDayTradeMsg(true);
                } else
                    ShowDayTradeMsg(false);
            }
            displayOrHideSellDayTradeCheckBox();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Price function button. It shows a list of price choices and writes either a real price (tag
     * M1) or a placeholder text whose tag checkTradeData sends in place of a number.
     */
    private View.OnClickListener btn_price = new View.OnClickListener() {
        public void onClick(View view) {
            String[] priceArr = new String[]{"現價", "漲停", "平盤", "跌停"};
            // Without configured names, the built-in list depends on SOLIMIT: 1 keeps the current
            // price and the limit for the checked side, 2 keeps only the current price, and any
            // other value keeps all four entries.
            if (param.getSOPRICEFLAG_NAME() == null) {
                if (TPParameters.getInstance().getSOLIMIT() == 1) {
                    final RadioGroup group = (RadioGroup) orderView.findViewById(R.id.RadioGroup01);
                    int check_id = group.getCheckedRadioButtonId();
                    if (check_id == R.id.RB_BUY)
                        priceArr = new String[]{"現價", "漲停"};
                    else
                        priceArr = new String[]{"現價", "跌停"};
                } else if (TPParameters.getInstance().getSOLIMIT() == 2) {
                    priceArr = new String[]{"現價"};
                }
                final String[] priceName = priceArr;
                new AlertDialog.Builder(activity)
                        .setTitle(accInfo.getMessage("MSG_FUNC"))
                        .setItems(priceName, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                switch (i) {
                                    // Reached only for an index outside 0 to 3; it clears the
                                    // price so that one must be typed.
                                    default:
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(true);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag(null);
                                        break;

                                    case 0: //現價
                                        if (isOSS) {
                                            if (stk != null) {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setText(AccountUtility
                                                                .SetupDefaulePrice(
                                                                        stk.deal,
                                                                        stk.buy,
                                                                        stk.sell,
                                                                        stk.yClose,
                                                                        oss));
                                            } else {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setText("");
                                            }
                                        } else {
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price))
                                                    .setText(stk.deal);
                                        }
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(true);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag("M1");
                                        break;
                                    // Placeholder tags: #9 up limit, #1 down limit, #5 flat price
                                    // and #3 after-hours fixed price. transcodingOfPrice maps them
                                    // back to stk.upPrice, stk.downPrice and stk.yClose. With
                                    // SOLIMIT 1 the list has two entries, so index 1 sets the
                                    // limit for the checked side.
                                    case 1://漲停，或依買賣別為漲停/跌停
                                        if (TPParameters.getInstance().getSOLIMIT() == 0) {
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price)).setText("漲停價");
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price)).setEnabled(false);
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price))
                                                    .setTextColor(Color.RED);
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_Price)).setTag("#9");
                                            ((EditText) orderView
                                                    .findViewById(R.id.ET_UNIT)).requestFocus();
                                        } else if (TPParameters.getInstance().getSOLIMIT() == 1) {
                                            final RadioGroup group = (RadioGroup) orderView.findViewById(R.id.RadioGroup01);
                                            int check_id = group.getCheckedRadioButtonId();
                                            if (check_id == R.id.RB_BUY) {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setText("漲停價");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setEnabled(false);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setTextColor(Color.RED);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setTag("#9");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_UNIT)).requestFocus();
                                            } else {
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setText("跌停價");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setEnabled(false);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price))
                                                        .setTextColor(0xFF006600);
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_Price)).setTag("#1");
                                                ((EditText) orderView
                                                        .findViewById(R.id.ET_UNIT)).requestFocus();
                                            }
                                        }
                                        break;

                                    case 2://平盤
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("平盤價");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(false);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price))
                                                .setTextColor(0xFFFFD700);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag("#5");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_UNIT)).requestFocus();
                                        break;
                                    case 3://跌停
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("跌停價");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setEnabled(false);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price))
                                                .setTextColor(0xFF006600);
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setTag("#1");
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_UNIT)).requestFocus();
                                        break;
                                }

                                // For stocks that match the first-listed ETF pattern, a limit
                                // choice raises an alert, sets ctyFlag and records which limit was
                                // chosen in PriceStatus for the confirmation text; the placeholder
                                // set above stays in the field.
                                if (stk != null) {
                                    if ((accInfo.getTPProdID().toUpperCase()).equals("CAP") || accInfo.isFirst_ETF_limit == true) {
                                        if (CheckFirstETF()
                                                && ((priceName[i]).contains("漲停") || (priceName[i]).contains("跌停"))) {
                                            ctyFlag = true;
                                            showSimpleAlertDialog(accInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG"));
                                            // 記下被擋下的是漲停或跌停
                                            if ((priceName[i]).contains("漲停")) {
                                                PriceStatus = "漲停";
                                            } else if ((priceName[i]).contains("跌停")) {
                                                PriceStatus = "跌停";
                                            }
                                            return;
                                        }
                                        ctyFlag = false;
                                    }
                                }
                            }
                        }).show();
            } else {
                // Configured names are matched by substring in the order 跌停, 平盤, 漲停, and any other
                // name sets the current price. The ETF check runs first here and returns before
                // the field is touched.
                String[] arrName = param.getSOPRICEFLAG_NAME();
                new AlertDialog.Builder(activity)
                        .setTitle(accInfo.getMessage("MSG_FUNC"))
                        .setItems(arrName, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                String[] arrName = param.getSOPRICEFLAG_NAME();
                                if (stk != null) {
                                    if ((accInfo.getTPProdID().toUpperCase()).equals("CAP") || accInfo.isFirst_ETF_limit == true) {
                                        if (CheckFirstETF()) {
                                            if ((arrName[i]).contains("漲停") || (arrName[i]).contains("跌停")) {
                                                showSimpleAlertDialog(accInfo.getMessage("CAP_FIRST5_ETF_LIMIT_MSG"));
                                                return;
                                            }
                                        }
                                    }
                                }


                                if ((arrName[i]).contains("跌停")) {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText("跌停價");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setEnabled(false);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price))
                                            .setTextColor(0xFF006600);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTag("#1");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_UNIT)).requestFocus();
                                    return;
                                }

                                if ((arrName[i]).contains("平盤")) {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText("平盤價");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setEnabled(false);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTextColor(0xFFFFD700);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTag("#5");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_UNIT)).requestFocus();
                                    return;
                                }

                                if ((arrName[i]).contains("漲停")) {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText("漲停價");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setEnabled(false);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTextColor(Color.RED);
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setTag("#9");
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_UNIT)).requestFocus();
                                    return;
                                }


                                if (isOSS) {

                                    if (stk != null) {
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price))
                                                .setText(AccountUtility
                                                        .SetupDefaulePrice(stk.deal,
                                                                stk.buy, stk.sell,
                                                                stk.yClose, oss));

                                    } else {
                                        ((EditText) orderView
                                                .findViewById(R.id.ET_Price)).setText("");
                                    }
                                } else {
                                    ((EditText) orderView
                                            .findViewById(R.id.ET_Price)).setText(stk.deal);
                                }
                                ((EditText) orderView
                                        .findViewById(R.id.ET_Price)).setEnabled(true);
                                ((EditText) orderView.findViewById(R.id.ET_Price))
                                        .setTextColor(Color.BLACK);
                                ((EditText) orderView
                                        .findViewById(R.id.ET_Price)).setTag("M1");
                            }
                        }).show();
            }

        }
    };


    /**
     * Confirm button handler. It does nothing until a quote is loaded and asks the user before
     * going on when the price does not fit the tick size of its band.
     */
    private View.OnClickListener btn_comfirm = new View.OnClickListener() {//點選委託下單，把資料帶到確認畫面

        public void onClick(View view) {
            if (stk == null) return;
            // A trailing decimal point is dropped first, so "12." becomes "12" and measurePrice
            // gets a plain number.
            if (etPrice.getText().toString().endsWith(".")) {
                etPrice.setText(etPrice.getText().toString().substring(0, etPrice.getText().toString().lastIndexOf(".")));
            }
            // With priceScaleType 0, measurePrice returns "" when the price sits on a tick or no
            // band applies, and returns the tick size otherwise. Example: with step 0.05, 12.03 is
            // not a multiple (240 × 0.05 = 12.00), so "0.05" comes back and the dialog asks
            // whether to order anyway.
            String price = measurePrice(etPrice.getText().toString());
            if (price.equals("") || ACCInfo.PriceScale.size() <= 0 || ACCInfo.PriceScale == null) {
                SetupComfirmView(view);
            } else {
                //價格不符跳動檔次時，先詢問是否仍要下單
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(etPrice.getText().toString() + "所在價格區間跳動檔次應為" + price + "，是否仍要下單?")
                        .setTitle("提示訊息")
                        .setCancelable(false)
                        .setPositiveButton(accInfo.getMessage("OK"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        SetupComfirmView(view);
                                    }
                                })
                        .setNegativeButton(accInfo.getMessage("CANCEL"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };


    /**
     * Binds to the looper of the thread that creates the fragment. Listeners and callback post
     * codes here, so view updates, dialogs and queries run in one place and in the order they were
     * posted.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GET_PUSH:
                    getPrice();
                    break;

                // In query mode the reply is shown by QUERY_LOAN instead, so the inline refresh is
                // skipped.
                case GET_LOAN:
                    if (!isQuery)
                        changeLoanData();

                    break;

                case GET_LOAN_FSTSELL:
                    changeLoanData(true);
                    break;

                case QUERY_LOAN:
                    queryLoanData(false);
                    break;

                case GET_LOAN_SWITCH:
                    // GET_LOAN_SWITCH queries 3007 only when loan is available and the 3007 type
                    // is 2. GET_MARGIN_SWITCH checks loan availability alone. If the data is
                    // already cached, both paths post GET_LOAN instead of querying again.
                    if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()
                            && param.getType3007() == 2) {
                        if (loanData == null) {
                            Query3007("0", "2");
                        } else {
                            handler.sendEmptyMessage(GET_LOAN);
                        }
                    }
                    break;

                case GET_MARGIN_SWITCH:
                    if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()) {
                        if (loanData == null) {
                            Query3007("0");
                        } else {
                            handler.sendEmptyMessage(GET_LOAN);
                        }
                    }

                    break;
                // Marks that the rebuilt view still needs its data, then detaches and reattaches
                // the fragment; onCreateView posts GET_DATA when it sees the flag.
                case GET_VIEW:
                    isSettingDate = true;
                    refreshView();
                    break;

                case GET_DATA:
                    SetDataView();
                    break;

                case SWITCH_ITEM:
                    SwitchViewData();
                    break;

                // The reply object travels in msg.obj so that the confirmation buttons can look up
                // its linked commands.
                case RESEND:
                    CheckDLG((AccountsObject) msg.obj);
                    break;
                case QUERY_ORDER:
                    JumpOrder();
                    break;
                case STOP_PROGRESS:
                    stopProgressDialog();
                    break;
                // With order box settings, the form is cleared only if the clear setting is on;
                // without them it is always cleared.
                case CLEAR_DATA:
                    if (isOSS) {
                        if (oss.getClearStatu()) {
                            ClearViewData();
                        }
                    } else {
                        ClearViewData();
                    }

                    break;
                case GET_TRADEWARNING:
                    showWarningText();
                    break;
                case SHOW_HTML_DIALOG:
                    String errorMessage = (String) msg.obj;
                    AccountDetailHelper.showHtmlDialog((IFunction) activity, errorMessage);
                    break;
                case CLEAR_ORDER_PUSH:
                    // The observer is removed only if it is registered, so a repeated
                    // CLEAR_ORDER_PUSH has no effect.
                    if (NetworkManager.getInstance().hasObserver(StockOrder.this)) {
                        NetworkManager.getInstance().removeObserver(StockOrder.this);
                    }
                    break;
                // Registers the quote push for the stock code carried in msg.obj; an empty code is
                // ignored.
                case HANDLE_ORDER_PUSH:
                    final String symbol = (String) msg.obj;
                    if (!TextUtils.isEmpty(symbol)) {
                        PushStock(symbol);
                    }
                    break;
                case QUERY_W3007:
                    Query3007("0");
                    break;
                // Posted by callback when a reply's check code differs from the stored one.
                case 18:
                    TPUtil.ShowCheckCodeErrorDialog(activity);
                    break;
                default:
                    break;
            }
        }

    };
    private View.OnClickListener price_orderB = new View.OnClickListener() {
        public void onClick(View v) {
            onBidPriceClick(v);
        }
    };

    private View.OnClickListener price_orderS = new View.OnClickListener() {
        public void onClick(View v) {
            onAskPriceClick(v);
        }
    };

    /**
     * Tapping a price drawn by setPriceColorAndTextAttribute copies it into the price field as a
     * typed M1 price. "--" and empty texts are ignored, and nothing happens while after-hours is
     * checked.
     */
    private View.OnClickListener price_touch = new View.OnClickListener() {
        public void onClick(View v) {

            String price = ((TextView) v).getText().toString();
            RadioButton rb = (RadioButton) orderView.findViewById(R.id.RB_After);
            if (!price.equals("") && !price.equals("--")
                    && (rb == null || rb.isChecked() == false)) {
                ((EditText) orderView.findViewById(R.id.ET_Price))
                        .setText(price);
                ((EditText) orderView
                        .findViewById(R.id.ET_Price)).setTag("M1");
                ((EditText) orderView
                        .findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);
                if (
                        (RadioButton) orderView.findViewById(R.id.RB_After) != null &&
                                ((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked()) {
                    ((RadioButton) orderView
                            .findViewById(R.id.RB_Normal)).setChecked(true);
                }
            }
        }
    };

	/**
	 * Certificate password dialog used when CAPWD is set. The entered text is compared with the
	 * password stored for the product and user ID, and only a match sends the order.
	 */
	private void CAPWD_Dialog() {
		View localView = localInflater.inflate(R.layout.order_tppwd, null);
		UserInfo localUserInfo = getSelectedUser();
		if (accInfo.isLongTouchShowPw) {// 長按顯示密碼
			// With long-touch display, the entry field comes from the eye layout and the plain
			// field is hidden; ET_TPWD then points to the field the OK handler reads.
			final View layoutShowPW = createLayoutShowPW();
			ET_TPWD = (EditText) layoutShowPW
					.findViewById(R.id.et_show_mp);
			ET_TPWD.setMinEms(6);
			localView.findViewById(R.id.ET_TPWD).setVisibility(
					View.GONE);
			((LinearLayout) localView
					.findViewById(R.id.layout_et_tpwd_eye))
					.addView(layoutShowPW);
			((LinearLayout) localView
					.findViewById(R.id.layout_et_tpwd_eye))
					.setVisibility(View.VISIBLE);
		} else {
			ET_TPWD = (EditText) localView
					.findViewById(R.id.ET_TPWD);
		}
		if(accInfo.getTPProdID().equals("ESUN")){//密碼固定長度為10
			ET_TPWD.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10) });	
		}
		// CAPWD 1 shows the certificate title and hint, and prefills a password already saved on
		// the user while checking the remember box.
		if (TPParameters.getInstance().getCAPWD() == 1) {
			((TextView) localView.findViewById(R.id.TV_TPWD))
					.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE"));
			ET_TPWD.setHint(ACCInfo.getMessage("CA_MP"));
			if (!localUserInfo.getCAPWD().equals("")) {
				ET_TPWD.setText(localUserInfo.getCAPWD());
				((CheckBox) localView.findViewById(R.id.CB_TPWD))
						.setChecked(true);
			}
		}
		final CheckBox localCheckBox = (CheckBox) localView
				.findViewById(R.id.CB_TPWD);

		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity)
				.setTitle("輸入憑證密碼");
		localBuilder.setView(localView);
		localBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// 1.判斷證號密碼是否為空
						if ((TPParameters.getInstance().getCAPWD() != 0)
								&& (ET_TPWD.getText().length() <= 0)) {
							clearflag();
							showToast(ACCInfo.getMessage("O_TPPWD_W"));
							return;
						} else {

							// 2.判斷證號密碼是否正確
							String sqlkey = accInfo.getTPProdID();
							String account = getSelectedUser().getID();
							String ecaPas = ET_TPWD.getText().toString();

							// On a match, the password is saved on the user only if the remember
							// box is checked. A mismatch clears the flags so that the confirm
							// button works again.
							if (ecaPas.equals(DB_Utility.getPassword(activity,
									sqlkey, account))) {

								if (localCheckBox != null) {
									if (localCheckBox.isChecked()) {
										getSelectedUser().setCAPWD(
												ET_TPWD.getText()
														.toString());
									}
								}
								SendOrder();

							} else {
								showToast(ACCInfo.getMessage("O_CAPWD_W"));
								clearflag();
							}

						}
					}
				});
		localBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						clearflag();
					}
				});
		// Key code 4 is KEYCODE_BACK. Backing out clears the flags, and returning false leaves the
		// normal back handling to the dialog.
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
					clearflag();
				return false;
			}
		});
		localBuilder.show();
	}

	/**
	 * Builds a two-button dialog from DLG[0], which has the form
	 * message:yesLabel,yesKey;noLabel,noKey. For "Send again?:Yes,F1;No,F2" the message is "Send
	 * again?", YMSG is F1 and NMSG is F2. A text without the ":", ";" or "," parts throws
	 * ArrayIndexOutOfBoundsException, and entries after DLG[0] are not read.
	 */
	private void CheckDLG(final AccountsObject accountsObject) {
		if (DLG == null)
			return;

		String[] messageAndChoices = DLG[0].split(":");
		String message = messageAndChoices[0];
		String[] choices = messageAndChoices[1].split(";");
		String[] yesChoice = choices[0].split(",");
		String yesLabel = yesChoice[0];
		YMSG = yesChoice[1];
		String[] noChoice = choices[1].split(",");
		String noLabel = noChoice[0];
		NMSG = noChoice[1];
		new AlertDialog.Builder(this.activity).setTitle("確認訊息")
				.setMessage(message)
				.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// Accepting sends the command linked to YMSG, if the reply has one, and
						// removes the push observer. Declining posts GET_VIEW to rebuild the form.
						if (accountsObject.hasFuncCommand(YMSG)) {
							showProgressDialog("委託單送出處理中...");
							String fun = accountsObject
									.getLink_Func().get(YMSG);
							PublishTelegram.getInstance().send(
									"p", "TP_SERVER",
									accInfo.getTPProdID(), fun, StockOrder.this);
							handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
						}
					}
				}).setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						handler.sendEmptyMessage(GET_VIEW);
					}
				}).show();
	}

	/**
	 * True for the first-listed ETF pattern. For the two product IDs tested first, that means an
	 * up limit starting with 9999 or 9995, a down limit of 0.01 and market 01 or 02. Otherwise,
	 * when isFirst_ETF_limit is set, it means an up limit starting with 9999.95 or 9995, with the
	 * same down limit and markets. stk must be non-null.
	 */
	private boolean CheckFirstETF() {
		boolean bool = false;
		if (accInfo.getTPProdID().toUpperCase().equals("CAP")
				|| accInfo.getTPProdID().toUpperCase().equals("TBS")) {
			if ((stk.upPrice.startsWith("9999") || stk.upPrice
					.startsWith("9995"))
					&& (stk.downPrice.equals("0.01"))
					&& ((stk.marketType.equals("01")) || (stk.marketType
							.equals("02"))))
				bool = true;
		} else if (accInfo.isFirst_ETF_limit) {
			bool = (stk.upPrice.startsWith("9999.95")
					&& stk.downPrice.equals("0.01") || stk.upPrice
						.startsWith("9995"))
					&& stk.downPrice.equals("0.01")
					&& ((stk.marketType.equals("01")) || (stk.marketType
							.equals("02")));
		}
		return bool;
	}

	/**
	 * Applies only with order box settings whose switch setting is off. In that case the first
	 * stock load rebuilds the view, and later loads (iswitch 2 or more) update it in place;
	 * without order box settings it is always false.
	 */
	private boolean CheckSwitch() {
		if (isOSS && !oss.getSwitchStatu()) {
			return (iswitch >= 2);
		}
		return false;
	}

	/**
	 * Forgets the stock and both loan caches, unchecks the sell day-trade box and rebuilds the
	 * view. isSettingDate is not set here, so the rebuilt view is not filled by SetDataView.
	 */
	private void ClearViewData() {
		stk = null;
		loanData = null;
		loanData_fstSell = null;

		isEmergingStock = false;
		if (cb_fstsell != null) {
			cb_fstsell.setChecked(false);
		}
		isSellDayTrade = false;

		refreshView();
	}

	/**
	 * Confirmation dialog built around ComfirmView. It cannot be cancelled from outside, so the
	 * user must pick OK, Cancel or back, and every path except OK clears the flags.
	 */
	private void ComfirmDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity)
				.setTitle("委託確認");
		localBuilder.setView(ComfirmView);
		localBuilder.setCancelable(false);
		localBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// isComfirm stops a second OK press from starting another send.
						if (!isComfirm) {
							isComfirm = true;

							ACCInfo.getInstance();
							// Order box feature 14 selects the password rule by its status: 1
							// means no check, 2 means every order, and 3 means only while the
							// static first-order flag is still true. The return skips the older
							// checks below.
							if (oss != null
									&& oss.isEnable(14)) {

								if (oss.getOrderPasswordStatus().equals(
										"1"))// 1:全部委託均不驗證交易驗證碼
									SendOrder();
								else if (oss.getOrderPasswordStatus()
										.equals("2")) // 2:全部委託均需驗證交易密碼
									ORDER_PASSWORD_Dialog(); // 交易密碼驗證
								else if (oss.getOrderPasswordStatus()
										.equals("3")) { // 3:連網第一筆委託需檢驗交易密碼,其他不需要

									if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one)
										ORDER_PASSWORD_Dialog();// 交易密碼驗證
									else
										SendOrder();
								}

								return;

							}

							// 產品不支援新式驗證機制 -> 改以原本機制進行
							if (TPParameters.getInstance().getTPWD() == 1) {

								// With TPWD 1, a stored HideTradeDialog preference for the mapped
								// user means the saved TWPD password is used without asking;
								// otherwise TPPWD_Dialog asks for it.
								String key = TPUtil.getSQLiteKey(
										"HideTradeDialog", group.getMapUserInfo()
												.getID());
								byte[] value = DB_Utility
										.getPreference(activity, key);
								if (value != null) {
									byte[] pre = DB_Utility.getPreference(
											activity, TPUtil.getSQLiteKey("TWPD",
													getSelectedUser().getID()));
									ti.setTPpwd(IOUtility
											.readString(pre));
									SendOrder();
								} else {
									TPPWD_Dialog();
								}

							} else if (TPParameters.getInstance().getCAPWD() != 0) {
								// For one product ID, a certificate password already saved on the
								// user skips the dialog.
								if (accInfo.getTPProdID().equals("ESUN")
										&& !(getSelectedUser().getCAPWD()
												.equals("")))
									SendOrder();
								else
									CAPWD_Dialog();
							}

							else
								SendOrder();

						}
					}
				});
		localBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						clearflag();
					}
				});
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
					clearflag();
				return false;
			}
		});
		localBuilder.show();
	}

	private void JumpOrder() {
		new AlertDialog.Builder(this.activity).setMessage(OMSG)
				.setPositiveButton(ACCInfo.getMessage("OK"),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activity.onBackPressed();
							}
						}).setNegativeButton("查詢委託", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AccountsDetail.LISTMODE = 0;
						AccountsDetail.GOFUNCSTR ="@W3005";
						AccountDetailHelper.create((IFunction) activity).forward(100121, "@W3005");
					}
				}).show();
	}

	/**
	 * Order password dialog. The entered password is checked against the user's login password,
	 * and only a match sends the order; the remember box is hidden.
	 */
	private void ORDER_PASSWORD_Dialog() {
		final View localView = localInflater.inflate(R.layout.order_tppwd,null);
		CheckBox cb_tw_pwd = (CheckBox) localView.findViewById(R.id.CB_TPWD);
		cb_tw_pwd.setVisibility(View.GONE);
		((TextView) localView.findViewById(R.id.TV_TPWD)).setText(ACCInfo
				.getMessage("TRANSACTION_PWD_TEXT")); // 交易密碼
		((EditText) localView.findViewById(R.id.ET_TPWD)).setHint(ACCInfo
				.getMessage("TRANSACTION_PWD_EDIT"));// 輸入密碼
		// 顯示密碼
		if (this.accInfo.isOrderPwShow) {
			// The optional show box switches the field between visible and hidden password input,
			// keeping the cursor position.
			CheckBox cb_show_pw = new CheckBox(activity);
			cb_show_pw.setTextColor(Color.WHITE);
			cb_show_pw.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) UICalculator.getRatioWidth(activity, 12));
			cb_show_pw.setText(ACCInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
			cb_show_pw
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int index = ((EditText) localView
									.findViewById(R.id.ET_TPWD))
									.getSelectionStart();
							if (isChecked) {
								((EditText) localView.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							} else {
								((EditText) localView.findViewById(R.id.ET_TPWD))
										.setInputType(InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							((EditText) localView.findViewById(R.id.ET_TPWD))
									.setSelection(index);
						}
					});
			LinearLayout checkBoxRoot = new LinearLayout(activity);
			checkBoxRoot.addView(cb_show_pw);

			((LinearLayout) localView.findViewById(R.id.order_tppwd))
					.addView(checkBoxRoot);
		}

		TextView textView = new TextView(activity);
		textView.setTextAppearance(activity,
				android.R.style.TextAppearance_Medium);
		textView.setText(ACCInfo.getMessage("EXPLANATION_TRANSACTION_PWD"));
		textView.setTextColor(Color.YELLOW);
		textView.setGravity(Gravity.CENTER);
		((LinearLayout) localView.findViewById(R.id.order_tppwd))
				.addView(textView);

		// Preference key for the saved trading password of the selected user, the same key that
		// TPPWD_Dialog and ComfirmDialog use.
		final String key = TPUtil.getSQLiteKey("TWPD", getSelectedUser()
				.getID());

		TextView customTitleView = new TextView(this.activity);
		customTitleView.setText(ACCInfo.getMessage("TRANSACTION_PWD_TITLE"));
		customTitleView.setTextAppearance(this.activity,
				android.R.style.TextAppearance_Large);
		customTitleView.setGravity(Gravity.CENTER);

		AlertDialog.Builder localBuilder = new AlertDialog.Builder(
				this.activity);
		localBuilder.setCustomTitle(customTitleView);
		localBuilder.setView(localView);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				EditText edit_pw = (EditText) localView.findViewById(R.id.ET_TPWD);
				CheckBox cb_save_tw_pwd = (CheckBox) localView
						.findViewById(R.id.CB_TPWD);

				// The typed password goes into ti before any check, so SendOrder sends exactly
				// what was typed.
				if (null != edit_pw)
					ti.setTPpwd(edit_pw.getText().toString().trim());

				// 產品有"記住交易密碼"功能
				if (TPParameters.getInstance().getTPWD() != 0) {
					if (cb_save_tw_pwd != null && cb_save_tw_pwd.isChecked()) {
						DB_Utility.setPreference(activity, key, edit_pw
								.getText().toString().getBytes());
					} else {
						DB_Utility.deletePreference(activity, key);
					}
				}

				ACCInfo.getInstance();
				UserInfo userInfo = getSelectedUser();
				// An empty login password or a mismatch opens a new dialog with a toast and leaves
				// isOrdering and isComfirm set. A match clears the first-order flag for status 3,
				// so later orders skip the check, and then sends.
				if (userInfo.getPWD().equals("")) {
					showToast(ACCInfo.getMessage("O_TPPWD_W"));
					ORDER_PASSWORD_Dialog();
				} else if (!userInfo.getPWD().equals(
						edit_pw.getText().toString().trim())) {
					showToast("交易密碼錯誤");
					ORDER_PASSWORD_Dialog();
				} else if (userInfo.getPWD().equals(
						edit_pw.getText().toString().trim())) {
					// 連網第一筆委託需檢驗交易密碼
					if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one
							&& oss.getOrderPasswordStatus().equals("3")) {
						OrderBoxV2.isORDER_PASSWORD_STATUS_one = false;
					}
					SendOrder();
				}
			}
		};

		localBuilder.setPositiveButton(ACCInfo.getMessage("OK"),
				onClickListener);

		localBuilder.setNegativeButton(ACCInfo.getMessage("CANCEL"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						clearflag();
					}
				});
		localBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface paramDialogInterface,
					int paramInt, KeyEvent paramKeyEvent) {
				if (paramInt == 4)
					clearflag();
				return false;
			}
		});
		localBuilder.show();
	}

	/**
	 * Registers the quote push for the code and adds this fragment as observer, but only if it is
	 * not registered already.
	 */
	private void PushStock(String s) {
		PublishTelegram.getInstance().register("P", s);
		if (!NetworkManager.getInstance().hasObserver(this)) {
			NetworkManager.getInstance().addObserver(this);
		}
	}

	/**
	 * Sends a W3007 loan query for the current stock and the selected account, passing p_kind and
	 * p_qry_mode through, and shows a progress dialog that callback dismisses. Without a quote
	 * nothing is sent.
	 */
	private void Query3007(String p_kind, String p_qry_mode) {

		if(null == stk)
			return ;

		UserInfo userInfo = getSelectedUser();
		
		// The command carries the selected user's ID, password, branch and account, the stock
		// code, and device details; the product ID routes it through TP_SERVER.
		String strCMD = TPTelegram.searchLoan(userInfo.getID(),
				userInfo.getPWD(), userInfo.getSelectSCUserDetailInfo()
						.getBID(), userInfo.getSelectSCUserDetailInfo().getAC(),
				stk.code, userInfo.getKEY(), p_kind, p_qry_mode,
				CommonInfo.getSN(), ACCInfo.getInstance().getPhoneIP(),
				PhoneInfo.imei, CommonUtility.getMargin(),
				accInfo.getTPProdID());
		PublishTelegram.getInstance().send("p", "TP_SERVER",
				accInfo.getTPProdID(), strCMD, this);
		showProgressDialog("取得融資融券資料中...");
	}

	/**
	 * Reads the ACCOUNTS.css asset as text; the HTML dialogs place it right after <html> and
	 * before their body text.
	 */
	private String ReadCSS() {
		return new String(IOUtility.loadFile(this.activity, "ACCOUNTS.css"));
	}

	/**
	 * Sends the order held in ti. It relies on SetupComfirmView having built ti and on the
	 * confirmation having set isComfirm.
	 */
	private void SendOrder() {

		if (OPTYPE.equals("$SY"))
		{
			ti.setOPTYPE("Y");//下單警示值
		}
		
		if (stk != null && (Long.valueOf(stk.productStatus) & 0x0400) > 0)
		{
			//外幣股票
			if(stk.currencyCode != null)
				ti.curr = stk.currencyCode;
		}

		UserInfo userInfo = getSelectedUser();
		// A blank login password stops the send and clears the flags.
		if (userInfo.getPWD().equals("")) {
			showToast(ACCInfo.getMessage("O_USERPWD_W"));
			clearflag();
			return;
		}
		// 正式發委託
		if (isComfirm && !ti.getVol().equals("")) {

			// The command is built from the selected user and ti, together with the serial number,
			// device ID and margin value.
			String strCMD = TPTelegram.doTradeNew(userInfo, ti,
					CommonInfo.getSN(), PhoneInfo.imei,
					CommonInfo.margin, accInfo.getTPProdID());

			// The volume is blanked right after the command is built, so a repeated call without a
			// new ti falls into the incomplete-order branch instead of sending again.
			ti.setVol("");
			showProgressDialog("委託單送出處理中...");
			// send returns a positive value when the request went out. The push observer is then
			// removed and, unless order box settings keep it, the price field is cleared;
			// isOrdering stays set until callback handles the reply.
			if (PublishTelegram.getInstance().send("p", "TP_SERVER",
					accInfo.getTPProdID(), strCMD, this) > 0) {
				handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
				if (isOSS) {
					if (oss.getClearStatu()) {
						clearPrice();
					}
				} else {
					clearPrice();
				}

			} else {
				stopProgressDialog();
			}
		}

		// 未確認或交易變數未設定完整,此時不可下單
		else {
			// This branch shows the message in a cancelable progress dialog and leaves the flags
			// as they are.
			showProgressDialog("下單流程未完整處理,請重新確認下單條件...");
		}
	}
    private ImageView dayTradeIcon;
    /**
     * Fills a freshly inflated form from stk, the saved switch choices and the data array. It runs
     * from GET_DATA after a rebuild, so every view is looked up in the current orderView.
     */
    private void SetDataView() {
        show_tv_daytrade = false;
        tv_daytrade = (TextView)orderView.findViewById(R.id.TV_DATTRADE);
        if( stk != null )
        {
            if( stk.code != null )
            {
                TextView tv = (TextView) orderView.findViewById(R.id.TV_Stock);
                tv.setText( stk.name + "(" + stk.code + ")" );
            }
            else
            {
                TextView tv = (TextView) orderView.findViewById(R.id.TV_Stock);
                tv.setText( stk.name );
            }

            // Bit 0x80 of productStatus makes the day-trade icon visible. Bit 0x200 picks the
            // first-sell picture and view, otherwise the plain day-trade one; the picture is
            // looked up by the drawable name from the settings.
            if((Long.valueOf(stk.productStatus) & 0x80) > 0 ) {
                if( (Long.valueOf(stk.productStatus) & 0x200) > 0 )
                {
                    dayTradeIcon = (ImageView)orderView.findViewById( R.id.bsinst );
                    if( dayTradeIcon != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null );
                        dayTradeIcon.setImageResource(id);
                    }
                    // The extra day-trade text is shown at once only with cash payment;
                    // show_tv_daytrade lets rg_Loan show it later when cash is picked.
                    if( accInfo.getDayTradeAnotherTextFlag() )
                    {
                        if( tv_daytrade != null )
                        {
                            show_tv_daytrade = true;
                            tv_daytrade.setText(ACCInfo.getMessage("DAY_TRADE_BOTH"));
                            RadioGroup rgroup = (RadioGroup) orderView.findViewById(R.id.RadioGroup03);
                            if (rgroup.getCheckedRadioButtonId() == R.id.RB_PayAll) {
                                tv_daytrade.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                else
                {

                    dayTradeIcon = (ImageView)orderView.findViewById( R.id.binst );
                    if( dayTradeIcon != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null );
                        dayTradeIcon.setImageResource(id);
                    }
                    if( accInfo.getDayTradeAnotherTextFlag() )
                    {
                        if( tv_daytrade != null )
                        {
                            show_tv_daytrade = true;
                            tv_daytrade.setText(ACCInfo.getMessage("DAT_TRADE_ONLY_FIRST_BUY"));
                            RadioGroup rgroup = (RadioGroup) orderView.findViewById(R.id.RadioGroup03);
                            if (rgroup.getCheckedRadioButtonId() == R.id.RB_PayAll) {
                                tv_daytrade.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if( dayTradeIcon != null )
                    dayTradeIcon.setVisibility(View.VISIBLE);
            }
            else {
                // Without bit 0x80 the icon is still loaded but then hidden.
                if( (Long.valueOf(stk.productStatus) & 0x200) > 0 ) {
                    dayTradeIcon = (ImageView)orderView.findViewById( R.id.bsinst );
                    if( dayTradeIcon != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null );
                        dayTradeIcon.setImageResource(id);
                    }
                }else {
                    dayTradeIcon = (ImageView)orderView.findViewById( R.id.binst );
                    if( dayTradeIcon != null )
                    {
                        int id = activity.getResources().getIdentifier( activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null );
                        dayTradeIcon.setImageResource(id);
                    }
                }
                if( dayTradeIcon != null )
                    dayTradeIcon.setVisibility(View.GONE);
            }
        }

        // market type 為 06 時：
        // 興櫃模式停用取價、隱藏相關區塊（GD 另隱藏零股）；
        // 否則停用融資、融券與盤後選項。
        if( stk != null && stk.marketType.equals("06") )
        {
            if( isEmergingStock )
            {
                Button butGetPrice = (Button) orderView.findViewById(R.id.But_GetPrice);
                butGetPrice.setEnabled(false);
                LinearLayout layout = (LinearLayout)orderView.findViewById(R.id.Layout_SEC);
                layout.setVisibility(View.GONE);
                if( stk.type.toUpperCase().equals("GD") )
                {
                    ((RadioButton) orderView.findViewById(R.id.RB_Share)).setVisibility(View.GONE);
                }
            }
            else
            {
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setEnabled(false);
                ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setTextColor(Color.LTGRAY);
                ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setTextColor(Color.LTGRAY);
                ((RadioButton) orderView.findViewById(R.id.RB_After)).setTextColor(Color.LTGRAY);
            }
        }
        // Draws the deal, bid and ask prices and the bid-ask table from stk; getPrice swallows any
        // errors, for example a missing quote.
        getPrice();
        if (!isEmergingStock) {
            // The loan text is underlined to mark it as tappable; setupLoanInfoTextOnClickListener
            // adds the click listener when the reply has HTML.
            TV_Loan = (TextView) orderView.findViewById(R.id.TV_Loan);
            TV_Loan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        if( stk != null )
        {
            TextView tv = (TextView)orderView.findViewById( R.id.TV_Comment);
            // Gold lots are described in taels with integer division by 10, so unit 100 reads
            // 1單位=10台兩(100台錢); other stocks show the number of shares per lot.
            if( stk.type.toUpperCase().equals("GD") )
                tv.setText("1單位=" + (Integer.valueOf(stk.unit)/10)+ "台兩(" + stk.unit + "台錢)");
            else
                tv.setText("　(1單位=" + stk.unit + "股)");
        }
        if( stk != null )
        {
            // Default price: with order box settings it is derived from deal, bid, ask and
            // previous close; otherwise it is the last deal price.
            if( isOSS ) {
                if( stk != null ) {
                    etPrice.setText( AccountUtility.SetupDefaulePrice(stk.deal, stk.buy, stk.sell, stk.yClose, oss ) );
                }
                else
                    etPrice.setText("");
            }
            else
                etPrice.setText(stk.deal);
        }
        // Buy/sell defaults are only set here when no data was passed, or when data was passed
        // without a stock. Otherwise the side comes from data[TRANSACTION_TYPE] further down.
        // getDefaultBS is 1-based, hence the -1.
        if( isOSS ) {
            if( data == null ) {
                if( oss.isEnable(0) )
                    SetupDefBS( String.valueOf( oss.getDefaultBS()-1) );
                else
                    SetupDefBS( accInfo.getBSMODE() );
            }
            else if( stk == null ) {
                SetupDefBS( accInfo.getBSMODE() );
            }
        }
        else {
            SetupDefBS( accInfo.getBSMODE() );
        }

        if( stk != null && !stk.marketType.equals("06") )
        {
            Button butGetPrice = (Button) orderView.findViewById(R.id.But_GetPrice);
            butGetPrice.setEnabled(true);
            butGetPrice.setOnClickListener(btn_price);
        }
        else
        {
            ((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(false);
        }


        // A stock status alert that callback flagged is shown here, once.
        if( isAlert )
            ShowStockAlert();

        // Shows whatever loan reply is cached; with none, the loan text is cleared.
        if (!isEmergingStock) {
            changeLoanData();
        }

        // Foreign-currency products (bit 0x400) that have both a currency code and a name show the
        // currency row; otherwise the row is hidden if it exists.
        if( stk != null && (Long.valueOf(stk.productStatus) & 0x400) > 0 && stk.currencyCode != null && stk.currencyName != null )
        {
            TextView tv1 = (TextView) orderView.findViewById(R.id.TV_CURRENCY);
            tv1.setVisibility(View.VISIBLE);
            TextView tv2 = (TextView) orderView.findViewById(R.id.TV_EXCHANGE);
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(stk.currencyName+"("+stk.currencyCode+")");
        }
        else
        {
            TextView ttl = (TextView) orderView.findViewById(R.id.TV_CURRENCY);
            if( ttl != null )
                ttl.setVisibility(View.GONE);
            TextView ttl2 = (TextView) orderView.findViewById(R.id.TV_EXCHANGE);
            if( ttl2 != null )
                ttl2.setVisibility(View.GONE);
        }

        // Order box defaults for volume and payment are applied before the saved choices, so a
        // switch keeps what the user had picked.
        SetupOSSData();
        // A saved order type of 0, or none, checks RB_Normal, and 2 checks RB_Share; a saved
        // after-hours choice (1) is not restored.
        if( orderType == 0 || orderType == -1 )
            ((RadioButton)orderView.findViewById(R.id.RB_Normal)).setChecked(true);
        else
        {
            if( orderType == 2 )
                ((RadioButton)orderView.findViewById(R.id.RB_Share)).setChecked(true);
        }

        if( buyorsell == 0 )
            ((RadioButton)orderView.findViewById(R.id.RB_BUY)).setChecked(true);
        else if( buyorsell == 1 )
            ((RadioButton)orderView.findViewById(R.id.RB_SELL)).setChecked(true);

        if( !unitNumber.equals("") )
            ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( unitNumber );

        // The payment listener is attached only after the defaults above, so those first checks do
        // not start a W3007 query; later changes made from data do trigger it.
        if (!isEmergingStock) {
            ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).setOnCheckedChangeListener(rg_Loan);
        }
        // The saved choices are used once and then reset.
        orderType = -1;
        buyorsell = -1;
        payType = -1;
        unitNumber = "";


        if( data != null ) {
            iswitch++;

            // The default volume becomes lots when it covers at least one lot, otherwise an
            // odd-lot quantity. With unit 1000, 3000 gives 3 lots, 3500 also gives 3 by integer
            // division, and 500 checks RB_Share with 500 shares. The slot is blanked so a later
            // run does not apply it again, and checkSYVOL reads the saved copy.
            if( !data[DEFAULT_VOLUMN].equals("") && !data[UNIT].equals("") ) {

                if( Integer.parseInt(data[DEFAULT_VOLUMN]) >= Integer.parseInt(data[UNIT]) )
                    ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( String.valueOf( Integer.parseInt( data[DEFAULT_VOLUMN] ) / Integer.parseInt( data[UNIT] ) ) );
                else {

                    ((RadioButton)orderView.findViewById( R.id.RB_Share )).setChecked(true);
                    ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( data[DEFAULT_VOLUMN] );
                }

                syvolQuantity = data[DEFAULT_VOLUMN];
                data[DEFAULT_VOLUMN] = "";
            }
            else if( !data[DEFAULT_VOLUMN].equals("") && data[UNIT].equals("") ) {
                ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText( data[DEFAULT_VOLUMN] );
            }

            // Day-trade mode relabels the title and blocks odd lots and changing the stock.
            if( OPTYPE.equals("$SY") ) {
                TextView tv1 = (TextView) orderView.findViewById(R.id.TV_StockTitle);
                tv1.setText("當　沖　下　單");

                ((RadioButton)orderView.findViewById( R.id.RB_Share )).setEnabled(false);
                orderView.findViewById(R.id.But_Change).setEnabled(false);
            }
            if( accInfo.isMultiSecurities() ) {
                TextView tv1 = (TextView) orderView.findViewById(R.id.TV_StockTitle);
                tv1.setText( accInfo.getSecuritiesName()+"交易功能" );
            }
            // Payment letter from data: C checks RB_PayAll, D RB_PayLoan, G RB_PayTicket, and
            // anything else clears the group; each check runs rg_Loan. In day-trade mode, cash and
            // the other credit choice are then disabled.
            if( data.length > 3 && data[PRODUCT_TYPE] != null ) {
                if( data[PRODUCT_TYPE] != null && !isEmergingStock ) {
                    if (data[PRODUCT_TYPE].equals("C"))
                        ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                    else if (data[PRODUCT_TYPE].equals("D"))
                        ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                    else if (data[PRODUCT_TYPE].equals("G"))
                        ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                    else
                        ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).clearCheck();

                    if( OPTYPE.equals("$SY") ){
                        ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setEnabled(false);
                        if( data[PRODUCT_TYPE].equals("D") ) {
                            ((RadioButton)orderView.findViewById( R.id.RB_PayTicket )).setEnabled(false);
                        }
                        else if( data[PRODUCT_TYPE].equals("G") ) {
                            ((RadioButton)orderView.findViewById( R.id.RB_PayLoan )).setEnabled(false);
                        }
                    }
                }
                else {
                    if( !isEmergingStock )
                        ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).clearCheck();
                }
            }
            else {
                if( !isEmergingStock )
                    ((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).clearCheck();
            }

            FragmentManager fragmentManager = this.getFragmentManager();
            // When the top back-stack entry is named "Accounts", the OSS data is applied a second
            // time, after the payment choice was set from data[PRODUCT_TYPE].
            if ( fragmentManager.getBackStackEntryCount() >= 2 ) {
                FragmentManager.BackStackEntry  backStackEntryAt = fragmentManager.getBackStackEntryAt( fragmentManager.getBackStackEntryCount() - 1 );
                String tag = backStackEntryAt.getName();
                if ( TextUtils.isEmpty( tag ) == false && tag.equals( "Accounts" ) ) {
                    SetupOSSData();
                }
            }

            // Side letter from data: B means buy, S means sell, and anything else means no side.
            // Day-trade mode disables the opposite side, and the slot is nulled so later runs
            // leave the side alone.
            if( data.length > 4 && data[TRANSACTION_TYPE] != null ) {
                if( data[TRANSACTION_TYPE].equals("B") )
                    ((RadioButton)orderView.findViewById( R.id.RB_BUY )).setChecked(true);
                else if( data[TRANSACTION_TYPE].equals("S") )
                    ((RadioButton)orderView.findViewById( R.id.RB_SELL )).setChecked(true);
                else
                {
                    SetupDefBS("0");
                }
                if( OPTYPE.equals("$SY") ) {
                    if( data[TRANSACTION_TYPE].equals("B") )
                        ((RadioButton) orderView.findViewById( R.id.RB_SELL )).setEnabled(false);
                    else
                        ((RadioButton) orderView.findViewById( R.id.RB_BUY )).setEnabled(false);
                }
                data[TRANSACTION_TYPE] = null;
            }
            else {
                ((RadioGroup) orderView.findViewById(R.id.RadioGroup01)).clearCheck();
            }

            // Six or more entries: with isPNUM and a data[5] longer than 10 characters, entries 5
            // onward become PNUM (eight entries give three values); otherwise data[5] is the price
            // and is used once.
            if( data.length > 5 ) {
                if( accInfo.isPNUM() && data[PRODUCT_PRICE].length() > 10 ) {
                    PNUM = new String[data.length - 5];
                    for (int i = 5; i < data.length; i++)
                        PNUM[i - 5] = data[i];
                }
                else {
                    if( !data[PRODUCT_PRICE].equals("") ) {
                        ((EditText) orderView.findViewById(R.id.ET_Price)).setText( data[PRODUCT_PRICE] );
                        data[PRODUCT_PRICE] = "";
                    }
                }
            }
        }

        // The bid-ask view gets a new adapter for the current stk because the view was just
        // inflated; taps go to the same bid and ask handlers as in onCreateView.
        final OrderBestBidAskView bidAskView = (OrderBestBidAskView) orderView.findViewById(R.id.order_best_bid_ask_layout);
        bidAskView.setAdapter(new OrderBidAskAdapter( activity, stk ));
        bidAskView.getAdapter().setOnPriceClickListener(new OrderBidAskAdapter.OnPriceClickListener() {
            @Override
            public void onItemClick(View itemView, int priceCount, OrderBidAskAdapter.BestFiveItem currentItem, BidAskAdapter.Type type) {
                if( type == BidAskAdapter.Type.Bid )
                    onBidPriceClick(itemView);
                else if( type == BidAskAdapter.Type.Ask )
                    onAskPriceClick(itemView);
            }
        });

        // Ends the progress dialog that getStockData started.
        stopProgressDialog();
    }
    /**
     * Copies PNUM into P0 to P9 by position; entries after the tenth are ignored.
     */
    private void SetP0_P9( TradeInfo tadeinfo ) {
        if( PNUM == null )
            return;

        for( int i=0;i<PNUM.length;i++ ){
            switch( i ) {
                case 0: tadeinfo.setP0( PNUM[i] ); break;
                case 1: tadeinfo.setP1( PNUM[i] ); break;
                case 2: tadeinfo.setP2( PNUM[i] ); break;
                case 3: tadeinfo.setP3( PNUM[i] ); break;
                case 4: tadeinfo.setP4( PNUM[i] ); break;
                case 5: tadeinfo.setP5( PNUM[i] ); break;
                case 6: tadeinfo.setP6( PNUM[i] ); break;
                case 7: tadeinfo.setP7( PNUM[i] ); break;
                case 8: tadeinfo.setP8( PNUM[i] ); break;
                case 9: tadeinfo.setP9( PNUM[i] ); break;
            }
        }
    }


    /**
     * Runs the input checks, builds the order and then shows or skips the confirmation, depending
     * on the settings.
     */
    private void SetupComfirmView(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        // If the soft keyboard is active for the tapped view, it is closed and the user has to tap
        // again; nothing else runs on that tap.
        if (imm.isActive(view)) {
            showSimpleAlertDialog("請再次執行動作!" + "\n" + "程式關閉虛擬鍵盤,避免系統錯誤");
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return;
        }
        if (!isOrdering) {
            isOrdering = true;
            if (checkInput() == false) {
                isOrdering = false;
                return;
            }
            if (checkCACODE() == false) {
                isOrdering = false;
                return;
            }
            // checkTradeData reads the form and signs when required; a signing error only sets
            // isSignFailed, which is checked next.
            ti = checkTradeData();

            if (isSignFailed) {
                showSimpleAlertDialog(ACCInfo.getMessage("SNP_CASIGN_MSG"));
                isOrdering = false;
                return;
            }

            // An account that needs a certificate, with SIGNSPACE on, must have a signature; an
            // empty one stops here.
            if (getSelectedUser().getSelectSCUserDetailInfo().isNeedCA() && accInfo.isSIGNSPACE()
                    && (ti.getSignCA() == null || ti.getSignCA().equals(""))) {
                showSimpleAlertDialog(ACCInfo.getMessage("SNP_CASIGN_MSG"));
                isOrdering = false;
                return;
            }

            if (isPad()) {
                ComfirmView = localInflater.inflate(R.layout.pad_accounts_check, null);
            } else {
                ComfirmView = localInflater.inflate(R.layout.accounts_check, null);
            }
            boolean isBuy = false;
            if (ti.getBS().trim().equals("B")) {
                ComfirmView.setBackgroundColor(0xfffee2e3);
                isBuy = true;
            } else if (ti.getBS().trim().equals("S")) {
                ComfirmView.setBackgroundColor(0xffe3ffd2);
            }
            ((TextView) ComfirmView.findViewById(R.id.TV_Data)).setTextColor(Color.BLACK);
            // partial day trade warning
            if (true == tradeWarningFlag) {

                // The W4001 request is sent after ComfirmView exists, because showWarningText
                // writes the reply into this view's TV_Data4.
                String telegram = TPTelegram.getW4001(getSelectedUser(), ti, CommonInfo.getSN(), PhoneInfo.imei, CommonUtility.getMargin(), accInfo.getTPProdID());
                PublishTelegram.getInstance().send("p", "TP_SERVER", accInfo.getTPProdID(), telegram, StockOrder.this);
            } else {
                ((TextView) ComfirmView.findViewById(R.id.TV_Data4)).setVisibility(View.GONE);
            }


            // For one product ID the order's STOP value is always Y.
            if (accInfo.getTPProdID().equals("GCSC")) {
                ti.setSTOP("Y");
            }

            if (OPTYPE.equals("$SY")) {

                if (!checkSYVOL(ti.getVol())) {
                    isOrdering = false;
                    return;
                }
            }

            StringBuffer s = new StringBuffer();

            String displayProductName = ti.getText_Stock();
            
            //是否顯示當沖資訊
			if(stk != null && accInfo.getShowDayTradeInConfirm()){
				long productStatus = Long.valueOf(stk.productStatus);
				if((productStatus & 128) > 0){
					displayProductName = ti.getText_Stock().concat(" ").concat(accInfo.getDayTradeMsgInConfirm());
				}
			}
            boolean isForeignCurrency = (stk != null && (Long.valueOf(stk.productStatus) & 1024) > 0 && !TextUtils.isEmpty(stk.currencyCode) && !TextUtils.isEmpty(stk.currencyName));
            String foreignCurrencyName = isForeignCurrency ? "(" + stk.currencyName + ")" : "";
            // Confirmation text. For non-gold stocks the quantity reads as shares when the trust
            // text contains 零 (odd lot); otherwise it reads as units (張 for one product ID) with
            // the lot size, so 現買 of 2 lots of 1000 reads 數量：2單位(1單位1000股).
            if (this.stk.type.toUpperCase().equals("GD")) {
                s.append("帳號：" + ti.getText_Account() + "\n" +
                        "商品：" + displayProductName + "\n" +
                        "委託：" + ti.getText_Trust() + "\n" +
                        "價格：" + ti.getText_Price() + "(元/1台錢)" + "\n" +
                        "數量：" + ti.getText_Vol() + "單位(1單位=10台錢)");
            } else {
                s.append("帳號：" + ti.getText_Account() + '\n' +
                        "商品：" + displayProductName + '\n' +
                        "委託：" + ti.getText_Trust() + '\n' +
                        "價格：" + ti.getText_Price() + foreignCurrencyName + '\n' +
                        "數量：" + ti.getText_Vol() + (ti.getText_Trust().indexOf("零") != -1 ? "股" : (accInfo.getTPProdID().equals("TISC") ? "張" : "單位")) + (ti.getText_Trust().indexOf("零") != -1 ? "" : ("(1單位" + ti.getUnit() + "股)")));
            }
            
            //興櫃股票顯示推薦券商名稱
            if (accInfo.getSECOPTION()) {
                // Emerging stocks add the recommending broker name that checkTradeData copied into
                // ti when SECOPTION is on.
                if (isEmergingStock)
                    s.append("\n推薦券商：" + ti.getRECOM_NAME());
            }
            
            ((TextView) ComfirmView.findViewById(R.id.TV_Data)).setText(s.toString());
            if (isPad())
                ((TextView) ComfirmView.findViewById(R.id.TV_Data)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));

            //第一上市或上櫃ETF委託價相較參考價超過±30%時提示
            if (CheckFirstETF()) {
                ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.VISIBLE);
                // The reference price is the previous close when there is no deal or for one
                // product ID, otherwise the deal price. A buy warns above reference × 1.3 and a
                // sell warns below reference × 0.7: with reference 20, a buy at 27 gives
                // (27−20)/20 = 35.00%, and a sell at 13 gives (20−13)/20 = 35.00%. The [0] and [1]
                // placeholders take the reference and the percentage.
                String riceI = stk.deal.equals("0") || stk.deal.equals("") || accInfo.getTPProdID().toUpperCase().equals("CAP") ? stk.yClose : stk.deal;
                if (isBuy && riceI != null) {
                    if ((Double.valueOf(riceI) * 1.3 < Double.valueOf(transcodingOfPrice(ti.getPrice())))) {
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                        if (stk.upPrice.startsWith("9999"))
                            nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");

                        String priceI = ti.getPrice().startsWith("#") ? transcodingOfPrice(ti.getPrice()) : ti.getPrice();
                        Double percent = Double.parseDouble(TradeUtility.getInstance().Math_BigDecimal("-", priceI, riceI));//價差
                        percent = percent / Double.parseDouble(riceI);//漲跌
                        NumberFormat format = NumberFormat.getPercentInstance();
                        format.setMinimumFractionDigits(2);//輸出到小數後2位
                        nmber1 = nmber1.replace("[0]", riceI).replace("[1]", format.format(percent));
                        tv.setText(nmber1);
                    }
                } else if ((!isBuy && riceI != null)) {
                    if ((Double.valueOf(riceI) * 0.7 > Double.valueOf(transcodingOfPrice(ti.getPrice())))) {
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);
                        String nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG1");
                        if (stk.upPrice.startsWith("9999"))
                            nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG2");

                        String priceI = ti.getPrice().startsWith("#") ? transcodingOfPrice(ti.getPrice()) : ti.getPrice();
                        Double percent = Double.parseDouble(TradeUtility.getInstance().Math_BigDecimal("-", riceI, priceI));//價差
                        percent = percent / Double.parseDouble(riceI);//漲跌
                        NumberFormat format = NumberFormat.getPercentInstance();
                        format.setMinimumFractionDigits(2);//輸出到小數後2位
                        nmber1 = nmber1.replace("[0]", riceI).replace("[1]", format.format(percent));
                        tv.setText(nmber1);
                    }
                }
                // With isFirst_ETF_limit, a price equal to 0.01, 9999.95 or 9995 fills MSG3 with
                // the limit recorded in PriceStatus, but only for one product ID and only while
                // ctyFlag is set.
                if (accInfo.isFirst_ETF_limit) {
                    if ((Double.valueOf(transcodingOfPrice(ti.getPrice())) == 0.01 || Double.valueOf(transcodingOfPrice(ti.getPrice())) == 9999.95 || Double.valueOf(transcodingOfPrice(ti.getPrice())) == 9995.0)) {
                        String nmber1 = ACCInfo.getMessage("CAP_FIRST5_ETF_LIMIT_COMFIRM_MSG3");
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);
                        if (accInfo.getTPProdID().toUpperCase().equals("CTY") && ctyFlag) {
                            nmber1 = nmber1.replace("[0]", PriceStatus);
                            tv.setText(nmber1);
                        }
                    }
                }
            } else if (stk.upPrice.startsWith("9999") || (stk.upPrice.startsWith("9995") && stk.downPrice.equals("0.01"))) {
                if (ti.getPrice().equals("#1") || ti.getPrice().equals("#3") || ti.getPrice().equals("#5") || ti.getPrice().equals("#9")) {
                    ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
                } else if (!CheckFirstETF()) {
                    ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.VISIBLE);
                    String number = "";
                    if ((stk.deal.equals("0") || stk.deal.equals(""))) {
                        number = stk.yClose;
                    }
                    String nmber1 = ACCInfo.getMessage("EMERGING_STOCK_LIMIT");
                    if (!TextUtils.isEmpty(nmber1) && !nmber1.equals("EMERGING_STOCK_LIMIT")) {
                        TextView tv = (TextView) ComfirmView.findViewById(R.id.TV_Data2);
                        tv.setTextColor(Color.RED);

                        tv.setText(nmber1);
                    }
                } else {
                    ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
                }
            } else {
                ((TextView) ComfirmView.findViewById(R.id.TV_Data2)).setVisibility(View.GONE);
            }
            
            //成本預估
            if (accInfo.getCostPrice()) {
                // The cost estimate is shown only for buys, using getCostPrice on ti.
                if (((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked() && !((RadioButton) orderView.findViewById(R.id.RB_SELL)).isChecked()) {
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setText("成本預估(不含費用):" + getCostPrice() + "元");
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setText("");
                    ((TextView) ComfirmView.findViewById(R.id.COST_PRICE)).setVisibility(View.GONE);
                }
            }
			
            //買進外幣商品時以紅字顯示外幣提醒訊息
            if (isBuy && isForeignCurrency) {
                TextView tvData3 = (TextView) ComfirmView.findViewById(R.id.TV_Data3);
                tvData3.setVisibility(View.VISIBLE);
                StringBuffer buffer = new StringBuffer();
                buffer.append("--------------------\n");
                buffer.append(accInfo.getMessage("ORDER_FOREIGNMONEY_NITICE", stk.currencyName));
                SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
                ForegroundColorSpan forgroundColorSpan1 = new ForegroundColorSpan(Color.BLACK);
                ForegroundColorSpan forgroundColorSpan2 = new ForegroundColorSpan(Color.RED);
                // The separator is 20 dashes, so the black span from 0 to 20 covers exactly the
                // dashes and the red span starts at the newline.
                builder.setSpan(forgroundColorSpan1, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(forgroundColorSpan2, 20, buffer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvData3.setText(builder);
            } else if (accInfo.getFirstSellFlag() && isSellDayTrade) {
                TextView tvData3 = (TextView) ComfirmView.findViewById(R.id.TV_Data3);
                if (isPad())
                    tvData3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
                if (tvData3 != null && accInfo.getFirstSellAlertFlag()) {
                    tvData3.setVisibility(View.VISIBLE);
                    StringBuffer buffer = new StringBuffer();
                    // For one product ID there is no separator, and the whole alert text is red.
                    if (!accInfo.getTPProdID().equalsIgnoreCase("MLS")) {
                        buffer.append("--------------------\n");
                    }
                    buffer.append(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL_ALERT").replace("\\n", "\n"));
                    SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
                    if (accInfo.getTPProdID().equalsIgnoreCase("MLS")) {
                        ForegroundColorSpan forgroundColorSpan = new ForegroundColorSpan(Color.RED);
                        builder.setSpan(forgroundColorSpan, 0, buffer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        ForegroundColorSpan forgroundColorSpan1 = new ForegroundColorSpan(Color.BLACK);
                        ForegroundColorSpan forgroundColorSpan2 = new ForegroundColorSpan(Color.RED);
                        builder.setSpan(forgroundColorSpan1, 0, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        builder.setSpan(forgroundColorSpan2, 20, buffer.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    tvData3.setText(builder);
                }
            }

            // The LinearLayout02 block is removed from the confirmation view before the view is
            // used.
            LinearLayout parent = (LinearLayout) ComfirmView.findViewById(R.id.LinearLayout02);
            ((ViewGroup) parent.getParent()).removeView(parent);

            // When the order box turns off the confirmation dialog, the same password checks as
            // ComfirmDialog's OK button run at once.
            if (isOSS) {

                if (true == oss.getComfirmStatu()) {
                    ComfirmDialog();
                } else {
                    if (!isComfirm) {
                        isComfirm = true;
                        ACCInfo.getInstance();
                        if (oss != null && (oss.isEnable(14))) {
                            if (oss.getOrderPasswordStatus().equals("1")) {
                                SendOrder();
                            } else if (oss.getOrderPasswordStatus().equals("2")) {
                                ORDER_PASSWORD_Dialog();
                            } else if (oss.getOrderPasswordStatus().equals("3")) {
                                if (true == OrderBoxV2.isORDER_PASSWORD_STATUS_one) {
                                    ORDER_PASSWORD_Dialog();
                                } else {
                                    SendOrder();
                                }
                            }
                        } else {
                            if (TPParameters.getInstance().getTPWD() == 1) {//下單前密碼
                                String prefName = TPUtil.getSQLiteKey("HideTradeDialog", group.getMapUserInfo().getID());
                                byte[] ret = DB_Utility.getPreference(activity, prefName);

                                if (ret != null) {
                                    byte[] s1 = DB_Utility.getPreference(activity, TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID()));
                                    ti.setTPpwd(IOUtility.readString(s1));
                                    SendOrder();
                                } else {
                                    TPPWD_Dialog();
                                }
                            } else if (TPParameters.getInstance().getCAPWD() != 0) {
                                if (accInfo.getTPProdID().equals("ESUN") && (!getSelectedUser().getCAPWD().equals(""))) {
                                    SendOrder();
                                } else {
                                    CAPWD_Dialog();
                                }
                            } else {
                                SendOrder();
                            }
                        }

                    }
                }
            } else {
                ComfirmDialog();
            }

        } else {
            showToast(ACCInfo.getMessage("ORDER_PROCESSING_MESSAGE"));
        }
    }

    //Set up Default
    private void SetupDefBS(String s) {


        RadioButton RadioButton01, RadioButton02;

        RadioButton01 = (RadioButton) orderView.findViewById(R.id.RB_BUY);
        RadioButton02 = (RadioButton) orderView.findViewById(R.id.RB_SELL);

        // "1" checks buy, "2" checks sell, and anything else clears both with a white background.
        // SetDataView passes the order box default minus one, so a default of 2 means buy, 3 means
        // sell and 1 means no side.
        if (s.equals("1")) {
            RadioButton01.setChecked(true);
            RadioButton02.setChecked(false);

            orderView.setBackgroundColor(0xfffee2e3);
        } else if (s.equals("2")) {
            RadioButton01.setChecked(false);
            RadioButton02.setChecked(true);

            orderView.setBackgroundColor(0xffe3ffd2);
        } else {
            RadioButton01.setChecked(false);
            RadioButton02.setChecked(false);

            orderView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Order box defaults: the configured volume, and the configured kind (1 RB_PayAll, 2
     * RB_PayLoan, 3 RB_PayTicket). Market 06 outside emerging mode always uses cash, and without
     * settings the volume is 1.
     */
    private void SetupOSSData() {
        if (isOSS) {
            ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText(oss.getStockDefaultVol());
            if (stk != null && stk.marketType.equals("06")) {
                if (!isEmergingStock)
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
            } else {
                if (oss.getStockDefaultKind().equals("1")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
                } else if (oss.getStockDefaultKind().equals("2")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setChecked(true);
                } else if (oss.getStockDefaultKind().equals("3")) {
                    ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setChecked(true);
                }
            }
        } else {
            ((EditText) orderView.findViewById(R.id.ET_UNIT)).setText("1");
        }
    }

    /**
     * 依據傳入條件，決定當沖提示訊息顯示或不顯示
     */
    private void ShowDayTradeMsg(Boolean isAbleDayTrade) {
        UserInfo user = getSelectedUser();
        TextView tvProdDayTradeMsg;
        tvProdDayTradeMsg = (TextView) orderView.findViewById(R.id.StockDayTradeMsg);
        //初始化 全隱藏
        if (null != tvProdDayTradeMsg)
            tvProdDayTradeMsg.setVisibility(View.GONE);
        // true shows the account's day-trade message only for stocks with bit 128 set; false shows
        // it for any stock. Color.parseColor throws on a malformed color string.
        if (isAbleDayTrade) {
            //商品可當沖
            if (null != stk && ((Long.valueOf(stk.productStatus) & 128) > 0) && (null != tvProdDayTradeMsg)) {
                tvProdDayTradeMsg.setVisibility(View.VISIBLE);
                tvProdDayTradeMsg.setText(user.getSelectSCUserDetailInfo().getStockDT_Msg());
                tvProdDayTradeMsg.setTextColor(Color.parseColor(user.getSelectSCUserDetailInfo().getStockDT_MsgColor()));
            }
        } else {
            //商品不可當沖
            if (null != tvProdDayTradeMsg) {
                tvProdDayTradeMsg.setVisibility(View.VISIBLE);
                tvProdDayTradeMsg.setText(user.getSelectSCUserDetailInfo().getStockDT_Msg());
                tvProdDayTradeMsg.setTextColor(Color.parseColor(user.getSelectSCUserDetailInfo().getStockDT_MsgColor()));
            }
        }
    }

    /**
     * The flag is cleared first, so the alert appears once for each quote that set it.
     */
    private void ShowStockAlert() {
        if (isAlert) {
            isAlert = false;

            DratetoWebView webView = new DratetoWebView(activity);
            StringBuffer msgContent = new StringBuffer();
            msgContent.append("<html>");
            msgContent.append(ReadCSS());
            msgContent.append("");
            msgContent.append("</body></html>");

            webView.loadDataWithBaseURL("about:blank", msgContent.toString(), "text/html", "utf-8", null);

            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setTitle("個股狀態提示");
            ab.setView(webView);
            ab.setPositiveButton("確定", null);
            ab.show();
        }
    }

    /**
     * Updates the form for a new quote without rebuilding, after saving the user's choices. A move
     * between markets 01/02 and 06 needs the other set of controls, so it rebuilds instead.
     */
    private void SwitchViewData()
    {
        saveSwitchData();

        if ((oldmaraket.equals("01") || oldmaraket.equals("02")) && stk.marketType.equals("06"))
            refreshView();
        else if ((stk.marketType.equals("01") || stk.marketType.equals("02")) && oldmaraket.equals("06"))
            refreshView();
        else
        {
            // Same icon rules as SetDataView: bit 0x80 shows the icon and bit 0x200 picks the
            // first-sell one. imageView keeps the last icon so that it can be hidden on the next
            // switch.
            if ((Long.valueOf(stk.productStatus) & 0x80L) > 0L) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);

                    orderView.findViewById(R.id.bsinst).setVisibility(View.GONE);
                    orderView.findViewById(R.id.binst).setVisibility(View.GONE);
                }
                if ((Long.valueOf(stk.productStatus) & 0x200L) > 0L) {
                    if ((imageView = (ImageView)orderView.findViewById(R.id.bsinst)) != null) {
                        int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null);
                        imageView.setImageResource(resID);
                    }
                } else if (
                        (imageView = (ImageView)orderView.findViewById(R.id.binst)) != null)
                {
                    int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null);
                    imageView.setImageResource(resID);
                }

                if (imageView != null)
                    imageView.setVisibility(View.VISIBLE);
            }
            else
            {
                if ((Long.valueOf(stk.productStatus) & 0x200L) > 0L) {
                    if ((imageView = (ImageView)orderView.findViewById(R.id.bsinst)) != null) {
                        int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradeFirstSellPic(), null, null);
                        imageView.setImageResource(resID);
                    }
                } else if (
                        (imageView = (ImageView)orderView.findViewById(R.id.binst)) != null)
                {
                    int resID = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/" + accInfo.getDayTradePic(), null, null);
                    imageView.setImageResource(resID);
                }

                if (imageView != null)
                {
                    imageView.setVisibility(View.GONE);

                    orderView.findViewById(R.id.bsinst).setVisibility(View.GONE);
                    orderView.findViewById(R.id.binst).setVisibility(View.GONE);
                }
            }

            // Gold has no odd lots, so RB_Share is hidden and RB_Normal is checked.
            if (stk.type.toUpperCase().equals("GD"))
            {
                ((RadioButton)orderView.findViewById(R.id.RB_Share)).setVisibility(View.GONE);
                ((RadioButton)orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                ((TextView)orderView.findViewById(R.id.TV_Comment)).setText("1單位=" + Integer.valueOf(stk.unit).intValue() / 10 + "台兩(" + stk.unit + "台錢)");
            }
            else
            {
                ((RadioButton)orderView.findViewById(R.id.RB_Share)).setVisibility(View.VISIBLE);
                ((TextView)orderView.findViewById(R.id.TV_Comment)).setText("　(1單位=" + stk.unit + "股)");
            }

            ((TextView)orderView.findViewById(R.id.TV_Stock)).setText(stk.name + "(" + stk.code + ")");
            if (stk != null) {
                ((EditText)orderView.findViewById(R.id.ET_Price)).setText(AccountUtility.SetupDefaulePrice(stk.deal, stk.buy, stk.sell, stk.yClose, oss));
            }
            else {
                ((EditText)orderView.findViewById(R.id.ET_Price)).setText("");
            }

            if ((stk != null) && ((Long.valueOf(stk.productStatus) & 0x400L) > 0L) && (stk.currencyCode != null) && (stk.currencyName != null)) {
                ((TextView)orderView.findViewById(R.id.TV_CURRENCY)).setVisibility(View.VISIBLE);
                ((TextView)orderView.findViewById(R.id.TV_EXCHANGE)).setVisibility(View.VISIBLE);
                ((TextView)orderView.findViewById(R.id.TV_EXCHANGE)).setText(stk.currencyName + "(" + stk.currencyCode + ")");
            }
            else {
                if ((TextView)orderView.findViewById(R.id.TV_CURRENCY) != null) {
                    ((TextView)orderView.findViewById(R.id.TV_CURRENCY)).setVisibility(View.GONE);
                }
                if ((TextView)orderView.findViewById(R.id.TV_EXCHANGE) != null) {
                    ((TextView)orderView.findViewById(R.id.TV_EXCHANGE)).setVisibility(View.GONE);
                }
            }
            ((EditText)orderView.findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);
            ((EditText)orderView.findViewById(R.id.ET_Price)).setTag("M1");
            ((EditText)orderView.findViewById(R.id.ET_Price)).setEnabled(true);
            // The payment group is cleared and the saved payment is checked again; both steps run
            // rg_Loan, so the loan data is refreshed for the new stock.
            if (orderView.findViewById(R.id.RadioGroup03) != null) {
                ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).clearCheck();

                if (payType == 0)
                    ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).check(R.id.RB_PayAll);
                else if (payType == 1)
                    ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).check(R.id.RB_PayLoan);
                else if (payType == 2) {
                    ((RadioGroup)orderView.findViewById(R.id.RadioGroup03)).check(R.id.RB_PayTicket);
                }
            }

            getPrice();
        }

        orderType = -1;
        buyorsell = -1;
        payType = -1;

        unitNumber = "";
    }

    /**
     * Trading password dialog. KPTPWD 0 removes the remember box and 1 prefills a saved password.
     * The typed text goes into ti without any local comparison, and then the order is sent.
     */
    private void TPPWD_Dialog()
    {
        final View view = localInflater.inflate(R.layout.order_tppwd, null);
        final String key = TPUtil.getSQLiteKey("TWPD", getSelectedUser().getID());
        if (TPParameters.getInstance().getTPWD() == 1)
        {
            if (TPParameters.getInstance().getKPTPWD() == 0)
            {
                CheckBox cb = (CheckBox)view.findViewById(R.id.CB_TPWD);
                ((ViewGroup)cb.getParent()).removeView(cb);
            }
            else if (TPParameters.getInstance().getKPTPWD() == 1)
            {
                byte[] buf = DB_Utility.getPreference(activity, key);
                if (buf != null)
                {
                    ((EditText)view.findViewById(R.id.ET_TPWD)).setText(IOUtility.readString(buf));
                    ((CheckBox)view.findViewById(R.id.CB_TPWD)).setChecked(true);
                }
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("輸入交易密碼");
        builder.setView(view);
        builder.setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                EditText ET_TPWD = (EditText)view.findViewById(R.id.ET_TPWD);
                CheckBox CB_TPWD = (CheckBox)view.findViewById(R.id.CB_TPWD);
                if (ET_TPWD != null)
                    StockOrder.this.ti.setTPpwd(ET_TPWD.getText().toString().trim());
                if (TPParameters.getInstance().getTPWD() != 0) {
                    if ((CB_TPWD != null) && (CB_TPWD.isChecked())) {
                        DB_Utility.setPreference(activity, key, ET_TPWD.getText().toString().getBytes());
                    }
                    else {
                        DB_Utility.deletePreference(activity, key);
                    }

                }

                SendOrder();
            }
        });
        builder.setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                StockOrder.this.clearflag();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    StockOrder.this.clearflag();
                }
                return false;
            }
        });
        builder.show();
    }

    private void changeLoanData()
    {
        changeLoanData(false);
    }

    /**
     * When a certificate serial is stored, the first user's CA code must match it after leading
     * zeros are trimmed and letters upper-cased, so 00ab12 matches AB12. With no stored serial or
     * an empty CA code, the check passes.
     */
    private boolean checkCACODE()
    {
        boolean result = true;
        if (CertificateUtility.checkCertSerialExit(activity, accInfo.getTPProdID(), accInfo.getTPUniqueID())) {
            UserInfo user = group.getUser(0);
            if (!user.getCACODE().equals(""))
            {
                String serial = TPUtil.trimLeft(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), accInfo.getTPUniqueID()), '0');
                serial = serial.toUpperCase(Locale.US);
                String caCode = TPUtil.trimLeft(user.getCACODE(), '0').toUpperCase(Locale.US);
                if (accInfo.getTPProdID().toUpperCase(Locale.US).equals("SKIS")) {
                    if (!caCode.equals(serial))
                    {
                        result = false;
                        showSimpleAlertDialog(ACCInfo.getMessage("CA_STOP2"));
                    }
                }
                else if (!caCode.toUpperCase(Locale.US).equals(serial))
                {
                    result = false;
                    showSimpleAlertDialog(ACCInfo.getMessage("CA_STOP2"));
                }
            }
        }

        return result;
    }

    /**
     * Checks price, side and quantity and shows the first problem it finds; when the account needs
     * a certificate, it returns the result of the certificate check.
     */
    private boolean checkInput()
    {
        // A null tag means a typed price, so it is tagged M1 and must parse to a non-zero number;
        // Float.parseFloat throws on text that is not a number.
        if (((EditText)orderView.findViewById(R.id.ET_Price)).getTag() == null)
        {
            ((EditText)orderView.findViewById(R.id.ET_Price)).setTag("M1");

            if (((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString().trim().equals(""))
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            if (Float.parseFloat(((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString()) == 0.0F)
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }
        else
        {
            // A tagged placeholder only has to be non-empty; an M1 price must also be non-zero.
            if (((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString().trim().equals(""))
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
            if ((((EditText)orderView.findViewById(R.id.ET_Price)).getTag().toString().equals("M1")) && (Float.parseFloat(((EditText)orderView.findViewById(R.id.ET_Price)).getText().toString()) == 0.0F))
            {
                showSimpleAlertDialog(ACCInfo.getMessage("O_P_EMPTY"));
                return false;
            }
        }

        if ((!((RadioButton)orderView.findViewById(R.id.RB_BUY)).isChecked()) && (!((RadioButton)orderView.findViewById(R.id.RB_SELL)).isChecked()))
        {
            showSimpleAlertDialog("請選擇買賣別!!");
            return false;
        }
        String quentity = ((EditText)orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim();
        if (quentity.equals(""))
        {
            showSimpleAlertDialog(ACCInfo.getMessage("O_Q_EMPTY"));
            return false;
        }
        if (Integer.parseInt(quentity) <= 0)
        {
            showSimpleAlertDialog(ACCInfo.getMessage("O_Q_IS_ZERO"));

            return false;
        }

        // Odd-lot quantities must stay below one lot (999 with unit 1000) and within the
        // O_Q_S_LIMIT message value, while lot quantities must stay within O_Q_LIMIT. Both limits
        // are parsed from message texts as integers.
        if (((RadioButton)orderView.findViewById(R.id.RB_Share)).isChecked() == true)
        {
            int maxShare = Integer.parseInt(stk.unit) - 1;
            if (Integer.parseInt(quentity) > maxShare)
            {
                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", String.valueOf(maxShare));

                showSimpleAlertDialog(message);
                return false;
            }
            if (Integer.parseInt(quentity) > Integer.parseInt(ACCInfo.getMessage("O_Q_S_LIMIT")))
            {
                String message = accInfo.getMessage("O_Q_S_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_S_LIMIT"));

                showSimpleAlertDialog(message);
                return false;
            }
        }
        else {
            if (Integer.parseInt(quentity) > Integer.parseInt(ACCInfo.getMessage("O_Q_LIMIT")))
            {
                String message = accInfo.getMessage("O_Q_OUT_OF_RANGE", "\n", ACCInfo.getMessage("O_Q_LIMIT"));

                showSimpleAlertDialog(message);
                return false;
            }
        }
        UserInfo user = getSelectedUser();

        if (user.getSelectSCUserDetailInfo().isNeedCA()) {
            TradeUtility.getInstance();
            return TradeUtility.checkAndRequestCA(getActivity(), user, TPLib);
        }
        return true;
    }

    /**
     * Reads the first comma-separated value of the product's margin_type preference: 1 and 3 are
     * returned as they are, and anything else as 2.
     */
    private int checkMarginType() {
        String[] result = IOUtility.readString(DB_Utility.getPreference(activity, accInfo.getTPProdID() + "_margin_type")).split(",");

        if (result[0].equals("1"))
            return 1;
        if (result[0].equals("3")) {
            return 3;
        }
        return 2;
    }

    /**
     * The allowed volume is the passed quantity divided by the lot size in whole lots, so 3000
     * shares with unit 1000 allow 3 lots and 2500 allow 2. It uses syvolQuantity once SetDataView
     * has blanked data[DEFAULT_VOLUMN].
     */
    private boolean checkSYVOL(String syvol)
    {
        String qty = data[DEFAULT_VOLUMN].equals("") ? syvolQuantity : data[DEFAULT_VOLUMN];
        if ((!qty.equals("")) && (!data[UNIT].equals("")))
        {
            int maxSYVOL = Integer.parseInt(qty) / Integer.parseInt(data[UNIT]);

            if (Integer.parseInt(syvol) > maxSYVOL) {
                showSimpleAlertDialog("下單數量不可大於可沖銷量!");
                return false;
            }
        }
        return true;
    }

	/**
	 * Builds a TradeInfo from the form: type C, D or G from the payment, market 0 normal, 1 odd
	 * lot or 2 after-hours (tag #3), the text labels, price and volume, plus a signature or raw
	 * data when required.
	 */
	private TradeInfo checkTradeData() {

		TradeInfo tradeinfo = new TradeInfo();
		isSignFailed = false;
		tradeinfo.setText_Account(((Spinner) orderView.findViewById(R.id.Spinner_Account)).getSelectedItem().toString());
		tradeinfo.setText_Stock(((TextView) orderView.findViewById(R.id.TV_Stock)).getText().toString());
		tradeinfo.setStockID(stk.code);
		tradeinfo.setMT(stk.marketType);
		tradeinfo.setSTKTYPE(stk.type);
		// Writes the stock type into a static field of RawDataObj, shared with any other code that
		// reads it.
		RawDataObj.stock_type = stk.type;

		String bs;

		if (((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked()) {
			tradeinfo.setBS("B");
			tradeinfo.setText_BS(((RadioButton) orderView.findViewById(R.id.RB_BUY)).getText().toString());

			bs = "0";
		} else {
			tradeinfo.setBS("S");
			tradeinfo.setText_BS(((RadioButton) orderView.findViewById(R.id.RB_SELL)).getText().toString());

			bs = "1";
		}

		// Emerging stocks have no payment choice: an odd lot gives C with market 1, a normal order
		// C with market 0, and neither gives empty values.
		if (isEmergingStock) {
			if (this.accInfo.getSECOPTION()) {
				tradeinfo.setRECOM(this.SEC_CODE);
				tradeinfo.setRECOM_NAME(this.TV_SEC.getText().toString());
			}

			if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("1");
				if (bs.equals("0")) {
					tradeinfo.setText_Trust("零買");
				} else {
					tradeinfo.setText_Trust("零賣");
				}

			} else if (((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("0");
				if (bs.equals("0")) {
					tradeinfo.setText_Trust("現買");
				} else {
					tradeinfo.setText_Trust("現賣");
				}

			} else {
				tradeinfo.setType("");
				tradeinfo.setMarket("");
				tradeinfo.setText_Trust("");
			}
		} else {
			if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
				tradeinfo.setType("C");
				tradeinfo.setMarket("1");
				if (bs.equals("0")) {
					tradeinfo.setText_Trust("零買");
				} else {
					tradeinfo.setText_Trust("零賣");
				}
			} else {
				// A loan payment with tag #3 gives type D with market 2, and without it D with
				// market 0; a ticket payment gives G in the same way.
				if (((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked()) {

					if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("#3")) {
						tradeinfo.setType("D");
						tradeinfo.setMarket("2");
						if (bs.equals("0")) {
							tradeinfo.setText_Trust("資買");
						} else {
							tradeinfo.setText_Trust("資賣");
						}
					} else {
						tradeinfo.setType("D");
						tradeinfo.setMarket("0");
						if (bs.equals("0")) {
							tradeinfo.setText_Trust("資買");
						} else {
							tradeinfo.setText_Trust("資賣");
						}
					}
				} else {
					if (((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).isChecked()) {

						if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("#3")) {
							tradeinfo.setType("G");
							tradeinfo.setMarket("2");
							if (bs.equals("0")) {
								tradeinfo.setText_Trust("券買");
							} else {
								tradeinfo.setText_Trust("券賣");
							}
						} else {
							tradeinfo.setType("G");
							tradeinfo.setMarket("0");
							if (bs.equals("0")) {
								tradeinfo.setText_Trust("券買");
							} else {
								tradeinfo.setText_Trust("券賣");
							}

						}

					} else {
						if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked()) {

							if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("#3")) {
								tradeinfo.setType("C");
								tradeinfo.setMarket("2");
								if (bs.equals("0")) {
									tradeinfo.setText_Trust("現買");

								} else {
									// A cash sell shows the configured sell day-trade label when
									// the product supports first sells and the box is checked.
									if (accInfo.getFirstSellFlag()) {
										if (isSellDayTrade)
											tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
										else
											tradeinfo.setText_Trust("現賣");
									} else
										tradeinfo.setText_Trust("現賣");
								}

							} else {
								tradeinfo.setType("C");
								tradeinfo.setMarket("0");
								if (bs.equals("0")) {
									tradeinfo.setText_Trust("現買");
								} else {
									if (accInfo.getFirstSellFlag()) {
										if (isSellDayTrade)
											tradeinfo.setText_Trust(ACCInfo.getMessage("STOCK_ORDER_NOW_SELL"));
										else
											tradeinfo.setText_Trust("現賣");
									} else
										tradeinfo.setText_Trust("現賣");
								}

							}

						} else {
							tradeinfo.setType("");
							tradeinfo.setMarket("");
							tradeinfo.setText_Trust("");
						}

					}

				}

			}

		}

		// An M1 price is sent as typed. Any other tag (#1, #3, #5, #9) is sent as the price value,
		// and the field text is only displayed.
		if (((EditText) orderView.findViewById(R.id.ET_Price)).getTag().equals("M1")) {
			tradeinfo.setPrice(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
			tradeinfo.setText_Price(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
		} else {

			tradeinfo.setPrice(((EditText) orderView.findViewById(R.id.ET_Price)).getTag().toString().trim());
			tradeinfo.setText_Price(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());

		}

		// For lots with OUNIT 0 the volume is converted to shares, so 2 lots with unit 1000 send
		// 2000 and show 2. Otherwise, and for odd lots, the typed number is sent as it is.
		if (!((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
			if (TPParameters.getInstance().getOUNIT() == 0) {

				int temp = Integer.parseInt(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim());

				tradeinfo.setText_Vol(String.valueOf(temp));
				temp *= Integer.valueOf(stk.unit);

				tradeinfo.setVol(String.valueOf(temp));
			} else {
				tradeinfo.setVol(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim());
				tradeinfo.setText_Vol(tradeinfo.getVol());
			}
		} else {
			tradeinfo.setVol(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim());
			tradeinfo.setText_Vol(tradeinfo.getVol());
		}

		tradeinfo.setUnit(String.valueOf(stk.unit));

		if (accInfo.isPNUM())
			SetP0_P9(tradeinfo);

		UserInfo keyinInfo = getSelectedUser();
		if (param.isCERT64()) {
			tradeinfo.setCERT64(AccountUtility.getCERT64(activity, keyinInfo));
		}

		String temp = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), group.getMapUserInfo().getID());
		tradeinfo.setOU(temp);

		tradeinfo.setSFBA(SFBA ? "Y" : "N");

		boolean needCA = false;

		needCA = keyinInfo.getSelectSCUserDetailInfo().isNeedCA();

		// Signing is needed when the product flag is on or the account requires a certificate.
		// With a RAWSO template the raw text is built from that template and signed; otherwise a
		// RawDataObj is filled and handed to RawDataExceptions.
		if (accInfo.isSIGNFLAG() || needCA) {


			if (TPParameters.getInstance().getRAWSO() != null) {
				Hashtable<String, String> temp_RAW = TPParameters.getInstance().getRAWSO();

				String strtemp = "";


				temp_RAW = TPUtil.setupRAWDATA(activity, temp_RAW, tradeinfo, keyinInfo, accInfo.getTPProdID(),
						accInfo.getTPUniqueID(), CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei,
						CommonInfo.margin);

				try {
					strtemp = TPParameters.getInstance().getRAWSO_String(temp_RAW);
				} catch (Exception e1) {
					showSimpleAlertDialog(e1.getMessage());
					e1.printStackTrace();
				}

				Base64 base64 = new Base64();
				tradeinfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(), keyinInfo.getID()));
				tradeinfo.setCACN(CertificateUtility.getCN(activity, accInfo.getTPProdID(), keyinInfo.getID()));
				String OU = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), keyinInfo.getID());
				tradeinfo.setOU(OU);

				// CAZERO appends a NUL character to the text before it is signed.
				if(TPParameters.getInstance().getCAZERO() != 0) {
					strtemp = strtemp + '\0';
				}

				String signStr = TradeHelper.setupRawDataFromString(tradeinfo, strtemp);

				FS_DB_Utility.setOldGCCAbyID(activity, accInfo.getTPProdID(), keyinInfo.getID());
				try {
					// A signing failure leaves SignCA unset and is flagged, so the order is not
					// sent.
					tradeinfo.setSignCA(CertificateUtility.signIn(activity,accInfo.getTPProdID(), keyinInfo.getID(), signStr, param.getP7() == 1));
				} catch (Exception e) {
					isSignFailed = true;
				}
			} else {

				RawDataObj rawdata = new RawDataObj();
				rawdata.setAccount_type(keyinInfo.getSelectSCUserDetailInfo().getTYPE());

				rawdata.setAccount_BID(keyinInfo.getSelectSCUserDetailInfo().getBID());

				rawdata.setAccount_PW(keyinInfo.getPWD());

				rawdata.setORDER_SIGN(keyinInfo.getSelectSCUserDetailInfo().isNeedCA());

				rawdata.setAccount_AC(keyinInfo.getSelectSCUserDetailInfo().getAC());

				rawdata.setAccount_ID(keyinInfo.getID());

				rawdata.setMarket(tradeinfo.getMT());

				rawdata.setStock_action(1);

				rawdata.setStock_id(tradeinfo.getStockID());

				// The side and trade-type codes are fixed values; the trade type checks SFBA
				// first, then type C, then D, and anything else gets the last code.
				rawdata.setStock_bs(tradeinfo.getBS().equals("B") ? 0x41 : 0x42);

				rawdata.setStock_tradetype(
						tradeinfo.getSFBA().equals("Y") ? 0x24 : (tradeinfo.getType().equals("C") ? 0x21 : (tradeinfo.getType().equals("D") ? 0x22 : 0x23)));

				rawdata.setStock_market(tradeinfo.getMarket().equals("0") ? "S_MARKET_NORMAL"
						: (tradeinfo.getMarket().equals("1") ? "S_MARKET_SHARE" : "S_MARKET_AFTER"));

				rawdata.setTrade_date(TPUtil.getDate(CommonInfo.margin));

				rawdata.setAccount_ip(keyinInfo.getIP());
				rawdata.setstock_unit(String.valueOf(stk.unit));

				// The price type code follows the tag, and every non-M1 tag sends a price of 0.
				String priceType = ((EditText) orderView.findViewById(R.id.ET_Price)).getTag().toString();

				if (priceType.equals("M1")) {
					rawdata.setStock_pricetype(0x34);

					rawdata.setStock_pricce(((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim());
				} else {

					if (priceType.equals("#1")) {
						rawdata.setStock_pricetype(0x33);
					} else if (priceType.equals("#3")) {
						rawdata.setStock_pricetype(0x35);

					} else if (priceType.equals("#5")) {
						rawdata.setStock_pricetype(0x32);
					} else if (priceType.equals("#9")) {
						rawdata.setStock_pricetype(0x31);
					}

					rawdata.setStock_pricce("0");
				}

				// Volume is already multiplied by unit when OUNIT is 0, so it is used as it is;
				// otherwise a board-lot order multiplies by unit. The MLS override below resets it
				// to the plain volume.
				if (rawdata.getStock_market().equals("S_MARKET_SHARE") || TPParameters.getInstance().getOUNIT() == 0) {
					// With OUNIT 1, a lot order of 3 with unit 1000 gives a sum of 3000; odd lots
					// send the typed number of shares.
					rawdata.setStock_ordersum(Integer.parseInt(tradeinfo.getVol()));
				} else {
					rawdata.setStock_ordersum(Integer.parseInt(tradeinfo.getVol()) * Integer.valueOf(stk.unit));
				}


				if (accInfo.getTPProdID().equals("MLS")) {

					rawdata.setStock_ordersum(Integer.parseInt(tradeinfo.getVol()));
				}

				rawdata.setAccount_ENumber(keyinInfo.getSelectSCUserDetailInfo().getENumber());

				RawDataExceptions.raw_data = rawdata;

				// getRawData returns the text to sign in [0] and the raw data in [1]; both are
				// used below.
				String certinfoRAW[] = RawDataExceptions.getRawData(
						getContext(), accInfo.getTPProdID(), "1", 
						CommonInfo.margin);

				Base64 base64 = new Base64();

				// For one product ID the MD5 setting is turned off, the certificate CN is sent as
				// the cert ID with the serial sent separately, and the raw data goes
				// base64-encoded with the order.
				if (accInfo.getTPProdID().equals("DCN")) {

					TPParameters.getInstance().setMD5(0);

					tradeinfo.setCertID(
							CertificateUtility.getCN(activity, accInfo.getTPProdID(), accInfo.getTPUniqueID()));

					tradeinfo.setCASN(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(),
							accInfo.getTPUniqueID()));

					tradeinfo.setRawData(base64.encode(IOUtility.readBytes(certinfoRAW[1])));
					FS_DB_Utility.setOldGCCAbyID(activity,accInfo.getTPProdID(), keyinInfo.getID());
					try {
						tradeinfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(),
								keyinInfo.getID(), certinfoRAW[0]));
					} catch (Exception ex) {
						isSignFailed = true;
					}
				} else {
					tradeinfo.setCertID(CertificateUtility.getCertSerial(activity, accInfo.getTPProdID(),
							getSelectedUser().getID()));
					tradeinfo.setCACN(
							CertificateUtility.getCN(activity, accInfo.getTPProdID(), getSelectedUser().getID()));
					String OU = FS_DB_Utility.getFSOU(activity, accInfo.getTPProdID(), keyinInfo.getID());
					tradeinfo.setOU(OU);

					certinfoRAW[0] = TradeHelper.setupRawData(tradeinfo, certinfoRAW);

					FS_DB_Utility.setOldGCCAbyID(activity,accInfo.getTPProdID(), keyinInfo.getID());
					try {
						tradeinfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(),
								keyinInfo.getID(), certinfoRAW[0], param.getP7() == 1));
					} catch (Exception ex) {
						isSignFailed = true;
					}

				}

			}

		} else {


			// Without signing, only a RAWSO template produces raw data, which is sent unsigned.
			if (TPParameters.getInstance().getRAWSO() != null) {

				Hashtable<String, String> temp_RAW = TPParameters.getInstance().getRAWSO();

				temp_RAW = TPUtil.setupRAWDATA(activity, temp_RAW, tradeinfo, keyinInfo, accInfo.getTPProdID(),
						accInfo.getTPUniqueID(), CommonInfo.getSN(), Build.VERSION.RELEASE, PhoneInfo.imei,
						CommonInfo.margin);

				String strtemp = "";
				try {
					strtemp = TPParameters.getInstance().getRAWSO_String(temp_RAW);
				} catch (Exception e1) {

					showSimpleAlertDialog(e1.getMessage());
					e1.printStackTrace();
				}

				tradeinfo.setRawData(TradeHelper.getRawData_SIGN(strtemp));

			}

		}

		return tradeinfo;
	}

	/**
	 * The null tag makes checkInput treat the next typed price as M1.
	 */
	private void clearPrice() {
		((EditText) orderView.findViewById(R.id.ET_Price)).setText("");
		((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(true);
		((EditText) orderView.findViewById(R.id.ET_Price)).setTag(null);
	}

	/**
	 * Re-enables the confirm button after a cancelled or failed attempt.
	 */
	private void clearflag() {
		isOrdering = false;
		isComfirm = false;
	}

	/**
	 * The sell day-trade box needs a stock with bit 9 (0x200) set, the product's first-sell flag
	 * and an account that allows it; even then it shows only for a normal cash sell.
	 */
	private void displayOrHideSellDayTradeCheckBox() {


			if (stk != null && cb_fstsell != null && (Long.valueOf(stk.productStatus) & 1 << 9) > 0 && accInfo.getFirstSellFlag() && ACCCanFistSell()) {

			if (isSellDayTradeCheckBoxVisible()) {
				setSellDayTradeCheckVisible(true);
			} else {
				setSellDayTradeCheckVisible(false);
			}

		} else {
			setSellDayTradeCheckVisible(false);
		}
	}

	/**
	 * Returns the estimate as text, a stop message, or null when the price or the quantity is
	 * empty; in the null case both estimate views are hidden.
	 */
	private String estimateCost() {

		String cost = null;

		if (((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString().trim().equals("")) {

			if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

				orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
				orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
			}
			return null;
		}

		if (((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString().trim().equals("")) {

			if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

				orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
				orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
			}

			return null;
		}

		String ET_Price = ((EditText) orderView.findViewById(R.id.ET_Price)).getText().toString();
		// Placeholders map to stock prices: 漲停價 to the up limit, 跌停價 to the down limit, 平盤價 to the
		// previous close, and 定價 to the deal price unless that is 0 or empty, in which case the
		// previous close.
		if (ET_Price.equals("漲停價") || ET_Price.equals("跌停價") || ET_Price.equals("定價") || ET_Price.equals("平盤價")) {
			if (ET_Price.equals("漲停價")) {
				ET_Price = stk.upPrice;
			} else if (ET_Price.equals("跌停價")) {
				ET_Price = stk.downPrice;
			} else if (ET_Price.equals("定價")) {
				if (!stk.deal.equals("0") && !stk.deal.equals("")) {
					ET_Price = stk.deal;
				} else {
					ET_Price = stk.yClose;
				}
			} else if (ET_Price.equals("平盤價")) {
				ET_Price = stk.yClose;
			}
		}
		double price = Double.parseDouble(ET_Price);

		double share = Double.parseDouble(((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString());

		double money = 0;

		if (((RadioButton) orderView.findViewById(R.id.RB_Share)).isChecked()) {
			money = MathUtility.mul(price, share);
		} else {
			// Board-lot quantity is in lots of stk.unit shares here, e.g. price 25.5 with 2 lots
			// of 1000 gives 51000.
			money = MathUtility.mul(price, share) * Integer.valueOf(stk.unit);
		}

		// A cash buy adds the fee to the rounded amount. For example, with estimateSetting[0]=0
		// and [1]=1, 51234 rounds down to 51230 before the fee is added.
		if (((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked()) {
			cost = (round(money, accInfo.estimateSetting[0], accInfo.estimateSetting[1]) + getcharge(money)) + "";
		} else {

			// When both financing and short selling are stopped, margin orders get the stop
			// message, and other orders get the plain amount with the estimate views hidden.
			if (stop_finance && stop_bearish) {
				if (marginsell || loanbuy) {
					return ACCInfo.getMessage("STOP_PROVIDE_MARGIN");
				} else {
					if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

						orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
						orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
					}
					return "" + money;
				}
			}

			// A margin buy pays the amount minus the financed part plus the fee: 100000 with
			// loan_percent 60 gives 100000 − 60000 + fee before rounding. Without a percentage,
			// the plain amount is returned.
			if (loanbuy) {
				if (stop_finance) {
					return ACCInfo.getMessage("STOP_PROVIDE_FINANCE");
				} else {
					if (loan_percent != null) {
						double temp = MathUtility.mul(money, loan_percent / 100);
						cost = (round(money, accInfo.estimateSetting[0], accInfo.estimateSetting[1]) - round(temp, accInfo.estimateSetting[4], accInfo.estimateSetting[5])
								+ getcharge(money)) + "";
					} else {

						orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
						orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
						cost = "" + money;
					}
				}

			} else if (marginsell) {

				// A short sell's estimate is the deposit: 100000 with margin_percent 90 gives
				// 90000 before rounding.
				if (stop_bearish) {
					return ACCInfo.getMessage("STOP_PROVIDE_BEARISH");
				} else {
					if (margin_percent != null) {
						double temp = MathUtility.mul(money, margin_percent / 100);
						cost = "" + round(temp, accInfo.estimateSetting[6], accInfo.estimateSetting[7]);
					} else {

						orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
						orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
						cost = "" + money;
					}
				}

			} else {
				if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {

					orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
					orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
				}
				cost = "" + money;
			}
		}

		return cost;
	}

    /**
     * Colors and fills the three quote prices and the bid-ask table. Any exception, for example
     * before a quote exists, is swallowed and the views keep their previous state.
     */
    private void getPrice() {
        try {
            setPriceColorAndTextAttribute(((TextView) orderView.findViewById(R.id.TV_PriceDeal)), stk.yClose, stk.deal);
            setPriceColorAndTextAttribute(((TextView) orderView.findViewById(R.id.TV_PriceBuy)), stk.yClose, stk.buy);
            setPriceColorAndTextAttribute(((TextView) orderView.findViewById(R.id.TV_PriceSell)), stk.yClose, stk.sell);
            settingUpData();
            orderView.findViewById(R.id.TV_Loan).postInvalidate();
        } catch (Exception e) {

        }
    }

    private void settingUpData() {
        OrderBidAskAdapter adapter = ((OrderBestBidAskView) orderView.findViewById(R.id.order_best_bid_ask_layout)).getAdapter();
        adapter.setSTKItem(stk);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for a stock code. OK clears data so that SetDataView skips the passed-data block,
     * counts the load in iswitch and requests the quote; cancelling leaves the screen, and an
     * empty code only shows a message.
     */
    private void openInputDialog() {
        searchView = localInflater.inflate(R.layout.search_stock, null);

        new AlertDialog.Builder(activity)
                .setTitle("請輸入股票代號")
                .setView(searchView)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg) {
                        String id = ((EditText) searchView.findViewById(R.id.ET_SearchInput)).getText().toString().trim();

                        if (!id.equals("")) {
                            data = null;
                            iswitch++;
                            getStockData(id);
                        } else
                            showSimpleAlertDialog(ACCInfo.getMessage("O_STKID_W"));

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.onBackPressed();
                    }
                })
                .show();

    }

    /**
     * Requests the full quote for the code, which callback parses. The loan caches and SFBA are
     * reset because they belong to the previous stock.
     */
    private void getStockData(String id_code) {
        idcode_tmp = id_code;

        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKFull(id_code), this);
        showProgressDialog(ACCInfo.getMessage("STOCK_INFO_LOAD"));

        loanData = loanData_fstSell = null;
        SFBA = false;
    }

    /**
     * The fee is amount × charge, rounded by settings [2] and [3], but never below MinCharge. With
     * a rate of 0.001 and a minimum of 20, 10000 gives 20, and 100000 gives 100 before rounding.
     */
    private double getcharge(double paramDouble) {
        double d2 = this.accInfo.MinCharge;
        double d1;
        if (paramDouble * this.accInfo.charge > d2) {
            d1 = MathUtility.mul(paramDouble, this.accInfo.charge);
            d1 = round(d1, this.accInfo.estimateSetting[2], this.accInfo.estimateSetting[3]);
        } else {
            d1 = d2;
        }
        return d1;
    }


    /**
     * True when the margin type preference is 3; callback stores the result for each quote in the
     * field of the same name.
     */
    private boolean isShowMargin() {
        return checkMarginType() == 3;

    }

    // a screen diagonal of 6 inches or more counts as a pad
    private boolean isPad() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics display_metrics = new DisplayMetrics();
        display.getMetrics(display_metrics);
        int width = display_metrics.widthPixels;
        int height = display_metrics.heightPixels;
        // The physical size comes from pixels and dpi: 1080×1920 at 400 dpi gives 2.7 and 4.8
        // inches and a 5.5-inch diagonal, so that screen is not a pad.
        double x = Math.pow(width / display_metrics.xdpi, 2);
        double y = Math.pow(height / display_metrics.ydpi, 2);

        return Math.sqrt(x + y) >= 6;

    }

    /**
     * Emerging mode means the product setting EMSTATE is on and the stock trades in market 06.
     */
    private boolean isRTYPE() {
        return stk != null && this.accInfo.getEMSTATE() && this.stk.marketType.equals("06");
    }

    /**
     * Counts only a box that is on screen and checked.
     */
    private boolean isSellDayTradeCheckBoxChecked() {
        return cb_fstsell != null && cb_fstsell.isShown() && cb_fstsell.isChecked();
    }

    /**
     * Finds the tick step for a price in the PriceScale table, then either checks the price
     * against it (mode 0) or moves the price one tick (mode 1 up, mode 2 down).
     */
    private String measurePrice(String inputPrice) {

        if (this.stk == null)
            return inputPrice;

        String price = "";

        if (inputPrice.equals(""))
            return inputPrice;

        boolean isPriceCase = (inputPrice.equals("漲停價") || inputPrice.equals("跌停價") || inputPrice.equals("定價") || inputPrice.equals("平盤價"));
        // Placeholders are never checked in mode 0. In modes 1 and 2 they are turned into numbers
        // (平盤價 and 定價 both use the previous close), and the field is made editable again.
        if (isPriceCase) {
            if (this.priceScaleType == 0)
                return "";
            else if (this.priceScaleType == 1 || this.priceScaleType == 2) {
                if (inputPrice.equals("漲停價"))
                    inputPrice = this.stk.upPrice;
                else if (inputPrice.equals("跌停價"))
                    inputPrice = this.stk.downPrice;
                else if (inputPrice.equals("定價") || inputPrice.equals("平盤價")) {
                    inputPrice = this.stk.yClose;

                    if (this.stk.deal.equals("0") || this.stk.deal.equals(""))
                        inputPrice = this.stk.yClose;
                }
            }

            this.etPrice.setTextColor(Color.BLACK);
            this.etPrice.setEnabled(true);
        }

        boolean isCase = false;

        // Bands come from the table entry for market plus stock type if there is one, otherwise
        // from the entry for the market. Each entry is a ";"-separated list of low,high,step
        // triples, and a band covers low inclusive to high exclusive.
        if (ACCInfo.PriceScale.containsKey(this.stk.marketType)) {
            String[] htPriceScale;

            if (ACCInfo.PriceScale.containsKey(this.stk.marketType + this.stk.type))
                htPriceScale = ACCInfo.PriceScale.get(this.stk.marketType + this.stk.type).split(";");
            else
                htPriceScale = ACCInfo.PriceScale.get(this.stk.marketType).split(";");
            // 轉換成數字型態
            BigDecimal bdPrice = new BigDecimal(inputPrice);

            try {
                BigDecimal bdScaleLow = null;
                BigDecimal bdScaleHigh = null;
                BigDecimal bdScaleStep = null;

                // 尋找適當升降單位
                for (int i = 0; i < htPriceScale.length; i++) {
                    if (htPriceScale[i].equals(""))
                        continue;
                    String[] tmpPriceScale = htPriceScale[i].split(",");
                    if (tmpPriceScale != null && tmpPriceScale.length == 3) {
                        bdScaleLow = new BigDecimal(tmpPriceScale[0]);
                        bdScaleHigh = new BigDecimal(tmpPriceScale[1]);

                        // 將不為升降單位整數倍的價格以選低或選高，轉換成符合升降單位
                        if (priceScaleType == 0) {
                            if (bdPrice.compareTo(bdScaleLow) >= 0 && bdPrice.compareTo(bdScaleHigh) < 0) {
                                bdScaleStep = new BigDecimal(tmpPriceScale[2]);
                                isCase = true;
                                break;
                            }
                        } else if (priceScaleType == 1) {
                            // Steps test the band 0.0001 past the price in the direction of
                            // travel, so a price on a band edge uses the band it moves into. For
                            // example, stepping down from 50 with bands 10–50 step 0.05 and 50–100
                            // step 0.1 uses step 0.05.
                            if (bdPrice.add(BigDecimal.valueOf(0.0001)).compareTo(bdScaleLow) >= 0 && bdPrice.add(BigDecimal.valueOf(0.0001)).compareTo(bdScaleHigh) < 0) {
                                bdScaleStep = new BigDecimal(tmpPriceScale[2]);
                                isCase = true;
                                break;
                            }
                        } else if (priceScaleType == 2) {

                            if (bdPrice.subtract(BigDecimal.valueOf(0.0001)).compareTo(bdScaleLow) >= 0 && bdPrice.subtract(BigDecimal.valueOf(0.0001)).compareTo(bdScaleHigh) < 0) {
                                bdScaleStep = new BigDecimal(tmpPriceScale[2]);
                                isCase = true;
                                break;
                            }
                        }


                    }
                }

                if (isCase) {
                    if (priceScaleType == 0) {
                        // Mode 0 reports the step only when the price is off-tick: 12.03 with step
                        // 0.05 floors to 240 ticks, which is 12.00, so "0.05" is returned.
                        if (bdPrice.compareTo(bdPrice.divide(bdScaleStep, 0, BigDecimal.ROUND_DOWN).multiply(bdScaleStep)) != 0)
                            price = bdScaleStep.toString();
                    } else if (priceScaleType == 1) {
                        // Up: floor((12.00 + 0.0001) / 0.05) = 240, plus one is 241, and 241 ×
                        // 0.05 = 12.05. Down: floor((12.00 − 0.0001) / 0.05) = 239, which gives
                        // 11.95, while 12.03 steps down to 12.00.
                        price = bdPrice.add(BigDecimal.valueOf(0.0001)).divide(bdScaleStep, 0, BigDecimal.ROUND_DOWN).add(BigDecimal.valueOf(1)).multiply(bdScaleStep).toString();
                    } else if (priceScaleType == 2) {
                        price = bdPrice.subtract(BigDecimal.valueOf(0.0001)).divide(bdScaleStep, 0, BigDecimal.ROUND_DOWN).multiply(bdScaleStep).toString();
                    }

                    // The mode is reset after a matching band, so the next check from the confirm
                    // button runs in mode 0.
                    priceScaleType = 0;

                    return price;

                } else {
                    // With no matching band, mode 0 returns "" (treated as valid), and a step
                    // leaves the price unchanged.
                    return priceScaleType == 0 ? "" : inputPrice;
                }


            } catch (Exception e) {

            }
        }

        price = priceScaleType == 0 ? "" : inputPrice;

        return price;
    }

    /**
     * Ask price tap: copies the price as a typed M1 price. With order box feature 2, TouchBS 2
     * also selects sell and 3 selects buy, while 1 leaves the side alone.
     */
    private void onAskPriceClick(View v) {
        TextView tv = (TextView) v;
        String price = tv.getText().toString();

        if (!price.equals("") && !price.equals("--")) {

            if (isEmergingStock || (orderView.findViewById(R.id.RB_After) != null && !((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())) {

                if (isOSS) {
                    if (oss.isEnable(2)) {
                        if (oss.getTouchBS() != 1) {
                            if (oss.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.RB_SELL)).setChecked(true);//sell
                                orderView.setBackgroundColor(0xffe3ffd2);
                                if (accInfo.getTPProdID().equals("PLS")) {
                                    orderView.setBackgroundColor(0xff6ad2ff);
                                }
                            } else if (oss.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.RB_BUY)).setChecked(true);//buy
                                orderView.setBackgroundColor(0xfffee2e3);
                            }
                        }

                    }
                }

                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTag("M1");
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);

                if (!isRTYPE()) {
                    if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())
                        ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                }

            }
        }

    }

    /**
     * Bid price tap, the mirror of onAskPriceClick: TouchBS 2 selects buy and 3 selects sell.
     */
    private void onBidPriceClick(View v) {
        TextView tv = (TextView) v;
        String price = tv.getText().toString();

        if (!price.equals("") && !price.equals("--")) {

            if (isEmergingStock || (orderView.findViewById(R.id.RB_After) != null && !((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())) {

                if (isOSS) {
                    if (oss.isEnable(2)) {
                        if (oss.getTouchBS() != 1) {
                            if (oss.getTouchBS() == 2) {
                                ((RadioButton) orderView.findViewById(R.id.RB_BUY)).setChecked(true);//buy
                                orderView.setBackgroundColor(0xfffee2e3);
                            } else if (oss.getTouchBS() == 3) {
                                ((RadioButton) orderView.findViewById(R.id.RB_SELL)).setChecked(true);//sell
                                orderView.setBackgroundColor(0xffe3ffd2);
                                if (accInfo.getTPProdID().equals("PLS")) {
                                    orderView.setBackgroundColor(0xff6ad2ff);
                                }
                            }
                        }
                    }
                }

                ((EditText) orderView.findViewById(R.id.ET_Price)).setText(price);
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTag("M1");
                ((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(Color.BLACK);

                if (!isRTYPE()) {
                    if (((RadioButton) orderView.findViewById(R.id.RB_After)).isChecked())
                        ((RadioButton) orderView.findViewById(R.id.RB_Normal)).setChecked(true);
                }

            }
        }

    }

    /**
     * Shows the cached reply's HTML in a web view dialog, using the first-sell cache when asked.
     * Mode 2 clears isQuery so that the next reply is shown inline.
     */
    private void queryLoanData(boolean isForecFirstSell) {
        if (param.getTrade3007() == 2)
            isQuery = false;

        String HTML = "";

        if (!isForecFirstSell) {
            HTML = loanData.get("HTML");
        } else {
            HTML = loanData_fstSell.get("HTML");
        }

        WebView loanContentView = new DratetoWebView(activity);
        StringBuffer loanContentHTML = new StringBuffer();
        loanContentHTML.append("<html>").append(ReadCSS()).append(HTML).append("</body></html>");

        loanContentView.loadDataWithBaseURL("about:blank", loanContentHTML.toString(), "text/html", "utf-8", null);

        new AlertDialog.Builder(activity)
                .setTitle(ACCInfo.getMessage("ALLOCATION_OF_MARGIN"))
                .setView(loanContentView)
                .setPositiveButton("關　閉", null)
                .show();
    }

    /**
     * Spinner items have the form ID-AC, and the parts before and after the "-" are mapped as user
     * 0, so "A1-22" maps ID A1 and account 22. Every call maps again from the current spinner
     * position.
     */
    private UserInfo getSelectedUser() {
        String user[] = group.getUserAccount(activity, 0)[((Spinner) orderView.findViewById(R.id.Spinner_Account)).getSelectedItemPosition()].toString().split("-");
        group.mapUser(0, user[0], user[1]);
        return group.getMapUserInfo();
    }

    /**
     * Detaching and attaching makes the framework run onCreateView again with the current field
     * values.
     */
    private void refreshView() {
        getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }

    private void resetScreen() {
        // With KEEP_ORDER the form is cleared (CLEAR_DATA) for another order. Otherwise the screen
        // is left.
        if (this.accInfo.isKEEP_ORDER())
            handler.sendEmptyMessage(CLEAR_DATA);
        else
            activity.onBackPressed();
    }

    /**
     * Rounds at 10^point: type 0 rounds down, 1 rounds half up, 2 rounds up, and any other value
     * leaves the number unchanged. For 1234.5 at point 1 the results are 1230, 1230 and 1240
     * (123.45 truncates to 123, and so does 123.95).
     */
    private double round(double value, int type, int point) {
        int tmp = (int) Math.pow(10, point);
        double rtnValue = value / tmp;

        switch (type) {
            case 0: // round down
                rtnValue = (int) rtnValue * tmp;
                break;
            case 1: // round off
                rtnValue = (int) (rtnValue + 0.5) * tmp;
                break;
            case 2: // round up
                int up = (int) rtnValue;
                if (up == rtnValue)
                    rtnValue = up * tmp;
                else
                    rtnValue = (up + 1) * tmp;
                break;
            default: // not round
                rtnValue = value;
                break;
        }

        return rtnValue;
    }

    /**
     * Captures order type, side, payment and quantity so that SwitchViewData or SetDataView can
     * apply them again after the new quote.
     */
    private void saveSwitchData() {
        if (((RadioGroup) orderView.findViewById(R.id.RadioGroup04)).getCheckedRadioButtonId() == R.id.RB_Normal) {
            orderType = 0;
        } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup04)).getCheckedRadioButtonId() == R.id.RB_After) {
            orderType = 1;
        } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup04)).getCheckedRadioButtonId() == R.id.RB_Share) {
            orderType = 2;
        }

        if (((RadioGroup) orderView.findViewById(R.id.RadioGroup01)).getCheckedRadioButtonId() == R.id.RB_BUY) {
            buyorsell = 0;
        } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup01)).getCheckedRadioButtonId() == R.id.RB_SELL) {
            buyorsell = 1;
        }

        if (orderView.findViewById(R.id.RadioGroup03) != null) {
            if (((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).getCheckedRadioButtonId() == R.id.RB_PayAll) {
                payType = 0;
            } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).getCheckedRadioButtonId() == R.id.RB_PayLoan) {
                payType = 1;
            } else if (((RadioGroup) orderView.findViewById(R.id.RadioGroup03)).getCheckedRadioButtonId() == R.id.RB_PayTicket) {
                payType = 2;
            }
        }
        unitNumber = ((EditText) orderView.findViewById(R.id.ET_UNIT)).getText().toString();
    }

    /**
     * Normal order, cash payment and sell must all be checked.
     */
    private boolean isSellDayTradeCheckBoxVisible() {
        return ((RadioButton) orderView.findViewById(R.id.RB_Normal)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.RB_PayAll)).isChecked()
                && ((RadioButton) orderView.findViewById(R.id.RB_SELL)).isChecked();
    }

    /**
     * When the box is to be shown and the product forces first sells, it stays hidden but gets
     * checked, so its listener sets SFBA. Hiding the box always unchecks it.
     */
    private void setSellDayTradeCheckVisible(boolean isShow) {
        View cb_Layout = orderView.findViewById(R.id.CKB_FirstSell_layout);

        if (cb_Layout != null && cb_fstsell != null) {

            if (isShow) {

                if (accInfo.getForceFirstSellFlag() == true) {
                    cb_Layout.setVisibility(View.GONE);
                    cb_fstsell.setChecked(true);
                    isSellDayTrade = true;
                } else {
                    cb_Layout.setVisibility(View.VISIBLE);
                }

            } else {
                cb_Layout.setVisibility(View.GONE);
                cb_fstsell.setChecked(false);
                isSellDayTrade = false;
            }

        }
    }

    /**
     * Called on every price or quantity edit and on side or payment changes; the loanbuy and
     * marginsell values set here drive estimateCost.
     */
    private void setEstimate() {
        if (accInfo.isEstimateCost) {
            loanbuy = ((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_BUY)).isChecked();
            marginsell = ((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).isChecked() && ((RadioButton) orderView.findViewById(R.id.RB_SELL)).isChecked();
            orderView.findViewById(R.id.TV_Estimate).setVisibility(View.VISIBLE);
            orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.VISIBLE);
            ((TextView) orderView.findViewById(R.id.TV_Estimate)).setText(ACCInfo.getMessage("ESTIMATE_COST"));

            String estimateCost = "" + estimateCost();

            if (estimateCost.contains("E")) {

                // Expands the mantissa by padding its decimals with zeros up to the exponent.
                // "1.2345E7" becomes "1" and "2345", gets 3 zeros, and gives "12345000". With more
                // decimals than the exponent, the decimal point is moved right instead.
                String[] estimateCosts = estimateCost.split("E");
                String[] cost = estimateCosts[0].split("\\.");
                int submount = cost[1].length();

                if (submount < Integer.parseInt(estimateCosts[1])) {
                    for (int i = 0; i < Integer.parseInt(estimateCosts[1]) - submount; i++) {
                        cost[1] = cost[1] + "0";
                    }
                } else if (submount > Integer.parseInt(estimateCosts[1])) {
                    int exp = Integer.parseInt(estimateCosts[1]);
                    cost[1] = cost[1].substring(0, exp) + "." + cost[1].substring(exp);
                }

                estimateCost = cost[0] + cost[1];
            }

            // thousands separators, unless financing or short selling is stopped
            if ((!loanbuy || !stop_finance) && (!marginsell || !stop_bearish)) {
                // Grouping drops the decimals, so 51234.5 becomes 51,234. It is skipped for a
                // margin buy with financing stopped or a short sell with short selling stopped,
                // where the text may be a message.
                String temp = "", end = estimateCost.split("\\.")[0];
                while (end.length() > 3) {
                    temp = "," + end.substring(end.length() - 3) + temp;
                    end = end.substring(0, end.length() - 3);
                }
                temp = end + temp;
                estimateCost = temp;
            }

            ((TextView) orderView.findViewById(R.id.TV_Estimate_Cost)).setText(estimateCost);
        } else {
            if (orderView.findViewById(R.id.TV_Estimate) != null || orderView.findViewById(R.id.TV_Estimate_Cost) != null) {
                orderView.findViewById(R.id.TV_Estimate).setVisibility(View.GONE);
                orderView.findViewById(R.id.TV_Estimate_Cost).setVisibility(View.GONE);
            }
        }
    }

    /**
     * A listener is attached only when the reply has HTML. setLoanInfoText removes listeners, so
     * this must run after it, as it does in showLoanInfo.
     */
    private void setupLoanInfoTextOnClickListener(final Hashtable<String, String> loanInfo, final boolean isForecFirstSell) {
        TextView loanInfoText = (TextView) orderView.findViewById(R.id.TV_Loan);

        if (loanInfo.get("HTML") != null && !loanInfo.get("HTML").equals(""))
            loanInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryLoanData(isForecFirstSell);
                }
            });
    }

    /**
     * Null or blank text hides the loan line; anything else is shown. Either way the click
     * listener is removed.
     */
    private void setLoanInfoText(String txt) {
        TextView loanInfoText = (TextView) orderView.findViewById(R.id.TV_Loan);

        if (txt == null || txt.trim().equals("")) {
            loanInfoText.setText("");
            loanInfoText.setOnClickListener(null);
            loanInfoText.setVisibility(View.GONE);
        } else {
            loanInfoText.setText(txt);
            loanInfoText.setOnClickListener(null);
            loanInfoText.setVisibility(View.VISIBLE);
        }

        loanInfoText.requestLayout();
    }

    /**
     * The price is red when above the compared price, dark green when below and orange when equal;
     * a missing or zero price shows "--" in orange and gets no tap handler. For example, a
     * previous close of 50 and a price of 51 gives red. Numbers that fail to parse count as 0.
     */
    private void setPriceColorAndTextAttribute(TextView textView, String comparedPrice, String price) {
        float comparedPriceFloat = 0, priceFloat = 0;

        try {
            if (comparedPrice == null || comparedPrice.equals("") || comparedPrice.equals("0"))
                comparedPriceFloat = 0;
            else
                comparedPriceFloat = Float.parseFloat(comparedPrice);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (price == null || price.equals("") || price.equals("0")) {
            textView.setTextColor(0xffffa500);
            textView.setText("--");
        } else {
            try {
                priceFloat = Float.parseFloat(price);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (comparedPriceFloat < priceFloat)
                textView.setTextColor(0xffff0000);
            else if (comparedPriceFloat > priceFloat)
                textView.setTextColor(0xff006600);
            else
                textView.setTextColor(0xffffa500);

            textView.setText(price);
            textView.setOnClickListener(price_touch);
        }
    }

    /**
     * Uses SIMPLE from the data when no text is given. For one product ID, the text is split at
     * the first "(" into the loan text and the time row, so "X(10:30)" shows X and (10:30).
     */
    private void showLoanInfo(final Hashtable<String, String> newLoanData,
                              final boolean isLoanTextClick,
                              String simple) {
        if(TextUtils.isEmpty(simple)){
            simple = newLoanData.get("SIMPLE");
        }
        if(accInfo.getTPProdID().equals("GCSC")){
            //調整欄位順序
            ((LinearLayout)TV_LoanTime.getParent()).setVisibility(View.VISIBLE);
            if (simple.indexOf("(") > -1) {
                setLoanInfoText(simple.substring(0, simple.indexOf("(")));
                TV_LoanTime.setText(simple.substring(simple.indexOf("("),simple.length()));
            } else {
                setLoanInfoText(simple);
            }
        }else{
            setLoanInfoText(simple);
        }
        setupLoanInfoTextOnClickListener(newLoanData, isLoanTextClick);
    }

    /**
     * The dialog is posted to the UI thread, so this can be called from callback.
     */
    private void showSimpleAlertDialog(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showSimpleAlertDialog(activity, message).show();
            }
        });
    }

    /**
     * One Toast is reused, so a new message replaces the one being shown.
     */
    private void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(toast == null){
                    toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                }else{
                    toast.setText(message);
                }
                toast.show();
            }
        });
    }

    /**
     * True only when the SHOW_STOCK_MSG finance item exists and its first value is Y.
     */
    private boolean show_stock_msg(){
        return true == TPLib.TLHelper.containsFinanceItemKey("SHOW_STOCK_MSG") && ((String[]) TPLib.TLHelper.getFinanceItem("SHOW_STOCK_MSG"))[0].equals("Y");
    }

    /**
     * Turns a tag into a price: #9 becomes the up limit, #1 the down limit, and #3 and #5 the
     * previous close. Other text, and any text while no quote is loaded, is returned unchanged.
     */
    private String transcodingOfPrice(String str){
        if(stk == null){
            return str;
        }
        if(str.equals("")){
            return str;
        }
        if(str.equals("#9")||str.equals("#1")||str.equals("#3")||str.equals("#5")){
            if(str.equals("#9")){
                str=stk.upPrice;
            }else if(str.equals("#1")){
                str=stk.downPrice;
            }else if(str.equals("#3")||str.equals("#5")){
                str=stk.yClose;
            }
        }else{
            return str;
        }
        return str;
    }

    /**
     * Handles every reply for which this fragment was passed as callback: W3007 loan data, W4001
     * warnings, other W order replies and, for anything else, the quote reply.
     */
    @Override
    public void callback(TelegramData telegramData) {
        stopProgressDialog();
        TPParse parser = new TPParse();
        TPTelegramData tpTelegramData = parser.parseTelegram(activity,telegramData);
        if(telegramData.gatewayCode == 0){
            STKItemArray stks;
			if(telegramData.peterCode == 0){
				if(tpTelegramData.parse_funcID.equals("W3007")){
                    // A reply whose check code differs from the stored one clears the stored code
                    // and shows the error dialog. The screen is then closed unless the reply is
                    // W3007 or the product ID is the excluded one.
                    if (!TextUtils.isEmpty(tpTelegramData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                        if (!tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                            accInfo.ServerCHKCODE = "";//初始化ServerCHKCODE
                            isOrdering = false;
                            handler.sendEmptyMessage(18);
                            isW3007QuerySending = false;
                            if ((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")) {
                                activity.onBackPressed();
                            }
                            return;
                        }
                    }
                    isW3007QuerySending = false;
                    // With type 3007 set to 3 and the sell day-trade box checked, the reply fills
                    // loanData_fstSell instead of loanData and goes to GET_LOAN_FSTSELL, so the
                    // estimate fields below are left as they were.
                    if( param.getType3007() == 3 && isSellDayTradeCheckBoxChecked()) {
                        loanData_fstSell = (Hashtable<String, String>) tpTelegramData.tp;
                        handler.sendEmptyMessage(GET_LOAN_FSTSELL);
                    }else{
                        loanData = (Hashtable<String, String>) tpTelegramData.tp;
                        // Estimates need percentages, so a missing FINANCE or BEARISH sets the
                        // matching stop flag. STOP_FINANCE and STOP_BEARISH then set the flags (an
                        // absent key means false), and a SIMPLE text containing 查無資券 stops both.
                        if(accInfo.isEstimateCost) {
                            if (loanData.get("FINANCE") != null && !loanData.get("FINANCE").equals("")) {
                                loan_percent = Double.parseDouble(loanData.get("FINANCE"));
                            } else {
                                stop_finance = true;
                            }
                            if (loanData.get("BEARISH") != null && !loanData.get("BEARISH").equals("")) {
                                margin_percent = Double.parseDouble(loanData.get("BEARISH"));
                            } else {
                                stop_bearish = true;
                            }
                            if (loanData.get("STOP_FINANCE") != null) {
                                stop_finance = loanData.get("STOP_FINANCE").contains("Y");
                            } else {
                                stop_finance = false;
                            }

                            if (loanData.get("STOP_BEARISH") != null) {
                                stop_bearish = loanData.get("STOP_BEARISH").contains("Y");
                            } else {
                                stop_bearish = false;
                            }

                            if (loanData.get("SIMPLE") != null && loanData.get("SIMPLE").contains("查無資券")) {
                                stop_finance = true;
                                stop_bearish = true;
                            }
                        }
                        // Button-driven queries go to the dialog; all others redraw the inline
                        // text.
                        if (isQuery) {
                            handler.sendEmptyMessage(QUERY_LOAN);
                        } else {
                            handler.sendEmptyMessage(GET_LOAN);
                        }
                    }
				}else if(tpTelegramData.parse_funcID.equals("W4001")){
				    //交易警示股票
                    if (!TextUtils.isEmpty(tpTelegramData.checkCode) && !TextUtils.isEmpty(accInfo.ServerCHKCODE)) {
                        if (!tpTelegramData.checkCode.equals(accInfo.ServerCHKCODE)) {
                            accInfo.ServerCHKCODE = "";//初始化ServerCHKCODE
                            handler.sendEmptyMessage(18);
                            isOrdering = false;
                            if ((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")) {
                                activity.onBackPressed();
                            }
                            return;
                        }
                    }
                    TradeWarningTable = (Hashtable<String, String>)tpTelegramData.tp;
					handler.sendEmptyMessage(GET_TRADEWARNING);
				}else if(tpTelegramData.parse_funcID.startsWith("W")){//下單回文
                    AccountsObject accountsObject = (AccountsObject) tpTelegramData.tp;
                    isOrdering = false;
                    isComfirm = false;
                    if(accountsObject.getMSG() != null){
                        if(isORDER){
                            OMSG = accountsObject.getMSG();
                            handler.sendEmptyMessage(QUERY_ORDER);
                        }else{
                            showSimpleAlertDialog(accountsObject.getMSG());
                            resetScreen();
                        }

                    }else if(accountsObject.getDLG() != null){
                        DLG = accountsObject.getDLG();
                        handler.sendMessage(handler.obtainMessage(RESEND, accountsObject));
                    }else if(!TextUtils.isEmpty(accountsObject.getHTML())){
                        handler.sendMessage(handler.obtainMessage(SHOW_HTML_DIALOG, accountsObject.getHTML()));
                        resetScreen();
                    }else{
                        showSimpleAlertDialog(ACCInfo.getMessage("O_DONE"));
                        resetScreen();
                    }
                }else{            //詢價回文
					// Quote reply; only the first item is used. In OSS mode the previous market is
					// kept so that SwitchViewData can compare the two.
					stks = ParserTelegram.parseSTK(
							ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(telegramData.content));
                    if (stks != null && stks.list.size() > 0) {
                        if(isOSS && stk!=null){
                            oldmaraket = stk.marketType;
                        }
						stk = stks.list.get(0);
                        if(stk.error==null) {
                            if(stk.alarmProductExplain!=null)
                                isAlert = true;

                            // tradeWarningFlag follows the LST4001 table for each new quote.
                            if(TPParameters.getInstance().getLST4001() != null && TPParameters.getInstance().getLST4001().containsKey(stk.marketType)) {
                                tradeWarningFlag = true;
                            }else {
                                tradeWarningFlag = false;
                            }

                            // Type ZZ, or a missing market or type, is rejected and the screen
                            // closes.
                            if (stk.marketType != null && stk.type != null && !stk.type.equals("ZZ")) {
                                isEmergingStock = isRTYPE();
                                isShowMargin = isShowMargin();

                                // Only markets in the trade list can be ordered; any other market
                                // closes the screen.
                                if (param.getTradeList().contains(stk.marketType)) {
                                    Message message = new Message();
                                    message.what = HANDLE_ORDER_PUSH;
                                    message.obj = stk.code;
                                    handler.sendMessage(message);
                                    // HANDLE_ORDER_PUSH carrying the code is queued before
                                    // SWITCH_ITEM or GET_VIEW, so it is handled first on the
                                    // same handler.
                                    if (CheckSwitch()) {
                                        handler.sendEmptyMessage(SWITCH_ITEM);
                                    } else {
                                        handler.sendEmptyMessage(GET_VIEW);
                                    }
                                } else {
                                    showSimpleAlertDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                    activity.onBackPressed();
                                }
                                // This stop check runs only when the trade list check has not
                                // already closed the screen.
                                if (param.getTradeList().contains(stk.marketType) && accInfo.getORDER_STOP_MARKETTYPE() != null && AccountUtility.Check_Order_Stop(stk.marketType + stk.type)) {
                                    showSimpleAlertDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                    activity.onBackPressed();
                                }

                                // Loan look-ups run only for non-emerging stocks: GET_LOAN_SWITCH
                                // for 3007 type 2, and either GET_MARGIN_SWITCH or, with
                                // SHOW_STOCK_MSG, QUERY_W3007.
                                if (!isEmergingStock) {
                                    handler.sendEmptyMessage(GET_LOAN_SWITCH);
                                }

                                // Emerging stocks get neither GET_MARGIN_SWITCH nor
                                // QUERY_W3007.
                                if (isShowMargin && !isEmergingStock) {
                                    handler.sendEmptyMessage(GET_MARGIN_SWITCH);
                                } else {
                                    if (!isEmergingStock && show_stock_msg()) {
                                        handler.sendEmptyMessage(QUERY_W3007);
                                    }
                                }
                            } else {
                                showSimpleAlertDialog(ACCInfo.getMessage("O_STOCK_UNAVAILBLE"));
                                activity.onBackPressed();
                            }
                        }else{
                            showSimpleAlertDialog(stk.error);
                            stopProgressDialog();
                        }
					} else {
						showSimpleAlertDialog("查無此商品!");
						activity.onBackPressed();
					}
				}
			}else{		//失敗
				// A request failure clears isOrdering and closes the screen, except for W3007
				// replies and one product ID.
				isOrdering = false;
				showSimpleAlertDialog(tpTelegramData.message);
                if((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")){
                    activity.onBackPressed();
                }
			}
		}else{//error
			isOrdering = false;
			showSimpleAlertDialog(tpTelegramData.message);
            if((tpTelegramData.funcID == null || !tpTelegramData.funcID.equals("W3007")) && !accInfo.getTPProdID().equals("FTSI")){
                activity.onBackPressed();
            }
		}
		// Dismisses whatever progress dialog is showing one second after any reply.
		handler.sendEmptyMessageDelayed(STOP_PROGRESS, 1000);
	}

	/**
	 * A timeout clears the W3007 guard and the progress dialog and leaves the order flags
	 * unchanged.
	 */
	@Override
	public void callbackTimeout() {
        isW3007QuerySending = false;
		stopProgressDialog();
		showSimpleAlertDialog("伺服器回應逾時,請重新確認您設定的股票。");
	}

	//密碼輸入框，按住眼睛圖示時顯示明碼
	public View createLayoutShowPW(){
		View view = localInflater.inflate(R.layout.et_show_mp_eye, null);
		ImageView v=(ImageView)view.findViewById(R.id.imv_show_mp);
		final EditText editText =(EditText)view.findViewById(R.id.et_show_mp);
		// Pressing down shows the text and lifting hides it again; the cursor position is restored
		// after each change, and the touch is consumed.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int x=editText.getSelectionStart();
				if(arg1.getAction()==MotionEvent.ACTION_DOWN){
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}else if(arg1.getAction()==MotionEvent.ACTION_UP){
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				editText.setSelection(x);
				return true;
			}
		});
		return view;
	}

    /**
     * Estimated order cost from ti, truncated to a whole number.
     */
    public String getCostPrice() {

        View view = orderView;

        double cost;

        // Tags map to prices: #1 to the down limit, #5 to the previous close, #9 to the up limit,
        // and #3 to the deal price, or to the previous close when there is no deal.
        if (ti.getPrice().equals("#1")) {
            cost = Double.parseDouble(stk.downPrice);
        } else if (ti.getPrice().equals("#3")) {
            if (!stk.deal.equals("0") && !stk.deal.equals("")) {
                cost = Double.parseDouble(stk.deal);
            } else {
                cost = Double.parseDouble(stk.yClose);
            }
        } else if (ti.getPrice().equals("#5")) {
            cost = Double.parseDouble(stk.yClose);
        } else if (ti.getPrice().equals("#9")) {
            cost = Double.parseDouble(stk.upPrice);
        } else {
            cost = Double.parseDouble(ti.getPrice());
        }

        int unit;
        // In shares, price times volume; in lots, price times volume times the lot unit, e.g. 50 ×
        // 2 lots × 1000 = 100000. With OUNIT 0 the volume is already in shares, so no lot unit is
        // applied.
        if (((RadioButton) view.findViewById(R.id.RB_Share)).isChecked()) {
            unit = Integer.parseInt(ti.getVol());
        } else {
            cost = cost * Integer.parseInt(ti.getVol());
            unit = TPParameters.getInstance().getOUNIT() == 0 ? 1 : Integer.valueOf(stk.unit);
        }

        cost = cost * unit;

        return String.valueOf((int) (cost));
    }

    /**
     * Sets up the shared singletons, reads the order data and starts the quote request, or asks
     * for a code when none was passed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        accInfo = ACCInfo.getInstance();
        group = UserGroup.getInstance();
        param = TPParameters.getInstance();
        TPLib = TPLibAdapter.getInstance(activity);
        // Saved state takes precedence over the configuration bundle; a null array means no preset
        // stock.
        if (savedInstanceState != null) {
            data = savedInstanceState.getStringArray("SODATA");
        } else {
            //為了把外面的資訊帶進來
            data = configBundle.getStringArray("SODATA");
        }
        // With more than one display mode, the inflater is themed with the classic trade style;
        // every layout in this class is inflated through it.
        if (CommonInfo.showMultiMode.length > 1) {
            ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.DratetoClassicTradeTheme); // Additional Styles you wish to override
            localInflater = LayoutInflater.from(activity).cloneInContext(cw);
        } else {
            localInflater = LayoutInflater.from(activity);
        }

        // A leftover observer registration is removed; PushStock adds it again after the quote
        // arrives.
        if(NetworkManager.getInstance().hasObserver(this)){
            NetworkManager.getInstance().removeObserver(this);
        }

        // accindex is the stored selected account for user 0, and onCreateView puts it back into
        // the spinner.
        accindex = group.getSelectedAccountIndex(activity, 0);

        isEmergingStock = false;

        if(group.getUserAccount(0) != null){

            // Order box settings are used when the product enables them and FORCE_DISABLE_ORDERBOX
            // is not Y. Without data, the search dialog opens unless the order box is on or the
            // product hides the input.
            if(param.isOpenTrade()){
                if(accInfo.getORDER_SETUP_FLAG() && !configProperties.getProperty("FORCE_DISABLE_ORDERBOX", "N").equals("Y")){
                    isOSS = true;
                    oss = new OrderBoxV2(activity, accInfo.getTPProdID());
                }
                if(data == null ){
                    if(!isOSS && !accInfo.getSTOCK_HIDE_INPUT()){
                        openInputDialog();
                    }
                }else{
                    getStockData(data[IDCODE]);
                }
            }else{
                showSimpleAlertDialog(ACCInfo.getMessage("O_UNAVAILBLE"));
            }

        }else{
            showSimpleAlertDialog(ACCInfo.getMessage("NO_ACCOUNT_ERROR_MESSAGE"));
            getFragmentManager().popBackStack();
        }
    }

	/**
	 * Inflates the layout for the device size and the stock kind, then wires every control.
	 * isEmergingStock is only known after a quote, so the first build uses the normal layout, and
	 * the GET_VIEW rebuild may switch to the emerging one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (isPad()) {
			if (isEmergingStock) { // 興櫃與一般tag, layout不同
				orderView = localInflater.inflate(R.layout.pad_order_em,
						container, false);
			} else {
				orderView = localInflater.inflate(R.layout.pad_order,
						container, false);
			}
		} else {
			if (isEmergingStock) {
				orderView = localInflater.inflate(R.layout.order_em, container,
						false);
			} else {
				orderView = localInflater.inflate(R.layout.order, container,
						false);
			}
		}

		// For one product ID outside the telecom build type, three shortcut buttons open function
		// lists.
		if (accInfo.getTPProdID().equals("KGI")
				&& CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(
					View.VISIBLE);
			((Button) orderView.findViewById(R.id.Btn_Account_entrust))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AccountDetailHelper.create(
									(IFunction) StockOrder.this.activity)
									.doFuncCommand("Btn_Account_entrust",
											"LIST");
						}
					});
			((Button) orderView.findViewById(R.id.Btn_Account_deal))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AccountDetailHelper.create(
									(IFunction) StockOrder.this.activity)
									.doFuncCommand("Btn_Account_deal", "LIST");
						}
					});
			((Button) orderView.findViewById(R.id.Btn_Account_modify))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AccountDetailHelper.create(
									(IFunction) StockOrder.this.activity)
									.doFuncCommand("Btn_Account_modify",
											"LIST");
						}
					});
		}
		getActionBarCompat().hide();
		ShowBottomMenu(false);

		// 多券商時標題顯示券商名稱
		if (accInfo.isMultiSecurities()) {
			String secName_string = accInfo.getSecuritiesName();
			((TextView) orderView.findViewById(R.id.TV_StockTitle))
					.setText(secName_string + "交易功能");
		}

		// The spinner lists user 0's account names, and accindex restores the last selection after
		// a rebuild.
		ArrayAdapter<String> adapter = isPad()? new ArrayAdapter<String>(this.activity,R.layout.spinner_textview_pad, this.group.getUserAccountName(this.activity, 0))
																 :new ArrayAdapter<String>(this.activity,R.layout.spinner_textview, this.group.getUserAccountName(this.activity, 0));
		adapter.setDropDownViewResource(isPad()?R.layout.spinner_drop_textview_pad:R.layout.spinner_drop_textview);

		((Spinner)this.orderView.findViewById(R.id.Spinner_Account)).setAdapter(adapter);
		((Spinner)this.orderView.findViewById(R.id.Spinner_Account)).setSelection(this.accindex);
		((Spinner)this.orderView.findViewById(R.id.Spinner_Account)).setOnItemSelectedListener(this.listen_accselect);


		((TextView) this.orderView.findViewById(R.id.TV_Stock))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						StockOrder.this.openInputDialog();
					}
				});
		// The listener keeps isSellDayTrade and SFBA in step with the box.
		this.cb_fstsell = ((CheckBox) this.orderView
				.findViewById(R.id.CKB_FirstSell));

		if (cb_fstsell != null) {
			this.cb_fstsell.setText(ACCInfo
					.getMessage("STOCK_ORDER_FIRST_SELL"));
			this.cb_fstsell
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton paramAnonymousCompoundButton,
								boolean paramAnonymousBoolean) {
							isSellDayTrade = paramAnonymousBoolean;
							if (paramAnonymousBoolean)
								StockOrder.this.SFBA = true;
							else {
								StockOrder.this.SFBA = false;
							}
							// The first-sell loan query runs only when getTrade3007() is 1 and
							// getType3007() is 3. The first-sell data is fetched once; later
							// checks reuse loanData_fstSell and only post GET_LOAN_FSTSELL to redraw it.
							if (param.getTrade3007() == 1) {
								if ((param.getType3007() == 3)) {
									if (paramAnonymousCompoundButton.isShown()
											&& paramAnonymousBoolean) {
										if (loanData_fstSell == null) {
											Query3007("0", "3");
										} else {
											handler.sendEmptyMessage(GET_LOAN_FSTSELL);
										}
									} else {
										if ((null != TV_LoanTime)
												&& (TV_LoanTime
														.getVisibility() == View.VISIBLE)) {
											((LinearLayout) (StockOrder.this.TV_LoanTime
													.getParent()))
													.setVisibility(View.GONE);
										}
										setLoanInfoText(null);
									}
								}
							}
						}
					});
		}
		((Button) this.orderView.findViewById(R.id.But_Change))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						StockOrder.this.openInputDialog();
					}
				});
		((RadioGroup) this.orderView.findViewById(R.id.RadioGroup01))
				.setOnCheckedChangeListener(this.rg_BS);
		// With order box result 3 flag 0 on, margin type 1 turns the query button on, 2 turns it
		// off, and 3 turns it off but shows margin details inline.
		if (this.oss != null) {
			if (this.oss.isEnableResult3(0)) {
				if (checkMarginType() == 1) {
					(this.accInfo).setSMFLAG(true);
					this.isShowMargin = false;
				} else if (checkMarginType() == 2) {
					(this.accInfo).setSMFLAG(false);
					this.isShowMargin = false;
				} else if (checkMarginType() == 3) // 顯示XX後, 不顯示可否
				{
					(this.accInfo).setSMFLAG(false);
					this.isShowMargin = true;
				}
			}
		}
		// The query button appears only with SMFLAG. Query mode starts on, except in Trade3007
		// mode 2, where the button turns it on at click time.
		if ((this.accInfo).getSMFLAG()) {
			this.isQuery = true;

			if (this.param.getTrade3007() == 2) {
				this.isQuery = false;
			}

			Button button = (Button) this.orderView
					.findViewById(R.id.But_QuerySM);
			if (button != null) {
				// 顯示融資融券條件
				button.setText(ACCInfo.getMessage("STOCK_ORDER_SM_BUTTON"));
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(this.rg_Loan_query);
			}
		} else {
			this.isQuery = false;
			Button button = (Button) this.orderView
					.findViewById(R.id.But_QuerySM);
			if (button != null) {
				button.setVisibility(View.GONE);
			}
		}

		if ((this.accInfo).getTPProdID().equals("TISC")) {
			// 把數量改成 "張",這部份要再判斷所有產品的情況
			((TextView) this.orderView.findViewById(R.id.TV_Unit))
					.setText("張");
		}

		// isORDER sends order reply messages to JumpOrder. TV_LoanTime is set only for one product
		// ID; elsewhere it stays null and the time-row code is skipped.
		this.isORDER = (this.accInfo).getTPProdID().equals("SLS");
		if ((this.accInfo).getTPProdID().equals("GCSC")) {
			this.TV_LoanTime = ((TextView) this.orderView
					.findViewById(R.id.TV_LoanTime));
		}
		((RadioGroup) this.orderView.findViewById(R.id.RadioGroup04))
				.setOnCheckedChangeListener(this.rg_Loan2);
		this.etPrice = ((EditText) this.orderView.findViewById(R.id.ET_Price));
		// Every keystroke in the price field recalculates the estimate.
		this.etPrice.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable paramAnonymousEditable) {
			}

			public void beforeTextChanged(CharSequence paramAnonymousCharSequence,
					int paramAnonymousInt1, int paramAnonymousInt2,
					int paramAnonymousInt3) {
			}

			public void onTextChanged(CharSequence paramAnonymousCharSequence,
					int paramAnonymousInt1, int paramAnonymousInt2,
					int paramAnonymousInt3) {
				StockOrder.this.setEstimate();
			}
		});
		this.etPrice.setImeOptions(EditorInfo.IME_ACTION_DONE);
		((ImageView) this.orderView.findViewById(R.id.Price_Dec))
				.setOnClickListener(new View.OnClickListener() {
					// Down button: sets step-down mode and replaces the price with measurePrice's
					// result, so 12.00 becomes 11.95 in a 0.05 band, and the price stays the same
					// when no band matches. The after-hours text and an empty field are ignored.
					public void onClick(View paramAnonymousView) {
						if ((!StockOrder.this.etPrice.getText().toString()
								.equals("定價"))
								&& (!StockOrder.this.etPrice.getText()
										.toString().trim().equals(""))) {
							StockOrder.this.priceScaleType = 2;
							String str = StockOrder.this
									.measurePrice(StockOrder.this.etPrice
											.getText().toString());
							StockOrder.this.etPrice.setText(str);
							StockOrder.this.etPrice.setTag("M1");
						}
					}
				});
		((ImageView) this.orderView.findViewById(R.id.Price_In))
				.setOnClickListener(new View.OnClickListener() {
					// Up button, the mirror of the down button: 12.00 becomes 12.05 in a 0.05
					// band.
					public void onClick(View paramAnonymousView) {
						if ((!StockOrder.this.etPrice.getText().toString()
								.equals("定價"))
								&& (!StockOrder.this.etPrice.getText()
										.toString().trim().equals(""))) {
							StockOrder.this.priceScaleType = 1;
							String str = StockOrder.this
									.measurePrice(StockOrder.this.etPrice
											.getText().toString());
							StockOrder.this.etPrice.setText(str);
							StockOrder.this.etPrice.setTag("M1");
						}
					}
				});
		// The step buttons appear only when a price scale table is loaded.
		if ((ACCInfo.PriceScale.size() > 0) && (ACCInfo.PriceScale != null)) {
			((ImageView) this.orderView.findViewById(R.id.Price_Dec))
					.setVisibility(View.VISIBLE);
			((ImageView) this.orderView.findViewById(R.id.Price_In))
					.setVisibility(View.VISIBLE);
		} else {
			((ImageView) this.orderView.findViewById(R.id.Price_Dec))
					.setVisibility(View.GONE);
			((ImageView) this.orderView.findViewById(R.id.Price_In))
					.setVisibility(View.GONE);
		}
		((EditText) this.orderView.findViewById(R.id.ET_UNIT))
				.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable paramAnonymousEditable) {
					}

					public void beforeTextChanged(
							CharSequence paramAnonymousCharSequence,
							int paramAnonymousInt1, int paramAnonymousInt2,
							int paramAnonymousInt3) {
					}

					public void onTextChanged(
							CharSequence paramAnonymousCharSequence,
							int paramAnonymousInt1, int paramAnonymousInt2,
							int paramAnonymousInt3) {
						StockOrder.this.setEstimate();
					}
				});
		((ImageView) this.orderView.findViewById(R.id.IV_DEC))
				.setOnClickListener(new View.OnClickListener() {
					// Quantity minus: an empty field, or a value of 1 or less, gives 1, and any
					// other value goes down by one, so the quantity never drops below 1.
					public void onClick(View paramAnonymousView) {
						if (((EditText) StockOrder.this.orderView
								.findViewById(R.id.ET_UNIT)).getText() != null)
							if (((EditText) StockOrder.this.orderView
									.findViewById(R.id.ET_UNIT)).getText()
									.toString().trim().equals(""))
								((EditText) StockOrder.this.orderView
										.findViewById(R.id.ET_UNIT))
										.setText("1");
							else {
								int i = Integer.parseInt(((EditText) StockOrder.this.orderView
										.findViewById(R.id.ET_UNIT))
										.getText().toString());
								if (i <= 1)
									((EditText) StockOrder.this.orderView
											.findViewById(R.id.ET_UNIT))
											.setText("1");
								else {
									((EditText) StockOrder.this.orderView
											.findViewById(R.id.ET_UNIT))
											.setText(String
													.valueOf(i - 1));
								}
							}
					}
				});
		((ImageView) this.orderView.findViewById(R.id.IV_IN))
				.setOnClickListener(new View.OnClickListener() {
					// Quantity plus: an empty field, or a value below 1, gives 1, and any other
					// value goes up by one, so 0 becomes 1 and 5 becomes 6.
					public void onClick(View paramAnonymousView) {
						if (((EditText) StockOrder.this.orderView
								.findViewById(R.id.ET_UNIT)).getText() != null)
							if (((EditText) StockOrder.this.orderView
									.findViewById(R.id.ET_UNIT)).getText()
									.toString().trim().equals(""))
								((EditText) StockOrder.this.orderView
										.findViewById(R.id.ET_UNIT))
										.setText("1");
							else {
								int i = Integer.parseInt(((EditText) StockOrder.this.orderView
										.findViewById(R.id.ET_UNIT))
										.getText().toString());
								if (i < 1)
									((EditText) StockOrder.this.orderView
											.findViewById(R.id.ET_UNIT))
											.setText("1");
								else {
									((EditText) StockOrder.this.orderView
											.findViewById(R.id.ET_UNIT))
											.setText(String
													.valueOf(i + 1));
								}
							}
					}
				});
		((Button) this.orderView.findViewById(R.id.But_Confirm))
				.setOnClickListener(this.btn_comfirm);
		((Button) this.orderView.findViewById(R.id.But_Cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramAnonymousView) {
						StockOrder.this.activity.onBackPressed();
					}
				});

		// The adapter may start with a null stk; SetDataView replaces it once the quote is loaded.
		OrderBestBidAskView bidAskView = (OrderBestBidAskView) orderView
				.findViewById(R.id.order_best_bid_ask_layout);
		bidAskView.setAdapter(new OrderBidAskAdapter(activity, stk));
		bidAskView.getAdapter().setOnPriceClickListener(
				new OrderBidAskAdapter.OnPriceClickListener() {

					@Override
					public void onItemClick(View view, int position,
							OrderBidAskAdapter.BestFiveItem items,
							BidAskAdapter.Type type) {
						if (type == BidAskAdapter.Type.Bid) {
							onBidPriceClick(view);
						} else if (type == BidAskAdapter.Type.Ask) {
							onAskPriceClick(view);
						}
					}
				});

		// A date set before the view existed is applied now through GET_DATA, and the flag is
		// cleared so it runs only once per setting.
		if (isSettingDate) {
			isSettingDate = false;
			handler.sendEmptyMessage(GET_DATA);
		}

		return orderView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back posts CLEAR_ORDER_PUSH before leaving the screen, then consumes the key so the parent
		// does not handle it a second time.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			handler.sendEmptyMessage(CLEAR_ORDER_PUSH);
			activity.onBackPressed();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void pushMessage(String paramString1, String paramString2) {
	}

	@Override
	public void pushAlarm(String paramString1, String paramString2,
			byte[] paramArrayOfByte) {

		// Only the first item of the push packet is looked at. A push for a different code is
		// ignored; a match posts GET_PUSH to refresh.
		STKItem localSTKItem = ParserTelegram
				.parseSTK(ParserTelegram.ParserType.PUSH, paramArrayOfByte).list.get(0);

		// Compares against the current code, so stk must be non-null when a push arrives.
		if (this.stk.code.equals(localSTKItem.code)) {
			this.handler.sendEmptyMessage(GET_PUSH);
		}

	}

	public void setFuncID(int paramInt) {
	}

	/**
	 * Clears syvolQuantity so that checkSYVOL reads the quantity from the new array.
	 */
	public void setData(Object paramObject) {
		this.data = ((String[]) paramObject);
		this.syvolQuantity = "";
	}

	public void setOPType(String paramString) {
		this.OPTYPE = paramString;
	}

	public void setSTKItem(STKItem paramSTKItem) {
		this.stk = paramSTKItem;
	}

	/**
	 * The later setCancelable(false) takes effect, so only the button closes the dialog.
	 */
	public void showAlertDialog(Context context, CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle("提示訊息").setCancelable(true)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface paramAnonymousDialogInterface,
							int paramAnonymousInt) {
						paramAnonymousDialogInterface.cancel();
					}
				}).setCancelable(false);
		AlertDialog localAlertDialog = builder.create();
		localAlertDialog.show();
	}

	/**
	 * Any dialog already showing is dismissed first, so pd tracks at most one.
	 */
	public void showProgressDialog(String string) {
		stopProgressDialog();
		this.pd = new ProgressDialog(this.activity);
		this.pd.setMessage(string);
		this.pd.setIndeterminate(true);
		this.pd.setCancelable(true);
		this.pd.show();
	}

	/**
	 * Writes the warning reply into the confirmation view built by SetupComfirmView: the SIMPLE
	 * HTML into TV_Data4 and, when ALERT is N and HTML is present, a separate dialog.
	 */
	public void showWarningText() {
		if (!TextUtils.isEmpty(this.TradeWarningTable.get("SIMPLE"))) {
			((TextView) this.ComfirmView.findViewById(R.id.TV_Data4))
					.setVisibility(View.VISIBLE);
			((TextView) this.ComfirmView.findViewById(R.id.TV_Data4))
					.setText(Html.fromHtml(this.TradeWarningTable
							.get("SIMPLE")));
		}
		String str1 = this.TradeWarningTable.get("ALERT");
		if ((!TextUtils.isEmpty(str1)) && (str1.equalsIgnoreCase("N"))) {
			String str2 = this.TradeWarningTable.get("HTML");
			if (!TextUtils.isEmpty(str2))
				showAlertDialog(this.activity, Html.fromHtml(str2));
		}
	}

	public void stopProgressDialog() {
		if (this.pd != null) {
			if (this.pd.isShowing())
				this.pd.dismiss();
			this.pd = null;
		}
	}

	/**
	 * Redraws the loan text from a cached reply, then the estimate. From loanData, type 2 shows
	 * SIMPLE plus an ALERT dialog, and margin details show SIMPLE. Otherwise the payment decides:
	 * cash needs STOCK_MSG (without it the text is cleared), loan prefers FINANCING_MSG and ticket
	 * prefers SECURITIESLOAN_MSG, both falling back to SIMPLE, and no payment choice clears the
	 * text. From loanData_fstSell, text shows only with type 3 and the box checked.
	 */
	private void changeLoanData(boolean firstSell) {
        // The time row is hidden first; showLoanInfo makes it visible again when needed.
        if ((TV_LoanTime != null)
                && (TV_LoanTime.getVisibility() == View.VISIBLE)) {
            ((LinearLayout) TV_LoanTime.getParent())
                    .setVisibility(View.GONE);
        }
        if (!firstSell && loanData != null) {
            String loanMsg = loanData.get("SIMPLE");
            if (param.getType3007() == 2) {
                showLoanInfo(loanData, firstSell, loanMsg);
                String alert = loanData.get("ALERT");
                if (alert != null && !alert.equals("")) {
                    WebView web = new DratetoWebView(activity);
                    web.loadDataWithBaseURL(
                            "about:blank",
                            "<html>" + this.ReadCSS() + alert + "</body></html>",
                            "text/html", "utf-8", null);
                    new AlertDialog.Builder(this.activity).setTitle("個股狀態提示")
                            .setView(web).setPositiveButton("確定", null).show();
                }
            } else {
                if (isShowMargin) {
                    showLoanInfo(loanData, firstSell, loanMsg);
                } else {
                    if (((RadioButton) this.orderView.findViewById(
                            R.id.RB_PayAll)).isChecked()
                            && loanData.containsKey("STOCK_MSG")) // 全
                    {
                        loanMsg = loanData.get("STOCK_MSG");
                        showLoanInfo(loanData, firstSell, loanMsg);
                    } else if (((RadioButton) this.orderView.findViewById(
                            R.id.RB_PayLoan)).isChecked()) // 資
                    {
                        if (loanData.containsKey("FINANCING_MSG")) {
                            loanMsg = loanData.get("FINANCING_MSG");
                        }
                        showLoanInfo(loanData, firstSell, loanMsg);
                    } else if (((RadioButton) this.orderView.findViewById(
                            R.id.RB_PayTicket)).isChecked()) // 券
                    {
                        if (loanData.containsKey("SECURITIESLOAN_MSG")) {
                            loanMsg = loanData.get("SECURITIESLOAN_MSG");
                        }
                        showLoanInfo(loanData, firstSell, loanMsg);
                    } else {
                        if ((null != TV_LoanTime)
                                && (TV_LoanTime.getVisibility() == View.VISIBLE)) {
                            ((LinearLayout) TV_LoanTime
                                    .getParent())
                                    .setVisibility(View.GONE);
                        }
                        setLoanInfoText(null);
                    }
                }
            }
        } else if (firstSell && loanData_fstSell != null) {
            if (param.getType3007() == 3) {
                if (isSellDayTradeCheckBoxChecked()) {
                    showLoanInfo(loanData_fstSell, firstSell, null);
                } else {
                    if ((null != TV_LoanTime)
                            && (TV_LoanTime.getVisibility() == View.VISIBLE)) {
                        ((LinearLayout) TV_LoanTime
                                .getParent())
                                .setVisibility(View.GONE);
                    }
                    setLoanInfoText(null);
                }
            } else {
                if ((null != TV_LoanTime)
                        && (TV_LoanTime.getVisibility() == View.VISIBLE)) {
                    ((LinearLayout) TV_LoanTime
                            .getParent())
                            .setVisibility(View.GONE);
                }
                setLoanInfoText(null);
            }

        }else {
            setLoanInfoText(null);
        }
		orderView.findViewById(R.id.TV_Loan).postInvalidate();
		setEstimate();
	}

	// 呼叫 3007 (不指定帳號), 查詢送出中則略過
	private void Query3007(String q) {
		// Passes an empty query mode. The queries that need mode 2 or 3 call the two-argument form
		// directly and are not held back by the sending flag.
		if (isW3007QuerySending == false) {
			Query3007(q, "");
		}
	}
}
