package com.drateto.function;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.TimeScaleDrawable;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SlidingView;

// Technical chart screen: loads the selected stock into the main and sub charts,
// handles the stock selector title and keeps chart range, selection and height in sync.
public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener
{
	private STKItem mItemData;
	private TechSetupInfo mSetupInfo;
	private CandlestickFull candlestickFull;

	private final static int STATUS_EXPAND = 1;
	private final static int STATUS_PREVIEW = 2;
	private final static int STATUS_FULL = 3;

	private final static int PNL_TOP_BLANK = 0;
	private final static int PNL_TOP_VALUE_BAR = 3;

	private int state_pnl_top = PNL_TOP_BLANK;
	private boolean lst_stock_visibility = false; // lst_stock是否可見
	private boolean tdisComposite = false;

	private RelativeLayout frame_tech_diagram = null;

	private ChartView chart_main = null;
	private ChartView chart_main_composite = null;

	private int[] statusChartSub = { STATUS_PREVIEW, 0, 0 };

	private ChartView[] chartSub = { null, null, null };
	private DataTsCtrl[] dataTsCtrlSub = { null, null, null };
	private DataCtrl dataCtrl = null;

	int[] chartSubIds = { R.id.chart_sub1, R.id.chart_sub2, R.id.chart_sub3 };

	private ChartView chart_full = null;

	private TradeData data = null;

	private TimeScaleDrawable time_scale_drawable = null;

	private int selectLast;

	private int mWindowState = -1;

	private boolean isJustChangeStock = false;


	private RelativeLayout frame_tech_diagram_composite = null;

	private boolean isFraction = false;

	int[] chartSubZoomButtonIds = { R.id.btn_chart_sub1_zoom, R.id.btn_chart_sub2_zoom, R.id.btn_chart_sub3_zoom, };
	int[] chartSubButtonIds = { R.id.btn_chart_sub1, R.id.btn_chart_sub2, R.id.btn_chart_sub3, };

	private boolean pnl_chart_full_visibility;



	private void loadStock()
	{
		chart_main.onDataInit(null);
		chart_main_composite.onDataInit(null);

		if (chart_full != null)
		{
			chart_full.onDataInit(null);
		}

		dataCtrl = new DataCtrl();

		// Each visible sub chart is cleared and, if it already had a data controller, that
		// controller is exited and rebuilt for the new stock with its own setup entry, sub1 to
		// sub3 by index.
		for (int i = 0; i < chartSubButtonIds.length; i++)
		{
			if (chartSub[i] != null)
			{
				chartSub[i].onDataInit(null);
				if (statusChartSub[i] != 0)
				{
					// A sub chart with no controller yet is left without one here; only existing
					// controllers are replaced.
					if (dataTsCtrlSub[i] != null)
					{
						dataTsCtrlSub[i].exit();
						TechSetupInfo.Info info = null;
						switch (i)
						{
							case 0:
								info = mSetupInfo.getInfo(mSetupInfo.chart_sub1);
								break;
							case 1:
								info = mSetupInfo.getInfo(mSetupInfo.chart_sub2);
								break;
							case 2:
								info = mSetupInfo.getInfo(mSetupInfo.chart_sub3);
								break;
						}
						dataTsCtrlSub[i] = new DataTsCtrl(mItemData, chartSub[i], info);
					}
				}
			}
		}

		// These lookups run before the null check on frame_tech_diagram below, so the frame must
		// already be inflated when loadStock is called.
		TextView txt_name2 = (TextView) frame_tech_diagram.findViewById(R.id.txt_header);
		LinearLayout pnl_name2 = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_name2);
		if (frame_tech_diagram != null)
		{
			frame_tech_diagram.findViewById(R.id.pnl_header);
		}
		// The composite layout has no separate name header, so the two-line or single-line name is
		// only set on the normal layout.
		if (txt_name2 != null && tdisComposite == false)
		{
			// When name2 is present, both name2[0] and name2[1] are read, so name2 must hold at
			// least two entries.
			String name2[] = mItemData.name2;
			if (name2 != null)
			{
				TextView txt_name2_1 = (TextView) frame_tech_diagram.findViewById(R.id.txt_name2_1);
				TextView txt_name2_2 = (TextView) frame_tech_diagram.findViewById(R.id.txt_name2_2);
				txt_name2_1.setText(name2[0]);
				txt_name2_2.setText(name2[1]);
				txt_name2.setVisibility(View.GONE);
				pnl_name2.setVisibility(View.VISIBLE);
			}
			else
			{
				txt_name2.setText(mItemData.name);
				txt_name2.setVisibility(View.VISIBLE);
				pnl_name2.setVisibility(View.GONE);
			}
		}

		slidingViewBackup = (SlidingView) frame_tech_diagram.findViewById(R.id.slidingTitle);

		// In show mode 3 with the "Full" config, the title slider becomes the active sliding view.
		if (CommonInfo.showMode == 3)
		{
			if (config.getBoolean("Full"))
			{
				slidingView = slidingViewBackup;
			}
		}

		if (slidingViewBackup != null)
		{
			String name2[] = mItemData.name2;
			if (name2 != null)
			{
				slidingViewBackup.setTextName(name2[0]);
			}
			else
			{
				slidingViewBackup.setTextName(mItemData.name);
			}


			// Sliding is only enabled or disabled on a fresh load, not after a swipe; it needs at
			// least two stocks in stkItemList.
			if (!isJustChangeStock)
			{
				slidingViewBackup.setEnableSliding(stkItemList.size() > 1);
			}
			slidingViewBackup.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
				@Override
				public void onPreviousItem()
				{
					// The flag is set before switching stock so the next loadStock shows the toast
					// and keeps the current sliding state.
					isJustChangeStock = true;
					if (CommonInfo.showMode == 2)
					{
						previousItem();
					}
					else if(CommonInfo.showMode == 3)
					{
						// In show mode 3 the parent fragment changes the stock: code 106 means
						// previous and 105 means next.
						TVTechniqueDiagram.this.getParentFragment().onActivityResult(106, 0, null);
					}
					else if(CommonInfo.showMode == 1)
					{
						previousItem();
					}
				}

				@Override
				public void onNextItem()
				{
					isJustChangeStock = true;
					if (CommonInfo.showMode == 2)
					{
						nextItem();
					}
					else if(CommonInfo.showMode == 3)
					{
						TVTechniqueDiagram.this.getParentFragment().onActivityResult(105, 0, null);
					}
					else if(CommonInfo.showMode == 1)
					{
						nextItem();
					}
				}

				@Override
				public void clickName(boolean checked)
				{
					if (CommonInfo.showMode == 3)
					{
						if (config.getBoolean("Full"))
						{
							Bundle compositeData = Utility.getCompositeData();
							itemPosition = compositeData.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
							popupAdapter.notifyDataSetChanged();
						}
					}
					if (checked)
					{
						if (CommonInfo.showMode == 1 || CommonInfo.showMode == 2 || CommonInfo.showMode == 3)
						{
						 	// The popup list takes the right third of the screen. For example, on
						 	// a 1080 px wide screen the offset is 720 and the width is 360.
						 	itemPopupWindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2 / 3));
							itemPopupWindow.setWidth((int) (UICalculator.getWidth(activity) / 3));
							itemPopupWindow.setAnchorView(slidingViewBackup);
							itemPopupWindow.show();
							itemPopupWindow.getListView().setSelection(itemPosition);
							itemPopupWindow.getListView().setPadding((int) UICalculator.getRatioWidth(activity, 5), 0,
									(int) UICalculator.getRatioWidth(activity, 5), 0);
							itemPopupWindow.getListView().setDivider(new ColorDrawable(0xFF000000));
							itemPopupWindow.getListView().setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
							itemPopupWindow.getListView().setCacheColorHint(0x00000000);
						}
					}
					else
					{
						if (CommonInfo.showMode == 1 || CommonInfo.showMode == 2 || CommonInfo.showMode == 3)
						{
							itemPopupWindow.dismiss();
						}
					}
				}
			});
			// The dismiss listener resets the title slider so its checked state matches the closed
			// popup.
			if (itemPopupWindow != null)
			itemPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
         

				@Override
				public void onDismiss()
				{
					if (slidingViewBackup != null)
					{
						slidingViewBackup.switchSlidingView();
					}
				}
			});
		}

		if (!tdisComposite)
		{
			frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(lst_stock_visibility ? View.VISIBLE : View.GONE);
			if (frame_tech_diagram.findViewById(R.id.pnl_header) != null)
			{
				frame_tech_diagram.findViewById(R.id.pnl_header).setSelected(lst_stock_visibility);
			}
		}

		// The data query only runs when the item loaded without an error; otherwise the error
		// panel replaces the charts.
		if (mItemData != null && mItemData.error == null) // loading success
		{
			dataCtrl.query();
			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.GONE);
		}
		else
		// loading failed
		{
			// Data is cleared on error, so setSelect must not be called with an index other than
			// -1 until a new load succeeds, because it reads data.size().
			data = null;
			TextView txt_error = (TextView) frame_tech_diagram.findViewById(R.id.txt_error);
			if (mItemData != null)
				UICalculator.setAutoText(txt_error, mItemData.error + "(\u6280\u8853\u7dda\u5716)", (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, 16), 0xFFffffff);
			else
				UICalculator.setAutoText(txt_error, "error(\u6280\u8853\u7dda\u5716)", (int) UICalculator.getWidth(activity),
						UICalculator.getRatioWidth(activity, 16), 0xFFffffff);

			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.VISIBLE);
		}
		// mItemData is read here without a null check, so this relies on a valid item after a
		// stock change.
		if (isJustChangeStock)
		{
			if (mItemData.name != null)
			Toast.makeText(activity, mItemData.name, Toast.LENGTH_SHORT).show();
			isJustChangeStock = false;
		}
	}

	/**
	 * Copies the main chart's visible range to the sub charts and pulls any selection back inside
	 * the range. For example, with range 20..59 and selection 70, the selection becomes 59.
	 */
	private void refreshChartRange()
	{
		TimeScale timeScale = chart_main.getTimeScale();
		for (int i = 0; i < statusChartSub.length; i++)
		{
			if (statusChartSub[i] != 0)
			{
				if (chartSub[i] != null)
				{
					chartSub[i].setTimeScale(timeScale);
				}
			}
		}
		// A selection of -1 means nothing is selected and is left alone.
		if (timeScale.select != -1)
		{
			if (timeScale.select < timeScale.indexStart)
			{
				setSelect(timeScale.indexStart);
			}
			else if (timeScale.select > timeScale.indexEnd)
			{
				setSelect(timeScale.indexEnd);
			}
		}
		if (candlestickFull != null)
		{
			candlestickFull.setRange(timeScale.indexStart, timeScale.indexEnd);
		}
		refreshValueBar();
		time_scale_drawable.invalidateSelf();
	}

	/**
	 * Sets each sub chart's zoom icon and visibility from its status. A status of 0 matches no
	 * case and leaves the chart untouched.
	 */
	private void refreshChartSubView()
	{
		for (int i = 0; i < chartSubButtonIds.length; i++)
		{
			if (chartSub[i] != null)
			{
				ImageView imageview = (ImageView) frame_tech_diagram.findViewById(chartSubZoomButtonIds[i]);
				switch (statusChartSub[i])
				{
					case STATUS_PREVIEW:
						imageview.setImageResource(R.drawable.slt_ico_mini);
						imageview.invalidate();
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
						break;
					case STATUS_EXPAND:
						imageview.setImageResource(R.drawable.slt_ico_extend);
						imageview.invalidate();
						chartSub[i].setVisibility(View.GONE);
						chartSub[i].requestLayout();
						break;
					case STATUS_FULL:
						imageview.setImageResource(R.drawable.slt_ico_shrink);
						imageview.invalidate();
						chartSub[i].setVisibility(View.VISIBLE);
						chartSub[i].requestLayout();
						break;
				}
			}
		}
	}

	private void saveSQLliteValuesByte(String key, byte value)
	{
		byte[] byte_value = new byte[1];
		byte_value[0] = value;
		DBUtility.saveData(activity, key, byte_value);
	}

	/**
	 * Sizes the lower chart panel. -1 asks for the default of half the usable height minus 10. The
	 * result is capped at half the usable height and kept at or above the fixed height of the sub
	 * panels.
	 */
	private void setChartDnHeight(int dnHeight)
	{
		Resources res = this.activity.getResources();
		TypedArray actionbarSizeTypedArray = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		float actionBarHeight = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		ViewGroup pnl_chart = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart);
		ViewGroup pnl_chart_dn = (ViewGroup) pnl_chart.findViewById(R.id.pnl_chart_dn);
		// Usable height is the screen height minus the action bar, the value from
		// PhoneUtility.getDpi and the status bar.
		int h = (int) UICalculator.getHeight(this.activity) - (int) actionBarHeight - (int) PhoneUtility.getDpi(this.activity) - UICalculator.getStatusBarHeight(this.activity);
		h /= 2;
		if (dnHeight == -1)
		{
			dnHeight = h - 10;
		}
		int hSub = 0;
		// In window state 2 the minimum height is 0, so the panel may shrink fully.
		if (mWindowState != 2)
		{
			hSub = res.getDimensionPixelSize(R.dimen.dmn_pnl_time_height);
			for (int i = 0; i < statusChartSub.length; i++)
			{
				if (statusChartSub[i] != 0)
				{
					hSub += res.getDimensionPixelSize(R.dimen.dmn_pnl_chart_sub_height);
				}
			}
			if (pnl_chart_full_visibility)
			{
				hSub += res.getDimensionPixelSize(R.dimen.dmn_pnl_chart_full_height);
			}
		}
		if (dnHeight > h)
		{
			dnHeight = h;
		}
		if (dnHeight < hSub)
		{
			dnHeight = hSub;
		}
		LinearLayout.LayoutParams params;
		// At the minimum height the sub charts get zero height and no weight. Otherwise they share
		// the extra space by weight.
		if (dnHeight == hSub)
		{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
		}
		else
		{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dnHeight, 1);
		}
		for (int i = 0; i < statusChartSub.length; i++)
		{
			if (chartSub[i] != null)
			{
				chartSub[i].setLayoutParams(params);
			}
		}
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dnHeight, 0);
		pnl_chart_dn.setLayoutParams(params);
		// Landscape and portrait heights are saved separately so each orientation restores its own
		// value.
		if (this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			mSetupInfo.setHeightDnH(dnHeight);
		}
		else
		{
			mSetupInfo.setHeightDnV(dnHeight);
		}
		mSetupInfo.saveView();
	}

	/**
	 * The frequency label is only shown in show mode 2 with window status 2, or in show mode 3
	 * with the "Simple" config and a main chart. Every other case blanks it.
	 */
	private void setMainChartFrequencyText(String chartFrequencyText)
	{
		if (CommonInfo.showMode == 2)
		{
			int windowStatus = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
			if (windowStatus != 2)
			{
				chartFrequencyText = "";
			}
		}
		else if(CommonInfo.showMode == 3)
		{
			if(chart_main == null)
			{
				chartFrequencyText = "";
			}
			else
			{
				if(!config.getBoolean("Simple"))
				{
					chartFrequencyText = "";
				}
			}
		}
		else
		{
			chartFrequencyText = "";
		}
		// The text is only pushed to a chart view in composite mode.
		if(tdisComposite)
		{
			if(chart_main != null)
			{
				if (CommonInfo.showMode == 3 && config.getBoolean("Simple"))
				{
					((ChartView) frame_tech_diagram_composite.findViewById(R.id.chart_main)).setChartFrequencyText(chartFrequencyText);
					((ChartView) frame_tech_diagram_composite.findViewById(R.id.chart_main)).invalidate();
				}
				else
				{
					((ChartView) frame_tech_diagram.findViewById(R.id.chart_main)).setChartFrequencyText(chartFrequencyText);
					((ChartView) frame_tech_diagram.findViewById(R.id.chart_main)).invalidate();
				}
			}
		}
	}

	/**
	 * The fraction setting is also pushed into the chart library's shared utility, so it affects
	 * other charts drawn afterwards. needChange is not used.
	 */
	private void setSTKItem(STKItem itemData, boolean needChange)
	{
		mItemData = itemData;
		isFraction = CommonUtility.isShowFraction(activity, itemData);
		com.drateto.finance.chart.Utility.setUtilityFraction(isFraction, itemData);
	}

	/**
	 * Applies a selection index to every chart. -1 clears it; any other index is clamped to
	 * 0..data.size()-1. Nothing happens in composite mode.
	 */
	private void setSelect(int index)
	{
		if (tdisComposite == false)
		{
			if (index == -1)
			{
				state_pnl_top = PNL_TOP_BLANK;
				frame_tech_diagram.findViewById(R.id.pnl_chart_ctrl).setVisibility(View.GONE);
			}
			else
			{
				// For example, with 100 bars an index of 130 becomes 99 and -5 becomes 0.
				index = Math.min(data.size() - 1, Math.max(0, index));
				state_pnl_top = PNL_TOP_VALUE_BAR;
			}
			chart_main.setSelect(index);
			chart_main_composite.setSelect(index);
			time_scale_drawable.invalidateSelf();
			for (int i = 0; i < chartSubIds.length; i++)
			{
				if (statusChartSub[i] != 0)
				{
					if (chartSub[i] != null)
					{
						chartSub[i].setSelect(index);
					}
				}
			}
			if (index != -1)
			{
				// Stock Container
				lst_stock_visibility = false;
				frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(View.GONE);

				selectLast = index;
				TimeScale timeScale = chart_main.getTimeScale();
				// If the selection is outside the visible window, the charts scroll by the
				// distance past the edge. For example, with window 20..59 and index 65 they move
				// by 6.
				int offset = 0;
				if (index < timeScale.indexStart)
				{
					offset = index - timeScale.indexStart;
				}
				else if (index > timeScale.indexEnd)
				{
					offset = index - timeScale.indexEnd;
				}
				if (offset != 0)
				{
					chart_main.moveBy(offset);
					chart_main_composite.moveBy(offset);
					for (int i = 0; i < statusChartSub.length; i++)
					{
						if (statusChartSub[i] != 0)
						{
							if (chartSub[i] != null)
							{
								chartSub[i].setTimeScale(timeScale);
							}
						}
					}
					if (candlestickFull != null)
					{
						candlestickFull.setRange(timeScale.indexStart, timeScale.indexEnd);
					}
				}
			}
			updatePanelData();
			refreshValueBar();
		}
	}

}
