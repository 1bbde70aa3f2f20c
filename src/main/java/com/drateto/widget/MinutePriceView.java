/*
 * Draws a horizontal volume-by-price bar chart. setAllData stores the stock item and price list,
 * calculateLinePosition finds the current-price, pressure and support bars, and invalidate
 * triggers onDraw. onDraw stacks one bar per PriceItem from top to bottom, each as wide as its
 * volume relative to the largest, colored by its role, with optional triangle markers in a left
 * margin. maxVolume and the three positions are shared between calculation and drawing, so data
 * must go through setAllData before a draw reflects it. Touches go through a GestureDetector,
 * which reports double taps to an OnDoubleClick callback.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;

public class MinutePriceView extends View{

    private final static String TAG = "MinutePriceView";

    /**
     * The stock item whose specialTag and fraction setting decide how prices are compared.
     */
    private STKItem mItemData;

    private ArrayList<PriceItem> priceItems;

    private Paint barPaint,barBackgroundPaint,trianglePaint;

    private Path path;

    private boolean DEBUG = false;
    private float left,right,top,bottom;

    private double nowPrice = -1;
    /**
     * Holds the largest volume in priceItems, recomputed by calculateLinePosition; onDraw divides
     * by it to scale bar widths.
     */
    private Long maxVolume = (long) -1.0;

    private float barWidth,barHeight,barPadding;
    private int width,height;

    /**
     * Indexes into priceItems, with -1 meaning no such bar.
     */
    private int nowPricePosition = -1,pressureLinePosition = -1, supportLinePosition = -1;
    /**
     * Minimum number of rows laid out; shorter lists keep the row height of this many rows.
     */
    private int minBar = 10;

    private LinearGradient linearGradient;
    private Context context;

    private GestureDetector mGesture;

    /**
     * When true, onDraw reserves a left margin of width/25 for triangle markers.
     */
    private boolean canDrawTriangle=false;
    private float leftTriangleWidth;
    public MinutePriceView(Context context) {
        super(context);
        init(context);
    }

    public MinutePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MinutePriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Clears the will-not-draw flag so onDraw is called.
        setWillNotDraw(false);
        this.context = context;
        // Non-null defaults let onDraw and calculateLinePosition run before setAllData.
        this.mItemData = new STKItem();
        this.priceItems = new ArrayList<>();

        this.barPaint = new Paint();
        this.barBackgroundPaint = new Paint();
        trianglePaint = new Paint();
        this.path = new Path();

        mGesture = new GestureDetector(context,new CustomGesture());
    }

    /**
     * Finds the bar matching the current deal price and, from the largest volume above it and
     * below it, the pressure and support bars. When the deal is null no bar matches and only the
     * largest volume is found.
     */
    public void calculateLinePosition(STKItem item) {

        String now_price = item.deal;
        if(now_price == null) {
            // NaN compares unequal to every double, which is why nothing matches.
            nowPrice = Double.NaN;
        } else {
            nowPrice = Double.parseDouble(now_price);
        }

        // Resets before each scan so results from an earlier list don't carry over.
        maxVolume = (long) -1.0;
        this.nowPricePosition = -1;
        this.pressureLinePosition = -1;
        this.supportLinePosition = -1;

        for(int i = 0 ; i < priceItems.size() ; i ++){
            // Since maxVolume starts at -1, any non-negative volume replaces it; with an empty
            // list it stays -1.
            if(maxVolume < priceItems.get(i).volume){
                maxVolume = priceItems.get(i).volume;
            }

            // In fraction mode each raw price is converted to fraction text and parsed back before
            // comparing; otherwise the numeric deal field is compared. The match needs exact
            // double equality, and the last matching index wins.
            if(CommonUtility.isShowFraction(context,mItemData)) {

                double data = Double.parseDouble(STKItemUtility.convertFractionFormat(mItemData.specialTag, priceItems.get(i).price));
                if(data == nowPrice){
                    this.nowPricePosition = i;
                }
            }else{

                if(priceItems.get(i).deal == nowPrice){
                    this.nowPricePosition = i;
                }
            }
        }

        Long tempVolume = (long) 0;
        // When no price matches, nowPricePosition stays -1, the loop above finds nothing and the
        // support loop below is skipped.
        if(this.nowPricePosition == 0){
            pressureLinePosition = -1;
        }else{
            // Pressure is the largest volume at smaller indexes than the current bar. The strict
            // comparison keeps the first of any ties and never picks zero volumes; e.g. volumes
            // [5,9,9,3] with the current bar at 3 give pressure 1.
            for(int i = 0 ; i < nowPricePosition ; i++){
                if(tempVolume < priceItems.get(i).volume){
                    tempVolume = priceItems.get(i).volume;
                    pressureLinePosition = i;
                }
            }
        }

        tempVolume = (long) 0;
        // nowPricePosition is never equal to the list size, so the scan below runs whenever a price
        // matched and is simply empty when the current price is the last bar.
        if(this.nowPricePosition < 0 || this.nowPricePosition == priceItems.size()){
            this.supportLinePosition = -1;
        }else{
            // Support is the largest volume after the current bar, ties going to the first; e.g.
            // volumes [4,2,7,1,7] with the current bar at 1 give support 2.
            for(int i = nowPricePosition+1 ; i < priceItems.size() ; i++){
                if(tempVolume < priceItems.get(i).volume){
                    tempVolume = priceItems.get(i).volume;
                    this.supportLinePosition = i;
                }
            }
        }
    }

    /**
     * Order is pressure, current, support, each -1 when absent.
     */
    public int[] getAllLinePositions(){
        return new int[]{this.pressureLinePosition,this.nowPricePosition,this.supportLinePosition};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(DEBUG){
            Log.d(TAG,"onDraw");
        }
        // Sizes are recomputed on each draw, so they follow layout changes.
        width = getWidth();
        height = getHeight();
        barPadding = 2;

        if(canDrawTriangle){
            // Integer division: a 100-pixel-wide view reserves 4 pixels.
            this.leftTriangleWidth = width / 25 ;
        }else{
            this.leftTriangleWidth = 0;
        }

        barWidth = width - leftTriangleWidth;


        boolean isFillBars = false;

        // A list shorter than minBar still gets a tenth of the height per bar, e.g. 3 items in a
        // 200-pixel view get 20-pixel rows plus 7 empty rows; a longer list splits the height
        // evenly.
        if(this.priceItems.size() < this.minBar){
            isFillBars = true;

            barHeight = (float)height / this.minBar;

        }else{
            barHeight = (float) height / this.priceItems.size();
        }
        if(DEBUG) {
            Log.i(TAG, "Width:" + width);
            Log.i(TAG, "Height:" + height);
            Log.i(TAG,"leftTriangleWidth:"+String.valueOf(this.leftTriangleWidth));
            Log.i(TAG, "barHeight:" + barHeight);
            Log.i(TAG, "barWidth:" + barWidth);
            Log.i(TAG, "mVolumeList.size():" + this.priceItems.size());
        }

        // top and bottom bound the current row and move down by barHeight after each bar.
        left = 0;
        right = width;
        top = 0;
        bottom = barHeight;

        barPaint.reset();
        barPaint.setColor(SkinUtility.getColor(SkinKey.MP00));
        barBackgroundPaint.setColor(SkinUtility.getColor(SkinKey.A03));

        float dragonRate;

        // Each bar spans barWidth * volume / maxVolume, so the largest volume fills the bar area:
        // with barWidth 300 and maxVolume 1000, a volume of 250 draws 75 pixels.
        float proportion = maxVolume.longValue();
        for(int i = 0 ; i < this.priceItems.size() ; i++){
            dragonRate = (barWidth * this.priceItems.get(i).volume)/proportion;

            if(DEBUG){
                Log.i(TAG, "bar百分比::" + dragonRate/barWidth);
            }

            boolean isNeedBox = false;
            // The else-if chain gives the current bar precedence over pressure, then support; all
            // other bars use the base color.
            if(i == nowPricePosition){
                if(DEBUG){
                    Log.i(TAG, "現價bar " + i);
                }
                barPaint.setColor(SkinUtility.getColor(SkinKey.MP01));
                trianglePaint.setColor(SkinUtility.getColor(SkinKey.MP01));
                trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                trianglePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                isNeedBox = true;
            }else if(i == pressureLinePosition){
                if(DEBUG){
                    Log.i(TAG, "壓力bar " + i);
                }
                barPaint.setColor(SkinUtility.getColor(SkinKey.MP02));
                trianglePaint.setColor(SkinUtility.getColor(SkinKey.MP02));
                trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                trianglePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                isNeedBox = true;

            }else if(i == supportLinePosition){
                if(DEBUG){
                    Log.i(TAG, "支撐bar " + i);
                }
                barPaint.setColor(SkinUtility.getColor(SkinKey.MP03));
                trianglePaint.setColor(SkinUtility.getColor(SkinKey.MP03));
                trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                trianglePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                isNeedBox = true;
            }else{
                if(DEBUG){
                    Log.i(TAG, "基本bar " + i);
                }
                barPaint.setColor(SkinUtility.getColor(SkinKey.MP00));
            }

            if(canDrawTriangle) {
                if (isNeedBox) {
                    path.reset();// 清除path
                    float centerX,centerY,r,section;
                    // The triangle points right. Its tip lies section to the right of the center,
                    // and its base lies section/2 to the left with half-height section*sqrt(3)/2.
                    // All three corners lie at distance section from the center, so the triangle
                    // is equilateral and section is 35% of the margin width.
                    centerX = this.leftTriangleWidth/2;
                    centerY = top + (barHeight / 2);
                    section = this.leftTriangleWidth *(float)0.35;
                    r = (float)Math.sqrt(3.0);
                    path.moveTo(centerX+section, centerY);// 此点为多边形的起点
                    path.lineTo(centerX-(section/2), centerY-(section/2)*r);
                    path.lineTo(centerX-(section/2), centerY+(section/2)*r);
                    path.lineTo(centerX+section, centerY);

                    path.close();// 使这些点构成封闭的多边形
                    canvas.drawPath(path, trianglePaint);
                }
            }
            // The background covers the full row first, then the volume bar overlays it from the
            // left; barPadding trims 2 pixels off the bottom to leave gaps between rows.
            canvas.drawRect(this.leftTriangleWidth, top, width,  bottom-barPadding, this.barBackgroundPaint);
            canvas.drawRect(this.leftTriangleWidth, top, dragonRate + this.leftTriangleWidth, bottom-barPadding, barPaint);

            this.top += barHeight;
            this.bottom = this.top + barHeight;

        }

        // Fills the rows up to minBar with background only, so short lists keep a fixed row size.
        if(isFillBars){
            for(int i = this.priceItems.size() ; i < this.minBar ; i++){
                canvas.drawRect(this.leftTriangleWidth, top, width, bottom-barPadding, barBackgroundPaint);
                this.top += barHeight;
                this.bottom = this.top + barHeight;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector keeps getting the gesture and can recognise a
        // second tap.
        return mGesture.onTouchEvent(event);
    }

    private OnDoubleClick onDoubleClick;

    private class CustomGesture extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if(onDoubleClick != null){
                onDoubleClick.onClick();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Single taps are consumed with no action.
            return true;
        }
    }

    public interface OnDoubleClick{
        void onClick();
    }

    public void setOnDoubleClick(OnDoubleClick onDoubleClick){
        this.onDoubleClick = onDoubleClick;
    }

    /**
     * Holds the list by reference, then recomputes the marked bars before requesting a redraw.
     */
    public void setAllData(STKItem o_mItem,ArrayList<PriceItem> list){
        if(DEBUG){
            Log.d(TAG,"setAllData:");
        }

        this.mItemData = o_mItem;
        this.priceItems = list;
        calculateLinePosition(o_mItem);
        invalidate();
    }

    /**
     * A null is ignored, and the marked bars stay as they were until calculateLinePosition or
     * setAllData runs.
     */
    public void setItemData(STKItem o_mItem){
        if(o_mItem != null){
            this.mItemData = o_mItem;
        }
    }
}
