package com.drateto.widget;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DiagramNC extends View
{
	public enum VolumeType
	{
		VOLUME_IN,
		VOLUME_OUT;
	}

	public enum PriceType
	{
		PRICE_HIGH_LOW,
		PRICE_UP_DOWN;
	}

	public enum OddViewType
	{
		ODD_FULL,
		ODD_SMALL;
	}

	public static boolean DEBUG = false;

	private final int extend_text_color = 0xffd8d8d8, frameColor = 0xff343434, bgColor = 0xff040505;
	private int extend_center_color = 0xffffff00, extend_up_color = 0xffff0000, extend_down_color = 0xff00ff00;
	private final String TAG = "DiagramNC";
	private final DashPathEffect dashPath = new DashPathEffect(new float[] {2, 2}, 0);

	private float textSize = 12.0f;
	private float padding = 5.0f;

	private STKItem stk;
	private NCData ncData, ncData2; // 委比資料

	private VolumeType volumeType;
	private PriceType priceType;
	private OnSingleClick onSingleClick;
	private OnDoubleClick onDoubleClick;
	private OnLongClick onLongClick;
	private OnViewMove onViewMove;
	private OddViewType oddViewType;


	private int timeTextColor; // 設定時間顯示顏色
	private BigDecimal hi, low, yClose, open, up, down, deal;// 由設定stk更新的顯示用參數值
	private BigDecimal hi2, low2;

	private BigDecimal TempScale;// 解析價格用的暫存值
	private long volumeUnit; // 委量單位
	private String volumeUnitText; // 委量單位文字

	private BigDecimal zero = BigDecimal.valueOf(0);
	private BigDecimal one = BigDecimal.valueOf(1);
	private BigDecimal two = BigDecimal.valueOf(2);
	private BigDecimal dot = BigDecimal.valueOf(0.1);
	private BigDecimal hundred = BigDecimal.valueOf(100);

	private int mpadding = 2; // 錐子外加的padding(以時間欄底部為基準)

	private int mQueryPriceLineIndex; // 目前被選取的委比
	/**
	 * -1 means no distance has been measured yet.
	 */
	float minQueryPriceLineDistance = -1;

	private boolean mIsMove, mIsOpenPriceLine; // mIsMove 是否移動中 , mIsOpenPriceLine是否已標記委比
	private boolean mQueryPriceLineIsSubLine = false;// 被選取的是否是被襯托的委比
	private float mQueryPriceLineIndexY; // 選定委比時 y軸焦點

	private BigDecimal maxSpread;
	private BigDecimal minSpread;
	private BigDecimal maxSpreadShow;
	private BigDecimal minSpreadShow;

	private String mEmptyText = "";
	private float mEmptyTextSize = 16;

	private int textPadding = 5; // 文字離邊緣的距離

	private float textThickness = 1.0f; // 線的寬度
	// 設定委比外框
	private boolean isShowMaxMin = false;
	private boolean isShowPrice = true;
	private boolean isShowRange = false;
	private float rangeDistance = 0.0f;

	private Vertex priceLineBox = new Vertex();
	private Vertex prepriceLineBox = new Vertex();

	private boolean CanChange = true; // 是否可偵測滑動的事件
	private float FingerdownX = 0, FingermoveX = 0;
	private float limitValue = 20; // 移動範圍
	
	private boolean misDrawClassical = false;
	private boolean isOddView = false; // 是否為零股
	private boolean isShowOddViewMainDeal = false; // 是否顯示零股主成交
	private boolean isShowSpread = false;// 是否要顯示回補
	private float spreadDistance = 0.0f;// 回補的線距離
	
	private int scale;// 數值 資料顯示的精確位數
	
	/**
	 * Modes for the multi up/down count view; the normal DiagramNC uses MULTI_UP_DOWN_TYPE_NORMAL.
	 */
	private final int MULTI_UP_DOWN_TYPE_NORMAL = 0;
	private final int MULTI_UP_DOWN_TYPE_UP = 1;
	private final int MULTI_UP_DOWN_TYPE_DOWN = 2;
	
	private int priceRangeCount = 1;
	private boolean isNormalDiagramNC = true;	//正常DiagramNC預設true, 多漲跌家數用的

	public void setItem(STKItem item)
	{
		if (item == null || item.marketType == null)
			return;

		// 清除
		if (this.stk == null || !this.stk.code.equals(item.code))
		{
			maxSpread = new BigDecimal("0");
			minSpread = new BigDecimal("0");
			maxSpreadShow = new BigDecimal("0");
			minSpreadShow = new BigDecimal("0");
			// -1 marks that no price line is selected.
			mQueryPriceLineIndex = -1;
			mQueryPriceLineIndexY = -1;
		}
		this.stk = item;

		// Any new item forces the display values to be recalculated before the next draw.
		hasCalculateValue = false;
		scale = 0;

		// For markets "01", "02" and "06", a missing or "0" previous close becomes zero here
		// instead of going through price formatting.
		if ((item.marketType.equals("01") || item.marketType.equals("02") || item.marketType.equals("06")) && (item.yClose == null || item.yClose.equals("0")))
			yClose = new BigDecimal(0);
		else
		{
			String y = null;
			if (item != null)
				y = FinanceFormat.formatPrice(item.marketType, item.yClose);

			// An unformattable previous close leaves yClose null and stops before any other price
			// or the scale is updated.
			if (y == null)
			{
				this.yClose = null;
				return;
			}
			else
			{
				try
				{
					this.yClose = new BigDecimal(y);
				}
				catch (NumberFormatException e)
				{
					this.yClose = null;
				}
			}
		}
		// scale ends as the largest decimal count among the parsed prices, so every displayed
		// value shares one precision; for example, 12.5 and 12.55 give scale 2.
		if (yClose != null && yClose.scale() > scale)
			scale = yClose.scale();

		String h = null;
		if (item != null)
			h = FinanceFormat.formatPrice(item.marketType, item.hi);

		// A missing high falls back to twice the previous close, and a missing low to zero;
		// TempScale only feeds the scale here.
		if (h == null)
			TempScale = yClose.multiply(two);// 如果沒有,則依昨收的兩倍吧
		else
		{
			try
			{
				TempScale = new BigDecimal(h);
			}
			catch (NumberFormatException e)
			{
				TempScale = null;
			}
		}
		if (TempScale != null && TempScale.scale() > scale)
			scale = TempScale.scale();

		String l = null;
		if (item != null)
			l = FinanceFormat.formatPrice(item.marketType, item.low);

		if (l == null)
			TempScale = new BigDecimal("0");
		else
		{
			try
			{
				TempScale = new BigDecimal(l);
			}
			catch (NumberFormatException e)
			{
				TempScale = null;
			}
		}
		if (TempScale != null && TempScale.scale() > scale)
			scale = TempScale.scale();

		String u= null;
		// Limit-up and limit-down prices are read only for markets that have them; otherwise up
		// defaults to twice the previous close and down to zero.
		if (MarketType.hasUpAndDownPrice(item))
			u = FinanceFormat.formatPrice(item.marketType, item.upPrice);

		if (u == null)
		{
			if (yClose != null)
				up = yClose.multiply(two);// 如果沒有,則依昨收的兩倍吧
			else
				up = new BigDecimal("0");
		}
		else
		{
			try
			{
				up = new BigDecimal(u);
			}
			catch (NumberFormatException e)
			{
				up = null;
			}
		}

		if (up != null && up.scale() > scale)
			scale = up.scale();

		String d = null;
		if (MarketType.hasUpAndDownPrice(item))
			d = FinanceFormat.formatPrice(item.marketType, item.downPrice);

		if (d == null)
			down = new BigDecimal("0");
		else
		{
			try
			{
				down = new BigDecimal(d);
			}
			catch (NumberFormatException e)
			{
				down = null;
			}
		}

		if (down != null && down.scale() > scale)
			scale = down.scale();

		String de = null;
		if (item != null)
			de = FinanceFormat.formatPrice(item.marketType, item.deal);

		// A missing or unparsable deal stays null, and the rest of the view must handle that.
		if (de == null)
			deal = null;
		else
		{
			try
			{
				deal = new BigDecimal(de);
			}
			catch (NumberFormatException e)
			{
				deal = null;
			}
		}

		if (deal != null && deal.scale() > scale)
			scale = deal.scale();

		// 設定顯示精確位數
		if (yClose != null)
			yClose = yClose.setScale(scale, RoundingMode.DOWN);
		if (hi != null)
			hi = hi.setScale(scale, RoundingMode.DOWN);
		if (low != null)
			low = low.setScale(scale, RoundingMode.DOWN);
		if (up != null)
			up = up.setScale(scale, RoundingMode.DOWN);
		if (down != null)
			down = down.setScale(scale, RoundingMode.DOWN);
		if (open != null)
			open = open.setScale(scale, RoundingMode.DOWN);
		if (deal != null)
			deal = deal.setScale(scale, RoundingMode.DOWN);

		if (DEBUG)
		{
			Log.d(TAG, "Hi:" + item.hi + "\nLow:" + item.low + "\nUp:" + item.upPrice + "\nDown:" + item.downPrice
					+ "\nDeal:" + item.deal + "\nYClose:" + item.yClose);
		}
	}

	public void setLineWidth(float width)
	{
		this.textThickness = width;
	}

	private boolean hasCalculateValue = false;

	public void setNCData(NCData ncData)
	{
		this.ncData = ncData;
		// Clearing the first data set also clears the second, since the second is only drawn over
		// the first.
		if (ncData == null)
		{
			hi = low = null;
			ncData2 = null;
			hi2 = low2 = null;
		}
		// postInvalidate is used instead of invalidate, so this may be called from a non-UI
		// thread.
		if (stk == null || stk.marketType == null || ncData == null)
		{
			postInvalidate();
			return;
		}

		String h = null, l = null;

		// Prices are formatted only when the high or low list is non-empty; otherwise the matching
		// bound is left unchanged.
		if (ncData.high.size() > 0)
			h = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData.maxPrice));

		if (h != null)
		{
			BigDecimal temp = new BigDecimal(h);
			// hi only grows: a new maximum replaces it only when larger, and a null hi always
			// takes the first value. This way the range never shrinks between updates.
			if ((hi == null ? 1 : temp.compareTo(hi)) > 0)
			{
				hi = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			// Data prices can carry more decimals than the item prices, so scale may grow here
			// after setItem.
			if (hi != null && hi.scale() > scale)
				scale = hi.scale();
		}

		if (ncData.low.size() > 0)
			l = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData.minPrice));

		if (l != null)
		{
			BigDecimal temp = new BigDecimal(l);
			// low only shrinks, mirroring hi, so the drawn range keeps every price seen since the
			// last reset.
			if ((low == null ? 1 : low.compareTo(temp)) > 0)
			{
				low = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			if (low != null && low.scale() > scale)
				scale = low.scale();
		}

		postInvalidate();
	}

	public void setNCData2(NCData ncData2)
	{
		// Same rules as setNCData, but for the second data set; hi2 and low2 keep their own
		// running range.
		this.ncData2 = ncData2;
		if (ncData2 == null)
			hi2 = low2 = null;
		if (stk == null || stk.marketType == null || ncData2 == null)
		{
			postInvalidate();
			return;
		}

		String h = null, l = null;

		if (ncData2.high.size() > 0)
			h = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData2.maxPrice));

		if (h != null)
		{
			BigDecimal temp = new BigDecimal(h);
			if ((hi2 == null ? 1 : temp.compareTo(hi2)) > 0)
			{
				hi2 = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			if (hi2 != null && hi2.scale() > scale)
				scale = hi2.scale();
		}

		if (ncData2.low.size() > 0)
			l = FinanceFormat.formatPrice(stk.marketType, String.valueOf(ncData2.minPrice));

		if (l != null)
		{

			BigDecimal temp = new BigDecimal(l);

			if ((low2 == null ? 1 : low2.compareTo(temp)) > 0)
			{
				low2 = temp;// 改變是否有超過最大值或最小值
				hasCalculateValue = false;
			}

			if (low2 != null && low2.scale() > scale)
				scale = low2.scale();
		}

		postInvalidate();
	}

	public void setOddViewType(OddViewType oddViewType)
	{
		if (oddViewType == null)
			return;
		if (this.oddViewType != oddViewType)
		{
			this.oddViewType = oddViewType;
			invalidate();
		}
	}

	public void setOnDoubleClick(OnDoubleClick onDoubleClick)
	{
		this.onDoubleClick = onDoubleClick;
	}

	public void setOnLongClick(OnLongClick onLongClick)
	{
		this.onLongClick = onLongClick;
	}

	public void setOnSingleClick(OnSingleClick onSingleClick)
	{
		this.onSingleClick = onSingleClick;
	}

	public void setOnViewMove(OnViewMove onViewMove)
	{
		this.onViewMove = onViewMove;
	}

	public void setPadding(int padding)
	{
		// The float field is compared with the int argument, and the view redraws only on a real
		// change.
		if (this.padding != padding)
		{
			this.padding = padding;
			invalidate();
		}
	}

	public void setPriceRangeCount(int count)
	{
		priceRangeCount = count;
	}

	public void setPriceType(PriceType priceType)
	{
		if (priceType == null)
			return;
		if (this.priceType != priceType)
		{
			this.priceType = priceType;
			invalidate();
		}
	}

	/**
	 * Closing the price line re-enables swipe detection and reports the view as moving to the
	 * listener.
	 */
	public void setPricelineClose()
	{
		mIsOpenPriceLine = false;
		mIsMove = true;
		CanChange = true;
		invalidate();
		
		if (onViewMove != null)
			onViewMove.onMove(mIsMove);
	}

	public void setShowMaxMin(boolean show)
	{
		this.isShowMaxMin = show;
	}

	public void setShowPrice(boolean show)
	{
		this.isShowPrice = show;
	}

	public void setShowRange(boolean show)
	{
		this.isShowRange = show;
	}

	public void setShowSpread(boolean show)
	{
		this.isShowSpread = show;
	}

	public void setTextSize(float size)
	{
		if (textSize != size)
		{
			textSize = size;
			invalidate();
		}
	}

	public void setTimeTextColor(int color)
	{
		this.timeTextColor = color;
	}

	public void setVolumeType(VolumeType volumeType)
	{
		if (volumeType == null)
			return;
		if (this.volumeType != volumeType)
		{
			// The redraw is skipped when no volume is drawn, because the type only affects the
			// volume display.
			this.volumeType = volumeType;
			// 有畫委量時才需要重繪
			if (ncData != null && ncData.isNeedDrawVolume && isShowPrice())
				invalidate();
		}
	}

	public void setVolumeUnit(long volumeUnit)
	{
		// Zero or negative units are ignored, so a positive unit set earlier stays in effect.
		if (volumeUnit > 0)
			this.volumeUnit = volumeUnit;
	}

	public void setVolumeUnitText(String volumeUnitText)
	{
		this.volumeUnitText = volumeUnitText;
	}

	// 委比線
	class Vertex
	{
		public float topLeftX;
		public float topLeftY;
		public float topRightX;
		public float topRightY;
		public float bottomLeftX;
		public float bottomLeftY;
		public float bottomRightX;
		public float bottomRightY;
	}

	public interface OnDoubleClick
	{
		public void onClick();
	}

	public interface OnLongClick
	{
		public void onLongClick(View view);
	}

	public interface OnSingleClick
	{
		public void onClick();
	}

	public interface OnViewMove
	{
		public void onMove(boolean isMove);
	}

	public DiagramNC(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public DiagramNC(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Always true, so the time row is always shown.
	 */
	public boolean getIsShowTime()
	{
		return true;
	}
}
