/*
 * Draws an abstract price-and-volume chart view: a framed main area with a price line and tinted
 * fill around a centre zero line, an optional volume panel, optional high/low ticks and labels,
 * and a long-press query box showing the values of the point nearest a movable vertical line.
 * onDraw resets the per-frame query state, calls calculateTime and calculateVertex, then draws
 * frame, grid, indicator, overlay, volume overlay, legend and finally the query box; when the data
 * list or stock item is null it draws a placeholder frame with the previous close instead. The
 * draw hooks are no-ops here, while the protected helpers drawPriceArea, drawMinMaxMarkers and
 * drawVolumeBars all map an object's idx to x as left + idx / totalUnit * width. Touch handling
 * and drawing share queryLineX, isShowQueryPriceLine and boundsCloseButton, and the gesture
 * handlers call invalidate after changing them.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.object.DiagramObject;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.utility.DrawTextUtility;
import com.drateto.widget.utility.GraphUtility;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Abstract, so only subclasses are instantiated; the protected fields below are the shared state
 * that onDraw, the helpers and the hooks read and write within one frame, so a hook can rely on
 * values such as showFraction that an earlier step of the same onDraw has set.
 */
public abstract class DiagramBase extends View implements IDiagramCalculate {
    /**
     * Padding in design units; init scales it through UICalculator.getRatioWidth into priceOffset,
     * labelOffset, textPadding and gapSize, so all four start out equal.
     */
    private final static int PADDING_PIXEL = 5;

    /**
     * Copied from getWidth and getHeight at the start of every onDraw, before the empty-data
     * check, so they are current on both the full and the placeholder path.
     */
    protected int viewWidth, viewHeight;
    protected float gapSize = 5.0F;
    protected int textPadding;
    /**
     * priceOffset is the horizontal gap drawEmpty leaves between the previous close text and the
     * main area's left edge.
     */
    protected int priceOffset, labelOffset;
    /**
     * Size of the previous close text as last measured by drawEmpty; when no usable price is known
     * they hold the size of the string "00".
     */
    protected int valueWidth, valueHeight;
    protected int labelWidth, labelHeight;

    /**
     * Price that drawQueryPrice compares the queried close against to pick green, red or yellow;
     * it is parsed as a float whenever the queried price is not "--", so it must then hold a
     * numeric string.
     */
    protected String referencePrice;
    protected String rangeLabel;

    protected float textSize = 12.0F;
    /**
     * X of the query line in view pixels; the touch handlers clamp it into
     * mainRect.left..mainRect.right and set it to -1 when query mode turns off.
     */
    protected float queryLineX;
    /**
     * Y of the queried point on the price line, or -1 when none matched; onDraw resets it to -1
     * and drawPriceArea fills it, so drawQueryPrice draws the horizontal line and price tag only
     * after a point matched in this frame.
     */
    protected float queryPriceY;
    /**
     * End point of the last drawPriceArea call in orange mode; the values survive between calls,
     * and a call with is开盘 false closes its fill back to the x stored here.
     */
    protected float lastX, lastY;

    protected boolean showRange = false;
    /**
     * Recomputed from CommonUtility.isShowFraction at every onDraw; when true, prices are measured
     * and drawn through DrawTextUtility's fraction routines instead of plain text.
     */
    protected boolean showFraction;
    protected boolean showDate = false;

    /**
     * When either flag is set, the min/max ticks use highlightColor instead of red or green; the
     * price-area strokes switch only on highlightMode, while orangeMode selects the single-path
     * drawing in drawPriceArea.
     */
    protected boolean highlightMode = false;
    protected boolean orangeMode = false;
    protected int highlightColor = 0xffea6000;

    /**
     * With VOLUME_OUT a separate volume panel and a volume segment of the query line are drawn,
     * but only when the first object's percentVolumeY is non-zero.
     */
    protected VolumeType volumeType = VolumeType.VOLUME_OUT;
    /**
     * Points of the chart; null sends onDraw to the placeholder path, while the empty list created
     * in init still takes the full path with nothing plotted.
     */
    protected ArrayList<? extends DiagramObject> diagramList;
    protected DiagramObject minMaxObject;
    /**
     * Object nearest the query line, chosen during drawPriceArea and reset to null at each onDraw;
     * drawQueryPrice shows placeholder rows while it is null.
     */
    protected DiagramObject queryObject;
    protected STKItem stockItem;
    /**
     * Supplies a Bundle of display strings per object under the IDiagramData keys; while it is
     * null, min/max labels are skipped and the query box shows placeholders.
     */
    protected IDiagramData diagramData;

    protected Paint textPaint;
    protected Paint paint;
    protected Rect textBounds;
    /**
     * Scratch result of DrawTextUtility.calculateFractionSize; each measurement overwrites it, so
     * its width and height are read straight after the call that filled them.
     */
    protected FractionRect fractionRect;

    /**
     * Geometry of the main price area and the volume panel; left, right, top and bottom bound the
     * plot, and the extra corner fields shape the outline in drawFrameLine.
     */
    protected Vertex mainRect;
    protected Vertex volumeRect;
    /**
     * Bounds of the whole query box as last drawn; onDraw empties it each frame so a tap cannot
     * hit a box that is no longer shown.
     */
    private RectF boundsCloseButton;

    /**
     * Parallel lists rebuilt by drawQueryPrice: value strings in row order (date if shown, time,
     * price, ratio, volume if present) and, at the same index, each row's baseline offset from the
     * box top.
     */
    private ArrayList<String> queryPriceText;
    private ArrayList<Integer> queryPriceHeight;

    /**
     * Query mode flag, toggled by a long press and cleared by a tap on the query box; while set,
     * drawPriceArea looks for the nearest point and onDraw draws the box.
     */
    private boolean isShowQueryPriceLine = false;

    /**
     * Fill shaders cached by drawPriceArea; mDiffPixel holds the main-area height they were built
     * for, and they are rebuilt only when that height changes.
     */
    private LinearGradient linearGradientTop, linearGradientBottom;
    private float mDiffPixel;

    /**
     * Scratch path shared by the frame and price-area drawing; each user resets it before adding
     * segments.
     */
    private Path path;
    /**
     * Receives every touch event from onTouchEvent; long press is enabled so
     * CustomGesture.onLongPress can toggle query mode.
     */
    private GestureDetectorCompat mGesture;
    private Paint shaderPaint;
    protected BigDecimal scaleFactor = BigDecimal.valueOf(100);

    /**
     * Optional listener told about taps, double taps and query-mode toggles; every call site
     * checks it for null.
     */
    protected GestureEvent gestureListener;
    /**
     * Stroke width for the price line, ticks and query lines; it stays 0 until setLineWidth is
     * called, and Paint draws a stroke width of 0 as a hairline.
     */
    protected float lineWidth;

    /**
     * Each constructor calls init, so the paints, rectangles, path and gesture detector exist
     * before the first onDraw or touch event.
     */
    public DiagramBase(Context context) {
        super(context);
        init();
    }

    public DiagramBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiagramBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Placeholder drawing used when there is no data list or no stock item: it sizes and draws the
     * previous close beside the frame, then runs the grid and indicator hooks with their empty
     * flag set. It reads mainRect as left by the last calculateVertex, because onDraw skips that
     * call on this path; before any full draw all its fields are still 0.
     */
    private void drawEmpty(Canvas canvas) {

        /**
         * calculate value width and height
         */
        if (stockItem != null && stockItem.yClose != null && stockItem.marketType != null) {
            // In fraction mode the size comes from the fraction layout in fractionRect, so
            // valueWidth matches what drawFraction renders below.
            if (showFraction) {
                DrawTextUtility.calculateFractionSize(FinanceFormat.formatPrice(stockItem.marketType, stockItem.yClose), stockItem, textSize, textPaint, fractionRect, null);
                valueWidth = fractionRect.width;
                valueHeight = fractionRect.height;
            } else {
                textPaint.setTextSize(textSize);
                String text = FinanceFormat.formatPrice(stockItem.marketType, stockItem.yClose);
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                valueWidth = textBounds.width();
                valueHeight = textBounds.height();
            }
        } else {
            // Without a usable previous close, the size of "00" is used so valueWidth and
            // valueHeight still hold a measured text size.
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds("00", 0, 2, textBounds);
            valueWidth = textBounds.width();
            valueHeight = textBounds.height();
        }

        drawFrameLine(canvas);
        // The price is drawn only when present and not the strings "0" or "--"; the frame and
        // hooks are drawn in every case.
        if (stockItem != null && stockItem.yClose != null && stockItem.marketType != null && !stockItem.yClose.equals("0") && !stockItem.yClose.equals("--")) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            float yCenter = (mainRect.top + mainRect.bottom) / 2;
            if (showFraction) {
                String yClose = FinanceFormat.formatPrice(stockItem.marketType, stockItem.yClose);
                // The box's right edge sits priceOffset left of the main area and it is centred on
                // yCenter; for example left 60, priceOffset 5 and valueWidth 30 give a box from x
                // 25 to 55.
                DrawTextUtility.drawFraction(canvas, yClose, stockItem, mainRect.left - priceOffset - valueWidth, yCenter - valueHeight / 2, valueWidth, valueHeight, textSize, textPaint, Gravity.RIGHT);
            } else {
                String yClose = FinanceFormat.formatPrice(stockItem.marketType, stockItem.yClose);
                // Plain text gets the same box, widened by 2 pixels on the right.
                DrawTextUtility.drawSimpleText(getContext(), mainRect.left - priceOffset - valueWidth, yCenter - valueHeight / 2, mainRect.left - priceOffset + 2, yCenter + valueHeight / 2, canvas, textSize, textPaint, yClose, Gravity.RIGHT);
            }
        }
        drawGrid(canvas);
        drawIndicator(canvas, true);
        // The volume overlay and legend are drawn here only in the separate-panel case with volume
        // data, which needs a non-null list, so a null list skips both.
        boolean existVolume = diagramList != null && !diagramList.isEmpty() && diagramList.get(0).percentVolumeY != 0;
        if (volumeType == VolumeType.VOLUME_OUT && existVolume) {
            drawVolumeOverlay(canvas, true);
            drawLegend(canvas);
        }
    }

    /**
     * Fills the main area and outlines it as a closed four-corner path through (left, top),
     * (right, secondTop), (rightX, rightY) and (leftX, bottom); the volume panel gets the same
     * treatment when shown. The fill is a plain rectangle from leftX to right, so the remaining
     * corner fields shape only the outline.
     */
    private void drawFrameLine(Canvas canvas) {
        // reset clears any shader, style or stroke width left on the shared paint by an earlier
        // step.
        paint.reset();

        paint.setColor(0xff040505);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mainRect.leftX, mainRect.top, mainRect.right, mainRect.bottom, paint);

        paint.setColor(0xff343434);
        paint.setStyle(Paint.Style.STROKE);
        path.reset();
        path.moveTo(mainRect.left, mainRect.top);
        path.lineTo(mainRect.right, mainRect.secondTop);
        path.lineTo(mainRect.rightX, mainRect.rightY);
        path.lineTo(mainRect.leftX, mainRect.bottom);
        path.close();
        canvas.drawPath(path, paint);

        // Same volume test as in onDraw and drawQueryPrice; the panel fill starts at secondTop
        // rather than top.
        boolean existVolume = diagramList != null && !diagramList.isEmpty() && diagramList.get(0).percentVolumeY != 0;
        if (volumeType == VolumeType.VOLUME_OUT && existVolume) {
            //draw content background
            paint.setColor(0xff040505);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(volumeRect.leftX, volumeRect.secondTop, volumeRect.right, volumeRect.bottom, paint);

            //draw content outline
            paint.setColor(0xff343434);
            paint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(volumeRect.left, volumeRect.top);
            path.lineTo(volumeRect.right, volumeRect.secondTop);
            path.lineTo(volumeRect.rightX, volumeRect.rightY);
            path.lineTo(volumeRect.leftX, volumeRect.bottom);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draws the high and low labels, and the vertical ticks joining them to the point, for one
     * object at (diadamX, diagramY). The strings come from diagramData, so nothing is drawn
     * without it, and labels appear only where isMaxVisible or isMinVisible allows, both false in
     * this class. When close, high and low are equal and isLabelEnabled is false, a compact layout
     * stacks both prices near the point with no ticks.
     */
    private void drawMinMax(Canvas canvas, float zeroY, float diadamX, float diagramY, float top, float bottom, DiagramObject object) {
        if (object == null) {
            return;
        }

        boolean equalTime = false;

        textPaint.reset();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        String closePrice = null;
        String highPrice = null;
        String lowPrice = null;
        // The tick paint starts from a reset so only lineWidth and the colours set below apply.
        paint.reset();
        paint.setStrokeWidth(lineWidth);
        // The three prices are parsed as floats without a null check, so whenever diagramData is
        // set its bundle must hold numeric strings under PRICE_CLOSE, PRICE_HIGH and PRICE_LOW.
        if (diagramData != null) {
            Bundle data = diagramData.getData(object);
            closePrice = data.getString(IDiagramData.PRICE_CLOSE);
            highPrice = data.getString(IDiagramData.PRICE_HIGH);
            lowPrice = data.getString(IDiagramData.PRICE_LOW);
            if (Float.parseFloat(closePrice) == Float.parseFloat(highPrice) && Float.parseFloat(closePrice) == Float.parseFloat(lowPrice)) {
                // With the base isLabelEnabled returning true, the compact layout is reached only
                // when a subclass returns false for this object.
                if (!isLabelEnabled(object)) {
                    equalTime = true;
                }
            }
        }
        if (equalTime) {

            if (isMaxVisible(object)) {

                //paint max price
                if (showFraction) {
                    textPaint.setColor(Color.WHITE);
                    FractionRect highRect = new FractionRect();
                    FractionRect lowRect = new FractionRect();

                    if (highPrice != null) {
                        DrawTextUtility.calculateFractionSize(highPrice, stockItem, textSize, textPaint, highRect, null);
                    }
                    if (lowPrice != null) {
                        DrawTextUtility.calculateFractionSize(lowPrice, stockItem, textSize, textPaint, lowRect, null);
                    }

                    if (diagramY < zeroY) {

                        float pointX = diadamX;
                        if (diagramY - highRect.height < mainRect.top) {

                            if (highPrice != null) {
                                // Gravity and the box's left x are chosen together: a box that
                                // would cross the left edge keeps diadamX as its left and aligns
                                // LEFT, one crossing the right edge ends at diadamX and aligns
                                // RIGHT, and otherwise it is centred. For example width 40, left 0
                                // and diadamX 10 give LEFT with the box spanning 10 to 50.
                                int gravity = Gravity.CENTER;
                                // diadamX is changed in place, so the low label below resets it
                                // to the point's own X before its clamping.
                                if (diadamX - highRect.width / 2 < mainRect.left) {
                                    gravity = Gravity.LEFT;
                                } else if (diadamX + highRect.width / 2 > mainRect.right) {
                                    gravity = Gravity.RIGHT;
                                    diadamX -= highRect.width;
                                } else {
                                    diadamX -= highRect.width / 2;
                                }
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, diadamX, mainRect.top, highRect.width, highRect.height, textSize, textPaint, gravity);
                            }

                            if (lowPrice != null) {
                                diadamX = pointX;
                                int gravity = Gravity.CENTER;
                                if (diadamX - lowRect.width / 2 < mainRect.left) {
                                    gravity = Gravity.LEFT;
                                } else if (diadamX + lowRect.width / 2 > mainRect.right) {
                                    gravity = Gravity.RIGHT;
                                    diadamX -= lowRect.width;
                                } else {
                                    diadamX -= lowRect.width / 2;
                                }
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, diadamX, mainRect.top, lowRect.width, lowRect.height, textSize, textPaint, gravity);
                            }

                        } else {

                            if (highPrice != null) {
                                int gravity = Gravity.CENTER;
                                if (diadamX - highRect.width / 2 < mainRect.left) {
                                    gravity = Gravity.LEFT;
                                } else if (diadamX + highRect.width / 2 > mainRect.right) {
                                    gravity = Gravity.RIGHT;
                                    diadamX -= highRect.width;
                                } else {
                                    diadamX -= highRect.width / 2;
                                }
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, diadamX, mainRect.top, highRect.width, highRect.height, textSize, textPaint, gravity);
                            }

                            //paint min price
                            if (lowPrice != null) {
                                diadamX = pointX;
                                int gravity = Gravity.CENTER;
                                if (diadamX - lowRect.width / 2 < mainRect.left) {
                                    gravity = Gravity.LEFT;
                                } else if (diadamX + lowRect.width / 2 > mainRect.right) {
                                    gravity = Gravity.RIGHT;
                                    diadamX -= lowRect.width;
                                } else {
                                    diadamX -= lowRect.width / 2;
                                }
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, diadamX, diagramY, lowRect.width, lowRect.height, textSize, textPaint, gravity);
                            }

                        }

                    }

                } else {

                    // Plain-text layout with centred alignment. offset starts at 0, so the first
                    // test below is simply whether the point is above mainRect.top; it then
                    // becomes the high label's height so the low label sits one line lower.
                    float offset = 0;
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(Color.WHITE);
                    if (diagramY < zeroY) {
                        if (diagramY - offset < mainRect.top) {
                            if (highPrice != null) {
                                textPaint.getTextBounds(highPrice, 0, highPrice.length(), textBounds);
                                offset = textBounds.height();
                                // Centred text is pinned to the edges: if half its width would
                                // cross mainRect.left it is centred at left plus half the width,
                                // so it starts exactly at the edge, and the right edge works the
                                // same way. With left 0, width 40 and diadamX 10 the text is
                                // centred at 20 and spans 0 to 40.
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    canvas.drawText(highPrice, mainRect.left + textBounds.width() / 2, mainRect.top + offset, textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(highPrice, mainRect.right - textBounds.width() / 2, mainRect.top + offset, textPaint);
                                } else {
                                    canvas.drawText(highPrice, diadamX, mainRect.top + offset, textPaint);
                                }
                            }
                            if (lowPrice != null) {
                                textPaint.getTextBounds(lowPrice, 0, lowPrice.length(), textBounds);
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    // The low baseline is the high baseline plus the low text's
                                    // height, putting it on the next line.
                                    canvas.drawText(lowPrice, mainRect.left + textBounds.width() / 2, mainRect.top + offset + textBounds.height(), textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(lowPrice, mainRect.right - textBounds.width() / 2, mainRect.top + offset + textBounds.height(), textPaint);
                                } else {
                                    canvas.drawText(lowPrice, diadamX, mainRect.top + offset + textBounds.height(), textPaint);
                                }
                            }
                        } else {
                            // Point inside the area: the high baseline is the point itself and the
                            // low label hangs one text height below it.
                            if (highPrice != null) {
                                textPaint.getTextBounds(highPrice, 0, highPrice.length(), textBounds);
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    canvas.drawText(highPrice, mainRect.left + textBounds.width() / 2, diagramY, textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(highPrice, mainRect.right - textBounds.width() / 2, diagramY, textPaint);
                                } else {
                                    canvas.drawText(highPrice, diadamX, diagramY, textPaint);
                                }
                            }
                            if (lowPrice != null) {
                                textPaint.getTextBounds(lowPrice, 0, lowPrice.length(), textBounds);
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    canvas.drawText(lowPrice, mainRect.left + textBounds.width() / 2, diagramY + textBounds.height(), textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(lowPrice, mainRect.right - textBounds.width() / 2, diagramY + textBounds.height(), textPaint);
                                } else {
                                    canvas.drawText(lowPrice, diadamX, diagramY + textBounds.height(), textPaint);
                                }
                            }
                        }
                    } else if (diagramY > zeroY) {
                        // Below the zero line the stack is built upward when the point falls past
                        // mainRect.bottom: low on the bottom edge, high one low-label height
                        // above. A point exactly on the zero line gets no labels.
                        if (diagramY + offset > mainRect.bottom) {
                            if (lowPrice != null) {
                                textPaint.getTextBounds(lowPrice, 0, lowPrice.length(), textBounds);
                                offset = textBounds.height();
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    canvas.drawText(lowPrice, mainRect.left + textBounds.width() / 2, mainRect.bottom, textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(lowPrice, mainRect.right - textBounds.width() / 2, mainRect.bottom, textPaint);
                                } else {
                                    canvas.drawText(lowPrice, diadamX, mainRect.bottom, textPaint);
                                }
                            }
                            if (highPrice != null) {
                                textPaint.getTextBounds(highPrice, 0, highPrice.length(), textBounds);
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    canvas.drawText(highPrice, mainRect.left + textBounds.width() / 2, mainRect.bottom - offset, textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(highPrice, mainRect.right - textBounds.width() / 2, mainRect.bottom - offset, textPaint);
                                } else {
                                    canvas.drawText(highPrice, diadamX, mainRect.bottom - offset, textPaint);
                                }
                            }
                        } else {
                            // Inside the area the stacking matches the above-zero case.
                            if (highPrice != null) {
                                textPaint.getTextBounds(highPrice, 0, highPrice.length(), textBounds);
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    canvas.drawText(highPrice, mainRect.left + textBounds.width() / 2, diagramY, textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(highPrice, mainRect.right - textBounds.width() / 2, diagramY, textPaint);
                                } else {
                                    canvas.drawText(highPrice, diadamX, diagramY, textPaint);
                                }
                            }
                            if (lowPrice != null) {
                                textPaint.getTextBounds(lowPrice, 0, lowPrice.length(), textBounds);
                                if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                    canvas.drawText(lowPrice, mainRect.left + textBounds.width() / 2, diagramY + textBounds.height(), textPaint);
                                } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                    canvas.drawText(lowPrice, mainRect.right - textBounds.width() / 2, diagramY + textBounds.height(), textPaint);
                                } else {
                                    canvas.drawText(lowPrice, diadamX, diagramY + textBounds.height(), textPaint);
                                }
                            }
                        }
                    }
                }
            }
        } else {

            // Normal layout: heightOffset is half the band height, so a percent of 1 maps to top
            // and -1 to bottom, the same scale drawPriceArea uses for the price line.
            float heightOffset = Math.abs(top - bottom) / 2;
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // 最高價
            if (isMaxVisible(object) && highPrice != null) {

                // For example top 0 and bottom 200 give heightOffset 100, and percentHighY 0.5
                // puts maxY at 50.
                float maxY = (top + bottom) / 2 - object.percentHighY * heightOffset;
                // A tick is drawn only when the high differs from the close; when they are equal
                // the high label is drawn at maxY without one.
                if (closePrice != null && Float.parseFloat(closePrice) != Float.parseFloat(highPrice)) {
                    if (maxY < zeroY) { // 代表最高價在0軸以上
                        // The tick is split at the zero line: the part below uses the green-branch
                        // colour and the part above the red-branch colour, or highlightColor for
                        // both in highlight or orange mode. A high exactly on the zero line draws
                        // no tick.
                        if (diagramY > zeroY) {
                            paint.setColor((!highlightMode && !orangeMode ? Color.GREEN : highlightColor)); //Color.GREEN
                            canvas.drawLine(diadamX, diagramY, diadamX, zeroY, paint);
                            paint.setColor((!highlightMode && !orangeMode ? Color.RED : highlightColor)); //Color.RED
                            canvas.drawLine(diadamX, zeroY, diadamX, maxY, paint);
                        } else {
                            paint.setColor((!highlightMode && !orangeMode ? Color.RED : highlightColor)); //Color.RED
                            canvas.drawLine(diadamX, diagramY, diadamX, maxY, paint);
                        }
                    } else if (maxY > zeroY) { // 代表最高價在0軸以下
                        paint.setColor((!highlightMode && !orangeMode ? Color.GREEN : highlightColor)); //Color.GREEN
                        canvas.drawLine(diadamX, diagramY, diadamX, maxY, paint);
                    }
                    // Fraction boxes sit above maxY, their top at maxY minus the box height,
                    // unless that crosses mainRect.top above the zero line, where the top edge is
                    // used. The edge test compares the full box width with diadamX, so with width
                    // 40 and left 0 a point at x 30 is already pinned to the left edge.
                    if (showFraction) {
                        DrawTextUtility.calculateFractionSize(highPrice, stockItem, textSize, textPaint, fractionRect, null);
                        if (maxY < zeroY && maxY - fractionRect.height < mainRect.top) {
                            if (diadamX - fractionRect.width < mainRect.left) {
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, mainRect.left, mainRect.top, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
                            } else if (diadamX + fractionRect.width > mainRect.right) {
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, mainRect.right - fractionRect.width, mainRect.top, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
                            } else {
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, diadamX - fractionRect.width / 2, mainRect.top, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.CENTER);
                            }
                        } else {
                            if (diadamX - fractionRect.width < mainRect.left) {
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, mainRect.left, maxY - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
                            } else if (diadamX + fractionRect.width > mainRect.right) {
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, mainRect.right - fractionRect.width, maxY - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
                            } else {
                                DrawTextUtility.drawFraction(canvas, highPrice, stockItem, diadamX - fractionRect.width / 2, maxY - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.CENTER);
                            }
                        }
                    } else {
                        // 畫上字
                        // 高
                        textPaint.getTextBounds(highPrice, 0, highPrice.length(), textBounds);
                        // Plain text uses maxY as its baseline, so the label sits just above the
                        // high; near the top its baseline moves down to mainRect.top plus the text
                        // height.
                        if (maxY < zeroY && maxY - textBounds.height() < mainRect.top) {

                            if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                canvas.drawText(highPrice, mainRect.left + textBounds.width() / 2, mainRect.top + textBounds.height(), textPaint);
                            } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                canvas.drawText(highPrice, mainRect.right - textBounds.width() / 2, mainRect.top + textBounds.height(), textPaint);
                            } else {
                                canvas.drawText(highPrice, diadamX, mainRect.top + textBounds.height(), textPaint);
                            }

                        } else {
                            if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                canvas.drawText(highPrice, mainRect.left + textBounds.width() / 2, maxY, textPaint);
                            } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                canvas.drawText(highPrice, mainRect.right - textBounds.width() / 2, maxY, textPaint);
                            } else {
                                canvas.drawText(highPrice, diadamX, maxY, textPaint);
                            }
                        }
                    }

                } else {
                    // High equal to close: no tick, only the label above maxY with the same edge
                    // pinning.
                    if (showFraction) {
                        DrawTextUtility.calculateFractionSize(highPrice, stockItem, textSize, textPaint, fractionRect, null);
                        if (diadamX - fractionRect.width < mainRect.left) {
                            DrawTextUtility.drawFraction(canvas, highPrice, stockItem, mainRect.left, maxY - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
                        } else if (diadamX + fractionRect.width > mainRect.right) {
                            DrawTextUtility.drawFraction(canvas, highPrice, stockItem, mainRect.right - fractionRect.width, maxY - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
                        } else {
                            DrawTextUtility.drawFraction(canvas, highPrice, stockItem, diadamX - fractionRect.width / 2, maxY - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.CENTER);
                        }
                    } else {
                        textPaint.getTextBounds(highPrice, 0, highPrice.length(), textBounds);
                        if (diadamX - textBounds.width() / 2 < mainRect.left) {
                            canvas.drawText(highPrice, mainRect.left + textBounds.width() / 2, maxY, textPaint);
                        } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                            canvas.drawText(highPrice, mainRect.right - textBounds.width() / 2, maxY, textPaint);
                        } else {
                            canvas.drawText(highPrice, diadamX, maxY, textPaint);
                        }
                    }
                }
            }
            // 最低價
            if (isMinVisible(object) && lowPrice != null) {

                // minY uses the same scale as maxY, from percentLowY.
                float minY = (top + bottom) / 2 - heightOffset * object.percentLowY;
                if (closePrice != null && Float.parseFloat(closePrice) != Float.parseFloat(lowPrice)) {
                    if (minY > zeroY) { // 代表最低價在0軸以下
                        // Mirror of the high tick: a low below zero is reached by a red-branch
                        // segment down to zero and a green-branch segment below it when the point
                        // is above zero, or by one green-branch segment otherwise.
                        if (diagramY < zeroY) {
                            paint.setColor((!highlightMode && !orangeMode ? Color.RED : highlightColor));
                            canvas.drawLine(diadamX, diagramY, diadamX, zeroY, paint);
                            paint.setColor((!highlightMode && !orangeMode ? Color.GREEN : highlightColor));
                            canvas.drawLine(diadamX, zeroY, diadamX, minY, paint);
                        } else {
                            paint.setColor((!highlightMode && !orangeMode ? Color.GREEN : highlightColor));
                            canvas.drawLine(diadamX, diagramY, diadamX, minY, paint);
                        }
                    } else if (minY < zeroY) { // 代表最低價在0軸以上
                        // Like the other ticks, this colour checks both highlightMode and
                        // orangeMode.
                        paint.setColor((!highlightMode && !orangeMode ? Color.RED : highlightColor));
                        canvas.drawLine(diadamX, diagramY, diadamX, minY, paint);
                    }

                    // Low fraction boxes hang below minY, their top at minY, and are lifted to end
                    // at mainRect.bottom when they would cross it below the zero line.
                    if (showFraction) {
                        DrawTextUtility.calculateFractionSize(lowPrice, stockItem, textSize, textPaint, fractionRect, null);
                        if (minY > zeroY && minY + fractionRect.height > mainRect.bottom) {
                            if (diadamX - fractionRect.width < mainRect.left) {
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, mainRect.left, mainRect.bottom - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
                            } else if (diadamX + fractionRect.width > mainRect.right) {
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, mainRect.right - fractionRect.width, mainRect.bottom - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
                            } else {
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, diadamX - fractionRect.width / 2, mainRect.bottom - fractionRect.height, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.CENTER);
                            }
                        } else {
                            if (diadamX - fractionRect.width < mainRect.left) {
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, mainRect.left, minY, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
                            } else if (diadamX + fractionRect.width > mainRect.right) {
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, mainRect.right - fractionRect.width, minY, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
                            } else {
                                DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, diadamX - fractionRect.width / 2, minY, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.CENTER);
                            }
                        }
                    } else {
                        textPaint.getTextBounds(lowPrice, 0, lowPrice.length(), textBounds);
                        // Plain low text has its baseline one text height below minY, or on
                        // mainRect.bottom when that would run past the bottom.
                        if (minY > zeroY && minY + textBounds.height() > mainRect.bottom) {

                            if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                canvas.drawText(lowPrice, mainRect.left + textBounds.width() / 2, mainRect.bottom, textPaint);
                            } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                canvas.drawText(lowPrice, mainRect.right - textBounds.width() / 2, mainRect.bottom, textPaint);
                            } else {
                                canvas.drawText(lowPrice, diadamX, mainRect.bottom, textPaint);
                            }

                        } else {
                            if (diadamX - textBounds.width() / 2 < mainRect.left) {
                                canvas.drawText(lowPrice, mainRect.left + textBounds.width() / 2, minY + textBounds.height(), textPaint);
                            } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                                canvas.drawText(lowPrice, mainRect.right - textBounds.width() / 2, minY + textBounds.height(), textPaint);
                            } else {
                                canvas.drawText(lowPrice, diadamX, minY + textBounds.height(), textPaint);
                            }
                        }
                    }
                } else {
                    // Low equal to close: no tick, only the label below minY.
                    if (showFraction) {
                        DrawTextUtility.calculateFractionSize(lowPrice, stockItem, textSize, textPaint, fractionRect, null);
                        if (diadamX - fractionRect.width < mainRect.left) {
                            DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, mainRect.left, minY, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
                        } else if (diadamX + fractionRect.width > mainRect.right) {
                            DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, mainRect.right - fractionRect.width, minY, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
                        } else {
                            DrawTextUtility.drawFraction(canvas, lowPrice, stockItem, diadamX - fractionRect.width / 2, minY, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.CENTER);
                        }
                    } else {
                        // This branch measures the low price before placing it.
                        textPaint.getTextBounds(lowPrice, 0, lowPrice.length(), textBounds);
                        if (diadamX - textBounds.width() / 2 < mainRect.left) {
                            canvas.drawText(lowPrice, mainRect.left + textBounds.width() / 2, minY + textBounds.height(), textPaint);
                        } else if (diadamX + textBounds.width() / 2 > mainRect.right) {
                            canvas.drawText(lowPrice, mainRect.right - textBounds.width() / 2, minY + textBounds.height(), textPaint);
                        } else {
                            canvas.drawText(lowPrice, diadamX, minY + textBounds.height(), textPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an x between x1 and x2 for height y, weighting the span dx by the second point's
     * distance from y: x1 + dx * dy2 / (dy1 + dy2). For example y 100, (0, 90) and (10, 130) give
     * dy1 10, dy2 30 and x 7.5. The callers pass points on opposite sides of the zero line, so dy1
     * + dy2 is positive; dx is an absolute value, so the result lies at or right of x1.
     */
    private float getX(float y, float x1, float y1, float x2, float y2) {
        float dy1 = Math.abs(y1 - y);
        float dy2 = Math.abs(y2 - y);
        float dx = Math.abs(x2 - x1);
        return x1 + dx * dy2 / (dy1 + dy2);
    }

    /**
     * Drops the data list so the next onDraw takes the placeholder path, and leaves query mode; no
     * invalidate is called, so the screen changes only on the next redraw.
     */
    public void clear() {
        diagramList = null;
        isShowQueryPriceLine = false;
    }

    /**
     * Draws the price line and its tinted fill for list inside the given band, whose middle is the
     * zero line. In orange mode one path covers every point and is filled down to bottom;
     * otherwise three passes draw positive runs over linearGradientTop, negative runs over
     * linearGradientBottom, and zero runs as flat lines. While query mode is on, the passes also
     * record the point within one x unit of queryLineX in queryPriceY and queryObject.
     */
    protected void drawPriceArea(Canvas canvas, float left, float right, float top, float bottom, int totalUnit, ArrayList<? extends DiagramObject> list, boolean is开盘, boolean is收盘) {

        // The shaders are rebuilt only when the main area's height is positive and differs from
        // mDiffPixel, so they keep the top, bottom and mode flags of the call that built them;
        // until then the gradient fields are null, setShader(null) clears the shader, and fills
        // use the paint colour.
        float areaHeight = mainRect.bottom - mainRect.top;
        float zeroY = (top + bottom) / 2;
        if (areaHeight > 0 && areaHeight != mDiffPixel) {
            mDiffPixel = areaHeight;
            if (orangeMode) {
                // Orange mode uses one gradient across the whole band; the other modes use a top
                // gradient fading in alpha from top toward the zero line and a bottom gradient
                // fading from bottom toward it.
                linearGradientTop = new LinearGradient(0, top, 0, bottom, new int[]{
                        Color.argb(153, 234, 96, 0),
                        Color.argb(25, 234, 96, 0)},
                        new float[]{0, 1},
                        Shader.TileMode.CLAMP);
            } else if (highlightMode) {
                linearGradientTop = new LinearGradient(0, top, 0, zeroY, new int[]{Color.argb(153, 234, 96, 0), Color.argb(25, 234, 96, 0)}, new float[]{0, 1}, Shader.TileMode.CLAMP);
                linearGradientBottom = new LinearGradient(0, bottom, 0, zeroY, new int[]{Color.argb(153, 234, 96, 0), Color.argb(25, 234, 96, 0)}, new float[]{0, 1}, Shader.TileMode.CLAMP);
            } else {
                linearGradientTop = new LinearGradient(0, top, 0, zeroY, new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)}, new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP);
                linearGradientBottom = new LinearGradient(0, bottom, 0, zeroY, new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)}, new float[]{0, 0.7f, 1}, Shader.TileMode.CLAMP);
            }
        }
        // A null or empty list stops after the shader update, so nothing is plotted and the query
        // state stays as onDraw reset it.
        if (list == null || list.isEmpty()) {
            return;
        }

        // Points map as x = left + idx / totalUnit * width and y = zeroY - height * percentPriceY
        // with height half the band; with left 10, width 300 and totalUnit 300, idx 150 lands at x
        // 160, and percent 0.5 on a 0..200 band lands at y 50. totalUnit must be positive.
        float width = Math.abs(right - left);
        float height = Math.abs(bottom - top) / 2;
        float touch = 0;
        path.reset();
        // The hit tolerance is one x unit; it stays 0 while query mode is off, and a strict
        // less-than against 0 matches nothing.
        if (isShowQueryPriceLine) {
            touch = width / totalUnit;
        }

        boolean firstDraw = true;
        float oldX, oldY, downX = 0, downY = 0;
        paint.reset();
        path.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Orange mode: a single open path through every point, stroked in highlightColor, then
        // closed down to bottom and back to oldX for the fill.
        if (orangeMode) {
            oldX = 0;
            oldY = 0;
            for (int i = 0; i < list.size(); i++) {

                DiagramObject diagramObject = list.get(i);
                float diadmX = left + (((float) (diagramObject.idx) / totalUnit) * width);
                float diagramY = zeroY - (height * diagramObject.percentPriceY);

                // queryPriceY < 0 means no point has matched yet this frame, so here the first
                // point within tolerance wins.
                if (isShowQueryPriceLine && queryPriceY < 0 && Math.abs(diadmX - queryLineX) < touch) {
                    queryPriceY = diagramY;
                    queryObject = diagramObject;
                }
                // First point: with is开盘 the line starts flat from mainRect.left at the first
                // price; otherwise it starts flat from left and the fill's left edge reuses lastX
                // and lastY from the previous call.
                if (i == 0) {

                    //點上第1筆時
                    if (is开盘) {
                        path.moveTo(mainRect.left, diagramY);
                        path.lineTo(diadmX, diagramY);
                        oldX = mainRect.left;
                        oldY = diagramY;
                    } else {
                        path.moveTo(left, diagramY);
                        path.lineTo(diadmX, diagramY);
                        oldX = lastX;
                        oldY = lastY;
                    }
                    lastX = diadmX;
                    lastY = diagramY;
                    //最後一筆
                    if (i == list.size() - 1) {
                        paint.setColor(highlightColor);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(lineWidth);
                        if (is收盘) {
                            canvas.drawPath(path, paint);
                            path.lineTo(diadmX, bottom);
                            path.lineTo(oldX, bottom);
                            path.lineTo(oldX, oldY);
                            path.close();
                            paint.setShader(linearGradientTop);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(path, paint);
                            lastX = diadmX;
                            lastY = diagramY;
                        } else {
                            path.lineTo(right, diagramY);
                            canvas.drawPath(path, paint);
                            path.lineTo(right, bottom);
                            path.lineTo(oldX, bottom);
                            path.lineTo(oldX, oldY);
                            path.close();
                            paint.setShader(linearGradientTop);
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawPath(path, paint);
                            lastX = right;
                            lastY = diagramY;
                        }
                    }
                } else if (i == list.size() - 1) {
                    // Last of several points: lastX is set to right even when is收盘 stops the line
                    // at the point itself.
                    lastX = right;
                    lastY = diagramY;

                    //最後一筆
                    path.lineTo(diadmX, diagramY);
                    paint.setColor(highlightColor);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(lineWidth);
                    // Stroke first, then extend the same path down to bottom and back so the fill
                    // shares the stroked outline; adding the closing edges before the stroke would
                    // stroke them too.
                    if (is收盘) {
                        canvas.drawPath(path, paint);
                        path.lineTo(diadmX, bottom);
                    } else {
                        path.lineTo(right, diagramY);
                        canvas.drawPath(path, paint);
                        path.lineTo(right, bottom);
                    }
                    path.lineTo(oldX, bottom);
                    path.lineTo(oldX, oldY);
                    path.close();

                    paint.setShader(linearGradientTop);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(path, paint);

                } else {
                    path.lineTo(diadmX, diagramY);
                }
            }
        } else {
            // Red pass: walks every point, building one path per run of positive percents. A run
            // starts at the point itself when it is the first point, on the zero line at the
            // previous point's x when that percent is 0, at the getX crossing when it is negative,
            // or otherwise flat from left; downX and downY keep that start for closing the fill.
            oldX = 0;
            oldY = 0;
            for (int i = 0; i < list.size(); i++) {

                DiagramObject diagramObject = list.get(i);
                float diadmX = ((float) diagramObject.idx / totalUnit) * width + left;
                float diagramY = zeroY - (height * diagramObject.percentPriceY);
                if (isShowQueryPriceLine && queryPriceY < 0 && Math.abs(diadmX - queryLineX) < touch) {
                    queryPriceY = diagramY;
                    queryObject = diagramObject;
                }
                if (diagramObject.percentPriceY > 0) { // 先畫紅色區域的

                    //需要加上起始點
                    if (firstDraw) {
                        path.reset();
                        if (i == 0) { // 若開始就是紅色，開始的X就直接從股票X開始畫
                            path.moveTo(diadmX, diagramY);
                            downX = diadmX; // 底部第一點座標
                            downY = diagramY; // 底部第一點座標

                        } else {
                            if (list.get(i - 1).percentPriceY == 0) { // 若及時點的前一點，百分比為0，代表起始X也是回到0點X
                                float X0 = (left) + ((float) list.get(i - 1).idx / (float) totalUnit) * width;
                                path.moveTo(X0, zeroY);
                                path.lineTo(diadmX, diagramY);
                                downX = X0;
                                downY = zeroY;
                            } else if (list.get(i - 1).percentPriceY < 0) { // 若及時點的前一點，百分比為負值，代表起始X為0到負值的一點
                                // The run starts on the zero line between the negative previous
                                // point and this one, located by getX.
                                float preIdxX = (left) + ((float) list.get(i - 1).idx / (float) totalUnit) * width;
                                float preIdxY = zeroY - ((height * list.get(i - 1).percentPriceY));
                                float sourceX = getX(zeroY, preIdxX, preIdxY, diadmX, diagramY);

                                path.moveTo(sourceX, zeroY);
                                path.lineTo(diadmX, diagramY);
                                downX = sourceX;
                                downY = zeroY;
                            } else {
                                downX = left;
                                downY = diagramY;
                                path.moveTo(left, diagramY);
                                path.lineTo(diadmX, diagramY);

                            }
                        }

                        firstDraw = false; // 不是第一條紅色Y線的模式，後續繼續用lineTo畫出去

                    } else {
                        path.lineTo(diadmX, diagramY);
                    }
                    // 最後一筆實作區
                    if (i == list.size() - 1) {

                        // A run reaching the list end is stroked, then closed straight down to the
                        // zero line, back to downX and up to downY, and filled.
                        paint.setColor((highlightMode ? highlightColor : Color.RED)); //Color.RED
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(lineWidth);
                        canvas.drawPath(path, paint);
                        path.lineTo(diadmX, zeroY);
                        path.lineTo(downX, zeroY);
                        path.lineTo(downX, downY);
                        path.close();

                        paint.setShader(linearGradientTop);
                        paint.setStyle(Paint.Style.FILL);

                        canvas.drawPath(path, paint);
                    }
                    oldX = diadmX;
                    oldY = diagramY;
                } else if (!firstDraw) { // 說明以前有百分比>0的data
                    // A non-positive point ends the current run: a zero point is joined, a
                    // negative one only up to the getX crossing; the run is then stroked, closed
                    // through the zero line back to downX, filled, and the path cleared for the
                    // next run.
                    if (diagramObject.percentPriceY == 0) {
                        // 百分比為0，紅線連到該點
                        path.lineTo(diadmX, diagramY);
                    } else if (diagramObject.percentPriceY < 0) {
                        // 百分比小於0畫一條從前一點到0的紅線
                        float zeroLineSourceX = getX(zeroY, oldX, oldY, diadmX, diagramY);
                        path.lineTo(zeroLineSourceX, zeroY);
                    }
                    paint.setColor((highlightMode ? highlightColor : Color.RED)); //Color.RED
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(lineWidth);
                    canvas.drawPath(path, paint);
                    path.lineTo(downX, zeroY);
                    path.lineTo(downX, downY);
                    path.close();

                    paint.setShader(linearGradientTop);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawPath(path, paint);

                    path.reset();

                    // firstDraw back to true makes the next positive point start a new run.
                    firstDraw = true;
                }
            }
            path.reset();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // 再畫小於0的
            boolean firstDraw2 = true;
            // Green pass: the mirror of the red pass for negative percents, filled with
            // linearGradientBottom; a run after a positive point starts at the getX crossing,
            // after a zero point at that point.
            for (int i = 0; i < list.size(); i++) {

                paint.setColor((highlightMode ? highlightColor : Color.GREEN)); //Color.GREEN
                paint.setStrokeWidth(lineWidth);
                DiagramObject diagramObject = list.get(i);
                float diadmX = left + ((float) diagramObject.idx / (float) totalUnit) * width;
                float diagramY = zeroY - (height * diagramObject.percentPriceY);

                // This pass and the next test the tolerance without the queryPriceY < 0 guard and
                // visit every point, so the chosen point ends as the last point in list order
                // within tolerance.
                if (isShowQueryPriceLine && Math.abs(diadmX - queryLineX) < touch) {
                    queryPriceY = diagramY;
                    queryObject = diagramObject;
                }
                if (diagramObject.percentPriceY < 0) {
                    if (firstDraw2) { // 第一次進來，會加上底線的色塊
                        if (i == 0) { // 若開始就是綠色，開始的X就直接從股票X開始畫
                            path.moveTo(diadmX, diagramY);
                            downX = diadmX;
                            downY = diagramY;
                        } else {
                            if (list.get(i - 1).percentPriceY == 0) {
                                // 若前一點百分比為0，起始X回到0點X
                                float X0 = left + ((float) list.get(i - 1).idx / (float) totalUnit) * width;
                                path.moveTo(X0, zeroY);
                                path.lineTo(diadmX, diagramY);
                                downX = X0;
                                downY = zeroY;
                            } else if (list.get(i - 1).percentPriceY > 0) {
                                // 若前一點百分比為正值，起始X為正值到0的交點
                                float preIdxX = left + ((float) list.get(i - 1).idx / (float) totalUnit) * width;
                                float preIdxY = zeroY - ((height * list.get(i - 1).percentPriceY));
                                float sourceX = getX(zeroY, preIdxX, preIdxY, diadmX, diagramY);

                                path.moveTo(sourceX, zeroY);
                                path.lineTo(diadmX, diagramY);
                                downX = sourceX;
                                downY = zeroY;
                            }
                        }

                        firstDraw2 = false; // 不是第一條Y線的模式，後續繼續用lineTo畫出去

                    } else {
                        path.lineTo(diadmX, diagramY);
                    }
                    // 最後一筆實作區

                    if (i == list.size() - 1) {

                        // End-of-list green run: stroked, then closed along the zero line and
                        // filled as in the red case.
                        paint.setColor((highlightMode ? highlightColor : Color.GREEN)); //Color.GREEN
                        paint.setStyle(Paint.Style.STROKE);

                        canvas.drawPath(path, paint);
                        path.lineTo(diadmX, zeroY);
                        path.lineTo(downX, zeroY);
                        path.lineTo(downX, downY);
                        path.close();

                        paint.setShader(linearGradientBottom);
                        paint.setStyle(Paint.Style.FILL);

                        canvas.drawPath(path, paint);
                        path.reset();
                    }

                    oldY = diagramY;
                    oldX = diadmX;
                } else if (!firstDraw2) { // 說明以前有百分比<0的data
                    if (diagramObject.percentPriceY == 0) {
                        // 百分比為0，綠線連到該點
                        path.lineTo(diadmX, diagramY);
                    } else if (diagramObject.percentPriceY > 0) {
                        // 百分比>0畫一條從前一點到0的綠線
                        float zeroLineSourceX = getX(zeroY, oldX, oldY, diadmX, diagramY);
                        path.lineTo(zeroLineSourceX, zeroY);
                    }

                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                    path.lineTo(downX, zeroY);
                    path.lineTo(downX, downY);
                    path.close();
                    paint.setShader(linearGradientBottom);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawPath(path, paint);

                    firstDraw2 = true;
                    path.reset();
                }
            }
            // 平的線，只有上下掉0會改變，
            path.reset();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // Flat pass: consecutive zero-percent points, which all lie on zeroY, are joined into
            // strokes with no fill; a non-zero point or the list end draws the pending stroke.
            boolean firstDraw3 = true;
            for (int i = 0; i < list.size(); i++) {

                paint.setColor((highlightMode ? highlightColor : Color.YELLOW)); //Color.YELLOW
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);
                DiagramObject diagramObject = list.get(i);
                float diadmX = left + ((float) diagramObject.idx / (float) totalUnit) * width;
                float diagramY = zeroY - (height * diagramObject.percentPriceY);

                if (isShowQueryPriceLine && Math.abs(diadmX - queryLineX) < touch) {
                    queryPriceY = diagramY;
                    queryObject = diagramObject;
                }
                if (diagramObject.percentPriceY == 0) {
                    if (firstDraw3) {
                        path.moveTo(diadmX, diagramY);
                        firstDraw3 = false;
                    } else {
                        path.lineTo(diadmX, diagramY);
                    }

                    // 最後一筆實作區
                    if (i == list.size() - 1) {
                        canvas.drawPath(path, paint);
                        path.reset();
                    }
                } else if (!firstDraw3) {
                    canvas.drawPath(path, paint);
                    path.reset();
                    firstDraw3 = true;
                }
            }
        }
    }

    /**
     * Calls drawMinMax for every object, mapping it with the same x and y rules as drawPriceArea
     * so the ticks start on the price line.
     */
    protected void drawMinMaxMarkers(Canvas canvas, float left, float right, float top, float bottom, int totalUnit, ArrayList<? extends DiagramObject> list) {
        float zeroY = (top + bottom) / 2;
        float width = Math.abs(right - left);
        float height = Math.abs(bottom - top) / 2;
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DiagramObject diagramObject = list.get(i);
            float diadamX = left + ((float) diagramObject.idx / totalUnit * width);
            float diagramY = zeroY - (height * diagramObject.percentPriceY);
            drawMinMax(canvas, zeroY, diadamX, diagramY, top, bottom, diagramObject);
        }
    }

    public ArrayList<? extends DiagramObject> getDiagramData() {
        return diagramList;
    }

    public DiagramObject getMinMaxObject() {
        return minMaxObject;
    }

    /**
     * Draws the query overlay: the vertical line, the horizontal line and price tag at
     * queryPriceY, and a box of rows (date if showDate, time, price, ratio, volume when the panel
     * is shown) above a close label. The rows are measured first into queryPriceText and
     * queryPriceHeight to size the box, then drawn from those lists, and the box's bounds become
     * boundsCloseButton.
     */
    protected void drawQueryPrice(Canvas canvas) {

        //draw query line
        if (queryPriceText == null) {
            // The lists are reused between frames and cleared here, so their indexes match only
            // this frame's rows.
            queryPriceText = new ArrayList<>();
        } else {
            queryPriceText.clear();
        }

        if (queryPriceHeight == null) {
            queryPriceHeight = new ArrayList<>();
        } else {
            queryPriceHeight.clear();
        }

        paint.reset();
        paint.setColor(0xffffb600);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLine(queryLineX, mainRect.top, queryLineX, mainRect.bottom, paint);

        boolean existVolume = diagramList != null && !diagramList.isEmpty() && diagramList.get(0).percentVolumeY != 0;
        if (volumeType == VolumeType.VOLUME_OUT && existVolume) {
            canvas.drawLine(queryLineX, volumeRect.top, queryLineX, volumeRect.bottom, paint);
        }

        // queryPriceY stays -1 unless drawPriceArea matched a point this frame.
        if (queryPriceY >= 0) {
            canvas.drawLine(mainRect.left, queryPriceY, mainRect.right, queryPriceY, paint);
        }

        textPaint.reset();
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        String data;
        String time;
        String yPrice;
        String ratio;
        String volume;

        int totalWidth = 0;
        int totalHeight = 0;

        // Real values need a matched object and a bundle for it; otherwise the second branch fills
        // every row with a placeholder.
        if (queryObject != null && diagramData != null && diagramData.getData(queryObject) != null) {
            Bundle bundle = diagramData.getData(queryObject);

            //draw date
            if (showDate) {
                // Each row's height is the larger of its label and value heights; totalHeight
                // grows by that plus textPadding and is stored as the row's baseline offset, while
                // totalWidth keeps the widest label plus value.
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                int strHeight = textBounds.height();
                int strWidth = textBounds.width();
                data = bundle.getString(IDiagramData.DATE, "");
                if (data.length() == 0) {
                    data = "--/--";
                }
                queryPriceText.add(data); // date
                textPaint.getTextBounds(data, 0, data.length(), textBounds);
                if (textBounds.height() > strHeight) {
                    strHeight = textBounds.height();
                }
                // For example textPadding 5 and rows 12 pixels tall give baseline offsets 17, 34,
                // 51 and so on.
                totalHeight = totalHeight + textPadding + strHeight;
                queryPriceHeight.add(totalHeight);
                strWidth = strWidth + textBounds.width();
                if (strWidth > totalWidth) {
                    totalWidth = strWidth;
                }
            }
            //draw time
            textPaint.getTextBounds("時:", 0, 2, textBounds);
            int strHeight1 = textBounds.height();
            int strWidth = textBounds.width();
            time = bundle.getString(IDiagramData.TIME, "");
            if (time.length() == 0) {
                time = "--:--";
            }
            queryPriceText.add(time); //time
            textPaint.getTextBounds(time, 0, time.length(), textBounds);
            if (textBounds.height() > strHeight1) {
                strHeight1 = textBounds.height();
            }
            totalHeight = totalHeight + textPadding + strHeight1;
            queryPriceHeight.add(totalHeight);
            strWidth = strWidth + textBounds.width();
            if (strWidth > totalWidth) {
                totalWidth = strWidth;
            }
            //draw price
            textPaint.getTextBounds("價:", 0, 2, textBounds);
            strHeight1 = textBounds.height();
            strWidth = textBounds.width();
            yPrice = bundle.getString(IDiagramData.PRICE_CLOSE, "");
            if (yPrice.length() == 0) {
                yPrice = "--";
            }

            // The price is measured in the form it will be drawn, fraction or plain, and that size
            // serves both the tag beside the main area and the row.
            if (showFraction) {
                DrawTextUtility.calculateFractionSize(yPrice, stockItem, textSize, textPaint, fractionRect, null);
            } else {
                textPaint.getTextBounds(yPrice, 0, yPrice.length(), textBounds);
            }

            queryPriceText.add(yPrice); // price

            // The tag needs a real price and a matched point; its box ends at mainRect.left and is
            // centred on queryPriceY with textPadding around the text. With left 60, text 40 by
            // 10, padding 5 and queryPriceY 100 the box spans x 10..60 and y 90..110, and the text
            // starts at x 15 with baseline 105.
            if (!yPrice.equals("--") && queryPriceY >= 0) {
                paint.setColor(0xffffb600);
                paint.setStyle(Paint.Style.FILL);
                if (showFraction) {
                    canvas.drawRect(mainRect.left - fractionRect.width - textPadding * 2, queryPriceY - fractionRect.height / 2 - textPadding, mainRect.left, queryPriceY + fractionRect.height / 2 + textPadding, paint);
                } else {
                    canvas.drawRect(mainRect.left - textBounds.width() - textPadding * 2, queryPriceY - textBounds.height() / 2 - textPadding, mainRect.left, queryPriceY + textBounds.height() / 2 + textPadding, paint);
                }
                textPaint.setColor(Color.BLACK);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                if (showFraction) {
                    DrawTextUtility.drawFraction(canvas, yPrice, stockItem, mainRect.left - textPadding - fractionRect.width, queryPriceY - fractionRect.height / 2, fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.RIGHT);
                } else {
                    canvas.drawText(yPrice, mainRect.left - textPadding - textBounds.width(), queryPriceY + textBounds.height() / 2, textPaint);
                }
            }
            if (showFraction) {
                // Fraction rows are at least six fifths of fractionDownHeight tall, in integer
                // arithmetic, so a value of 10 gives 12.
                if ((fractionRect.fractionDownHeight * 6) / 5 > strHeight1) {
                    strHeight1 = (fractionRect.fractionDownHeight * 6) / 5;
                }
            } else if (textBounds.height() > strHeight1) {
                strHeight1 = textBounds.height();
            }
            totalHeight = totalHeight + textPadding + strHeight1;
            queryPriceHeight.add(totalHeight);
            strWidth = strWidth + (showFraction ? fractionRect.width : textBounds.width());
            if (strWidth > totalWidth) {
                totalWidth = strWidth;
            }
            //draw ratio
            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            strHeight1 = textBounds.height();
            strWidth = textBounds.width();
            ratio = bundle.getString(IDiagramData.RANGE, "");
            // An empty or zero ratio becomes "--"; any other value must parse as a float. A
            // leading minus is removed, and the direction is shown instead by the colour and
            // marker drawn beside the ratio.
            if (ratio.length() == 0 || Float.parseFloat(ratio) == 0) {
                ratio = "--";
            } else {
                if (ratio.startsWith("-")) {
                    ratio = ratio.substring(1, ratio.length());
                }
            }
            queryPriceText.add(ratio);// ratio
            if (showFraction) {
                DrawTextUtility.calculateFractionSize(ratio, stockItem, textSize, textPaint, fractionRect, null);
            } else {
                textPaint.getTextBounds(ratio, 0, ratio.length(), textBounds);
            }

            if (showFraction) {
                if ((fractionRect.fractionDownHeight * 6) / 5 > strHeight1) {
                    strHeight1 = (fractionRect.fractionDownHeight * 6) / 5;
                }
            } else if (textBounds.height() > strHeight1) {
                strHeight1 = textBounds.height();
            }
            totalHeight = totalHeight + textPadding + strHeight1;
            queryPriceHeight.add(totalHeight);

            strWidth = strWidth + (showFraction ? fractionRect.width : textBounds.width());
            if (strWidth > totalWidth) {
                totalWidth = strWidth;
            }
            //draw volume
            if (existVolume) {
                // The volume row is added only when the volume panel is shown, matching the index
                // used when drawing it.
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                strHeight1 = textBounds.height();
                strWidth = textBounds.width();
                volume = bundle.getString(IDiagramData.VOLUME, "");
                if (volume.length() == 0) {
                    volume = "--";
                }
                queryPriceText.add(volume);// volume

                textPaint.getTextBounds(volume, 0, volume.length(), textBounds);
                if (textBounds.height() > strHeight1) {
                    strHeight1 = textBounds.height();
                }

                totalHeight = totalHeight + textPadding + strHeight1;
                queryPriceHeight.add(totalHeight);

                strWidth = strWidth + textBounds.width();
                if (strWidth > totalWidth) {
                    totalWidth = strWidth;
                }
            }

        } else {
            //draw date
            if (showDate) {
                // Without a matched object every row shows a placeholder, keeping the same rows
                // and indexes as the real branch.
                textPaint.getTextBounds("日:", 0, 2, textBounds);
                int strHeight = textBounds.height();
                int strWidth = textBounds.width();
                data = "--/--";
                queryPriceText.add(data); // date
                textPaint.getTextBounds(data, 0, data.length(), textBounds);
                if (textBounds.height() > strHeight) {
                    strHeight = textBounds.height();
                }
                totalHeight = totalHeight + textPadding + strHeight;
                queryPriceHeight.add(totalHeight);
                strWidth = strWidth + textBounds.width();
                if (strWidth > totalWidth) {
                    totalWidth = strWidth;
                }
            }
            //draw time
            textPaint.getTextBounds("時:", 0, 2, textBounds);
            int strHeight1 = textBounds.height();
            int strWidth = textBounds.width();
            time = "--:--";
            queryPriceText.add(time); //time
            textPaint.getTextBounds(time, 0, time.length(), textBounds);
            if (textBounds.height() > strHeight1) {
                strHeight1 = textBounds.height();
            }
            totalHeight = totalHeight + textPadding + strHeight1;
            queryPriceHeight.add(totalHeight);
            strWidth = strWidth + textBounds.width();
            if (strWidth > totalWidth) {
                totalWidth = strWidth;
            }
            //draw price
            textPaint.getTextBounds("價:", 0, 2, textBounds);
            strHeight1 = textBounds.height();
            strWidth = textBounds.width();
            yPrice = "--";
            queryPriceText.add(yPrice); // price

            textPaint.getTextBounds(yPrice, 0, yPrice.length(), textBounds);
            if (textBounds.height() > strHeight1) {
                strHeight1 = textBounds.height();
            }
            totalHeight = totalHeight + textPadding + strHeight1;
            queryPriceHeight.add(totalHeight);
            strWidth = strWidth + textBounds.width();
            if (strWidth > totalWidth) {
                totalWidth = strWidth;
            }
            //draw ratio
            textPaint.getTextBounds("漲:", 0, 2, textBounds);
            strHeight1 = textBounds.height();
            strWidth = textBounds.width();
            ratio = "--";
            queryPriceText.add(ratio);// ratio

            textPaint.getTextBounds(ratio, 0, ratio.length(), textBounds);
            if (textBounds.height() > strHeight1) {
                strHeight1 = textBounds.height();
            }
            totalHeight = totalHeight + textPadding + strHeight1;
            queryPriceHeight.add(totalHeight);
            strWidth = strWidth + textBounds.width();
            if (strWidth > totalWidth) {
                totalWidth = strWidth;
            }

            if (existVolume) {
                //draw volume
                textPaint.getTextBounds("量:", 0, 2, textBounds);
                strHeight1 = textBounds.height();
                strWidth = textBounds.width();
                volume = "--";
                queryPriceText.add(volume);// volume

                textPaint.getTextBounds(volume, 0, volume.length(), textBounds);
                if (textBounds.height() > strHeight1) {
                    strHeight1 = textBounds.height();
                }

                totalHeight = totalHeight + textPadding + strHeight1;
                queryPriceHeight.add(totalHeight);

                strWidth = strWidth + textBounds.width();
                if (strWidth > totalWidth) {
                    totalWidth = strWidth;
                }
            }
        }
        // Bottom padding after the last row.
        totalHeight = totalHeight + textPadding;

        //draw close button
        textPaint.getTextBounds("關閉", 0, 2, textBounds);
        // The close row adds its text height, and the box is made at least twice as wide as the
        // close text.
        int strHeight1 = textBounds.height();
        if ((textBounds.width() * 2) > totalWidth) {
            totalWidth = textBounds.width() * 2;
        }
        totalHeight = totalHeight + strHeight1;

        // Final padding: two textPadding around the close text and three across (left margin,
        // label-to-value gap, right margin). With padding 5, three 15-pixel rows, a 15-pixel close
        // text and 80-pixel rows, height is 3 * 20 + 5 + 15 + 10 = 90 and width 80 + 15 = 95.
        totalHeight = totalHeight + (textPadding * 2);
        totalWidth = totalWidth + (textPadding * 3);

        float startX;
        float startY;
        // The box goes in the half away from the query line: centred at a quarter of the width
        // when the line is in the right half, otherwise at three quarters. With left 0, right 400
        // and the line at 300, its centre is 100.
        if (queryLineX > ((mainRect.right + mainRect.left) / 2)) {
            startX = mainRect.left + ((mainRect.right - mainRect.left) / 4) - totalWidth / 2;
        } else {
            startX = mainRect.left + (((mainRect.right - mainRect.left) * 3) / 4) - totalWidth / 2;
        }
        // Vertically centred on the main area.
        startY = ((mainRect.top + mainRect.bottom) / 2) - totalHeight / 2;

        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.FILL);
        // Black fill, then an outline around the rows only (height less the close row and its
        // padding), then an outline at lineWidth around the whole box.
        canvas.drawRect(startX, startY, startX + totalWidth, startY + totalHeight, paint);

        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff343434);
        canvas.drawRect(startX, startY, startX + totalWidth, startY + totalHeight - strHeight1 - (textPadding * 2), paint);

        paint.setColor(0xffffffff);
        paint.setStrokeWidth(lineWidth);
        canvas.drawRect(startX, startY, startX + totalWidth, startY + totalHeight, paint);

        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (queryPriceText.isEmpty()) {
            return;
        }

        // gap is true when the date row exists, shifting the later row indexes by one.
        boolean gap = false;
        int spaceX = 0;

        //draw date
        if (showDate) {
            textPaint.setColor(Color.WHITE);
            textPaint.getTextBounds("日:", 0, 2, textBounds);
            spaceX = textBounds.width();
            canvas.drawText("日:", startX + textPadding, queryPriceHeight.get(0) + startY, textPaint);
            canvas.drawText(queryPriceText.get(0), textPadding * 2 + startX + spaceX, queryPriceHeight.get(0) + startY, textPaint);
            gap = true;
        }

        //draw time
        textPaint.setColor(Color.WHITE);
        textPaint.getTextBounds("時:", 0, 2, textBounds);
        spaceX = textBounds.width();
        canvas.drawText("時:", startX + textPadding, queryPriceHeight.get((gap ? 1 : 0)) + startY, textPaint);
        textPaint.setColor(0xfff18427);
        canvas.drawText(queryPriceText.get((gap ? 1 : 0)), textPadding * 2 + startX + spaceX, queryPriceHeight.get((gap ? 1 : 0)) + startY, textPaint);

        //draw price
        textPaint.setColor(Color.WHITE);
        textPaint.getTextBounds("價:", 0, 2, textBounds);
        spaceX = textBounds.width();
        canvas.drawText("價:", startX + textPadding, startY + queryPriceHeight.get((gap ? 2 : 1)), textPaint);
        // 與參考價比較決定顏色
        int ratioColor;
        // The price colour compares the queried price with referencePrice: lower is green, higher
        // red, equal yellow, and "--" white; the same colour is reused for the ratio and its
        // marker.
        if (queryPriceText.get((gap ? 2 : 1)).equals("--")) {
            ratioColor = Color.WHITE;
        } else if (Float.parseFloat(queryPriceText.get((gap ? 2 : 1))) < Float.parseFloat(referencePrice)) {
            ratioColor = Color.GREEN;
        } else if (Float.parseFloat(queryPriceText.get((gap ? 2 : 1))) > Float.parseFloat(referencePrice)) {
            ratioColor = Color.RED;
        } else {
            ratioColor = Color.YELLOW;
        }
        textPaint.setColor(ratioColor);

        if (showFraction && !queryPriceText.get((gap ? 2 : 1)).equals("--")) {
            DrawTextUtility.calculateFractionSize(queryPriceText.get((gap ? 2 : 1)), stockItem, textSize, textPaint, fractionRect, null);
            // A fraction layout with no lower part is drawn as plain text at the row baseline.
            if (fractionRect.fractionDownHeight == 0) {
                canvas.drawText(queryPriceText.get((gap ? 2 : 1)), textPadding * 2 + startX + spaceX, queryPriceHeight.get((gap ? 2 : 1)) + startY, textPaint);
            } else {
                DrawTextUtility.drawFraction(canvas, queryPriceText.get((gap ? 2 : 1)), stockItem, textPadding * 2 + startX + spaceX, queryPriceHeight.get((gap ? 2 : 1)) + startY - textBounds.height(), fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
            }
        } else {
            canvas.drawText(queryPriceText.get((gap ? 2 : 1)), startX + textPadding * 2 + spaceX, queryPriceHeight.get((gap ? 2 : 1)) + startY, textPaint);
        }

        //draw ratio
        textPaint.getTextBounds("漲:", 0, 2, textBounds);
        spaceX = textBounds.width();
        int strHeight = textBounds.height();
        textPaint.setColor(Color.WHITE);
        paint.setColor(ratioColor);
        paint.setStyle(Paint.Style.FILL);


        textPaint.setColor(ratioColor);

        if (showFraction && !queryPriceText.get((gap ? 3 : 2)).equals("--")) {
            if (ratioColor == Color.RED) {
                float centerX = startX + textPadding + spaceX / 2;
                float centerY = startY + queryPriceHeight.get((gap ? 3 : 2)) - strHeight / 3;
                float triangleWidth = strHeight / 2; //triangle height
                int direction = 1;
                GraphUtility.drawTriangle(centerX, centerY, triangleWidth, direction, paint, canvas);
            } else if (ratioColor == Color.GREEN) {
                float centerX = startX + textPadding + spaceX / 2;
                float centerY = startY + queryPriceHeight.get((gap ? 3 : 2)) - strHeight / 2;
                float triangleWidth = strHeight / 2; //triangle height
                int direction = 2;
                GraphUtility.drawTriangle(centerX, centerY, triangleWidth, direction, paint, canvas);
            } else {
                canvas.drawCircle(startX + textPadding + spaceX, startY + queryPriceHeight.get((gap ? 3 : 2)) - strHeight / 3, strHeight / 2, paint);
            }

            DrawTextUtility.calculateFractionSize(queryPriceText.get((gap ? 3 : 2)), stockItem, textSize, textPaint, fractionRect, null);
            if (fractionRect.fractionHeight == 0) {
                canvas.drawText(queryPriceText.get((gap ? 3 : 2)), textPadding * 2 + startX + spaceX, queryPriceHeight.get((gap ? 3 : 2)) + startY, textPaint);
            } else {
                DrawTextUtility.drawFraction(canvas, queryPriceText.get((gap ? 3 : 2)), stockItem, textPadding * 2 + startX + spaceX, queryPriceHeight.get((gap ? 3 : 2)) + startY - textBounds.height(), fractionRect.width, fractionRect.height, textSize, textPaint, Gravity.LEFT);
            }
        } else {
            if (ratioColor == Color.RED) {
                float centerX = startX + textPadding + spaceX / 2;
                float centerY = startY + queryPriceHeight.get((gap ? 3 : 2)) - strHeight / 3;
                float triangleWidth = strHeight / 2; //triangle height
                int direction = 1;
                GraphUtility.drawTriangle(centerX, centerY, triangleWidth, direction, paint, canvas);
            } else if (ratioColor == Color.GREEN) {
                float centerX = startX + textPadding + spaceX / 2;
                float centerY = startY + queryPriceHeight.get((gap ? 3 : 2)) - strHeight / 2;
                float triangleWidth = strHeight / 2; //triangle height
                int direction = 2;
                GraphUtility.drawTriangle(centerX, centerY, triangleWidth, direction, paint, canvas);
            } else {
                canvas.drawCircle(startX + textPadding + spaceX / 2, startY + queryPriceHeight.get((gap ? 3 : 2)) - strHeight / 3, strHeight / 2, paint);
            }

            canvas.drawText(queryPriceText.get((gap ? 3 : 2)), startX + textPadding * 2 + spaceX, startY + queryPriceHeight.get((gap ? 3 : 2)), textPaint);
        }

        //draw volume
        if (existVolume) {
            // The volume row uses showDate for its index, the same flag that set gap.
            textPaint.setColor(Color.WHITE);
            textPaint.getTextBounds("量:", 0, 2, textBounds);
            spaceX = textBounds.width();
            canvas.drawText("量:", startX + textPadding, queryPriceHeight.get((showDate ? 4 : 3)) + startY, textPaint);
            textPaint.setColor(0xffffff00);
            canvas.drawText(queryPriceText.get((showDate ? 4 : 3)), textPadding * 2 + startX + spaceX, queryPriceHeight.get((showDate ? 4 : 3)) + startY, textPaint);

        }

        //draw close button
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xff636363);
        // The close label is centred horizontally with its baseline 3 * textPadding / 2 above the
        // box bottom, in integer division, so 7 pixels for padding 5.
        canvas.drawText("關閉", startX + totalWidth / 2, startY + totalHeight - 3 * textPadding / 2, textPaint);

        // The whole box, not only the close row, is stored as the close target, so a tap anywhere
        // inside it leaves query mode and drags inside it do not move the line.
        boundsCloseButton.set(startX, startY, startX + totalWidth, startY + totalHeight);
    }

    public boolean isShowQueryPriceLine() {
        return isShowQueryPriceLine;
    }

    /**
     * Draws one vertical line per object from bottom up by height * percentVolumeY, using the full
     * band height rather than half; with a 100-pixel band, percent 0.3 gives a 30-pixel bar.
     */
    protected void drawVolumeBars(Canvas canvas, float left, float right, float top, float bottom, int totalUnit, ArrayList<? extends DiagramObject> list) {

        if (list == null || list.isEmpty()) {
            return;
        }

        paint.reset();
        paint.setColor(0xff00A7DE);
        float width = Math.abs(right - left);
        float height = Math.abs(bottom - top);

        for (int i = 0; i < list.size(); i++) {
            DiagramObject diagramObject = list.get(i);
            float diadamX = left + (((float) diagramObject.idx / totalUnit) * width);
            float diagramY = bottom - (height * diagramObject.percentVolumeY);
            canvas.drawLine(diadamX, bottom, diadamX, diagramY, paint);
        }
    }

    /**
     * Minutes between two HHMM times, borrowing an hour when the minutes go negative: start 1350
     * and end 1405 give hours 1 and minutes -45, which become 0 and 15, so 15. An end earlier than
     * start gives a negative result.
     */
    protected int getMinuteDiff(int start, int end) {
        int h1 = end / 100;
        int m1 = end % 100;
        int h2 = start / 100;
        int m2 = start % 100;
        int diffH = h1 - h2;
        int diffM = m1 - m2;
        if (diffM < 0) {
            diffM = diffM + 60;
            diffH = diffH - 1;
        }
        return (diffH * 60 + diffM);
    }

    /**
     * Creates the drawing objects once per view and scales the paddings to the screen; diagramList
     * starts as an empty list, so a view with a stock item but no data still takes the full draw
     * path.
     */
    protected void init() {
        paint = new Paint();
        shaderPaint = new Paint();
        shaderPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        priceOffset = (int) UICalculator.getRatioWidth(getContext(), PADDING_PIXEL);
        labelOffset = (int) UICalculator.getRatioWidth(getContext(), PADDING_PIXEL);
        textPadding = (int) UICalculator.getRatioWidth(getContext(), PADDING_PIXEL);
        // gapSize goes through an int cast, so it holds a whole number of pixels.
        gapSize = (int) UICalculator.getRatioWidth(getContext(), PADDING_PIXEL); // default
        textBounds = new Rect();
        boundsCloseButton = new RectF();
        fractionRect = new FractionRect();
        path = new Path();
        mainRect = new Vertex();
        volumeRect = new Vertex();
        mGesture = new GestureDetectorCompat(getContext(), new CustomGesture());
        mGesture.setIsLongpressEnabled(true);
        diagramList = new ArrayList<>();
    }

    /**
     * Per frame it clears the query results and close target, recomputes showFraction, and then
     * either draws the placeholder or runs calculateTime, calculateVertex and the draw steps back
     * to front, with the query overlay last so it sits on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        showFraction = CommonUtility.isShowFraction(getContext(), stockItem);
        // queryObject null and queryPriceY -1 mark that no point has been matched, so only a
        // drawPriceArea call within this frame can set them.
        queryObject = null;
        queryPriceY = -1;
        paint.reset();
        textPaint.reset();
        boundsCloseButton.setEmpty();
        viewWidth = getWidth();
        viewHeight = getHeight();

        if (diagramList == null || stockItem == null) {
            drawEmpty(canvas);
            return;
        }

        // calculateVertex runs before any drawing; every step below reads mainRect and volumeRect.
        calculateTime();
        calculateVertex();
        // draw diagram frame
        drawFrameLine(canvas);
        drawGrid(canvas);
        drawIndicator(canvas, false);
        drawOverlay(canvas);
        // The volume overlay needs the separate panel and a non-zero first percentVolumeY; the
        // legend is drawn regardless.
        if (volumeType == VolumeType.VOLUME_OUT && !diagramList.isEmpty() && diagramList.get(0).percentVolumeY != 0) {
            drawVolumeOverlay(canvas, false);
        }

        drawLegend(canvas);

        if (isShowQueryPriceLine) {
            drawQueryPrice(canvas);
        }
    }

    /**
     * While dragging in query mode the line follows the finger, clamped into the main area, unless
     * the finger is inside the query box; every event then goes to the gesture detector, and
     * returning its result keeps the view receiving the gesture because onDown returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isShowQueryPriceLine && !boundsCloseButton.contains(event.getX(0), event.getY(0))) {

                float x = event.getX(0);
                if (x < mainRect.left) {
                    queryLineX = mainRect.left;
                } else if (x > mainRect.right) {
                    queryLineX = mainRect.right;
                } else {
                    queryLineX = x;
                }
                invalidate();
            }
        }
        return mGesture.onTouchEvent(event);
    }

    /**
     * Stores the list without calling invalidate.
     */
    public void setDiagramData(ArrayList<? extends DiagramObject> diagramList) {
        this.diagramList = diagramList;
    }

    /**
     * A null item, or one with a null marketType, is ignored and the previous item kept.
     */
    public void setItem(STKItem stockItem) {
        if (stockItem != null && stockItem.marketType != null) {
            this.stockItem = stockItem;
        }
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setMinMaxObject(DiagramObject minMaxObject) {
        this.minMaxObject = minMaxObject;
    }

    public void setOnGestureEvent(GestureEvent gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setOnQueryPriceLine(IDiagramData diagramData) {
        this.diagramData = diagramData;
    }

    public void setShowRange(boolean showRange) {
        this.showRange = showRange;
    }

    /**
     * Redraws only when the size actually changes.
     */
    public void setTextSize(float textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    /**
     * Draw hooks; the base versions draw nothing. drawIndicator and drawVolumeOverlay receive true
     * from drawEmpty and false from onDraw.
     */
    protected void drawGrid(Canvas canvas) {
    }

    protected void drawIndicator(Canvas canvas, boolean empty) {
    }

    protected void drawOverlay(Canvas canvas) {
    }

    protected void drawVolumeOverlay(Canvas canvas, boolean empty) {
    }

    protected void drawLegend(Canvas canvas) {

    }

    /**
     * Both return false here, so drawMinMax draws no labels or ticks unless a subclass enables
     * them per object.
     */
    protected boolean isMaxVisible(DiagramObject object) {
        return false;
    }

    protected boolean isMinVisible(DiagramObject object) {
        return false;
    }

    /**
     * Returning true keeps drawMinMax on the normal layout; returning false for an object whose
     * close, high and low are equal selects the compact stacked layout.
     */
    protected boolean isLabelEnabled(DiagramObject object) {
        return true;
    }

    /**
     * VOLUME_OUT gives volume its own panel; VOLUME_IN fails every volume-panel test in this
     * class.
     */
    public enum VolumeType {
        VOLUME_IN, VOLUME_OUT
    }

    /**
     * Bundle keys for the strings drawQueryPrice and drawMinMax read; PRICE_CLOSE, PRICE_HIGH and
     * PRICE_LOW are parsed as floats in drawMinMax, and RANGE is parsed unless empty.
     */
    public interface IDiagramData {
        String TIME = "TIME";
        String RANGE = "RANGE";
        String VOLUME = "VOLUME";
        String PRICE_CLOSE = "PRICE_CLOSE";
        String PRICE_HIGH = "PRICE_HIGH";
        String PRICE_LOW = "PRICE_LOW";
        String DATE = "DATE";

        Bundle getData(DiagramObject diagramObject);
    }

    /**
     * Callbacks from CustomGesture: onClick after every confirmed single tap, onDoubleClick on a
     * double tap, and onLongClick with the new query-mode state after each long press.
     */
    public interface GestureEvent {

        void onClick();

        void onDoubleClick();

        void onLongClick(boolean isShowQueryPriceLine);

        void onMove();
    }

    /**
     * left, right, top and bottom bound the plotting area; secondTop, rightX, rightY and leftX are
     * the other corners used by drawFrameLine for the outline and fills.
     */
    class Vertex {
        float left, right, top, bottom;
        float secondTop, rightX, rightY, leftX;
    }

    /**
     * Turns gestures into query-mode changes and listener callbacks; each state change is followed
     * by invalidate.
     */
    private class CustomGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (gestureListener != null) {
                gestureListener.onDoubleClick();
            }
            return true;
        }

        /**
         * Returning true claims the down event, so the view goes on receiving the taps, long
         * presses and scrolls that follow.
         */
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            return false;
        }

        /**
         * A long press toggles query mode; turning it on places the line at the press x clamped
         * into the main area, turning it off parks the line at -1.
         */
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            super.onLongPress(motionEvent);
            isShowQueryPriceLine = !isShowQueryPriceLine;

            if (isShowQueryPriceLine) {
                float x = motionEvent.getX(0);
                if (x < mainRect.left) {
                    queryLineX = mainRect.left;
                } else if (x > mainRect.right) {
                    queryLineX = mainRect.right;
                } else {
                    queryLineX = x;
                }
            } else {
                queryLineX = -1;

            }
            if (gestureListener != null) {
                gestureListener.onLongClick(isShowQueryPriceLine);
            }


            invalidate();
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            super.onShowPress(motionEvent);
        }

        /**
         * In query mode a tap inside the box closes it and a tap elsewhere moves the line there;
         * the listener's onClick follows in every case.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {

            if (isShowQueryPriceLine) {
                if (boundsCloseButton.contains(motionEvent.getX(0), motionEvent.getY(0))) {
                    isShowQueryPriceLine = false;
                    queryLineX = -1;
                } else {
                    float x = motionEvent.getX(0);
                    if (x < mainRect.left) {
                        queryLineX = mainRect.left;
                    } else if (x > mainRect.right) {
                        queryLineX = mainRect.right;
                    } else {
                        queryLineX = x;
                    }
                }
                invalidate();
            }

            if (gestureListener != null) {
                gestureListener.onClick();
            }
            return true;
        }
    }
}
