package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;

public class DiagramNC extends View {
    private boolean mIsDrawMaxPrice;
    private boolean mIsDrawMinPrice;

    private NCData ncData;

    private Paint textPaint;
    private Rect bounds;

    private int width, height;

    private STKItem stk;

    private float maxPriceX, maxPriceY, minPriceX, minPriceY;
    private float realmaxPriceY, realminPriceY;
    private int priceWidth, priceHeight;
    private float textSize, textThickness;
    private FractionRect fractionRect;
    private String maxPriceText, minPriceText;

    private boolean isFraction;

    private boolean mIsRealUpDown;
    private Vertex vertexPrice;

    private PriceType priceType;
    private OddViewType oddViewType;
    private boolean isOddView;
    private boolean isShowSpread;
    private boolean isShowOddViewMainDeal;

    public static enum PriceType {PRICE_HIGH_LOW, PRICE_UP_DOWN}
    
    class Vertex {
		public float topLeftX, topLeftY, topRightX, topRightY, bottomLeftX,
				bottomLeftY, bottomRightX, bottomRightY;
	}

    private int extend_center_color;
	private int extend_up_color;
	private int extend_down_color;

    /**
     * Draws the max and min price labels plus the coloured connector lines from the plotted point
     * to the label row. Mutates maxPriceX, minPriceX, realmaxPriceY and realminPriceY in place, so
     * those fields must be reset before every draw or the offsets accumulate.
     */
    private void drawMaxMinPrice(Canvas canvas) {

        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Small odd-lot view shrinks the label text by two ratio-scaled pixels.
        if (this.isOddView && oddViewType == OddViewType.ODD_SMALL) {
            this.textPaint.setTextSize(this.textSize - UICalculator.getRatioWidthInt(this.getContext(), 2));
        } else {
            this.textPaint.setTextSize(this.textSize);
        }

        // In the full odd-lot view with main-deal or spread shown, all connector colours are the
        // same grey; otherwise up, down and centre use distinct colours.
        if (this.isOddView && oddViewType == OddViewType.ODD_FULL && (this.isShowOddViewMainDeal || this.isShowSpread)) {
            this.extend_center_color = -8946047;
            this.extend_up_color = -8946047;
            this.extend_down_color = -8946047;
        } else {
            this.extend_center_color = -256;
            this.extend_up_color = -65536;
            this.extend_down_color = -16711936;
        }

        // Reference close falls back to the open when yClose is null; either string must parse, or
        // a NumberFormatException escapes onDraw.
        double pClose = stk.yClose == null ? Float.parseFloat(stk.open) : Float.parseFloat(stk.yClose);

        mIsDrawMaxPrice = false;
        mIsDrawMinPrice = false;

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(this.textThickness);

        // Label colour is fixed grey regardless of the line colours chosen above.
        textPaint.setColor(0xffd8d8d8);

        //也有可能開盤平盤就是最高點或最低點
        boolean isFlat = (ncData.maxPrice == ncData.minPrice) && (ncData.maxPrice == pClose);
        // Naming runs opposite to the comparison: true when the single traded price is below the
        // reference close.
        boolean isRise = (ncData.maxPrice == ncData.minPrice) && (ncData.maxPrice < pClose);
        // Only reached when max equals min and is above the reference close; any other case leaves
        // all three flags false.
        boolean isFall = (ncData.maxPrice == ncData.minPrice) && !(ncData.maxPrice == pClose) && !(ncData.maxPrice < pClose);

        if (maxPriceText != null) {
            if (isFraction) {
                float size = this.textSize;
                String valueMax = FinanceFormat.formatPrice(this.stk.marketType, maxPriceText);
                DrawTextUtility.calculateFractionSize(valueMax, this.stk, size, this.textPaint, this.fractionRect, null);
                int textWidth = this.fractionRect.width;
                int textHeight = this.fractionRect.height;
                // The shrink loop only runs when the fraction has a lower part; the min branch at
                // 246 has no such guard.
                if (this.fractionRect.fractionDownHeight != 0) {
                    // Shrinks the font one unit at a time until the fraction fits priceHeight.
                    // Only textWidth and textHeight feed the layout below; drawFraction still
                    // receives the unshrunk textSize.
                    while (this.priceHeight < textHeight) {
                        size -= 1.0f;
                        valueMax = FinanceFormat.formatPrice(this.stk.marketType, maxPriceText);
                        DrawTextUtility.calculateFractionSize(valueMax, this.stk, size, this.textPaint, this.fractionRect, null);
                        textWidth = this.fractionRect.width;
                        textHeight = this.fractionRect.height;
                    }
                }

                // 17 is Gravity.CENTER and 3 is Gravity.LEFT; the alignment is passed on to
                // drawFraction.
                int align = 17;

                // 虛線畫在原始價位的 X 座標
                float maxPointX = this.maxPriceX;

                // Integer division: a width of 15 gives a half-width of 7 before the float cast.
                if ((this.maxPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                    align = 3;
                } else if ((this.maxPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    align = Gravity.RIGHT;
                    // Right-aligned label is shifted by its full width so it ends at the original
                    // x.
                    this.maxPriceX -= (float) textWidth;
                } else {
                    this.maxPriceX -= (float) (textWidth / 2);
                }

                // Connector is drawn only when the plotted y differs from the label y; exact float
                // equality is used.
                boolean isDotLineMax = !(this.maxPriceY == this.realmaxPriceY);

                if (isDotLineMax) {
                    // centerY is taken as the reference-close line; a segment above it uses the up
                    // colour and one below uses the down colour.
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    if (this.maxPriceY <= centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    } else if (this.maxPriceY > centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, centerY,
                                maxPointX, this.realmaxPriceY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, centerY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    }
                }

                // Up/down mode clamps the label into the chart; the other mode offsets it by text
                // height, plus 5 px in the rise and flat cases.
                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    if (this.realmaxPriceY < this.vertexPrice.topLeftY) {
                        if (align == 17) {
                            // Only a centred label is moved above the top edge; left or right
                            // aligned labels keep their y.
                            this.realmaxPriceY = this.vertexPrice.topLeftY - textHeight;
                        }
                    } else if ((this.realmaxPriceY + textHeight) > this.vertexPrice.bottomLeftY) {
                        this.realmaxPriceY = this.vertexPrice.bottomLeftY - textHeight;
                    }
                } else {
                    if (isRise) {
                        this.realmaxPriceY -= (textHeight + 5);
                    } else if (isFlat) {
                        // Flat day: max label sits just above the vertical centre, with the min
                        // label at 300 just below it.
                        this.realmaxPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) - (textHeight + 5);
                    } else {
                        this.realmaxPriceY = this.realmaxPriceY - ((float) textHeight);
                    }
                }

                DrawTextUtility.drawFraction(canvas, FinanceFormat.formatPrice(this.stk.marketType, this.maxPriceText), this.stk, this.maxPriceX, this.realmaxPriceY, this.priceWidth, this.priceHeight, this.textSize, this.textPaint, align);
            } else {
                String valueMax = FinanceFormat.formatPrice(this.stk.marketType, maxPriceText);
                this.textPaint.getTextBounds(valueMax, 0, valueMax.length(), bounds);
                int textWidth = bounds.width();
                int textHeigh = bounds.height();

                // 虛線畫在原始價位的 X 座標
                float maxPointX = this.maxPriceX;

                // Non-fraction labels get no explicit alignment, so left overflow keeps the x
                // unchanged.
                if ((this.maxPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                } else if ((this.maxPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    this.maxPriceX -= (float) (textWidth + 5);
                } else {
                    this.maxPriceX -= (float) (textWidth / 2);
                }

                boolean isDotLineMax = !(this.maxPriceY == this.realmaxPriceY);

                if (isDotLineMax) {
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    if (this.maxPriceY <= centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    } else if (this.maxPriceY > centerY && this.realmaxPriceY < centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(maxPointX, centerY,
                                maxPointX, this.realmaxPriceY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, centerY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(maxPointX, this.maxPriceY,
                                maxPointX, this.realmaxPriceY, linePaint);
                    }
                }

                // Unlike the fraction branch, the high-low mode applies no y adjustment here;
                // drawText uses y as the baseline.
                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    if (isRise) {

                        //檢查是否會碰到最低點
                        if ((this.realmaxPriceY + textHeigh) > this.vertexPrice.bottomLeftY) {
                            // Near the bottom the label is lifted by two text heights plus 5 px so
                            // it stays clear of the min label.
                            this.realmaxPriceY = this.vertexPrice.bottomLeftY - (textHeigh * 2) - 5;
                        } else {
                            this.realmaxPriceY -= 5;
                        }

                    } else if (isFlat) {
                        this.realmaxPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) - (textHeigh) - 5;
                    } else {
                        // Keeps the baseline at least one text height below the top edge so the
                        // glyphs stay inside the chart.
                        if ((this.realmaxPriceY - textHeigh) < this.vertexPrice.topLeftY) {
                            this.realmaxPriceY = this.vertexPrice.topLeftY + textHeigh;
                        }
                    }
                }

                //零股全畫面顯示主力或價差時，不畫最高價
                if (this.isOddView && oddViewType == OddViewType.ODD_FULL && (this.isShowOddViewMainDeal || this.isShowSpread)) {

                } else {
                    canvas.drawText(valueMax, this.maxPriceX, this.realmaxPriceY, this.textPaint);
                }
            }
        }

        if (minPriceText != null) {
            if (isFraction) {
                float size = this.textSize;
                String valueMin = FinanceFormat.formatPrice(this.stk.marketType, minPriceText);
                DrawTextUtility.calculateFractionSize(valueMin, stk, size, this.textPaint, this.fractionRect, null);
                int textWidth = this.fractionRect.width;
                int textHeight = this.fractionRect.height;
                // The loop stops only once the height fits; if decreasing the size never shrinks
                // the height, it does not end.
                while (this.priceHeight < textHeight) {
                    size -= 1.0f;
                    valueMin = FinanceFormat.formatPrice(this.stk.marketType, minPriceText);
                    DrawTextUtility.calculateFractionSize(valueMin, this.stk, size, this.textPaint, this.fractionRect, null);
                    textWidth = this.fractionRect.width;
                    textHeight = this.fractionRect.height;
                }

                int align = 17;

                // 虛線畫在原始價位的 X 座標
                float minPointX = this.minPriceX;

                if ((this.minPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                    align = 3;
                } else if ((this.minPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    align = Gravity.RIGHT;
                    // Here the label is pinned to the chart's right edge, whereas the max branch
                    // shifts it relative to its own x.
                    this.minPriceX = this.vertexPrice.topRightX - (float) textWidth;
                } else {
                    this.minPriceX -= (float) (textWidth / 2);
                }

                boolean isDotLineMin = !(this.minPriceY == this.realminPriceY);
                if (isDotLineMin) {
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    // Comparison boundaries are mirrored from the max branch: a strict test on
                    // minPriceY and an inclusive one on realminPriceY.
                    if (this.minPriceY < centerY && this.realminPriceY <= centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    } else if (this.minPriceY < centerY && this.realminPriceY > centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, centerY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, centerY,
                                minPointX, this.realminPriceY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    }
                }

                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    if ((this.realminPriceY + textHeight) > this.vertexPrice.bottomLeftY) {
                        this.realminPriceY = this.vertexPrice.bottomLeftY - textHeight;
                    }
                } else {
                    // Fall case pins the min label 5 px below the top edge.
                    if (isFall) {
                        this.realminPriceY = this.vertexPrice.topLeftY + 5;
                    } else if (isFlat) {
                        this.realminPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) + 5;
                    }
                }

                DrawTextUtility.drawFraction(canvas, FinanceFormat.formatPrice(this.stk.marketType, this.minPriceText), this.stk, this.minPriceX, this.realminPriceY, this.priceWidth, this.priceHeight, this.textSize, this.textPaint, align);
            } else {

                String valueMin = FinanceFormat.formatPrice(this.stk.marketType, minPriceText);
                this.textPaint.getTextBounds(valueMin, 0, valueMin.length(), this.bounds);
                int textWidth = this.bounds.width();
                int textHeight = this.bounds.height();

                // 虛線畫在原始價位的 X 座標
                float minPointX = this.minPriceX;

                if ((this.minPriceX - ((float) (textWidth / 2))) < this.vertexPrice.topLeftX) {
                    //靠左
                } else if ((this.minPriceX + ((float) (textWidth / 2))) > this.vertexPrice.topRightX) {
                    //靠右
                    this.minPriceX -= (float) (textWidth + 5);
                } else {
                    this.minPriceX -= (float) (textWidth / 2);
                }

                boolean isDotLineMin = !(this.minPriceY == this.realminPriceY);

                if (isDotLineMin) {
                    float centerY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2);
                    if (this.minPriceY < centerY && this.realminPriceY <= centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    } else if (this.minPriceY < centerY && this.realminPriceY > centerY) {
                        linePaint.setColor(this.extend_up_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, centerY, linePaint);

                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, centerY,
                                minPointX, this.realminPriceY, linePaint);
                    } else {
                        linePaint.setColor(this.extend_down_color);
                        canvas.drawLine(minPointX, this.minPriceY,
                                minPointX, this.realminPriceY, linePaint);
                    }
                }

                if (this.priceType != PriceType.PRICE_HIGH_LOW && mIsRealUpDown) {
                    // The fall adjustment is not exclusive: the isFlat/else block below still runs
                    // afterwards and can add another text height.
                    if (isFall) {
                        if ((this.realminPriceY - textHeight) < this.vertexPrice.topLeftY) {
                            this.realminPriceY = this.vertexPrice.topLeftY + (textHeight * 2) + 5;
                        } else {
                            this.realminPriceY += (textHeight + 5);
                        }

                    }
                    // Since isFlat and isFall are exclusive, this replaces the y only in the flat
                    // case; otherwise the baseline moves down one text height, clamped to the
                    // bottom edge.
                    if (isFlat) {
                        this.realminPriceY = ((this.vertexPrice.topLeftY + this.vertexPrice.bottomLeftY) / 2) + 5;
                    } else {
                        if ((this.realminPriceY + textHeight) > this.vertexPrice.bottomLeftY) {
                            this.realminPriceY = this.vertexPrice.bottomLeftY;
                        } else {
                            this.realminPriceY += textHeight;
                        }
                    }

                } else {
                    // High-low mode pushes the baseline down one text height so the text hangs
                    // below the point.
                    this.realminPriceY += (float) textHeight;
                }

                //零股全畫面顯示主力或價差時，不畫最低價
                if (this.isOddView && oddViewType == OddViewType.ODD_FULL && (this.isShowOddViewMainDeal || this.isShowSpread)) {

                } else {
                    canvas.drawText(valueMin, this.minPriceX, this.realminPriceY, this.textPaint);
                }

            }
        }
    }

    public static enum OddViewType {ODD_FULL, ODD_SMALL}

}
