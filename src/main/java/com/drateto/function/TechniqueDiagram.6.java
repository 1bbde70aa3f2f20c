package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.FuturesNumberChartView;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.td.TechniqueDiagramSelectOption;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.network.NetworkStatus;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.utility.DrawTextUtility;
import java.util.Properties;

public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {

    private EventHandler eventHandler;

    private Properties chartMessageProp;

    private String sid;

    private FrequencyType frequency_type;

    private LinearLayout frequencySelect;

    private View panel_setup_bar;

    private LinearLayout panel_data_bar;

    private View frequencySelectLayout;

    private TechSetupInfo mSetupInfo;

    private int state_pnl_top = 0;
    private TextView txt_open, txt_hi, txt_low, txt_close, txt_vol, txt_time;
    private TextView box_txt_open, box_txt_hi, box_txt_low, box_txt_close, box_txt_vol, box_txt_time;
    private boolean tdisComposite = false;

    private RelativeLayout frame_tech_diagram = null;

    private STKItem mItemData;

    private FuturesNumberChartView txt_open_fraction = null;
    private FuturesNumberChartView txt_hi_fraction = null;
    private FuturesNumberChartView txt_low_fraction = null;
    private FuturesNumberChartView txt_close_fraction = null;

    private FuturesNumberChartView box_txt_open_fraction = null;
    private FuturesNumberChartView box_txt_hi_fraction = null;
    private FuturesNumberChartView box_txt_low_fraction = null;
    private FuturesNumberChartView box_txt_close_fraction = null;

    private ChartView chart_main = null;
    private TradeData data = null;
    private boolean isFraction = false;
    private int chart2PackageNo = -999;


    private void showChartSubSelect(View view, int no, byte chartType) {
        String[] titles;
        TechSetupInfo.Info[][] data;
        String prop = appProperties.getProperty("TechDiagramIncludeNewSub");
        boolean includeNew;
        // The ForceIncludeNewSub check runs even when TechDiagramIncludeNewSub is "Y" is false, so
        // that property must exist or this line throws. Either flag set to "Y" switches on the
        // four-category list.
        if (prop != null && prop.equals("Y") || appProperties.getProperty("ForceIncludeNewSub").equals("Y")) {
            includeNew = true;
        } else {
            includeNew = false;
        }
        if (includeNew) {
            titles = new String[4];
            data = new TechSetupInfo.Info[4][];
            titles[0] = chartMessageProp.getProperty("COMMON");
            titles[1] = chartMessageProp.getProperty("PRICE_AND_VOLUME");
            titles[2] = chartMessageProp.getProperty("BARGAINING_CHIP");
            titles[3] = chartMessageProp.getProperty("FINANCE");

            // The first category always comes from the user's preferred sub-chart list; the rest
            // are fixed groups from FORMULA_LIST[2]. titles and data must keep the same length and
            // order, since the popup pairs them by position.
            data[0] = mSetupInfo.preferred_list[1].toArray(new TechSetupInfo.Info[0]);
            data[1] = TechSetupInfo.FORMULA_LIST[2][0];
            data[2] = TechSetupInfo.FORMULA_LIST[2][1];
            data[3] = TechSetupInfo.FORMULA_LIST[2][2];
        } else {
            titles = new String[2];
            data = new TechSetupInfo.Info[2][];
            titles[0] = chartMessageProp.getProperty("COMMON");
            titles[1] = chartMessageProp.getProperty("PRICE_AND_VOLUME");
            data[0] = mSetupInfo.preferred_list[1].toArray(new TechSetupInfo.Info[0]);
            data[1] = TechSetupInfo.FORMULA_LIST[2][0];
        }

        TechniqueDiagramSelectOption lvPopupWindow = new TechniqueDiagramSelectOption(activity, this, no,
                chartMessageProp.getProperty("SUB_DIAGRAM_INDEX"),
                chartType, titles, data);

        // A layout that has an embedded popup panel shows the list there. Otherwise it opens a
        // floating window sized to 70% of the diagram's width and 80% of its height, for example
        // 700 x 960 on a 1000 x 1200 frame.
        View panel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
        if (panel != null) {
            lvPopupWindow.showPanel(panel);
        } else {
            lvPopupWindow.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.7), (int) (frame_tech_diagram.getHeight() * 0.8));
        }
    }

    private void showProgressBar() {
        // Landscape shows a progress dialog directly; other orientations post message 4 to the
        // event handler instead.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            progressController.showProgressDialog();
        } else {
            Handler eventHandler = this.eventHandler;
            eventHandler.sendMessage(eventHandler.obtainMessage(4, null));
        }
    }

    /**
     * 更新Panel資訊
     */
    private void updatePanelData() {
        // States 0 and 1 show the frequency selector and hide the OHLC data bar; only states 2 and
        // 3 fill in bar values. Returning early keeps the value code below from reading data or
        // the chart selection when no bar is meant to be shown.
        if (state_pnl_top == 0 || state_pnl_top == 1) {
            frequencySelectLayout.setVisibility(View.VISIBLE);
            panel_data_bar.setVisibility(View.GONE);
            if (panel_setup_bar != null && !tdisComposite) {
                panel_setup_bar.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (panel_setup_bar != null) {
            panel_setup_bar.setVisibility(View.GONE);
        }

        // In composite mode the frequency selector and data bar keep their current visibility;
        // only the setup bar is hidden. The values are still written into the text views below.
        if (!tdisComposite) {
            frequencySelectLayout.setVisibility(View.GONE);
            panel_data_bar.setVisibility(View.VISIBLE);
        }


        int index = 0;
        if (state_pnl_top == 2) {
            // Index 2 shows the newest bar (last element, data.size() - 1); index 3 shows the bar
            // under the chart cursor from chart_main.getSelect(). Any other state above 1 leaves
            // index at 0, the first bar. An empty data set gives -1 in state 2.
            index = data.size() - 1;
            panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setVisibility(View.VISIBLE);
            panel_data_bar.findViewById(R.id.pnl_data_bar_close).setVisibility(View.GONE);
        } else if (state_pnl_top == 3) {
            index = chart_main.getSelect();
            panel_data_bar.findViewById(R.id.pnl_data_bar_hide).setVisibility(View.GONE);
            panel_data_bar.findViewById(R.id.pnl_data_bar_close).setVisibility(View.VISIBLE);
        }

        // The reference price is the previous bar's close, so each field is coloured against the
        // prior bar. For index 5 the reference is close(4); for index 0 it falls back to close(0),
        // which the code sidesteps by painting that bar yellow.
        double ref = data.getClose((index - 1 > -1) ? index - 1 : 0);

        txt_time.setTextColor(Color.YELLOW);
        txt_time.setText(data.getShortTimeString(index));
        box_txt_time.setTextColor(Color.YELLOW);
        box_txt_time.setText(data.getShortTimeString(index));
        box_txt_time.invalidate();

        // The first bar has no previous close to compare with, so its open is always yellow and
        // not coloured by getColor.
        if (index == 0) {
            txt_open.setTextColor(Color.YELLOW);
            txt_open_fraction.setTextColor(Color.YELLOW);
            box_txt_open.setTextColor(Color.YELLOW);
            box_txt_open_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_open.setTextColor(getColor(ref, data.getOpen(index)));
            txt_open_fraction.setTextColor(getColor(ref, data.getOpen(index)));
            box_txt_open.setTextColor(getColor(ref, data.getOpen(index)));
            box_txt_open_fraction.setTextColor(getColor(ref, data.getOpen(index)));
        }
        // Each price has two views, plain text and a fraction chart view, and exactly one of them
        // is visible. Both the top bar and the box copy must be switched together, or the two
        // displays can disagree.
        if (isFraction) {
            txt_open.setVisibility(View.GONE);
            txt_open_fraction.setVisibility(View.VISIBLE);
            txt_open_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getOpen(index), mItemData, null));
        } else {
            txt_open_fraction.setVisibility(View.GONE);
            txt_open.setVisibility(View.VISIBLE);
            txt_open.setText(data.getOpenStr(index));
        }

        if (isFraction) {
            box_txt_open.setVisibility(View.GONE);
            box_txt_open_fraction.setVisibility(View.VISIBLE);
            // The fraction view in the box takes its height from box_txt_time, so it lines up with
            // the time row. Before the box is laid out that height can still be 0.
            box_txt_open_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_open_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getOpen(index), mItemData, null));
        } else {
            box_txt_open_fraction.setVisibility(View.GONE);
            box_txt_open.setVisibility(View.VISIBLE);
            box_txt_open.setText(data.getOpenStr(index));
        }


        if (index == 0) {
            txt_close.setTextColor(Color.YELLOW);
            txt_close_fraction.setTextColor(Color.YELLOW);
            box_txt_close.setTextColor(Color.YELLOW);
            box_txt_close_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_close.setTextColor(getColor(ref, data.getClose(index)));
            txt_close_fraction.setTextColor(getColor(ref, data.getClose(index)));
            box_txt_close.setTextColor(getColor(ref, data.getClose(index)));
            box_txt_close_fraction.setTextColor(getColor(ref, data.getClose(index)));
        }
        if (isFraction) {
            txt_close.setVisibility(View.GONE);
            txt_close_fraction.setVisibility(View.VISIBLE);
            txt_close_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getClose(index), mItemData, null));
        } else {
            txt_close_fraction.setVisibility(View.GONE);
            txt_close.setVisibility(View.VISIBLE);
            txt_close.setText(data.getCloseStr(index));
        }

        if (isFraction) {
            box_txt_close.setVisibility(View.GONE);
            box_txt_close_fraction.setVisibility(View.VISIBLE);
            box_txt_close_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_close_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getClose(index), mItemData, null));
        } else {
            box_txt_close_fraction.setVisibility(View.GONE);
            box_txt_close.setVisibility(View.VISIBLE);
            box_txt_close.setText(data.getCloseStr(index));
        }

        if (index == 0) {
            txt_hi.setTextColor(Color.YELLOW);
            txt_hi_fraction.setTextColor(Color.YELLOW);
            box_txt_hi.setTextColor(Color.YELLOW);
            box_txt_hi_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_hi.setTextColor(getColor(ref, data.getHi(index)));
            txt_hi_fraction.setTextColor(getColor(ref, data.getHi(index)));
            box_txt_hi.setTextColor(getColor(ref, data.getHi(index)));
            box_txt_hi_fraction.setTextColor(getColor(ref, data.getHi(index)));
        }
        if (isFraction) {
            txt_hi.setVisibility(View.GONE);
            txt_hi_fraction.setVisibility(View.VISIBLE);
            txt_hi_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getHi(index), mItemData, null));
        } else {
            txt_hi_fraction.setVisibility(View.GONE);
            txt_hi.setVisibility(View.VISIBLE);
            txt_hi.setText(data.getHiStr(index));
        }

        if (isFraction) {
            box_txt_hi.setVisibility(View.GONE);
            box_txt_hi_fraction.setVisibility(View.VISIBLE);
            box_txt_hi_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_hi_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getHi(index), mItemData, null));
        } else {
            box_txt_hi_fraction.setVisibility(View.GONE);
            box_txt_hi.setVisibility(View.VISIBLE);
            box_txt_hi.setText(data.getHiStr(index));
        }

        if (index == 0) {
            txt_low.setTextColor(Color.YELLOW);
            txt_low_fraction.setTextColor(Color.YELLOW);
            box_txt_low.setTextColor(Color.YELLOW);
            box_txt_low_fraction.setTextColor(Color.YELLOW);
        } else {
            txt_low.setTextColor(getColor(ref, data.getLow(index)));
            txt_low_fraction.setTextColor(getColor(ref, data.getLow(index)));
            box_txt_low.setTextColor(getColor(ref, data.getLow(index)));
            box_txt_low_fraction.setTextColor(getColor(ref, data.getLow(index)));
        }
        if (isFraction) {
            txt_low.setVisibility(View.GONE);
            txt_low_fraction.setVisibility(View.VISIBLE);
            txt_low_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getLow(index), mItemData, null));
        } else {
            txt_low_fraction.setVisibility(View.GONE);
            txt_low.setVisibility(View.VISIBLE);
            txt_low.setText(data.getLowStr(index));
        }

        if (isFraction) {
            box_txt_low.setVisibility(View.GONE);
            box_txt_low_fraction.setVisibility(View.VISIBLE);
            box_txt_low_fraction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, box_txt_time.getHeight()));
            box_txt_low_fraction.setText(DrawTextUtility.getFormattedFractionString(data.getLow(index), mItemData, null));
        } else {
            box_txt_low_fraction.setVisibility(View.GONE);
            box_txt_low.setVisibility(View.VISIBLE);
            box_txt_low.setText(data.getLowStr(index));

        }

        txt_vol.setTextColor(Color.YELLOW);
        box_txt_vol.setTextColor(Color.YELLOW);

        // Volume is passed as a raw digit string and formatted by market type, so both volume
        // views show the same unit conversion.
        String unformattedVol = Long.toString(data.getVolume(index));
        String formattedVol = com.drateto.appwidget.utility.Utility.formatVolume(activity, mItemData.marketType, unformattedVol);
        txt_vol.setText(formattedVol);
        box_txt_vol.setText(formattedVol);
    }

    @Override
    public void changeStock() {
        // Resetting to -999 marks that no sub-chart package has been received for the new stock
        // yet. Pending handler messages are dropped so they cannot update the view with the old
        // stock's data, and the chart selection is cleared.
        chart2PackageNo = -999;
        eventHandler.removeCallbacksAndMessages(null);
        setSelect(-1);
    }

    @Override
    protected void onNetworkStatusReceived(NetworkStatus networkStatus) {
        super.onNetworkStatusReceived(networkStatus);
        // Only a successful status (0) for either of this stock's servers re-registers and
        // refreshes. Any other status just dismisses the progress dialog.
        if ((networkStatus.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, true))
                || networkStatus.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, false)))
                && networkStatus.status == 0) {
            // Composite mode does not register for pushes here.
            if (!tdisComposite) {
                try {
                    PublishTelegram telegram = PublishTelegram.getInstance();
                    telegram.register(telegram.getServerName(mItemData.code, false), mItemData.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshData();
        } else {
            progressController.dismissProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Composite diagrams skip the orientation setup and the initial query. Landscape sends
        // message 6 and hides the action bar; portrait sends message 7.
        if (!tdisComposite) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                eventHandler.sendEmptyMessage(6);
                if (getActionBarHelper() != null) {
                    getActionBarHelper().hide();
                }
            } else {
                eventHandler.sendEmptyMessage(7);
            }

            query();
        }

        // In hosted medium mode under showMode 3, the parent fragment is told the function code
        // through a result with request code 1.
        if (isHosted && CommonInfo.showMode == 3 && args.getBoolean("Medium")) {
            Intent data = new Intent();
            data.putExtra("FunctionCode", args.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // The intent must carry functionName and action extras, or these equals calls throw.
            if (data.getStringExtra("functionName").equals("TechnicalDiagram")) {
                if (data.getStringExtra("action").equals("frequencySelect")) {
                    // When the data extra is absent, frequency type 5 is used.
                    int type = data.getIntExtra("data", 5);
                    if (args.getBoolean("Medium") && frequencySelect.getChildCount() > 0) {
                        // The loop assumes the selector holds at least 8 button children whenever
                        // it has any. It marks only the button whose position equals the chosen
                        // type.
                        for (int i = 0; i < 8; i++) {
                            ((Button) frequencySelect.getChildAt(i)).setSelected(false);
                            if (i == type) {
                                ((Button) frequencySelect.getChildAt(i)).setSelected(true);
                            }
                        }
                    }
                    frequency_type.setType(type);
                    AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);

                    int index = frequency_type.type;
                    // Types above 7 are shifted down by 3 before being saved as a byte, so for
                    // example type 9 is stored as 6. Whatever reads this key back has to undo the
                    // same shift.
                    if (index > 7)
                        index -= 3;
                    saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) index);

                    // After a frequency change, the main chart and all three sub-charts are
                    // rebuilt before the value bar is refreshed, so the bar reflects the new data.
                    doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
                    doActionChartSub(0, mSetupInfo.chart_sub1);
                    doActionChartSub(1, mSetupInfo.chart_sub2);
                    doActionChartSub(2, mSetupInfo.chart_sub3);
                    refreshValueBar();
                }
            }
        } else if (requestCode == BehaviorUtility.requestCode) {
            // Behaviour tracking results are queued again under this screen's name.
            BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, "TechniqueDiagram", BehaviorUtility.requestCode);
        }
    }
}
