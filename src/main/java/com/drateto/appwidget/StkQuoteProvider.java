/*
 * Renders a single-stock quote widget and pushes it to the widget manager. It picks a larger
 * layout for four listed device models, then draws the background, progress or update-state icon,
 * click areas and the stock's values. The change lines show only when both the caller's showLine
 * and the stock's own flag are set. Showing them clears the stock's flag, so a later render hides
 * them unless it is set again. onUpdate starts the service for ids with saved settings, and
 * onDeleted removes settings and checks whether the service should stop.
 */
package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

public class StkQuoteProvider extends AppWidgetProvider
{
    /**
     * Type 2, the same code StkQuoteConfig saves, passed with the widget id to the refresh intent
     * and service calls.
     */
    private static final int Widget_Type = 2;
    
    public static void emptyRemoteViews(Context context, int appWidgetId)
    {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
    }
    
    /**
     * Does nothing for a null stock; otherwise it builds a fresh view tree that fully replaces the
     * widget's previous views.
     */
    public static void updateRemoteViews(Context context, int appWidgetId, WidgetSTKData wsd, boolean bProgress, boolean showLine)
    {
        if (wsd == null)
            return;
        
        String model=Build.MODEL;
        
        //整个widget
        RemoteViews rv;
        int backgroundWidth;
        int backgroundHeight;
        //如果是特凡机，就用大屏的layout
        if(  model.equals("HTC_One_max") || model.equals("LG-D838") || model.equals("E5553") || model.equals("HUAWEI MT7-L09"))
        {
            // Build.MODEL is matched exactly against four names; those get the large layout with
            // two-cell-wide, one-cell-high dimensions, and any other model gets
            // stkquote_widget_layout_new.
            rv = new RemoteViews(context.getPackageName(), R.layout.stkquote_widget_layout_htc_one_max);
            backgroundWidth=context.getResources().getDimensionPixelSize(R.dimen.appwidget_two_cell_width_htc_one_max);
            backgroundHeight=context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_height_htc_one_max);
        }
        else
        {
            rv = new RemoteViews(context.getPackageName(), R.layout.stkquote_widget_layout_new);
            backgroundWidth=context.getResources().getDimensionPixelSize(R.dimen.appwidget_two_cell_width);
            backgroundHeight=context.getResources().getDimensionPixelSize(R.dimen.appwidget_one_cell_height);
        }
        WidgetHelper.updateBackground(context, rv, wsd.getBackground(), backgroundWidth, backgroundHeight, true);

        if (bProgress)
        {
            rv.setViewVisibility(R.id.progressBar1, View.VISIBLE);
            rv.setViewVisibility(R.id.imageView1, View.GONE);
        }
        else
        {
            rv.setViewVisibility(R.id.progressBar1, View.GONE);
            rv.setViewVisibility(R.id.imageView1, View.VISIBLE);
            rv.setImageViewResource(R.id.imageView1, wsd.getUpdateState());
        }
        
        // The detail click is wired only when WidgetHelper returns an intent; otherwise the left
        // area is left without a click action.
        PendingIntent pi = WidgetHelper.getSTKDetailIntent(context, appWidgetId, wsd);
        if (pi != null)
            rv.setOnClickPendingIntent(R.id.body_left_layout, pi);
        rv.setOnClickPendingIntent(R.id.body_right_layout, WidgetHelper.getInstantUpdateIntent(context, appWidgetId, Widget_Type));
        
        // The three-argument overload draws the row; the change-line visibility is decided
        // separately below.
        WidgetHelper.updateStockItem(context, rv, wsd);
        
        if (showLine && wsd.isShowLine())
        {
            rv.setViewVisibility(R.id.price_change_line01, View.VISIBLE);
            rv.setViewVisibility(R.id.price_change_line02, View.VISIBLE);
            rv.setViewVisibility(R.id.price_change_line03, View.VISIBLE);
            // Clearing the flag on wsd means a second call with the same object hides the lines,
            // unless the flag is set again in between.
            wsd.setShowLine(false);
        }
        else
        {
            // INVISIBLE keeps the lines' space, so the row does not shift when they appear.
            rv.setViewVisibility(R.id.price_change_line01, View.INVISIBLE);
            rv.setViewVisibility(R.id.price_change_line02, View.INVISIBLE);
            rv.setViewVisibility(R.id.price_change_line03, View.INVISIBLE);
        }
        
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
        
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null)
        {
            for (int appWidgetId : appWidgetIds)
            {
                sb.append(String.valueOf(appWidgetId)).append(",");
                //widget移除时也要从数据库删除配置参数
                WidgetHelper.removeFromDatabase(context, appWidgetId);
                //widget移除时也要检查Service是否该关掉
                WidgetHelper.checkStopService(context, appWidgetId, Widget_Type);
            }
        }
        WidgetHelper.Log("StkQuoteProvider.onDeleted appWidgetIds=" + sb.toString());
    }

    /**
     * Ids without saved settings are skipped; each id is also appended to the comma-terminated log
     * line.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null)
        {
            for (int appWidgetId : appWidgetIds)
            {
                sb.append(String.valueOf(appWidgetId)).append(",");
                //检查各个id是否已有其设定数据，有的话就启动service做更新，没有的话就略过不处理 
                if (WidgetHelper.findFromDatabase(context, appWidgetId))
                    WidgetHelper.startService(context, appWidgetId, Widget_Type);
            }
        }
        WidgetHelper.Log("StkQuoteProvider.onUpdate appWidgetIds=" + sb.toString());
    }
}
