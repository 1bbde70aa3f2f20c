package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import com.drateto.variable.object.NCData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DiagramNC extends View {

    private NCData ncData;
    private NCData ncData2;

    public static boolean DEBUG = false;

    private Paint paint;
    private Path path;
    private Paint shaderPaint;

    //	架構參數

    private float pixel;
    private float textThickness;

    //	價格圖座標

    private double maxPriceF;
    private double minPriceF;
    private BigDecimal maxPrice;
    private BigDecimal minPrice;
    private double centerPriceF;
    private BigDecimal centerPrice;
    private float fakeTop;
    private float fakeBottom;

    private Vertex vertexPrice;
    private LinearGradient linearGradientTop;
    private LinearGradient linearGradientBottom;

    private float mQueryPriceLineIndexY;
    private int mQueryPriceLineIndex;
    private int mQueryPriceLineSubIndex;
    private boolean mQueryPriceLineIsSubLine;
    private float mQueryPriceLineRealXPosition;
    private float mQueryPriceLinePosition;
    float minQueryPriceLineDistance;

    private float rangeDistance;

    private boolean misDrawClassical;
    private boolean isShowSpread;
    private boolean isOddView;  // 是否為 OddView
    private boolean isShowOddViewMainDeal;

    class Vertex {
        public float topLeftX, topLeftY, topRightX, topRightY;
        public float bottomLeftX, bottomLeftY, bottomRightX, bottomRightY;
    }

    /**
     * Draws the second price series as line plus gradient fill around the center price, session by
     * session, and updates the query line selection with its points.
     */
    private void drawSubPriceVertex(Canvas canvas, int index) {
        if (DEBUG)
            Log.i("DiagramNC", "--------------------StartDrawSubPriceVertex--------------------");

        float startX = vertexPrice.bottomLeftX;
        float height = vertexPrice.bottomLeftY - vertexPrice.topLeftY;
        float halfHeight = height / 2f;
        float centerY = vertexPrice.topLeftY + halfHeight;
        float prePriceY = centerY;
        float priceY;
        float preStartX = 0;
        float gradientRatioTop = 1.0f;
        float gradientRatioDown = 1.0f;
        int riseColor = Color.RED;
        int downColor = Color.GREEN;
        int flatColor = Color.YELLOW;
        int nRange = 0;
        int nNowRange = 0;
        int nRangeStart = 0;
        int idx = 0;
        NCData data;
        // Index 0 leaves data null, so the loop below needs index 1 with a non-empty ncData2; 0
        // and other values would fail on data.range.
        switch (index) {
            case 0:
                data = null;
                riseColor = 0xff777e81;
                downColor = 0xff777e81;
                flatColor = 0xff777e81;
                break;
            case 1:
                if (ncData2 == null)
                    return;
                if (ncData2.idx == null || ncData2.idx.size() == 0)
                    return;
                data = ncData2;
                riseColor = 0xffe6b150;
                downColor = 0xffe6b150;
                flatColor = 0xffe6b150;
                break;
            default:
                data = null;
                break;
        }
        double totalRange = maxPrice.subtract(minPrice).doubleValue();

        path.reset();
        paint.reset();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textThickness);

        double maxChange = 0, minChange = 0, thisChange;
        // The range of change is taken from ncData, the main series, even when drawing the second
        // one.
        for (int i = 0; i < ncData.close.size(); i++) {
            thisChange = ncData.close.get(i).doubleValue() - centerPriceF;
            if (thisChange > 0) {
                if (maxChange < thisChange) {
                    maxChange = thisChange;
                }
            } else if (thisChange < 0) {
                if (minChange > thisChange) {
                    minChange = thisChange;
                }
            }
        }
        // Gradient ratios scale each gradient's span to how far the main series actually went
        // above or below the center, relative to the full half height; they stay 1 when that half
        // is empty.
        if ((maxPriceF - centerPriceF) != 0)
            gradientRatioTop = (float) (maxChange / (maxPriceF - centerPriceF));
        // This guard tests the upper half again, so a zero lower half still divides here; the
        // resulting infinity or NaN only stretches the gradient.
        if ((maxPriceF - centerPriceF) != 0)
            gradientRatioDown = (float) (minChange / (minPriceF - centerPriceF));

        // Gradients are only built for a positive height; otherwise the earlier ones are kept.
        if (height > 0) {
            linearGradientTop = new LinearGradient(0, centerY - (centerY - vertexPrice.topLeftY) * gradientRatioTop, 0, centerY, new int[]{Color.argb(200, 150, 0, 0), Color.argb(150, 150, 0, 0), Color.argb(35, 150, 0, 0)}, new float[]{0, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
            linearGradientBottom = new LinearGradient(0, centerY + (vertexPrice.bottomLeftY - centerY) * gradientRatioDown, 0, centerY, new int[]{Color.argb(200, 0, 80, 0), Color.argb(150, 0, 80, 0), Color.argb(35, 0, 80, 0)}, new float[]{0, 0.7f, 1.0f}, Shader.TileMode.CLAMP);
        }

        for (int i = 0; i < data.range.size(); i++) {
            float thisStartX = startX;
            float queryPriceLineOriganX;

            if (i != 0) {
                nRangeStart = nRange;
            }
            nRange = nRange + data.minute.get(i);

            path.reset();
            boolean isFirst = true;

            // Points are consumed across sessions with one shared idx cursor; a point belongs to
            // this session while its index is at most the session's end count.
            while ((idx < data.idx.size()) && (data.idx.get(idx) <= nRange)) {
                int nowValue = data.idx.get(idx);
                double nowPrice = data.close.get(idx).doubleValue();

                // A drop in the index ends the session's points, so the rest of the list is left
                // out of this session.
                if ((idx > 0) && (nowValue < data.idx.get(idx - 1))) {
                    break;
                }

                // Points before this session's start are skipped rather than drawn.
                if (data.idx.get(idx) < nRangeStart) {
                    idx++;
                    continue;
                }

                // Prices map linearly from the center line to the top or bottom edge by their
                // share of each half. Example: center 100, max 110, half height 50, price 105
                // gives 25 px above center.
                if (totalRange != 0) {
                    if (nowPrice == centerPriceF)
                        priceY = centerY;
                    else if (nowPrice > centerPriceF)
                        priceY = centerY - (float) (((nowPrice - centerPriceF) / (maxPrice.subtract(centerPrice).doubleValue())) * halfHeight);
                    else {
                        priceY = centerY + (float) (((centerPriceF - nowPrice) / (centerPrice.subtract(minPrice).doubleValue())) * halfHeight);
                    }
                } else {
                    // With zero price range the Y is the center price itself, not a screen
                    // position; the clamp below keeps it in bounds.
                    priceY = (float) centerPriceF;
                }

                // Clamping to fakeTop and fakeBottom keeps points that fall outside maxPrice and
                // minPrice inside the drawing area.
                if (priceY < fakeTop) {
                    priceY = fakeTop;
                } else if (priceY > fakeBottom) {
                    priceY = fakeBottom;
                }

                if (isFirst) {
                    // The first point of a session: if it does not sit exactly at the session
                    // start, the path begins at the session's left edge at the previous point's
                    // height and runs to the first point, and startX is set back to the session
                    // edge.
                    startX = thisStartX + (data.idx.get(idx) - nNowRange) * pixel;
                    if (data.idx.get(idx) == nNowRange) {
                        path.moveTo(startX, priceY);
                    } else {
                        path.moveTo(thisStartX, prePriceY);
                        path.lineTo(startX, priceY);
                        startX = thisStartX;
                    }
                    preStartX = startX;
                    isFirst = false;

                    if (misDrawClassical) {
                        paint.setColor(flatColor);
                    } else if (nowPrice > centerPriceF) {
                        shaderPaint.setShader(linearGradientTop);
                        paint.setColor(riseColor);
                    } else if (nowPrice < centerPriceF) {
                        shaderPaint.setShader(linearGradientBottom);
                        paint.setColor(downColor);
                    } else {
                        if (prePriceY < centerY)
                            paint.setColor(riseColor);
                        else if (prePriceY > centerY)
                            paint.setColor(downColor);
                        else
                            paint.setColor(flatColor);
                    }
                }

                if ((idx != data.idx.size() - 1) && (data.idx.get(idx + 1) <= nRange)) {
                    double nextPrice = data.close.get(idx + 1).doubleValue();
                    startX = thisStartX + (data.idx.get(idx) - nNowRange) * pixel;
                    queryPriceLineOriganX = startX;

                    if (nowPrice > centerPriceF) {
                        if (nextPrice < centerPriceF) {
                            path.lineTo(startX, priceY); // draw to the current point

                            float crossX;
                            float crossY;
                            if (totalRange != 0) {
                                // The crossing needs the next point's Y with the same scale as the
                                // lower half; when the whole price range is zero, centerPriceF
                                // itself is used as Y.
                                crossY = centerY + (float) (halfHeight * ((centerPriceF - nextPrice) / (centerPrice.subtract(minPrice).floatValue())));
                            } else {
                                crossY = (float) centerPriceF;
                            }
                            crossX = (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            // Linear interpolation of where the segment meets the center line, by
                            // the share of the vertical distance above it. Example: 10 px above,
                            // next 30 px below, 4 px apart in X gives a crossing 1 px right of
                            // startX.
                            crossX = startX + crossX * (Math.abs(priceY - centerY)) / (Math.abs(priceY - centerY) + Math.abs(crossY - centerY)); // x where the segment crosses the center line
                            path.lineTo(crossX, centerY); // draw to the crossing point
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);

                            // After stroking the line up to the crossing, the same path is closed
                            // down to the center line back to preStartX, giving the area that the
                            // gradient fills.
                            path.lineTo(preStartX, centerY);
                            path.close();

                            if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                            {
                                // shading is skipped in this mode
                            } else {
                                if (!misDrawClassical)
                                    canvas.drawPath(path, shaderPaint);
                            }
                            paint.setStyle(Paint.Style.STROKE);

                            // A new path starts at the crossing so the stroke and the fill below
                            // the center line use the downward color and gradient.
                            path.reset();
                            path.moveTo(crossX, centerY);
                            preStartX = crossX;

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                shaderPaint.setShader(linearGradientBottom);
                                paint.setColor(downColor);
                            }
                        } else if (nextPrice == centerPriceF) {
                            path.lineTo(startX, priceY);
                            // When the next point sits exactly on the center price, the line runs
                            // the full step to the center line with no fill drawn here.
                            float crossX = startX + (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            path.lineTo(crossX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                            }
                            canvas.drawPath(path, paint);
                            // The color is reset to flat so a following stroke from the center
                            // line starts flat.
                            paint.setColor(flatColor);
                        } else // nextPrice > centerPriceF
                        {
                            path.lineTo(startX, priceY);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                            }
                        }
                    } else if (nowPrice < centerPriceF) {
                        if (nextPrice > centerPriceF) {
                            path.lineTo(startX, priceY); // draw to the current point

                            float crossX;
                            float crossY;
                            if (totalRange != 0) {
                                crossY = centerY - (float) (halfHeight * ((nextPrice - centerPriceF) / (maxPrice.subtract(centerPrice).floatValue())));
                            } else {
                                crossY = (float) centerPriceF;
                            }
                            crossX = (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            crossX = startX + crossX * (Math.abs(priceY - centerY)) / (Math.abs(priceY - centerY) + Math.abs(crossY - centerY)); // x where the segment crosses the center line
                            path.lineTo(crossX, centerY); // draw to the crossing point
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);

                            path.lineTo(preStartX, centerY);
                            path.close();

                            if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                            {
                                // shading is skipped in this mode
                            } else {
                                if (!misDrawClassical)
                                    canvas.drawPath(path, shaderPaint);
                            }
                            paint.setStyle(Paint.Style.STROKE);

                            path.reset();
                            path.moveTo(crossX, centerY);

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                                shaderPaint.setShader(linearGradientTop);
                            }
                            preStartX = crossX;
                        } else if (nextPrice == centerPriceF) {
                            path.lineTo(startX, priceY);
                            float crossX = startX + (pixel * (data.idx.get(idx + 1) - data.idx.get(idx)));
                            path.lineTo(crossX, centerY);
                            paint.setStyle(Paint.Style.STROKE);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(downColor);
                            }
                            canvas.drawPath(path, paint);
                            paint.setColor(flatColor);
                        } else // nextPrice < centerPriceF
                        {
                            path.lineTo(startX, priceY);
                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(downColor);
                            }
                        }
                    } else {
                        // The current point is on the center line: any open area behind it is
                        // closed and filled with the side the previous point was on, then a new
                        // path starts at the center for the coming side.
                        if (nextPrice > centerPriceF) {
                            paint.setStyle(Paint.Style.STROKE);
                            if (prePriceY > centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientBottom);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else if (prePriceY < centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientTop);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else {
                                // Previous point also on the center line, so there is no area to
                                // fill; only the flat line is stroked.
                                canvas.drawPath(path, paint);
                            }

                            path.reset();
                            path.moveTo(startX, centerY);

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(riseColor);
                                shaderPaint.setShader(linearGradientTop);
                            }
                        } else if (nextPrice < centerPriceF) {
                            paint.setStyle(Paint.Style.STROKE);
                            if (prePriceY > centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientBottom);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else if (prePriceY < centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientTop);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                preStartX = startX;
                            } else {
                                canvas.drawPath(path, paint);
                            }
                            path.reset();
                            path.moveTo(startX, centerY);

                            if (misDrawClassical) {
                                paint.setColor(flatColor);
                            } else {
                                paint.setColor(downColor);
                                shaderPaint.setShader(linearGradientBottom);
                            }
                        } else {  // 與下一個idx 相同
                            if (prePriceY > centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientBottom);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                path.reset();
                                path.moveTo(startX, centerY);
                                // Both this and the next point are at the center price, so a flat
                                // run to the next point's X is added after the fill.
                                path.lineTo(startX + (data.idx.get(idx + 1) - data.idx.get(idx)) * pixel, centerY);
                                preStartX = startX;
                            } else if (prePriceY < centerY) {
                                path.lineTo(preStartX, centerY);
                                path.close();
                                if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                                {
                                    // shading is skipped in this mode
                                } else {
                                    if (!misDrawClassical) {
                                        shaderPaint.setShader(linearGradientTop);
                                        canvas.drawPath(path, shaderPaint);
                                    }
                                }
                                path.reset();
                                path.moveTo(startX, centerY);
                                path.lineTo(startX + (data.idx.get(idx + 1) - data.idx.get(idx)) * pixel, centerY);
                                preStartX = startX;
                            } else {
                                path.lineTo(startX + (data.idx.get(idx + 1) - data.idx.get(idx)) * pixel, centerY);
                                paint.setColor(flatColor);
                            }
                        }
                        // the next point continues from the center line
                        priceY = centerY;
                    }
                } else {
                    // The last point of the session: the line is stroked to it, then the fill is
                    // closed half a step right on the center line and back to preStartX.
                    startX = thisStartX + (data.idx.get(idx) - nNowRange) * pixel;
                    queryPriceLineOriganX = startX;
                    path.lineTo(startX, priceY);

                    if (misDrawClassical) {
                        paint.setColor(flatColor);
                    } else if (priceY < centerY) {
                        paint.setColor(riseColor);
                    } else if (priceY > centerY) {
                        paint.setColor(downColor);
                    } else {
                        if (prePriceY < centerY)
                            paint.setColor(riseColor);
                        else if (prePriceY > centerY)
                            paint.setColor(downColor);
                        else
                            paint.setColor(flatColor);
                    }

                    canvas.drawPath(path, paint);
                    // Half a pixel step past the last point gives the final fill a little width
                    // before it drops to the center line.
                    path.lineTo(startX + pixel / 2, centerY);
                    path.lineTo(startX, centerY);
                    path.lineTo(preStartX, centerY);
                    path.close();

                    if (isOddView && (isShowOddViewMainDeal || isShowSpread))
                    {
                        // shading is skipped in this mode
                    } else {
                        if (!misDrawClassical)
                            canvas.drawPath(path, shaderPaint);
                    }

                    paint.setStyle(Paint.Style.STROKE);

                    path.reset();
                }

                // A negative minQueryPriceLineDistance means no candidate has been chosen yet, so
                // the first point wins; after that the point closest to mQueryPriceLinePosition is
                // kept, and this second series marks the result as a sub line with the main index
                // set to -1.
                if ((isShowOddViewMainDeal && (Math.abs(queryPriceLineOriganX - mQueryPriceLinePosition) <= minQueryPriceLineDistance))
                        || minQueryPriceLineDistance < 0) {
                    if (DEBUG) {
                        Log.d("DiagramNC", "QueryPriceLinePosition:" + mQueryPriceLinePosition);
                        Log.d("DiagramNC", "VertexPosition:" + queryPriceLineOriganX);
                    }
                    mQueryPriceLineIsSubLine = true;
                    // An equal distance keeps the earlier X position and only moves the sub index
                    // to this later point.
                    if (Math.abs(queryPriceLineOriganX - mQueryPriceLinePosition) == minQueryPriceLineDistance) {
                        mQueryPriceLineSubIndex = idx;
                    } else {
                        mQueryPriceLineIndex = -1;
                        mQueryPriceLineSubIndex = idx;
                        mQueryPriceLineRealXPosition = queryPriceLineOriganX;
                        minQueryPriceLineDistance = Math.abs(queryPriceLineOriganX - mQueryPriceLinePosition);
                    }
                    mQueryPriceLineIndexY = -1;
                }

                idx++;
                prePriceY = priceY;
            }

            // The next session's X origin is measured from this session's start plus the width of
            // its minute count taken from ncData, not from data, so both series share the main
            // series' session widths.
            startX = thisStartX + ncData.minute.get(i) * pixel;

            if (i < data.rangeCount - 1) {
                int rangeNowHour = Integer.parseInt(data.range.get(i).substring(4, 6));
                int rangeNowMinute = Integer.parseInt(data.range.get(i).substring(6, 8));
                int rangeAfterHour = Integer.parseInt(data.range.get(i + 1).substring(0, 2));
                int rangeAfterMinute = Integer.parseInt(data.range.get(i + 1).substring(2, 4));

                if (DEBUG) {
                    Log.d("DiagramNC", "NowHour:" + rangeNowHour + " = NowMinute:" + rangeNowMinute);
                    Log.d("DiagramNC", "AfterHour:" + rangeAfterHour + " = AfterMinute:" + rangeAfterMinute);
                }

                // Gap between sessions in minutes: the end time of this range (characters 4 to 8,
                // HHmm) to the start of the next (characters 0 to 4). Example: end 1345, next
                // start 1500 gives (15-13)*60+0-45 = 75.
                int range = (rangeAfterHour - rangeNowHour) * 60 + rangeAfterMinute - rangeNowMinute;
                // A negative gap means the next session starts after midnight, so a day of 1440
                // minutes is added. Example: end 2300, next 0100 gives -1320, then 120.
                if (range < 0) {
                    range += 1440;
                }

                // A rangeDistance of -1 draws the gap at one pixel step per minute; a positive
                // value uses a fixed gap width; zero or other negatives add no gap.
                if (data.rangeDistance == -1) {
                    startX += (range * pixel);
                } else if (data.rangeDistance > 0) {
                    startX += data.rangeDistance;
                }

                if (DEBUG) Log.d("DiagramNC", "Range:" + range);
                // The gap minutes are folded into the running index, so idx values of later
                // sessions are expected to count across the break as well.
                nNowRange = nRange + range;
                nRange = nNowRange;
            }
        }

        if (DEBUG)
            Log.i("DiagramNC", "--------------------EndDrawPriceVertex--------------------");
    }

}
