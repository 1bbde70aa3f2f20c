/*
 * Shows one quote item in a TV-style layout: the deal price, the change with its percent, the best
 * buy and sell prices with volumes, an up/down arrow, and an underline that flashes briefly on
 * each push. onCreate takes the item list from composite data or from the arguments and picks the
 * item at mPosition. onCreateView inflates the layout, finds the views and calls initView, which
 * sizes them from the screen size and then binds them through setDefaultVal. pushStock,
 * refreshData and onNetworkStatus only post messages, so all view work runs in the handler, whose
 * updateData caches deal, upDn, range, yclose and symbol for the colour and icon helpers.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class TVQuotesPriceFrame extends BaseFragment
{
	private final String TAG = "TVQuotesPriceFrame";
	private final boolean DEBUG = false;

	/**
	 * Item currently shown; replaced by pushStock and setSTKItem, and left null when the item list
	 * is empty.
	 */
	private STKItem stkItem;
	private ArrayList<STKItem> stkItems;
	private Bundle mItemPositionTable;
	private int mPosition;
	private int mTotalStkCount = 0;
	/**
	 * Cached from the last successful updateData and read by updateBackgroundColorAndIcon and
	 * updateEmptyValColor, so both helpers use the same snapshot.
	 */
	private String deal = "", upDn = "", range = "", yclose = "";
	private String symbol = "";
	private String[] strUpDn;
	/**
	 * Root of the inflated layout; it stays null until onCreateView runs, which is why
	 * setDefaultVal and showNoItemAlert check it first.
	 */
	private View layout_2;

	private DratetoTextView quotePrice;
	private TextView upDnPrice;
	private DratetoTextView buyTitle;
	private DratetoTextView buyPrice;
	private DratetoTextView buyCount;
	private DratetoTextView sellTitle;
	private DratetoTextView sellPrice;
	private DratetoTextView sellCount;

	private ImageView imgUpDn;

	private String gid;

	private View flashLine;
	/**
	 * Base text size read from resources; the title, bid, ask and change texts use a quarter of it
	 * through integer division, so 40 gives 10 and 42 also gives 10.
	 */
	private int quotePriceFontSize;

	/**
	 * Screen size in pixels, captured in onCreateView before initView, which scales every block
	 * from these two numbers.
	 */
	private int mWidth;
	private int mHeight;
	private RelativeLayout upAllView, uplayout, right_layout, under_layout, underAllView, buy_count_layout, sell_count_layout, 
	tv_buy_count_layout,tv_buy_txt_layout,tv_sell_count_layout,tv_sell_txt_layout;
	
	private final int HANDLER_PUSH_DATA = 0;
	private final int HANDLER_UPDATE_DATA = 1;
	private final int HANDLER_NETWORK_STATUS_CHANGE = 2;
	private final int HANDLER_SET_LAYOUT = 3;

	/**
	 * Every view change goes through this callback, so callers that only post messages never touch
	 * the views directly; the network and layout codes both rebuild sizes and defaults.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_PUSH_DATA:
					// The flash is started before the data update so that each push is marked even
					// when the displayed values do not change.
					flashUnderLine(flashLine);
					updateData(true);
					return true;
				case HANDLER_UPDATE_DATA:
					updateData();
					return true;
				case HANDLER_NETWORK_STATUS_CHANGE:
					initView();
					return true;
				case HANDLER_SET_LAYOUT:
					initView();
					return true;
			}
			return false;
		}
	});

	/**
	 * Hides the view it holds when run; flashUnderLine schedules it after making the line visible.
	 */
	private class dismissUnderline implements Runnable
	{
		View view;

		public dismissUnderline(View view)
		{
			this.view = view;
		}

		@Override
		public void run()
		{
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each call posts its own hide after 800 ms, so with pushes at 0 ms and 500 ms the line is
	 * hidden at 800 ms by the first runnable, not at 1300 ms.
	 */
	private void flashUnderLine(View view)
	{
		view.setVisibility(View.VISIBLE);
		view.postDelayed(new dismissUnderline(view), 800);
	}

	/**
	 * Only makes the arrow visible; updateBackgroundColorAndIcon later picks its image or hides it
	 * again.
	 */
	private void hideNoItemAlert()
	{
		imgUpDn.setVisibility(View.VISIBLE);
	}

	/**
	 * Scales a reference design of 1280 by 768 to the screen, using a 403-wide, 192-high block
	 * when AppInfo.isAtMain is true and a 489-wide, 218-high block otherwise; multiplication comes
	 * before division so integer rounding loses little.
	 */
	private void initView()
	{
		if (AppInfo.isAtMain) {
			// upAllView
			ViewGroup.LayoutParams upAllViewParam = upAllView.getLayoutParams();
			upAllViewParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// For mHeight 1080: 192*1080/768 = 270, then /3 = 90 and *2 = 180 pixels for the top
			// block.
			upAllViewParam.height = 192 * mHeight / 768 / 3 * 2;
			upAllView.setLayoutParams(upAllViewParam);
			// upLayout
			ViewGroup.LayoutParams upParam = uplayout.getLayoutParams();
			// For mWidth 1920: 403*1920/1280 = 604 (rounded down), /3 = 201 and *2 = 402 pixels.
			upParam.width = 403 * mWidth / 1280 / 3 * 2;
			upParam.height = 192 * mHeight / 768 * 21 / 50;
			uplayout.setLayoutParams(upParam);
			// right_layout
			ViewGroup.LayoutParams rightParam = right_layout.getLayoutParams();
			// Same 604 base gives 604*21/250 = 50 pixels for the right column.
			rightParam.width = 403 * mWidth / 1280 * 21 / 250;
			rightParam.height = 192 * mHeight / 768 * 21 / 50;
			right_layout.setLayoutParams(rightParam);
			// under_layout
			ViewGroup.LayoutParams underParam = under_layout.getLayoutParams();
			underParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			underParam.height = 192 * mHeight / 768 * 9 / 50;
			under_layout.setLayoutParams(underParam);
			// underAllView
			ViewGroup.LayoutParams underAllViewParam = underAllView.getLayoutParams();
			underAllViewParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Ten quarters of the base height, so 270 becomes 675 pixels, much taller than the top
			// block.
			underAllViewParam.height = 192 * mHeight / 768 * 10 / 4;
			underAllView.setLayoutParams(underAllViewParam);
			// buy_count_layout 
			ViewGroup.LayoutParams allBuyParam = buy_count_layout.getLayoutParams();
			// Buy and sell groups each take half the block width, and the price cells below take a
			// quarter.
			allBuyParam.width = 403 * mWidth / 1280 / 2;
			allBuyParam.height = 192 * mHeight / 768 * 2 / 5;
			buy_count_layout.setLayoutParams(allBuyParam);
			// tv_buy_count_layout
			ViewGroup.LayoutParams buyCountParam = tv_buy_count_layout.getLayoutParams();
			buyCountParam.width = 403 * mWidth / 1280 / 2;
			buyCountParam.height = 192 * mHeight / 768 / 5;
			tv_buy_count_layout.setLayoutParams(buyCountParam);
			// tv_buy_txt_layout
			ViewGroup.LayoutParams buyTxtParam = tv_buy_txt_layout.getLayoutParams();
			buyTxtParam.width = 403 * mWidth / 1280 / 2;
			buyTxtParam.height = 192 * mHeight / 768 / 5;
			tv_buy_txt_layout.setLayoutParams(buyTxtParam);
			// sell_count_layout 
			ViewGroup.LayoutParams allSellParam = sell_count_layout.getLayoutParams();
			allSellParam.width = 403 * mWidth / 1280 / 2;
			allSellParam.height = 192 * mHeight / 768 * 2 / 5;
			sell_count_layout.setLayoutParams(allSellParam);
			// tv_sell_count_layout
			ViewGroup.LayoutParams sellCountParam = tv_sell_count_layout.getLayoutParams();
			sellCountParam.width = 403 * mWidth / 1280 / 2;
			sellCountParam.height = 192 * mHeight / 768 / 5;
			tv_sell_count_layout.setLayoutParams(sellCountParam);
			// tv_sell_txt_layout
			ViewGroup.LayoutParams sellTxtParam = tv_sell_txt_layout.getLayoutParams();
			sellTxtParam.width = 403 * mWidth / 1280 / 2;
			sellTxtParam.height = 192 * mHeight / 768 / 5;
			tv_sell_txt_layout.setLayoutParams(sellTxtParam);
			// buyPrice
			ViewGroup.LayoutParams buyPriceParam = buyPrice.getLayoutParams();
			buyPriceParam.width = 403 * mWidth / 1280 / 4;
			buyPriceParam.height = 192 * mHeight / 768 / 5;
			buyPrice.setLayoutParams(buyPriceParam);
			// sellPrice
			ViewGroup.LayoutParams sellPriceParam = sellPrice.getLayoutParams();
			sellPriceParam.width = 403 * mWidth / 1280 / 4;
			sellPriceParam.height = 192 * mHeight / 768 / 5;
			sellPrice.setLayoutParams(sellPriceParam);
			
		} else {
			// upAllView
			ViewGroup.LayoutParams upAllViewParam = upAllView.getLayoutParams();
			upAllViewParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			upAllViewParam.height = 218 * mHeight / 768 / 3 * 2;
			upAllView.setLayoutParams(upAllViewParam);
			// upLayout
			ViewGroup.LayoutParams upParam = uplayout.getLayoutParams();
			upParam.width = 489 * mWidth / 1280 / 3 * 2;
			upParam.height = 218 * mHeight / 768 * 21 / 50;
			uplayout.setLayoutParams(upParam);
			// right_layout
			ViewGroup.LayoutParams rightParam = right_layout.getLayoutParams();
			rightParam.width = 489 * mWidth / 1280 * 21 / 250;
			rightParam.height = 218 * mHeight / 768 * 21 / 50;
			right_layout.setLayoutParams(rightParam);
			// under_layout
			ViewGroup.LayoutParams underParam = under_layout.getLayoutParams();
			underParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			underParam.height = 218 * mHeight / 768 * 9 / 50;
			under_layout.setLayoutParams(underParam);
			// underAllView
			ViewGroup.LayoutParams underAllViewParam = underAllView.getLayoutParams();
			underAllViewParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			underAllViewParam.height = 218 * mHeight / 768 * 10 / 4;
			underAllView.setLayoutParams(underAllViewParam);
			// buy_count_layout 
			ViewGroup.LayoutParams allBuyParam = buy_count_layout.getLayoutParams();
			allBuyParam.width = 489 * mWidth / 1280 / 2;
			allBuyParam.height = 218 * mHeight / 768 * 2 / 5;
			buy_count_layout.setLayoutParams(allBuyParam);
			// tv_buy_count_layout
			ViewGroup.LayoutParams buyCountParam = tv_buy_count_layout.getLayoutParams();
			buyCountParam.width = 489 * mWidth / 1280 / 2;
			buyCountParam.height = 218 * mHeight / 768 / 5;
			tv_buy_count_layout.setLayoutParams(buyCountParam);
			// tv_buy_txt_layout
			ViewGroup.LayoutParams buyTxtParam = tv_buy_txt_layout.getLayoutParams();
			buyTxtParam.width = 489 * mWidth / 1280 / 2;
			buyTxtParam.height = 218 * mHeight / 768 / 5;
			tv_buy_txt_layout.setLayoutParams(buyTxtParam);
			// sell_count_layout 
			ViewGroup.LayoutParams allSellParam = sell_count_layout.getLayoutParams();
			allSellParam.width = 489 * mWidth / 1280 / 2;
			allSellParam.height = 218 * mHeight / 768 * 2 / 5;
			sell_count_layout.setLayoutParams(allSellParam);
			// tv_sell_count_layout
			ViewGroup.LayoutParams sellCountParam = tv_sell_count_layout.getLayoutParams();
			sellCountParam.width = 489 * mWidth / 1280 / 2;
			sellCountParam.height = 218 * mHeight / 768 / 5;
			tv_sell_count_layout.setLayoutParams(sellCountParam);
			// tv_sell_txt_layout
			ViewGroup.LayoutParams sellTxtParam = tv_sell_txt_layout.getLayoutParams();
			sellTxtParam.width = 489 * mWidth / 1280 / 2;
			sellTxtParam.height = 218 * mHeight / 768 / 5;
			tv_sell_txt_layout.setLayoutParams(sellTxtParam);
			// buyPrice
			ViewGroup.LayoutParams buyPriceParam = buyPrice.getLayoutParams();
			buyPriceParam.width = 489 * mWidth / 1280 / 4;
			buyPriceParam.height = 218 * mHeight / 768 / 5;
			buyPrice.setLayoutParams(buyPriceParam);
			// sellPrice
			ViewGroup.LayoutParams sellPriceParam = sellPrice.getLayoutParams();
			sellPriceParam.width = 489 * mWidth / 1280 / 4;
			sellPriceParam.height = 218 * mHeight / 768 / 5;
			sellPrice.setLayoutParams(sellPriceParam);
		}
		
		// Runs after every resize so views are rebound to the item; it does nothing while stkItem
		// is null.
		setDefaultVal();
	}

	private void loadRes()
	{
		quotePriceFontSize = Utility.getResInteger(activity, R.integer.quote_price_frame_font_size);
	}

	/**
	 * Binds each price view to a field key of stkItem, sets margins, sizes and gravity, resets the
	 * change text to "--(--%)" in the Z13 skin colour and hides the arrow; it needs both the
	 * layout and an item.
	 */
	private void setDefaultVal()
	{
		if (layout_2 == null || stkItem == null)
			return;

		quotePrice.setStkItemKey("DEAL");
		quotePrice.setSTKItem(stkItem);
		quotePrice.setTextMargin((int) UICalculator.getRatioWidth(context, 5));
		quotePrice.setTextSize(UICalculator.getRatioWidth(context, quotePriceFontSize));
		quotePrice.setGravity(Gravity.CENTER);
		quotePrice.invalidate();

		// The size argument matches the one used for the change text in updateData.
		UICalculator.setAutoText(upDnPrice, "--(--%)", (int) UICalculator.getWidth(context) / 3,
				UICalculator.getRatioWidth(context, quotePriceFontSize / 4));
		upDnPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		upDnPrice.setBackgroundColor(0x00000000);

		// Titles come from message properties, so they change with the loaded message file and not
		// with the item.
		buyTitle.setGravity(Gravity.LEFT);
		buyTitle.setText(messageProperties.getProperty("TV_QUOTE_PRICE_FRAME_BUY_TITLE"));
		buyTitle.setTextColor(Color.WHITE);
		buyTitle.setTextMargin(0);
		buyTitle.setTextSize(UICalculator.getRatioWidth(context, quotePriceFontSize / 4));
		buyTitle.invalidate();

		buyPrice.setStkItemKey("BUY");
		buyPrice.setSTKItem(stkItem);
		buyPrice.setTextMargin((int) UICalculator.getRatioWidth(context, 2));
		buyPrice.setTextSize(UICalculator.getRatioWidth(context, quotePriceFontSize / 4));
		buyPrice.invalidate();

		buyCount.setStkItemKey("CB_VOLUME");
		buyCount.setGravity(Gravity.LEFT);
		buyCount.setSTKItem(stkItem);
		buyCount.setTextMargin((int) UICalculator.getRatioWidth(context, 2));
		buyCount.setTextSize(UICalculator.getRatioWidth(context, quotePriceFontSize / 4));
		buyCount.invalidate();

		sellTitle.setGravity(Gravity.LEFT);
		sellTitle.setText(messageProperties.getProperty("TV_QUOTE_PRICE_FRAME_SELL_TITLE"));
		sellTitle.setTextColor(Color.WHITE);
		sellTitle.setTextMargin(0);
		sellTitle.setTextSize(UICalculator.getRatioWidth(context, quotePriceFontSize / 4));
		sellTitle.invalidate();

		sellPrice.setStkItemKey("SELL");
		sellPrice.setSTKItem(stkItem);
		sellPrice.setTextMargin((int) UICalculator.getRatioWidth(context, 2));
		sellPrice.setTextSize(UICalculator.getRatioWidth(context, quotePriceFontSize / 4));
		sellPrice.invalidate();

		sellCount.setStkItemKey("CS_VOLUME");
		sellCount.setGravity(Gravity.LEFT);
		sellCount.setSTKItem(stkItem);
		sellCount.setTextMargin((int) UICalculator.getRatioWidth(context, 2));
		sellCount.setTextSize(UICalculator.getRatioWidth(context, quotePriceFontSize / 4));
		sellCount.invalidate();

		// The arrow stays hidden until an update compares the deal with the previous close.
		imgUpDn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called only from the error path of updateData with a non-null item; it switches the quote
	 * view's detail-top mode depending on classes and productStatus.
	 */
	private void showNoItemAlert()
	{
		if (layout_2 == null)
			return;
		imgUpDn.setVisibility(View.INVISIBLE);

		// A null or "0" classes value turns the mode off before productStatus is looked at.
		if (stkItem.classes == null || stkItem.classes.equals("0"))
		{
			quotePrice.setIsStockDetailTopQuoteFrame(false);
		} else if (stkItem.productStatus != null && !stkItem.productStatus.equals(""))
		{

			long productStatus = 0;
			try
			{
				productStatus = Long.parseLong(stkItem.productStatus);
			} catch (Exception e)
			{
				// unparsable status is treated as 0
			}
			// The mode is turned on only for a positive status with bits 0x80, 0x100 and 0x200 all
			// clear: 64 turns it on, 128 or 384 leave the previous setting as it was.
			if (productStatus > 0 && (productStatus & 0x80l) <= 0 && (productStatus & 0x100l) <= 0 && (productStatus & 0x200) <= 0)
			{
				quotePrice.setIsStockDetailTopQuoteFrame(true);
			}
		} else
		{
			quotePrice.setIsStockDetailTopQuoteFrame(true);
		}
	}

	/**
	 * Picks the arrow from deal against yclose: "101.5" over "100" shows the up image, "99" shows
	 * the down image, and equal values keep the arrow's image and visibility. In the first branch
	 * both strings must parse as floats.
	 */
	private void updateBackgroundColorAndIcon()
	{
		if (deal != null && !deal.equals("") && !deal.equals("--") && !deal.equals("0")){
			if (Float.parseFloat(deal) > Float.parseFloat(yclose)) {
				imgUpDn.setImageResource(R.drawable.tv_right_up);
				imgUpDn.setVisibility(View.VISIBLE);
			} else if (Float.parseFloat(deal) != Float.parseFloat(yclose) && !deal.equals("0")
					&& !deal.equals("--")) {
				imgUpDn.setImageResource(R.drawable.tv_right_down);
				imgUpDn.setVisibility(View.VISIBLE);
			}

			imgUpDn.invalidate();
		} else if (deal != null && !deal.equals("0") && !deal.equals("")) {
			if (!deal.equals("--") && Float.parseFloat(deal) != Float.parseFloat(yclose)) {
				if (Float.parseFloat(deal) > Float.parseFloat(yclose)) {
					imgUpDn.setImageResource(R.drawable.tv_right_up);
					imgUpDn.setVisibility(View.VISIBLE);
				} else {
					imgUpDn.setImageResource(R.drawable.tv_right_down);
					imgUpDn.setVisibility(View.VISIBLE);
				}
			}
			imgUpDn.invalidate();
		} else {
			imgUpDn.setVisibility(View.INVISIBLE);
			imgUpDn.invalidate();
		}
		// 回傳999999 => 清空畫面
		if (stkItem != null && stkItem.resumeDealDataTime != null && stkItem.resumeDealDataTime.equals("999999"))
		{
			setDefaultVal();
			return;
		}

		// A "--" quote hides the arrow whatever the comparison chose.
		if (quotePrice.getText().toString().equals("--"))
		{
			imgUpDn.setVisibility(View.INVISIBLE);
		}
	}

	private void updateData()
	{
		updateData(false);
	}

	/**
	 * Gives any value containing "--" the Z13 skin colour and otherwise colours the change text
	 * from the previous close and deal. It inspects the texts written above, so it must run after
	 * them.
	 */
	private void updateEmptyValColor()
	{
		// Because updateData maps a range of "0" to "--", a change such as "1.5(--)" is replaced
		// as a whole by "--(--%)".
		if (upDnPrice.getText().toString().indexOf("--") > -1)
		{
			upDnPrice.setText("--(--%)");
		} else
		{
			upDnPrice.setTextColor(STKItemUtility.getFinanceColor(yclose, deal));
		}

		if (buyPrice.getText().toString().indexOf("--") > -1)
		{
			buyPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}

		if (sellPrice.getText().toString().indexOf("--") > -1)
		{
			sellPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}

		if (quotePrice.getText().toString().indexOf("--") > -1)
		{
			quotePrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}

		// Checked again after the rewrite above, so the normalized text also gets the Z13 colour.
		if (upDnPrice.getText().toString().indexOf("--") > -1)
		{
			upDnPrice.setTextColor(SkinUtility.getColor(SkinKey.Z13));
		}
	}

	@Override
	protected void onNetworkStatus(NetworkStatus status)
	{
		super.onNetworkStatus(status);

		// Reacts only when the server serving this item's code reports status 0, and only once an
		// item is set.
		if (stkItem != null && status.serverName.equals(PublishTelegram.getInstance().getServerName(stkItem.code, true)) && status.status == 0)
		{
			this.handler.sendEmptyMessage(HANDLER_NETWORK_STATUS_CHANGE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		// Composite data, when present, wins over the fragment arguments and also supplies the
		// starting position.
		if (Utility.getCompositeData() != null)
		{
			Bundle bundle = Utility.getCompositeData();
			stkItems = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
			mItemPositionTable = bundle.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);
			mPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
		} else
		{
			// Without composite data the item list must come from the "stkItem" argument, and the
			// display starts at the first item.
			stkItems = (ArrayList<STKItem>) getArguments().getSerializable("stkItem");
			mPosition = 0;
		}

		strUpDn = new String[3];
		strUpDn[0] = context.getString(R.string.TriangleUp);
		strUpDn[1] = context.getString(R.string.Circle);
		strUpDn[2] = context.getString(R.string.TriangleDown);

		messageProperties = CommonUtility.getMessageProperties(context);
		configProperties = CommonUtility.getConfigProperties(context);

		// stkItems must not be null here; mPosition must lie inside the list when the list is not
		// empty.
		mTotalStkCount = stkItems.size();

		if (stkItems.size() > 0){

			stkItem = stkItems.get(mPosition);

		}
		
		// The key joins the product ID and the unique ID, so each pair keeps its own stored value.
		gid = DBUtility.loadData(context,"GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

		// Needs activity, so it runs after super.onCreate.
		loadRes();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layout_2 = inflater.inflate(R.layout.quotes_tv_item, container, false);
        
        layout_2.setBackgroundColor(0xff202020);

		// Must be read before initView, which divides these sizes to size the blocks.
		mWidth = (int) UICalculator.getWidth(context);
		mHeight = (int) UICalculator.getHeight(context);

		upAllView = (RelativeLayout) layout_2.findViewById(R.id.upAllView);
		uplayout = (RelativeLayout) layout_2.findViewById(R.id.up_layout);
		right_layout = (RelativeLayout) layout_2.findViewById(R.id.right_layout);
		under_layout = (RelativeLayout) layout_2.findViewById(R.id.under_layout);
		underAllView = (RelativeLayout) layout_2.findViewById(R.id.underAllView);
		buy_count_layout = (RelativeLayout) layout_2.findViewById(R.id.buy_count_layout);
		tv_buy_count_layout = (RelativeLayout) layout_2.findViewById(R.id.tv_buy_count_layout);
		tv_buy_txt_layout = (RelativeLayout) layout_2.findViewById(R.id.tv_buy_txt_layout);
		sell_count_layout = (RelativeLayout) layout_2.findViewById(R.id.sell_count_layout);
		tv_sell_count_layout = (RelativeLayout) layout_2.findViewById(R.id.tv_sell_count_layout);
		tv_sell_txt_layout = (RelativeLayout) layout_2.findViewById(R.id.tv_sell_txt_layout);
		
        
		quotePrice = (DratetoTextView) layout_2.findViewById(R.id.tv_quotePrice);
		upDnPrice = (TextView) layout_2.findViewById(R.id.tv_upDnPrice);
		buyTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_buy_txt);
		buyPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_buy_price);
		buyCount = (DratetoTextView) layout_2.findViewById(R.id.tv_buy_count);
		sellTitle = (DratetoTextView) layout_2.findViewById(R.id.tv_sell_txt);
		sellPrice = (DratetoTextView) layout_2.findViewById(R.id.tv_sell_price);
		sellCount = (DratetoTextView) layout_2.findViewById(R.id.tv_sell_count);

		imgUpDn = (ImageView) layout_2.findViewById(R.id.imgUpDn);
		flashLine = layout_2.findViewById(R.id.tv_quotePrice_under_line);
		// The params object is changed in place before the view is first laid out, giving the
		// flash line a fixed 3-pixel height.
		ViewGroup.LayoutParams param = flashLine.getLayoutParams();
		param.height = 3;

		// Runs only after all views are found, because it resizes and binds each of them.
		initView();
		return layout_2;
    }

	@Override
	public void pushStock(STKItem oriItem, STKItem newItem)
	{
		// Only the original item is kept; the handler then flashes the underline and redraws from
		// it.
		stkItem = oriItem;
		Message msg = Message.obtain(handler, HANDLER_PUSH_DATA);
		msg.sendToTarget();
	}

	@Override
	public void refreshData()
	{
		this.handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
	}

	/**
	 * Only stores the item; nothing is redrawn until the next refresh or push.
	 */
	@Override
	public void setSTKItem(STKItem stkItem)
	{
		this.stkItem = stkItem;
	}

	/**
	 * Either shows the error state or caches the item's fields, rebinds every price view, writes
	 * the change text and then colours it and sets the arrow. The flag is passed through from the
	 * handler.
	 */
	private void updateData(boolean update)
	{

		// This branch also runs when stkItem is null, in which case upDn is shown unformatted;
		// upDn and symbol still hold the values from the previous successful update.
		if (stkItem == null || stkItem.error != null)
		{
			imgUpDn.setVisibility(View.INVISIBLE);
			upDnPrice.setTextColor(Color.YELLOW);
			// The percent is forced to "--%", so an upDn of "1.2" is shown as "1.2(--%)" in
			// yellow.
			range = "--%";
			UICalculator.setAutoText(upDnPrice, symbol + (stkItem == null ? upDn : FinanceFormat.formatPrice(stkItem.marketType, upDn)) + "(" + range
							+ ")", (int) (UICalculator.getWidth(context) / 2)
					- (int) UICalculator.getRatioWidth(context, 40), UICalculator.getRatioWidth(context, quotePriceFontSize / 4));

			updateBackgroundColorAndIcon();

			quotePrice.setSTKItem(stkItem);
			quotePrice.invalidate();

			buyPrice.setSTKItem(stkItem);
			buyPrice.invalidate();

			sellPrice.setSTKItem(stkItem);
			sellPrice.invalidate();

			// The no-item handling runs only for an item that carries an error, not for a null
			// item.
			if (stkItem != null && stkItem.error != null)
			{
				showNoItemAlert();
			}

			return;
		}

		// The arrow is made visible first, and updateBackgroundColorAndIcon may then hide it or
		// change its image.
		hideNoItemAlert();

		deal = stkItem.deal;
		upDn = stkItem.upDnPrice;
		range = stkItem.range;
		// A zero range is written as "--", which updateEmptyValColor later turns into "--(--%)".
		if (range.equals("0")) range = "--";

		yclose = stkItem.yClose;

		symbol = stkItem.upDnFlag;
		// "+" and "*" map to plus, "-" and "/" to minus, and "=" to empty.
		if (symbol.equals("+") || symbol.equals("*")) symbol = "+";
		else if (symbol.equals("-") || symbol.equals("/")) symbol = "-";
		else if (symbol.equals("=")) symbol = "" ;// = 換成 空
		// the sign is never shown
		symbol = "";
		
		// The normal path always turns detail-top mode off, undoing anything showNoItemAlert set
		// on an earlier error.
		quotePrice.setIsStockDetailTopQuoteFrame(false);
		quotePrice.setSTKItem(stkItem);
		quotePrice.invalidate();

		buyPrice.setSTKItem(stkItem);
		buyPrice.invalidate();

		buyCount.setSTKItem(stkItem);
		buyCount.invalidate();

		sellPrice.setSTKItem(stkItem);
		sellPrice.invalidate();

		sellCount.setSTKItem(stkItem);
		sellCount.invalidate();

		// The width is a third of the screen minus twice the scaled third of the font size; for a
		// font size of 40 that subtracts two times getRatioWidth of 13.
		UICalculator.setAutoText(upDnPrice,
				symbol + FinanceFormat.formatPrice(stkItem.marketType, upDn) + "(" + range + ")",
				(int) (UICalculator.getWidth(context) / 3) - (int) UICalculator.getRatioWidth(context, quotePriceFontSize / 3) * 2,
				UICalculator.getRatioWidth(context, quotePriceFontSize / 4));

		// Colours are set before the arrow logic, and both use the deal and yclose cached just
		// above.
		updateEmptyValColor();

		updateBackgroundColorAndIcon();
	}

}
