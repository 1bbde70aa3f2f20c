/*
 * Builds and pushes the remote views for a stock widget that shows one page of up to twelve stock
 * rows, an index line, a sound toggle and refresh controls. Callers hand updateRemoteViews a
 * WidgetGroupData; its start offset picks the page, and the method fills every row slot before one
 * final updateAppWidget call. The framework callbacks onUpdate and onDeleted only start or stop
 * per-widget work through WidgetHelper. Both callbacks are keyed by the widget id and the fixed
 * Widget_Type.
 */
package com.drateto.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

public class StkSoundPlayProvider extends AppWidgetProvider {
	
	private static final int Widget_Type = 3;
	
	public static final int Stock_Max_Count = 12;//设置widget显示股票个数
	/**
	 * Row i holds the twelve view ids of row slot i in the layout, and the loop in
	 * updateRemoteViews indexes it by slot. Stock_Max_Count must not exceed the number of rows
	 * here, or Stock_Resource_Ids[i] throws.
	 */
	private static final int[][] Stock_Resource_Ids = {
		{ R.id.stkgroup_row01, R.id.name01, R.id.price_arrow01, R.id.price01, R.id.price_change01, R.id.price_change_percent01, R.id.price_change_line01_01, R.id.price_change_line01_02, R.id.price_change_line01_03, R.id.optionName01, R.id.name011, R.id.name012 }, 
		{ R.id.stkgroup_row02, R.id.name02, R.id.price_arrow02, R.id.price02, R.id.price_change02, R.id.price_change_percent02, R.id.price_change_line02_01, R.id.price_change_line02_02, R.id.price_change_line02_03, R.id.optionName02, R.id.name021, R.id.name022 }, 
		{ R.id.stkgroup_row03, R.id.name03, R.id.price_arrow03, R.id.price03, R.id.price_change03, R.id.price_change_percent03, R.id.price_change_line03_01, R.id.price_change_line03_02, R.id.price_change_line03_03, R.id.optionName03, R.id.name031, R.id.name032 }, 
		{ R.id.stkgroup_row04, R.id.name04, R.id.price_arrow04, R.id.price04, R.id.price_change04, R.id.price_change_percent04, R.id.price_change_line04_01, R.id.price_change_line04_02, R.id.price_change_line04_03, R.id.optionName04, R.id.name041, R.id.name042 }, 
		{ R.id.stkgroup_row05, R.id.name05, R.id.price_arrow05, R.id.price05, R.id.price_change05, R.id.price_change_percent05, R.id.price_change_line05_01, R.id.price_change_line05_02, R.id.price_change_line05_03, R.id.optionName05, R.id.name051, R.id.name052 }, 
		{ R.id.stkgroup_row06, R.id.name06, R.id.price_arrow06, R.id.price06, R.id.price_change06, R.id.price_change_percent06, R.id.price_change_line06_01, R.id.price_change_line06_02, R.id.price_change_line06_03, R.id.optionName06, R.id.name061, R.id.name062 }, 
		{ R.id.stkgroup_row07, R.id.name07, R.id.price_arrow07, R.id.price07, R.id.price_change07, R.id.price_change_percent07, R.id.price_change_line07_01, R.id.price_change_line07_02, R.id.price_change_line07_03, R.id.optionName07, R.id.name071, R.id.name072 }, 
		{ R.id.stkgroup_row08, R.id.name08, R.id.price_arrow08, R.id.price08, R.id.price_change08, R.id.price_change_percent08, R.id.price_change_line08_01, R.id.price_change_line08_02, R.id.price_change_line08_03, R.id.optionName08, R.id.name081, R.id.name082 }, 
		{ R.id.stkgroup_row09, R.id.name09, R.id.price_arrow09, R.id.price09, R.id.price_change09, R.id.price_change_percent09, R.id.price_change_line09_01, R.id.price_change_line09_02, R.id.price_change_line09_03, R.id.optionName09, R.id.name091, R.id.name092 }, 
		{ R.id.stkgroup_row10, R.id.name10, R.id.price_arrow10, R.id.price10, R.id.price_change10, R.id.price_change_percent10, R.id.price_change_line10_01, R.id.price_change_line10_02, R.id.price_change_line10_03, R.id.optionName10, R.id.name0101, R.id.name0102 }, 
		{ R.id.stkgroup_row11, R.id.name11, R.id.price_arrow11, R.id.price11, R.id.price_change11, R.id.price_change_percent11, R.id.price_change_line11_01, R.id.price_change_line11_02, R.id.price_change_line11_03, R.id.optionName11, R.id.name0111, R.id.name0112 }, 
		{ R.id.stkgroup_row12, R.id.name12, R.id.price_arrow12, R.id.price12, R.id.price_change12, R.id.price_change_percent12, R.id.price_change_line12_01, R.id.price_change_line12_02, R.id.price_change_line12_03, R.id.optionName12, R.id.name0121, R.id.name0122 }, };
	
	/**
	 * Replaces the whole widget with the plain appwidget_layout, which drops the stock rows and
	 * the click handlers set by updateRemoteViews.
	 */
	public static void emptyRemoteViews(Context context, int appWidgetId) {
		RemoteViews remoteViews = null;
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
	
	/**
	 * A null groupData returns before anything is built, so the widget keeps whatever it last
	 * showed.
	 */
	public static void updateRemoteViews(Context context, int appWidgetId, WidgetGroupData groupData, boolean useWhenError, boolean updateWhenSuccess, boolean isSoundPlay) {
		if (groupData == null)
			return;
		
		RemoteViews remoteViews = null;
		int widgetWidth = 0;
		int widgetHeight = 0;
		// This one device model gets its own layout and cell size; the width and height read here
		// only size the background drawn below.
		if (Build.MODEL.equals("HTC_One_max")) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.stkgroupfull_widget_layout_htc_one_max);
			widgetWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width_htc_one_max);
			widgetHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_height_htc_one_max);
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.stksoundplay_widget_layout);
			widgetWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width);
			widgetHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_height);
		}
		
		WidgetHelper.updateBackground(context, remoteViews, groupData.getBackground(), widgetWidth, widgetHeight,true);

		// When useWhenError is true the progress bar replaces the state icon; otherwise
		// getUpdateState supplies the drawable resource for that icon.
		if (useWhenError) {
			remoteViews.setViewVisibility(R.id.progressBar1, android.view.View.VISIBLE);
			remoteViews.setViewVisibility(R.id.imageView1, android.view.View.GONE);
		} else {
			remoteViews.setViewVisibility(R.id.progressBar1, android.view.View.GONE);
			remoteViews.setViewVisibility(R.id.imageView1, android.view.View.VISIBLE);
			remoteViews.setImageViewResource(R.id.imageView1, groupData.getUpdateState());
		}
		
		Log.i("TEXT", "isSoundPlay : "+isSoundPlay);
		
		if (isSoundPlay) {
			remoteViews.setImageViewResource(R.id.app_micro,  R.drawable.img_voice_on);
		} else {
			remoteViews.setImageViewResource(R.id.app_micro,  R.drawable.img_voice_off);
		}

		// Left half pages forward, right half asks for an immediate refresh, and the microphone
		// gets an intent built from the current isSoundPlay value.
		remoteViews.setOnClickPendingIntent(R.id.body_left_layout, WidgetHelper.getNextPageIntent(context, appWidgetId, Widget_Type));
		remoteViews.setOnClickPendingIntent(R.id.body_right_layout, WidgetHelper.getInstantUpdateIntent(context, appWidgetId, Widget_Type));
		remoteViews.setOnClickPendingIntent(R.id.app_micro,WidgetHelper.getSoundIntent(context, appWidgetId, Widget_Type, isSoundPlay));
		
		WidgetSTKData index = groupData.getIndex();
		if (index != null) {
			WidgetHelper.updateIndexItem(context, remoteViews, index);
		}
		WidgetHelper.updateGroupInfo(context, remoteViews, groupData);

		// Page example: with 20 stocks and start 12, slots 0 to 7 show items 12 to 19 and slots 8
		// to 11 are emptied. Every slot is written either way.
		int total_count = groupData.size();
		int start_idx = groupData.getStart();
		for (int i = 0; i < Stock_Max_Count; i++) {
			WidgetSTKData stkData = null;
			int idx = start_idx + i;
			if (idx < total_count) {
				stkData = groupData.get(start_idx + i);
			}
			if (stkData != null) {
				WidgetHelper.updateStockItem(context, remoteViews, Stock_Resource_Ids[i], stkData, updateWhenSuccess);
			} else {
				WidgetHelper.emptyStockItem(context, remoteViews, Stock_Resource_Ids[i]);
			}
		}

		// The views are pushed only here, so every setter above must run first.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	/**
	 * For each deleted id, removes its stored record and lets WidgetHelper decide whether to stop
	 * its service. A null array only logs an empty list.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		StringBuilder sb = new StringBuilder();
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				sb.append(String.valueOf(appWidgetId)).append(",");
				WidgetHelper.removeFromDatabase(context, appWidgetId);
				WidgetHelper.checkStopService(context, appWidgetId, Widget_Type);
			}
		}

		WidgetHelper.Log("StkGroupFullProvider.onDeleted appWidgetIds=" + sb.toString());
	}

	/**
	 * Only ids that have a stored record get a service started. Other ids get no views pushed from
	 * this callback.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		StringBuilder sb = new StringBuilder();
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				sb.append(String.valueOf(appWidgetId)).append(",");
				if (WidgetHelper.findFromDatabase(context, appWidgetId)) {
					WidgetHelper.startService(context, appWidgetId, Widget_Type);
				}
			}
		}

		WidgetHelper.Log("StkGroupFullProvider.onUpdate appWidgetIds=" + sb.toString());
	}
}
