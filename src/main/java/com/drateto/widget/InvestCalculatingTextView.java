/*
 * Draws one table row of investment-calculation values as mProductCount text cells side by side.
 * Each cell's paint color comes from an InvestCalculatingRowData field chosen by the column key,
 * and mFlag selects between two key sets. The text is drawn by DrawTextUtility.drawSimpleText.
 * Sizes default from the screen width through UICalculator and can be overridden by the setters.
 * Before a draw with a nonzero count, callers must supply column keys, content values and row data
 * with at least mProductCount entries. None of the setters call invalidate.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.drateto.variable.object.InvestCalculatingRowData;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

public class InvestCalculatingTextView extends View {
	private final String TAG = "InvestCalculatingTextView";
	private final boolean DEBUG = false;

	private String[] mContentValues; // 儲存顯示值
	private String[] mColumnKey; // 欄位key值

	private int mColumnWidth; // 每個欄位的寬度
	private int mColumnHeight; // 欄位高度
	private int mFontSize; // 文字大小
	private int mLeftPadding; // 左邊與文字的距離
	private int mRightPadding; // 右邊與文字的距離
	private int mGravity;
	private Paint mPaint;

	private int mProductCount;
	private int mFlag; // 標示原資料與試算

	private InvestCalculatingRowData mProductRow;
	private Context mContext;

	public InvestCalculatingTextView(Context context) {
		super(context);

		// The Context is cast to Activity, so it must be one; a 1080 px screen gives 270 px
		// columns.
		mColumnWidth = (int) (UICalculator.getWidth((Activity) context) / 4f);
		mColumnHeight = (int) UICalculator.getRatioWidth((Activity) context,
				48);
		mFontSize = (int) UICalculator.getRatioWidth((Activity) context, 18);
		mLeftPadding = (int) UICalculator.getRatioWidth((Activity) context, 5);
		mRightPadding = (int) UICalculator
				.getRatioWidth((Activity) context, 5);
		mGravity = Gravity.RIGHT;
		mPaint = new Paint();
		mProductCount = 0;
		mContext = context;
		mFlag = 0;
	}

	public InvestCalculatingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public InvestCalculatingTextView(Context context, AttributeSet attrs,
			int defStyle) {
		// The two-argument constructor already runs init, so init runs twice here and sets the
		// same values both times.
		this(context, attrs);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mColumnWidth = (int) (UICalculator.getWidth((Activity) context) / 4f);
		mColumnHeight = (int) UICalculator.getRatioWidth((Activity) context,
				48);
		mFontSize = (int) UICalculator.getRatioWidth((Activity) context, 18);
		mLeftPadding = (int) UICalculator.getRatioWidth((Activity) context, 5);
		mRightPadding = (int) UICalculator
				.getRatioWidth((Activity) context, 5);
		mGravity = Gravity.RIGHT;
		mPaint = new Paint();
		mProductCount = 0;
		mContext = context;
		mFlag = 0;
	}

	public int getColumnHeight() {
		return mColumnHeight;
	}

	public int getColumnWidth() {
		return mColumnWidth;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public int getGravity() {
		return mGravity;
	}

	public int getLeftPadding() {
		return mLeftPadding;
	}

	public int getRightPadding() {
		return mRightPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The count starts at 0, so nothing is drawn until setProductCount is called.
		for (int i = 0; i < mProductCount; i = i + 1) {

			// reset clears the previous cell's color and flags, which is why anti-aliasing is
			// turned on again for each cell.
			mPaint.reset();
			mPaint.setAntiAlias(true);
			// mFlag 0 uses the TYPE, DEAL_PRICE, DEAL_AVG and COST keys; any other value uses
			// ORI_TYPE, BUY_PRICE and SELL_PRICE. COUNT, PROFIT and PROFIT_RATE appear in both
			// sets, and unmatched keys draw white.
			if (mFlag == 0) {
				if (mColumnKey[i].equals("TYPE")) {
					mPaint.setColor(mProductRow.typeColor);
				} else if (mColumnKey[i].equals("COUNT")) {
					mPaint.setColor(mProductRow.countColor);
				} else if (mColumnKey[i].equals("DEAL_PRICE")) {
					mPaint.setColor(mProductRow.dealColor);
				} else if (mColumnKey[i].equals("DEAL_AVG")) {
					mPaint.setColor(mProductRow.dealAvgColor);
				} else if (mColumnKey[i].equals("COST")) {
					mPaint.setColor(mProductRow.costColor);
				} else if (mColumnKey[i].equals("PROFIT")) {
					mPaint.setColor(mProductRow.profitColor);
				} else if (mColumnKey[i].equals("PROFIT_RATE")) {
					mPaint.setColor(mProductRow.profitRateColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			} else {
				if (mColumnKey[i].equals("ORI_TYPE")) {
					mPaint.setColor(mProductRow.typeColor);
				} else if (mColumnKey[i].equals("COUNT")) {
					mPaint.setColor(mProductRow.countColor);
				} else if (mColumnKey[i].equals("BUY_PRICE")) {
					mPaint.setColor(mProductRow.buyColor);
				} else if (mColumnKey[i].equals("SELL_PRICE")) {
					mPaint.setColor(mProductRow.sellColor);
				} else if (mColumnKey[i].equals("PROFIT")) {
					mPaint.setColor(mProductRow.profitColor);
				} else if (mColumnKey[i].equals("PROFIT_RATE")) {
					mPaint.setColor(mProductRow.profitRateColor);
				} else {
					mPaint.setColor(Color.WHITE);
				}
			}

			// Cell i spans from mColumnWidth*i plus the left padding to mColumnWidth*(i+1) minus
			// the right padding, from y 0 to mColumnHeight; with width 270 and padding 5, cell 1
			// spans 275 to 535.
			DrawTextUtility.drawSimpleText(mContext, mColumnWidth * i + mLeftPadding, 0.0f,
					mColumnWidth * (i + 1) - mRightPadding, mColumnHeight,
					canvas, mFontSize, mPaint, mContentValues[i], mGravity);
		}

	}

	public void setColumnHeight(int columnHeight) {
		mColumnHeight = columnHeight;
	}

	public void setColumnKey(String[] columnKey) {
		mColumnKey = columnKey;
	}

	public void setColumnWidth(int columnWidth) {
		mColumnWidth = columnWidth;
	}

	public void setContentValues(String[] data) {
		mContentValues = data;
	}

	public void setFlag(int flag) {
		mFlag = flag;
	}

	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setLeftPadding(int leftPadding) {
		mLeftPadding = leftPadding;
	}

	/**
	 * The count bounds the draw loop, so it must not exceed the lengths of the key and value
	 * arrays.
	 */
	public void setProductCount(int count) {
		mProductCount = count;
	}

	public void setProductRow(InvestCalculatingRowData productData) {
		mProductRow = productData;
	}

	public void setRightPadding(int rightPadding) {
		mRightPadding = rightPadding;
	}
}
