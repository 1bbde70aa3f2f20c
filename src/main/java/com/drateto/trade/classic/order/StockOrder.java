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

public class StockOrder extends BaseFragment implements ICallback, IObserver {
	public static final int DEFAULT_VOLUMN = 1;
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
	public static final int IDCODE = 0;
	public static final int UNIT = 2;
	public static final int PRODUCT_TYPE = 3;
	public static final int TRANSACTION_TYPE = 4;
	public static final int PRODUCT_PRICE = 5;
	private static View searchView;
	private View ComfirmView;
	private View orderView = null;
	private boolean isOrdering = false;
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
	private Hashtable<String, String> loanData;
	private Hashtable<String, String> loanData_fstSell;
	private Double loan_percent;
	private boolean loanbuy;
	private Double margin_percent;
	private boolean marginsell;
	private TPParameters param;
	private Toast toast;
	private TextView tv_daytrade;
	private boolean isComfirm = false;
	private String OPTYPE = "";
	private String[] data;
	private STKItem stk;
	private boolean isAlert = false;
	private boolean isQuery = false;
	private ProgressDialog pd = null;
	private String SEC_CODE = "";
	private EditText etPrice;
	private boolean SFBA = false;
	private boolean show_tv_daytrade = false;
	private int priceScaleType = 0;
	private String PriceStatus;
	private boolean isORDER = false;
	private String OMSG = "";
	private String[] PNUM = null;
	private String[] DLG;
	private OrderBoxV2 oss = null;
	private boolean isOSS = false;
	private String idcode_tmp = "";
	private int accindex = 0;
	private int iswitch = 0;
	private String oldmaraket = "";
	private boolean tradeWarningFlag = false;
	private Hashtable<String, String> TradeWarningTable;
	private boolean isShowMargin = false;
	private CertificateUtility caUtility = new CertificateUtility();
	private boolean stop_finance = false;
	private boolean stop_bearish = false;
	private int orderType = -1;
	private int buyorsell = -1;
	private int payType = -1;
	private String unitNumber = "";
	private EditText ET_TPWD = null;
	boolean ctyFlag = false;
	private boolean isW3007QuerySending = false;
	private boolean isSettingDate = false;
	private View.OnClickListener btn_selectsec = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};

	private int currentDelegateType = -1;

	private RadioGroup.OnCheckedChangeListener rg_BS = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.RB_BUY) {
				// Buy and sell get distinct background colours, with PLS using its own sell
				// colour; clearing the group restores white.
				orderView.setBackgroundColor(0xfffee2e3);
				((RadioButton) orderView.findViewById(R.id.RB_BUY)).setChecked(true);
				// The sell day-trade checkbox is only relevant for sell orders, so buy and cleared
				// states hide it.
				setSellDayTradeCheckVisible(false);
			} else if (checkedId == R.id.RB_SELL) {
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

			EditText etPrice = (EditText) orderView.findViewById(R.id.ET_Price);
			// For GCSC, a limit-up or limit-down marker left in the price field is replaced with a
			// normal editable price tagged "M1" when the side changes.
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
			// For TCS any price other than the fixed-price marker is cleared on side change,
			// forcing the user to enter it again.
			if (accInfo.getTPProdID().equals("TCS") && !etPrice.getText().toString().equals("定價")) {
				etPrice.setEnabled(true);
				etPrice.setText("");
				etPrice.setTag(null);
			}
			// The estimate is recomputed after every side change since side and price both feed
			// it.
			setEstimate();
		}
	};

	private boolean isSellDayTrade = false;

	private View.OnClickListener rg_Loan_query = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Mode 1 only queries when isQuery is set; TSS and MEGA always re-query, others reuse
			// loanData via message 4.
			if (param.getTrade3007() == 1 && isQuery) {
				if (accInfo.getTPProdID().equals("TSS") || accInfo.getTPProdID().toUpperCase().equals("MEGA")) {
					Query3007("0");
				} else {
					if (loanData == null) {
						Query3007("0");
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			} else if (param.getTrade3007() == 2) {
				// Mode 2 marks a query as in progress before sending type "2".
				isQuery = true;
				Query3007("2");
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener rg_Loan = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only a newly selected payment type is handled; a cleared group just resets the loan info
			if (checkedId != -1 && currentDelegateType != checkedId) {
				currentDelegateType = checkedId;
			} else {
				// A cleared group (-1) also returns early, after clearing loan text and hiding the
				// day-trade hint.
				if (checkedId == -1) {
					setLoanInfoText(null);
					if (tv_daytrade != null) tv_daytrade.setVisibility(View.GONE);
					displayOrHideSellDayTradeCheckBox();
				}
				return;
			}
			if (checkedId == R.id.RB_PayAll) {
				if (!isShowMargin) {
					if (TV_LoanTime != null && TV_LoanTime.getVisibility() == View.VISIBLE) {
						((LinearLayout) TV_LoanTime.getParent()).setVisibility(View.GONE);
					}
				}
				if (isShowMargin) {
					// Full payment only fetches loan data when the account allows credit and no
					// query is already in progress (isQuery).
					if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()) {
						if (param.getTrade3007() == 1 && param.getType3007() != 2 && !isQuery) {
							Query3007("0");
						}
					}
				}
				if (show_tv_daytrade) {
					if (tv_daytrade != null) {
						tv_daytrade.setVisibility(View.VISIBLE);
					}
				}
				setEstimate();
				if (show_stock_msg()) handler.sendEmptyMessage(1);
			} else if (checkedId == R.id.RB_PayLoan || checkedId == R.id.RB_PayTicket) {
				if (getSelectedUser().getSelectSCUserDetailInfo().isAvailableLoan()) {
					if (param.getTrade3007() == 1 && param.getType3007() != 2 && !isQuery) {
						// Cached loanData is reused via message 1 except for MEGA, which always
						// queries again.
						if (loanData != null
								&& (!accInfo.getTPProdID().toUpperCase().equals("MEGA")))
						{
							handler.sendEmptyMessage(1);
						} else {
							Query3007("0");
						}
					} else if (param.getTrade3007() == 2) {
						// In 3007 mode 2 the query type is "1" here, unlike "0" in mode 1; isQuery
						// is cleared before reusing cached data.
						if (loanData == null) {
							Query3007("1");
						} else {
							isQuery = false;
							handler.sendEmptyMessage(1);
						}
					}
					if (tv_daytrade != null) {
						tv_daytrade.setVisibility(View.GONE);
					}
				} else {
					// An account without credit is reverted to full payment, which re-enters this
					// listener with the RB_PayAll branch.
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

	private RadioGroup.OnCheckedChangeListener rg_Loan2 = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Without a quoted item there is no unit size or price to fill, so the lot change is
			// ignored.
			if (stk == null) {
				return;
			}
			if (isEmergingStock) {
				if (checkedId == R.id.RB_Share) {
					if (isOSS) {
						// The odd-lot default from oss is capped at one less than the board-lot
						// size, so with unit "1000" and a configured default of "1500" the field
						// shows 999; a non-numeric default or unit throws NumberFormatException.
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
				// An odd-lot order forces full payment and greys out both credit options so they
				// cannot be re-selected while shares are chosen.
				if (checkedId == R.id.RB_Share) {
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setTextColor(Color.LTGRAY);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setTextColor(Color.LTGRAY);

					((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setChecked(true);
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

				// The after-hours session locks the price field to the fixed-price marker with tag
				// "#3"; the other branches restore an editable price tagged "M1".
				if (checkedId == R.id.RB_After) {
					((EditText) orderView.findViewById(R.id.ET_Price)).setText("定價");
					((EditText) orderView.findViewById(R.id.ET_Price)).setTextColor(0xffff00ff);
					((EditText) orderView.findViewById(R.id.ET_Price)).setTag("#3");
					((EditText) orderView.findViewById(R.id.ET_Price)).setEnabled(false);
					((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(false);
				} else {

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
					// Market type "06" never gets the price-fetch button enabled, and with a
					// normal lot it also loses the credit and after-hours choices.
					if (!stk.marketType.equals("06")) {
						((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(true);
					} else {
						((Button) orderView.findViewById(R.id.But_GetPrice)).setEnabled(false);
					}
				}

				// For OPTYPE "$SY" every payment type is disabled, overriding whatever the lot
				// choice enabled above.
				if (OPTYPE.equals("$SY")) {
					((RadioButton) orderView.findViewById(R.id.RB_PayAll)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayTicket)).setEnabled(false);
					((RadioButton) orderView.findViewById(R.id.RB_PayLoan)).setEnabled(false);
				}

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
				displayOrHideSellDayTradeCheckBox();
			}
		}
	};
	private boolean isEmergingStock;
}
