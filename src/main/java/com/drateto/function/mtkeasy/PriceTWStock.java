/*
 * Shows four three-column price grids and two fund lists, each headed by a FinanceRowLayout title,
 * all filled from fixed in-code items. onCreate works out row heights and column widths from the
 * screen size, and onCreateView works out the grid row height. The adapters read these fragment
 * fields when they inflate rows, so onCreate must run before any row is built. All four grid
 * adapters hold the same stkitem list and both fund adapters hold the same listStk list, so a
 * change to either list reaches every adapter that shares it once that adapter is told to refresh.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;

import java.util.ArrayList;

/**
 * 國內股市價格頁面
 */
public class PriceTWStock extends BaseFragment {
    /**
     * The log tag
     */
    private static String TAG = PriceTWStock.class.getSimpleName();
    /**
     * The base view of class
     */
    private View rootView;
    private boolean DEBUG = false;

    /**
     * The size ratio of text view
     */
    int textSizeRatio = 8;
    /**
     * The row height of grid view
     */
    private int mColumnHeight;
    /**
     * the listVeiw Grid
     */
    private GridView onMarketStrongGrid;
    /**
     * the listVeiw Grid
     */
    private GridView onMarketWeakGrid;
    /**
     * the listVeiw Grid
     */
    private GridView onCabinetStrongGrid;
    /**
     * the listVeiw Grid
     */
    private GridView onCabinetWeakGrid;
    /**
     * the listVeiw list
     */
    private ListView onMarketFundsList;
    /**
     * the listVeiw list
     */
    private ListView onCabinetFundsList;

    /**
     * Width of each of the three text columns in a fund row, one quarter of the screen; the
     * progress bar takes the remaining quarter.
     */
    private int quarterWidth;

    /**
     * One quarter of the screen width less twice the value from getRatioWidth(activity, 6), so the
     * volume bar keeps a margin on each side within its quarter.
     */
    private int progressWidth;

    /**
     * Height of a fund row, one twelfth of the screen height; for example, a height of 1920 gives
     * 160.
     */
    private int ITEM_HEIGHT ;

    /**
     * The stock item arraylist
     */
    private ArrayList<STKItem> stkitem = new ArrayList<STKItem>();

    /**
     * The fund item arraylist
     */
    private ArrayList<STKItem> listStk = new ArrayList<STKItem>();

    /**
     * The MarketStrongAdapter for listVeiw Grid
     */
    private StrongWeakAdapter marketStrongAdapter;

    /**
     * The MarketWeakAdapter for listVeiw Grid
     */
    private StrongWeakAdapter marketWeakAdapter;
    /**
     * The cabinetStrongAdapter for listVeiw Grid
     */
    private StrongWeakAdapter cabinetStrongAdapter;
    /**
     * The cabinetWeakAdapter for listVeiw Grid
     */
    private StrongWeakAdapter cabinetWeakAdapter;
    /**
     * The fundAdapter for listVeiw list
     */
    private FundEasyAdapter fundMarketAdapter;

    /**
     * The fundAdapter for listVeiw list
     */
    private FundEasyAdapter fundcabinetAdapter;


    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These sizes are computed once per fragment instance, before onCreateView, and
        // FundEasyAdapter.getView reads them when it inflates rows.
        ITEM_HEIGHT = (int) (UICalculator.getHeight(activity) / 12f);
        quarterWidth = (int) (UICalculator.getWidth(activity) / 4f);
        // The ratio width is cast to int before doubling, and the whole result is truncated again
        // by the outer cast.
        progressWidth = (int) (UICalculator.getWidth(activity) / 4f - ((int) UICalculator.getRatioWidth(activity, 6) * 2)) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Grid row height is one seventh of the screen height and is recomputed on each view
        // creation; for example, 1920 / 7 = 274.28, which truncates to 274.
        mColumnHeight = (int) (UICalculator.getHeight(activity) / 7f);
        // Get the message and config properties
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // Each FinanceRowLayout title has setIsStockV2(true) applied just after inflation, before
        // any list is filled.
        rootView = inflater.inflate(R.layout.price_twstock_mainlayout, container, false);

        ((FinanceRowLayout) rootView.findViewById(R.id.onmarket_strong_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(R.id.onmarket_weak_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(R.id.onmarket_funds_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(R.id.oncabinet_strong_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(R.id.oncabinet_weak_title)).setIsStockV2(true);
        ((FinanceRowLayout) rootView.findViewById(R.id.oncabinet_funds_title)).setIsStockV2(true);

        onMarketStrongGrid = (GridView) rootView.findViewById(R.id.onmarket_strong_gridview);
        onMarketWeakGrid = (GridView) rootView.findViewById(R.id.onmarket_weak_gridview);
        onMarketFundsList = (ListView) rootView.findViewById(R.id.onmarket_funds_listview);
        // A cache color hint of 0 is transparent; three columns means the single item here fills
        // one cell of the first row.
        onMarketStrongGrid.setCacheColorHint(0);
        onMarketStrongGrid.setNumColumns(3);
        onMarketWeakGrid.setCacheColorHint(0);
        onMarketWeakGrid.setNumColumns(3);

        onCabinetStrongGrid = (GridView) rootView.findViewById(R.id.oncabinet_strong_gridview);
        onCabinetWeakGrid = (GridView) rootView.findViewById(R.id.oncabinet_weak_gridview);
        onCabinetFundsList = (ListView) rootView.findViewById(R.id.oncabinet_funds_listview);
        onCabinetStrongGrid.setCacheColorHint(0);
        onCabinetStrongGrid.setNumColumns(3);
        onCabinetWeakGrid.setCacheColorHint(0);
        onCabinetWeakGrid.setNumColumns(3);

        // Clearing before adding keeps stkitem at one entry when the view is created again on the
        // same fragment instance.
        stkitem.clear();
        STKItem stkItem1 = new STKItem();
        stkItem1.name = "樣本";
        stkItem1.code = "Sample";
        stkItem1.marketType = "1";
        stkItem1.buy = "100";
        stkItem1.sell = "100";
        stkItem1.upDnPrice = "10";
        stkItem1.range = "1";

        stkitem.add(stkItem1);
        // All four adapters are given the same list object, so the four grids show the same item.
        marketStrongAdapter = new StrongWeakAdapter(stkitem);
        onMarketStrongGrid.setAdapter(marketStrongAdapter);
        marketWeakAdapter = new StrongWeakAdapter(stkitem);
        onMarketWeakGrid.setAdapter(marketWeakAdapter);
        cabinetStrongAdapter = new StrongWeakAdapter(stkitem);
        onCabinetStrongGrid.setAdapter(cabinetStrongAdapter);
        cabinetWeakAdapter = new StrongWeakAdapter(stkitem);
        onCabinetWeakGrid.setAdapter(cabinetWeakAdapter);

        // listStk is rebuilt the same way; its volume must be an integer string, because
        // FundEasyAdapter parses it.
        listStk.clear();
        STKItem stkItem2 = new STKItem();
        stkItem2.volume = "580";
        stkItem2.name = "讀取中";
        stkItem2.deal = "100億";
        stkItem2.range = "58%";
        listStk.add(stkItem2);
        // Both fund lists share listStk, just as the grids share stkitem.
        fundMarketAdapter = new FundEasyAdapter(listStk);
        onMarketFundsList.setAdapter(fundMarketAdapter);
        fundcabinetAdapter = new FundEasyAdapter(listStk);
        onCabinetFundsList.setAdapter(fundcabinetAdapter);

        return rootView;
    }

    /**
     * The adapter for GridView
     */
    public class StrongWeakAdapter extends BaseAdapter {
        /**
         * The stock item arraylist when grid view
         */
        private ArrayList<STKItem> stkItems;

        /**
         * The object of constructor which stock items of this view
         *
         * @param stkItems the stock item arraylist
         */
        public StrongWeakAdapter(ArrayList<STKItem> stkItems) {
            // Keeps the caller's list reference, so items the caller adds or removes show here
            // after notifyDataSetChanged.
            this.stkItems = stkItems;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of an exception.
            if (stkItems != null) {
                return stkItems.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (stkItems != null) {
                return stkItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewStrongWeakHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewStrongWeakHolder();
                view = activity.getLayoutInflater().inflate(R.layout.strong_weak_adapter_layout, parent, false);
                // A width of -1 is MATCH_PARENT, and the height is fixed to mColumnHeight, so
                // every grid row is one seventh of the screen high no matter what the layout
                // declares.
                view.setLayoutParams(new AbsListView.LayoutParams(-1, mColumnHeight));
                holder.name = (TextView) view.findViewById(R.id.strongroweak_name_txt);
                holder.price = (TextView) view.findViewById(R.id.strongroweak_price_txt);
                holder.upDnPrice = (TextView) view.findViewById(R.id.updn_price_txt);
                holder.upDnPercent = (TextView) view.findViewById(R.id.updn_percent_txt);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewStrongWeakHolder) convertView.getTag();
            }

            // With a null list, getCount is 0, so this guard matters only if getView is called
            // directly.
            if (stkItems != null) {
                holder.name.setText(stkItems.get(position).name);
                // The price cell shows the buy field, and the percent cell shows range.
                holder.price.setText(stkItems.get(position).buy);
                holder.upDnPrice.setText(stkItems.get(position).upDnPrice);
                holder.upDnPercent.setText(stkItems.get(position).range);
            }

            return view;
        }
    }

    /**
     * The view holder of easy_gridview for improving effect
     */
    public class ViewStrongWeakHolder {
        TextView name;
        TextView price;
        TextView upDnPrice;
        TextView upDnPercent;
    }

    /**
     * The adapter for easy stock list view
     */
    public class FundEasyAdapter extends BaseAdapter {

        /**
         * the arraylist of datas which get by listen
         */
        private ArrayList<STKItem> listItem;

        /**
         * The FundEasyAdapter method of FundEasyAdapter which get the datas
         *
         * @param listItem the arraylist of datas which get by listen
         */
        public FundEasyAdapter(ArrayList<STKItem> listItem) {
            // Stores the reference as given; both fund adapters created in onCreateView receive
            // the same list.
            this.listItem = listItem;
        }

        @Override
        public int getCount() {
            if (listItem == null) {
                return 0;
            } else {
                return listItem.size();
            }
        }

        @Override
        public Object getItem(int index) {
            // Returns null for a null list, matching getCount's 0.
            return listItem != null ? listItem.get(index) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FundViewHolder holder;
            View view;
            // Sizing is applied only when a row is first inflated; recycled rows keep the sizes
            // they were given then.
            if (convertView == null) {
                holder = new FundViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.fundeasy_adapter_layout, parent, false);
                // Each fund row is ITEM_HEIGHT tall and spans the full width (MATCH_PARENT).
                view.setLayoutParams(new AbsListView.LayoutParams(-1, ITEM_HEIGHT));
                holder.name = (TextView) view.findViewById(R.id.fundeasy_productname);
                holder.deal = (TextView) view.findViewById(R.id.fundeasy_productdeal);
                holder.range = (TextView) view.findViewById(R.id.fundeasy_productrange);
                holder.volumeProgressBar = (ProgressBar) view.findViewById(R.id.easyfund_volumeProgressBar);
                // Name, deal and range each get a quarterWidth by ITEM_HEIGHT box with centered
                // text; the text size comes from getRatioWidth with textSizeRatio 8.
                holder.name.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth,ITEM_HEIGHT));
                holder.name.setGravity(Gravity.CENTER);
                holder.name.setTextSize(UICalculator.getRatioWidth(activity, textSizeRatio));
                holder.deal.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth,ITEM_HEIGHT));
                holder.deal.setGravity(Gravity.CENTER);
                holder.deal.setTextSize(UICalculator.getRatioWidth(activity, textSizeRatio));
                holder.range.setLayoutParams(new LinearLayout.LayoutParams(quarterWidth,ITEM_HEIGHT));
                holder.range.setGravity(Gravity.CENTER);
                holder.range.setTextSize(UICalculator.getRatioWidth(activity, textSizeRatio));
                // The bar's existing layout params are changed in place and set back; its height
                // is ITEM_HEIGHT less twice the truncated getRatioWidth(activity, 8), so the bar
                // is inset top and bottom.
                ViewGroup.LayoutParams pbparams = holder.volumeProgressBar.getLayoutParams();
                pbparams.width = progressWidth;
                pbparams.height = ITEM_HEIGHT - ((int) UICalculator.getRatioWidth(activity, 8) * 2);
                holder.volumeProgressBar.setLayoutParams(pbparams);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FundViewHolder) convertView.getTag();
            }

            // The maximum is fixed at 1000, so volume is read as parts per thousand; volume "580"
            // fills 58% of the bar.
            holder.volumeProgressBar.setMax(1000);
            // Integer.parseInt throws NumberFormatException when volume is null or not an integer
            // string, so every item in listStk needs a numeric volume.
            holder.volumeProgressBar.setProgress(Integer.parseInt(listItem.get(position).volume));
            // The 5-pixel top and bottom padding is reapplied on every bind, so recycled rows get
            // it as well.
            holder.volumeProgressBar.setPadding(0, 5, 0, 5);
            holder.name.setText(listItem.get(position).name);
            holder.deal.setText(listItem.get(position).deal);
            holder.range.setText(listItem.get(position).range);
            return view;
        }
    }

    /**
     * The view holder of easy_selfpage for improving effect
     */
    public class FundViewHolder {
        /**
         * The holder keeps references to the three text views and the volume bar, so binding
         * avoids findViewById.
         */
        TextView name;
        TextView deal;
        TextView range;
        ProgressBar volumeProgressBar;
    }
}
