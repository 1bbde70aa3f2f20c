/*
 * Holds the five text views of one price_detail_item row, looked up once by id so the adapter can
 * bind time, price, change, volume and unit without searching again.
 */
package com.drateto.trade.order;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drateto.trade.R;
import com.drateto.widget.DratetoTextView;

public class PriceDetailViewHolder  extends RecyclerView.ViewHolder {

    public DratetoTextView tv_time,tv_deal,tv_updn,tv_volume,tv_unit;
    public PriceDetailViewHolder( View itemView) {
        super(itemView);

        tv_time = itemView.findViewById(R.id.tv_time);
        tv_deal = itemView.findViewById(R.id.tv_deal);
        tv_updn = itemView.findViewById(R.id.tv_updn);
        tv_volume = itemView.findViewById(R.id.tv_volume);
        tv_unit = itemView.findViewById(R.id.tv_unit);
    }

}
