/*
 * Configuration screen for a home-screen app widget: onCreate reads the widget id from the
 * launching intent and stops early when the id is missing or when no stored record exists under
 * the app's widget key. Otherwise it inflates a layout chosen by OS level and widgetType and fills
 * it with rows for the charge, data-source and colour settings. Each row comes from setItems or
 * setColorItems, whose click handlers open a picker dialog and write the choice back into the
 * shared DataSource or ColorPick object and into the row's text or swatch. clickOk shows a
 * reminder whose confirm button passes a non-null getWidgetInfo result to onWidgetInfoReady; both
 * are protected hooks whose base versions return null or just finish.
 */
package com.drateto.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.appwidget.WidgetColorPickDialog.OnSettleListener;
import com.drateto.appwidget.WidgetDataSourceDialog.OnSelectedListener;
import com.drateto.appwidget.WidgetDataSourceDialog.SourceType;
import com.drateto.appwidget.utility.CustomStockList;
import com.drateto.appwidget.utility.DBUtility;
import com.drateto.finance.sqlite.record.WidgetInfo;

import java.util.ArrayList;

public class WidgetConfig extends Activity{
	/**
	 * One editable setting row: title is its label, sourceId and sourceName hold the current
	 * selection that the row's dialog callback overwrites in place, and sourceType picks the
	 * dialog mode.
	 */
	public class DataSource{
		String title;
		String sourceId;
		String sourceName;
		SourceType sourceType;
		public DataSource(String _title,String _soruceId,String _sourceName,SourceType _soruceType){
			title = _title;
			sourceId = _soruceId;
			sourceName = _sourceName;
			sourceType = _soruceType;
		}
	}
	/**
	 * Rows built in onCreate in display order; for types 1 and 3, entry 0 is the index row and the
	 * last entry is the stock or group row.
	 */
	protected ArrayList<DataSource> dataSources;
	/**
	 * Holds a single charge row, created either in onCreate when the charge setting is on or
	 * lazily by getChargeDataSources.
	 */
	protected ArrayList<DataSource> chargeDataSources;
	
	/**
	 * Remains INVALID until onCreate reads the launching intent, and onCreate finishes at once if
	 * it is still invalid.
	 */
	protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Passed to setResult at the very start of onCreate, so any exit before a later setResult
	 * reports a cancelled configuration.
	 */
	protected int resultCode = RESULT_CANCELED;
	/**
	 * Selects the layout and which rows appear; any value other than 0, 1, 2, 3 and -3 gets the
	 * same newer layout as 1 and 3 but no data rows.
	 */
	protected int widgetType;
	/**
	 * Colour setting: theme 1 gives a white outline and every other theme a black one, always
	 * STROKE_WIDTH wide; settle recomputes both so the outline follows the theme after each pick.
	 */
	public class ColorPick{
		public static final int STROKE_WIDTH = 2;
		String title;
		int theme;
		int color;
		int strokeColor;
		int strokeWidth;
		public ColorPick(String _title,int _theme,int _color){
			title = _title;
			settle(_theme,_color);
		}
		public void settle(int _theme,int _color){
			theme = _theme;
			color = _color;
			strokeColor = (theme == 1)?Color.WHITE:Color.BLACK;
			strokeWidth = STROKE_WIDTH;
		}
	}
	/**
	 * Only the first entry is ever shown, because setColorItems reads index 0 alone.
	 */
	protected ArrayList<ColorPick> colorPicks;
	
	/**
	 * Default index id and name that seed both the index row and the stock row until the user
	 * picks something else.
	 */
	private String[] getIndex(){
		return new String[]{"POW00","加權指"};
	}
	/**
	 * Builds the colour row from the first ColorPick only and opens the colour dialog preloaded
	 * with the current theme and colour on click.
	 */
	private LinearLayout setColorItems(Context context,ArrayList<ColorPick> colorPicks){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.appwidget_setting_color_layout, null);
		final ColorPick colorPick = colorPicks.get(0);
		// title
		TextView tx = (TextView) layout.findViewById(R.id.title);
		tx.setText(colorPick.title);

		// item
		tx = (TextView) layout.findViewById(R.id.item);
		final TextView item = tx;
		// The cast needs the item's background to be a GradientDrawable; mutate gives this view
		// its own drawable state so recolouring doesn't change other views using the same
		// resource.
		GradientDrawable drawable = (GradientDrawable)item.getBackground().mutate();
		drawable.setColor(colorPick.color);
		drawable.setStroke(colorPick.strokeWidth,colorPick.strokeColor);
		drawable.invalidateSelf();
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final WidgetColorPickDialog colorPickDialog = new WidgetColorPickDialog(WidgetConfig.this);
				colorPickDialog.setTheme(colorPick.theme);
				colorPickDialog.setColor(colorPick.color);
				colorPickDialog.setOnSettleListener(new OnSettleListener() {
					
					@Override
					public void onSettle(int theme, int color) {
						// The pick is stored in the shared ColorPick first, so anything later
						// reading colorPicks sees it, and the swatch is then repainted from that
						// object.
						colorPick.settle(theme, color);
						GradientDrawable drawable = (GradientDrawable)item.getBackground().mutate();
						drawable.setColor(colorPick.color);
						drawable.setStroke(colorPick.strokeWidth,colorPick.strokeColor);
						item.setBackgroundDrawable(drawable);
					}
				});
				WidgetHelper.showDialogTopInOut(colorPickDialog);
			}
		});
		// return
		return layout;
	}
	/**
	 * Builds one row bound to dataSource; its click opens the source dialog in the row's mode and
	 * preselects the current id only for stock rows.
	 */
	private LinearLayout setItems(Context context,final DataSource dataSource){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.appwidget_setting_data_layout, null);
		// title
		TextView tx = (TextView) layout.findViewById(R.id.title);
		tx.setText(dataSource.title);

		// item
		tx = (TextView) layout.findViewById(R.id.item);
		tx.setText(dataSource.sourceName);
		final TextView textView = tx;

		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final WidgetDataSourceDialog sourceDialog = new WidgetDataSourceDialog(WidgetConfig.this);
				sourceDialog.setSourceType(dataSource.sourceType);
				if(dataSource.sourceType == SourceType.Type_Stock){
					sourceDialog.setStock(dataSource.sourceId);
				}
				sourceDialog.setOnSelectedListener(new OnSelectedListener() {
					
					@Override
					public void onSelected(String id, String name) {
						// The object is updated before the check below; for a charge choice other
						// than Internet an alert is shown and only the label is reset to the
						// dialog adapter's first entry, which must be a DataSource for the cast.
						dataSource.sourceId = id;
						dataSource.sourceName = name;
						textView.setText(name);
						if(dataSource.sourceType == SourceType.Type_Charge && !id.equals("Internet")){
							String alertMsg = name+"資費連線方式，暫不提供此功能!!。";
							WidgetHelper.showAlertDialog(WidgetConfig.this, alertMsg);

							DataSource source = (DataSource) sourceDialog.getDataSourceAdapter().getItem(0);
							textView.setText(source.sourceName);
						}
					}
				});
				WidgetHelper.showDialogTopInOut(sourceDialog);
			}
		});
		// return
		return layout;
	}
	/**
	 * Android launches activities through a no-argument constructor, which this class lacks, so it
	 * runs through subclasses that pass their widget type here.
	 */
	public WidgetConfig(int _widgetType){
		super();
		widgetType = _widgetType;
	}
	/**
	 * Base hook only closes the screen; clickOk calls it solely with a non-null record.
	 */
	protected void onWidgetInfoReady(WidgetInfo widgetInfo){
		finish();
	}
	/**
	 * Creates a single Internet charge row when onCreate built none, so clickOk can always read
	 * index 0.
	 */
	protected ArrayList<DataSource> getChargeDataSources(){
		if(chargeDataSources == null){
			chargeDataSources = new ArrayList<DataSource>();
			chargeDataSources.add(new DataSource(getString(R.string.appwidget_setting_data_charge),"Internet", "一般網際網路",SourceType.Type_Charge));
		}
		return chargeDataSources;
	}
	/**
	 * Lazy default uses theme 0, whereas onCreate builds theme 1; whichever runs first fills
	 * colorPicks.
	 */
	protected ArrayList<ColorPick> getColorPicks(){
		if(colorPicks == null){
			colorPicks = new ArrayList<ColorPick>();
			colorPicks.add(new ColorPick(getString(R.string.appwidget_setting_color_group),0,getResources().getColor(R.color.appwidget_round_background)));
		}
		return colorPicks;
	}
	public void clickCancel(View v){
		finish();
	}
	/**
	 * Shows the transfer-cost reminder; only its confirm button goes on to build the widget
	 * record, and cancel closes the screen.
	 */
	public void clickOk(View v){
		DataSource source = getChargeDataSources().get(0);
		String alertMsg = "【提醒您】您所使用的連線資費可能不包含此報價推播功能之傳輸費，用戶將需自行負擔網路傳輸費，如需協助請洽範例客服(02)0000-0000#0000，謝謝您!";
		WidgetHelper.showAlertDialog(this, alertMsg, "確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The base getWidgetInfo returns null, so confirming does nothing here unless a
				// subclass overrides it.
				WidgetInfo widgetInfo = getWidgetInfo();
				if(widgetInfo != null){
					onWidgetInfoReady(widgetInfo);
				}
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
	}
	protected WidgetInfo getWidgetInfo(){
		return null;
	}
	protected ArrayList<DataSource> getDataSources(){
		return dataSources;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before any early return so that finishing or backing out reports cancel for this
		// widget.
		setResult(resultCode);
		appWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);


		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}else{
			// With no stored record under AppWidgetUID plus the app pid, the screen closes and
			// shows the appwidget_setting_no_group message.
			if (DBUtility.loadDataFromSQLlite(this, "AppWidgetUID"+getString(R.string.app_pid)) == null) {
				finish();
				Toast.makeText(this, R.string.appwidget_setting_no_group, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Build.VERSION.SDK is the API level as a string; above 10 the v2 layout depends on
		// widgetType, otherwise a single legacy layout is used.
		if (Integer.parseInt(Build.VERSION.SDK) > 10) {
			if(widgetType == 0){
				setContentView(R.layout.appwidget_config_v2);
			}else if (widgetType == 2) {
				setContentView(R.layout.appwidget_config_foronenew2);
			} else {
				setContentView(R.layout.appwidget_config_for_fouronev2);
			}
		} else {
			setContentView(R.layout.appwidget_config);
		}

		// widget types that offer a data source setting
		if (widgetType == 0 || widgetType == 1 || widgetType == 2
				|| widgetType == -3 || widgetType == 3) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.setting_data);
			linearLayout.setVisibility(View.VISIBLE);
			// When the app_widget_charge string is Y a charge row is added, seeded from only the
			// first of the three id and name pairs.
			if (getString(R.string.app_widget_charge).equalsIgnoreCase("Y")) {
				String[] chargeIds = new String[] { "Internet", "CHT", "FET" };
				String[] chargeNames = new String[] { "一般網際網路", "中華至尊優惠包",
						"遠傳e券商"};
				chargeDataSources = new ArrayList<DataSource>();
				chargeDataSources.add(new DataSource(getString(R.string.appwidget_setting_data_charge),chargeIds[0], chargeNames[0], SourceType.Type_Charge));
				linearLayout = (LinearLayout) findViewById(R.id.chagre_data);
				linearLayout.setVisibility(View.VISIBLE);
				linearLayout = (LinearLayout) findViewById(R.id.charge_data_list);
				linearLayout.addView(setItems(this, chargeDataSources.get(0)));
			}

			dataSources = new ArrayList<DataSource>();
			linearLayout = (LinearLayout) findViewById(R.id.setting_data_list);

			String[] idName = getIndex();
			// Types 1 and 3 keep an index first (dataSources 0), then the group or stock.
			if (widgetType == 1 || widgetType == 3) {
				dataSources.add(new DataSource(getString(R.string.appwidget_setting_data_index),idName[0], idName[1], SourceType.Type_Index));
				linearLayout.addView(setItems(this, dataSources.get(0)));
			}
			// Types 2, 3 and -3 get a stock row seeded with the default index; types 0 and 1 get
			// group "1" with its stored name.
			if (widgetType != 0 && widgetType != 1) {
				dataSources.add(new DataSource(getString(R.string.appwidget_setting_data_stock),idName[0], idName[1], SourceType.Type_Stock));
				linearLayout.addView(setItems(this, dataSources.get(dataSources.size() - 1)));
			} else {
				String exeGroupId = "1";
				CustomStockList customStockList = new CustomStockList(this);
				String aaGroupName = customStockList.findGroupName(exeGroupId);
				dataSources.add(new DataSource(getString(R.string.appwidget_setting_data_group), exeGroupId, aaGroupName, SourceType.Type_Group));
				linearLayout.addView(setItems(this, dataSources.get(dataSources.size() - 1)));
			}
			// Colour row only on supported SDK levels; this replaces any colorPicks already built
			// lazily and starts at theme 1.
			if(WidgetHelper.isSDKVersionSupported()){
				colorPicks = new ArrayList<ColorPick>();
				colorPicks.add(new ColorPick(getString(R.string.appwidget_setting_color_group),1,getResources().getColor(R.color.appwidget_round_background)));
				linearLayout = (LinearLayout) findViewById(R.id.setting_color);
				linearLayout.setVisibility(View.VISIBLE);
				linearLayout = (LinearLayout) findViewById(R.id.setting_color_list);
				linearLayout.addView(setColorItems(this, colorPicks));
			}
			
		}
		// Types 2 and -3 keep the click-function section hidden.
		if(widgetType == 0 || widgetType == 1 || widgetType == 3){
			View clickFunction = findViewById(R.id.setting_click_function);
			clickFunction.setVisibility(View.VISIBLE);
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

}
