/*
 * Configuration screen for the type 0 full-group widget. It follows the same save, start-service,
 * set-result and finish sequence as the type 1 screen. Its WidgetInfo uses only one data source,
 * stored as the stock, and it sets no index.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.drateto.finance.sqlite.record.WidgetInfo;

public class StkGroupFullConfig extends WidgetConfig {

	private static final int Widget_Type = 0;
	
	public StkGroupFullConfig() {
		super(Widget_Type);
	}
	
	/*
	 * 當Dialog產生最終設定的資訊，回傳到下列 method，
	 * 寫入資料庫並啟動更新服務
	 */
	@Override
	protected void onWidgetInfoReady(WidgetInfo widgetInfo) {
		
		// When the save fails, setResult is skipped here but finish is still called.
		if(WidgetHelper.addToDatabase(StkGroupFullConfig.this, appWidgetId, widgetInfo) == true) {
			WidgetHelper.startService(StkGroupFullConfig.this, appWidgetId, widgetType);
			
			resultCode = RESULT_OK;
			
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(resultCode, resultValue);
		}
		
		finish();
	}
	
	/*
	 * 依使用者的設定項目產生一份WidgetInfo
	 */
	@Override
	protected WidgetInfo getWidgetInfo() {
		
		// Each of the three lists must hold at least one entry, or get(0) throws.
		DataSource chargeSource = getChargeDataSources().get(0);
		
		DataSource dataSource = getDataSources().get(0);
		
		ColorPick colorPick = getColorPicks().get(0);
		
		WidgetInfo widgetInfo = new WidgetInfo();
		
		widgetInfo.setId(appWidgetId);
		widgetInfo.setType(widgetType);
		widgetInfo.setStock(dataSource.sourceId);
		widgetInfo.setBackground(colorPick.color);
		widgetInfo.setTheme(colorPick.theme);
		// The page offset starts at 0 for a new widget.
		widgetInfo.setCurrent(0);
		
		widgetInfo.setChargeID(chargeSource.sourceId);
		
		return widgetInfo;
	}
}
