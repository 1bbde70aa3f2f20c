package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.td.TechniqueDiagramSelectOption;
import com.drateto.function.td.TechniqueDiagramSetup;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Properties;

public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver,
        View.OnClickListener, ChartView.ChartViewListener,
        OnResultListener {

    private STKItem mItemData;
    private ArrayList<STKItem> mItemSet;
    private int selectLast;
    private int state_pnl_top = 0;

    private boolean tdisComposite = false;
    private boolean isRotate;

    private RelativeLayout frame_tech_diagram = null;
    private ChartView chart_main = null;
    private LinearLayout frequencySelect;
    private View frequencySelectLayout;
    private View panel_setup_bar;
    private LinearLayout panel_data_bar;
    /**
     * One state per sub chart panel, indexed 0 to 2. The first starts at 2 and the others at 0.
     */
    private int[] statusChartSub = new int[]{2, 0, 0};
    private RelativeLayout tv_time_layout, tv_open_layout, tv_high_layout, tv_low_layout, tv_close_layout;
    private TextView tv_time, tv_open, tv_high, tv_low, tv_close;
    private TechSetupInfo mSetupInfo;
    private int itemsIndex = 0;
    private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);
    private LoopHandler loopHandler = new LoopHandler();

    private FrequencyType frequency_type = new FrequencyType();
    private TradeData data = null;
    private EventHandler eventHandler = new EventHandler();
    private boolean pnl_chart_full_visibility;
    private int chart2PackageNo = -999;

    @Override
    public void changeStock() {
        // A new stock invalidates the cached package number. Dropping every pending handler
        // message keeps queued work for the previous stock from running.
        chart2PackageNo = -999;
        eventHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        super.onNetworkStatus(status);
        // Only status changes from the servers that serve this stock, under either getServerName
        // variant, matter here. Status 0 reloads the data; any other status, or another server,
        // just closes the progress dialog.
        if (status.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, true))
                || status.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, false))) {
            if (status.status == 0) {
                refreshData();
            } else {
                functionHost.dismissProgressDialog();
            }
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!tdisComposite) {
            // Landscape runs without the action bar. Messages 6 and 7 tell the handler which
            // orientation layout to apply.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActionBar().hide();
                eventHandler.sendEmptyMessage(6);
            } else {
                getActionBar().show();
                eventHandler.sendEmptyMessage(7);
            }
            loadStock();
        }

        // When opened from the TV flow in show mode 3 with the medium layout, the parent fragment
        // receives the function code through request code 1.
        if (fromTv) {
            if (CommonInfo.showMode == 3 && config.getBoolean("Medium")) {
                Intent intent = new Intent();
                intent.putExtra("FunctionCode", config.getString("FunctionCode"));
                getParentFragment().onActivityResult(1, 0, intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11
                && data.getStringExtra("functionName").equals("TechnicalDiagram")
                && data.getStringExtra("action").equals("frequencySelect")) {
            int index = data.getIntExtra("data", 5);
            if (config.getBoolean("Medium") && frequencySelect.getChildCount() > 0) {
                // This assumes the frequency bar has at least 8 buttons in the order of the
                // frequency index. If the extra is missing, the index defaults to 5.
                for (int i = 0; i < 8; i++) {
                    ((Button) frequencySelect.getChildAt(i)).setSelected(false);
                    if (i == index)
                        ((Button) frequencySelect.getChildAt(i)).setSelected(true);
                }
            }
            frequency_type.setType(index);
            // The chosen frequency is persisted so the next chart opens with the same range.
            AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
            int range = frequency_type.type;
            // Every chart is rebuilt because its data depends on the frequency.
            doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
            doActionChartSub(0, mSetupInfo.chart_sub1);
            doActionChartSub(1, mSetupInfo.chart_sub2);
            doActionChartSub(2, mSetupInfo.chart_sub3);
            refreshValueBar();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ChartMessageUtility.initMessageProperties(activity);
        Bundle b = getArguments();
        // getArguments() must not be null here, because b is used without a check.
        if (b.getBoolean("FromTV", false)) {
            Utility.addCompositeItem(config);
        }
    }

    @Override
    public void onClick(View v) {
        loopHandler.resetTime();
        if (v.getId() == R.id.btn_close
                || v.getId() == R.id.btn_function
                || v.getId() == R.id.btn_order
                || v.getId() == R.id.pnl_revert) {
            // nothing to do for these views
        } else if (v.getId() == R.id.pnl_data_bar_hide) {
            setSelect(-1);
        } else if (v.getId() == R.id.pnl_data_bar_close) {
            setSelect(-1);
        } else if (v.getId() == R.id.btn_frequency) {
            String[] title = new String[]{""};
            // There are eleven choices with ids 0 to 10, matching the frequency types. The current
            // type is passed in so the panel can mark it as selected.
            TechniqueDiagramSelectOption.Option[][] optionList = new TechniqueDiagramSelectOption.Option[1][11];
            optionList[0][0] = new FrequencyOption(0, chartMessageProp.getProperty("TIME_MINUTE"));
            optionList[0][1] = new FrequencyOption(1, chartMessageProp.getProperty("TIME_FIVE_MINUTE"));
            optionList[0][2] = new FrequencyOption(2, chartMessageProp.getProperty("TIME_QUARTER"));
            optionList[0][3] = new FrequencyOption(3, chartMessageProp.getProperty("TIME_HALF_HOUR"));
            optionList[0][4] = new FrequencyOption(4, chartMessageProp.getProperty("TIME_HOUR"));
            optionList[0][5] = new FrequencyOption(5, chartMessageProp.getProperty("TIME_DAY"));
            optionList[0][6] = new FrequencyOption(6, chartMessageProp.getProperty("TIME_WEEK"));
            optionList[0][7] = new FrequencyOption(7, chartMessageProp.getProperty("TIME_MONTH"));
            optionList[0][8] = new FrequencyOption(8, chartMessageProp.getProperty("TIME_REVERT_DAY"));
            optionList[0][9] = new FrequencyOption(9, chartMessageProp.getProperty("TIME_REVERT_WEEK"));
            optionList[0][10] = new FrequencyOption(10, chartMessageProp.getProperty("TIME_REVERT_MONTH"));

            TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this,
                    1, chartMessageProp.getProperty("TIME_CYCLE"), frequency_type.type, title, optionList);
            // If the layout has an embedded popup container, the panel is shown there. Otherwise
            // it floats centred at 95% of the frame width and 80% of its height.
            View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
            if (v2 != null) {
                selectPanel.showPanel(v2);
            } else {
                selectPanel.showCenter(v, (int) (this.frame_tech_diagram.getWidth() * 0.95),
                        (int) (this.frame_tech_diagram.getHeight() * 0.8));
            }
        } else if (v.getId() == R.id.pnl_setup) {
            // The current view settings are saved before the setup dialog opens, so the dialog
            // starts from them.
            mSetupInfo.saveView();
            TechniqueDiagramSetup tdis = new TechniqueDiagramSetup(activity, activity, false, frequency_type.frequencyCode, this, 0);
            tdis.show(frame_tech_diagram, frame_tech_diagram.getWidth(), frame_tech_diagram.getHeight());
        } else if (v.getId() == R.id.pnl_inquiry) {
            if (state_pnl_top == 3) {
                setSelect(-1);
            } else {
                TimeScale timeScale = chart_main.getTimeScale();
                // Reopening inquiry restores the last selection only while it lies inside the
                // visible time window, from indexStart to indexEnd inclusive. Otherwise it selects
                // the last visible bar, so the marker never lands off screen.
                if(timeScale.indexStart <= selectLast && selectLast <= timeScale.indexEnd){
                    setSelect(selectLast);
                } else {
                    setSelect(timeScale.indexEnd);
                }
            }
        } else if (v.getId() == R.id.pnl_rotate) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActionBar().show();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (CommonInfo.showMode == 3) {
                    changeSubChartState();
                    eventHandler.sendEmptyMessage(7);
                }
            } else {
                // This flag marks a rotation that the user started from this button.
                isRotate = true;
                getActionBar().hide();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                if (CommonInfo.showMode == 3) {
                    changeSubChartState();
                    eventHandler.sendEmptyMessage(6);
                    // In show mode 3 the parent fragment is told about the rotation with request
                    // code 112.
                    getParentFragment().onActivityResult(112, 0, null);
                }
            }
        } else if (v.getId() == R.id.btn_chart_main) {
            if (!tdisComposite) {
                String[] title = new String[]{""};
                TechSetupInfo.Info[][] optionList = new TechSetupInfo.Info[][]{TechSetupInfo.FORMULA_LIST[0][0]};
                TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this,
                        2, chartMessageProp.getProperty("MAIN_TYPE"), mSetupInfo.chart_main, title, optionList);
                View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
                if (v2 != null) {
                    selectPanel.showPanel(v2);
                } else {
                    selectPanel.showCenter(v, (int) (this.frame_tech_diagram.getWidth() * 0.7),
                            (int) (this.frame_tech_diagram.getHeight() * 0.8));
                }
            }
        } else if (v.getId() == R.id.btn_chart_main_point) {

            String[] title = new String[]{"常用", "全部"};
            TechSetupInfo.Info[][] optionList = new TechSetupInfo.Info[][]{mSetupInfo.preferred_list[0].toArray(new TechSetupInfo.Info[0]),
                    TechSetupInfo.FORMULA_LIST[1][0]};
            TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this, 3, chartMessageProp.getProperty("MAIN_DIAGRAM_INDEX"), mSetupInfo.chart_main_point, title, optionList);
            View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
            if (v2 != null) {
                selectPanel.showPanel(v2);
            } else {
                selectPanel.showCenter(v, (int) (this.frame_tech_diagram.getWidth() * 0.7),
                        (int) (this.frame_tech_diagram.getHeight() * 0.8));
            }
        } else if (v.getId() == R.id.btn_chart_sub1) {
            showChartSubSelect(frame_tech_diagram, 4, mSetupInfo.chart_sub1);
        } else if (v.getId() == R.id.btn_chart_sub2) {
            showChartSubSelect(frame_tech_diagram, 5, mSetupInfo.chart_sub2);
        } else if (v.getId() == R.id.btn_chart_sub3) {
            showChartSubSelect(frame_tech_diagram, 9, mSetupInfo.chart_sub3);
        } else if (v.getId() == R.id.zoom_in) {
            doZoomIn();
        } else if (v.getId() == R.id.zoom_out) {
            doZoomOut();
        } else if (v.getId() == R.id.img_move_left) {
            int select = chart_main.getSelect();
            // Stepping left stops at bar 0. The selection never goes negative.
            setSelect(select > 0 ? select - 1 : select);
        } else if (v.getId() == R.id.img_move_right) {
            int select = chart_main.getSelect();
            // Stepping right stops at the last bar, data.size() - 1.
            setSelect(select < data.size() - 1 ? select + 1 : select);
        } else if (v.getId() == R.id.pnl_chart_sub1_ctrl) {
            // Each sub chart panel toggles between state 1 and state 2, and state 3 falls back to
            // 2. Any other state, such as the initial 0 for the second and third panels, ignores
            // the click.
            switch (statusChartSub[0]) {
                case 1:
                    changeChartSubView(0, 2);
                    break;
                case 2:
                    changeChartSubView(0, 1);
                    break;
                case 3:
                    changeChartSubView(0, 2);
                    break;
            }
        } else if (v.getId() == R.id.pnl_chart_sub2_ctrl) {
            switch (statusChartSub[1]) {
                case 1:
                    changeChartSubView(1, 2);
                    break;
                case 2:
                    changeChartSubView(1, 1);
                    break;
                case 3:
                    changeChartSubView(1, 2);
                    break;
            }
        } else if (v.getId() == R.id.pnl_chart_sub3_ctrl) {
            switch (statusChartSub[2]) {
                case 1:
                    changeChartSubView(2, 2);
                    break;
                case 2:
                    changeChartSubView(2, 1);
                    break;
                case 3:
                    changeChartSubView(2, 2);
                    break;
            }
        } else if (v.getId() == R.id.pnl_chart_full_ctrl) {
            // Closing the full chart hands its space to the lower chart panel. hasFull is
            // persisted so the panel stays closed next time.
            pnl_chart_full_visibility = false;

            frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
            setChartDnHeight(((ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn)).getHeight());

            mSetupInfo.hasFull = false;
            mSetupInfo.saveTechParam();
        } else if (v.getId() == R.id.btnZoomToFull || v.getId() == R.id.btnZoomToFullStage3) {
            // In show mode 3, outside the simple layout, the parent fragment handles full screen
            // through request code 103. Otherwise a TechniqueDiagram event opens it with the
            // current stock, the item list and the position.
            if (CommonInfo.showMode == 3 && !config.getBoolean("Simple")) {
                getParentFragment().onActivityResult(103, 0, null);
            } else {
                Bundle b = new Bundle();
                b.putString("FunctionType", "EventManager");
                b.putString("FunctionEvent", "TechniqueDiagram");
                Bundle bundle = new Bundle();
                bundle.putParcelable("stkItem", mItemData);
                bundle.putParcelableArrayList("ItemSet", mItemSet);
                bundle.putInt("ItemPosition", itemsIndex);
                if (tdisComposite) {
                    bundle.putBoolean("IsStockDetailFrame", true);
                }
                b.putBundle("Config", bundle);
                functionHost.doFunctionEvent(b);
                // This flag records that the full-screen view was entered from here.
                AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);
            }
        }

    }

    /**
     * A picker entry pairing a frequency id with its display label.
     */
    private class FrequencyOption implements TechniqueDiagramSelectOption.Option {

        public int id;
        public String name;

        public FrequencyOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }
    }

    /**
     * Opens the sub chart indicator picker with the preferred list and the full list. Mode values
     * 4, 5 and 9 identify which sub chart the result belongs to, and lastValue is the current
     * selection.
     */
    private void showChartSubSelect(View anchor, int mode, byte lastValue) {
        String[] title = new String[]{chartMessageProp.getProperty("COMMON"), chartMessageProp.getProperty("PRICE_AND_VOLUME")};
        TechSetupInfo.Info[][] optionList = new TechSetupInfo.Info[][]{mSetupInfo.preferred_list[1].toArray(new TechSetupInfo.Info[0]),
                TechSetupInfo.FORMULA_LIST[2][0]};

        TechniqueDiagramSelectOption selectPanel = new TechniqueDiagramSelectOption(this.activity, this, mode,
                chartMessageProp.getProperty("SUB_DIAGRAM_INDEX"), lastValue, title, optionList);
        View v2 = this.frame_tech_diagram.findViewById(R.id.pnl_popup_window);
        if (v2 != null) {
            selectPanel.showPanel(v2);
        } else {
            selectPanel.showCenter(anchor,
                    (int) (this.frame_tech_diagram.getWidth() * 0.7),
                    (int) (this.frame_tech_diagram.getHeight() * 0.8));
        }
    }

    /**
     * In landscape the host's dialog is used; in portrait the handler shows the progress through
     * message 4.
     */
    private void showProgressBar() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            functionHost.showProgressDialog();
        } else {
            eventHandler.sendMessage(eventHandler.obtainMessage(4, null));
        }
    }

    // Updates the time/open/high/low/close values in the top data bar
    private void updatePanelData() {
        // A composite layout has no data bar, so there is nothing to update.
        if (tdisComposite) {
            return;
        }
        // States 0 and 1 show no bar values. Only states 2 and 3 fill the time and price fields.
        if (state_pnl_top == 0 || state_pnl_top == 1) {
            tv_time_layout.setVisibility(View.INVISIBLE);
            tv_open_layout.setVisibility(View.INVISIBLE);
            tv_high_layout.setVisibility(View.INVISIBLE);
            tv_low_layout.setVisibility(View.INVISIBLE);
            tv_close_layout.setVisibility(View.INVISIBLE);
        } else {
            if (panel_setup_bar != null) {
                panel_setup_bar.setVisibility(View.GONE);
            }
            if (!tdisComposite) {
                frequencySelectLayout.setVisibility(View.GONE);
                tv_time_layout.setVisibility(View.VISIBLE);
                tv_open_layout.setVisibility(View.VISIBLE);
                tv_high_layout.setVisibility(View.VISIBLE);
                tv_low_layout.setVisibility(View.VISIBLE);
                tv_close_layout.setVisibility(View.VISIBLE);
            }

            int index = 0;
            if (state_pnl_top == 2) {
                // State 2 points at the newest bar (size 10 gives index 9), but it hides the value
                // fields again right after they were made visible above. The text is still filled
                // in.
                index = data.size() - 1;
                tv_time_layout.setVisibility(View.INVISIBLE);
                tv_open_layout.setVisibility(View.INVISIBLE);
                tv_high_layout.setVisibility(View.INVISIBLE);
                tv_low_layout.setVisibility(View.INVISIBLE);
                tv_close_layout.setVisibility(View.INVISIBLE);
            } else if (state_pnl_top == 3) {
                // State 3 follows the bar currently selected on the main chart.
                index = chart_main.getSelect();

                // While a bar is being inspected, the hide button is removed from the data bar.
                View pnl_data_bar_hide = panel_data_bar.findViewById(R.id.pnl_data_bar_hide);
                pnl_data_bar_hide.setVisibility(View.GONE);
            }
            // The reference for colouring is the close of the bar before the shown one. For index
            // 5 that is the close of bar 4. At index 0 the lookup is clamped to bar 0, and the
            // fields below are painted yellow instead, because there is no earlier bar to compare
            // against.
            double preClose = data.getClose((index - 1) > -1 ? (index - 1) : 0);
            tv_time.setTextColor(Color.YELLOW);
            tv_time.setText(data.getShortTimeString(index));

            if (index == 0) {
                tv_open.setTextColor(Color.YELLOW);
            } else {
                tv_open.setTextColor(getColor(preClose, data.getOpen(index)));
            }
            tv_open.setText(data.getOpenStr(index));

            if (index == 0) {
                tv_close.setTextColor(Color.YELLOW);
            } else {
                tv_close.setTextColor(getColor(preClose, data.getClose(index)));
            }
            tv_close.setText(data.getCloseStr(index));

            if (index == 0) {
                tv_high.setTextColor(Color.YELLOW);
            } else {
                tv_high.setTextColor(getColor(preClose, data.getHi(index)));
            }
            tv_high.setText(data.getHiStr(index));
            if (index == 0) {
                tv_low.setTextColor(Color.YELLOW);
            } else {
                tv_low.setTextColor(getColor(preClose, data.getLow(index)));
            }
            tv_low.setText(data.getLowStr(index));
        }
    }


}
