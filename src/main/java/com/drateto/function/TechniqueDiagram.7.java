package com.drateto.function;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.Agent;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.td.TechniqueDiagramSelectOption;
import com.drateto.function.td.TechniqueDiagramSetup;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DiskCacheUtility;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 技術圖表
 */
public class TechniqueDiagram extends SlidingActionBarFragment
		implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {

	private Properties chartMessageProp;

	private int state_pnl_top = 0;

	private RelativeLayout frame_tech_diagram = null;
	private ChartView chart_main = null;

	private int[] statusChartSub = {2, 0, 0};		//0隱藏1最大化2最小化3關閉

	private ArrayList<STKItem> mItemSet;
	private int itemsIndex = 0;
	private STKItem mItemData;   //股票資訊

	private EventHandler eventHandler;              //主執行緒handler

	private View frequencySelectLayoutTransparent;

	private FrequencyType frequency_type;           //頻率Type

	private boolean isRotate;

	private DiskLruCache mDiskLruCache;
	private boolean enableCache = false;

	private TechSetupInfo mSetupInfo;

	private boolean tdisComposite = false;

	private TradeData data = null;
	private boolean isFraction = false;

	private String sid;
	private int selectLast;

	private LoopHandler loopHandler;

	private boolean pnl_chart_full_visibility;

	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	private boolean popbackFromLandscape = false;

	private class FrequencyOption implements TechniqueDiagramSelectOption.Option {
		public int id;
		public String name;

		public FrequencyOption(int id1, String name) {
			id = id1;
			this.name = name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
	}

	@Override
	public void onClick(View view) {
		loopHandler.resetTime();
		if (view.getId() != R.id.btn_close && view.getId() != R.id.btn_function && view.getId() != R.id.btn_order
				&& view.getId() != R.id.pnl_revert) {
			if (view.getId() == R.id.pnl_data_bar_hide) {
				setSelect(-1);
			}
			else if (view.getId() == R.id.pnl_data_bar_close) {
				setSelect(-1);
			}
			else if (view.getId() == R.id.btn_frequency) {
				if (mItemData != null && mItemData.marketType != null) {
					String[] ss = {""};
					// 上市、上櫃的非指數商品才有還原頻率
					boolean hasRevert = (mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))
							&& !mItemData.type.equals("ZZ");
					TechniqueDiagramSelectOption.Option[][] options = hasRevert
							? new TechniqueDiagramSelectOption.Option[1][11]
							: new TechniqueDiagramSelectOption.Option[1][8];
					options[0][0] = new FrequencyOption(0, chartMessageProp.getProperty("TIME_MINUTE"));
					options[0][1] = new FrequencyOption(1, chartMessageProp.getProperty("TIME_FIVE_MINUTE"));
					options[0][2] = new FrequencyOption(2, chartMessageProp.getProperty("TIME_QUARTER"));
					options[0][3] = new FrequencyOption(3, chartMessageProp.getProperty("TIME_HALF_HOUR"));
					options[0][4] = new FrequencyOption(4, chartMessageProp.getProperty("TIME_HOUR"));
					options[0][5] = new FrequencyOption(5, chartMessageProp.getProperty("TIME_DAY"));
					options[0][6] = new FrequencyOption(6, chartMessageProp.getProperty("TIME_WEEK"));
					options[0][7] = new FrequencyOption(7, chartMessageProp.getProperty("TIME_MONTH"));
					if ((mItemData.marketType.equals("01") || mItemData.marketType.equals("02"))
							&& !mItemData.type.equals("ZZ")) {
						options[0][8] = new FrequencyOption(8, chartMessageProp.getProperty("TIME_REVERT_DAY"));
						options[0][9] = new FrequencyOption(9, chartMessageProp.getProperty("TIME_REVERT_WEEK"));
						options[0][10] = new FrequencyOption(10, chartMessageProp.getProperty("TIME_REVERT_MONTH"));
					}
					TechniqueDiagramSelectOption option = new TechniqueDiagramSelectOption(activity, this, 1,
							chartMessageProp.getProperty("TIME_CYCLE"), frequency_type.type, ss, options);
					View popupPanel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
					if (popupPanel != null) {
						option.showPanel(popupPanel);
						return;
					}
					option.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.95),
							(int) (frame_tech_diagram.getHeight() * 0.8));
				}
			}
			else if (view.getId() == R.id.pnl_setup) {
				mSetupInfo.saveView();
				TechniqueDiagramSetup setup = new TechniqueDiagramSetup(activity, activity, false, frequency_type.setupType,
						this, 0);
				setup.show(frame_tech_diagram, frame_tech_diagram.getWidth(), frame_tech_diagram.getHeight());
			}
			else if (view.getId() == R.id.pnl_inquiry) {
				if (state_pnl_top == 3) {
					setSelect(-1);
				}
				else {
					TimeScale timeScale = chart_main.getTimeScale();
					// Reopen the inquiry on the last selected bar only if it is still inside the
					// visible range; otherwise fall back to the last visible bar so the cursor is
					// never placed off screen.
					if (timeScale.indexStart <= selectLast && selectLast <= timeScale.indexEnd) {
						setSelect(selectLast);
					}
					else {
						setSelect(timeScale.indexEnd);
					}
				}
			}
			else if (view.getId() == R.id.pnl_rotate) {
				// 0: 橫向, 1: 直向
				if (activity.getRequestedOrientation() == 0) {
					getMyActionBar().show();
					activity.setRequestedOrientation(1);
					if (CommonInfo.showMode == 3) {
						changeSubChartState();
						eventHandler.sendEmptyMessage(7);
					}
				}
				else {
					isRotate = true;
					getMyActionBar().hide();
					activity.setRequestedOrientation(0);
					if (CommonInfo.showMode == 3) {
						changeSubChartState();
						eventHandler.sendEmptyMessage(6);
						// Going to landscape in mode 3 also notifies the parent with request code
						// 112 so it can react to the full-screen switch.
						getParentFragment().onActivityResult(112, 0, null);
					}
				}
			}
			else if (view.getId() == R.id.pnl_zoom) {
				popBackToComposite();
			}
			else if (view.getId() == R.id.btn_chart_main) {
				if (!tdisComposite) {
					String[] ss = {""};
					TechSetupInfo.Info[][] infos = {TechSetupInfo.FORMULA_LIST[0][0]};
					TechniqueDiagramSelectOption option = new TechniqueDiagramSelectOption(activity, this, 2,
							chartMessageProp.getProperty("MAIN_TYPE"), mSetupInfo.chart_main, ss, infos);
					View popupPanel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
					if (popupPanel != null) {
						option.showPanel(popupPanel);
					}
					else {
						option.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.7),
								(int) (frame_tech_diagram.getHeight() * 0.8));
					}
				}
			}
			else if (view.getId() == R.id.btn_chart_main_point) {
				String[] ss = {"\u5e38\u7528", "\u5168\u90e8"};
				TechSetupInfo.Info[][] infos = {mSetupInfo.preferred_list[0].toArray(new TechSetupInfo.Info[0]),
						TechSetupInfo.FORMULA_LIST[1][0]};
				TechniqueDiagramSelectOption option = new TechniqueDiagramSelectOption(activity, this, 3,
						chartMessageProp.getProperty("MAIN_DIAGRAM_INDEX"), mSetupInfo.chart_main_point, ss, infos);
				View popupPanel = frame_tech_diagram.findViewById(R.id.pnl_popup_window);
				if (popupPanel != null) {
					option.showPanel(popupPanel);
				}
				else {
					option.showCenter(view, (int) (frame_tech_diagram.getWidth() * 0.7),
							(int) (frame_tech_diagram.getHeight() * 0.8));
				}
			}
			else if (view.getId() == R.id.btn_chart_sub1) {
				showChartSubSelect(frame_tech_diagram, 4, mSetupInfo.chart_sub1);
			}
			else if (view.getId() == R.id.btn_chart_sub2) {
				showChartSubSelect(frame_tech_diagram, 5, mSetupInfo.chart_sub2);
			}
			else if (view.getId() == R.id.btn_chart_sub3) {
				showChartSubSelect(frame_tech_diagram, 9, mSetupInfo.chart_sub3);
			}
			else if (view.getId() == R.id.zoom_in) {
				doZoomIn();
			}
			else if (view.getId() == R.id.zoom_out) {
				doZoomOut();
			}
			else if (view.getId() == R.id.img_move_left) {
				int select = chart_main.getSelect();
				// Moves the cursor one bar, clamped at 0 on the left and at data.size() - 1 on the
				// right; data must already be loaded for the right move.
				setSelect(select > 0 ? select - 1 : select);
			}
			else if (view.getId() == R.id.img_move_right) {
				int select = chart_main.getSelect();
				setSelect(select < data.size() - 1 ? select + 1 : select);
			}
			else if (view.getId() == R.id.pnl_chart_sub1_ctrl) {
				// Sub-chart states are 1 maximized, 2 minimized and 3 closed; a tap toggles
				// maximized and minimized, and a closed chart reopens minimized.
				int status = statusChartSub[0];
				if (status == 1) {
					changeChartSubView(0, 2);
				}
				else if (status == 2) {
					changeChartSubView(0, 1);
				}
				else if (status == 3) {
					changeChartSubView(0, 2);
				}
			}
			else if (view.getId() == R.id.pnl_chart_sub2_ctrl) {
				int status = statusChartSub[1];
				if (status == 1) {
					changeChartSubView(1, 2);
				}
				else if (status == 2) {
					changeChartSubView(1, 1);
				}
				else if (status == 3) {
					changeChartSubView(1, 2);
				}
			}
			else if (view.getId() == R.id.pnl_chart_sub3_ctrl) {
				int status = statusChartSub[2];
				if (status == 1) {
					changeChartSubView(2, 2);
				}
				else if (status == 2) {
					changeChartSubView(2, 1);
				}
				else if (status == 3) {
					changeChartSubView(2, 2);
				}
			}
			else if (view.getId() == R.id.pnl_chart_full_ctrl) {
				// Hiding the fourth chart hands its space to the lower panel and stores hasFull =
				// false so the choice survives the next load.
				pnl_chart_full_visibility = false;
				frame_tech_diagram.findViewById(R.id.pnl_chart_full).setVisibility(View.GONE);
				setChartDnHeight(((ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn)).getHeight());
				mSetupInfo.hasFull = false;
				mSetupInfo.saveTechParam();
			}
			else if (view.getId() == R.id.btnZoomToFull || view.getId() == R.id.btnZoomToFullStage3
					|| view.getId() == R.id.btnZoomToFullStage3Layout) {
				mSetupInfo.saveView();
				// The current frequency is saved before leaving so the full-screen page opens on
				// the same frequency; the cast to byte is fine because ids stay within 0-10.
				saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequency_type.type);
				// In mode 3 a non-simple page asks the parent (request 103) to switch to full
				// screen; otherwise a new TechniqueDiagram event is dispatched with the current
				// item, list and position.
				if (CommonInfo.showMode == 3 && !arguments.getBoolean("Simple")) {
					getParentFragment().onActivityResult(103, 0, null);
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "TechniqueDiagram");
					Bundle config = new Bundle();
					config.putParcelable("stkItem", mItemData);
					config.putParcelableArrayList("ItemSet", mItemSet);
					config.putInt("ItemPosition", itemsIndex);
					if (tdisComposite) {
						config.putBoolean("IsStockDetailFrame", true);
					}
					bundle.putBundle("Config", config);
					functionDispatcher.doFunctionEvent(bundle, 100, getParentFragment());
					AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);
				}
			}
			else if (view.getId() == R.id.btnZoomToFullStage2 || view.getId() == R.id.btnZoomToFullStage2Layout) {
				frequencySelectLayoutTransparent.setVisibility(View.GONE);
				mSetupInfo.saveView();
				saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequency_type.type);
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "TechniqueDiagram");
				Bundle config = new Bundle();
				config.putParcelable("stkItem", mItemData);
				config.putParcelableArrayList("ItemSet", mItemSet);
				config.putInt("ItemPosition", itemsIndex);
				if (tdisComposite) {
					config.putBoolean("IsStockDetailFrame", true);
				}
				bundle.putBundle("Config", config);
				functionDispatcher.doFunctionEvent(bundle, 100, getParentFragment());
				AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, true);
			}
			else if (view.getId() == R.id.panel_data_box && state_pnl_top == 3) {
				setSelect(-1);
				chart_touch_listener.onViewMove.onMove(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A rotation that was started only to return to the composite view consumes the flag and
		// pops back instead of rebuilding, so the layout below is not recreated for a fragment
		// that is leaving.
		if(popbackFromLandscape) {
			popbackFromLandscape = false;

			popBackToComposite();
			return;
		}
		if(CommonInfo.showMode == 3) {
			if (arguments.getBoolean("Full")) {
				// In mode 3 full screen the whole view tree is rebuilt for the new orientation;
				// createView must run before addView because it assigns frame_tech_diagram, and
				// loadStock then refills the new chart.
				ViewGroup parentViewGroup = (ViewGroup) getView();
				parentViewGroup.removeAllViews();

				createView();
				parentViewGroup.addView(frame_tech_diagram);
				loadStock();
			}

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && arguments.getBoolean("Full")) {
				changeSubChartState();
			}

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isRotate = false;
			}
		}
		else {
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ShowBottomMenu(false);
			}
			else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isRotate = false;
				ShowBottomMenu(false);
			}

			// Outside mode 3 the content fragment is removed and re-added in one transaction so it
			// inflates again for the new orientation; commitAllowingStateLoss lets this run even
			// after state has been saved.
			getFragmentManager().beginTransaction()
					.remove(contentFragment)
					.add(contentFragment.getId(), contentFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		popbackFunctionCode = "TechniqueDiagram";
		// The disk cache is used only when the app property is exactly "Y"; it defaults to "N".
		enableCache = "Y".equals(appProperties.getProperty("TechDiagramEnableCache", "N"));
		chartMessageProp = ChartMessageUtility.initMessageProperties(activity);

		loopHandler = new LoopHandler();
		// 頻率type初始化
		frequency_type = new FrequencyType();

		eventHandler = new EventHandler();

		// Opened full screen from the composite page in mode 3, the fragment behaves as
		// standalone; the old display mode below overrides this to standalone as well.
		if(isComposite && CommonInfo.showMode == 3 && arguments.getBoolean("Full")) {
			tdisComposite = false;
		}
		else
			tdisComposite = isComposite;

		itemsIndex = com.drateto.function.util.Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
		mItemSet = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
		// The item comes from the composite data when embedded, from the arguments on first
		// creation, and from saved state after recreation; each path then recomputes fraction
		// display.
		if (tdisComposite) {
			mItemData = (STKItem) com.drateto.function.util.Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			// Fractions are shown only when the item allows it and cBuy is set to a value other
			// than empty or "1".
			isFraction = CommonUtility.isShowFraction(activity, mItemData) && mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1");

			Utility.setUtilityFraction(isFraction, mItemData);
		} else if (savedInstanceState == null) {
			// 接收其他function push過來的STKItem
			mItemData = (STKItem) arguments.getParcelable("stkItem");
			isFraction = CommonUtility.isShowFraction(activity, mItemData) && mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1");

			Utility.setUtilityFraction(isFraction, mItemData);
		} else {
			mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
			isFraction = CommonUtility.isShowFraction(activity, mItemData) && mItemData.cBuy != null && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1");

			Utility.setUtilityFraction(isFraction, mItemData);
		}
		if(isShowOldMode())
			tdisComposite = false;
		mSetupInfo = new TechSetupInfo(activity);

		mSetupInfo.loadView();

		pnl_chart_full_visibility = mSetupInfo.hasFull;   // 第四隻圖表的顯示狀態

		// 設定儲存頻率的key值
		sid = Agent.getSid();
		String frequency_key = "TechParam_Frequency_" + sid;
		// The saved frequency is keyed per sid, so each sid keeps its own last frequency; 5 is the
		// default when nothing is stored.
		byte frequency_type_value = loadSQLliteValuesByte(frequency_key, (byte) 5);

		// 儲存的頻率超出範圍時重設為預設值
		if(frequency_type_value > 10){
			saveSQLliteValuesByte(frequency_key, (byte) 5);
			frequency_type_value = (byte) 5;
		}

		frequency_type.setType(frequency_type_value);
		AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, (int) frequency_type_value);
		if(mItemData != null && mItemData.marketType != null) {
			String type = mItemData.type;
		}

		if(savedInstanceState != null) {
			isRotate = savedInstanceState.getBoolean("Rotate");
		}

		if(CommonInfo.showMode == 0) {
			ShowBottomMenu(false);
		}
		if(enableCache){
			mDiskLruCache = DiskCacheUtility.getDiskLruCache(activity, "TD");
		}
	}
}
