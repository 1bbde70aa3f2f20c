/*
 * Configuration screen for widget type 2, the type StkQuoteProvider also uses. getWidgetInfo
 * builds a WidgetInfo from the first charge source, first data source and first colour choice.
 * onWidgetInfoReady saves it, starts the update service and returns the widget id as an OK result
 * before closing.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.drateto.finance.sqlite.record.WidgetInfo;

public class StkQuoteConfig extends WidgetConfig
{
    private static final int Widget_Type = 2;
    
    public StkQuoteConfig()
    {
        super(Widget_Type);
    }
    
    @Override
    protected void onWidgetInfoReady(WidgetInfo wi)
    {
        // If saving fails no result is set here, and the screen still finishes.
        if (WidgetHelper.addToDatabase(this, appWidgetId, wi))
        {
            WidgetHelper.startService(this, appWidgetId, widgetType);
            resultCode = RESULT_OK;

            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(resultCode, result);
        }
        finish();
    }

    @Override
    protected WidgetInfo getWidgetInfo()
    {
        // Each get(0) needs its list to hold at least one entry. The stock id comes from the data
        // source, the charge id from the charge source, and the current position starts at 0.
        DataSource ds = getChargeDataSources().get(0);
        DataSource cs = getDataSources().get(0);
        //只有一个颜色，所以从第一个索引取得
        ColorPick cp = getColorPicks().get(0);
        
        WidgetInfo wi = new WidgetInfo();
        wi.setId(appWidgetId);
        wi.setType(widgetType);
        wi.setStock(cs.sourceId);
        wi.setBackground(cp.color);
        wi.setTheme(cp.theme);
        wi.setCurrent(0);
        wi.setChargeID(ds.sourceId);
        return wi;
    }
}
