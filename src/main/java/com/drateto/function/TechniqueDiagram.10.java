package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.IObserver;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.td.TechniqueDiagramLayerParam;
import com.drateto.function.td.TechniqueDiagramSelectOption;
import com.drateto.variable.object.CommonInfo;
import java.util.Properties;

/**
 * 技術線圖
 *
 */
public class TechniqueDiagram extends
	SlidingActionBarFragment implements
	IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {

	public class FrequencyType {
		private final static String REVERT_NEED_NOT_STRING = "N";
		private final static String REVERT_NEED_STRING = "Y";
		private final static byte PARAM_MINUTE = 0;
		private final static byte PARAM_FIVE_MINUTE = 4;
		private final static byte PARAM_FIFTEEN_MINUTE = 5;
		private final static byte PARAM_THIRTY_MINUTE = 6;
		private final static byte PARAM_SIXTY_MINUTE = 7;
		private final static byte PARAM_DAY = 1;
		private final static byte PARAM_MONTH = 2;
		private final static byte PARAM_YEAR = 3;

		public final static int TYPE_ORIGIN_MINUTE = 0;
		public final static int TYPE_ORIGIN_MINUTE_FIVE = 1;
		public final static int TYPE_ORIGIN_QUARTER = 2;
		public final static int TYPE_ORIGIN_HALF = 3;
		public final static int TYPE_ORIGIN_HOUR = 4;
		public final static int TYPE_ORIGIN_DAY = 5;
		public final static int TYPE_ORIGIN_WEEK = 6;
		public final static int TYPE_ORIGIN_MONTH = 7;
		public final static int TYPE_REVERT_DAY = 8;
		public final static int TYPE_REVERT_WEEK = 9;
		public final static int TYPE_REVERT_MONTH = 10;

		private ChartData.Frequency frequency = ChartData.Frequency.Minute;
		private int type = TYPE_ORIGIN_MINUTE;
		private String name = null;
		/**
		 * Holds one of the PARAM_* codes, or the literal 2 or 3 for week and month; it is also
		 * joined with "_" and sid to build the key handed to the layer parameter popup, so
		 * changing a code changes that key.
		 */
		int frequencyCode = 0 ;
		private String symbolOld = null;
		private String symbol = null;
		private String symbolRDX = null;
		private String needRevert = REVERT_NEED_NOT_STRING;

		/**
		 * Resets symbol, symbolRDX, name and frequency before the switch, so an unknown type
		 * leaves them empty or null, returns false and still pushes the empty name to the main
		 * chart label.
		 */
		public boolean setType(int type) {
			boolean result = true;
			symbol = "";
			symbolRDX = "";
			name = "";
			frequency = null;
			this.type = type;

			switch (type) {
				case TYPE_ORIGIN_MINUTE:
					this.symbolOld = "A";
					this.symbol = "N1";
					this.symbolRDX = "1";
					this.name = chartMessageProp.getProperty("TIME_MINUTE");
					frequency = ChartData.Frequency.Minute;
					frequencyCode = PARAM_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_MINUTE_FIVE:
					this.symbolOld = "3";
					this.symbol = "N5";
					this.symbolRDX = "2";
					this.name = chartMessageProp.getProperty("TIME_FIVE_MINUTE");
					frequency = ChartData.Frequency.FiveMinute;
					frequencyCode = PARAM_FIVE_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_QUARTER:
					this.symbolOld = "8";
					this.symbol = "N15";
					this.symbolRDX = "3";
					this.name = chartMessageProp.getProperty("TIME_QUARTER");
					frequency = ChartData.Frequency.QuarterHour;
					frequencyCode = PARAM_FIFTEEN_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_HALF:
					this.symbolOld = "9";
					this.symbol = "N30";
					this.symbolRDX = "4";
					this.name = chartMessageProp.getProperty("TIME_HALF_HOUR");
					frequency = ChartData.Frequency.HalfHour;
					frequencyCode = PARAM_THIRTY_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_HOUR:
					this.symbolOld = "4";
					this.symbol = "N60";
					this.symbolRDX = "5";
					this.name = chartMessageProp.getProperty("TIME_HOUR");
					frequency = ChartData.Frequency.Hour;
					frequencyCode = PARAM_SIXTY_MINUTE;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_DAY:
					this.symbolOld = "5";
					this.symbol = "D";
					this.symbolRDX = "6";
					this.name = chartMessageProp.getProperty("TIME_DAY_COMPOSITE");
					frequency = ChartData.Frequency.Day;
					frequencyCode = PARAM_DAY;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_WEEK:
					this.symbolOld = "6";
					this.symbol = "W";
					this.symbolRDX = "7";
					this.name = chartMessageProp.getProperty("TIME_WEEK_COMPOSITE");
					frequency = ChartData.Frequency.Week;
					frequencyCode = 2;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				case TYPE_ORIGIN_MONTH:
					this.symbolOld = "7";
					this.symbol = "M";
					this.symbolRDX = "8";
					this.name = chartMessageProp.getProperty("TIME_MONTH_COMPOSITE");
					frequency = ChartData.Frequency.Month;
					frequencyCode = 3;
					needRevert = REVERT_NEED_NOT_STRING;
					break;
				// Revert types leave symbolOld as it was from the previous type and mark
				// needRevert "Y"; their symbolRDX differs from the plain day, week and month codes
				// only by the trailing "X".
				case TYPE_REVERT_DAY:
					this.symbol = "D";
					this.symbolRDX = "6X";
					this.name = chartMessageProp.getProperty("TIME_REVERT_DAY");
					frequency = ChartData.Frequency.Day;
					frequencyCode = PARAM_DAY;
					needRevert = REVERT_NEED_STRING;
					break;
				case TYPE_REVERT_WEEK:
					this.symbol = "W";
					this.symbolRDX = "7X";
					this.name = chartMessageProp.getProperty("TIME_REVERT_WEEK");
					frequency = ChartData.Frequency.Week;
					frequencyCode = 2;
					needRevert = REVERT_NEED_STRING;
					break;
				case TYPE_REVERT_MONTH:
					this.symbol = "M";
					this.symbolRDX = "8X";
					this.name = chartMessageProp.getProperty("TIME_REVERT_MONTH");
					frequency = ChartData.Frequency.Month;
					frequencyCode = 3;
					needRevert = REVERT_NEED_STRING;
					break;
				default:
					result = false;
			}
			// Runs on every call, including the constructors, so the enclosing fragment's chart
			// label and chartMessageProp must already exist when a FrequencyType is built.
			setMainChartFrequencyText(name);
			return result;
		}

		/**
		 * Defaults to the composite day frequency.
		 */
		private FrequencyType() {
			this.setType(TYPE_ORIGIN_DAY);
		}

		private FrequencyType(int type) {
			this.setType(type);
		}
	}

	private class ChartEventListener implements
		OnTouchListenerImp1.OnTouchEventListener {
		/**
		 * Starts at -1 for no drag in progress.
		 */
		private int indexStartDrag = -1;
		long lastEventTime = 0;
		long gestureStartTime = 0;

		@Override
		public boolean onClick(View v, float x, float y) {
			// Any tap restarts the loop handler's timer before it is handled.
			loopHandler.resetTime();

			if (v.getId() == R.id.pnl_header) {
				// 點擊公告區
				lst_stock_visibility = !(lst_stock_visibility);
				frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(
					lst_stock_visibility ? View.VISIBLE : View.GONE);
				v.setSelected(lst_stock_visibility);
				return true;
			} else if (v.getId() == R.id.chart_main || v.getId() == R.id.chart_sub1 || v.getId() == R.id.chart_sub2 || v.getId() == R.id.chart_sub3) {
				// 在圖的範圍內。
				if (tdisComposite) {
					// 複合介面
					if (v.getId() == R.id.chart_sub1) {
						// 點擊 副圖一
						if (state_pnl_top == 3) {
							// Taps on the value scale strip at the right edge are ignored for
							// point selection.
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main
								.calculateDataIndex(x, y);
								// calculateDataIndex returns -1 when no data point lies under the
								// tap.
								if (index != -1) {
									setSelect(index);
								}
							}
						} else {
							byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub1);
							// getNextSubLayer returns -1 when there is no next layer; the sub
							// chart then keeps its current one.
							if (mNextSubLayer != -1) {
								mSetupInfo.chart_sub1 = mNextSubLayer;
								doActionChartSub(0, mSetupInfo.chart_sub1);
								// The composite view reloads data after a layer change, while the
								// single view below only refreshes the value bar.
								doDataInit();
							}
						}
					} else if (v.getId() == R.id.chart_sub2) {
						// 點擊 副圖二
						if (state_pnl_top == 3) {
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main
								.calculateDataIndex(x, y);
								if (index != -1) {
									setSelect(index);
								}
							}
						} else {
							byte mNextSubLayer = mSetupInfo
								.getNextSubLayer(mSetupInfo.chart_sub2);
							if (mNextSubLayer != -1) {
								mSetupInfo.chart_sub2 = mNextSubLayer;
								doActionChartSub(1, mSetupInfo.chart_sub2);
								doDataInit();
							}
						}
					} else if (v.getId() == R.id.chart_sub3) {
						// 點擊 副圖三
						byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub3);
						if (mNextSubLayer != -1) {
							mSetupInfo.chart_sub3 = mNextSubLayer;
							doActionChartSub(2, mSetupInfo.chart_sub3);
							doDataInit();
						}
					} else if (CommonInfo.showMode == 2	&& (mWindowState == 2) && (v.getId() == R.id.chart_main)) {
						// 正在看主圖
						if (state_pnl_top == 3) {
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main.calculateDataIndex(x, y);
								if (index != -1) {
									setSelect(index);
								}
							}
						} else {
							// Toggles the transparent frequency selector each time the main chart
							// is tapped outside selection mode.
							if (frequencySelectLayoutTransparent.getVisibility() == View.GONE) {
								frequencySelectLayoutTransparent.setVisibility(View.VISIBLE);
							} else {
								frequencySelectLayoutTransparent.setVisibility(View.GONE);
							}
						}
					} else if (CommonInfo.showMode == 2 && (mWindowState != 2) && (v.getId() == R.id.chart_main)) {
						if (state_pnl_top == 3) {
							if (x < v.getWidth() - chart_main.widthValueScale) {
								final int index = chart_main.calculateDataIndex(x, y);
								if (index != -1) {
									setSelect(index);
								}
							}
						}
						// This branch reports the tap as not consumed even after selecting a
						// point.
						return false;
					}
				} else {
					// 單圖介面
					if (x < v.getWidth() - chart_main.widthValueScale) {
						if (state_pnl_top == 3) {
							final int index = chart_main.calculateDataIndex(x, y);
							if (index != -1) {
								setSelect(index);
							}
						} else {
							if (v.getId() == R.id.chart_main) {
								// 點選「主圖 」區
								if (!tdisComposite) {
									// A tap on the main chart closes panel state 2, or opens it
									// only when the stock list is hidden or the screen is
									// portrait.
									if (state_pnl_top == 2) {
										state_pnl_top = 0;
										updatePanelData();
									} else if (!lst_stock_visibility || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
										state_pnl_top = 2;
										updatePanelData();
									}
								}
							} else if (v.getId() == R.id.chart_sub1) {
								// 點選「副圖一」區
								if (!tdisComposite) {
									byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub1);
									if (mNextSubLayer != -1) {
										mSetupInfo.chart_sub1 = mNextSubLayer;
										doActionChartSub(0, mSetupInfo.chart_sub1);
										refreshValueBar();
									}
								}
							} else if (v.getId() == R.id.chart_sub2) {
								// 點選「副圖二」區
								if (!tdisComposite) {
									byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub2);
									if (mNextSubLayer != -1) {
										mSetupInfo.chart_sub2 = mNextSubLayer;
										doActionChartSub(1, mSetupInfo.chart_sub2);
										refreshValueBar();
									}
								}
							} else if (v.getId() == R.id.chart_sub3) {
								// 點選 「副圖三」區
								if (!tdisComposite) {
									byte mNextSubLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub3);
									if (mNextSubLayer != -1) {
										mSetupInfo.chart_sub3 = mNextSubLayer;
										doActionChartSub(2, mSetupInfo.chart_sub3);
										refreshValueBar();
									}
								}
							}
						}

					} else {
						// A tap on the value scale strip opens the indicator parameter editor for
						// the chart that was tapped.
						if (!tdisComposite) {
							TechSetupInfo.Info selectLayout = null;
							Param formulaParam = null;
							TechniqueDiagramLayerParam param = null;
							int type = 0;
							int index = 0;

							if (v.getId() == R.id.chart_main) {
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_main_point);
								if (layerMainPoint != null) {
									formulaParam = layerMainPoint.getParam();
								}
								// Each chart passes its own type code, 6, 7, 8 or 10, to the
								// parameter panel.
								type = 6;
								index = 0;
							} else if (v.getId() == R.id.chart_sub1) {
								// statusChartSub holds the per-sub-chart status sent with the
								// panel; sub chart one starts at 2, the others at 0.
								index = statusChartSub[0];
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_sub1);
								if (layerSub[0] != null) {
									formulaParam = layerSub[0].getParam();
								}

								type = 7;
							} else if (v.getId() == R.id.chart_sub2) {
								index = statusChartSub[1];
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_sub2);
								if (layerSub[1] != null) {
									formulaParam = layerSub[1].getParam();
								}

								type = 8;
							} else if (v.getId() == R.id.chart_sub3) {
								index = statusChartSub[2];
								selectLayout = mSetupInfo.getInfo(mSetupInfo.chart_sub3);
								if (layerSub[2] != null) {
									formulaParam = layerSub[2].getParam();
								}
								type = 10;
							}

							if (selectLayout != null) {
								// With no formula on the layer, the panel opens with empty key
								// strings and no parameters; otherwise it gets a copy of the
								// parameters so edits don't touch the live formula until applied.
								if (formulaParam == null) {
									param = new TechniqueDiagramLayerParam(activity,
										TechniqueDiagram.this,
										type, index, selectLayout,
										mSetupInfo, "", "", null);
								} else {
									param = new TechniqueDiagramLayerParam(activity,
										TechniqueDiagram.this,
										type,
										index,
										selectLayout,
										mSetupInfo,
										formulaParam.getKEY(),
										frequency_type.frequencyCode
											+ "_" + sid,
										formulaParam.copy()
								);
								}

								// Describes the value scale strip of the tapped view; it is built
								// but not passed to either show call.
								Rect position = new Rect();
								position.top = 0;
								position.bottom = v.getHeight();
								position.right = v.getWidth();
								position.left = position.right
									- chart_main.getWidthValueScale();

								View pnl_popup = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
								// A layout with its own popup area shows the panel there;
								// otherwise it is centered over the tapped view at 90% of the
								// frame's size.
								if (pnl_popup != null) {
									param.showPanel(pnl_popup);
								} else {
									param.showCenter(v, (int) (frame_tech_diagram .getWidth() * 0.9),
											(int) (frame_tech_diagram .getHeight() * 0.9));
								}
							}
						}
					}
				}
			} else if (v.getId() == R.id.chart_full) {
				// 點選 cover large view
				int start = candlestickFull.getRangeStart();
				int end = candlestickFull.getRangeEnd();
				// Half the visible span of the full-range chart; subtracting it from the tapped
				// index moves the main chart so the tapped bar sits near the middle of the view,
				// e.g. range 100..160 gives space 30, so a tap on index 140 moves to 110.
				int space = (end - start) / 2;

				int cursorIndex = chart_full.calculateDataIndex(x, y);
				int tarIndex = cursorIndex - space;

				chart_main.moveTo(tarIndex);
				refreshChartRange();
				return true;
			} else {// 點選 主圖的其他地方
				if (CommonInfo.showMode == 3
					&& bundle.getBoolean("Simple")) {
					if (frequencySelect.getVisibility() == View.GONE) {
						frequencySelect.setVisibility(View.VISIBLE);
						// The height is cut only once, about 2dp converted to pixels, e.g. density
						// 3 gives (int)(6.5) = 6 px; without the flag each reopening would shrink
						// it again.
						if (!taransparentSetted) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frequencySelect
								.getLayoutParams();
							final float scale = activity.getResources()
								.getDisplayMetrics().density;
							int left_pad = (int) (2 * scale + 0.5f);
							params.height = params.height - left_pad;
							frequencySelect.setLayoutParams(params);
							taransparentSetted = true;
						}
					} else {
						frequencySelect.setVisibility(View.GONE);
					}
				} else {
					if (v.getId() == R.id.chart_main) {
						// 點選 主圖的其他地方
					}
				}
			}
			return false;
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

	private static TechFormula layerMainPoint;
	private LoopHandler loopHandler;
	private boolean tdisComposite = false;
	private LinearLayout frequencySelect;
	private TechSetupInfo mSetupInfo;
	private CandlestickFull candlestickFull;
	private FrequencyType frequency_type;
	private Properties chartMessageProp;
	private String sid;
	private View frequencySelectLayoutTransparent;

	private RelativeLayout frame_tech_diagram = null;
	private ChartView chart_main = null;
	/**
	 * Status per sub chart, indexed 0 to 2 to match layerSub and the first argument of
	 * doActionChartSub.
	 */
	private int[] statusChartSub = new int[]{2, 0, 0};
	private TechFormula[] layerSub = new TechFormula[]{null, null, null};
	private ChartView chart_full = null;
	/**
	 * state_pnl_top 3 means taps select data points, 2 means the main chart's top panel is open.
	 */
	private int state_pnl_top = 0, mWindowState = -1;
	private boolean lst_stock_visibility = false, taransparentSetted = false;

}
