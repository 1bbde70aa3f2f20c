/*
 * Feeds a RecyclerView with rows of tick data, one String array per row, showing time, price,
 * change, volume and unit. The TickData list is shared with the caller, and setDefaultTick clears
 * and refills it in place. setTickRowLimit caps how many rows show, and left at zero it shows
 * none. setStkitem supplies the item whose yClose, marketType, type and unit fields drive the
 * change value, volume scaling and unit label; until it is set, every row shows "--" placeholders.
 * The odd-lot flag only affects the unit label.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.securities.utility.TPUtil;
import com.drateto.trade.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;

public class PriceDetailViewAdapter extends RecyclerView.Adapter<PriceDetailViewHolder> {

    private Context context;
    private TickData mTransactionData;
    private STKItem stkitem;
    /**
     * Both the most rows getItemCount reports and the number of placeholder rows setDefaultTick
     * adds; it starts at 0.
     */
    private int tickRowLimit;
    /**
     * Read only by getUnit, where it selects "股" just for market types outside the first two code
     * groups.
     */
    private boolean isOddLot = false;

    public PriceDetailViewAdapter(Context context,TickData mTransactionData) {
        this.context = context;
        this.mTransactionData = mTransactionData;
    }
     /**
      * Type "GD" wins over everything, then the market type groups are checked in order, so the
      * odd-lot flag is ignored for codes in the first two groups; any other case falls back to
      * "張". stkitem must be non-null here.
      */
     private String getUnit() {
        String unitString = "";
        //依商品類別與市場別決定單位
        if (TextUtils.equals("GD", stkitem.type)) {
            unitString = "台兩";
            return unitString;
        }

        if (TextUtils.equals("07", stkitem.marketType) || TextUtils.equals("08", stkitem.marketType) || TextUtils.equals("06", stkitem.marketType)) {
            unitString = "張";
        } else if (TextUtils.equals("03", stkitem.marketType) || TextUtils.equals("04", stkitem.marketType) || TextUtils.equals("10", stkitem.marketType)) {
            unitString = "口";
        } else if (TextUtils.equals("09", stkitem.marketType) || TextUtils.equals("11", stkitem.marketType) || TextUtils.equals("12", stkitem.marketType) || TextUtils.equals("13", stkitem.marketType) || isOddLot) {
            unitString = "股";
        } else {
            unitString = "張";
        }

        return unitString;
    }

    /**
     * Fills a row with white "--" placeholders at a text size scaled from 16 by the screen width
     * ratio; used while no STKItem is set.
     */
    private void setDefaultText(PriceDetailViewHolder holder, int position) {
        final int dynamicSize = (int) UICalculator.getRatioWidth(this.context, 16);
        final int textColor = Color.WHITE;

        holder.tv_time.setTextSize(dynamicSize);
        holder.tv_deal.setTextSize(dynamicSize);
        holder.tv_updn.setTextSize(dynamicSize);
        holder.tv_volume.setTextSize(dynamicSize);
        holder.tv_unit.setTextSize(dynamicSize);

        holder.tv_time.setTextColor(textColor);
        holder.tv_volume.setTextColor(Color.WHITE);
        holder.tv_unit.setTextColor(Color.WHITE);

        holder.tv_time.setGravity(Gravity.LEFT);
        holder.tv_deal.setGravity(Gravity.RIGHT);
        holder.tv_updn.setGravity(Gravity.CENTER);
        holder.tv_volume.setGravity(Gravity.CENTER);
        holder.tv_unit.setGravity(Gravity.CENTER);

        //設定default text
        holder.tv_time.setText("--");
        holder.tv_deal.setText("--");
        holder.tv_updn.setText("--");
        holder.tv_volume.setText("--");
        holder.tv_unit.setText("--");
    }

    /**
     * Checks the row's fields in order: a null or "0" at index 3 gives Z06; index 3 equal to index
     * 1 gives green, equal to index 2 gives red; then index 5 decides ("0" green, "1" red, null
     * Z06); anything else is A18, except "--" in the old show mode, which is Z06. For example,
     * fields 1, 2 and 3 of "10", "10.5", "10.5" give red.
     */
    private void setVolumeTextColor(DratetoTextView tv_volume, int position) {
        if (mTransactionData.tick.get(position)[3] == null || mTransactionData.tick.get(position)[3].equals("0")) {
            tv_volume.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        } else if (!"--".equals(mTransactionData.tick.get(position)[3]) && mTransactionData.tick.get(position)[3].equals(mTransactionData.tick.get(position)[1])) {
            tv_volume.setTextColor(Color.GREEN);
        } else if (!"--".equals(mTransactionData.tick.get(position)[3]) && mTransactionData.tick.get(position)[3].equals(mTransactionData.tick.get(position)[2])) {
            tv_volume.setTextColor(Color.RED);
        } else if (mTransactionData.tick.get(position)[5] == null) {
            tv_volume.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        } else if (mTransactionData.tick.get(position)[5].equals("0")) {
            tv_volume.setTextColor(Color.GREEN);
        } else if (mTransactionData.tick.get(position)[5].equals("1")) {
            tv_volume.setTextColor(Color.RED);
        } else {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && (mTransactionData.tick.get(position)[3].equals("--"))) {
                tv_volume.setTextColor(SkinUtility.getColor(SkinKey.Z06));
            } else {
                tv_volume.setTextColor(SkinUtility.getColor(SkinKey.A18));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of the list size and tickRowLimit, so 30 ticks with a limit of 10
        // give 10 rows; a missing list gives 0.
        if (mTransactionData != null && mTransactionData.tick != null) {
            //判斷行數，設定給與畫面對應的行數
            if (mTransactionData.tick.size() > tickRowLimit) {
                return tickRowLimit;
            }
            return mTransactionData.tick.size();
        }
        return 0;
    }
    public void isOddLot(boolean isOddLot){
        this.isOddLot = isOddLot;
    }

    /**
     * Gives every row all seven fields the binder reads, then redraws all rows. mTransactionData
     * and its list must be non-null.
     */
    public void setDefaultTick(){
        //清除並重新設定default tick
        mTransactionData.tick.clear();
        for (int i = 0; i < tickRowLimit; i++) {
            mTransactionData.tick.add(new String[]{"--", "--", "--", "--", "--", "--", "--"});
        }
        notifyDataSetChanged();
    }

    public void setStkitem(STKItem stkitem) {
        this.stkitem = stkitem;
    }

    public void setTickRowLimit(int tickRowLimit) {
        this.tickRowLimit = tickRowLimit;
    }

    @Override
    public void onBindViewHolder(@NonNull PriceDetailViewHolder holder, final int position) {
        // With an STKItem set, index 0 is bound as time, index 3 as price and index 6 as volume;
        // with an empty list the row is left as it was.
        if (stkitem == null) {
            setDefaultText(holder, position);
        } else if (mTransactionData != null && mTransactionData.tick != null && mTransactionData.tick.size() > 0) {
            //以下處理tick
            int dynamicSize = (int) UICalculator.getRatioWidth(this.context, 16);
            holder.tv_time.setTextSize(dynamicSize);
            holder.tv_deal.setTextSize(dynamicSize);
            holder.tv_updn.setTextSize(dynamicSize);
            holder.tv_volume.setTextSize(dynamicSize);
            holder.tv_unit.setTextSize(dynamicSize);
            //T1 time
            holder.tv_time.setText(mTransactionData.tick.get(position)[0]);
            holder.tv_time.setGravity(Gravity.LEFT);
            //T2 成交
            holder.tv_deal.setStkItemKey("SIMPLE_PRICE");
            holder.tv_deal.setSTKItem(stkitem);
            holder.tv_deal.setText(mTransactionData.tick.get(position)[3]);
            holder.tv_deal.setGravity(Gravity.RIGHT);

            //T3 漲跌
            holder.tv_updn.setStkItemKey("SIMPLE_UPDN_PRICE");
            holder.tv_updn.setSTKItem(stkitem);
            holder.tv_updn.setGravity(Gravity.CENTER);
            String value = "--";
            try {
                // Digit count comes from the characters after the point in the difference's double
                // text. For example, 10.5 - 10 = 0.5 gives "0.5", so 1 decimal place. A
                // non-numeric price such as "--" throws here and the catch shows "--".
                String diffText = String.valueOf(new BigDecimal(mTransactionData.tick.get(position)[3]).subtract(new BigDecimal(stkitem.yClose)).doubleValue());
                int decimalPlaces = diffText.length() - diffText.indexOf('.') - 1 ;
                value = TPUtil.Math_Sub(decimalPlaces,mTransactionData.tick.get(position)[3], stkitem.yClose);
                //漲跌為零時顯示 --
                if(value.matches("^[0]+(\\.[0]+)?$"))  value = "--";
            } catch (Exception ex) {
                value = "--";
            }
            holder.tv_updn.setText(value);

            //T4 單量
            holder.tv_volume.setGravity(Gravity.CENTER);
            holder.tv_volume.setText(mTransactionData.tick.get(position)[6]);

            //市場別 06 時, 單量除以單位 (預設 1000)
            if (!TextUtils.isEmpty(stkitem.marketType) && stkitem.marketType.equals("06")) {
                String unit = stkitem.unit;
                if (unit == null) {
                    unit = "1000";
                }

                String amt = "--";
                try {
                    amt = String.valueOf(Double.parseDouble(mTransactionData.tick.get(position)[6]) / Double.parseDouble(unit));
                } catch (Exception ex) {
                }

                if (amt.endsWith(".0")) {
                    holder.tv_volume.setText(amt.substring(0, amt.indexOf(".")));
                } else {
                    holder.tv_volume.setText(amt);
                }
            }

            //T5 單量顏色
            this.setVolumeTextColor(holder.tv_volume, position);

            //T6 unit
            String unit = getUnit();
            if (mTransactionData.tick.get(position)[0] == null ||
                    mTransactionData.tick.get(position)[0].equals("--")) {
                holder.tv_unit.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.tv_unit.setText("--");
            }
            holder.tv_unit.setGravity(Gravity.CENTER);
            holder.tv_unit.setText(unit);
        }
    }

    @NonNull
    @Override
    public PriceDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.price_detail_item,viewGroup,false);
        return new PriceDetailViewHolder(view);
    }


}
