/*
 * Shows a stock's traded volume grouped by price as a scrolling list, with one row per price level
 * and a volume bar, and keeps it current from server replies and pushed ticks. init either shows
 * an error panel or starts a query chain: queryStock refreshes the item, queryDealVolumes loads
 * the per-price table, and processTicks merges in ticks from the item or from queryTick. Reply
 * callbacks change the views only through uiHandler message codes. updateView sorts the four
 * parallel lists, cuts a window of rows around the current price into the display lists that
 * CustomAdapter reads, and redraws.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceTickView;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * Besides being a fragment, it is an IObserver. pushStock and updateChange receive stock pushes
 * and window events, and both funnel into the same tick merge that the query chain uses.
 */
public class TVBestMinutePrice extends BaseFragment implements IObserver {

    protected View rootView;
    protected RelativeLayout mainLayout;
    protected RelativeLayout progressLayout;
    protected RelativeLayout errorLayout;
    /**
     * Index of the first visible row. The scroll listener saves it when scrolling stops,
     * onCreateView restores it with setSelectionFromTop, and it survives recreation under the
     * "scrollPos" key.
     */
    protected int scrollPosition;
    /**
     * Pixel offset of the first visible child's top, or 0 when no child is laid out. It is saved
     * as "scrollTop" and passed with scrollPosition to setSelectionFromTop.
     */
    protected int scrollTop;
    protected ListView listView;
    protected CustomAdapter adapter;

    /**
     * Sort mode written to the saved state as "tmpSort". onCreate copies it into currentSort, and
     * toggleSort copies currentSort back into it.
     */
    protected int savedSort;
    protected int currentSort = 0; // 0:依股價，大->小 1:依股價，小->大 2:依量，大->小 3:依量，小->大
    protected double openPrice; // 開
    protected double highPrice; // 高
    protected double lowPrice; // 低
    protected double dealPrice; // 成交價
    protected double yClosePrice; // 昨收
    protected double upLimitPrice; // 當日漲停價
    protected double downLimitPrice; // 當日跌停價

    /**
     * Master lists: each price level has one entry at the same index in all four, holding the
     * formatted price, formatted volume, numeric price and numeric volume. Every swap or append
     * must touch all four so that a row's price and volume stay paired.
     */
    ArrayList<String> priceStrings = new ArrayList<>();
    ArrayList<String> volumeStrings = new ArrayList<>();
    ArrayList<Double> prices = new ArrayList<>();
    ArrayList<Long> volumes = new ArrayList<>();
    /**
     * Display lists hold only the rows the adapter shows. TVHandleData rebuilds them from the
     * master lists after every sort, and getCount and getView read nothing else.
     */
    ArrayList<String> displayPriceStrings = new ArrayList<>();
    ArrayList<String> displayVolumeStrings = new ArrayList<>();
    ArrayList<Double> displayPrices = new ArrayList<>();
    ArrayList<Long> displayVolumes = new ArrayList<>();
    /**
     * Largest volume over all price levels, used as the maximum of every row's progress bar. It is
     * -1 until loadDealVolumeData or processTicks sets it.
     */
    long maxVolume = -1;
    STKItem stockItem;
    /**
     * Per-price table from the last deal-volume reply that carried data; loadDealVolumeData copies
     * it into the master lists.
     */
    TickData dealData;
    /**
     * Holds the latest tick list. Pushes, stockItem or a queryTick reply replace that list, and
     * processTicks reads it.
     */
    TickData tickData;
    /**
     * totalVolume is the item's cumulative volume as of the last merge. processTicks counts a tick
     * as new only while the tick's cumulative field is larger, so ticks already folded in are not
     * added again. previousVolume keeps the total from before the latest update.
     */
    long totalVolume, previousVolume = 0;

    /**
     * Sum of the volumes of the ticks merged in the latest processTicks pass. getView shows it on
     * the row whose price equals the deal price.
     */
    double combineVolume;
    /**
     * dealVolType is sent with every deal-volume request, and toggleSort switches it between "D"
     * and "d". sortType mirrors it so the choice survives recreation under "tmpSortType".
     */
    String sortType, dealVolType = "D";
    /**
     * Package number of the latest request of each kind. Replies carrying any other number are
     * dropped. -999 is the value before any request and after changeStock.
     */
    protected int dealVolPackageNo = -999;
    protected int tickPackageNo = -999;
    protected int stockPackageNo = -999;
    /**
     * Set by setNotSupportView. While it is true, pushStock and stock-push notifications return at
     * once, and only changeStock clears it.
     */
    protected boolean isNotSupported = false;
    /**
     * Row height, a twenty-fifth of the height reported by UICalculator, computed once in onCreate
     * and applied to every row and its columns.
     */
    int rowHeight;

    /**
     * Observer whose callbacks do nothing. queryStock adds it to NetworkManager at most once while
     * a view exists, and onDestroyView removes it.
     */
    protected com.drateto.network.IObserver networkObserver = new com.drateto.network.IObserver() {

        @Override
        public void pushMessage(String serverName, String theCode) {

        }

        @Override
        public void pushAlarm(String serverName, String theCode, byte[] b) {

        }
    };

    /**
     * Gesture listener used both by the list and by each row. It consumes double taps and
     * confirmed single taps, and uses a double tap to ask the enclosing screen to switch windows.
     */
    protected class GestureWindowListView extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent paramMotionEvent) {
            // In multiple-window mode, a fragment whose arguments carry "Simple" reports request
            // code 100 with its "Area" as the result code; any other fragment reports 101. The
            // parent fragment receives both through onActivityResult.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (arguments.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                // In double-window mode, the "FRAME" name from the arguments is broadcast as a
                // window-change notification. Without a frame name the tap is still consumed, but
                // nothing is sent.
                String frameName = arguments.getString("FRAME");
                if (frameName == null) {
                    return true;
                }

                Bundle frameBundle = new Bundle();
                frameBundle.putString("FRAME", frameName);
                AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, frameBundle, null);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent paramMotionEvent) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {

            return super.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
            return true;
        }
    }

    /** Merges the ticks on the main thread, where the list and volumes are read. */
    private final Runnable processTicksOnUi = new Runnable() {
        @Override
        public void run() {
            processTicks();
        }
    };

    /**
     * Main-thread handler. Reply callbacks send it message codes so that visibility and list
     * changes happen on the UI thread. Cases that break share the final return true, and unknown
     * codes return false so the message counts as not handled.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 shows the list and hides progress and error. It is sent after a
                // successful stock reply, after a failed send and when the network status is not
                // 0.
                case 0: {
                    progressLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    break;
                }
                // Code 1 shows the progress panel while a stock or deal-volume request is in
                // flight.
                case 1: {
                    mainLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    break;
                }
                // Code 4 reruns init on the handler's thread.
                case 4: {
                    init();
                    return true;
                }
                // Code 5 is sent by pushStock and by stock pushes right after processTicksOnUi is
                // posted. Because the handler runs them in order, the ticks are merged before the
                // price fields are reread.
                case 5: {
                    // A null or non-numeric field stops the update at that field and is logged.
                    // The fields are skipped entirely when the item carries an error.
                    if (stockItem.error == null) {
                        try {
                            openPrice = Double.parseDouble(stockItem.open);
                            highPrice = Double.parseDouble(stockItem.hi);
                            lowPrice = Double.parseDouble(stockItem.low);
                            dealPrice = Double.parseDouble(stockItem.deal);
                            yClosePrice = Double.parseDouble(stockItem.yClose);
                            upLimitPrice = Double.parseDouble(stockItem.upPrice);
                            downLimitPrice = Double.parseDouble(stockItem.downPrice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                // Code 6 is sent for window-touch notifications and is accepted without further
                // work.
                case 6: {

                    break;
                }
                // Code 7 is sent at the end of every completed processTicks pass. It sorts,
                // rebuilds the display rows and redraws, then makes sure the list is showing.
                case 7: {
                    updateView();
                    mainLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    break;
                }
                // Code 8 shows the error panel. msg.obj holds either a gateway and peter code pair
                // or a named error such as HANDLER_CALLBACK_TIMEOUT. A null obj becomes an empty
                // string, which setNotSupportView handles in its generic branch.
                case 8: {
                    setNotSupportView(msg.obj != null ? msg.obj.toString() : "");
                    progressLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                // Code 9 flips the deal-volume request type and re-sorts the current lists.
                case 9: {
                    toggleSort();
                    return true;
                }
                default:
                    return false;
            }

            return true;
        }
    });

    private int layoutWidth;

    /**
     * Hook for the volume column, called once when a row view is first created. getView later sets
     * the A18 skin color on every bind, so this color lasts only until then.
     */
    void styleVolumeText(FinanceTickView v) {
        v.setTextColor(Color.WHITE);
    }

    /**
     * Adapter over the outer display lists. It reports no rows until setItemData supplies a
     * non-null item, and every row needs the item's market type to format its price.
     */
    private class CustomAdapter extends BaseAdapter {

        class ViewHolder {

            private LinearLayout minute_price_main;
            private DratetoTextView minute_price_dealText;
            private DratetoTextView minute_price_statusText;
            private FrameLayout progressBarLayout;
            private LinearLayout singleVolumeLayout;
            private ProgressBar volumeProgressBar;
            private FinanceTickView minute_price_combine_volumeText;
            private FinanceTickView minute_price_volumeText;

            ViewHolder() {

            }
        }

        private Activity activity;
        private STKItem itemData;
        private LayoutInflater mInflater;
        private GestureDetector gestureDetector = null;


        private int statusFontSizeWidth;
        private int dealVolumeFontSizeWidth;
        private int otherFontSizeWidth;

        public CustomAdapter(Activity activity) {
            this.activity = activity;
            this.mInflater = LayoutInflater.from(this.activity);
            // Column widths come from 31.5% of the screen width minus a ratio-scaled margin, split
            // into ninths: two for price, one for status, four for the bar and two for volume.
            // Example: a width of 1000 and a margin of 10 give a base of 305 and columns of 67,
            // 33, 135 and 67.
            this.dealVolumeFontSizeWidth = (int)((UICalculator.getWidth(activity) * 315f / 1000f - UICalculator.getRatioWidth(activity, 10)) * 2f / 9f);
            this.statusFontSizeWidth = (int)((UICalculator.getWidth(activity) * 315f / 1000f - UICalculator.getRatioWidth(activity, 10)) / 9f);
            this.otherFontSizeWidth = (int)((UICalculator.getWidth(activity) * 315f / 1000f - UICalculator.getRatioWidth(activity, 10)) * 4f / 9f);
            this.itemData = null;
        }

        @Override
        public int getCount() {
            // The list stays empty until an item is set, so nothing is drawn before the first
            // query or push completes.
            if (this.itemData == null || TVBestMinutePrice.this.displayPriceStrings == null) {
                return 0;
            }

            return TVBestMinutePrice.this.displayPriceStrings.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by position; the data behind each row lives in the outer
            // display lists.
            return position;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int rowIndex, View rowView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and sized only when the list has none to recycle. A recycled row
            // reuses the holder stored in its tag, so the sizing below runs once per row view.
            if (rowView == null) {
                // Multiple-window mode uses its own row layout. Both layouts must define every
                // view id looked up below.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    rowView = this.mInflater.inflate(R.layout.minute_price_list_item_v3, parent, false);
                } else {
                    rowView = this.mInflater.inflate(R.layout.minute_price_list_item, parent, false);
                }

                holder = new ViewHolder();
                holder.minute_price_main = (LinearLayout)rowView.findViewById(R.id.minute_price_main);
                // Every row is forced to rowHeight. The bar and its overlay use rowHeight - 2.
                holder.minute_price_main.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, rowHeight));

                holder.minute_price_dealText = (DratetoTextView)rowView.findViewById(R.id.minute_price_dealText);
                holder.minute_price_dealText.setLayoutParams(new LinearLayout.LayoutParams(this.dealVolumeFontSizeWidth, rowHeight));
                holder.minute_price_dealText.setTextMargin(0);
                holder.minute_price_dealText.setGravity(Gravity.RIGHT);
                holder.minute_price_dealText.setTextSize(UICalculator.getRatioWidth(this.activity, 12));

                holder.minute_price_statusText = (DratetoTextView)rowView.findViewById(R.id.minute_price_statusText);
                holder.minute_price_statusText.setLayoutParams(new LinearLayout.LayoutParams(this.statusFontSizeWidth, rowHeight));
                holder.minute_price_statusText.setTextMargin(0);
                holder.minute_price_statusText.setGravity(Gravity.CENTER);
                holder.minute_price_statusText.setTextSize(UICalculator.getRatioWidth(this.activity, 12));

                holder.progressBarLayout = (FrameLayout)rowView.findViewById(R.id.progressBarLayout);
                holder.progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(otherFontSizeWidth, rowHeight - 2));

                holder.volumeProgressBar = (ProgressBar)rowView.findViewById(R.id.volumeProgressBar);
                holder.volumeProgressBar.setLayoutParams(new FrameLayout.LayoutParams(otherFontSizeWidth, rowHeight - 2));

                holder.singleVolumeLayout = (LinearLayout)rowView.findViewById(R.id.singleVolumeLayout);
                holder.singleVolumeLayout.setLayoutParams(new FrameLayout.LayoutParams(otherFontSizeWidth, rowHeight - 2));

                holder.minute_price_combine_volumeText = (FinanceTickView)rowView.findViewById(R.id.minute_price_combine_volumeText);
                holder.minute_price_combine_volumeText.setColumnKey("COMBINE_VOLUME");
                holder.minute_price_combine_volumeText.setGravity(Gravity.LEFT);
                holder.minute_price_combine_volumeText.setTextSize(UICalculator.getRatioWidth(this.activity, 12));

                holder.minute_price_volumeText = (FinanceTickView)rowView.findViewById(R.id.minute_price_volumeText);
                holder.minute_price_volumeText.setLayoutParams(new LinearLayout.LayoutParams(this.dealVolumeFontSizeWidth, rowHeight));
                holder.minute_price_volumeText.setColumnKey("SIMPLE_VOLUME");
                holder.minute_price_volumeText.setGravity(Gravity.RIGHT);
                holder.minute_price_volumeText.setTextSize(UICalculator.getRatioWidth(this.activity, 12));
                styleVolumeText(holder.minute_price_volumeText);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder)rowView.getTag();
            }

            // set stock item
            holder.minute_price_volumeText.setSTKItem(this.itemData);
            holder.minute_price_combine_volumeText.setSTKItem(this.itemData);
            // The price text is formatted for the item's market. colorPriceText then applies
            // either a limit color or a rise/fall color measured against yesterday's close.
            holder.minute_price_dealText.setText(FinanceFormat.formatPrice(this.itemData.marketType, TVBestMinutePrice.this.displayPriceStrings.get(rowIndex)));
            colorPriceText(this.itemData, rowIndex, holder.minute_price_dealText);
            holder.minute_price_dealText.invalidate();

            updateStatusText(rowIndex, holder.minute_price_statusText, this.statusFontSizeWidth);

            // The bar is scaled against the largest volume across all price levels, not just the
            // rows on display, so bar lengths stay comparable as the window moves.
            holder.volumeProgressBar.setMax((int)maxVolume);
            holder.volumeProgressBar.setProgress(Integer.parseInt(Long.toString(TVBestMinutePrice.this.displayVolumes.get(rowIndex))));
            updateVolumeBar(rowIndex, holder.volumeProgressBar);

            // 現價位置
            double final_deal = 0;
            // If the deal fails to parse, final_deal stays 0, and then only a price level of
            // exactly 0 is marked as current.
            try {
                final_deal = Double.parseDouble(this.itemData.deal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The row whose price equals the deal gets the merged tick volume and the
            // current-price label. Every other row clears the combined text so that a recycled row
            // does not keep an old value.
            if (TVBestMinutePrice.this.displayPrices.get(rowIndex) - final_deal == 0) {
                holder.minute_price_combine_volumeText.setText(String.valueOf((long)TVBestMinutePrice.this.combineVolume));
                holder.minute_price_statusText.setText(messageProperties.getProperty("DEAL_VOL_DEAL_NAME", "現"));
                holder.minute_price_statusText.setTextColor(Color.WHITE);
                holder.minute_price_statusText.invalidate();
            } else {
                holder.minute_price_combine_volumeText.setText(null);
            }

            holder.minute_price_volumeText.setText(TVBestMinutePrice.this.displayVolumeStrings.get(rowIndex));
            holder.minute_price_volumeText.setTextColor(SkinUtility.getColor(SkinKey.A18));
            holder.minute_price_volumeText.invalidate();

            holder.minute_price_combine_volumeText.invalidate();

            // One detector is created on first use and shared by all rows. Each bind installs a
            // listener that forwards the row's touches to it, so double taps on rows behave like
            // double taps on the list.
            if (this.gestureDetector == null) {
                this.gestureDetector = new GestureDetector(this.activity, new GestureWindowListView());
            }

            rowView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    return CustomAdapter.this.gestureDetector.onTouchEvent(e);
                }
            });

            return rowView;
        }

        public void setItemData(STKItem data) {
            this.itemData = data;
        }
    }

    protected void colorPriceText(STKItem mSTKItem, int idx, DratetoTextView vColor) {
        // With no item, the text keeps its current color.
        if (mSTKItem == null) {
            return;
        }

        // Limit checks come first. A price at or above the up limit, or at or below the down
        // limit, gets the limit color unless the item's limit string is "0". Other prices are
        // colored by FinanceFormat against yClose. If a check throws, the color stays 0.
        int vTextColor = 0;
        int backgroundColor = 0;
        try {
            if (!TVBestMinutePrice.this.displayPrices.isEmpty()
                    && TVBestMinutePrice.this.displayPrices.get(idx) >= TVBestMinutePrice.this.upLimitPrice && !mSTKItem.upPrice.equals("0")) {
                vTextColor = SkinUtility.getColor(SkinKey.Z06);
                backgroundColor = -6750208;
            } else if (!TVBestMinutePrice.this.displayPrices.isEmpty()
                    && TVBestMinutePrice.this.displayPrices.get(idx) <= TVBestMinutePrice.this.downLimitPrice && !mSTKItem.downPrice.equals("0")) {
                vTextColor = Color.WHITE;
                backgroundColor = -16738048;
            } else {
                if (TVBestMinutePrice.this.displayPriceStrings.isEmpty()) {
                    vTextColor = SkinUtility.getColor(SkinKey.Z06);
                } else {
                    vTextColor = FinanceFormat.getFinanceColor(mSTKItem.yClose, TVBestMinutePrice.this.displayPriceStrings.get(idx));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vColor.setTextColor(vTextColor);
        if (backgroundColor != -999) {
            vColor.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 給子畫面覆寫用
     */
    void setupViews() {

    }

    /**
     * 每次排序後要將當時的資料處理
     */
    private void TVHandleData() {
        // The display lists are cleared on every call, so a new window never carries rows from the
        // previous one.
        this.displayPriceStrings.clear();
        this.displayVolumeStrings.clear();
        this.displayPrices.clear();
        this.displayVolumes.clear();
        // With no item, or a deal that fails to parse, tDeal stays 0.
        double tDeal = 0.0;
        if (stockItem != null) {
            try {
                tDeal = Double.parseDouble(stockItem.deal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // currentpos ends at the last index whose price equals the deal. With no match it stays 0,
        // so the window starts at the top of the sorted master lists.
        int currentpos = 0;
        for (int i = 0; i < this.prices.size(); ++i) {
            if (this.prices.get(i) - tDeal == 0) {
                currentpos = i;
            }
        }

        // On the main screen the window holds 13 rows around currentpos; elsewhere it holds 5.
        // Lists shorter than the window are shown whole and in order.
        if (AppInfo.isAtMain) {
            if (this.prices.size() < 13) {
                for (int i = 0; i < this.prices.size(); ++i) {
                    this.displayPriceStrings.add(this.priceStrings.get(i));
                    this.displayVolumeStrings.add(this.volumeStrings.get(i));
                    this.displayPrices.add(this.prices.get(i));
                    this.displayVolumes.add(this.volumes.get(i));
                }
            } else {
                // Example with 13 rows: for size 30 and currentpos 8, 21 rows follow, so rows 2 to
                // 14 are taken. For size 20 and currentpos 10, only 9 follow, so rows 19 down to 7
                // are taken in reverse, and the sort below restores the order. With currentpos
                // under 6, rows 0 to 12 are taken.
                if (currentpos >= 6) {
                    if (this.prices.size() - (currentpos + 1) < 13) {
                        for (int i = this.prices.size() - 1; i > this.prices.size() - 14; --i) {
                            this.displayPriceStrings.add(this.priceStrings.get(i));
                            this.displayVolumeStrings.add(this.volumeStrings.get(i));
                            this.displayPrices.add(this.prices.get(i));
                            this.displayVolumes.add(this.volumes.get(i));
                        }
                    } else {
                        for (int i = currentpos - 6; i <= currentpos + 6; ++i) {
                            this.displayPriceStrings.add(this.priceStrings.get(i));
                            this.displayVolumeStrings.add(this.volumeStrings.get(i));
                            this.displayPrices.add(this.prices.get(i));
                            this.displayVolumes.add(this.volumes.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < 13; ++i) {
                        this.displayPriceStrings.add(this.priceStrings.get(i));
                        this.displayVolumeStrings.add(this.volumeStrings.get(i));
                        this.displayPrices.add(this.prices.get(i));
                        this.displayVolumes.add(this.volumes.get(i));
                    }
                }
            }
        } else {
            if (this.prices.size() < 5) {
                for (int i = 0; i < this.prices.size(); ++i) {
                    this.displayPriceStrings.add(this.priceStrings.get(i));
                    this.displayVolumeStrings.add(this.volumeStrings.get(i));
                    this.displayPrices.add(this.prices.get(i));
                    this.displayVolumes.add(this.volumes.get(i));
                }
            } else {
                // The same choice with 5 rows: for size 10 and currentpos 4, five rows follow, so
                // rows 2 to 6 are taken. For currentpos 7, only two follow, so rows 9 down to 5
                // are taken.
                if (currentpos >= 2) {
                    if (this.prices.size() - (currentpos + 1) < 5) {
                        for (int i = this.prices.size() - 1; i > this.prices.size() - 6; --i) {
                            this.displayPriceStrings.add(this.priceStrings.get(i));
                            this.displayVolumeStrings.add(this.volumeStrings.get(i));
                            this.displayPrices.add(this.prices.get(i));
                            this.displayVolumes.add(this.volumes.get(i));
                        }
                    } else {
                        for (int i = currentpos - 2; i <= currentpos + 2; ++i) {
                            this.displayPriceStrings.add(this.priceStrings.get(i));
                            this.displayVolumeStrings.add(this.volumeStrings.get(i));
                            this.displayPrices.add(this.prices.get(i));
                            this.displayVolumes.add(this.volumes.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < 5; ++i) {
                        this.displayPriceStrings.add(this.priceStrings.get(i));
                        this.displayVolumeStrings.add(this.volumeStrings.get(i));
                        this.displayPrices.add(this.prices.get(i));
                        this.displayVolumes.add(this.volumes.get(i));
                    }
                }
            }
        }

        // Bubble Sort
        if (this.currentSort == 0 || this.currentSort == 1) {
            // 根據股價排序
            for (int i = 0; i < this.displayPrices.size() - 1; ++i) {
                // Adjacent pairs that are out of order for the chosen mode are swapped across all
                // four display lists. After pass i the last i+1 entries are in place, so the inner
                // bound shrinks by one each pass.
                for (int j = 0; j < this.displayPrices.size() - i - 1; ++j) {
                    if (this.currentSort == 0 && this.displayPrices.get(j + 1) > this.displayPrices.get(j)) {
                        swapDisplayEntries(j);
                    } else if (this.currentSort == 1 && this.displayPrices.get(j + 1) < this.displayPrices.get(j)) {
                        swapDisplayEntries(j);
                    }
                }
            }
        } else {
            // 根據交易量排序
            for (int i = 0; i < this.displayVolumes.size() - 1; ++i) {
                // Modes 2 and 3 order rows by numeric volume. Any mode other than 0 or 1 reaches
                // this branch, and a mode outside 2 and 3 leaves the order unchanged.
                for (int j = 0; j < this.displayVolumes.size() - i - 1; ++j) {
                    if (this.currentSort == 2 && this.displayVolumes.get(j + 1) > this.displayVolumes.get(j)) {
                        swapDisplayEntries(j);
                    } else if (this.currentSort == 3 && this.displayVolumes.get(j + 1) < this.displayVolumes.get(j)) {
                        swapDisplayEntries(j);
                    }
                }
            }
        }
    }

    protected void resetState() {
        // Restores the defaults: price high-to-low, request type "D" and the top of the list.
        // changeStock calls this when the stock is switched.
        this.savedSort = 0;
        this.currentSort = 0;
        this.sortType = "D";
        this.dealVolType = "D";
        this.scrollPosition = 0;
        this.scrollTop = 0;
    }

    /**
     * 子畫面會覆寫用
     */
    void updateVolumeBar(int rowIndex, ProgressBar vVolumeProgressBar) {

    }

    /**
     * 子畫面會覆寫用
     *
     * @param rowIndex
     * @param mStatusText
     * @param widthFontSize
     */
    void updateStatusText(int rowIndex, DratetoTextView mStatusText, int widthFontSize) {

    }

    /**
     * 把TVHandleData要显示的目标字符串调换
     *
     * @param entryNum 要替换位置
     */
    protected void swapDisplayEntries(int entryNum) {
        // Swaps positions entryNum and entryNum + 1 in all four display lists together, so each
        // displayed price keeps its own volume.
        String tempPriceEntry = this.displayPriceStrings.get(entryNum + 1);
        this.displayPriceStrings.set(entryNum + 1, this.displayPriceStrings.get(entryNum));
        this.displayPriceStrings.set(entryNum, tempPriceEntry);

        String tempVolumeEntry = this.displayVolumeStrings.get(entryNum + 1);
        this.displayVolumeStrings.set(entryNum + 1, this.displayVolumeStrings.get(entryNum));
        this.displayVolumeStrings.set(entryNum, tempVolumeEntry);

        double tempPrice = this.displayPrices.get(entryNum + 1);
        this.displayPrices.set(entryNum + 1, this.displayPrices.get(entryNum));
        this.displayPrices.set(entryNum, tempPrice);

        long tempVolume = this.displayVolumes.get(entryNum + 1);
        this.displayVolumes.set(entryNum + 1, this.displayVolumes.get(entryNum));
        this.displayVolumes.set(entryNum, tempVolume);
    }

    /**
     * 把排序好的值丟到adapter
     */
    protected void updateView() {
        // Before onCreateView has made the list and adapter, this does nothing. Otherwise sorting
        // rebuilds the display lists, and the adapter is told to redraw on the UI thread.
        if (this.listView == null || this.adapter == null) {
            return;
        }

        if (this.adapter != null) {
            sortEntries();
            this.adapter.setItemData(this.stockItem);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void refreshData() {
        // Reruns the whole query chain from init.
        init();
    }

    @Override
    public void setSTKItem(STKItem item) {
        // Only replaces the item. No query runs until init or refreshData.
        this.stockItem = item;
    }

    @Override
    public void changeStock() {
        // Resets the package numbers so that replies still in flight for the previous stock no
        // longer match unless they carry -999. Clearing isNotSupported lets pushes through again,
        // and removing queued handler work drops pending merges and redraws for the old stock.
        this.dealVolPackageNo = -999;
        this.tickPackageNo = -999;
        this.stockPackageNo = -999;
        this.isNotSupported = false;
        resetState();
        previousVolume = 0;

        uiHandler.removeCallbacksAndMessages(null);
    }

    private void setNotSupportView(String error) {
        // Marks the fragment unsupported, which stops push handling until changeStock, and swaps
        // the panels directly. Handler case 8 repeats the same visibility changes after calling
        // this.
        isNotSupported = true;

        mainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        try {
            // The message goes into the first child of the error panel, auto-sized to the full
            // screen width.
            TextView errorTextView = (TextView)errorLayout.getChildAt(0);
            if (error == null) {
                UICalculator.setAutoText(errorTextView, error + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("ERROR")) {
                UICalculator.setAutoText(errorTextView, this.stockItem.error + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("05")) {
                UICalculator.setAutoText(errorTextView, messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("09")) {
                UICalculator.setAutoText(errorTextView, messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("11")) {
                UICalculator.setAutoText(errorTextView, messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("12")) {
                UICalculator.setAutoText(errorTextView, messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("13")) {
                UICalculator.setAutoText(errorTextView, messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("HANDLER_CALLBACK_TIMEOUT")) {
                UICalculator.setAutoText(errorTextView, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT", ""),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else if (error.equals("QUERY_DEAL_NO_DATA")) {
                if (CommonUtility.isFunction(this.activity, stockItem.type, stockItem.marketType, "100054")) {
                    UICalculator.setAutoText(errorTextView, messageProperties.getProperty("DEAL_VOL_NO_DATA", ""),
                            (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
                } else {
                    UICalculator.setAutoText(errorTextView, messageProperties.getProperty("DEAL_VOL_NO_SUPPORT_PRODUCT_FUNCTION", ""),
                            (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
                }
            } else if (error.equals("HANDLER_CALLBACK_PETER_CODE_ERROR")) {
                UICalculator.setAutoText(errorTextView, error + "\n" + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            } else {
                UICalculator.setAutoText(errorTextView, error + messageProperties.getProperty("DEAL_VOL_EXTRA_TITLE"),
                        (int)UICalculator.getWidth(this.activity), UICalculator.getRatioWidth(this.activity, 12), Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNetworkStatusChanged(NetworkStatus status) {
        // For status 0, a status from the query server reruns init, while one from the push server
        // re-registers the code there outside composite mode. Any other status sends code 0, which
        // hides the progress panel and shows the list.
        if (status.status == 0) {
            PublishTelegram publish = PublishTelegram.getInstance();
            if (status.serverName.equals(publish.getServerName(stockItem.code, true))) {
                refreshData();
            } else if (status.serverName.equals(publish.getServerName(stockItem.code, false))) {
                if (!isCompositeMode) {
                    publish.register(publish.getServerName(stockItem.code, false), stockItem.code);
                }
            }
        } else {
            Message msg = new Message();
            msg.what = 0;
            this.uiHandler.sendMessage(msg);
        }
    }

    private void queryTick() {
        // Requests ticks from the same server used for the other queries. A successful reply is
        // merged on the main thread through processTicksOnUi.
        PublishTelegram pt = PublishTelegram.getInstance();
        String serverName = pt.getServerName(stockItem.code, true);
        FunctionTelegram ft = FunctionTelegram.getInstance();
        tickPackageNo = pt.send(serverName, ft.getTick("GETTICK", stockItem.marketType, stockItem.code, 0, 100), new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                // Only the reply to the latest tick request is used; any reply with another
                // package number is ignored.
                if (telegramData.packageNo != tickPackageNo) {
                    return;
                }

                if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                    TickData tick = new TickData();
                    // If parsing yields null, tickData and the view stay as they were.
                    tick = ParserTelegram.parseGETTICK(CommonUtility.copyByteArray(telegramData.content), false);
                    if (tick != null) {
                        tickData = tick;
                        uiHandler.post(processTicksOnUi);
                    }
                } else {
                    String error = String.format("gatewayCode=%s\npeterCode=%s", Integer.toString(telegramData.gatewayCode), Integer.toString(telegramData.peterCode));
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = error;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void callbackTimeout() {
                Message msg = new Message();
                msg.what = 8;
                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                uiHandler.sendMessage(msg);
            }
        });

        // A negative package number means the send failed. A toast explains why, and code 0 takes
        // down the progress panel.
        if (tickPackageNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(tickPackageNo));

            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    protected void processTicks() {
        // Without a tick list there is nothing to merge, and no redraw message is sent.
        if (tickData == null || tickData.tick == null) {
            return;
        }

        int newTickCount = 0;
        // Counts the leading ticks whose cumulative field (index 4) exceeds totalVolume, stopping
        // at the first one that does not. Example: totalVolume 5000 and tick totals 5300, 5100 and
        // 4900 give two new ticks.
        for (int tickIndex = 0; tickIndex < tickData.tick.size()
                && Long.parseLong(tickData.tick.get(tickIndex)[4]) > this.totalVolume; ++tickIndex) {
            ++newTickCount;
        }

        if (newTickCount > 0) {
            double tTotalVolume = 0;
            String tTime = FinanceFormat.formatPrice(stockItem.marketType, stockItem.deal);

            // Each new tick becomes a pair: the formatted price from field 3 and the volume from
            // field 6. A volume of "NO" ends the whole pass before code 7 is sent, so the lists
            // stay unchanged.
            String[][] tickMetrics = new String[newTickCount][2];
            for (int tickIndex = 0; tickIndex < newTickCount; ++tickIndex) {
                tickMetrics[tickIndex][0] = FinanceFormat
                        .formatPrice(stockItem.marketType, tickData.tick.get(tickIndex)[3]);
                tickMetrics[tickIndex][1] = tickData.tick.get(tickIndex)[6];
                if (tickMetrics[tickIndex][1].equals("NO")) {
                    return;
                }

                // Example: new tick volumes 3 and 2 give a combined volume of 5 for the
                // current-price row.
                tTotalVolume += (Double.parseDouble(tickMetrics[tickIndex][1]));
            }

            // totalVolume is then taken from the item, not from the ticks. Market 06 volumes are
            // scaled by the item's unit, or by 1000 when it is null, so "1.2" becomes 1200.
            int vVolume = 0;

            if (stockItem.marketType.equals("06")) {
                int unit = stockItem.unit == null ? 1000 : Integer.parseInt(stockItem.unit);
                vVolume = (int)(Double.parseDouble(stockItem.volume) * unit);
            } else {
                vVolume = Integer.parseInt(stockItem.volume);
            }
            totalVolume = vVolume;
            String date = stockItem.startDay;
            this.combineVolume = tTotalVolume;
            if (this.priceStrings == null) {
                this.priceStrings = new ArrayList<String>();
                this.volumeStrings = new ArrayList<String>();
                this.prices = new ArrayList<Double>();
                this.volumes = new ArrayList<Long>();
                this.displayPriceStrings = new ArrayList<String>();
                this.displayVolumeStrings = new ArrayList<String>();
                this.displayPrices = new ArrayList<Double>();
                this.displayVolumes = new ArrayList<Long>();

                this.priceStrings.add(FinanceFormat.formatPrice(stockItem.marketType, tickMetrics[0][0]));
                this.volumeStrings.add(FinanceFormat.formatVolume(activity, stockItem.marketType, tickMetrics[0][1]));
                this.prices.add(Double.parseDouble(tickMetrics[0][0]));
                this.volumes.add(Long.parseLong(tickMetrics[0][1]));
                TVHandleData();

                for (int row = 1; row < tickMetrics.length; ++row) {
                    addPriceEntry(tickMetrics, row);
                }
            } else {
                // A new tick whose price parses equal to an existing level adds its volume to that
                // level and is marked "NO", which makes addPriceEntry skip it. Unmatched ticks
                // become new levels at the end. Example: levels 10.5 and 10.6 plus ticks at 10.6
                // (volume 3) and 10.7 leave 10.6 three higher and add a third level at 10.7.
                int row = 0;
                for (; row < tickMetrics.length; ++row) {
                    int entryCount = this.priceStrings.size();
                    int entryIndex = 0;
                    for (; entryIndex < entryCount; ++entryIndex) {
                        if (Double.parseDouble(tickMetrics[row][0]) == Double
                                .parseDouble(this.priceStrings.get(entryIndex))) {
                            long addedVolume = 0;
                            if (stockItem.marketType.equals("06")) {
                                int unit = stockItem.unit == null ? 1000 : Integer
                                        .parseInt(stockItem.unit);
                                addedVolume = (int)(Double.parseDouble(tickMetrics[row][1])
                                        * unit);
                            } else {
                                addedVolume = Integer.parseInt(tickMetrics[row][1]);
                            }

                            if (entryIndex <= this.volumes.size() - 1) {
                                this.volumes.set(entryIndex, this.volumes.get(entryIndex) + addedVolume);
                                this.volumeStrings.set(
                                        entryIndex,
                                        stockItem.marketType.equals("06") ? FinanceFormat
                                                .formatVolume(activity, stockItem.marketType, Long
                                                        .toString(this.volumes.get(entryIndex)))
                                                : FinanceFormat.formatVolume(activity, stockItem.marketType,
                                                Long.toString(this.volumes.get(entryIndex))));
                            } else {
                                this.volumes.add(this.volumes.get(entryIndex) + addedVolume);
                                this.volumeStrings.add(stockItem.marketType.equals("06") ? FinanceFormat
                                        .formatVolume(activity, stockItem.marketType, Long
                                                .toString(this.volumes.get(entryIndex)))
                                        : FinanceFormat.formatVolume(activity, stockItem.marketType,
                                        Long.toString(this.volumes.get(entryIndex))));
                            }

                            tickMetrics[row][0] = "NO";
                            break;
                        }
                    }

                    addPriceEntry(tickMetrics, row);
                }
            }

            // maxVolume only grows here. It is reset only when loadDealVolumeData reloads the
            // table.
            for (int volumeIndex = 0; volumeIndex < this.volumes.size(); ++volumeIndex) {
                if (this.maxVolume < this.volumes.get(volumeIndex)) {
                    this.maxVolume = this.volumes.get(volumeIndex);
                }
            }
        }

        // Code 7 is sent even when no tick was new, so every completed pass re-sorts and redraws.
        this.uiHandler.sendEmptyMessage(7);
    }

    /**
     * 把新的價格資料加到原本的List後面，每個List的size會增加一
     */
    protected void addPriceEntry(String[][] maxtrixData, int rowIndex) {
        // Rows already merged into an existing level are marked "NO" and skipped, and so are rows
        // with no price.
        if (maxtrixData[rowIndex][0] == null || maxtrixData[rowIndex][0].equals("NO")) {
            return;
        }

        ArrayList<String> tmpPriceString;
        ArrayList<String> tmpVolumeString;
        ArrayList<Double> tmpPrice;
        ArrayList<Long> tmpVolume;
        tmpPriceString = this.priceStrings;
        tmpVolumeString = this.volumeStrings;
        tmpPrice = this.prices;
        tmpVolume = this.volumes;
        // The four fields are pointed at new lists that hold the old contents and have room for
        // one more entry.
        int capacity = tmpVolume.size() + 1;
        this.priceStrings = new ArrayList<String>(capacity);
        this.volumeStrings = new ArrayList<String>(capacity);
        this.prices = new ArrayList<Double>(capacity);
        this.volumes = new ArrayList<Long>(capacity);
        this.priceStrings.addAll(tmpPriceString);
        this.volumeStrings.addAll(tmpVolumeString);
        this.prices.addAll(tmpPrice);
        this.volumes.addAll(tmpVolume);

        String tTotalVolume;
        // Like processTicks, market 06 is scaled by stockItem.unit, defaulting to 1000 when unit
        // is null. For example, "2.5" with unit 1000 becomes "2500".
        if (this.stockItem.marketType.equals("06")) {
            int unit = this.stockItem.unit == null ? 1000 : Integer.parseInt(this.stockItem.unit);
            tTotalVolume = String.valueOf((int)(Double.parseDouble(maxtrixData[rowIndex][1])
                    * unit));
        } else {
            tTotalVolume = String.valueOf(Long.parseLong(maxtrixData[rowIndex][1]));
        }
        // inDex_data is the old size, and the new lists hold exactly that many entries, so the add
        // branches run and the new level is appended at the end of every list.
        int inDex_data = tmpPriceString.size();
        if (this.priceStrings.size() <= inDex_data) {
            this.priceStrings.add(FinanceFormat.formatPrice(this.stockItem.marketType, maxtrixData[rowIndex][0]));
            this.volumeStrings.add(FinanceFormat.formatVolume(this.activity, this.stockItem.marketType, tTotalVolume));
        } else {
            this.priceStrings.set(inDex_data, FinanceFormat.formatPrice(this.stockItem.marketType, maxtrixData[rowIndex][0]));
            this.volumeStrings.set(inDex_data, FinanceFormat.formatVolume(this.activity, this.stockItem.marketType, tTotalVolume));
        }

        if (this.prices.size() <= inDex_data) {
            this.prices.add(Double.parseDouble(maxtrixData[rowIndex][0]));
            this.volumes.add(Long.parseLong(tTotalVolume));
        } else {
            this.prices.set(inDex_data, Double.parseDouble(maxtrixData[rowIndex][0]));
            this.volumes.set(inDex_data, Long.parseLong(tTotalVolume));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start takes the item from the arguments, or from the shared composite data in
        // composite mode, and begins with price high-to-low, request type "D" and the top of the
        // list.
        if (savedInstanceState == null) {
            if (!isCompositeMode) {
                this.stockItem = (STKItem)arguments.getParcelable("stkItem");
            } else {
                this.stockItem = (STKItem)Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            }

            this.savedSort = 0; // 預設依價格大->小排序
            this.sortType = "D";
            this.scrollPosition = 0;
            this.scrollTop = 0;
        } else {
            // After recreation, composite mode reloads the item from the shared composite data,
            // while standalone mode reads it from the "stkItem" key. In both modes sort, request
            // type and scroll come from the keys that onSaveInstanceState writes.
            if (isCompositeMode) {
                this.stockItem = (STKItem)Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
                this.savedSort = savedInstanceState.getInt("tmpSort");
                this.sortType = savedInstanceState.getString("tmpSortType");
                this.scrollPosition = savedInstanceState.getInt("scrollPos");
                this.scrollTop = savedInstanceState.getInt("scrollTop");
            } else {
                this.stockItem = (STKItem)savedInstanceState.getParcelable("stkItem");
                this.savedSort = savedInstanceState.getInt("tmpSort");
                this.sortType = savedInstanceState.getString("tmpSortType");
                this.scrollPosition = savedInstanceState.getInt("scrollPos");
                this.scrollTop = savedInstanceState.getInt("scrollTop");
            }
        }
        // currentSort and dealVolType are derived from the restored values, so a recreated
        // fragment sorts and queries as it did before.
        this.currentSort = this.savedSort;
        this.dealVolType = this.sortType;

        // Empty holders so that a push can assign a tick list before any query has replied.
        this.dealData = new TickData();
        this.tickData = new TickData();

        // read message properties
        messageProperties = CommonUtility.getMessageProperties(this.activity);
        configProperties = CommonUtility.getConfigProperties(this.activity);

        String sortMode1 = messageProperties.getProperty("DEAL_VOL_PRICE_H_L", "價 大->小");
        String sortMode2 = messageProperties.getProperty("DEAL_VOL_PRICE_L_H", "價 小->大");
        String sortMode3 = messageProperties.getProperty("DEAL_VOL_VOL_H_L", "量 大->小");
        String sortMode4 = messageProperties.getProperty("DEAL_VOL_VOL_L_H", "量 小->大");

        // Example: a reported height of 2000 gives rows 80 high after the int cast.
        rowHeight = (int)(UICalculator.getHeight(activity) / 25f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // read message properties
        messageProperties = CommonUtility.getMessageProperties(this.activity);
        configProperties = CommonUtility.getConfigProperties(this.activity);

        // Turns on the base class network listener before any of this fragment's views are
        // inflated.
        openNetworkListener(inflater, container, savedInstanceState);

        // Composite screens outside multiple-window mode listen for window change and window touch
        // events. onDestroyView removes both in composite mode.
        if (isCompositeMode && CommonInfo.showMode != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);
        mainLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_main);

        setupViews();

        progressLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_progress);
        errorLayout = (RelativeLayout)rootView.findViewById(R.id.minute_price_error);

        listView = (ListView)rootView.findViewById(R.id.minute_price_listview);
        listView.requestFocus();
        listView.setClipChildren(false);
        listView.setDividerHeight(0);

        adapter = new CustomAdapter(activity);
        adapter.setItemData(stockItem);
        listView.setAdapter(adapter);
        // Restores the saved scroll as soon as the adapter is attached, and again after the
        // listeners are set at the end.
        listView.setSelectionFromTop(scrollPosition, scrollTop);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible position is saved only once scrolling stops, but the top
                // offset is read on every state change.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = listView.getFirstVisiblePosition();
                }

                if (priceStrings != null) {
                    View v = listView.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(R.drawable.null_list_selector);
        // A separate detector for touches on the list itself, with the same double-tap handling as
        // the rows.
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindowListView());
        this.listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return gestureDetector.onTouchEvent(e);
            }
        });

        listView.setSelectionFromTop(scrollPosition, scrollTop);

        return rootView;
    }

    /**
     * 開啟網路監聽者
     */
    protected void openNetworkListener(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets networkListenerEnabled and then delegates to the base onCreateView; onCreateView
        // calls this before inflating its own layout.
        networkListenerEnabled = true;
        super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In multiple-window mode, a composite pane whose arguments carry "Medium" tells its
        // parent which function it shows, using request code 1 and a "FunctionCode" extra.
        if (isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            boolean isMedium = arguments.getBoolean("Medium");
            if (isMedium) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the observers and drops all queued handler work, so merges and redraws
        // already queued do not run against views that are gone.
        if (isCompositeMode) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        NetworkManager.getInstance().removeObserver(networkObserver);

        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Standalone fragments rerun the query chain on every resume; composite ones rely on
        // refreshData and pushes instead.
        if (!isCompositeMode) {
            init();
        }
    }

    protected void init() {
        // With no item, nothing happens and whatever panel is showing stays.
        if (stockItem != null) {
            // An item carrying an error shows that error text in the error panel, and no query
            // runs.
            if (this.stockItem.error != null) {
                setNotSupportView("ERROR");
                return;
            }

            // Type ZZ is reported as unsupported with code 05, whatever the market.
            if (!(stockItem.type == null) && stockItem.type.equals("ZZ")) {
                setNotSupportView("05");
            } else if (stockItem.marketType == null
                    || !(stockItem.marketType.equals("05") || stockItem.marketType.equals("09") && CommonInfo.productType != CommonInfo.VERSION_CHINA || stockItem.marketType.equals("11")
                    || stockItem.marketType.equals("12") || stockItem.marketType.equals("13"))) {
                // Supported markets are every market except 05, 11, 12 and 13, with 09 supported
                // only in the China product; a null market also takes this path. Composite mode
                // uses the item it holds and goes straight to the deal-volume query, while
                // standalone mode shows progress and refreshes the item first.
                if (this.isCompositeMode) {
                    parseStockFields();
                    queryDealVolumes();
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    this.uiHandler.sendMessage(msg);
                    queryStock();
                }
            } else if (stockItem.marketType.equals("05")) {
                setNotSupportView("05");
            } else if (stockItem.marketType.equals("09")) {
                setNotSupportView("09");
            } else {
                // Markets 11, 12 and 13 all report code 11.
                setNotSupportView("11");
            }
        }
    }

    protected void queryStock() {
        PublishTelegram publish = PublishTelegram.getInstance();
        stockPackageNo = publish
                .send(publish
                        .getServerName(stockItem.code, true), FunctionTelegram
                        .getInstance().getSTK(stockItem.code),
                        new ICallback() {

                            @Override
                            public void callback(TelegramData telegramData) {
                                // Only the reply to the latest stock request is used.
                                if (telegramData.packageNo != stockPackageNo) {
                                    return;
                                }

                                if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                                    STKItem itemData = new STKItem();
                                    // The first item of the parsed list replaces stockItem, and
                                    // its price fields are reparsed at once.
                                    itemData = ParserTelegram
                                            .parseSTK(ParserTelegram.ParserType.QUERY,
                                                    CommonUtility.copyByteArray(telegramData.content)).list
                                            .get(0);

                                    if (itemData != null) {
                                        stockItem = itemData;
                                        parseStockFields();
                                        // Outside composite mode, the code is registered on the
                                        // push server, and the network observer is added at most
                                        // once while a view exists.
                                        if (!isCompositeMode) {
                                            PublishTelegram publish = PublishTelegram.getInstance();
                                            publish.register(
                                                    publish.getServerName(stockItem.code, false),
                                                    stockItem.code);

                                            if (getView() != null && !NetworkManager.getInstance()
                                                    .hasObserver(networkObserver)) {
                                                NetworkManager.getInstance()
                                                        .addObserver(networkObserver);
                                            }
                                        }

                                        // previousVolume keeps the old total before the new one is
                                        // read. A market 06 volume is multiplied by 1000 here, so
                                        // "2.5" becomes 2500.
                                        previousVolume = totalVolume;
                                        if (stockItem != null) {
                                            if (stockItem.volume != null) {
                                                totalVolume = "06".equals(stockItem.marketType)
                                                        ? (long)(Double.parseDouble(stockItem.volume) * 1000)
                                                        : Long.parseLong(stockItem.volume);
                                            }
                                        }
                                        // Chains on to the deal-volume query, which loads the
                                        // table and then merges ticks.
                                        queryDealVolumes();
                                    }
                                } else {
                                    String error = String.format(
                                            "gatewayCode=%s\npeterCode=%s",
                                            Integer.toString(telegramData.gatewayCode),
                                            Integer.toString(telegramData.peterCode));
                                    Message msg = new Message();
                                    msg.what = 8;
                                    msg.obj = error;
                                    uiHandler.sendMessage(msg);
                                    return;
                                }

                                // The list is shown after every successful reply. Error replies
                                // return after posting message 8, so the error panel set visible
                                // by setNotSupportView stays shown.
                                Message msg = new Message();
                                msg.what = 0;
                                uiHandler.sendMessage(msg);
                            }

                            @Override
                            public void callbackTimeout() {
                                Message msg = new Message();
                                msg.what = 8;
                                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                                uiHandler.sendMessage(msg);
                            }
                        });

        // A failed send shows a toast and hides the progress panel through code 0.
        if (stockPackageNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(stockPackageNo));

            Message msg = new Message();
            msg.what = 0;
            uiHandler.sendMessage(msg);
        }
    }

    protected void parseStockFields() {
        if (stockItem == null) {
            return;
        }

        // Each field is parsed separately and falls back to 0 when missing or non-numeric, so one
        // bad field does not stop the rest, unlike handler case 5.
        try {
            this.openPrice = Double.parseDouble(stockItem.open);
        } catch (Exception e) {
            this.openPrice = 0;
        }

        try {
            this.highPrice = Double.parseDouble(stockItem.hi);
        } catch (Exception e) {
            this.highPrice = 0;
        }

        try {
            this.lowPrice = Double.parseDouble(stockItem.low);
        } catch (Exception e) {
            this.lowPrice = 0;
        }

        try {
            this.yClosePrice = Double.parseDouble(stockItem.yClose);
        } catch (Exception e) {
            this.yClosePrice = 0;
        }

        try {
            this.upLimitPrice = Double.parseDouble(stockItem.upPrice);
        } catch (Exception e) {
            this.upLimitPrice = 0;
        }

        try {
            this.downLimitPrice = Double.parseDouble(stockItem.downPrice);
        } catch (Exception e) {
            this.downLimitPrice = 0;
        }

        // Market 06 volumes are multiplied by 1000 and cut to int; volumes in other markets are
        // parsed as int.
        if (this.stockItem != null && this.stockItem.volume != null) {
            if (stockItem.marketType.equals("06")) {
                totalVolume = (int)(Double.parseDouble(stockItem.volume) * 1000);
            } else {
                totalVolume = Integer.parseInt(stockItem.volume);
            }
        }

        // previousVolume is seeded only while it is 0 (after changeStock or at the start), so
        // later calls keep the earlier baseline.
        if (this.previousVolume == 0) {
            this.previousVolume = this.totalVolume;
        }

        // combineVolume starts from the item's startDay value when present. The next processTicks
        // pass with new ticks replaces it with their summed volume.
        if (this.stockItem != null && this.stockItem.startDay != null) {
            this.combineVolume = (Double.parseDouble(stockItem.startDay));
        }
    }

    protected void queryDealVolumes() {
        // Progress shows first. A null item then switches to the error panel, while a missing code
        // or market returns with progress still showing.
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);

        if (stockItem == null) {
            setNotSupportView(null);
            return;
        }

        if (stockItem.code == null || stockItem.marketType == null) {
            return;
        }
        PublishTelegram publish = PublishTelegram.getInstance();
        // dealVolType goes into the request, so a toggleSort changes what the next query asks for.
        dealVolPackageNo = publish
                .send(publish
                        .getServerName(stockItem.code, true), FunctionTelegram
                        .getInstance().getDealVol(stockItem.code,
                                stockItem.marketType, dealVolType),
                        new ICallback() {

                            @Override
                            public void callback(TelegramData telegramData) {
                                // Only the reply to the latest deal-volume request is used.
                                if (telegramData.packageNo != dealVolPackageNo) {
                                    return;
                                }

                                int gatewayCode = telegramData.gatewayCode;
                                if (gatewayCode == 0 && telegramData.peterCode == 0) {
                                    TickData parsedData = new TickData();
                                    parsedData = ParserTelegram.parseGETDEALSD(CommonUtility
                                            .copyByteArray(telegramData.content));
                                    // A reply with data reloads the master lists. Ticks already on
                                    // the item are merged at once; otherwise progress stays up and
                                    // queryTick fetches them.
                                    if (parsedData != null && parsedData.count > 0) {
                                        dealData = parsedData;
                                        loadDealVolumeData();
                                        if (stockItem != null && stockItem.tick != null) {
                                            tickData.tick = stockItem.tick;
                                            // processTicks runs directly on this callback's thread
                                            // here, not through processTicksOnUi. The code 7 it
                                            // sends still redraws through the handler.
                                            processTicks();
                                        } else {
                                            Message maskMsg = new Message();
                                            maskMsg.what = 1;
                                            uiHandler.sendMessage(maskMsg);
                                            queryTick();
                                        }
                                    } else {
                                        // An empty or zero-count reply is reported as
                                        // QUERY_DEAL_NO_DATA.
                                        Message errorMsg = new Message();
                                        errorMsg.what = 8;
                                        errorMsg.obj = "QUERY_DEAL_NO_DATA";
                                        uiHandler.sendMessage(errorMsg);
                                    }
                                } else {
                                    String error = String.format(
                                            "gatewayCode=%s\npeterCode=%s",
                                            Integer.toString(gatewayCode),
                                            Integer.toString(telegramData.peterCode));
                                    Message errorMsg = new Message();
                                    errorMsg.what = 8;
                                    errorMsg.obj = error;
                                    uiHandler.sendMessage(errorMsg);
                                }
                            }

                            @Override
                            public void callbackTimeout() {
                                Message msg = new Message();
                                msg.what = 8;
                                msg.obj = "HANDLER_CALLBACK_TIMEOUT";
                                uiHandler.sendMessage(msg);
                            }
                        });

        if (dealVolPackageNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(dealVolPackageNo));

            Message hideMsg = new Message();
            hideMsg.what = 0;
            uiHandler.sendMessage(hideMsg);
        }
    }

    /**
     * 呼叫排序后再整理到显示出来
     */
    protected void sortEntries() {
        // Sorts the master lists in place, then TVHandleData cuts and re-sorts the display window.
        // The window is centered on the deal price after sorting, so which neighbouring rows
        // appear depends on the sort mode.
        if (this.prices == null || this.volumes == null) {
            return;
        }

        // Bubble Sort
        if (this.currentSort == 0 || this.currentSort == 1) {
            // 根據股價排序
            for (int i = 0; i < this.prices.size() - 1; ++i) {
                // Bubble passes over the master lists, swapping adjacent pairs that are out of
                // order. A mode other than 0 to 3 leaves the order unchanged.
                for (int j = 0; j < this.prices.size() - i - 1; ++j) {
                    if (this.currentSort == 0 && this.prices.get(j + 1) > this.prices.get(j)) {
                        swapEntries(j);
                    } else if (this.currentSort == 1 && this.prices.get(j + 1) < this.prices.get(j)) {
                        swapEntries(j);
                    }
                }
            }
        } else {
            // 根據交易量排序
            for (int i = 0; i < this.volumes.size() - 1; ++i) {
                for (int j = 0; j < this.volumes.size() - i - 1; ++j) {
                    if (this.currentSort == 2 && this.volumes.get(j + 1) > this.volumes.get(j)) {
                        swapEntries(j);
                    } else if (this.currentSort == 3 && this.volumes.get(j + 1) < this.volumes.get(j)) {
                        swapEntries(j);
                    }
                }
            }
        }
        TVHandleData();
    }

    /**
     * 把指定位置的List调换
     */
    protected void swapEntries(int entryNum) {
        // Swaps positions entryNum and entryNum + 1 in all four master lists together, keeping
        // each level's price and volume paired.
        String tempPriceEntry = this.priceStrings.get(entryNum + 1);
        this.priceStrings.set(entryNum + 1, this.priceStrings.get(entryNum));
        this.priceStrings.set(entryNum, tempPriceEntry);

        String tempVolumeEntry = this.volumeStrings.get(entryNum + 1);
        this.volumeStrings.set(entryNum + 1, this.volumeStrings.get(entryNum));
        this.volumeStrings.set(entryNum, tempVolumeEntry);

        double tempPrice = this.prices.get(entryNum + 1);
        this.prices.set(entryNum + 1, this.prices.get(entryNum));
        this.prices.set(entryNum, tempPrice);

        long tempVolume = this.volumes.get(entryNum + 1);
        this.volumes.set(entryNum + 1, this.volumes.get(entryNum));
        this.volumes.set(entryNum, tempVolume);
    }

    protected void toggleSort() {
        // Only the request type flips, and currentSort is kept, so the re-sort uses the same
        // order. The new type takes effect on the next queryDealVolumes.
        this.savedSort = this.currentSort;
        this.dealVolType = "D".equals(dealVolType) ? "d" : "D";
        this.sortType = this.dealVolType;
        sortEntries();
        this.adapter.setItemData(this.stockItem);

        // The adapter is notified on the UI thread after the lists have been re-sorted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void loadDealVolumeData() {
        if (this.dealData == null) {
            return;
        }

        // A zero count leaves the current lists and maxVolume as they were.
        if (this.dealData.count > 0) {
            // All eight lists are emptied and maxVolume reset before reloading, so levels from a
            // previous stock or request do not remain.
            this.priceStrings.clear();
            this.volumeStrings.clear();
            this.prices.clear();
            this.volumes.clear();
            this.displayPriceStrings.clear();
            this.displayVolumeStrings.clear();
            this.displayPrices.clear();
            this.displayVolumes.clear();
            this.maxVolume = -1;
            if (this.dealData.minutePriceDeal != null) {
                if (this.priceStrings == null) {
                    this.priceStrings = new ArrayList<String>();
                    this.displayPriceStrings = new ArrayList<String>();
                }
                // The four server lists are copied in order and must be equally long, because each
                // row reads all four lists at the same index.
                for (int i = 0; i < this.dealData.minutePriceDeal.size(); ++i) {
                    this.priceStrings.add(this.dealData.minutePriceDeal.get(i));
                }
            }

            if (this.dealData.minutePriceVol != null) {
                if (this.volumeStrings == null) {
                    this.volumeStrings = new ArrayList<String>();
                    this.displayVolumeStrings = new ArrayList<String>();
                }
                for (int i = 0; i < this.dealData.minutePriceVol.size(); ++i) {
                    this.volumeStrings.add(this.dealData.minutePriceVol.get(i));
                }
            }

            if (this.dealData.minutePriceDealList != null) {
                if (this.prices == null) {
                    this.prices = new ArrayList<Double>();
                    this.displayPrices = new ArrayList<Double>();
                }
                for (int i = 0; i < this.dealData.minutePriceDealList.size(); ++i) {
                    this.prices.add(Double.parseDouble(this.dealData.minutePriceDealList
                            .get(i)));
                }
            }

            if (this.dealData.minutePriceVolumeList != null) {
                if (this.volumes == null) {
                    this.volumes = new ArrayList<Long>();
                    this.displayVolumes = new ArrayList<Long>();
                }
                for (int i = 0; i < this.dealData.minutePriceVolumeList.size(); ++i) {
                    this.volumes.add(Long.parseLong(this.dealData.minutePriceVolumeList
                            .get(i)));
                }
            }

            // The maximum comes from the server reply rather than being computed from the copied
            // volumes.
            this.maxVolume = this.dealData.minutePriceMaxVolume;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys that onCreate reads back after recreation.
        outState.putInt("tmpSort", savedSort);
        outState.putString("tmpSortType", sortType);
        outState.putInt("scrollPos", scrollPosition);
        outState.putInt("scrollTop", scrollTop);
    }

    @Override
    public void pushStock(STKItem stockItem, STKItem updateItem) {
        // Ignored while the error panel is up or when the push carries no ticks.
        if (isNotSupported) {
            return;
        }

        if (stockItem.tick == null) {
            return;
        }

        // The tick merge is posted before code 5 and the handler runs them in that order, so the
        // price fields are reread after the merge.
        this.stockItem = stockItem;
        this.tickData.tick = stockItem.tick;
        this.uiHandler.post(processTicksOnUi);
        this.uiHandler.sendEmptyMessage(5);
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle data, Bundle setting) {
        // Window-change events need no action here; this fragment sends them on double tap.
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            return;
        } else if (type == EnumSet.ObserverType.STOCK_PUSH) {
            if (isNotSupported) {
                return;
            }

            // For stock pushes in composite mode, new ticks are merged by processTicks, which
            // also updates the total volume, and then the price fields are refreshed.
            this.stockItem = (STKItem)AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
            this.tickData.tick = this.stockItem.tick;
            // Unlike pushStock, this path saves the previous total before merging.
            this.previousVolume = this.totalVolume;
            this.uiHandler.post(processTicksOnUi);
            this.uiHandler.sendEmptyMessage(5);
            return;
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            // Window touches become code 6, with the setting bundle attached to the message.
            Message msg = new Message();
            msg.what = 6;
            msg.setData(setting);
            this.uiHandler.sendMessage(msg);
            return;
        }
    }
}
