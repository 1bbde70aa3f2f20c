/*
 * Chart layer that draws nothing: each query returns 0, an empty string or null, and each data and
 * drawing callback has an empty body. Its display name is read from messageProperties under the
 * key JiangBo.
 */
package com.drateto.finance.chart.formula;

import android.graphics.Canvas;

import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;

/**
 * 不画任何东西的图层
 * 
 */
public class JiangBo extends TechFormula {
    public static final long serialVersionUID = -4924352602636625167L;

    public static String name = messageProperties.getProperty("JiangBo");

    /**
     * Passing null does no harm because setParam ignores its argument and only calls the empty
     * calculate.
     */
    public JiangBo() {
        setParam(null);
    }

    private synchronized void calculate() {
    }

    @Override
    public int getAdvCount() {
        return 0;
    }

    @Override
    public int getAdvTend(int index, TimeScale timeScale) {
        return 0;
    }

    @Override
    public String getAdvValue(int index, TimeScale timeScale) {

        return "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Param getParam() {
        // No parameter object is ever stored, so callers get null here and also from newParam.
        return null;
    }

    @Override
    public void measureValueScale(Layout diagram, Layout valueScale,
            TimeScale timeScale, ValueScale scale) {
    }

    @Override
    public int measureValueScaleWidth() {
        return 0;
    }

    @Override
    public Param newParam() {
        return null;
    }

    @Override
    public void onDataChange(ChartData data, int changeType) {
    }

    @Override
    public void onDataInit(ChartData data) {
    }

    @Override
    public void onDrawChart(Canvas canvas, Layout diagram, TimeScale timeScale,
            ValueScale scale) {
    }

    @Override
    public void onDrawScale(Canvas canvas, Layout valueScale,
            TimeScale timeScale, ValueScale scale) {
    }

    @Override
    public void setParam(Param param) {
        calculate();
    }
}
