/*
 * Supplies the name column of warrant results to an expandable list as groups with no children.
 * Each group is a TextView showing the item's getmDelar value, underlined across its full length.
 * Clicking it passes the StockWarrant at that position to an optional OnSecurityClickListener.
 * setData must supply the list before the list asks for counts or views.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drateto.widget.object.StockWarrant;
import com.drateto.widget.object.StockWarrantList;

public class WarrantResultNameAdapter extends BaseExpandableListAdapter {
	private OnSecurityClickListener listener;
	private StockWarrantList rawData;
	private Context context;
	private int mNameWidth, mNameHeight;
	
	public WarrantResultNameAdapter(Activity context, int nameWidth) {
		this.context = context;
		this.mNameWidth = nameWidth;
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
			ViewGroup parent) {
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		// rawData must be set through setData, or this and getGroupCount fail.
		return rawData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return rawData.getSize();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded, View convertView,
			ViewGroup parent) 
	{
		TextView textView = null;
		// Reuses convertView as a TextView, so this adapter must only receive views it created
		// itself.
		if(convertView == null)
			textView = new TextView(context);
		else
			textView = (TextView)convertView;
		
		StockWarrant row = rawData.get(position);
		SpannableString strSpan = new SpannableString(row.getmDelar());
		// The underline spans from 0 to the text length, so the whole name is underlined.
		strSpan.setSpan(new UnderlineSpan(), 0, strSpan.length(), 0);
		textView.setText(strSpan);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		// A new click handler is attached on each bind, replacing the one from the view's earlier
		// position.
		textView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Both listener and rawData are read when the click happens, so a later
				// setOnClickListener or setData takes effect without rebinding.
				if(listener != null)
					listener.onClick(rawData.get(position));
			}});
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setColumnWidth(int columnWidth) {
		this.mNameWidth = columnWidth;
	}
	
	public void setData(StockWarrantList warrants) {
		this.rawData = warrants;
	}

	public void setOnClickListener(OnSecurityClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Implementations receive the StockWarrant found at the clicked position.
	 */
	public interface OnSecurityClickListener<E extends StockWarrant> {
		void onClick(StockWarrant security);
	}
	
}
