/*
 * Configuration screen for widget type 3. It records an index, a stock, a charge source and a
 * colour into a WidgetInfo, then saves it, starts the update service and returns the widget id as
 * an OK result.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.drateto.finance.sqlite.record.WidgetInfo;

public class StkSoundPlayConfig extends WidgetConfig
{
    private static final int Widget_Type = 3;

    public StkSoundPlayConfig()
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
        // Data source 0 supplies the index id and data source 1 the stock id, so at least two data
        // sources and one charge source and colour must exist. The current position starts at 0.
        DataSource chds = getChargeDataSources().get(0);
        DataSource ids = getDataSources().get(0);
        DataSource sds = getDataSources().get(1);
        //只有一个颜色，所以从第一个索引取得
        ColorPick cp = getColorPicks().get(0);
        
        WidgetInfo wi = new WidgetInfo();
        wi.setId(appWidgetId);
        wi.setType(widgetType);
        wi.setIndex(ids.sourceId);
        wi.setStock(sds.sourceId);
        wi.setBackground(cp.color);
        wi.setTheme(cp.theme);
        wi.setCurrent(0);
        wi.setChargeID(chds.sourceId);
        return wi;
    }
    
}
