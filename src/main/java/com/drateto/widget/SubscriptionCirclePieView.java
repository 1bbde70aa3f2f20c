/*
 * Draws a circular progress gauge in layers: a filled outer frame circle, a coloured inner disc,
 * and an arc of fillColor whose sweep comes from a percentage string. A centre disc then hides all
 * but a ring of the arc, and two centred text lines are drawn on top. Size defaults pass through
 * UICalculator.getRatioWidth against the Activity cast from the context, so a non-Activity context
 * throws. Setters store a field, then call requestLayout and invalidate. onDraw reads the stored
 * width and height fields rather than the measured view size, so the values set by setCircleSize,
 * not the layout, decide the drawn size.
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

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class SubscriptionCirclePieView extends View {
	private final String TAG = "SubscriptionCirclePieView";
	private final boolean DEBUG = false;
	
	private Paint paint;
	private RectF rectF;
	/**上方要顯示的文字*/
	private String upText;
	/**上方字體的Size*/
	private int upTextSize;
	/**上方文字的顏色*/
	private int upTextColor;
	/**下方要顯示的文字*/
	private String downText;
	/**下方字體的Size*/
	private int downTextSize;
	/**下方文字的顏色*/
	private int downTextColor;
	/**內環的顏色*/
	private int innerCircleColor;
	/**最外圈框框的顏色*/
	private int frameCircleColor;
	/**圓圈中間的顏色*/
	private int centerCircleColor;
	
	private int fillColor;

	/**內圈折線寬度*/
	private int innerCircleWidth;
	/**中心向下位移(上下字體間距)*/
	private int centerBottomMargin;
	private final int DEFAULT_UP_TEXT_SIZE = 10;
	private final int DEFAULT_DOWN_TEXT_SIZE = 6;
	private final int INNER_CIRCLE_WIDTH = 5;
	private final int CENTER_BOTTOM_MARGIN = 10;
	
	private final int EDGE_FRAME_WITH = 1;

	public static final int WHITE_COLOR = Color.parseColor("#ffffff");
	public static final int GREEN_COLOR = Color.parseColor("#008400");
	public static final int BLUE_COLOR = Color.parseColor("#045da0");
	public static final int RED_COLOR = Color.parseColor("#ff0000");
	public static final int BLACK_COLOR = Color.parseColor("#000000");
	public static final int CENTER_COLOR = Color.parseColor("#ffffff");
	
	/**
	 * Angles follow Canvas.drawArc: 0 is three o'clock and angles grow clockwise, so 270 is the
	 * top and 90 the bottom.
	 */
	private static final int ARC_START_TOP = 270;
	private static final int ARC_START_BOTTOM = 90;
	private static final int ARC_START_RIGHT = 0;
	private static final int ARC_START_LEFT = 180;
	private Activity activity;
	
	/**外框粗度*/
	private int edgeFrameWidth;
	private final int DEFAULT_WIDTH = 47;
	private final int DEFAULT_HEIGHT = 47;
	
	/**
	 * Drawing size in pixels read by onDraw; starts at the scaled 47-unit default and is replaced,
	 * unscaled, by setCircleSize.
	 */
	private float width;
	private float height;
	/**起始角度*/
	private int arcStart ;
	
	/**
	 * Sweep of the filled arc in degrees, 0 until setCircleDetail parses a percentage; 100% maps
	 * to 360.
	 */
	private float arcDegree;
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SubscriptionCirclePieView(Context context, AttributeSet attrs,
			int defStyle) {
		this(context, attrs);
		activity = (Activity)context;
		paint = new Paint();
		rectF = new RectF();
		this.upText = "-";
		this.upTextSize = (int)UICalculator.getRatioWidth(activity, DEFAULT_UP_TEXT_SIZE);
		this.upTextColor = WHITE_COLOR;
		
		this.downText = CommonUtility.getMessageProperties(activity).getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM");
		this.downTextSize = (int)UICalculator.getRatioWidth(activity, DEFAULT_DOWN_TEXT_SIZE);
		this.downTextColor = WHITE_COLOR;

		this.innerCircleColor = GREEN_COLOR;
		this.frameCircleColor = WHITE_COLOR;
		this.centerCircleColor = BLACK_COLOR;
		
		this.innerCircleWidth = (int)UICalculator.getRatioWidth(activity, INNER_CIRCLE_WIDTH);
		this.centerBottomMargin = (int)UICalculator.getRatioWidth(activity, CENTER_BOTTOM_MARGIN);
		this.edgeFrameWidth = (int)UICalculator.getRatioWidth(activity, EDGE_FRAME_WITH);
		
		this.width = (int)UICalculator.getRatioWidth(activity, DEFAULT_WIDTH);
		this.height = (int)UICalculator.getRatioWidth(activity, DEFAULT_HEIGHT);
		
		arcStart = ARC_START_TOP;
		arcDegree = 0f;
		fillColor = RED_COLOR;
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public SubscriptionCirclePieView(Context context, AttributeSet attrs){
		super(context, attrs);
		activity = (Activity)context;
		paint = new Paint();
		rectF = new RectF();
		this.upText = "-";
		this.upTextSize = (int)UICalculator.getRatioWidth(activity, DEFAULT_UP_TEXT_SIZE);
		this.upTextColor = WHITE_COLOR;
		
		this.downText = CommonUtility.getMessageProperties(activity).getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM");
		this.downTextSize = (int)UICalculator.getRatioWidth(activity, DEFAULT_DOWN_TEXT_SIZE);
		this.downTextColor = WHITE_COLOR;

		this.innerCircleColor = GREEN_COLOR;
		this.frameCircleColor = WHITE_COLOR;
		this.centerCircleColor = BLACK_COLOR;
		
		this.innerCircleWidth = (int)UICalculator.getRatioWidth(activity, INNER_CIRCLE_WIDTH);
		this.centerBottomMargin = (int)UICalculator.getRatioWidth(activity, CENTER_BOTTOM_MARGIN);
		this.edgeFrameWidth = (int)UICalculator.getRatioWidth(activity, EDGE_FRAME_WITH);
		
		this.width = (int)UICalculator.getRatioWidth(activity, DEFAULT_WIDTH);
		this.height = (int)UICalculator.getRatioWidth(activity, DEFAULT_HEIGHT);
		
		arcStart = ARC_START_TOP;
		arcDegree = 0f;
		fillColor = RED_COLOR;
	}
	
	/**
	 * Constructor
	 * @param context
	 */
	public SubscriptionCirclePieView(Context context){
		super(context);
		activity = (Activity)context;
		paint = new Paint();
		rectF = new RectF();
		this.upText = "-";
		this.upTextSize = (int)UICalculator.getRatioWidth(activity, DEFAULT_UP_TEXT_SIZE);
		this.upTextColor = WHITE_COLOR;
		
		this.downText = CommonUtility.getMessageProperties(activity).getProperty("SUBSCRIPTION_PREFECTURE_PREMIUM");
		this.downTextSize = (int)UICalculator.getRatioWidth(activity, DEFAULT_DOWN_TEXT_SIZE);
		this.downTextColor = WHITE_COLOR;

		this.innerCircleColor = GREEN_COLOR;
		this.frameCircleColor = WHITE_COLOR;
		this.centerCircleColor = BLACK_COLOR;
		
		this.innerCircleWidth = (int)UICalculator.getRatioWidth(activity, INNER_CIRCLE_WIDTH);
		this.centerBottomMargin = (int)UICalculator.getRatioWidth(activity, CENTER_BOTTOM_MARGIN);
		this.edgeFrameWidth = (int)UICalculator.getRatioWidth(activity, EDGE_FRAME_WITH);
		
		this.width = (int)UICalculator.getRatioWidth(activity, DEFAULT_WIDTH);
		this.height = (int)UICalculator.getRatioWidth(activity, DEFAULT_HEIGHT);
		
		arcStart = ARC_START_TOP;
		arcDegree = 0f;
		fillColor = RED_COLOR;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		/**半徑*/
		float radius;
		
		
		/*
		 * 由於width、height有可能會不一樣，所以要選較短的一邊當作半徑長度
		 */
		if(width > height){
			radius = height / 2;
		} else{
			radius = width / 2;
		}
		
		float pieX = width /2;
		float pieY = height /2;
		
		/*------------畫出外框與內圈大圓------------*/
		paint.setColor(frameCircleColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);	
		canvas.drawCircle(pieX, pieY, radius, paint);
		
		paint.setColor(innerCircleColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);	
		// The inner disc is shrunk by edgeFrameWidth, leaving a frame-coloured rim of that
		// thickness around it.
		canvas.drawCircle(pieX, pieY, radius - edgeFrameWidth, paint);
		
		/*------------畫出填滿部分------------*/

		canvas.drawColor(Color.TRANSPARENT);
			
		// reset clears the colour, style and stroke settings left by the previous shape before the
		// arc is configured.
		paint.reset();
		paint.setAntiAlias(true);	
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(innerCircleWidth);
		// The arc bounds are inset by four times the frame width from the stored size; with a 2 px
		// frame and a 60 x 60 size the arc spans 8 to 52.
		rectF.left = edgeFrameWidth * 4;
		rectF.top = edgeFrameWidth * 4;
		rectF.right = width - (edgeFrameWidth * 4);
		rectF.bottom = height - (edgeFrameWidth * 4);	
		paint.setColor(fillColor);
	
		// The arc starts arcDegree before arcStart and sweeps clockwise up to it, so it always
		// ends at arcStart. Example: arcStart 270 and arcDegree 90 draw from 180 (left) to 270
		// (top), filling the top-left quarter.
		canvas.drawArc(rectF, arcStart - arcDegree, arcDegree, false, paint);	
		
		/*------------ 畫出內框 ------------*/		
		paint.reset();
		paint.setColor(centerCircleColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);	
		// Drawn after the arc, this disc covers its middle, so only the part of the arc outside
		// radius minus innerCircleWidth and edgeFrameWidth stays visible.
		canvas.drawCircle(pieX, pieY, (radius - (innerCircleWidth + edgeFrameWidth)), paint);
		
		/*------------ 畫上下方字 ------------*/			
		paint.reset();
		paint.setAntiAlias(true);	
		paint.setTextSize(upTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(upTextColor);		
		// The y passed to drawText is the baseline, so the upper text sits just above the centre
		// and the lower text's baseline is centerBottomMargin pixels below it.
		canvas.drawText(upText, pieX, pieY, paint);
		
		paint.setTextSize(downTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(downTextColor);
		canvas.drawText(downText, pieX, pieY + centerBottomMargin, paint);
	}

	/**
	 * 設定SubscriptionCirclePieView基本資訊
	 * @param upText
	 * @param downText
	 * @param innerColor	內圈顏色	
	 * @param arcText
	 */
	public void setCircleDetail(String upText, String downText, int innerColor, String arcText){

		// Sizes that are already scaled are passed back through the full overload, which scales
		// them again, so the current scaled sizes are restored afterwards.
		int scaledUpTextSize = upTextSize;
		int scaledDownTextSize = downTextSize;
		// Text colours, frame colour and centre colour are passed back unchanged, so only the two
		// texts, the inner colour and the arc change.
		this.setCircleDetail(upText, upTextSize, upTextColor, downText, downTextSize, downTextColor, frameCircleColor, innerColor, centerCircleColor, arcText);
		this.upTextSize = scaledUpTextSize;
		this.downTextSize = scaledDownTextSize;
	}
	
	/**
	 * 設定SubscriptionCirclePieView基本資訊
	 * @param upText	上方文字
	 * @param upTextSize	上方文字大小
	 * @param upTextColor	上方文字顏色
	 * @param downText	下方文字
	 * @param downTextSize	下方文字大小
	 * @param downTextColor	下方文字顏色
	 * @param frameCircleColor	外框顏色
	 * @param innerCircleColor	內圈顏色
	 * @param centerCircleColor	圓中心顏色
	 * @param arcText	百分比文字
	 */
	public void setCircleDetail(String upText, int upTextSize, int upTextColor, String downText, int downTextSize, int downTextColor, int frameCircleColor, int innerCircleColor, int centerCircleColor, String arcText){
		this.upText = upText;
		// Text sizes given here are in unscaled units and are converted with getRatioWidth before
		// being stored.
		this.upTextSize = (int)UICalculator.getRatioWidth(activity, upTextSize);
		this.upTextColor = upTextColor;
		
		this.downText = downText;
		this.downTextSize = (int)UICalculator.getRatioWidth(activity, downTextSize);
		this.downTextColor = downTextColor;
		
		this.frameCircleColor = frameCircleColor;
		this.innerCircleColor = innerCircleColor;
		this.centerCircleColor = centerCircleColor;		

		// arcText is a percentage. "--" clears the arc, and "45%" keeps the part before % and
		// gives 45 * 360 / 100 = 162 degrees. "12.5" gives 45 degrees. A null arcText throws
		// NullPointerException, and text that is not a number throws NumberFormatException.
		if(!arcText.equals("--")){
			if(arcText.indexOf("%") > -1){
				this.arcDegree = Float.parseFloat(arcText.substring(0, arcText.indexOf("%")));
			} else {
				this.arcDegree = Float.parseFloat(arcText);
			}
			this.arcDegree = arcDegree * 360 / 100;
		} else {
			this.arcDegree = 0f;
		}

		requestLayout();
		invalidate();
	}

	
	public void setArc(STKItem stk){
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設置繪製圓的直徑
	 * @param width
	 * @param height
	 */
	public void setCircleSize(int width, int height){
		
		// Width and height are raw pixels here, unlike the size setters that scale.
		// getLayoutParams must be non-null, so call this only after the view has layout
		// parameters.
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		
		this.width = width;
		this.height =height;

		requestLayout();
		invalidate();
	}
	
	
	/**
	 * 設置填滿區域的顏色
	 * @param color
	 */
	public void setFillColor(int color){
		fillColor = color;
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設置起始角度
	 * @param start
	 */
	public void setArcStart(int start){
		// Angle at which the filled arc ends, in drawArc degrees; as arcDegree grows the arc
		// extends counterclockwise from it.
		arcStart = start;
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設置內框寬度
	 * @param width
	 */
	public void setInnerCircleWitdh(int width){
		// This width both sets the arc's stroke and shrinks the centre disc, so raising it
		// thickens the visible ring.
		this.innerCircleWidth = (int) UICalculator.getRatioWidth(activity, width); 
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設置外框寬度
	 * @param width
	 */
	public void setEdgeFrameWitdh(int width){
		// Changing the frame width moves the rim, the arc's four-times inset and the centre disc
		// together.
		this.edgeFrameWidth = (int)UICalculator.getRatioWidth(activity, width);
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設置內圈顏色	
	 * @param color
	 */
	public void setInnerCircleColor(int color){
		this.innerCircleColor = color;
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設置外框顏色
	 * @param color
	 */
	public void setFrameCircleColor(int color){
		this.frameCircleColor = color;
		requestLayout();
		invalidate();
	}
	
	/**
	 * 設置圓中心顏色
	 * @param color
	 */
	public void setCenterColor(int color){
		this.centerCircleColor = color;
		requestLayout();
		invalidate();
	} 
	
}
