/*
 * Backs an ExpandableListView with group titles in one list and, for each group, a list of child
 * strings at the same index. Views are recycled through holder tags. Groups use a platform
 * dialog-item layout on a white background, and children use an app layout. When built from an
 * array, the adapter has no children, so every group shows empty.
 */
package com.drateto.securities.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drateto.securities.R;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws if there is no child list at that group index, as happens with the array
		// constructor.
		return item_list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder item = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.expendlist_item, null);
			item = new ItemHolder();
			item.txt = (TextView) convertView.findViewById(R.id.txt);
			convertView.setTag(item);
		} else {
			item = (ItemHolder) convertView.getTag();
		}
		item.txt.setText(item_list.get(groupPosition).get(childPosition));
		return convertView;
	}

	/**
	 * A null or shorter item_list is reported as 0 children, so a group without a matching entry
	 * shows nothing instead of throwing.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (item_list == null || item_list.size() <= groupPosition) {
			return 0;
		}
		return item_list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group_list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group_list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder group = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(android.R.layout.select_dialog_item, null);
			convertView.setBackgroundColor(Color.WHITE);
			group = new GroupHolder();
			group.txt = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(group);
		} else {
			group = (GroupHolder) convertView.getTag();
		}
		group.txt.setText(group_list.get(groupPosition));

		return convertView;
	}

	/**
	 * Ids are positions, so they identify the same item only while the lists are not reordered.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private List<String> group_list;

	private List<List<String>> item_list;

	class ItemHolder {
		public TextView txt;
	}

	class GroupHolder {
		public TextView txt;
	}

	private Context context;

	/**
	 * Copies the array into a new list and starts with an empty item list, so getChildrenCount
	 * returns 0 for every group.
	 */
	public ExpandableListViewAdapter(Context context, String[] groups) {
		this.context = context;
		group_list = new ArrayList<String>();
		for (int i = 0; i < groups.length; i++) {
			group_list.add(groups[i]);
		}
		item_list = new ArrayList<List<String>>();
	}

	/**
	 * Stores the given lists themselves, so later edits by the caller show on the next bind or
	 * notifyDataSetChanged.
	 */
	public ExpandableListViewAdapter(Context context, List<String> group, List<List<String>> item) {
		this.context = context;
		this.group_list = group;
		this.item_list = item;
	}
}
