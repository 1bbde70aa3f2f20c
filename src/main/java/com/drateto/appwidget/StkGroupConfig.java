/*
 * Configuration screen for the type 1 stock-group widget. When the settings dialog hands back a
 * WidgetInfo, onWidgetInfoReady saves it under the widget id, starts the update service and
 * reports RESULT_OK with that id before finishing. getWidgetInfo builds the record from the first
 * charge source, the first two data sources and the first color pick.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.drateto.finance.sqlite.record.WidgetInfo;

public class StkGroupConfig extends WidgetConfig {
	
	private static final int Widget_Type = 1;
	
	public StkGroupConfig() {
		super(Widget_Type);
	}
	
	/*
	 * 當Dialog產生最終設定的資訊，回傳到下列 method，
	 * 寫入資料庫並啟動更新服務
	 */
	@Override
	protected void onWidgetInfoReady(WidgetInfo widgetInfo) {
		
		// If saving fails, no setResult call happens here and no service is started, so the host
		// gets whatever result was set earlier; finish still runs on both paths.
		if(WidgetHelper.addToDatabase(StkGroupConfig.this, appWidgetId, widgetInfo) == true) {
			WidgetHelper.startService(StkGroupConfig.this, appWidgetId, widgetType);
			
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
		
		DataSource chargeSource = getChargeDataSources().get(0);
		
		// The first data source becomes the index and the second becomes the stock. The
		// data-source list therefore needs at least two entries, or get(1) throws
		// IndexOutOfBoundsException.
		DataSource dataSource = getDataSources().get(0);
	
		DataSource dataSource1 = getDataSources().get(1);
		
		ColorPick colorPick = getColorPicks().get(0);
		
		WidgetInfo widgetInfo = new WidgetInfo();
		
		widgetInfo.setId(appWidgetId);
		widgetInfo.setType(widgetType);
		widgetInfo.setIndex(dataSource.sourceId);
		widgetInfo.setStock(dataSource1.sourceId);
		widgetInfo.setBackground(colorPick.color);
		widgetInfo.setTheme(colorPick.theme);
		// The new record starts on page 0.
		widgetInfo.setCurrent(0);
		
		widgetInfo.setChargeID(chargeSource.sourceId);
		
		return widgetInfo;
	}
	
}
