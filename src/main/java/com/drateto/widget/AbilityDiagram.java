/*
 * Draws an eight-axis radar chart in a custom View. onLayout fixes the centre and a radius that
 * leaves room for labels. onDraw then paints a labelled outer octagon, a half-size inner octagon,
 * a centre dot and, when data is present, a filled polygon of eight values. calEightPoint computes
 * octagon vertices into Xall/Yall and, for the outer ring only, copies them into tmpXall/tmpYall,
 * which createOtherPoints later scales toward the centre. Colours, widths and labels start from
 * skin and message-property lookups in init; most public setters replace them and then request a
 * relayout and a redraw.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drateto.variable.object.ADDiagStock;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * 內容提要：用於顯示個股盤中的能力顯示圖
 */

public class AbilityDiagram extends View 
{	
	private final String TAG = "AbilityDiagram";
	
	private final boolean DEBUG = false;
	
	/**
	 * 黃色半透明的Color值
	 */
	public final static int YELLOW_HALF = 2013265664;				
	
	/**
	 * 組件的寬度
	 */
	private final int DEFAULT_WIDTH = 480;			
	/**
	 * 畫筆的寬度
	 */
	private final int DEFAULT_LINE_WIDTH = 1;		
	
	/**
	 * 畫筆的寬度
	 */
	private final int DEFAULT_CIRCLE_WIDTH = 2;	
	
	/**
	 * 設置組件的默認外邊緣,默認為20px
	 */
	private final int DEFAULT_MARGIN = 20;			
	
	/**
	 * 組件字體的默認大小,為14pix;
	 */
	private final int DEFAULT_TEXT_SIZE = 14;			
	
	/**
	 * 組件的寬度
	 */
	private float mWidth;							
	/**
	 * 組件的高度
	 */
	private float mHeight;							
	
	/**
	 * 圓心的X坐標
	 */
	private float cx;
	
	/**
	 * 圓心的Y坐標
	 */
	private float cy;
	
	/**
	 * 該圓圖的半徑
	 */
	private float radius;							
	/**
	 * 外邊緣
	 */
	private int mMargin;
	
	/**
	 * 組件的畫筆
	 */
	private Paint mPaint;							
	
	/**
	 * X軸坐標的八個點
	 */
	private float[] Xall;
	
	/**
	 * Y軸坐標的八個點
	 */
	private float[] Yall;							
	
	/**
	 * 外圍圓圈線條的顏色
	 */
	private int firstLineColor;
	
	/**
	 * 外圍圓圈線條的寬度
	 */
	private int firstLineWidth;						
	
	/**
	 * 中間圓圈線條的顏色
	 */
	private int seconedLineColor;					
	/**
	 * 中間圓圈線條的寬度
	 */
	private int seconedLineWidth;					
	
	/**
	 * 中心點的顏色
	 */
	private int centerPointColor;					
	/**
	 * 中心點的寬度
	 */
	private int centerPointWidth;					
	
	/**
	 * 提供的八個點的線條顏色
	 */
	private int otherLineColor;						
	/**
	 * 提供的八個點線條的寬度
	 */
	private int otherLineWidth;						
	
	/**
	 * 表示提供的八個點其位置的點標的顏色
	 */
	private int otherPointerColor;					
	/**
	 * 提供的八個點所圍成的區域的顏色
	 */
	private int otherFillColor;					
	
	/**
	 * 組件上所顯示的文字
	 */
	private String[] showText;						
	
	/**
	 * 提供的文字的大小
	 */
	private int textSize;							
	
	/**
	 * 提供的文字的顏色
	 */
	private int textColor;							
	
	/**
	 * 組件的文字畫筆
	 */
	private Paint textPaint;						
	
	/**
	 * 臨時坐標點的x軸坐標
	 */
	private float[] tmpXall;
	
	/**
	 * 臨時坐標點的Y軸坐標
	 */
	private float[] tmpYall;						
	
	/**
	 * 實際的其它點的X坐標
	 */
	private float[] realOtherXall;
	
	/**
	 * 實際的其它點的Y坐標
	 */
	private float[] realOtherYall;					
	
	/**
	 * 提供的其它點的實體
	 */
	private ADDiagStock mADDiagStock;				
	
	/**
	 * 畫中心點的畫筆 
	 */
	private Paint mCenterPaint;						
	
	/**
	 * 上下文Activity
	 */
	private Activity activity;						
	
	/**
	 * 此構造函數只允許用在代碼中new對象
	 */
	public AbilityDiagram(Context context) 
	{
		super(context);
		// The cast requires an Activity, so any other Context makes the constructor throw
		// ClassCastException. activity must be assigned before init runs, because init passes it
		// to UICalculator and CommonUtility.
		this.activity = (Activity)context;
		
		init();
	}
	
	/**
	 * 帶屬性集的構造函數
	 */
	public AbilityDiagram(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.activity = (Activity)context;
		
		init();
	}

	/**
	 * 帶屬性集及默認樣式的構造函數
	 */
	public AbilityDiagram( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs , defStyle);
		
		this.activity = (Activity)context;
		
		init();
	}

	/**
	 * 初始化畫筆
	 */
	private void init()
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		firstLineColor = SkinUtility.getColor(SkinKey.A00);
		// Widths and the text size come from the DEFAULT_ constants passed through
		// UICalculator.getRatioWidth and are truncated to int.
		firstLineWidth = (int) (UICalculator.getRatioWidth(activity, DEFAULT_LINE_WIDTH));
		
		seconedLineColor = SkinUtility.getColor(SkinKey.A04);
		seconedLineWidth = (int) (UICalculator.getRatioWidth(activity, DEFAULT_LINE_WIDTH));
		
		centerPointColor = SkinUtility.getColor(SkinKey.A01);
		centerPointWidth = (int) (UICalculator.getRatioWidth(activity, DEFAULT_CIRCLE_WIDTH));
		
		// otherLineWidth is not set here, so it stays 0 until setDetailAbilityDiagram runs; Paint
		// treats a stroke width of 0 as a hairline, so the data outline is still drawn.
		otherLineColor = SkinUtility.getColor(SkinKey.A08);
		otherPointerColor = SkinUtility.getColor(SkinKey.A08);
		otherFillColor = YELLOW_HALF;
		
		mMargin = DEFAULT_MARGIN;
		
		textColor = SkinUtility.getColor(SkinKey.Z06);
		textSize = (int) (UICalculator.getRatioWidth(activity, DEFAULT_TEXT_SIZE));
		
		textPaint = new Paint();
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		
		mCenterPaint = new Paint();
		mCenterPaint.setAntiAlias(true);
		mCenterPaint.setColor(otherPointerColor);
		
		// The property is a comma-separated list. calEightPoint reads entries 0 to 7, so it must
		// yield at least eight labels or drawing the outer ring throws
		// ArrayIndexOutOfBoundsException. A missing key makes getProperty return null, and split
		// then throws NullPointerException.
		String showTextStr = CommonUtility.getMessageProperties(activity).getProperty("ABILITY_DIAGRAM_SHOW_TEXT");
		showText = showTextStr.split(",");

	}
	
	/**
	 * 此時利用這個方法重新配置Paint,以避免出現錯誤的情況
	 */
	private void resetPaint()
	{
		// reset clears colour, style and stroke width along with everything else, so each drawing
		// stage must set all three again afterwards. This keeps the FILL style of one stage from
		// leaking into the STROKE lines of the next.
		mPaint.reset();
		mPaint.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		resetPaint();
		
		mPaint.setColor(firstLineColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(firstLineWidth);
		
		float scale = 1;
		// Scale 1 draws the outer octagon at the full radius with labels. Because canDrawText is
		// true, this call also fills tmpXall/tmpYall, so it must run before createOtherPoints.
		calEightPoint(scale, true, canvas);
		
		resetPaint();
		
		mPaint.setColor(seconedLineColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(seconedLineWidth);
		
		scale = 0.5f;
		// The half-scale ring passes false, so it draws no labels and leaves the saved outer
		// vertices alone. Its vertices sit exactly where a shifted data value of 5 (raw 0) lands,
		// which gives a midline reference.
		calEightPoint(scale, false, canvas);
		
		resetPaint();
		
		mPaint.setColor(centerPointColor);
		mPaint.setStyle(Paint.Style.FILL);
		// Stroke width has no effect on a FILL circle; createCenterPoints uses centerPointWidth as
		// the radius instead.
		mPaint.setStrokeWidth(centerPointWidth);
		
		createCenterPoints(canvas);
		
		// The data polygon and its vertex dots are drawn last, so they sit on top of both octagons
		// and the centre dot.
		createOtherPoints(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
		
		mHeight = bottom - top;
		mWidth = right - left;
		
		cx = mWidth / 2f;
		cy = mHeight / 2f;
		
		// The radius is half the shorter side minus 1.25 scaled text sizes, which leaves a band
		// for the labels drawn outside the vertices. For example, in a 480 by 300 view where
		// getRatioWidth returns 14, the radius is 150 − 17.5 = 132.5.
		if(mWidth >= mHeight)
		{
			radius = (float)(mHeight / 2f - UICalculator.getRatioWidth(activity, DEFAULT_TEXT_SIZE) * 1.25);
		}
		else
		{
			radius = (float)(mWidth / 2f - UICalculator.getRatioWidth(activity, DEFAULT_TEXT_SIZE) * 1.25);
		}
	}
	
	/**
	 * 用於設置八個個中心點的位置，同時進行畫個面的繪制
	 */
	private void calEightPoint(float scale,boolean canDrawText,Canvas canvas)
	{
		// New arrays are made on every call. The half-scale call replaces the outer vertices,
		// which is why the outer ones are copied to tmpXall/tmpYall.
		Xall = new float[8];
		Yall = new float[8];
		
		// These bounds form a square of side 2·radius·scale centred on (cx, cy), and the octagon
		// is inscribed in it.
		float left = (cx - radius * scale);
		float top = (cy - radius * scale);
		float right = (cx + radius * scale);
		float bottom = (cy + radius * scale);
		
		// A square of side s holds a regular octagon when each corner cut has legs a with 2a + a√2
		// = s, so a = s / (2 + √2). With radius 100 and scale 1, s = 200 and a ≈ 58.58.
		float hypotenuse = (right - left);
		// 正八邊形的斜邊在外接正方形上所截去的長度
		float ortherSide = hypotenuse / (float)(Math.sqrt(2) + 1 + 1);
		
		// mIntforOneCord is the octagon side a√2 (≈ 82.84 when s = 200), the gap between the two
		// vertices on each edge of the square.
		float mIntforOneCord = (float)Math.sqrt(2) * ortherSide;
		
		// 從上方開始順時針計算
		Xall[0] = left + ortherSide + mIntforOneCord;
		Yall[0] = top;

		// Each square edge holds two vertices: vertex 0 is the right end of the top edge, 1 and 2
		// are on the right edge, 3 and 4 on the bottom, 5 and 6 on the left, and 7 is the left end
		// of the top edge. With s = 200, vertex 0 is at left + 141.42 and vertex 7 at left +
		// 58.58.
		Xall[1] = right;
		Yall[1] = top + ortherSide;

		Xall[2] = right;
		Yall[2] = top + ortherSide + mIntforOneCord;

		Xall[3] = right - ortherSide;
		Yall[3] = bottom;

		Xall[4] = right - ortherSide - mIntforOneCord;
		Yall[4] = bottom;

		Xall[5] = left;
		Yall[5] = bottom - ortherSide;

		Xall[6] = left;
		Yall[6] = bottom - ortherSide - mIntforOneCord;

		Xall[7] = left + ortherSide;
		Yall[7] = top;
		
		// Draws the eight edges; the last index wraps back to vertex 0 to close the outline.
		for (int i = 0; i < Xall.length; i++)
		{
			if (i == Xall.length - 1)
			{
				canvas.drawLine(Xall[i], Yall[i], Xall[0], Yall[0], mPaint);
			}
			else
			{
				canvas.drawLine(Xall[i], Yall[i], Xall[i + 1], Yall[i + 1], mPaint);
			}
		}

		// Text width is estimated as the character count times textSize, assuming each glyph is
		// about textSize wide. Label 0's length gives strWidth and FloatOfOneText. As a result
		// FloatOfOneText equals textSize.
		float strWidth = showText[0].length() * textSize;
		
		float FloatOfOneText = strWidth / showText[0].length();
		
		if(canDrawText)
		{
			// Only the outer ring reaches this branch. These copies survive the later half-scale
			// call and serve as the full-length axis ends for createOtherPoints.
			tmpXall = new float[8];
			tmpYall = new float[8];
			
			tmpXall[0] = Xall[0];tmpXall[1] = Xall[1];tmpXall[2] = Xall[2];tmpXall[3] = Xall[3];tmpXall[4] = Xall[4];tmpXall[5] = Xall[5];tmpXall[6] = Xall[6];tmpXall[7] = Xall[7];
			tmpYall[0] = Yall[0];tmpYall[1] = Yall[1];tmpYall[2] = Yall[2];tmpYall[3] = Yall[3];tmpYall[4] = Yall[4];tmpYall[5] = Yall[5];tmpYall[6] = Yall[6];tmpYall[7] = Yall[7];
			
			// Labels on the right half start at their vertex. Labels 4 to 7 are shifted left by
			// their own width so they end at their vertex. Labels 1 to 6 are moved down half a character
			// to centre them on the vertex.
			canvas.drawText(showText[0], Xall[0], Yall[0], textPaint);
			
			canvas.drawText(showText[1], Xall[1], Yall[1] + FloatOfOneText / 2, textPaint);
			
			canvas.drawText(showText[2], Xall[2], Yall[2] + FloatOfOneText / 2, textPaint);
			
			canvas.drawText(showText[3], Xall[3], Yall[3] + FloatOfOneText / 2, textPaint);
			
			canvas.drawText(showText[4], Xall[4] - showText[4].length() * textSize, Yall[4] + FloatOfOneText / 2, textPaint);
			
			canvas.drawText(showText[5], Xall[5] - showText[5].length() * textSize, Yall[5] + FloatOfOneText / 2, textPaint);
			
			canvas.drawText(showText[6], Xall[6] - showText[6].length() * textSize, Yall[6] + FloatOfOneText / 2, textPaint);
			
			canvas.drawText(showText[7], Xall[7] - showText[7].length() * textSize, Yall[7], textPaint);
		}
	}
	
	/**
	 * 供用於繪制中心點
	 */
	private void createCenterPoints(Canvas canvas)
	{
		// centerPointWidth is used as the circle radius, so the dot's diameter is twice that
		// value.
		canvas.drawCircle(cx, cy, centerPointWidth, mPaint);
	}
	
	/**
	 * 用於繪制其它點到中心點的距離
	 */
	private void createOtherPoints(Canvas canvas)
	{					
		// mADDiagStock stays null until setDetailAbilityDiagram passes one in; until then only the
		// frame is drawn.
		if(null != mADDiagStock)
		{
			// Entry n is the data point on the axis running from the centre to saved outer vertex
			// n.
			realOtherXall = new float[8];
			realOtherYall = new float[8];
			
			// Every parse and every drawing call sits inside one try block. A bad value in any
			// field therefore skips the outline, the fill and the dots alike, and only prints the
			// stack trace.
			try
			{
				// Only item 0 is read. Each field is parsed as an int and shifted by 5, so raw −5
				// to 5 maps to 0 to 10; for example, raw 3 becomes 8. Fields j, k, l, m, i, h, g
				// and f feed vertices 0 to 7 in that order.
				float int_j = Integer.parseInt(mADDiagStock.item.get(0).j) + 5;
				
				// A shifted value of 0 is the centre, 5 is half way and 10 is the outer vertex.
				// Any other value uses value / 10 of the distance, so 8 places the point at 8/10
				// of the way out.
				if(int_j == 0)
				{
					realOtherXall[0] = cx;
					realOtherYall[0] = cy;
				}
				else if(int_j == 5)
				{
					// Vertices 0 and 1 lie up and to the right of the centre, so the x offset is
					// added and the y offset is subtracted. Taking absolute values means the
					// direction comes only from these fixed signs.
					realOtherXall[0] = cx + Math.abs(tmpXall[0] - cx)/2;
					realOtherYall[0] = cy - Math.abs(tmpYall[0] - cy)/2;
				}
				else if(int_j == 10)
				{
					realOtherXall[0] = tmpXall[0];
					realOtherYall[0] = tmpYall[0];
				}
				else
				{
					// Worked example: with radius 100, outer vertex 0 is 41.42 right of and 100
					// above the centre, so an int_j of 8 gives a point 33.14 right and 80 above.
					realOtherXall[0] = cx + Math.abs(tmpXall[0] - cx) * int_j / 10;
					realOtherYall[0] = cy - Math.abs(tmpYall[0] - cy) * int_j / 10;
				}
				
				float int_k = Integer.parseInt(mADDiagStock.item.get(0).k) + 5;
				
				if(int_k == 0)
				{
					realOtherXall[1] = cx;
					realOtherYall[1] = cy;
				}
				else if(int_k == 5)
				{
					realOtherXall[1] = cx + Math.abs(tmpXall[1] - cx)/2;
					realOtherYall[1] = cy - Math.abs(tmpYall[1] - cy)/2;
				}
				else if(int_k == 10)
				{
					realOtherXall[1] = tmpXall[1];
					realOtherYall[1] = tmpYall[1];
				}
				else
				{
					realOtherXall[1] = cx + Math.abs(tmpXall[1] - cx) * int_k / 10;
					realOtherYall[1] = cy - Math.abs(tmpYall[1] - cy) * int_k / 10;
				}
				
				// Vertices 2 and 3 lie to the right of and below the centre, so both offsets are
				// added.
				float int_l = Integer.parseInt(mADDiagStock.item.get(0).l) + 5;
				
				if(int_l == 0)
				{
					realOtherXall[2] = cx;
					realOtherYall[2] = cy;
				}
				else if(int_l == 5)
				{
					realOtherXall[2] = cx + Math.abs(tmpXall[2] - cx)/2;
					realOtherYall[2] = cy + Math.abs(tmpYall[2] - cy)/2;
				}
				else if(int_l == 10)
				{
					realOtherXall[2] = tmpXall[2];
					realOtherYall[2] = tmpYall[2];
				}
				else
				{
					realOtherXall[2] = cx + Math.abs(tmpXall[2] - cx) * int_l / 10;
					realOtherYall[2] = cy + Math.abs(tmpYall[2] - cy) * int_l / 10;
				}
				
				float int_m = Integer.parseInt(mADDiagStock.item.get(0).m) + 5;
				
				if(int_m == 0)
				{
					realOtherXall[3] = cx;
					realOtherYall[3] = cy;
				}
				else if(int_m == 5)
				{
					realOtherXall[3] = cx + Math.abs(tmpXall[3] - cx) / 2;
					realOtherYall[3] = cy + Math.abs(tmpYall[3] - cy) /2 ;
				}
				else if(int_m == 10)
				{
					realOtherXall[3] = tmpXall[3];
					realOtherYall[3] = tmpYall[3];
				}
				else
				{
					realOtherXall[3] = cx + Math.abs(tmpXall[3] - cx) * int_m / 10;
					realOtherYall[3] = cy + Math.abs(tmpYall[3] - cy) * int_m / 10;
				}
				
				// Vertices 4 and 5 lie to the left and below, so the x offset is subtracted and
				// the y offset is added.
				float int_i = Integer.parseInt(mADDiagStock.item.get(0).i) + 5;
				
				if(int_i == 0)
				{
					realOtherXall[4] = cx;
					realOtherYall[4] = cy;
				}
				else if(int_i == 5)
				{
					realOtherXall[4] = cx - Math.abs(tmpXall[4] - cx) / 2 ;
					realOtherYall[4] = cy + Math.abs(tmpYall[4] - cy) /2 ;
				}
				else if(int_i == 10)
				{
					realOtherXall[4] = tmpXall[4];
					realOtherYall[4] = tmpYall[4];
				}
				else
				{
					realOtherXall[4] = cx - Math.abs(tmpXall[4] - cx) * int_i / 10;
					realOtherYall[4] = cy + Math.abs(tmpYall[4] - cy) * int_i / 10;
				}
				
				float int_h = Integer.parseInt(mADDiagStock.item.get(0).h) + 5;
				
				if(int_h == 0)
				{
					realOtherXall[5] = cx;
					realOtherYall[5] = cy;
				}
				else if(int_h == 5)
				{
					realOtherXall[5] = cx - Math.abs(tmpXall[5] - cx) / 2 ;
					realOtherYall[5] = cy + Math.abs(tmpYall[5] - cy) /2 ;
				}
				else if(int_h == 10)
				{
					realOtherXall[5] = tmpXall[5];
					realOtherYall[5] = tmpYall[5];
				}
				else
				{
					realOtherXall[5] = cx - Math.abs(tmpXall[5] - cx) * int_h / 10;
					realOtherYall[5] = cy + Math.abs(tmpYall[5] - cy) * int_h / 10;
				}
				
				// Vertices 6 and 7 lie to the left and above, so both offsets are subtracted.
				float int_g = Integer.parseInt(mADDiagStock.item.get(0).g) + 5;
				
				if(int_g == 0)
				{
					realOtherXall[6] = cx;
					realOtherYall[6] = cy;
				}
				else if(int_g == 5)
				{
					realOtherXall[6] = cx - Math.abs(tmpXall[6] - cx) / 2 ;
					realOtherYall[6] = cy - Math.abs(tmpYall[6] - cy) /2 ;
				}
				else if(int_g == 10)
				{
					realOtherXall[6] = tmpXall[6];
					realOtherYall[6] = tmpYall[6];
				}
				else
				{
					realOtherXall[6] = cx - Math.abs(tmpXall[6] - cx) * int_g / 10;
					realOtherYall[6] = cy - Math.abs(tmpYall[6] - cy) * int_g / 10;
				}
				
				float int_f = Integer.parseInt(mADDiagStock.item.get(0).f) + 5;
				
				if(int_f == 0)
				{
					realOtherXall[7] = cx;
					realOtherYall[7] = cy;
				}
				else if(int_f == 5)
				{
					realOtherXall[7] = cx - Math.abs(tmpXall[7] - cx) / 2 ;
					realOtherYall[7] = cy - Math.abs(tmpYall[7] - cy) /2 ;
				}
				else if(int_f == 10)
				{
					realOtherXall[7] = tmpXall[7];
					realOtherYall[7] = tmpYall[7];
				}
				else
				{
					realOtherXall[7] = cx - Math.abs(tmpXall[7] - cx) * int_f / 10;
					realOtherYall[7] = cy - Math.abs(tmpYall[7] - cy) * int_f / 10;
				}
                
                resetPaint();
                
    			mPaint.setColor(otherLineColor);
    			mPaint.setStyle(Paint.Style.STROKE);
    			mPaint.setStrokeWidth(otherLineWidth);
    			
    			Path path = new Path();
    			int count = realOtherXall.length;
    			        			
    			// Builds the path through all eight points. The extra lineTo back to point 0 at
    			// the last index closes the shape, so the stroke also covers the eighth edge.
    			for(int i = 0; i < count; i++)
    			{
    				if(i == 0)
    				{
    					path.moveTo(realOtherXall[i], realOtherYall[i]);
    				}
    				else
    				{
    					path.lineTo(realOtherXall[i], realOtherYall[i]);
    					
    					if(i == count - 1)
    					{
    						path.lineTo(realOtherXall[0], realOtherYall[0]);
    					}
    				}
    			}
    			
    			canvas.drawPath(path, mPaint);
    			
    			
    			resetPaint();
    			
    			
    			mPaint.setColor(otherFillColor);
    			mPaint.setStyle(Paint.Style.FILL);
    			
    			// The same eight-point path is rebuilt and filled with otherFillColor after the
    			// outline has been stroked.
    			path = new Path();
    			
    			for(int i = 0; i < count; i++)
    			{
    				if(i == 0)
    				{
    					path.moveTo(realOtherXall[i], realOtherYall[i]);
    				}
    				else
    				{
    					path.lineTo(realOtherXall[i], realOtherYall[i]);
    					
    					if(i == count - 1)
    					{
    						path.lineTo(realOtherXall[0], realOtherYall[0]);
    					}
    				}
    			}
    			
    			canvas.drawPath(path, mPaint);
    			
    			// Vertex dots are drawn after the fill so they stay visible on top of it.
    			// mCenterPaint carries otherPointerColor, and centerPointWidth is the radius, the
    			// same as the centre dot.
    			canvas.drawCircle(realOtherXall[0], realOtherYall[0], centerPointWidth, mCenterPaint);
    			canvas.drawCircle(realOtherXall[1], realOtherYall[1], centerPointWidth, mCenterPaint);
    			canvas.drawCircle(realOtherXall[2], realOtherYall[2], centerPointWidth, mCenterPaint);
    			canvas.drawCircle(realOtherXall[3], realOtherYall[3], centerPointWidth, mCenterPaint);
    			canvas.drawCircle(realOtherXall[4], realOtherYall[4], centerPointWidth, mCenterPaint);
    			canvas.drawCircle(realOtherXall[5], realOtherYall[5], centerPointWidth, mCenterPaint);
    			canvas.drawCircle(realOtherXall[6], realOtherYall[6], centerPointWidth, mCenterPaint);
    			canvas.drawCircle(realOtherXall[7], realOtherYall[7], centerPointWidth, mCenterPaint);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("ResourceType")
	/**
	 * 組件在外部提供顯示圖所需要的顏色的方法
	 */
	public void setCircleColor(int color)
	{
		// onDraw colours the centre point with centerPointColor.
		centerPointColor = color;
		
		// requestLayout schedules a new layout pass and postInvalidate schedules a redraw;
		// postInvalidate may be called from a thread other than the UI thread.
		requestLayout();
		postInvalidate();
	}

	/**
	 * 組件可以調用的偽凍結函數，使組件重新被繪制或放置位置
	 */
	public void setDetailAbilityDiagram( 
	                             int firstLineColor , int firstLineWidth, 
	                             int seconedLineColor , int seconedLineWidth, 
	                             int centerPointColor , int centerPointWidth, 
	                             int otherLineColor , int otherLineWidth, 
	                             int otherPointerColor , int otherFillColor, 
	                             String[] showText , int textSize, int textColor,
	                             ADDiagStock mADDiagStock)
	{
		// Replaces every style value and the data at once. textPaint and mCenterPaint are updated
		// here too, because onDraw never re-applies textColor, textSize or otherPointerColor to
		// them.
		this.firstLineColor = firstLineColor;
		this.firstLineWidth = firstLineWidth;
		
		this.seconedLineColor = seconedLineColor;
		this.seconedLineWidth = seconedLineWidth;
		
		this.centerPointColor = centerPointColor;
		this.centerPointWidth = centerPointWidth;
		
		this.otherLineColor = otherLineColor;
		this.otherLineWidth = otherLineWidth;
		
		this.otherPointerColor = otherPointerColor;
		this.otherFillColor = otherFillColor;
		
		// showText must hold at least eight labels, since calEightPoint reads indexes 0 to 7.
		this.showText = showText;
		this.textSize = textSize;
		this.textColor = textColor;
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		
		// A non-null stock turns on the data polygon in createOtherPoints, and passing null hides
		// it again.
		this.mADDiagStock = mADDiagStock;
		
		mCenterPaint.setAntiAlias(true);
		mCenterPaint.setColor(otherPointerColor);
		mCenterPaint.setTextSize(centerPointWidth);
		
		requestLayout();
		postInvalidate();
	}

	/**
	 * 提供給外部修改畫筆的顏色
	 */
	public void setLineColor(int color)
	{
		mPaint.setColor(color);
		
		requestLayout();
		postInvalidate();
	}
	
	/**
	 * 用於設置要顯示的文字
	 */
	public void setShowText(String[] showText)
	{
		// No redraw is requested, so the new labels appear only when the view is next redrawn; the
		// array needs at least eight entries.
		this.showText = showText;
	}
	
	/**
	 * 提供給外部設置字體大小和顏色的方法
	 */
	@SuppressWarnings("ResourceType")
	public void setTextSizeColor( int textSize, int textColor)
	{
		this.textSize = textSize;
		this.textColor = textColor;

		// textPaint is updated directly because onDraw uses it without re-applying textSize or
		// textColor.
		textPaint.setAntiAlias(true);
		textPaint.setColor(this.textColor);
		textPaint.setTextSize(textSize);
		
		requestLayout();
		postInvalidate();
	}
	
	/**
	 * 用於設置元件的長，寬給外部
	 */
	public void setWidthHeight(int mWidth , int mHeight)
	{
		// These values last only until the next onLayout, which recomputes mWidth, mHeight and
		// radius from the view bounds. This radius keeps no margin for labels, and cx and cy are
		// left unchanged.
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		
		if(mWidth >= mHeight)
		{
			this.radius = mHeight / 2f;
		}
		else
		{
			this.radius = mWidth / 2f;
		}
		
		requestLayout();
		postInvalidate();
	}

}
