/*
 * Renders a home-screen widget for a stock group and pushes the result to AppWidgetManager. It
 * draws a background sized for the device model, a progress bar or update-state icon, click areas,
 * an index row and the group's stocks. updateRemoteViews fills four fixed row slots, starting at
 * the group's start offset. updateRemoteViews_V2 instead binds a list to MyMTKWidgetService and
 * hands the rows over in a broadcast Bundle. onUpdate starts the service for ids that have saved
 * settings, and onDeleted drops settings and lets WidgetHelper decide whether the service should
 * stop.
 */
package com.drateto.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

public class StkGroupProvider extends AppWidgetProvider
{
    /**
     * Type code passed with the widget id to WidgetHelper's intent builders and service calls;
     * StkQuoteProvider uses 2 and StkSoundPlayConfig uses 3.
     */
    private static final int Widget_Type = 1;
    /**
     * Number of row slots in the fixed layout; updateRemoteViews loops this many times and indexes
     * Stock_Resource_Ids by the loop counter, so it must not exceed that table's four rows.
     */
    public static final int Stock_Max_Count = 4;
    /** 
     * 每支股票resourceId 
     * stkgroup_rowxx, nameXX, pricearrowxx, pricexx, pricechangexx, pricechangesxx, 
     * pricechangelinexx1, pricechangelinexx2, pricechangelinexx3, optionNamexx, namexx1, namexx2 
     */
    private static final int[][] Stock_Resource_Ids = 
    {
        {R.id.stkgroup_row01, R.id.name01, R.id.price_arrow01, R.id.price01, R.id.price_change01, R.id.price_change_percent01, 
            R.id.price_change_line01_01, R.id.price_change_line01_02, R.id.price_change_line01_03,R.id.optionName01, R.id.name011,R.id.name012}, 
        {R.id.stkgroup_row02, R.id.name02, R.id.price_arrow02, R.id.price02, R.id.price_change02, R.id.price_change_percent02, 
            R.id.price_change_line02_01, R.id.price_change_line02_02, R.id.price_change_line02_03,R.id.optionName02, R.id.name021,R.id.name022}, 
        {R.id.stkgroup_row03, R.id.name03, R.id.price_arrow03, R.id.price03, R.id.price_change03, R.id.price_change_percent03, 
            R.id.price_change_line03_01, R.id.price_change_line03_02, R.id.price_change_line03_03,R.id.optionName03, R.id.name031,R.id.name032}, 
        {R.id.stkgroup_row04, R.id.name04, R.id.price_arrow04, R.id.price04, R.id.price_change04, R.id.price_change_percent04, 
            R.id.price_change_line04_01, R.id.price_change_line04_02, R.id.price_change_line04_03,R.id.optionName04, R.id.name041,R.id.name042}
    };
    
    /**
     * Replaces the widget's whole view tree with the plain appwidget_layout, so none of the stock
     * views set elsewhere remain.
     */
    public static void emptyRemoteViews(Context context, int appWidgetId)
    {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
    }
    
    /**
     * Draws one page of up to four stocks, and a null group leaves the widget untouched. Slot ii
     * shows item start+ii, so with start 4 and size 6, slots 0 and 1 get items 4 and 5 and slots 2
     * and 3 are emptied. showLine is passed on to every filled row.
     */
    public static void updateRemoteViews(Context context, int appWidgetId, WidgetGroupData gwgd, boolean bProgress, boolean showLine)
    {
        if (gwgd == null)
            return;
        
        //整个widget
        RemoteViews rv;
        int backgroundWidth;
        int backgroundHeight;
        
        //如果是特凡机，就用大屏的layout
        if(Build.MODEL.equals("HTC_One_max"))
        {
            rv = new RemoteViews(context.getPackageName(), R.layout.stkgroup_widget_layout_htc_one_max);
            // The background is sized in pixels to the four-cell-wide, two-cell-high area of the
            // chosen layout, with separate dimensions for that one model.
            backgroundWidth=context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width_htc_one_max);
            backgroundHeight=context.getResources().getDimensionPixelSize(R.dimen.appwidget_two_cell_height_htc_one_max);
        }
        else
        {
            rv = new RemoteViews(context.getPackageName(), R.layout.stkgroup_widget_layout);
            backgroundWidth=context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width);
            backgroundHeight=context.getResources().getDimensionPixelSize(R.dimen.appwidget_two_cell_height);
        }
        WidgetHelper.updateBackground(context, rv, gwgd.getBackground(), backgroundWidth, backgroundHeight, true);
        
        //更新中显示进度条，否则显示更新状态图示
        if (bProgress)
        {
            rv.setViewVisibility(R.id.progressBar1, View.VISIBLE);
            rv.setViewVisibility(R.id.imageView1, View.GONE);
        }
        else
        {
            rv.setViewVisibility(R.id.progressBar1, View.GONE);
            rv.setViewVisibility(R.id.imageView1, View.VISIBLE);
            // The state image is set only when not refreshing; while the progress bar shows,
            // imageView1 is GONE, so its content would not be seen.
            rv.setImageViewResource(R.id.imageView1, gwgd.getUpdateState());
        }
        
        //设定各区域的点击事件
        rv.setOnClickPendingIntent(R.id.body_top_layout, WidgetHelper.getCustomListIntent(context, appWidgetId, gwgd));
        // The left area pages through the group and the right area forces a refresh; both intents
        // are built from the widget id plus Widget_Type.
        rv.setOnClickPendingIntent(R.id.body_left_layout, WidgetHelper.getNextPageIntent(context, appWidgetId, Widget_Type));
        rv.setOnClickPendingIntent(R.id.body_right_layout, WidgetHelper.getInstantUpdateIntent(context, appWidgetId, Widget_Type));
        
        //指数和指数涨跌
        WidgetSTKData wi = gwgd.getIndex();
        if (wi != null)
            WidgetHelper.updateIndexItem(context, rv, wi);
        
        //更新个股
        WidgetHelper.updateGroupInfo(context, rv, gwgd);
        int count = gwgd.size();
        int start = gwgd.getStart();
        for (int ii=0; ii<Stock_Max_Count; ++ii)
        {
            WidgetSTKData wsd = null;
            int index = start + ii;
            // Checking the index against count keeps gwgd.get in range when the last page has
            // fewer than four stocks; such slots fall to emptyStockItem.
            if (index < count)
                wsd = gwgd.get(index);
                
            if (wsd != null)
                WidgetHelper.updateStockItem(context, rv, Stock_Resource_Ids[ii], wsd, showLine);
            else
                WidgetHelper.emptyStockItem(context, rv, Stock_Resource_Ids[ii]);
        }
        
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
    }

    /**
     * List-based variant that binds stkgrouplistview to MyMTKWidgetService instead of filling
     * fixed slots, broadcasts the rows, then asks the manager to reload the list data. It returns
     * early on a null group.
     */
    public  static void updateRemoteViews_V2(Context context, int appWidgetId, WidgetGroupData gwgd, boolean bProgress, boolean showLine)
    {
        if (gwgd == null)
            return;
        
        String model=Build.MODEL;
        
        //整个widget
        RemoteViews rv;
        int backgroundWidth;
        int backgroundHeight;
        
        // Intent equality ignores extras, so the data URI set below, built from this intent
        // including its appWidgetId extra, makes each widget's adapter intent distinct.
        Intent intent=new Intent(context,MyMTKWidgetService.class);
        intent.putExtra("appWidgetId", appWidgetId);
      //当Intent两次发送给MyMTKWidgetService时 如果通信的数据部分相同 在第一次获取RemoteViewsFactory后那么第二次将不再调用RemoteViewService的getViewAt()方法  
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
       
        //如果是特凡机，就用大屏的layout
        if(model.equals("HTC_One_max"))
        {
            // Both branches use the same v2 layout; only the background dimensions depend on the
            // model.
            rv = new RemoteViews(context.getPackageName(), R.layout.stkgroup_mtk_widget_layout_v2);
            backgroundWidth=context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width_htc_one_max);
            backgroundHeight=context.getResources().getDimensionPixelSize(R.dimen.appwidget_two_cell_height_htc_one_max);
        }
        else
        {
            rv = new RemoteViews(context.getPackageName(), R.layout.stkgroup_mtk_widget_layout_v2);
            backgroundWidth=context.getResources().getDimensionPixelSize(R.dimen.appwidget_four_cell_width);
            backgroundHeight=context.getResources().getDimensionPixelSize(R.dimen.appwidget_two_cell_height);
        }
        WidgetHelper.updateBackground(context, rv, gwgd.getBackground(), backgroundWidth, backgroundHeight, true);
        
        //更新中显示进度条，否则显示更新状态图示
        if (bProgress)
        {
            rv.setViewVisibility(R.id.progressBar1, View.VISIBLE);
            rv.setViewVisibility(R.id.imageView1, View.GONE);
        }
        else
        {
            rv.setViewVisibility(R.id.progressBar1, View.GONE);
            rv.setViewVisibility(R.id.imageView1, View.VISIBLE);
            rv.setImageViewResource(R.id.imageView1, gwgd.getUpdateState());
        }
        
       // Binds the list to the service; the list rows come from that service's factory, not from
       // this RemoteViews.
       rv.setRemoteAdapter(appWidgetId, R.id.stkgrouplistview, intent); 
     
        //设定各区域的点击事件
        rv.setOnClickPendingIntent(R.id.body_top_layout, WidgetHelper.getCustomListIntent(context, appWidgetId, gwgd));
        // This layout has no next-page area; the refresh view triggers the instant update instead.
        rv.setOnClickPendingIntent(R.id.refresh, WidgetHelper.getInstantUpdateIntent(context, appWidgetId, Widget_Type));
        
        //指数和指数涨跌
        WidgetSTKData wi = gwgd.getIndex();
        if (wi != null)
            WidgetHelper.updateIndexItem(context, rv, wi);
        
        WidgetHelper.updateGroupInfo_V2(context, rv, gwgd);
        int count = gwgd.size();
        int start = gwgd.getStart();
        
        // The array is sized to the whole group. Slot ii holds item start+ii only while that index
        // is below count. With start 0 every item is copied in order; with start 2 and size 5,
        // slots 0 to 2 get items 2 to 4 and slots 3 and 4 stay null.
        WidgetSTKData[] wsds=new WidgetSTKData[count];
        
        for (int ii=0; ii<count; ++ii)
        {
            WidgetSTKData wsd = null;
            int index = start + ii;
            if (index < count)
                wsd = gwgd.get(index);
            
            if(wsd!=null)
            {
                wsds[ii]=wsd;
            }
            
        }
        
               //列表项的PendingIntent模板，由系统为每个子View填入
               Intent intentTemplate=new Intent();
               // The template targets the activity named by the package name plus the app_activity
               // string; each list row's fill-in intent is merged into it when tapped.
               intentTemplate.setClassName(context.getPackageName(), context.getPackageName()+"."+context.getString(R.string.app_activity));
                       
               intentTemplate.setAction("com.drateto.appwidget.action.STK_DETAIL");
               intentTemplate.putExtra("EventType", "StockDetail");
               intentTemplate.putExtra("newWidgetToDetail", true);
                   // Request code appWidgetId gives each widget its own template, and
                   // FLAG_UPDATE_CURRENT refreshes its extras. FLAG_MUTABLE lets the system merge
                   // each row's fill-in intent into it.
                   PendingIntent Templateindent = PendingIntent.getActivity(context, appWidgetId, intentTemplate,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                   rv.setPendingIntentTemplate(R.id.stkgrouplistview, Templateindent);
        
                
                // The list service (MyMTKWidgetService) reads the rows from a WidgetBundle, as
                // StkGroupFullProvider sends them.
                Intent PassDataIntent=new Intent("PassSTKDataMTK");
                // The rows go out together with the line flag, update time, type, group position,
                // progress flag and widget id under fixed string keys, which the receiver must
                // read by the same names.
                android.os.Bundle bun=new android.os.Bundle();
                // putParcelableArray needs WidgetSTKData to be Parcelable; any null slots left by
                // the copy loop go into the array unchanged.
                bun.putParcelableArray("WidgetSTKDatas",wsds);
                bun.putBoolean("showLine", showLine);
                bun.putString("updateTime", gwgd.getUpdateTime());
                bun.putInt("Widget_Type",Widget_Type);
                bun.putString("groupPos", gwgd.getPosition());
                bun.putBoolean("showProgress", bProgress);
                bun.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                PassDataIntent.putExtra("WidgetBundle", bun);
                context.sendBroadcast(PassDataIntent);
                AppWidgetManager appWidgetManager= AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(appWidgetId, rv);
                // Called after updateAppWidget so the bound list's factory reloads its rows,
                // picking up the data broadcast just above.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stkgrouplistview);
    }
    
    /**
     * For each removed id, deletes its saved settings and has WidgetHelper check whether the
     * service can stop. The ids are collected into a comma-terminated log line such as 12,15, and
     * a null array logs an empty list.
     */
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
        WidgetHelper.Log("StkGroupProvider.onDeleted appWidgetIds=" + sb.toString());
    }

    /**
     * Starts the update service only for ids that already have saved settings; any other id is
     * skipped and only appears in the log line.
     */
    @Override
      public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        StringBuilder sb = new StringBuilder();
        if (appWidgetIds != null)
        {
            for (int appWidgetId : appWidgetIds)
            {
                //widget更新时会送出appWidgetId数组过来提供逐一更新
                sb.append(String.valueOf(appWidgetId)).append(",");
                //检查各个id是否已有其设定数据，有的话就启动service做更新，没有的话就略过不处理
                if (WidgetHelper.findFromDatabase(context, appWidgetId))
                    WidgetHelper.startService(context, appWidgetId, Widget_Type);
            }
        }
        WidgetHelper.Log("StkGroupProvider.onUpdate appWidgetIds=" + sb.toString());
    }
}
