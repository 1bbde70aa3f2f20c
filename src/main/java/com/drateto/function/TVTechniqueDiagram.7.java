package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechniqueDiagramSelectOption;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener{

	private static int digit = 0;

	private STKItem mItemData;
	
	private RelativeLayout frame_tech_diagram = null;

	private ChartView chart_main = null;
	private ChartView chart_main_composite = null;

	private int[] statusChartSub = { 2, 0, 0 };
	private boolean[] showChartSub = { false, false, false };
	private ChartView[] chartSub = { null, null, null };

	private static TechFormula layerMain = null;
	private static TechFormula layerMainPoint = null;
	private TechFormula[] layerSub = {null, null, null};

	private ChartView chart_full = null;

	private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);

	private TradeData data = null;
	private EventHandler eventHandler = new EventHandler();
	
	private int mWindowState = -1;
	private ViewGroup pnl_chart_main_value = null;

	private boolean isFraction = false;

	int[] chartSubValuePanelIds = { R.id.pnl_chart_sub1_value, R.id.pnl_chart_sub2_value, R.id.pnl_chart_sub3_value };

	@Override
	public void onExtendValueScale(int extendvalue) {

	}

	public void parseGetChart2(String kind, FrequencyType type, TradeData data,
			byte[] d) {
		final String HEAD_TYPE = String.valueOf((char) 0x02);
		final String TAIL_TYPE = String.valueOf((char) 0x03);
		final String SPLITKEY = "=";
		final String SPLITLINE = "\n";
		final SimpleDateFormat dateFormat;

		d = CommonUtility.copyByteArray(d);
		String temp = Utility.readString(d);
		String[] field = null;
		String[] item = null;
		String[] line = null;
		String[] colmn;
		long date = 0;
		String subTmp = "";
		float price[] = new float[4];
		long vol = 0;
		// Minute-based frequencies carry a time of day, so their dates have 12 digits
		// (yyyyMMddHHmm). All others have only 8 digits (yyyyMMdd).
		if (type.frequencyCode == FrequencyType.PARAM_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_FIVE_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_FIFTEEN_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_THIRTY_MINUTE
				|| type.frequencyCode == FrequencyType.PARAM_SIXTY_MINUTE)
			dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		else
			dateFormat = new SimpleDateFormat("yyyyMMdd");
		if (temp.length() > 0) {
			// The payload is split into records ending with 0x03; each record holds fields that
			// start with 0x02, in the form key=value.
			field = temp.split(TAIL_TYPE);
			for (int i = 0; i < field.length; i++) {
				item = field[i].split(HEAD_TYPE);
				for (int j = 0; j < item.length; j++) {
					subTmp = item[j];
					String[] params = subTmp.split(SPLITKEY);
					if (params[0].equalsIgnoreCase("S")) {
						String param = params[1];
					} else if (params[0].equalsIgnoreCase("T")) {

					} else if (params[0].equalsIgnoreCase("C")) {
						String param = params[1];
					}

					else if (params[0].equalsIgnoreCase("D")) {
						// A "D" field with nothing after "=" is ignored, and so is a field with no
						// "=" at all.
						if(params.length > 1){
							int tempDigit = 0;
							line = params[1].split(SPLITLINE);
							for(int k = 0 ; k < line.length ; k++){
								colmn = line[k].split(",");
								// Columns 1..4 are the four prices; each is stripped of trailing
								// zeros after the point, so "12.3400" counts 2 decimals. A price
								// with no point resets the count to 0 rather than keeping the
								// maximum, so the result depends on column order: "1.25" then "3"
								// gives 0.
								for(int o = 1 ; o < 5 ; o++){
									String str = colmn[o];
									// strip trailing zeros of the decimal part
									while(str.contains(".") && str.endsWith("0")){
										str = str.substring(0, str.length()-1);
									}
									if(str.contains(".")){
										tempDigit = Math.max(tempDigit, str.length()-str.indexOf(".")-1);
									}else{
										tempDigit = 0;
									}
								}
							}
							// The digit count is static, so it is shared by every instance and is
							// overwritten by the last "D" block parsed.
							digit = tempDigit;
							// The second pass does the actual parsing; the first pass had to
							// finish first so the digit count is known before any row is added.
							for (int k = 0; k < line.length; k++) {
								try {
									colmn = line[k].split(",");
									// Each row is date, four prices, volume. Rows with fewer than
									// six columns or bad numbers throw and are skipped by the
									// catch, but the first pass above has no catch, so a short row
									// there aborts the whole parse.
									date = Long.parseLong(colmn[0]);
									price[0] = Float.parseFloat(colmn[1]);
									price[1] = Float.parseFloat(colmn[2]);
									price[2] = Float.parseFloat(colmn[3]);
									price[3] = Float.parseFloat(colmn[4]);
									// Volume may arrive with a decimal point; it is truncated
									// toward zero, so "1234.9" is stored as 1234.
									if (colmn[5].indexOf(".") > -1)
										vol = (long) Float
												.parseFloat(colmn[5]);
									else
										vol = Long.parseLong(colmn[5]);

									if (kind != null) {
										kind.equals("ZZ");
									}

									// The columns are read in the order price[0], price[1],
									// price[2], price[3], but they are passed in the order
									// price[0], price[3], price[1], price[2]. A reordering of the
									// columns must keep this mapping.
									data.add(date, price[0],
											price[3], price[1], price[2],
											vol);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// This runs once per row, even for rows that failed to parse.
								// layerMainPoint and layerMain must be non-null before any "D"
								// data arrives.
								data.setDigitShown(TVTechniqueDiagram.digit);
								layerMainPoint.setDigitShown(TVTechniqueDiagram.digit);
								layerMain.setDigitShown(TVTechniqueDiagram.digit);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void pushStock(STKItem itemData, STKItem item) {
		mItemData = itemData;
		eventHandler.sendMessage(eventHandler.obtainMessage(100004, itemData));
	}

	public void reflashAllChart() {
		try {
			chart_main.invalidate();
			chart_main_composite.invalidate();
			if (chart_full != null) {
				chart_full.invalidate();
			}
			for (ChartView chartView : chartSub) {
				chartView.invalidate();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void refreshData() {

		Bundle b = bundle;

		// For full-screen mode, the requested orientation selects message 6 for landscape or
		// message 7 otherwise, before the stock is reloaded.
		if (b.getBoolean("Full")) {
			int tabStatus = activity
					.getRequestedOrientation();
			if (tabStatus == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				eventHandler.sendEmptyMessage(6);
			} else {
				eventHandler.sendEmptyMessage(7);
			}
		}

		loadStock();
	}

	public void refreshValueBar() {
		frame_tech_diagram.invalidate();
		reflashAllChart();
		TimeScale mainTimeScale = this.chart_main.getTimeScale();

		pnl_chart_main_value = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_main_value);
		int i = 0;
		// The main value panel holds pairs of children: a TextView at 2*i and an arrow ImageView
		// at 2*i+1. It has room for six values, so there are 12 children.
		for (; i < layerMainPoint.getAdvCount(); i++) {

			int valueColorIndex = layerMainPoint.getColorIndex(i);

			int value_color = Render.getColor(valueColorIndex);

			String value = this.layerMainPoint.getAdvValue(i, mainTimeScale);
			int value_tend = this.layerMainPoint.getAdvTend(i, mainTimeScale);

			TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);

			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);

			t.setText(value);
			t.setTextColor(value_color);
			t.setVisibility(View.VISIBLE);
			// A trend of 1 picks the first icon for this colour and -1 picks the second. Any other
			// value clears the arrow.
			if (value_tend == 1) {
				iv.setImageResource(valueIconIds[valueColorIndex][0]);
			} else if (value_tend == -1) {
				iv.setImageResource(valueIconIds[valueColorIndex][1]);
			} else {
				iv.setImageDrawable(null);
			}
			iv.setVisibility(View.VISIBLE);

		}
		// Leftover slots up to the fixed six are hidden, so indicators from a previous formula do
		// not linger.
		for (; i < 6; i++) {
			TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);
			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);
			t.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}

		for (int chartIndex = 0; chartIndex < layerSub.length; chartIndex++) {

			// A status of 0 means the sub chart is off, and its panel is left untouched. A
			// non-zero status requires layerSub at that index to be set.
			if (statusChartSub[chartIndex] != 0) {
				ViewGroup pnl_chart_main_value = (ViewGroup) frame_tech_diagram.findViewById(chartSubValuePanelIds[chartIndex]);

				TechFormula layer = this.layerSub[chartIndex];

				for (i = 0; i < layer.getAdvCount(); i++) {

					int valueColorIndex = layer.getColorIndex(i);

					int value_color = Render.getColor(valueColorIndex);

					String value = layer.getAdvValue(i, mainTimeScale);
					int value_tend = layer.getAdvTend(i, mainTimeScale);

					TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);

					ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);

					t.setText(value);
					t.setTextColor(value_color);
					t.setVisibility(View.VISIBLE);
					if (value_tend == 1) {
						iv.setImageResource(valueIconIds[valueColorIndex][0]);
					} else if (value_tend == -1) {
						iv.setImageResource(valueIconIds[valueColorIndex][1]);
					} else {
						iv.setImageDrawable(null);
					}
					iv.setVisibility(View.VISIBLE);
				}
				for (; i < 6; i++) {
					TextView t = (TextView) pnl_chart_main_value.getChildAt(i * 2);
					ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(i * 2 + 1);
					t.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void updateChange(EnumSet.ObserverType observerType, Bundle bundleKey, Bundle data) {
		if (observerType == EnumSet.ObserverType.WINDOW_CHANGE) {
			int sBeforeStatus = bundleKey.getInt("BEFORE_STATUS");
			int sAfterStatus = bundleKey.getInt("AFTER_STATUS");

			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = sBeforeStatus;
			msg.arg2 = sAfterStatus;
			mWindowState = sAfterStatus;
			// The handler is notified only when the window state really changed. mWindowState is
			// recorded in either case.
			if (msg.arg1 != msg.arg2) {
				eventHandler.sendMessage(msg);
			}
		} else if (observerType == EnumSet.ObserverType.STOCK_CHANGE) {
			mItemData = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			eventHandler.sendEmptyMessage(2);
		} else if (observerType == EnumSet.ObserverType.STOCK_PUSH) {
			mItemData = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			eventHandler.sendMessage(eventHandler.obtainMessage(100004, mItemData));
		} else if (observerType == EnumSet.ObserverType.WINDOW_TOUCH) {
			eventHandler.sendMessage(eventHandler.obtainMessage(3, data));
		}
	}

	public void onSubChartChange() {
		TimeScale main_timeScale = this.chart_main.getTimeScale();

		int lastIndex = this.data.length() - 1;

		boolean needMove = false;

		// The chart follows new data only if the visible window already ends within two bars of
		// the last index, so a user scrolled back in history is not moved.
		if (lastIndex < (main_timeScale.indexEnd + 2)) {
			needMove = true;
		}

		if (chart_full != null) {
			this.chart_full.onDataChange(this.data, lastIndex);
		}
		this.chart_main.onDataChange(this.data, lastIndex);

		// Every visible chart is given the widest value scale so the sub charts line up with the
		// main chart horizontally.
		int minWidthValueScale = 0;
		minWidthValueScale = chart_main.measureWidthValueScale();
		for (int i = 0; i < 3; i++) {
			if (statusChartSub[i] != 0) {
				if (chartSub[i] != null) {
					chartSub[i].onDataChange(this.data, lastIndex);
					if (showChartSub[i])
						minWidthValueScale = Math
								.max(minWidthValueScale,
										chartSub[i].measureWidthValueScale());
				}
			}
		}

		this.chart_main.setWidthValueScale(minWidthValueScale);

		for (int i = 0; i < 3; i++) {
			if (statusChartSub[i] != 0) {
				if (chartSub[i] != null) {
					chartSub[i].setWidthValueScale(minWidthValueScale);
				}
			}
		}

		// The sub charts copy the main chart's time scale after the move, so all charts stay
		// scrolled together.
		if (needMove) {
			chart_main.moveTo(lastIndex);
			main_timeScale = this.chart_main.getTimeScale();
			for (int i = 0; i < 3; i++) {
				if (statusChartSub[i] != 0) {
					if (chartSub[i] != null) {
						chartSub[i].setTimeScale(main_timeScale);
					}
				}
			}
		}

		updatePanelData();
	}

	/**
	 * Green is used when the bar closes below its open, red when it closes above, and yellow when
	 * they are equal.
	 */
	private int getColor(double open, double close) {
		if (open > close) {
			return 0xff00ff00;
		} else if (open < close) {
			return 0xffff0000;
		} else {
			return 0xffffff00;
		}
	}

	@Override
	public void setSTKItem(STKItem item) {
		this.mItemData = item;
		isFraction = CommonUtility.isShowFraction(activity, item);
		com.drateto.finance.chart.Utility.setUtilityFraction(isFraction, item);
	}
	
	private void getViewError(String msg) {
	}
	
	class FrequencyType {

		private static final byte PARAM_MINUTE = 0x00;
		private static final byte PARAM_FIVE_MINUTE = 0x04;
		private static final byte PARAM_FIFTEEN_MINUTE = 0x05;
		private static final byte PARAM_THIRTY_MINUTE = 0x06;
		private static final byte PARAM_SIXTY_MINUTE = 0x07;
		private static final byte PARAM_DAY = 0x01;
		private static final byte PARAM_MONTH = 0x02;
		private static final byte PARAM_YEAR = 0x03;
		private final static String REVERT_NEED_STRING = "Y";
		private final static String REVERT_NEED_NOT_STRING = "N";

		// 舊K線代碼
		private final static int TYPE_ORIGIN_MINUTE = 0;
		private final static int TYPE_ORIGIN_MINUTE_FIVE = 1;
		private final static int TYPE_ORIGIN_QUARTER = 2;
		private final static int TYPE_ORIGIN_HALF = 3;
		private final static int TYPE_ORIGIN_HOUR = 4;
		private final static int TYPE_ORIGIN_DAY = 5;
		private final static int TYPE_ORIGIN_WEEK = 6;
		private final static int TYPE_ORIGIN_MONTH = 7;
		private final static int TYPE_REVERT_DAY = 8; // 還原日線
		private final static int TYPE_REVERT_WEEK = 9; // 還原周線
		private final static int TYPE_REVERT_MONTH = 10; // 還原月線

		private ChartData.Frequency frequency = ChartData.Frequency.Minute;
		private String name = null;
		int frequencyCode = 0;
		private String symbolOld = null;
		private String symbol = null;
		private int type = 0;
		private String needRevert = REVERT_NEED_NOT_STRING;

		/**
		 * 設定該週期的相關參數
		 * 
		 * @param type
		 *            週期參數
		 * @return 是否有找到對應的設定
		 */
		public boolean setType(int type) {
			// Every field is reset first, so an unknown type leaves an empty symbol and name and a
			// null frequency, and the method returns false.
			symbol = "";
			name = "";
			this.frequency = null;

			this.type = type;

			boolean found = true;
			switch (type) {
			case TYPE_ORIGIN_MINUTE:
				symbolOld = "A";
				symbol = "N1";
				name = chartMessageProp.getProperty("TIME_MINUTE");
				this.frequency = ChartData.Frequency.Minute;
				frequencyCode = PARAM_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_MINUTE_FIVE:
				symbolOld = "3";
				symbol = "N5";
				name = chartMessageProp.getProperty("TIME_FIVE_MINUTE");
				this.frequency = ChartData.Frequency.FiveMinute;
				frequencyCode = PARAM_FIVE_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_QUARTER:
				symbolOld = "8";
				symbol = "N15";
				name = chartMessageProp.getProperty("TIME_QUARTER");
				this.frequency = ChartData.Frequency.QuarterHour;
				frequencyCode = PARAM_FIFTEEN_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_HALF:
				symbolOld = "9";
				symbol = "N30";
				name = chartMessageProp.getProperty("TIME_HALF_HOUR");
				this.frequency = ChartData.Frequency.HalfHour;
				frequencyCode = PARAM_THIRTY_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_HOUR:
				symbolOld = "4";
				symbol = "N60";
				name = chartMessageProp.getProperty("TIME_HOUR");
				this.frequency = ChartData.Frequency.Hour;
				frequencyCode = PARAM_SIXTY_MINUTE;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_DAY:
				symbolOld = "5";
				symbol = "D";
				name = chartMessageProp.getProperty("TIME_DAY_COMPOSITE");
				this.frequency = ChartData.Frequency.Day;
				frequencyCode = PARAM_DAY;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_WEEK:
				symbolOld = "6";
				symbol = "W";
				name = chartMessageProp.getProperty("TIME_WEEK_COMPOSITE");
				this.frequency = ChartData.Frequency.Week;
				// Week uses PARAM_MONTH and Month uses PARAM_YEAR as their codes. This mapping
				// differs from the constant names, so parseGetChart2 formats both with yyyyMMdd.
				frequencyCode = PARAM_MONTH;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			case TYPE_ORIGIN_MONTH:
				symbolOld = "7";
				symbol = "M";
				name = chartMessageProp.getProperty("TIME_MONTH_COMPOSITE");
				this.frequency = ChartData.Frequency.Month;
				frequencyCode = PARAM_YEAR;
				needRevert = REVERT_NEED_NOT_STRING;
				break;
			// The revert types set no symbolOld, so it keeps whatever value the previous type left
			// in it.
			case TYPE_REVERT_DAY:
				symbol = "D";
				name = chartMessageProp.getProperty("TIME_REVERT_DAY");
				this.frequency = ChartData.Frequency.Day;
				frequencyCode = PARAM_DAY;
				needRevert = REVERT_NEED_STRING;
				break;
			case TYPE_REVERT_WEEK:
				symbol = "W";
				name = chartMessageProp.getProperty("TIME_REVERT_WEEK");
				this.frequency = ChartData.Frequency.Week;
				frequencyCode = PARAM_MONTH;
				needRevert = REVERT_NEED_STRING;
				break;
			case TYPE_REVERT_MONTH:
				symbol = "M";
				name = chartMessageProp.getProperty("TIME_REVERT_MONTH");
				this.frequency = ChartData.Frequency.Month;
				frequencyCode = PARAM_YEAR;
				needRevert = REVERT_NEED_STRING;
				break;
			default:
				found = false;
				break;
			}

			// The frequency label on the main chart is updated on every call, including with an
			// empty name when the type is unknown.
			setMainChartFrequencyText(name);
			return found;
		}

		private FrequencyType() {
			setType(TYPE_ORIGIN_DAY);
		}

		private FrequencyType(int type) {
			setType(type);
		}
	}
	
	private class FrequencyOption implements TechniqueDiagramSelectOption.Option {

		public int id;
		public String name;

		public FrequencyOption(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
	}
	
}
