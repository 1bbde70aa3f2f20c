/*
 * Renders the minute price table on a black background and labels each row whose price equals the
 * deal, high, low, open or yClosePrice value, giving each label its own color.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.widget.DratetoTextView;

public class TVMinutePriceContent extends TVBestMinutePrice {

    private final String TAG = "TVMinutePriceContent";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before delegating; the view returned is whatever
        // TVBestMinutePrice.onCreateView returns.
        rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void setupViews() {
        mainLayout.setBackgroundColor(Color.BLACK);
    }

    @Override
    void updateStatusText(final int i, DratetoTextView status_text, int priceWidth) {
        String status = null;
        int color = Color.BLACK;

        // Checks run in this order and the first exact double match wins, so a price equal to both
        // deal and high is labelled as deal in white. Labels come from messageProperties, with the
        // given default when the key is missing.
        if (displayPrices.get(i).doubleValue() == dealPrice) {
            status = messageProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
            color = Color.WHITE;
        } else if (displayPrices.get(i).doubleValue() == highPrice) {
            status = messageProperties.getProperty("DEAL_VOL_HI_NAME", "高");
            color = Color.RED;
        } else if (displayPrices.get(i).doubleValue() == lowPrice) {
            status = messageProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
            color = Color.GREEN;
        } else if (displayPrices.get(i).doubleValue() == openPrice) {
            status = messageProperties.getProperty( "DEAL_VOL_OPEN_NAME", "開");
            color = Color.CYAN;
        } else if (displayPrices.get(i).doubleValue() == yClosePrice) {
            status = messageProperties.getProperty("DEAL_VOL_CLOSE_NAME","收");
            color = Color.YELLOW;
        } else {
            // No match leaves the status null with black text and clears the row background;
            // matched rows keep whatever background they already had.
            status_text.setBackgroundColor(Color.TRANSPARENT);
        }


        status_text.setText(status);
        status_text.setTextColor(color);
        status_text.invalidate();
    }
}
