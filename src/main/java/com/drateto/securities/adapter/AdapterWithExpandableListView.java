/*
 * Shows a list in which each row is a titled section holding its own nested ExpandableListView.
 * addSection records the title in order and the section adapter in a map keyed by title. It also
 * subscribes to that adapter, so any change in it refreshes this outer list. Group and child click
 * listeners are keyed by title and looked up at click time, so they may be set before or after the
 * section is added. An optional dialog is dismissed after a handled click.
 */
package com.drateto.securities.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drateto.securities.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterWithExpandableListView extends BaseAdapter {

	private Dialog dialog;
	private boolean hideHeader = false;
	public interface groupsAction{
		void doSpcificAction(int groupPosition);
	}

	class GroupHolder {
		public TextView header;
		public ExpandableListView listView;
	}

	/**
	 * Forwards a change in any section adapter to this adapter, so rows rebind and the nested
	 * lists pick up the new data.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

	};

	private Context context;

	private List<String> headers; // header titles

	// section adapters keyed by header title
	private Map<String, BaseExpandableListAdapter> sections;

	/**
	 * Called with the group position when a group in the section with that title is clicked. When
	 * a listener is present, it replaces the default expand and collapse.
	 */
	private Map<String, groupsAction> groupsListener;

	private Map<String, groupsAction> childrenListener;

	public AdapterWithExpandableListView(Context context) {
		this.context = context;
		headers = new ArrayList<String>();
		sections = new HashMap<String, BaseExpandableListAdapter>();
		groupsListener = new HashMap<String, AdapterWithExpandableListView.groupsAction>();
		childrenListener = new HashMap<String, AdapterWithExpandableListView.groupsAction>();
	}

	/**
	 * A repeated title adds a second row but overwrites the map entry. Both rows then show the
	 * newer adapter, and the older adapter stays registered with the observer.
	 */
	public void addSection(String section, BaseExpandableListAdapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
		adapter.registerDataSetObserver(mDataSetObserver);
	}

	/**
	 * Removes rows and adapters but keeps the listeners and the dialog, and does not unregister
	 * the observer from old adapters. A title that is added again therefore gets its earlier
	 * listeners back.
	 */
	public void clear() {
		headers.clear();
		sections.clear();
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return headers.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(headers.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.listview_item_with_expandable, null);
			holder = new GroupHolder();
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.listView = (ExpandableListView) convertView.findViewById(R.id.expandableListView);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		if (!hideHeader) {
			holder.header.setText(headers.get(position));
			holder.header.setVisibility(View.VISIBLE);
		} else {
			holder.header.setVisibility(View.GONE);
		}
		holder.listView.setAdapter(sections.get(headers.get(position)));
		holder.listView.setGroupIndicator(null);
		// Returning true consumes the click, so a group with a listener never expands. Without a
		// listener, false leaves the default expand and collapse in place.
		holder.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (groupsListener.get(headers.get(position)) != null) {
					groupsListener.get(headers.get(position)).doSpcificAction(groupPosition);

					if (dialog != null) {
						dialog.dismiss();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		// A child click runs this section's child listener, if any, with the child position and
		// dismisses the dialog, but returns false, so default child handling still happens.
		holder.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (childrenListener.get(headers.get(position)) != null) {
					childrenListener.get(headers.get(position)).doSpcificAction(childPosition);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				return false;
			}
		});
		return convertView;
	}

	public void hideHeader(boolean hide) {
		hideHeader = hide;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	public void setChildrenListener(String header, groupsAction listener){

	    childrenListener.put(header, listener);
	}

	public void setDialogForDismiss(Dialog dlg){
        dialog = dlg;
	}

	public void setGroupsListener(String header, groupsAction listener){

		groupsListener.put(header, listener);
	}
}
