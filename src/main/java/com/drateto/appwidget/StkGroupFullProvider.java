/*
 * Home-screen widget provider for the type 0 full stock group, plus static renderers that the
 * update service can call with a WidgetGroupData. updateRemoteViews draws one page into twelve
 * fixed rows. updateRemoteViews_V2 binds a scrolling list fed by MyMTKWidgetService and also
 * broadcasts the page's stock array. onDeleted drops each widget's stored WidgetInfo, and onUpdate
 * restarts the service only for widgets that have a stored record. On a resize, the height is
 * turned into a cell count and saved, and a per-instance Handler starts StkGroupUpdater one second
 * later.
 */
package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.drateto.finance.sqlite.record.WidgetInfo;

public class StkGroupFullProvider extends AppWidgetProvider {
	
	/**
	 * Number of row slots on one page of the fixed layout; it must equal the number of rows in
	 * Stock_Resource_Ids, because the render loop indexes that table by slot.
	 */
	public static final int Stock_Max_Count = 12;

	/**
	 * Type code sent with every service and click intent; StkGroupFullConfig passes the same 0 to
	 * its base.
	 */
	private static final int Widget_Type = 0;
	
	/**
	 * One inner array per row slot; each holds the row container followed by that row's text,
	 * arrow and line view ids. Every row keeps the same column order, because WidgetHelper
	 * receives each row array whole.
	 */
	private static final int[][] Stock_Resource_Ids = new int[][] {

		{
			R.id.stkgroup_row01,
			R.id.name01,
			R.id.price_arrow01,
			R.id.price01,
			R.id.price_change01,
			R.id.price_change_percent01,
			R.id.price_change_line01_01,
			R.id.price_change_line01_02,
			R.id.price_change_line01_03,
			R.id.optionName01,
			R.id.name011,
			R.id.name012
		},
		
		{
			R.id.stkgroup_row02,
			R.id.name02,
			R.id.price_arrow02,
			R.id.price02,
			R.id.price_change02,
			R.id.price_change_percent02,
			R.id.price_change_line02_01,
			R.id.price_change_line02_02,
			R.id.price_change_line02_03,
			R.id.optionName02,
			R.id.name021,
			R.id.name022
		},
		
		{
			R.id.stkgroup_row03,
			R.id.name03,
			R.id.price_arrow03,
			R.id.price03,
			R.id.price_change03,
			R.id.price_change_percent03,
			R.id.price_change_line03_01,
			R.id.price_change_line03_02,
			R.id.price_change_line03_03,
			R.id.optionName03,
			R.id.name031,
			R.id.name032
		},
		
		{
			R.id.stkgroup_row04,
			R.id.name04,
			R.id.price_arrow04,
			R.id.price04,
			R.id.price_change04,
			R.id.price_change_percent04,
			R.id.price_change_line04_01,
			R.id.price_change_line04_02,
			R.id.price_change_line04_03,
			R.id.optionName04,
			R.id.name041,
			R.id.name042
		},
		
		{
			R.id.stkgroup_row05,
			R.id.name05,
			R.id.price_arrow05,
			R.id.price05,
			R.id.price_change05,
			R.id.price_change_percent05,
			R.id.price_change_line05_01,
			R.id.price_change_line05_02,
			R.id.price_change_line05_03,
			R.id.optionName05,
			R.id.name051,
			R.id.name052
		},
		
		{
			R.id.stkgroup_row06,
			R.id.name06,
			R.id.price_arrow06,
			R.id.price06,
			R.id.price_change06,
			R.id.price_change_percent06,
			R.id.price_change_line06_01,
			R.id.price_change_line06_02,
			R.id.price_change_line06_03,
			R.id.optionName06,
			R.id.name061,
			R.id.name062
		},
		
		{
			R.id.stkgroup_row07,
			R.id.name07,
			R.id.price_arrow07,
			R.id.price07,
			R.id.price_change07,
			R.id.price_change_percent07,
			R.id.price_change_line07_01,
			R.id.price_change_line07_02,
			R.id.price_change_line07_03,
			R.id.optionName07,
			R.id.name071,
			R.id.name072
		},
		
		{
			R.id.stkgroup_row08,
			R.id.name08,
			R.id.price_arrow08,
			R.id.price08,
			R.id.price_change08,
			R.id.price_change_percent08,
			R.id.price_change_line08_01,
			R.id.price_change_line08_02,
			R.id.price_change_line08_03,
			R.id.optionName08,
			R.id.name081,
			R.id.name082
		},
		
		{
			R.id.stkgroup_row09,
			R.id.name09,
			R.id.price_arrow09,
			R.id.price09,
			R.id.price_change09,
			R.id.price_change_percent09,
			R.id.price_change_line09_01,
			R.id.price_change_line09_02,
			R.id.price_change_line09_03,
			R.id.optionName09,
			R.id.name091,
			R.id.name092
		},
		
		{
			R.id.stkgroup_row10,
			R.id.name10,
			R.id.price_arrow10,
			R.id.price10,
			R.id.price_change10,
			R.id.price_change_percent10,
			R.id.price_change_line10_01,
			R.id.price_change_line10_02,
			R.id.price_change_line10_03,
			R.id.optionName10,
			R.id.name0101,
			R.id.name0102
		},
		
		{
			R.id.stkgroup_row11,
			R.id.name11,
			R.id.price_arrow11,
			R.id.price11,
			R.id.price_change11,
			R.id.price_change_percent11,
			R.id.price_change_line11_01,
			R.id.price_change_line11_02,
			R.id.price_change_line11_03,
			R.id.optionName11,
			R.id.name0111,
			R.id.name0112
		},
		
		{
			R.id.stkgroup_row12,
			R.id.name12,
			R.id.price_arrow12,
			R.id.price12,
			R.id.price_change12,
			R.id.price_change_percent12,
			R.id.price_change_line12_01,
			R.id.price_change_line12_02,
			R.id.price_change_line12_03,
			R.id.optionName12,
			R.id.name0121,
			R.id.name0122
		}
	};
	
	/**
	 * Replaces the widget's content with a bare appwidget_layout that has no data and no click
	 * handlers.
	 */
	public static void emptyRemoteViews(Context context, int appWidgetId) {
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * Does nothing when the data is null, so the widget keeps its previous content. Otherwise it
	 * builds a fresh RemoteViews, fills every part, and pushes the result in a single
	 * updateAppWidget call at the end.
	 */
	public static void updateRemoteViews(Context context, int appWidgetId, WidgetGroupData widgetGroupData, boolean showProgress, boolean showLine) {
		
		if(widgetGroupData == null) {
			return;
		}
		
		RemoteViews views;
		int cellWidth;
		int cellHeight;
		String model = Build.MODEL;
		// These two device models get a dedicated layout and cell dimensions; every other model
		// uses the default layout and sizes, which are also handed to updateBackground.
		if(model.equals("HTC_One_max") || model.equals("HUAWEI MT7-L09")) {
			views = new RemoteViews(context.getPackageName(), R.layout.stkgroupfull_widget_layout_htc_one_max);
			cellWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width_htc_one_max);
			cellHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_height_htc_one_max);
		}
		else {
			views = new RemoteViews(context.getPackageName(), R.layout.stkgroupfull_widget_layout);
			cellWidth = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width);
			cellHeight = context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_height);
		}
		
		WidgetHelper.updateBackground(context, views, widgetGroupData.getBackground(), cellWidth, cellHeight,false);

		// While loading, only the spinner shows; otherwise the status icon reappears with the
		// image resource returned by getUpdateState.
		if(showProgress == true) {
			views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			views.setViewVisibility(R.id.imageView1, View.GONE);
		}
		else {
			views.setViewVisibility(R.id.progressBar1, View.GONE);
			views.setViewVisibility(R.id.imageView1, View.VISIBLE);
			views.setImageViewResource(R.id.imageView1, widgetGroupData.getUpdateState());
		}
		
		//點選 body_top_layout 開啟群組清單
		views.setOnClickPendingIntent(R.id.body_top_layout, WidgetHelper.getCustomListIntent(context, appWidgetId, widgetGroupData));
		
		//點選 body_left_layout 換頁
		views.setOnClickPendingIntent(R.id.body_left_layout, WidgetHelper.getNextPageIntent(context, appWidgetId, Widget_Type));

		//點選 body_right_layout 畫面更新
		views.setOnClickPendingIntent(R.id.body_right_layout, WidgetHelper.getInstantUpdateIntent(context, appWidgetId, Widget_Type));
		
		//更新 index_layout
		WidgetSTKData widgetIndexData = widgetGroupData.getIndex();
		// Without index data the index area keeps the layout's defaults, because the RemoteViews
		// was just inflated from scratch.
		if(widgetIndexData != null) {
			WidgetHelper.updateIndexItem(context, views, widgetIndexData);
		}
		
		//更新 group_info_layout
		WidgetHelper.updateGroupInfo(context, views, widgetGroupData);
		
		//更新所有 WidgetSTKData
		int totalCount = widgetGroupData.size();
		// getStart is the page offset, so slot a shows item start+a.
		int startIndex = widgetGroupData.getStart();

		// Every slot is written, either filled or emptied. Example: with 15 items and start 12,
		// slots 0 to 2 show items 12 to 14 and slots 3 to 11 are emptied. This stops rows from a
		// previous page lingering.
		for(int a=0; a<Stock_Max_Count; a++) {
			
			WidgetSTKData widgetSTKData = null;
			
			int productIndex = startIndex + a;
			
			if(productIndex < totalCount) {
				widgetSTKData = widgetGroupData.get(productIndex);
			}

			if(widgetSTKData != null) {
				WidgetHelper.updateStockItem(context, views, Stock_Resource_Ids[a], widgetSTKData, showLine);
			}
			else {
				WidgetHelper.emptyStockItem(context, views, Stock_Resource_Ids[a]);
			}
		}
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * List-based renderer: row views come from MyMTKWidgetService through a remote adapter instead
	 * of fixed slots; it also returns early on null data.
	 */
	public static void updateRemoteViews_V2(Context context, int appWidgetId, WidgetGroupData widgetGroupData, boolean showProgress, boolean showLine) {
		
		if(widgetGroupData == null) {
			return;
		}
		
		String model = Build.MODEL;
		RemoteViews views;
		Intent svcIntent = new Intent(context, MyMTKWidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Putting the intent's own URI into its data makes intents for different widget ids
		// unequal, since Intent equality ignores extras. Without this, widgets could share one
		// RemoteViewsService factory.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		
		// HTC_One_max has its own layout, three other models share a second layout, and all other
		// models use the default v2 layout.
		if(model.equals("HTC_One_max")){
			views = new RemoteViews(context.getPackageName(), R.layout.stkgroupfull_widget_layout_htc_one_max_newv2);
		}else if (model.equals("LG-D838") ||
				  model.equals("E5553") ||
				  model.equals("HUAWEI MT7-L09")) {
			views = new RemoteViews(context.getPackageName(), R.layout.stkgroupfll_widget_fivecolumn_layout);
		}else {
			views = new RemoteViews(context.getPackageName(), R.layout.new_stkgroupfull_widget_layout_v2);
		}
		
		// No pixel cell size is passed here; -1 is sent for both dimensions.
		WidgetHelper.updateBackground(context, views, widgetGroupData.getBackground(), -1, -1,false);
		
		if(showProgress == true) {
			views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			views.setViewVisibility(R.id.refresh, View.GONE);
			views.setViewVisibility(R.id.outside_more_progressBar1, View.VISIBLE);
			views.setViewVisibility(R.id.outside_more_refresh, View.GONE);
		}
		else {
			views.setViewVisibility(R.id.progressBar1, View.GONE);
			views.setViewVisibility(R.id.refresh, View.VISIBLE);
			views.setViewVisibility(R.id.outside_more_progressBar1, View.GONE);
			views.setViewVisibility(R.id.outside_more_refresh, View.VISIBLE);
		}
		
		// From API 14 the two-argument setRemoteAdapter is used; older builds use the form that
		// also takes the widget id.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			views.setRemoteAdapter(R.id.stkgrouplistview, svcIntent);
		}else {
			views.setRemoteAdapter(appWidgetId, R.id.stkgrouplistview, svcIntent);
		}
		views.setOnClickPendingIntent(R.id.topLefttouchLayout, WidgetHelper.getCustomListIntent(context, appWidgetId, widgetGroupData));
		views.setOnClickPendingIntent(R.id.toprefreshLayout, WidgetHelper.getInstantAnotherUpdateIntent(context, appWidgetId, Widget_Type));
		views.setOnClickPendingIntent(R.id.topaddgroupLayout, WidgetHelper.getAddCustomPageIntent(context, appWidgetId, widgetGroupData));
		
		//更新 group_info_layout
		WidgetHelper.updateGroupInfo_V2(context, views, widgetGroupData);
		
		//更新所有 WidgetSTKData
		int totalCount = widgetGroupData.size();
		int startIndex = widgetGroupData.getStart();
		// Sized to the whole group, not one page. Items are copied from start onward to the front,
		// leaving trailing nulls. Example: with 5 items and start 2, the array is items 2, 3, 4,
		// null, null.
		WidgetSTKData[] widgetSTKDatas = new WidgetSTKData[totalCount];
		for(int a=0; a<totalCount; a++) {
			WidgetSTKData widgetSTKData = null;
			int productIndex = startIndex + a;
			
			if(productIndex < totalCount) {
				widgetSTKData = widgetGroupData.get(productIndex);
			}
			
			if(widgetSTKData != null) {
				widgetSTKDatas[a] = widgetSTKData;
			}
		}
		
		// The cell count read here is the one onAppWidgetOptionsChanged stores after each resize;
		// the extra row appears only from 3 cells up.
		WidgetInfo widgetInfo = WidgetHelper.getInfoFromDatabase(context, appWidgetId);
		
		if(widgetInfo.getCellCount() >= 3) {
			views.setViewVisibility(R.id.outside_more_row, View.VISIBLE);
		}
		else {
			views.setViewVisibility(R.id.outside_more_row, View.GONE);
		}
		// The extra row sends the same instant-update intent that the older layout binds to its
		// right-hand area.
		views.setOnClickPendingIntent(R.id.outside_more_row, WidgetHelper.getInstantUpdateIntent(context, appWidgetId, Widget_Type));
		Intent templateIntent = null;
		PendingIntent templatePendingIntent;
		// A boolean resource chooses where list-row taps go. One target is the activity named by
		// R.string.app_activity, with group data, position and detail flags. The other is
		// STKDetailActivity, with only the group position.
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			templateIntent = new Intent();
			
			templateIntent.setClassName(context.getPackageName(),context.getPackageName() + "." + context.getString(R.string.app_activity));
			templateIntent.setAction("com.drateto.appwidget.action.NEW_STK_DETAIL");
			templateIntent.putExtra("Action", "com.drateto.appwidget.action.NEW_STK_DETAIL");
			templateIntent.putExtra("stkData",WidgetHelper.getGroupData(widgetGroupData));
			templateIntent.putExtra("EventType", "StockDetail");
			templateIntent.putExtra("gid", widgetGroupData.getPosition());
			templateIntent.putExtra("newWidgetToDetail",true);
			
		}else {
			templateIntent = new Intent();
			
			templateIntent.setClassName(context.getPackageName()
					, context.getPackageName() + ".STKDetailActivity");
			templateIntent.setAction("com.drateto.appwidget.action.STK_DETAIL");
			templateIntent.putExtra("GroupPos", widgetGroupData.getPosition());
		}
		
		// Using the widget id as the request code gives each widget its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes its extras. FLAG_MUTABLE lets the fill-in intent of each
		// list row merge its extras into this template.
		templatePendingIntent = PendingIntent.getActivity(context, appWidgetId, templateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		views.setPendingIntentTemplate(R.id.stkgrouplistview, templatePendingIntent);
		
		// Hands the page's stock array, display flags, update time, group position and widget id
		// to receivers of the PassSTKDataMTK action, packed in a bundle under WidgetBundle;
		// listViewUpdateShow is always false from here.
		Intent	stkMsg = new Intent("PassSTKDataMTK");
		android.os.Bundle bun=new android.os.Bundle();
		bun.putParcelableArray("WidgetSTKDatas", widgetSTKDatas);
		bun.putBoolean("showLine", showLine);
		bun.putString("updateTime", widgetGroupData.getUpdateTime());
		bun.putInt("Widget_Type",Widget_Type);
		bun.putString("groupPos", widgetGroupData.getPosition());
		bun.putBoolean("showProgress", showProgress);
		bun.putBoolean("listViewUpdateShow", false);
		bun.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		stkMsg.putExtra("WidgetBundle", bun);
		
		context.sendBroadcast(stkMsg);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
		// Asks the list's RemoteViewsFactory to reload its data after the new views are applied.
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stkgrouplistview);
	}
	
	/**
	 * Fetches the current options from the manager rather than from newOptions, and only the
	 * minimum height affects the stored cell count.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		
		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
		
		int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		int minWidth  = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int maxWidth  = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		
		int cellCount = getCellsForSize(minHeight);
		
		WidgetInfo widgetInfo = WidgetHelper.getInfoFromDatabase(context, appWidgetId);
		// The stored record is overwritten with the new cell count, which updateRemoteViews_V2
		// later reads to decide on the extra row.
		widgetInfo.setCellCount(cellCount);
		
		WidgetHelper.addToDatabase(context, appWidgetId, widgetInfo);
		
		// 延遲送出更新要求
		Message anotherUpdate = new Message();
		// The message carries the widget id in arg1 and the Context in obj; the handler below uses
		// both to start the update service after 1000 ms.
		anotherUpdate.what = HANDLER_SEND_REQUEST;
		anotherUpdate.arg1 = appWidgetId;
		anotherUpdate.obj  = context;
		handler.sendMessageDelayed(anotherUpdate, 1000);
	}
	
	/**
	 * Example: 4 cells give 4*2-3 = 5.
	 */
	private static int getMaxProductCount(int cellCount) {
		
		return (cellCount * 2) - 3;
	}
	
	/**
	 * For each deleted id, removes the stored record and lets WidgetHelper decide whether the
	 * service for this type can stop. The ids are joined with trailing commas for the log, and a
	 * null array logs an empty list.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		StringBuilder list = new StringBuilder();
		
		if(appWidgetIds != null) {
			for(int ids : appWidgetIds) {
				
				list.append(String.valueOf(ids));
				list.append(",");
				
				WidgetHelper.removeFromDatabase(context, ids);
				WidgetHelper.checkStopService(context, ids, Widget_Type);
			}
		}
		
		WidgetHelper.Log("StkGroupFullProvider.onDeleted appWidgetIds=" + list.toString());
	}
	
	@Override
	public void onEnabled(Context context) {
		
		super.onEnabled(context);
	}
	
	/**
	 * Only ids that already have a stored record start the service; an id with no record yet,
	 * because its configuration screen has not saved one, is only logged.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		StringBuilder list = new StringBuilder();
		
		if(appWidgetIds != null) {
			for(int ids : appWidgetIds) {
				
				list.append(String.valueOf(ids));
				list.append(",");
				
				if(WidgetHelper.findFromDatabase(context, ids) == true) {
					WidgetHelper.startService(context, ids, Widget_Type);
				}
			}
		}
		
		WidgetHelper.Log("StkGroupFullProvider.onUpdate appWidgetIds=" + list.toString());
	}
	
	// 依最小高度換算格數
	private static int getCellsForSize(int size) {
		
		// Finds the first n from 2 whose threshold n*80-30 (130, 210, 290, and so on) is at least
		// the size, then returns n-1. Example: size 200 fails 130 and fits 210, so it returns 2.
		// Any size up to 130, including 0, returns 1.
		int n = 2;
		while(true) {
			int minHeight = (n * 80) - 30;
			
			if(size <= minHeight) {
				n--;
				break;
			}
			
			n++;
		}
		
		return n;
	}
	
	/**
	 * The message 'what' code that the delayed resize request uses.
	 */
	private final int HANDLER_SEND_REQUEST = 0;
	
	/**
	 * Created on the thread that builds the provider. Because it is an instance field, a delayed
	 * message is served only while this provider object's handler is reachable.
	 */
	private Handler handler = new Handler(new Handler.Callback(){
		
		@Override
		public boolean handleMessage(Message msg) {
			
			boolean success = false;
			
			switch(msg.what) {
				case HANDLER_SEND_REQUEST:
					success = true;
					
					Integer appWidgetId = msg.arg1;
					
					// Drops every other queued send request, including ones for other widget ids.
					// A burst of resizes within the delay therefore starts the updater only once,
					// for the earliest message.
					handler.removeMessages(HANDLER_SEND_REQUEST);
					
					Intent intent = new Intent((Context)msg.obj, StkGroupUpdater.class);
					intent.setAction("com.drateto.easy.appwidget.action.INSTANT_UPDATE");
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					intent.putExtra("appWidgetType", Widget_Type);
					intent.putExtra("appWidgetAction", 6);
					// From Android O, background service starts are restricted, so
					// startForegroundService is used there; the started service must then call
					// startForeground promptly.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						((Context)msg.obj).startForegroundService(intent);
					} else {
						((Context)msg.obj).startService(intent);
					}
					
					break;
			}
			
			// Returning true marks the message as handled; any other 'what' returns false, so
			// Handler falls back to its own handleMessage.
			return success;
		}
	});
	
}
