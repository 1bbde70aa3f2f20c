/*
 * Fragment screen for editing speed-order settings, held in a PreferenceObject that is created in
 * onCreate and filled in by the views. onCreateView puts a custom action bar in place, ties the
 * confirm checkboxes and display-mode radio groups to fields of that object, and shows a default
 * quantity editor only for each market whose bit is set in Properties. Every listener clears the
 * saved flag, so onBack can ask before leaving. Only save writes to storage: it checks each shown
 * quantity against its limit and stops at the first bad one.
 */
package com.drateto.trade.speedorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.Properties;
import com.drateto.trade.R;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.speedorder.model.BottomQuotationDisplayMode;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.PriceQuotationDisplayMode;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.trade.SpeedOrderMarket;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

public class SpeedOrderPreference extends BaseFragment {
	
	public static final String TAG = "SpeedOrderPreference";
	
	private View actionBarView;
	
	/**
	 * Shared settings model: the listeners write into it, and save stores it.
	 */
	private int mCurrentDisplayType;
	private PreferenceObject mPreference;
	private RadioGroup quotationDisplaySelectGroup;
	private RadioGroup bottomDisplaySelectGroup;
	/**
	 * Each amount editor is assigned only when its market is enabled, and save reads it only under
	 * the same market check.
	 */
	private EditText stockAmountEdit;
	private EditText futuresAmountEdit;
	private EditText optionsAmountEdit;
	private EditText overseasAmountEdit;
	private SpeedOrderMarket mOrderType;
	
	/**
	 * True only while nothing has changed since the screen opened or was last saved. Every
	 * listener sets it to false, and onBack checks it.
	 */
	private boolean saved;
	
	
	
    private void changeCheckedItem(CheckedTextView checkedItem, CheckedTextView compareTarget) {
        if (!checkedItem.isChecked()) {
            checkedItem.setChecked(true);
            compareTarget.setChecked(false);

            checkedItem.setCheckMarkDrawable(getActivity().getResources().getDrawable(R.drawable.ic_speedorder_chk));
            compareTarget.setCheckMarkDrawable(null);
        }
    }

	

	/**
	 * True only when every bit of the overseas futures value is set in the shared market mask. The
	 * three checks below test their own market the same way.
	 */
	private boolean hasOverSeasMarket() {
		return  (Properties.getInstance().speedOrderMarket & SpeedOrderMarket.OVERSEAS_FUTURES.marketValue()) == SpeedOrderMarket.OVERSEAS_FUTURES.marketValue();
	}
	
	private boolean hasStockMarket() {
		return (Properties.getInstance().speedOrderMarket & SpeedOrderMarket.STOCK.marketValue()) == SpeedOrderMarket.STOCK.marketValue();
	}
	
	private boolean hasTWFuturesMarket() {
		return (Properties.getInstance().speedOrderMarket & SpeedOrderMarket.TW_FUTURES.marketValue()) == SpeedOrderMarket.TW_FUTURES.marketValue();
	}
	
	private boolean hasTWOptionMarket() {
		return (Properties.getInstance().speedOrderMarket & SpeedOrderMarket.TW_OPTIONS.marketValue()) == SpeedOrderMarket.TW_OPTIONS.marketValue();
	}

	/**
	 * Needs actionBarView to be inflated already. Left text goes back through onBack, right text
	 * stores through save(), and unused icons and account views are hidden.
	 */
	private void initialActionBar() {
		View order_back_bt = actionBarView.findViewById(R.id.iv_order_back);
        order_back_bt.setVisibility(View.GONE);

        TextView back_bt = (TextView) actionBarView.findViewById(R.id.iv_text_left);
        back_bt.setText("返回");
        back_bt.setVisibility(View.VISIBLE);
        back_bt.setBackground(null);
        back_bt.setTextColor(0xFF3BA5DB);
        back_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedOrderPreference.this.onBack();
            }
        });
        
        View more_bt = actionBarView.findViewById(R.id.iv_more);
        more_bt.setVisibility(View.GONE);

        View list_bt = actionBarView.findViewById(R.id.iv_item_list);
        list_bt.setVisibility(View.GONE);
        
        TextView finish_bt = (TextView) actionBarView.findViewById(R.id.iv_text_right);
        finish_bt.setVisibility(View.VISIBLE);
        finish_bt.setBackground(null);
        finish_bt.setTextColor(0xFF3BA5DB);
        finish_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedOrderPreference.this.save();
            }
        });
        
        View account_info_parent = actionBarView.findViewById(R.id.tv_account_title);
        account_info_parent.setVisibility(View.GONE);
        
        View community_multiaccount = actionBarView.findViewById(R.id.ic_multi_account);
        community_multiaccount.setVisibility(View.GONE);

        TextView functionTitle = (TextView) actionBarView.findViewById(R.id.tv_function_title);
        functionTitle.setText("閃電下單匣設定");
	}
	
	/**
	 * The custom view is set on the action bar before initialActionBar runs, because that method
	 * finds its buttons inside actionBarView.
	 */
	private ActionBar obtainAndSetupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);

        this.actionBarView = createActionBarView(inflater, container);
        actionBar.setCustomView(this.actionBarView);
        
        initialActionBar();
        
        return actionBar;
    }
	
	/**
	 * Shows the two stored confirm flags and sends later changes back into mPreference.
	 */
	private void obtainAndSetupOrderConfirmWindow(View confirmWindow) {
		CheckBox orderCondition = (CheckBox) confirmWindow.findViewById(R.id.speedorder_preference_order_condition_checkitem);
		CheckBox deleteCondition = (CheckBox) confirmWindow.findViewById(R.id.speedorder_preference_delete_condition_checkitem);

        setupConfirmWindowListener(orderCondition, "TransactionConfirmWindow", mPreference.openConfirmWindow);

        setupConfirmWindowListener(deleteCondition, "CancelOrderConfirmWindow", mPreference.cancelOrderConfirmWindow);
	}

    private void obtainAndSetupQuoteListMode(View quoteListMode) {
        setupCheckedView(quoteListMode, "QuoteDisplayMode");
    }
    
    private boolean save() {
    	return save(true);
    }

    private void setupCheckedView(View checkedView, final String windowName) {

    }

    /**
     * The listener is cleared before the stored value is set. Otherwise the first setChecked could
     * call the old listener and mark the screen unsaved before the user touched anything.
     */
    private void setupConfirmWindowListener(final CheckBox box, final String windowName, boolean checked) {
    	box.setOnCheckedChangeListener(null);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                box.setChecked(isChecked);
                
                // windowName picks the preference field to change. Any other name only clears the
                // saved flag.
                if (windowName.equals("TransactionConfirmWindow")) {
                    mPreference.openConfirmWindow = isChecked;
                } else if (windowName.equals("CancelOrderConfirmWindow")) {
                    mPreference.cancelOrderConfirmWindow = isChecked;
                }
                
                saved = false;
            }
        });
    }

	/**
	 * Each enabled market gets a label, a hint built from its limit message, a fixed ratio width
	 * and its stored quantity. The section of each disabled market is hidden instead.
	 */
	private void setupDefaultOrderAmount(View orderAmount) {
		
		int speedOrderMarket = Properties.getInstance().speedOrderMarket;

		if (hasStockMarket()) {
			View stockOrderAmount = orderAmount.findViewById(R.id.speedorder_preference_default_order_volume_stock);
	        TextView conditionText = (TextView) stockOrderAmount.findViewById(R.id.speedorder_preference_condition_text);
	        conditionText.setText("證券委託數量");
	        this.stockAmountEdit = (EditText) stockOrderAmount.findViewById(R.id.speedorder_preference_condition_editor);
	
	        String limitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_STOCK_ORDER_MAX");
	        stockAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + limitMax + "</small>"));
            // Changing LayoutParams.width directly does not relayout the view. requestLayout at
            // the end of this method applies the new widths.
            stockAmountEdit.getLayoutParams().width = (int) (UICalculator.getRatioWidth(orderAmount.getContext(), 100));
	        
	        int singleTapVolumes = mPreference.stockOrderSingleTapVolumes;
	        // Zero or a negative stored value shows an empty field instead of a number. save later
	        // treats an empty field as 1.
	        if (singleTapVolumes > 0) {
	        	stockAmountEdit.setText(String.valueOf(singleTapVolumes));
			} else {
				stockAmountEdit.setText("");
			}
	        stockAmountEdit.invalidate();
	        // The watcher is attached after the text is filled in, so loading the stored value
	        // does not mark the screen unsaved.
	        watchAmountEdit(stockAmountEdit);
	        
	        TextView conditionUnit = (TextView) stockOrderAmount.findViewById(R.id.speedorder_preference_condition_unit);
	        conditionUnit.setText("張");
		} else {
	        orderAmount.findViewById(R.id.stock_order_amount).setVisibility(View.GONE);
		}

        if (hasTWFuturesMarket()) {
			View futuresOrderAmount = orderAmount.findViewById(R.id.speedorder_preference_default_order_volume_futures);
	        TextView futuresConditionText = (TextView) futuresOrderAmount.findViewById(R.id.speedorder_preference_condition_text);
	        futuresConditionText.setText("期貨委託數量");
	        this.futuresAmountEdit = (EditText) futuresOrderAmount.findViewById(R.id.speedorder_preference_condition_editor);
	
	        String futuresLimitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_FUTURES_ORDER_MAX");
	        futuresAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + futuresLimitMax + "</small>"));
            futuresAmountEdit.getLayoutParams().width = (int) (UICalculator.getRatioWidth(orderAmount.getContext(), 100));
	        
	        int singleTapVolumes = mPreference.futuresOrderSingleTapVolumes;
	        if (singleTapVolumes > 0) {
	        	futuresAmountEdit.setText(String.valueOf(singleTapVolumes));
			} else {
				futuresAmountEdit.setText("");
			}
	        futuresAmountEdit.invalidate();
	        watchAmountEdit(futuresAmountEdit);
        } else {
            orderAmount.findViewById(R.id.futures_order_amount).setVisibility(View.GONE);
        }
        
        if (hasTWOptionMarket()) {
	        View optionOrderAmount = orderAmount.findViewById(R.id.speedorder_preference_default_order_volume_options);
	        TextView optionConditionText = (TextView) optionOrderAmount.findViewById(R.id.speedorder_preference_condition_text);
	        optionConditionText.setText("選擇權委託數量");
	        this.optionsAmountEdit = (EditText) optionOrderAmount.findViewById(R.id.speedorder_preference_condition_editor);
	
	        String optionsLimitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_OPTION_ORDER_MAX");
	        optionsAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + optionsLimitMax + "</small>"));
            optionsAmountEdit.getLayoutParams().width = (int) (UICalculator.getRatioWidth(orderAmount.getContext(), 100));
	        
	        int singleTapVolumes = mPreference.optionsOrderSingleTapVolumes;
	        if (singleTapVolumes > 0) {
	        	optionsAmountEdit.setText(String.valueOf(singleTapVolumes));
			} else {
				optionsAmountEdit.setText("");
			}
	        watchAmountEdit(optionsAmountEdit);
        } else {
            orderAmount.findViewById(R.id.options_order_amount).setVisibility(View.GONE);
        }
        
        if (hasOverSeasMarket()) {
            View overseasOrderAmount = orderAmount.findViewById(R.id.speedorder_preference_default_order_volume_overseasfutures);
            TextView overseasConditionText = (TextView) overseasOrderAmount.findViewById(R.id.speedorder_preference_condition_text);
            overseasConditionText.setText("海外期貨委託數量");
            this.overseasAmountEdit = (EditText) overseasOrderAmount.findViewById(R.id.speedorder_preference_condition_editor);

            String overseasLimitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_OSF_ORDER_MAX");
            overseasAmountEdit.setHint(Html.fromHtml("<small>限輸入1~" + overseasLimitMax + "</small>"));
            overseasAmountEdit.getLayoutParams().width = (int) (UICalculator.getRatioWidth(orderAmount.getContext(), 100));

            int singleTapVolumes = mPreference.overseasOrderSingleTapVolume;
            if (singleTapVolumes > 0) {
                overseasAmountEdit.setText(String.valueOf(singleTapVolumes));
            } else {
                overseasAmountEdit.setText("");
            }
            watchAmountEdit(overseasAmountEdit);
        } else {
            orderAmount.findViewById(R.id.overseas_order_amount).setVisibility(View.GONE);
        }
        orderAmount.requestLayout();
	}

    /**
     * Any edit, including one made when validation resets the field, sets saved to false. The
     * before and on-change callbacks do nothing.
     */
    private void watchAmountEdit(EditText edit) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });
    }

    /**
     * Both groups use the same radio button ids. The mode string passed to setupGroupSelector
     * tells the listener which field to write.
     */
    private void setupDisplayMode(View displayModeView) {
    	quotationDisplaySelectGroup = (RadioGroup) displayModeView.findViewById(R.id.speedorder_preference_quotation_display_setup_group_radiogroup);
        bottomDisplaySelectGroup = (RadioGroup) displayModeView.findViewById(R.id.speedorder_preference_bottom_display_setup_group_radiogroup);
        setupGroupSelector(quotationDisplaySelectGroup, "QuoteSectionDisplayMode", mPreference.quotationsDisplayMode.getValue());
        setupGroupSelector(bottomDisplaySelectGroup, "BottomSectionQuoteDisplayMode", mPreference.bottomQuotationsDisplayMode.getValue());
    }

	private void setupForwardFinanceList(View containerView) {

        View switch_product_item = containerView.findViewById(R.id.speedorder_preference_switch_product_list_setup);
        switch_product_item.setVisibility(View.VISIBLE);
        View switch_product_item_divider = containerView.findViewById(R.id.speedorder_preference_switch_product_list_setup_divider);
        switch_product_item_divider.setVisibility(View.VISIBLE);
        switch_product_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SpeedOrderFinanceListEdit");

                Bundle functionBundle = new Bundle();
                functionBundle.putParcelable("marketType", mOrderType);
                bundle.putBundle("Config", functionBundle);
                function.doFunctionEvent(bundle);
            }
        });
    }
    
    /**
     * Stored value 0, 1 or 2 maps to radiobutton1, 2 or 3. Any other value leaves checkedId at -1,
     * and check(-1) clears the group. The listener is detached while this runs so the first check
     * does not count as an edit.
     */
    private void setupGroupSelector(RadioGroup group, final String mode, int selectedType) {
        group.setOnCheckedChangeListener(null);
        int checkedId = -1;
        if (selectedType == 0) {
            checkedId = R.id.radiobutton1;
        } else if (selectedType == 1) {
            checkedId = R.id.radiobutton2;
        } else if (selectedType == 2) {
            checkedId = R.id.radiobutton3;
        }
        group.check(checkedId);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
			    // The quotation group maps only the first two buttons. The bottom group maps all
			    // three. A choice with no mapping still clears saved.
			    if (mode.equals("QuoteSectionDisplayMode")) {
                    if (checkedId == R.id.radiobutton1) {
                        mPreference.quotationsDisplayMode = PriceQuotationDisplayMode.ShowOrderAndDealInfo;
                    } else if (checkedId == R.id.radiobutton2) {
                        mPreference.quotationsDisplayMode = PriceQuotationDisplayMode.ShowOrderOnly;
                    }
                } else if (mode.equals("BottomSectionQuoteDisplayMode")) {
                    if (checkedId == R.id.radiobutton1) {
                        mPreference.bottomQuotationsDisplayMode = BottomQuotationDisplayMode.showBestOrderAndDealVolume;
                    } else if (checkedId == R.id.radiobutton2) {
                        mPreference.bottomQuotationsDisplayMode = BottomQuotationDisplayMode.showBestOrderAndQuotationsVolume;
                    } else if (checkedId == R.id.radiobutton3) {
                        mPreference.bottomQuotationsDisplayMode = BottomQuotationDisplayMode.showReferenceAvgPriceAndQuotationsVolume;
                    }
                }
				saved = false;
			}
		});
    }
	
	/**
	 * Confirm windows and display modes are set up here. The quantity editors are set up
	 * separately in setupContentView.
	 */
	private void setupPreference(LinearLayout parent) {
        View order_confirm_window = parent.findViewById(R.id.speedorder_preference_order_confirm_window);
        obtainAndSetupOrderConfirmWindow(order_confirm_window);

        setupDisplayMode(parent);
    }
    
    /**
     * Returns true when the field holds a usable quantity. On failure it hides the keyboard, shows
     * the last error message, writes defaultValue back into the field and returns false.
     */
    private boolean validateOrderVolume(EditText orderEdittext, int maxCanOrderVolume, int defaultValue) {

        String text = orderEdittext.getText().toString();
        String errorMsg = null;
        boolean result = false;
        
        // An empty field counts as 1 and passes. The field keeps its empty text.
        if (TextUtils.isEmpty(text)) {
            text = "1";
        } else {
            if (!TextUtils.isDigitsOnly(text)) {
            	text = String.valueOf(defaultValue);
            	result = true;
                errorMsg = "輸入欄位格式錯誤。";
            } else if (text.contains(".")) {
            	text = String.valueOf(defaultValue);
            	result =  true;
            	errorMsg = "僅可輸入整數。";
            }
        }
        
        int orderVolume;
        try {
            orderVolume = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            orderVolume = Integer.MAX_VALUE;
        }
        // The minimum check runs second, so its message wins. For example, "0" with a limit of 50
        // gives the minimum message, while "80" gives the range message "1~50".
        if (orderVolume > maxCanOrderVolume) {
        	result = true;
        	errorMsg =  "超過最大範圍 1~" + maxCanOrderVolume;
        }
        if (orderVolume < 1) {
        	result = true;
        	errorMsg =  "委託數量最少為1";
        }
        
        if (result) {
        	
        	String defaultText = String.valueOf(defaultValue);
        	
        	CommonUtility.hiddenKeyboard(getActivity());
        	DialogHelper.showAlertDialog(getActivity(), errorMsg);
        	orderEdittext.setText(defaultText);
        }
        
        return !result;
    }

    /**
     * Only hides the keyboard when some view holds focus, because the window token comes from that
     * view.
     */
    public void hideSoftKeyboard() {
        if (activity.getCurrentFocus() != null) {
        InputMethodManager inputMethodManager =
            (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

	protected View createActionBarView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.actionbar_speedorder, container, false);
	}

	/**
	 * Needs mPreference, so it depends on onCreate having run before onCreateView, which follows
	 * the fragment lifecycle order.
	 */
	protected void setupContentView(View content) {
		setupPreference((LinearLayout) content.findViewById(R.id.speedorder_preference_content_view));
		setupDefaultOrderAmount( content.findViewById(R.id.speedorder_preference_default_order_volume));
	}

	/**
	 * With unsaved changes a dialog offers to store them first. If the user confirms but a
	 * quantity fails validation, the screen stays open. Cancel sets saved to true so the next
	 * onBack skips the prompt and leaves.
	 */
	public void onBack() {

        hideSoftKeyboard();
        
        if (!saved) {
	    	String confirm = Message.getInstance().getMessage("SPEEDORDER_PREFERENCE_SAVE_CONFIRM");
			String ok = Message.getInstance().getMessageWithDefaultString("SPEEDORDER_PREFERENCE_SAVE_BTN_OK", "確定");
			String cancel = Message.getInstance().getMessageWithDefaultString("SPEEDORDER_PREFERENCE_SAVE_BTN_CANCEL", "取消");
			
			Dialog dialog = DialogUtility.showTwoButtonAlertDialog(getContext(),
					confirm, ok, new DialogInterface.OnClickListener(){
				
				    @Override
				    public void onClick(DialogInterface arg0, int arg1) {
				    	// save(false) stores without the success alert, since the screen is about
				    	// to close.
				    	if (!save(false)) {
				    		return;
				    	}
				    	
				    	activity.onBackPressed();
				    }
				    
				    }, cancel, new DialogInterface.OnClickListener(){
				
				        @Override
				        public void onClick(DialogInterface arg0, int arg1) {
				            saved = true;
				        	activity.onBackPressed();
				        }
				    
				    });
			
			dialog.show();
			
			return;
        }
        
		// With an empty back stack there is no fragment to return to, so the host activity opens
		// its menu. Otherwise the top entry is popped.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			((IFunction) activity).intoMenu(activity);
		} else {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments take precedence. The saved-state key "orderType" matches the one written in
		// onSaveInstanceState.
		if (getArguments() != null) {
			mOrderType = (SpeedOrderMarket) getArguments().getParcelable("marketType");
		} else if (savedInstanceState != null) {
			mOrderType = (SpeedOrderMarket) savedInstanceState.getParcelable("orderType");
		}
        mPreference = new PreferenceObject(getActivity());
        setActiveReportEnable(false);
        
        // Starts as saved so that leaving right away shows no prompt.
        this.saved = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the base onCreateView is called.
		needsNetworkListener = false;
        super.onCreateView(inflater, container, savedInstanceState);
        
        // The content is inflated without a parent and returned for the fragment to attach. The
        // action bar is set up first.
        View content = inflater.inflate(R.layout.speedorder_preference, null);
        
        actionBar = obtainAndSetupActionBar(inflater, container);

        setupContentView(content);
        return content;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of the back key is handled here. It goes through onBack so the
		// unsaved-changes prompt applies.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBack();
				return true;
            }
        }
    
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("orderType", mOrderType);
	}
	
	/**
	 * For each enabled market, the limit message must parse as a decimal integer, or
	 * Integer.parseInt throws. The first failed validation returns false before anything is
	 * stored. A disabled market stores 1.
	 */
	private boolean save(boolean showMessage) {
    	
    	int stockAmount = 1;
    	if (hasStockMarket()) {
    		String limitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_STOCK_ORDER_MAX");
            int stock_limit_max = Integer.parseInt(limitMax);
            if (hasStockMarket() && !this.validateOrderVolume(stockAmountEdit, stock_limit_max, 1)) {
                return false;
            }
            
            // The amount is read after validation, because a failed check has already rewritten
            // the field.
            stockAmount = this.mPreference.getInteger(stockAmountEdit.getText().toString(), 1);
    	}
        
    	int futuresAmount = 1;
    	if (hasTWFuturesMarket()) {
    		String futuresLimitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_FUTURES_ORDER_MAX");
            int futures_limit_max = Integer.parseInt(futuresLimitMax);
            if (hasTWFuturesMarket() && !validateOrderVolume(futuresAmountEdit, futures_limit_max, 1)) {
                return false;
            }
            
            futuresAmount = this.mPreference.getInteger(futuresAmountEdit.getText().toString(), 1);
    	}
        
    	int optionsAmount = 1;
    	if (hasTWOptionMarket()) {
    		String optionsLimitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_OPTION_ORDER_MAX");
            int option_limit_max = Integer.parseInt(optionsLimitMax);
            if (!validateOrderVolume(optionsAmountEdit, option_limit_max, 1)) {
                return false;
            }
            
            optionsAmount = this.mPreference.getInteger(optionsAmountEdit.getText().toString(), 1);
    	}
    	int overseasAmount = 1;
        if (hasOverSeasMarket()) {
            String overseasLimitMax = ACCInfo.getInstance().getMessage("SPEEDORDER_OSF_ORDER_MAX");
            int overseas_limit_max = Integer.parseInt(overseasLimitMax);
            if (!validateOrderVolume(overseasAmountEdit, overseas_limit_max, 1)) {
                return false;
            }

            overseasAmount = this.mPreference.getInteger(overseasAmountEdit.getText().toString(), 1);
        }
        
        // All four quantities are written on every save, including the default 1 for hidden
        // markets. savePreference then stores the whole object.
        mPreference.setIntegerPreference("StockOrderSingleTap", stockAmount);
        mPreference.setIntegerPreference("FuturesOrderSingleTap", futuresAmount);
        mPreference.setIntegerPreference("OptionsOrderSingleTap", optionsAmount);
        mPreference.setIntegerPreference("OverseasOrderSingleTap", overseasAmount);
        
        mPreference.savePreference();
        
        saved = true;
        
    	// Only the finish button passes true. The save from the back dialog shows no alert.
    	if (showMessage) {
    		DialogUtility.showSimpleAlertDialog(getContext(), "已儲存設定!").show();
    	}
		
		return true;
	}

}
