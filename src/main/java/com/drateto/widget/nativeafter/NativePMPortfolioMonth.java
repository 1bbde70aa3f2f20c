/*
 * Draws a monthly portfolio donut chart with a total and date in the corner, and can outline one
 * chosen slice. setdata turns the first item's list of percentage strings into arrPer. onDraw
 * sweeps one filled wedge per positive percentage clockwise from the top of the circle, with a
 * black separator over each wedge. drawBlackCircle then covers the centre with the background
 * colour to make the ring and writes the text. Until setdata is given a non-null portfolio, only a
 * white outline circle is drawn.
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

import com.drateto.variable.object.nativeafter.PMPortfolio;
import com.drateto.variable.utility.UICalculator;

public class NativePMPortfolioMonth extends View
{
    private Context activity;
    /**
     * ARGB palette indexed by slice position; init builds one fill Paint per entry, so the slice
     * index must stay below its length.
     */
    private final int[] color_colume = {-20736, -15954993, -1684162, -8761180, -5651437, -43512, -5627830, -16727878,
            -14894269, -10132517, -1516223, -11479785, -15754556, -14266675, -5540864, -3332435, -10587506, -5570560,
            -4153698, -3332514, -2904463, -2918799, -9317441, -4886061, -7573037, -2897039, -2920028, -9317505,
            -9328173, -6571326};
    private Paint   PaintText = null;
    private Paint[] arrPaintArc;
    private int     ScrHeight;
    private int     ScrWidth;
    private float[] arrPer;
    private String  monthAddRate = "";
    private String  date         = "";
    private String  totalMoney   = "";
    /**
     * -1 matches no slice index, so no highlight is drawn until a real index is set.
     */
    private int select_item = -1;

    public int getSelectItem()
    {
        return select_item;
    }

    public void setSelectItem(int select_item)
    {
        this.select_item = select_item;
    }

    /**
     * A null portfolio returns early and keeps the previous data. Entries whose rate is "-" stay
     * at 0, which onDraw's <= 0 check skips. The portfolio must have at least one item, because
     * only items.get(0) is read.
     */
    public void setdata(final PMPortfolio pm)
    {
        if (pm == null)
            return;
        arrPer = new float[pm.items.get(0).list.size()];
        for (int i = 0; i < pm.items.get(0).list.size(); i++)
        {
            if (pm.items.get(0).list.get(i).rate.equals("-"))
                continue;
            arrPer[i] = Float.parseFloat(pm.items.get(0).list.get(i).rate);
        }
        monthAddRate = pm.monthAddRate;
        date = pm.date;
        totalMoney = pm.totalMoney;
    }
    public NativePMPortfolioMonth(Context context)
    {
        super(context);
        activity = context;
        init();
    }
    public NativePMPortfolioMonth(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activity = context;
        init();
    }
    public NativePMPortfolioMonth(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        activity = context;
        init();
    }
    private void init()
    {
        // BlurMaskFilter is not applied under hardware acceleration, so the view is forced onto a
        // software layer for the slice filters to take effect.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 使用軟體繪圖
        // Chart area is one third of the screen height minus two 14-unit margins; its width is the
        // full screen width.
        ScrHeight = (int) UICalculator.getHeight(activity) / 3 - (int) UICalculator.getRatioWidth(activity, 14) * 2;
        ScrWidth = (int) UICalculator.getWidth(activity);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER);//濾鏡
        arrPaintArc = new Paint[color_colume.length];
        for (int nI = 0; nI < color_colume.length; nI++)
        {
            arrPaintArc[nI] = new Paint();
            arrPaintArc[nI].setColor(color_colume[nI]);
            arrPaintArc[nI].setStyle(Paint.Style.FILL);
            arrPaintArc[nI].setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
            arrPaintArc[nI].setMaskFilter(blurMaskFilter);//濾鏡
        }
        PaintText = new Paint();
        PaintText.setColor(Color.WHITE);
        PaintText.setTextSize(UICalculator.getRatioWidth(activity, 14));
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawColor(0xff111416);
        float x = ScrWidth / 2;
        float y = ScrHeight / 2;
        // Integer division happens first: a ScrHeight of 500 gives 500*4/10 = 200, plus a third of
        // the scaled 14-unit size.
        float radida = ScrHeight * 4 / 10 + UICalculator.getRatioWidth(activity, 14) / 3;//自訂扇形大小
        float left = x - radida;
        float top = y - radida;
        float right = x + radida;
        float bottom = y + radida;
        // With no data yet, only a white outline is drawn and the method returns before any slice
        // logic.
        if (this.arrPer == null)
        {
            Path path = new Path();
            path.addCircle(x, y, radida + 1, Path.Direction.CW);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
            canvas.drawPath(path, paint);
            return;
        }
        RectF mArc = new RectF(left, top, right, bottom);//(x,y,x1,y1)x,y是圓上最左上角的座標，x1，y1是右下角座標
        Path path = new Path();
        path.addCircle(x, y, radida + 1, Path.Direction.CW);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 1));
        canvas.drawPath(path, paint);
        // Android arc angles run clockwise from 3 o'clock, so 270 starts the first slice at 12
        // o'clock; total then accumulates each sweep.
        float total = 270;
        for (int i = 0; i < this.arrPer.length - 1; i++)
        {
            if (this.arrPer[i] <= 0)
                continue;
            float per = this.arrPer[i] / 100;
            // Converts the percentage to degrees rounded to two decimals: 12.345% gives
            // 0.12345*360 = 44.442, then round(4444.2) = 4444, so 44.44 degrees.
            per = Math.round((per * 360) * 100) / 100.0f;
            canvas.drawArc(mArc, total, per, true, this.arrPaintArc[i]);
            if (i == select_item)
            {
                // The highlight sits inside the ring, between radius radida*3/5+3 (just outside
                // the hole) and radida-6. It is inset 1.2 degrees at each end, which is why the
                // arcs sweep per-2.4.
                float radida1 = radida * 3 / 5 + 3;
                double place = total + 1.2f;
                float x1 = (float) (radida1 * Math.cos(Math.toRadians(place)));
                x1 = x + x1;
                double radida2 = radida - 6;
                float x2 = (float) (radida2 * Math.cos(Math.toRadians(place)));
                x2 = x + x2;
                float y1 = (float) (radida1 * Math.sin(Math.toRadians(place)));
                y1 = y + y1;
                float y2 = (float) (radida2 * Math.sin(Math.toRadians(place)));
                y2 = y + y2;
                double place1 = total + per - 1.2f;
                float x3 = (float) (radida1 * Math.cos(Math.toRadians(place1)));
                x3 = x + x3;
                float x4 = (float) (radida2 * Math.cos(Math.toRadians(place1)));
                x4 = x + x4;
                float y3 = (float) (radida1 * Math.sin(Math.toRadians(place1)));
                y3 = y + y3;
                float y4 = (float) (radida2 * Math.sin(Math.toRadians(place1)));
                y4 = y + y4;
                // The paint is reset so the highlight does not inherit settings from the outline
                // stroke.
                paint.reset();// 重置
                paint.setAntiAlias(true);//設置抗鋸齒
                paint.setDither(true);
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
                RectF mArc1 = new RectF(left + 6, top + 6, right - 6, bottom - 6);
                RectF mArc2 = new RectF(x - radida1, y - radida1, x + radida1, y + radida1);
                Path p = new Path();
                p.addArc(mArc1, (float) place, per - 2.4f);
                p.addArc(mArc2, (float) place, per - 2.4f);
                canvas.drawPath(p, paint);
                paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
                p.moveTo(x1, y1);
                p.lineTo(x2, y2);
                canvas.drawPath(p, paint);
                p.moveTo(x3, y3);
                p.lineTo(x4, y4);
                canvas.drawPath(p, paint);
            }
            // The black stroked wedge over each slice draws the separator lines between
            // neighbouring colours.
            paint.reset();// 重置
            paint.setAntiAlias(true);//設置抗鋸齒
            paint.setDither(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
            canvas.drawArc(mArc, total, per, true, paint);
            total += per;
        }
        drawBlackCircle(canvas, x, y, radida);
    }
    /**
     * Fills a disc of 3/5 of the radius with the same colour as the background, turning the pie
     * into a ring. The rate label and monthAddRate are drawn there, a 14-unit line apart, starting
     * 1.5 text sizes left of centre.
     */
    private void drawBlackCircle(Canvas canvas, float x, float y, float r)
    {
        float radida3 = r * 3 / 5;//自訂扇形大小
        float left1 = x - radida3;
        float top1 = y - radida3;
        float right1 = x + radida3;
        float bottom1 = y + radida3;
        RectF mArc2 = new RectF(left1, top1, right1, bottom1);
        Path path = new Path();
        path.addCircle(x, y, radida3, Path.Direction.CW);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xff111416);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UICalculator.getRatioWidth(activity, 4));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.INNER);
        paint.setMaskFilter(blurMaskFilter);//濾鏡
        canvas.drawPath(path, paint);
        canvas.drawArc(mArc2, 0, 360, true, paint);
        float x1 = x - (int) (UICalculator.getRatioWidth(activity, 14) * 1.5);
        canvas.drawText("月增率", x1, y, PaintText);
        canvas.drawText(monthAddRate, x1, y + (int) UICalculator.getRatioWidth(activity, 14), PaintText);
        // PaintText is switched to a smaller amber style for the date. It is restored to 14 units
        // and white afterwards so the next onDraw starts with the centre-label style.
        PaintText.setTextSize((int) UICalculator.getRatioWidth(activity, 10));
        PaintText.setColor(0xffFFB600);
        canvas.drawText(date, ScrWidth / 50, ScrHeight / 200 + (int) UICalculator.getRatioWidth(activity, 10), PaintText);
        PaintText.setTextSize((int) UICalculator.getRatioWidth(activity, 14));
        PaintText.setColor(Color.WHITE);
        canvas.drawText(totalMoney, ScrWidth / 50, ScrHeight / 200 + (int) UICalculator.getRatioWidth(activity, 10) + (int) UICalculator.getRatioWidth(activity, 14), PaintText);
    }
}
