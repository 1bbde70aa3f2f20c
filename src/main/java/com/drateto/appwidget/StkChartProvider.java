/*
 * Keeps type-3 chart widgets in step with the database and the widget service, and draws them. The
 * system calls onUpdate and onDeleted. The static methods build a complete RemoteViews from a
 * WidgetSTKData on each call and push it with updateAppWidget. Because of that, every visibility
 * and click target is set on every draw rather than carried over. The second updateRemoteViews
 * overload adds a sound on/off control with its own layout set, and a few device models get their
 * own layouts and sizes.
 */
package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

public class StkChartProvider extends AppWidgetProvider {
	private static final int Widget_Type = 3;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Collects the ids only for the log line; for example, ids 5 and 9 are logged as "5,9,".
		StringBuilder sb = new StringBuilder();
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				sb.append(String.valueOf(appWidgetId)).append(",");
				WidgetHelper.removeFromDatabase(context, appWidgetId);
				WidgetHelper.checkStopService(context, appWidgetId,
						Widget_Type);
			}
		}
		WidgetHelper.Log("StkChartProvider.onDeleted appWidgetIds="
				+ sb.toString());
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		StringBuilder sb = new StringBuilder();
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				sb.append(String.valueOf(appWidgetId)).append(",");
				// Only an id with a stored record gets the service; an id whose StkChartConfig
				// database add failed is skipped.
				if (WidgetHelper.findFromDatabase(context, appWidgetId)) {
					WidgetHelper.startService(context, appWidgetId, Widget_Type);
				}
			}
		}
		WidgetHelper.Log("StkChartProvider.onUpdate appWidgetIds="
				+ sb.toString());
	}

	public static void updateRemoteViews(Context context, int appWidgetId,
			WidgetSTKData stockData, boolean updating, boolean sendBroadcast) {
		// A null stockData leaves the widget as it was last drawn.
		if (stockData == null) {
			return;
		}
		int imageWidth = 0;
		int imageHeight = 0;
		RemoteViews rv = null;

		// These four models get a dedicated layout and dimension pair, and all other models use
		// the defaults; the width and height chosen here are the size updateBackground draws into.
		if (android.os.Build.MODEL.equals("HTC_One_max")
				|| android.os.Build.MODEL.equals("LG-D838")
				|| android.os.Build.MODEL.equals("E5553")
				|| android.os.Build.MODEL.equals("HUAWEI MT7-L09")) {

			rv = new RemoteViews(context.getPackageName(),
					R.layout.stkchart_widget_layout_htc_one_max);
			imageWidth = context.getResources().getDimensionPixelSize(
					R.dimen.appwidget_four_cell_width_htc_one_max);
			imageHeight = context.getResources().getDimensionPixelSize(
					R.dimen.appwidget_one_cell_height_htc_one_max);
		} else {
			rv = new RemoteViews(context.getPackageName(),
					R.layout.stkchart_widget_layout);
			imageWidth = context.getResources().getDimensionPixelSize(
					R.dimen.appwidget_four_cell_width);
			imageHeight = context.getResources().getDimensionPixelSize(
					R.dimen.appwidget_one_cell_height);
		}

		// update background
		WidgetHelper.updateBackground(context, rv, stockData.getBackground(),
				imageWidth, imageHeight, true);

		// keep refreshing by progress bar

		if (updating) {
			// During an update the progress bar replaces the state icon, and the else branch swaps
			// them back and sets the icon from getUpdateState, so exactly one of the two is
			// visible.
			rv.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			rv.setViewVisibility(R.id.imageView1, View.GONE);
		} else {
			rv.setViewVisibility(R.id.progressBar1, View.GONE);
			rv.setViewVisibility(R.id.imageView1, View.VISIBLE);
			rv.setImageViewResource(R.id.imageView1, stockData.getUpdateState());
		}
		// goto stkDetail after clicking stock item
		PendingIntent pIntent = WidgetHelper.getSTKDetailIntent(context, appWidgetId, stockData);
		// With no detail intent, the left body gets no click action on this draw.
		if (pIntent != null) {
			rv.setOnClickPendingIntent(R.id.body_left_layout, pIntent);
		}

		// force to update when click next button
		pIntent = WidgetHelper.getInstantUpdateIntent(context, appWidgetId,
				Widget_Type);
		// The progress area and the right body both fire the same instant-update intent.
		rv.setOnClickPendingIntent(R.id.body_left_progressbar_layout, pIntent);
		rv.setOnClickPendingIntent(R.id.body_right_layout, pIntent);

		// update stock item
		WidgetHelper.updateStockItem(context, rv, stockData);
		WidgetHelper.updateStockChart(context, rv, stockData);

		// The price-change lines appear for a single draw. When sendBroadcast is true and the flag
		// is set, they are shown and the flag is cleared, so the next call, even with
		// sendBroadcast true, hides them again.
		if (sendBroadcast && stockData.isShowLine()) {
			rv.setViewVisibility(R.id.price_change_line01, View.VISIBLE);
			rv.setViewVisibility(R.id.price_change_line02, View.VISIBLE);
			rv.setViewVisibility(R.id.price_change_line03, View.VISIBLE);

			stockData.setShowLine(false);
		} else {
			// INVISIBLE rather than GONE keeps the lines' space, so the layout does not shift when
			// they appear.
			rv.setViewVisibility(R.id.price_change_line01, View.INVISIBLE);
			rv.setViewVisibility(R.id.price_change_line02, View.INVISIBLE);
			rv.setViewVisibility(R.id.price_change_line03, View.INVISIBLE);
		}

		// update widget
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	public static void emptyRemoteViews(Context context, int appWidgetId) {
		// Replaces the widget with the plain appwidget_layout, which drops every stock view and
		// click target set by updateRemoteViews.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_layout);
		// update widget
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}

	public static int[] getChartImageSize(Context context) {
		// Index 0 holds the width and index 1 the height, both in pixels taken from dimension
		// resources.
		int[] size = new int[2];
		size[0] = context.getResources().getDimensionPixelSize(
				R.dimen.appwidget_chart_two_cell_width);
		size[1] = context.getResources().getDimensionPixelSize(
				R.dimen.appwidget_chart_one_cell_height);
		return size;
	}

	public static void updateRemoteViews(Context context, int appWidgetId, WidgetSTKData stockData, boolean updating, boolean sendBroadcast, boolean bsoundSwitch) {
		if (stockData == null) {
			return;
		}
		int imageWidth = 0;
		int imageHeight = 0;
		RemoteViews rv = null;

		// Unlike the first overload, HTC_One_max gets its own newer layout here, while the other
		// three models share a five-column layout.
		if (android.os.Build.MODEL.equals("HTC_One_max")) {
			
			rv = new RemoteViews(context.getPackageName(), R.layout.stkchart_widget_layout_htc_one_max_newv2);
			imageWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width_htc_one_max);
			imageHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_height_htc_one_max);
			
		}else if(android.os.Build.MODEL.equals("LG-D838")
				|| android.os.Build.MODEL.equals("E5553")
				|| android.os.Build.MODEL.equals("HUAWEI MT7-L09")) {
			
			rv = new RemoteViews(context.getPackageName(), R.layout.stkquote_widget__fivecolumn_layout);
			imageWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_fivecolumn_four_cell_width);
			imageHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_height);
			
		} else {
			
			rv = new RemoteViews(context.getPackageName(), R.layout.stkchart_sound_widget_layout);
			imageWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_sound_four_cell_width);
			imageHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_height);
		}

		// update background
		WidgetHelper.updateBackground(context, rv, stockData.getBackground(), imageWidth, imageHeight, true);

		// keep refreshing by progress bar

		if (updating) {
			rv.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			rv.setViewVisibility(R.id.imageView1, View.GONE);
		} else {
			rv.setViewVisibility(R.id.progressBar1, View.GONE);
			rv.setViewVisibility(R.id.imageView1, View.VISIBLE);
			rv.setImageViewResource(R.id.imageView1, stockData.getUpdateState());
		}
		
		// get sound widget
		if(bsoundSwitch){
			// Both branches store the switch on stockData and bind the sound area to an intent
			// built from the current switch; they differ only in which of voice_open and voice_off
			// is shown.
			stockData.setUpdateState(bsoundSwitch);
			rv.setViewVisibility(R.id.voice_open, View.VISIBLE);
			rv.setViewVisibility(R.id.voice_off, View.GONE);
			// 設定點選事件
			PendingIntent sIntent = WidgetHelper.getSoundIntent(context, appWidgetId, Widget_Type,bsoundSwitch);
			rv.setOnClickPendingIntent(R.id.the_soundplay_layout, sIntent);
		}else{
			stockData.setUpdateState(bsoundSwitch);
			rv.setViewVisibility(R.id.voice_open, View.GONE);
			rv.setViewVisibility(R.id.voice_off, View.VISIBLE);
			// 設定點選事件
			PendingIntent sIntent = WidgetHelper.getSoundIntent(context, appWidgetId, Widget_Type,bsoundSwitch);
			rv.setOnClickPendingIntent(R.id.the_soundplay_layout, sIntent);
		}

		// goto stkDetail after clicking stock item
		PendingIntent pIntent = WidgetHelper.getSTKDetailIntent(context, appWidgetId, stockData);
		if (pIntent != null) {
			rv.setOnClickPendingIntent(R.id.body_left_layout, pIntent);
		}

		// force to update when click next button
		pIntent = WidgetHelper.getInstantUpdateIntent(context, appWidgetId, Widget_Type);
		rv.setOnClickPendingIntent(R.id.body_left_progressbar_layout, pIntent);
		rv.setOnClickPendingIntent(R.id.body_right_layout, pIntent);

		// update stock item
		WidgetHelper.updateStockItem(context, rv, stockData);
		WidgetHelper.updateStockChart(context, rv, stockData);

		// Follows the same one-draw rule for the price-change lines as the first overload.
		if (sendBroadcast && stockData.isShowLine()) {
			rv.setViewVisibility(R.id.price_change_line01, View.VISIBLE);
			rv.setViewVisibility(R.id.price_change_line02, View.VISIBLE);
			rv.setViewVisibility(R.id.price_change_line03, View.VISIBLE);

			stockData.setShowLine(false);
		} else {
			rv.setViewVisibility(R.id.price_change_line01, View.INVISIBLE);
			rv.setViewVisibility(R.id.price_change_line02, View.INVISIBLE);
			rv.setViewVisibility(R.id.price_change_line03, View.INVISIBLE);
		}

		// update widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}
}
