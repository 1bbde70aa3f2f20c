/*
 * List adapter for rows of season-labelled values, each row a date cell plus up to six content
 * cells. setContent, or setAutoContent, which first converts profit-loss items, stores the full
 * list and splits it into four quarter lists by the first character of each date. setSeasonIndex
 * then picks the list that getCount and getItem read (0 whole list, 1–4 one quarter). getView
 * stripes the cells, highlights the row whose item index equals selectIndex, and fills the cells,
 * optionally adding a percent sign. A tapped row records its index, reports it through
 * OnItemClickInterface and redraws the list.
 */
package com.drateto.function.nativeAfter.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.object.nativeafter.NativeFourSeasonItem;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.NativeAfterBaseChartView;

import java.util.ArrayList;
import java.util.Arrays;

public class FourSeasonAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<NativeFourSeasonItem> allSeasonValue;

	private ArrayList<NativeFourSeasonItem> Q1SeasonValue;
	private ArrayList<NativeFourSeasonItem> Q2SeasonValue;
	private ArrayList<NativeFourSeasonItem> Q3SeasonValue;
	private ArrayList<NativeFourSeasonItem> Q4SeasonValue;

	private int colume_width;
	private int text_size;

	private final int textColor = 0xFFE1E1E1;
	private final int BGColor = 0xFF111416;
	private final int SelColor = 0xFF283337;
	private final int BrickColor = 0xFF171B1E;

	private boolean isShowPercent = false;

	/**
	 * Holds the cell ids for a row. A row's cell count comes from its item's content length and is
	 * bounded by these six ids.
	 */
	private int[] idList = new int[] { R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5 };
	/**
	 * 0 shows the whole list, 1–4 show one quarter, and any other value falls back to the whole
	 * list.
	 */
	private int displaySeasonIndex = 0;
	/**
	 * -1 highlights nothing. Indices from setAutoContent start at 0.
	 */
	private int selectIndex = -1;
	private OnItemClickInterface mOnItemClickInterface;

	public FourSeasonAdapter(Activity activity, NativeAfterBaseChartView chartView) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null or empty full list gives 0 under any filter. setContent always creates the
		// quarter lists, so a non-null full list means they exist too.
		if (allSeasonValue == null || allSeasonValue.size() == 0) {
			return 0;
		} else {
			if (displaySeasonIndex == 0) {
				return allSeasonValue.size();
			} else if (displaySeasonIndex == 1) {
				return Q1SeasonValue.size();
			} else if (displaySeasonIndex == 2) {
				return Q2SeasonValue.size();
			} else if (displaySeasonIndex == 3) {
				return Q3SeasonValue.size();
			} else if (displaySeasonIndex == 4) {
				return Q4SeasonValue.size();
			} else {
				return allSeasonValue.size();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		if (displaySeasonIndex == 0) {
			return allSeasonValue.get(position);
		} else if (displaySeasonIndex == 1) {
			return Q1SeasonValue.get(position);
		} else if (displaySeasonIndex == 2) {
			return Q2SeasonValue.get(position);
		} else if (displaySeasonIndex == 3) {
			return Q3SeasonValue.get(position);
		} else if (displaySeasonIndex == 4) {
			return Q4SeasonValue.get(position);
		} else {
			return allSeasonValue.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row is built only when there is no recycled view. Its cell count is fixed from the
		// item at this position, and recycled rows keep that count, so all items are expected to
		// share a content length.
		if (convertView == null) {

			// 這邊傳入的layout大小要記得對上columns

			convertView = activity.getLayoutInflater().inflate(R.layout.native_after_four_season_item, parent, false);

			AbsListView.LayoutParams holderLayout = (AbsListView.LayoutParams) convertView.getLayoutParams();

			final FourSeasonViewHolder holder = new FourSeasonViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.item_season);

			if (holder.contentViews == null)
				holder.contentViews = new TextView[((NativeFourSeasonItem) getItem(position)).content.length];

			for (int i = 0; i < holder.contentViews.length; i++) {
				holder.contentViews[i] = (TextView) convertView.findViewById(idList[i]);
				holder.contentViews[i].setVisibility(View.VISIBLE);

			}

			// 部分版面的顏色處理
			if (holder.contentViews.length >= 5)
				for (int i = 0; i < holder.contentViews.length; i++) {
					if (i % 2 == 0)
						holder.contentViews[i].setBackgroundColor(BrickColor);
					else
						holder.contentViews[i].setBackgroundColor(BGColor);
				}

			// Row height is 32 ratio units scaled to the screen width.
			holderLayout.height = (int) UICalculator.getRatioWidth(activity, 32);

			convertView.setTag(holder);
		}

		FourSeasonViewHolder holder = (FourSeasonViewHolder) convertView.getTag();

		// 選中覆蓋顏色
		if (selectIndex == ((NativeFourSeasonItem) getItem(position)).index) {
			convertView.setBackgroundColor(SelColor);
			for (int i = 0; i < holder.contentViews.length; i++)
				holder.contentViews[i].setBackgroundColor(SelColor);
		} else {
			convertView.setBackgroundColor(BGColor);
			// Recycled rows may still carry the highlight, so unselected rows get their normal
			// shading back.
			if (holder.contentViews.length >= 5) {
				for (int i = 0; i < holder.contentViews.length; i++) {
					if (i % 2 == 0)
						holder.contentViews[i].setBackgroundColor(BrickColor);
					else
						holder.contentViews[i].setBackgroundColor(BGColor);
				}
			} else {
				for (int i = 0; i < holder.contentViews.length; i++)
					holder.contentViews[i].setBackgroundColor(BGColor);
			}
		}
		// 季
		holder.dateView.setText(((NativeFourSeasonItem) getItem(position)).date);
		holder.dateView.setTextColor(textColor);
		holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

		String[] pls = ((NativeFourSeasonItem) getItem(position)).content;

		if (pls != null) {
			for (int i = 0; i < holder.contentViews.length; i++) {
				// 避免越界
				try {
					// Content shorter than the cell count throws IndexOutOfBoundsException. This
					// is caught per cell, and that cell is cleared.
					String content = isShowPercent ? pls[i] + "%" : pls[i];
					// 文字格式化
					UICalculator.getAutoText(
							holder.contentViews[i],
							content,
							(holder.contentViews[i].getWidth() == 0 ? (int) UICalculator.getWidth(activity) * 13 / 15 / holder.contentViews.length : holder.contentViews[i].getWidth())
									- UICalculator.getRatioWidthInt(activity, 5), text_size, textColor);
				} catch (IndexOutOfBoundsException e) {
					holder.contentViews[i].setText("");
					e.printStackTrace();
				}
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped view is coloured at once; notifyDataSetChanged then redraws every row
				// against the new selectIndex.
				v.setBackgroundColor(SelColor);
				selectIndex = ((NativeFourSeasonItem) getItem(position)).index;
				if (mOnItemClickInterface != null)
					mOnItemClickInterface.onItemClick(selectIndex);

				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public void setAutoContent(ArrayList<NativeProfitLossItem> values) {
		setAutoContent(values, false);
	}

	public void setContent(ArrayList<NativeFourSeasonItem> values) {
		setContent(values, false);
	}

	public void setSeasonIndex(int index) {
		displaySeasonIndex = index;
		// The toast shows only once content has been set and the chosen quarter has no rows.
		if (allSeasonValue != null && getCount() == 0)
			ToastUtility.showMessage(activity, "此商品無此季度資料");
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public void setmOnItemClickInterface(OnItemClickInterface mOnItemClickInterface) {
		this.mOnItemClickInterface = mOnItemClickInterface;
	}

	/**
	 * Each profit-loss item becomes one row: index is its position, date is its quarter, and
	 * content is a copy of its data array.
	 */
	public void setAutoContent(ArrayList<NativeProfitLossItem> values, boolean isShowPercent) {
		ArrayList<NativeFourSeasonItem> newValues = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			NativeFourSeasonItem temp = new NativeFourSeasonItem();
			temp.index = i;
			temp.date = values.get(i).quarter;
			temp.content = Arrays.copyOfRange(values.get(i).data, 0, values.get(i).data.length);

			newValues.add(temp);

		}
		setContent(newValues, isShowPercent);
	}

	public void setContent(ArrayList<NativeFourSeasonItem> values, boolean isShowPercent) {
		allSeasonValue = values;
		this.isShowPercent = isShowPercent;

		Q1SeasonValue = new ArrayList<NativeFourSeasonItem>();
		Q2SeasonValue = new ArrayList<NativeFourSeasonItem>();
		Q3SeasonValue = new ArrayList<NativeFourSeasonItem>();
		Q4SeasonValue = new ArrayList<NativeFourSeasonItem>();

		if (allSeasonValue != null && allSeasonValue.size() > 0) {
			for (int i = 0; i < allSeasonValue.size(); i++) {
				// A date starting with "1" to "4" also goes into that quarter's list, so "2…"
				// lands in Q2. Null dates and other leading characters stay only in the full list.
				if (allSeasonValue.get(i).date != null && allSeasonValue.get(i).date.startsWith("1")) {
					Q1SeasonValue.add(allSeasonValue.get(i));
				} else if (allSeasonValue.get(i).date != null && allSeasonValue.get(i).date.startsWith("2")) {
					Q2SeasonValue.add(allSeasonValue.get(i));
				} else if (allSeasonValue.get(i).date != null && allSeasonValue.get(i).date.startsWith("3")) {
					Q3SeasonValue.add(allSeasonValue.get(i));
				} else if (allSeasonValue.get(i).date != null && allSeasonValue.get(i).date.startsWith("4")) {
					Q4SeasonValue.add(allSeasonValue.get(i));
				}
			}
		}

		// Text size and column width are recomputed on each content set.
		text_size = (int) UICalculator.getRatioWidth(activity, 14);
		colume_width = (int) (UICalculator.getWidth(activity) / 3f);

	}

	private class FourSeasonViewHolder {
		TextView dateView;
		TextView[] contentViews;
	}

	/**
	 * Receives the tapped row's item index, not its list position.
	 */
	public interface OnItemClickInterface {
		public void onItemClick(int selectIndex);
	}

}
