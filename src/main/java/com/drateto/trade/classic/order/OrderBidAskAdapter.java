/*
 * Adapts an STKItem's best bid and ask prices into row views. Each row shows a bid side and an ask
 * side for the same position. setSTKItem rebuilds the bid and ask lists, getCount reports the
 * longer of the two, and getView fills each half and colors it through styleRow. Price taps go to
 * the optional OnPriceClickListener along with the position, the item and the side.
 */
package com.drateto.trade.classic.order;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;

import java.util.ArrayList;

/**
 * 裝載下單頁五檔資料
 */
public class OrderBidAskAdapter extends BaseAdapter implements BidAskAdapter {
	private OnPriceClickListener mOnPriceClickListener;
	private Context mContext;
	private STKItem mStkItem;
	/**
	 * This list and mBidList are replaced, not modified, each time setSTKItem runs.
	 */
	private ArrayList<BestFiveItem> mAskList; //賣 Sell
	private ArrayList<BestFiveItem> mBidList; //買 Buy

	public interface OnPriceClickListener {
		void onItemClick(View v, int position, BestFiveItem item, Type type);
	}

	/**
	 * Holds one price level. The getters show "--" in place of an empty value or one made only of
	 * zeros.
	 */
	public static class BestFiveItem {
		public String price;
		public String volume;
		public String flag;
		public boolean flagMarked;

		public BestFiveItem() {
			this("", "", "");
		}

		public BestFiveItem(String price, String volume, String flag) {
			this.price = price;
			this.volume = volume;
			// A null or empty flag leaves flagMarked false, and getFlag then returns "".
			this.flagMarked = (!TextUtils.isEmpty(flag));
			this.flag = flag;
		}

		public String getFlag() {
			String str = this.flag;
			if (!this.flagMarked) {
				str = "";
			}
			return str;
		}

		public String getPrice() {
			String str = "--";
			// The regex matches only zeros with an optional zero fraction, such as "0" or
			// "00.000", so "0.5" is still shown as it is.
			if ((!TextUtils.isEmpty(this.price)) && (!this.price.matches("^[0]+(\\.[0]+)?$"))) {
				str = this.price;
			}
			return str;
		}

		public String getVolume() {
			String str = "--";
			if ((!TextUtils.isEmpty(this.volume)) && (!this.volume.matches("^[0]+(\\.[0]+)?$"))) {
				str = this.volume;
			}
			return str;
		}
	}

	public OrderBidAskAdapter(Context context, STKItem tempSTKItem) {
		this.mContext = context;
		setSTKItem(tempSTKItem);
	}

    /**
     * Copies one side's prices and volumes into items, padded to at least DEFAULT_COUNTS. For
     * example, 3 bid prices give 5 items, and the last two have null price and volume, so they
     * show "--".
     */
    private ArrayList<BestFiveItem> asList(STKItem item, Type type) {
		ArrayList<BestFiveItem> items = new ArrayList<>();
		if ((item.buyPrice5 == null) && (item.sellPrice5 == null)) {
			return items;
		}
        int count = type == Type.Bid ? item.buyPrice5.length : item.sellPrice5.length;
        count = count < OrderBestBidAskView.DEFAULT_COUNTS ? OrderBestBidAskView.DEFAULT_COUNTS : count;
		String[] prices = new String[count];
		String[] volumes = new String[count];
        if (type == Type.Bid) {
            System.arraycopy(item.buyPrice5, 0, prices, 0, item.buyPrice5.length);
        } else {
            System.arraycopy(item.sellPrice5, 0, prices, 0, item.sellPrice5.length);
        }
        if (type == Type.Bid) {
            System.arraycopy(item.buyVolume5, 0, volumes, 0, item.buyVolume5.length);
        } else {
            System.arraycopy(item.sellVolume5, 0, volumes, 0, item.sellVolume5.length);
        }
		for (int i = 0; i < count; i++) {
			items.add(new BestFiveItem(prices[i], volumes[i], getFlag(item, prices[i])));
		}
		return items;
	}
    
    /**
     * Marks a price "H" when it equals item.hi or "L" when it equals item.low. This applies only
     * when the price, hi and low are all non-empty and non-zero. hi is checked first, so a price
     * equal to both gets "H".
     */
    private String getFlag(STKItem item, String str) {
        boolean isPriceEmpty = (!TextUtils.isEmpty(str))
                && (!str.matches("^[0]+(\\.[0]+)?$")) ? false : true;
        boolean isHiEmpty = (!TextUtils.isEmpty(item.hi))
                && (!item.hi.matches("^[0]+(\\.[0]+)?$")) ? false : true;
        boolean isLowEmpty = (!TextUtils.isEmpty(item.low))
                && (!item.low.matches("^[0]+(\\.[0]+)?$")) ? false : true;
        String flag = "";
        if ((!isPriceEmpty) && (!isHiEmpty) && (!isLowEmpty)) {
            if (str.equals(item.hi)) {
                flag = "H";
            } else if (str.equals(item.low)) {
                flag = "L";
            }
        }
        return flag;
    }
    
	public Context getContext() {
		return this.mContext;
	}

	public int getCount() {
		// A side with fewer levels is padded by getBidItem and getAskItem. For example, 5 bids and
		// 10 asks give 10 rows.
		return Math.max(this.mBidList.size(), this.mAskList.size());
	}

	public OnPriceClickListener getOnPriceClickListener() {
		return this.mOnPriceClickListener;
	}

	public STKItem getSTKItem() {
		return this.mStkItem;
	}

	public void setSTKItem(STKItem stkItem) {
        // The stored item is replaced only when the stock code changes or either item is null. A
        // null stkItem gives two empty lists, so getCount returns 0.
        boolean isNeedCreate = (stkItem == null)
                || (mStkItem == null)
                || (!mStkItem.code.equals(stkItem.code));
        if (!isNeedCreate)
        {
            mBidList = (stkItem.buyPrice5 == null) ? new ArrayList<BestFiveItem>() : asList(stkItem, Type.Bid);
            mAskList = (stkItem.sellPrice5 == null) ? new ArrayList<BestFiveItem>() : asList(stkItem, Type.Ask);
            return;
        }
        mBidList = ((stkItem == null) || (stkItem.buyPrice5 == null)) ? new ArrayList<BestFiveItem>() : asList(stkItem, Type.Bid);
        mAskList = ((stkItem == null) || (stkItem.sellPrice5 == null)) ? new ArrayList<BestFiveItem>() : asList(stkItem, Type.Ask);
        mStkItem = stkItem;
    }

	public Object getItem(int position) {
		// The returned array holds the bid item at index 0 and the ask item at index 1.
		return new BestFiveItem[]{(BestFiveItem) getBidItem(position), (BestFiveItem) getAskItem(position)};
	}

	public long getItemId(int position) {
		return position;
	}

	private String getFormattedVolume(String volume) {
		if ((this.mStkItem == null) || (TextUtils.isEmpty(volume))) {
			return "--";
		}
		// The volume is formatted using the market type of the currently stored item.
		return FinanceFormat.formatVolume(this.mContext, this.mStkItem.marketType, volume);
	}
	
    /**
     * @param position
     * @return 賣方指定位置顯示的資料
     */
    public Object getAskItem(int position) {
        // Positions past the end of the shorter side return a fresh empty item, so that half of
        // the row shows "--".
        if ((this.mAskList.isEmpty()) || (position < 0) || (position >= this.mAskList.size())) {
            return new BestFiveItem();
        }
        return this.mAskList.get(position);
    }
    
    /**
     * @param position
     * @return 買方指定位置顯示的資料
     */
    public Object getBidItem(int position) {
        if ((this.mBidList.isEmpty()) || (position < 0) || (position >= this.mBidList.size())) {
            return new BestFiveItem();
        }
        return this.mBidList.get(position);
    }
    
    /**
     * @param type
     * @param position
     * @return 買方或賣方指定位置顯示的資料
     */
    public Object getItem(Type type, int position) {
        return type == Type.Bid ? getBidItem(position) : getAskItem(position);
    }

	/**
	 * Reuses convertView when one is given, and otherwise inflates without a parent. Each call
	 * sets new click listeners that capture this position and its item, so a reused view reports
	 * its latest binding.
	 */
	public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.order_bestfive_item, null);
        }
        final BestFiveItem bid = (BestFiveItem) getBidItem(position);
        View bidItemLayout = view.findViewById(R.id.bid_item_layout);
        //買方
        ((TextView) bidItemLayout.findViewById(R.id.bid_hi_low_mark)).setText(bid.getFlag());
        TextView bidPriceTextView = (TextView) bidItemLayout.findViewById(R.id.bid_price);
        bidPriceTextView.setText(bid.getPrice());
        ((TextView) bidItemLayout.findViewById(R.id.bid_volume)).setText(getFormattedVolume(bid.getVolume()));
        styleRow(Type.Bid, position, bidItemLayout);
        
        bidPriceTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OrderBidAskAdapter.this.mOnPriceClickListener != null) {
                    OrderBidAskAdapter.this.mOnPriceClickListener.onItemClick(v, position, bid, Type.Bid);
                }
            }
        });
        
        final BestFiveItem ask = (BestFiveItem) getAskItem(position);
        View askItemLayout = view.findViewById(R.id.ask_item_layout);
        //賣方
        ((TextView) askItemLayout.findViewById(R.id.ask_hi_low_mark)).setText(ask.getFlag());
        final TextView askPriceTextView = (TextView) askItemLayout.findViewById(R.id.ask_price);
        askPriceTextView.setText(ask.getPrice());
        ((TextView) askItemLayout.findViewById(R.id.ask_volume)).setText(getFormattedVolume(ask.getVolume()));
        styleRow(Type.Ask, position, askItemLayout);
        
        askPriceTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (OrderBidAskAdapter.this.mOnPriceClickListener != null) {
                    OrderBidAskAdapter.this.mOnPriceClickListener.onItemClick(v, position, ask, Type.Ask);
                }
            }
        });
        return view;
    }

    protected void styleRow(Type type, int position, View view) {
        String priceString = "";

        BestFiveItem item = (type == Type.Bid ? (BestFiveItem) getBidItem(position) : (BestFiveItem) getAskItem(position));
        // The raw price is used here, not getPrice, so a missing price falls into the white branch
        // below.
        priceString = item.price;
        
        TextView priceTextView = (TextView) view.findViewById(type == Type.Bid ? R.id.bid_price : R.id.ask_price);
        TextView volumeTextView = (TextView) view.findViewById(type == Type.Bid ? R.id.bid_volume : R.id.ask_volume);
        TextView flagTextView = (TextView) view.findViewById(type == Type.Bid ? R.id.bid_hi_low_mark : R.id.ask_hi_low_mark);
        
        // Prices above yClose are red, prices equal to it are yellow and prices below it are
        // green. For example, with yClose "50.0", "50.5" is red. The deal price gets a dark gray
        // background, and the flag text is red at hi and green at low.
        if(!TextUtils.isEmpty(priceString) && !priceString.equals("0"))
        {
            float priceFloat = Float.parseFloat(priceString);
            float yclose_priceFloat = Float.parseFloat(this.mStkItem.yClose);
            if (priceFloat - yclose_priceFloat > 0.0F) {
                priceTextView.setTextColor(Color.RED);
            } else if (priceFloat - yclose_priceFloat == 0.0F) {
                priceTextView.setTextColor(Color.YELLOW);
            } else {
                priceTextView.setTextColor(Color.GREEN);
            }
            if (this.mStkItem.deal.equals(priceString)) {
                priceTextView.setBackgroundColor(Color.DKGRAY);
            } else {
                priceTextView.setBackgroundResource(android.R.color.background_dark);
            }
            if (priceString.equals(this.mStkItem.hi)) {
                flagTextView.setTextColor(Color.RED);
            } else if (priceString.equals(this.mStkItem.low)) {
                flagTextView.setTextColor(Color.GREEN);
            } else {
                flagTextView.setTextColor(Color.WHITE);
            }
            
        }
        else
        {
            // Empty or "0" prices have their price, volume and flag text reset to white.
            volumeTextView.setTextColor(Color.WHITE);
            priceTextView.setTextColor(Color.WHITE);
            flagTextView.setTextColor(Color.WHITE);
        }
    }

	public void setOnPriceClickListener(OnPriceClickListener listener) {
		this.mOnPriceClickListener = listener;
	}
}
