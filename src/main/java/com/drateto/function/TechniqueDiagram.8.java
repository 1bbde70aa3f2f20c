package com.drateto.function;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.video.VideoUtility;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.UICalculator;

public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener,
		ChartView.ChartViewListener, OnResultListener
{
	private TechSetupInfo mSetupInfo;
	private static TechFormula layerMainPoint;

	private LoopHandler loopHandler;
	private EventHandler eventHandler;


	private boolean lst_stock_visibility = false;

	private boolean tdisComposite = false;
	private RelativeLayout frame_tech_diagram = null;
	private RelativeLayout frame_tech_diagram_composite = null;
	private RelativeLayout progressBar;
	private ChartView chart_main = null, chart_main_composite = null;

	private int[] statusChartSub = new int[] { 2, 0, 0 };
	private boolean[] showChartSub = new boolean[] { false, false, false };
	private ChartView[] chartSub = new ChartView[] { null, null, null };
	private boolean[] dataTsSented = new boolean[] { false, false, false };
	private DataCtrl dataCtrl = null;
	private ChartView chart_full = null;

	private TradeData data = null;

	private FrequencyType frequency_type;
	private boolean mIsExit = false, isInBackground = false;
	private boolean pnl_chart_full_visibility;

	private LinearLayout frequencySelect, frequencySelectTransparent;

	private int mWindowState = -1;

	private boolean isJustChangeStock = false;
	private boolean isChangeStockNeedMoveLast = true;

	private DiskLruCache mDiskLruCache;
	private boolean enableCache = false;

	private STKItem mItemData;
	private String sid;
	private boolean isRotate;

	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();

	private TimeScale timeScaleOld = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (!isEmbedded) {
			delayHint.switchDelayHint(CommonInfo.isDelayItem(mItemData));
		}

		chart_touch_listener.setOnViewMove(new OnTouchListenerImp1.OnViewMove() {

			@Override
			public void onMove(boolean move) {
				doViewMove(move);
			}
		});
		if(CommonInfo.showMode == 1) {
			itemPosition = com.drateto.function.util.Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);

			try{
				((StockDetailFrameV1)getParentFragment()).rotationChangeStock(itemPosition);
			}catch(Exception e){}

			if(this.slidingView != null) {
				this.slidingView.setTextName(stkItemList.get(itemPosition).name);
			}
		}

		if (tdisComposite) {
			AppInfo.observer.registerObserver(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.registerObserver(this,
					EnumSet.ObserverType.WINDOW_TOUCH);

			mWindowState = AppInfo.info
					.getInt(AppInfoKey.WINDOWS_STATUS);
		}

		// 依顯示模式決定副圖顯示
        if(CommonInfo.showMode == 1) {
            if (CommonInfo.isNewOneMode && isEmbedded) {
                showChartSub = new boolean[]
                        {true, false, false};
            } else {
                showChartSub = new boolean[]
                        {true, true, true};
            }
        } else if(CommonInfo.showMode == 3) {
			if(settings.getBoolean("Full")) {//完整
                showChartSub = new boolean[]
                        {true, true, true};
			} else if(CommonInfo.showMode == 3 && settings.getBoolean("Medium")) {//中等
                showChartSub = new boolean[]
                        {true, false, false};
			} else if(CommonInfo.showMode == 3 && settings.getBoolean("Simple")) {//單純
                showChartSub = new boolean[]
                        {false, false, false};
            }

		} else if(CommonInfo.showMode == 2 && isEmbedded) {//內嵌
			// In embedded mode a window state of 2 hides all sub charts.
			if (mWindowState == 2) {
                showChartSub = new boolean[]{false, false, false};
			} else {
                showChartSub = new boolean[]{true, false, false};
			}
		} else if(CommonInfo.showMode == 2 && !isEmbedded) {
            showChartSub = new boolean[]
                    {true, true, true};
		}else if(CommonInfo.showMode == 0) {
            showChartSub = new boolean[]
                    {true, true, true};
		}

		if(settings.getBoolean("IsStockDetailFrame")) {
			compositeLoaded = true;
		}

		if(settings.getBoolean("NewStockDetail")) {
			isNewStockDetail = true;
		}else {
			isNewStockDetail = false;
		}

		// In show mode 1, compositeLoaded is reset unless the new one mode is on, even if
		// IsStockDetailFrame set it just above.
		if(CommonInfo.showMode == 1){

			if(!CommonInfo.isNewOneMode) {
				compositeLoaded = false;
			}

			popupAdapter = new PopupAdapter();
			itemPopupWindow = new ListPopupWindow(activity);
			itemPopupWindow.setAdapter(popupAdapter);
			itemPopupWindow.setModal(true);
			itemPopupWindow.setOnItemClickListener(itemV3ClickListener);
			ColorDrawable cd = new ColorDrawable(0xf0505050);
			itemPopupWindow.setBackgroundDrawable(cd);

		}

		if(CommonInfo.showMode == 3 && settings.getBoolean("Full") ) {

			popupAdapter = new PopupAdapter();
			itemPopupWindow = new ListPopupWindow(activity);
			itemPopupWindow.setAdapter(popupAdapter);
			itemPopupWindow.setModal(true);
			itemPopupWindow.setOnItemClickListener(itemV3ClickListener);
			ColorDrawable cd = new ColorDrawable(0xf0505050);
			itemPopupWindow.setBackgroundDrawable(cd);

		}

		// The base view is created only when not embedded, and back handling is left to this
		// fragment.
		if (!isEmbedded) {
			ignoreBack = true;
			super.onCreateView(inflater, container, savedInstanceState);
		}

		mSetupInfo.loadView();
		mIsExit = false;

		// 橫式時隱藏 ActionBar
		int rotation = activity.getRequestedOrientation();

		if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getActionBar().hide();
		}else {
			getActionBar().show();
		}
		// -----------------------------------------------------------------------------------------------
		// 靜態佈置區塊
		// -----------------------------------------------------------------------------------------------
		createView();

		if (!isEmbedded) {
			delayHint.switchDelayHint(CommonInfo.isDelayItem(mItemData));
		}

		// The simple layout returns the composite frame with the touch listener, so view moves
		// reach doViewMove.
		if (CommonInfo.showMode == 3 && settings.getBoolean("Simple")) {//單純版

			frame_tech_diagram_composite.setOnTouchListener(chart_touch_listener);
			progressBar = (RelativeLayout) frame_tech_diagram_composite.findViewWithTag("ProgressBar");
			return frame_tech_diagram_composite;

		} else if(CommonInfo.showMode == 0) {
			// In show mode 0 the progress bar is found in the composite frame, but the main frame
			// is returned.
			progressBar = (RelativeLayout) frame_tech_diagram_composite.findViewWithTag("ProgressBar");
			return frame_tech_diagram;
		}else {
			progressBar = (RelativeLayout) frame_tech_diagram.findViewWithTag("ProgressBar");
			return frame_tech_diagram;
		}

	}

	@Override
	public void onDestroyView() {
		// Cached chart data is flushed to disk before the view is destroyed.
		if (enableCache) {
			DiskCacheUtility.flush(mDiskLruCache);
		}

		mSetupInfo.saveView();
		if (!isEmbedded) {
			delayHint.switchDelayHint(false);
		}

		super.onDestroyView();

		// Observers are removed under the same conditions they were added, so an unregistered type
		// is never removed.
		if (tdisComposite) {
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.WINDOW_TOUCH);
		}

		if (AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {
			AppInfo.observer.removeObserver(this,
					EnumSet.ObserverType.STOCK_CHANGE);
		}

		// Pending handler messages are cleared so no callback runs after the view is gone.
		eventHandler.removeCallbacksAndMessages(null);
		loopHandler.removeCallbacksAndMessages(null);

		if(dataCtrl != null) {
			dataCtrl.exit();
		}

		// mIsExit is set last, after handlers and data control have stopped.
		mIsExit = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 由full畫面進入詳細個股表狀態復原
		AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, false);
	}

	@Override
	public void onEvent(int event) {
		if (event == 0) {
			// Restores the saved scroll position and selection once, then clears timeScaleOld so a
			// later event 0 does nothing.
			if (timeScaleOld != null) {
				chart_main.moveTo(timeScaleOld.indexStart);
				// In the simple layout the composite chart must move too, or it would show a
				// different range from the main chart.
				if (CommonInfo.showMode == 3 && settings.getBoolean("Simple")) {
					chart_main_composite.moveTo(timeScaleOld.indexStart);
				}
				refreshChartRange();
				setSelect(timeScaleOld.select);
				timeScaleOld = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In landscape, back first returns to portrait and consumes the key instead of leaving the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getActionBar().show();
				return true;
			}
			if(!isNewStockDetail) {
				if (CommonInfo.showMode == 0) {
					getActionBar().show();
					getFragmentManager().popBackStack();
				}
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}

		// In show mode 3 any key that reaches this point returns to the composite view and is
		// consumed.
		if(CommonInfo.showMode == 3) {
			popBackToComposite();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		isInBackground = true;

		VideoUtility.getInstance().VideoOnResume(false);
	}

	@Override
	public void onResult(int id, int... args) {
		if (id == 0) {
			mSetupInfo = new TechSetupInfo(activity);
			mSetupInfo.loadView();

			pnl_chart_full_visibility = mSetupInfo.hasFull;
			initLayers(true);
			lst_stock_visibility = false;
			loadStock();
			setChartDnHeight(((ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn)).getHeight());

		} else if (id == 1) {
			int i;

			// Changing frequency invalidates any data already sent to the sub charts, so every
			// sent flag is cleared and the current data is dropped before the charts are rebuilt.
			for (i = 0; i < dataTsSented.length; i++) {
				dataTsSented[i] = false;
			}

			frequency_type.setType(args[0]);
			data = null;
			doActionChartMain(mSetupInfo.chart_main,
					mSetupInfo.chart_main_point);
			doActionChartSub(0, mSetupInfo.chart_sub1);
			doActionChartSub(1, mSetupInfo.chart_sub2);
			doActionChartSub(2, mSetupInfo.chart_sub3);
			refreshValueBar();

			AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX,
					frequency_type.type);

			// 類型大於 7 時，儲存的索引減 3
			int intervalIndex = frequency_type.type;

			// Frequency types above 7 are stored three lower, so a type of 10 is saved as 7;
			// onResume reads this stored value back and passes it to setType unchanged.
			if (intervalIndex > 7) {
				intervalIndex = intervalIndex - 3;
			}

			saveSQLliteValuesByte("TechParam_Frequency_" + sid,
					(byte) intervalIndex);

			if(CommonInfo.showMode == 3) {
				Intent intent = new Intent();
				intent.putExtra("functionName", "TechnicalDiagram");
				intent.putExtra("action", "frequencySelect");
				intent.putExtra("data", intervalIndex);
				// In show mode 3 the parent fragment is told the new frequency index through
				// onActivityResult with request code 110.
				getParentFragment().onActivityResult(110, 0, intent);
			}

			// 顯示時間頻率選取
			((TextView) frame_tech_diagram.findViewById(R.id.btn_frequency))
					.setText(frequency_type.name);

			if(dataCtrl ==null) {
				dataCtrl = new DataCtrl();
			}
			dataCtrl.query();

		} else if (id == 2) {
			mSetupInfo.chart_main = (byte) args[0];
			doActionChartMain(mSetupInfo.chart_main,
					mSetupInfo.chart_main_point);
		} else if (id == 3) {
			mSetupInfo.chart_main_point = (byte) args[0];
			doActionChartMain(mSetupInfo.chart_main,
					mSetupInfo.chart_main_point);
			refreshValueBar();
		} else if (id == 4) {
			mSetupInfo.chart_sub1 = (byte) args[0];
			doActionChartSub(0, mSetupInfo.chart_sub1);
			refreshValueBar();
		} else if (id == 5) {
			mSetupInfo.chart_sub2 = (byte) args[0];
			doActionChartSub(1, mSetupInfo.chart_sub2);
			refreshValueBar();
		} else if (id == 9) {
			mSetupInfo.chart_sub3 = (byte) args[0];
			doActionChartSub(2, mSetupInfo.chart_sub3);
			refreshValueBar();
		} else if (id == 6) {
			// Reloads the main overlay parameters for the current frequency and stock, keyed as
			// frequencyCode_sid, then puts them back on the shared static formula.
			Param param = layerMainPoint.getParam();
			mSetupInfo.loadParam(param.getKEY(),
					String.valueOf(frequency_type.frequencyCode + "_"
							+ sid), param);
			layerMainPoint.setParam(param);
			refreshValueBar();
		} else if (id == 7) {
			// Results 7, 8 and 10 target sub charts 0, 1 and 2, but all three pass chart_sub1 as
			// the chart type.
			doResultChartSub(args[0], 0, mSetupInfo.chart_sub1);
		} else if (id == 8) {
			doResultChartSub(args[0], 1, mSetupInfo.chart_sub1);
		} else if (id == 10) {
			doResultChartSub(args[0], 2, mSetupInfo.chart_sub1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		isInBackground = false;

		byte intervalIndex;

		// A stock with no stored frequency falls back to index 5.
		intervalIndex = loadSQLliteValuesByte("TechParam_Frequency_" + sid,
				(byte) 5);

		frequency_type.setType(intervalIndex);

		AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX,
				intervalIndex);

		// The frequency buttons exist only when the stage 3 selector is in the layout. The button
		// whose tag equals the stored index is selected; if no button carries that tag, btn is
		// null.
		if (frame_tech_diagram.findViewById(R.id.frequencySelectStage3) != null) {
			Button btn = (Button) frequencySelect
					.findViewWithTag((int) intervalIndex);
			btn.setSelected(true);
			final String str = btn.getText().toString();
			setMainChartFrequencyText(str);
		}

		if (CommonInfo.showMode == 2 && tdisComposite && frequencySelectTransparent != null) {
			// The transparent selector has 8 frequency buttons; all are cleared before the stored
			// one is selected.
			for(int i = 0 ;i <8 ;i++) { // 8個頻率選項
				((Button)(frequencySelectTransparent.getChildAt(i))).setSelected(false);
			}
			((Button)(frequencySelectTransparent.findViewWithTag((int) intervalIndex))).setSelected(true);
		}

		VideoUtility.getInstance().VideoOnResume(true);
		if (loopHandler != null) {
			loopHandler.loopResume();

			// Composite mode does not register for pushed quotes here. A failed registration stops
			// onResume at this point.
			if(!tdisComposite) {
				try{
					PublishTelegram instance = PublishTelegram.getInstance();
					instance.register(instance.getServerName(mItemData.code, false), mItemData.code);
				}catch(Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The stock item is saved only outside composite mode; the rotate flag is always saved.
		if (!tdisComposite)
			outState.putParcelable("stkItem", mItemData);

		outState.putBoolean("Rotate", isRotate);
	}

	@Override
	protected void onStockChange(STKItem item) {
		super.onStockChange(item);
		// The running query is stopped before switching stock so results for the old stock do not
		// reach the new one.
		dataCtrl.exit();
		setSTKItem(item, false);

		// 內嵌模式且直向狀態下切換股票
		if (isEmbedded && activity.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {

			initLayers(true);
			isJustChangeStock = true;
			isChangeStockNeedMoveLast = true;
			loadStock();

			if (this.slidingView != null) {
				try {
					// Market types 11, 12 and 13 show the code instead of the name; if reading the
					// type throws, the name is shown.
					if(stkItemList.get(itemPosition).marketType.equals("11") || stkItemList.get(itemPosition).marketType.equals("12") || stkItemList.get(itemPosition).marketType.equals("13")){
						this.slidingView.setTextName(stkItemList.get(itemPosition).code);//台指期顯示 code
					}else {
						this.slidingView.setTextName(stkItemList.get(itemPosition).name);
					}
				} catch (Exception e) {
					this.slidingView.setTextName(stkItemList.get(itemPosition).name);
					e.printStackTrace();
				}
			}

			if (this.slidingViewBackup != null) {
				try {
					if(stkItemList.get(itemPosition).marketType.equals("11") || stkItemList.get(itemPosition).marketType.equals("12") || stkItemList.get(itemPosition).marketType.equals("13")){
						this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);//台指期顯示 code
					}else {
						this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
					}
				} catch (Exception e) {
					this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
					e.printStackTrace();
				}
			}

		}else {
			query();
		}

		// When the item has an error, the chart panel is hidden and the error panel shows the
		// message with a suffix marking it as the technical chart.
		if (mItemData != null && mItemData.error != null) {
			if (this.slidingView != null) {
				this.slidingView.setTextName(stkItemList.get(itemPosition).code);
			}

			if (this.slidingViewBackup != null) {
				this.slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);
			}

			data = null;
			final TextView txv_error = (TextView) frame_tech_diagram
					.findViewById(R.id.txt_error);

			if(mItemData!=null) {
				UICalculator.setAutoText(txv_error, (mItemData.error +"(技術線圖)"),
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16), Color.WHITE);
			}else {
				UICalculator.setAutoText(txv_error, "error(技術線圖)",
						(int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16),
						Color.WHITE);
			}

			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.VISIBLE);
		}
	}

	public void onSubChartChange() {
		int i;
		TimeScale ts;

		ts = chart_main.getTimeScale();
		// The view follows new data only when the last bar is within two bars of the visible end.
		// With 100 bars (last index 99) and indexEnd 97, 99 < 99 is false, so the view stays; with
		// indexEnd 98 it moves to the last bar.
		boolean move = data.length() - 1 < ts.indexEnd + 2;

		i = data.length() - 1;

		if (chart_full != null){
			chart_full.onDataChange(data, i);
		}

		chart_main.onDataChange(data, i);

		// Sub charts with a status of 0 are skipped, as are slots whose ChartView has not been
		// created.
		for (i = 0; i < 3; i++)

			if (statusChartSub[i] != 0) {
				if (chartSub[i] != null) {
					chartSub[i].onDataChange(data, data.length() - 1);
				}
			}

		if (move) {
			chart_main.moveTo(data.length() - 1);
			TimeScale ts2 = chart_main.getTimeScale();

			// After moving the main chart, each visible sub chart is given the main chart's new
			// time scale so all charts stay aligned on the same bar range.
			for (i = 0; i < 3; i++) {
				if (statusChartSub[i] != 0) {
					if (chartSub[i] != null) {
						chartSub[i].setTimeScale(ts2);
					}
				}
			}
		}

		updatePanelData();
	}
}
