package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.IObserver;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.td.TechniqueDiagramLayerParam;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;

/**
 * 技術線圖主畫面
 */
public class TVTechniqueDiagram extends SlidingActionBarFragment implements
        IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {

    /**
     * Because this field is static, the main-point layer is shared by all instances of this
     * screen.
     */
    static private TechFormula layerMainPoint;
    private LinearLayout frequencySelect;
    private CandlestickFull candlestickFull;
    private STKItem mItemData;
    private String sid;
    private TechSetupInfo mSetupInfo;
    private LinearLayout pnl_time = null;

    private int state_pnl_top = 0;
    private boolean lst_stock_visibility = false;


    private boolean tdisComposite = false;
    private RelativeLayout frame_tech_diagram = null;
    private ChartView chart_main = null;
    /**
     * There is one status per sub chart, in the order sub1, sub2, sub3. It is passed to the
     * parameter panel as sub_status.
     */
    private int[] statusChartSub = {2, 0, 0};
    private TechFormula[] layerSub = new TechFormula[3];


    private ChartView chart_full = null;

    private LoopHandler loopHandler = new LoopHandler();

    private FrequencyType frequency_type = new FrequencyType();

    private TradeData data = null;
    
    private boolean taransparentSetted = false;

    private boolean isJustChangeStock = false;

    private class ChartEventListener implements OnTouchListenerImp1.OnTouchEventListener {
        /**
         * -1 means no drag is in progress. The first drag event of a gesture replaces it with the
         * visible start index.
         */
        private int indexStartDrag = -1;
        // time of the last drag event
        long lastDragTime = 0L;
        // start time of the current run of quick drags
        long burstStartTime = 0L;

        @Override
        public boolean onClick(View view, float x, float y) {
            // Every handled touch calls resetTime on the loop handler.
            loopHandler.resetTime();
            if (view.getId() == R.id.pnl_header) {
                lst_stock_visibility = !lst_stock_visibility;
                frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(lst_stock_visibility ? View.VISIBLE : View.GONE);
                view.setSelected(lst_stock_visibility);
                return true;
            } else if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1
                    || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                // In composite mode, chart taps are ignored and returned as unhandled.
                if (tdisComposite)
                    return false;
                View target = view;
                // The strip of width widthValueScale at the right edge is the value scale. Taps
                // left of it act on the chart itself; taps on the scale open the parameter panel
                // of that chart's layer.
                if (x < (target.getWidth() - chart_main.widthValueScale)) {
                    // In state 3, a tap on any chart selects the touched data index. -1 means
                    // nothing was hit, so nothing is selected.
                    if (state_pnl_top == 3) {
                        int idx = chart_main.calculateDataIndex(x, y);
                        if (idx != -1) {
                            setSelect(idx);
                        }
                    } else if (view.getId() == R.id.chart_main) {
                        if (!tdisComposite) {
                            // Tapping the main chart toggles the top panel between state 2 and
                            // state 0. It only enters state 2 when the stock list is hidden or the
                            // screen is portrait.
                            if (state_pnl_top == 2) {
                                state_pnl_top = 0;
                                updatePanelData();
                            } else {
                                if ((!lst_stock_visibility || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
                                    state_pnl_top = 2;
                                    updatePanelData();
                                }
                            }
                        }
                    } else if (view.getId() == R.id.chart_sub1) {
                        if (!tdisComposite) {
                            // Tapping sub1 steps backward through the sub layers, while sub2 and
                            // sub3 step forward. A result of -1 leaves the layer unchanged and
                            // reloads nothing.
                            byte nextLayer = mSetupInfo.getPreviousSubLayer(mSetupInfo.chart_sub1);
                            if (nextLayer != -1) {
                                mSetupInfo.chart_sub1 = nextLayer;
                                // The layer is switched first and the data is then re-initialised,
                                // so the new formula gets computed values.
                                doActionChartSub(0, mSetupInfo.chart_sub1);
                                doDataInit();
                            }
                        }
                    } else if (view.getId() == R.id.chart_sub2) {
                        if (!tdisComposite) {
                            byte nextLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub2);
                            if (nextLayer != -1) {
                                mSetupInfo.chart_sub2 = nextLayer;
                                doActionChartSub(1, mSetupInfo.chart_sub2);
                                doDataInit();
                            }
                        }
                    } else if (view.getId() == R.id.chart_sub3) {
                        if (!tdisComposite) {
                            byte nextLayer = mSetupInfo.getNextSubLayer(mSetupInfo.chart_sub3);
                            if (nextLayer != -1) {
                                mSetupInfo.chart_sub3 = nextLayer;
                                doActionChartSub(2, mSetupInfo.chart_sub3);
                                doDataInit();
                            }
                        }
                    }
                } else {
                    if (!tdisComposite) {
                        int pane_id = 0;
                        int sub_status = 0;
                        Param param = null;

                        // find the layer info and parameters of the clicked chart
                        TechSetupInfo.Info info = null;
                        if (view.getId() == R.id.chart_main) {
                            pane_id = 6;
                            info = mSetupInfo.getInfo(mSetupInfo.chart_main_point);
                            if (layerMainPoint != null) {
                                param = layerMainPoint.getParam();
                            }
                        } else if (view.getId() == R.id.chart_sub1) {
                            pane_id = 7;
                            sub_status = statusChartSub[0];
                            info = mSetupInfo.getInfo(mSetupInfo.chart_sub1);
                            if (layerSub[0] != null) {
                                param = layerSub[0].getParam();
                            }
                        } else if (view.getId() == R.id.chart_sub2) {
                            pane_id = 8;
                            sub_status = statusChartSub[1];
                            info = mSetupInfo.getInfo(mSetupInfo.chart_sub2);
                            if (layerSub[1] != null) {
                                param = layerSub[1].getParam();
                            }
                        } else if (view.getId() == R.id.chart_sub3) {
                            pane_id = 10;
                            sub_status = statusChartSub[2];
                            info = mSetupInfo.getInfo(mSetupInfo.chart_sub3);
                            if (layerSub[2] != null) {
                                param = layerSub[2].getParam();
                            }
                        }
                        if (info != null) {
                            TechniqueDiagramLayerParam panel;
                            if (param != null) {
                                // The panel key joins the frequency code and the stock id, for
                                // example "3_2330". With no parameter object, the panel gets empty
                                // keys and null.
                                panel = new TechniqueDiagramLayerParam(activity, TVTechniqueDiagram.this, pane_id, sub_status, info, mSetupInfo, param.getKEY(),String.valueOf(frequency_type.frequencyCode)+"_"+sid, param.copy());
                            } else {
                                panel = new TechniqueDiagramLayerParam(activity, TVTechniqueDiagram.this, pane_id, sub_status, info, mSetupInfo, "", "", null);
                            }
                            Rect rect = new Rect();
                            rect.top = 0;
                            rect.bottom = view.getHeight();
                            rect.right = view.getWidth();
                            rect.left = rect.right - chart_main.getWidthValueScale();
                            View popupWindow = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
                            if (popupWindow != null) {
                                // The panel goes into the dedicated popup container when the
                                // layout has one. Otherwise it is shown centred at 90% of the
                                // frame's width and height.
                                panel.showPanel(popupWindow);
                            }else{
                                panel.showCenter(view,(int)(0.9*(float)frame_tech_diagram.getWidth()),(int)(0.9*(float)frame_tech_diagram.getHeight()));
                            }
                        }
                    }
                }
                // Chart taps report unhandled even after acting, while header and overview taps
                // report handled.
                return false;
            } else if (view.getId() == R.id.chart_full) {
                int startIndex = candlestickFull.getRangeStart();
                int endtIndex = candlestickFull.getRangeEnd();
                // Half of the visible range is subtracted so the touched point ends up in the
                // middle of the main chart. With a range of 100 to 160 and a touch on index 500,
                // the chart moves to 470.
                int override = (endtIndex - startIndex) / 2;
                int select_idx = chart_full.calculateDataIndex(x, y);
                chart_main.moveTo(select_idx - override);
                refreshChartRange();
                return true;
            } else {
                // This applies only in show mode 3 with the "Simple" argument set. Tapping other
                // views then toggles the frequency selector.
                boolean isPortvolume = (CommonInfo.showMode == 3) && args.getBoolean("Simple");
                if (isPortvolume) {
                    if (frequencySelect.getVisibility() == View.GONE) {
                        frequencySelect.setVisibility(View.VISIBLE);
                        if (!taransparentSetted) {
                            RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams) frequencySelect.getLayoutParams();
                            float dimension=getResources().getDisplayMetrics().density;
                            // This converts 2 dp to pixels with rounding. At density 3 it gives
                            // (int) 6.5 = 6 px. The flag makes sure the height is reduced only
                            // once, not on every show.
                            int result = (int) (2*dimension+0.5f);
                            lParam.height-=result;
                            frequencySelect.setLayoutParams(lParam);
                            taransparentSetted = true;
                        }
                    }else
                        frequencySelect.setVisibility(View.GONE);
                }
            }
            return false;
        }

        @Override
        public boolean onPress(View view, float x, float y) {
            return false;
        }

        @Override
        public boolean onDoubleClick(View view, float x, float y) {
            return false;
        }

        @Override
        public boolean onLongPress(View view, float x, float y) {
            return false;
        }

        @Override
        public boolean onDrag(View view, float startX, float startY, float x, float y) {
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.pnl_time || view.getId() == R.id.pnl_space || view.getId() == R.id.pnl_chart_sub1_ctrl) {
                ViewGroup tdi_menu = frame_tech_diagram.findViewById(R.id.pnl_chart);
                tdi_menu = tdi_menu.findViewById(R.id.pnl_chart_dn);

                int max = tdi_menu.getHeight();
                // The new height is measured upward from the bottom of pnl_chart_dn. With a height
                // of 800 and y = 300, the lower panel becomes 500.
                int height = (int) ((max - y));
                setChartDnHeight(height);
            } else if (view.getId() == R.id.chart_full) {
                int startIndex = candlestickFull.getRangeStart();
                int endtIndex = candlestickFull.getRangeEnd();
                // This is the same centring as a click on the overview chart, so dragging across
                // it pans the main chart continuously.
                int override = (endtIndex - startIndex) / 2;
                int select_idx = chart_full.calculateDataIndex(x, y);
                chart_main.moveTo(select_idx - override);
                refreshChartRange();
                return true;
            } else if (view.getId() == R.id.chart_main
                    || ((view.getId() == R.id.chart_sub1
                    || view.getId() == R.id.chart_sub2
                    || view.getId() == R.id.chart_sub3)
                    && state_pnl_top == 3)) {
                if (tdisComposite)
                    return false;
                if (state_pnl_top == 3) {
                    int idx = chart_main.calculateDataIndex(x, y);
                    if (idx != -1) {
                        TimeScale scale = chart_main.getTimeScale();

                        // The selection is clamped to the visible index range, so dragging past
                        // either edge selects the first or last visible bar.
                        if (idx < scale.indexStart) {
                            idx = scale.indexStart;
                        }
                        if (idx > scale.indexEnd) {
                            idx = scale.indexEnd;
                        }
                        setSelect(idx);
                    }
                } else {
                    // Panning needs loaded trade data, so drags before the data arrives are
                    // ignored.
                    if (data != null) {
                        long currentTime = System.currentTimeMillis();
                        float scale;
                        // dragging again within a second speeds up the move, up to 4 times
                        if ((currentTime - lastDragTime) < 1000) {
                            // The multiplier grows in whole steps because the millisecond
                            // difference is divided as a long before it becomes a float. A burst
                            // that has lasted 0 to 3999 ms gives 1, 4000 to 5999 ms gives 2, 6000
                            // ms gives 3, and 8000 ms or more is capped at 4.
                            float multi = (currentTime - burstStartTime) / 2000L;
                            if (multi < 1f)
                                multi = 1f;
                            if (multi > 4f)
                                multi = 4f;

                            scale = multi;
                        } else {
                            burstStartTime = currentTime;
                            scale = 1;
                        }
                        lastDragTime = currentTime;

                        TimeScale timeScale = chart_main.getTimeScale();
                        // The finger travel is converted to data units and then scaled. With
                        // startX - x = 30 px, unitWidth = 10 and scale 2, move is 6. Dragging left
                        // gives a positive move, so later data comes into view.
                        int move = (int) ((startX - x) / timeScale.unitWidth * scale);
                        // The start index is taken once per gesture, and each drag event moves
                        // relative to that anchor, so repeated events do not accumulate. Fling and
                        // finish reset it to -1.
                        if (indexStartDrag == -1) {
                            indexStartDrag = timeScale.indexStart;
                        }
                        int startIdx = indexStartDrag + move;
                        chart_main.moveTo(startIdx);
                        refreshChartRange();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onFling(View view, float velocityX, float velocityY) {
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.pnl_header || ((view.getId() == R.id.chart_sub1
                    || view.getId() == R.id.chart_sub2
                    || view.getId() == R.id.chart_sub3)
                    && state_pnl_top != 3)) {
                // Stock switching by fling is blocked while the stock list is open or before any
                // item is loaded.
                if (!lst_stock_visibility && mItemData != null) {
                    frame_tech_diagram.findViewById(R.id.pnl_header_button);
                    // A positive velocityX, which is a fling to the right, goes to the previous
                    // stock and a left fling goes to the next. In show mode 3 the parent handles
                    // the change through request codes 106 and 105.
                    if (velocityX > 0) {
                        isJustChangeStock = true;
                        if (CommonInfo.showMode == 2) {
                            previousItem();
                        } else if (CommonInfo.showMode == 3) {
                            getParentFragment().onActivityResult(106, 0, null);
                        }
                    } else {

                        if (CommonInfo.showMode == 2) {
                            isJustChangeStock = true;
                            nextItem();
                        } else if (CommonInfo.showMode == 3) {
                            getParentFragment().onActivityResult(105, 0, null);
                        }

                    }
                }
                return true;
            }
            // A fling on a chart ends the drag gesture, so the next drag anchors afresh.
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                indexStartDrag = -1;
            }
            return false;
        }

        @Override
        public boolean onFinish(View view) {
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                indexStartDrag = -1;
            }
            // The end of a gesture is always reported as consumed.
            return true;
        }

        @Override
        public boolean onZoomIn(View view) {
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                doZoomIn();
                return true;
            }
            return false;
        }

        @Override
        public boolean onZoomOut(View view) {
            if (tdisComposite)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                doZoomOut();
                return true;
            }
            return false;
        }

        @Override
        public boolean onZoomIn(View view, float x, int num) {
            loopHandler.resetTime();
            // Zoom counts below 1 are rejected as unhandled.
            if (num < 1)
                return false;
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                // Both directions delegate to doZoom with the focus x and the step count.
                return doZoom(x, num);
            } else
                return false;
        }

        @Override
        public boolean onZoomOut(View view, float x, int num) {
            if (num < 1)
                return false;
            loopHandler.resetTime();
            if (view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 || view.getId() == R.id.chart_sub3) {
                return doZoom(x, num);
            } else
                return false;
        }
    }


}
