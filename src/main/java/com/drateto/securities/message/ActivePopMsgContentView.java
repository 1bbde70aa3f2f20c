package com.drateto.securities.message;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.widget.textview.AutoResizeTextView;
import com.drateto.securities.object.ActiveMessage;
import com.drateto.securities.utility.TPUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivePopMsgContentView extends LinearLayout {

    /**
     * Kept for the TPUtil.getRatioWidth calls in setMsgText and setTextSize.
     */
    private Context context;
    private AutoResizeTextView textView_msg_line1;
    private TextView textView_msg_line2;
    private AutoResizeTextView textView_orderType;
    private LinearLayout active_pop_msg_layout;
    private String marketType, orderType;
    private ActiveMessage activeMessage;
    /**
     * Base size of the order-type label, scaled through TPUtil.getRatioWidth in setTextSize.
     */
    private int typeTextSize = 33;
    private String account, BS;
    /**
     * Width units per line before setTextView doubles them; the defaults keep max = 2 * length -
     * 1, the same rule setMsgTextLength applies.
     */
    private int msgTextLength = 20;
    private int msgTextMaxLength = 39;
    private boolean isPad = false;
    private View portraitLine;

    public ActivePopMsgContentView(Context context) {
        super(context);
        init(context);
    }

    public ActivePopMsgContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ActivePopMsgContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * isPad is assigned before init so init takes the pad sizing branches; the other constructors
     * leave it false.
     */
    public ActivePopMsgContentView(Context context, boolean isPad) {
        super(context);
        this.isPad = isPad;
        init(context);
    }

    public View getView() {
        return this;
    }

    /**
     * True when any character of s lies in U+4E00..U+9FA5; the pattern is recompiled on every
     * call.
     */
    private boolean isChineseCharacter(String s) {
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(s);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    private void setTextView(String str) {
        //換行加上..
        int sum = 0, sum1 = 0, sum2 = 0, maxTextLength = msgTextLength * 2,
                maxTextMaxLength = msgTextMaxLength * 2;
        if (!TextUtils.isEmpty(str)) {
            char item[] = str.toCharArray();
            for (int x = 0; x < str.length(); x++) {
                if (isChineseCharacter(String.valueOf(item[x])))
                    sum += 2;
                else
                    sum++;
                if (sum <= maxTextLength)
                    sum1++;
                if (sum > maxTextLength && sum <= maxTextMaxLength)
                    sum2++;
            }
            if (sum > maxTextLength) {
                textView_msg_line1.setText(str.substring(0, sum1));
                textView_msg_line2.setVisibility(View.VISIBLE);
                if (sum > maxTextMaxLength) {
                    String str2 = str.substring(sum1, sum2 + sum1);
                    textView_msg_line2.setText(str2 + "..");
                } else {
                    textView_msg_line2.setText(str.substring(sum1, sum2 + sum1));
                }
            } else {
                textView_msg_line1.setText(str);
                textView_msg_line2.setVisibility(View.GONE);
            }
        }
    }

    public ActiveMessage getActiveMessage() {
        return activeMessage;
    }

    /**
     * Null or empty values come back as "", as in the next two getters.
     */
    public String getBS() {
        return !TextUtils.isEmpty(BS) ? BS : "";
    }

    /**
     * Looks up the same view that init stores in active_pop_msg_layout.
     */
    public View getItemLayout() {
        return findViewById(R.id.active_pop_msg_layout);
    }

    public String getMarketType() {
        return !TextUtils.isEmpty(marketType) ? marketType : "";
    }

    public String getOrderType() {
        return !TextUtils.isEmpty(orderType) ? orderType : "";
    }

    public void init(final Context context) {
        this.context = context;
        inflate(context, R.layout.active_pop_msg_content_view, this);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        textView_orderType = (AutoResizeTextView) findViewById(R.id.active_pop_msg_order_type);
        textView_msg_line1 = (AutoResizeTextView) findViewById(R.id.active_pop_msg1);
        textView_msg_line2 = (TextView) findViewById(R.id.active_pop_msg2);
        portraitLine = findViewById(R.id.view1);
        active_pop_msg_layout = (LinearLayout) findViewById(R.id.active_pop_msg_layout);
        // Pixel sizes scaled against a 320 x 568 reference. On a 1080 x 1920 phone: typeWidth =
        // round(33 * 3.375) = 111, typeHeight = round(36 * 3.380) = 122, magin = 27.
        int height = Math.round(context.getResources().getDisplayMetrics().heightPixels);
        int width = Math.round(context.getResources().getDisplayMetrics().widthPixels);
        int typeWidth = 0, typeHeight = 0, magin = 0, msgWidth = 0;
        int height2;
        if (isPad) {
            // Pad portrait scales both label sides by height, so the label is square.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                typeWidth = Math.round(36.0f * (height / 568.0f));
                typeHeight = Math.round(36.0f * (height / 568.0f));
                magin = Math.round(8.0f * (height / 568.0f));
            } else {
                typeWidth = Math.round(36.0f * (height / 320.0f));
                typeHeight = Math.round(36.0f * (height / 320.0f));
                magin = Math.round(8.0f * (width / 568.0f));
            }
        } else {
            typeWidth = Math.round(33.0f * (width / 320.0f));
            typeHeight = Math.round(36.0f * (height / 568.0f));
            magin = Math.round(8.0f * (width / 320.0f));
        }
        ((MarginLayoutParams) textView_orderType.getLayoutParams()).setMargins(magin, 0, magin, 0);
        textView_orderType.getLayoutParams().width = typeWidth;
        textView_orderType.getLayoutParams().height = typeHeight;
        ((LayoutParams) textView_orderType.getLayoutParams()).gravity = Gravity.CENTER;
        textView_orderType.setGravity(Gravity.CENTER);

        //訊息區塊尺寸
        if (isPad) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                msgWidth = Math.round(240.0f * (width / 320.0f));
                height2 = Math.round(30.0f * (height / 568.0f));
            } else {
                msgWidth = Math.round(240.0f * (width / 320.0f));
                height2 = Math.round(30.0f * (height / 320.0f));
            }
        } else {
            msgWidth = Math.round(240.0f * (width / 320.0f));
            height2 = typeHeight;
        }
        active_pop_msg_layout.getLayoutParams().height = height2;
        active_pop_msg_layout.getLayoutParams().width = msgWidth;

        //分隔線高度與邊距
        if (isPad) {
            // The divider is 30 reference units tall, scaled by the same height ratio as the
            // message block.
            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                portraitLine.getLayoutParams().height = Math.round(30.0f * (height / 320.0f));
                ((MarginLayoutParams) portraitLine.getLayoutParams()).setMargins(0, 0, magin, 0);
            } else {
                portraitLine.getLayoutParams().height = Math.round(30.0f * (height / 568.0f));
                ((MarginLayoutParams) portraitLine.getLayoutParams()).setMargins(0, 0, magin, 0);
            }
        } else {
            portraitLine.getLayoutParams().height = Math.round(30.0f * (height / 568.0f));
            ((MarginLayoutParams) portraitLine.getLayoutParams()).setMargins(0, 0, magin, 0);
        }
        textView_orderType.setTypeface(null, Typeface.BOLD);
    }


    public void setActiveMessage(ActiveMessage activeMessage) {
        this.activeMessage = activeMessage;
    }

    public void setBS(String BS) {
        this.BS = BS;
    }

    public void setBackGroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setBackgroundRes(int resid) {
        findViewById(R.id.active_pop_msg_item).setBackgroundResource(resid);
    }

    /**
     * Sizing in init is not redone, so this only affects later setMsgText calls.
     */
    public void setIsPad(boolean isPad) {
        this.isPad = isPad;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public void setMsgText(String msg) {
        textView_msg_line1.setLines(2);
        textView_msg_line1.setMaxLines(2);
        if (!isPad)
            textView_msg_line1.setMinTextSize(TPUtil.getRatioWidth(context, 12));
        else
            textView_msg_line1.setMinTextSize(TPUtil.getRatioWidth(context, 10));
        textView_msg_line1.setEllipsize(TruncateAt.END);
        textView_msg_line1.setText(msg);
        textView_msg_line2.setVisibility(View.GONE);
    }

    /**
     * The maximum becomes twice the length minus one: 20 gives 39, the defaults.
     */
    public void setMsgTextLength(int length) {
        this.msgTextLength = length;
        this.msgTextMaxLength = length * 2 - 1;
    }

    /**
     * orderType is only stored for getOrderType; type is the text shown on the label.
     */
    public void setOrderType(String orderType, String type) {
        this.orderType = orderType;
        textView_orderType.setText(type);
    }

    /**
     * Sizes are in pixels; the order-type label ignores textSize and uses the scaled typeTextSize.
     */
    public void setTextSize(float textSize) {
        textView_msg_line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView_msg_line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView_orderType.setTextSize(TypedValue.COMPLEX_UNIT_PX, TPUtil.getRatioWidth(context, typeTextSize));
    }

}
