package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver,
		View.OnClickListener, ChartView.ChartViewListener,OnResultListener {

	/**
	 * 公用參數
	 */
	private TechSetupInfo mSetupInfo;

	private LinearLayout panel_data_box;

	private int state_pnl_top = 0;

	private boolean lst_stock_visibility = false;
	private boolean tdisComposite = false;
	private boolean pnl_chart_full_visibility;

	private RelativeLayout frame_tech_diagram = null;
	private RelativeLayout frame_tech_diagram_composite = null;
	private ChartView chart_main = null;
	private ChartView chart_main_composite = null;
	/**
	 * Sub-chart status values run from 0 to 3, and 0 means the sub-chart is off. By default only
	 * the first sub-chart is shown, with status 2.
	 */
	private int statusChartSub[] = { 2, 0, 0, };
	private ChartView chartSub[] = { null, null, null };
	
	private TradeData data = null;

	// 資料
	private STKItem mItemData;

	// 圖表
	private TimeScaleDrawable time_scale_drawable = null;
	private int mWindowState = -1;

	// 剛換股
	private boolean isJustChangeStock = false;
	// 換股票時位置
	private boolean isChangeStockNeedMoveLast = true;

	// 是否有分價
	private boolean isFraction = false;

	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	private CandlestickFull candlestickFull;
	private int selectLast;
	
	private FrequencyType frequency_type;
	private String sid;
	/**
	 * The query is sent only when the current item has no error. The progress bar is hidden on
	 * both reply and timeout.
	 */
	private void query(){
		if (mItemData.error == null) {
			showProgressBar();

			PublishTelegram publisher = PublishTelegram.getInstance();
			publisher.send(publisher.getServerName(mItemData.code, true),
					FunctionTelegram.getInstance().getSTK(mItemData.code),
					new ICallback() {
						@Override
						public void callback(TelegramData telegramData) {
							hideProgressBar();

							// The reply is parsed only when both the gateway code and the peter
							// code are 0. Any other code shows the server message instead.
							if (telegramData.gatewayCode == 0
									&& telegramData.peterCode == 0) {
								STKItem data = ParserTelegram
										.parseSTK(ParserTelegram.ParserType.QUERY,
												CommonUtility
														.copyByteArray(telegramData.content)).list.get(0);
								STKItemUtility.updateItem(mItemData, data);

								if (mItemData.error == null) {
									// Push registration is skipped when skipPushRegister is set.
									// The push observer is added only once, so repeated queries do
									// not duplicate it.
									if (!skipPushRegister) {
										PublishTelegram publisher = PublishTelegram
												.getInstance();
										publisher.register(publisher
												.getServerName(mItemData.code,
														false), mItemData.code);
									}

									if (!NetworkManager.getInstance()
											.hasObserver(push)) {
										NetworkManager.getInstance()
												.addObserver(push);
									}

									// 設定目前股票
									stkItemList.set(itemPosition,mItemData);

									// The network callback may run off the UI thread. Layout
									// rebuilding and title updates are posted to the UI thread.
									activity.runOnUiThread(new Runnable() {
										public void run() {
											initLayers(true);
											isJustChangeStock = true;
											isChangeStockNeedMoveLast = true;
											loadStock();
											if (slidingView != null) {
												try {
													// For market types 11, 12 and 13 the code is shown
													// as the title. All other types show the name, and
													// so does any exception such as a null marketType.
													if(stkItemList.get(itemPosition).marketType.equals("11")){
														slidingView.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("12")){
														slidingView.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("13")){
														slidingView.setTextName(stkItemList.get(itemPosition).code);//　顯示NAME
													}else{
														slidingView.setTextName(stkItemList.get(itemPosition).name);//　顯示NAME
													}
												} catch (Exception e) {
													slidingView.setTextName(stkItemList.get(itemPosition).name);
													e.printStackTrace();
												}
											}
											if (slidingViewBackup != null) {
												try {
													if(stkItemList.get(itemPosition).marketType.equals("11")){
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("12")){
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);// 顯示NAME
													}else if(stkItemList.get(itemPosition).marketType.equals("13")){
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);//　顯示NAME
													}else{
														slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);//　顯示NAME
													}
												} catch (Exception e) {
													slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
													e.printStackTrace();
												}
											}
											refreshRightMenu();
										}
									});
								}
							} else {
								ToastUtility.showMessage(activity,
										telegramData.message);
							}
						}

						public void callbackTimeout() {
							ToastUtility.showMessage(activity,getMessageProperties(activity).getProperty(
							"WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
							hideProgressBar();
						}
					});
		}
	}

	private void refreshChartRange() {
		TimeScale timeScale = chart_main.getTimeScale();

		// Only sub-charts with a non-zero status follow the main chart's time scale.
		for (int i = 0; i < statusChartSub.length; i++) {
			if (statusChartSub[i] != 0
					&& chartSub[i] != null)
				chartSub[i].setTimeScale(timeScale);
		}

		// A cursor that has scrolled out of the visible window is pulled back to the nearest
		// visible index. -1 means there is no cursor and is left as it is.
		if (timeScale.select != -1) {
			if (timeScale.select < timeScale.indexStart) {
				setSelect(timeScale.indexStart);

			} else if (timeScale.select > timeScale.indexEnd) {
				setSelect(timeScale.indexEnd);
			}
		}

		if (candlestickFull != null) {
			candlestickFull.setRange(timeScale.indexStart, timeScale.indexEnd);
		}
		refreshValueBar();
		time_scale_drawable.invalidateSelf();
	}

	/* 顯示技術走勢圖狀態 */
	private void refreshChartSubView() {
		for (int i = 0; i < chartSubButtonIds.length; i++) {
			if(chartSub[i] != null){
				ImageView btn_chart_sub_zoom = (ImageView) frame_tech_diagram
						.findViewById(chartSubZoomButtonIds[i]);
				// Status 1 shows the extend icon and hides the sub-chart. Status 2 shows it with
				// the mini icon. Status 3 shows it with the shrink icon. Status 0 leaves the
				// sub-chart unchanged.
				switch (statusChartSub[i]) {
				case 1:
					btn_chart_sub_zoom
					.setImageResource(R.drawable.slt_ico_extend);
					btn_chart_sub_zoom.invalidate();
					if(chartSub[i] != null){
						chartSub[i].setVisibility(View.GONE);
						chartSub[i].requestLayout();
					}
					break;
				case 2:
					btn_chart_sub_zoom.setImageResource(R.drawable.slt_ico_mini);
					btn_chart_sub_zoom.invalidate();
					if(chartSub[i] != null){
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
					}
					break;
				case 3:
					btn_chart_sub_zoom
							.setImageResource(R.drawable.slt_ico_shrink);
					btn_chart_sub_zoom.invalidate();
					if(chartSub[i] != null){
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
					}
					break;
				}
			}
		}
	}

	private void saveSQLliteValuesByte(String name, byte value) {
		// The value is stored as a one-byte array under the given key.
		byte[] data = { value };
		DBUtility.saveData(activity, name, data);
	}

	private void setChartDnHeight(int height) {
		Resources resources = activity.getResources();

		// Get the height of the action bar
		TypedArray abSize = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int actionBarHeight = (int) abSize.getDimension(0, 0);
		abSize.recycle();

		ViewGroup pnl_chart = (ViewGroup) frame_tech_diagram
				.findViewById(R.id.pnl_chart);
		ViewGroup pnl_chart_dn = (ViewGroup) pnl_chart
				.findViewById(R.id.pnl_chart_dn);

		// The cap is half of the screen height left after the action bar, the value from
		// PhoneUtility.getDpi and the status bar.
		int chartMax = (int) UICalculator.getHeight(activity) - actionBarHeight
				- (int) PhoneUtility.getDpi(activity)
				- UICalculator.getStatusBarHeight(activity);
		chartMax /= 2;
		// 圖表Min：固定微控圖的高，與 全主圖 (如果勾選)
		int chartMin;
		// The floor is one fixed sub-chart height for each sub-chart whose status is non-zero,
		// plus the full-chart strip when it is shown. With window state 2 the floor is 0.
		if (mWindowState != 2) {
			chartMin = 0;
			for (int i = 0; i < statusChartSub.length; i++) {
				if (statusChartSub[i] != 0) {
					chartMin += resources
							.getDimensionPixelSize(R.dimen.dmn_pnl_chart_sub_height);
				}
			}
			if (pnl_chart_full_visibility) {
				chartMin += resources.getDimensionPixelSize(R.dimen.dmn_pnl_chart_full_height);
			}
		} else {
			chartMin = 0;
		}

		// A height of -1 means "use the default": half the usable screen minus 10 px. With a 1920
		// px screen, a 168 px action bar, a 480 dpi value and a 72 px status bar, this gives
		// (1920-168-480-72)/2 - 10 = 590.
		if (height == -1) {
			height = chartMax;
			height -= 10;
		}
		// The cap is applied before the floor. If the floor is above the cap, the floor wins.
		if (height > chartMax)
			height = chartMax;
		if (height < chartMin)
			height = chartMin;

		LinearLayout.LayoutParams params;

		// When the height is clamped to the floor, the sub-charts get 0 height and weight 0, so
		// they take no extra space. Otherwise they share space with weight 1.
		if (height == chartMin) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
		} else {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 1);
		}
		for (int i = 0; i < statusChartSub.length; i++) {
			if(chartSub[i] != null)
				chartSub[i].setLayoutParams(params);
		}

		pnl_chart_dn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height, 0));

		// Landscape and portrait keep separate lower-panel heights, so a height set in one
		// orientation does not overwrite the other.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mSetupInfo.setHeightDnH(height);
		} else {
			mSetupInfo.setHeightDnV(height);
		}

		mSetupInfo.saveView();
	}

	private void setMainChartFrequencyText(String frequency) {
		String freStr = "";

		if (CommonInfo.showMode == 2) {
			int windowsStatus = AppInfo.info
					.getInt(AppInfoKey.WINDOWS_STATUS);

			if (windowsStatus == 2) {
				freStr = frequency;
			}
		}else if (CommonInfo.showMode == 3) {
			if (chart_main != null
					&& bundle.getBoolean("Simple")) {
				freStr = frequency;
			}
		}

		// The frequency text is written only in composite mode. In show mode 3 with the Simple
		// flag set, it goes to the composite frame's chart.
		if ((tdisComposite && chart_main != null)) {
			if (CommonInfo.showMode == 3
					&& bundle.getBoolean("Simple")) {
				((ChartView)frame_tech_diagram_composite.findViewById(R.id.chart_main)).setChartFrequencyText(freStr);
				((ChartView)frame_tech_diagram_composite.findViewById(R.id.chart_main)).invalidate();
			}else {
				((ChartView)frame_tech_diagram.findViewById(R.id.chart_main)).setChartFrequencyText(freStr);
				((ChartView)frame_tech_diagram.findViewById(R.id.chart_main)).invalidate();
			}
		}
	}

	private void setSTKItem(STKItem stkItem, boolean isInitialConfig) {
		// 改變股票時，清除目前游標
		if (mItemData != null && stkItem != null
				&& !mItemData.code.equals(stkItem.code)) {
			setSelect(-1);
		}

		this.mItemData = stkItem;
		// Stocks outside market types 01/02, and any stock of type ZZ, cannot use frequency types
		// 8–10. Each of these is mapped down by 3 (8→5, 9→6, 10→7) and the result is saved for
		// this sid.
		if (!("01".equals(mItemData.marketType) || "02"
				.equals(mItemData.marketType))
				|| "ZZ".equals(mItemData.type)) {

			if (frequency_type.type == 8) {
				frequency_type.setType(5);
				saveSQLliteValuesByte("TechParam_Frequency_" + sid,
						(byte) 5);
			}

			if (frequency_type.type == 9) {
				frequency_type
						.setType(6);
				saveSQLliteValuesByte("TechParam_Frequency_" + sid,
						(byte) 6);
			}

			if (frequency_type.type == 10) {
				frequency_type
						.setType(7);
				saveSQLliteValuesByte("TechParam_Frequency_" + sid,
						(byte) 7);
			}
		}

		// Fractional prices are shown only when the utility allows them and cBuy is neither null,
		// empty nor "1".
		if ((!CommonUtility.isShowFraction(activity, mItemData) || mItemData.cBuy == null
				|| mItemData.cBuy.equals("")
				|| mItemData.cBuy.equals("1"))) {
			isFraction = false;
		} else {
			isFraction = true;
		}
		Utility.setUtilityFraction(isFraction, mItemData);
	}

	private void setSelect(int select) {
		if (frame_tech_diagram == null || chart_main == null)
			return;

		if (select != -1 && data != null) {
			// The cursor is clamped to [0, data.size()-1]. With empty data this gives -1, the same
			// value as "no cursor".
			select = Math.min(data.size() - 1, Math.max(0, select));
			// 調整游標
			state_pnl_top = 3;
			if (!tdisComposite) {
				frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl).setVisibility(View.VISIBLE);
			}

		} else {
			state_pnl_top = 0;
			if (chart_touch_listener != null) {
				chart_touch_listener
						.setChartState(0);
			}

			frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl).setVisibility(
					View.GONE);
		}

		chart_main.setSelect(select);

		if (CommonInfo.showMode == 3
				&& bundle.getBoolean("Simple")) {
			chart_main_composite.setSelect(select);
		}

		time_scale_drawable.invalidateSelf();

		for (int i = 0; i < chartSubIds.length; i++) {
			if (statusChartSub[i] != 0 && chartSub[i] != null)
				chartSub[i].setSelect(select);
		}

		if (select != -1) {
			lst_stock_visibility = false;
			frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(View.GONE);
			selectLast = select;
			TimeScale timeScale = chart_main.getTimeScale();

			int offset;
			// The offset is how far the cursor lies outside the visible window. It is negative to
			// the left and positive to the right. Moving by exactly this amount puts the cursor on
			// the nearest edge.
			if (select < timeScale.indexStart)
				offset = select - timeScale.indexStart;
			else if (select > timeScale.indexEnd)
				offset = select - timeScale.indexEnd;
			else
				offset = 0;

			// 移動畫面使游標可見
			if (offset != 0) {
				chart_main.moveBy(offset);

				if (CommonInfo.showMode == 3
						&& bundle.getBoolean("Simple")) {				
					chart_main_composite.moveBy(offset);
				}

				// The sub-charts and the candlestick range take the main chart's time scale again
				// after the move, so all panels scroll together.
				for (int i = 0; i < statusChartSub.length; i++) {
					if (statusChartSub[i] != 0
							&& chartSub[i] != null)
						chartSub[i].setTimeScale(timeScale);
				}

				if (candlestickFull != null) {
					candlestickFull.setRange(timeScale.indexStart,
							timeScale.indexEnd);
				}
			}
		}
		
		TimeScale timeScale = chart_main.getTimeScale();
		// 移動 Data box 的box
		if (CommonInfo.showMode == 1
				|| CommonInfo.showMode == 2) {
			if (tdisComposite) {
				if (select == -1) {
					panel_data_box.setVisibility(View.INVISIBLE);
				} else {
					// The location is the cursor's fraction across the visible window. The data
					// box is placed on the opposite side of the cursor so it does not cover it.
					// This divides by zero when indexStart equals indexEnd.
					double location = (select - timeScale.indexStart)
							/ (double) (timeScale.indexEnd - timeScale.indexStart);
					int widthPanelData = chart_main.getWidth()
							- chart_main.getWidthValueScale();

					RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) panel_data_box
							.getLayoutParams());
					// The side margin is one eighth of the plot width, not counting the value
					// scale. The value scale width is added on the right so the box never overlaps
					// it.
					int marginWidth = widthPanelData / 8;
					params.setMargins(marginWidth, 0, marginWidth
							+ chart_main.getWidthValueScale(), 0);

					if (location > 0.5) {
						// A rule set to 0 is removed, so only one of the left or right alignments
						// stays active at a time.
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);//Remove property
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//Add property
					} else {
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);//Remove property
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//Add property
					}

					panel_data_box.setVisibility(View.VISIBLE);
				}
			}
		}
		updatePanelData();
		refreshValueBar();
	}

	private void setSubChartTypeText(int subChartIndex, String type) {
		if (tdisComposite) {
			if(chartSub[subChartIndex] != null){
				chartSub[subChartIndex].setChartFrequencyText(type);
				((ChartView)frame_tech_diagram.findViewById(R.id.chart_main)).invalidate();
			}
		}
	}

	/* 副圖元件ID */
	int[] chartSubButtonIds = { R.id.btn_chart_sub1, R.id.btn_chart_sub2,
			R.id.btn_chart_sub3 };
	int[] chartSubZoomButtonIds = { R.id.btn_chart_sub1_zoom,
			R.id.btn_chart_sub2_zoom, R.id.btn_chart_sub3_zoom };
	int[] chartSubIds = { R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3 };
}
