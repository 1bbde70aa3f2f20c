package com.drateto.function;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import java.util.Properties;

/**
 * Chart fragment that builds two layouts (standard and composite) and picks views from one or the
 * other by CommonInfo.showMode and the "Simple" preference; observer, click, chart-event and
 * result callbacks are all handled here.
 */
public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {
	//UI
	private LinearLayout frequencySelect;
	private RelativeLayout frame_tech_diagram, frame_tech_diagram_composite;
	private LinearLayout panel_data_bar;
	private LinearLayout main_chart_value_layout;
		
	private Button btn_frequency;
	private int state_pnl_top = 0;
	
 	private RelativeLayout tv_time_layout, tv_open_layout, tv_high_layout, tv_low_layout, tv_close_layout;
	private TextView tv_product_name, tv_time, tv_open, tv_high, tv_low, tv_close, tech_prdouct_frequency;

	//相關屬性設定
	private TechSetupInfo mSetupInfo;
	private View panel_setup_bar;
	private ChartView chart_main = null, chart_main_composite = null; //上方指數圖
	private boolean isLineVisible = false;
	private boolean isFirstOpenLine = true;
	private int mHeight;
	private boolean tdisComposite=false;
	
	private ChartView chart_full = null;	// 全螢幕 Chart
	private boolean pnl_chart_full_visibility;

	private ChartView[] chartSub = { null, null, null };			// 下方的苧線圖, 目前為3個
	private DataCtrl dataCtrl = null;
	int[] chartSubIds = new int[] { R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3 };
	private ChartEventListener chart_event_listener = new ChartEventListener();
	private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);
	private LinearLayout pnl_time = null;
	private int mWidth, afterMove;
	private LoopHandler loopHandler = new LoopHandler();
	private String sid;
	private FrequencyType frequency_type = new FrequencyType();
	private View frequencySelectLayout;

	//Field
	private TradeData data = null;
	private TextView txt_time;
	private TextView txt_open;
	private TextView txt_close;
	private TextView txt_hi;
	private TextView txt_low;
	private TextView txt_vol;
	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	
	
	private TimeScaleDrawable time_scale_drawable = null;
	private int mWindowState=-1;
	
	/**
	 * Inflates both layouts, wires listeners and the frequency buttons, and sets unit width and
	 * time scale. mSetupInfo, prefs and activity must be set before this runs, or the unit-width
	 * and preference reads fail.
	 */
	private void createView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		frame_tech_diagram = (RelativeLayout) inflater.inflate(R.layout.tv_fragment_tech_diagram_chart, null, false);

		frame_tech_diagram_composite= (RelativeLayout) inflater.inflate(R.layout.fragment_tech_diagram_chart_composite, null, false);
		
		frame_tech_diagram.setBackgroundResource(R.drawable.shape_black);
		frame_tech_diagram_composite.setBackgroundResource(R.drawable.shape_black);
		// In showMode 3 with "Simple" set, the time panel, frequency bar and time scale come from
		// the composite layout; everything else still comes from frame_tech_diagram.
		if(CommonInfo.showMode == 3 && prefs.getBoolean("Simple")){
			pnl_time = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.pnl_time);
		}else{
			pnl_time = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_time);
		}
		// Both branches set VISIBLE, so the panel is shown whatever tdisComposite and mWindowState
		// hold.
		if( tdisComposite==true && mWindowState == 2){
			pnl_time.setVisibility(View.VISIBLE);
		}else{
			pnl_time.setVisibility(View.VISIBLE);
		}
		frame_tech_diagram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any tap on the frame restarts the loop handler's timer before toggling the
				// crosshair.
				loopHandler.resetTime();
				// When state_pnl_top is 3, a tap hides the line and clears the selection with -1;
				// any other state shows it.
				if (state_pnl_top == 3) {
					isLineVisible = false;
					TVTechniqueDiagram.this.setSelect(-1);
				} else {
					isLineVisible = true;

					int selectIndex;
					// The first time the line opens it lands on the last bar, data.size() - 1.
					// After that it reuses afterMove, the last moved-to position.
					if (isFirstOpenLine) {
						isFirstOpenLine = false;
						// data is cleared to null when a frequency is picked, so a tap before new
						// data arrives reaches this line with no data.
						selectIndex = data.size() - 1;
					} else {
						selectIndex = afterMove;
					}

					// With 0 bars, size() - 1 gives -1, so the selection falls back to the end
					// index of the main chart's time scale.
					if (selectIndex == -1) {
						setSelect(chart_main.getTimeScale().indexEnd);
					} else {
						setSelect(selectIndex);
					}
				}
			}
		});

		// 開始分配畫面空間
		frame_tech_diagram.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// The listener removes itself on the first layout so the size is captured once.
				// The older removeGlobalOnLayoutListener call is needed below API 16 (JELLY_BEAN).
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					frame_tech_diagram.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					frame_tech_diagram.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				mWidth = frame_tech_diagram.getWidth();
				mHeight = frame_tech_diagram.getHeight();

				// Message 6 is sent only after the measured width and height are stored, so its
				// handler can use them.
				handler.sendEmptyMessage(6);
			}

		});

		panel_data_bar = (LinearLayout) frame_tech_diagram.findViewById(R.id.panel_data_bar);
		panel_data_bar.setVisibility(View.GONE);

		txt_time = (TextView) panel_data_bar.findViewById(R.id.txt_time);
		txt_open = (TextView) panel_data_bar.findViewById(R.id.txt_open);
		txt_close = (TextView) panel_data_bar.findViewById(R.id.txt_close);
		txt_hi = (TextView) panel_data_bar.findViewById(R.id.txt_hi);
		txt_low = (TextView) panel_data_bar.findViewById(R.id.txt_low);
		txt_vol = (TextView) panel_data_bar.findViewById(R.id.txt_vol);

		tv_time_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_time_layout);
		tv_time_layout.setVisibility(View.INVISIBLE);
		tv_open_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_open_layout);
		tv_open_layout.setVisibility(View.INVISIBLE);
		tv_high_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_high_layout);
		tv_high_layout.setVisibility(View.INVISIBLE);
		tv_low_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_low_layout);
		tv_low_layout.setVisibility(View.INVISIBLE);
		tv_close_layout = (RelativeLayout) frame_tech_diagram.findViewById(R.id.tv_close_layout);
		tv_close_layout.setVisibility(View.INVISIBLE);

		tech_prdouct_frequency = (TextView) frame_tech_diagram.findViewById(R.id.tech_prdouct_frequency);
		tv_product_name = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_name);
		tv_time = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_time);
		tv_open = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_open);
		tv_high = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_high);
		tv_low = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_low);
		tv_close = (TextView) frame_tech_diagram.findViewById(R.id.tech_product_close);

		panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setOnClickListener(this);
		panel_data_bar.findViewById(R.id.pnl_data_bar_close).setOnClickListener(this);

		panel_setup_bar = frame_tech_diagram.findViewById(R.id.panel_setup_bar);
		panel_setup_bar.setVisibility(View.GONE);

		frame_tech_diagram.findViewById(R.id.btn_chart_main).setOnClickListener(this);

		main_chart_value_layout = (LinearLayout) frame_tech_diagram.findViewById(R.id.main_chart_value_layout);
		main_chart_value_layout.setVisibility(View.GONE);

		View pnl_chart_sub1 = frame_tech_diagram.findViewById(R.id.pnl_chart_sub1);
		pnl_chart_sub1.setVisibility(View.GONE);

		// In showMode 3 the Stage3 container is used. The frequency bar below may still come from
		// the composite layout in Simple mode.
		if (CommonInfo.showMode == 3) {
			frequencySelectLayout = frame_tech_diagram.findViewById(R.id.frequencySelectLayoutStage3);
		} else {
			frequencySelectLayout = frame_tech_diagram.findViewById(R.id.frequencySelectLayout);
		}


		if (CommonInfo.showMode == 3) {
			if(prefs.getBoolean("Simple")){
				frequencySelect = (LinearLayout) frame_tech_diagram_composite.findViewById(R.id.frequencySelectStage3);
			}else{
				frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelectStage3);
			}
		}else{
			frequencySelect = (LinearLayout) frame_tech_diagram.findViewById(R.id.frequencySelect);
		}

		// Restores the saved frequency index before the buttons are built, so the matching button
		// can be highlighted.
		frequency_type.setType(AppInfo.info.getInt(AppInfoKey.TECHNIQUE_RANGE_INDEX));
		Button btn = null;
		if (frequencySelect !=null){	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.setMargins(0, 0, (int) UICalculator.getRatioWidth(activity, 1), 0);
			
			// Starts high so the smallest auto-fit size across all 8 labels wins, and every button
			// then shares one text size.
			float textSize = 999;
			int type_size = 8;
			for (int i = 0; i < type_size; i++) {

				if (CommonInfo.showMode == 3) {
					btn = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram_stage3, frequencySelect, false);
				} else {
					btn = (Button) inflater.inflate(R.layout.radio_button_for_tech_diagram, frequencySelect, false);
				}

				// The id and the tag are both the loop index 0..7. The click handler reads the id
				// as the frequency type.
				btn.setId(i);
				btn.setTag(i);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// showMode 3 marks the chosen button with the selected state; other modes
						// swap the background to gray.
						if (CommonInfo.showMode == 3) {
							for (int j = 0; j < type_size; j++) {
								((Button) frequencySelect.getChildAt(j)).setSelected(false);
							}
							v.setSelected(true);
						} else {
							for (int j = 0; j < type_size; j++) {
								frequencySelect.getChildAt(j).setBackgroundResource(0);
							}
							v.setBackgroundResource(R.drawable.shape_gray);
						}

						frequency_type.setType(v.getId());
						AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
						int frequencyIndex = frequency_type.type;

						// Indexes above 7 are shifted down by 3 before saving, e.g. 9 becomes 6.
						// With 8 buttons (ids 0..7) this branch is only reached if setType changes
						// the value.
						if (frequencyIndex > 7) {
							frequencyIndex = frequencyIndex - 3;
						}
						saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequencyIndex);

						if (CommonInfo.showMode == 3) {
							Intent data = new Intent();
							data.putExtra("functionName", "TechnicalDiagram");
							data.putExtra("action", "frequencySelect");
							data.putExtra("data", frequencyIndex);
							// In showMode 3 the parent fragment is told of the change via
							// onActivityResult with request code 110 and the saved index as
							// "data".
							getParentFragment().onActivityResult(110, 0, data);
						}
						// Drops the old series so the charts and value bar are rebuilt empty until
						// the query for the new frequency returns.
						TVTechniqueDiagram.this.data = null;
						
						doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
						doActionChartSub(0, mSetupInfo.chart_sub1);
						doActionChartSub(1, mSetupInfo.chart_sub2);
						doActionChartSub(2, mSetupInfo.chart_sub3);
						refreshValueBar();
						// If the query throws, for example because dataCtrl is still null, a new
						// DataCtrl is made and the query runs once more.
						try {
							dataCtrl.query();
						} catch (Exception e) {
							dataCtrl = new DataCtrl();
							dataCtrl.query();
							e.printStackTrace();
						}
						
						
					}
				});

				// Button width is fixed at one sixteenth of the screen width. textSizeTemp is the
				// size that fits this label.
				float textSizeTemp = UICalculator.getAutoText(btn, new FrequencyType(i).name,
						(int) (UICalculator.getWidth(activity) / 16f), UICalculator.getRatioWidth(activity, 12), -1);

				if (textSizeTemp < textSize) {
					textSize = textSizeTemp;
				}

				if (CommonInfo.showMode == 3) {
					// Only showMode 3 uses the equal-weight params, with a width of 0 and a weight
					// of 1, so the 8 buttons split the row evenly.
					frequencySelect.addView(btn, params);
				} else {
					frequencySelect.addView(btn);
				}

				// Matching is by loop index. In showMode 3 this sets a background, while a click
				// uses the selected state instead.
				if (i == AppInfo.info.getInt(AppInfoKey.TECHNIQUE_RANGE_INDEX)) {
					if (CommonInfo.showMode == 3) {
						btn.setBackgroundResource(R.drawable.bg_btn_radio_stage3);
					} else {
						btn.setBackgroundResource(R.drawable.shape_gray);
					}
				}
			}

			// The shared minimum text size is applied only in portrait.
			for (int j = 0; j < frequencySelect.getChildCount(); j++) {
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

					UICalculator.setAutoText(((Button) frequencySelect.getChildAt(j)),
							new FrequencyType(j).name, (int) (UICalculator.getWidth(activity) / 16f), textSize, -1);

				}
			}
		} else {
			// A placeholder view keeps frequencySelectLayout non-null when no frequency bar exists
			// in the layout.
			frequencySelectLayout = new View(activity);
		}
		
		// 頻率
		btn_frequency = (Button) frame_tech_diagram.findViewById(R.id.btn_frequency);
		btn_frequency.setOnClickListener(this);
		btn_frequency.setText(frequency_type.name);


		Button btnZoomToFull = null;
		if (CommonInfo.showMode == 3) {
			btnZoomToFull = (Button) frame_tech_diagram.findViewById(R.id.btnZoomToFullStage3);
		} else {
			btnZoomToFull = (Button) frame_tech_diagram.findViewById(R.id.btnZoomToFull);
		}

		// Zoom, rotate and full-screen panels may be absent from a layout, so each is null-checked
		// before wiring.
		if (btnZoomToFull != null)
			btnZoomToFull.setOnClickListener(this);

		// 找價
		frame_tech_diagram.findViewById(R.id.pnl_inquiry).setOnClickListener(this);

		// 設定
		frame_tech_diagram.findViewById(R.id.pnl_setup).setOnClickListener(this);

		// 旋轉
		View pnl_rotate = frame_tech_diagram.findViewById(R.id.pnl_rotate);
		if (pnl_rotate != null)
			pnl_rotate.setOnClickListener(this);
		
    	
		chart_main = (ChartView) frame_tech_diagram.findViewById(R.id.chart_main);
		// The composite chart comes from the composite layout under the same id. Only chart_main
		// gets the event listener.
		chart_main_composite = (ChartView) frame_tech_diagram_composite.findViewById(R.id.chart_main);
		chart_main.setOnChartEventListener(this);
		
		
		
		// 十字線控制
		frame_tech_diagram.findViewById(R.id.img_move_left).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_in).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.zoom_out).setOnClickListener(this);
		frame_tech_diagram.findViewById(R.id.img_move_right).setOnClickListener(this);

		frame_tech_diagram.findViewById(R.id.btn_chart_main_point).setOnClickListener(this);

		if(CommonInfo.showMode == 3 && prefs.getBoolean("Simple")){
			time_scale_drawable = chart_main_composite.getTimeScaleDrawable();

			View mTimescaleView = frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale);
			mTimescaleView.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(mTimescaleView);
		}else{
			time_scale_drawable = chart_main.getTimeScaleDrawable();

			View mTimescaleView = frame_tech_diagram.findViewById(R.id.pnl_time_scale);
			mTimescaleView.setBackgroundDrawable(time_scale_drawable);
			time_scale_drawable.setView(mTimescaleView);
		}

		// Sub Chart Setup
		for (int i = 0; i < chartSubIds.length; i++) {
			chartSub[i] = (ChartView) frame_tech_diagram.findViewById(chartSubIds[i]);
		}

		// 全螢幕 Chart
		View pnl_chart_full = frame_tech_diagram.findViewById(R.id.pnl_chart_full);
		if (pnl_chart_full != null) {
			chart_full = (ChartView) pnl_chart_full.findViewById(R.id.chart_full);
			pnl_chart_full.findViewById(R.id.pnl_chart_full_ctrl).setOnClickListener(this);
			// The full-screen panel stays hidden unless pnl_chart_full_visibility was already
			// true.
			if(pnl_chart_full_visibility==false){
				pnl_chart_full.setVisibility(View.GONE);
			}
				
				
		}

		int uw = mSetupInfo.getUnitWidth();
		// Unit widths of 3 or less are ignored, and the charts keep their own default.
		if (uw > 3) {
			chart_main.setUnitWidth(uw);
			chart_main_composite.setUnitWidth(uw);
			for (int i = 0; i < chartSubIds.length; i++) {
				if (chartSub[i] != null )
					chartSub[i].setUnitWidth(uw);
			}
		}
		
		initLayers(true);		
        chart_touch_listener.init(activity,chart_event_listener);
        
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// If setting the labels throws, the message properties are loaded again and the labels
			// set once more.
			try {
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
			} catch (Exception e) {
				e.printStackTrace();
				chartMessageProp = ChartMessageUtility.initMessageProperties(activity);
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_setup_setting)).setText(chartMessageProp.getProperty("SETTING"));
				((TextView) frame_tech_diagram.findViewById(R.id.pnl_inquiry_findprice)).setText(chartMessageProp.getProperty("FIND_PRICE"));
			}
		}
		
		((TextView) panel_data_bar.findViewById(R.id.lbl_time)).setText(chartMessageProp.getProperty("LABEL_TIME"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_open)).setText(chartMessageProp.getProperty("LABEL_OPEN"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_hi)).setText(chartMessageProp.getProperty("LABEL_HI"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_low)).setText(chartMessageProp.getProperty("LABEL_LOW"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_close)).setText(chartMessageProp.getProperty("LABEL_CLOSE"));
		((TextView) panel_data_bar.findViewById(R.id.lbl_vol)).setText(chartMessageProp.getProperty("LABEL_VOLUME"));
	}
}
