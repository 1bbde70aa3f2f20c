/*
 * Draws a one-line network status strip. Each non-empty status string gets a semi-transparent
 * colored box sized to its text, laid out left to right in a fixed order: query, push, TP, delayed
 * query, delayed push, RD2Smart. The remaining width is filled gray, and the reconnect message
 * from the message properties is drawn at its right. The setters only store strings or the text
 * size, so a redraw needs a separate invalidate call. onDraw recomputes all layout on each pass
 * from getWidth and getHeight.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.Properties;

public class NetworkStatusView extends View {
    protected Properties messageProperties;
    private int width;
    private int height;
    /**
     * Extra pixels added to each box beyond the measured text width, split evenly around the
     * centered text.
     */
    private int margin = 8;

    private Paint paint;
    private Paint bgPaint;
    private Rect rect;

    /**
     * Running left edge for the next box; reset to 0 at the start of every draw.
     */
    private int tempX;

    private int tempWidth;

    /**
     * Background opacity applied to every box, 170 out of 255.
     */
    private int alpha = 170;

    private float textSize;

    private String strPush;
    private String strQuery;
    private String strTP;

    private String strRD2Smart;

    private String strDelayQuery;

    private String strDelayPush;

    public NetworkStatusView(Context context) {
        super(context);

        init();
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public NetworkStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        messageProperties = CommonUtility.getMessageProperties(getContext());

        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);

        rect = new Rect();

        // Pixel size passed to Paint.setTextSize and to DrawTextUtility; setTextSize replaces it.
        textSize = 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each string is read once into a local, so the whole pass uses one consistent set of
        // values.
        String strPush = this.strPush;
        String strQuery = this.strQuery;
        String strDelayPush = this.strDelayPush;
        String strDelayQuery = this.strDelayQuery;
        String strTP = this.strTP;
        String strRD2Smart = this.strRD2Smart;

        width = getWidth();
        height = getHeight();

        tempX = 0;

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);

        // A null or empty string skips its box entirely, and the boxes after it shift left to fill
        // the gap.
        if (strQuery != null && strQuery.length() > 0) {
            paint.getTextBounds(strQuery, 0, strQuery.length(), rect);

            // With text 40 px wide the box is 48 px; the text is centered at tempX + 24 with its
            // baseline at height/2 plus half the text height, which roughly centers it vertically.
            tempWidth = rect.width() + margin;

            bgPaint.setColor(Color.RED);
            bgPaint.setAlpha(alpha);

            canvas.drawRect(tempX, 0, tempX + tempWidth, height, bgPaint);

            canvas.drawText(strQuery, tempX + tempWidth / 2, height / 2 + rect.height() / 2, paint);

            tempX += tempWidth;
        }

        if (strPush != null && strPush.length() > 0) {
            paint.getTextBounds(strPush, 0, strPush.length(), rect);

            tempWidth = rect.width() + margin;

            bgPaint.setColor(0xFFFF8000);
            bgPaint.setAlpha(alpha);

            canvas.drawRect(tempX, 0, tempX + tempWidth, height, bgPaint);

            canvas.drawText(strPush, tempX + tempWidth / 2, height / 2 + rect.height() / 2, paint);

            tempX += tempWidth;
        }

        if (strTP != null && strTP.length() > 0) {
            paint.getTextBounds(strTP, 0, strTP.length(), rect);

            tempWidth = rect.width() + margin;

            bgPaint.setColor(Color.YELLOW);
            bgPaint.setAlpha(alpha);

            canvas.drawRect(tempX, 0, tempX + tempWidth, height, bgPaint);

            canvas.drawText(strTP, tempX + tempWidth / 2, height / 2 + rect.height() / 2, paint);

            tempX += tempWidth;
        }

        if (strDelayQuery != null && strDelayQuery.length() > 0) {
            paint.getTextBounds(strDelayQuery, 0, strDelayQuery.length(), rect);

            tempWidth = rect.width() + margin;

            bgPaint.setColor(Color.CYAN);
            bgPaint.setAlpha(alpha);

            canvas.drawRect(tempX, 0, tempX + tempWidth, height, bgPaint);

            canvas.drawText(strDelayQuery, tempX + tempWidth / 2, height / 2 + rect.height() / 2, paint);

            tempX += tempWidth;
        }

        if (strDelayPush != null && strDelayPush.length() > 0) {
            paint.getTextBounds(strDelayPush, 0, strDelayPush.length(), rect);

            tempWidth = rect.width() + margin;

            bgPaint.setColor(Color.BLUE);
            bgPaint.setAlpha(alpha);

            canvas.drawRect(tempX, 0, tempX + tempWidth, height, bgPaint);

            canvas.drawText(strDelayPush, tempX + tempWidth / 2, height / 2 + rect.height() / 2, paint);

            tempX += tempWidth;
        }

        if (strRD2Smart != null && strRD2Smart.length() > 0) {
            paint.getTextBounds(strRD2Smart, 0, strRD2Smart.length(), rect);

            tempWidth = rect.width() + margin;

            bgPaint.setColor(Color.GREEN);
            bgPaint.setAlpha(alpha);

            canvas.drawRect(tempX, 0, tempX + tempWidth, height, bgPaint);

            canvas.drawText(strRD2Smart, tempX + tempWidth / 2, height / 2 + rect.height() / 2, paint);

            tempX += tempWidth;
        }

        bgPaint.setColor(Color.GRAY);
        bgPaint.setAlpha(alpha);

        // The gray box covers whatever width is left; if the colored boxes already reach the full
        // width, no space is left for it or for the message.
        canvas.drawRect(tempX, 0, width, height, bgPaint);

        // The reconnect text is placed within tempX to width and aligned right with Gravity.RIGHT.
        DrawTextUtility.drawSimpleText(getContext(), tempX, 0, width, height, canvas, textSize, paint, messageProperties.getProperty("NETWORK_STATUS_WIDGET_RECONNECT"), Gravity.RIGHT);
    }

    public void setStrDelayPush(String strDelayPush) {
        this.strDelayPush = strDelayPush;
    }

    public void setStrDelayQuery(String strDelayQuery) {
        this.strDelayQuery = strDelayQuery;
    }

    public void setStrPush(String strPush) {
        this.strPush = strPush;
    }

    public void setStrQuery(String strQuery) {
        this.strQuery = strQuery;
    }

    public void setStrRD2Smart(String strRD2Smart) {
        this.strRD2Smart = strRD2Smart;
    }

    public void setStrTP(String strTP) {
        this.strTP = strTP;
    }

    /**
     * 設定字型大小
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
