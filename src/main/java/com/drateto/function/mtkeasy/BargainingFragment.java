/*
 * Shows a list of dated deal rows, each drawn as a MarketOverview bar beside its date and deal
 * text. onCreateView inflates the layout, rebuilds stkItems with three fixed entries, parses each
 * deal string into dealValues at the same index, and then attaches the adapter. The inner adapter
 * reads both lists. For each row it passes that row's item and the whole dealValues list to the
 * bar, and it sets the direction flag from the sign of the deal. The two lists must keep the same
 * length and order.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class BargainingFragment extends BaseFragment {

    private final static String TAG = BargainingFragment.class.getSimpleName();
    private final boolean DEBUG = false;
    private BargainingAdapter adapter;
    private View mainLayout;
    private ListView bargainingListview;
    /**
     * Row source for the adapter; entry i here is paired with entry i of dealValues.
     */
    private ArrayList<STKItem> stkItems = new ArrayList<>();
    /**
     * Parsed numeric form of every item's deal string, in stkItems order; the whole list is handed
     * to each row's bar view.
     */
    ArrayList<Double> dealValues = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);
        mainLayout = inflater.inflate(R.layout.bargaining_mainlayout, container, false);
        bargainingListview = mainLayout.findViewById(R.id.bargaining_listview);
        // A divider height of 0 draws the rows with no gap between them.
        bargainingListview.setDividerHeight(0);

        // onCreateView can run again on the same instance when the view is recreated, so the items
        // and deal values are rebuilt from empty rather than appended.
        stkItems.clear();
        dealValues.clear();

        STKItem buyItem = new STKItem();
        buyItem.date = "10/5";
        buyItem.deal = "70";
        STKItem sellItem = new STKItem();
        sellItem.date ="10/4";
        sellItem.deal = "120";
        STKItem buyLowing = new STKItem();
        buyLowing.date = "10/3";
        buyLowing.deal = "-20";

        stkItems.add(buyItem);
        stkItems.add(sellItem);
        stkItems.add(buyLowing);

        // Double.valueOf turns each deal string into a number, so "-20" becomes -20.0; a deal that
        // is not numeric throws NumberFormatException here and view creation fails.
        for (int i =0 ; i<stkItems.size(); i++) {
            dealValues.add(Double.valueOf(stkItems.get(i).deal));
        }

        // The adapter is set only after both lists are filled, so the first layout pass already
        // sees three rows.
        adapter = new BargainingAdapter();
        bargainingListview.setAdapter(adapter);

        return mainLayout;
    }

    private void init() {

    }

    /**
     * Adapter over the fragment's own stkItems list; getCount reports 0 when the list is null.
     */
    private class BargainingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stkItems != null ? stkItems.size(): 0;
        }

        @Override
        public Object getItem(int position) {
            return stkItems == null ? null : stkItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewBarHolder holder;
            // A new row is inflated once and its holder stored as the view tag; recycled rows take
            // the holder back from the tag instead of looking the children up again.
            if (convertView == null) {
                holder = new ViewBarHolder();
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.bargaining_lsitview_adapter_layout, parent, false);
                // Each row is one sixteenth of UICalculator.getHeight tall, truncated to int after
                // float division; a height of 1920 gives rows of 120 px.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int)(UICalculator.getHeight(ownerActivity)/16f)));
                holder.dataDate = convertView.findViewById(R.id.minute_dateText);
                holder.overView = convertView.findViewById(R.id.minute_price_volumebar);
                holder.rightVolumn = convertView.findViewById(R.id.minute_volumnText);

                convertView.setTag(holder);
            } else {
                holder = (ViewBarHolder) convertView.getTag();
            }
            // With an empty list getCount is 0, so rows are not normally requested; this check
            // also skips binding in that case.
            if (stkItems != null && stkItems.size() > 0) {
                holder.overView.setItemData(stkItems.get(position),dealValues);
                // Only a strictly negative deal gives false. "-20" gives false, while "70" and "0"
                // both give true.
                if (Double.valueOf(stkItems.get(position).deal) < 0) {
                    holder.overView.setUpperOrDown(false);
                }else {
                    holder.overView.setUpperOrDown(true);
                }
                holder.dataDate.setText(stkItems.get(position).date);
                holder.rightVolumn.setText(stkItems.get(position).deal);

            }
            return convertView;
        }
    }

    /**
     * Caches the three child views of one row so getView can rebind a recycled row without
     * searching its view tree.
     */
    private class ViewBarHolder {
        private MarketOverview overView;
        private TextView dataDate;
        private DratetoTextView rightVolumn;
    }
}
