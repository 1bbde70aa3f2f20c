package com.drateto.widget.utility;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import java.text.DecimalFormat;

/**
 * Static helpers that draw one quote cell onto a Canvas. The Rect and both Paint objects are
 * shared static state, reset and reused on every call, so these methods are meant to be called
 * from one thread (the UI thread) and are not reentrant.
 */
public class DrawTextUtility {
    /**
     * Scaled gap in pixels used by the fraction drawing code; drawTextByTick rewrites it on every
     * call before anything is drawn.
     */
    private static int fractionDistance;
    private static Rect rect = new Rect();
    private static Paint textPaint = new Paint();
    private static Paint bgPaint = new Paint();
    /**
     * When true, change values are drawn without a sign. UPDN_PRICE draws the absolute difference,
     * and a zero change and the bracketed part of the combined volume cells take different
     * colours.
     */
    static boolean absoluteMode = false;

    /**
     * Draws one field of a tick row chosen by type. The data slots used are: 0 time or odd-lot
     * volume, 1 buy price or up count, 2 sell price or down count, 3 deal price or up-stop count,
     * 4 down-stop count or alternate money, 5 in/out flag or flat count, 6 deal money, 7 index
     * price or spread. When paint is null the shared textPaint is coloured from the skin;
     * otherwise the caller's paint is used as given. Most branches assume data is long enough for
     * their slot.
     */
    public static void drawTextByTick(Context context, String type, String[] data, String prevPrice, STKItem item, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int color){
        // Every branch below reads item fields, so nothing is drawn without an item.
        if(item == null)
            return;
        // With no type, prevPrice is drawn as plain text with no colouring.
        if(type == null){
            String text = prevPrice;
            drawSimpleText(context, x, y, right, bottom, canvas, textSize, paint, text, gravity);
            return;
        }
        String text;
        float w = right - x;
        float h = bottom - y;

        int distance = 2;
        // spacing in pixels, scaled by the screen density
        fractionDistance = (int) (distance * context.getResources().getDisplayMetrics().density);

        // Both shared paints are reset first so that colours or sizes left by an earlier cell
        // cannot leak into this one. The background starts as the Z04 skin colour and is replaced
        // only for limit-price cells.
        textPaint.reset();
        bgPaint.reset();
        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        if (type.equals("DATE")) {
            // A missing time, or "--" in showMode 0, is replaced. Because item is never null here,
            // every part becomes "--" and the text is "--:--:--"; the "00" fallbacks are never
            // reached.
            if(data[0] == null || (CommonInfo.showMode == 0 && data[0].equals("--"))){
                String hour		= (item == null ? null : "--");
                String minute	= (item == null ? null : "--");
                String second	= (item == null ? null : "--");
                hour    = (hour   == null ? "00" : hour);
                minute  = (minute == null ? "00" : minute);
                second  = (second == null ? "00" : second);
                data[0] = hour + ":" + minute + ":" + second;
            }

            if(paint == null){
                textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                drawNormal(canvas, data[0].trim(), x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, data[0].trim(), x, y, w, h, textSize, gravity, paint);
            }
        } else if (type.equals("BUY")) {
            // In showMode 0 a "--" buy price is kept as "--" instead of being converted. Any other
            // value, including null, is passed to the fraction converter.
            boolean isSetBuyPrice = !(CommonInfo.showMode == 0 && data[1] != null && data[1].equals("--"));

            if (isSetBuyPrice)
                text = STKItemUtility.convertFractionFormat(item.specialTag, data[1]);
            else
                text = "--";

            // Items of type "ZZ" never show a buy price.
            if(item.type != null &&  item.type.equals("ZZ")){
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0  && text != null && text.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(text != null && !text.equals("0") && !text.equals("--")){
                    // A price equal to the limit-up or limit-down price is drawn in Z06 on a Z01
                    // or Z02 background. Other prices are coloured by comparing them with the
                    // previous close.
                    if(item.upPrice != null && item.upPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                    else if(item.downPrice != null && item.downPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                    else{
                        textPaint.setColor(getFinanceColor(item.yClose, text));
                    }

                    // Formatting happens after the colour choice, because the limit checks compare
                    // the raw text. If the formatter returns the market-price label, the colours
                    // fall back to the neutral pair.
                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    if(text.equals("\u5e02\u50f9")){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
                else{
                    if(CommonInfo.showMode == 3){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    // Zero, "--" or null prices only get the neutral colours and plain price
                    // formatting.
                    text = FinanceFormat.formatPrice(item.marketType, text);
                }

                float density = context.getResources().getDisplayMetrics().density;
                // The background is inset by one density unit on every side, which leaves a one-dp
                // border between neighbouring cells.
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else{
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, paint, gravity);
                }
                else{
                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    if(text.equals("\u5e02\u50f9"))
                        paint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
                }
            }
        } else if (type.equals("SELL")) {
            // Same rules as BUY, using data[2].
            boolean isSetSellPrice = !(CommonInfo.showMode == 0 && data[2] != null && data[2].equals("--"));

            if (isSetSellPrice)
                text = STKItemUtility.convertFractionFormat(item.specialTag, data[2]);
            else
                text = "--";

            if(item.type != null &&  item.type.equals("ZZ")){
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0 && text != null && text.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(text != null && !text.equals("0") && !text.equals("--")){
                    if(item.upPrice != null && item.upPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                    else if(item.downPrice != null && item.downPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                    else{
                        textPaint.setColor(getFinanceColor(item.yClose, text));
                    }

                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    if(text.equals("\u5e02\u50f9")){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    }
                }
                else{
                    if(CommonInfo.showMode == 3){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                    text = FinanceFormat.formatPrice(item.marketType, text);
                }

                float density = context.getResources().getDisplayMetrics().density;
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else{
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, paint, gravity);
                }
                else{
                    text = FinanceFormat.formatPriceCheckMarketPrice(item, text);
                    if(text.equals("\u5e02\u50f9"))
                        paint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
                }
            }
        } else if (type.equals("DEAL")) {
            // Same rules as BUY, using data[3]. Items of type "ZZ" are not blanked here, and the
            // market-price label check is skipped.
            boolean isSetDealPrice = !(CommonInfo.showMode == 0 && data[3] != null && data[3].equals("--"));

            if (isSetDealPrice)
                text = STKItemUtility.convertFractionFormat(item.specialTag, data[3]);
            else
                text = "--";

            if(paint == null){
                if(CommonInfo.showMode == 0 && text != null && text.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(text != null && !text.equals("0") && !text.equals("--")){
                    if(item.upPrice != null && item.upPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                    else if(item.downPrice != null && item.downPrice.equals(text)){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        bgPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                    else{
                        textPaint.setColor(getFinanceColor(item.yClose, text));
                    }
                }
                else{
                    if(CommonInfo.showMode == 3){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                }

                float density = context.getResources().getDisplayMetrics().density;
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, text), x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else{
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, FinanceFormat.formatPrice(item.marketType, text), item, x, y, w, h, textSize, paint, gravity);
                }
                else{
                    drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, text), x, y, w, h, textSize, gravity, paint);
                }
            }
        } else if (type.equals("STARTDAY") || type.equals("ODD_STARTDAY") || type.equals("ODD_STARTDAY_AFTER")){
            // All three start-day types draw prevPrice as a volume; only the colour differs.
            text = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);
            if(paint == null){
                if (type.equals("ODD_STARTDAY_AFTER")) {
                    textPaint.setColor(-18944);
                } else {
                    // data[5] is read as an up/down flag: "0" is drawn green and "1" red, with
                    // fixed ARGB ints instead of skin colours.
                    if (data[5] == null){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        if(data[5].equals("0"))	{
                            textPaint.setColor(-16711936);
                        }
                        else if(data[5].equals("1")){
                            textPaint.setColor(-65536);
                        }
                        else if(CommonInfo.showMode == 0 && data[5].equals("--")){
                            textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                        }
                        else{
                            textPaint.setColor(SkinUtility.getColor(SkinKey.A18));
                        }
                    }
                }
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if (type.equals("UPDN_PRICE")) {
            double countPrice	= 0;
            double upDownPrice = 0;
            // A change is shown as "--" when there is no current price, or when the price is zero.
            // For market type "06" it is also "--" when the previous close is missing or "0".
            if(prevPrice == null || prevPrice.equals("--") || prevPrice.equals("0") || prevPrice.equals("0.0") ||
                    (item.marketType != null && item.marketType.equals("06") && (item.yClose == null || (item.yClose != null && item.yClose.equals("0"))))){
                textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                text = "--";
            } else {
                String closePrice = item.yClose==null ? "0" : item.yClose;
                if(item.yClose == null){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    text = "--";
                } else {
                    // Both strings must parse as doubles. A non-numeric value, other than those
                    // screened above, throws NumberFormatException.
                    upDownPrice	= Double.parseDouble(prevPrice) - Double.parseDouble(closePrice);

                    if(0 != upDownPrice){
                        textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, prevPrice));
                        bgPaint.setColor(Color.TRANSPARENT);
                        String format = "#.#########";
                        // Up to nine fraction digits are kept so that FinanceFormat, not
                        // DecimalFormat, decides the final precision. Example: 12.5 - 12.3 gives
                        // 0.2 before market formatting.
                        DecimalFormat df = new DecimalFormat(format);
                        if(absoluteMode)
                        {
                            countPrice = Math.abs(upDownPrice);
                            text = FinanceFormat.formatPrice(item.marketType, df.format(countPrice));
                        }
                        else
                        {
                            String sy = "";
                            if(upDownPrice > 0)
                                sy = "+";
                            // Only positive values get an explicit "+". Negative ones already
                            // carry "-" from DecimalFormat.
                            text = sy + FinanceFormat.formatPrice(item.marketType, df.format(upDownPrice));
                        }
                    }
                    else{
                        if(absoluteMode)
                            textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                        else
                            textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

                        text = "--";
                    }
                }
            }

            if (paint == null){
                // This cell fills its whole rect with no inset, and a transparent background is
                // set when the change is non-zero. Both branches draw with textPaint, so a
                // caller's paint only decides whether the background is painted.
                canvas.drawRect(x, y, x + w, y + h, bgPaint);

                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
            else {
                if(CommonUtility.isShowFraction(context, item)){
                    drawFraction(canvas, text, item, x, y, w, h, textSize, textPaint, gravity);
                }
                else{
                    drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
                }
            }
        } else if(type.equals("RANGE")){
            double closePrice = 0;
            double upDownPrice = 0;
            if(prevPrice == null || prevPrice.equals("0") || prevPrice.equals("0.0") || prevPrice.equals("--")){
                textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                text = "--";
            } else{
                // A missing previous close always gives "--". A previous close of "0" gives "--"
                // only for market type "06"; for other markets the division below goes by zero and
                // produces infinity or NaN, which the range check then turns into "--".
                if(item.yClose == null || (item.marketType != null && item.marketType.equals("06") &&
                        (item.yClose != null && item.yClose.equals("0")))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    text = "--";
                } else {
                    closePrice	= Double.parseDouble(item.yClose);
                    upDownPrice	= Double.parseDouble(prevPrice) - closePrice;

                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));

                    // The sign is moved into the colour (green for down, red for up), so the
                    // percentage below is always non-negative.
                    if (upDownPrice < 0){
                        upDownPrice *= -1;
                        textPaint.setColor(-16711936);
                    }
                    else if (upDownPrice > 0){
                        textPaint.setColor(-65536);
                    }

                    // This is the percentage change against the previous close. Example: close 50,
                    // price 51 gives 1 * 100 / 50 = 2.00%.
                    upDownPrice = upDownPrice * 100.0;
                    upDownPrice = upDownPrice / closePrice;
                    // Zero, NaN and values of 100000% or more all show as "--".
                    if(upDownPrice > 0 && upDownPrice < 100000){
                        if (CommonInfo.showMode != 0){
                            String sy = "";
                            if(upDownPrice > 0)
                                sy = "+";
                            text = sy + String.format("%1.2f", upDownPrice) + "%";
                        } else {
                            text = String.format("%1.2f", upDownPrice) + "%";
                        }
                    } else{
                        text = "--";
                    }
                }
            }
            if(paint == null)
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            else
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
        } else if(type.equals("VOLUME")){
            text = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);

            if(paint == null)
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            else
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
        } else if(type.equals("UP_STOCK_COUNT")){
            // In showMode 0 the count is hidden when prevPrice is "--" or the count is "0".
            // data[1] must be non-null here, because equals is called on it.
            boolean isSetUpStockCount = !(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[1].equals("0")));
            if(isSetUpStockCount){
                text = data[1];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[1].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else {
                    textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("DN_STOCK_COUNT")){
            boolean isSetDownStockCount = !(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[2].equals("0")));
            if(isSetDownStockCount){
                text = data[2];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0  && ((prevPrice != null && prevPrice.equals("--")) || data[2].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else {
                    textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("UP_STOP_COUNT")){
            boolean isSetUpStopCount = !(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[3].equals("0")));
            if(isSetUpStopCount){
                text = data[3];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[3].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    if(CommonInfo.showMode == 0){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z01));
                    }
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("DN_STOP_COUNT")){
            boolean IsSetDownstopCount = !(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[4].equals("0")));
            if(IsSetDownstopCount){
                text = data[4];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[4].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    if(CommonInfo.showMode == 0){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z02));
                    }
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("MID_STOCK_COUNT")){
            boolean isSetFlatStockCount = !(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[5].equals("0")));
            if(isSetFlatStockCount){
                text = data[5];
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[5].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("TOTAL_DEAL_MONEY") || type.equals("SIMPLE_TOTAL_DEAL_MONEY")){
            // For type "ZZ" in markets 07, 08 or 09, and for market 05 with types 02 or 03, the
            // amount is taken from data[4] instead of data[6]. The visibility test still looks
            // only at data[6].
            boolean isSetTotaDealMoney = !(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[6].equals("0")));

            if(isSetTotaDealMoney){
                if(item.marketType != null && item.type != null && ((item.type.equals("ZZ") &&
                        (item.marketType.equals("07") || item.marketType.equals("08") || item.marketType.equals("09"))) ||
                        (item.marketType.equals("05") && (item.type.equals("02") || item.type.equals("03"))))){
                    text = data[4];
                }
                else{
                    text = data[6];
                }
            } else {
                text = "--";
            }

            if(paint == null){
                if(CommonInfo.showMode == 0 && ((prevPrice != null && prevPrice.equals("--")) || data[6].equals("0"))){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else if(CommonInfo.showMode == 0){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z13));
                }

                drawNormal(canvas, formatVolume(context, text, item.marketType, item.type, item.unit), x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, formatVolume(context, text, item.marketType, item.type, item.unit), x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("INDEX_PRICE")){
            // The index price is shown only when slot 7 exists. Otherwise the text becomes "--"
            // and an empty string is passed on for colouring and formatting.
            boolean isSetIndexPrice = !((CommonInfo.showMode == 0) && (prevPrice != null && prevPrice.equals("--"))) &&
                (data.length > 7);
            if (isSetIndexPrice)
                text = data[7];
            else
                text = "--";

            if(paint == null){
                if(CommonInfo.showMode == 0 && prevPrice != null && prevPrice.equals("--")){
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                }
                else{
                    textPaint.setColor(FinanceFormat.getFinanceColor(item.yClose, data.length > 7 ? text : ""));
                }

                drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, data.length > 7 ? text : ""), x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, FinanceFormat.formatPrice(item.marketType, data.length > 7 ? text : ""), x, y, w, h, textSize, gravity, paint);
            }
        } else if (type.equals("SIMPLE_VOLUME")) {
            String simpleVolume = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);
            if(paint == null)
                drawNormal(canvas, simpleVolume, x, y, w, h, textSize, gravity, textPaint);
            else
                drawNormal(canvas, simpleVolume, x, y, w, h, textSize, gravity, paint);
        } else if(type.equals("COMBINE_VOLUME")){
            // Draws the total volume followed by the bracketed single volume. Nothing is drawn
            // when prevPrice is null, and item.ioDishFlag must be non-null.
            if(prevPrice == null)
                return;

            String itemVolume = formatVolume(context, item.startDay, item.marketType, item.type, item.unit);

            String bracketVolume = " (" + formatVolume(context, prevPrice, item.marketType, item.type, item.unit) + ")";
            String combineVolume = itemVolume + bracketVolume;

            // One shrunk text size is worked out for the whole combined string, so both parts fit
            // the cell together and use the same size.
            float newTxtSizePixel = calculateSize(combineVolume, paint == null ? textPaint : paint, (int) w, (int) h, textSize);

            if(paint == null){
                textPaint.setTextSize(newTxtSizePixel);
                textPaint.getTextBounds(itemVolume, 0, itemVolume.length(), rect);
                // The measured width of the first part sets where the bracketed part starts. It is
                // drawn 5 px further right and 1 px lower.
                int itextVolumeWidth = rect.width();//itextVolumeWidth is total volume text width

                // An in/out flag of "0" picks the green family and any other value picks the red
                // family. showMode 0 outside the new detail mode uses fixed ARGB colours instead
                // of skin keys.
                if(item.ioDishFlag.equals("0")){
                    if(CommonInfo.showMode == 0 && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-16738048);
                    else
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                }
                else{
                    if(CommonInfo.showMode == 0 && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-6750208);
                    else
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                }
                drawNormal(canvas, itemVolume, x, y, itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);

                // The size is set again because drawNormal may change textPaint's text size.
                textPaint.setTextSize(newTxtSizePixel);
                if(absoluteMode)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else if(CommonInfo.showMode != 0)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));

                drawNormal(canvas, bracketVolume, x + itextVolumeWidth + 5, y + 1, w - itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);
            }
            else{
                drawNormal(canvas, combineVolume, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("COMBINE_ODD_VOLUME")){
            if(prevPrice == null)
                return;

            String itemVolume = "";
            // The odd-lot total comes from data[0] when data is present; otherwise it falls back
            // to prevPrice. item.oddIntraIoDishFlag must be non-null.
            if(data != null && data.length > 0){
                itemVolume = formatVolume(context, data[0], item.marketType, item.type, item.unit);
            }
            else{
                itemVolume = formatVolume(context, prevPrice, item.marketType, item.type, item.unit);
            }

            String bracketVolume = " (" + formatVolume(context, prevPrice, item.marketType, item.type, item.unit) + ")";
            String combineVolume = itemVolume + bracketVolume;

            float newTxtSizePixel = calculateSize(combineVolume, paint == null ? textPaint : paint, (int) w, (int) h, textSize);

            if(paint == null){
                textPaint.setTextSize(newTxtSizePixel);
                textPaint.getTextBounds(itemVolume, 0, itemVolume.length(), rect);
                int itextVolumeWidth = rect.width();//itextVolumeWidth is total volume text width

                if(item.oddIntraIoDishFlag.equals("0")){
                    if(CommonInfo.showMode == 0 && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-16738048);
                    else
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A06));
                }
                else{
                    if(CommonInfo.showMode == 0 && CommonInfo.NewStockDetailMode == false)
                        textPaint.setColor(-6750208);
                    else {
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A07));
                    }
                }
                drawNormal(canvas, itemVolume, x, y, itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);

                textPaint.setTextSize(newTxtSizePixel);
                if(absoluteMode)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else if(CommonInfo.showMode != 0)
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                else
                    textPaint.setColor(SkinUtility.getColor(SkinKey.Z05));

                drawNormal(canvas, bracketVolume, x + itextVolumeWidth + 5, y + 1, w - itextVolumeWidth, h, newTxtSizePixel, gravity, textPaint);
            }
            else{
                drawNormal(canvas, combineVolume, x, y, w, h, textSize, gravity, paint);
            }
        } else if(type.equals("SPREAD")){
            // The spread is taken from data[7] only when data has at least 8 slots, and in
            // showMode 0 only when the value is not "--". In every other case the text is "--".
            boolean isSetBuySellPrice = !(data != null && data.length >= 8 &&
                    (CommonInfo.showMode != 0 || data[7] == null || !data[7].equals("--")));

            if(isSetBuySellPrice)
                text = "--";
            else{
                text = data[7];
                text = STKItemUtility.convertFractionFormat(item.specialTag, text);
            }

            if(paint == null){
                if(text != null && !text.equals("0") && !text.equals("--")){
                    // The spread is coloured against zero, so positive values use the up colour
                    // and negative values the down colour.
                    textPaint.setColor(getFinanceColor("0", text));
                }
                else{
                    if(CommonInfo.showMode == 3){
                        textPaint.setColor(SkinUtility.getColor(SkinKey.Z06));
                    }
                    else{
                        textPaint.setColor(SkinUtility.getColor(SkinKey.A08));
                    }
                    bgPaint.setColor(SkinUtility.getColor(SkinKey.Z04));
                }

                float density = context.getResources().getDisplayMetrics().density;
                canvas.drawRect(x + density, y + density, x + w - density, y + h - density, bgPaint);

                // After formatting, "0" becomes "--" and positive values get a "+". The
                // caller-paint branch below skips all of this and draws the raw converted text.
                text = FinanceFormat.formatPrice(item.marketType, text, true);

                if(text.equals("0")){
                    text = "--";
                } else if (!text.equals("--") && !text.startsWith("-") && !text.equals("0")) {
                    text = "+" + text;
                }

                drawNormal(canvas, text, x, y, w, h, textSize, gravity, textPaint);
            }
            else{
                drawNormal(canvas, text, x, y, w, h, textSize, gravity, paint);
            }
        }
    }

    /**
     * The intraTitle argument is ignored here; this overload passes false for isSimpleMode.
     */
    public static void drawTextBySTK(Context context, STKItem item, String type, String headerTitle, String intraTitle, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int[] data, boolean isHeader, boolean isLogicalSTK){
        drawTextBySTK(context, item, type, headerTitle, x, y, right, bottom, canvas, textSize, gravity, paint, data, isHeader, isLogicalSTK, false);
    }

    public static void drawTextBySTK(Context context, STKItem item, String type, String headerTitle, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int[] data, boolean isHeader, boolean isLogicalSTK, boolean isCloseBefore, boolean isSimpleMode){
        drawTextBySTK(context, item, type, headerTitle, null, x, y, right, bottom, canvas, textSize, gravity, paint, data, isHeader, isLogicalSTK, isCloseBefore, isSimpleMode);
    }

    /**
     * Passes -1 for the extra int argument of the full overload.
     */
    public static void drawTextBySTK(Context context, STKItem item, String type, String headerTitle, String intraTitle, float x, float y, float right, float bottom, Canvas canvas, float textSize, int gravity, Paint paint, int[] data, boolean isHeader, boolean isLogicalSTK, boolean isCloseBefore, boolean isSimpleMode){
        drawTextBySTK(context, item, type, headerTitle, intraTitle, x, y, right, bottom, canvas, textSize, gravity, paint, data, -1, isHeader, isLogicalSTK, isCloseBefore, isSimpleMode);
    }
}
