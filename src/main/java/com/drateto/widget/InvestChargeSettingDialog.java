/*
 * A dialog for editing four cost values (charge, discount, transaction tax and loan tax),
 * prefilled from an InvestProductChargeInfo. The caller constructs it, then calls
 * initialDialogView(activity), which inflates the layout, styles it according to
 * CommonInfo.showMode, fills the fields and wires the buttons. Pressing the confirming button runs
 * validation(): it checks the trimmed text of every field and shows one alert describing the
 * problem. Only when validation passes are the four strings handed to OnConfirmClickListener and
 * the dialog dismissed. The reset button writes fixed default strings into the fields without
 * validating them or touching the stored info.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.InvestProductChargeInfo;
import com.drateto.widget.utility.DialogUtility;

/**
 * Views are only looked up inside initialDialogView, so the edit-text fields stay null until it
 * has run; validation() and every click handler depend on that call having happened first.
 */
public class InvestChargeSettingDialog extends Dialog {

    private DratetoEditText charge;
    private DratetoEditText discount;
    private DratetoEditText tax;
    private DratetoEditText taxLoan;
    private Button titleBtn;
    private Button confirmBtn;
    private Button cancelBtn;
    private Context context;
    private RelativeLayout head;
    private TextView title;

    /**
     * The settings used to prefill the fields; may be null until initialDialogView replaces it.
     * Field edits are never written back here, so new values reach callers only through the
     * listener.
     */
    private InvestProductChargeInfo mChargeInfo;
    private OnConfirmClickListener onConfirmClickListener;

    /**
     * Background colour of the four divider lines, which are made visible only in multi-window
     * mode.
     */
    private final int underLineColor = Color.parseColor("#42494d");
    /**
     * Both flags are reset at the start of every validation() call and decide which single alert
     * it shows.
     */
    private boolean isEmptyError = false;
    private boolean isFormatError = false;
    /**
     * Accepts an optional minus sign, one or more digits and an optional fraction of one or more
     * digits; "0.003" and "-1" match, ".5" and "5." do not.
     */
    private static final String regularExp1 = "^(-?\\d+)(\\.\\d+)?$";
    /**
     * A non-zero leading digit followed by any digits, i.e. an integer without leading zeros: "10"
     * matches, "007" and "0" do not.
     */
    private static final String regularExp2 = "^[1-9]{1,}[0-9]*$";

    /**
     * Each constructor only forwards to Dialog and stores the info; no views exist until
     * initialDialogView is called.
     */
    public InvestChargeSettingDialog(Context context, InvestProductChargeInfo chargeSetting) {
        super(context);
        setChargeInfo(chargeSetting);
    }

    public InvestChargeSettingDialog(Context context, InvestProductChargeInfo chargeSetting, int theme) {
        super(context, theme);
        setChargeInfo(chargeSetting);
    }

    public InvestChargeSettingDialog(Context context, InvestProductChargeInfo chargeSetting, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setChargeInfo(chargeSetting);
    }

    /**
     * Receives the raw, untrimmed text of the four fields, in the order charge, discount, tax,
     * loan tax.
     */
    public interface OnConfirmClickListener {
        void onConfirm(String charge, String discount, String tax, String taxLoan);
    }

    /**
     * "0" is special-cased because regularExp2 rejects every string starting with zero, including
     * a lone zero.
     */
    private boolean validateIntegerFormat(String s) {
        if (s.equals("0")) {
            return true;
        }

        return s.matches(regularExp2);
    }

    /**
     * Returns true only for a decimal without leading zeros in its integer part. Example: "012.5"
     * matches regularExp1, its integer part "012" fails validateIntegerFormat, so it is rejected.
     * Any value carrying a minus sign ends up rejected too: "-5" has an integer part of length 2,
     * and regularExp2 does not allow '-'.
     */
    private boolean validateNumberFormatV2(String s) {
        boolean isNumber = false;
        String string = s;

        isNumber = string.matches(regularExp1);

        if (isNumber) {
            // Only the integer part is checked for leading zeros
            if (string.contains("."))
                string = string.substring(0, string.indexOf("."));

            // A single character here can only be one digit, "0" through "9", and is accepted
            // without the leading-zero check.
            if (string.length() == 1) {
                isNumber =  true;
            } else {
                if (validateIntegerFormat(string))
                    isNumber = true;
                else
                    isNumber = false;
            }
        }

        return isNumber;
    }

    /**
     * The format checks run in field order and stop at the first failure, so msg2 holds exactly
     * one format message. The empty checks afterwards look at all four fields.
     */
    private boolean validation() {
        boolean isAllNumber = false;
        boolean reslut = false;
        String msg2 = null;
        StringBuffer errMsg = new StringBuffer();
        isEmptyError = false;
        isFormatError = false;

        // An empty field skips the format check here; it is reported by the empty-field pass
        // further down.
        if (!charge.getText().toString().trim().equals("")) {
            if (!validateNumberFormatV2(charge.getText().toString().trim())) {
                isAllNumber = false;
                isFormatError = true;
                msg2 = CommonUtility
                        .getMessageProperties(context)
                        .getProperty(
                                "INVESTCALCULATING_ERROR_ONE");
            } else {
                isAllNumber = true;
            }
        } else {
            isAllNumber = true;
        }

        // Later fields are only format-checked while every earlier one has passed.
        if (isAllNumber) {
            if (!discount.getText().toString().trim().equals("")) {
                if (!validateNumberFormatV2(discount.getText().toString().trim())) {
                    isAllNumber = false;
                    isFormatError = true;
                    msg2 = CommonUtility
                            .getMessageProperties(context)
                            .getProperty(
                                    "INVESTCALCULATING_ERROR_TWO");
                } else {
                    // Discount must also lie between 0.1 and 10 inclusive: "10.0" passes, while
                    // "0.05" and "12" trigger the range message. The regex check above guarantees
                    // Double.valueOf gets a parseable string.
                    if (Double.valueOf(discount.getText().toString().trim()) <= 10 &&
                            Double.valueOf(discount.getText().toString().trim()) >= .1) {
                        isAllNumber = true;
                    } else {
                        isAllNumber = false;
                        isFormatError = true;
                        msg2 = CommonUtility
                                .getMessageProperties(context)
                                .getProperty(
                                        "INVESTCALCULATING_ERROR_THREE");
                    }

                }
            } else {
                isAllNumber = true;
            }
        }

        if (isAllNumber) {
            if (!tax.getText().toString().trim().equals("")) {
                if (!validateNumberFormatV2(tax.getText().toString().trim())) {
                    isAllNumber = false;
                    isFormatError = true;
                    msg2 = CommonUtility
                            .getMessageProperties(context)
                            .getProperty(
                                    "INVESTCALCULATING_ERROR_FOUR");
                } else {
                    isAllNumber = true;
                }
            } else {
                isAllNumber = true;
            }
        }

        if (isAllNumber) {
            if (!taxLoan.getText().toString().trim().equals("")) {
                if (!validateNumberFormatV2(taxLoan.getText().toString().trim())) {
                    isAllNumber = false;
                    isFormatError = true;
                    msg2 = CommonUtility
                            .getMessageProperties(context)
                            .getProperty(
                                    "INVESTCALCULATING_ERROR_FIVE");
                } else {
                    isAllNumber = true;
                }
            } else {
                isAllNumber = true;
            }
        }

        // The empty-field labels are collected into one message, joined by "、". Example: if charge
        // and tax are empty, the text is the SIX label, "、", the EIGHT label, then the TEN suffix.
        if (charge.getText().toString().trim().equals("")) {
            errMsg.append(CommonUtility
                    .getMessageProperties(context).getProperty(
                            "INVESTCALCULATING_ERROR_SIX"));
            isEmptyError = true;

        }

        if (discount.getText().toString().trim().equals("")) {
            // A separator is added only when an earlier label was already appended, so the list
            // never begins with "、".
            if (isEmptyError) {
                errMsg.append("、");
            }

            errMsg.append(CommonUtility.getMessageProperties(context)
                    .getProperty("INVESTCALCULATING_ERROR_SEVEN"));
            isEmptyError = true;
        }

        if (tax.getText().toString().trim()
                .equals("")) {
            if (isEmptyError) {
                errMsg.append("、");
            }

            errMsg.append(CommonUtility.getMessageProperties(context)
                    .getProperty("INVESTCALCULATING_ERROR_EIGHT"));

            isEmptyError = true;
        }

        if (taxLoan.getText().toString().trim().equals("")) {
            if (isEmptyError) {
                errMsg.append("、");
            }

            errMsg.append(CommonUtility.getMessageProperties(context)
                    .getProperty("INVESTCALCULATING_ERROR_NINE"));
            isEmptyError = true;
        }

        // Empty fields take priority. When any field is empty, the format message is not shown
        // even if a format error was found, and only one alert appears either way.
        if (isEmptyError) {
            errMsg.append(CommonUtility.getMessageProperties(context)
                    .getProperty("INVESTCALCULATING_ERROR_TEN"));
            DialogUtility.showSimpleAlertDialog(getContext(),
                    errMsg.toString()).show();
        } else if (isFormatError) {
            DialogUtility.showSimpleAlertDialog(getContext(), msg2).show();
        }

        // Succeeds only when neither flag was set during this call.
        if (!isEmptyError && !isFormatError) {
            reslut = true;
        }

        return reslut;
    }


    /**
     * Returns the info passed in, or the empty instance created by initialDialogView; it does not
     * reflect edits made in the fields.
     */
    public InvestProductChargeInfo getChargeInfo() {
        return mChargeInfo;
    }


    /**
     * Must run before the dialog is used, because it assigns all view fields and registers every
     * click handler.
     */
    public void initialDialogView(Activity activity) {
        // Android requires window features to be requested before content is set; calling this
        // after setContentView throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_invest_calculatiing_fee_setting);

        title = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_title);
        titleBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_resetdefault);
        confirmBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_confirm);
        cancelBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_btn_cancel);

        charge = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_fee);
        discount = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_discount);
        tax = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax);
        taxLoan = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan);

        head = (RelativeLayout) findViewById(R.id.head);
        // The header height is derived from the activity through UICalculator.getRatioWidth rather
        // than fixed in the layout.
        head.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                activity, 48);

        TextView fee = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_fee_title);
        // The field labels use the same message keys as the empty-field errors in validation(), so
        // the alert names fields exactly as they are shown.
        fee.setText(CommonUtility.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_SIX"));
        LinearLayout.LayoutParams feeParams = (LinearLayout.LayoutParams) fee.getLayoutParams();
        // This one margin value is reused for every label and, in multi-window mode, for all four
        // sides of each edit field.
        int m = (int) UICalculator.getRatioWidth(activity, 5);
        feeParams.setMargins(m, m, 0, m);

        TextView discountTitle = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_discount_title);
        discountTitle.setText(CommonUtility.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_SEVEN"));
        LinearLayout.LayoutParams discountTitleParams = (LinearLayout.LayoutParams) discountTitle.getLayoutParams();
        discountTitleParams.setMargins(m, m, 0, m);

        TextView discountRail = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_discount_rail);
        discountRail.setText(CommonUtility.getMessageProperties(activity).getProperty("INVESTCALCULATING_RAIL_TWO_HINT"));

        TextView taxTitle = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax_title);
        taxTitle.setText(CommonUtility.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_EIGHT"));
        LinearLayout.LayoutParams taxTitleParams = (LinearLayout.LayoutParams) taxTitle.getLayoutParams();
        taxTitleParams.setMargins(m, m, 0, m);

        TextView taxLoanTitle = (TextView) findViewById(R.id.androidcht_ui_invest_calculating_fee_setting_edit_tax_loan_title);
        taxLoanTitle.setText(CommonUtility.getMessageProperties(activity).getProperty("INVESTCALCULATING_ERROR_NINE"));
        LinearLayout.LayoutParams taxLoanTitleParams = (LinearLayout.LayoutParams) taxLoanTitle.getLayoutParams();
        taxLoanTitleParams.setMargins(m, m, 0, m);

        // The multi-window branch skins the buttons, labels, fields and backgrounds from
        // SkinUtility and shows the divider lines. The other branch only sizes the three buttons.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            titleBtn.setBackgroundResource(SkinUtility
                    .getColor(SkinKey.W01));
            titleBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    activity, 40);

            confirmBtn.setBackgroundResource(SkinUtility
                    .getColor(SkinKey.W01));

            confirmBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    activity, 40);

            cancelBtn.setBackgroundResource(SkinUtility
                    .getColor(SkinKey.W03));

            cancelBtn.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    activity, 40);

            fee.setTextColor(SkinUtility
                    .getColor(SkinKey.A15));

            discountTitle.setTextColor(SkinUtility
                    .getColor(SkinKey.A15));

            discountRail.setTextColor(SkinUtility
                    .getColor(SkinKey.A15));

            taxTitle.setTextColor(SkinUtility
                    .getColor(SkinKey.A15));

            taxLoanTitle.setTextColor(SkinUtility
                    .getColor(SkinKey.A15));

            charge.setBackgroundColor(SkinUtility
                    .getColor(SkinKey.A05));

            charge.setTextColor(SkinUtility
                    .getColor(SkinKey.A04));

            LinearLayout.LayoutParams chargeParams = (LinearLayout.LayoutParams) charge.getLayoutParams();
            chargeParams.setMargins(m, m, m, m);

            discount.setBackgroundColor(SkinUtility
                    .getColor(SkinKey.A05));

            discount.setTextColor(SkinUtility
                    .getColor(SkinKey.A04));

            LinearLayout.LayoutParams discountParams = (LinearLayout.LayoutParams) discount.getLayoutParams();
            discountParams.setMargins(m, m, m, m);

            tax.setBackgroundColor(SkinUtility
                    .getColor(SkinKey.A05));

            tax.setTextColor(SkinUtility
                    .getColor(SkinKey.A04));

            LinearLayout.LayoutParams taxParams = (LinearLayout.LayoutParams) tax.getLayoutParams();
            taxParams.setMargins(m, m, m, m);

            taxLoan.setBackgroundColor(SkinUtility
                    .getColor(SkinKey.A05));

            taxLoan.setTextColor(SkinUtility
                    .getColor(SkinKey.A04));

            LinearLayout.LayoutParams taxLoanParams = (LinearLayout.LayoutParams) taxLoan.getLayoutParams();
            taxLoanParams.setMargins(m, m, m, m);

            findViewById(R.id.main_table)
                    .setBackgroundColor(
                            SkinUtility.getColor(SkinKey.A04));

            findViewById(R.id.bottomLayout).setBackgroundColor(
                    SkinUtility.getColor(SkinKey.A04));

            findViewById(R.id.line_one).setVisibility(View.VISIBLE);
            findViewById(R.id.line_one).setBackgroundColor(
                    underLineColor);

            // The divider lines get a smaller horizontal inset than the field margin m.
            int h = (int) UICalculator.getRatioWidth(activity, 2);

            LinearLayout.LayoutParams line_oneParams = (LinearLayout.LayoutParams) findViewById(R.id.line_one).getLayoutParams();
            line_oneParams.setMargins(h, 0, h, 0);

            findViewById(R.id.line_two).setVisibility(View.VISIBLE);
            findViewById(R.id.line_two).setBackgroundColor(
                    underLineColor);

            LinearLayout.LayoutParams line_twoParams = (LinearLayout.LayoutParams) findViewById(R.id.line_two).getLayoutParams();
            line_twoParams.setMargins(h, 0, h, 0);

            findViewById(R.id.line_three).setVisibility(View.VISIBLE);
            findViewById(R.id.line_three).setBackgroundColor(
                    underLineColor);

            LinearLayout.LayoutParams line_threeParams = (LinearLayout.LayoutParams) findViewById(R.id.line_three).getLayoutParams();
            line_threeParams.setMargins(h, 0, h, 0);

            findViewById(R.id.line_four).setVisibility(View.VISIBLE);
            findViewById(R.id.line_four).setBackgroundColor(
                    underLineColor);

            LinearLayout.LayoutParams line_fourParams = (LinearLayout.LayoutParams) findViewById(R.id.line_four).getLayoutParams();
            line_fourParams.setMargins(h, 0, h, 0);

        }else{
            titleBtn.setWidth((int) UICalculator.getRatioWidth(activity, 60));
            titleBtn.setHeight((int) UICalculator.getRatioWidth(activity, 35));
            confirmBtn.setWidth((int) UICalculator.getRatioWidth(activity, 100));
            confirmBtn.setHeight((int) UICalculator.getRatioWidth(activity, 40));
            cancelBtn.setWidth((int) UICalculator.getRatioWidth(activity, 100));
            cancelBtn.setHeight((int) UICalculator.getRatioWidth(activity, 40));

        }
        // With COMPLEX_UNIT_PX the size is taken as pixels, so the ratio-width value is applied
        // without further scaling.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) UICalculator.getRatioWidth(activity, 20));

        // The title text is fitted to the activity width minus 20 ratio units, with a maximum text
        // size of 20 ratio units.
        UICalculator
                .setAutoText(
                        title,
                        CommonUtility
                                .getMessageProperties(activity)
                                .getProperty(
                                        "INVESTCALCULATING_SETTING_CHARGE"),
                        (int) (UICalculator.getWidth(activity) - UICalculator
                                .getRatioWidth(activity, 20)),
                        UICalculator.getRatioWidth(activity, 20),
                        SkinUtility.getColor(SkinKey.Z06));

        titleBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) UICalculator.getRatioWidth(activity, 12));

        // The reset button's label may use at most a quarter of the activity width.
        UICalculator
                .setAutoText(
                        titleBtn,
                        CommonUtility.getMessageProperties(activity).getProperty(
                                "INVESTCALCULATING_RECOVERY"),
                        (int) (UICalculator.getWidth(activity) / 4.0f),
                        UICalculator.getRatioWidth(activity, 12),
                        SkinUtility.getColor(SkinKey.Z06));

        // In skin mode the two buttons swap roles: confirmBtn cancels, cancelBtn confirms
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            UICalculator
                    .setAutoText(
                            confirmBtn,
                            CommonUtility.getMessageProperties(activity).getProperty(
                                    "CANCEL"),
                            (int) (UICalculator.getWidth(activity) / 2.0f),
                            UICalculator.getRatioWidth(activity, 16),
                            SkinUtility.getColor(SkinKey.Z06));
        }else{
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));
            confirmBtn.setText(CommonUtility.getMessageProperties(activity).getProperty("CONFIRM"));
        }


        // Labelling cancelBtn "CONFIRM" in this mode matches the handlers below, where cancelBtn
        // runs validation and confirmBtn only dismisses.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            UICalculator
                    .setAutoText(
                            cancelBtn,
                            CommonUtility.getMessageProperties(activity).getProperty(
                                    "CONFIRM"),
                            (int) (UICalculator.getWidth(activity) / 2.0f),
                            UICalculator.getRatioWidth(activity, 16),
                            SkinUtility.getColor(SkinKey.Z06));
        }else{
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));
            cancelBtn.setText(CommonUtility.getMessageProperties(activity).getProperty("CANCEL"));
        }




        // A null info is replaced so the four getters below can be called; this new instance is
        // what getChargeInfo returns afterwards.
        if (mChargeInfo == null) {
            mChargeInfo = new InvestProductChargeInfo();
        }

        // Fields are filled only here, so calling setChargeInfo after initialDialogView does not
        // refresh them.
        charge.setText(mChargeInfo.getCharge());
        discount.setText(mChargeInfo.getDiscount());
        tax.setText(mChargeInfo.getTransactionTax());
        taxLoan.setText(mChargeInfo.getLoanTax());

        // Both branches register the same two behaviours and differ only in which button gets
        // which one.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW){
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validation()) {
                        if (onConfirmClickListener != null) {
                            // The untrimmed text is passed on, even though validation trimmed it,
                            // so the listener may receive surrounding spaces.
                            onConfirmClickListener.onConfirm(
                                    charge.getText().toString(),
                                    discount.getText().toString(),
                                    tax.getText().toString(),
                                    taxLoan.getText().toString()
                            );
                        }
                        // Dismissal happens only after validation succeeds; on failure the dialog
                        // stays open and the alert shows on top of it.
                        dismiss();
                    }
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button closes the dialog without validating or notifying the listener.
                    dismiss();
                }
            });
        }else{
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the multi-window handler: validate, notify if a listener is
                    // set, then dismiss.
                    if (validation()) {
                        if (onConfirmClickListener != null) {
                            onConfirmClickListener.onConfirm(
                                    charge.getText().toString(),
                                    discount.getText().toString(),
                                    tax.getText().toString(),
                                    taxLoan.getText().toString()
                            );
                        }
                        dismiss();
                    }
                }
            });
            // Plain dismissal; the listener is never called from here.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }




        // Writes the default values into the fields. All four pass validation: "10.0" has integer
        // part "10" and sits on the inclusive upper bound of the discount range. Neither
        // mChargeInfo nor the listener is touched, so nothing is saved until the user confirms.
        titleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge.setText("0.001425");
                discount.setText("10.0");
                tax.setText("0.003");
                taxLoan.setText("0.0008");
            }
        });
    }

    /**
     * Only stores the reference; when called after initialDialogView it has no effect on the
     * displayed fields.
     */
    public void setChargeInfo(InvestProductChargeInfo chargeSetting) {
        this.mChargeInfo = chargeSetting;
    }

    /**
     * May be null; both confirming handlers check for null before calling it.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
    }
}
