/*
 * Draws one row of tick data as text columns. onDraw splits the view width evenly across the
 * column keys, picks each column's text, gravity and text size from its key and the tickData
 * array, and passes each cell to DrawTextUtility.drawTextByTick. Callers must set the column keys
 * and tickData before the first draw, and must set stk for price columns unless isTWIndexPoint is
 * true. The text and color fields keep their values across columns and draws, so a column whose
 * key sets no text draws whatever text was last stored.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.widget.utility.DrawTextUtility;

public class FinanceTickView extends View {
	private final String TAG = "FinanceTickView";
	private boolean DEBUG = false;

	private String[] columnKey;
	private int startX, endX, startY, endY;
	private String[] tickData;
	private int gravity, tempGravity;
	private int textMargin = 10;
	private long lastVolume;
	private String text;
	private float textSize;
	private float dateTextSize;
	private STKItem stk;
	private int color = -1;
	private boolean isTWIndexPoint;
	private boolean isNewStockDetail = false;
	private boolean isOddLotView = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (DEBUG)
			Log.d(TAG, "OnDraw");

		int columnWidth;
		// Column keys must be set and non-empty, because the width is divided by this count.
		int numOfkey = columnKey.length;

		int width = this.getWidth();
		int height = this.getHeight();
		// Integer division: a width of 305 with 3 keys gives columns of 101, and the 2 leftover
		// pixels at the right stay blank.
		columnWidth = width / numOfkey;
		startY = 0;
		endY = height;

		for (int i = 0; i < numOfkey; i++) {
			tempGravity = gravity;
			float tempTextSize = this.textSize;
			// Each cell is inset by textMargin on both sides; with columnWidth 101 and margin 10,
			// column 1 spans x 111 to 192.
			startX = columnWidth * i + textMargin;
			endX = columnWidth * (i + 1) - textMargin;

			if (columnKey[i].equals("STARTDAY")
					|| columnKey[i].equals("ODD_STARTDAY")
					|| columnKey[i].equals("ODD_STARTDAY_AFTER")) {

				// For "NO", the shown volume is tickData[4] minus lastVolume, e.g. 1500 - 1200 =
				// 300; a result of zero or less (1500 with lastVolume 1500) falls back to the full
				// 1500.
				if (tickData[6].equals("NO")) {
					long volume = Long.parseLong(tickData[4]) - lastVolume;

					if (volume <= 0) {
						volume = Long.parseLong(tickData[4]);
					}

					text = Long.toString(volume);

				} else {
					text = tickData[6];
				}

			} else if (columnKey[i].equals("VOLUME")) {
				text = tickData[4];
				// Because color is a field, resetting it here also replaces any setTextColor value
				// for every later column and draw.
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION
						&& !isOddLotView) {
					color = -1;
				}

			} else if (columnKey[i].equals("UPDN_PRICE")
					|| columnKey[i].equals("RANGE")) {
				String marketType = null;
				String price = "";

				// Index rows take the price from tickData[7] when present, else an empty string,
				// and stk may be null here.
				if (isTWIndexPoint) {
					if (stk != null)
						marketType = stk.marketType;
					if (tickData.length > 7) {
						price = tickData[7];
					}
					text = FinanceFormat.formatPrice(marketType, price);
				} else {
					// stk is read without a null check on this path, so non-index rows need
					// setSTKItem first.
					Bundle specialBundle = stk.specialTag;
					// When the I_E3 tag parses above 1, tickData[3] is scaled by it: 12.5 with
					// I_E3 10 gives "125.0"; if parsing fails, the raw tickData[3] is used.
					if (specialBundle != null && specialBundle.get("I_E3") != null &&
							Double.parseDouble(stk.specialTag.get("I_E3").toString()) > 1) {
						if (tickData.length > 3) {
							try {
								price = String.valueOf(Double
										.parseDouble(tickData[3]) * (Double.parseDouble(stk.specialTag.get("I_E3").toString())));
							} catch (Exception e) {
								price = tickData[3];
							}
						}
						if (stk != null) {
							marketType = stk.marketType;
						}
						text = FinanceFormat.formatPrice(marketType, price);
					} else {
						if (stk != null) {
							marketType = stk.marketType;
						}
						if (tickData.length > 3) {
							price = tickData[3];
						}
						text = FinanceFormat.formatPrice(marketType, price);
					}
				}

			} else if (columnKey[i].equals("DATE")) {
				// Dates are left-aligned except in the old show mode for rows that are neither new
				// stock detail nor odd lot, which center them; dateTextSize replaces textSize.
				if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
					tempGravity = Gravity.LEFT;
				} else {
					if (isNewStockDetail || isOddLotView) {
						tempGravity = Gravity.LEFT;
					} else {
						tempGravity = Gravity.CENTER;
					}
				}
				tempTextSize = dateTextSize;

			} else if (columnKey[i].equals("COMBINE_VOLUME") || columnKey[i].equals("COMBINE_ODD_VOLUME") ) {
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION){
					tempGravity = Gravity.LEFT;
				}
			} else if (columnKey[i].equals("SPREAD")) {
				tempGravity = Gravity.RIGHT;
			}

			if (DEBUG) {
				Log.d(TAG, "ColumnKey=" + columnKey[i]);
				Log.d(TAG, "StartX=" + startX);
				Log.d(TAG, "StartY=" + startY);
				Log.d(TAG, "EndX=" + endX);
				Log.d(TAG, "EndY=" + endY);
				Log.d(TAG, "text = " + text);
			}

			// tempGravity and tempTextSize are per-column copies, so a key's override never
			// carries into the next column.
			DrawTextUtility.drawTextByTick(getContext(), columnKey[i],
					tickData, text, stk, startX, startY, endX, endY, canvas,
					tempTextSize, tempGravity, color, isNewStockDetail || isOddLotView);
		}
	}

	/**
	 * Wraps one key into a single-column array; a null key is ignored and the previous keys stay.
	 */
	public void setColumnKey(String key) {
		if (key == null) {
			return;
		} else {
			String[] temp = { key };
			this.columnKey = temp;
		}
	}

	public void setDateTextSize(float textSize) {
		this.dateTextSize = textSize;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setIsNewStockDetail(boolean isNewStockDetail) {
		this.isNewStockDetail = isNewStockDetail;
	}

	public void setIsOddLotView(boolean isOddLotView) {
		this.isOddLotView = isOddLotView;
	}

	public void setIsTWIndexPoint(boolean isTWIndexPoint) {
		this.isTWIndexPoint = isTWIndexPoint;
	}

	public void setLastVolume(long lastVolume) {
		this.lastVolume = lastVolume;
	}

	public void setSTKItem(STKItem stk) {
		this.stk = stk;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int color) {
		this.color = color;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTickData(String[] tickData) {
		this.tickData = tickData;
	}

	public void setColumnKey(String[] columnKey) {
		this.columnKey = columnKey;
	}

	public FinanceTickView(Context context) {
		super(context);
	}

	public FinanceTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FinanceTickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
