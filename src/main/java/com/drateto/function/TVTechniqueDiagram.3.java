package com.drateto.function;

import android.content.pm.ActivityInfo;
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
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DBUtility;
import java.util.ArrayList;

public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener,
        ChartView.ChartViewListener, OnResultListener {
    private boolean pnl_chart_full_visibility;

    private boolean tdisComposite = false;

    private RelativeLayout frame_tech_diagram = null;
    private RelativeLayout frame_tech_diagram_composite = null;

    private ChartView chart_main = null;
    private ChartView chart_main_composite = null;
    private STKItem mItemData;
    private String sid;

    private TechSetupInfo mSetupInfo;

    private CandlestickFull candlestickFull;

    private static int digit = 0;

    private static TechFormula layerMainPoint;
    private static TechFormula layerMain;

    private int[] statusChartSub = new int[]{2, 0, 0};
    private boolean[] showChartSub = new boolean[]{false, false, false};

    private ChartView[] chartSub = new ChartView[]{null, null, null};
    private TechFormula[] layerSub = new TechFormula[]{null, null, null};
    private DataTsCtrl[] dataTsCtrlSub = new DataTsCtrl[]{null, null, null};
    int[] chartSubIds = new int[]{R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3};

    private ChartView chart_full = null;

    private FrequencyType frequency_type = new FrequencyType();

    private TradeData data = null;

    private EventHandler eventHandler = new EventHandler();

    /**
     * Rebuilds the main chart from two setup entries: diagram gives the base layer, diagram2 the
     * point layer drawn over it. Both views get the same layer list, then the view choice is
     * saved.
     */
    private void doActionChartMain(byte diagram, byte diagram2) {
        TechSetupInfo.Info i = mSetupInfo.getInfo(diagram);
        TechSetupInfo.Info i2 = mSetupInfo.getInfo(diagram2);

        layerMain = LayerFactory.newChart(i.layerId);

        layerMainPoint = LayerFactory.newChart(i2.layerId);

        // Saved parameters are keyed by layer key plus frequency code and stock id, so each stock
        // and frequency pair keeps its own settings. They are applied only when loadParam reports
        // success, otherwise the defaults stay.
        if (layerMainPoint != null) {
            layerMainPoint.setDigitShown(digit);
            layerMain.setDigitShown(digit);
            Param p = layerMainPoint.getParam();
            if (p != null) {
                // 讀取參數
                String key = p.getKEY();
                if (mSetupInfo.loadParam(key, frequency_type.frequencyCode + "_" + sid, p)) {
                    layerMainPoint.setParam(p);
                }
            }
        }

        ArrayList<Layer> layers = new ArrayList<Layer>();
        // In show mode 2 with window status 2, and in show mode 3 with the "Simple" flag, volume
        // is drawn inside the candlestick area and the main layer uses its small view. Landscape
        // in mode 2 and "Medium" in mode 3 only get the small view.
        if (CommonInfo.showMode == 2) {
            if (AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS) == 2) {
                layers.add(new VolumeInCandlestick());
                layerMain.setSmallView(Boolean.valueOf(true));
            } else if (isLandscape) {
                layerMain.setSmallView(Boolean.valueOf(true));
            }
        } else if (CommonInfo.showMode == 3) {
            if (mBundle.getBoolean("Simple")) {
                layers.add(new VolumeInCandlestick());
                layerMain.setSmallView(Boolean.valueOf(true));
            } else if (mBundle.getBoolean("Medium")) {
                layerMain.setSmallView(Boolean.valueOf(true));
            }
        }
        // Order sets drawing order: the optional volume layer first, then the main layer, then the
        // point layer on top.
        layers.add(layerMain);
        layers.add(layerMainPoint);

        chart_main.setLayers(layers);

        chart_main.calculateTimeScale();
        chart_main.invalidate();

        // The composite view shares the same list object, so later changes to the list show in
        // both charts.
        chart_main_composite.setLayers(layers);
        chart_main_composite.calculateTimeScale();
        chart_main_composite.invalidate();

        ((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main)).setText(layerMain.getName());
        ((Button) frame_tech_diagram.findViewById(R.id.btn_chart_main_point)).setText(layerMainPoint.getName());

        mSetupInfo.saveView();
    }

    /**
     * A null slot means that sub chart has no view, and the call does nothing. onDataInit(null)
     * first clears data left over from the previous formula.
     */
    private void doActionChartSub(int index, byte diagram) {
        if (chartSub[index] == null) {
            return;
        }
        chartSub[index].onDataInit(null);

        TechSetupInfo.Info i = mSetupInfo.getInfo(diagram);
        layerSub[index] = LayerFactory.newChart(i.layerId);
        if (layerSub[index] != null) {
            layerSub[index].setStk(mItemData);
            Param p = layerSub[index].getParam();
            if (p != null) {
                // 讀取參數
                String key = p.getKEY();
                if (mSetupInfo.loadParam(key, frequency_type.frequencyCode + "_" + sid, p)) {
                    layerSub[index].setParam(p);
                }
            }
        }

        ArrayList<Layer> layers = new ArrayList<Layer>();
        layers.add(layerSub[index]);

        chartSub[index].setLayers(layers);

        // Type 0 formulas read the shared trade data, so any running query for this slot is
        // stopped and dropped. Other types get their own DataTsCtrl, which fills the chart when
        // its query returns.
        if (i.type == 0) {
            // drawn from the shared trade data
            if (dataTsCtrlSub[index] != null) {
                dataTsCtrlSub[index].exit();
            }

            dataTsCtrlSub[index] = null;
            chartSub[index].onDataInit(data);
        } else {
            // needs its own data query
            chartSub[index].onDataInit(null);
            dataTsCtrlSub[index] = new DataTsCtrl(mItemData, chartSub[index], i);
            dataTsCtrlSub[index].query();
        }

        // Sub charts share the main chart's time scale, so they scroll and zoom in step with it.
        TimeScale timeScale = chart_main.getTimeScale();
        chartSub[index].setTimeScale(timeScale);
        chartSub[index].invalidate();
        ((Button) frame_tech_diagram.findViewById(chartSubButtonIds[index])).setText(i.name);
        mSetupInfo.saveView();
    }

    /**
     * Called once trade data is ready. It feeds every chart and then lines up the value scale
     * widths so all charts end at the same right edge.
     */
    private void doDataInit() {
        hideProgressBar();

        chart_main.onDataInit(data);
        chart_main_composite.onDataInit(data);

        int maxWidth = chart_main.measureWidthValueScale();

        // Only visible sub charts count toward the shared width. Hidden ones still get their data.
        for (int i = 0; i < 3; i++) {
            if (statusChartSub[i] != 0) {
                if (chartSub[i] != null) {
                    if (dataTsCtrlSub[i] == null) {
                        chartSub[i].onDataInit(data);
                    } else {
                        // A slot with its own controller refreshes through a new query instead of
                        // the shared data.
                        dataTsCtrlSub[i].query();
                    }

                    if (showChartSub[i]) {
                        maxWidth = Math.max(maxWidth, chartSub[i].measureWidthValueScale());
                    }
                }
            }
        }

        if (chart_full != null) {
            chart_full.onDataInit(data);
        }

        setSelect(-1);

        chart_main.setWidthValueScale(maxWidth);
        chart_main_composite.setWidthValueScale(maxWidth);
        View pnl_chart_ctrl = frame_tech_diagram
                .findViewById(R.id.pnl_chart_ctrl);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pnl_chart_ctrl
                .getLayoutParams();
        // The control panel is kept clear of the value scale plus 10 pixels. For example, a width
        // of 52 leaves a margin of 62.
        lp.rightMargin = maxWidth + 10;
        pnl_chart_ctrl.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        frame_tech_diagram.findViewById(R.id.pnl_space).setLayoutParams(lp2);
        // In show mode 3 "Simple" layout the time scale controls live in the composite frame.
        if (CommonInfo.showMode == 3 && mBundle.getBoolean("Simple")) {
            frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(lp2);
        } else {
            frame_tech_diagram.findViewById(R.id.pnl_time_scale_ctrl).setLayoutParams(lp2);
        }

        for (int i = 0; i < chartSubIds.length; i++) {
            // The same skip rule as above, so only slots in use are resized.
            if (statusChartSub[i] == 0 || chartSub[i] == null) {
                continue;
            }
            View pnl_chart_sub_ctrl = frame_tech_diagram
                    .findViewById(chartSubCtrlPanelIds[i]);
            pnl_chart_sub_ctrl.setLayoutParams(lp2);
            chartSub[i].setWidthValueScale(maxWidth);
        }

        refreshChartRange();

        if (pnl_chart_full_visibility) {
            View pnl_chart_full_ctrl = frame_tech_diagram
                    .findViewById(R.id.pnl_chart_full_ctrl);
            pnl_chart_full_ctrl.setLayoutParams(lp2);
        } else {
            frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
        }
        frame_tech_diagram.findViewById(R.id.pnl_time_scale).refreshDrawableState();
        if (CommonInfo.showMode == 3 && !mBundle.getBoolean("Full")) {
            frame_tech_diagram_composite.findViewById(R.id.pnl_time_scale).refreshDrawableState();
        }

        updatePanelData();
        refreshValueBar();
    }

    /**
     * oper 0 reloads the saved parameters for the sub layer and redraws the value bar. opers 1, 2
     * and 3 switch the view state to 3, 1 and 2 in that order. Any other value is ignored.
     */
    private void doResultChartSub(int oper, int index, byte diagram) {
        switch (oper) {
            case 0:
                Param p = layerSub[index].getParam();
                // The result of loadParam is ignored here. p is set back either way.
                mSetupInfo.loadParam(p.getKEY(), frequency_type.frequencyCode + "_" + sid, p);
                layerSub[index].setParam(p);
                refreshValueBar();
                break;
            case 1:
                changeChartSubView(index, 3);
                break;
            case 2:
                changeChartSubView(index, 1);
                break;
            case 3:
                changeChartSubView(index, 2);
                break;
        }
    }

    /**
     * Width per column comes from the chart width divided by columnCount. It is accepted only when
     * strictly between 3 and 90. For example, 600 / 40 gives 15, which is accepted. columnCount
     * must not be zero.
     */
    private boolean doZoom(float ratio, int columnCount) {
        int unitWidth = chart_main.layoutChart.width / columnCount;

        if (unitWidth > 3 && unitWidth < 90) {
            mSetupInfo.setUnitWidth(unitWidth);
            chart_main.setUnitWidth(unitWidth, ratio);

            // The selection is read before the range refresh and then restored, because refreshing
            // the range can move it.
            int selected = chart_main.getTimeScale().select;

            refreshChartRange();

            if (selected != -1) {
                setSelect(selected);
            }

            return true;
        }
        return false;
    }

    /**
     * Grows the bar width by one pixel while the width stays below 90.
     */
    private void doZoomIn() {
        int unitWidth = chart_main.getUnitWidth() + 1;

        if (unitWidth < 90) {
            mSetupInfo.setUnitWidth(unitWidth);
            chart_main.setUnitWidth(unitWidth);

            int selected = chart_main.getTimeScale().select;

            // In composite mode the view snaps to the newest bars after a width change.
            if (tdisComposite) {
                chart_main.moveLast();
            }
            refreshChartRange();
            if (selected != -1) {
                setSelect(selected);
            }
        }
    }

    /**
     * Shrinks the bar width by one pixel while the width stays above 3.
     */
    private void doZoomOut() {
        int unitWidth = chart_main.getUnitWidth() - 1;

        if (unitWidth > 3) {
            mSetupInfo.setUnitWidth(unitWidth);
            chart_main.setUnitWidth(unitWidth);

            int selected = chart_main.getTimeScale().select;

            if (tdisComposite) {
                chart_main.moveLast();
            }
            refreshChartRange();

            if (selected != -1) {
                setSelect(selected);
            }
        }
    }

    private void hideProgressBar() {
        // In landscape the dialog is closed directly. Otherwise message 5 is posted to the
        // handler.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mCallback.dismissProgressDialog();
        } else {
            eventHandler.sendMessage(eventHandler.obtainMessage(5, null));
        }
    }

    /**
     * fromOnCreate resets slots that are in use to state 2. Later calls keep the current states,
     * but slots hidden by the layout always go to state 0. chartSub[1] must be non-null here,
     * while a null chartSub[2] is allowed and just disables slot 2.
     */
    private void initLayers(boolean fromOnCreate) {
        if (fromOnCreate) {
            statusChartSub[0] = 2;
        }

        if (mSetupInfo.layout > 0) {
            chartSub[1].setVisibility(View.VISIBLE);
            frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.VISIBLE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.VISIBLE);
            if (fromOnCreate) {
                statusChartSub[1] = 2;
            }
        } else {
            chartSub[1].setVisibility(View.GONE);
            frame_tech_diagram.findViewById(R.id.btn_chart_sub1_zoom).setVisibility(View.GONE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub2).setVisibility(View.GONE);

            statusChartSub[1] = 0;
        }

        if (chartSub[2] == null) {
            statusChartSub[2] = 0;

        } else if (mSetupInfo.layout > 1) {
            chartSub[2].setVisibility(View.VISIBLE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.VISIBLE);

            if (fromOnCreate) {
                statusChartSub[2] = 2;
            }
        } else {
            chartSub[2].setVisibility(View.GONE);
            frame_tech_diagram.findViewById(R.id.pnl_chart_sub3).setVisibility(View.GONE);
            statusChartSub[2] = 0;
        }

        refreshChartSubView();

        // Layers are built after the visibility and state changes above, so the sub views reflect
        // the current layout.
        doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);

        doActionChartSub(0, mSetupInfo.chart_sub1);

        doActionChartSub(1, mSetupInfo.chart_sub2);

        doActionChartSub(2, mSetupInfo.chart_sub3);

        refreshValueBar();

        View pnl_chart_full = frame_tech_diagram
                .findViewById(R.id.pnl_chart_full);

        if (pnl_chart_full != null) {
            if (pnl_chart_full_visibility) {
                ArrayList<Layer> layers = new ArrayList<Layer>();
                candlestickFull = new CandlestickFull();

                layers.add(candlestickFull);

                chart_full.setLayers(layers);

                pnl_chart_full.setVisibility(View.VISIBLE);
            } else {
                pnl_chart_full.setVisibility(View.GONE);
            }
        }

        frame_tech_diagram.findViewById(R.id.pnl_chart).requestLayout();

        changeSubChartState();
    }

    /**
     * Returns the first stored byte for key. If nothing is stored, the array is empty, or the read
     * fails, resutVal is returned unchanged.
     */
    private byte loadSQLliteValuesByte(String key, byte resutVal) {
        try {
            byte[] result = DBUtility.loadByteData(mActivity, key);
            if (result != null && result.length >= 1) {
                resutVal = result[0];
                return resutVal;
            } else {
                return resutVal;
            }
        } catch (Exception e) {

        }
        return resutVal;
    }

    int[] chartSubButtonIds = new int[]{R.id.btn_chart_sub1, R.id.btn_chart_sub2,
            R.id.btn_chart_sub3};
    int[] chartSubCtrlPanelIds = new int[]{R.id.pnl_chart_sub1_ctrl, R.id.pnl_chart_sub2_ctrl,
            R.id.pnl_chart_sub3_ctrl};

}
