/*
 * Draws a horizontal row of simple filled-circle faces, each with two eyes and either a smiling or
 * a frowning arc, on a plain View. init fills every setting from the DEFAULT_ constants, scaling
 * the two content sizes through UICalculator, and builds three Paint objects. setFaceDetail later
 * overwrites those settings, recolours the same Paint objects and asks for a new layout and
 * redraw. onDraw reads only the shared fields (radius, center, faceNum, margin, direction, smile
 * flag), so every geometry change must go through those fields.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.utility.UICalculator;

/**
 * 人臉圖示
 */
public class FaceWidget extends View {

    private final int DEFAULT_FACE_NUM = 5;
    private final boolean DEFAULT_FACE_IS_SMILE = true;
    private final int DEFAULT_FACE_COLOR = Color.RED;
    private final int DEFAULT_SMILE_COLOR = Color.BLACK;
    /**
     * These widths and heights are design values; init passes them through
     * UICalculator.getRatioWidth before they are used as pixel sizes.
     */
    private final int DEFAULT_CONTENT_HEIGHT = 48;
    private final int DEFAULT_CONTENT_TOTAL_WIDTH = 150;
    private final boolean DEFAULT_IS_LEFT_CONTENT = false;
    /**
     * Each face is drawn with radius minus this margin while face centres stay 2 * radius apart,
     * so adjacent faces are separated by twice the margin.
     */
    private final int DEFAULT_EACH_FACE_MARGIN = 2;

    private int faceNum;
    private int faceColor;
    private int smileColor;
    private boolean isSmile;
    private int contentHeight;
    private int contentTotalWidth;
    private int eachFaceMargin;
    private int radius;
    /**
     * Shared vertical centre for every face and its features, always half of contentHeight.
     */
    private int center;
    private boolean isLeftContent;

    /**
     * Kept because UICalculator.getRatioWidth in init takes the Activity.
     */
    private Activity activity;

    private Paint paint;
    private Paint smileCirclePaint;
    private Paint smileArcPaint;

    public FaceWidget(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FaceWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Any Context that is not an Activity makes this cast throw ClassCastException, so the
        // widget can only be inflated with an Activity context.
        activity = (Activity) context;

        init();
    }

    private void init () {
        faceNum = DEFAULT_FACE_NUM;
        isSmile = DEFAULT_FACE_IS_SMILE;
        faceColor = DEFAULT_FACE_COLOR;
        smileColor = DEFAULT_SMILE_COLOR;

        contentTotalWidth = (int) UICalculator.getRatioWidth(activity, DEFAULT_CONTENT_TOTAL_WIDTH);
        // The height is also scaled with getRatioWidth, so both dimensions follow the same
        // width-based ratio.
        contentHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_CONTENT_HEIGHT);

        // The radius is the smaller of half the height and half of each face's width slot; e.g.
        // width 150, 5 faces and height 48 give a slot of 30, 30 > 48 is false, so radius = 15;
        // with height 20 it would be 10.
        radius = contentTotalWidth / faceNum > contentHeight ? contentHeight / 2 : contentTotalWidth / faceNum / 2;
        center = contentHeight / 2;

        isLeftContent = DEFAULT_IS_LEFT_CONTENT;
        eachFaceMargin = DEFAULT_EACH_FACE_MARGIN;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(faceColor);

        smileCirclePaint = new Paint();
        smileCirclePaint.setStyle(Paint.Style.FILL);
        smileCirclePaint.setAntiAlias(true);
        smileCirclePaint.setColor(smileColor);

        smileArcPaint = new Paint();
        smileArcPaint.setAntiAlias(true);
        smileArcPaint.setColor(smileColor);
        smileArcPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke width is recomputed on each draw so it tracks any radius change from
        // setFaceDetail; with integer division, radius 15 gives a stroke of 2.
        smileArcPaint.setStrokeWidth(radius / 6);

        // A single RectF is reused for every arc in the loop.
        RectF rectF = new RectF();

        if (isLeftContent) {
            for (int i = 0; i < faceNum; i++) {
                // Faces are laid out from the right edge towards the left; with width 150 and
                // radius 15 the centres are 135, 105, 75 and so on.
                int centerX = contentTotalWidth - radius - (i * radius * 2);
                canvas.drawCircle(centerX, center, radius - eachFaceMargin, paint);

                // The two eyes sit a third of the radius either side of the centre and half a
                // radius above it, each radius/6 in size.
                canvas.drawCircle(centerX - radius/3, center - radius/2, radius/6, smileCirclePaint);
                canvas.drawCircle(centerX + (radius/3), center - radius/2, radius/6, smileCirclePaint);

                if (isSmile) {
                    rectF.left = centerX - radius/2;
                    rectF.top = center - radius/2;
                    rectF.right = centerX + radius/2;
                    rectF.bottom = center + radius/2;
                    // Android measures angles clockwise from the 3 o'clock position, so a 180°
                    // sweep from 0° traces the lower half of the box, which is the smile.
                    canvas.drawArc(rectF, 0, 180, false, smileArcPaint);
                }
                else {
                    rectF.left = centerX - radius/2;
                    rectF.top = center;
                    rectF.right = centerX + radius/2;
                    // The frown box runs from the face centre down to the inner edge of the face
                    // circle.
                    rectF.bottom = center + radius - eachFaceMargin;
                    // Starting at 180° and sweeping 180° draws the upper half of that lower box,
                    // giving an arch shape.
                    canvas.drawArc(rectF, 180, 180, false, smileArcPaint);
                }
            }
        }
        else {
            for (int i = 0; i < faceNum; i++) {
                // Faces are laid out from the left edge towards the right; with radius 15 the
                // centres are 15, 45, 75 and so on.
                int centerX = radius + (i * radius * 2);
                canvas.drawCircle(centerX, center, radius - eachFaceMargin, paint);

                canvas.drawCircle(centerX - radius/3, center - radius/2, radius/6, smileCirclePaint);
                canvas.drawCircle(centerX + (radius/3), center - radius/2, radius/6, smileCirclePaint);

                if (isSmile) {
                    rectF.left = centerX - radius/2;
                    rectF.top = center - radius/2;
                    rectF.right = centerX + radius/2;
                    rectF.bottom = center + radius/2;
                    canvas.drawArc(rectF, 0, 180, false, smileArcPaint);
                }
                else {
                    rectF.left = centerX - radius/2;
                    rectF.top = center;
                    rectF.right = centerX + radius/2;
                    rectF.bottom = center + radius - eachFaceMargin;
                    canvas.drawArc(rectF, 180, 180, false, smileArcPaint);
                }
            }
        }
    }

    /**
     * Replaces every drawing setting at once and reuses the existing Paint objects, so init must
     * already have run, which the constructor ensures.
     */
    public void setFaceDetail(int faceNum, int faceColor, int smileColor, int contentTotalWidth, int contentHeight,
        int eachFaceMargin, boolean isSmile, boolean isLeftContent) {
        this.faceNum = faceNum;
        this.faceColor = faceColor;
        this.smileColor = smileColor;
        this.isSmile = isSmile;
        this.contentTotalWidth = contentTotalWidth;
        this.contentHeight = contentHeight;

        radius = contentTotalWidth / 5 > contentHeight ? contentHeight / 2 : contentTotalWidth / 5 / 2;
        center = contentHeight / 2;
        this.isLeftContent = isLeftContent;
        this.eachFaceMargin = eachFaceMargin;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(faceColor);

        smileCirclePaint.setStyle(Paint.Style.FILL);
        smileCirclePaint.setAntiAlias(true);
        smileCirclePaint.setColor(smileColor);

        smileArcPaint.setAntiAlias(true);
        smileArcPaint.setColor(smileColor);
        smileArcPaint.setStyle(Paint.Style.STROKE);

        // requestLayout is needed because the content sizes may change; postInvalidate can be
        // called off the UI thread and queues the redraw that picks up the new fields.
        requestLayout();
        postInvalidate();
    }
}
