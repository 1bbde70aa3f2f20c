package com.drateto.function;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Layer;
import com.drateto.finance.chart.LayerFactory;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.formula.VolumeInCandlestick;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DBUtility;
import java.util.ArrayList;

public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {

	private static int digit;
	private static TechFormula layerMain;
	private static TechFormula layerMainPoint;
	private CandlestickFull candlestickFull;
	private EventHandler eventHandler;
	private FrequencyType frequency_type;
	private STKItem mItemData;
	private TechSetupInfo mSetupInfo;
	private boolean pnl_chart_full_visibility;
	private String sid;
	private boolean tdisComposite = false;
	private RelativeLayout frame_tech_diagram = null;
	private RelativeLayout frame_tech_diagram_composite = null;
	private ChartView chart_main = null;
	private ChartView chart_main_composite = null;
	private int[] statusChartSub = {2, 0, 0};
	private boolean[] showChartSub = {false, false, false};
	private ChartView[] chartSub = {null, null, null};
	private TechFormula[] layerSub = {null, null, null};
	private DataTsCtrl[] dataTsCtrlSub = {null, null, null};
	private boolean[] dataTsSented = {false, false, false};
	int[] chartSubIds = {R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3};
	private ChartView chart_full = null;
	private TradeData data = null;
	private boolean isChangeStockNeedMoveLast = true;
	private boolean isNeedMoveLast = true;
	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	int[] chartSubButtonIds = {R.id.btn_chart_sub1, R.id.btn_chart_sub2, R.id.btn_chart_sub3};
	int[] chartSubControlPanelIds = {R.id.pnl_chart_sub1_ctrl, R.id.pnl_chart_sub2_ctrl, R.id.pnl_chart_sub3_ctrl};

	private void doActionChartMain(final byte chartMainId, final byte chartMainPointId) {

		TechSetupInfo.Info info = mSetupInfo.getInfo(chartMainId);
		TechSetupInfo.Info info_point = mSetupInfo.getInfo(chartMainPointId);
		layerMain = LayerFactory.newChart(info.layerId);
		layerMainPoint = LayerFactory.newChart(info_point.layerId);

		// Only the point layer is null-checked here; layerMain is still used unchecked below, and
		// layerMainPoint is added to the list and named even when null.
		if(layerMainPoint != null){
			layerMainPoint.setDigitShown(digit);
			layerMain.setDigitShown(digit);
			Param param = layerMainPoint.getParam();

			if(param != null){
				// Saved parameters are keyed by frequency code and stock id, e.g.
				// "<frequencyCode>_<sid>", so each stock and frequency keeps its own settings. The
				// param is replaced only when a stored value was loaded.
				if(mSetupInfo.loadParam(param.getKEY(), frequency_type.frequencyCode + "_" + sid, param)){
					layerMainPoint.setParam(param);
				}
			}
		}

		ArrayList<Layer> list = new ArrayList<Layer>();

		// In showMode 2, volume is drawn inside the candlestick only when the windows status is 2
		// and the view is small; otherwise a small view just sets the small-view flag.
		if(com.drateto.variable.object.CommonInfo.showMode == 2){
			if(AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2 &&
					isSmallView){
				list.add(new VolumeInCandlestick());
				layerMain.setSmallView(true);
			}else if(isSmallView){
				layerMain.setSmallView(true);
			}
		}else if(com.drateto.variable.object.CommonInfo.showMode == 3){

			// In showMode 3, the "Simple" layout also draws volume in the candlestick and shares
			// the same layer list with the composite chart below.
			if(settings.getBoolean("Simple")){
				list.add(new VolumeInCandlestick());
				layerMain.setSmallView(true);
			}else if(settings.getBoolean("Medium")){
				layerMain.setSmallView(true);
			}
		}else if(com.drateto.variable.object.CommonInfo.showMode == 1){
			if(isSmallView){
				layerMain.setSmallView(true);
			}
		}else{
			if(isSmallView){
				layerMain.setSmallView(true);
			}
		}
		// The main layer must come before the point layer, so the point layer is drawn on top of
		// it.
		list.add(layerMain);
		list.add(layerMainPoint);
		chart_main.setLayers(list);
		// The time scale is recalculated after the layers are set so that it matches the new
		// layers; sub charts later copy this scale.
		chart_main.calculateTimeScale();
		chart_main.invalidate();

		if(com.drateto.variable.object.CommonInfo.showMode == 3 &&
				settings.getBoolean("Simple")){
			chart_main_composite.setLayers(list);
			chart_main_composite.calculateTimeScale();
			chart_main_composite.invalidate();
		}

		((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main)).setText(layerMain.getName());
		if(com.drateto.variable.object.CommonInfo.showMode != 0){
			((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main)).setVisibility(View.GONE);
		}else{
			((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main)).setVisibility(View.VISIBLE);
		}
		((Button)frame_tech_diagram.findViewById(R.id.btn_chart_main_point)).setText(layerMainPoint.getName());
		refreshFrequencySelectBox();
		mSetupInfo.saveView();
	}

	private void doActionChartSub(int index, final byte id) {
        if( chartSub[index] != null ) {
			// The sub chart's data is cleared first so that a stale layer never draws the previous
			// data while the new layer is being built.
			chartSub[index].onDataInit(null);
            TechSetupInfo.Info info = mSetupInfo.getInfo(id);
            if (info != null) {
                layerSub[index] = LayerFactory.newChart(info.layerId);
                if (layerSub[index] != null) {
                    layerSub[index].setStk(mItemData);
                    Param param = layerSub[index].getParam();

                    if (param != null) {
                        if (mSetupInfo.loadParam(param.getKEY(), frequency_type.frequencyCode + "_" + sid, param)) {
                            layerSub[index].setParam(param);
                        }
                    }
                }

                ArrayList<Layer> list = new ArrayList<Layer>();
                list.add(layerSub[index]);
                chartSub[index].setLayers(list);
                // Info type 0 draws from the shared trade data and any separate data controller is
                // stopped. Any other type gets its own DataTsCtrl, which is only queried when the
                // sub chart is currently shown.
                if (info.type == 0) {
                    if (dataTsCtrlSub[index] != null) {
                        dataTsCtrlSub[index].exit();
                    }
                    dataTsCtrlSub[index] = null;
                    chartSub[index].onDataInit(data);
                } else {
                    chartSub[index].onDataInit(null);
                    dataTsCtrlSub[index] = new DataTsCtrl(mItemData, chartSub[index], info);
                    if (showChartSub[index]) {
                        dataTsCtrlSub[index].query(index);
                    }
                }

                // Sub charts share the main chart's time scale so their x axes stay aligned with
                // the main chart.
                TimeScale timeScale = chart_main.getTimeScale();
                chartSub[index].setTimeScale(timeScale);
                if (tdisComposite) {
                    chartSub[index].setChartFrequencyText(info.name);
                }
                chartSub[index].invalidate();

                // update chart name
                ((Button) frame_tech_diagram.findViewById(chartSubButtonIds[index])).setText(info.name);
            }
            mSetupInfo.saveView();
        }
	}

	private void doDataInit() {
		hideProgressBar();
		chart_main.onDataInit(data, true);

		if(com.drateto.variable.object.CommonInfo.showMode == 3 &&
				settings.getBoolean("Simple")){
			chart_main_composite.onDataInit(data, true);
		}

		// 價格刻度寬度
		int width = chart_main.measureWidthValueScale();

		// Only sub charts whose status is not 0 get data. Those with their own controller are
		// queried only if they are shown and no request has been sent yet.
		for(int i = 0; i < 3; i++){
			if(statusChartSub[i] != 0){
				if(chartSub[i] != null){
					if(dataTsCtrlSub[i] == null){
						chartSub[i].onDataInit(data);
					}else{
						if(showChartSub[i]){
							if(!dataTsSented[i]){
								dataTsCtrlSub[i].query(i);
							}
						}
					}
				}
			}
		}

		if(chart_full != null){
			chart_full.onDataInit(data);
		}

		this.setSelect(-1);
		// The value-scale width measured earlier is applied to every chart and control panel so
		// that all of them keep the same right-hand gutter.
		chart_main.setWidthValueScale(width);

		if(com.drateto.variable.object.CommonInfo.showMode == 3 &&
				settings.getBoolean("Simple")){
			chart_main_composite.setWidthValueScale(width);
		}

		View view = frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// The control panel sits 10 px left of the value scale.
		layoutParams.rightMargin = width  + 10;
		view.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		frame_tech_diagram.findViewById(R.id.pnl_space).setLayoutParams(params);

		if(com.drateto.variable.object.CommonInfo.showMode == 3 &&
				settings.getBoolean("Simple")){
			frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(params);
		}else{
			frame_tech_diagram.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(params);
		}

		for(int i = 0 ; i < chartSubIds.length ; i++){
			if(statusChartSub[i] != 0){
				if(chartSub[i] != null){
					frame_tech_diagram.findViewById(chartSubControlPanelIds[i]).setLayoutParams(params);	// 與chart同樣間隔
					if(chartSub[i] != null){
						chartSub[i].setWidthValueScale(width);
					}
				}
			}
		}

		this.refreshChartRange();

		if(pnl_chart_full_visibility){
			frame_tech_diagram.findViewById(R.id.pnl_chart_full_ctrl).setLayoutParams(params);	// 與chart同樣間隔
		}else{
			frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
		}

		frame_tech_diagram.findViewById(R.id.pnl_time_scale).refreshDrawableState();
		if(com.drateto.variable.object.CommonInfo.showMode == 3 &&
				!settings.getBoolean("Full")){
			frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale).refreshDrawableState();
		}

		updatePanelData();

		// After a stock change, a single move to the last bar is requested, and the one-shot flag
		// is then cleared.
		if(isChangeStockNeedMoveLast){
			isChangeStockNeedMoveLast = false;
			isNeedMoveLast = true;
		}

		//在建立走勢圖，刷新成交價台
		this.refreshValueBar();
	}

	private void doResultChartSub(int status, int index, final byte id) {
		switch (status) {
		case 0:
			// Status 0 reloads the saved parameters for this stock and frequency. Statuses 1–3 map
			// to sub-view states 3, 1 and 2 respectively.
			Param p = layerSub[index].getParam();
			mSetupInfo.loadParam(p.getKEY(), frequency_type.frequencyCode + "_" + sid, p);
			layerSub[index].setParam(p);
			this.refreshValueBar();
			break;
		case 1:
			this.changeChartSubView(index, 3);
			break;
		case 2:
			this.changeChartSubView(index, 1);
			break;
		case 3:
			this.changeChartSubView(index, 2);
			break;
		}
	}

	/**
	 * Tells the enclosing container whether it may scroll while the chart is being dragged. The
	 * route depends on showMode: parent fragment request 102 or 2 in mode 3, a view-pager
	 * notification otherwise. The last branch sends only when a FRAME name is set.
	 */
	private void doViewMove(boolean status) {
		if(com.drateto.variable.object.CommonInfo.showMode == 3){
			if(settings.getBoolean("Simple")){
				Intent intent = new Intent();
				intent.putExtra("Area",settings.getInt("Area"));
				intent.putExtra("ScrollStatus", status);
				getParentFragment().onActivityResult(102, 0, intent);
			}else if(settings.getBoolean("Medium")){
				Intent intent = new Intent();
				intent.putExtra("Scroll", status);
				getParentFragment().onActivityResult(2, 0, intent);
			}
		}else if(com.drateto.variable.object.CommonInfo.showMode == 1 &&
				com.drateto.variable.object.CommonInfo.isNewOneMode){
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsScroll",status);
			AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
		}else{
			String fragmentName = settings.getString("FRAME");
			if(fragmentName != null){
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", fragmentName);
				bundle.putBoolean("IsScroll",status);
				AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
			}
		}
	}

	/**
	 * Zoom by gesture: the new unit width is the chart width divided by the requested unit count.
	 * Only a width strictly between 3 and 90 is accepted; otherwise nothing changes and false is
	 * returned. For example, 600 px over 100 units gives 6 and is applied, while 600 over 200
	 * gives 3 and is refused.
	 */
	private boolean doZoom(float focus, int units) {
		int width = chart_main.layoutChart.width / units;
		if (width <= 3 || width >= 90) {
			return false;
		} else {
			//設置技術線清單的值
			this.mSetupInfo.setUnitWidth(width);
			//設置圖表的焦點
			chart_main.setUnitWidth(width, focus);
			// The selected index is read before refreshChartRange and restored afterwards, so a
			// selection that existed before the zoom stays shown; -1 means no selection and is not
			// restored.
			int select = chart_main.getTimeScale().select;
			this.refreshChartRange();

			//刷新資料線清單的值
			if (select != -1) {
				this.setSelect(select);
			}
			return true;
		}
	}

	private void doZoomIn() {
		// 保護單元顯示區間
		int width = chart_main.getUnitWidth() + 1;
		// Step-wise zoom in grows the unit width by one and stops below 90, the same upper bound
		// doZoom uses.
		if (width < 90) {
			this.mSetupInfo.setUnitWidth(width);
			chart_main.setUnitWidth(width);
			int select = chart_main.getTimeScale().select;
		    this.refreshChartRange();
		    if (select != -1) {
		    	this.setSelect(select);
		    }
		}
	}

	private void doZoomOut() {
		// 保護單元顯示區間
		int width = chart_main.getUnitWidth() - 1;
		// Step-wise zoom out shrinks the unit width by one and stops above 3, the same lower bound
		// doZoom uses.
		if (width > 3) {
			// 設置技術線清單的值
			this.mSetupInfo.setUnitWidth(width);
		    // 設置圖表的焦點
			chart_main.setUnitWidth(width);
			int select = chart_main.getTimeScale().select;
			this.refreshChartRange();
		    // 刷新資料線清單的值
			if (select != -1) {
				this.setSelect(select);
			}
		}
	}

	private String getCachePath() {
		// The cache key combines frequency symbol, revert flag, stock code and C/F for composite
		// or full view, so each combination is cached separately.
		String tm = tdisComposite ? "C" : "F";//判斷是否為複合版走勢圖
		return frequency_type.symbol + frequency_type.needRevert + mItemData.code + tm;
	}

	private void hideProgressBar() {
		// In orientation 0 the dialog is dismissed directly; otherwise the handler is sent message
		// 5 to hide it.
		if(this.activity.getRequestedOrientation() == 0){
			progressDialog.dismissProgressDialog();
		}else{
			eventHandler.sendMessage(eventHandler.obtainMessage(5, null));
		}
	}

	private void initLayers(boolean isContentCreated) {
		// Sub chart 0 is always marked shown on content creation. Sub charts 1 and 2 follow
		// mSetupInfo.layout (>0 and >1), and a hidden one has status 0.
		if (isContentCreated) {
			this.statusChartSub[0] = 2;
		}
		// update sub chart
		if (this.mSetupInfo.layout > 0) { // 顯示
			this.chartSub[1].setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub1_ctrl).setOnTouchListener(null);	// 恢復觸控
			frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.VISIBLE);
			if (isContentCreated) {
				this.statusChartSub[1] = 2;
			}
		} else { // 隱藏
			this.chartSub[1].setVisibility(View.GONE);
			// The hidden panel gets a touch listener so touches do not act on the collapsed sub
			// chart; setting null restores normal touch.
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub1_ctrl).setOnTouchListener(chart_touch_listener);	// 禁止觸控
			frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);
			this.statusChartSub[1] = 0;
		}
		// Sub chart 3 may not exist in this layout; its status is then forced to 0.
		if (this.chartSub[2] == null) { // 沒有副圖三
			this.statusChartSub[2] = 0;
		} else {
			if (this.mSetupInfo.layout > 1) { // 顯示
				this.chartSub[2].setVisibility(View.VISIBLE);
				frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.VISIBLE);
				if (isContentCreated) {
					this.statusChartSub[2] = 2;
				}
			} else { // 隱藏
				this.chartSub[2].setVisibility(View.GONE);
				frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
				this.statusChartSub[2] = 0;
			}
		}
		// Views and statuses are set before the layers are built, so doActionChartSub sees the
		// right showChartSub values.
		this.refreshChartSubView();

		this.doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);

		this.doActionChartSub(0, mSetupInfo.chart_sub1);
		this.doActionChartSub(1, mSetupInfo.chart_sub2);
		this.doActionChartSub(2, mSetupInfo.chart_sub3);

		this.refreshValueBar();

		View view = frame_tech_diagram.findViewById(R.id.pnl_chart_full);
		if (view != null) {
			if (pnl_chart_full_visibility) {
				ArrayList<Layer> list = new ArrayList<Layer>();
				this.candlestickFull = new CandlestickFull();
				list.add(this.candlestickFull);
				chart_full.setLayers(list);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		frame_tech_diagram.findViewById(R.id.pnl_chart).requestLayout();

		// 顯示或隱藏副圖
		this.changeSubChartState();
	}

	/**
	 * Returns the first stored byte for the key, or the given default when the value is absent,
	 * empty or loading throws.
	 */
	private byte loadSQLliteValuesByte(String key, byte value) {
		try {
			byte[] values = DBUtility.loadByteData(activity, key);
			if (values != null && values.length >= 1) {
				value = values[0];
			}
		} catch (Exception e) {
			// 讀取失敗時回傳預設值
		}
		return value;
	}

}
