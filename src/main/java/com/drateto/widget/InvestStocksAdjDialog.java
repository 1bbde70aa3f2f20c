/*
 * Shows a dialog for adjusting a held stock position. initialDialogView inflates the layout, fills
 * in the name, share count, rounded cost price and a long/short label from an
 * InvestProductDataObject, and wires both buttons. Confirm runs validation, which checks the share
 * field and then the price field and shows one alert for the first failure; only when every check
 * passes does the registered OnConfirmClickListener receive the two field texts. initialDialogView
 * must run before setProductName or setType, because those use views it looks up.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drateto.variable.object.RegularPattern;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.invest.InvestProductDataObject;
import com.drateto.widget.utility.DialogUtility;

public class InvestStocksAdjDialog extends Dialog
{
    /**
     * Compared with the product's type string in initialDialogView: "1" selects the long label and
     * "2" the short label.
     */
    private final String TYPE_BUY = "1";
    private final String TYPE_SELL = "2";

    /**
     * Kept for the alert dialogs that validation raises.
     */
    private Context mContext;

    private Button cancelBtn;
    private Button confirmBtn;
    private DratetoEditText netPrice;
    private DratetoEditText stockAmount;
    private DratetoTextView name;
    private DratetoTextView title;
    private DratetoTextView type;

    private InvestProductDataObject mProduct;

    private OnConfirmClickListener onConfirmClickListener;


    /**
     * Accepts "0" directly and otherwise defers to RegularPattern.regularExp2; a null argument
     * throws NullPointerException at equals.
     */
    public static boolean validateIntegerFormat(String amount)
    {
        if (amount.equals("0"))
        {
            return true;
        }
        else
        {
            return amount.matches(RegularPattern.regularExp2);
        }
    }

    /**
     * The whole string must first match RegularPattern.regularExp3, then the part before any
     * decimal point is checked: a one-character integer part passes as is, and a longer one must
     * also pass validateIntegerFormat. For "12.5" the part "12" goes through
     * validateIntegerFormat; for "5.25" the part "5" is accepted at once.
     */
    public static boolean validateNumberFormatV3(String number)
    {
        boolean flag = number.matches(RegularPattern.regularExp3);

        if (flag)
        {
            String tmp = number;

            if (tmp.contains("."))
               tmp = number.substring(0, number.indexOf("."));

            if (tmp.length() == 1)
            {
                flag = true;
            }
            else
            {
                if (!validateIntegerFormat(tmp))
                {
                    flag = false;
                }
            }
        }

        return flag;
    }


    /**
     * The checks form an else-if chain in a fixed order, so only the first failing check shows its
     * alert and returns false. The share count is checked for emptiness, format and the range 1 to
     * 9999000; the price is checked only for emptiness and format, with no numeric range test
     * here.
     */
    private boolean validation()
    {
        boolean flag = true;
        String amount = stockAmount.getText().toString().trim();
        String price = netPrice.getText().toString().trim();

        if (stockAmount.getText().toString().trim().equals(""))
        {
            DialogUtility.showSimpleAlertDialog(mContext, "請輸入股數欄位").show();
            flag = false;
        }
        else if (!validateIntegerFormat(amount))
        {
            DialogUtility.showSimpleAlertDialog(mContext, "股數欄位格式輸入錯誤").show();
            flag = false;
        }
        else if (Double.valueOf(amount) < 1 || Double.valueOf(amount) > 9999000.0)
        {
            DialogUtility.showSimpleAlertDialog(mContext, "股數限制介於 1~9999000").show();
            flag = false;
        }
        else if (netPrice.getText().toString().trim().equals(""))
        {
            DialogUtility.showSimpleAlertDialog(mContext, "請輸入成本價").show();
            flag = false;
        }
        else if (!validateNumberFormatV3(price))
        {
            DialogUtility.showSimpleAlertDialog(mContext, "成本價欄位輸入格式錯誤,輸入格式為 0 ~ 9999.99之間的數值").show();
            flag = false;
        }

        return flag;
    }

    public InvestStocksAdjDialog(Context context)
    {
        super(context);
        this.mContext = context;
    }

    public InvestStocksAdjDialog(Context context, int theme)
    {
        super(context, theme);
        this.mContext = context;
    }

    public InvestStocksAdjDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * Must be called before the dialog is used; requestWindowFeature has to come before
     * setContentView, since Android refuses feature requests after content has been added.
     */
    public void initialDialogView(Activity mActivity, InvestProductDataObject mProduct)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_invest_calculatiing_adjust_stocks);

        this.mProduct = mProduct;

        title = (DratetoTextView) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_title);
        confirmBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_confirm);
        cancelBtn = (Button) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_btn_cancel);
        name = (DratetoTextView) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_productname);
        type = (DratetoTextView) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_type);
        stockAmount = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_amount);
        netPrice = (DratetoEditText) findViewById(R.id.androidcht_ui_invest_calculating_adjust_stocks_net_price);

        title.setTextSize((int) UICalculator.getRatioWidth(mActivity, 20));
        title.setNormalText("庫存調整");

        name.setTextSize((int) UICalculator.getRatioWidth(mActivity, 16));
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.LEFT);

        type.setTextSize((int) UICalculator.getRatioWidth(mActivity, 16));
        type.setGravity(Gravity.CENTER);

        name.setText(this.mProduct.getProductName());
        stockAmount.setText(this.mProduct.getStockAmount());
        // The stored price is rounded with MathUtility.round to two places and printed with
        // Double.toString, so a value of 12.5 shows as "12.5", not "12.50".
        netPrice.setText(Double.toString(MathUtility.round(this.mProduct.getPrice(), 2)));

        String typeStr = this.mProduct.getType();

        // A type other than "1" or "2" leaves the type view with the text and color it already
        // had; a null type throws at equals.
        if (typeStr.equals(TYPE_BUY))
        {
            type.setText("多單");
            type.setTextColor(Color.RED);
        }
        else if (typeStr.equals(TYPE_SELL))
        {
            type.setText("空單");
            type.setTextColor(Color.GREEN);
        }

        title.invalidate();
        name.invalidate();
        type.invalidate();

        confirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener receives the untrimmed field texts, while validation judged the
                // trimmed ones; unlike cancel, this handler does not dismiss the dialog.
                if (validation())
                {
                    if (onConfirmClickListener != null)
						onConfirmClickListener.onConfirm(stockAmount.getText().toString(), netPrice.getText().toString());
				}
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

    /**
     * With no listener set, a confirm click that passes validation has no further effect.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener)
    {
        this.onConfirmClickListener = listener;
    }

    /**
     * Relies on the views found in initialDialogView; before that call the field is null.
     */
    public void setProductName(String name)
    {
        this.name.setText(name);
        this.name.requestLayout();
    }

    public void setType(String type)
    {
        this.type.setText(type);
        this.type.requestLayout();
    }

    /**
     * Callback for a confirm click that passed validation.
     */
    public interface OnConfirmClickListener
    {
        public void onConfirm(String stockAmount, String netPrice);
    }
}
