/*
 * Runs a warrant calculator screen: the user looks up a warrant, the server returns its data, and
 * the user edits price, volatility, rate and a trial date before asking the server for a
 * calculation. Both requests go through telegram.send with this fragment as the ICallback.
 * callback posts each reply to handler, which reads the current flow value to decide whether to
 * fill the input fields or to pack the reply into two string arrays and open the result screen.
 * Fields hold the state shared across these steps: flow, isDataLoaded, warrantId, endDate and the
 * chosen date in mYear, mMonth and mDay. endDate comes from a lookup reply and caps the trial
 * date.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.utility.DialogUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class StockOptionCalculatorV3 extends BaseFragment implements ICallback {
	/**
	 * Accepts one to four integer digits, then an optional dot with zero to two decimals, so "12."
	 * and "9999.99" match but "10000" and "1.234" do not.
	 */
	private static final String regularExp3 = "^(\\d{1,4})(\\.\\d{0,2})?$";
	private ImageView mSearchButton;
	private DratetoEditText mSearchEdit;
	private TextView mSearchName;
	private TextView title1, title2, title3, title4, title5, title6, title7;
	private DratetoEditText value1, value4, value5, value6, value7;
	private TextView titleView, value2, value3, value5Hint, value6Hint;
	private InputMethodManager inputMethodManager;
	private String mainTitle;
	private ImageView datePickerButton;

	private final int TITLE_FONT_SIZE = 16, EDIT_FONT_SIZE = 16, HINT_FONT_SIZE = 14;

	private View actionBar;

	/**
	 * These values are stored in flow and also passed as the message code. handleMessage switches
	 * on the flow field itself, and CLEAR_MENU has no case there.
	 */
	private final int 

	CLEAR_MENU = 0,
	GET_WARRANT_INFO = 1,
	CALCULATE_WARRANT = 2;

	private DatePickerDialog datePicker = null;


	// 整數驗證（不含前導零）
	private static final String regularExp2 = "^[1-9]{1,}[0-9]*$";
	// 電文發送物件
	private PublishTelegram telegram;
	// 電文送出預存物件
	private FunctionTelegram telegramContent;


	/**
	 * The last reply split on "_". What each index means depends on which request was sent.
	 */
	private String[] warrantData;
	
	/**
	 * Set true as soon as a lookup is sent, before any reply arrives. Set false by a reset. The
	 * right action-bar button refuses to calculate while it is false.
	 */
	private boolean isDataLoaded;

	private int flow;

	/**
	 * The chosen trial date. mMonth is zero-based as in Calendar, so it is printed as mMonth + 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Expiry date in yyyy-MM-dd form, taken from index 8 of a lookup reply. Null means no warrant
	 * data yet, and both date controls then refuse to open the dialog.
	 */
	private String endDate;


	/**
	 * Eight slots that line up by index with mBasicDataTitle. They are filled from a calculation
	 * reply and sent to the result screen under "BasicData".
	 */
	private String[] mBasicData = new String[8];
	private String[] mBasicDataTitle = {"權證名稱","類型","標的","履約價","行使比","最後交易日","到期日","剩餘日"};

	/**
	 * Eleven slots that line up by index with mCalculateResultTitle. They are filled from reply
	 * indices 10 through 20.
	 */
	private String[] mCalculateResult = new String[11];
	private String[] mCalculateResultTitle = {"理論價","價內外","Delta","Gamma","Theta","Vega","Rho",
			"有效槓桿","隱含波動率","內含價值","時間價值"};
	/**
	 * title data of bundle
	 * 
	 */
	public static final String TAG_TITLE = "title";

	/**
	 * The id from the last successful lookup, used as the first argument of the calculation
	 * request.
	 */
	private String warrantId;
	/**
	 * Receives the replies that callback posts, so the view updates below run on the handler's
	 * thread and not on the thread that delivered the reply.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Dismissed before any checks so that every outcome, including an error alert, removes
			// the progress dialog shown when the request was sent.
			host.dismissProgressDialog();

			TelegramData result = (TelegramData) msg.obj;

			// Two result codes are checked in turn. A nonzero code at either level shows the
			// server's message instead of data.
			if (result.gatewayCode == 0) {

				if (result.peterCode == 0) {

					String temp = Utility.readString(result.content);

					// A null or empty body is treated as "no matching product", not as an error.
					if (temp!=null && !temp.equals("")) {

						warrantData = temp.split("_");

						// Reads the current flow, not msg.what. If the search field was tapped
						// after a request was sent, flow is CLEAR_MENU and the reply is dropped.
						switch (flow) {
						case GET_WARRANT_INFO:
							// Lookup reply layout: 0 is the id, 1 the name, 2 the warrant price, 3
							// and 4 read-only values, 5 to 7 the editable inputs, and 8 the expiry
							// date. At least nine fields are required.
							mSearchEdit.setText(warrantData[0]);
							mSearchName.setText(warrantData[1]);
							value1.setEnabled(true);
							value1.setText(warrantData[2]);
							value2.setText(warrantData[3]);
							value3.setText(warrantData[4]);
							value4.setEnabled(true);
							value4.setText(warrantData[5]);
							value5.setEnabled(true);
							value5.setText(warrantData[6]);
							value6.setEnabled(true);
							value6.setText(warrantData[7]);
							endDate=warrantData[8];

							warrantId = warrantData[0];
							// Also enables value7, which the reset paths had disabled.
							enableEditText(true);

							break;
						case CALCULATE_WARRANT:
							// Pairs of fields are joined without a separator: 0 with 1 for the
							// name slot, and 3 with 4 for the underlying slot.
							mBasicData[0] = warrantData[0] + warrantData[1];
							mBasicData[1] = warrantData[2];
							mBasicData[2] = warrantData[3] + warrantData[4];
							mBasicData[3] = warrantData[5];
							mBasicData[4] = warrantData[6];
							mBasicData[5] = warrantData[7];
							mBasicData[6] = warrantData[8];
							mBasicData[7] = warrantData[9];
							
							// Copies 11 result values starting at index 10, so the reply must
							// carry at least 21 fields. A shorter reply makes arraycopy throw.
							System.arraycopy(warrantData, 10, mCalculateResult, 0, mCalculateResult.length);
							
							Bundle bundle = new Bundle();
							bundle.putStringArray("BasicData", mBasicData);
							bundle.putStringArray("CalculateResult", mCalculateResult);
							
							openFunction("StockOptonCalculateResult", bundle);

							break;
						}

					} else {
						DialogUtility.showSimpleAlertDialog(activity,
								messageProperties.getProperty("NO_MATCH_PRODUCT")).show();
					}

				} else {
					DialogUtility.showSimpleAlertDialog(activity,
							result.message).show();
				}

			} else {
				DialogUtility.showSimpleAlertDialog(activity, result.message)
				.show();
			}

		}
	};

	/**
	 * Parses two yyyy-MM-dd strings by fixed positions (year 0-4, month 5-7, day from 8) and
	 * returns beginDate minus endDate in whole days. The result is negative when beginDate is
	 * earlier.
	 */
	private long DateDiffent(String beginDate, String endDate) {
		// 計算兩個日期之間相差的天數

		long howday = 0;

		int beginYear = Integer.parseInt(beginDate.substring(0, 4));
		int beginMonth = Integer.parseInt(beginDate.substring(5, 7));
		int beginDay = Integer.parseInt(beginDate.substring(8));

		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(5, 7));
		int endDay = Integer.parseInt(endDate.substring(8));

		Date date1, date2;
		Calendar calendar = new GregorianCalendar(beginYear, beginMonth - 1,
				beginDay);
		date1 = calendar.getTime();
		long time1 = date1.getTime();

		Calendar calendar2 = new GregorianCalendar(endYear, endMonth - 1,
				endDay);
		date2 = calendar2.getTime();
		long time2 = date2.getTime();

		long diff = time1 - time2;
		// Milliseconds divided by 86,400,000 and truncated toward zero. A begin date 10 days after
		// the end date gives 864,000,000 / 86,400,000 = 10.
		howday = diff / (24 * 60 * 60 * 1000); // 算出兩個日期差幾天

		return howday;
	}

	/**
	 * Uses the same fixed-position parsing as DateDiffent, then Calendar.compareTo. The result is
	 * positive when beginDate is later, and the callers test it for exactly 1.
	 */
	public static int dateCompare(String beginDate, String endDate) {
		// 日期比大小

		int diffVal = 0;

		int beginYear = Integer.parseInt(beginDate.substring(0, 4));
		int beginMonth = Integer.parseInt(beginDate.substring(5, 7));
		int beginDay = Integer.parseInt(beginDate.substring(8));

		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(5, 7));
		int endDay = Integer.parseInt(endDate.substring(8));

		diffVal = new GregorianCalendar(beginYear, beginMonth - 1, beginDay)
		.compareTo(new GregorianCalendar(endYear, endMonth - 1, endDay));

		return diffVal;
	}
	
    /**
     * Used for the Cancel button. It does nothing itself; the dialog button closes the dialog on
     * its own.
     */
    private DialogInterface.OnClickListener dialogButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            
        }
    };

	/**
	 * Toggles both enabled state and touch focus for the five editable fields. value2 and value3
	 * are plain text views and are left alone.
	 */
	private void enableEditText(boolean flag) {
		value1.setEnabled(flag);
		value1.setFocusableInTouchMode(flag);
		value4.setEnabled(flag);
		value4.setFocusableInTouchMode(flag);
		value5.setEnabled(flag);
		value5.setFocusableInTouchMode(flag);
		value6.setEnabled(flag);
		value6.setFocusableInTouchMode(flag);
		value7.setEnabled(flag);
		value7.setFocusableInTouchMode(flag);
	};

	/**
	 * Resets the form to the no-warrant state. It clears the fields, locks the inputs and writes
	 * the current mYear/mMonth/mDay into value7, so initializeDate must run first.
	 */
	private void getCalculatorView() {

		value1.setText("");
		value2.setText("");
		value3.setText("");
		value4.setText("");
		value5.setText("");
		value6.setText("");
		enableEditText(false);
		String MonthStr = "", DayStr = "";
		// Zero-pads to two digits. Month index 2 becomes "03" and day 5 becomes "05", giving
		// yyyy-MM-dd for the fixed-position parsers.
		if (mMonth + 1 < 10) {
			MonthStr = "0" + String.valueOf(mMonth + 1);
		} else {
			MonthStr = String.valueOf(mMonth + 1);
		}
		
		if (mDay < 10) {
			DayStr = "0" + String.valueOf(mDay);
		} else {
			DayStr = String.valueOf(mDay);
		}
		value7.setText(mYear + "-" + MonthStr
				+ "-" + DayStr);
		
		isDataLoaded = false;
		
		// Clearing endDate keeps the date dialogs closed until a new lookup succeeds.
		endDate = null;

	}

	/**
	 * 隱藏軟體鍵盤
	 */
	private final void hiddenKeyboard(View v) {
		// getWindowToken needs a view, so a null view is skipped silently.
		if (v != null) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}
	
	/**
	 * Loads today's date from the default-locale Calendar into the three date fields.
	 */
	private void initializeDate() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
    }

	private void setListener() {
		// Tapping the search box throws away the loaded warrant and resets the date to today, so a
		// stale lookup cannot feed a calculation.
		mSearchEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showKeyboard(view);
				mSearchEdit.setText("");
				value1.setText("");
				value2.setText("");
				value3.setText("");
				value4.setText("");
				value5.setText("");
				value6.setText("");
				value1.setEnabled(false);
				value4.setEnabled(false);
				value5.setEnabled(false);
				value6.setEnabled(false);
				
				isDataLoaded = false;
				
				// Setting flow to CLEAR_MENU makes any reply still on its way fall through the
				// switch in handleMessage.
				flow = CLEAR_MENU;
				
				endDate = null;
				
				warrantId = null;
				
				warrantData = null;
				
				initializeDate();

				String MonthStr = "", DayStr = "";
				if (mMonth + 1 < 10) {
					MonthStr = "0" + String.valueOf(mMonth + 1);
				} else {
					MonthStr = String.valueOf(mMonth + 1);
				}
				
				if (mDay < 10) {
					DayStr = "0" + String.valueOf(mDay);
				} else {
					DayStr = String.valueOf(mDay);
				}
				value7.setText(mYear + "-" + MonthStr
						+ "-" + DayStr);

			}

		});
		
		// Looks up the typed code or name. The reply is handled in the GET_WARRANT_INFO case of
		// handleMessage.
		mSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				hiddenKeyboard(mSearchEdit);
				String stock_id = mSearchEdit.getText().toString().trim();
				if (stock_id.equals("")) {

					DialogUtility.showSimpleAlertDialog(
							activity,
							"請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
					return;
				}

				host.showProgressDialog();

				String queryStr = telegramContent.getWRNTINFO(mSearchEdit
						.getText().toString());
				flow = GET_WARRANT_INFO;
				
				isDataLoaded = true;
				
				// 送出telegrams
				telegram.send("S",
						queryStr, StockOptionCalculatorV3.this);

			}

		});
		
		// With no input type, tapping the field does not bring up the soft keyboard. The date
		// changes only through the dialog below.
		value7.setInputType(InputType.TYPE_NULL);
        // The dialog is built only on the first tap and reused later, reading endDate from the
        // field each time; the checks below run whenever one of them fails.
        value7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if (datePicker == null || endDate == null || mSearchEdit.getText().toString().trim().equals("")) {
					if(mSearchEdit.getText().toString().trim().equals("")){
						DialogUtility.showSimpleAlertDialog(activity, "未選擇試算商品，請先選擇商品。").show();
						return;
					}
					if(endDate == null){
						DialogUtility.showSimpleAlertDialog(activity, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。").show();
						return;
					}
					// 建立Datepicker
					datePicker = new DatePickerDialog(activity, datePickListener,
							mYear, mMonth, mDay) {
						// Runs while the wheels move. A date later than endDate is shown in the
						// title as the expiry date, but the wheels are not moved back.
						@Override
						public void onDateChanged(
								DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							
							int month = monthOfYear+1;
							
							
							String MonthStr = "", DayStr = "";
							if (month < 10) {
								MonthStr = "0" + String.valueOf(month);
							} else {
								MonthStr = String.valueOf(month);
							}
							
							if (dayOfMonth < 10) {
								DayStr = "0" + String.valueOf(dayOfMonth);
							} else {
								DayStr = String.valueOf(dayOfMonth);
							}
							String lastDate = year + "-" + MonthStr
									+ "-" + DayStr;
							
							if(dateCompare(lastDate, endDate) == 1)
							{
								int endYear = Integer.parseInt(endDate.substring(0, 4));
								int endMonth = Integer.parseInt(endDate.substring(5, 7));
								int endDay = Integer.parseInt(endDate.substring(8));
								
								updateDateFormate(endYear, endMonth - 1, endDay);
							}
							else // 不晚於到期日，正常更新試算日期
							{
								updateDateFormate(year, monthOfYear, dayOfMonth);
							}
						}
					};
					// 設定確定按鈕
					datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "設定",
							datePicker);
					// 設定取消按鈕
					datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
							dialogButtonOnClickListener);
				}
				// Refreshes the title from the last confirmed date each time the dialog is shown,
				// including when an existing dialog is reused.
				updateDateFormate(mYear, mMonth, mDay);
				datePicker.show();
            }
        });
        // Behaves the same as the value7 tap, including building the shared datePicker if it does
        // not exist yet.
        datePickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				if (datePicker == null || endDate == null || mSearchEdit.getText().toString().trim().equals("")) {
					if(mSearchEdit.getText().toString().trim().equals("")){
						DialogUtility.showSimpleAlertDialog(activity, "未選擇試算商品，請先選擇商品。").show();
						return;
					}
					if(endDate == null){
						DialogUtility.showSimpleAlertDialog(activity, "未取得輸入商品權證資訊，請點選輸入框旁圖示取得權證資訊。").show();
						return;
					}
					// 建立Datepicker
					datePicker = new DatePickerDialog(activity, datePickListener,
							mYear, mMonth, mDay) {
						@Override
						public void onDateChanged(
								DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							
							int month = monthOfYear+1;
							
							
							String MonthStr = "", DayStr = "";
							if (month < 10) {
								MonthStr = "0" + String.valueOf(month);
							} else {
								MonthStr = String.valueOf(month);
							}
							
							if (dayOfMonth < 10) {
								DayStr = "0" + String.valueOf(dayOfMonth);
							} else {
								DayStr = String.valueOf(dayOfMonth);
							}
							String lastDate = year + "-" + MonthStr
									+ "-" + DayStr;
							
							if(dateCompare(lastDate, endDate) == 1)
							{
								int endYear = Integer.parseInt(endDate.substring(0, 4));
								int endMonth = Integer.parseInt(endDate.substring(5, 7));
								int endDay = Integer.parseInt(endDate.substring(8));
								
								updateDateFormate(endYear, endMonth - 1, endDay);
							}
							else // 不晚於到期日，正常更新試算日期
							{
								updateDateFormate(year, monthOfYear, dayOfMonth);
							}
						}
					};
					// 設定確定按鈕
					datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "設定",
							datePicker);
					// 設定取消按鈕
					datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
							dialogButtonOnClickListener);
				}
				updateDateFormate(mYear, mMonth, mDay);
				datePicker.show();
            }
        });

	}

	/**
	 * Turns the base sizes into pixels scaled by screen width. The search box uses the title size,
	 * not the edit size.
	 */
	private void setUITextSize() {
		int sizeTitle = (int) UICalculator.getRatioWidth(activity, TITLE_FONT_SIZE);
		int sizeEdit = (int) UICalculator.getRatioWidth(activity, EDIT_FONT_SIZE);
		int sizeHint = (int) UICalculator.getRatioWidth(activity, HINT_FONT_SIZE);

		titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		mSearchEdit.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		title1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		title2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		title3.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		title4.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		title5.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		title6.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);
		title7.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeTitle);

		value1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeEdit);
		value2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeEdit);
		value3.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeEdit);
		value4.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeEdit);
		value5.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeEdit);
		value6.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeEdit);
		value7.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeEdit);

		value5Hint.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeHint);
		value6Hint.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, sizeHint);

	}

	/**
	 * Puts the inflated actionBar view in place. The left button toggles the side menu and the
	 * right button starts a calculation.
	 */
	private void setupActionBar() {

		getFragmentActionBar().setDisplayShowCustomEnabled(true);
		getFragmentActionBar().setDisplayShowHomeEnabled(false);
		getFragmentActionBar().setBackgroundDrawable(null);
		getFragmentActionBar().setCustomView(actionBar);

		TextView titleText = (TextView) actionBar.findViewById(R.id.text);
		Button menuBtn = (Button) actionBar.findViewById(R.id.left);

		menuBtn.setBackgroundResource(R.drawable.btn_menu);
		menuBtn.setText("選單");
		menuBtn.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字

		((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).leftMargin = (int) UICalculator
				.getRatioWidth(activity, 5);
		((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).width = (int) UICalculator
				.getRatioWidth(activity, 30);
		((ViewGroup.MarginLayoutParams) menuBtn.getLayoutParams()).height = (int) UICalculator
				.getRatioWidth(activity, 30);

		menuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				host.switchLeftMenu();
			}

		});

		Button rightBtn = (Button) actionBar.findViewById(R.id.right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setEnabled(true);
		rightBtn.setBackgroundColor(SkinUtility
				.getColor(SkinKey.W03));
		rightBtn.setText(messageProperties.getProperty("WARRANT_CALCULATOR_ACTIONBAR_RIGHT", ""));
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A lookup must have been sent since the last reset. This is checked before
				// validation, which only inspects the fields.
				if(isDataLoaded == false){
					DialogUtility.showSimpleAlertDialog(activity, "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊").show();
					return;
				}

				if (validation()) {
					// 試算日到到期日的天數
					String endtoSett = String.valueOf(
							DateDiffent(endDate, value7.getText().toString()));

					host.showProgressDialog();
					// 送出權證試算的telegram
					String placeQueryStr = telegramContent.getCALCWRNT(
							warrantId,
							value1.getText().toString(),
							value4.getText().toString(),
							value5.getText().toString(),
							value6.getText().toString(), endtoSett);
					// Set before sending so the reply is read by the CALCULATE_WARRANT case.
					flow = CALCULATE_WARRANT;
					// 送出telegrams
					telegram.send("S",
							placeQueryStr, StockOptionCalculatorV3.this);

				} else {
					DialogUtility.showSimpleAlertDialog(activity, errorMsg).show();
				}

			}

		});

		titleText.setTextColor(Color.WHITE);
		titleText.setText(mainTitle);
	}

	/**
	 * 讓指定的輸入框顯示小鍵盤
	 * 
	 * @param v
	 *            指定輸入框
	 * */
	private final void showKeyboard(final View v) {

		// 延遲100毫秒後再顯示鍵盤
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				v.requestFocusFromTouch();
				inputMethodManager.showSoftInput(v,
						InputMethodManager.SHOW_IMPLICIT);
			}
		};
		// The 100 ms delay lets the click that called this method finish before focus is requested
		// and the keyboard is shown.
		h.sendEmptyMessageDelayed(0, 100);
	}
	/**
	 * Holds the message from the last failed validation. Reset to null at the start of each
	 * validation run.
	 */
	private String errorMsg = null;

	/** call back method of OnDateSetListener */
	private DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date first, so mYear/mMonth/mDay keep it even when the field is set to
		// endDate below.
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			String MonthStr = "", DayStr = "";
			if (mMonth + 1 < 10) {
				MonthStr = "0" + String.valueOf(mMonth + 1);
			} else {
				MonthStr = String.valueOf(mMonth + 1);
			}
			
			if (mDay < 10) {
				DayStr = "0" + String.valueOf(mDay);
			} else {
				DayStr = String.valueOf(mDay);
			}
			String lastDate = mYear + "-" + MonthStr
					+ "-" + DayStr;
			
			// Any result other than 1 counts as not later, so a date equal to expiry is accepted
			// as picked.
			if (dateCompare(lastDate,endDate) != 1) {
				value7.setText(mYear + "-" + MonthStr
						+ "-" + DayStr);
		        
			} else {
				value7.setText(endDate);
				Toast.makeText(activity, "設定日期超過到期日:"+endDate, Toast.LENGTH_LONG).show();
			}

		}
	};
	

	/**
	 * Shows the one-based month and the expiry date in the title. datePicker must already exist.
	 */
	private void updateDateFormate(int year, int monthOfYear, int dayOfMonth) {
		datePicker.setTitle(year + "年"
				+ (monthOfYear + 1) + "月" + dayOfMonth + "日"
				+ "\n到期日：" + endDate);
	}

	/**
	 * 檢驗是否為整數格式（"0" 或不含前導零的正整數）
	 */

	private boolean validateIntegerFormat(String num) {
		// "0" passes on its own. Otherwise the regex requires a first digit from 1 to 9, so "05"
		// and "" fail.
		boolean result = false;
		if (num.equals("0"))
			result = true;
		else if (num.matches(regularExp2))
			result = true;

		return result;
	}

	/**
	 * Checks the overall shape with regularExp3, then rejects a leading zero in the integer part.
	 */
	private boolean validateNumberFormatV3(String num) {
		boolean result = false;

		if (num.matches(regularExp3))
			result = true;
		else
			result = false;

		if (result == true) {

			if (num.contains(".")) {
				num = num.substring(0, num.indexOf("."));
			}
			// One integer digit is always allowed, so "0.5" passes. "012.5" has the integer part
			// "012", which fails validateIntegerFormat.
			if (num.length() == 1)
				result = true;
			else if (validateIntegerFormat(num) == false)
				result = false;
		}
		
		return result;
	}

	/**
	 * Float.parseFloat throws NumberFormatException on empty or non-numeric text. That case maps
	 * to -1, which is below every lower bound used in validation.
	 */
	private float parseFloatOrInvalid(String text) {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return -1f;
		}
	}

	/**
	 * 檢驗輸入欄位，失敗時設定 errorMsg
	 */
	private boolean validation() {
		errorMsg = null;

		if (flow == CLEAR_MENU) {
			if (mSearchEdit.getText().toString().equals("")) {
				errorMsg = "請輸入要查詢的權證代碼或名稱,並按下搜尋按鈕取得權證資訊";
				return false;
			}

		}
		// Checked before parsing, so an empty field reports the blank-field message instead of a
		// range message.
		if (mSearchEdit.getText().toString().equals("")
				|| value1.getText().toString().equals("")
				|| value4.getText().toString().equals("")
				|| value5.getText().toString().equals("")
				|| value6.getText().toString().equals("")) {
			errorMsg = "所有輸入欄位均不可為空白。";
			return false;

		}

		// Parsed before the format checks; text that is not a number reads as -1, which fails
		// the checks below and produces errorMsg.
		float value1Float = parseFloatOrInvalid(value1.getText().toString()); // 權證價格
		float value4Float = parseFloatOrInvalid(value4.getText().toString()); // 標的價格
		float value5Float = parseFloatOrInvalid(value5.getText().toString()); // 波動率
		float value6Float = parseFloatOrInvalid(value6.getText().toString()); // 利率
		// 權證價格

		if ((validateNumberFormatV3(value1.getText().toString()) == false)
				|| (value1Float < 0.01f)
				||(value1Float > 9999.99f)) {
			errorMsg = "權證價格欄位檢核錯誤，限輸入0.01~9999.99，兩位小數";
			return false;
		}

		// 標的價格

		if (validateNumberFormatV3(value4.getText().toString()) == false
				|| (value4Float < 0.01f)
				||(value4Float > 9999.99f)) {
			errorMsg = "標的價格欄位檢核錯誤，限輸入0.01~9999.99，兩位小數";
			return false;
		}

		// 波動率

		if (validateNumberFormatV3(value5.getText().toString()) == false
				|| (value5Float < 1.0f)
				||(value5Float > 300.0f)) {
			errorMsg = "標的波動率欄位檢核錯誤，限輸入1~300，兩位小數";
			return false;
		}

		// 無風險利率

		if (validateNumberFormatV3(value6.getText().toString()) == false
				|| (value6Float < 0.1f)
				||(value6Float > 20.0f)) {
			errorMsg = "無風險利率欄位檢核錯誤，限輸入0.1~20，兩位小數";
			return false;
		}



		return true;
	}

	@Override
	public void callback(TelegramData data) {
		// Passes the reply to handler together with the current flow. The handler runs the code
		// that touches views.
		handler.sendMessage(handler.obtainMessage(flow, data));

	}

	@Override
	public void callbackTimeout() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Clears the flag that onCreateView checks, so the action bar is set up again the next
		// time the view is created.
		StockOptionV3.updateActionBar = false;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Changes the default locale for the whole process. Calendar.getInstance in initializeDate
		// reads it.
		Locale.setDefault(Locale.TAIWAN);

		telegramContent = FunctionTelegram.getInstance();
		telegram = PublishTelegram.getInstance();

		// Loaded here because onCreate and onCreateView read messageProperties, and both run after
		// onAttach.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// On first creation the title depends on the display mode. After recreation it comes from
		// the value stored by onSaveInstanceState.
		if (savedInstanceState == null) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				mainTitle = messageProperties.getProperty("STOCK_INFO_TITLE");
			} else {
				mainTitle = arguments.getString(TAG_TITLE);
			}
		} else {
			mainTitle = savedInstanceState.getString(TAG_TITLE);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionBar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container,
					false);
		} else {
			actionBar = inflater.inflate(R.layout.actionbar_normal, container,
					false);
		}


		// setupActionBar needs actionBar, which is inflated just above.
		if (!StockOptionV3.updateActionBar) {
			setupActionBar();
		}

		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must run before getCalculatorView, which writes mYear/mMonth/mDay into value7.
        initializeDate();
		
		View myFragmentView = inflater.inflate(R.layout.fragment_warrant_calculator_v3, container,
				false);

		titleView = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_search_title_text);
		titleView.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_SEARCH", ""));
		titleView.setTextColor(Color.WHITE);
		
		mSearchEdit = (DratetoEditText) myFragmentView.findViewById(R.id.warrant_calculator_search_title_edit);
		mSearchEdit.setBackgroundColor(
					SkinUtility.getColor(SkinKey.A05));
		mSearchEdit.setTextColor(Color.WHITE);
		mSearchName = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_search_title_name);
		
		mSearchButton = (ImageView) myFragmentView.findViewById(R.id.warrant_calculator_search_button);
		mSearchButton.setBackgroundResource(R.drawable.tbar_search_n);
		mSearchButton.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 40);
		mSearchButton.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);

		title1 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title1);
		title1.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_PRICE", ""));
		title1.setTextColor(Color.WHITE);
		title2 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title2);
		title2.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_EXERCISE_PRICE", ""));
		title2.setTextColor(Color.WHITE);
		title3 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title3);
		title3.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_PROPORTION", ""));
		title3.setTextColor(Color.WHITE);
		title4 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title4);
		title4.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_PRICE", ""));
		title4.setTextColor(Color.WHITE);
		title5 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title5);
		title5.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_FLUX_RATE", ""));
		title5.setTextColor(Color.WHITE);
		title6 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title6);
		title6.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_RESULT_NON_RISK_RATE", ""));
		title6.setTextColor(Color.WHITE);
		title7 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title7);
		title7.setText(messageProperties.getProperty("WARRANT_CALCULATOR_TITLE_DATE", ""));
		title7.setTextColor(Color.WHITE);

		value1 = (DratetoEditText) myFragmentView.findViewById(R.id.warrant_calculator_input_edit1);
		value1.setBackgroundColor(
				SkinUtility.getColor(SkinKey.A05));
		value1.setTextColor(Color.WHITE);
		value2 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_edit2);
		value3 = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_edit3);
		value4 = (DratetoEditText) myFragmentView.findViewById(R.id.warrant_calculator_input_edit4);

		value4.setBackgroundColor(
				SkinUtility.getColor(SkinKey.A05));
		value4.setTextColor(Color.WHITE);
			
		value5 = (DratetoEditText) myFragmentView.findViewById(R.id.warrant_calculator_input_edit5);
		
		value5.setBackgroundColor(
				SkinUtility.getColor(SkinKey.A05));
		
		value5.setTextColor(Color.WHITE);
		
		value6 = (DratetoEditText) myFragmentView.findViewById(R.id.warrant_calculator_input_edit6);
		
		value6.setBackgroundColor(
				SkinUtility.getColor(SkinKey.A05));
		value6.setTextColor(Color.WHITE);
			
		value7 = (DratetoEditText) myFragmentView.findViewById(R.id.warrant_calculator_input_edit7);
		
		value7.setBackgroundColor(
				SkinUtility.getColor(SkinKey.A05));
		value7.setTextColor(Color.WHITE);
		
		value5Hint = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title5_subhint);
		value6Hint = (TextView) myFragmentView.findViewById(R.id.warrant_calculator_input_title6_subhint);
		datePickerButton = (ImageView) myFragmentView.findViewById(R.id.warrant_calculator_input_title7_image);

		// Runs after every field is found. The reset disables inputs and fills value7, and
		// setListener runs afterward because its listeners reference these views.
		getCalculatorView();

		setUITextSize();

		setListener();

		return myFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the title so that onCreate can restore it after recreation.
		outState.putString(TAG_TITLE, mainTitle);
	}

}
