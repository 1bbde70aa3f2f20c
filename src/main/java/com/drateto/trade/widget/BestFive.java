/*
 * A LinearLayout widget that shows a five-level order book for one STKItem: bid and ask prices
 * with quantities, a title row with name, code, last price and change, volume and time, and
 * inside/outside volume bars. When built from XML, onFinishInflate calls createLayout, which
 * inflates the inner layout and keeps the yellow marker views. settingUpData is the main refresh
 * path: it stores the mode in the static MODE, fills the title through settingTitleData, fills the
 * bid cells and then the ask cells, sums each side's quantities, and finishes with updateInOutBar.
 * clearUpData resets every cell to placeholder text, and the static MODE is shared by all
 * instances.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

public class BestFive extends LinearLayout implements IBestQuote {

    /**
     * Each row is one depth level, from 1 to 5. Columns 0 to 2 are the bid marker, quantity and
     * price, and columns 3 to 5 are the ask price, quantity and marker, which is how settingUpData
     * reads them.
     */
    private static final int[][] TV_BS_ID = {
            {R.id.TV_URow1_0, R.id.TV_URow1_1, R.id.TV_URow1_2,
                    R.id.TV_URow1_3, R.id.TV_URow1_4, R.id.TV_URow1_5},
            {R.id.TV_URow2_0, R.id.TV_URow2_1, R.id.TV_URow2_2,
                    R.id.TV_URow2_3, R.id.TV_URow2_4, R.id.TV_URow2_5},
            {R.id.TV_URow3_0, R.id.TV_URow3_1, R.id.TV_URow3_2,
                    R.id.TV_URow3_3, R.id.TV_URow3_4, R.id.TV_URow3_5},
            {R.id.TV_URow4_0, R.id.TV_URow4_1, R.id.TV_URow4_2,
                    R.id.TV_URow4_3, R.id.TV_URow4_4, R.id.TV_URow4_5},
            {R.id.TV_URow5_0, R.id.TV_URow5_1, R.id.TV_URow5_2,
                    R.id.TV_URow5_3, R.id.TV_URow5_4, R.id.TV_URow5_5},};

    /**
     * Static, so every BestFive shares it, and each settingUpData call overwrites it with its mode
     * argument; of the mode constants, only MODE_FO_O is checked in this class.
     */
    public static int MODE = 0;
    public static int MODE_SO = 0;
    public static int MODE_FO_F = 1;
    public static int MODE_FO_O = 2;
    public static int MODE_GO = 3;
    public static int MODE_EO = 4;

    /**
     * Attached to every bid price cell, and the sell listener to every ask price cell, during each
     * settingUpData call, so a listener set later takes effect on the next refresh.
     */
    View.OnClickListener orderBuyListener = null;
    View.OnClickListener orderSellListener = null;
    /**
     * Assigned in createLayout; setYellowVisibility dereferences both, so the layout must be
     * created first.
     */
    private TextView TV_YELLOW_BUY;
    private TextView TV_YELLOW_SELL;

    /**
     * Holds the last non-null name seen, so an update whose name is null still shows the earlier
     * name.
     */
    protected String itemName = "";
    /**
     * Assigned in settingUpData just before updateInOutBar, which looks up TV_IN, TV_OUT and the
     * bar inside it.
     */
    protected View inOutBarView;

    public BestFive(Context context) {
        super(context);
    }

    public BestFive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 設定資訊顯示字體大小。
     */
    private void resetInfoTextSize(TextView textView)
    {
        String priceText = textView.getText().toString();
        // Passes the current text, four sevenths of UICalculator.getWidth and a ratio-scaled 24 to
        // UICalculator.setAutoText.
        UICalculator.setAutoText(textView, priceText, (int) UICalculator.getWidth(getContext()) * 4 / 7, UICalculator.getRatioWidth(getContext(), 24));
    }

    /**
     * settingUpData hides both markers first, then shows the buy marker when the best bid equals
     * the deal and the sell marker when the best ask equals it.
     */
    void setYellowVisibility(boolean Buy, boolean Sell) {
        if (Buy)
            TV_YELLOW_BUY.setVisibility(VISIBLE);
        else
            TV_YELLOW_BUY.setVisibility(INVISIBLE);
        if (Sell)
            TV_YELLOW_SELL.setVisibility(VISIBLE);
        else
            TV_YELLOW_SELL.setVisibility(INVISIBLE);
    }

    @Override
    public void clearUpData() {
        TextView TVbuy;
        TextView TVqty;
        TextView TVprice;
        // Bid side: the marker is blank, the quantity is a yellow "--" and the price is a white
        // "--" with its background removed by setBackgroundDrawable.
        for (int i = 0; i < 5; i++) {
            TVbuy = (TextView) super.findViewById(TV_BS_ID[i][0]);
            TVqty = (TextView) super.findViewById(TV_BS_ID[i][1]);
            TVprice = (TextView) super.findViewById(TV_BS_ID[i][2]);
            TVbuy.setTextColor(Color.WHITE);
            TVbuy.setText("");
            TVqty.setTextColor(Color.YELLOW);
            TVqty.setText("--");
            TVprice.setTextColor(Color.WHITE);
            TVprice.setText("--");
            TVprice.setBackgroundColor(android.R.color.background_dark);
            setBackgroundDrawable(TVprice);
        }

        // Ask side, same ids as settingUpData: column 3 (price) gets a white "--" and its
        // background removed, column 4 (quantity) a yellow "--", and column 5 (marker) is blank.
        for (int i = 0; i < 5; i++) {
            TVqty = (TextView) super.findViewById(TV_BS_ID[i][3]);
            TVprice = (TextView) super.findViewById(TV_BS_ID[i][4]);
            TVbuy = (TextView) super.findViewById(TV_BS_ID[i][5]);
            TVprice.setTextColor(Color.YELLOW);
            TVprice.setText("--");
            TVqty.setTextColor(Color.WHITE);
            TVqty.setText("--");
            TVqty.setBackgroundColor(android.R.color.background_dark);
            setBackgroundDrawable(TVqty);
            TVbuy.setTextColor(Color.WHITE);
            TVbuy.setText("");
        }

        // These views are looked up with a null check because the inflated layout may not contain
        // them.
        if (super.findViewById(R.id.InRed) != null)
            super.findViewById(R.id.InRed).setVisibility(View.GONE);
        if (super.findViewById(R.id.InGreen) != null)
            super.findViewById(R.id.InGreen).setVisibility(View.GONE);

        TextView itemInfo = (TextView) super.findViewById(R.id.TV_best5_iteminfo);
        itemInfo.setText("--");
        TextView tv = (TextView) super.findViewById(R.id.TV_best5_itemprice);
        tv.setText("--(--)");
        tv.setTextColor(getContext().getResources().getColor(android.R.color.white));
        tv = (TextView) super.findViewById(R.id.TV_best5_vol);
        tv.setText("--");
        tv.setTextColor(getContext().getResources().getColor(android.R.color.white));
        tv = (TextView) super.findViewById(R.id.TV_best5_time);
        tv.setText("--:--:--");
        //--內外盤
        ((TextView) findViewById(R.id.TV_SRow_1)).setText("--");
        ((TextView) findViewById(R.id.TV_SRow_2)).setText("--");
        // TV_IN and TV_OUT are also optional here, unlike TV_SRow_1 and TV_SRow_2 just above.
        if (findViewById(R.id.TV_IN) != null)
            ((TextView) findViewById(R.id.TV_IN)).setText("");
        if (findViewById(R.id.TV_OUT) != null)
            ((TextView) findViewById(R.id.TV_OUT)).setText("");
    }

    public void createLayout() {
        // Inflated without a parent, so the header height set below comes from these LinearLayout
        // params, at a ratio-scaled 42.
        View layout = View.inflate(getContext(), R.layout.order_best_five2, null);

        RelativeLayout header = (RelativeLayout) layout.findViewById(R.id.layout_best5_title);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(getContext(), 42));
        header.setLayoutParams(headerParams);

        if (layout != null) {
            // The inflated tree becomes this view's child, so later findViewById calls on this
            // view reach its cells.
            addView(layout);
            TV_YELLOW_BUY = (TextView) layout.findViewById(R.id.TV_Yellow_Buy);
            TV_YELLOW_SELL = (TextView) layout.findViewById(R.id.TV_Yellow_Sell);
        }
    }

    /**
     * Abbreviates a whole-number digit string by cutting characters, truncating rather than
     * rounding. Below 1,000,000 it is returned as is; below 100,000,000 the last four digits are
     * dropped, so "2500000" becomes "250萬"; up to 10,000,000,000 two decimals of 億 are kept, so
     * "123456789" becomes "1.23億"; larger values drop eight digits, so "12345678901" becomes
     * "123億". Non-numeric text makes parseDouble throw.
     */
    public String formatVolumnStyle(String vol) {
        if (vol == null || vol.length() == 0) {
            return "--";
        }
        double dVol = Double.parseDouble(vol);
        if (dVol < 1000000) {
            return vol;
        } else if (dVol < 100000000) {
            return moveDot(vol, 4, 0) + "萬";
        } else if (dVol < 1000000000) {
            return moveDot(vol, 8, 2) + "億";
        } else if (dVol < 10000000000.0) {
            return moveDot(vol, 8, 2) + "億";
        } else {
            return moveDot(vol, 8, 0) + "億";
        }
    }

    /**
     * Abbreviates by string length for market types "07", "08" and "09" only, and returns other
     * markets' values unchanged.
     */
    public String formatVolumnStyleForHK(String marketType, String vol) {

        if (vol == null || vol.length() == 0) {
            return "--";
        }

        if (marketType.equals("07") || marketType.equals("08") || marketType.equals("09")) {
            // Strings of up to three characters are returned as they are.
            if (vol.length() <= 6) {
                if (vol.length() <= 3) {
                    return vol;
                }
            }


            double dVol = Double.parseDouble(vol);
            String s = "";

            // More than six characters divides by a million for "M", otherwise by a thousand for
            // "K": "12345" gives "12.345K" and "2500000" gives "2.5M".
            if (vol.length() > 6) {
                s = Double.toString(dVol / 1000000);
            }
            else {
                s = Double.toString(dVol / 1000);
            }

            // Double.toString gives "5.0" for "5000", so the trailing ".0" is cut to give "5K".
            if (s.substring(s.length() - 2).equals(".0")) {
                s = s.substring(0, s.length() - 2);
            }


            if (vol.length() > 6) {
                return s + "M";
            }
            else {
                return s + "K";
            }
        }
        else {
            return vol;
        }
    }

    public String moveDot(String str, int moveCount, int toDotCount) {
        if (str == null || str.length() == 0) {
            return str;
        }

        StringBuilder result = new StringBuilder();
        // 前半取到小數點位置
        result.append(str.substring(0, str.length() - moveCount));
        if (toDotCount > 0) {
            result.append(".").append(str.substring(str.length() - moveCount, str.length() - moveCount + toDotCount));
        }

        return result.toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child layout is built only here, so a BestFive made with a constructor in code has
        // no cells until createLayout is called.
        this.createLayout();
    }

    protected void setBackgroundDrawable(TextView textView) {
        // Called right after setBackgroundColor, so the cell ends with no background at all;
        // subclasses may override it to supply another drawable.
        textView.setBackgroundDrawable(null);
    }

    @Override
    public void setOrderBuyListener(OnClickListener orderBuyListener) {
        this.orderBuyListener = orderBuyListener;
    }

    @Override
    public void setOrderSellListener(OnClickListener orderSellListener) {
        this.orderSellListener = orderSellListener;
    }

    @Override
    public void setVisible(boolean flag1, boolean flag2) {
        // flag1 shows or removes the title row, and flag2 the form, using GONE so a hidden part
        // takes no space.
        super.findViewById(R.id.BestFiveTitle).setVisibility(flag1 ? View.VISIBLE : View.GONE);
        super.findViewById(R.id.BestFiveForm).setVisibility(flag2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Always writes name and code; price, volume and time are filled only when data.error is
     * empty, otherwise they get placeholders.
     */
    void settingTitleData(STKItem data) {
        if (data.name != null) {
            itemName = data.name;
        }
        String iteminfotext = itemName + " " + data.code;

        TextView iteminfo = (TextView) super.findViewById(R.id.TV_best5_iteminfo);
        iteminfo.setText(iteminfotext);
        resetInfoTextSize(iteminfo);

        if (TextUtils.isEmpty(data.error)) {
            TextView price = (TextView) super.findViewById(R.id.TV_best5_itemprice);
            TextView count = (TextView) super.findViewById(R.id.TV_best5_vol);
            if (count != null) {
                // startDay is shown as the volume. Its colour comes from ioDishFlag, green for "0"
                // and red otherwise, and a "0" or null value shows a yellow "--".
                if (data.startDay != null && !data.startDay.equals("0")) {
                    if (data.ioDishFlag.equals("0"))
                        count.setTextColor(Color.GREEN);
                    else
                        count.setTextColor(Color.RED);
                    String volume = data.startDay;
                    // For market "06" the volume is divided by 1000 through MathUtility.div before
                    // abbreviation.
                    if (data.marketType.equals("06"))// 換算張數
                        volume = MathUtility.div(data.startDay, "1000");
                    count.setText(formatVolumnStyle(volume));
                } else {
                    count.setTextColor(Color.YELLOW);
                    count.setText("--");
                }
            }
            // The time parts are joined as given, with no zero padding.
            String time = data.hour + ":" + data.minute + ":"
                    + data.second;

            ((TextView) findViewById(R.id.TV_best5_time)).setText(time);

            // Empty values become "0" so the parseFloat calls below do not throw on an empty
            // string.
            String deal = TextUtils.isEmpty(data.deal) ? "0" : data.deal;
            String yClose = TextUtils.isEmpty(data.yClose) ? "0" : data.yClose;
            String Range = TextUtils.isEmpty(data.range) ? "0" : data.range;

            // The sign of deal minus yClose picks the prefix and colour, for example deal 105 and
            // yClose 100 give 5, so the price is red with "(+" before the range.
            float value = Float.parseFloat(deal) - Float.parseFloat(yClose);
            String formattedDeal = FinanceFormat
                    .formatPrice(data.marketType,
                            deal);
            // Markets "03" and "04" keep the raw deal string; the others show the FinanceFormat
            // version.
            if (!data.marketType.equals("03") && !data.marketType.equals("04")) {
                deal = formattedDeal;
            }
            // When the displayed deal string is exactly "0", placeholders replace the price.
            if (deal.equals("0")) {
                price.setText("-- (--)");
                price.setTextColor(Color.YELLOW);
            } else if (value > 0) {
                price.setText(deal + " (+"
                        + Range + ")");
                price.setTextColor(Color.RED);
            } else if (value < 0) {
                price.setText(deal + " (-"
                        + Range + ")");
                price.setTextColor(Color.GREEN);
            } else {
                price.setText(deal + " (" + Range
                        + ")");
                price.setTextColor(Color.YELLOW);
            }
        } else {
            ((TextView) findViewById(R.id.TV_best5_itemprice)).setText("--");
            ((TextView) findViewById(R.id.TV_best5_itemprice)).setTextColor(Color.YELLOW);
            ((TextView) findViewById(R.id.TV_best5_vol)).setText("--");
            ((TextView) findViewById(R.id.TV_best5_vol)).setTextColor(Color.YELLOW);
            ((TextView) findViewById(R.id.TV_best5_time)).setText("--:--:--");
        }
    }

    void settingTitleDataOption(STKItem data) {
        TextView iteminfo = (TextView) super.findViewById(R.id.TV_best5_iteminfo);
        // For options the title shows only the stored itemName, replacing the name and code
        // written by settingTitleData, then the text is resized.
        iteminfo.setText(itemName);
        iteminfo.setTextSize(20);
        resetInfoTextSize(iteminfo);
    }

    @Override
    public void settingUpData(STKItem data, int index, int mode) {
        if (data == null) {
            return;
        }
        int dataSize;
        String hi;
        String low;
        String[] bPrices, bQtys, sPrices, sQtys;

        MODE = mode;

        hi = data.hi;
        low = data.low;
        bPrices = data.buyPrice5;
        bQtys = data.buyVolume5;
        sPrices = data.sellPrice5;
        sQtys = data.sellVolume5;

        this.settingTitleData(data);

        if (MODE == MODE_FO_O) {
            this.settingTitleDataOption(data);
        }

        setYellowVisibility(false, false);

        // Loop length comes from the bid price array, or 5 when it is null. Because TV_BS_ID has
        // five rows, the price array may have at most five entries and the quantity array at least
        // as many.
        dataSize = (bPrices == null) ? 5 : bPrices.length;

        int bSum = 0;
        for (int i = 0; i < dataSize; i++) {

            TextView TVuMarker = (TextView) super.findViewById(TV_BS_ID[i][0]);
            TextView TVqty = (TextView) super.findViewById(TV_BS_ID[i][1]);
            TextView TVprice = (TextView) super.findViewById(TV_BS_ID[i][2]);

            // The text "null" counts as missing like an empty value; other quantities must parse
            // as ints, since they are summed into bSum for the total row.
            if ((bQtys != null) && (!TextUtils.isEmpty(bQtys[i])) && !bQtys[i].equals("null")) {
                bSum += Integer.parseInt(bQtys[i]);
                TVqty.setText(DrawTextUtility.formatVolume(getContext(),
                        bQtys[i], data.marketType,
                        data.type, data.unit));
            } else {
                TVqty.setTextColor(Color.YELLOW);
                TVqty.setText("--");
            }
            if ((bPrices != null) && (!TextUtils.isEmpty(bPrices[i]))) {
                // Colour against the previous close, for example bid 99.5 with yClose 100 gives
                // -0.5, which is green.
                float diff = Float.parseFloat(bPrices[i])
                        - Float.parseFloat(TextUtils.isEmpty(data.yClose) ? "0" : data.yClose);
                if (diff > 0) {
                    TVprice.setTextColor(Color.RED);
                } else if (diff == 0) {
                    TVprice.setTextColor(Color.YELLOW);
                } else {
                    TVprice.setTextColor(Color.GREEN);
                }
                // Compared as strings, so "100" and "100.0" do not match. A match at level 1 shows
                // the buy yellow marker.
                if (data.deal.equals(bPrices[i])) {
                    TVprice.setBackgroundColor(Color.TRANSPARENT);
                    if (i == 0) setYellowVisibility(true, false);
                } else {
                    TVprice.setBackgroundColor(android.R.color.background_dark);
                    setBackgroundDrawable(TVprice);
                }
                // The high is tested first, so a price equal to both hi and low shows "H".
                if (bPrices[i].equals(hi)) {
                    TVuMarker.setTextColor(Color.RED);
                    TVuMarker.setText("H");
                } else if (bPrices[i].equals(low)) {
                    TVuMarker.setTextColor(Color.GREEN);
                    TVuMarker.setText("L");
                } else {
                    TVuMarker.setTextColor(Color.WHITE);
                    TVuMarker.setText("");
                }
                TVprice.setText(FinanceFormat.formatPrice(
                        data.marketType, bPrices[i]));
            } else {
                TVprice.setTextColor(Color.WHITE);
                TVprice.setText("--");
                TVuMarker.setTextColor(Color.WHITE);
                TVuMarker.setText("");
            }
            // Set even on empty cells, every refresh.
            TVprice.setOnClickListener(this.orderBuyListener);
        }

        // The ask side repeats the bid logic, with columns 3 to 5, sSum, the sell marker and the
        // sell listener.
        dataSize = (sPrices == null) ? 5 : sPrices.length;

        int sSum = 0;
        for (int i = 0; i < dataSize; i++) {

            TextView TVprice = (TextView) super.findViewById(TV_BS_ID[i][3]);
            TextView TVqty = (TextView) super.findViewById(TV_BS_ID[i][4]);
            TextView TVdMarker = (TextView) super.findViewById(TV_BS_ID[i][5]);

            if ((sQtys != null) && (!TextUtils.isEmpty(sQtys[i])) && !sQtys[i].equals("null")) {
                sSum += Integer.parseInt(sQtys[i]);
                TVqty.setText(DrawTextUtility.formatVolume(getContext(),
                        sQtys[i], data.marketType,
                        data.type, data.unit));

            } else {
                TVqty.setTextColor(Color.YELLOW);
                TVqty.setText("--");
            }
            if ((sPrices != null) && (!TextUtils.isEmpty(sPrices[i]))) {
                float diff = Float.parseFloat(sPrices[i])
                        - Float.parseFloat(TextUtils.isEmpty(data.yClose) ? "0" : data.yClose);
                if (diff > 0) {
                    TVprice.setTextColor(Color.RED);
                } else if (diff == 0) {
                    TVprice.setTextColor(Color.YELLOW);
                } else {
                    TVprice.setTextColor(Color.GREEN);
                }
                if (data.deal.equals(sPrices[i])) {
                    TVprice.setBackgroundColor(Color.TRANSPARENT);
                    if (i == 0) setYellowVisibility(false, true);
                } else {
                    TVprice.setBackgroundColor(android.R.color.background_dark);
                    setBackgroundDrawable(TVprice);
                }
                if (sPrices[i].equals(hi)) {
                    TVdMarker.setTextColor(Color.RED);
                    TVdMarker.setText("H");
                } else if (sPrices[i].equals(low)) {
                    TVdMarker.setTextColor(Color.GREEN);
                    TVdMarker.setText("L");
                } else {
                    TVdMarker.setTextColor(Color.WHITE);
                    TVdMarker.setText("");
                }
                TVprice.setText(FinanceFormat.formatPrice(
                        data.marketType, sPrices[i]));
            } else {
                TVprice.setTextColor(Color.WHITE);
                TVprice.setText("--");
                TVdMarker.setTextColor(Color.WHITE);
                TVdMarker.setText("");
            }
            TVprice.setOnClickListener(this.orderSellListener);
        }


        //--------內外盤
        inOutBarView = super.findViewById(R.id.IN_OUT_BAR);
        updateInOutBar(data);

        //--------InOutLongBar
        if (findViewById(R.id.Five_InRedGreen) != null) {
            // buyBestFive is a percentage string, and empty, null or "null" counts as 0. For
            // example "65" sets the bar to 0.65.
            String inOutRate = data.buyBestFive;
            if (data.buyBestFive == null || data.buyBestFive.equals("null") || data.buyBestFive.equals(""))
                inOutRate = "0";
            InOutBar inOutBar = (InOutBar) findViewById(R.id.view_inoutbar_RG);
            if (inOutBar != null) {
                inOutBar.setColor(0xffe50000, 0xff005315); //紅  綠
                inOutBar.setData(Float.parseFloat(inOutRate) / 100);
            }
        }

        // Totals are shown in parentheses, "(0)" when nothing was summed. Market "06" uses
        // DrawTextUtility.formatVolume, and others use formatVolumnStyleForHK, which abbreviates
        // only markets 07 to 09.
        TextView TV_SRow_1 = (TextView) findViewById(R.id.TV_SRow_1);
        if (TV_SRow_1 != null)
            TV_SRow_1.setText((bSum == 0) ? "(" +
                    "0" + ")" : "(" +
                    ((data.marketType.equals("06")) ? DrawTextUtility.formatVolume(getContext(),
                            Integer.toString(bSum), data.marketType,
                            data.type, data.unit) : formatVolumnStyleForHK(data.marketType, Integer.toString(bSum))) + ")");

        TextView TV_SRow_2 = (TextView) findViewById(R.id.TV_SRow_2);
        if (TV_SRow_2 != null)
            TV_SRow_2.setText((sSum == 0) ? "(" +
                    "0" + ")" : "(" +
                    ((data.marketType.equals("06")) ? DrawTextUtility.formatVolume(getContext(),
                            Integer.toString(sSum), data.marketType,
                            data.type, data.unit) :  formatVolumnStyleForHK(data.marketType, Integer.toString(sSum))) + ")");
    }

    @Override
    public void updateInOutBar(STKItem data) {
        // 指數(POW00、OTC00)及ZZ商品不更新內外盤
        if (data.code.equals("POW00") || data.code.equals("OTC00") || (data.type != null && data.type.equals("ZZ"))) {
            return;
        }
        // Runs when both insideVolume and volume are null or "0": labels are blanked and the bar
        // gets setData(1).
        if ((data.insideVolume == null || data.insideVolume.equals("0")) && (data.volume == null || data.volume.equals("0"))) {
            //--內外盤  無量時設為空值
            ((TextView) inOutBarView.findViewById(R.id.TV_IN)).setText("");
            ((TextView) inOutBarView.findViewById(R.id.TV_OUT)).setText("");
            InOutBar inOutBar = (InOutBar) inOutBarView.findViewById(R.id.view_inoutbar);
            inOutBar.setColor(0xffffff, 0xffffff);
            inOutBar.setData(1);
        }

        else {
            String inOutStr = data.insideVolume;
            String outOutStr = data.outsideVolume;
            // Only the labels are divided by 1000 for market "06"; the ratio below uses the raw
            // values, and the same scale on both would not change it anyway.
            if (data.marketType.equals("06")) {
                inOutStr = MathUtility.div(data.insideVolume, "1000");
                outOutStr = MathUtility.div(data.outsideVolume, "1000");
            }
            ((TextView) inOutBarView.findViewById(R.id.TV_IN)).setText(inOutStr);
            ((TextView) inOutBarView.findViewById(R.id.TV_OUT)).setText(outOutStr);
            float insideVolumeFlat = Float.parseFloat(data.insideVolume);
            float outsideVolumeFlat = Float.parseFloat(data.outsideVolume);
            InOutBar inOutBar = (InOutBar) inOutBarView.findViewById(R.id.view_inoutbar);
            inOutBar.setColor(0xff005315, 0xffe50000); //綠  紅
            // Inside share of the total, for example inside 300 and outside 700 give 0.3.
            inOutBar.setData(insideVolumeFlat / (insideVolumeFlat + outsideVolumeFlat));
        }
    }
}
