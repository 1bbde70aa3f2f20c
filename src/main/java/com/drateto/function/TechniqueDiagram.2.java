package com.drateto.function;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import java.util.Properties;

/**
 * 技術線圖 主頁
 * 
 */
public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {
	
	// =====主View=====
	private boolean tdisComposite = false;
	private RelativeLayout frame_tech_diagram = null;
	private RelativeLayout frame_tech_diagram_composite = null;
	/** 價格資訊列 */
	private LinearLayout panel_data_bar;
	
	/** 頻率選擇 */
	private LinearLayout frequencySelect;
	private View frequencySelectLayout;
	private View frequencySelectLayoutTransparent;
	private LinearLayout frequencySelectTransparent;
	/** 頻率類型 */
	private FrequencyType frequency_type;
	
	/** 價格資訊列 上方 文字 TIME */
	private TextView txt_time;
	/** 價格資訊列 上方 文字 Open */
	private TextView txt_open;
	/** 價格資訊列 上方 文字 Close */
	private TextView txt_close;
	/** 價格資訊列 上方 文字 High */
	private TextView txt_hi;
	/** 價格資訊列 上方 文字 Low */
	private TextView txt_low;
	/** 價格資訊列 上方 文字 Vol */
	private TextView txt_vol;
	/** 價格資訊列 上方 文字 Open fraction */
	private FuturesNumberChartView txt_open_fraction = null;
	/** 價格資訊列 上方 文字 Hi fraction */
	private FuturesNumberChartView txt_hi_fraction = null;
	/** 價格資訊列 上方 文字 Low fraction */
	private FuturesNumberChartView txt_low_fraction = null;
	/** 價格資訊列 上方 文字 Close fraction */
	private FuturesNumberChartView txt_close_fraction = null;
	/** 價格資訊列 浮動資訊框 */
	private LinearLayout panel_data_box;
	/** 價格資訊列 浮動資訊框 時間 */
	private TextView box_txt_time;
	/** 價格資訊列 浮動資訊框 文字 Open */
	private TextView box_txt_open;
	/** 價格資訊列 浮動資訊框 文字 Close */
	private TextView box_txt_close;
	/** 價格資訊列 浮動資訊框 文字 High */
	private TextView box_txt_hi;
	/** 價格資訊列 浮動資訊框 文字 Low */
	private TextView box_txt_low;
	/** 價格資訊列 浮動資訊框 文字 volume */
	private TextView box_txt_vol;
	/** 價格資訊列 浮動資訊框 文字 Open fraction */
	private FuturesNumberChartView box_txt_open_fraction = null;
	/** 價格資訊列 浮動資訊框 文字 Hi fraction */
	private FuturesNumberChartView box_txt_hi_fraction = null;
	/** 價格資訊列 浮動資訊框 文字 Low fraction */
	private FuturesNumberChartView box_txt_low_fraction = null;
	/** 價格資訊列 浮動資訊框 文字 Close fraction */
	private FuturesNumberChartView box_txt_close_fraction = null;
	/** 設定按鈕 列 */
	private View panel_setup_bar;
	
	private ChartView chart_main = null;
	private ChartView chart_main_composite = null;
	private ChartView[] chartSub ={null , null , null}; 
	
	// =====資料控制=====
	/** 設定 */
	private TechSetupInfo mSetupInfo;
	/** 資料控制物件 */
	private DataCtrl dataCtrl = null;
	
	// =====ChartView=====
	/** 副圖 ID */
	int[] chartSubIds = {R.id.chart_sub1 , R.id.chart_sub2 , R.id.chart_sub3};
	/** 監聽器 */
	private ChartEventListener chart_event_listener = new ChartEventListener();
	/** 大圖 */
	private ChartView chart_full = null;
	/** 大圖面板是否顯示 */
	private boolean pnl_chart_full_visibility;
	/** 圖資料 */
	private TradeData data = null;
	/** 時間刻度物件 */
	private TimeScaleDrawable time_scale_drawable = null;
	/** 窗格狀態 */
	private int mWindowState = -1;
	/** 鏈接圖形監聽物件 */
	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	private Properties chartMessageProp;
	/** 價格資訊列 上方 時間 */
	private LinearLayout pnl_time = null;
	private String sid;
	
	/** 副圖按鈕 資源索引 */
	int[] chartSubButtonIds = {
			R.id.btn_chart_sub1
			, R.id.btn_chart_sub2
			, R.id.btn_chart_sub3
	};
	/** 副圖控制面板 資源索引 */
	int[] chartSubControlPanelIds = {
			R.id.pnl_chart_sub1_ctrl
			, R.id.pnl_chart_sub2_ctrl
			, R.id.pnl_chart_sub3_ctrl
	};
	
	/** 建立 Layout */
	private void createView() {
		// This method reads activity, bundle, mSetupInfo, frequency_type and chartMessageProp, so
		// all of them must be set before it is called.
		LayoutInflater inflater = activity.getLayoutInflater();
		if (CommonInfo.showMode != 0) {
			frame_tech_diagram = (RelativeLayout) inflater.inflate(
					R.layout.fragment_tech_diagram_chart,
					null, false);
		} else {
			frame_tech_diagram = (RelativeLayout) inflater.inflate(
					R.layout.fragment_tech_diagram_chart_classical,
					null, false);
		}
		// When layout response debugging is on, the inflate time of the main frame is reported.
		if (CommonUtility.isLayoutResponseDebug(activity)) {
			CommonUtility.showLayoutResponseTime("TechniqueDiagram", frame_tech_diagram);
		}
		frame_tech_diagram_composite = (RelativeLayout) inflater.inflate(
				R.layout.fragment_tech_diagram_chart_composite,
				null, false);
		
		frame_tech_diagram.setBackgroundResource(R.drawable.shape_black);	
		frame_tech_diagram_composite.setBackgroundResource(R.drawable.shape_black);	
		
		// Whenever showMode is 3 and the bundle has Simple, the time panel, main chart and time
		// scale are taken from the composite frame. These checks must stay in step, because
		// chart_main_composite is only assigned under that same condition.
		if (CommonInfo.showMode == 3 && bundle.getBoolean("Simple"))
			pnl_time = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.pnl_time); 
		else	
			pnl_time = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_time);

		if(tdisComposite && mWindowState == 2){
			pnl_time.setVisibility(View.VISIBLE);
		}else{
			pnl_time.setVisibility(View.VISIBLE);
		}
		
		panel_data_bar = (LinearLayout) frame_tech_diagram.findViewById(R.id.panel_data_bar);
		txt_time = (TextView) panel_data_bar.findViewById(R.id.txt_time);
		txt_open = (TextView) panel_data_bar.findViewById(R.id.txt_open);
		txt_close = (TextView) panel_data_bar.findViewById(R.id.txt_close);
		txt_hi = (TextView) panel_data_bar.findViewById(R.id.txt_hi);
		txt_low = (TextView) panel_data_bar.findViewById(R.id.txt_low);
		txt_vol = (TextView) panel_data_bar.findViewById(R.id.txt_vol);
		txt_open_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_open_fraction);
		txt_close_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_close_fraction);
		txt_hi_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_hi_fraction);
		txt_low_fraction = (FuturesNumberChartView) panel_data_bar.findViewById(R.id.txt_low_fraction);
		panel_data_box = (LinearLayout) frame_tech_diagram.findViewById(R.id.panel_data_box);
		// The floating box and the data bar's hide and close panels all go to this fragment's
		// onClick.
		panel_data_box.setOnClickListener(this);
		box_txt_time = (TextView) panel_data_box.findViewById(R.id.box_txt_time);
		box_txt_open = (TextView) panel_data_box.findViewById(R.id.box_txt_open);
		box_txt_close = (TextView) panel_data_box.findViewById(R.id.box_txt_close);
		box_txt_hi = (TextView) panel_data_box.findViewById(R.id.box_txt_hi);
		box_txt_low = (TextView) panel_data_box.findViewById(R.id.box_txt_low);
		box_txt_vol = (TextView) panel_data_box.findViewById(R.id.box_txt_vol);
		box_txt_open_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_open_fraction);
		box_txt_close_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_close_fraction);
		box_txt_hi_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_hi_fraction);
		box_txt_low_fraction = (FuturesNumberChartView) panel_data_box.findViewById(R.id.box_txt_low_fraction);
		
		{
			panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setOnClickListener(this);
			panel_data_bar.findViewById(R.id.pnl_data_bar_close).setOnClickListener(this);
			
			panel_setup_bar = frame_tech_diagram.findViewById(R.id.panel_setup_bar);
			panel_setup_bar.setOnClickListener(this);
			frame_tech_diagram.findViewById(R.id.btn_chart_main).setOnClickListener(this);

			Drawable down = activity.getResources().getDrawable(R.drawable.tech_button_arrow2);
			// setCompoundDrawables draws a drawable only with the bounds it already has. The arrow
			// is therefore sized here to a ratio width of 10 before it is attached.
			down.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 10), (int) UICalculator.getRatioWidth(activity, 10));

			((Button) frame_tech_diagram.findViewById(R.id.btn_frequency)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main_point)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_sub1)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_sub2)).setCompoundDrawables(null, null, down, null);
			((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main)).setCompoundDrawables(null, null, down, null);

			frequencySelectLayout = frame_tech_diagram.findViewById(R.id.frequencySelectLayoutStage3);

			// The transparent selector and its zoom buttons are looked up only in showMode 2 with
			// the composite view. Otherwise frequencySelectTransparent stays null and its setup
			// block is skipped.
			if (CommonInfo.showMode == 2 && tdisComposite)	{			
				frequencySelectLayoutTransparent = frame_tech_diagram.findViewById(R.id.frequencySelectLayoutStage2);
			}
			if (CommonInfo.showMode == 3) {				
				if (bundle.getBoolean("Simple"))
					frequencySelect = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.frequencySelectStage3);
				else			
					frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage3);	
				
			} else {
				frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage3);
			}
		// frequency_type must already exist before createView runs. Its type is restored from
		// AppInfo here and its name becomes the text of btn_frequency further down.
		frequency_type.setType(AppInfo.info.getInt(AppInfoKey.TECHNIQUE_RANGE_INDEX));
		if (frequencySelect != null) {
			// The starting value of 999 is only a ceiling. The loop keeps the smallest text size
			// that fits any label, so all eight buttons end up with the same size. For example, if
			// the sizes are 12, 10 and 11, every label uses 10.
			float font_width = 999f;
			// A width of 0 with weight 1 shares the row equally among the 8 buttons. One
			// LayoutParams object is reused for every button.
			LinearLayout.LayoutParams lp_radio = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			lp_radio.setMargins(0, 0, (int) UICalculator.getRatioWidth(activity, 1), 0);

			for (int i = 0; i < 8; i++) {
				// Inflating with attachToRoot false lets addView use lp_radio instead of params
				// taken from the parent.
				final Button rb = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram_stage3,
						frequencySelect, false);
				// The id and the tag are both the loop index, so the click handlers can read the
				// frequency straight from v.getId().
				rb.setId(i);
				rb.setTag(i);
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing with setSelect(-1) and unselecting every button leaves exactly
						// one frequency button selected. The button's id, which is its index from
						// 0 to 7, is what goes to onResult as the new frequency.
						setSelect(-1);
						// This loop assumes the row holds exactly 8 buttons, the same count added
						// by the loop above. Adding any other child here would break the cast or
						// the count.
						for (int j = 0; j < 8; j++) {
							Button btn = (Button) frequencySelect.getChildAt(j);
							btn.setSelected(false);
						}
						v.setSelected(true);
						BehaviorUtility.getInstance().addTechnicalDiagramFrequencyChange(activity, v.getId());
						onResult(1, v.getId());
					}
				});

				float font_w = UICalculator.getAutoText(rb,
			                                            new FrequencyType(i).name,
			                                            (int) (UICalculator.getWidth(activity) / 16),
			                                            UICalculator.getRatioWidth(activity, 12), -1);
				
				rb.setContentDescription(new FrequencyType(i).name);
				if (font_w < font_width) font_width = font_w;

				frequencySelect.addView(rb, lp_radio);
			}
			// The shared text size is applied only when the requested orientation is portrait. In
			// other orientations each button keeps the size getAutoText gave it.
			for (int i = 0; i < frequencySelect.getChildCount(); i++) {
				if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					Button btn = (Button) frequencySelect.getChildAt(i);
	
					UICalculator.setAutoText(btn,
					                         new FrequencyType(i).name,
					                         (int) (UICalculator.getWidth(activity) / 16), font_width, -1);
				}
			}
		} else {
			// When no selector row is present, a detached placeholder View keeps
			// frequencySelectLayout non-null for later visibility calls.
			frequencySelectLayout=new View(activity);
		}
		/* 透明頻率選擇 Layout */
		if (CommonInfo.showMode == 2 && tdisComposite)	
			frequencySelectTransparent = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage2);
		
		if (frequencySelectTransparent != null) {
	
			float font_width = 999f;
			for (int i = 0; i < 8; i++) {
				final Button rb = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram_stage3,
						frequencySelectTransparent, false);
				rb.setId(i);
				rb.setTag(i);
				rb.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						
						for(int j=0;j<8;j++)
						{
							Button btn=(Button) frequencySelectTransparent.getChildAt(j);
							btn.setSelected(false);
						}
						v.setSelected(true);
						setSelect(-1);
						frequency_type.setType(v.getId());
						BehaviorUtility.getInstance().addTechnicalDiagramFrequencyChange(activity, v.getId());
						AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
						
						// 類型大於 7 時減 3 後再儲存
						int tempType = frequency_type.type;
						// Stored frequency types above 7 are shifted down by 3 before the byte is
						// saved. For example, type 9 is saved as 6. AppInfo at the line above
						// keeps the unshifted type, so the two stores can hold different numbers
						// for the same choice.
						if (frequency_type.type > 7) {			
							tempType -= 3;
						}
						// This value is saved per symbol, because the key ends with sid. AppInfo
						// holds a single global index instead.
						saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) tempType);
						// Dropping the cached TradeData makes the main and sub charts below
						// rebuild with nothing left over from the old frequency.
						data = null;
						doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
						doActionChartSub(0, mSetupInfo.chart_sub1);
						doActionChartSub(1, mSetupInfo.chart_sub2);
						doActionChartSub(2, mSetupInfo.chart_sub3);
						//刷新價格框
						refreshValueBar();	
						// If the query throws, a fresh DataCtrl is made and queried once more. A
						// second failure is not caught and goes up through the click handler.
						try {
							dataCtrl.query();
						} catch (Exception e) {
							dataCtrl = new DataCtrl();
							dataCtrl.query();
							e.printStackTrace();
						}
						// Once a frequency is picked, the transparent selector is hidden. It only
						// exists in the composite layout of showMode 2.
						if(frequencySelectLayoutTransparent!=null)
							frequencySelectLayoutTransparent.setVisibility(View.GONE);
					}
				});
	
				float font_w = UICalculator.getAutoText(rb,
			                                            new FrequencyType(i).name,
			                                            (int) (UICalculator.getWidth(activity) / 16),
			                                            UICalculator.getRatioWidth(activity, 12), -1);
				
				if (font_w < font_width) font_width = font_w;
				
				// Unlike the first row, each button here gets its own LayoutParams, with the same
				// equal weight and right margin.
				LinearLayout.LayoutParams lp_radio = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				lp_radio.setMargins(0, 0, (int) UICalculator.getRatioWidth(activity, 1), 0);
				frequencySelectTransparent.addView(rb, lp_radio);
			}
			for (int i = 0; i < frequencySelectTransparent.getChildCount(); i++) {
				if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					Button btn = (Button) frequencySelectTransparent.getChildAt(i);
					UICalculator.setAutoText(btn,
					                         new FrequencyType(i).name,
					                         (int) (UICalculator.getWidth(activity) / 16),
					                         font_width, -1);
				}
			}
		}
		
		Button frequency = (Button) frame_tech_diagram.findViewById(R.id.btn_frequency);
		frequency.setOnClickListener(this);
		frequency.setText(frequency_type.name);

		// for Stage 3
		LinearLayout fullStage3Layout = (LinearLayout) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage3Layout);
		// The stage 3 zoom layout and button are optional in the layout, so each is wired only if
		// it is found.
		if (fullStage3Layout != null) {
			LinearLayout.LayoutParams lpStage3 = new LinearLayout.LayoutParams(
					(int) UICalculator.getRatioWidth(activity, 48), ViewGroup.LayoutParams.MATCH_PARENT);
			fullStage3Layout.setLayoutParams(lpStage3);
			fullStage3Layout.setContentDescription("zoomFullLayout");
			fullStage3Layout.setOnClickListener(this);
		}
		Button btnFull = (Button) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage3);
		if(btnFull!=null){
			btnFull.setContentDescription("BtnZoomToFull");
			btnFull.setOnClickListener(this);
		}

		// for Stage 2
		if (CommonInfo.showMode == 2 && tdisComposite)	{		
			// In this mode the stage 2 zoom views are expected to be in the layout, and they are
			// used without a null check.
			LinearLayout fullStage2Layout = (LinearLayout) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage2Layout);
			LinearLayout.LayoutParams lpStage2 = new LinearLayout.LayoutParams(
					(int) UICalculator.getRatioWidth(activity, 48), ViewGroup.LayoutParams.MATCH_PARENT);
			fullStage2Layout.setLayoutParams(lpStage2);
			fullStage2Layout.setContentDescription("zoomFullLayout");
			fullStage2Layout.setOnClickListener(this);
			((Button) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage2)).setOnClickListener(this);
		}
		
		frame_tech_diagram.findViewById(R.id.pnl_inquiry).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.pnl_setup).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.pnl_zoom).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.pnl_zoom).setContentDescription("BtnFullToZoom");
		// In showMode 0 the zoom panel is hidden, even though its listener is still attached
		// above.
		if (CommonInfo.showMode == 0)
			frame_tech_diagram.findViewById(R.id.pnl_zoom).setVisibility(View.GONE);	
			
		View rotate = frame_tech_diagram.findViewById(R.id.pnl_rotate);
		if (rotate != null) {
			rotate.setContentDescription("RotateBtn");
			rotate.setOnClickListener(this);
		}
		chart_main = (ChartView)frame_tech_diagram.findViewById(R.id.chart_main);
		// Both main charts are flagged as main chart views. Sub and full charts are left
		// unflagged.
		chart_main.isMainChartView = true;
		if (CommonInfo.showMode == 3 && bundle.getBoolean("Simple")){
			chart_main_composite = (ChartView)frame_tech_diagram_composite.findViewById(R.id.chart_main);
			chart_main_composite.isMainChartView =  true;	
		}	
		chart_main.setOnChartEventListener(this);
		chart_main.setOnTouchListener(chart_touch_listener);
		frame_tech_diagram.findViewById(R.id.img_move_left).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_in).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_out).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.img_move_right).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.btn_chart_main_point).setOnClickListener(this);	
		frame_tech_diagram.findViewById(R.id.pnl_space).setOnTouchListener(chart_touch_listener);
		frame_tech_diagram.findViewById(R.id.pnl_time).setOnTouchListener(chart_touch_listener);
		
									// 時間刻度		
		if (CommonInfo.showMode == 3 && bundle.getBoolean("Simple")){	
			// The time scale drawable comes from whichever main chart is shown. setView links it
			// back to its panel so that it can redraw that view.
			time_scale_drawable = chart_main_composite.getTimeScaleDrawable();
			View time_scale = frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale);
			time_scale.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(time_scale);
		} else {		
			time_scale_drawable = chart_main.getTimeScaleDrawable();
			View time_scale = frame_tech_diagram.findViewById(R.id.pnl_time_scale);
			time_scale.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(time_scale);

		}

									// 副圖	
		for(int i=0 ;i< chartSubIds.length ;i++){
			// A layout may have fewer than three sub charts. Missing ones stay null, and their
			// buttons and control panels are not wired.
			chartSub[i] = (ChartView)frame_tech_diagram.findViewById(chartSubIds[i]);
			if(chartSub[i] != null){	
				chartSub[i].setOnTouchListener(chart_touch_listener);
				frame_tech_diagram.findViewById(chartSubButtonIds[i]).setOnClickListener(this);
				frame_tech_diagram.findViewById(chartSubControlPanelIds[i]).setOnClickListener(this);
			}
		}
									// 大圖	
		View chart_full_pnl = frame_tech_diagram.findViewById(R.id.pnl_chart_full);
			// The full chart panel is optional. It starts hidden unless pnl_chart_full_visibility
			// is already true.
			if(chart_full_pnl != null){
				chart_full = (ChartView)chart_full_pnl.findViewById(R.id.chart_full);	
				chart_full.setOnTouchListener(chart_touch_listener);	
				chart_full_pnl.findViewById(R.id.pnl_chart_full_ctrl).setOnClickListener(this);
				if(!pnl_chart_full_visibility)
					chart_full_pnl.setVisibility(View.GONE);	
			}
										// 一般線 X 座標單位	
				int unit_width = mSetupInfo.getUnitWidth();
				// A stored unit width of 3 or less is ignored, and the charts keep their own
				// default width.
				if(unit_width > 3){
					chart_main.setUnitWidth(unit_width);
					if (CommonInfo.showMode ==3 && bundle.getBoolean("Simple"))
						chart_main_composite.setUnitWidth(unit_width);
					for(int i=0 ;i<chartSubIds.length ;i++){
						if(chartSub[i] != null){
							chartSub[i].setUnitWidth(unit_width);
						}
					}
				}		
										// 初始化ChartView 的Layer
				initLayers(true);	
				// The shared touch listener is set on views above but initialised only here, after
				// every chart it serves has been found.
				chart_touch_listener.init(activity , chart_event_listener);
				if (activity.getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					// The setting and find-price labels appear only in portrait. If setting them
					// throws, the message properties are loaded again and applied only when both
					// keys exist and the views are present.
					try {
						((TextView)frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
						((TextView)frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
					} catch(Exception e) {
						e.printStackTrace();
						chartMessageProp=ChartMessageUtility.initMessageProperties(activity);
						if(chartMessageProp!=null && chartMessageProp.getProperty("SETTING")!=null && chartMessageProp.getProperty("FIND_PRICE")!=null){
			                	if(frame_tech_diagram.findViewById(R.id.pnl_setup_setting)!=null)
			                		((TextView)frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
			                	if(frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)!=null)
			                		((TextView)frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
						}
					}
			}
		
			((TextView)panel_data_bar.findViewById(R.id.lbl_time)).setText(chartMessageProp.getProperty("LABEL_TIME"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_open)).setText(chartMessageProp.getProperty("LABEL_OPEN"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_hi)).setText(chartMessageProp.getProperty("LABEL_HI"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_low)).setText(chartMessageProp.getProperty("LABEL_LOW"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_close)).setText(chartMessageProp.getProperty("LABEL_CLOSE"));
			((TextView)panel_data_bar.findViewById(R.id.lbl_vol)).setText(chartMessageProp.getProperty("LABEL_VOLUME"));
		}
	}
	
}
