/*
 * Gives the add-product investment screen its look by overriding hooks declared by
 * BaseInvestAddProduct and styling the views that class provides. It builds a simple action bar
 * with back and charge-setting buttons, fills the product code and name from a stock item, colours
 * the field titles from the skin, and switches the page between buy and sell colour schemes.
 */
package com.drateto.function;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;

public class InvestAddProductV2 extends BaseInvestAddProduct {

    /**
     * Page backgrounds used by applyViewStyle: the red one for buying, the green one for selling.
     */
    private final String MAINLAYOUT_BG_RED = "#FF9797";
    private final String MAINLAYOUT_BG_GREEN = "#99FF99";

    public InvestAddProductV2() {
    }

    @Override
    protected void initView(final LayoutInflater inflater, final ViewGroup container) {
        actionBarCustomView = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        titleView = actionBarCustomView.findViewById(R.id.actionbar_title);
        backView = actionBarCustomView.findViewById(R.id.actionbar_left);
        chargeSettingButton = actionBarCustomView.findViewById(R.id.actionbar_right);
        // The right-hand action bar button is hidden in the layout by default, so it is made
        // visible here.
        chargeSettingButton.setVisibility(View.VISIBLE);

        ((DratetoActionBarButton) backView).setText(messageProperties.getProperty("BACK", ""));
    }

    @Override
    protected void fillStkItem(STKItem stkItem) {
        // A null item, or one lacking its code or name, clears both fields instead of showing
        // partial data.
        if (stkItem == null || stkItem.code == null || stkItem.name == null) {
            productInput.setText("");
            productNameText.setText("");
        } else {
            productInput.setText(stkItem.code);
            productNameText.setText(stkItem.name);
        }
    }

    @Override
    protected void applyViewStyle(int buySellStyle) {
        // Text colour is applied first and does not depend on the style; a buySellStyle other than
        // 1 or 2 changes only the text colour and leaves the backgrounds as they were.
        buyButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        sellButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));

        if (buySellStyle == 1) {
            // 買進狀態
            buyButton.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);
            sellButton.setBackgroundResource(R.drawable.btn_toggle_black_selector);

            // Buying pairs the red page with red confirm and cancel buttons; selling pairs the
            // green page with blue buttons.
            contentLayout.setBackgroundColor(Color.parseColor(MAINLAYOUT_BG_RED));

            confirmButton.setBackgroundResource(R.drawable.cht_btn_red);
            cancelButton.setBackgroundResource(R.drawable.cht_btn_red);
        } else if (buySellStyle == 2) {
            // 賣出狀態
            buyButton.setBackgroundResource(R.drawable.btn_toggle_black_selector);
            sellButton.setBackgroundResource(R.drawable.btn_toggle_blue_toggled);

            contentLayout.setBackgroundColor(Color.parseColor(MAINLAYOUT_BG_GREEN));

            confirmButton.setBackgroundResource(R.drawable.cht_btn_blue);
            cancelButton.setBackgroundResource(R.drawable.cht_btn_blue);
        }
    }

    @Override
    protected void initAdditionalViews() {
        productTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        buySellTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        priceTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        stockCountTitleText.setTextColor(SkinUtility.getColor(SkinKey.Z05));

        // Each toggle button gets a quarter of the screen width, so a 1080-pixel-wide screen gives
        // 270 pixels per button.
        buyButton.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 4f);
        sellButton.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 4f);
        buyButton.setTextColor(SkinUtility.getColor(SkinKey.Z05));
        sellButton.setTextColor(SkinUtility.getColor(SkinKey.Z05));

        productSearchImage.setBackgroundResource(R.drawable.ic_arrow_right);
        // The search arrow becomes a square of 32 reference units, scaled to the screen width.
        productSearchImage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 32);
        productSearchImage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
    }

    @Override
    protected void setTitleText() {
        productTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_PRODUCT_TITLE"));
        buySellTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_BUY_SELL_BUTTON"));
        priceTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_PRICE_TITLE"));
        stockCountTitleText.setText(messageProperties.getProperty("INVESTCALCULATING_STOCK_COUNT_TITLE"));
    }

}
