/*
 * Builds the rows of a price ladder list: each row shows one price with its bid and ask order
 * counts, best-five volumes, last deal volume, high/low marks and coloured divider lines, all read
 * from a Price in the adapter's own copy of the list. getView reuses a ViewHolder per row, blanks
 * every field, then fills it and attaches click listeners that pass order and delete taps to the
 * OnOrderListener registered with setOnOrderListener. MyOrderTouchListener is a separate touch
 * path: it copies touch events to a main-looper Handler, tracks whether a press stays inside the
 * left or right edge band of a view, and submits an order on release. Rows read mSTKItem and
 * preferenceObject as they are at the moment each row is bound.
 */
package com.drateto.trade.speedorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.securities.utility.Logger;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.model.PreferenceObject;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.speedorder.model.PriceQuotationDisplayMode;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.LinkedList;
import java.util.List;

public class SpeedOrderPriceAdapter extends BaseAdapter {

    /**
     * Type codes handed to OnOrderListener; the click listeners and getOrderType choose among
     * these four values.
     */
    public final static int BID_ADD = 1;
    //委買
    public final static int BID_DELETE = 2;
    //委買刪單
    public final static int ASK_ADD = 3;
    //委賣
    public final static int ASK_DELETE = 4;
    //委賣刪單

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Shallow copy made by setItems; getCount and getItem treat null as an empty list.
     */
    private List<Price> mPriceList;
    /**
     * May be null; every caller checks it first, so taps with no listener registered do nothing.
     */
    private OnOrderListener mOnOrderListener;
    /**
     * Stays null if the constructor gets null and setSTKItem is never called; it is passed to the
     * price view and to every callback.
     */
    private STKItem mSTKItem;
    final Resources resources;
    /**
     * Read on every bind for quotationsDisplayMode, so it must be non-null whenever a row has a
     * positive bid or ask count.
     */
    PreferenceObject preferenceObject;

    /**
     * The adapter discards the boolean both methods return.
     */
    public interface OnOrderListener {
        public boolean onOrder(STKItem stkitem, Price price, int type);

        public boolean onDelete(STKItem stkitem, Price price, int type);
    }

    /**
     * priceList must be a LinkedList or null, because setItems casts it before cloning.
     */
    public SpeedOrderPriceAdapter(Context c, List<Price> priceList, STKItem stkItem, PreferenceObject preferenceObject) {
        super();

        this.mContext = c;

        //memory copy
        setItems(priceList);
        // A null stkItem leaves mSTKItem unset rather than overwriting it.
        if (stkItem != null) {
            this.mSTKItem = stkItem;
        }
        resources = mContext.getResources();
        this.preferenceObject = preferenceObject;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Holds the views found once when a row is inflated; it is stored as the row's tag and read
     * back when the row is recycled.
     */
    static class ViewHolder {
        private TextView bidCounts;//buy_delegate
        private TextView hiMark;
        private TextView lowMark;
        private DratetoTextView price;
        private TextView volume;
        private TextView askCounts;//sell_delegate
        private TextView best5BuyVolume;//buy_volume
        private TextView best5SellVolume;//sell_volume
        private View topLine;
        private View bottomLine;
    }

    /**
     * Only the row's bottom line is coloured, except that row 0 can also get a top line. Row 0
     * gets a high-coloured top line if it is the high price, and always a plain bottom line. Every
     * other row takes its bottom colour from the row below: the high colour if that row is the
     * high, the reference colour if it is the baseline, otherwise the low colour if this row is
     * the low, otherwise plain.
     */
    private void DrawDividerColor(ViewHolder holder, int position) {

        Price price;
        price = (Price) getItem(position);
        if (position == 0) {
            //first
            if (price.isHiPrice()) {
                drawTopDivider(holder, R.color.speedorder_hi_line_color);
            }
            drawBottomDivider(holder, R.color.speedorder_listview_divider_color);
        } else {
            // On the last row getItem returns null past the end, so the decision falls to this
            // row's own low check.
            Price nextPrice = (Price) getItem(position + 1);
            if (nextPrice != null && (nextPrice.isHiPrice() || nextPrice.isBaselinePrice)) {
                if (nextPrice.isHiPrice()) {
                    drawBottomDivider(holder, R.color.speedorder_hi_line_color);
                } else if (nextPrice.isBaselinePrice) {
                    drawBottomDivider(holder, R.color.speedorder_reference_line_color);
                }
            } else if (price.isLowPrice()) {
                drawBottomDivider(holder, R.color.speedorder_low_line_color);
            } else {
                drawBottomDivider(holder, R.color.speedorder_listview_divider_color);
            }
        }
    }

    /**
     * The line must be made visible because resetViewState hides both lines on every bind.
     */
    private void drawBottomDivider(ViewHolder holder, int colorId) {
        holder.bottomLine.setVisibility(View.VISIBLE);
        holder.bottomLine.setBackgroundColor(resources.getColor(colorId));
    }

    private void drawTopDivider(ViewHolder holder, int colorId) {
        holder.topLine.setVisibility(View.VISIBLE);
        holder.topLine.setBackgroundColor(resources.getColor(colorId));
    }

    /**
     * Returns a recycled row to a blank state so values from its previous position don't show: all
     * content becomes visible, texts are emptied, marks are hidden and both dividers are removed.
     * Price text, colours, background and listeners are not touched here; getView sets them
     * afterwards.
     */
    private void resetViewState(ViewHolder holder) {

        holder.price.setVisibility(View.VISIBLE);
        holder.bidCounts.setVisibility(View.VISIBLE);
        holder.volume.setVisibility(View.VISIBLE);
        holder.askCounts.setVisibility(View.VISIBLE);
        holder.best5BuyVolume.setVisibility(View.VISIBLE);
        holder.best5SellVolume.setVisibility(View.VISIBLE);


        holder.bidCounts.setText("");
        holder.hiMark.setVisibility(View.INVISIBLE);
        holder.lowMark.setVisibility(View.INVISIBLE);
        holder.volume.setText("");
        holder.askCounts.setText("");
        holder.best5BuyVolume.setText("");
        holder.best5SellVolume.setText("");
        holder.topLine.setVisibility(View.GONE);
        holder.bottomLine.setVisibility(View.GONE);
    }


    @Override
    public int getCount() {
        return mPriceList == null ? 0 : mPriceList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mPriceList == null) {
            return null;
        } else {
            // An index at or past the end yields null instead of throwing; DrawDividerColor
            // depends on this when it looks one row ahead.
            return (position >= mPriceList.size()) ? null : mPriceList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;

        RelativeLayout priceArea;
        FrameLayout bidView;
        FrameLayout askView;
        ViewHolder holder;

        // Fresh row: widths are split from the parent's measured width. For example, with pw =
        // 1000 each bid/ask frame is 150, each best-five column is 200, and the price area gets
        // 1000 - 300 - 400 = 300. If the parent is not yet measured, pw is 0 and every width is 0.
        if (convertView == null) {
            v = inflater.inflate(R.layout.speedorder_list_item, null);
            holder = new ViewHolder();
            holder.bidCounts = (TextView) v.findViewById(R.id.speedorder_listitem_buy_delegate_and_deal_count);
            holder.hiMark = (TextView) v.findViewById(R.id.speedorder_listitem_deal_price_hight_label);
            holder.lowMark = (TextView) v.findViewById(R.id.speedorder_listitem_deal_price_low_label);
            holder.volume = (TextView) v.findViewById(R.id.speedorder_listitem_deal_price_single_volume);
            holder.price = (DratetoTextView) v.findViewById(R.id.speedorder_listitem_deal_price);
            // The price view gets this value through its one-argument setTextSize, while the two
            // best-five views take it as raw pixels.
            float textSize = UICalculator.getRatioWidth(mContext, 16);

            // Only a starting key; each bind sets the key again according to the row's price.
            holder.price.setStkItemKey("SIMPLE_PRICE_TEXT");
            holder.price.setTextSize(textSize);
            holder.price.setGravity(Gravity.CENTER);

            // The cast requires the price view to sit in a RelativeLayout. The rule is added to
            // the existing params object before the row is attached.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.price.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            holder.askCounts = (TextView) v.findViewById(R.id.speedorder_listitem_sell_delegate_and_deal_count);
            holder.best5BuyVolume = (TextView) v.findViewById(R.id.speedorder_listitem_bestfive_buy_volume);
            holder.best5SellVolume = (TextView) v.findViewById(R.id.speedorder_listitem_bestfive_sell_volume);
            holder.best5BuyVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.best5SellVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.topLine = v.findViewById(R.id.speedorder_listitem_top_line);
            holder.bottomLine = v.findViewById(R.id.speedorder_listitem_bottom_line);

            priceArea = (RelativeLayout) v.findViewById(R.id.speedorder_list_item_price_area);
            bidView = (FrameLayout) v.findViewById(R.id.speedorder_listitem_bid_view);
            askView = (FrameLayout) v.findViewById(R.id.speedorder_listitem_ask_view);

            int pw = parent.getMeasuredWidth();
            int bidAskSizePX = (int) (pw * 0.15);
            int volumeSizePX = (int) (pw * 0.2);

            ViewGroup.LayoutParams priceAreaLP = priceArea.getLayoutParams();
            priceAreaLP.width = pw - (bidAskSizePX * 2) - (volumeSizePX * 2);

            ViewGroup.LayoutParams bidViewLP = bidView.getLayoutParams();
            bidViewLP.width = bidAskSizePX;

            ViewGroup.LayoutParams askViewLP = askView.getLayoutParams();
            askViewLP.width = bidAskSizePX;

            ViewGroup.LayoutParams buyLP = holder.best5BuyVolume.getLayoutParams();
            buyLP.width = volumeSizePX;

            ViewGroup.LayoutParams sellLP = holder.best5SellVolume.getLayoutParams();
            sellLP.width = volumeSizePX;

            // The recycled branch below reads the holder back from this tag.
            v.setTag(holder);
        } else {

            v = convertView;

            holder = (ViewHolder) v.getTag();
            // These three containers are not kept in the holder, so they are looked up again on
            // each recycle. Their widths are not recomputed and stay as set when the row was
            // inflated.
            RelativeLayout priceAreaDrawable = (RelativeLayout) v.findViewById(R.id.speedorder_list_item_price_area);
            FrameLayout bidDrawable = (FrameLayout) v.findViewById(R.id.speedorder_listitem_bid_view);
            FrameLayout askDrawable = (FrameLayout) v.findViewById(R.id.speedorder_listitem_ask_view);

            priceArea = priceAreaDrawable;
            bidView = bidDrawable;
            askView = askDrawable;
        }
        //reset all views for recycle
        resetViewState(holder);

        holder.bidCounts.setText("");
        holder.askCounts.setText("");

        Price price = (Price) getItem(position);
        if (price != null) {
            // The item is set before the key and text so the view formats with the current
            // instrument.
            holder.price.setSTKItem(mSTKItem);

            // The key must be set on every bind because a recycled row may last have shown the
            // other kind of price.
            if (price.isMarketPrice()) {
                holder.price.setStkItemKey("TEXT");
            } else {
                holder.price.setStkItemKey("SIMPLE_PRICE_TEXT");
            }

            holder.price.setText(price.display);
            // color_2 is used as a colour resource id.
            holder.price.setTextColor(resources.getColor(price.color_2));

            DrawDividerColor(holder, position);

            // If a price is both low and high, only the low mark shows.
            if (price.isLowPrice()) {
                holder.lowMark.setVisibility(View.VISIBLE);
            } else if (price.isHiPrice()) {
                holder.hiMark.setVisibility(View.VISIBLE);
            }

            // Precedence: a deal-price row shows its volume on the pressed background and keeps
            // its own text colour even at a limit; otherwise a limit-up or limit-down row gets
            // white text on the limit background; every other row gets the normal background.
            if (price.isDealPrice) {
                holder.volume.setText(price.volume);
                priceArea.setBackgroundColor(resources.getColor(R.color.speedorder_price_pressed));
            } else if (price.isLimitUp() || price.isLimitDown()) {
                holder.price.setTextColor(Color.WHITE);

                if (price.isLimitUp()) {

                    priceArea.setBackgroundColor(resources.getColor(R.color.limit_up_bg));
                } else {
                    priceArea.setBackgroundColor(resources.getColor(R.color.limit_down_bg));
                }
            } else {
                priceArea.setBackgroundColor(resources.getColor(R.color.speedorder_price_normal));
            }

            // A best-five row fills only the column for its side; the other column stays empty
            // from the reset.
            if (price.isBestFive) {
                if (price.bestFiveType == Price.BestFiveType.BUY) {
                    holder.best5BuyVolume.setText(price.bestVolume);
                } else if (price.bestFiveType == Price.BestFiveType.SELL) {
                    holder.best5SellVolume.setText(price.bestVolume);
                }
            }

            holder.bidCounts.setText("");
            // With bidCount 5 and bidDealCount 2 the cell reads "5(2)" in ShowOrderAndDealInfo
            // mode and "5" otherwise. A count of zero or below leaves the cell blank.
            if (price.bidCount > 0) {

                StringBuffer bidInfoBuffer = new StringBuffer();
                if (preferenceObject.quotationsDisplayMode == PriceQuotationDisplayMode.ShowOrderAndDealInfo) {
                    bidInfoBuffer.append(price.bidCount);
                    bidInfoBuffer.append("(");
                    bidInfoBuffer.append(price.bidDealCount);
                    bidInfoBuffer.append(")");
                } else {
                    bidInfoBuffer.append(price.bidCount);
                }

                String showBid = bidInfoBuffer.toString();
                holder.bidCounts.setText(showBid);
            }

            holder.askCounts.setText("");
            // Same format as the bid side: askCount 3 with askDealCount 1 gives "3(1)".
            if (price.askCount > 0) {

                StringBuffer askInfoBuffer = new StringBuffer();
                if (preferenceObject.quotationsDisplayMode == PriceQuotationDisplayMode.ShowOrderAndDealInfo) {
                    askInfoBuffer.append(price.askCount);
                    askInfoBuffer.append("(");
                    askInfoBuffer.append(price.askDealCount);
                    askInfoBuffer.append(")");
                } else {
                    askInfoBuffer.append(price.askCount);
                }
                String showAsk = askInfoBuffer.toString();
                holder.askCounts.setText(showAsk);
            }
        }

        // A position with no price, or a price marked invisible, hides its content and drops all
        // four listeners, so blank rows ignore taps. The price-area background is left as it was.
        if ((price == null) || !price.isVisible()) {
            //invisible
            holder.price.setVisibility(View.INVISIBLE);
            holder.bidCounts.setVisibility(View.INVISIBLE);
            holder.askCounts.setVisibility(View.INVISIBLE);
            holder.volume.setVisibility(View.INVISIBLE);
            holder.best5BuyVolume.setText("");
            holder.best5SellVolume.setText("");
            holder.hiMark.setVisibility(View.INVISIBLE);
            holder.lowMark.setVisibility(View.INVISIBLE);

            holder.best5BuyVolume.setOnClickListener(null);
            holder.best5SellVolume.setOnClickListener(null);
            bidView.setOnClickListener(null);
            askView.setOnClickListener(null);

        } else {
            // New listeners are made on every bind, each holding this row's Price. The buy and
            // sell best-five cells place orders, and the bid and ask frames delete them.
            holder.best5BuyVolume.setOnClickListener(new OrderClickListener(mSTKItem, price, BID_ADD));
            holder.best5SellVolume.setOnClickListener(new OrderClickListener(mSTKItem, price, ASK_ADD));

            bidView.setOnClickListener(new MyDeleteClickListener(mContext, bidView, price, BID_DELETE));
            askView.setOnClickListener(new MyDeleteClickListener(mContext, askView, price, ASK_DELETE));

        }

        holder.price.invalidate();
        return v;
    }

    /**
     * LinkedList.clone makes a shallow copy: later adds or removals on the caller's list don't
     * reach the adapter, but the Price objects are shared. No notifyDataSetChanged is called here.
     */
    public void setItems(List<Price> priceList) {

        if (priceList != null)
            mPriceList = (List<Price>) ((LinkedList<Price>) priceList).clone();
        else
            mPriceList = null;
    }

    public void setOnOrderListener(OnOrderListener listener) {
        this.mOnOrderListener = listener;
    }

    public void setSTKItem(STKItem stkItem) {
        this.mSTKItem = stkItem;
    }

    /**
     * Carries the instrument, price and type fixed at bind time. Visibility is checked again when
     * the click happens.
     */
    class OrderClickListener implements View.OnClickListener {

        Price price;
        STKItem stkItem;
        int type;

        public OrderClickListener(STKItem stkItem, Price price, int type) {
            this.stkItem = stkItem;
            this.price = price;
            this.type = type;
        }

        @Override
        public void onClick(View v) {

            if (price.isVisible() == false)
                return;

            if (mOnOrderListener != null)
                mOnOrderListener.onOrder(stkItem, price, type);

        }
    }

    /**
     * Volume is checked before visibility, so a zero-volume price shows the toast even when it is
     * invisible. onDelete receives the adapter's mSTKItem as it is at click time, not a value
     * captured at bind time.
     */
    class MyDeleteClickListener implements View.OnClickListener {
        // SUPPRESS CHECKSTYLE

        private Context context;
        private View view;
        private Price price;
        private int type;

        public MyDeleteClickListener(Context c, View v, Price p, int t) {
            this.context = c;
            this.view = v;
            this.price = p;
            this.type = t;
        }

        @Override
        public void onClick(View view) {

            // BID_DELETE reads the bid volume, and any other type reads the ask volume.
            int current_count = (type == SpeedOrderPriceAdapter.BID_DELETE) ? price.getBidVol() : price.getAskVol();

            if (current_count == 0) {
                final String orderType;
                orderType = (type == SpeedOrderPriceAdapter.BID_DELETE) ? "委買" : "委賣";
                // The toast names the price and the side, and says there is no order to delete.
                ToastUtility.showMessage(context, "價格：" + price.display + "  買賣別：" + orderType + "  目前沒有可刪除的委託資料!");
                return;
            }

            if (price.isVisible() == false) {
                return;
            } else {
                //delete
                if (mOnOrderListener != null) {
                    mOnOrderListener.onDelete(mSTKItem, price, type);
                }
            }
        }
    }

    /**
     * Splits a view into left and right bands, each 30% of the view's width, and maps a press
     * inside one band to an order type. side 0 is the bid view and side 1 is the ask view.
     */
    class MyOrderTouchListener implements View.OnTouchListener {

        Context context;
        View view;
        int width;
        int side;
        float edgeWidth;
        private TouchHandler handler;
        private boolean mInTouchRegion;
        private Price mPrice;
        private View mLeftBackground;
        private View mRightBackground;

        public MyOrderTouchListener(Context c, View v, Price price, int side) {

            this.context = c;
            this.view = v;
            // The width is read once, when the listener is built. If the view has not been laid
            // out it is 0, so edgeWidth is 0, both bands are empty and no press ever counts.
            this.width = v.getWidth();
            this.side = side;
            this.mPrice = price;

            edgeWidth = (float) (width * 0.3);
            handler = new TouchHandler(c);

            // Each side has its own pair of band backgrounds, used for the pressed highlight.
            if (side == 0) {
                //left
                mLeftBackground = v.findViewById(R.id.speedorder_listitem_buy_single_minus_background);
                mRightBackground = v.findViewById(R.id.speedorder_listitem_buy_single_add_background);
            } else {
                //right
                mLeftBackground = v.findViewById(R.id.speedorder_listitem_sell_single_add_background);
                mRightBackground = v.findViewById(R.id.speedorder_listitem_sell_single_minus_background);
            }
        }


        private int getMaskedAction(MotionEvent event) {
            return event.getAction() & MotionEvent.ACTION_MASK;
        }


        /**
         * Band of the last in-bound ACTION_DOWN: 0 for the left band, 1 for the right band. It
         * keeps its value across gestures until the next in-bound down.
         */
        private int mCurrentDownPosition;

        /**
         * Only an ACTION_DOWN updates the stored band; moves just report whether x is still in
         * either band.
         */
        private boolean inTouchOrderBound(MotionEvent event) {

            float x = event.getX();

            boolean inleft = inLeftRegion(x);
            boolean inright = inRightRegion(x);

            //in order bound
            boolean inBound = (inleft || inright);

            //to mark side
            if ((event.getActionMasked() == (MotionEvent.ACTION_DOWN)) && inBound) {
                mCurrentDownPosition = (inleft) ? 0 : 1;
            }
            return inBound;
        }

        /**
         * Shows the pressed drawable only on a down with show true, and restores the normal
         * drawable whenever show is false. Any other event leaves the background as it is.
         */
        void updateBackground(MotionEvent event, boolean show) {

            View orderBackground = (mCurrentDownPosition == 0) ? mLeftBackground : mRightBackground;

            if ((getMaskedAction(event) == (MotionEvent.ACTION_DOWN)) && show) {
                orderBackground.setBackgroundDrawable(resources.getDrawable(R.drawable.speedorder_price_add_delete_icon_pressed));
            } else if (!show) {
                orderBackground.setBackgroundDrawable(resources.getDrawable(R.drawable.speedorder_func_add_delete_bg));
            }
        }

        /**
         * For side 0 the left band means BID_DELETE and the right band BID_ADD. For side 1 the
         * left band means ASK_ADD and the right band ASK_DELETE. Any other side returns -1.
         */
        int getOrderType() {

            int type = -1;

            if (side == 0) {
                //left
                type = (mCurrentDownPosition == 0) ? BID_DELETE : BID_ADD;

            } else if (side == 1) {
                //right
                type = (mCurrentDownPosition == 0) ? ASK_ADD : ASK_DELETE;
            }

            return type;
        }

        boolean inLeftRegion(float touchX) {
            // With left 0 and width 200, edgeWidth is 60 and x must lie strictly inside (0, 60).
            return (touchX > view.getLeft()) && (touchX < view.getLeft() + edgeWidth);
        }

        boolean inRightRegion(float touchX) {
            // With left 0 and right 200, edgeWidth is 60 and x must lie strictly inside (140,
            // 200).
            return (touchX > view.getLeft()) && (touchX < view.getRight()) && (touchX > view.getRight() - edgeWidth);
        }

        /**
         * A delete with no outstanding volume is refused with a toast; for example, bid volume 10
         * with 10 dealt gives 0. Adds and deletes both go through onOrder, not onDelete.
         */
        void submitOrder() {

            int orderType = getOrderType();
            if (orderType == BID_DELETE || orderType == ASK_DELETE) {

                int now;
                int dealed;
                if (orderType == BID_DELETE) {
                    now = mPrice.getBidVol();
                    dealed = mPrice.getBidDealVol();
                } else {
                    now = mPrice.getAskVol();
                    dealed = mPrice.getAskDealVol();
                }

                if (now - dealed == 0) {
                    ToastUtility.showMessage(context, "無可供刪單的委託單資訊!");
                    return;
                }
            }

            if (mOnOrderListener != null) {
                mOnOrderListener.onOrder(mSTKItem, mPrice, orderType);
            }
        }

        /**
         * The event is copied with MotionEvent.obtain because the framework may reuse the original
         * after dispatch; the handler recycles the copy. Returning true for DOWN keeps the rest of
         * the gesture coming to this view.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Logger.debug("onTouch(" + event.getAction() + ")");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    Message msg = handler.obtainMessage(event.getAction(), MotionEvent.obtain(event));
                    handler.sendMessage(msg);
                    break;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    return true;
                default:
                    return false;
            }

        }

        /**
         * Runs on the main looper, so the copied events are handled one at a time in the order
         * they were sent.
         */
        private class TouchHandler extends Handler {

            private int mTouchSlot;
            float downX, downY;
            private Context c;

            public TouchHandler(Context context) {
                super(context.getMainLooper());

                c = context;
                // The slop is squared so it can be compared with a squared distance without a
                // square root. For example, slop 8 gives 64, and a move of (6, 6) gives 72, which
                // cancels the press.
                mTouchSlot = ViewConfiguration.get(c).getScaledTouchSlop();
                mTouchSlot *= mTouchSlot;
            }

            @Override
            public void handleMessage(Message msg) {

                int action = msg.what;
                MotionEvent event = (MotionEvent) msg.obj;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        mInTouchRegion = inTouchOrderBound(event);

                        if (mInTouchRegion) {
                            updateBackground(event, true);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getX();
                        float moveY = event.getY();
                        float deltaX = Math.abs(moveX - downX);
                        float deltaY = Math.abs(moveY - downY);
                        float distSquare = (deltaX * deltaX) + (deltaY * deltaY);
                        if (mInTouchRegion) {
                            // A press that drifts past the slop is rejected for good: the flag is
                            // re-checked only while it is still true.
                            if ((int) distSquare > mTouchSlot) {
                                Logger.debug("(FLING)");
                                //reject
                                mInTouchRegion = false;
                            } else {
                                mInTouchRegion = inTouchOrderBound(event);
                            }
                        }

                        if (!mInTouchRegion) {
                            updateBackground(event, false);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        mInTouchRegion = false;
                        updateBackground(event, false);
                        break;

                    // The background is restored first; an order is submitted only if the press
                    // stayed inside its band and within the slop.
                    case MotionEvent.ACTION_UP:
                        updateBackground(event, false);

                        if (mInTouchRegion) {
                            submitOrder();
                            mInTouchRegion = false;
                        }
                        break;

                }
                // Releases the copy that onTouch made with obtain.
                event.recycle();
            }
        }
    }
}
