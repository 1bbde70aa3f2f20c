/*
 * Shows a dialog where the user edits four fee values for an investment calculation. The fields
 * are prefilled from an InvestProductChargeInfo, and their text is handed to an
 * OnConfirmClickListener once it passes validation. initialDialogView must be called before the
 * dialog is used: it inflates the layout, binds and sizes the views from UICalculator ratios,
 * fills the fields and wires the buttons. The accepting button runs validation, which shows an
 * alert and keeps the dialog open on any empty or malformed field; otherwise it notifies the
 * listener and dismisses. Which button accepts depends on CommonInfo.showMode.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.InvestProductChargeInfo;
import com.drateto.widget.utility.DialogUtility;

public class InvestChargeSettingDialogView extends Dialog {
	/**
	 * Matches an optional minus sign, one or more digits and an optional dot-plus-digits fraction.
	 * For example "12.5" and "-3" match, while ".5" and "1." do not.
	 */
	private static final String regularExp1 = "^(-?\\d+)(\\.\\d+)?$";
	/**
	 * Matches a digit string whose first digit is 1 to 9, so "10" matches while "05" and "0" do
	 * not.
	 */
	private static final String regularExp2 = "^[1-9]{1,}[0-9]*$";
	
	private InvestProductChargeInfo mChargeInfo;	
	private RelativeLayout head;	
	private TextView title;
	private Button titleBtn;
	private Button confirmBtn;
	private Button cancelBtn;
	private DratetoEditText charge;
	private DratetoEditText discount;
	private DratetoEditText tax;
	private DratetoEditText taxLoan;
	
	private Context context;
	/**
	 * Both flags are written by validation and reset at the start of each call, so they only
	 * describe the most recent run.
	 */
	private boolean isEmptyError = false;
	private boolean isFormatError = false;
	/**
	 * The arguments are the raw, untrimmed text of the charge, discount, tax and taxLoan fields,
	 * in that order; the fourth parameter receives the taxLoan text.
	 */
	public interface OnConfirmClickListener {
        void onConfirm(String charge,String discount,String tax,String cost);        
    }
	
    private OnConfirmClickListener onConfirmClickListener;
    
    /**
     * Each constructor stores chargeInfo, which initialDialogView reads to fill the fields, so it
     * must be non-null by the time that method runs.
     */
    public InvestChargeSettingDialogView(Context context, InvestProductChargeInfo chargeInfo) {
        super(context);
        this.setChargeInfo(chargeInfo);
        this.context = context;
    }

    public InvestChargeSettingDialogView(Context context,
			InvestProductChargeInfo chargeInfo, int theme) {
        super(context, theme);
        this.setChargeInfo(chargeInfo);
    	this.context = context;
    }
    
    public InvestChargeSettingDialogView(Context context,
			InvestProductChargeInfo chargeInfo, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.setChargeInfo(chargeInfo);
    	this.context = context;
    }
    
    public InvestProductChargeInfo getChargeInfo() {
		return mChargeInfo;
	}

	public void setChargeInfo(InvestProductChargeInfo mChargeInfo) {
		this.mChargeInfo = mChargeInfo;
	}

	/**
	 * Accepts "0" or a digit string without a leading zero, so "007" is rejected.
	 */
	private boolean validateIntegerFormat(String input) {
		if(input.equals("0")){
			return true;
		}
		return input.matches(regularExp2);
	}
	
	/**
	 * Accepts a string only if it matches regularExp1 and its integer part (text before the first
	 * dot) is one character long or passes validateIntegerFormat. For example, "0.5" gives integer
	 * part "0" and passes, "12.3" gives "12" and passes, and "01.5" gives "01" and fails. "-5"
	 * gives the two-character "-5", which regularExp2 rejects, so every negative value fails.
	 */
	private boolean validateNumberFormatV2(String input) {
		boolean isInt = false;
		isInt = input.matches(regularExp1);

		if (isInt) {
			String _input = input;
			// check the integer part of the input
			if (_input.contains(".")) {
				_input = _input.substring(0, _input.indexOf("."));
			}

			// for single digit number parsing
			if (_input.length() == 1) {
				isInt = true;
			} else {
				if (!validateIntegerFormat(_input)) {
					isInt = false;
				}
			}
		}
		
		return isInt;
	}
	/**
	 * 檢查各欄位
	 */
	private boolean validation() {
		// Format checks form an else-if chain, so only the first malformed non-empty field gets a
		// message. Empty fields skip the format checks and are collected separately, and the
		// empty-field alert takes priority over any format message. The method returns true only
		// when neither flag is set.
		String msg = null;
		StringBuffer error = new StringBuffer();
		isEmptyError = false;
		isFormatError = false;
		
		if(!charge.getText().toString().trim().equals("")
				&& !validateNumberFormatV2(charge.getText().toString().trim())){
			isFormatError = true;
			msg = "手續費率欄位輸入格式錯誤，請重新輸入";
		}else if(!discount.getText().toString().trim().equals("")
				&& !validateNumberFormatV2(discount.getText().toString().trim())){
			isFormatError = true;
			msg = "折扣欄位輸入格式錯誤，請重新輸入";
		}else if(!discount.getText().toString().trim().equals("")
				&& (Double.valueOf(discount.getText().toString().trim()) > (double)10 || 
						Double.valueOf(discount.getText().toString().trim()) < 0.1)){
			// This branch is reached only after discount passed the format check, so
			// Double.valueOf cannot throw here. The accepted range is 0.1 to 10 inclusive; for
			// example "0.05" and "10.5" are rejected.
			isFormatError = true;
			msg = "折扣數值僅可輸入 0.1 ~ 10.0之間的數字";
		}else if(!tax.getText().toString().trim().equals("")
				&& !validateNumberFormatV2(tax.getText().toString().trim())){
			isFormatError = true;
			msg = "交易稅率率欄位輸入格式錯誤，請重新輸入";
		}else if(!taxLoan.getText().toString().trim().equals("")){
			if(!validateNumberFormatV2(taxLoan.getText().toString().trim())){
				isFormatError = true;
				msg = "借劵費率欄位輸入格式錯誤，請重新輸入";
			}
		}
		
		// Empty field names are appended in a fixed order with "、" between them, and the fixed
		// suffix is added at the end.
		if(charge.getText().toString().trim().equals("")){
			error.append("手續費率");
			isEmptyError = true;
		}
		if(discount.getText().toString().trim().equals("")){
			if(isEmptyError){
				error.append("、");
			}
			error.append("折扣");
			isEmptyError = true;
		}
		if(tax.getText().toString().trim().equals("")){
			if(isEmptyError){
				error.append("、");
			}
			error.append("交易稅率");
			isEmptyError = true;
		}
		if(taxLoan.getText().toString().trim().equals("")){
			if(isEmptyError){
				error.append("、");
			}
			error.append("借劵費率");
			isEmptyError = true;
		}
		
		if(isEmptyError){
			error.append("欄位未輸入數值‧");
			DialogUtility.showSimpleAlertDialog(getContext(), error.toString());
		}else if(isFormatError){
			DialogUtility.showSimpleAlertDialog(getContext(), msg);
		}
		return !isEmptyError && !isFormatError;
	}
	
	public void initialDialogView(Activity activity) {
		// Android requires requestWindowFeature to run before setContentView adds content,
		// otherwise it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_invest_calculatiing_fee_setting);
		
		title = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_title);
		titleBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_resetdefault);
    	confirmBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_confirm);
    	cancelBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_cancel);
		charge = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_fee);
		discount = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_discount);
		tax = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax);
		taxLoan = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan);
		
		head = (RelativeLayout) findViewById(R.id.head);
		head.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 48);
		
		// In multiple-window mode the buttons get skin backgrounds and scaled heights; otherwise
		// they get fixed scaled widths and heights.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			titleBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));			
			titleBtn.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 40);
			confirmBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
			confirmBtn.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 40);
			cancelBtn.setBackgroundResource(SkinUtility.getColor(SkinKey.W03));
			cancelBtn.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 40);
		}else{
			titleBtn.setWidth((int)UICalculator.getRatioWidth(activity, 80));
	    	titleBtn.setHeight((int)UICalculator.getRatioWidth(activity, 35));
	    	confirmBtn.setWidth((int)UICalculator.getRatioWidth(activity, 100));
	    	confirmBtn.setHeight((int)UICalculator.getRatioWidth(activity, 40));
	    	cancelBtn.setWidth((int)UICalculator.getRatioWidth(activity, 100));
	    	cancelBtn.setHeight((int)UICalculator.getRatioWidth(activity, 40));
		}
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 20));
		UICalculator.setAutoText(title,
				CommonUtility.getMessageProperties(activity).getProperty("INVESTCALCULATING_SETTING_CHARGE"),
				(int)(UICalculator.getWidth(activity)-UICalculator.getRatioWidth(activity, 20)), 
				UICalculator.getRatioWidth(activity, 20),SkinUtility.getColor(SkinKey.Z06));
		titleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 12));
		UICalculator.setAutoText(titleBtn, 
				CommonUtility.getMessageProperties(activity).getProperty("INVESTCALCULATING_RECOVERY"),
				(int)(UICalculator.getWidth(activity)/4.0F), 
				UICalculator.getRatioWidth(activity, 20),SkinUtility.getColor(SkinKey.Z06));
		// In multiple-window mode confirmBtn shows the CANCEL text and cancelBtn the CONFIRM text.
		// This matches the listeners below, where cancelBtn validates and confirmBtn only
		// dismisses.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			UICalculator.setAutoText(confirmBtn, 
				CommonUtility.getMessageProperties(activity).getProperty("CANCEL"),
				(int)(UICalculator.getWidth(activity)/2.0F), 
				UICalculator.getRatioWidth(activity, 20),SkinUtility.getColor(SkinKey.Z06));
			UICalculator.setAutoText(cancelBtn, 
					CommonUtility.getMessageProperties(activity).getProperty("CONFIRM"),
					(int)(UICalculator.getWidth(activity)/2.0F), 
					UICalculator.getRatioWidth(activity, 20),SkinUtility.getColor(SkinKey.Z06));
			
		}else{		
			confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 14));		
			cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)UICalculator.getRatioWidth(activity, 14));
		}
		
		// The fields are filled once here, so calling setChargeInfo afterwards does not refresh
		// them.
		charge.setText(mChargeInfo.getCharge());
		discount.setText(mChargeInfo.getDiscount());
		tax.setText(mChargeInfo.getTransactionTax());
		taxLoan.setText(mChargeInfo.getLoanTax());
		
		titleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes fixed default strings into the four fields without validating them or
				// notifying the listener; the user still has to accept.
				charge.setText("0.001425");
				discount.setText("10.0");
				tax.setText("0.003");
				taxLoan.setText("0.0008");
			}
		});
		
		// The accepting button validates, notifies the listener if one is set, then dismisses. If
		// validation fails, the dialog stays open behind the alert.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validation()) {
						if(onConfirmClickListener != null){
							onConfirmClickListener.onConfirm(charge.getText().toString(), discount.getText().toString(),
									tax.getText().toString(), taxLoan.getText().toString());
						}
						dismiss();
					}
				}
			});
			
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validation()) {
						if(onConfirmClickListener != null){
							onConfirmClickListener.onConfirm(charge.getText().toString(), discount.getText().toString(),
									tax.getText().toString(), taxLoan.getText().toString());
						}
						dismiss();
					}
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	/**
	 * The click handlers read this field at click time, so the listener can be set before or after
	 * initialDialogView. If it is never set, accepting only dismisses.
	 */
	public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
		this.onConfirmClickListener = onConfirmClickListener;
	}
}
