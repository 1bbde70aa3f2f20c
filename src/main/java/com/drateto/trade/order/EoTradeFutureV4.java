/*
 * Drives an overseas futures order-entry screen built on EoTradeFutureV2. It inflates the order
 * layout and action bar and wires the market, item, month, buy/sell, price type, price, trigger
 * price and quantity controls. SetAddMPRICE and SetPriceView show either one price field or an
 * integer field plus a numerator field, for limit, market, stop-limit and stop-market orders. When
 * an item loads, UpdateItemData sets the price types, restores a pending price-type label, fills
 * the price fields and decides whether the day-trade box shows. Saved values are used once by the
 * fill logic and then cleared, and clearViewData undoes an item load.
 */
package com.drateto.trade.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.widget.FuturesNumberView;

public class EoTradeFutureV4 extends EoTradeFutureV2 implements
		ICallback {

	public EoTradeFutureV4() {
	}

	@Override
	protected void SetAddMPRICE() {
		// Stays empty when priceTypes is null, so no branch below matches and only the row lookups
		// run.
		String PRICETYPEStr = "";
		if (priceTypes != null) {
			PRICETYPEStr = priceTypeButton.getText().toString();
		}
		// Row holding the price numerator field; it is hidden for whole-number prices and for
		// market types.
		LinearLayout ELAY = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_price_member);
		// add 停損用的UI
		LinearLayout eoTV = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_touch_price);
		LinearLayout layout_price_space = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_price_space);
		LinearLayout layout_touch_price_member = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_touch_price_member);
		LinearLayout layout_touch_price_space = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_touch_price_space);

		if (this.currentItem != null) {

			// 檢查是否需要顯示成分式
			if (!CommonUtility.isShowFractionNumber(currentItem.MPRICE))
			{
				// isShowFractionNumber on MPRICE picks the display mode; in this branch the price
				// is a single field with no numerator row.
				fractionPrice = false;

				// Limit and market share one row setup: the trigger row, the numerator row and the
				// numerator field are all hidden.
				if (PRICETYPEStr.equals("限價")
						|| PRICETYPEStr.equals("市價")) {
					if (PRICETYPEStr.equals("限價")) {
						priceInput.setEnabled(true);
						// When priceUserSet is true, a price the user typed is not replaced;
						// otherwise a saved price wins over the item's current PRICE.
						if (!this.priceUserSet) {
							if (!TextUtils.isEmpty(savedOrderPriceBundle)) {
								priceInput.setText(savedOrderPriceBundle);
							} else {
								priceInput.setText(currentItem.PRICE);
							}
						}
					} else {
						// 市價
						priceInput.setEnabled(false);
						// For market orders the field is disabled and shows the market label
						// instead of a number.
						this.priceInput.setText("市價");
					}

					// 清除保留的資料
					savedOrderPriceBundle = "";

					eoTV.setVisibility(View.GONE);
					ELAY.setVisibility(View.GONE);
					priceMemberEdit.setVisibility(View.GONE);

				} else if (PRICETYPEStr.equals("停損市價")
						|| PRICETYPEStr.equals("停損限價")) {
					// Stop-limit refills the price from the saved value, else from PRICE, and the
					// trigger price below follows the same saved-then-PRICE rule.
					if (PRICETYPEStr.equals("停損限價")) {
						priceInput.setEnabled(true);
						if (!TextUtils.isEmpty(savedOrderPriceBundle)) {
							priceInput.setText(savedOrderPriceBundle);
						} else {
							priceInput.setText(currentItem.PRICE);
						}
					} else {
						priceInput.setEnabled(false);
						this.priceInput.setText("市價");
					}
					eoTV.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(savedTouchOrderPrice)) {
						this.touchPriceEdit.setText(savedTouchOrderPrice);
					} else {
						this.touchPriceEdit.setText(currentItem.PRICE);
					}

					// 清除保留的資料
					savedOrderPriceBundle = "";
					// Both saved values are cleared after use, so a later refresh falls back to
					// live item prices.
					savedTouchOrderPrice = "";

					priceMemberEdit.setVisibility(View.GONE);
					ELAY.setVisibility(View.GONE);
					eoTV.setVisibility(View.VISIBLE);
					layout_touch_price_member.setVisibility(View.GONE);
					touchPriceMemberEdit.setVisibility(View.GONE);
					layout_touch_price_space.setVisibility(View.VISIBLE);
				}
			}
			// 分式
			else {
				// Fraction mode splits a price into an integer field and a numerator field, for
				// both the order price and the trigger price.
				fractionPrice = true;

				String bestPriceM = "";
				String bestPrice = "";
				// The default numerator comes from getMPRICE(PRICE, MPRICE); if that is empty, it
				// falls back to the DEAL value at index 1 of stockItem.
				if (!TextUtils.isEmpty(getMPRICE(currentItem.PRICE,
						currentItem.MPRICE))) {
					bestPriceM = getMPRICE(currentItem.PRICE, currentItem.MPRICE);
				} else {
					bestPriceM = this.getDratetoTextViewValue(1, stockItem,
							"DEAL"); // 現價檔位
				}
				// The default integer part is MathUtility.formatIntValue of PRICE, or the DEAL
				// value at index 0 when PRICE is empty.
				if (!TextUtils.isEmpty(currentItem.PRICE)) {
					bestPrice = MathUtility.formatIntValue(currentItem.PRICE);
				} else {
					bestPrice = this.getDratetoTextViewValue(0, stockItem,
							"DEAL"); // 現價整數位
				}

				switch (PRICETYPEStr) {
				// Market hides the whole numerator row and shows the spacer row in its place; it
				// leaves all saved fields untouched.
				case "市價":
					this.priceInput.setText("市價");
					this.priceInput.setEnabled(false);
					ELAY.setVisibility(View.GONE); // 分子分母整行
					priceMemberEdit.setVisibility(View.GONE);
					layout_price_space.setVisibility(View.VISIBLE);
					eoTV.setVisibility(View.GONE);
					break;
				// The saved price and the saved numerator each override their own default
				// independently, then both are cleared.
				case "限價":
					this.priceInput.setEnabled(true);
					if (!TextUtils.isEmpty(savedOrderPriceBundle)) {
						priceInput.setText(savedOrderPriceBundle);
					} else {
						priceInput.setText(bestPrice);
					}
					ELAY.setVisibility(View.VISIBLE);
					priceMemberEdit.setVisibility(View.VISIBLE);
					layout_price_space.setVisibility(View.GONE);
					TextView price_member_label = (TextView) orderView
							.findViewById(R.id.eo_tv_price_member);
					// The numerator label's text size is set each time the row is shown.
					setPriceTextSize(price_member_label);
					if (!TextUtils.isEmpty(savedOrderMember)) {
						priceMemberEdit.setText(savedOrderMember);
					} else {
						priceMemberEdit.setText(bestPriceM);
					}

					// 清除保留的資料
					savedOrderPriceBundle = "";
					savedOrderMember = "";
					eoTV.setVisibility(View.GONE);
					break;
				// Stop-limit fills four fields (price, numerator, trigger price, trigger
				// numerator), each from its saved value if present, otherwise from bestPrice or
				// bestPriceM.
				case "停損限價":
					this.priceInput.setEnabled(true);
					if (!TextUtils.isEmpty(savedOrderPriceBundle)) {
						priceInput.setText(savedOrderPriceBundle);
					} else {
						priceInput.setText(bestPrice);
					}
					ELAY.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(savedOrderMember)) {
						priceMemberEdit.setText(savedOrderMember);
					} else {
						priceMemberEdit.setText(bestPriceM);
					}
					layout_price_space.setVisibility(View.GONE);
					eoTV.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(savedTouchOrderPrice)) {
						touchPriceEdit.setText(savedTouchOrderPrice);
					} else {
						touchPriceEdit.setText(bestPrice);
					}
					if (!TextUtils.isEmpty(savedTouchOrderMember)) {
						touchPriceMemberEdit.setText(savedTouchOrderMember);
					} else {
						// The touch numerator defaults to bestPriceM here.
						touchPriceMemberEdit.setText(bestPriceM);
					}

					// 清除保留的資料
					savedOrderPriceBundle = "";
					savedOrderMember = "";
					savedTouchOrderPrice = "";
					savedTouchOrderMember = "";

					layout_touch_price_member.setVisibility(View.VISIBLE);
					priceMemberEdit.setVisibility(View.VISIBLE);
					touchPriceMemberEdit.setVisibility(View.VISIBLE);
					layout_touch_price_space.setVisibility(View.GONE);
					TextView touch_price_member_L = (TextView) orderView
							.findViewById(R.id.eo_tv_touch_price_member);
					setPriceTextSize(touch_price_member_L);
					break;

				// Here the default trigger numerator is parsed out of formatOSFPrice(PRICE,
				// MPRICE) by a FuturesNumberView. That view is created only for this parsing and
				// is not added to the layout.
				case "停損市價":

					this.priceInput.setText("市價");
					this.priceInput.setEnabled(false);
					ELAY.setVisibility(View.GONE);
					priceMemberEdit.setVisibility(View.GONE);
					eoTV.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(savedTouchOrderPrice)) {
						touchPriceEdit.setText(savedTouchOrderPrice);
					} else {
						touchPriceEdit.setText(bestPrice);
					}

					// 以分式格式取得觸發價的分子
					FuturesNumberView numberView = new FuturesNumberView(
							activity.getBaseContext());
					numberView.setText(FinanceFormat.formatOSFPrice(activity,
							currentItem.PRICE, currentItem.MPRICE));
					if (!TextUtils.isEmpty(savedTouchOrderMember)) {
						touchPriceMemberEdit.setText(savedTouchOrderMember);
					} else {
						touchPriceMemberEdit.setText(numberView
								.getNumeratorString());
					}

					// 清除保留的資料
					savedTouchOrderPrice = "";
					savedTouchOrderMember = "";

					layout_touch_price_member.setVisibility(View.VISIBLE);
					touchPriceMemberEdit.setVisibility(View.VISIBLE);
					layout_touch_price_space.setVisibility(View.GONE);
					TextView touch_price_member_M = (TextView) orderView
							.findViewById(R.id.eo_tv_touch_price_member);
					setPriceTextSize(touch_price_member_M);
					break;
				// An empty type, as when priceTypes is null, changes nothing.
				case "":
				default:
					break;
				}
			}
		} else {
			// With no item, the rows holding the numerator, trigger price and trigger numerator
			// are hidden; each cast needs the field's parent to be a LinearLayout.
			LinearLayout priceLayout = (LinearLayout) priceMemberEdit
					.getParent();
			priceLayout.setVisibility(View.GONE);

			priceLayout = (LinearLayout) touchPriceEdit.getParent();
			priceLayout.setVisibility(View.GONE);

			priceLayout = (LinearLayout) touchPriceMemberEdit.getParent();
			priceLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void SetPriceView() {
		String PRICETYPEStr = "";
		if (priceTypes != null) {
			PRICETYPEStr = priceTypeButton.getText().toString();
		}
		// 分子分母
		LinearLayout ETLAY = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_price_member);
		LinearLayout layout_price_space = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_price_space);
		// add 停損用的UI
		LinearLayout eoTV = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_touch_price);
		LinearLayout layout_touch_price_member = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_touch_price_member);
		LinearLayout layout_touch_price_space = (LinearLayout) orderView
				.findViewById(R.id.eo_layout_touch_price_space);

		// Unlike SetAddMPRICE, this method ignores saved values and always fills the fields from
		// the current item.
		if (this.currentItem != null) {

			// 檢查是否需要顯示成分式
			if (this.currentItem.MPRICE.equals("1")) {
				// Here the whole-number test is MPRICE equal to "1", so MPRICE must be non-null at
				// this point.
				fractionPrice = false;

				if (PRICETYPEStr.equals("限價")
						|| PRICETYPEStr.equals("市價")) {
					if (PRICETYPEStr.equals("限價")) {
						// setPriceText is passed false with the item price for limit types, and
						// true with the market label for market types; enablePriceItem follows the
						// same split.
						StringBuffer priceStrBuff = new StringBuffer("");
						if (currentItem != null) {
							priceStrBuff.append(currentItem.PRICE);
						}
						setPriceText(false, priceStrBuff);
						enablePriceItem(true);
					} else {
						// 市價
						StringBuffer priceStrBuff = new StringBuffer("市價");
						setPriceText(true, priceStrBuff);
						enablePriceItem(false);
					}
					eoTV.setVisibility(View.GONE); // 停損及停損市價
					ETLAY.setVisibility(View.GONE); // 分子分母整行
					layout_price_space.setVisibility(View.VISIBLE);
				} else if (PRICETYPEStr.equals("停損市價")
						|| PRICETYPEStr.equals("停損限價"))
				{
					// 停損限價
					if (PRICETYPEStr.equals("停損限價")) {
						StringBuffer priceStrBuff = new StringBuffer("");
						if (currentItem != null) {
							priceStrBuff.append(currentItem.PRICE);
							// Non-fraction stop-limit puts the full PRICE string, with any decimal
							// part, into the trigger field.
							this.touchPriceEdit.setText(currentItem.PRICE);
						}
						setPriceText(false, priceStrBuff);
						enablePriceItem(true);
					}
					// 停損市價
					else {
						StringBuffer priceStrBuff = new StringBuffer("市價");
						setPriceText(true, priceStrBuff);
						if (currentItem != null) {
							this.touchPriceEdit.setText(currentItem.PRICE);
						}
						enablePriceItem(false);
					}
					priceMemberEdit.setVisibility(View.GONE);
					ETLAY.setVisibility(View.GONE); // 分子分母整行
					eoTV.setVisibility(View.VISIBLE); // 停損及停損市價
					layout_touch_price_member.setVisibility(View.GONE);
					touchPriceMemberEdit.setVisibility(View.GONE);
					layout_touch_price_space.setVisibility(View.VISIBLE);
				}

			}
			// 分子分母
			else {
				fractionPrice = true;

				// Unlike SetAddMPRICE, there is no fallback when getMPRICE returns empty.
				String bestPriceM = this.getMPRICE(
						this.currentItem.PRICE,
						this.currentItem.MPRICE);

				switch (PRICETYPEStr) {
				case "市價":
					StringBuffer priceStrBuff = new StringBuffer("市價");
					setPriceText(true, priceStrBuff);
					enablePriceItem(false);
					priceMemberEdit.setVisibility(View.GONE);
					ETLAY.setVisibility(View.GONE); // 分子分母整行
					eoTV.setVisibility(View.GONE); // 停損及停損市價
					layout_price_space.setVisibility(View.VISIBLE);
					break;
				case "限價":

					StringBuffer price = new StringBuffer("");
					// The integer part is PRICE up to the first dot: "98.25" gives "98", and "98"
					// stays "98"; the numerator goes in its own field.
					if (this.currentItem.PRICE.contains(".")) {
						price.append(this.currentItem.PRICE.substring(0,
								this.currentItem.PRICE.indexOf(".")));
					} else {
						price.append(this.currentItem.PRICE);
					}

					setPriceText(false, price);
					enablePriceItem(true);

					layout_price_space.setVisibility(View.GONE);
					ETLAY.setVisibility(View.VISIBLE);
					TextView priceMLabel = (TextView) orderView
							.findViewById(R.id.eo_tv_price_member);
					setPriceTextSize(priceMLabel);
					priceMemberEdit.setText(bestPriceM);
					priceMemberEdit.setVisibility(View.VISIBLE);
					eoTV.setVisibility(View.GONE);
					break;
				case "停損限價":
					StringBuffer priceB = new StringBuffer("");
					if (this.currentItem.PRICE.contains(".")) {
						priceB.append(this.currentItem.PRICE.substring(0,
								this.currentItem.PRICE.indexOf(".")));
					} else {
						priceB.append(this.currentItem.PRICE);
					}

					setPriceText(false, priceB);
					enablePriceItem(true);

					layout_price_space.setVisibility(View.GONE);

					ETLAY.setVisibility(View.VISIBLE);
					priceMemberEdit.setText(bestPriceM);

					eoTV.setVisibility(View.VISIBLE);
					// The trigger integer part uses the same cut at the first dot, and its
					// numerator is the same bestPriceM as the order price.
					if (this.currentItem.PRICE.contains(".")) {
						touchPriceEdit.setText(this.currentItem.PRICE
								.substring(0, this.currentItem.PRICE
										.indexOf(".")));
					} else {
						touchPriceEdit.setText(currentItem.PRICE);
					}
					layout_touch_price_member.setVisibility(View.VISIBLE);
					touchPriceMemberEdit.setVisibility(View.VISIBLE);
					layout_touch_price_space.setVisibility(View.GONE);
					priceMemberEdit.setVisibility(View.VISIBLE);
					touchPriceMemberEdit.setText(bestPriceM);

					TextView touchpriceMemberL = (TextView) orderView
							.findViewById(R.id.eo_tv_touch_price_member);
					setPriceTextSize(touchpriceMemberL);
					break;
				case "停損市價": // 停損市價
					// Stop-market in fraction mode disables the order price and shows only the
					// trigger integer and numerator pair.
					setPriceText(true, new StringBuffer("市價"));
					enablePriceItem(false);

					layout_price_space.setVisibility(View.VISIBLE);
					ETLAY.setVisibility(View.GONE);

					eoTV.setVisibility(View.VISIBLE);

					if (this.currentItem.PRICE.contains(".")) {
						touchPriceEdit.setText(this.currentItem.PRICE
								.substring(0, this.currentItem.PRICE
										.indexOf(".")));
					} else {
						touchPriceEdit.setText(currentItem.PRICE);
					}
					layout_touch_price_member.setVisibility(View.VISIBLE);
					touchPriceMemberEdit.setVisibility(View.VISIBLE);
					priceMemberEdit.setVisibility(View.GONE);
					layout_touch_price_space.setVisibility(View.GONE);
					touchPriceMemberEdit.setText(bestPriceM);

					TextView touchpriceM = (TextView) orderView
							.findViewById(R.id.eo_tv_touch_price_member);
					setPriceTextSize(touchpriceM);
					break;
				default:
					break;
				}
			}
		} else {
			// With no item, only the spacer row stays visible in the price area.
			eoTV.setVisibility(View.GONE); // 停損及停損市價
			ETLAY.setVisibility(View.GONE); // 分子分母整行
			layout_price_space.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void UpdateItemData() {
		// Nothing is updated without a stockItem.
		if (this.stockItem != null) {
			SetPRICETYPE();
			// The restored label must be set before SetAddMPRICE, which reads priceTypeButton to
			// choose which fields to fill; the saved label is then cleared so it applies once.
			if(!TextUtils.isEmpty(savedPriceTypeBundle)){
				priceTypeButton.setText(savedPriceTypeBundle);
				savedPriceTypeBundle = "";
			}
			SetAddMPRICE();
			runPushData();
			CalculateTickRate();
			// Day trade starts enabled and visible; only an I_E1 tag equal to "N" turns it off.
			dayTradeEnabled = true;
			if (this.dayTradeBox != null) {
				this.dayTradeBox.setVisibility(View.VISIBLE);
			}
			STKItem ei_item = this.stockItem;
			if (ei_item != null) {
				if (ei_item != null) {
					// If the I_E1 tag is absent, the box stays visible and savedDayTrade is
					// neither applied nor reset.
					if (ei_item.specialTag.containsKey("I_E1")
							&& ei_item.specialTag.containsKey("I_E1")) {
						// 當沖標記為N時隱藏當沖選項
						String v = (String) ei_item.specialTag
								.get("I_E1");
						if (v != null && v.equals("N")) {
							if (this.dayTradeBox != null) {
								// INVISIBLE rather than GONE keeps the box's space in its row.
								this.dayTradeBox.setVisibility(View.INVISIBLE);
							}
							dayTradeEnabled = false;
						} else {
							if (this.dayTradeBox != null) {
								// The saved day-trade state is applied once, then reset to false.
								dayTradeBox.setChecked(savedDayTrade);
								this.dayTradeBox.setVisibility(View.VISIBLE);
								savedDayTrade = false;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void clearViewData(boolean all) {

		// remove observer
		if (NetworkManager.getInstance().hasObserver(telegramObserver)) {
			NetworkManager.getInstance().removeObserver(telegramObserver);
		}
		// With stockItem and currentItem null, SetAddMPRICE and SetPriceView take their no-item
		// paths.
		rangeItems = null;
		this.stockItem = null;
		this.currentItem = null;
		priceInput.setText("");
		priceInput.setTextColor(Color.WHITE);
		monthView.setText("");
		// The price type goes back to limit, which matches enablePriceItem(true) below re-enabling
		// price entry that market types had disabled.
		priceTypeButton.setText("限價");
		if (dayTradeBox != null) {
			dayTradeBox.setChecked(false);
		}
		this.setDefaultVol();

		this.switchItemView();

		// SetupDefBS("") runs only on a full clear.
		if (all) {
			this.SetupDefBS("");
		}
		this.enablePriceItem(true);
		resetDefaultTick();
		this.resetBestFiveView();
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so the returned view is not added to container here.
		return inflater
				.inflate(R.layout.eo_order_future_v4, container, false);
	}

	
	/**
	 * Copies inputs into savedOrderPrice, savedPriceType and savedTouchPrice (not the *Bundle
	 * fields SetAddMPRICE reads), plus pending fields for code, market, market index and month.
	 */
	protected void saveInputState() {
		savedOrderPrice = priceInput.getText().toString();
		savedPriceType = priceTypeButton.getText().toString();
		savedTouchPrice = this.touchPriceEdit.getText().toString();
		pendingCode = this.selectedCode;
		pendingMarket = marketView.getText().toString();
		pendingMarketIndex = marketIndex;
		pendingMonth = monthView.getText().toString();
		
		// pendingTag is overwritten only when the month view has a tag; otherwise it keeps its
		// earlier value.
		if(monthView.getTag() != null){
			pendingTag = monthView.getTag().toString();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With a non-null savedInstanceState, the chained assignment sets all three fields that
		// saveInputState writes to null, after super.onCreate has run.
		super.onCreate(savedInstanceState);
		// This screen restores the saved prices from the *Bundle fields in SetPriceView.
		if (savedInstanceState != null)
			savedPriceType = savedTouchPrice = savedOrderPrice = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setTabPreference(AccountHelper.TAB_OFUTURES);
		// showStockOrderBtn reads orderView and accInfo and runs before the field lookups below.
		showStockOrderBtn();

		initView();
		initPriceView();
		setBest5View();

		// title
		TextView actionTitle = (TextView) actionBarView
				.findViewById(R.id.tv_function_title);
		actionTitle.setText(ACCInfo.getMessage("EO_TRADE_FUTURE_TITLE"));

		// 商品市場
		marketView = (TextView) orderView.findViewById(R.id.tv_market);
		marketView.setOnClickListener(marketClickListener);
		//商品項目
		itemView = (TextView) orderView.findViewById(R.id.tv_item);
		itemView.setOnClickListener(itemClickListener);
		//選擇到期月
		monthView = (TextView) orderView.findViewById(R.id.tv_month);
		monthView.setOnClickListener(monthClickListener);
		// bs
		bsGroup = (RadioGroup) orderView.findViewById(R.id.eo_rg_bs);
		bsGroup.setOnCheckedChangeListener(bsCheckListener);

		// Mode 1 shows the layout with a trade-type button and uses btn_price_type; any other mode
		// shows the day-trade layout and uses btn_price_type0.
		if (tradeListMode == 1) {
			// 顯示含交易類別按鈕的版面
			orderView.findViewById(R.id.eo_layout_type2).setVisibility(
					View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_type).setVisibility(
					View.GONE);
			tradeTypeNames = tpParameters.getEOTRADE_SHOW();
			tradeTypeButton = (Button) orderView.findViewById(R.id.btn_otrade);
			tradeTypeButton.setOnClickListener(tradeTypeClickListener);
			// A saved trade-type label is applied once and then cleared; otherwise the first name
			// from getEOTRADE_SHOW is used.
			if (!TextUtils.isEmpty(savedTradeType)) {
				tradeTypeButton.setText(savedTradeType);
				savedTradeType = "";
			} else {
				// tradeTypeNames is expected to have at least one entry. An empty array would throw
				// here.
				tradeTypeButton.setText(tradeTypeNames[0]);
			}

			//價格類型
			priceTypeButton = (Button) orderView
					.findViewById(R.id.btn_price_type);
			priceTypeButton.setOnClickListener(priceTypeClickListener);

		} else {
			// 顯示含當沖選項的版面
			orderView.findViewById(R.id.eo_layout_type).setVisibility(
					View.VISIBLE);
			orderView.findViewById(R.id.eo_layout_type2).setVisibility(
					View.GONE);
			// dayTradeBox is assigned only in this branch; UpdateItemData and clearViewData both
			// check it for null.
			dayTradeBox = (CheckBox) orderView.findViewById(R.id.cb_daytrade);

			priceTypeButton = (Button) orderView
					.findViewById(R.id.btn_price_type0);
			priceTypeButton.setOnClickListener(priceTypeClickListener);
		}
		// 價格欄位
		priceInput = (EditText) orderView.findViewById(R.id.eo_et_price);
		priceInput.addTextChangedListener(priceWatcher);
		priceMemberEdit = (EditText) orderView
				.findViewById(R.id.eo_et_price_member);
		// 停損 add 停損價格欄位
		touchPriceEdit = (EditText) orderView
				.findViewById(R.id.eo_et_touch_price);
		touchPriceMemberEdit = (EditText) orderView
				.findViewById(R.id.eo_et_touch_price_member);
		// 事件 click
		priceInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the price field empties it, so a new price can be typed straight away.
				priceInput.setText("");
			}
		});
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// One ButtonListener instance serves all six plus/minus buttons for price, trigger price
		// and volume.
		BaseTrade.ButtonListener l = new BaseTrade.ButtonListener();
		ImageButton addPriceBtn = (ImageButton) orderView
				.findViewById(R.id.eo_btn_price_add);
		addPriceBtn.setOnTouchListener(l);
		ImageButton decPriceBtn = (ImageButton) orderView
				.findViewById(R.id.eo_btn_price_dec);
		decPriceBtn.setOnTouchListener(l);
		// 停損 加 + - 號改變價格累加的按鈕
		ImageButton addtouchPriceBtn = (ImageButton) orderView
				.findViewById(R.id.eo_btn_touch_price_add);
		addtouchPriceBtn.setOnTouchListener(l);
		ImageButton dectouchPriceBtn = (ImageButton) orderView
				.findViewById(R.id.eo_btn_touch_price_dec);
		dectouchPriceBtn.setOnTouchListener(l);
		// 委託數量
		quantityInput = (EditText) orderView.findViewById(R.id.eo_et_vol);
		// Quantity starts at 1, and emptyWatcher is attached after the text is set.
		quantityInput.setText("1");
		quantityInput.addTextChangedListener(emptyWatcher);
		ImageButton addVolBtn = (ImageButton) orderView
				.findViewById(R.id.eo_btn_vol_add);
		addVolBtn.setOnTouchListener(l);
		ImageButton decVolBtn = (ImageButton) orderView
				.findViewById(R.id.eo_btn_vol_dec);
		decVolBtn.setOnTouchListener(l);

		// SetupDefBS runs with the account's BS mode in every case except when order setup is
		// enabled, spareNames is set and rangeItems is already set.
		if (orderSetupEnabled) {
			if (spareNames == null) {
				this.SetupDefBS(accInfo.getBSMODE());
			} else {
				if (rangeItems == null) {
					this.SetupDefBS(accInfo.getBSMODE());
				}
			}
		} else {
			this.SetupDefBS(accInfo.getBSMODE());
		}
		this.setDefaultVol();

		// A message with what 0 goes to fileHandler only when spareFlag1 is false.
		if (!spareFlag1) {
			fileHandler.sendEmptyMessage(0);
		}

		return orderView;
	}

	@Override
	protected View inflateActionBarView(LayoutInflater inflater,
			ViewGroup container) {
		return inflater.inflate(R.layout.actionbar_trade_order_v2, container,
				false);
	}

	@Override
	public void setBest5View() {
		super.setBest5View();
		// Stage mode 2 is set after super builds the view, and invalidate redraws the view with
		// that mode.
		bestFiveView.setStageMode(2);
		bestFiveView.invalidate();
	}

	@Override
	protected void showStockOrderBtn() {

		// The account buttons row is shown and wired only when the account flag is true.
		if (accInfo.isSTOCK_EO_ORDER_BUTTONS()) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(
					View.VISIBLE);
			orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Current inputs are saved before moving to the account screen;
							// activity must implement IFunction, or the cast throws
							// ClassCastException.
							saveInputState();
							AccountDetailHelper.create(
									(IFunction) activity).doFuncCommand(
									"Btn_Eo_Account_entrust",
									"ELIST");
						}
					});
			orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							saveInputState();
							AccountDetailHelper.create(
									(IFunction) activity).doFuncCommand(
									"Btn_Eo_Account_deal",
									"ELIST");
						}
					});

			orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							saveInputState();
							// The modify button sends "EOLIST", while the entrust and deal buttons
							// send "ELIST".
							AccountDetailHelper.create(
									(IFunction) activity).doFuncCommand(
									"Btn_Eo_Account_modify",
									"EOLIST");
						}
					});
		}
	}

}
