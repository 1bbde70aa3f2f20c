/*
 * Backs a list of contract months, where each row shows a date and a deal price, and keeps at most
 * one row chosen together with a buy or sell side. While nothing is chosen, getView copies the
 * choice already on the order view, using its month text and buy/sell radios. After that, button
 * taps move the choice through resetButtonState and redraw the list. In mode 3 the side buttons
 * are hidden: a whole-row tap selects, and the side comes from a second radio pair. Each of these
 * changes is reported to the OnBSModeSelectedListener with the position, the item and the side.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.trade.setup.TradeUtility;

import java.util.ArrayList;

public class FoTradeStopMonthAdapter extends BaseAdapter
{
    private static final String BUY = "B";
    private static final String SELL = "S";
    private ArrayList<FutureListItem> fItem;
    private LayoutInflater mInflater;
    private int mode;
    private View orderView;
    private OnBSModeSelectedListener listener;
    /**
     * Per-position flags for the buy and sell buttons, keyed by list position; both are seeded to
     * false the first time a position is drawn.
     */
    private SparseArray<Boolean> buttonBuyState, buttonSellState;
    /**
     * Side of the current choice, BUY or SELL, and "" until one is made; mode 3 row taps never
     * change it.
     */
    private String currentSelectedMode;
    /**
     * Position of the chosen row, or -1 while nothing is chosen; while it is -1, getView keeps
     * trying to take the choice from the order view.
     */
    private int currentSelectedPosition;

    public FoTradeStopMonthAdapter(Context for_trade_stop , ArrayList < FutureListItem > stockItem , View f_trade_stop , int f_mode , OnBSModeSelectedListener bsModeSelectedListener)
    {
        this.mInflater = LayoutInflater.from( for_trade_stop );
        fItem = stockItem;
        mode = f_mode;
        orderView = f_trade_stop;
        listener = bsModeSelectedListener;
        buttonBuyState = new SparseArray<Boolean>();
        buttonSellState = new SparseArray<Boolean>();
        currentSelectedMode = "";
        currentSelectedPosition = -1;

    }

    public int getCount()
    {
        if(fItem == null)
            return 0;
        return fItem.size();
    }

    /**
     * Returns the position itself as a boxed Integer, not the FutureListItem at that position.
     */
    public Object getItem(int index)
    {
        return index;
    }

    public long getItemId(int index)
    {
        return index;
    }

    /**
     * Binds one row. It reuses the holder of a recycled view, decides the highlights from the
     * stored choice, colours the deal price, and installs click handlers that capture this
     * position.
     */
    public View getView(final int position , View cView , ViewGroup parent)
    {
        ViewHolder vh = null;

        if(cView == null)
        {
            cView = mInflater.inflate(R.layout.fo_future_date_item, parent, false);
            vh = new ViewHolder();
            vh.ViewMonth = (TextView) cView.findViewById(R.id.fo_item_date);
            vh.ViewDeal = (TextView) cView.findViewById(R.id.fo_item_deal);
            vh.Btn_Buy = (Button) cView.findViewById(R.id.f_item_rb_buy);
            vh.Btn_Sell = (Button) cView.findViewById(R.id.f_item_rb_sell);
            cView.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) cView.getTag();
        }

        // Only the first draw of a position writes its flags, so later draws keep any true value
        // set by a selection.
        if(buttonBuyState.get(position) == null)
        {
            buttonBuyState.put(position , false);
            buttonSellState.put(position , false);
        }

        FutureListItem item = fItem.get(position);

        final TextView tv_month;

        // With no choice yet, the order view decides: its month text is compared with each row's
        // date as rows are drawn, and the first match becomes the chosen row.
        if(currentSelectedPosition == -1)
        {
            // In mode 3 no side buttons are shown, so nothing is highlighted here.
            if(mode == 3)
            {
                tv_month = (TextView) orderView.findViewById(R.id.tv_month2);
                vh.Btn_Buy.setVisibility(View.GONE);
                vh.Btn_Sell.setVisibility(View.GONE);
            }
            else
            {
                tv_month = (TextView) orderView.findViewById(R.id.tv_month);
                vh.Btn_Buy.setVisibility(View.VISIBLE);
                vh.Btn_Sell.setVisibility(View.VISIBLE);
                // Cleared first because a recycled view may still carry another row's highlight.
                vh.Btn_Buy.setSelected(false);
                vh.Btn_Sell.setSelected(false);

                String monthText = tv_month.getText().toString();

                // An empty month text never matches, so rows stay unchosen until the order view
                // shows a month.
                if(!TextUtils.isEmpty(monthText) && item.date.equals(monthText))
                {
                    // Set even when neither radio below is checked; in that case the side stays as
                    // it was and no listener call is made.
                    currentSelectedPosition = position;

                    // The side follows whichever buy/sell radio is checked on the order view, and
                    // the listener is told straight away from inside getView.
                    if(((RadioButton)orderView.findViewById(R.id.f_rb_buy)).isChecked())
                    {
                        vh.Btn_Buy.setSelected(true);
                        // The state is stored under the position as key.
                        buttonBuyState.put(position , true);
                        item.selectedBsMode = BUY;
                        currentSelectedMode = BUY;

                        if(listener != null)
                            listener.onSelected(position , fItem.get(position) , BUY);
                    }
                    else if(((RadioButton)orderView.findViewById(R.id.f_rb_sell)).isChecked())
                    {
                        vh.Btn_Sell.setSelected(true);
                        buttonSellState.put(position , true);
                        item.selectedBsMode = SELL;
                        currentSelectedMode = SELL;

                        if(listener != null)
                            listener.onSelected(position , fItem.get(position) , SELL);
                    }
                }
            }
        }
        else if(mode != 3)
        {
            // Once a choice exists, only the highlight is restored: both buttons are cleared, then
            // the chosen row lights the side held in currentSelectedMode.
            vh.Btn_Buy.setSelected(false);
            vh.Btn_Sell.setSelected(false);

            if(currentSelectedPosition == position)
            {
                // Any mode other than "B", including "", lights the sell button.
                if(currentSelectedMode.equals("B"))
                    vh.Btn_Buy.setSelected(true);
                else
                    vh.Btn_Sell.setSelected(true);
            }
        }
        else
        {
            // Mode 3 with a choice made: the buttons stay hidden and the row itself carries the
            // selection.
            vh.Btn_Buy.setVisibility(View.GONE);
            vh.Btn_Sell.setVisibility(View.GONE);
        }

        vh.ViewMonth.setText(fItem.get(position).date);
        vh.ViewDeal.setText(fItem.get(position).deal);

        // Rows without a deal price keep their current text colour.
        if(fItem.get(position).deal == null || fItem.get(position).deal.equals(""))
        {
            //do nothing , if price string field is null or empty
        }
        else
        {
            // The string returned by Math_BigDecimal with "-" for deal and yclose is parsed, and
            // its sign picks the colour: a result of "1.5" gives red, "-0.3" gives green and "0"
            // gives white.
            final String compareDea = TradeUtility.getInstance().Math_BigDecimal("-", fItem.get(position).deal, fItem.get(position).yclose);

            if(Double.parseDouble(compareDea) > 0)
                vh.ViewDeal.setTextColor(Color.RED);
            else if(Double.parseDouble(compareDea) < 0)
                vh.ViewDeal.setTextColor(Color.GREEN);
            else
                vh.ViewDeal.setTextColor(Color.WHITE);
        }

        if(mode == 3)
        {
            cView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the row already chosen does nothing; otherwise every item's side is
                    // wiped so that only the tapped row carries one.
                    if(currentSelectedPosition == position)
                        return;

                    for(final FutureListItem fListItem : fItem)
                        fListItem.selectedBsMode = "";

                    final FutureListItem fItem1 = fItem.get(position);

                    // The side comes from the f_rb_buy1/f_rb_sell1 radios; if neither is checked,
                    // the item's side stays "" and the listener also receives "".
                    if(((RadioButton)orderView.findViewById(R.id.f_rb_buy1)).isChecked())
                    {
                        fItem1.selectedBsMode = BUY;
                    }
                    else if(((RadioButton)orderView.findViewById(R.id.f_rb_sell1)).isChecked())
                    {
                        fItem1.selectedBsMode = SELL;
                    }

                    // Only the position is stored; currentSelectedMode is left untouched and no
                    // redraw is requested.
                    currentSelectedPosition = position;

                    if(listener != null)
                        listener.onSelected(position , fItem1 , fItem1.selectedBsMode);
                }
            });
        }
        else
        {
            // Outside mode 3 the row itself takes no tap handler; only the two side buttons
            // select.
            cView.setOnClickListener(null);
            vh.Btn_Buy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the same side on the same row is ignored, so the listener is not
                    // told twice.
                    if(currentSelectedPosition == position && currentSelectedMode.equals(BUY))
                        return;

                    // resetButtonState updates the flags, item sides and current fields before the
                    // listener runs, so the listener sees the new state.
                    resetButtonState(BUY , position);
                    v.setSelected(true);

                    if(listener != null)
                        listener.onSelected(position , fItem.get(position) , BUY);

                    // The full redraw is what clears the old highlight on the previously chosen
                    // row, through the restore branch above.
                    notifyDataSetInvalidated();
                }
            });
            vh.Btn_Sell.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(currentSelectedPosition == position && currentSelectedMode.equals(SELL))
                        return;

                    // Mirrors the buy handler, using SELL.
                    resetButtonState(SELL , position);
                    v.setSelected(true);

                    if(listener != null)
                        listener.onSelected(position , fItem.get(position) , SELL);

                    notifyDataSetInvalidated();
                }
            });
        }

        return cView;
    }

    private static class ViewHolder
    {
        private TextView ViewMonth;
        private TextView ViewDeal;
        private Button Btn_Buy;
        private Button Btn_Sell;
    }

    /**
     * One contract-month row; selectedBsMode holds BUY, SELL or "", and it is the only field
     * isSelected reads.
     */
    public static class FutureListItem
    {
        public String code = "";
        public String date = "";
        public String date2 = "";
        public String deal = "";
        public String yclose = "";
        public String selectedBsMode = "";

        public boolean isSelected()
        {
            return ! TextUtils.isEmpty(selectedBsMode);
        }
    }

    /**
     * Receives the row position, its item and the side, which is "" when a mode 3 row tap finds
     * neither side radio checked.
     */
    public interface OnBSModeSelectedListener
    {
        void onSelected(int position , FutureListItem item , String bsMode);
    }

    /**
     * Moves the single selection: the previous row loses its flag and side, the new row gains
     * them, and both current fields are updated. Example: with row 2 chosen on BUY, tapping Sell
     * on row 5 sets buy flag 2 to false, clears item 2's side, sets sell flag 5 to true and item
     * 5's side to "S", and makes the choice row 5 with SELL.
     */
    private void resetButtonState(String mode , int position)
    {
        // 尚未有選取項目時不需清除先前狀態
        if(currentSelectedPosition != -1)
        {
            // The previous side decides which flag array is cleared; any value other than BUY
            // clears the sell flag.
            if(currentSelectedMode.equals(BUY))
                buttonBuyState.put(currentSelectedPosition , false);
            else
                buttonSellState.put(currentSelectedPosition , false);

            fItem.get(currentSelectedPosition).selectedBsMode = "";
        }

        if(mode.equals(BUY))
            buttonBuyState.put(position , true);
        else
            buttonSellState.put(position , true);

        fItem.get(position).selectedBsMode = mode;
        currentSelectedPosition = position;
        currentSelectedMode = mode;
    }
}
