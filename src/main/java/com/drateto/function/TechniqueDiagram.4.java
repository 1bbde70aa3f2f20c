package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SlidingView;

public class TechniqueDiagram extends SlidingActionBarFragment
	implements IObserver ,
	ChartView.ChartViewListener , View.OnClickListener, OnResultListener
{
	private TechSetupInfo mSetupInfo;

	private STKItem            mItemData;
	
	private FrequencyType       frequency_type;

	private DiskLruCache       mDiskLruCache;

	private boolean            lst_stock_visibility = false;
	
	private boolean						 tdisComposite = false;

	private RelativeLayout     frame_tech_diagram = null;
	
	private ChartView          chart_main = null;
	private ChartView          chart_main_composite = null;
	private int[] statusChartSub = {2, 0, 0};
	private ChartView[]        chartSub = {null, null, null};
	private DataTsCtrl[]       dataTsCtrlSub = {null, null, null};
	private boolean[]          dataTsSented = {false, false, false};
	private DataCtrl           dataCtrl = null;
	private ChartView          chart_full = null;

	private static TechFormula layerMain = null;
	
	private static TechFormula layerMainPoint = null;
	
	private static int         tickLength = 0;
	
	private static int         digit = 0;

	private TradeData data = null;
	
	private boolean isJustChangeStock = false;
	
	private int compositeTickSize = 300;
	
	private int fullTickSize = 1000;

	private boolean popbackFromLandscape = false;

	// buttons of the three sub charts
	int[] chartSubButtonIds = {R.id.btn_chart_sub1, R.id.btn_chart_sub2, R.id.btn_chart_sub3};
	
	private void loadStock()
	{
    	// Every sub chart has to be re-sent its data after a stock change, so the sent flags are
    	// cleared first.
    	for(int i=0; i<this.dataTsSented.length; ++i)
    		dataTsSented[i] = false;

    	// Nothing is loaded before the main chart exists.
    	if(chart_main == null)
    		return;
    	
		if(!delayHintInitialized)
			delayHint.switchDelayHint(CommonInfo.isDelayItem(mItemData));
		
		if(CommonInfo.showMode == 3 && preferences.getBoolean("Simple"))
		{
			chart_main_composite.onDataInit(null, true);
		}
		
		if(chart_full != null)
		{
			chart_full.onDataInit(null);
		}

		// Each load gets a fresh DataCtrl, so replies still pending for the previous stock go to
		// the old controller.
		dataCtrl = new DataCtrl();
		
		for(int i=0; i<chartSubButtonIds.length; ++i)
		{
			if(chartSub[i] == null)
                continue;

			chartSub[i].onDataInit(null);
			// Only sub charts with a non-zero status and an existing controller are rebuilt for
			// the new item, each with its own slot's setup.
			if(statusChartSub[i] != 0 && dataTsCtrlSub[i] != null)
			{
				dataTsCtrlSub[i].exit();
				
				TechSetupInfo.Info setupInfo = null;
				switch(i)
				{
					case 0:
						setupInfo = mSetupInfo.getInfo(mSetupInfo.chart_sub1); break;
					case 1:
						setupInfo = mSetupInfo.getInfo(mSetupInfo.chart_sub2); break;
					case 2:
						setupInfo = mSetupInfo.getInfo(mSetupInfo.chart_sub3); break;
				}
			
				dataTsCtrlSub[i] = new DataTsCtrl(mItemData, chartSub[i], setupInfo);
			}
		}

		TextView txt_header = (TextView)frame_tech_diagram.findViewById(R.id.txt_header);
        LinearLayout child = (LinearLayout) frame_tech_diagram.findViewById(R.id.pnl_name2);
        if(frame_tech_diagram != null)
            frame_tech_diagram.findViewById(R.id.pnl_header);

        // Uses the two-line name when name2 is present; otherwise a single header line is shown.
        if(txt_header != null && tdisComposite == false)
        {
            if(mItemData.name2 != null)
            {
                TextView child1 = (TextView)frame_tech_diagram.findViewById(R.id.txt_name2_1);
                TextView child2 = (TextView)frame_tech_diagram.findViewById(R.id.txt_name2_2);

                // set text
                child1.setText(mItemData.name2[0]);
                child2.setText(mItemData.name2[1]);

                // visibility
                txt_header.setVisibility(View.GONE);
                child.setVisibility(View.VISIBLE);
            }
            else
            {
                // markets 11, 12 and 13 show the code instead of the name
                if(mItemData.marketType == null) {
                    txt_header.setText(mItemData.name != null ? mItemData.name : mItemData.code);
                }
                else if(mItemData.marketType.equals("11")
                        || mItemData.marketType.equals("12")
                        || mItemData.marketType.equals("13") ) {
                    txt_header.setText(mItemData.code);
                }
                else {
                    txt_header.setText(mItemData.name);
                }
                // visibility
                txt_header.setVisibility(View.VISIBLE);
                child.setVisibility(View.GONE);
            }
        }
		
		slidingViewBackup = (SlidingView) frame_tech_diagram.findViewById(R.id.slidingTitle);

		// In show mode 3 with "Full" set, this view's title also becomes the active sliding view.
		if(CommonInfo.showMode == 3 && preferences.getBoolean("Full"))
		{
			slidingView = slidingViewBackup;
		}
		if(slidingViewBackup != null)
		{
			if(mItemData.name2 != null) {
				slidingViewBackup.setTextName(mItemData.name);
			}
			else
			{
				if(mItemData.marketType == null) {
					slidingViewBackup.setTextName(mItemData.name != null ? mItemData.name : mItemData.code);
				}
				else if(mItemData.marketType.equals("11")
						|| mItemData.marketType.equals("12")
						|| mItemData.marketType.equals("13") ) {
					slidingViewBackup.setTextName(mItemData.code);
				}
				else {
					slidingViewBackup.setTextName(mItemData.name);
				}
			}

			// Sliding stays as it was during a stock switch. Otherwise it is enabled only when the
			// list has more than one item.
			if(!isJustChangeStock)
			{
				slidingViewBackup.setEnableSliding(stkItemList.size()>1);
			}

			slidingViewBackup.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {
				@Override
				public void clickName(boolean show) {
					// In full composite mode, the popup selection follows the position stored in
					// the composite data.
					if(CommonInfo.showMode == 3 && preferences.getBoolean("Full"))
					{
						Bundle data = com.drateto.function.util.Utility.getCompositeData();
						int mPagePosition = data.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
						itemPosition = mPagePosition;
						popupAdapter.notifyDataSetChanged();
					}
					if(show)
					{
						switch (CommonInfo.showMode) {
						case 0:
						case 1:
						case 2:
						case 3:
							// The popup sits over the right third of the screen width.
							itemPopupWindow.setHorizontalOffset((int)(UICalculator.getWidth(activity)*2.0f/3.0f));
							itemPopupWindow.setWidth((int)(UICalculator.getWidth(activity)/3));
							itemPopupWindow.setAnchorView(slidingViewBackup);
							itemPopupWindow.show();
							itemPopupWindow.getListView().setSelection(itemPosition);
							itemPopupWindow.getListView().setPadding((int)UICalculator.getRatioWidth(activity, 5), 0, (int)UICalculator.getRatioWidth(activity, 5), 0);
							itemPopupWindow.getListView().setDivider(new ColorDrawable(0xFF000000));
							itemPopupWindow.getListView().setDividerHeight((int)UICalculator.getRatioWidth(activity, 1));
							itemPopupWindow.getListView().setCacheColorHint(0);
							break;
						}
					}
					else
					{
						switch (CommonInfo.showMode) {
						case 0:
						case 1:
						case 2:
						case 3:
							itemPopupWindow.dismiss();
							break;
						}
					}
				}

				@Override
				public void onNextItem() {
					isJustChangeStock = true;

					// In show mode 3, stepping to another item is passed to the parent fragment as
					// request 105 (next) or 106 (previous). The other modes step locally.
					switch (CommonInfo.showMode) {
					case 2:
						nextItem();
						break;
					case 3:
						getParentFragment().onActivityResult(105, 0, null);
						break;
					case 1:
						nextItem();
						break;
					case 0:
						nextItem();
						break;
					}
				}

				@Override
				public void onPreviousItem() {
					isJustChangeStock = true;
					switch (CommonInfo.showMode) {
					case 2:
						previousItem();
						break;
					case 3:
						getParentFragment().onActivityResult(106, 0, null);
						break;
					case 1:
						previousItem();
						break;
					case 0:
						previousItem();
						break;
					}
				}

			});
			if(itemPopupWindow != null)
			{
				// Closing the popup by any means also switches the title view.
				itemPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if(slidingViewBackup != null)
						{
							slidingViewBackup.switchSlidingView();
						}
					}
				});
			}
		}
		
		if(!tdisComposite)
		{
			frame_tech_diagram.findViewById(R.id.pnl_stock).setVisibility(
					lst_stock_visibility ? View.VISIBLE : View.GONE);
			if(frame_tech_diagram.findViewById(R.id.pnl_header) != null)
				frame_tech_diagram.findViewById(R.id.pnl_header).setSelected(lst_stock_visibility);
		}
		// On a missing item or an item carrying an error, the chart data is cleared and the error
		// panel replaces the chart. No query is sent.
		if(mItemData == null || mItemData.error != null)	// error
		{
			data = null;
			TextView error = (TextView)frame_tech_diagram.findViewById(R.id.txt_error);
			if(this.mItemData!=null)
				UICalculator.setAutoText(error, mItemData.error+ "(\u6280\u8853\u7dda\u5716)", (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity,16), Color.WHITE);
			else UICalculator.setAutoText(error, "error(\u6280\u8853\u7dda\u5716)", (int)UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity,16), Color.WHITE);
			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.GONE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.VISIBLE);
		}
		else
		{
			this.dataCtrl.query();
			
			frame_tech_diagram.findViewById(R.id.pnl_chart).setVisibility(View.VISIBLE);
			frame_tech_diagram.findViewById(R.id.pnl_error).setVisibility(View.GONE);
		}
		
		// The stock-switch flag lasts only for one load.
		if(isJustChangeStock)
		{
			isJustChangeStock = false;
		}
	}
	
	// Merges the new records into the cached ones, keeping at most the tick limit,
	// or drops the cache when it no longer fits.
	private void mergeCache(String _cacheKey, String[] _recodes)
	{
		byte[] bt = DiskCacheUtility.loadDataFromCache(mDiskLruCache, getCachePath());
		// Without a cached entry there is nothing to merge.
		if(bt == null) return;
		
		// Records are separated by char 3 and fields by char 2. Each field has the form key=value.
		String field = String.valueOf((char) 2), symbol = String.valueOf((char) 3);
		
		String string = com.drateto.function.util.Utility.readString(CommonUtility.copyByteArray(bt));
		if(string.length() > 0)
		{
			String[] symbols = string.split(symbol); 
			String date = null;
			int cacheLeng = 0;
			
			// Returns early, keeping the entry as it is, when the cached stock code ("S") or cycle
			// symbol ("T") differs from the current item and frequency.
			for(int n = 0; n < symbols.length; ++n)
			{
				String[] fields = symbols[n].split(field);
				for(int m = 0; m < fields.length; ++m)
				{
					String[] contents = fields[m].split("=");
					if(contents[0].equalsIgnoreCase("S") && contents.length > 1)
					{
						String data = contents[1];
						if(!mItemData.code.equals(data))
							return;
					}
					else if(contents[0].equalsIgnoreCase("T") && contents.length > 1)
					{
						String type = contents[1];
						if(!frequency_type.symbol.equals(type))
						{
							return;
						}
					}
					else if(contents[0].equalsIgnoreCase("C") && contents.length > 1)
					{
						cacheLeng = Integer.parseInt(contents[1]);
					}
					else if(contents[0].equalsIgnoreCase("D") && contents.length > 1)
					{
						date = contents[1];
					}
				}
			}
			
			int num = 0;
			String recodeDate = null;
			
			// Keeps the last "C=" count among the new records, but stops at the first "D=" field
			// of each record.
			for(int i = 0; i < _recodes.length; ++i)
			{
				String[] fields = _recodes[i].split(field);
				for(int m = 0; m < fields.length; ++m)
				{
					String[] contents = fields[m].split("=");
					if(contents[0].equalsIgnoreCase("C") && contents.length > 1)
					{
						num = Integer.parseInt(contents[1]);
					}
					else if(contents[0].equalsIgnoreCase("D") && contents.length > 1)
					{
						recodeDate = contents[1];
						break;
					}
				}
			}
			
			// Takes the first comma field of the last cached row as its time stamp. That row must
			// match the first row of the new batch.
			String id = date.substring(date.lastIndexOf("\n")+1, date.length());
			String[] elements = id.split(",");
			id = elements[0];
			
			// When the last cached row and the first new row have different time stamps, the cache
			// is not merged, so the entry is deleted.
			if(!id.equals(recodeDate.substring(0, recodeDate.indexOf(","))) )
			{
				DiskCacheUtility.deleteDataFromCache(mDiskLruCache, _cacheKey);
				DiskCacheUtility.flush(mDiskLruCache);
				
				return;
			}
			
			int gotta_size;
			
			if(tdisComposite)
			{
				gotta_size = compositeTickSize;
			}
			else
			{
				gotta_size = fullTickSize;
			}
			// Rewrites the cache only when cached plus new records would pass the limit and the
			// new batch alone fits; in every other case the entry is deleted. With a limit of 300,
			// 295 cached and 10 new give 305, so the oldest rows are dropped; 295 cached and 5 new
			// give exactly 300, which is not over the limit, so the entry is deleted.
			if(cacheLeng + num > gotta_size && num < gotta_size)
			{
				String[] dates = string.split("D=");
				int lastIndex = 0;
				// Skips past num-1 newline-terminated rows at the head of the "D=" block, so the
				// oldest rows are dropped and room is made for the new batch.
				for(int e=0; e<num-1; ++e)
				{
					lastIndex = dates[1].indexOf("\n", lastIndex);
					++lastIndex;
				}
				String dataString = dates[0]+"D="+dates[1].substring(lastIndex, dates[1].length());
								
				// Cuts the text at the first occurrence of the last cached time stamp, then
				// appends the new rows. That row therefore comes from the new batch instead of the
				// cache.
				dates = dataString.split(id);
				dataString = dates[0]+recodeDate;
				
				dataString.trim();
								
				DiskCacheUtility.saveDataToCache(mDiskLruCache, _cacheKey, com.drateto.function.util.Utility.readBytes(dataString));
				DiskCacheUtility.flush(mDiskLruCache);
			}
			else
			{
				DiskCacheUtility.deleteDataFromCache(mDiskLruCache, _cacheKey);
				DiskCacheUtility.flush(mDiskLruCache);
			}		
		}	
	}

	private void parseChart2Cache(String _cachePath, FrequencyType _frequenceType, TradeData _data, byte[] _bt)
	{
		String field = String.valueOf((char) 2), symbol = String.valueOf((char) 3);
		
		
		String string = com.drateto.function.util.Utility.readString(CommonUtility.copyByteArray(_bt));
		if(string.length() > 0)
		{
			String symbols[] = string.split(symbol);
			for(int n = 0; n < symbols.length; ++n)
			{
				String fields[] = symbols[n].split(field);
				for(int m = 0; m < fields.length; ++m)
				{
					String contents[] = fields[m].split("=");
					if(contents[0].equalsIgnoreCase("S"))
					{
						String data = contents[1];
					}
					else if(contents[0].equalsIgnoreCase("T"))
					{
						// the cycle type is not read here
					}
					else if(contents[0].equalsIgnoreCase("C"))
					{
						String count = contents[1];
					}
					else if(contents[0].equalsIgnoreCase("D") && contents.length > 1)
					{
						// Each line of the "D=" block is one bar, laid out as
						// time,open,high,low,close,volume.
						String lines[] = contents[1].split("\n");
						
						boolean didParse = false;
						// Items whose specialTag holds "I_E3" have prices converted from fraction
						// format. All other items go through the market price formatter.
						if(mItemData.specialTag != null)
							if(mItemData.specialTag.containsKey("I_E3"))
								didParse = true;
						
						// tickLength holds the bar count of the last parsed block and is shared by
						// all instances.
						tickLength = lines.length;
						for(int i=0; i<lines.length; ++i)
						{
							String values[] = lines[i].split(",");
							float _open, _high, _low, _close;
							
							long _time_l;
							long _vol_l;
							
							
							if(didParse)
							{
							_time_l = Long.parseLong(values[0]);
							_open = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[1]));
							_high = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[2]));
							_low = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[3]));
							_close = Float.parseFloat(
								STKItemUtility.convertFractionFormat
								(mItemData.specialTag, values[4]));
							}

							else
							{
								_time_l = Long.parseLong(FinanceFormat.formatPrice(mItemData.marketType, values[0]));
								_open = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[1]));
								_high = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[2]));
								_low = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[3]));
								_close = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, values[4]));
							}
							// A volume written with a decimal point is parsed as a float and
							// truncated, so "12.7" gives 12.
							if(values[5].indexOf(".")>-1)
							{
								float f = Float.parseFloat(values[5]);
								_vol_l = (long) f;
							}
							else
							{
								_vol_l = Long.parseLong(values[5]);
							}
							// TradeData.add takes open, close, high, low in that order, which
							// differs from the order of the source fields.
							_data.add(_time_l, _open, _close, _high, _low, _vol_l);
						}
						
						// The digit count is computed after all bars are added. Both main layers
						// then get the same value.
						_data.setDigitShown
								(digit = calculateDigit());
						
						layerMainPoint.setDigitShown(digit);
						layerMain.setDigitShown(digit);
						
						_data.type = mItemData.type;
					}
				}
			}
		}
	}
	
	private void popBackToComposite() {
		mSetupInfo.saveView();
		// A landscape screen is first turned to portrait and the flag is set. The pop back is not
		// done in this call.
		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			popbackFromLandscape = true;
		}
		else {
			sendPopbackTarget();
			// Show mode 1 in new-one mode and show mode 2 pop the back stack; mode 3 with "Full"
			// asks the parent through request 104.
			if(CommonInfo.showMode == 1
				&& CommonInfo.isNewOneMode)
			{
				getFragmentManager().popBackStack();
			}
			else
				switch (CommonInfo.showMode) {
				case 2:
					getFragmentManager().popBackStack();
					break;
				case 3:
					if(preferences.getBoolean("Full"))
					{
						getParentFragment().onActivityResult(104, 0, null);
					}
					break;
				}
		}
	}
}
