package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;

/**
 * Chart view that draws price and volume panes over a trading-session time axis. The layout comes
 * from NCData ranges, each an "HHMMHHMM" start/end string.
 */
public class DiagramNC extends View {
    public static boolean DEBUG = false;

    private STKItem stk;
    private Vertex vertexPrice;
    private Vertex vertexVolume;

    private float fakeTop;
    private float fakeBottom;
    private int height;
    private int width;

    private NCData ncData;
    private NCData ncData2;

    private float pixel;

    public enum VolumeType {VOLUME_IN, VOLUME_OUT}

    private VolumeType volumeType;

    private Paint paint;
    private final DashPathEffect dashPath;
    private Paint textPaint;
    private float textSize;
    private int timeWidth;
    private int mpadding;
    private float textThickness;
    private float rangeDistance;

    private Rect bounds;

    class Vertex{
        public float topLeftX;
        public float topLeftY;
        public float topRightX;
        public float topRightY;
        public float bottomLeftX;
        public float bottomLeftY;
        public float bottomRightX;
        public float bottomRightY;
    }

    // Draws the hour grid lines and the time labels along the x-axis.
    private void drawTimeLine(Canvas canvas) {
        if (DEBUG) Log.i("DiagramNC", "--------------------StartDrawTimeLine--------------------");
        paint.reset();
        if (!getIsShowTime()) {
            paint.setColor(Color.TRANSPARENT);
            textPaint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(0xFF343434);
            textPaint.setColor(Color.WHITE);
        }
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float startTimeLine = vertexPrice.topLeftX;
        float drawX = startTimeLine;
        // The first range string must hold at least four digits, "HHMM". Parsing fails on a
        // shorter or non-numeric value.
        int drawHour = Integer.parseInt(ncData.range.get(0).substring(0, 2));
        int drawMinute = Integer.parseInt(ncData.range.get(0).substring(2, 4));
        if (ncData.isAllDay && ncData.rangeCount == 1) {
            /***全日盤***/
            paint.reset();
            paint.setColor(0xFF343434);
            // Pixels per minute across the price pane. With 600 px and 1440 minutes, each minute
            // is about 0.417 px and each hour 25 px.
            pixel = (float) (vertexPrice.topRightX - vertexPrice.topLeftX) / ncData.totalMinute;
            float beforTextEnd = startTimeLine - timeWidth;
            /*計算開始繪製的時間*/
            if (drawMinute != 0) {
                // Move to the next whole hour. A start of 08:45 moves 15 minutes right and labels
                // hour 9.
                drawX += (60 - drawMinute) * pixel;
                // The hour wraps past midnight, so a 23:30 start labels 00 next.
                if (++drawHour == 24) {
                    drawHour = 0;
                }
            }
            while (drawX <= vertexPrice.bottomRightX) {
                // No grid line is drawn on the left edge, where the pane border already sits.
                // Labels are still drawn there.
                if (drawX != vertexPrice.bottomLeftX) {
                    if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                        canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                    }
                    canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                }
                if (DEBUG) Log.d("DiagramNC", "DrawHour:" + drawHour + " = DrawX:" + drawX);
                String strHour = String.format("%02d", drawHour);
                textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                int fontWidth = bounds.width();
                int fontHeight = bounds.height();
                // A label is drawn only when it clears the previous one, so hour labels never
                // overlap on a narrow view.
                if (drawX - timeWidth >= beforTextEnd) {
                    canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                    beforTextEnd = drawX + fontWidth;
                }
                // The exact equality test works because of the snap further down. Without the
                // snap, the last tick just past the edge would be skipped.
                if (drawX == vertexPrice.bottomRightX) break;
                if (++drawHour == 24) { //換隔天
                    drawHour = 0;
                }
                /*計算畫線*/
                drawX += pixel * 60f;
                // Float drift can push the final hour just past the right edge. A step that
                // overshoots by less than one minute is snapped onto the edge, so the closing hour
                // still gets its line and label.
                if (drawX > vertexPrice.bottomRightX && Math.abs(drawX - vertexPrice.bottomRightX) < pixel) {
                    drawX = vertexPrice.bottomRightX;
                }
            }
        } else {
            // pixel first accumulates the gap minutes or the gap pixels between ranges, and only
            // then becomes pixels per minute.
            pixel = 0f;
            float textEnd = vertexPrice.topLeftX;
            if (ncData.rangeCount <= 1) {
                if (DEBUG) Log.d("DiagramNC", "ThisRange:" + ncData.range.get(0));
                pixel = (float) (vertexPrice.bottomRightX - vertexPrice.topLeftX) / ncData.totalMinute;
                /*計算開始繪製的時間*/
                if (drawMinute != 0) {
                    drawX += (60 - drawMinute) * pixel;
                    if (++drawHour == 24) {
                        drawHour = 0;
                    }
                }
                while (drawX <= vertexPrice.bottomRightX) {
                    if (drawX != vertexPrice.bottomLeftX) {
                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                            canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                        }
                        canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                    }
                    String strHour = String.format("%02d", drawHour);
                    textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                    int fontWidth = bounds.width();

                    int fontHeight = bounds.height();
                    if (drawX >= textEnd) {
                        canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                        // After a label, the next one needs half a label width of extra spacing.
                        textEnd = drawX + fontWidth + fontWidth / 2;
                    }
                    if (drawX == vertexPrice.bottomRightX) break;
                    if (++drawHour == 24) { //換隔天
                        drawHour = 0;
                    }
                    /*計算畫線*/
                    drawX += pixel * 60f; //使ㄧ小時為標準
                    if (drawX > vertexPrice.bottomRightX && Math.abs(drawX - vertexPrice.bottomRightX) < pixel) {
                        drawX = vertexPrice.bottomRightX;
                    }
                }
            } else {
                for (int i = 1; i < ncData.range.size(); i++) {
                    String lastRange = ncData.range.get(i - 1);
                    String nowRange = ncData.range.get(i);
                    // A gap exists only when a range does not start where the previous one ended.
                    // Ranges that touch add nothing.
                    if (!nowRange.substring(0, 4).equals(lastRange.substring(4, 8))) {
                        // When rangeDistance is -1, the gap adds real minutes to the axis. A
                        // positive rangeDistance adds that many pixels per gap. Zero hides the gap
                        // entirely.
                        if (ncData.rangeDistance == -1) {
                            pixel += (Integer.parseInt(nowRange.substring(0, 4)) - Integer.parseInt(lastRange.substring(0, 4))) * 60 +
                                    (Integer.parseInt(nowRange.substring(4, 8)) - Integer.parseInt(lastRange.substring(4, 8)));
                        } else if (ncData.rangeDistance > 0) {
                            pixel += ncData.rangeDistance;
                        }
                    }
                }
                if (ncData.rangeDistance == -1) {
                    // The gap minutes join the trading minutes in the divisor, so gaps take space
                    // in proportion to their length.
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / (ncData.totalMinute + pixel);
                } else if (ncData.rangeDistance > 0) {
                    // The fixed gap pixels are taken off the width first, and only the trading
                    // minutes share what remains.
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX - pixel) / ncData.totalMinute;
                } else {
                    pixel = (vertexPrice.bottomRightX - vertexPrice.bottomLeftX) / ncData.totalMinute;
                }
                String lastRange = "";
                for (int i = 0; i < ncData.range.size(); i++) {
                    paint.reset();
                    paint.setColor(0xFF343434);
                    String thisRange = ncData.range.get(i);

                    int hour = Integer.parseInt(thisRange.substring(0, 2)); //9
                    int minute = Integer.parseInt(thisRange.substring(2, 4)); //:30

                    int startHour = Integer.parseInt(thisRange.substring(0, 2));
                    int startMinute = Integer.parseInt(thisRange.substring(2, 4));

                    int endHour = Integer.parseInt(thisRange.substring(4, 6));
                    int endMinute = Integer.parseInt(thisRange.substring(6, 8));
                    if (DEBUG) Log.d("DiagramNC", "ThisRange:" + thisRange);
                    if (DEBUG) Log.d("DiagramNC", "Hour:" + hour + " = Minute:" + minute);
                    if (DEBUG) Log.d("DiagramNC", "StartHour:" + startHour + " = StartMinute:" + startMinute);
                    if (DEBUG) Log.d("DiagramNC", "EndHour:" + endHour + " = EndMinute:" + endMinute);
                    // Codes starting with "*" get a different axis. Only the first two ranges are
                    // labelled with "HH:MM" text, and grid lines fall every three hours.
                    if (stk.code.startsWith("*")) {
                        float stopX = 0;
                        if (i == 0) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            StringBuilder strTime = new StringBuilder();
                            String strHour = String.format("%02d", hour);
                            String strMinute = String.format("%02d", minute);
                            strTime.append(strHour).append(":").append(strMinute);
                            textPaint.getTextBounds(strTime.toString(), 0, strTime.toString().length(), bounds);
                            int fontWidth = bounds.width();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strTime.toString(), drawX, height - mpadding, textPaint);
                            }
                            // An end hour below the start hour means the session crosses midnight,
                            // and getTotalMins is told so.
                            if (endHour < startHour) {
                                stopX = drawX + getTotalMins(true, startHour, startMinute, endHour, endMinute) * pixel;
                            } else {
                                stopX = drawX + getTotalMins(false, startHour, startMinute, endHour, endMinute) * pixel;
                            }
                            // The end time of the first range is kept so that range two can be
                            // labelled "end/start" at the point where they join.
                            lastRange = String.format("%02d", endHour) + ":" + String.format("%02d", endMinute);
                        }
                        if (i == 1) {
                            Paint paintTmp2 = new Paint();
                            paintTmp2.setColor(0xFF343434);
                            // The boundary between the two sessions is drawn with a thicker line
                            // to set it apart.
                            paintTmp2.setStrokeWidth(textThickness * 1.5f);
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paintTmp2);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paintTmp2);
                            StringBuilder strTime = new StringBuilder();
                            String strHour = String.format("%02d", hour);
                            String strMinute = String.format("%02d", minute); //30
                            strTime.append(lastRange).append("/").append(strHour).append(":").append(strMinute);
                            textPaint.getTextBounds(strTime.toString(), 0, strTime.toString().length(), bounds);
                            int fontWidth = bounds.width();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strTime.toString(), drawX - (fontWidth / 2), height - mpadding, textPaint);
                            }
                            if (endHour < startHour) {
                                stopX = drawX + getTotalMins(true, startHour, startMinute, endHour, endMinute) * pixel;
                            } else {
                                stopX = drawX + getTotalMins(false, startHour, startMinute, endHour, endMinute) * pixel;
                            }
                        }
                        hour += 3;
                        drawX += pixel * 180f;
                        while (drawX <= stopX) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            if (drawX >= stopX) break;
                            hour += 3;
                            if (hour >= 24) {
                                hour -= 24;
                            }
                            drawX += pixel * 180f;
                        }
                        // The last three-hour step overshoots the range end. This pulls drawX back
                        // by the excess minutes so that it sits exactly on the range end.
                        drawX -= ((hour * 60 + minute) - (endHour * 60 + endMinute)) * pixel;
                        if (i == 1) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            StringBuilder strTime = new StringBuilder();
                            String strHour = String.format("%02d", endHour);
                            String strMinute = String.format("%02d", endMinute);
                            strTime.append(strHour).append(":").append(strMinute);
                            textPaint.getTextBounds(strTime.toString(), 0, strTime.toString().length(), bounds);
                            int fontWidth = bounds.width();
                            // The closing label is kept inside the pane by right-aligning it to
                            // the edge whenever centring it would spill over.
                            if (drawX + fontWidth > vertexPrice.bottomRightX) {
                                canvas.drawText(strTime.toString(), vertexPrice.bottomRightX - fontWidth, height - mpadding, textPaint);
                            } else {
                                canvas.drawText(strTime.toString(), drawX - fontWidth / 2, height - mpadding, textPaint);
                            }
                        }
                    } else {
                        if (minute != 0) {
                            // The first range gets no label at a non-whole starting minute. Later
                            // ranges label their starting hour before jumping to the next whole
                            // hour.
                            if (i != 0) {
                                if (DEBUG) Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + drawX);
                                String strHour = String.format("%02d", hour);
                                textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                                int fontWidth = bounds.width();
                                int fontHeight = bounds.height();
                                if (drawX >= textEnd) { //避免X軸時間字串重複繪製
                                    textEnd = drawX + fontWidth;
                                    canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                                }
                            }
                            /*計算開始繪製的時間*/
                            drawX += (60 - minute) * pixel;
                            if (++hour == 24) {
                                hour = 0;
                            }
                        }
                        // The second clause keeps the loop running for hours 12-23 that are above
                        // endHour, which lets a session wrap past midnight toward a smaller end
                        // hour.
                        while (hour <= endHour || ((hour > endHour) && (hour / 12) > 0)) {
                            if (drawX != vertexPrice.bottomLeftX) {
                                if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                    canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                                }
                                canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            }
                            if (DEBUG) Log.d("DiagramNC", "DrawHour:" + hour + " = DrawX:" + drawX);
                            String strHour = String.format("%02d", hour);
                            textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                            int fontWidth = bounds.width();
                            int fontHeight = bounds.height();
                            boolean isEndHour = false;
                            if (i == ncData.range.size() - 1) {
                                isEndHour = true;
                            } else if (hour != endHour || endMinute != 0) {
                                isEndHour = true;
                            }
                            if (drawX >= textEnd && isEndHour) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                            }
                            if (hour == endHour) break;
                            drawX += pixel * 60f;
                            if (++hour == 24) {
                                hour = 0;
                            }
                            if (DEBUG) {
                                Log.d("DiagramNC", "NowHour:" + hour + " = EndHour:" + endHour);
                            }
                        }
                        // A non-whole end minute adds a line at the last whole hour, then moves on
                        // to the exact end time.
                        if (endMinute != 0) {
                            if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                            }
                            canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                            String strHour = String.format("%02d", hour);
                            textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                            int fontWidth = bounds.width();
                            int fontHeight = bounds.height();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strHour, drawX - fontWidth / 2, height - mpadding, textPaint);
                            }
                            drawX += endMinute * pixel;
                        }
                        if (DEBUG) Log.d("DiagramNC", "DrawEndHour:" + hour + " = DrawEndX:" + drawX);
                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                            canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                        }
                        canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                        // When rangeDistance is 0 the ranges are joined with no gap, so the end
                        // label is left out and the next range's start label is not crowded.
                        if (ncData.rangeDistance != 0) {
                            String strHour = String.format("%02d", hour);
                            textPaint.getTextBounds(strHour, 0, strHour.length(), bounds);
                            int fontWidth = bounds.width();
                            int fontHeight = bounds.height();
                            if (drawX >= textEnd) {
                                textEnd = drawX + fontWidth;
                                canvas.drawText(strHour, drawX, height - mpadding, textPaint);
                            }
                        }
                        if (i != ncData.range.size() - 1) {
                            if (ncData.rangeDistance == -1) { //移除的時段
                                String nextRange = ncData.range.get(i + 1);
                                float distance = (Integer.parseInt(nextRange.substring(0, 4)) - Integer.parseInt(thisRange.substring(0, 4))) * 60 +
                                        (Integer.parseInt(nextRange.substring(4, 8)) - Integer.parseInt(thisRange.substring(4, 8))) * pixel;
                                int rangeDistance = (int) distance;
                                // The gap is drawn as dotted vertical lines on every odd pixel.
                                // They are drawn only when the gap width has a fractional part.
                                for (int j = 0; j < rangeDistance; j++) {
                                    if (j % 2 == 1 && distance != rangeDistance) {
                                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                            canvas.drawLine(drawX + j, vertexVolume.topLeftY, drawX + j, vertexVolume.bottomLeftY, paint);
                                        }
                                        canvas.drawLine(drawX + j, fakeTop, drawX + j, fakeBottom, paint);
                                    }
                                }
                                // drawX moves by the full gap width so that the next range starts
                                // after it.
                                drawX += distance;
                            } else if (ncData.rangeDistance > 0) { //自定輸入區間
                                paint.setPathEffect(dashPath);
                                // A fixed gap of rangeDistance pixels is filled with dashed lines
                                // on odd pixels. The last pixel is skipped, so no line touches the
                                // next range's start line.
                                for (int j = 0; j < ncData.rangeDistance; j++) {
                                    drawX++;
                                    if (j % 2 == 1 && j != ncData.rangeDistance - 1) {
                                        if (volumeType == VolumeType.VOLUME_OUT) {//分線+副視窗有 量線
                                            canvas.drawLine(drawX, vertexVolume.topLeftY, drawX, vertexVolume.bottomLeftY, paint);
                                        }
                                        canvas.drawLine(drawX, fakeTop, drawX, fakeBottom, paint);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        if (DEBUG) Log.d("DiagramNC", "TotalMinute:" + ncData.totalMinute);
        if (DEBUG) {
            Log.d("DiagramNC", "DrawPixel:" + pixel);
        }
        if (DEBUG) Log.i("DiagramNC", "--------------------EndDrawTimeLine--------------------");
    }

}
