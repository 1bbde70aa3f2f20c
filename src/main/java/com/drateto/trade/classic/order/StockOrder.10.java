package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.OrderBoxV2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.DratetoWebView;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import java.util.Hashtable;

public class StockOrder extends BaseFragment implements ICallback,
		IObserver {

	private View orderView = null;

	private boolean isEmergingStock;// 是否為興櫃
	private STKItem stk;
	private String[] data;
	private String OPTYPE = "";
	private ACCInfo accInfo;
	private UserGroup group;
	private LayoutInflater localInflater;
	private boolean isQuery = false;
	private CheckBox cb_fstsell;

	private EditText etPrice;

	private View ComfirmView;

	private boolean SFBA = false;

	// 融資
	private Hashtable<String, String> loanData;
	private Hashtable<String, String> loanData_fstSell;

	private TPParameters param;

	private int priceScaleType = 0;// 1：Increase 2:Decrease 0:None

	private boolean isORDER = false;

	private TextView TV_LoanTime;

	private OrderBoxV2 oss = null;

	private int accindex = 0;

	// 是否顯示信用交易方式(XX 後)
	private boolean isShowMargin = false;
	// 是否已經有要求個股狀態的標記
	private boolean isW3007QuerySending = false;

	private Hashtable<String, String> TradeWarningTable;

	private boolean isSettingDate = false;

	private boolean isSellDayTrade = false;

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

		// The KGI account shortcut buttons are shown only when productType is not 100003.
		if (accInfo.getTPProdID().equals("KGI")
				&& CommonInfo.productType != 100003) {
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

		// The account list comes from group index 0. The spinner starts at accindex, so accindex
		// must be a valid position in that list.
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
							// SFBA and isSellDayTrade both follow the checkbox state, so the two
							// always agree after a change here.
							isSellDayTrade = paramAnonymousBoolean;
							if (paramAnonymousBoolean)
								StockOrder.this.SFBA = true;
							else {
								StockOrder.this.SFBA = false;
							}
							// The first-sell loan query runs only when getTrade3007() is 1 and
							// getType3007() is 3. The first-sell data is fetched once; later
							// checks reuse loanData_fstSell and only post message 9 to redraw it.
							if (param.getTrade3007() == 1) {
								if ((param.getType3007() == 3)) {
									// isShown() keeps a check change on a hidden checkbox from
									// sending a query. Unchecking, or a hidden box, hides the
									// loan-time row and clears the loan text.
									if (paramAnonymousCompoundButton.isShown()
											&& paramAnonymousBoolean) {
										if (loanData_fstSell == null) {
											Query3007("0", "3");
										} else {
											handler.sendEmptyMessage(9);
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
		// checkMarginType() sets the SMFLAG on the account: 1 turns margin on, 2 turns it off, and
		// 3 turns it off but sets isShowMargin so the "XX後" text is shown in place of the yes/no
		// answer. It is called again for each branch, so it should give the same result every
		// time.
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
		// With SMFLAG set the margin-condition button is shown. isQuery stays false when
		// getTrade3007() is 2, so that mode never queries from here.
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

		// TISC shows the quantity unit as "張".
		if ((this.accInfo).getTPProdID().equals("TISC")) {
			// 把數量改成 "張",這部份要再判斷所有產品的情況
			((TextView) this.orderView.findViewById(R.id.TV_Unit))
					.setText("張");
		}

		// isORDER holds true only for SLS. TV_LoanTime is bound only for GCSC and stays null for
		// every other product, which is why the loan-time code checks for null.
		this.isORDER = (this.accInfo).getTPProdID().equals("SLS");
		if ((this.accInfo).getTPProdID().equals("GCSC")) {
			this.TV_LoanTime = ((TextView) this.orderView
					.findViewById(R.id.TV_LoanTime));
		}
		((RadioGroup) this.orderView.findViewById(R.id.RadioGroup04))
				.setOnCheckedChangeListener(this.rg_Loan2);
		this.etPrice = ((EditText) this.orderView.findViewById(R.id.ET_Price));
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
					public void onClick(View paramAnonymousView) {
						if ((!StockOrder.this.etPrice.getText().toString()
								.equals("定價"))
								&& (!StockOrder.this.etPrice.getText()
										.toString().trim().equals(""))) {
							// Same as the decrease button but with priceScaleType 1, one tick up.
							// The "M1" tag marks the price as set by the step buttons rather than
							// typed.
							StockOrder.this.priceScaleType = 1;
							String str = StockOrder.this
									.measurePrice(StockOrder.this.etPrice
											.getText().toString());
							StockOrder.this.etPrice.setText(str);
							StockOrder.this.etPrice.setTag("M1");
						}
					}
				});
		// PriceScale is read for size() before the null check, so a null PriceScale throws here
		// instead of hiding the step buttons. The step buttons show only when tick ranges exist.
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
								// A non-numeric entry reaches parseInt and throws
								// NumberFormatException; only an empty field is turned into "1"
								// first. Values at or below 1 are pinned to 1, so the quantity
								// never drops under one unit.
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
								// The increase side pins anything below 1 up to 1 and otherwise
								// adds one, so 0 or a negative becomes 1 and 5 becomes 6.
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

		// A date set before the view existed is applied now through message 16, and the flag is
		// cleared so it runs only once per setting.
		if (isSettingDate) {
			isSettingDate = false;
			handler.sendEmptyMessage(16);
		}

		return orderView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back posts message 14 before leaving the screen, then consumes the key so the parent
		// does not handle it a second time.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			handler.sendEmptyMessage(14);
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
		// ignored; a match posts message 0 to refresh.
		STKItem localSTKItem = ParserTelegram
				.parseSTK(ParserTelegram.ParserType.PUSH, paramArrayOfByte).list.get(0);

		if (this.stk.code.equals(localSTKItem.code)) {
			this.handler.sendEmptyMessage(0);
		}

	}

	public void setFuncID(int paramInt) {
	}

	public void setData(Object paramObject) {
		this.data = ((String[]) paramObject);
	}

	public void setOPType(String paramString) {
		this.OPTYPE = paramString;
	}

	public void setSTKItem(STKItem paramSTKItem) {
		this.stk = paramSTKItem;
	}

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

	private ProgressDialog pd = null;

	/**
	 * Any dialog still open is closed first, so at most one progress dialog is held in pd.
	 */
	public void showProgressDialog(String string) {
		stopProgressDialog();
		this.pd = new ProgressDialog(this.activity);
		this.pd.setMessage(string);
		this.pd.setIndeterminate(true);
		this.pd.setCancelable(true);
		this.pd.show();
	}

	public void showWarningText() {
		// Reads the status table from the 3007 reply. SIMPLE fills the short line on the confirm
		// view. The full HTML alert is shown only when ALERT equals "N" (case ignored) and HTML is
		// not empty.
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
	 * Redraws the loan line for the current mode. firstSell picks loanData_fstSell over loanData.
	 * With no data for the chosen mode the text is only cleared. setEstimate runs on every path at
	 * the end.
	 */
	private void changeLoanData(boolean firstSell) {
        if ((TV_LoanTime != null)
                && (TV_LoanTime.getVisibility() == View.VISIBLE)) {
            ((LinearLayout) TV_LoanTime.getParent())
                    .setVisibility(View.GONE);
        }
        if (!firstSell && loanData != null) {
            String loanMsg = loanData.get("SIMPLE");
            // In type 2 the SIMPLE text is always shown, and a non-empty ALERT also opens an HTML
            // dialog.
            if (param.getType3007() == 2) {
                showLoanInfo(loanData, firstSell, loanMsg);
                String alert = loanData.get("ALERT");
                if (alert != null && !alert.equals("")) {
                    // The alert text is wrapped with ReadCSS() and closing tags before loading.
                    WebView web = new DratetoWebView(activity);
                    web.loadDataWithBaseURL(
                            "about:blank",
                            "<html>" + this.ReadCSS() + alert + "</body></html>",
                            "text/html", "utf-8", null);
                    new AlertDialog.Builder(this.activity).setTitle("個股狀態提示")
                            .setView(web).setPositiveButton("確定", null).show();
                }
            } else {
                // When the "XX後" text is shown, the generic SIMPLE message is used whatever
                // payment type is picked.
                if (isShowMargin) {
                    showLoanInfo(loanData, firstSell, loanMsg);
                } else {
                    // Each payment choice uses its own message key: STOCK_MSG for paying in full,
                    // FINANCING_MSG for financing, SECURITIESLOAN_MSG for stock loan. A missing
                    // key falls back to SIMPLE, except paying in full, which then goes on to the
                    // next checks. With no radio matched, the loan line is hidden and cleared.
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
            // First-sell info is shown only in type 3 while the day-trade sell box is checked;
            // otherwise it is hidden.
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
		// postInvalidate asks for a redraw of the loan text view, and can be called from any
		// thread.
		orderView.findViewById(R.id.TV_Loan).postInvalidate();
		setEstimate();
	}

	// 呼叫 3007 (不指定帳號), 查詢送出中則略過
	private void Query3007(String q) {
		// While a 3007 request is in flight, repeat calls are dropped, so at most one request is
		// outstanding.
		if (isW3007QuerySending == false) {
			Query3007(q, "");
		}
	}

}
