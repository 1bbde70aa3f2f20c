/*
 * Customizes an investment add-product screen by overriding hooks of BaseInvestAddProduct, whose
 * inherited view fields these methods read and write. initView inflates the action bar and picks
 * out its back button, title and right-hand charge-setting button. fillStkItem shows the chosen
 * stock as code and name in the product input. applyViewStyle, initAdditionalViews and
 * setTitleText set skin colors, ratio-scaled sizes, mode-specific hints and label texts on those
 * shared views.
 */
package com.drateto.function;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class InvestAddProductV3 extends BaseInvestAddProduct {
    private final String EDITTEXT_BG_RED_COLOR = "#2a0506";
    private final String EDITTEXT_BG_GREEN_COLOR = "#051b06";
    private final String MAINLAYOUT_BG_RED = "#4c0000";
    private final String MAINLAYOUT_BG_GREEN = "#002d00";

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container) {
        // Passing false for attachToRoot returns the action bar view without adding it to
        // container, so the caller has to attach it.
        actionBarCustomView = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
        // The casts assume the ids left, text and right in this layout are a Button, a TextView
        // and a Button; any other widget type throws ClassCastException here.
        backView = (Button) actionBarCustomView.findViewById(R.id.left);
        backView.setBackgroundResource(R.drawable.btn_back_2);
        titleView = (TextView) actionBarCustomView.findViewById(R.id.text);
        chargeSettingButton = (Button) actionBarCustomView.findViewById(R.id.right);
    }

    @Override
    protected void fillStkItem(STKItem selectedStkItem) {
        // A null item, or one missing either code or name, clears the input. Otherwise the two are
        // joined by one space, so code "1101" and name "ABC" show as "1101 ABC".
        if(selectedStkItem != null && selectedStkItem.code != null && selectedStkItem.name != null) {
            productInput.setText(selectedStkItem.code + " " + selectedStkItem.name);
        } else {
            productInput.setText("");
        }
    }

    /**
     * The four left margins are reset on every call, whatever the mode. The casts require each
     * view's parent to be a LinearLayout. A mode other than 1 or 2 changes only these margins.
     */
    @Override
    protected void applyViewStyle(int buySellMode) {

        ((LinearLayout.LayoutParams) productInput.getLayoutParams()).leftMargin = (int)UICalculator.getRatioWidth(context, 10);
        ((LinearLayout.LayoutParams) priceInput.getLayoutParams()).leftMargin = (int)UICalculator.getRatioWidth(context, 10);
        ((LinearLayout.LayoutParams) stockAmountInput.getLayoutParams()).leftMargin = (int)UICalculator.getRatioWidth(context, 10);
        ((LinearLayout.LayoutParams) buyButton.getLayoutParams()).leftMargin = (int)UICalculator.getRatioWidth(context, 10);

        // 1 = buy, 2 = sell
        if(buySellMode == 1){
            // In buy mode the buy button gets the pressed red drawable and the sell button the
            // plain red one, so the active side looks pressed.
            productInput.setBackgroundColor(
                    SkinUtility.getColor(SkinKey.A05)
            );

            priceInput.setBackgroundColor(
                    SkinUtility.getColor(SkinKey.A05)
            );
            // Only the hints and button drawables differ between the two modes. Input backgrounds,
            // content background and the confirm and cancel settings are the same in both
            // branches.
            priceInput.setHint(messageProperties.getProperty("INVEST_PRICE_BUY_HINT"));

            stockAmountInput.setBackgroundColor(
                    SkinUtility.getColor(SkinKey.A05)
            );
            stockAmountInput.setHint(messageProperties.getProperty("INVEST_STOCK_COUNT_BUY_HINT"));

            buyButton.setBackgroundResource(R.drawable.btn_invest_add_red_pressed);

            sellButton.setBackgroundResource(R.drawable.btn_invest_add_red);

            contentLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

            confirmButton.setBackgroundResource(
                    SkinUtility.getColor(SkinKey.W03)
            );
            cancelButton.setBackgroundResource(
                    SkinUtility.getColor(SkinKey.W00)
            );


        }else if(buySellMode == 2){
            productInput.setBackgroundColor(
                    SkinUtility.getColor(SkinKey.A05)
            );

            priceInput.setBackgroundColor(
                    SkinUtility.getColor(SkinKey.A05)
            );
            priceInput.setHint(messageProperties.getProperty("INVEST_PRICE_SELL_HINT"));

            stockAmountInput.setBackgroundColor(
                    SkinUtility.getColor(SkinKey.A05)
            );
            stockAmountInput.setHint(messageProperties.getProperty("INVEST_STOCK_COUNT_SELL_HINT"));

            // Sell mode swaps in green drawables, with the sell button using the pressed variant
            // this time.
            buyButton.setBackgroundResource(R.drawable.btn_invest_add_green);

            sellButton.setBackgroundResource(R.drawable.btn_invest_add_green_pressed);

            contentLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

            confirmButton.setBackgroundResource(
                    SkinUtility.getColor(SkinKey.W03)
            );
            cancelButton.setBackgroundResource(
                    SkinUtility.getColor(SkinKey.W00)
            );
        }


    }

    @Override
    protected void initAdditionalViews() {
        // All four field labels and, further down, every button and input share the Z06 skin text
        // color.
        productTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        buySellTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        priceTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        stockCountTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z06));

        LinearLayout.LayoutParams buyButtonParams = (LinearLayout.LayoutParams) buyButton.getLayoutParams();
        buyButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        buyButtonParams.gravity = Gravity.CENTER;
        // Buy and sell buttons both get a ratio height of 40 and vertical margins of 5. Only the
        // sell button also has a right margin of 5.
        buyButtonParams.height = (int)UICalculator.getRatioWidth(context, 40);
        buyButtonParams.topMargin = (int)UICalculator.getRatioWidth(context, 5);
        buyButtonParams.bottomMargin = (int)UICalculator.getRatioWidth(context, 5);

        LinearLayout.LayoutParams sellButtonParams = (LinearLayout.LayoutParams) sellButton.getLayoutParams();
        sellButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        sellButtonParams.gravity = Gravity.CENTER;
        sellButtonParams.height = (int)UICalculator.getRatioWidth(context, 40);
        sellButtonParams.topMargin = (int)UICalculator.getRatioWidth(context, 5);
        sellButtonParams.rightMargin = (int)UICalculator.getRatioWidth(context, 5);
        sellButtonParams.bottomMargin = (int)UICalculator.getRatioWidth(context, 5);

        LinearLayout.LayoutParams confirmButtonParams = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
        confirmButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // With weight 1 on both confirm and cancel, they split their row's spare width evenly.
        // Margins of 10/5 and 5/10 leave 10 at each outer edge and 5 + 5 = 10 between the two
        // buttons.
        confirmButtonParams.weight = 1.0f;
        confirmButtonParams.leftMargin = (int)UICalculator.getRatioWidth(context, 10);
        confirmButtonParams.rightMargin = (int)UICalculator.getRatioWidth(context, 5);
        confirmButtonParams.height = (int)UICalculator.getRatioWidth(context, 40);

        LinearLayout.LayoutParams cancelButtonParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
        cancelButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        cancelButtonParams.weight = 1.0f;
        cancelButtonParams.height = (int)UICalculator.getRatioWidth(context, 40);
        cancelButtonParams.leftMargin = (int)UICalculator.getRatioWidth(context, 5);
        cancelButtonParams.rightMargin = (int)UICalculator.getRatioWidth(context, 10);

        // The product name view is hidden because fillStkItem already puts the name into
        // productInput after the code.
        productNameText.setVisibility(View.GONE);
        productSearchImage.setBackgroundResource(R.drawable.tbar_search_n);
        // Width and height are set on the existing layout params to make a square search icon with
        // a ratio side of 40.
        productSearchImage.getLayoutParams().width = (int)UICalculator.getRatioWidth(context, 40);
        productSearchImage.getLayoutParams().height = (int)UICalculator.getRatioWidth(context, 40);

        LinearLayout.LayoutParams productInputParams1 = (LinearLayout.LayoutParams) productInput.getLayoutParams();
        productInput.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        productInput.setGravity(Gravity.LEFT);
        productInputParams1.topMargin = (int)UICalculator.getRatioWidth(context, 5);
        // Weight 1 gives productInput the spare space of its LinearLayout, shared only with other
        // weighted children.
        productInputParams1.weight = (float) 1;
        // Despite its name, productInputParams2 holds priceInput's params, and productInputParams3
        // holds stockAmountInput's. Each gets the same top margin of 5 as productInput.
        LinearLayout.LayoutParams productInputParams2 = (LinearLayout.LayoutParams) priceInput.getLayoutParams();
        priceInput.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        productInputParams2.topMargin = (int)UICalculator.getRatioWidth(context, 5);
        LinearLayout.LayoutParams productInputParams3 = (LinearLayout.LayoutParams) stockAmountInput.getLayoutParams();
        stockAmountInput.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        productInputParams3.topMargin = (int)UICalculator.getRatioWidth(context, 5);
    }

    @Override
    protected void setTitleText() {
        // split(":")[0] keeps the text before the first colon, so "Product:" becomes "Product". A
        // value with no colon is used whole.
        productTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE").split(":")[0]);
        buySellTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON").split(":")[0]);
        priceTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_PRICE_TITLE").split(":")[0]);
        stockCountTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE").split(":")[0]);
    }
}
