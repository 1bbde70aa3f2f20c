/*
 * Draws a dark card with twelve rounded column backgrounds and, over them, up to twelve periods of
 * several numeric series as coloured dots joined by lines, with a five-level value axis and period
 * labels. init, run by every constructor, fixes all geometry from the screen size: the column x
 * positions and the five y levels. setdata must be called before anything but the backgrounds is
 * drawn; it copies the list, builds the period labels and spreads five axis values from the data's
 * maximum down to its minimum. onDraw draws backgrounds, axis text and then the series, and
 * checkSelectItem maps a touch x to a column index.
 */
package com.drateto.widget.nativeafter.old;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class NativeProfitLossPicture extends View {

	private final int COLUMNBACKGROUNDCOLOR = 0xFF171B1D;
	private final int SELECTCOLUMNBACKGROUNDCOLOR = 0xFF283338;
	private ArrayList<NativeProfitLossItem> mProfitLoss;
	private float picHeight;
	private float picWidth;
	private float paddingRLWidth;
	private float paddingTDHeight;
	private float columnWidth;
	private float columnMargin;
	private Context activity;
	private int columnNumber;
	private String[] month;
	private float[] xcolumn = new float[12];
	/**
	 * ycolumn holds the pixel y of the five axis levels, index 0 at the top and 4 at the bottom;
	 * yvalue holds the value shown at each level, index 0 the maximum and 4 the minimum.
	 */
	private float[] ycolumn = new float[5];
	private float[] yvalue = new float[5];
	private float[] arrPer;
	private String unit;
	private boolean unitq_total;
	private int ScrWidth;
	private int ScrHeight;
	private boolean isPercent;

	/**
	 * -1 means nothing is selected; select_line picks the series drawn thicker.
	 */
	private int select_item = -1;
	private int select_line = -1;

	/**
	 * Default series colours; setdata may replace them, and their count caps how many series are
	 * drawn.
	 */
	private int[] item_color = new int[] { 0xFF0C8BCF, 0xFFE44736, 0xFFFFAF00 };

	private int data_size;

	public NativeProfitLossPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
		init();
	}

	public NativeProfitLossPicture(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		activity = context;
		init();
	}

	public NativeProfitLossPicture(Context context) {
		super(context);
		activity = context;
		init();
	}

	/**
	 * Each background runs from the top of the view down to picHeight, with a corner radius of 15.
	 */
	private void drawBackground(Canvas canvas) {

		Paint paint = new Paint();

		paint.setColor(COLUMNBACKGROUNDCOLOR);
		paint.setStyle(Paint.Style.FILL);

		float bottom = 0 + picHeight;
		for (int i = 0; i < columnNumber; i++) {
			float right = xcolumn[i] + columnWidth;
			RectF roundRect = new RectF((int) xcolumn[i], 0,
					(int) right, (int) bottom);
			canvas.drawRoundRect(roundRect, 15, 15, paint);
		}

	}

	private void drawLine(Canvas canvas) {
		Paint[] line = new Paint[data_size];
		Paint[] dot = new Paint[data_size];

		for (int series = 0; series < data_size; series++) {
			line[series] = new Paint();
			line[series].setColor(item_color[series]);
			line[series].setStyle(Paint.Style.FILL_AND_STROKE);
			line[series].setStrokeWidth(UICalculator.getRatioWidth(activity, 1));

			dot[series] = new Paint();

			dot[series].setColor(item_color[series]);
			dot[series].setStyle(Paint.Style.FILL_AND_STROKE);
			dot[series].setStrokeWidth(UICalculator.getRatioWidth(activity, 2));
		}

		// The selected series gets a 3-unit line and a 4-unit dot instead of 1 and 2.
		if (select_line != -1) {
			line[select_line].setStrokeWidth(UICalculator.getRatioWidth(
					activity, 3));
			dot[select_line].setStrokeWidth(UICalculator.getRatioWidth(
					activity, 4));
		}

		for (int series = 0; series < data_size; series++) {
			float last_x, last_y, temp_x, temp_y;
			last_x = last_y = temp_x = temp_y = 0;

			last_y = ycolumn[4];
			int DataCount = mProfitLoss.size();
			if (mProfitLoss.size() > 12) {
				DataCount = 12;
			}

			int columnlen = xcolumn.length;
			if (columnlen >= DataCount) {
				columnlen = DataCount;
			}

			// Column i shows list entry columnlen - i - 1, so entry 0 lands in the rightmost drawn
			// column and later entries go further left.
			for (int i = 0; i < DataCount; i++) {

				// This return ends the whole method, so no later series is drawn either.
				if (series >= mProfitLoss.get(columnlen - i - 1).data.length) {
					return;
				}

				if (mProfitLoss.get(columnlen - i - 1).data[series] != null) {
					String temp = mProfitLoss.get(columnlen - i - 1).data[series]
							.replaceAll(",", "");

					if ("".equals(temp)) {
						temp = "0";
					}
					float data = Float.parseFloat(temp);
					// Linear map from [min, max] to [bottom, top]. With min 0, max 100, bottom 200
					// and top 20, a value of 25 gives 200 - 0.25 * 180 = 155. If max equals min
					// the point sits on the bottom level.
					temp_y = ycolumn[ycolumn.length - 1]
							- (yvalue[0] == yvalue[yvalue.length - 1] ? 0
									: (data - yvalue[yvalue.length - 1]) / (yvalue[0] - yvalue[yvalue.length - 1]))
							* (ycolumn[ycolumn.length - 1] - ycolumn[0]);
					canvas.drawCircle(xcolumn[i] + columnWidth / 2, temp_y, 4,
							dot[series]);

					// A segment is drawn only when the previous column's entry also has a value
					// for this series; last_y still holds that point's y.
					if (i > 0) {
						last_x = xcolumn[i - 1];
						temp_x = xcolumn[i];
						if (mProfitLoss.get(columnlen - i).data[series] != null) {
							canvas.drawLine(last_x + columnWidth / 2, last_y,
									temp_x + columnWidth / 2, temp_y,
									line[series]);
						}
					}

					last_y = temp_y;
				}
			}
		}

	}

	private void drawText(Canvas canvas) {

		int textSize = (int) UICalculator.getRatioWidth(activity, 12);
		Paint txtpaint = new Paint();
		txtpaint.setColor(0xFFe1e1e1);
		txtpaint.setTextSize(textSize);

		float padding = (int) UICalculator.getRatioWidth(activity, 10);

		txtpaint.setTextSize((int) UICalculator.getRatioWidth(activity, 10));
		txtpaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < ycolumn.length; i++) {

			// Below 10000 the label keeps one decimal, truncated: 12.37 becomes 12.3.
			if (yvalue[0] < 10000) {
				float tempY = ((int) (yvalue[i] * 10)) / 10f;

				String yName = String.valueOf(tempY);

				// The font is shrunk to fit the left padding less 20 pixels and the height of one
				// level gap.
				int maxWidth = (int) paddingRLWidth - 10 - 10;
				float txtSize = DrawTextUtility.calculateSize(yName, txtpaint,
						maxWidth, (int) (ycolumn[1] - ycolumn[0]), padding);
				txtpaint.setTextSize(txtSize);

				canvas.drawText(String.valueOf(tempY), paddingRLWidth - 10,
						ycolumn[i], txtpaint);
			} else {
				// Larger values are shown in units of ten thousand with one decimal: 123456 gives
				// 123456 / 1000 = 123, then 12.3.
				float tempY = ((int) yvalue[i] / 1000) / 10f;

				String yName = String.valueOf(tempY) + "萬";
				int maxWidth = (int) paddingRLWidth - 10 - 10;
				float txtSize = DrawTextUtility.calculateSize(yName, txtpaint,
						maxWidth, (int) (ycolumn[1] - ycolumn[0]), padding);
				txtpaint.setTextSize(txtSize);

				canvas.drawText(String.valueOf(tempY) + "萬", paddingRLWidth - 10,
						ycolumn[i], txtpaint);
			}
		}

		// The unit text sits at the bottom left, in line with the period labels.
		txtpaint.setTextSize(padding);
		canvas.drawText(unit, paddingRLWidth - 10, (ScrHeight - ((int) padding
				/ 2) + 10), txtpaint);

		padding = (int) UICalculator.getRatioWidth(activity, 10);
		// x軸
		int monthLen = (month.length + 1) / 2;
		if (monthLen > 6) {
			monthLen = 6;
		}

		txtpaint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < monthLen; i++) {
			canvas.drawText(month[i * 2], xcolumn[i * 2]
					+ (columnWidth - padding) / 2 - 10, ScrHeight - ((int) padding / 2) + 10,
					txtpaint);
		}
	}

	private void init() {

		// 關閉硬體加速
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// The view height is a third of the screen less twice the 14-unit ratio width; all later
		// sizes derive from it.
		ScrHeight = ((int) UICalculator.getHeight(activity) / 3)
				- ((int) UICalculator.getRatioWidth(activity, 14) * 2);
		ScrWidth = (int) (UICalculator.getWidth(activity));

		paddingRLWidth = (int) UICalculator.getRatioWidth(activity, 10) * 4;

		// title高度
		paddingTDHeight = (int) UICalculator.getRatioWidth(activity, 12) + 6;

		// 圖大小
		picHeight = ScrHeight - paddingTDHeight;
		picWidth = ScrWidth - paddingRLWidth * 2;
		// 有幾個column
		columnNumber = 12;
		columnMargin = 3;

		// column 寬度
		columnWidth = (picWidth / 12) - columnMargin;

		xcolumn = new float[columnNumber];
		for (int i = 0; i < columnNumber; i++) {

			if (i == 0) {
				xcolumn[0] = paddingRLWidth;
			} else {
				xcolumn[i] = xcolumn[i - 1] + columnWidth + columnMargin;
			}
		}

		// 橫軸
		float margin = (picHeight - (int) UICalculator.getRatioWidth(activity,
				10)) / 4;
		margin /= 1.04;

		for (int i = 0; i < ycolumn.length; i++) {
			// set内容前離頂部高度

			if (i == 0) {
				// Every level is offset by the 10-unit inset plus 1.04 percent of the plot height,
				// so level i sits at that offset plus i gaps.
				ycolumn[i] = (float) (0 + (int) UICalculator.getRatioWidth(activity, 10)
						+ picHeight * 0.0104);
			} else {
				ycolumn[i] = (float) (0 + (margin * i)
						+ (int) UICalculator.getRatioWidth(activity, 10)
						+ picHeight * 0.0104);
			}
		}

	}

	/**
	 * The column index is the touch x past the first column divided by one column pitch: with
	 * 27-pixel columns and 3-pixel gaps, x = 95 gives 95 / 30 = 3.
	 */
	public int checkSelectItem(MotionEvent event) {
		float x = event.getX() - xcolumn[0];

		int tmp = select_item;

		if (mProfitLoss == null) {
			return -1;
		}

		select_item = (int) (x / (columnWidth + columnMargin));

		int colum_len = xcolumn.length;
		if (colum_len >= mProfitLoss.size()) {
			colum_len = mProfitLoss.size();
		}

		// A touch left of the first column or past the last data column keeps the previous
		// selection.
		if (x <= 0 || select_item > colum_len) {
			select_item = tmp;
		}
		return select_item;
	}

	public int getSelectItem() {
		return select_item;
	}

	public void setSelectItem(int select_item) {
		this.select_item = select_item;
	}

	public void setSelect_line(int select_line) {
		this.select_line = select_line;
	}

	/**
	 * A null list is ignored, so earlier data stays drawn.
	 */
	public void setdata(ArrayList<NativeProfitLossItem> data, int[] line_color,
			boolean isPercent, String unit) {

		if (data == null) {
			return;
		}

		this.isPercent = isPercent;
		this.unit = unit;
		if (line_color != null) {
			item_color = line_color.clone();
		}
		// 實際資料 不用反之
		mProfitLoss = (ArrayList<NativeProfitLossItem>) data.clone();

		// At most twelve periods are used; month[i] is built from entry month.length - i - 1, the
		// same reversed order the lines are drawn in.
		if (data.size() > 12) {
			month = new String[12];
		} else {
			month = new String[data.size()];
		}

		for (int i = 0; i < month.length; i++) {
			// The label is the text from index 2 on, a dash, then the first character.
			String tmp_month = data.get(month.length - i - 1).quarter;
			String month_value = tmp_month.substring(2) + "-"
					+ tmp_month.substring(0, 1);
			month[i] = month_value;
		}

		int P_count = month.length;

		// The series count is the colour count, lowered to the first entry's data length when that
		// is shorter.
		data_size = item_color.length;
		if (!data.isEmpty() && item_color.length > data.get(0).data.length) {
			data_size = data.get(0).data.length;
		}

		// Both bounds start at 0, so the axis always includes zero; blank values are skipped for
		// the maximum and read as 0 for the minimum.
		float max_value = 0;
		float min_value = 0;

		for (int i = 0; i < P_count; i++) {

			for (int j = 0; j < data_size; j++) {

				if (j < data.get(i).data.length && data.get(i).data[j] != null) {

					String temp = data.get(i).data[j].replaceAll(",", "");

					if (!"".equals(temp)) {
						if (max_value < Float.parseFloat(temp)) {

							max_value = Float.parseFloat(temp);

						}
					}
				}
			}
		}

		for (int i = 0; i < P_count; i++) {

			for (int j = 0; j < data_size; j++) {

				if (j < data.get(i).data.length && data.get(i).data[j] != null) {

					String temp = data.get(i).data[j].replaceAll(",", "");

					if ("".equals(temp)) {
						temp = "0";
					}

					if (min_value > Float.parseFloat(temp)) {

						min_value = Float.parseFloat(temp);

					}
				}
			}
		}

		// The five levels are evenly spaced from max down to min: max 100 and min -20 give a step
		// of 30 and values 100, 70, 40, 10, -20.
		yvalue[0] = max_value;
		yvalue[4] = min_value;
		float inv_margin = (yvalue[0] - yvalue[4]) / 4;
		yvalue[3] = yvalue[4] + inv_margin * 1;
		yvalue[2] = yvalue[4] + inv_margin * 2;
		yvalue[1] = yvalue[4] + inv_margin * 3;

		return;
	}

	/**
	 * Before setdata only the column backgrounds are drawn; the lines go over the axis text.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		drawBackground(canvas);
		// 沒資料不畫
		if (mProfitLoss == null) {
			return;
		}
		drawText(canvas);
		drawLine(canvas);
	}


}
