package com.drateto.trade.classic.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.object.StrategyInfo;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.variable.object.STKItem;

// Order screen for futures and options.
public class FOOrder extends BaseFragment implements ICallback, IObserver,
		OrderBidAskAdapter.OnPriceClickListener {

	private String							POPULAR_LIMIT_FLAG	= "N";

	private Spinner							FO_ORDERKIND, FO_STRATEGY;
	private String							fo_products[], fo_products_code[];
	private ScrollView						SV_FO;
	private View							SubFOView			= null, FView = null, OView = null,
			O_BS2View, F_BS2View, O_DATE2View, F_DATE2View, MONEY2, CP2;
	private Button							FO_SETUP;
	private LayoutInflater					localInflater;
	private EditText						FO_ED_VOL, FO_ED_PRICE;

	private String							data[];
	private String							fo_data[]			= { "期貨單式", "期貨價差", "選擇權單式", "選擇權複式" };
	private String							fo_kind[]			= { "自動", "新倉", "平倉" };
	private STKItem							stk[];
	private ViewGroup						BSView, DATEView, MONEY, CP;

	private ACCInfo							accInfo;
	private StrategyDetailInfo				strategyDI			= null;

	// index into fo_data of the selected order kind, -1 before any selection
	private int								orderType			= -1;

	private AdapterView.OnItemSelectedListener	listenr_fokind		= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Choosing the kind already shown does nothing, so the sub-view is not torn down and
			// rebuilt.
			if (orderType == position)
				return;

			// The old sub-view must be detached before SubFOView is added again below, because a
			// View can have only one parent.
			if (SubFOView.getParent() != null) {
				SV_FO.removeAllViewsInLayout();
			}
			// Runs before orderType is updated, so anything settingUpData reads still sees the
			// previous kind.
			settingUpData(true);
			SetMODE(fo_data[position]);
			orderType = position;
			if (fo_data[position].equals("期貨單式") || fo_data[position].equals("期貨價差")) {
				SubFOView = FView;
				setBestFiveSataus(true);

				String str[] = configProperties.getProperty("03_Name").split(",");
				String str_code[] = configProperties.getProperty("03_Code").split(",");
				// The first entry of 03_Name and 03_Code is skipped, so "A,B,C" yields products
				// {B, C}. A list with a single entry gives an empty array; a missing property
				// throws here.
				fo_products = new String[str.length - 1];
				fo_products_code = new String[str_code.length - 1];

				System.arraycopy(str, 1, fo_products, 0, fo_products.length);
				System.arraycopy(str_code, 1, fo_products_code, 0, fo_products_code.length);

				BSView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getParent();
				DATEView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getParent();
				FO_SETUP = ((Button) SubFOView.findViewById(R.id.BTN_SETUP));
				FO_ED_PRICE = ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE));
				FO_ED_VOL = ((EditText) SubFOView.findViewById(R.id.ET_FO_VOL));
				ViewGroup FO_ViewGroup = (ViewGroup) FO_SETUP.getParent();

				if (fo_data[position].equals("期貨單式")) {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					// 期貨單式不用選策略
					FO_STRATEGY = null;
					// The order-kind labels from TPParameters replace the default fo_kind only
					// when they are set.
					if (TPParameters.getInstance().getF1OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getF1OTRADE_SHOW();
					// The second-leg views are taken out only if they are still attached;
					// F_BS2View keeps a reference to them so the spread branch can put them back.
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) != -1) {
						F_BS2View = SubFOView.findViewById(R.id.TV_BS2);
						F_DATE2View = SubFOView.findViewById(R.id.TV_DATE2);

						BSView.removeViewInLayout(F_BS2View);
						DATEView.removeViewInLayout(F_DATE2View);
						// Removing the setup button and adding it again moves it to the last
						// position in its row.
						FO_ViewGroup.removeViewInLayout(FO_SETUP);
						FO_ViewGroup.addView(FO_SETUP);
					}
				}
				else {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					FO_STRATEGY = null; // 期貨價差不需要顯示空的策略欄位
					if (TPParameters.getInstance().getF2OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getF2OTRADE_SHOW();
					// Putting the legs back needs both that they are missing and that a reference
					// is held; the reference is cleared after re-adding so they are not added
					// twice.
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) == -1
							&& F_BS2View != null) {
						BSView.addView(F_BS2View);
						DATEView.addView(F_DATE2View);

						F_BS2View = null;
						F_DATE2View = null;
					}
				}
				cleanView(position);
			}
			else if (fo_data[position].equals("選擇權單式") || fo_data[position].equals("選擇權複式")) {
				SubFOView = OView;

				String str[] = configProperties.getProperty("04_Name").split(",");
				String str_code[] = configProperties.getProperty("04_Code").split(",");
				// Unlike the futures lists, the option lists are used whole, including their first
				// entry.
				fo_products = str;
				fo_products_code = str_code;

				BSView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_BS1)).getParent();
				DATEView = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_DATE1)).getParent();
				MONEY = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_MONEY1)).getParent();
				CP = (ViewGroup) ((TextView) SubFOView.findViewById(R.id.TV_CP1)).getParent();
				FO_SETUP = ((Button) SubFOView.findViewById(R.id.BTN_SETUP));
				FO_ED_PRICE = ((EditText) SubFOView.findViewById(R.id.ET_FO_PRICE));
				FO_ED_VOL = ((EditText) SubFOView.findViewById(R.id.ET_FO_VOL));
				ViewGroup FO_ViewGroup = (ViewGroup) FO_SETUP.getParent();

				if (fo_data[position].equals("選擇權單式")) {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					setBestFiveSataus(true);

					FO_STRATEGY = (Spinner) SubFOView.findViewById(R.id.Spinner_STRATEGY);
					String[] singleStrategyListName = (String[]) StrategyInfo.getInstance().getSingleStraegyListName();

					// With no single-leg strategies the row is hidden and FO_STRATEGY is null,
					// which later code must allow for.
					if (singleStrategyListName.length > 0) {
						ArrayAdapter<Object> adapter_single = setupAdapter_Object(singleStrategyListName);
						FO_STRATEGY.setAdapter(adapter_single);
						FO_STRATEGY.setOnItemSelectedListener(listenr_strategy);
						FO_STRATEGY.setEnabled(true);
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.VISIBLE);
					}
					else {
						FO_STRATEGY.setEnabled(false);
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.GONE);
						FO_STRATEGY = null;
					}

					if (TPParameters.getInstance().getO1OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getO1OTRADE_SHOW();
					// The option single-leg branch keeps the same rule as the futures one, with
					// its own held views (O_BS2View, MONEY2, CP2, O_DATE2View), so each layout
					// keeps its own second-leg views.
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) != -1) {
						O_BS2View = SubFOView.findViewById(R.id.TV_BS2);
						MONEY2 = SubFOView.findViewById(R.id.TV_MONEY2);
						CP2 = SubFOView.findViewById(R.id.TV_CP2);
						O_DATE2View = SubFOView.findViewById(R.id.TV_DATE2);

						BSView.removeViewInLayout(O_BS2View);
						DATEView.removeViewInLayout(O_DATE2View);
						MONEY.removeViewInLayout(MONEY2);
						CP.removeViewInLayout(CP2);
						FO_ViewGroup.removeViewInLayout(FO_SETUP);
						FO_ViewGroup.addView(FO_SETUP);
					}
				}
				else {
					if (!accInfo.getTPProdID().toUpperCase().equals("CBS")) {
						FO_ED_PRICE.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_SIGNED + InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					setBestFiveSataus(false);
					FO_STRATEGY = (Spinner) SubFOView.findViewById(R.id.Spinner_STRATEGY);

					if (StrategyInfo.getInstance().getDoubleStraegyListName().length > 0) {
						ArrayAdapter<Object> adapter_double = setupAdapter_Object(StrategyInfo.getInstance().getDoubleStraegyListName());
						FO_STRATEGY.setAdapter(adapter_double);
						FO_STRATEGY.setOnItemSelectedListener(listenr_strategy);
						FO_STRATEGY.setEnabled(true);
						// data[11] holds a 1-based strategy number. This branch always subtracts
						// one. It is cleared after use so the preset selection is applied only
						// once.
						if (accInfo.getTPProdID().equals("ESUN")) {
							if(data!=null&&data.length>11&&data[11]!=null){
								if (FO_STRATEGY != null) {
									if (!data[11].equals("")){
										FO_STRATEGY.setSelection(Integer.parseInt(data[11]) - 1);
										data[11] = "";
									}
								}
							}
						}
						else {
							if (data != null && data.length > 11){
								if (data != null && data[11] != null) {
									if (FO_STRATEGY != null) {
										if (!data[11].equals("")) {
											int i = Integer.parseInt(data[11]);
											// without a "自訂" entry at the top the list index is one lower
											if (!FO_STRATEGY.getItemAtPosition(0).toString().contains("自訂")) {
												i = Integer.parseInt(data[11]) - 1;
											}
											FO_STRATEGY.setSelection(i);
											data[11] = "";
										}
									}
								}
							}
						}
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.VISIBLE);
					}
					else {
						FO_STRATEGY.setEnabled(false);
						((LinearLayout)FO_STRATEGY.getParent()).setVisibility(View.GONE);
						FO_STRATEGY = null;
					}

					if (TPParameters.getInstance().getO2OTRADE_SHOW() != null)
						fo_kind = TPParameters.getInstance().getO2OTRADE_SHOW();
					if (BSView.indexOfChild(SubFOView.findViewById(R.id.TV_BS2)) == -1
							&& O_BS2View != null) {
						BSView.addView(O_BS2View);
						MONEY.addView(MONEY2);
						CP.addView(CP2);
						DATEView.addView(O_DATE2View);

						O_BS2View = null;
						O_DATE2View = null;
						MONEY2 = null;
						CP2 = null;
					}
				}
				cleanView(position);
			}

			// Caps the price length in characters, which also limits how many characters the
			// TextWatcher below has to check.
			FO_ED_PRICE.setFilters(new InputFilter[] { new InputFilter.LengthFilter(TradeInfo.foOrderPriceLength) });
			setupSpinner();
			SV_FO.addView(SubFOView);
			// A new TextWatcher is added on every order-kind change and none is removed, so a view
			// that is reused gets one more copy of this check each time it is shown.
			FO_ED_PRICE.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (TextUtils.isEmpty(s)) {
						return;
					}

					String L = ACCInfo.getMessage("LIMIT_PRICE");
					String M = ACCInfo.getMessage("MARKET_PRICE");
					String RM = ACCInfo.getMessage("RANGE_MARKET");
					String str = FO_ED_PRICE.getText().toString().trim();

					// The localized market, limit and range-market words are allowed through the
					// digit check.
					if (!str.equals(L) && !str.equals(M) && !str.equals(RM)) {
						// orderType was set above before this listener ran, so it indexes fo_data
						// for the kind now on screen.
						if (fo_data[orderType].equals("選擇權單式") || fo_data[orderType].equals("期貨單式")) {
							// 限制期貨選擇權單式只能輸入0~9和小數點
							if (str.matches("^[-]?\\d+.") || str.matches("^[-]?\\d+(\\.\\d+)?$")) {
								// 數字後面可以加"."被視為不完整的數字，不可隱藏"."，否則不能輸入小數
							}
							else {
								// Drops only the last character of the change, so pasted text that
								// fails the pattern may still be left partly in place; the
								// listener fires again on the shortened text, which stops once a
								// pattern matches or the field is empty.
								FO_ED_PRICE.setText(s.subSequence(0, s.length() - 1));
								FO_ED_PRICE.setSelection(FO_ED_PRICE.getText().toString().length());
							}
						} 
						else if (fo_data[orderType].equals("選擇權複式") || fo_data[orderType].equals("期貨價差")) {
							// 限制選擇權複式和期貨價差可輸入0~9和小數點和負號
							if (str.matches("^[-]")) {
								// 負號可以輸入，並視為未完成價格
							}
							else if (str.matches("^[-]?\\d+")) {
								// 數字
							}
							else if (str.matches("^[-]?\\d+.")) {
								// 數字後面可以加"."被視為不完整的數字，不可隱藏"."，否則不能輸入小數
							}
							else if (str.matches("^[-]?\\d+(\\.\\d+)?$")) {
								// 完整的數字
							}
							else {
								FO_ED_PRICE.setText(s.subSequence(0, s.length() - 1));
								FO_ED_PRICE.setSelection(FO_ED_PRICE.getText().toString().length());
							}
						}
					}
				}
			});
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener	listenr_faccount	= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener	listenr_products	= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

			settingUpData(true);
			// Choosing a new product resets the popular-limit flag.
			POPULAR_LIMIT_FLAG = "N";
			if (fo_data[FO_ORDERKIND.getSelectedItemPosition()].equals("期貨單式")
					|| fo_data[FO_ORDERKIND.getSelectedItemPosition()].equals("期貨價差")) {
				showProgressDialog("取得商品資料中...");
				cleanView(FO_ORDERKIND.getSelectedItemPosition());
				// For futures, the product quote range is requested for the selected product code.
				// The reply arrives through the ICallback this fragment implements.
				PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSTKRange(fo_products_code[position], "0D", 0, 999), FOOrder.this);
			}
			else {
				showProgressDialog("取得商品資料中...");
				cleanView(FO_ORDERKIND.getSelectedItemPosition());

				// For options, a file named by the product code plus "OPT" is requested, with an
				// all-zero timestamp argument.
				String s1 = FunctionTelegram.getInstance().getFile(fo_products_code[position] + "OPT", "00000000000000", "PCOMS\\OPTS", "");
				PublishTelegram.getInstance().send("S", s1, FOOrder.this);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener	listenr_select		= new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Only the first choice reacts. When the price field holds the market or range-market
			// word, it is swapped for the last deal price, or cleared if that price is missing or
			// "0".
			if (position == 0) {
				if (FO_ED_PRICE.getText().toString().equals("市價")
						|| FO_ED_PRICE.getText().toString().equals("範圍市價")) {
					getPrice(0);
					if (stk != null) {
						// Only stk[0] is read; stk is assumed to be non-empty when it is not null.
						if (stk[0].deal != null && !stk[0].deal.equals("0")) {
							FO_ED_PRICE.setText(stk[0].deal);
						}
						else {
							FO_ED_PRICE.setText("");
						}
					}
					else {
						FO_ED_PRICE.setText("");
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private View.OnClickListener			listenr_strategyDetail	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			View detail_view;
			if (FOOrder.this.checkPad()) {
				detail_view = localInflater.inflate(R.layout.pad_order_o_strategy_detail, null);
			}
			else {
				detail_view = localInflater.inflate(R.layout.order_o_strategy_detail, null);
			}
			((TextView) detail_view.findViewById(R.id.TV_QC)).setText(strategyDI.getQC());
			((TextView) detail_view.findViewById(R.id.TV_DETAIL)).setText(strategyDI.getDETAIL());
			new AlertDialog.Builder(activity).setTitle("策略說明").setView(detail_view).setPositiveButton("關　閉", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	};
}
