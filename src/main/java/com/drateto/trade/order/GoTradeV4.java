/*
 * Order screen built on GoTradeV2 that swaps in its own action bar and order layouts, then wires
 * inputs, buttons and the buy/sell default in onCreateView. When an item is loaded,
 * setupGoItemView shows its name and scrolls the name when it is too wide. It then picks a quote
 * source from the market and the CommonInfo type flags and shows either the best-five panels or
 * the plain price view. It also registers tick info or requests stock data. showHideBest5 and
 * hideNowPriceViews change visibility on the same orderView, and a background tap re-checks a
 * typed stock code that differs from pendingItemCode.
 */
package com.drateto.trade.order;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.network.ICallback;
import com.drateto.securities.accounts.AccountHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.R;
import com.drateto.trade.helper.AccountDetailHelper;
import com.drateto.trade.model.ITradeDrateto;
import com.drateto.trade.widget.IStockEditText;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;

public class GoTradeV4 extends GoTradeV2 implements ICallback, IStockEditText {

	@Override
	protected View inflateActionBarView(LayoutInflater inflater,
			ViewGroup container) {
		// attachToRoot is false, so the caller decides where the action bar view is attached.
		return inflater.inflate(R.layout.actionbar_trade_order_v2, container,
				false);
	}

	@Override
	protected View createOrderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.go_order_v4, container, false);
	}

	private void showStockOrderBtn() {
		// The three buttons appear only when the account enables them. Each one sends its own
		// command name with "GLIST", and a click casts activity to IFunction.
		if (accInfo.isSTOCK_GO_ORDER_BUTTONS()) {
			orderView.findViewById(R.id.funcBTNLayout).setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.Btn_Account_entrust).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand(
							"Btn_Go_Account_entrust", "GLIST");
				}
			});
			orderView.findViewById(R.id.Btn_Account_deal).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand(
							"Btn_Go_Account_deal", "GLIST");
				}
			});
			orderView.findViewById(R.id.Btn_Account_modify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountDetailHelper.create((IFunction)activity).doFuncCommand(
							"Btn_Go_Account_modify", "GLIST");
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent's view creation runs first, and everything below works on orderView and
		// actionBarView.
		super.onCreateView(inflater, container, savedInstanceState);
		setTabPreference(AccountHelper.TAB_OSTOCK);
		showStockOrderBtn();
		// pendingGoData is used once: it becomes spareNames, spareFlag0 is true only if it has
		// entries, and it is cleared so a later onCreateView does not apply it again.
		if (pendingGoData != null) {
			spareNames = pendingGoData;
			spareFlag0 = pendingGoData.length > 0;
			fromOrderBox = true;
			pendingGoData = null;
		}
		initView();
		initPriceView();
		setBest5View();
		// The title is the GO tab name from ACCInfo with a fixed suffix appended.
		String actionbarTitle = ACCInfo
				.getMessage("ACCOUNT_TAB_GO_NAME")
				+ "\u4ea4\u6613";
		((TextView) actionBarView.findViewById(R.id.tv_function_title))
				.setText(actionbarTitle);

		currencySettingButton = (ImageView) orderView
				.findViewById(R.id.But_Change);
		currencySettingButton.setOnClickListener(stockSearchClick);

		initCustomizedView();
		setValues();
		bindBsRadioGroup();
		// One listener instance serves all four step buttons and the background layout, and the
		// layout is marked with the tag "background".
		BaseTrade.ButtonListener listener = new BaseTrade.ButtonListener();
		volIncButton.setOnTouchListener(listener);
		volDecButton.setOnTouchListener(listener);
		priceIncButton.setOnTouchListener(listener);
		priceDecButton.setOnTouchListener(listener);
		itemNameText = ((TextView) this.orderView.findViewById(R.id.tv_item_name));
		LinearLayout backgrould = (LinearLayout) orderView
				.findViewById(R.id.scroll_view_layout);

		backgrould.setTag("background");
		backgrould.setOnTouchListener(listener);
		setStockInputView();
		setMarket();
		// The buy/sell default comes from spareNames[3] only when order setup is on, at least four
		// names exist, a stock item exists and that entry is non-empty. "B" maps to "1" and any
		// other value, such as "S", maps to "2". Otherwise the account's BS mode is used.
		if (orderSetupEnabled && spareNames != null && spareNames.length >= 4
				&& stockItem != null && !TextUtils.isEmpty(spareNames[3])) {
			SetupDefBS(TextUtils.equals(spareNames[3], "B") ? "1" : "2");
		} else {
			SetupDefBS(accInfo.getBSMODE());
		}
		priceInput.addTextChangedListener(priceWatcher2);
		// The pattern accepts an optional leading minus, digits and an optional fractional part.
		// "12.5" stays, while "12." or a text marker such as "M1" clears the field.
		priceInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(priceInput.getText())) {
					return;
				} else {
					if (!priceInput.getText().toString().matches("^[-]?\\d+(\\.\\d+)?$")) {
						priceInput.setText("");
					}
				}
			}
		});
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The same numeric check runs on focus gain, but only once an item is loaded.
				if (hasFocus) {
					if (goItem != null) {
						if (!TextUtils.isEmpty(priceInput.getText())) {
							if (!priceInput.getText().toString()
									.matches("^[-]?\\d+(\\.\\d+)?$")) {
								priceInput.setText("");
							}
						}
					}
				}
			}
		});
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		quantityInput.addTextChangedListener(volWatcher);

		// Data carried in from pendingGoData is loaded immediately and the item view is built from
		// it.
		if (spareFlag0) {
			doData();
			setupGoItemView(hasQuoteId);
		}

		if (activity instanceof ITradeDrateto) {
			((ITradeDrateto) activity).customizeTransactionView(orderView, spareNames,
					stockItem, null, 2);
		}

		return orderView;
	}

	@Override
	@SuppressLint("RtlHardcoded")
	protected void setupGoItemView(boolean enableQuotation) {
		// Without an item, only the now-price views are hidden. Otherwise name display, price
		// listeners, quote source, panel visibility, pricing, currency and buy/sell are set up in
		// that order.
		if (goItem != null) {
			if (goItem.GSTOCKID != null) {
				itemNameText = (TextView) orderView.findViewById(R.id.tv_item_name);
				itemNameText.setText(goItem.GSTOCKNAME);
				itemNameText.setGravity(Gravity.LEFT);
				// The static name stays invisible until layout reveals whether it fits. The two
				// animation copies hold the same text for the scrolling version.
				itemNameText.setVisibility(View.INVISIBLE);

				final TextView nameAnimation1 = (TextView) orderView
						.findViewById(R.id.tv_item_name_animation1);
				nameAnimation1.setText(goItem.GSTOCKNAME);
				nameAnimation1.setGravity(Gravity.LEFT);
				TextView nameAnimation2 = (TextView) orderView
						.findViewById(R.id.tv_item_name_animation2);
				nameAnimation2.setText(goItem.GSTOCKNAME);
				nameAnimation2.setGravity(Gravity.LEFT);
				final LinearLayout animationLayout = (LinearLayout) orderView
						.findViewById(R.id.item_name_animation_layout);
				animationLayout.setVisibility(View.GONE);
				// Widths are known only after layout, so this listener waits for the first layout
				// pass and then removes itself. The removal method name changed at Jelly Bean.
				nameAnimation1.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									nameAnimation1.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									nameAnimation1.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}

								if (itemNameText.getWidth() > (orderView
										.findViewById(R.id.hsv_item_name)).getWidth()) {
									animationLayout.setVisibility(View.VISIBLE);
									animationLayout.clearAnimation();
									// The scroll ends 25 px past the name's full width. For
									// example, X = 10 and width 300 give an end of -315, so the
									// distance is 315 and the duration is (floor(3.15) + 2) * 1000
									// = 5000 ms. A distance of 30 or less gives 1000 ms, and a
									// distance between 30 and 100 gives 2000 ms.
									float itemNameLength = (animationLayout.getX())
											- itemNameText.getWidth() - 25;
									TranslateAnimation translate = new TranslateAnimation(
											Animation.ABSOLUTE, animationLayout.getX(),
											Animation.ABSOLUTE, itemNameLength,
											Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
									float animationDuration = Math.abs(itemNameLength);
									if (animationDuration <= 30) {
										translate.setDuration(1000);
									} else if (animationDuration > 30
											&& animationDuration < 100) {
										translate.setDuration(2000);
									} else if (animationDuration >= 100) {
										int seconds = (int) ((Math.floor((animationDuration) / 100)) + 2) * 1000;
										translate.setDuration(seconds);
									}
									// animating is set when the scroll starts and cleared when it
									// ends, so a new layout pass does not restart a scroll already
									// running. The listener is attached through getAnimation after
									// start.
									if (!animating) {
										animationLayout.startAnimation(translate);
										animationLayout.getAnimation() // 監聽動畫結束
												.setAnimationListener(
														new Animation.AnimationListener() {
															@Override
															public void onAnimationStart(
																	Animation animation) {
																animating = true;
															}
															@Override
															public void onAnimationRepeat(
																	Animation animation) {

															}
															@Override
															public void onAnimationEnd(
																	Animation animation) {
																// When the scroll ends, the static name is shown
																// again and the next layout may start a new scroll.
																activity.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		animationLayout
																				.setVisibility(View.GONE);
																		itemNameText
																				.setVisibility(View.VISIBLE);    
																		animating = false;
																	}
																});
															}
														});
									}
									animationLayout.setOnTouchListener(new View.OnTouchListener() { // 監聽動畫點擊事件
																					// 達到結束效果
																					@Override
																					public boolean onTouch(
																							View v,
																							MotionEvent event) {
																						// Touching the scrolling name stops it and shows the static one.
																						if (event.getAction() == MotionEvent.ACTION_DOWN) {
																							animationLayout
																									.clearAnimation();
																							activity.runOnUiThread(new Runnable() {
																								@Override
																								public void run() {
																									animationLayout
																											.setVisibility(View.GONE);
																									itemNameText
																											.setVisibility(View.VISIBLE);
																								}
																							});
																						}
																				        // Every touch on the scrolling layout is consumed,
																				        // not only ACTION_DOWN.
																				        return true;
																					}
																				});
								} else {
									animationLayout.setVisibility(View.GONE);
									itemNameText.setVisibility(View.VISIBLE);
								}
							}
						});
				animationLayout.postInvalidate();
				// Both the text and the tag of the stock input hold the item's stock ID.
				stockInput.setText(goItem.GSTOCKID);
				stockInput.setTag(goItem.GSTOCKID);
			}
			setupMinTradeUnit(goItem);
			setInputEditorPrice();
			// Removing the watcher before adding it keeps repeated calls from stacking duplicate
			// watchers.
			priceInput.removeTextChangedListener(priceWatcher);
			priceInput.addTextChangedListener(priceWatcher);
			// A live quote is used only when quotation is enabled and the market's type flag is
			// not "0". Type "1" picks the first ID and any other value picks the D-prefixed one,
			// so HKType "2" gives "DHKQ". If no market matches, quoteID stays "S" and
			// dataQuotation stays false.
			boolean dataQuotation = false;
			String quoteID = "S";
			if (enableQuotation) {
				if (this.isHKMark()) {
					if (!CommonInfo.HKType.equals("0")) {
						dataQuotation = true;
						quoteID = CommonInfo.HKType.equals("1") ? "HKQ"
								: "DHKQ";
					}
				} else if (isUSMark()) {
					if (!CommonInfo.USType.equals("0")) {
						dataQuotation = true;
						quoteID = CommonInfo.USType.equals("1") ? "USQ"
								: "DUSQ";
					}
				} else if (isCNMark()) {
					if (!CommonInfo.CNType.equals("0")) {
						dataQuotation = true;
						quoteID = CommonInfo.CNType.equals("1") ? "SSQ"
								: "DSSQ";
					}
				}
			}
			if (!setup.isPriceView()) {
				setDratetoQuoteView(dataQuotation);
			}
			// With a quote, a delayed stock shows only the price view and clears bestFiveVisible,
			// and any other stock shows the three best-five panels. Without a quote, all four are
			// hidden and bestFiveVisible is left as it was.
			if (dataQuotation) {
				if (isSTKDelay()) {
					orderView.findViewById(R.id.go_layout_price_view)
							.setVisibility(View.VISIBLE);
					orderView.findViewById(R.id.bestfive_go)
							.setVisibility(View.GONE);
					orderView.findViewById(R.id.go_layout_bestfive)
							.setVisibility(View.GONE);
					orderView.findViewById(R.id.detial_layout_PriceView)
							.setVisibility(View.GONE);
					bestFiveVisible = false;
				} else {
					orderView.findViewById(R.id.go_layout_price_view)
							.setVisibility(View.GONE);
					orderView.findViewById(R.id.bestfive_go)
							.setVisibility(View.VISIBLE);
					orderView.findViewById(R.id.go_layout_bestfive)
							.setVisibility(View.VISIBLE);
					orderView.findViewById(R.id.detial_layout_PriceView)
							.setVisibility(View.VISIBLE);
					bestFiveVisible = true;
				}
			} else {
				orderView.findViewById(R.id.go_layout_price_view)
						.setVisibility(View.GONE);
				orderView.findViewById(R.id.bestfive_go)
						.setVisibility(View.GONE);
				orderView.findViewById(R.id.go_layout_bestfive)
						.setVisibility(View.GONE);
				orderView.findViewById(R.id.detial_layout_PriceView)
						.setVisibility(View.GONE);
			}
			setDratetoQuoteView(dataQuotation);
			showYCloseInfo(goItem, (ViewGroup) orderView, dataQuotation);

			// A quoted item clears the price view and requests data from the server. Otherwise the
			// price is set up locally and tick info is registered under stockItem.marketType when
			// tpParameters knows that market, or else under goItem.MARKET.
			if (dataQuotation) {
				goPriceView.clearUpData();
				getStkData(goItem.dratetoQuoteID, quoteID);
			} else {
				setupCurrentPrice(goItem, orderView);

				String upTickKey = goItem.MARKET;

				if (stockItem != null
						&& tpParameters.hasMark(stockItem.marketType)) {
					upTickKey = stockItem.marketType;
				}

				TickInfoUtil.getInstance().addGOTickInfo(upTickKey,
						goItem.tickStr);
				SetupPrePrice();
			}

			// Only show mode 1 rebuilds the currency spinner from the item's CURRNAME_USED list
			// and updates the estimate text.
			if (setup.getCustomizeTwoShowMode() == 1) {
				ArrayAdapter<String> mCurrArray = setupAdapter(goItem.CURRNAME_USED);
				currencySpinner.setAdapter(mCurrArray);
				SetupEstimatedText();
			}
			SetCurrSelect();

			setupBSByTType();
		} else {
			hideNowPriceViews((ViewGroup) this.orderView);
		}
	}

	@Override
	protected void clearViewData() {
		super.clearViewData();
		// Clearing pendingItemCode lets a background tap check the same code again after a reset.
		pendingItemCode = "";
		hideNowPriceViews(this.orderView);
	}
	
	@Override
	protected void onBackgroundTap() {
		String code = this.stockInput.getText().toString();
		if (!TextUtils.isEmpty(code)) {
			if (!code.equalsIgnoreCase(pendingItemCode)
					&& code.length() >= 1) {
				this.CheckStockData(this.stockInput.getText().toString());
			}
		}
	}
	
	@Override
	protected void initCustomizedView() {
		super.initCustomizedView();

		// Without the price view setting, the best-five panels start visible.
		if (!setup.isPriceView()) {
			(orderView.findViewById(R.id.go_layout_bestfive)).setVisibility(View.VISIBLE);
			(orderView.findViewById(R.id.detial_layout_PriceView)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Views are made INVISIBLE rather than GONE, so the layout keeps their space. Either view may
	 * be absent from rootView, which is why both are null-checked.
	 */
	protected void hideNowPriceViews(View rootView) {
		View view = rootView.findViewById(R.id.go_nowprice2_nowprice_title);
		View priceView = rootView.findViewById(R.id.go_nowprice2_TV_NOWPRICE);

		if (view != null)
			view.setVisibility(View.INVISIBLE);
		if (priceView != null)
			priceView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setBest5View() {
		super.setBest5View();

		// Stage mode 2 is set and virtual mode turned off before the view is made visible and
		// redrawn.
		this.bestFiveView.setStageMode(2);
		this.bestFiveView.setVirtual(false);
		this.bestFiveView.setVisibility(View.VISIBLE);
		this.bestFiveView.invalidate();
	}

	@Override
	protected void showHideBest5() {
		// The first block switches between best-five and the price view. The second block then
		// hides both whenever the current market's type flag is "0", overriding the first. Because
		// && binds before ||, each market is paired only with its own flag.
		this.bestFiveVisible = isBestBisAskEnable();

		if (this.bestFiveVisible) {
			orderView.findViewById(R.id.go_layout_bestfive)
					.setVisibility(View.VISIBLE);
			this.bestFiveView.setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.detial_layout_PriceView)
					.setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.go_layout_bestfive)
					.setVisibility(View.VISIBLE);
			orderView.findViewById(R.id.go_layout_price_view)
					.setVisibility(View.GONE);
		} else {
			orderView.findViewById(R.id.go_layout_bestfive)
					.setVisibility(View.GONE);
			this.bestFiveView.setVisibility(View.GONE);
			orderView.findViewById(R.id.detial_layout_PriceView)
					.setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_bestfive)
					.setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_price_view)
					.setVisibility(View.VISIBLE);
		}

		if (isHKMark() && CommonInfo.HKType.equals("0")
				|| isUSMark() && CommonInfo.USType.equals("0")
				|| isCNMark() && CommonInfo.CNType.equals("0")) {
			orderView.findViewById(R.id.go_layout_price_view)
					.setVisibility(View.GONE);
			this.bestFiveView.setVisibility(View.GONE);
			orderView.findViewById(R.id.bestfive_go)
					.setVisibility(View.GONE);
			orderView.findViewById(R.id.go_layout_bestfive)
					.setVisibility(View.GONE);
			orderView.findViewById(R.id.detial_layout_PriceView)
					.setVisibility(View.GONE);
		}

		resetBestFiveView();
		bestFiveView.requestLayout();
	}
}
