/*
 * Formats numbers and draws aligned text labels for the chart. The `drawText` overloads funnel
 * into one `String` version, which sizes the text, aligns it to an anchor point, keeps it inside a
 * limit rect, skips it when it overlaps given rects, and then draws a background and the text. The
 * static `isFraction` and `stk`, set through `setUtilityFraction`, are shared by every caller.
 * They decide how numbers become text and how text is rendered. The byte helpers read and write
 * 4-byte little-endian ints.
 */
package com.drateto.finance.chart;

import android.view.Gravity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.utility.DrawTextUtility;

import java.text.DecimalFormat;
import java.util.Properties;

/**
 * 功  能: 工具類
 */
public class Utility
{
    private static final String TAG = "chart_Utility";
    private final boolean DEBUG = false;
	/**
	 * Static and shared; `setUtilityFraction` sets it back to true, and when it is false plain
	 * `Canvas.drawText` is used.
	 */
	static boolean useDrawTextUtility = true;

    /**
     * The vertical and horizontal sets both use 0 for center, and the align branches treat any
     * unknown value as center.
     */
    static public final int	ALIGN_V_CENTER	= 0;
    static public final int	ALIGN_V_TOP		= 1;
    static public final int	ALIGN_V_BOTTOM	= 2;
    
    static public final int	ALIGN_H_CENTER	= 0;
    static public final int	ALIGN_H_LEFT	= 1;
    static public final int	ALIGN_H_RIGHT	= 2;

	/**
	 * A value of -1 or less keeps the measured text width; a larger value replaces the width in
	 * the `double` `drawText` path.
	 */
	public static int widthValueScale = -1;
	
	/**
	 * Read only by `drawText` when drawing fractions; stays null until `setUtilityFraction` is
	 * called.
	 */
	public static STKItem stk;
    public static boolean isFraction = false;

	/**
	 * Changes static state used by every later `drawText` call, so call it before drawing. It
	 * returns the flag unchanged.
	 */
	public static boolean setUtilityFraction(boolean isFraction, STKItem stk)
	{
		Utility.stk = stk;
		Utility.isFraction = isFraction;
		useDrawTextUtility = true;
		
		return isFraction;
	}
	
	/**
	 * 將字串的小數點向左移動(pos)個位置，並保留(decimal)位小數
	 * @param s 數字字串
	 * @param pos 移動的位數
	 * @param decimal 保留的小數位數
	 * @return 轉換後的字串
	 */
	public static String moveDot(String s, int pos, int decimal){
		// Expects s to have at least pos characters and decimal not above pos, or `substring`
		// throws.
		if(s == null || s.length() == 0)
			return s;
		
		StringBuffer sb = new StringBuffer();
		// Example: `moveDot("123456789", 8, 2)` gives "1" then ".23", so "1.23". Digits past
		// decimal are cut, not rounded.
		sb.append(s.substring(0, s.length()-pos));
		if(decimal > 0){
			sb.append(".");
			sb.append(s.substring(s.length()-pos, s.length()-pos+decimal));
		}	
		return sb.toString();
	}
	
    /**
     * Loaded once when the class initializes and supplies the unit suffixes used below.
     */
    protected static Properties	messageProperties	= ChartMessageUtility.getMessageProperties();
    
    /**
     * 量（單位是股）依大小轉換為 萬 / 億 單位的字串
     * @param value
     * @return 空值或 0 時傳回 "--"
     */
    public static String formatVolumnStyle(String value) {
    	// Only an exact "0" is caught here, so "0.0" goes on to parsing, and a non-numeric string
    	// makes `parseDouble` throw.
    	if(value == null || value.length() == 0 || value.equals("0"))
    		return "--";
    	
    	double dValue = Double.parseDouble(value);
    	
    	// Example: "25000000" is below 100000000, so four digits are dropped, giving "2500" plus
    	// the TENTHOUSAND suffix. Because `moveDot` works on characters, the value must be a plain
    	// integer string.
    	if(dValue < 1000000)
    		return value;
    	else if(dValue < 100000000)
    		return moveDot(value, 4, 0) + messageProperties.getProperty("TENTHOUSAND");
    	else if(dValue < 1000000000)
    		return moveDot(value, 8, 2) + messageProperties.getProperty("HUNDMILLION");
        else if(dValue < 10000000000.0)
            return moveDot(value, 8, 2) + messageProperties.getProperty("HUNDMILLION");
    	else
    		return moveDot(value, 8, 0) + messageProperties.getProperty("HUNDMILLION");
    }
    
    /**
     * Creates a fresh `Paint` on each call, so only the size affects the result, not any caller's
     * typeface.
     */
    public static float getTextHeight(int fontSize)
    {
        float font_height;
        Paint paint_tmp = new Paint();
        paint_tmp.setTextSize(fontSize);
        Paint.FontMetrics fm = paint_tmp.getFontMetrics();
        // ascent is negative above the baseline, so the difference is the full line height.
        font_height = fm.descent - fm.ascent;
        return font_height;
    }
    
    /**
     * Drawables below are based on the left-top point
     * so Paint.getTextBounds(...) need to be passed by a top margin,
     * to let the painted text located in the middle.
     * @param canvas
     * @param paint
     * @param margin
     * @param color
     * @param bgColor
     * @param text
     * @param hAlign
     * @param left
     * @param vAlign
     * @param top
     */
    public static void drawScaleText(Canvas canvas, Paint paint,
    		int margin,
    		int color,
    		int bgColor,
    		String text,
    		int hAlign, float left,
    		int vAlign, float top)
    {
    	paint.setAntiAlias(true);
    	
    	// get text size with margins
    	Rect textBounds = new Rect();
    	paint.getTextBounds(text, 0, text.length(), textBounds);
    	// Growing bottom and right keeps the rect's size while `offsetTo` below moves it, so the
    	// background includes the margin on both sides.
    	textBounds.bottom += 2 * margin;
    	textBounds.right += 2 * margin;
    	// Alignment uses the advance width from `measureText`, while the background uses the
    	// bounds rect, so the two can differ slightly.
    	float width = paint.measureText(text) + 2 * margin;
    	float height = textBounds.height();
    	
    	// offse to a right position
    	int offsetLeft=0, offsetTop=0;
    	
    	// Example: right alignment with left=200 and width=50 gives offsetLeft 150, so the anchor
    	// sits on the box's right edge.
    	if(hAlign == ALIGN_H_LEFT)
    		offsetLeft = (int) left;
    	else if(hAlign == ALIGN_H_RIGHT)
    		offsetLeft = (int) left - (int) width;
    	else
    		offsetLeft = (int) left - (int) width / 2;
    	
    	if(vAlign == ALIGN_V_TOP)
    		offsetTop = (int) top;
    	else if(vAlign == ALIGN_V_BOTTOM)
    		offsetTop = (int) top - (int) height;
    	else
    		offsetTop = (int) top - (int) height / 2;
    	
    	textBounds.offsetTo(offsetLeft, offsetTop);
    	
    	// draw background
    	if((bgColor & 0xff000000) != 0)
    	{
	    	// Reached only when the alpha byte of the ARGB color is nonzero, so a fully
	    	// transparent bgColor draws no box. Style and color are left changed on the caller's
	    	// paint.
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(bgColor);	    	
	    	canvas.drawRect(textBounds, paint);
    	}
    	
    	// draw text
    	paint.setColor(color);
    	// The baseline sits margin above the box bottom, with the text starting margin in from the
    	// left.
    	canvas.drawText(text, textBounds.left+margin, textBounds.bottom-margin, paint);    	
    }
    
    /**
     * 方向是靠本方向， 比如說 參數ALIGN_H_LEFT 表示座標點在文字框左
     * @param canvas
     * @param paint
     * @param margin
     * @param color
     * @param bgColor
     * @param text
     * @param hAlign
     * @param left
     * @param vAlign
     * @param top
     */
    public static Rect drawText(Canvas canvas, Paint paint,
    		int margin,
    		int color,
    		int bgColor,
    		String text,
    		int hAlign, float left,
    		int vAlign, float top)
    {
        // Passes no limit and no overlap rects, so the text is never moved into bounds and never
        // skipped.
        return drawText(canvas, paint, margin, color, bgColor, 
                text, hAlign, left, vAlign, top, null, null);
    }

	public static Rect drawText(Canvas canvas, Paint paint,
			int margin,
			int color,
			int bgColor,
			double value,
			int hAlign, float left,
			int vAlign, float top,
			Rect boundLimit,
			Rect[] intersectedRects,
			DecimalFormat mask)
	{
		// Uses the static `widthValueScale` and isFit true, so fraction drawing applies when
		// `isFraction` is set.
		return drawText(canvas, paint, margin,
				color, bgColor, value, 
				hAlign, left, vAlign, 
				top, boundLimit, intersectedRects, widthValueScale, true, mask);
	}

    public static Rect drawText(Canvas canvas, Paint paint,
    		int margin,
    		int color,
    		int bgColor,
    		double value,
    		int hAlign, float left,
    		int vAlign, float top,
    		Rect boundLimit,
    		Rect[] intersectedRects,
    		int widthScale,
    		boolean isFit,
    		DecimalFormat mask)
    {
		// In fraction mode the raw `String.valueOf` text goes to the drawer and mask is not used.
		// Otherwise mask must not be null.
		if(isFraction)
		{
			return drawText(canvas, paint, margin, color, bgColor, String.valueOf(value), hAlign, left, vAlign, top, boundLimit, intersectedRects, widthScale, isFit);
		}
		else
		{
			// widthScale is passed on to the callee.
			return drawText(canvas, paint, margin, color, bgColor, mask.format(value), hAlign, left, vAlign, top, boundLimit, intersectedRects, widthScale, isFit);
		}
    }
    
    public static Rect drawText(Canvas canvas, Paint paint,
    		int margin,
    		int color,
    		int bgColor,
    		String text,
    		int hAlign, float left,
    		int vAlign, float top,
    		Rect boundLimit,
    		Rect[] intersectedRects)
    {
		return drawText(canvas, paint, margin,
				color, bgColor, text, 
				hAlign, left, vAlign, 
				top, boundLimit, intersectedRects, -1, false);
    }
    
	/**
	 * Draws the text inside boundLimit.
	 * @return null if the text bounds intersect with one of intersectedRects
	 */
	public static Rect drawText(Canvas canvas, Paint paint,
			int margin,
			int color,
			int bgColor,
			String text,
			int hAlign, float left,
			int vAlign, float top,
			Rect boundLimit,
			Rect[] intersectedRects,
			int widthScale,
			boolean isFit)
	{
    	paint.setAntiAlias(true);
    	
    	// get text size with margins
    	Rect textBounds = new Rect();
    	paint.getTextBounds(text, 0, text.length(), textBounds);
		// The width becomes fixed, so labels with different text line up to the same box width.
		if(widthScale > -1)
		{
			textBounds.right = textBounds.left + widthScale;
		}

    	// Only the height gets the margin here, unlike `drawScaleText`.
    	textBounds.bottom += 2 * margin;
    	float width = textBounds.width();
    	float height = textBounds.height();
    	
    	// offse to a right position
    	int offsetLeft=0, offsetTop=0;
    	
    	// Example: center alignment with top=100 and height=20 gives offsetTop 90.
    	if(hAlign == ALIGN_H_LEFT)
    		offsetLeft = (int) left;
    	else if(hAlign == ALIGN_H_RIGHT)
    		offsetLeft = (int) left - (int) width;
    	else
    		offsetLeft = (int) left - (int) width / 2;
    	
    	if(vAlign == ALIGN_V_TOP)
    		offsetTop = (int) top;
    	else if(vAlign == ALIGN_V_BOTTOM)
    		offsetTop = (int) top - (int) height;
    	else
    		offsetTop = (int) top - (int) height / 2;
    	
    	textBounds.offsetTo(offsetLeft, offsetTop);
    	
    	// check out of top
    	if(textBounds.top < 0)
    		textBounds.offsetTo(textBounds.left, 0);

    	// check out of bottom
    	if(boundLimit != null && textBounds.bottom > boundLimit.bottom)
    		textBounds.offsetTo(textBounds.left, boundLimit.bottom-textBounds.height());

    	// check out of boundLimit
    	if(boundLimit != null)
    	{
    		// Left is checked after right and top after bottom, so when the text is larger than
    		// the limit its left and top edges stay inside. Example: limit right 300 and text
    		// right 320 gives dx=-20.
    		int dx = 0;
    		int dy = 0;
    		
        	// check right boundary
        	if(boundLimit.right < textBounds.right)
        		dx = boundLimit.right - textBounds.right;
        	// check left boundary
        	if(boundLimit.left > textBounds.left)
        		dx = boundLimit.left - textBounds.left;
        	// check bottom boundary
        	if(boundLimit.bottom < textBounds.bottom)
        		dy = boundLimit.bottom - textBounds.bottom;
        	// check top boundary
        	if(boundLimit.top > textBounds.top)
        		dy = boundLimit.top - textBounds.top;
        	
    		textBounds.offset(dx, dy);
    	}

    	// `Rect.intersect` also shrinks textBounds to the overlap when it returns true, so later
    	// rects are tested against that overlap. The method then returns null either way.
    	boolean intersected = false;

    	if(intersectedRects != null)
    	{
    		for(int i=0; i<intersectedRects.length; i++)
    		{
    			if(intersectedRects[i] != null)
    				intersected |= textBounds.intersect(intersectedRects[i]);
    		}
    	}

    	if(intersected)
    	{
    		// Nothing is drawn, so the label is dropped rather than moved.
    		return null;
    	}

    	// draw background
    	if((bgColor & 0xff000000) != 0)
    	{
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(bgColor);	    	
	    	canvas.drawRect(textBounds, paint);
    	}
    	
    	// draw text
    	paint.setColor(color);
		// The inner box passed on is the bounds inset by margin on each side, with right gravity.
		if(useDrawTextUtility)
		{
			if(isFraction && isFit)			
			{				
				// The fraction drawer also receives the static stk and the paint's text size.
				DrawTextUtility.drawFraction(canvas, 
						text, 
						stk, 
						textBounds.left+margin, 
						textBounds.top+margin, 
						textBounds.width()-2*margin,
						textBounds.height()-2*margin, 
						paint.getTextSize(), 
						paint, 
						Gravity.RIGHT);
			}
			else		
			{				
				DrawTextUtility.drawSimpleText(null, 
						textBounds.left+margin, 
						textBounds.top+margin, 
						textBounds.right-margin,
						textBounds.bottom-margin, 
						canvas, 
						paint.getTextSize(), 
						paint, 
						text, 
						Gravity.RIGHT);
			}
		}
    	else
    		canvas.drawText(text, textBounds.left+margin, textBounds.bottom-margin, paint);

    	// The rect actually used, after alignment and clamping. It can be passed in
    	// intersectedRects of a later call to keep labels from overlapping.
    	return textBounds;
	}    
	
	/**
	 * Drawables below are based on the left-top point
	 * so Paint.getTextBounds(...) need to be passed by a top margin,
	 * to let the painted text located in the middle.
	 * @param canvas
	 * @param paint
	 * @param margin
	 * @param color
	 * @param bgColor
	 * @param text
	 * @param alignX
	 * @param left
	 * @param alignY
	 * @param top
	 * @return width
	 */
	public static float drawText(Canvas canvas, Paint paint,
			int margin,
			int color,
			int bgColor,
			String[] text,
			int alignX, float left,
			int alignY, float top)
	{
    	paint.setAntiAlias(true);
    	
    	Paint.FontMetrics fm = paint.getFontMetrics();
    	// offse to a right position
    	float fTotalWidth = 0;
    	float fTotalHeight = 0;
    	for(int i=0; i<text.length; i++)
    	{
    		// The box is as wide as the widest line plus both margins. margin does not add
    		// vertical space.
    		fTotalWidth = Math.max(fTotalWidth, paint.measureText(text[i])+ 2*margin);
    	}
    	// Every line gets the same height from the font metrics, whatever its content.
    	fTotalHeight = fm.descent-fm.ascent;
    	float fLeft, fRight, fTop ,fBottom;
    	
    	if(alignX == ALIGN_H_LEFT)
    	{
    		fLeft = left;
    		fRight = left + fTotalWidth;
    	}
    	else if(alignX == ALIGN_H_RIGHT)
    	{
    		fLeft = left - fTotalWidth;
    		fRight = left;
    	}
    	else
    	{
    		fLeft = left - fTotalWidth / 2;
    		fRight = fLeft + fTotalWidth;
    	}
    	// Example: 3 lines of height 20 with top alignment at top=10 give a box from 10 to 70.
    	if(alignY == ALIGN_V_TOP)
    	{
    		fTop = top;
    		fBottom = top + (float) text.length * fTotalHeight; 
    	}
    	else if(alignY == ALIGN_V_BOTTOM)
    	{
    		fTop = top - (float) text.length * fTotalHeight;
    		fBottom = top;  
    	}
    	else
    	{
    		fTop = top - (float) text.length * fTotalHeight / 2;
    		fBottom = top + (float) text.length * fTotalHeight / 2;  
    	}
    	// draw background
    	if((bgColor & 0xff000000) != 0)
    	{
	    	paint.setStyle(Paint.Style.FILL);
	    	paint.setColor(bgColor);
	    	canvas.drawRect(fLeft, fTop, fRight, fBottom, paint);
    	}
    	
    	// draw text
    	paint.setColor(color);
    	for(int i=0; i<text.length; i++)
    	{
    		// Lines are laid out upward from the bottom, so text[0] is the lowest line. Its
    		// baseline sits descent above fBottom.
    		canvas.drawText(text[i], fLeft+margin,fBottom-i*fTotalHeight-fm.descent, paint);
    	}
    	return fTotalWidth;
	}
    
	/**
	 * Reads 4 bytes starting at index as a little-endian int. Example: bytes 0x01, 0x02, 0, 0 give
	 * 513.
	 */
	public static int convertByteArrayToInt(byte[] data, int index)
    {
        int value = 0;
        try {
            for(int i=0; i<4; i++)
            {
                int shift = i*8;
                // Masking with 0xff stops a negative byte from sign-extending into the higher
                // bits.
                value += (data[index+i] & 0xff) << shift;
            }
            // Reverses the swap made when writing, so a stored 13 reads back as 13. A stored -13
            // also reads as 13.
            if(value == -13)
            {
            	value = 13;
            }
        }
        catch(ArrayIndexOutOfBoundsException ex)
        {
        	// Any partly summed value is dropped, and fewer than 4 bytes after index gives 1.
        	value = 1;
        }
        return value;
    }

    public static void convertIntToByteArray(byte[] data, int index, int value)
    {
    	// The only swapped value; `convertByteArrayToInt` turns -13 back into 13.
    	if(value == 13)
    		value = -13;
        // Writes the low byte first, matching the read order above. No bounds check is made, so an
        // index too near the end throws after the earlier bytes are written.
        data[index + 0] = (byte)(value & 0xff);
        data[index + 1] = (byte)(value >> 8 & 0xff);
        data[index + 2] = (byte)(value >> 16 & 0xff);
        data[index + 3] = (byte)(value >> 24 & 0xff);
    }
}
