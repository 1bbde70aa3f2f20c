/*
 * Builds a no-title dialog with buy and sell buttons, four action buttons and a cancel button,
 * titled with either the securities name or the product name. Callers construct it with an
 * Activity context, register click listeners through the setters, then call initialDialogView
 * before showing it. Each button's handler reads its listener field at click time, so listeners
 * may be registered before or after setup but must be set before a click. The two diagnose buttons
 * are shown and wired only when initialDialogView is told the connection is present.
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
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

/**
 * A dialog offering trade and analysis actions for a warrant or its product.
 */
public class WarrantFeatureDialog extends Dialog {

    /**
     * Constants numbering the six action buttons from 0 for buy to 5 for finance diagnose.
     */
    public static final int BUTTON_BUY = 0;
    public static final int BUTTON_SELL = 1;
    public static final int BUTTON_ADD_CUSTOM = 2;
    public static final int BUTTON_OFFER_PRICE = 3;
    public static final int BUTTON_TREND_DIAGNOSE = 4;
    public static final int BUTTON_FINANCE_DIAGNOSE = 5;

    /**
     * Values for the type argument of initialDialogView, choosing which name goes in the title.
     */
    public static final int TYPE_WARRANT = 0;
    public static final int TYPE_PRODUCT = 1;

    /**
     * A second pair of type constants with the same values 0 and 1; initialDialogView compares
     * against TYPE_WARRANT and TYPE_PRODUCT.
     */
    public static final int TYPE_WARRANT_SECURITIES = 0;
    public static final int TYPE_WARRANT_PRODUCT = 1;


    private TextView mTitleView;

    private TextView mtitle;

    private Button mBtnBuy;
    private Button mBtnSell;
    private Button mBtnAddCustom;
    private Button mBtnDetailOfferPrice;
    private Button mBtnTrendDiagnose;
    private Button mFinanceDiagnose;
    private Button mBtnCancel;

    private View.OnClickListener onOrderClickListener;
    private View.OnClickListener onSellClickListener;
    private View.OnClickListener onAddCustomClickListener;
    private View.OnClickListener onOfferPriceClickListener;
    private View.OnClickListener onTrendDiagnoseClickListener;
    private View.OnClickListener onFinanceDiagnoseClickListener;


    private Context mContext;

    private String securitiesCode, securitiesName, productCode, productName;

    public WarrantFeatureDialog(Context context) {
        super(context);
        mContext = context;
    }

    public WarrantFeatureDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public WarrantFeatureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * Must run once before the dialog is shown, and the window feature is requested before
     * setContentView as Android requires. code must hold at least four entries in the order
     * securities code, securities name, product code, product name. Any type other than
     * TYPE_WARRANT or TYPE_PRODUCT leaves the title text as the layout defines it.
     */
    public void initialDialogView(int type, final String[] code, boolean isConnectedDE) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warrant_feature);
        securitiesCode = code[0];
        securitiesName = code[1];
        productCode = code[2];
        productName = code[3];
        mTitleView = (TextView) findViewById(R.id.text_warrant_name);
        mtitle = (TextView) findViewById(R.id.title_text);
        mBtnBuy = (Button) findViewById(R.id.title_button_buy);
        mBtnSell = (Button) findViewById(R.id.title_button_sell);
        findViewById(R.id.trade_function);
        mBtnAddCustom = ((Button) findViewById(R.id.button01));
        mBtnDetailOfferPrice = (Button) findViewById(R.id.button02);
        mBtnTrendDiagnose = (Button) findViewById(R.id.button03);
        mFinanceDiagnose = (Button) findViewById(R.id.button04);
        mBtnCancel = (Button) findViewById(R.id.button05);

        if (type == TYPE_WARRANT)
            mTitleView.setText(securitiesName);
        else if (type == TYPE_PRODUCT)
            mTitleView.setText(productName);

        int textSize, btnSize;
        // Text sizes are scaled from base values 20 and 18 through UICalculator.getRatioWidth and
        // applied in pixels, so the system does not scale them again. This cast also requires the
        // dialog's context to be an Activity.
        textSize = (int)UICalculator.getRatioWidth((Activity) mContext, 20);
        btnSize = (int)UICalculator.getRatioWidth((Activity) mContext, 18);
        mtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The buy and sell buttons keep their layout text size; only the lower five buttons are
        // resized.
        mBtnAddCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
        mBtnDetailOfferPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
        mBtnTrendDiagnose.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
        mFinanceDiagnose.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);
        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSize);

        mBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws a NullPointerException if setOnOrderButtonClickListener was not called
                // first, and the same holds for every forwarding handler below.
                onOrderClickListener.onClick(v);
            }
        });

        mBtnSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSellClickListener.onClick(v);
            }
        });

        mBtnAddCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddCustomClickListener.onClick(v);
            }
        });

        mBtnDetailOfferPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfferPriceClickListener.onClick(v);
            }
        });

        // Without the connection, the diagnose buttons are removed from the layout with GONE and
        // get no click handlers, so their listeners are never called.
        if (isConnectedDE) {
            mBtnTrendDiagnose.setVisibility(View.VISIBLE);
            mFinanceDiagnose.setVisibility(View.VISIBLE);
            mBtnTrendDiagnose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTrendDiagnoseClickListener.onClick(v);
                }
            });

            mFinanceDiagnose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinanceDiagnoseClickListener.onClick(v);
                }
            });
        } else {
            mBtnTrendDiagnose.setVisibility(View.GONE);
            mFinanceDiagnose.setVisibility(View.GONE);
        }

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel needs no listener; it just closes the dialog.
                dismiss();
            }
        });
    }

    public void setOnAddCustomClickListener(View.OnClickListener onAddCustomClickListener) {
        this.onAddCustomClickListener = onAddCustomClickListener;
    }

    public void setOnFinanceDiagnoseClickListener(View.OnClickListener onFinanceDiagnoseClickListener) {
        this.onFinanceDiagnoseClickListener = onFinanceDiagnoseClickListener;
    }

    public void setOnOfferPriceClickListener(View.OnClickListener onOfferPriceClickListener) {
        this.onOfferPriceClickListener = onOfferPriceClickListener;
    }

    /**
     * The buy button's handler reads the field set here.
     */
    public void setOnOrderButtonClickListener(View.OnClickListener onOrderClickListener) {
        this.onOrderClickListener = onOrderClickListener;
    }

    public void setOnSellClickListener(View.OnClickListener onSellClickListener) {
        this.onSellClickListener = onSellClickListener;
    }

    public void setOnTrendDiagnoseClickListener(View.OnClickListener onTrendDiagnoseClickListener) {
        this.onTrendDiagnoseClickListener = onTrendDiagnoseClickListener;
    }
}
