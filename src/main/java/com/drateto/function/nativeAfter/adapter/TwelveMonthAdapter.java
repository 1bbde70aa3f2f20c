/*
 * Builds a twelve-row table of monthly figures for a list view. setAutoContent turns a list of
 * yearly income records into one row per month, from December down to January, with one column per
 * year, and hands the rows to setContent, which also fixes the text sizes. getView fills each
 * reused row with the month label and four top/bottom text pairs: the first three columns are the
 * first three years, and the fourth column's year is picked by setTitle4Index. Tapping a row
 * stores its position in selectIndex, reports it to the listener and redraws the list. Until
 * content is set, getCount reports zero rows.
 */
package com.drateto.function.nativeAfter.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;
import com.drateto.variable.object.nativeafter.NativeTwelveMonthItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.NativeAfterBaseChartView;

import java.util.ArrayList;

public class TwelveMonthAdapter extends BaseAdapter
{
	private Activity activity;
	/**
	 * Rows in display order, index 0 being December; null until setContent runs, which getCount
	 * treats as an empty list.
	 */
	private ArrayList<NativeTwelveMonthItem> allMonthValue;
	private int text_size, sub_text_size;  //12個月、內容和年調幅字體
	private final int textColor = -1973791, subTextColor = -6050126, BGColor = -15657962, SelColor = -14142665, BrickColor = -15262946;  //月字體顏色、下方內容字體顏色
	private OnItemClickInterface mOnItemClickInterface;

	private String[] yearList;
	/**
	 * Position of the highlighted row; -1 matches no position, so no row is highlighted until a
	 * tap or setSelectIndex.
	 */
	private int selectIndex = -1;
	/**
	 * Index into each row's item arrays that feeds the fourth column; it starts at 3, the fourth
	 * year.
	 */
	private int item4Index = 3;
	private int colume_width;  //三個部份每個欄位的寬度
	private boolean isShowPercent = false;

	public TwelveMonthAdapter(Activity context, NativeAfterBaseChartView chartView)
	{
		this.activity = context;
	}

	@Override
	public int getCount() 
	{
		// Once content is set there are always twelve rows, one per month, however many years have
		// data.
		if( allMonthValue == null )
			return 0;
		else
			return 12;
	}

	@Override
	public Object getItem(int position) 
	{
		return allMonthValue.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the row's nine text views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class TwelveMonthViewHolder{
		TextView monthView;
		TextView item1TopView;
		TextView item1BottomView;
		TextView item2TopView;
		TextView item2BottomView;
		TextView item3TopView;
		TextView item3BottomView;
		TextView item4TopView;
		TextView item4BottomView;
	}
	
	@Override
	public View getView(final int position, View converView, ViewGroup parent) 
	{
		TwelveMonthViewHolder holder;
		// A row is inflated only when the list has none to recycle; a recycled row already carries
		// its holder in the tag.
		if(converView == null){
			holder = new TwelveMonthViewHolder();
			converView = activity.getLayoutInflater().inflate(R.layout.native_after_twelve_month_item, parent, false);
			holder.monthView = (TextView) converView.findViewById(R.id.item_month);
			holder.item1TopView = (TextView) converView.findViewById(R.id.item_1_top);
			holder.item2TopView = (TextView) converView.findViewById(R.id.item_2_top);
			holder.item3TopView = (TextView) converView.findViewById(R.id.item_3_top);
			holder.item4TopView = (TextView) converView.findViewById(R.id.item_4_top);
			
			holder.item1BottomView = (TextView) converView.findViewById(R.id.item_1_bottom);
			holder.item2BottomView = (TextView) converView.findViewById(R.id.item_2_bottom);
			holder.item3BottomView = (TextView) converView.findViewById(R.id.item_3_bottom);
			holder.item4BottomView = (TextView) converView.findViewById(R.id.item_4_bottom);
			
			// Row height comes from UICalculator.getRatioWidth for 40 instead of from the layout
			// file.
			converView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
			converView.setTag(holder);
		}
		else
			holder = (TwelveMonthViewHolder) converView.getTag();
		
		// The background is set on every bind because a recycled row may still show the colour of
		// the position it held before.
		if( selectIndex ==  position)
			converView.setBackgroundColor(SelColor);
		else
			converView.setBackgroundColor(BGColor);
		
		// A view not yet laid out reports width 0, so the text is fitted to a fallback width: one
		// seventh of UICalculator.getWidth for the month and one fifth for each value cell. With a
		// width of 1080, these are 154 and 216.
		UICalculator.setAutoText(holder.monthView, ((NativeTwelveMonthItem)getItem(position)).month,(
				(holder.monthView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/7 : holder.monthView.getWidth()), 
				text_size, textColor);
		
		//1~3
		UICalculator.setAutoText(holder.item1TopView, ((NativeTwelveMonthItem)getItem(position)).getItem1(0),( 
				(holder.item1TopView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item1TopView.getWidth()),
				text_size, textColor);
		// Each column shows the item1 value on top in the larger size and the matching item2 rate
		// text below in the smaller size and colour.
		UICalculator.setAutoText(holder.item1BottomView, ((NativeTwelveMonthItem)getItem(position)).getItem2(0),(
				(holder.item1BottomView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item1BottomView.getWidth()),
				sub_text_size, subTextColor);
		
		UICalculator.setAutoText(holder.item2TopView, ((NativeTwelveMonthItem)getItem(position)).getItem1(1),(
				(holder.item2TopView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item2TopView.getWidth()),
				text_size, textColor);
		UICalculator.setAutoText(holder.item2BottomView, ((NativeTwelveMonthItem)getItem(position)).getItem2(1),(
				(holder.item2BottomView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item2BottomView.getWidth()),
				sub_text_size, subTextColor);
		
		UICalculator.setAutoText(holder.item3TopView, ((NativeTwelveMonthItem)getItem(position)).getItem1(2),(
				(holder.item3TopView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item3TopView.getWidth()),
				text_size, textColor);
		UICalculator.setAutoText(holder.item3BottomView, ((NativeTwelveMonthItem)getItem(position)).getItem2(2),(
				(holder.item3BottomView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item3BottomView.getWidth()),
				sub_text_size, subTextColor);
		
		// The fourth column reads item4Index instead of a fixed index, so it shows whichever year
		// setTitle4Index chose.
		UICalculator.setAutoText(holder.item4TopView, ((NativeTwelveMonthItem)getItem(position)).getItem1(item4Index),(
				(holder.item4TopView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item4TopView.getWidth()),
				text_size, textColor);
		UICalculator.setAutoText(holder.item4BottomView, ((NativeTwelveMonthItem)getItem(position)).getItem2(item4Index),(
				(holder.item4BottomView.getWidth() == 0) ? (int)UICalculator.getWidth(activity)/5 : holder.item4BottomView.getWidth()),
				sub_text_size, subTextColor);
		
		// A new listener is attached on each bind so that the captured position matches the row's
		// current position after recycling.
		converView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Paints the tapped row at once. notifyDataSetChanged then rebinds the visible
				// rows, which returns the previously selected row to the normal background.
				paramView.setBackgroundColor(SelColor);
				selectIndex = position;
				if( mOnItemClickInterface != null ){
					mOnItemClickInterface.onItemClick(selectIndex);
				}
				notifyDataSetChanged();
			}
		});
		
		return converView;
	}
	
	/**
	 * 拿取第一欄年度標籤
	 * @return String array of yearList
	 */
	public String[] getYearList() {
		return yearList;
	}

	/**
	 * Month labels in display order, December first, parallel by index to monthNumbers.
	 */
	String[] monthLabels = new String[]{"12月", "11月", "10月", "9月",
			"8月", "7月", "6月", "5月", "4月", "3月", "2月", "1月"};

	/**
	 * Two-digit suffixes matched against the end of each record's date; index i here is row i of
	 * the table.
	 */
	String[] monthNumbers = new String[]{"12", "11", "10", "09", "08", "07",
			"06", "05", "04", "03", "02", "01"};

	/**
	 * Each incomeList entry is one year. Type 0 fills income with year_add_rate, and type 1 fills
	 * total_income with total_year_add_rate. Rates are wrapped as "(rate%)".
	 */
	public void setAutoContent( ArrayList<NativeMISMonthIncome> incomeList, int type )
	{
		ArrayList<NativeTwelveMonthItem> TwelveMonthList = new ArrayList<NativeTwelveMonthItem>();

		for (int i = 0; i < 12; i++) {
			NativeTwelveMonthItem item = new NativeTwelveMonthItem();
			item.month = monthLabels[i];
			// Column arrays are sized to the number of years but never fewer than 4: 2 years give
			// length 4, and 6 years give length 6.
			item.item1 = new String[(incomeList.size() > 3) ? incomeList.size() : 4];
			item.item2 = new String[(incomeList.size() > 3) ? incomeList.size() : 4];
			yearList = new String[(incomeList.size() > 3) ? incomeList.size() : 4];
			TwelveMonthList.add(item);
		}

		for (int i = 0; i < monthNumbers.length; i++) {
			String month = monthNumbers[i];

			for (int j = 0; j < incomeList.size(); j++) {
				NativeMISMonthIncome year = incomeList.get(j);
				// The year label is the first four characters of the year's first item date, so
				// each year needs at least one item.
				yearList[j] = incomeList.get(j).items.get(0).date.substring(0, 4);
				boolean exist = false;
				for (int k = 0; k < year.items.size(); k++) {
					String date = year.items.get(k).date;
					// A date matches when it ends with the month suffix, so a date ending in "03"
					// fills the March row; the break keeps the first match.
					if (null != date && date.endsWith(month)) {//當月月份有資料
						exist = true;
						if (type == 0){
							TwelveMonthList.get(i).item1[j] = year.items.get(k).income;
							TwelveMonthList.get(i).item2[j] = "(" + year.items.get(k).year_add_rate + "%)";
						}else if (type == 1) {
							TwelveMonthList.get(i).item1[j] = year.items.get(k).total_income;
							TwelveMonthList.get(i).item2[j] = "(" + year.items.get(k).total_year_add_rate + "%)";
						}
						break;
					}
				}
				// A month with no record in that year shows "--" in both cells.
				if (!exist) {//當月月份沒有資料
					TwelveMonthList.get(i).item1[j] = "--";
					TwelveMonthList.get(i).item2[j] = "--";
				}
			}
		}

		// With fewer than four years, the padding columns show "--" and are labelled by counting
		// back from the first year. With a single year 2024, indexes 1 to 3 become 2023, 2022 and
		// 2021. This reads incomeList.get(0), so at least one year is needed.
		if (incomeList.size() < 4) {
			boolean first = true;
			int baseYear = 0;
			for (int j = incomeList.size(); j < 4; j++) {
				if (first) {
					baseYear = Integer.parseInt(incomeList.get(0).items.get(0).date.substring(0, 4));
					first = false;
				}
				yearList[j] = String.valueOf(baseYear - j);
				for (int i = 0; i < monthNumbers.length; i++) {
					TwelveMonthList.get(i).item1[j] = "--";
					TwelveMonthList.get(i).item2[j] = "--";
				}
			}
		}
		setContent(TwelveMonthList);
	}

	/**
	 * Replaces the rows and recomputes the text sizes from the activity. It does not call
	 * notifyDataSetChanged, so redrawing is left to the caller.
	 */
	public void setContent( ArrayList<NativeTwelveMonthItem> TwelveMonthList )
	{
		this.allMonthValue = TwelveMonthList;
		text_size = (int)UICalculator.getRatioWidth(activity, 15);
		sub_text_size = (int)UICalculator.getRatioWidth(activity, 12);
		colume_width = (int)(UICalculator.getWidth(activity)/3) ;
	}
	
	/**
	 * Sets the highlighted row without redrawing or calling the click listener.
	 */
	public void setSelectIndex(int index){
		selectIndex = index;
	}


	/**
	 * The index must stay below the item array length, which is at least 4.
	 */
	public void setTitle4Index(int pos ){
		item4Index = pos;
	}


	public void setmOnItemClickInterface(OnItemClickInterface mOnItemClickInterface) {
		this.mOnItemClickInterface = mOnItemClickInterface;
	}
	/**
	 * Receives the tapped row position, from 0 for December to 11 for January.
	 */
	public interface OnItemClickInterface{
		public void onItemClick(int index);
	}

}
