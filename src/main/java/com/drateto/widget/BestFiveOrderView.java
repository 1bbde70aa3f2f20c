/*
 * Draws a stock's best bid and ask levels, five or ten of them, as a custom View, together with a
 * buy/sell share bar, the queued buy and sell totals, and optionally a row of fictitious
 * (trial-match) values. setItemData takes the board-lot or odd-lot arrays from an STKItem and
 * parses them into BigDecimal fields. The draw helpers compare those fields against the day's
 * high, low, limit prices and last deal to choose colors and markers. onDraw works out rowHeight
 * and then calls the helpers in a fixed order, each painting at the shared nowY cursor. Touches go
 * through a GestureDetector: taps call OnBuySellClick with a level index, double taps call
 * OnDoubleClick, and vertical drags or flings scroll the ten-level list through scrollDistance.
 * setIsOrderPage must be called before setTextSize and setTopHeight, because both read it.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.ScrollerCompat;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Properties;

public class BestFiveOrderView extends View {
	private final static String TAG = "BestFiveView";
	private Context context;

	/**
	 * Current quote; init puts an empty STKItem here so drawing before any data arrives still has
	 * an object to read, and setItemData replaces it only with a non-null argument.
	 */
	private STKItem mItemData;
	private int width;
	private float halfX;
	private float textSize;
	private float topTextSize;
	private float virtualtextSize;
	/**
	 * Width relative to a 320-pixel design, recomputed on every draw; for example a 480-pixel-wide
	 * view gives 1.5, and padding, bar height and the top gradient strip all scale with it.
	 */
	private float scale;
	/**
	 * Vertical drawing cursor shared by onDraw and the draw helpers: each helper paints starting
	 * at nowY, and onDraw (and the classic header and virtual helpers) move it down between
	 * sections.
	 */
	private float nowY;
	/**
	 * Thickness of the buy/sell share bar, set to 2 * scale in onDraw; the classic bar is drawn
	 * twice this tall.
	 */
	private float bsHeight;
	/**
	 * Subtracted from the right edge of volume and price cells; it is assigned (15 * scale) only
	 * while multiple-window mode is active.
	 */
	private float rightPadding;

	//畫界線的位置
	private float left;
	/**
	 * Together with left, right and bottom this holds the rectangle of the price cell just drawn,
	 * so the last-deal highlight can be painted against the same edges after the text is drawn.
	 */
	private float top;
	private float right;
	private float bottom;

	/**
	 * Equal to scale; the many padding * 2 and padding * 4 offsets are insets that grow with the
	 * view width.
	 */
	private float padding;

	/**
	 * Header height from setTopHeight, except in the classic layout, where onDraw overwrites it
	 * with rowHeight on every draw.
	 */
	private float topHeight;
	/**
	 * Height of one level row, derived in onDraw from the view height and the layout flags.
	 */
	private float rowHeight;

	/** 最佳價格檔數，五檔為 5，十檔為 10 */
	private int bestCount = 5;
	/**
	 * paint is reused for fills by every helper, which calls reset first so settings from the
	 * previous section do not carry over; shaderPaint paints only the gradient strip at the top.
	 */
	private Paint paint;
	private Paint shaderPaint;
	private Paint textPaint;
	/**
	 * Scratch bounds for measuring text; the measurement of "H" sets highLowWidth.
	 */
	private Rect rect;
	private Rect rect2;
	/**
	 * Localized labels looked up by key; each lookup passes a fallback string that is used when
	 * the key is missing.
	 */
	private Properties message;
	/**
	 * Width of the left and right marker columns: the width of "H" at textSize plus eight
	 * paddings, e.g. 10 px + 8 * 2 = 26 px when scale is 2.
	 */
	private float highLowWidth;
	private String text;

	/**
	 * Recomputed at the start of every draw from the item, so prices switch between fraction and
	 * decimal rendering without a separate setter.
	 */
	private boolean isFraction;
	private boolean isVirtual = true;
	private boolean isNewStockDetail;
	/**
	 * setItemData overwrites this from CommonUtility unless isNewStockDetail is set, and bestCount
	 * follows it (10 when true, 5 when false).
	 */
	private boolean isShowTenPrice = false;
	private boolean isShowTradeTip = false;

	/**
	 * These hold the item's own array references for the chosen lot type; entries are raw strings,
	 * and a null array makes the helpers draw "--".
	 */
	private String[] buyPrices;
	private String[] buyVolumes;
	private String[] sellPrices;
	private String[] sellVolumes;
	private int height;

	/**
	 * Parsed by setItemData; any text that fails to parse becomes zero, so zero also stands for a
	 * missing value in the color and marker checks.
	 */
	BigDecimal virtualValue1, virtualValue2, previousClose, lastDeal, limitUp, limitDown
					, highPrice, lowPrice, buyVolumeTotal, sellVolumeTotal, totalVolume;
	/**
	 * Parallel to buyPrices and sellPrices, with the same length, so index i in either array
	 * refers to the same level.
	 */
	BigDecimal[] buyPriceValues;
	BigDecimal[] sellPriceValues;

	private OnBuySellClick onBuySellClick;
	private GestureDetector mGesture;
	/**
	 * 3 makes the header a flat rectangle with its own fill and hides the virtual label in the
	 * totals row; other values give a rounded header.
	 */
	private int stageMode = 2;

	/**
	 * Starts as yellow but init replaces it with the skin color, which volume text uses in
	 * multiple-window mode.
	 */
	private int volumeColor = Color.YELLOW;

	/**
	 * Compared with compareTo rather than equals, so "0" and "0.00" both count as zero.
	 */
	private BigDecimal zero = new BigDecimal("0");

	private boolean DEBUG = false;

	/**
	 * Marker text drawn beside a level whose non-zero price equals the day's high (HIGH) or low
	 * (LOW).
	 */
	private static final String HIGH = "H";
	private static final String LOW = "L";

	//顯示五檔或十檔的介面使用
	private boolean isOrderPage = false;
	/**
	 * Selects the odd-lot fields of the item for prices, totals, the side key of market-price
	 * formatting and the rate bar.
	 */
	private boolean isOddLot = false;

	//設定將十檔畫面的總高度固定為 12 格
	private final static int TEN_PRICE_TOTAL = 12;

	/**
	 * scrollDistance is kept between -5 * rowHeight and 0 by onScroll and by the fling bounds;
	 * with rowHeight 40 it ranges from -200 to 0, which moves the ten-level list up by five rows
	 * to bring levels 6 to 10 into view.
	 */
	private ScrollerCompat scrollerCompat;
	private float scrollDistance = 0f;

	/**
	 * Built lazily on the first draw with a height of 5 * scale taken from that draw, and reused
	 * afterwards.
	 */
	private LinearGradient linearGradient;

	/**
	 * Turns the raw touch stream into double taps, scroll drags, flings and confirmed single taps
	 * for this view.
	 */
	private class CustomGesture extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Last y seen by onDown or onScroll; onScroll moves the list by the change from it.
		 */
		private float y;
		/**
		 * Set on each down event; scrolling and flinging are only allowed when the gesture started
		 * inside the five level rows below the header.
		 */
		private boolean canScroll = false;

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (onDoubleClick != null) {
				onDoubleClick.onClick();
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (scrollerCompat.isOverScrolled()) {
				return false;
			} else {
				scrollerCompat.abortAnimation();
				y = e.getY();
				// For example, with topHeight 60 and rowHeight 40, only touches with 60 < y < 260
				// can scroll.
				canScroll = y > topHeight && y < topHeight + rowHeight * 5;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (canScroll && isShowTenPrice) {
				// The vertical velocity is cast to int before the 2/3 scaling, so 1500.7 px/s
				// becomes 1000. The fling is bounded to y between -5 * rowHeight and 0, with 50 px
				// of overscroll, and invalidate starts the computeScroll loop.
				scrollerCompat.fling(0, (int) scrollDistance, (int) velocityX, (int) velocityY * 2 / 3, 0, 0,
					(int) (-rowHeight * 5), 0, 0, 50);
				invalidate();
				return true;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (canScroll && isShowTenPrice) {
				scrollDistance += e2.getY() - y;
				if (scrollDistance > 0) {
					scrollDistance = 0;
				} else if (scrollDistance < -rowHeight * 5) {
					scrollDistance = -rowHeight * 5;
				}
				y = e2.getY();
				invalidate();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (onBuySellClick != null) {
				float event_x = e.getX(0);
				float event_y = e.getY(0);

				// Layout 3 shifts its rows by the scroll offset: row 0 is the header-adjacent
				// band, the remaining levels follow, and the left half means buy, the right
				// half sell.
				if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					// The first band runs from topHeight to topHeight + rowHeight + scrollDistance
					// and always means level 0.
					if (event_x >= 0
									&& event_x <= width
									&& event_y >= topHeight
									&& event_y < (topHeight + rowHeight + scrollDistance)) {
						if (event_x < (width / 2)) {
							// A null or too-short buyPrices array throws here, and the catch still
							// reports level 0 to the listener.
							try {
								onBuySellClick.clickBuy(mItemData, 0, buyPrices[0]);
							} catch (Exception ex) {
								onBuySellClick.clickBuy(mItemData, 0, null);
							}
						} else {
							try {
								onBuySellClick.clickSell(mItemData, 0, sellPrices[0]);
							} catch (Exception ex) {
								onBuySellClick.clickSell(mItemData, 0, null);
							}
						}
					} else {
						// Tests levels 1 to bestCount - 1. Level i + 1 lies between topHeight + (i
						// + 1) * rowHeight + scrollDistance and the same plus one row. For
						// example, with topHeight 60, rowHeight 40 and scroll -80, a tap at y 150
						// falls in the band 140 to 180, which gives i = 3 and level 4.
						for (int i = 0; i < bestCount - 1; i++) {
							if (event_x >= 0 && event_x <= width && event_y >= topHeight
											&& event_y < topHeight + rowHeight * (isOrderPage && isShowTenPrice ? 10 : 5)) {
								if (event_y >= topHeight + rowHeight * (i + 1) + scrollDistance
												&& event_y < topHeight + rowHeight * (i + 2) + scrollDistance) {
									if (event_x < (width / 2)) {
										// 買的部分
										try {
											onBuySellClick.clickBuy(mItemData, i + 1, buyPrices[i + 1]);
										} catch (Exception ex) {
											onBuySellClick.clickBuy(mItemData, i + 1, null);
										}
									} else {
										// 賣的部分
										try {
											onBuySellClick.clickSell(mItemData, i + 1, sellPrices[i + 1]);
										} catch (Exception ex) {
											onBuySellClick.clickSell(mItemData, i + 1, null);
										}
									}
								}
							}
						}
					}
				} else {
					// Band i covers scrollDistance + i * rowHeight up to one row further, measured
					// from the top of the level area.
					float[] readStart = new float[bestCount];
					float[] readEnd = new float[bestCount];
					readStart[0] = scrollDistance;
					readEnd[0] = (readStart[0]) + rowHeight;
					for (int i = 1; i < bestCount; i++) {
						readStart[i] = readEnd[i - 1];
						readEnd[i] = readStart[i] + rowHeight;
					}
					// With the trade tip shown, the level area starts half a row lower because of
					// the notice strip that drawTopV0 draws above the header. The outer limit is
					// ten rows in every case.
					if (event_x >= 0
									&& event_x <= width
									&& event_y >= topHeight + (isShowTradeTip ? rowHeight / 2 : 0)
									&& event_y < (topHeight + rowHeight * 10 + (isShowTradeTip ? rowHeight / 2 : 0))) {
						// For example, with topHeight 40, rowHeight 40, no tip and no scroll, a
						// tap at y 130 gives rowY 90 and index 2; with scroll -200 the same tap
						// gives index 7.
						float rowY = event_y - topHeight - (isShowTradeTip ? rowHeight / 2 : 0);
						int index = -1;
						for (int i = 0; i < bestCount; i++) {
							if (rowY >= readStart[i] && rowY < readEnd[i]) {
								index = i;
								break;
							}
						}
						// The tap was inside the area but not on any drawn level (for example
						// below the last of five), so it is consumed with no callback.
						if (index < 0) {
							return true;
						}
						if (event_x < (width / 2)) {
							// 買的部分
							try {
								onBuySellClick.clickBuy(mItemData, index, buyPrices[index]);
							} catch (Exception ex) {
								// On failure the fallback reports the tapped index with a null price.
								onBuySellClick.clickBuy(mItemData, index, null);
							}
						} else {
							// 賣的部分
							try {
								onBuySellClick.clickSell(mItemData, index, sellPrices[index]);
							} catch (Exception ex) {
								onBuySellClick.clickSell(mItemData, index, null);
							}
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * All three constructors run init, so the paints, scroller and gesture detector exist
	 * whichever inflation path created the view.
	 */
	public BestFiveOrderView(Context context) {
		super(context);
		init(context);
	}

	public BestFiveOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BestFiveOrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Must run before any touch or draw, because onDown, setItemData and computeScroll all use the
	 * scroller created here, and onDraw uses the paints and messages.
	 */
	private void init(Context context) {
		this.context = context;
		volumeColor = SkinUtility.getColor(SkinKey.A18);
		message = CommonUtility.getMessageProperties(this.context);
		mItemData = new STKItem();
		paint = new Paint();
		textPaint = new Paint();
		shaderPaint = new Paint();
		rect = new Rect();
		rect2 = new Rect();
		mGesture = new GestureDetector(context, new CustomGesture());
		// Default size for the virtual label in the totals row; setVirtualTextSize replaces it.
		this.virtualtextSize = UICalculator.getRatioWidth(context, 20);
		scrollerCompat = ScrollerCompat.create(context);
	}

	@Override
	public void computeScroll() {
		if (scrollerCompat != null && scrollerCompat.computeScrollOffset()) {
			scrollDistance = scrollerCompat.getCurrY();
			invalidate();
		}
	}

	/**
	 * Returns the header style value set by setStageMode, 2 by default.
	 */
	public int getStageMode() {
		return stageMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		isFraction = CommonUtility.isShowFraction(context, mItemData);
		width = this.getWidth();
		height = this.getHeight();

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		shaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Every layout except the classic one uses the dark fill color; the classic one uses
		// black.
		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
			paint.setColor(0xFF1F1F1F);
			shaderPaint.setColor(0xFF1F1F1F);
		} else {
			paint.setColor(Color.BLACK);
			shaderPaint.setColor(Color.BLACK);
		}
		canvas.drawRect(0, 0, width, height, paint);
		// width is an int, so the halving is integer division: a 321-pixel view gives halfX 160.
		halfX = width / 2;
		scale = (float) width / (float) 320;
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			rightPadding = scale * 15;
		}
		if (linearGradient == null) {
			linearGradient = new LinearGradient(0, 0, 0, scale * 5
							, new int[]{0xFF202020, 0xFF2D2D2D, 0xFF202020}
							, new float[]{0, 0.5f, 1}
							, Shader.TileMode.CLAMP);
		}
		// In the classic layout the strip gets no gradient shader and is filled with the plain
		// color set above.
		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
			shaderPaint.setShader(linearGradient);
		}
		canvas.drawRect(0, 0, width, 5 * scale, shaderPaint);

		if (DEBUG) {
			Log.i(TAG, "Width:" + width);
			Log.i(TAG, "Height:" + height);
			Log.i(TAG, "Scale:" + scale);
			Log.i(TAG, "TextSize:" + textSize);
		}

		bsHeight = 2 * scale;
		padding = scale;

		// rowHeight 的計算 START //
		if (isVirtual) {
			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage) {
				if (isOrderPage) {
					if (isShowTenPrice) {
						// Ten levels, the total row and the virtual row share 12 rows here.
						rowHeight = (height - bsHeight - topHeight) / TEN_PRICE_TOTAL;
					} else {
						rowHeight = (height - bsHeight - topHeight) / 7;
					}
				} else {
					rowHeight = (height - bsHeight - topHeight) / 7;
				}
			} else {
				if (bestCount == 5) {
					if (isShowTradeTip) {
						rowHeight = height / 12.5f;
					} else {
						rowHeight = height / 12f;
					}
				} else {
					if (isShowTradeTip) {
						rowHeight = height / 17.5f;
					} else {
						rowHeight = height / 17f;
					}
				}
				// In the classic layout the header is one row high, whatever setTopHeight stored.
				topHeight = rowHeight;
			}
		} else {
			// Without the virtual row the divisors drop by one: five levels plus totals give 6,
			// ten levels plus totals give 11, and new stock detail adds half a row for the tip.
			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage) {
				if (isNewStockDetail) {
					if (bestCount == 5) {
						rowHeight = (height - bsHeight - topHeight) / 6;
					} else {
						if (isShowTradeTip) {
							rowHeight = (height - bsHeight - topHeight) / 11.5f;
						} else {
							rowHeight = (height - bsHeight - topHeight) / 11;
						}
					}
				} else if (isOrderPage) {
					if (isShowTenPrice) {
						rowHeight = (height - bsHeight - topHeight) / 11;
					} else {
						rowHeight = (height - bsHeight - topHeight) / 6;
					}
				} else {
					rowHeight = (height - bsHeight - topHeight) / 6;
				}
			} else {
				// Classic without virtual rows: header, five levels, totals and the two rate-bar
				// rows make 9, and ten levels make 14.
				if (bestCount == 5) {
					if (isShowTradeTip) {
						rowHeight = height / 9.5f;
					} else {
						rowHeight = height / 9f;
					}
				} else {
					if (isShowTradeTip) {
						rowHeight = height / 14.5f;
					} else {
						rowHeight = height / 14f;
					}
				}
				topHeight = rowHeight;
			}
		}

		if (DEBUG) {
			Log.i(TAG, "RowHeight:" + rowHeight);
			Log.i(TAG, "BsHeight:" + bsHeight);
			Log.i(TAG, "TopHeight:" + topHeight);
		}
		// rowHeight 的計算 END //

		// 最高低文字和上下左右的間隔寬度
		textPaint.setTextSize(textSize);
		// The marker column is sized from the height/width of "H" at the current textSize, so it
		// must be measured after textSize is set and before the body uses highLowWidth.
		textPaint.getTextBounds("H", 0, 1, rect);
		highLowWidth = rect.width() + padding * 8;

		// The body starts right below the header; the header is drawn afterwards over any rows
		// that scrolled up into its space.
		nowY = topHeight;

		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isOrderPage) {
			drawBody(canvas);
		} else {
			if (isShowTradeTip) {
				// Classic rows move down half a row to leave room for the notice strip that
				// drawTopV0 draws when the tip is shown.
				nowY += rowHeight / 2;
			}
			drawBodyV0(canvas);
		}

		// The header is drawn from the top of the view.
		nowY = 0f;

		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isOrderPage) {
			drawTop(canvas);
		} else {
			drawTopV0(canvas);
		}

		// draw fill bar
		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isOrderPage) {
			if (isOrderPage) {
				if (isShowTenPrice) {
					nowY += topHeight + rowHeight * 10;
				} else {
					nowY += topHeight + rowHeight * 5;
				}
			} else {
				// Outside the order page only five rows are visible even in ten-price mode. Rows
				// below them are painted over by the bar, the totals and the virtual row, or fall
				// outside the view, which is why scrolling is limited to five rows.
				nowY += topHeight + rowHeight * 5;
			}

			drawBuySellBar(canvas);
		} else {
			if (bestCount == 5) {
				nowY += topHeight + 5 * rowHeight;
			} else {
				nowY += topHeight + 10 * rowHeight;
			}
			drawBuySellBarV0(canvas);

		}
		// draw fill bar

		nowY += bsHeight;
		// The totals row sits just below the bar, whose height is already added to nowY.
		drawTotalVolume(canvas);

		// draw virtualPrice
		if (isVirtual) {
			// The virtual row or rows start one row below the top of the totals row.
			nowY += rowHeight;
			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage) {
				drawVirtual(canvas);
			} else {
				drawVirtualV0(canvas);
			}
		}
		// draw virtualPrice

		paint.reset();
		paint.setColor(Color.BLACK);

		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail || isOrderPage) {
			// Draws a one-pixel line under the header and a vertical center line, 2 * scale wide,
			// from the top down to the bottom of the visible level rows.
			canvas.drawRect(0, topHeight, width, topHeight + 1, paint);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(scale * 2);
			float lineY;
			if (isOrderPage && isShowTenPrice) {
				lineY = rowHeight * 10;
			} else {
				lineY = rowHeight * 5;
			}
			canvas.drawLine(halfX, 0, halfX, topHeight + lineY, paint);
		} else {
			// The classic rate bar goes one row below the last section; drawVirtualV0 has already
			// advanced nowY by two of its three rows.
			nowY += rowHeight;
			drawRateBar(canvas);
		}
	}

	// VL版型 / 十檔介面請使用此方法 START //
	private void drawTop(Canvas canvas) {
		drawTopVL(canvas);
	}

	/**
	 * Classic header: with the tip shown it first draws the notice text in a half-row strip and
	 * moves nowY down. Then it fills the left and right halves with the buy and sell colors and
	 * centers the labels in the middle two thirds of each half.
	 */
	private void drawTopV0(Canvas canvas) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0x0);

		if (isShowTradeTip) {
			textPaint.setColor(Color.YELLOW);
			text = message.getProperty("CLASSIC_BEST_FIVE_NOTICE",
							"★ 點選以下價格數值可自動帶入價格欄位");
			// The text size here is computed from the context cast to Activity, so showing the tip
			// needs the view to be hosted with an Activity context.
			DrawTextUtility.drawSimpleText(context, 0, nowY, width, nowY + rowHeight / 2, canvas,
							UICalculator.getRatioWidth((Activity) context, 10), textPaint, text, Gravity.LEFT);
			nowY += rowHeight / 2;
		}

		RectF buyRect = new RectF();
		buyRect.left = 0;
		buyRect.top = nowY;
		buyRect.right = width / 2;
		buyRect.bottom = buyRect.top + topHeight;
		RectF sellRect = new RectF();
		sellRect.left = width / 2;
		sellRect.top = nowY;
		sellRect.right = width;
		sellRect.bottom = sellRect.top + topHeight;

		paint.setColor(0xFF990000);
		canvas.drawRect(buyRect, paint);

		paint.setColor(0xFF000099);
		canvas.drawRect(sellRect, paint);

		textPaint.setColor(Color.WHITE);
		text = message.getProperty("CLASSIC_BEST_FIVE_BUY",
						"委  買");
		DrawTextUtility.drawSimpleText(context, width / 6, nowY, width / 2 - width / 6,
						nowY + topHeight, canvas, topTextSize, textPaint, text, Gravity.CENTER);

		text = message
						.getProperty("CLASSIC_BEST_FIVE_SELL",
										"委  賣");
		DrawTextUtility.drawSimpleText(context, width / 2 + width / 6, nowY, width - width
						/ 6, nowY + topHeight, canvas, topTextSize, textPaint, text, Gravity.CENTER);
	}

	/**
	 * Variant header that draws, inside the header band, the labels, the first level's volumes,
	 * the high/low markers and the best bid and ask at double text size.
	 */
	private void drawTopV2(Canvas canvas) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0x0);

		RectF buyRect = new RectF();
		buyRect.left = 0;
		buyRect.top = nowY;
		buyRect.right = width;
		buyRect.bottom = buyRect.top + topHeight;

		if (stageMode == 3) {
			paint.setColor(Color.parseColor("#FF090A0B"));
			canvas.drawRect(buyRect, paint);
		} else {
			canvas.drawRoundRect(buyRect, 5, 5, paint);
		}

		textPaint.setColor(0xFFA9A9A9);
		text = message.getProperty("BEST_FIVE_BUY", "");
		DrawTextUtility.drawSimpleText(context, halfX * 4 / 5, padding, halfX - padding * 4,
						rowHeight, canvas, topTextSize, textPaint, text, Gravity.RIGHT);

		text = message.getProperty("BEST_FIVE_SELL", "");
		DrawTextUtility.drawSimpleText(context, halfX + padding * 4, padding,
						halfX + halfX / 5, rowHeight, canvas, topTextSize, textPaint, text,
						Gravity.LEFT);

		textPaint.setColor(Color.YELLOW);
		// A null or empty volume array shows "--" instead of throwing.
		if (buyVolumes == null || buyVolumes.length < 1) {
			text = "--";
		} else {
			text = buyVolumes[0];
		}
		DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
						padding * 4, padding, halfX / 5,
						rowHeight, canvas, textSize, Gravity.LEFT, textPaint);

		if (sellVolumes == null || sellVolumes.length < 1) {
			text = "--";
		} else {
			text = sellVolumes[0];
		}
		DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
						halfX + halfX * 4 / 5, padding, width - padding * 4,
						rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);

		// Markers appear only for a non-zero best price; high is checked before low, so a price
		// equal to both shows "H".
		if (buyPriceValues != null && buyPriceValues.length > 0) {
			if (buyPriceValues[0].compareTo(zero) != 0) {
				textPaint.setTextAlign(Align.LEFT);
				if (buyPriceValues[0].compareTo(highPrice) == 0) {
					textPaint.setColor(Color.RED);
					DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2,
									halfX / 5, topHeight - padding, canvas,
									textSize, textPaint, HIGH, Gravity.LEFT);
				} else if (buyPriceValues[0].compareTo(lowPrice) == 0) {
					textPaint.setColor(Color.GREEN);
					DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2,
									halfX / 5, topHeight - padding, canvas,
									textSize, textPaint, LOW, Gravity.LEFT);
				}
			}
		}
		if (sellPriceValues != null && sellPriceValues.length > 0) {
			if (sellPriceValues[0].compareTo(zero) != 0) {
				textPaint.setTextAlign(Align.RIGHT);
				if (sellPriceValues[0].compareTo(highPrice) == 0) {
					textPaint.setColor(Color.RED);
					DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2,
									width - padding, topHeight - padding, canvas,
									textSize, textPaint, HIGH, Gravity.RIGHT);
				} else if (sellPriceValues[0].compareTo(lowPrice) == 0) {
					textPaint.setColor(Color.GREEN);
					DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2,
									width - padding, topHeight - padding, canvas,
									textSize, textPaint, LOW, Gravity.RIGHT);
				}
			}
		}

		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(textSize * 2);

		if (buyPrices == null || buyPrices.length < 1) {
			text = "--";
		} else {
			text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[0]);
		}
		if (buyPriceValues != null && buyPriceValues.length >= 1) {
			paint.setColor(getBgColor(buyPriceValues[0]));
			textPaint.setColor(getTextColor(buyPriceValues[0]));
		} else {
			paint.setColor(0x0);
			textPaint.setColor(Color.WHITE);
		}

		// top and bottom are the same value, so the last-deal highlight drawn from these fields is
		// a strip 2 * padding tall.
		left = halfX / 5;
		top = topHeight - padding * 4;
		right = halfX * 4 / 5;
		bottom = topHeight - padding * 4;
		canvas.drawRect(halfX / 5, rowHeight, halfX * 4 / 5, topHeight - padding * 4, paint);

		// The price box goes one row lower when there is no virtual row; drawFraction takes a
		// width and height, while drawSimpleText takes right and bottom edges.
		if (isFraction) {
			if (isVirtual) {
				DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5, padding * 4,
								halfX * 3 / 5, topHeight - padding * 4
												- rowHeight, textSize * 2, textPaint,
								Gravity.CENTER);
			} else {
				DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5, rowHeight,
								halfX * 3 / 5, topHeight - padding * 4
												- rowHeight, textSize * 2, textPaint,
								Gravity.CENTER);
			}
		} else {
			if (isVirtual) {
				DrawTextUtility.drawSimpleText(context, halfX / 5, padding * 4, halfX * 4 / 5,
								topHeight - padding * 4, canvas,
								textSize * 2, textPaint, text, Gravity.CENTER);
			} else {
				DrawTextUtility.drawSimpleText(context, halfX / 5, rowHeight, halfX * 4 / 5,
								topHeight - padding * 4, canvas, textSize
												* 2, textPaint, text, Gravity.CENTER);
			}
		}

		if (buyPriceValues != null && buyPriceValues.length > 0) {
			if (buyPriceValues[0].compareTo(lastDeal) == 0) {
				paint.setColor(Color.YELLOW);
				canvas.drawRect(left, top, right, bottom + padding * 2, paint);
			}
		}

		textPaint.setTextSize(textSize * 2);

		if (sellPrices == null || sellPrices.length < 1) {
			text = "--";
		} else {
			text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[0]);
		}

		// Only the measurement is kept in rect; it does not change where the sell price is drawn.
		textPaint.getTextBounds(text, 0, text.length(), rect);
		if (sellPriceValues != null && sellPriceValues.length >= 1) {
			paint.setColor(getBgColor(sellPriceValues[0]));
			textPaint.setColor(getTextColor(sellPriceValues[0]));
		} else {
			paint.setColor(0x0);
			textPaint.setColor(Color.WHITE);
		}

		left = halfX / 5 + halfX;
		top = topHeight - padding * 4;
		right = halfX * 4 / 5 + halfX;
		bottom = topHeight - padding * 4;
		canvas.drawRect(halfX / 5 + halfX, rowHeight, halfX * 4 / 5 + halfX, topHeight
						- padding * 4, paint);

		if (isFraction) {
			if (isVirtual) {
				DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5 + halfX,
								padding * 4, halfX * 3 / 5, topHeight - padding * 4
												- rowHeight, textSize * 2, textPaint,
								Gravity.CENTER);
			} else {
				DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5 + halfX,
								rowHeight, halfX * 3 / 5, topHeight - padding * 4
												- rowHeight, textSize * 2, textPaint,
								Gravity.CENTER);
			}
		} else {
			if (isVirtual) {
				DrawTextUtility.drawSimpleText(context, halfX / 5 + halfX, padding * 4,
								halfX * 4 / 5 + halfX, topHeight - padding * 4,
								canvas, textSize * 2, textPaint, text, Gravity.CENTER);
			} else {
				DrawTextUtility.drawSimpleText(context, halfX / 5 + halfX, rowHeight,
								halfX * 4 / 5 + halfX, topHeight - padding * 4,
								canvas, textSize * 2, textPaint, text, Gravity.CENTER);
			}
		}

		if (sellPriceValues != null && sellPriceValues.length > 0) {
			if (sellPriceValues[0].compareTo(lastDeal) == 0) {
				paint.setColor(Color.YELLOW);
				canvas.drawRect(left, top, right, bottom + padding * 2, paint);
			}
		}
	}

	// 五檔或十檔介面新樣式
	private void drawTopV3(Canvas canvas) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0x0);

		RectF buyRect = new RectF();
		buyRect.left = 0;
		buyRect.top = nowY;
		buyRect.right = width;
		buyRect.bottom = buyRect.top + topHeight;

		if (stageMode == 3) {
			paint.setColor(Color.parseColor("#FF090A0B"));
			canvas.drawRect(buyRect, paint);
		} else {
			canvas.drawRoundRect(buyRect, 5, 5, paint);
		}

		textPaint.setColor(0xFFA9A9A9);
		text = message.getProperty("BEST_FIVE_BUY", "");
		DrawTextUtility.drawSimpleText(context, 0, padding, width / 10 - padding * 4, rowHeight, canvas,
						textSize, textPaint, text, Gravity.RIGHT);

		text = message.getProperty("BEST_FIVE_SELL", "");
		DrawTextUtility.drawSimpleText(context, width - width / 10, padding,
						width - padding * 4, rowHeight, canvas, textSize, textPaint, text,
						Gravity.LEFT);

		textPaint.setColor(volumeColor);
		if (buyVolumes == null || buyVolumes.length < 1) {
			text = "--";
		} else {
			text = buyVolumes[0];
		}
		// The buy volume is right-aligned in the buy-volume column that drawBody also uses, from
		// highLowWidth + 2 * padding to halfX - buySizeX - 2 * padding.
		DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
						padding * 2 + highLowWidth, topHeight - padding * 4 - rowHeight
						+ padding * 3, halfX - (halfX - highLowWidth) / 2 - padding * 2 - rightPadding,
						topHeight - padding * 4 - rowHeight
										+ padding * 3 + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);

		if (sellVolumes == null || sellVolumes.length < 1) {
			text = "--";
		} else {
			text = sellVolumes[0];
		}
		DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
						halfX + (halfX - highLowWidth) / 2 + padding * 2, topHeight  - padding * 4 - rowHeight
										+ padding * 3, halfX + (halfX - highLowWidth) / 2 * 2 - padding * 2 - rightPadding,
						topHeight  - padding * 4 - rowHeight
										+ padding * 3 + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);

		if (buyPriceValues != null && buyPriceValues.length > 0) {
			if (buyPriceValues[0].compareTo(zero) != 0) {
				textPaint.setTextAlign(Align.LEFT);
				if (buyPriceValues[0].compareTo(highPrice) == 0) {
					textPaint.setColor(Color.RED);
					DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2,
									halfX / 5, topHeight - padding, canvas,
									textSize, textPaint, HIGH, Gravity.LEFT);
				} else if (buyPriceValues[0].compareTo(lowPrice) == 0) {
					textPaint.setColor(Color.GREEN);
					DrawTextUtility.drawSimpleText(context, padding * 4, rowHeight * 2,
									halfX / 5, topHeight - padding, canvas,
									textSize, textPaint, LOW, Gravity.LEFT);
				}
			}
		}
		if (sellPriceValues != null && sellPriceValues.length > 0) {
			if (sellPriceValues[0].compareTo(zero) != 0) {
				textPaint.setTextAlign(Align.RIGHT);
				if (sellPriceValues[0].compareTo(highPrice) == 0) {
					textPaint.setColor(Color.RED);
					DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2,
									width - padding, topHeight - padding, canvas,
									textSize, textPaint, HIGH, Gravity.RIGHT);
				} else if (sellPriceValues[0].compareTo(lowPrice) == 0) {
					textPaint.setColor(Color.GREEN);
					DrawTextUtility.drawSimpleText(context, halfX + halfX * 4 / 5, rowHeight * 2,
									width - padding, topHeight - padding, canvas,
									textSize, textPaint, LOW, Gravity.RIGHT);
				}
			}
		}

		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTextSize(textSize * 2);

		if (buyPrices == null || buyPrices.length < 1) {
			text = "--";
		} else {
			text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[0]);
		}
		if (buyPriceValues != null && buyPriceValues.length >= 1) {
			paint.setColor(getBgColor(buyPriceValues[0]));
			textPaint.setColor(getTextColor(buyPriceValues[0]));
		} else {
			paint.setColor(0x0);
			textPaint.setColor(Color.WHITE);
		}

		left = halfX / 5;
		top = topHeight - padding * 4 - rowHeight + padding;
		right = halfX * 4 / 5;
		bottom = topHeight - padding * 4 - rowHeight + padding;
		canvas.drawRect(halfX / 5, rowHeight, halfX * 4 / 5, topHeight - padding * 4, paint);

		if (isFraction) {
			// Fractions are drawn one row higher, so the highlight edges move up with them.
			top = topHeight - padding * 4 - rowHeight - rowHeight + padding;
			bottom = topHeight - padding * 4 - rowHeight - rowHeight + padding;
			DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5, padding,
							halfX * 3 / 5, topHeight - padding * 4
											- rowHeight - rowHeight + padding, textSize * 2, textPaint,
							Gravity.CENTER);
		} else {
			top = topHeight - padding * 4 - rowHeight + padding;
			bottom = topHeight - padding * 4 - rowHeight + padding;
			DrawTextUtility.drawSimpleText(context, halfX / 5, padding, halfX * 4 / 5,
							topHeight - padding * 4 - rowHeight
											+ padding, canvas, textSize * 2, textPaint, text,
							Gravity.CENTER);
		}

		if (buyPriceValues != null && buyPriceValues.length > 0) {
			if (buyPriceValues[0].compareTo(lastDeal) == 0) {
				paint.setColor(Color.YELLOW);
				canvas.drawRect(left, top, right, bottom + padding * 2, paint);
			}
		}
		textPaint.setTextSize(textSize * 2);

		if (sellPrices == null || sellPrices.length < 1) {
			text = "--";
		} else {
			text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[0]);
		}

		textPaint.getTextBounds(text, 0, text.length(), rect);
		if (sellPriceValues != null && sellPriceValues.length >= 1) {
			paint.setColor(getBgColor(sellPriceValues[0]));
			textPaint.setColor(getTextColor(sellPriceValues[0]));
		} else {
			paint.setColor(0x0);
			textPaint.setColor(Color.WHITE);
		}

		left = halfX / 5 + halfX;
		top = topHeight - padding * 4 - rowHeight + padding;
		right = halfX * 4 / 5 + halfX;
		bottom = topHeight - padding * 4 - rowHeight + padding;
		canvas.drawRect(halfX / 5 + halfX, padding, halfX * 4 / 5 + halfX, topHeight
						- padding * 4 - rowHeight + padding, paint);

		if (isFraction) {
			// The sell-side highlight sits padding lower than the buy-side one.
			top = topHeight - padding * 4 - rowHeight - rowHeight + padding * 2;
			bottom = topHeight - padding * 4 - rowHeight - rowHeight + padding * 2;
			DrawTextUtility.drawFraction(canvas, text, mItemData, halfX / 5 + halfX,
							padding, halfX * 3 / 5, topHeight - padding * 4 - rowHeight
											- rowHeight + padding, textSize * 2, textPaint,
							Gravity.CENTER);
		} else {
			top = topHeight - padding * 4 - rowHeight + padding * 2;
			bottom = topHeight - padding * 4 - rowHeight + padding * 2;
			DrawTextUtility.drawSimpleText(context, halfX / 5 + halfX, padding,
							halfX * 4 / 5 + halfX, topHeight - padding * 4 - rowHeight
											+ padding, canvas, textSize * 2, textPaint, text,
							Gravity.CENTER);
		}

		if (sellPriceValues != null && sellPriceValues.length > 0) {
			if (sellPriceValues[0].compareTo(lastDeal) == 0) {
				paint.setColor(Color.YELLOW);
				canvas.drawRect(left, top, right, bottom + padding * 2, paint);
			}
		}
	}

	/**
	 * Header used by drawTop: it fills the full-width band (a flat fill when stageMode is 3, a
	 * rounded one with 5-pixel corners otherwise) and puts the buy label right-aligned in the left
	 * tenth and the sell label left-aligned in the right tenth.
	 */
	private void drawTopVL(Canvas canvas) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0x0);

		RectF buyRect = new RectF();
		buyRect.left = 0;
		buyRect.top = nowY;
		buyRect.right = width;
		buyRect.bottom = buyRect.top + topHeight;

		if (stageMode == 3) {
			paint.setColor(Color.parseColor("#FF090A0B"));
			canvas.drawRect(buyRect, paint);
		} else {
			paint.setColor(0xFF1F1F1F);
			canvas.drawRoundRect(buyRect, 5, 5, paint);
		}

		textPaint.setColor(0xFFA9A9A9);
		text = message.getProperty("BEST_FIVE_BUY", "");
		// The labels are laid out against the full topHeight, so they follow the header height set
		// through setTopHeight.
		DrawTextUtility.drawSimpleText(context, 0, padding, width / 10 - padding * 4, topHeight,
						canvas, topTextSize, textPaint, text, Gravity.RIGHT);

		text = message.getProperty("BEST_FIVE_SELL", "");
		DrawTextUtility.drawSimpleText(context, width - width / 10, padding,
						width - padding * 4, topHeight, canvas, topTextSize, textPaint, text,
						Gravity.LEFT);

		textPaint.setColor(volumeColor);
	}

	/**
	 * 顯示買賣檔位區塊
	 *
	 * @param canvas
	 */
	private void drawBody(Canvas canvas) {
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// draw [bid/買/*件]
		for (int i = 0; i < bestCount; i++) {
			float startY = nowY + i * rowHeight + rowHeight + scrollDistance;
			// 畫背景顏色
			paint.setColor((i % 2 == 1) ? 0xFF191919 : 0xFF131313);// 黑色
			canvas.drawRect(0, nowY + i * rowHeight + scrollDistance, width, nowY + (i + 1) * rowHeight + scrollDistance, paint);
			// 畫背景顏色 END

			textPaint.setColor(// 黃色
							CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? volumeColor
											: Color.YELLOW);

			textPaint.setTextSize(textSize);

			// Levels beyond the end of the array, or all levels when it is null, show "--", so
			// five-level data still fills the rows in ten-price mode.
			if (buyVolumes != null && buyVolumes.length > i) {
				text = buyVolumes[i];
			} else {
				text = "--";
			}

			float buySizeX = (halfX - highLowWidth) / 2;
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.getTextBounds(text, 0, text.length(), rect);
			DrawTextUtility.drawTextBySTK(context, mItemData, text,
							"SIMPLE_VOLUME", highLowWidth + padding * 2,
							startY - rowHeight + padding * 2, halfX -
											buySizeX - padding * 2 - rightPadding,
							startY - padding * 2, canvas,
							textSize, Gravity.RIGHT, textPaint);

			textPaint.setTextSize(textSize);

			if (sellVolumes != null && sellVolumes.length > i) {
				text = sellVolumes[i];
			} else {
				text = "--";
			}

			textPaint.getTextBounds(text, 0, text.length(), rect);
			DrawTextUtility.drawTextBySTK(context, mItemData, text,
							"SIMPLE_VOLUME", halfX + buySizeX + padding * 2,
							startY - rowHeight
											+ padding * 2, halfX + buySizeX * 2 - padding * 2 - rightPadding,
							startY -
											padding * 2, canvas,
							textSize, Gravity.RIGHT, textPaint);

			// Zero prices, which include entries that failed to parse, never get a high or low
			// marker.
			if (buyPriceValues != null && buyPriceValues.length > i) {
				if (buyPriceValues[i].compareTo(zero) != 0) {
					textPaint.setTextAlign(Align.LEFT);
					if (buyPriceValues[i].compareTo(highPrice) == 0) {
						textPaint.setColor(Color.RED);
						DrawTextUtility.drawSimpleText(context, padding * 2,
										startY - rowHeight
														+ padding * 2,
										highLowWidth - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, HIGH, Gravity.CENTER);
					} else if (buyPriceValues[i].compareTo(lowPrice) == 0) {
						textPaint.setColor(Color.GREEN);
						DrawTextUtility.drawSimpleText(context, padding * 2, startY
														- rowHeight
														+ padding * 2, highLowWidth - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, LOW, Gravity.CENTER);
					}
				}
			}
			textPaint.setTextSize(textSize);

			if (sellPriceValues != null && sellPriceValues.length > i) {
				if (sellPriceValues[i].compareTo(zero) != 0) {
					textPaint.setTextAlign(Align.RIGHT);
					if (sellPriceValues[i].compareTo(highPrice) == 0) {
						textPaint.setColor(Color.RED);
						DrawTextUtility.drawSimpleText(context, halfX + buySizeX * 2,
										startY
														- rowHeight
														+ padding * 2, width - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, HIGH, Gravity.CENTER);
					} else if (sellPriceValues[i].compareTo(lowPrice) == 0) {
						textPaint.setColor(Color.GREEN);
						DrawTextUtility.drawSimpleText(context, halfX + buySizeX * 2,
										startY
														- rowHeight
														+ padding * 2, width - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, LOW, Gravity.CENTER);
					}
				}
			}
			textPaint.setTextSize(textSize);

			textPaint.setTextAlign(Align.RIGHT);

			// Only the first level goes through formatPriceCheckMarketPrice with the buy or
			// odd-lot buy side key, which may turn it into the market-price label; deeper levels
			// are formatted as plain prices.
			if (buyPrices == null || buyPrices.length <= i) {
				if (i == 0) {
					text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, "--", isOddLot ? "oddbuy" : "buy");
				} else {
					text = "--";
				}
			} else {
				if (i == 0) {
					text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, buyPrices[i], isOddLot ? "oddbuy" : "buy");
				} else {
					text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[i]);
				}
			}

			left = halfX - buySizeX + padding * 2;
			top = startY - rowHeight + padding * 2;
			right = halfX - padding * 2;
			bottom = startY - padding * 2;

			// Limit prices get a filled background from getBgColor and white text from
			// getTextColor; other prices keep a transparent fill and take their color from the
			// comparison with the previous close.
			if (buyPriceValues != null && buyPriceValues.length > i) {
				paint.setColor(getBgColor(buyPriceValues[i]));
				textPaint.setColor(getTextColor(buyPriceValues[i]));
			} else {
				paint.setColor(0x0);
				textPaint.setColor(Color.WHITE);
			}

			// When the first level formats as the 市價 label, its price coloring is dropped and it
			// is drawn as white text on a transparent fill.
			if (text.equals("市價")) {
				textPaint.setColor(Color.WHITE);
				paint.setColor(0x0);
			}
			canvas.drawRect(left, top, right, bottom, paint);

			// drawFraction takes a width and height rather than right and bottom edges, hence
			// right - left and bottom - top.
			if (isFraction) {
				DrawTextUtility.drawFraction(canvas, text, mItemData, left, top,
								right - left - rightPadding, bottom - top, textSize, textPaint,
								Gravity.RIGHT);
			} else {
				DrawTextUtility.drawSimpleText(context, left, top,
								right - rightPadding, bottom, canvas, textSize, textPaint, text,
								Gravity.RIGHT);
			}
			textPaint.setTextSize(textSize);

			// Draws a strip 2 * padding tall under the cell when the price equals the last deal.
			// The non-zero check keeps a zero price from matching a zero last deal, which is what
			// both become when their text fails to parse.
			if (buyPriceValues != null && buyPriceValues.length > i) {
				if (buyPriceValues[i].compareTo(lastDeal) == 0
								&& buyPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
					paint.setColor(Color.YELLOW);
					canvas.drawRect(left, bottom, right, bottom
							+ padding * 2, paint);
				}
			}

			if (sellPrices == null || sellPrices.length <= i) {
				if (i == 0) {
					text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, "--", isOddLot ? "oddsell" : "sell");
				} else {
					text = "--";
				}
			} else {
				if (i == 0) {
					text = FinanceFormat.formatPriceCheckMarketPrice(mItemData, sellPrices[i], isOddLot ? "oddsell" : "sell");
				} else {
					text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[i]);
				}
			}

			// The sell price cell mirrors the buy cell: it runs from halfX to halfX + buySizeX,
			// inset by 2 * padding.
			left = halfX + padding * 2;
			top = startY - rowHeight + padding * 2;
			right = halfX + buySizeX - padding * 2;
			bottom = startY - padding * 2;

			if (sellPriceValues != null && sellPriceValues.length > i) {
				paint.setColor(getBgColor(sellPriceValues[i]));
				textPaint.setColor(getTextColor(sellPriceValues[i]));
			} else {
				paint.setColor(0x0);
				textPaint.setColor(Color.WHITE);
			}

			if (text.equals("市價")) {
				textPaint.setColor(Color.WHITE);
				paint.setColor(0x0);
			}
			canvas.drawRect(left, top, right, bottom, paint);

			if (isFraction) {
				DrawTextUtility.drawFraction(canvas, text, mItemData, left, top,
								right - left - rightPadding, bottom - top, textSize, textPaint,
								Gravity.RIGHT);
			} else {
				DrawTextUtility.drawSimpleText(context, left, top,
								right - rightPadding, bottom, canvas, textSize, textPaint, text,
								Gravity.RIGHT);
			}
			textPaint.setTextSize(textSize);

			if (sellPriceValues != null && sellPriceValues.length > i) {
				if (sellPriceValues[i].compareTo(lastDeal) == 0
								&& sellPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
					paint.setColor(Color.YELLOW);
					canvas.drawRect(left, bottom, right, bottom
							+ padding * 2, paint);
				}
			}
		}
	}

	// 經典版型的買賣檔位區塊
	private void drawBodyV0(Canvas canvas) {
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// draw [bid/買/*件]
		for (int i = 0; i < bestCount; i++) {
			float startY = nowY + i * rowHeight + rowHeight + scrollDistance;

			// 畫背景顏色
			if (isNewStockDetail) {
				paint.setColor((i % 2 == 1) ? 0xFF191919 : 0xFF131313);// 黑色
			} else {
				paint.setColor(0xFF000000);// 黑色
			}
			canvas.drawRect(0, nowY + i * rowHeight + scrollDistance, width, nowY + (i + 1) * rowHeight + scrollDistance,
							paint);
			// 畫背景顏色 END

			if (!isNewStockDetail && i != bestCount - 1) {
				paint.reset();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(Color.GRAY);// 灰色
				canvas.drawRect(0, startY - 1.0f * padding, width, startY, paint);
			}

			if (isNewStockDetail) {
				textPaint.setColor(Color.YELLOW);
			} else {
				textPaint.setColor(Color.WHITE);
			}
			textPaint.setTextSize(textSize);

			if (buyVolumes != null && buyVolumes.length > i) {
				text = buyVolumes[i];
			} else {
				text = "--";
			}

			float buySizeX = (halfX - highLowWidth) / 2;
			textPaint.setTextAlign(Align.RIGHT);
			DrawTextUtility.drawTextBySTK(context, mItemData, text,
							"SIMPLE_VOLUME", highLowWidth + padding * 2,
							startY - rowHeight + padding * 2,
							halfX - buySizeX - padding * 2 - rightPadding, startY
											- padding * 2, canvas, textSize, Gravity.RIGHT, textPaint);

			textPaint.setTextSize(textSize);

			if (sellVolumes != null && sellVolumes.length > i) {
				text = sellVolumes[i];
			} else {
				text = "--";
			}

			DrawTextUtility.drawTextBySTK(context, mItemData, text,
							"SIMPLE_VOLUME", halfX + buySizeX + padding * 2,
							startY - rowHeight + padding * 2, halfX + buySizeX * 2 - padding * 2 - rightPadding,
							startY - padding * 2, canvas, textSize, Gravity.RIGHT, textPaint);

			// draw [bid/買/*件] END
			// draw bidPriceLine + offerPriceLine
			if (buyPriceValues != null && buyPriceValues.length > i) {
				if (buyPriceValues[i].compareTo(zero) != 0) {
					textPaint.setTextAlign(Align.LEFT);
					if (buyPriceValues[i].compareTo(highPrice) == 0) {
						textPaint.setColor(Color.RED);
						DrawTextUtility.drawSimpleText(context, padding * 2,
										startY - rowHeight
														+ padding * 2, highLowWidth - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, HIGH, Gravity.CENTER);
					} else if (buyPriceValues[i].compareTo(lowPrice) == 0) {
						textPaint.setColor(Color.GREEN);
						DrawTextUtility.drawSimpleText(context, padding * 2, startY
														- rowHeight
														+ padding * 2, highLowWidth - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, LOW, Gravity.CENTER);
					}
				}
			}
			textPaint.setTextSize(textSize);

			if (sellPriceValues != null && sellPriceValues.length > i) {
				if (sellPriceValues[i].compareTo(zero) != 0) {
					textPaint.setTextAlign(Align.RIGHT);
					if (sellPriceValues[i].compareTo(highPrice) == 0) {
						textPaint.setColor(Color.RED);
						DrawTextUtility.drawSimpleText(context, halfX + buySizeX * 2,
										startY
														- rowHeight
														+ padding * 2, width - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, HIGH, Gravity.CENTER);
					} else if (sellPriceValues[i].compareTo(lowPrice) == 0) {
						textPaint.setColor(Color.GREEN);
						DrawTextUtility.drawSimpleText(context, halfX + buySizeX * 2,
										startY
														- rowHeight
														+ padding * 2, width - padding * 2,
										startY
														- padding * 2, canvas,
										textSize, textPaint, LOW, Gravity.CENTER);
					}
				}
			}
			textPaint.setTextSize(textSize);
			// draw bidPriceLine + offerPriceLine END
			// draw priceLineBlock
			textPaint.setTextAlign(Align.RIGHT);
			if (buyPrices != null && buyPrices.length > i) {
				text = FinanceFormat.formatPrice(mItemData.marketType, buyPrices[i]);
			} else {
				text = "--";
			}

			paint.reset();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			// draw bidPriceBlock
			left = halfX - buySizeX + padding * 2;
			top = startY - rowHeight + padding * 2;
			right = halfX - padding * 2;
			bottom = startY - padding * 2;

			if (buyPriceValues != null && buyPriceValues.length > i) {
				paint.setColor(getBgColor(buyPriceValues[i]));
				textPaint.setColor(getTextColor(buyPriceValues[i]));
			} else {
				paint.setColor(0x0);
				textPaint.setColor(Color.WHITE);
			}

			// The colored price box is inset 3 fixed pixels from the row edges, independent of
			// scale, while the text uses the padding-based top and bottom.
			canvas.drawRect(left, startY - rowHeight + 3, right, startY - 3, paint);

			if (isFraction) {
				DrawTextUtility.drawFraction(canvas, text, mItemData, left, top,
								right - left - rightPadding, bottom - top, textSize, textPaint,
								Gravity.RIGHT);
			} else {
				DrawTextUtility.drawSimpleText(context, left, top,
								right - rightPadding, bottom, canvas, textSize, textPaint, text,
								Gravity.RIGHT);
			}
			textPaint.setTextSize(textSize);

			// The classic last-deal mark is a 3-pixel yellow outline around the price box instead
			// of an underline strip.
			if (buyPriceValues != null && buyPriceValues.length > i) {
				if (buyPriceValues[i].compareTo(lastDeal) == 0
								&& buyPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
					paint.reset();
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3);
					paint.setColor(Color.YELLOW);
					canvas.drawRect(left, startY - rowHeight + 3, right,
									startY - 3, paint);
				}
			}

			paint.reset();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			if (sellPrices == null || sellPrices.length <= i) {
				text = "--";
			} else {
				text = FinanceFormat.formatPrice(mItemData.marketType, sellPrices[i]);
			}

			// draw offerPriceBlock
			left = halfX + padding * 2;
			top = startY - rowHeight + padding * 2;
			right = halfX + buySizeX - padding * 2;
			bottom = startY - padding * 2;
			if (sellPriceValues != null && sellPriceValues.length > i) {
				paint.setColor(getBgColor(sellPriceValues[i]));
				textPaint.setColor(getTextColor(sellPriceValues[i]));
			} else {
				paint.setColor(0x0);
				textPaint.setColor(Color.WHITE);
			}

			canvas.drawRect(left, startY - rowHeight + 3, right, startY - 3, paint);

			if (isFraction) {
				DrawTextUtility.drawFraction(canvas, text, mItemData, left, top,
								right - left - rightPadding, bottom - top, textSize, textPaint,
								Gravity.RIGHT);
			} else {
				DrawTextUtility.drawSimpleText(context, left, top,
								right - rightPadding, bottom, canvas, textSize, textPaint, text,
								Gravity.RIGHT);
			}
			textPaint.setTextSize(textSize);

			if (sellPriceValues != null && sellPriceValues.length > i) {
				if (sellPriceValues[i].compareTo(lastDeal) == 0
								&& sellPriceValues[i].compareTo(BigDecimal.ZERO) != 0) {
					paint.reset();
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3);
					paint.setColor(Color.YELLOW);
					canvas.drawRect(left, startY - rowHeight + 3, right,
									startY - 3, paint);
				}
			}
		}
	}

	/**
	 * Splits the bar by the buy share of the total, floored to two decimals. For example, 300 buy
	 * against 700 sell gives 0.30, so 96 of 320 pixels are red and the rest is the sell color.
	 * With no data, or a zero total, the whole bar is gray.
	 */
	private void drawBuySellBar(Canvas canvas) {
		paint.reset();
		if (totalVolume == null || totalVolume.compareTo(zero) == 0) {// 沒有委託單
			paint.setColor(0xFF9D9E9D);
			canvas.drawRect(0, nowY, width, nowY + bsHeight, paint);
			return;
		}

		float percent = buyVolumeTotal.divide(totalVolume, 2, RoundingMode.FLOOR).floatValue();
		float finalWidth = width * percent;
		paint.setColor(0xFFFF0000); // buy red
		canvas.drawRect(0, nowY, finalWidth, nowY + bsHeight, paint);

		paint.setColor(0xFF00661A);// sell
		canvas.drawRect(finalWidth, nowY, width, nowY + bsHeight, paint);
	}

	/**
	 * Same split as drawBuySellBar but twice as tall and in pure red and green, matching the
	 * classic layout.
	 */
	private void drawBuySellBarV0(Canvas canvas) {
		paint.reset();
		if (totalVolume == null || totalVolume.compareTo(zero) == 0) {// 沒有委託單
			paint.setColor(0xFF9D9E9D);
			canvas.drawRect(0, nowY, width, nowY + bsHeight * 2, paint);
			return;
		}

		float percent = buyVolumeTotal.divide(totalVolume, 2, RoundingMode.FLOOR).floatValue();
		float finalWidth = width * percent;
		paint.setColor(Color.RED); // buy red
		canvas.drawRect(0, nowY, finalWidth, nowY + bsHeight * 2, paint);

		paint.setColor(Color.GREEN);// sell
		canvas.drawRect(finalWidth, nowY, width, nowY + bsHeight * 2, paint);
	}

	// 畫連續筆數與內外盤比
	private void drawRateBar(Canvas canvas) {
		String insideVolume, volume;
		if (isOddLot) {
			insideVolume = mItemData.oddIntraInsideVolume;
			volume = mItemData.oddIntraVolume;
		} else {
			insideVolume = mItemData.insideVolume;
			volume = mItemData.volume;
		}
		if (TextUtils.isEmpty(insideVolume) || TextUtils.isEmpty(volume)) {
			return;
		}

		paint.reset();
		textPaint.reset();
		textPaint.setColor(Color.WHITE);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.CENTER);

		// draw 連續筆數 start
		DrawTextUtility.drawSimpleText(context, (width / 4), nowY, ((width / 2) + (width / 4)), nowY
						+ rowHeight, canvas, textSize, textPaint, message
						.getProperty("CLASSIC_BEST_FIVE_CONTINUES", "連續筆數 :")
						+ (mItemData.ioCount == null || mItemData.ioCount.length() == 0 ? "0"
						: mItemData.ioCount), Gravity.CENTER);

		// draw bar start
		nowY += rowHeight;
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// Truncates to a whole percent: 350 inside of 1000 gives 35, leaving 65 for the other
		// side.
		int percent = (int) ((100 * Double.parseDouble(insideVolume)) / Double
						.parseDouble(volume));
		int percentR = 100 - percent;

		// At 0 percent the bar is all red, at 100 all green. Otherwise green fills the width and
		// red covers the right percentR share, e.g. 65 * 320 / 100 = 208 pixels in integer
		// arithmetic, starting at x 112.
		if (percent == 0) {
			paint.setColor(Color.RED);
			canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
		} else if (percentR == 0) {
			paint.setColor(Color.GREEN);// sell
			canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
		} else {
			paint.setColor(Color.GREEN);// sell
			canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
			paint.setColor(Color.RED); // buy red
			canvas.drawRect(width - (percentR * width / 100), nowY, width, nowY + rowHeight,
							paint);
		}

		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Align.CENTER);

		DrawTextUtility.drawSimpleText(context, (width / 4), nowY, ((width / 2) + (width / 4)),
						nowY + rowHeight, canvas, textSize,
						textPaint, message.getProperty("BEST_FIVE_INOUT", "內外盤比"), Gravity.CENTER);

		textPaint.setTextAlign(Align.LEFT);

		DrawTextUtility.drawSimpleText(context, 0, nowY, (width / 4),
						nowY + rowHeight, canvas, textSize, textPaint, percent + "％",
						Gravity.LEFT);

		textPaint.setTextAlign(Align.RIGHT);

		DrawTextUtility.drawSimpleText(context, (width - (width / 4)), nowY,
						width, nowY + rowHeight, canvas, textSize, textPaint, percentR + "％",
						Gravity.RIGHT);

		// A 2-pixel gray outline frames the bar after the fills and labels.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0xFF909090);
		canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);
		// draw bar end
	}

	/**
	 * 顯示委買委賣總量區塊
	 *
	 * @param canvas
	 */
	private void drawTotalVolume(Canvas canvas) {
		paint.reset();
		textPaint.reset();

		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
			paint.setColor(0xFF131313);
		} else {
			paint.setColor(Color.BLACK);
		}
		canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);

		float buySizeX = (halfX - highLowWidth) / 2;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.RIGHT);

		String tempBuyVolume, tempSellVolume;
		if (isOddLot) {
			tempBuyVolume = mItemData.oddIntraBuyVolumeTotal;
			tempSellVolume = mItemData.oddIntraSellVolumeTotal;
		} else {
			tempBuyVolume = mItemData.buyVolumeTotal;
			tempSellVolume = mItemData.sellVolumeTotal;
		}
		DrawTextUtility.drawTextBySTK(context, mItemData, tempBuyVolume, "TOTAL_VOLUME",
						halfX - buySizeX * 2 + padding * 2, nowY, halfX - buySizeX - padding * 2 - rightPadding,
						nowY + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);
		DrawTextUtility.drawTextBySTK(context, mItemData, tempSellVolume, "TOTAL_VOLUME",
						halfX + buySizeX + padding * 2, nowY, halfX + buySizeX * 2 - padding * 2 - rightPadding,
						nowY + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);

		if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION || isNewStockDetail) {
			// The center label appears only when a message set exists, stageMode is not 3 and the
			// virtual row is on; otherwise an empty string is drawn in its place.
			text = message != null && stageMode != 3 && isVirtual ? message
							.getProperty("BEST_FIVE_VIRTUAL", "") : "";

			float virtualX3 = halfX - buySizeX + padding * 2;
			float virtualX4 = halfX + buySizeX - padding * 2;
			DrawTextUtility.drawSimpleText(context, virtualX3, nowY, virtualX4, nowY + rowHeight,
							canvas, virtualtextSize, textPaint, text, Gravity.CENTER);
		}

		// Only the plain classic layout gets a one-pixel dark gray line at the bottom of this row,
		// since no virtual or rate-bar section follows directly.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && !isVirtual && !isNewStockDetail && !isOrderPage) {
			paint.setColor(Color.DKGRAY);
			canvas.drawRect(0, nowY + rowHeight - 1, width, nowY + rowHeight, paint);
		}
	}

	/**
	 * 顯示虛擬價區塊 START //
	 *
	 * @param canvas
	 */
	private void drawVirtual(Canvas canvas) {
		paint.reset();
		textPaint.reset();
		paint.setColor(0xFF131313);
		canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);

		float buySizeX = (halfX - highLowWidth) / 2;
		textPaint.setColor(Color.WHITE);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.RIGHT);

		String[] fictitious = mItemData.fictitious;

		for (int i = 0; i < 4; i++) {
			try {
				// "0" is shown as "--". A null or short array, or a formatting failure, also ends
				// in "--" through the catch, so every position is always drawn.
				if (fictitious[i].equals("0")) {
					text = "--";
				} else if (i == 1 || i == 3) {
					text = fictitious[i];
				} else {
					text = FinanceFormat.formatPrice(mItemData.marketType, fictitious[i]);
				}
			} catch (Exception e) {
				text = "--";
			}

			textPaint.setTextSize(textSize);

			if (i == 1) { // 試搓量
				textPaint.setColor(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? volumeColor
								: Color.YELLOW);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
								halfX - buySizeX * 2 + padding * 2, nowY, halfX - buySizeX - padding * 2 - rightPadding,
								nowY + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);
			} else if (i == 0) {
				// The colors come from the values parsed in setItemData, not from the text shown,
				// so an entry that failed to parse is colored as zero (white).
				textPaint.setColor(getTextColor(virtualValue1));
				if (isFraction) {
					DrawTextUtility.drawFraction(canvas, text, mItemData, halfX - buySizeX + padding * 2
									, nowY, buySizeX - padding * 2 - rightPadding, rowHeight,
									textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, halfX - buySizeX + padding * 2
									, nowY, halfX - padding * 2 - rightPadding, nowY + rowHeight, canvas, textSize,
									textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 2) { // 試搓價
				textPaint.setColor(getTextColor(virtualValue2));
				if (isFraction) {
					DrawTextUtility.drawFraction(canvas, text, mItemData, halfX + padding * 2
									, nowY, buySizeX - rightPadding, rowHeight,
									textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, halfX + padding * 2
									, nowY, halfX + buySizeX - padding * 2 - rightPadding, nowY + rowHeight, canvas, textSize,
									textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 3) {
				textPaint.setColor(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW ? volumeColor
								: Color.YELLOW);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
								halfX + buySizeX + padding * 2, nowY, halfX + buySizeX * 2 - padding * 2,
								nowY + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);
			}
		}
	}

	/**
	 * Classic virtual block over three rows: a label row, a buy/sell heading row like the classic
	 * header, and a values row with the same positions as drawVirtual but white volumes. It leaves
	 * nowY at the top of the values row, and onDraw adds one more row before the rate bar.
	 */
	private void drawVirtualV0(Canvas canvas) {
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xFF665544);
		canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);

		// The label is empty when no message set exists or the virtual row is off.
		if (null != message && isVirtual) {
			text = message.getProperty("BEST_FIVE_VIRTUAL", "");
		} else {
			text = "";
		}
		textPaint.setColor(Color.WHITE);
		DrawTextUtility.drawSimpleText(context, halfX - halfX / 2, nowY, halfX + halfX / 2,
						nowY + rowHeight, canvas, topTextSize, textPaint, text, Gravity.CENTER);

//		region 委買委賣區域
		nowY += rowHeight;
		RectF buyRect = new RectF();
		buyRect.left = 0;
		buyRect.top = nowY;
		buyRect.right = width / 2;
		buyRect.bottom = buyRect.top + rowHeight;
		RectF sellRect = new RectF();
		sellRect.left = width / 2;
		sellRect.top = nowY;
		sellRect.right = width;
		sellRect.bottom = sellRect.top + rowHeight;

		paint.setColor(0xFF990000);
		canvas.drawRect(buyRect, paint);

		paint.setColor(0xFF000099);
		canvas.drawRect(sellRect, paint);

		textPaint.setColor(Color.WHITE);
		text = message.getProperty("CLASSIC_BEST_FIVE_BUY",
						"委  買");
		DrawTextUtility.drawSimpleText(context, width / 6, nowY, width / 2 - width / 6,
						nowY + rowHeight, canvas, topTextSize, textPaint, text, Gravity.CENTER);

		text = message
						.getProperty("CLASSIC_BEST_FIVE_SELL",
										"委  賣");
		DrawTextUtility.drawSimpleText(context, width / 2 + width / 6, nowY, width - width
						/ 6, nowY + rowHeight, canvas, topTextSize, textPaint, text, Gravity.CENTER);
//			endregion 委買委賣區域
		nowY += rowHeight;
		paint.setColor(0xFF131313);
		canvas.drawRect(0, nowY, width, nowY + rowHeight, paint);

		float buySizeX = (halfX - highLowWidth) / 2;
		textPaint.setColor(Color.WHITE);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Align.RIGHT);

		String[] fictitious = mItemData.fictitious;

		for (int i = 0; i < 4; i++) {
			try {
				if (fictitious[i].equals("0")) {
					text = "--";
				} else if (i == 1 || i == 3) {
					text = fictitious[i];
				} else {
					text = FinanceFormat.formatPrice(mItemData.marketType, fictitious[i]);
				}
			} catch (Exception e) {
				text = "--";
			}

			textPaint.setTextSize(textSize);

			if (i == 1) { // 試搓量
				textPaint.setColor(Color.WHITE);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
								halfX - buySizeX * 2 + padding * 2, nowY, halfX - buySizeX - padding * 2 - rightPadding,
								nowY + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);
			} else if (i == 0) {
				textPaint.setColor(getTextColor(virtualValue1));
				if (isFraction) {
					DrawTextUtility.drawFraction(canvas, text, mItemData, halfX - buySizeX + padding * 2
									, nowY, buySizeX - padding * 2 - rightPadding, rowHeight,
									textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, halfX - buySizeX + padding * 2
									, nowY, halfX - padding * 2 - rightPadding, nowY + rowHeight, canvas, textSize,
									textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 2) { // 試搓價
				textPaint.setColor(getTextColor(virtualValue2));
				if (isFraction) {
					DrawTextUtility.drawFraction(canvas, text, mItemData, halfX + padding * 2
									, nowY, buySizeX - rightPadding, rowHeight,
									textSize, textPaint, Gravity.RIGHT);
				} else {
					DrawTextUtility.drawSimpleText(context, halfX + padding * 2
									, nowY, halfX + buySizeX - padding * 2 - rightPadding, nowY + rowHeight, canvas, textSize,
									textPaint, text, Gravity.RIGHT);
				}
			} else if (i == 3) {
				textPaint.setColor(Color.WHITE);
				DrawTextUtility.drawTextBySTK(context, mItemData, text, "SIMPLE_VOLUME",
								halfX + buySizeX + padding * 2, nowY, halfX + buySizeX * 2 - padding * 2,
								nowY + rowHeight, canvas, textSize, Gravity.RIGHT, textPaint);
			}
		}
	}

	/**
	 * 計算漲跌顏色 START //
	 *
	 * @param value 價格
	 * @return 文字顏色
	 */
	private int getTextColor(BigDecimal value) {
		if (value == null) {
			return Color.WHITE;
		}
		if (value.compareTo(zero) == 0) {
			return Color.WHITE;
		} else if (value.compareTo(limitUp) == 0) {
			return Color.WHITE;
		} else if (value.compareTo(limitDown) == 0) {
			return Color.WHITE;
		} else {
			return FinanceFormat.getFinanceColor(previousClose.doubleValue(), value.doubleValue());
		}
	}

	/**
	 * compareTo ignores scale, so a price "55.00" matches a limit of 55.0 and gets the limit-up
	 * fill. Zero and ordinary prices get a transparent fill, and null gets opaque white.
	 */
	private int getBgColor(BigDecimal value) {
		if (value == null) {
			return 0xFFFFFFFF;
		}
		if (value.compareTo(zero) == 0) {
			return 0x0;
		} else if (value.compareTo(limitUp) == 0) {
			return 0xFF930000;
		} else if (value.compareTo(limitDown) == 0) {
			return 0xFF007500;
		} else {
			return 0x0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	/**
	 * Call this before setTextSize and setTopHeight, which both read the flag.
	 */
	public void setIsOrderPage(boolean isOrderPage) {
		this.isOrderPage = isOrderPage;
	}

	/**
	 * Board-lot shortcut for the two-argument setItemData.
	 */
	public void setItemData(STKItem itemData) {
		setItemData(itemData, false);
	}

	public void setNewStockDetail(boolean isNewStockDetail) {
		this.isNewStockDetail = isNewStockDetail;
	}

	public void setOnBuySellClick(OnBuySellClick onBuySellClick) {
		this.onBuySellClick = onBuySellClick;
	}


	public void setOnDoubleClick(OnDoubleClick onDoubleClick) {
		this.onDoubleClick = onDoubleClick;
	}

	/**
	 * setItemData recomputes the flag from the item's market and type unless isNewStockDetail is
	 * set, so this value lasts only in that mode or until the next setItemData.
	 */
	public void setShowTenPrice(boolean isShowTenPrice) {
		this.isShowTenPrice = isShowTenPrice;
		bestCount = isShowTenPrice ? 10 : 5;
	}

	public void setShowTradeTip(boolean showTradeTip) {
		isShowTradeTip = showTradeTip;
	}

	public void setStageMode(int stageMode) {
		this.stageMode = stageMode;
	}

	/**
	 * On the order page the argument is ignored and a ratio-based size of 18 is used instead.
	 */
	public void setTextSize(float textSize) {
		if (isOrderPage) {
			this.textSize = UICalculator.getRatioWidth(context, 18);
		} else {
			this.textSize = textSize;
		}
	}

	/**
	 * The order page uses two thirds of the given height, e.g. 90 becomes 60; the classic layout
	 * later overwrites this with rowHeight in onDraw.
	 */
	public void setTopHeight(float topHeight) {
		if (isOrderPage) {
			this.topHeight = topHeight / 3 * 2;
		} else {
			this.topHeight = topHeight;
		}
	}

	public void setTopTextSize(float topTextSize) {
		this.topTextSize = topTextSize;
	}

	public void setVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}

	public void setVirtualTextSize(float virtualtextSize) {
		this.virtualtextSize = virtualtextSize;
	}

	/**
	 * A null itemData keeps the previous item and its isOddLot, but the oddLot argument still
	 * chooses which fields are read below. Nothing here invalidates the view.
	 */
	public void setItemData(STKItem itemData, boolean oddLot) {

		if (itemData != null) {
			mItemData = itemData;
			isOddLot = oddLot;
		}

		String deal, hi, low, tempBuyVolume, tempSellVolume;
		if (oddLot) {
			buyPrices = mItemData.oddIntraBuyPrice5;
			buyVolumes = mItemData.oddIntraBuyVolume5;
			sellPrices = mItemData.oddIntraSellPrice5;
			sellVolumes = mItemData.oddIntraSellVolume5;
			deal = mItemData.oddIntraDeal;
			hi = mItemData.oddIntraHi;
			low = mItemData.oddIntraLow;
			tempBuyVolume = mItemData.oddIntraBuyVolumeTotal;
			tempSellVolume = mItemData.oddIntraSellVolumeTotal;
		} else {
			buyPrices = mItemData.buyPrice5;
			buyVolumes = mItemData.buyVolume5;
			sellPrices = mItemData.sellPrice5;
			sellVolumes = mItemData.sellVolume5;
			deal = mItemData.deal;
			hi = mItemData.hi;
			low = mItemData.low;
			tempBuyVolume = mItemData.buyVolumeTotal;
			tempSellVolume = mItemData.sellVolumeTotal;
		}

		// Ten-level mode follows the item's market and type unless this is the new stock detail,
		// where setShowTenPrice controls it.
		if (!isNewStockDetail) {
			isShowTenPrice = CommonUtility.isShowTenPrice(getContext(), mItemData.marketType, mItemData.type);
		}
		bestCount = isShowTenPrice ? 10 : 5;
		// Leaving ten-level mode stops any fling and clears the offset, so the five rows are not
		// left scrolled out of view.
		if (!isShowTenPrice) {
			scrollerCompat.abortAnimation();
			scrollDistance = 0f;
		}

		// Each entry is parsed on its own, so one bad string becomes zero without losing the
		// others, and the arrays keep the same length as the price strings.
		if (buyPrices == null) {
			buyPriceValues = null;
		} else {
			buyPriceValues = new BigDecimal[buyPrices.length];
			for (int i = 0; i < buyPrices.length; i++) {
				try {
					BigDecimal tempPrice = new BigDecimal(buyPrices[i]);
					buyPriceValues[i] = tempPrice;
				} catch (Exception e) {
					buyPriceValues[i] = new BigDecimal("0");
				}
			}
		}

		if (sellPrices == null) {
			sellPriceValues = null;
		} else {
			sellPriceValues = new BigDecimal[sellPrices.length];
			for (int i = 0; i < sellPrices.length; i++) {
				try {
					BigDecimal tempPrice = new BigDecimal(sellPrices[i]);
					sellPriceValues[i] = tempPrice;
				} catch (Exception e) {
					sellPriceValues[i] = new BigDecimal("0");
				}
			}
		}

		// Every reference value falls back to zero on null or malformed text; the draw helpers
		// compare against these without further null checks.
		try {
			previousClose = new BigDecimal(mItemData.yClose);
		} catch (Exception e) {
			previousClose = new BigDecimal("0");
		}

		try {
			lastDeal = new BigDecimal(deal);
		} catch (Exception e) {
			lastDeal = new BigDecimal("0");
		}

		try {
			limitUp = new BigDecimal(mItemData.upPrice);
		} catch (Exception e) {
			limitUp = new BigDecimal("0");
		}

		try {
			limitDown = new BigDecimal(mItemData.downPrice);
		} catch (Exception e) {
			limitDown = new BigDecimal("0");
		}

		try {
			highPrice = new BigDecimal(hi);
		} catch (Exception e) {
			highPrice = new BigDecimal("0");
		}

		try {
			lowPrice = new BigDecimal(low);
		} catch (Exception e) {
			lowPrice = new BigDecimal("0");
		}

		try {
			buyVolumeTotal = new BigDecimal(tempBuyVolume);
		} catch (Exception e) {
			buyVolumeTotal = new BigDecimal("0");
		}

		try {
			sellVolumeTotal = new BigDecimal(tempSellVolume);
		} catch (Exception e) {
			sellVolumeTotal = new BigDecimal("0");
		}

		// The sum is the denominator of the share bar; when both totals are zero or unparsable it
		// is zero and the bar turns gray.
		totalVolume = buyVolumeTotal.add(sellVolumeTotal);

		// Entries 0 and 2 of the fictitious array are the two prices drawn in the virtual row. A
		// missing array or entry, or unparsable text, gives zero, and a short array throws inside
		// the try and also gives zero.
		try {
			if (null != mItemData
							&& null != mItemData.fictitious
							&& null != mItemData.fictitious[0]) {
				virtualValue1 = new BigDecimal(mItemData.fictitious[0]);
			} else {
				virtualValue1 = new BigDecimal("0");
			}
		} catch (Exception e) {
			virtualValue1 = new BigDecimal("0");
		}

		try {
			if (null != mItemData
							&& null != mItemData.fictitious
							&& null != mItemData.fictitious[2]) {
				virtualValue2 = new BigDecimal(mItemData.fictitious[2]);
			} else {
				virtualValue2 = new BigDecimal("0");
			}
		} catch (Exception e) {
			virtualValue2 = new BigDecimal("0");
		}

	}

	/**
	 * 買賣價點擊事件，由外部實作
	 */
	public interface OnBuySellClick {
		/**
		 * m is the zero-based level index from the tap; p is the raw price string at that level,
		 * or null when the array is null or too short.
		 */
		void clickBuy(STKItem item, int m, String p);
		void clickSell(STKItem item, int m, String p);
	}


	/**
	 * Called from onDoubleTap with no arguments.
	 */
	public interface OnDoubleClick {
		void onClick();
	}
	/**
	 * When null, double taps are still consumed but nothing happens.
	 */
	private OnDoubleClick onDoubleClick;
}
