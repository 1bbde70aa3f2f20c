/*
 * Supplies the data columns of warrant result rows to an expandable list as groups with no
 * children. Each group is drawn by a StockWarrantRow that is kept as the view's tag and refilled
 * for the item at that position. setData supplies the list, setColumnSetting supplies the column
 * layout, and setOnProductClick supplies the row click listener.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.drateto.widget.object.StockWarrantList;

import java.util.ArrayList;
import java.util.List;

public class WarrantResultDataAdapter extends BaseExpandableListAdapter{
	private StockWarrantList list;
	private Context context;
	private List<int[]> columnSetting;
	private StockWarrantRow.OnProductClickListener listener;
	private int columnWidth;

	public WarrantResultDataAdapter(Context context, int columnWidth)
	{
		this.context = context;
		this.columnWidth = columnWidth;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) 
	{
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// No group ever has children, so the child methods return placeholders.
		return 0;
	}

	@Override
	public Object getGroup(int position) 
	{
		// Needs setData first; getGroup and getGroupCount read list directly.
		return list.get(position);
	}

	@Override
	public int getGroupCount() 
	{
		return list.getSize();
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return 0;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView,
			ViewGroup parent) 
	{
		// Guards a missing list or a stale position by returning convertView unchanged.
		if(list == null || list.getSize() <= position)
			return convertView;

		View view = convertView;
		StockWarrantRow row;
		if(convertView == null) 
		{
			// The column setting applies only when a row is created, so calling setColumnSetting
			// later affects only new rows.
			row = new StockWarrantRow(context, columnWidth);
			if(columnSetting != null)
				row.setColumnSetting(columnSetting.get(0));
		}
		else
			row = (StockWarrantRow)convertView.getTag();
		
		// The current listener is passed on every bind, so a listener set later reaches recycled
		// rows as well.
		row.setupViewWithData(list.get(position), listener);
		view = row.getView();
		view.setTag(row);
		return view;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}
	
	public void setColumnSetting(int[] columns)
	{
		// Holds the single column array at index 0, which getGroupView reads.
		columnSetting = new ArrayList<int[]>(1);
		columnSetting.add(0, columns);
	}
	
	public void setData(String[] columns, StockWarrantList warrants)
	{
		this.list = warrants;
	}

	public void setOnProductClick(StockWarrantRow.OnProductClickListener listener)
	{
		this.listener = listener;
	}
	
}
