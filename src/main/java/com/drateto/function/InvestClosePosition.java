/*
 * Closes all or part of one held stock position: the form is filled from the product passed in the
 * fragment arguments, the user enters a closing price and share count, and the confirm button
 * computes the closed part's fee, net proceeds, profit and return rate. onCreate opens the finance
 * database, creates the profit and charge tables if needed, and loads the last stored fee settings
 * into a charge object. That object is shared by the confirm handler and the fee settings dialog.
 * A full close returns only the closed record with a delete event. A partial close also scales
 * down the held product in place and returns both records to the caller.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.object.IDatabaseCallBack;
import com.drateto.function.object.TB_CHARGE_INFO;
import com.drateto.function.util.DatabaseHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.InvestChargeSettingDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.object.InvestProductChargeInfo;
import com.drateto.widget.utility.DialogUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 股票帳務計算機平倉 {@link com.drateto.function.InvestClosePosition}
 * 
 */
public class InvestClosePosition extends BaseFragment implements IDatabaseCallBack {

	/**
	 * Event code put under "EventType" in the result bundle on a full close; EVENT_DELETE is that
	 * code, and EVENT_CHANGE is passed to host.setBackData on a partial close.
	 */
	public static final int EVENT_CHANGE = 69632;
	public static final int EVENT_DELETE = 69633;
	
	/**
	 * Bundle keys for the results: the closed-part record, and the held product after a partial
	 * close.
	 */
	public static final String TAG_CLOSE_PRODUCT = "CloseProduct";
	public static final String TAG_UNREALIZE_PRODUCT = "UnrealizeProduct";
	/**
	 * Argument key for the product being closed; onCreate reads it and onCreateView dereferences
	 * it, so the caller must always supply it.
	 */
	public final String TAG_EDIT_PRODUCT = "EditProduct";
	
	private static final String TAG = "InvestClosePosition";
	/**
	 * Created once in onCreate with this fragment as its callback, so schema upgrades arrive in
	 * onUpgradeDatabase.
	 */
	private DatabaseHelper dbHelper;
	private View actionbar, back, btnRight, title;
	private Button mConfirmBtn, mClearBtn, mTgBtn1, mTgBtn2;
	private DratetoEditText mProductInput;
	private TextView mProductName;
	private DratetoEditText mPrice;
	private DratetoEditText mStockAmount;
	private ImageView mSearchBtn;
	/**
	 * Held position being closed; on a partial close its fields are overwritten with the remaining
	 * amounts and it is sent back.
	 */
	private InvestProductDataObject mProduct;
	/**
	 * Fee settings shared by the confirm handler and the settings dialog; stays null when no
	 * settings row exists until one of them creates a default instance.
	 */
	private InvestProductChargeInfo mChargeInfo;
	protected TextView productTitle;	//商品Title
	protected TextView buySellTitle;	//買進tilte
	protected TextView priceTitle;		//現價title
	protected TextView stockCountTitle;	//股數title

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded here so the labels set in onCreateView can read it.
		messageProperties = CommonUtility.getMessageProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (dbHelper == null)
			dbHelper = new DatabaseHelper(activity, this);

		// Every numeric column is stored as text, so each value is parsed again when it is read;
		// the two closed_ columns default to 0.
		String[] sqlCreateTables = {
				"CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,"
						+ "calculate_type text not null,"
						+ "product_name text not null,"
						+ "product_id text not null,"
						+ "product_type text not null,"
						+ "stock_amount text not null,"
						+ "current_price text,"
						+ "cost_price text,"
						+ "profit text not null,"
						+ "profit_rate text not null,"
						+ "close_date text,"
						+ "close_price text,"
						+ "total_cost_price text,"
						+ "stocks_net_value text,"
						+ "price text,"
						+ "closed_total_cost text default 0,"
						+ "closed_netProfit text default 0);",
				"CREATE TABLE IF NOT EXISTS TB_CHARGE_INFO ("
						/** 手續費率*/
						+ "charge TEXT DEFAULT 0.001425,"
						/** 手續費折扣*/
						+ "charge_discount TEXT DEFAULT 10.0,"
						+ "charge_trade_rate TEXT DEFAULT 0.003,"
						+ "charge_loan_rate TEXT DEFAULT 0.0008);"
		};

		// Table names are given in the same order as their create statements above.
		dbHelper.initialDatabaseHelper("drateto.financedb", new String[] {
						"TB_STOCK_PROFIT",
						"TB_CHARGE_INFO"
						}, sqlCreateTables);

		// Any failure here is only printed, which leaves mChargeInfo null and lets the confirm
		// handler fall back to a default object.
		try {
			Cursor cursor = dbHelper.query("TB_CHARGE_INFO", null, null, null, null, null);
			if (cursor.getCount() > 0) {
				// Settings are saved by inserting a new row each time, so the last row returned is
				// taken as the current setting.
				cursor.moveToLast();
				mChargeInfo = TB_CHARGE_INFO.getChargeInfoObject(cursor);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		mProduct = (InvestProductDataObject) arguments.getSerializable(TAG_EDIT_PRODUCT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Multi-window mode and normal mode use different action bar layouts and view ids, but
		// both end with back, title and right-button references bound.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
			back = actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			title = actionbar.findViewById(R.id.text);
			btnRight = actionbar.findViewById(R.id.right);
			((Button)btnRight).setText(messageProperties.getProperty("CHARGE_SETTING"));
			((TextView)title).setTextColor(Color.WHITE);
			((TextView)title).setText(messageProperties.getProperty("INVESTCALCULATING_BUTTON1"));
		}
		else
		{
			actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
			back = actionbar.findViewById(R.id.actionbar_left);
			((DratetoActionBarButton)back).setText(messageProperties.getProperty("BACK", ""));
			btnRight = actionbar.findViewById(R.id.actionbar_right);
			btnRight.setVisibility(View.VISIBLE);
			((DratetoActionBarButton)btnRight).setText(messageProperties.getProperty("CHARGE_SETTING"));
			title = actionbar.findViewById(R.id.actionbar_title);
			((DratetoTextView)title).setTextSize(UICalculator.getRatioWidth(activity, 20));
			((DratetoTextView)title).setGravity(Gravity.CENTER);
			((DratetoTextView)title).setText(messageProperties.getProperty("INVESTCALCULATING_BUTTON1"));
		}

		// The right button opens the fee settings dialog in either layout.
		btnRight.setOnClickListener(clickListener);

		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});
		
		// Replaces the standard action bar content with the custom view built above.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);
		
		View mView = inflater.inflate(R.layout.fragment_invest_calculating_add_product, null);
		
		mProductInput = (DratetoEditText) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput);
		mProductName = (TextView) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodname);
		mPrice = (DratetoEditText) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price);
		
		productTitle = (TextView)mView.findViewById(R.id.product_title);
		buySellTitle = (TextView)mView.findViewById(R.id.buy_sell_title);
		priceTitle = (TextView)mView.findViewById(R.id.price_title);
		stockCountTitle = (TextView)mView.findViewById(R.id.stock_count_title);
		// Must run after the four title views are bound, since it sets text on them.
		setTitleText();
		
		mStockAmount = (DratetoEditText) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount);
		mTgBtn1 = (Button) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_buy);
		mTgBtn2 = (Button) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_toolbar_sell);
		mConfirmBtn = (Button) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button);
		mClearBtn = (Button) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_cancel_button);
		mSearchBtn = (ImageView) mView.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodsearch);

		mClearBtn.setText(messageProperties.getProperty("INVESTCALCULATING_CLEARN"));
		mProductName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		mConfirmBtn.setText(messageProperties.getProperty("INVESTCALCULATING_CONFIRM"));
		// Pre-fills the form from the held product; the share count starts as the full held
		// amount, so confirming without edits closes everything.
		mProductInput.setText(mProduct.getProductId());
		mProductName.setText(mProduct.getProductName());
		mPrice.setText(mProduct.getCurrPrice());
		mStockAmount.setText(mProduct.getStockAmount());
		mTgBtn1.setHeight((int) UICalculator.getRatioWidth(activity, 35));
		mTgBtn2.setHeight((int) UICalculator.getRatioWidth(activity, 35));
		mTgBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
		mTgBtn1.setText(messageProperties.getProperty("INVESTCALCULATING_BUY_IN"));
		mTgBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
		mTgBtn2.setText(messageProperties.getProperty("INVESTCALCULATING_SELL_OUT"));
		mTgBtn2.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);
		mTgBtn1.setBackgroundResource(R.drawable.btn_toggle_black_selector);
		mSearchBtn.setVisibility(View.INVISIBLE);

		// Type "1" gets the green theme with the sell toggle highlighted; every other type gets
		// the red theme with the buy toggle highlighted.
		if (mProduct.getType().equals("1")) {
			// 賣
			mTgBtn2.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);
			mTgBtn2.setTextColor(Color.WHITE);

			mTgBtn1.setBackgroundResource(R.drawable.btn_toggle_black_disable);
			mTgBtn1.setTextColor(Color.LTGRAY);
			mView.setBackgroundColor(Color.parseColor("#99FF99"));

			mConfirmBtn.setBackgroundResource(R.drawable.cht_btn_blue);
			mClearBtn.setBackgroundResource(R.drawable.cht_btn_blue);

		} else {
			// 買
			mTgBtn1.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);
			mTgBtn1.setTextColor(Color.WHITE);

			mTgBtn2.setBackgroundResource(R.drawable.btn_toggle_black_disable);
			mTgBtn2.setTextColor(Color.LTGRAY);
			mView.setBackgroundColor(Color.parseColor("#FF9797"));

			mConfirmBtn.setBackgroundResource(R.drawable.cht_btn_red);
			mClearBtn.setBackgroundResource(R.drawable.cht_btn_red);
		}
		
		// Fixed scaled width for the product code; the name takes the remaining row width through
		// weight 1.
		mProductInput.setLayoutParams(new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 100), LinearLayout.LayoutParams.WRAP_CONTENT));
		mProductName.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				CommonUtility.hideSoftKeyBoard(activity);

				// Falls back to a default fee object when none was loaded or set in the dialog.
				if (mChargeInfo == null)
					mChargeInfo = new InvestProductChargeInfo();

				// The count is checked after trimming, but the untrimmed text is what gets parsed
				// below.
				if (mStockAmount.getText().toString().trim().equals("")) {
					DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT")).show();
				} else {

					// 賣出股數
					long mSellNumber = Integer.valueOf(mStockAmount.getText().toString());

					if (mPrice.getText().toString().trim().equals("")) {
						DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_PRICE")).show();
					} else {
						// 賣出價格
						double mSellPrice = Double.valueOf(mPrice.getText().toString());
						// 手續費率
						double mChargeRate = Double.valueOf(mChargeInfo.getCharge());
						// 手續費折扣
						double mChargeDiscountRate = Double.valueOf(mChargeInfo.getDiscount());
						// 交易稅(賣出)
						double mTradeRate = Double.valueOf(mChargeInfo.getTransactionTax());
						// 借券費(賣出)
						double mLoanRate = Double.valueOf(mChargeInfo.getLoanTax());
						// 總成本
						double mTotalCost = Double.valueOf(mProduct.getTotalCost());
						// 股數
						long mStockCount = Long.valueOf(mProduct.getStockAmount());
						// The close count must be between 1 and the held count; equal to the held
						// count means a full close.
						if (mSellNumber <= 0 || mSellNumber > mStockCount) {
							DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INVESTCALCULATING_PLEASE_INPUT_STOCK_COUNT")).show();
							return;
						}
						// 成本均價
						double mAveragePrice = Double.valueOf(mProduct.getCostPrice());

						/**
						 * 創建一個商品物件
						 */
						InvestProductDataObject mCloseProduct = new InvestProductDataObject();
						/**
						 * 設定日期資料
						 */
						mCloseProduct.setClosePositionDate(getDate());
						/**
						 * 計算類別(1=平倉)
						 */
						mCloseProduct.setCalculateType("1");
						/**
						 * 設定商品代號
						 */
						mCloseProduct.setProductId(mProduct.getProductId());
						/**
						 * 設定商品名稱
						 */
						mCloseProduct.setProductName(mProduct.getProductName());
						/**
						 * 設定商品類別
						 */
						mCloseProduct.setType(mProduct.getType());
						/**
						 * 設定現價
						 */
						mCloseProduct.setCurrPrice(mProduct.getCurrPrice());
						/**
						 * 設定總成本
						 */
						mCloseProduct.setTotalCost("0");
						/**
						 * 設定股市淨值
						 */
						mCloseProduct.setStocksNetValue("0.00");

						/**
						 * 設定成本價格
						 */
						if (mProduct.getType().equals("1"))
							mCloseProduct.setCostPrice(mProduct.getCostPrice());
						else
							mCloseProduct.setCostPrice(mPrice.getText().toString().trim());
						/**
						 * 設定平倉價格
						 */
						if (mProduct.getType().equals("1"))
							mCloseProduct.setClosePrice(mPrice.getText().toString().trim());
						else
							mCloseProduct.setClosePrice(mProduct.getCostPrice());
						/**
						 * 設定平倉股數
						 */
						mCloseProduct.setStockAmount(mStockAmount.getText().toString().trim());

						// The closed part's cost is the held total cost in proportion to the
						// shares closed, kept to 4 places: closing 300 of 1000 shares with total
						// cost 50000 gives 0.3 × 50000 = 15000.
						double mCloseTotalCost = MathUtility.div(mSellNumber, mStockCount) * mTotalCost;
						mCloseTotalCost = MathUtility.roundHalfValue(mCloseTotalCost, 4);

						// Return rate is profit over (shares closed × average cost) × 100: a
						// profit of 4500 on 1000 shares at an average cost of 45 gives 4500 /
						// 45000 × 100 = 10.
						double mCloseNetProfit, mProfitCount;
						// In the type "1" branch the entered price is the exit price, and the
						// trade tax is deducted from the proceeds. In the other branch the profit
						// is cost minus buy-back amount, with no trade tax.
						if (mProduct.getType().equals("1")) {

							// 平倉淨利 = 賣出股數 * 賣股單價 * (1 - (手續費率 * 手續費折扣 / 10) - 交易稅)
							mCloseNetProfit = MathUtility.roundHalfValue(mSellNumber * mSellPrice
									* (1 - (mChargeRate * mChargeDiscountRate / 10) - mTradeRate), 4);
							// 手續費 = 這次賣出股數 * 賣出現價 * 手續費率 * 手續費折扣 / 10，最低 20
							double mCharge = mSellNumber * mSellPrice * mChargeRate;
							// Discount is on a scale of 10, so multiplying by it and dividing by
							// 10 applies it: 1000 shares at 50 with rate 0.001425 and discount 10
							// gives 71.25; with discount 6 it gives 42.75.
							mCharge = mCharge * mChargeDiscountRate;
							mCharge = mCharge / 10;
							// Fees below 20 are raised to 20: 100 shares at 10 with the default
							// rate gives 1.425, which becomes 20.
							if (mCharge < 20)
								mCharge = 20;
							else
								mCharge = MathUtility
										.roundHalfValue(mCharge);
							// 賣出的金額 = 賣出股數 * 賣股單價 * (1 - 交易稅率)
							double mSoldAmount = mSellNumber * mSellPrice * (1 - mTradeRate);
							// 實際獲利
							mProfitCount = mSoldAmount - mCharge
									- (mSellNumber * Double.valueOf(mProduct.getCostPrice()));

						} else {
							// 平倉淨利 = 賣出股數 * 賣股單價 * (1 - (手續費率 * 手續費折扣 / 10))
							mCloseNetProfit = MathUtility.roundHalfValue(mSellNumber * mSellPrice
									* (1 - (mChargeRate * mChargeDiscountRate / 10)), 4);
							// 手續費 = 這次賣出股數 * 賣出現價 * 手續費率 * 手續費折扣 / 10，最低 20
							double mCharge = mSellNumber * mSellPrice * mChargeRate;
							// Same fee formula and minimum as the type "1" branch; only the profit
							// formula below differs.
							mCharge = mCharge * mChargeDiscountRate;
							mCharge = mCharge / 10;

							if (mCharge < 20)
								mCharge = 20;
							else
								mCharge = MathUtility.roundHalfValue(mCharge);

							// 實際獲利
							mProfitCount = (mSellNumber * Double.valueOf(mProduct.getCostPrice())) - (mSellNumber * mSellPrice) - mCharge;
						}

						// 平倉報酬率 = 平倉獲利 / (賣出股數 * 平均成本) * 100
						double mSellRate = (mProfitCount / (mSellNumber * Double.valueOf(mProduct.getCostPrice()))) * 100;

						/**
						 * 設定平倉獲利
						 */
						mCloseProduct.setProfitAndLoss(String.valueOf(mProfitCount));
						/**
						 * 設定平倉報酬率
						 */
						mCloseProduct.setProfitAndLossRate(String.valueOf(mSellRate));
						/**
						 * 設定平倉淨利
						 */
						mCloseProduct.setClosedNetProfit(mCloseNetProfit);
						/**
						 * 設定已平倉總成本
						 */
						mCloseProduct.setClosedTotalCost(mCloseTotalCost);

						// Carries the held product's price field onto the closed record unchanged.
						mCloseProduct.setPrice(mProduct.getPrice());

						// The closed record's total cost is its proportional cost from above, not
						// the held product's full cost.
						mCloseProduct.setTotalCost(String.valueOf(mCloseTotalCost));

						/**
						 * 如果總股數與賣出股數相同(全部賣出)
						 */
						if (mStockCount == mSellNumber) {

							// On a full close only the closed record is returned, and the held
							// product is not modified.
							Bundle bundle = new Bundle();
							bundle.putSerializable(TAG_CLOSE_PRODUCT, mCloseProduct);
							// 增加已平倉商品的事件
							bundle.putInt("EventType", EVENT_DELETE);
	            			// Results reach the target fragment only when it was registered with
	            			// request code 200; in both close paths, onBackPressed then leaves
	            			// this screen.
	            			if (getTargetRequestCode() == 200) {
	                    		getTargetFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
	                		}
							
							activity.onBackPressed();

						} else {
							// 股票剩餘股數
							long mRestStock = mStockCount - mSellNumber;

							// 股票類別(買或賣)
							int type = Integer.valueOf(mProduct.getType());
							// 目前的股價
							double mTempCurrPrice = Double.valueOf(mProduct.getCurrPrice());
							mProduct.getPrice();
							// 目前剩餘庫存淨值
							double mTempNetWorth = 0;
							// 目前剩餘總成本
							double mTempTotalCost = mTotalCost;

							// The held product is now modified in place, so the values it still
							// needs are read before this point or from the locals above.
							mProduct.setStockAmount(String.valueOf(mRestStock));

							// Type 1 net worth deducts both the fee and the trade tax, and type 2
							// deducts only the fee. Any other type keeps a net worth of 0 and the
							// full original total cost.
							if (type == 1) {

								// 庫存淨值=現股價 * 股數 * (1 - (手續費率 * 折扣率 / 10) - 交易稅率)
								mTempNetWorth = mTempCurrPrice * (double) mRestStock * (1 - (mChargeRate * mChargeDiscountRate / 10) - mTradeRate);
								// Net worth is rounded with precision argument 0: 700 remaining
								// shares at 50 with the default rates give 35000 × 0.995575 =
								// 34845.125 before rounding.
								mTempNetWorth = MathUtility.roundHalfValue(mTempNetWorth, 0);

								// 目前剩餘總成本 = 剩餘股數 / 總股數 * 總成本
								mTempTotalCost = (double) mRestStock / mStockCount * mTotalCost;

							} else if (type == 2) {

								// 目前剩餘總成本 = 剩餘股數 / 總股數 * 總成本
								mTempTotalCost = (double) mRestStock / mStockCount * mTotalCost;

								// 賣庫存淨值 = 現股價 * 股數 * (1 - (手續費率 * 折扣率 / 10))
								mTempNetWorth = mTempCurrPrice * (double) mRestStock * (1 - (mChargeRate * mChargeDiscountRate / 10));
								mTempNetWorth = MathUtility.roundHalfValue(mTempNetWorth, 0);
							}
							// 目前剩餘股票的獲利 = 原獲利 * 剩餘股數 / 總股數
							double mTempProfit = Double.valueOf(mProduct.getProfitAndLoss()) * ((double) mRestStock / (double) mStockCount);
							// Profit is scaled to the remaining shares, and 3000 on 1000 shares
							// leaves 2100 for 700. The rate and average cost are per-share values,
							// so they are kept as they are.
							String mTempProfitRate = mProduct.getProfitAndLossRate();
							String mTempCostPrice = mProduct.getCostPrice();
							/**
							 * 目前剩餘的股數
							 */
							mProduct.setStockAmount(String.valueOf(mRestStock));
							/**
							 * 目前剩餘股票的平均成本
							 */
							mProduct.setCostPrice(String.valueOf(mTempCostPrice));
							/**
							 * 目前剩餘股票的獲利
							 */
							mProduct.setProfitAndLoss(String.valueOf(mTempProfit));
							/**
							 * 目前剩餘股票的報酬率
							 */
							mProduct.setProfitAndLossRate(mTempProfitRate);
							/**
							 * 目前剩餘總成本
							 */
							mProduct.setTotalCost(String.valueOf(mTempTotalCost));
							/**
							 * 目前剩餘庫存淨值
							 */
							mProduct.setStocksNetValue(MathUtility.numberFormaterForDouble(mTempNetWorth, null));

							// A partial close returns both the closed record and the reduced held
							// product so the caller can replace its entry.
							Bundle bundle = new Bundle();
							bundle.putSerializable(TAG_CLOSE_PRODUCT, mCloseProduct);
							// 換掉原本未平倉的商品，放入剩餘的商品資料
							bundle.putSerializable(TAG_UNREALIZE_PRODUCT, mProduct);
							// The change event goes to the host first, then to the target fragment
							// when its request code is 200.
							host.setBackData(EVENT_CHANGE, bundle);
	            			if (getTargetRequestCode() == 200) {
	                    		getTargetFragment().onActivityResult(200, 0, new Intent().putExtras(bundle));
	                		}
	            			activity.onBackPressed();
						}
					}
				}
			}
		});

		// Clears only the input fields; mProduct keeps its values, so the next confirm still
		// checks against and computes from the held product.
		mClearBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				CommonUtility.hideSoftKeyBoard(activity);
				mProductName.setText("");
				mProductInput.setText("");
				mPrice.setText("");
				mStockAmount.setText("");

			}
		});

		return mView;
	}

	/*---------------- Event handling ----------------*/

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The dialog is seeded with the current charge object, which may still be null at this
			// point.
			InvestChargeSettingDialog investChargeSettingDialog = new InvestChargeSettingDialog(activity, mChargeInfo);
			investChargeSettingDialog.initialDialogView(activity);
			investChargeSettingDialog.show();
			investChargeSettingDialog.setOnConfirmClickListener(new InvestChargeSettingDialog.OnConfirmClickListener() {
				@Override
				public void onConfirm(String charge, String discount, String transactionTax, String loanTax) {
					if (mChargeInfo == null)
						mChargeInfo = new InvestProductChargeInfo();
					
					mChargeInfo.setCharge(charge);
					mChargeInfo.setDiscount(discount);
					mChargeInfo.setTransactionTax(transactionTax);
					mChargeInfo.setLoanTax(loanTax);
					
					// Saved as a new row rather than an update; onCreate later picks the last row.
					ContentValues mItems = new ContentValues();
					
					mItems.put("charge", mChargeInfo.getCharge());
					mItems.put("charge_discount", mChargeInfo.getDiscount());
					mItems.put("charge_trade_rate", mChargeInfo.getTransactionTax());
					mItems.put("charge_loan_rate", mChargeInfo.getLoanTax());
					
					try {
						dbHelper.insert("TB_CHARGE_INFO", null, mItems);

					} catch (SQLException e) {
						e.printStackTrace();
						// On a database error only a message with the exception text is shown, and
						// the in-memory settings keep the new values.
						DialogUtility.showSimpleAlertDialog(activity
								, "費用設定失敗:資料庫存取錯誤" + "(" + e.getMessage() + ")").show();
					}
				}
			});
		}
	};

	/**
	 * Returns the current local time as 14 digits: year, month, day, hour, minute and second with
	 * no separators. Strings in this form sort in time order.
	 */
	private String getDate() {

		Date mDate = new Date();
		SimpleDateFormat mSimdateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
		return mSimdateFormat.format(mDate);
	}

	/**
	 * Only an upgrade from version 1 adds the price column, defaulting to 0; upgrades from any
	 * other version run no statement.
	 */
	@Override
	public void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

		String command = null;

		// Table version upgrade
		if (oldVersion == 1)
			command = "alter table TB_STOCK_PROFIT add column price text not null default 0;";
		
		if (command != null)
			db.execSQL(command);
	}
	
	/**
	 * Loads the four column headings from messageProperties; the title views must already be
	 * bound.
	 */
	protected void setTitleText(){
		productTitle.setText(messageProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE"));//商品
		buySellTitle.setText(messageProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON"));//買賣
		priceTitle.setText(messageProperties.getProperty("INVESTCALCULATING_PRICE_TITLE"));//現價
		stockCountTitle.setText(messageProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE"));//股數
	}
}
