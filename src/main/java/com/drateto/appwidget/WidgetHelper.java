/*
 * Holds the static plumbing for the stock home-screen widgets: it starts, stops and reconfigures
 * the two updater services, schedules and cancels their alarms, and builds the PendingIntents that
 * widget buttons fire. Service intents carry the widget id, the widget type and a WIDGET_ACTION_*
 * code, and getServiceClass maps each type to StkGroupUpdater or StkQuoteUpdater. Widget records
 * go through a database chosen per call by the IsMTKWidget resource flag. The remaining helpers
 * fill RemoteViews with quote rows, index rows, group headers and tinted backgrounds, format
 * prices per market code, and show the app's dialogs.
 */
package com.drateto.appwidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RemoteViews;

import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.appwidget.sqlite.AppWidgetDatabase;
import com.drateto.appwidget.utility.DBUtility;
import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.record.WidgetInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetHelper {
	
	/**
	 * Tag used by both Log overloads, which write only while Log_Debug is true; Log_Debug is a
	 * mutable static, so switching it affects every caller at once.
	 */
	public static final String						Log_Tag = "DratetoWidget";
	public static boolean							Log_Debug = false;
	
	/**
	 * Widget type codes; they go into EXTRA_APPWIDGET_TYPE and decide which updater service
	 * getServiceClass picks.
	 */
	public static final int							WIDGET_UNKNOWN = -1;

	public static final int							WIDGET_STKGROUPFULL = 0;
	public static final int							WIDGET_STKGROUP = 1;
	public static final int							WIDGET_STKQUOTE = 2;
	public static final int							WIDGET_SOUNDPLAY = 3;
	public static final int							WIDGET_EDGE = 4;
	public static final int							WIDGET_STKCHART =-3;
	
	/**
	 * Indexes into the ids array that the five-argument updateStockItem and emptyStockItem
	 * receive, so that array needs at least Stock_OptionName2 + 1 = 12 entries in exactly this
	 * order.
	 */
	public static final int							Stock_Row = 0;
	public static final int							Stock_Name = 1;
	public static final int							Stock_PriceArrow = 2;
	public static final int							Stock_Price = 3;
	public static final int							Stock_PriceChange = 4;
	public static final int							Stock_PriceChangePercent = 5;
	public static final int							Stock_PriceChangeLine01 = 6;
	public static final int							Stock_PriceChangeLine02 = 7;
	public static final int							Stock_PriceChangeLine03 = 8;
	public static final int							Stock_OptionName = 9;
	public static final int							Stock_OptionName1 = 10;
	public static final int							Stock_OptionName2 = 11;
	
	/**
	 * Status icons are drawable resource ids, so they can go straight to setImageViewResource.
	 */
	public static final int							Widget_State_Stop = R.drawable.widget_status_auto2x;
	public static final int							Widget_State_Pause = R.drawable.widget_status_pause2x;
	public static final int							Widget_State_Reload = R.drawable.widget_status_refresh2x;
	public static final int							Widget_State_Error = R.drawable.widget_status_err2x;
	
	/**
	 * Extra keys read by the updater services; the action extra holds one of the WIDGET_ACTION_*
	 * codes below.
	 */
	public static final String						EXTRA_APPWIDGET_ACTION = "appWidgetAction";
	public static final String						EXTRA_APPWIDGET_TYPE = "appWidgetType";
	public static final String						EXTRA_APPWIDGET_SOUND = "appWidgetSound";

	public static final int							WIDGET_ACTION_UNKONWN = 0;
	public static final int							WIDGET_ACTION_ADD = 1;
	public static final int							WIDGET_ACTION_REMOVE = 2;
	public static final int							WIDGET_ACTION_OPENING = 3;
	public static final int							WIDGET_ACTION_CHECK_ALIVE = 4;
	/**
	 * Delay in milliseconds between check-alive alarms: 300000 ms is five minutes, added to the
	 * current time in setAlarmCheckAlive.
	 */
	public static final int							WIDGET_ACTION_CHECK_ALIVE_INTERVAL = 300000;
	public static final int							WIDGET_ACTION_UPDATE_CONFIG = 5;
	public static final int							WIDGET_ACTION_INSTANT_UPDATE = 6;
	public static final int							WIDGET_ACTION_NEXT_PAGE = 7;
	public static final int							WIDGET_ACTION_SOUND_PLAY = 8;
	public static final int							WIDGET_ACTION_TOGETHER_UPDATE = 9;
	public static final int							WIDGET_ACTION_INSTANT_UPDATE_ANOTHER = 10;
	
	public static final String						WIDGET_TIME_FLAG = "WidgetTime";
	
	/**
	 * Actions set on service intents; because several PendingIntents for one widget share the
	 * widget id as request code, only the differing action keeps them apart as separate
	 * PendingIntents.
	 */
	public static final String						INTENT_ACTION_OPENING =
		"com.drateto.appwidget.action.OPENING";
	public static final String						INTENT_ACTION_INSTANT_UPDATE =
		"com.drateto.appwidget.action.INSTANT_UPDATE";
	public static final String						INTENT_ACTION_NEXT_PAGE =
		"com.drateto.appwidget.action.NEXT_PAGE";
	public static final String						INTENT_ACTION_SOUND_PLAY =
		"com.drateto.appwidget.action.SOUND_PLAY";
	public static final String						INTENT_ACTION_INSTANT_UPDATE_ANOTHER =
		"com.drateto.appwidget.action.INSTANT_UPDATE_ANOTHER";
	
	/**
	 * Actions set on activity intents built by getAddCustomPageIntent, getSTKDetailIntent and
	 * getCustomListIntent.
	 */
	public static final String						INTENT_ACTION_ADD_CUSTOM =
		"com.drateto.appwidget.action.ADD_CUSTOM";
	public static final String						INTENT_ACTION_NEW_GROUP_LIST =
		"com.drateto.appwidget.action.NEW_GROUP_LIST";
	public static final String						INTENT_ACTION_NEW_STK_DETAIL =
		"com.drateto.appwidget.action.NEW_STK_DETAIL";
	public static final String						INTENT_ACTION_EDGE_NEWS =
		"com.drateto.appwidget.action.EDGE_NEWS";
	public static final String						INTENT_ACTION_EDGE_STK_DETAIL =
		"com.drateto.appwidget.action.EDGE_STK_DETAIL";
	
	public static final String						INTENT_ACTION_CUSTOM_LIST =
		"com.drateto.easy.appwidget.action.CUSTOM_LIST";
	public static final String						INTENT_ACTION_GROUP_LIST =
		"com.drateto.appwidget.action.GROUP_LIST";
	public static final String						INTENT_ACTION_STK_DETAIL =
		"com.drateto.appwidget.action.STK_DETAIL";
	
	/**
	 * 輸出訊息
	 * @param msg 訊息
	 * */
	public static void Log(String msg) {
		if(Log_Debug) {
			Log.i(Log_Tag, msg);
		}
	}

	/**
	 * 輸出訊息
	 * @param msg 訊息
	 * @param tr 錯誤堆疊
	 * */
	public static void Log(String msg, Throwable tr) {
		if(Log_Debug) {
			Log.e(Log_Tag, msg, tr);
		}
	}

	/**
	 * True from API level 8 on (ECLAIR_MR1 is 7); guards the setInt("setBackgroundColor") calls on
	 * RemoteViews.
	 */
	public static boolean isSDKVersionSupported() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1;
		
	}
	
	/**
	 * Rebuilds the same intent and request code (the widget id) as setAlarmOpening, because
	 * AlarmManager.cancel only matches a PendingIntent whose intent is filter-equal and whose
	 * request code is the same; changing either here would leave the alarm armed.
	 */
	public static void cancelAlarmOpening(Context context, int appWidgetId,
			int appWidgetType) {
		try {
			Intent intent = new Intent(context, getServiceClass(appWidgetType));
			
			intent.setAction(INTENT_ACTION_OPENING);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_OPENING);
			
			PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
	        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.cancel(pendingIntent);
	        Log("WidgetHelper.cancelAlarmOpening appWidgetId=" + appWidgetId + " appWidgetType=" + appWidgetType);
		} catch (Exception ex) {
			Log("WidgetHelper.cancelAlarmOpening exception", ex);
		}
	}

	/**
	 * Mirror of setAlarmCheckAlive: same class, no action, request code 0, so one check-alive
	 * alarm exists per service class.
	 */
	public static void cancelAlarmCheckAlive(Context context, Class<?> cls) {
		try {
			Intent intent = new Intent(context, cls);
			
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_CHECK_ALIVE);
			
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
	        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.cancel(pendingIntent);
		} catch (Exception ex) {
			Log("WidgetHelper.cancelAlarmCheckAlive exception", ex);
		}
	}

	/**
	 * Schedules the opening action for one widget after time milliseconds from now;
	 * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same widget id, so a new call
	 * replaces the pending alarm instead of adding one.
	 */
	public static void setAlarmOpening(
			Context context, int appWidgetId,
			int appWidgetType, long time) {
		try {
			Intent intent = new Intent(context, getServiceClass(appWidgetType));
			
			intent.setAction(INTENT_ACTION_OPENING);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_OPENING);
			
			PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
	        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        // RTC is not a wakeup alarm, so if the device sleeps at the due time the service is
	        // only started once it wakes.
	        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + time, pendingIntent);
	        Log("WidgetHelper.setAlarmOpening appWidgetId=" + appWidgetId + " appWidgetType=" + appWidgetType + " nextTradeTime=" + time);
		} catch (Exception ex) {
			Log("WidgetHelper.setAlarmOpening exception", ex);
		}
	}

	/**
	 * Arms a single five-minute check-alive alarm for the given service class; the service has to
	 * call this again each time to keep the check repeating.
	 */
	public static void setAlarmCheckAlive(Context context, Class<?> cls) {
		try {
			Intent intent = new Intent(context, cls);
			
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_CHECK_ALIVE);
			
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
	        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + WIDGET_ACTION_CHECK_ALIVE_INTERVAL, pendingIntent);
		} catch (Exception ex) {
			Log("WidgetHelper.setAlarmCheckAlive exception", ex);
		}
	}

	/**
	 * Sends the add action for a new widget to its type's updater and returns true only when the
	 * system reports a started component; any exception, including one from a type with no service
	 * class, yields false.
	 */
	public static boolean startService(Context context, int appWidgetId, int appWidgetType) {
		try {
			Intent intent = new Intent(context, getServiceClass(appWidgetType));
			
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_ADD);

			// From Android O on a background start has to be a foreground start, and the started
			// service is then expected to call startForeground promptly.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				ComponentName name = context.startForegroundService(intent);
				if(name!=null) return true;
			}else{
				ComponentName name = context.startService(intent);
				if(name != null) {
					return true;
				}
			}
			
		} catch(Exception ex) {
			Log("WidgetHelper.startService exception", ex);
		}
		return false;
	}
	
	/**
	 * Tells the updater that a widget was removed, or stops both updaters when the database holds
	 * no widgets at all.
	 */
	public static void checkStopService(Context context, int appWidgetId, int appWidgetType) {
		try {
			Intent intent = new Intent(context, getServiceClass(appWidgetType));

			// The count is read when this runs, so whether the removed widget is still counted
			// depends on whether the caller deleted its record first; at zero both services are
			// stopped and no remove action is sent.
			if(getCountFromDatabase(context) == 0) {
				//所有小工具都刪除的狀況, 強制停止
				Intent updaterIntent = new Intent(context, StkGroupUpdater.class);
				if(context.stopService(updaterIntent)) {
					Log("WidgetHelper stopService StkGroupUpdater OK");
				}
				
				updaterIntent = new Intent(context, StkQuoteUpdater.class);
				if(context.stopService(updaterIntent)) {
					Log("WidgetHelper stopService StkQuoteUpdater OK");
				}
				
				return;
			}
			
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_REMOVE);

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				context.startForegroundService(intent);
			}else{
				context.startService(intent);
			}
		} catch (Exception ex) {
			Log("WidgetHelper.checkStopService exception", ex);
		}
	}

	/**
	 * Both updaters receive the rate and auto flag with the config-update action.
	 */
	public static void updateServiceConfig(Context context, long rate, boolean isAuto) {
		// Both starts sit in one try block, so an exception from the group updater start skips the
		// quote updater.
		Intent intent = null;
		try {
			intent = new Intent(context, StkGroupUpdater.class);
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_UPDATE_CONFIG);
			intent.putExtra("WIDGET_RATE", rate);
			intent.putExtra("WIDGET_IS_AUTO", isAuto);
			int SDK_Version = android.os.Build.VERSION.SDK_INT;
			if(SDK_Version >= android.os.Build.VERSION_CODES.O){
				context.startForegroundService(intent);
			}else{
				context.startService(intent);
			}
			
			intent = new Intent(context, StkQuoteUpdater.class);
			intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_UPDATE_CONFIG);
			intent.putExtra("WIDGET_RATE", rate);
			intent.putExtra("WIDGET_IS_AUTO", isAuto);
			if(SDK_Version >= android.os.Build.VERSION_CODES.O){
				context.startForegroundService(intent);
			}else{
				context.startService(intent);
			}
		} catch (Exception ex) {
			Log("WidgetHelper.updateServiceConfig exception", ex);
		}
	}

	/**
	 * PendingIntent for a widget's next-page button; request code is the widget id and the action
	 * keeps it distinct from the other per-widget intents built below.
	 */
	public static PendingIntent getNextPageIntent(Context context, int appWidgetId, int appWidgetType) {
		Intent intent = new Intent(context, getServiceClass(appWidgetType));
		
		intent.setAction(INTENT_ACTION_NEXT_PAGE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
		intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_NEXT_PAGE);
		
		return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * PendingIntent that asks the widget's updater for an immediate refresh of that widget.
	 */
	public static PendingIntent getInstantUpdateIntent(Context context, int appWidgetId, int appWidgetType) {
		Intent intent = new Intent(context, getServiceClass(appWidgetType));
		
		intent.setAction(INTENT_ACTION_INSTANT_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
		intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_INSTANT_UPDATE);
		
		return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Same as getInstantUpdateIntent but with its own action and action code, so both can be bound
	 * on one widget without one replacing the other.
	 */
	public static PendingIntent getInstantAnotherUpdateIntent(Context context, int appWidgetId, int appWidgetType) {
		Intent intent = new Intent(context, getServiceClass(appWidgetType));
		
		intent.setAction(INTENT_ACTION_INSTANT_UPDATE_ANOTHER);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
		intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_INSTANT_UPDATE_ANOTHER);
		
		return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * PendingIntent for the sound toggle; the boolean goes in EXTRA_APPWIDGET_SOUND. Since extras
	 * do not take part in PendingIntent matching, FLAG_CANCEL_CURRENT is what makes a new sound
	 * value replace the old one.
	 */
	public static PendingIntent getSoundIntent(Context context, int appWidgetId, int appWidgetType, boolean sound) {
		Intent intent = new Intent(context, getServiceClass(appWidgetType));
		
		intent.setAction(INTENT_ACTION_SOUND_PLAY);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(EXTRA_APPWIDGET_TYPE, appWidgetType);
		intent.putExtra(EXTRA_APPWIDGET_ACTION, WIDGET_ACTION_SOUND_PLAY);
		intent.putExtra(EXTRA_APPWIDGET_SOUND, sound);
		
		return PendingIntent.getService(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Each database helper below opens a fresh FinanceDatabase when the IsMTKWidget resource flag
	 * is true and an AppWidgetDatabase otherwise, then delegates the single call.
	 */
	public static boolean addToDatabase(Context context, int appWidgetId, WidgetInfo info) {
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			FinanceDatabase db = new FinanceDatabase(context);
			return db.addWidget(appWidgetId, info);
		} else {
			AppWidgetDatabase db = new AppWidgetDatabase(context);
			return db.addWidget(appWidgetId, info);
		}
	}

	public static boolean findFromDatabase(Context context, int appWidgetId) {
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			FinanceDatabase db = new FinanceDatabase(context);
			return db.findWidget(appWidgetId);
		} else {
			AppWidgetDatabase db = new AppWidgetDatabase(context);
			return db.findWidget(appWidgetId);
		}
	}

	public static WidgetInfo getInfoFromDatabase(Context context, int appWidgetId) {
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			FinanceDatabase db = new FinanceDatabase(context);
			return db.getWidgetInfo(appWidgetId);
		} else {
			AppWidgetDatabase db = new AppWidgetDatabase(context);
			return db.getWidgetInfo(appWidgetId);
		}
	}

	public static int[] getIdsFromDatabase(Context context, int appWidgetType) {
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			FinanceDatabase db = new FinanceDatabase(context);
			return db.getWidgetIds(appWidgetType);
		} else {
			AppWidgetDatabase db = new AppWidgetDatabase(context);
			return db.getWidgetIds(appWidgetType);
		}
	}

	public static void removeFromDatabase(Context context, int appWidgetId) {
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			FinanceDatabase db = new FinanceDatabase(context);
			db.removeWidget(appWidgetId);
		} else {
			AppWidgetDatabase db = new AppWidgetDatabase(context);
			db.removeWidget(appWidgetId);
		}
	}

	public static int getCountFromDatabase(Context context) {
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			FinanceDatabase db = new FinanceDatabase(context);
			return db.getWidgetCount();
		} else {
			AppWidgetDatabase db = new AppWidgetDatabase(context);
			return db.getWidgetCount();
		}
	}

	/**
	 * Groups both group layouts on StkGroupUpdater and quote, sound and chart widgets on
	 * StkQuoteUpdater; every other type, WIDGET_EDGE and WIDGET_UNKNOWN included, gets null.
	 */
	private static Class<?> getServiceClass(int appWidgetType) {
		switch(appWidgetType) {
		case WIDGET_STKGROUPFULL:
		case WIDGET_STKGROUP:
			return StkGroupUpdater.class;

		case WIDGET_STKQUOTE:
		case WIDGET_SOUNDPLAY:
		case WIDGET_STKCHART:
			return StkQuoteUpdater.class;
		}
		return null;
	}
	
	/**
	 * Tints the rounded top image, the middle background and optionally the bottom image with one
	 * color; images are drawn two pixels narrower than maxWidth and as tall as the background
	 * image dimension.
	 */
	public static void updateBackground(Context context, RemoteViews views, 
			int color, int maxWidth,
			int maxHeight, boolean hasBottom) {
		
		int height = context.getResources().getDimensionPixelSize(R.dimen.appwidget_background_image_height);
		
		Bitmap top_image = getBackgroundImage(context, R.drawable.appwidget_round_bg_top, color, maxWidth-2, height);
		
		// A null image means drawing failed, so the view keeps whatever bitmap it already had.
		if(top_image != null) {
			views.setImageViewBitmap(R.id.background_image_top, top_image);
		}
		
		if(isSDKVersionSupported()) {
			views.setInt(R.id.background_image_middle, "setBackgroundColor", color);
		}
		
		if(hasBottom) {
			Bitmap bottom_image = getBackgroundImage(context, R.drawable.appwidget_round_bg_bottom, color, maxWidth-2, height);
			
			if(bottom_image != null) {
				views.setImageViewBitmap(R.id.background_image_bottom, bottom_image);
			}
		}
	}
	
	/**
	 * Fills the header text by replacing the $GN, $CP and $TP tokens of the string resource with
	 * group name, current page and total page, and $UT with the update time; String.replace swaps
	 * every occurrence, and a token absent from the resource simply drops that value.
	 */
	public static void updateGroupInfo(Context context, RemoteViews views, WidgetGroupData data) {
		String info = context.getResources().getString(R.string.appwidget_stkgroup_info);
		info = info.replace("$GN", data.getGroupName());
		info = info.replace("$CP", String.valueOf(data.getCurrentPage()));
		info = info.replace("$TP", String.valueOf(data.getTotalPage()));
		views.setTextViewText(R.id.stkgroup_info, info);
		
		String updateTime = context.getResources().getString(R.string.appwidget_stkgroup_updatetime);
		updateTime = updateTime.replace("$UT", data.getUpdateTime());
		views.setTextViewText(R.id.stkgroup_updatetime, updateTime);
	}
	
	/**
	 * Compact header: the template is just "$GN", so the info text becomes the group name alone,
	 * and the time text is written to both the inner and the outer update-time views.
	 */
	public static void updateGroupInfo_V2(Context context, RemoteViews views, WidgetGroupData data) {
		String info = "$GN";
		info = info.replace("$GN", data.getGroupName());
		views.setTextViewText(R.id.stkgroup_info, info);
		
		String updateTime = context.getResources().getString(R.string.appwidget_stkgroup_updatetime_onlytime);
		updateTime = updateTime.replace("$UT", data.getUpdateTime());
		views.setTextViewText(R.id.stkgroup_updatetime, updateTime);
		views.setTextViewText(R.id.outside_more_updatetime, updateTime);
	}
	
	/**
	 * A null chart bitmap leaves the previous chart image in place.
	 */
	public static void updateStockChart(Context context, RemoteViews views, WidgetSTKData data) {
		Bitmap image = data.getChartBitmap();
		
		if(image != null) {
			views.setImageViewBitmap(R.id.chart_image, image);
		}
	}
	
	/**
	 * Fills a single-stock widget using fixed view ids; colors come from the data and depend on
	 * whether WidgetMarketTT treats it as a TW stock.
	 */
	public static void updateStockItem(Context context, RemoteViews views, WidgetSTKData data) {
		boolean isTW = WidgetMarketTT.getInstance(context).isTwStock(data);
		
		int color = data.getNameColor();
		views.setTextColor(R.id.name, color);

		String[] names = StockAppInfo.getStkName2(data.getName(), data.getMID(), data);
		// With no split name the full name is auto-fitted on one line into 4/20 of the widget
		// width, e.g. 80 px of a 400 px width.
		if(names == null) {
			StockAppInfo.setAutoText(views, data.getName(),
					(int)(StockAppInfo.getWidth(context) * 4.0f / 20.0f),
					context.getResources().getDimensionPixelSize(R.dimen.appwidget_stk_item_name_text_size),
					color);
		} else {
			// Either half longer than six characters gets the wider 6/20 box, 120 px of 400, and
			// each line's height is one cell's minimum height divided by seven; names must hold at
			// least two entries here.
			if(names[0].length() > 6 || names[1].length() > 6) {
				StockAppInfo.setLongTwiceAutoText(views, names,
						(int)(StockAppInfo.getWidth(context) * 6.0f / 20.0f),
						context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_minheight) / 7, 
						context.getResources().getDimensionPixelSize(R.dimen.appwidget_stk_item_name_text_size),
						color);
			} else {
				if(data.getMID().equals("3") && names[0].length() < 6) {
					StockAppInfo.setLongTwiceAutoText(views, names,
							(int)(StockAppInfo.getWidth(context) * 4.0f / 20.0f),
							context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_minheight) / 7, 
							context.getResources().getDimensionPixelSize(R.dimen.appwidget_stk_item_name_text_size),
							color);
				} else {
					StockAppInfo.setLongTwiceAutoText(views, names,
							(int)(StockAppInfo.getWidth(context) * 4.0f / 20.0f),
							context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_minheight) / 7, 
							context.getResources().getDimensionPixelSize(R.dimen.appwidget_stk_item_name_text_size),
							color);
				}
			}
		}		
		
		views.setTextColor(R.id.updatetime, color);
		views.setTextColor(R.id.time, color);
		views.setTextViewText(R.id.time, data.getUpdateTime());
		
		views.setImageViewResource(R.id.price_arrow, data.getPriceArrow(isTW));
		
		color = data.getPriceColor(isTW);
		views.setTextColor(R.id.price, color);
		views.setTextViewText(R.id.price, data.getPrice());
		
		// The price background tint is applied only on API 8 and up; below that the computed color
		// is ignored.
		color = data.getPriceBKColor(isTW);
		if(isSDKVersionSupported()) {
			views.setInt(R.id.price, "setBackgroundColor", color);
		}
		
		color = data.getChangeColor(isTW);
		views.setTextColor(R.id.price_change, color);
		views.setTextViewText(R.id.price_change, data.getChange());
		
		views.setTextColor(R.id.price_change_percent, color);
		views.setTextViewText(R.id.price_change_percent, data.getChangePercent());
	}
	
	/**
	 * Fills one row of a list widget through the ids table, switching between a single name view
	 * and a two-line option-name block depending on the market id, then sets arrow, price, change,
	 * percent and the separator lines.
	 */
	public static void updateStockItem(Context context, RemoteViews views, int[] ids, WidgetSTKData data, boolean isShowBackground) {
		boolean isTW = WidgetMarketTT.getInstance(context).isTwStock(data);
		
		int color = data.getNameColor();
		
		if(data.getMID().equals("4")){
			// The first two characters of the SID are matched against optionDV: a match gives no
			// strike decimal place, any other prefix gives one.
			String sid = data.getSID();
			String sid1 = sid.substring(0, 2);
			int decimalplace = 0;
			for(int i=0; i<optionDV.length; i++) {
				if(true == sid1.equals(optionDV[i])) {
					decimalplace = 0;
					break;
				}
				decimalplace = 1;
			}
			
			int cp = 0;
			// The SID's last character has to be a digit, or parseInt throws out of this method.
			cp = Integer.parseInt(sid.substring(sid.length() - 1));
			getPhoneYear();
			// The ninth SID character picks call/put and month; the SID needs at least nine
			// characters for this and the strike slice below.
			String[] option_date = getOptionDate(sid.substring(8, 9));
			String option_name1 = "";
			String option_name2 = "";
			// The month goes before the first W when the name has one, else after the name with 月;
			// e.g. name AAW1 with letter C gives AA03W1, and name AA gives AA03月.
			if (data.getName().indexOf("W") > -1) {
				option_name1 = data.getName().substring(0, data.getName().indexOf("W"))
						+ option_date[1]
						+ data.getName().substring(data.getName().indexOf("W"));
			} else {
				option_name1 = data.getName() + option_date[1] + "月";
			}

			if (data.getName().indexOf("W") > -1)
				option_name2 = new StringBuilder().append(option_name2)
						.append("月").toString();

			// The strike is SID characters 4 to 8 parsed as an integer, dropping leading zeros:
			// 09505 becomes 9505.
			option_name2 = new StringBuilder()
					.append(option_name2)
					.append(Integer.toString(Integer.parseInt(sid.substring(3, 8))))
							.toString();
			// With one decimal place the last digit becomes a decimal unless it is zero: 9505
			// shows 950.5, while 9500 shows 950.
			if (decimalplace > 0) {
				if (Integer.parseInt(option_name2.substring(option_name2.length()
						- decimalplace)) == 0) {
					option_name2 = option_name2.substring(0, option_name2.length()
							- decimalplace);
				} else
					option_name2 = option_name2.substring(0, option_name2.length()
							- decimalplace)
							+ "."
							+ option_name2.substring(option_name2.length()
									- decimalplace);
			}

			// The call/put word is chosen by the B or S that getOptionDate returned.
			option_name2 = new StringBuilder().append(option_name2)
					.append(option_date[0].equals("B") ? "買權" : "賣權")
					.toString();
			
			views.setTextColor(ids[Stock_OptionName1], color);
			views.setTextViewText(ids[Stock_OptionName1], option_name1);
			
			views.setTextColor(ids[Stock_OptionName2], color);
			views.setTextViewText(ids[Stock_OptionName2], option_name2);
			
			views.setViewVisibility(ids[Stock_OptionName], View.VISIBLE);
			views.setViewVisibility(ids[Stock_Name], View.GONE);
			
		} else if(data.getMID().equals("3")) {
			// Splits the name at its first 0 or 1 character into two lines; 9999 stands in for a
			// missing digit so the smaller index wins, e.g. ABC1XY gives ABC and 1XY.
			int targetIndex = data.getName().indexOf("0");
			
			int targetIndex1 = data.getName().indexOf("1");
			
			if( -1==targetIndex && -1==targetIndex1 ){
				views.setTextColor(ids[Stock_Name], color);
				views.setTextViewText(ids[Stock_Name], data.getName());
				
				views.setViewVisibility(ids[Stock_Name], View.VISIBLE);
				views.setViewVisibility(ids[Stock_OptionName], View.GONE);
			} else {
				if( -1==targetIndex ){
					targetIndex = 9999;
				}
				if( -1==targetIndex1 ){
					targetIndex1 = 9999;
				}
				if( targetIndex1 <= targetIndex ){
					targetIndex = targetIndex1;
				}
				
				views.setTextColor(ids[Stock_OptionName1], color);
				views.setTextViewText(ids[Stock_OptionName1], data.getName().substring(0, targetIndex));
				
				views.setTextColor(ids[Stock_OptionName2], color);
				views.setTextViewText(ids[Stock_OptionName2], data.getName().substring(targetIndex));
				
				views.setViewVisibility(ids[Stock_OptionName], View.VISIBLE);
				views.setViewVisibility(ids[Stock_Name], View.GONE);
			}
		} else {
			views.setTextColor(ids[Stock_Name], color);
			views.setTextViewText(ids[Stock_Name], data.getName());
			
			views.setViewVisibility(ids[Stock_Name], View.VISIBLE);
			views.setViewVisibility(ids[Stock_OptionName], View.GONE);
		}
		
		views.setImageViewResource(ids[Stock_PriceArrow], data.getPriceArrow(isTW));
		
		color = data.getPriceColor(isTW);
		views.setTextColor(ids[Stock_Price], color);
		// formatPrice is given the market id with a leading zero, so id 5 becomes 05 and id 10
		// becomes 010, both left unformatted.
		views.setTextViewText(ids[Stock_Price], formatPrice("0"+data.getMID(), data.getPrice()));
		
		color = data.getPriceBKColor(isTW);
		if(isSDKVersionSupported()) {
			views.setInt(ids[Stock_Price], "setBackgroundColor", color);
		}
		
		color = data.getChangeColor(isTW);
		views.setTextColor(ids[Stock_PriceChange], color);
		views.setTextViewText(ids[Stock_PriceChange], formatPrice("0"+data.getMID(), data.getChange()));
		
		views.setTextColor(ids[Stock_PriceChangePercent], color);
		views.setTextViewText(ids[Stock_PriceChangePercent], data.getChangePercent());
		
		// The separator lines show only when backgrounds are on and the data asks for them, and
		// the data flag is cleared right away, so they appear on one render and stay hidden on
		// later ones until the flag is set again.
		if(isShowBackground && data.isShowLine()) {
			views.setViewVisibility(ids[Stock_PriceChangeLine01], View.VISIBLE);
			views.setViewVisibility(ids[Stock_PriceChangeLine02], View.VISIBLE);
			views.setViewVisibility(ids[Stock_PriceChangeLine03], View.VISIBLE);
			data.setShowLine(false);
		} else {
			views.setViewVisibility(ids[Stock_PriceChangeLine01], View.INVISIBLE);
			views.setViewVisibility(ids[Stock_PriceChangeLine02], View.INVISIBLE);
			views.setViewVisibility(ids[Stock_PriceChangeLine03], View.INVISIBLE);
		}
		
		// The row is made visible last, undoing an earlier emptyStockItem on the same ids.
		views.setViewVisibility(ids[Stock_Row], View.VISIBLE);
	}

	/**
	 * Writes the index name, price, and change followed by the parenthesised percent into the
	 * fixed index views, each colored by the TW/non-TW rule.
	 */
	public static void updateIndexItem(Context context, RemoteViews views, WidgetSTKData data) {
		boolean isTW = WidgetMarketTT.getInstance(context).isTwStock(data);
		
		views.setTextViewText(R.id.index_name, data.getName());
		
		int color = data.getIndexPriceColor(isTW);
		views.setTextColor(R.id.index_price, color);
		views.setTextViewText(R.id.index_price, data.getPrice());
		
		String priceChange = data.getChange();
		priceChange += data.getChangePercentWithParentheses();
		color = data.getIndexChangeColor(isTW);
		views.setTextColor(R.id.index_price_change, color);
		views.setTextViewText(R.id.index_price_change, priceChange);
	}

	/**
	 * Blanks a list row by hiding the row and its three separator lines; INVISIBLE rather than
	 * GONE keeps the row's space so the list layout does not shift.
	 */
	public static void emptyStockItem(Context context, RemoteViews views, int[] ids) {
		views.setViewVisibility(ids[Stock_PriceChangeLine01], View.INVISIBLE);
		views.setViewVisibility(ids[Stock_PriceChangeLine02], View.INVISIBLE);
		views.setViewVisibility(ids[Stock_PriceChangeLine03], View.INVISIBLE);
		views.setViewVisibility(ids[Stock_Row], View.INVISIBLE);
	}

	/**
	 * Returns -- for null, empty, 0 or - prices; ids 05, 10 and 010 pass through unchanged, ids 07
	 * to 09 get three decimals, and every other id gets at least two.
	 */
	public static String formatPrice(String MID, String price) {
		if(MID == null || price == null || price.length() == 0 || price.equals("0") || price.equals("-")) {
			return "--";
		}

		int pos = price.indexOf(".");
		
		if(!(MID.equals("05") || MID.equals("10") || MID.equals("010"))) {
			if(MID.equals("07") || MID.equals("08") || MID.equals("09")) {
				if(pos != -1) {
					// An integer part longer than four digits drops the fraction: 12345.6 shows
					// 12345.
					if(pos > 4) {
						price = price.substring(0, pos);
					} else {
						// Otherwise the fraction is cut, not rounded, or padded to three digits:
						// 1.23456 shows 1.234, 12. shows 12.000, 1.5 shows 1.500.
						int decimals = price.length() - 1 - pos;
						if(decimals > 3) {
							price = price.substring(0, pos + 4);
						} else if(decimals == 0) {
							price = price + "000";
						} else if(decimals == 2) {
							price = price + "0";
						} else if(decimals == 1) {
							price = price + "00";
						}
					}
				} else {
					// Without a dot, only prices shorter than five characters are padded: 123
					// becomes 123.000, while 12345 stays as is.
					if(price.length()<5) {
						price = price + ".000";
					}
				}

			} else {
				
				if(pos != -1) {
					// More than two decimals keeps digits up to the last nonzero one but never
					// fewer than two: 12.3400 shows 12.34 and 12.3050 shows 12.305.
					int decimals = price.length() - 1 - pos;
					if(decimals > 2) {
						// 去除小數第二位之後多餘的0
						int endPos = price.length();
						for(int i=price.length()-1; i>pos+2; i--) {
							if(price.charAt(i) != '0') {
								break;
							}
							endPos = i;
						}
						price = price.substring(0, endPos);
					} else if(decimals == 0) {
						price = price + "00";
					} else if(decimals == 1) {
						price = price + "0";
					}
				} else {
					// Same five-character rule as above: 99 becomes 99.00.
					if(price.length()<5) {
						price = price + ".00";
					}
				}
			}
		}
		
		return price;
	}
	
	/**
	 * Renders a GradientDrawable resource in the given color into a new ARGB bitmap; any failure,
	 * such as a resource that is not a GradientDrawable or a width or height of zero or less,
	 * returns null.
	 */
	private static Bitmap getBackgroundImage(Context context, int resId, int color, int width, int height) {
		Bitmap bitmap = null;

        try {
    		GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(resId);
    		drawable.setColor(color);
    		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bitmap);
    		drawable.setBounds(0, 0, width, height);
    		drawable.draw(canvas);
        } catch (Exception ex) {
        	bitmap = null;
        }

		return bitmap;
	}

    public static void saveAppWidgetUID(Context context, String appWidgetUID) {
    	// The value is stored under a key made of AppWidgetUID plus the app_pid string, so each
    	// app id keeps its own entry.
    	DBUtility.saveDataToSQLlite(context, "AppWidgetUID"+ context.getString(R.string.app_pid), DBUtility.readBytes(appWidgetUID));
    }

	/**
	 * 小工具直接開啟到自選股自訂
	 * @param requestCode PendingIntent的requestCode
	 * @param gd WidgetGroupData
	 * @return PendingIntent
	 * */
	public static PendingIntent getAddCustomPageIntent(Context context, int requestCode, WidgetGroupData gd) {
		Intent intent = null;
		// The MTK path opens the activity named by the app_activity resource and passes the group
		// list as JSON in stkData; the other path opens CustomStkEditActivity with only the group
		// position.
		if(context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + "."+context.getString(R.string.app_activity));
			intent.setAction(INTENT_ACTION_ADD_CUSTOM);
			intent.putExtra("Action", INTENT_ACTION_ADD_CUSTOM);
			intent.putExtra("EventType", "FinanceListEditManager");
			intent.putExtra("gid", gd.getPosition());
			String data = getGroupData(gd);
			intent.putExtra(WIDGET_TIME_FLAG, System.currentTimeMillis());
			intent.putExtra("stkData", data);
			intent.putExtra("checkVersion", 1);
		} else {
			intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".CustomStkEditActivity");
			intent.setAction(INTENT_ACTION_ADD_CUSTOM);
			intent.putExtra("position", gd.getPosition());
			intent.putExtra("checkVersion", 1);
		}
		// FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this request code and replaces
		// its extras, so the newest group data and timestamp are what the activity receives.
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Serialises a group as {"stk":[...]}, where each item is the object parsed from its own stk
	 * string or, lacking one, {"sid": name}; a null or empty list gives {}.
	 */
	public static String getGroupData(WidgetGroupData gd) {
		try {
			JSONObject json = new JSONObject();
			JSONArray array = null;
			if (gd.getAllStkData() != null
					&& gd.getAllStkData().size() > 0) {
				array = new JSONArray();
				for (int i = 0; i < gd.getAllStkData().size(); i++) {
					JSONObject arrayJson = null;
					try {
						if (gd.getAllStkData().get(i).getJsonObject() != null) {
							if ((gd.getAllStkData().get(i).getJsonObject()
									.optString("stk")).length() > 0) {
								arrayJson = new JSONObject(gd.getAllStkData()
										.get(i).getJsonObject()
										.optString("stk"));
							} else {
								arrayJson = new JSONObject();
								arrayJson.put("sid", String.valueOf(gd.getAllStkData().get(i).getName()));
							}
						} else {
							arrayJson = new JSONObject();
							arrayJson.put("sid", String.valueOf(gd.getAllStkData().get(i).getName()));
						}

						// Each item is put at its own index, so if an earlier item threw and was
						// skipped, the array pads that slot with null instead of shifting later
						// items down.
						array.put(i, arrayJson);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				json = new JSONObject();
				json.put("stk", array);
			}
			// Any failure outside the per-item try returns an empty string instead of JSON.
			return json.toString();
		} catch (Exception e) {
		}
		return "";
	}

	public static PendingIntent getSTKDetailIntent(
			Context context, int requestCode, WidgetSTKData data) {
		// With no JSON object for the stock there is nothing to pass to the detail screen, so no
		// intent is built and callers receive null.
		if (data.getJsonObject() == null) {
			return null;
		}
		if (context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName()
					+ "."+context.getString(R.string.app_activity));
			intent.setAction(INTENT_ACTION_STK_DETAIL);
			intent.putExtra(WIDGET_TIME_FLAG, System.currentTimeMillis());
			intent.putExtra("EventType", "StockDetail");
			intent.putExtra("code", data.getSID());
			intent.putExtra("stkData", data.getJsonObject().toString());
			// The MTK path uses FLAG_CANCEL_CURRENT, so each call replaces the earlier
			// PendingIntent for this request code outright, while the other path updates extras in
			// place.
			return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName()
					+ ".STKDetailActivity");
			intent.setAction(INTENT_ACTION_STK_DETAIL);
			intent.putExtra("stkData", data.getJsonObject().toString());
			intent.putExtra("groupID", data.getmGroupID());
			intent.putExtra("position", 0);
			intent.putExtra("checkVersion", 1);
			intent.putExtra("IsFormSmallWidget", true);
			return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
	}
	
	/**
	 * Opens the group list screen; MTK goes through the app_activity entry with EventType
	 * FinanceListManager, others go to CustomListActivity, and both carry the group position.
	 */
	public static PendingIntent getCustomListIntent(Context context,
			int requestCode, WidgetGroupData gd) {
		Intent intent = null;
		if (context.getResources().getBoolean(R.bool.IsMTKWidget)) {
			intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName()
					+ "."+context.getString(R.string.app_activity));
			intent.setAction(INTENT_ACTION_NEW_GROUP_LIST);
			intent.putExtra("Action", INTENT_ACTION_NEW_GROUP_LIST);
			intent.putExtra("EventType", "FinanceListManager");
			intent.putExtra(WIDGET_TIME_FLAG, System.currentTimeMillis());
			intent.putExtra("gid", gd.getPosition());
		} else {
			intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName()
					+ ".CustomListActivity");
			intent.setAction(INTENT_ACTION_CUSTOM_LIST);
			intent.putExtra("position", gd.getPosition());
			intent.putExtra("checkVersion", 1);
		}
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Reads the year in a fixed GMT+8 zone, so near New Year it can differ from the device's local
	 * year.
	 */
	private static int getPhoneYear() {
		Calendar cal;
		Date d1;
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		d1 = new Date();
		d1.setTime(System.currentTimeMillis());
		cal.setTime(d1);

		int Year = cal.get(Calendar.YEAR);

		return Year;
	}
	/**
	 * Letters A to L give B with months 01 to 12 and M to X give S with months 01 to 12; any other
	 * input, lowercase included, leaves both entries null.
	 */
	private static String[] getOptionDate(String sdate) {
		// 依代碼字母取得買權(B)/賣權(S)及月份
		String[] DR_MORE;
		DR_MORE = new String[2];
		if (sdate.equals("A")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "01";
		} else if (sdate.equals("B")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "02";
		} else if (sdate.equals("C")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "03";
		} else if (sdate.equals("D")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "04";
		} else if (sdate.equals("E")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "05";
		} else if (sdate.equals("F")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "06";
		} else if (sdate.equals("G")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "07";
		} else if (sdate.equals("H")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "08";
		} else if (sdate.equals("I")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "09";
		} else if (sdate.equals("J")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "10";
		} else if (sdate.equals("K")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "11";
		} else if (sdate.equals("L")) {
			DR_MORE[0] = "B";
			DR_MORE[1] = "12";
		} else if (sdate.equals("M")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "01";
		} else if (sdate.equals("N")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "02";
		} else if (sdate.equals("O")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "03";
		} else if (sdate.equals("P")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "04";
		} else if (sdate.equals("Q")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "05";
		} else if (sdate.equals("R")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "06";
		} else if (sdate.equals("S")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "07";
		} else if (sdate.equals("T")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "08";
		} else if (sdate.equals("U")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "09";
		} else if (sdate.equals("V")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "10";
		} else if (sdate.equals("W")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "11";
		} else if (sdate.equals("X")) {
			DR_MORE[0] = "S";
			DR_MORE[1] = "12";
		}
		return DR_MORE;
	}
	
	/**
	 * Two-letter SID prefixes for which option strikes have no decimal place.
	 */
	private static String optionDV[] = {"TF", "TG", "TX", "XI"};
	
	/**
	 * 顯示AlertDialog
	 * @param context Context
	 * @param msg 訊息
	 * */
	public static void showAlertDialog(Context context, String msg) {
		// Cancellable by default; the context has to be able to host a dialog window, such as an
		// Activity.
		showAlertDialog(context, msg, true);
	}

	/**
	 * 顯示AlertDialog
	 * @param context Context
	 * @param msg 訊息
	 * @param isCancelEnabled true允許cancel, false反之
	 * */
	public static void showAlertDialog(Context context, String msg, boolean isCancelEnabled) {
		// The single OK button just cancels the dialog; with isCancelEnabled false, that button is
		// the only way to close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);;

		builder.setMessage(msg). 
		setTitle("提示訊息").
		setCancelable(isCancelEnabled).
		setPositiveButton("確定", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}
				);
		
		AlertDialog alert = builder.create();
		
		alert.show();
	}

	/**
	 * Uses the appwidget_dialog_background color as the window background.
	 */
	public static void showDialogCenterInOut(Dialog dialog) {
		showDialogCenterInOut(dialog, 
				new ColorDrawable(dialog.getContext().getResources().getColor(R.color.appwidget_dialog_background)));
	}
	
	public static void showDialogCenterInOut(Dialog dialog, Drawable d) {
		// The dialog is shown first because its decor view only has window layout params and is
		// only attached to the window manager after show, which updateViewLayout below requires.
		dialog.show();
		
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// The centered variant uses the same top-in-out animation style as showDialogTopInOut.
		dialogWindow.setWindowAnimations(R.style.AppWidgetAnimationDialogTopInOut);
		dialogWindow.setBackgroundDrawable(d);

		// Stretching the decor view to full width with wrap-content height overrides the dialog
		// theme's default width.
		ViewGroup.LayoutParams layoutParams = dialogWindow.getDecorView().getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.getWindowManager().updateViewLayout(dialogWindow.getDecorView(), layoutParams);
	}

	public static void showDialogTopInOut(Dialog dialog) {
		showDialogTopInOut(dialog, 
				new ColorDrawable(dialog.getContext().getResources().getColor(R.color.appwidget_dialog_background)));
	}
	
	/**
	 * Same as showDialogCenterInOut except the window is pinned to the top of the screen.
	 */
	public static void showDialogTopInOut(Dialog dialog, Drawable d) {
		dialog.show();
		
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		dialogWindow.setWindowAnimations(R.style.AppWidgetAnimationDialogTopInOut);
		dialogWindow.setBackgroundDrawable(d);

		ViewGroup.LayoutParams layoutParams = dialogWindow.getDecorView().getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.getWindowManager().updateViewLayout(dialogWindow.getDecorView(), layoutParams);
	}

	/**
	 * 顯示自訂選取事件AlertDialog
	 * @param activity 顯示對話框的Activity
	 * @param msg 訊息
	 * @param positiveButtonTitle 確認按鈕文字
	 * @param positiveButtonOnClick 確認按鈕事件, null則不顯示
	 * @param negativeButtonTitle 取消按鈕文字
	 * @param negativeButtonOnClick 取消按鈕事件, null則不顯示
	 * */
	public static void showAlertDialog(Activity activity, String msg,
			String positiveButtonTitle,
			DialogInterface.OnClickListener positiveButtonOnClick,
			String negativeButtonTitle,
			DialogInterface.OnClickListener negativeButtonOnClick) {
		
		// The dialog is not cancellable and each button is added only with a non-null listener, so
		// with both listeners null it has no way to be closed by the user.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);;

		builder.setMessage(msg). 
		setTitle("提示訊息").
		setCancelable(false);
		
		if(positiveButtonOnClick != null) {
			builder.setPositiveButton(positiveButtonTitle, positiveButtonOnClick);
		}
		
		if(negativeButtonOnClick != null) {
			builder.setNegativeButton(negativeButtonTitle, negativeButtonOnClick);
		}
		
		builder.create().show();
	}
}
