/*
 * Turns an STKItem's numeric productStatus bit field and its classes code into status labels.
 * getDescription joins texts from a java.util.Properties with commas, and getDescriptionColor
 * builds a color list checked in the same order. getDescriptionText splits the text on commas and
 * colors each segment by index, so the two methods must keep their checks in the same order.
 * updateStockFlagState instead writes fixed Chinese labels into three flag views inside a
 * container and hides the container when nothing applies.
 */
package com.drateto.trade.speedorder.helper;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.util.Properties;

public class StockStateViewHelper {
    private final static String ColorDown      = "#008400";
    private final static String ColorPause     = "#CCCCCC";
    private final static String ColorUp        = "#FF0000";
    private final static String ColorPreOpen   = "#C45200";
    private final static String ColorError     = "#FFFF0000";
    private final static String ColorDelay     = "#C45200";
    private static final String ColorStopPreOpen = "#FF003871";

    /**
     * A key missing from prop returns null, which StringBuilder appends as the text "null".
     */
    public static String getDescription(STKItem stkItem, Properties prop) {
        StringBuilder builder = new StringBuilder("");

        // A null item counts as class "0", and its status stays 0 because reading the field throws
        // inside the try below; unparsable status text also leaves 0.
        String class_ = (stkItem == null) ? "0" : stkItem.classes;
        long productStatus = 0;

        try {
            productStatus = Long.parseLong(stkItem.productStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean flag = false;    // 是否需要逗點
        if (class_ != null && !class_.equals("0")) {
            // Codes 2 to 5 add the dispose text and codes 1, 3 and 5 add the notice text, so "3"
            // yields both; any other code, such as "6", adds nothing here.
            if (class_.equals("2") || class_.equals("3") || class_.equals("4") || class_.equals("5")) {
                builder.append(prop.getProperty("CLASS_DISPOSE"));
                flag = true;
            }

            if (class_.equals("1") || class_.equals("3") || class_.equals("5")) {
                builder.append(flag ? "," : "").append(prop.getProperty("CLASS_NOTICE"));
                flag = true;
            }
        }

        // Bits are tested in the fixed order 0x20, 0x40, 0x4, 0x2, 0x10, 0x1, 0x800, 0x8, 0x80,
        // 0x400, each adding one segment; for example, status 0x21 gives the PROMOTE_EXCEPTION
        // text, a comma, then the SUSPENDED_TRADE text.
        if ((0x20 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("PROMOTE_EXCEPTION"));
            flag = true;
        }

        if ((0x40 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("PARTICULAR_EXCEPTION"));
            flag = true;
        }

        if ((0x4 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("INCREASE_UP"));
            flag = true;
        }

        if ((0x2 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("INCREASE_DN"));
            flag = true;
        }

        if ((0x10 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("NOT_TEN_DOLLAR"));
            flag = true;
        }

        if ((0x1 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("SUSPENDED_TRADE"));
            flag = true;
        }

        if ((0x800 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("DELAY_OPEN"));
            flag = true;
        }


        if ((0x8 & productStatus) > 0) {
            if (flag)
                builder.append(",");
            builder.append(prop.getProperty("DELAY_CLOSE"));
            flag = true;
        }

        if ((0x80 & productStatus) > 0) {
            String canSell = "";
            // Bit 0x200 only chooses between the two sell texts; when 0x80 is clear it adds
            // nothing.
            if ((0x200 & productStatus) > 0) {
                canSell = prop.getProperty("CAN_REALTIME_SELL");
            } else {
                canSell = prop.getProperty("CAN_FIRST_SELL");
            }

            if (flag)
                builder.append(",");
            builder.append(canSell);
            flag = true;
        }

        if ((0x400 & productStatus) > 0) {
            // The currency segment is added only when a name is present, and it is the last check,
            // so flag needs no update.
            if (stkItem.currencyName != null) {
                if (flag)
                    builder.append(",");
                builder.append(stkItem.currencyName);
            }
        }
        return builder.toString();
    }

    public static int[] getDescriptionColor(STKItem stkItem) {
        long productStatus = 0;

        String class_ = (stkItem == null) ? "0" : stkItem.classes;

        try {
            productStatus = Long.parseLong(stkItem.productStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // At most twelve slots get written, two for classes and ten for status bits, so count
        // stays within the array; unused slots stay white.
        int[] colors = new int[12];
        int count = 0;

        for (int i = 0; i < colors.length; i++)
            colors[i] = Color.WHITE;

        if (class_ != null && !class_.equals("0")) {
            // The class checks run in the opposite order to getDescription, but both give red, so
            // index pairing with the segments is unaffected.
            if (class_.equals("1") || class_.equals("3") || class_.equals("5")) {
                colors[count++] = Color.RED;
            }
            if (class_.equals("2") || class_.equals("3") || class_.equals("4") || class_.equals("5")) {
                colors[count++] = Color.RED;
            }
        }
        if ((0x20 & productStatus) > 0) {
            colors[count++] = Color.RED;
        }

        if ((0x40 & productStatus) > 0) {
            colors[count++] = Color.RED;
        }

        if ((0x4 & productStatus) > 0) {
            colors[count++] = Color.RED;
        }

        if ((0x2 & productStatus) > 0) {
            colors[count++] = Color.GREEN;
        }

        if ((0x10 & productStatus) > 0) {
            colors[count++] = Color.WHITE;
        }

        if ((0x1 & productStatus) > 0) {
            colors[count++] = Color.YELLOW;
        }

        if ((0x800 & productStatus) > 0) {
            colors[count++] = Color.YELLOW;
        }


        if ((0x8 & productStatus) > 0) {
            colors[count++] = Color.YELLOW;
        }

        if ((0x80 & productStatus) > 0) {
            colors[count++] = Color.YELLOW;
        }

        if ((0x400 & productStatus) > 0) {
            colors[count++] = Color.YELLOW;
        }

        return colors;
    }


    public static CharSequence getDescriptionText(STKItem stkItem, Properties prop) {
        String description = getDescription(stkItem, prop);

        // An empty description returns at once, so no color lookup or spans are made.
        if (description.equals("")) {
            return "";
        }

        int colors[] = getDescriptionColor(stkItem);
        // Segment i is paired with colors[i]; for example, class "3" with status 0x2 gives
        // dispose, notice and increase-down segments colored red, red and green.
        String segments[] = description.split(",");
        int segmentCount = segments.length;
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Guards against more segments than color slots, which can happen if a property text
        // itself holds a comma.
        int count = Math.min(segmentCount, colors.length);

        for (int i = 0; i < count; i++) {
            int start = builder.length();

            // Splitting removed the commas, so each one is put back as a white, one-character span
            // ahead of the next segment.
            if (start > 0) {
                builder.append(",");
                builder.setSpan(new ForegroundColorSpan(Color.WHITE), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start++;
            }

            String segment = segments[i];
            builder.append(segment);
            builder.setSpan(new ForegroundColorSpan(colors[i]), start, start + segment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static void updateStockFlagState(View stockFlgContainer, STKItem stockItem) {
        // A null item leaves every view as it was.
        if (stockItem == null) {
            return;
        }

        boolean isFlagInUse = false;

        // 顯示警告
        BigDecimal value;

        try {
            // Parsed as BigDecimal, so "1.0" is accepted and longValue drops any fraction; text
            // that fails to parse counts as 0.
            value = new BigDecimal(stockItem.productStatus);
        } catch (Exception e) {
            e.printStackTrace();
            value = BigDecimal.ZERO;
        }

        long flag = value.longValue();
        // The container must hold these three views; the three texts and their visibility are
        // rewritten on each call.
        TextView stock_flag1 = (TextView) stockFlgContainer.findViewById(R.id.speedorder_stock_flag1);
        TextView stock_flag2 = (TextView) stockFlgContainer.findViewById(R.id.speedorder_stock_flag2);
        TextView stock_flag3 = (TextView) stockFlgContainer.findViewById(R.id.speedorder_stock_flag3);

        if (flag > 0) {
            isFlagInUse = true;
            stockFlgContainer.setVisibility(View.VISIBLE);
            // k, l and m read bits 0x100, 0x2 and 0x4, so the two pre-open pairings are tried
            // before any single flag.
            long k = (flag >> 8) & 1;
            long l = (flag >> 1) & 1;
            long m = (flag >> 2) & 1;

            // For example, status 0x102 shows "緩跌" in the down color next to "試撮" in the pre-open
            // color.
            if (k > 0 && l > 0) { // 試撮&&緩跌
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorDown));
                stock_flag1.setText("緩跌");
                stock_flag2.setVisibility(View.VISIBLE);
                stock_flag2.setTextColor(Color.parseColor(ColorPreOpen));
                stock_flag2.setText("試撮");
            } else if (k > 0 && m > 0) {// 試撮&&緩漲
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorUp));
                stock_flag1.setText("緩漲");
                stock_flag2.setVisibility(View.VISIBLE);
                stock_flag2.setTextColor(Color.parseColor(ColorPreOpen));
                stock_flag2.setText("試撮");
            } else if ((flag & 1) > 0) {  // 暫停交易
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorPause));
                stock_flag1.setText("暫停");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 2) > 0) {  //只准賣出
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorDown));
                stock_flag1.setText("緩跌");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 4) > 0) { //只准買入
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorUp));
                stock_flag1.setText("緩漲");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 8) > 0) {  //延後收盤
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorDelay));
                stock_flag1.setText("延後");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 0x100) > 0) {  //試撮
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorDelay));
                stock_flag1.setText("試撮");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 0x800) > 0) {   //延後開盤
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.parseColor(ColorDelay));
                stock_flag1.setText("延後");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 0x10) > 0) {
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.WHITE);
                stock_flag1.setText("非十元面額");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 0x20) > 0) {
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.RED);
                stock_flag1.setText("異常推介");
                stock_flag2.setVisibility(View.GONE);
            } else if ((flag & 0x40) > 0) {
                stock_flag1.setVisibility(View.VISIBLE);
                stock_flag1.setTextColor(Color.RED);
                stock_flag1.setText("特殊異常");
                stock_flag2.setVisibility(View.GONE);
            } else {
                // A positive status with none of the tested bits, such as 0x80, hides both views,
                // yet the container stays visible because isFlagInUse is already true.
                stock_flag1.setVisibility(View.GONE);
                stock_flag2.setVisibility(View.GONE);
            }

        } else {
            stock_flag1.setVisibility(View.GONE);
            stock_flag2.setVisibility(View.GONE);
        }

        // 處置股
        if (!TextUtils.isEmpty(stockItem.classes)) {
            // 只要不是全為0的值(如0、0.00)就視為處置股
            String pattern = "^[0]+(\\.[0]+)?$";
            if (!stockItem.classes.matches(pattern)) {
                isFlagInUse = true;
                stockFlgContainer.setVisibility(View.VISIBLE);
                stock_flag3.setVisibility(View.VISIBLE);
                // intValue truncates, so "3.7" shows the code-3 text; codes outside 1 to 7 hide
                // the third view while the container stays visible.
                switch (new BigDecimal(stockItem.classes).intValue()) {
                    case 1:
                        stock_flag3.setText("注意");
                        break;
                    case 2:
                        stock_flag3.setText("處置");
                        break;
                    case 3:
                        stock_flag3.setText("注意及處置");
                        break;
                    case 4:
                        stock_flag3.setText("再次處置");
                        break;
                    case 5:
                        stock_flag3.setText("注意及再次處置");
                        break;
                    case 6:
                        stock_flag3.setText("彈性處置");
                        break;
                    case 7:
                        stock_flag3.setText("注意及彈性處置");
                        break;
                    default:
                        stock_flag3.setVisibility(View.GONE);
                        break;
                }
                stock_flag3.invalidate();
            } else {
                stock_flag3.setVisibility(View.GONE);
            }
        } else {
            stock_flag3.setVisibility(View.GONE);
        }

        // The container is hidden only when neither the status bits nor the classes code marked it
        // in use.
        if(!isFlagInUse){
            stockFlgContainer.setVisibility(View.GONE);
        }
    }

}
