/*
 * Supplies list rows for InvestProductDataObject entries, each row showing four centred text cells
 * whose content depends on the tab and page fixed at construction. Tab 0 rows show name, side,
 * amount and current price on page 0, and prices with profit and profit rate on other pages. Tab 1
 * rows start with a month/day taken from the close date, then show profit (page 2), cost and close
 * prices (page 1), or side and amount (page 0). Rows are recycled through a ViewHolder kept in the
 * row's tag. Price and profit strings are parsed directly, so they must hold valid numbers.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.drateto.variable.utility.MathUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.invest.InvestProductDataObject;

import java.util.ArrayList;

public class InvestProfitLossAdapter extends ArrayAdapter<InvestProductDataObject> {
    private ArrayList<InvestProductDataObject> fundDataList;
    private Context mContext;
    private Activity activity;

    private int tab;
    private int page;
    private int width;
    private int textWidth;
    private float density;
    private float mDensity;
    private int textSize;
    /**
     * Base text size, scaled by UICalculator.getRatioWidth before each use.
     */
    private final int TEXT_SIZE = 16;

    public InvestProfitLossAdapter(Activity activity, int resourceId, ArrayList<InvestProductDataObject> fundDataList, int tab, int page) {
        super(activity, resourceId, fundDataList);
        this.fundDataList = fundDataList;
        this.activity = activity;
        this.mContext = activity.getApplicationContext();
        this.tab = tab;
        this.page = page;
        // The width is the default display's width in pixels. For example, a width of 1080 gives
        // textWidth (1080 - 20) / 4 = 265.
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        width = display.getWidth();
        textWidth = (width - 20) / 4;
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mDensity = displayMetrics.density;
        textSize = (int) UICalculator.getRatioWidth(activity, TEXT_SIZE);
    }

    /**
     * Ignores its argument and recomputes the scaled TEXT_SIZE, storing it in textSize and
     * returning it.
     */
    private int getTextSize(String textStr) {
        textSize = (int) UICalculator.getRatioWidth(activity, TEXT_SIZE);
        return textSize;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View itemView;
        InvestProductDataObject data = fundDataList.get(position);
        int tab = this.tab;
        int page = this.page;
        ViewHolder holder;
        String currPrice;
        double profitAndLossRate = 0;
        String profitAndLossRatestr = "";
        String sign = "";

        // A row is inflated only when no recycled view is passed in. Setup finds the four cells by
        // the tags ending in 1 to 4, gives each the base size, white text and centre gravity, and
        // fixes the row height to a scaled 30. It then stores the holder in the row's tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.item_invest_profit_loss, null);
            holder = new ViewHolder();
            holder.textViews = new DratetoTextView[4];
            for (int i = 0; i < holder.textViews.length; i++) {
                holder.textViews[i] = (DratetoTextView) itemView.findViewWithTag("androidcht_ui_listitem3_text" + (i + 1));
                holder.textViews[i].setTextSize((int) UICalculator.getRatioWidth(activity, TEXT_SIZE));
                holder.textViews[i].setTextColor(Color.WHITE);
                holder.textViews[i].setGravity(Gravity.CENTER);
            }

            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    (int) UICalculator.getRatioWidth(activity, 30)));
            itemView.setTag(holder);
        } else {
            itemView = view;
            holder = (ViewHolder) itemView.getTag();
        }

        // type: 1 = 多單, 2 = 空單
        String fundCode = data.getType();
        String productCode = data.getProductName();

        if(tab == 0){
            holder.textViews[0].setText(productCode);

            currPrice = data.getCurrPrice();
            // parseDouble throws if currPrice is null or not numeric. A zero price replaces the
            // name with a red notice. Otherwise the colour is set back to white, because a
            // recycled cell may still be red.
            if (Double.parseDouble(currPrice) == Double.valueOf(0)){
                holder.textViews[0].setTextColor(Color.RED);
                holder.textViews[0].setText("無此商品或停止交易");
            }else {
                holder.textViews[0].setTextColor(Color.WHITE);
            }

            if (page == 0) {
                // Side code "1" is shown in red and "2" in green.
                if (fundCode.equals(String.valueOf(1))) {
                    holder.textViews[1].setTextColor(Color.RED);
                    holder.textViews[1].setText("多單");
                }else if (fundCode.equals(String.valueOf(2))) {
                    holder.textViews[1].setTextColor(Color.GREEN);
                    holder.textViews[1].setText("空單");
                }

                holder.textViews[2].setText(data.getStockAmount());
                holder.textViews[3].setText(data.getCurrPrice());
            } else {
                // On pages other than 0, the first cell is overwritten with the price. This
                // replaces the name or notice written above but keeps the colour chosen there.
                holder.textViews[0].setText(String.valueOf(MathUtility.round(data.getPrice(), 2)));
                holder.textViews[1].setText(MathUtility.round(data.getCostPrice(), 2));

                double profitAndLoss = Double.valueOf(data.getProfitAndLoss());
                // Profit is rounded through MathUtility.roundHalfValue and cast to int. Only
                // strictly positive values get a "+" prefix and red; zero and negatives are green,
                // and negatives show their own minus sign.
                int profit = (int) MathUtility.roundHalfValue(profitAndLoss);
                String profitStr = "";
                if (profit > 0) {
                    holder.textViews[2].setTextColor(Color.RED);
                    profitStr = "+";
                } else {
                    holder.textViews[2].setTextColor(Color.GREEN);
                }

                holder.textViews[2].setText(profitStr + profit);

                // The rate goes through MathUtility.round with 2 and gets the same sign and colour
                // rule, followed by a "%" suffix.
                profitAndLossRate = MathUtility.round(Double.valueOf(data.getProfitAndLossRate()), 2);
                String strProfitAndLossRate = String.valueOf(profitAndLossRate);
                if (profitAndLossRate > 0) {
                    holder.textViews[3].setTextColor(Color.RED);
                    sign = "+";
                } else {
                    holder.textViews[3].setTextColor(Color.GREEN);
                }

                holder.textViews[3].setText(sign + strProfitAndLossRate + "%");
            }
        }else if (tab == 1) {
            // The close date must be at least eight characters long, otherwise substring throws
            // StringIndexOutOfBoundsException. Characters 4 to 5 become the month and 6 to 7 the
            // day, so "12340506" shows "05/06".
            String date = data.getClosePositionDate();
            String dateMonth = "";
            String dateDay = "";
            dateMonth = date.substring(4, 6);
            if (dateMonth.length() == 1) {
                dateMonth = "0" + dateMonth;
            }
            dateDay = date.substring(6, 8);
            if (dateDay.length() == 1) {
                dateDay = "0" + dateDay;
            }

            switch (page) {
                case 2:
                    holder.textViews[0].setText(dateMonth + "/" + dateDay);		//month/date
                    holder.textViews[1].setTextSize(getTextSize(productCode));
                    holder.textViews[1].setText(productCode);

                    currPrice = data.getCurrPrice();
                    if (Double.parseDouble(currPrice) == Double.valueOf(0)) {
                        holder.textViews[1].setTextColor(Color.RED);
                        holder.textViews[1].setText("無此商品或停止交易");
                    } else {
                        holder.textViews[1].setTextColor(Color.WHITE);
                    }

                    double profitAndLoss = Double.valueOf(data.getProfitAndLoss());
                    // Here Math.round is used instead. For example, 12.6 becomes 13 and shows
                    // "+13" in red; -3.4 becomes -3 and shows "-3" in green; 0.4 becomes 0 and
                    // shows "0" in green.
                    int profit = (int) Math.round(profitAndLoss);
                    String  profitStr = "";
                    if (profit > 0) {
                        holder.textViews[2].setTextColor(Color.RED);
                        profitStr = "+";
                    } else {
                        holder.textViews[2].setTextColor(Color.GREEN);
                    }
                    String profitDesc = profitStr + String.valueOf(profit);
                    holder.textViews[2].setTextSize(getTextSize(profitDesc));
                    holder.textViews[2].setText(profitStr + profit);

                    profitAndLossRate = Double.valueOf(data.getProfitAndLossRate());
                    profitAndLossRate = MathUtility.round(profitAndLossRate, 2);
                    profitAndLossRatestr = String.valueOf(profitAndLossRate);
                    sign = "";
                    if (profitAndLossRate > 0) {
                        holder.textViews[3].setTextColor(Color.RED);
                        sign = "+";
                    } else {
                        holder.textViews[3].setTextColor(Color.GREEN);
                    }

                    // The size is requested for the signed rate text, but getTextSize returns the
                    // same scaled base size for any string.
                    holder.textViews[3].setTextSize(getTextSize(sign + profitAndLossRatestr));
                    holder.textViews[3].setText(sign + profitAndLossRate + "%");
                    break;

                case 1:
                    holder.textViews[0].setText(dateMonth + "/" + dateDay);		//month/date
                    holder.textViews[1].setTextSize(getTextSize(productCode));
                    holder.textViews[1].setText(productCode);

                    currPrice = data.getCurrPrice();
                    if (Double.parseDouble(currPrice) == Double.valueOf(0)) {
                        holder.textViews[1].setTextColor(Color.RED);
                        holder.textViews[1].setText("無此商品或停止交易");
                    } else {
                        holder.textViews[1].setTextColor(Color.WHITE);
                    }

                    // Cost and close prices are shown only when the side code is "1" or "2", and
                    // both codes produce the same text.
                    if (fundCode.equals("1")) {
                        holder.textViews[2].setTextSize(getTextSize(MathUtility.round(data.getCostPrice(), 2)));
                        holder.textViews[2].setText(MathUtility.round(data.getCostPrice(), 2));
                    } else if (fundCode.equals("2")) {
                        holder.textViews[2].setTextSize(getTextSize(MathUtility.round(data.getCostPrice(), 2)));
                        holder.textViews[2].setText(MathUtility.round(data.getCostPrice(), 2));
                    }

                    if (fundCode.equals("1")) {
                        holder.textViews[3].setTextSize(getTextSize(MathUtility.round(data.getClosePrice(), 2)));
                        holder.textViews[3].setText(MathUtility.round(data.getClosePrice(), 2));
                    } else if (fundCode.equals("2")) {
                        holder.textViews[3].setTextSize(getTextSize(MathUtility.round(data.getClosePrice(), 2)));
                        holder.textViews[3].setText(MathUtility.round(data.getClosePrice(), 2));
                    }
                    break;

                case 0:
                    holder.textViews[0].setText(dateMonth + "/" + dateDay);		//month/date
                    holder.textViews[1].setTextSize(getTextSize(productCode));
                    holder.textViews[1].setText(productCode);

                    currPrice = data.getCurrPrice();
                    if (Double.parseDouble(currPrice) == Double.valueOf(0)) {
                        holder.textViews[1].setTextColor(Color.RED);
                        holder.textViews[1].setText("無此商品或停止交易");
                    } else {
                        holder.textViews[1].setTextColor(Color.WHITE);
                    }

                    if ((fundCode.equals("1"))) {
                        holder.textViews[2].setTextColor(Color.RED);
                        holder.textViews[2].setText("多單");
                    } else if (fundCode.equals("2")) {
                        holder.textViews[2].setTextColor(Color.GREEN);
                        holder.textViews[2].setText("空單");
                    }
                    // Gravity is set to centre again on this recycled cell.
                    holder.textViews[2].setGravity(Gravity.CENTER);
                    holder.textViews[3].setText(data.getStockAmount());
                    break;
            }
        }

        // This final pass gives every cell the scaled base size, overriding the earlier
        // setTextSize calls, and invalidates each cell so it redraws.
        for (int i = 0; i < holder.textViews.length; i++) {
            holder.textViews[i].setTextSize((int) UICalculator.getRatioWidth(activity, TEXT_SIZE));
            holder.textViews[i].invalidate();
        }

        return itemView;
    }

    /**
     * Holds the four cells of a row so recycled rows skip the tag lookups.
     */
    static class ViewHolder {
        DratetoTextView[] textViews;
    }

    /**
     * Reads fundDataList, so the count follows any list passed to updateData.
     */
    @Override
    public int getCount() {
        return fundDataList.size();
    }

    /**
     * Replaces only the list this adapter reads in getView. The list held by the ArrayAdapter base
     * class is not changed; getCount reports the size of the new list, and the view is refreshed.
     */
    public void updateData(ArrayList<InvestProductDataObject> fundDataList) {
        this.fundDataList = fundDataList;
        notifyDataSetChanged();
    }
}
