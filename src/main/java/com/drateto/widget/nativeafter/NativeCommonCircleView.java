/*
 * Turns a list of percentage strings into a ring of slices. setData parses the strings into arrPer
 * and asks for a redraw. onDraw lays the slices around a centre taken from the screen size,
 * outlines the selected slice in white, then calls drawBlackCircle to cover the middle and draw
 * the text. The centre lines come from an optional NativeCommonCircleInterface, queried with the
 * current select_item on each draw, and the corner title and content come from the three-argument
 * setData. Size is fixed once in init from the screen dimensions rather than from the view's
 * measured size.
 */
package com.drateto.widget.nativeafter;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.utility.UICalculator;

/**
 * Pie chart that draws its slices clockwise from 12 o'clock, with a dark centre disc for the
 * summary text and a corner title. Every constructor stores the context that
 * the sizing code uses.
 */
public class NativeCommonCircleView extends View {
    /**
     * Optional source of the two centre lines; when it is null both lines are empty.
     */
    private NativeCommonCircleInterface commonCircleInterface;
    /**
     * Drawing area taken from the screen in init: a third of the screen height less two scaled
     * 14-unit margins, and the full screen width.
     */
    private int   ScrWidth,ScrHeight;
    /**
     * Slice sizes in percent, where 100 is the full circle; null until setData runs, which onDraw
     * shows as an empty outline.
     */
    private float[] arrPer;
    private Paint[] arrPaintArc;
    private Paint PaintText = null;
    /**
     * Index into arrPer of the slice to outline, also passed to the interface; -1 selects none.
     */
    private int select_item  =-1;
    private final int[] color_colume = {  // 圓餅圖各區塊的色系
            0xFFFFAF00,
            0xFF0C8BCF,
            0xFFE64D3E,
            0xFF7A50A4,
            0xFFA9C413,
            0xFFFF5608,
            0xFFAA204A,
            0xFF00C0BA
    };

    String title = "", content = "";
    private Context activity;

    public NativeCommonCircleView(Context context) {
        super(context);
        activity = context;
        init();
    }

    public NativeCommonCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activity = context;
        init();
    }

    public NativeCommonCircleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        activity = context;
        init();
    }

    /**圓中間的黑圈
     */
    private void drawBlackCircle(Canvas canvas,float x, float y,float r)
    {
        // The disc has three fifths of the pie radius and covers the inner part of the slices,
        // leaving a ring; the selection outline's inner arc at r1 sits 3 units outside it.
        float RR = r *3/5;
        //計算圓圈範圍
        RectF arcRect =new RectF(x-RR, y-RR, x+RR, y+RR);
        Path path = new Path();
        path.addCircle(x,y, RR, Path.Direction.CW);

        Paint pblack = new Paint();
        pblack.setAntiAlias(true);
        pblack.setDither(true);
        pblack.setColor(0xFF111416);
        pblack.setStyle(Paint.Style.FILL);
        pblack.setStrokeWidth( UICalculator.getRatioWidth(activity, 2));
        pblack.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER));
        canvas.drawPath(path, pblack);
        canvas.drawArc(arcRect, 0, 360, true, pblack);

        //(圓中央) 標題與內容
        String t_data ="";
        if(commonCircleInterface != null)
        {
            t_data = commonCircleInterface.getCenterTitle(select_item);
        }

        // Both centre lines start 1.5 scaled 14-units left of the centre instead of being measured
        // and centred, and the content line sits one scaled 14-unit below the title.
        int size = (int)(1.5* UICalculator.getRatioWidth(activity, 14));

        canvas.drawText(t_data, x - size, y , PaintText);
        t_data ="";
        if(commonCircleInterface != null)
        {
            t_data = commonCircleInterface.getCenterContent(select_item);
        }

        int gap = (int) UICalculator.getRatioWidth(activity, 14);
        canvas.drawText(t_data, x - size, y + gap, PaintText);
        //(左上角) 標題
        PaintText.setTextSize((int) UICalculator.getRatioWidth(activity, 10));
        PaintText.setColor(0xFFFFB600);
        // Corner text starts at 1/50 of the width from the left, with its baselines a small
        // fraction of the height down.
        canvas.drawText(title  , ScrWidth /50,     ScrHeight/200+ (int) UICalculator.getRatioWidth(activity, 10 ), PaintText);
        //(左上角) 內容
        PaintText.setTextSize((int) UICalculator.getRatioWidth(activity, 14));
        PaintText.setColor(Color.WHITE);
        canvas.drawText(content, ScrWidth /50,    ScrHeight/200+ (int) UICalculator.getRatioWidth(activity, 10 ) +  (int) UICalculator.getRatioWidth(activity, 14 ), PaintText);

    }

    private void init()
    {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ScrHeight = (int)UICalculator.getHeight(activity) / 3;
        ScrHeight -= (int)UICalculator.getRatioWidth(activity, 14) * 2;
        ScrWidth = (int)UICalculator.getWidth(activity);

        // A single blur filter object is shared by every slice paint.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER);

        // Only 8 colours exist; a ninth or later slice takes them again from the first.
        arrPaintArc = new Paint[color_colume.length];
        for(int i = 0; i<color_colume.length; i++)
        {
            arrPaintArc[i] = new Paint();
            arrPaintArc[i].setColor(color_colume[i]);
            arrPaintArc[i].setStyle(Paint.Style.FILL);
            arrPaintArc[i].setStrokeWidth( UICalculator.getRatioWidth(activity, 2));
            arrPaintArc[i].setMaskFilter(blurMaskFilter);
        }

        PaintText =new Paint();
        PaintText.setColor(Color.WHITE);
        PaintText.setTextSize( UICalculator.getRatioWidth(activity, 14));
    }

    public void setCommonCircleViewInterface(NativeCommonCircleInterface commonCircleInterface)
    {
        this.commonCircleInterface = commonCircleInterface;
    }

    public void setData(String[] t_per)
    {
        //設定資料 未傳入標題及內容時清空
        title = "";
        content = "";
        // A '%' is stripped before parsing, so "25.5%" becomes 25.5; an element that fails to
        // parse, including a null one, becomes 0 and is skipped when drawing. The array itself
        // must be non-null.
        arrPer =new float [t_per.length];
        for(int i = 0; i<t_per.length; i++)
        {
            try
            { arrPer[i] = Float.parseFloat(t_per[i].replace("%",""));}
            catch (Exception e)
            {     arrPer[i] = 0;
            }
        }
        invalidate();
    }

    /**
     * Requests no redraw; invalidate is needed for the new outline and centre text to show.
     */
    public void setSelectItem(int index)
    {
        this.select_item = index;
    }

    public int getSelectItem()
    {
        return select_item;
    }

    public void setData(String ti, String cn, String[] t_per)
    {
        this.title = ti;
        this.content = cn;
        arrPer =new float [t_per.length];
        for(int i = 0; i<t_per.length; i++)
        {
            try
            {
                arrPer[i] = Float.parseFloat(t_per[i].replace("%",""));
            }
            catch (Exception e)
            {
                arrPer[i] = 0;
            }
        }


        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        float r = 0; //半徑
        float nowX = 0; // 紀錄位置用
        float nowY = 0;

        canvas.drawColor(0xFF111416); //背景

        //設定(畫面中心x)(畫面中心y)半徑
        nowX =ScrWidth /2;
        nowY= ScrHeight/2;
        r = (ScrHeight*4/10)+UICalculator.getRatioWidth(activity, 14)/3f;

        //計算圓圈範圍
        RectF rect =new RectF(nowX-r , nowY-r , nowX+r , nowY+r);

        float offset2 = 1;
        // Android arc angles run clockwise from 3 o'clock, so 270 starts the first slice at the
        // top.
        float S = 270;    // 起始角度
        // With no data only a white outline is drawn, and the method returns before
        // drawBlackCircle, so no centre or corner text appears.
        if(arrPer==null)
        {
            Path path = new Path();
            path.addCircle(nowX, nowY, r+1, Path.Direction.CW);

            Paint p0 = new Paint();
            p0.setAntiAlias(true);
            p0.setDither(true);
            p0.setColor(Color.WHITE);//boundary color of circles
            p0.setStyle(Paint.Style.STROKE);
            p0.setStrokeWidth( UICalculator.getRatioWidth(activity, 1));
            canvas.drawPath(path, p0);
            return;
        }
        else
        {
            rect =new RectF(nowX-r , nowY-r , nowX + r , nowY+r);
            Path path = new Path();
            path.addCircle(nowX,nowY, r + offset2, Path.Direction.CW);

            Paint p0 = new Paint();
            p0.setAntiAlias(true);
            p0.setDither(true);
            p0.setColor(Color.BLACK);//boundary color of circles
            p0.setStyle(Paint.Style.STROKE);
            p0.setStrokeWidth( UICalculator.getRatioWidth(activity, 1));
            canvas.drawPath(path, p0);
            for(int i=0; i<arrPer.length; i++)
            {
                // Zero, negative and unparsable entries are skipped and do not advance the start
                // angle. Values are not normalised: totals under 100 leave part of the circle
                // empty, and totals over 100 sweep past the start.
                if(arrPer[i]<=0) continue;
                // Percent times 3.6 degrees, rounded to two decimals: 25 gives 90.00 and 33.333
                // gives 120.00.
                float sweep = Math.round(100 * (arrPer[i] / 100 * 360)) / 100f;

                canvas.drawArc(rect, S, sweep, true, arrPaintArc[i % arrPaintArc.length]);
                // The selected slice gets a white outline inset from its edges. It has an outer
                // arc 6 units inside the rim and an inner arc at r1, both trimmed 1.2 degrees at
                // each end, joined by radial lines at S + 1.2 and S + sweep - 1.2.
                if(i==select_item)
                {
                    float r1 = (r*3/5) + 3;
                    float S_r = S + 1.2f;
                    float sw_r = S + sweep - 3 * 0.4f ;
                    float x_1 = nowX + (float)(r1 * Math.cos(Math.toRadians(S_r))) ;
                    float y_1 = nowY + (float)(r1 * Math.sin(Math.toRadians(S_r))) ;
                    float x_2 = nowX + (float)((r -6)* Math.cos(Math.toRadians(S_r))) ;
                    float y_2 = nowY + (float)((r -6)* Math.sin(Math.toRadians(S_r))) ;

                    float x_3 = nowX + (float)(r1* Math.cos(Math.toRadians(sw_r))) ;
                    float y_3 = nowY + (float)(r1* Math.sin(Math.toRadians(sw_r))) ;
                    float x_4 = nowX + (float)((r -6)* Math.cos(Math.toRadians(sw_r))) ;
                    float y_4 = nowY + (float)((r -6)* Math.sin(Math.toRadians(sw_r))) ;

                    p0.reset();
                    p0.setAntiAlias(true);
                    p0.setDither(true);
                    p0.setColor(Color.WHITE);
                    p0.setStyle(Paint.Style.STROKE);
                    p0.setStrokeWidth(UICalculator.getRatioWidth(activity, 3));

                    RectF rect1 =new RectF(nowX-r  + 6, nowY-r  + 6, nowX + r - 6, nowY+r - 6);
                    RectF rect2 =new RectF(nowX-r1 , nowY-r1 , nowX + r1 , nowY+r1);

                    Path pp = new Path();
                    pp.addArc(rect1, S + 1.2f, sweep - 2 * 1.2f);
                    pp.addArc(rect2, S + 1.2f, sweep - 2 * 1.2f);
                    canvas.drawPath(pp,p0);

                    // The lines are added to the same path that holds the arcs, so each later
                    // drawPath strokes the arcs again at the wider width along with the lines.
                    p0.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
                    pp.moveTo(x_1, y_1);
                    pp.lineTo(x_2, y_2);
                    canvas.drawPath(pp,p0);

                    pp.moveTo(x_3, y_3);
                    pp.lineTo(x_4, y_4);
                    canvas.drawPath(pp,p0);
                }


                // Every drawn slice then gets a black outline including its two radii, which shows
                // as the separators between slices.
                p0.reset();
                p0.setAntiAlias(true);
                p0.setDither(true);
                p0.setColor(Color.BLACK);//boundary color of circles
                p0.setStyle(Paint.Style.STROKE);
                p0.setStrokeWidth( UICalculator.getRatioWidth(activity, 2));
                canvas.drawArc(rect,S,sweep, true, p0);

                // The next slice starts where this one ends.
                S += sweep;
            }
        }

        // Drawn last so the disc covers the centre of the slices and the text lies on top.
        drawBlackCircle(canvas,nowX,nowY,r);
    }
}
