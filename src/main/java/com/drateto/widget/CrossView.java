/*
 * Builds a compound view from merge_cross_view: a name label, a left list, and a right list inside
 * a horizontal scroll view with a column header. The two lists are cross-linked so that a touch on
 * either is mirrored onto the other. Group, child and long clicks on each list reach the caller's
 * matching listener only when that list was touched directly, so the mirrored copy of a tap raises
 * no second callback. Getters expose the inner views for adapters, and the size setters edit
 * layout params in place.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CrossView extends RelativeLayout{
	private static final String TAG = "CrossView";
	private Context mContext;
	private HorizontalScrollView scrollView;
	private CrossListView listViewLeft;
	private CrossListView listViewRight;
	private LinearLayout viewColumn;
	private TextView textLeft;

	// 左邊Event
	private OnGroupClickListener leftGroupClickListener;
	/**
	 * These listeners are kept here rather than on the lists, so the relay can gate them on
	 * isTouch. While one is null, its relay returns false.
	 */
	private OnChildClickListener leftChildClickListener;
	private OnItemLongClickListener leftItemLongClickListener;

	// 右邊Event
	private OnGroupClickListener rightGroupClickListener;
	private OnChildClickListener rightChildClickListener;
	private OnItemLongClickListener rightItemLongClickListener;

	public CrossView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CrossView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating with this as the root adds the layout's views as children, so the findViewById
		// calls below can find them. Each id must have the type it is cast to.
		inflater.inflate(R.layout.merge_cross_view, this);

		textLeft = (TextView) findViewById(R.id.text_item_name);
		
		listViewLeft = (CrossListView) findViewById(R.id.list_left);
		listViewRight = (CrossListView) findViewById(R.id.list_right);

		viewColumn = (LinearLayout) findViewById(R.id.view_column);
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);

		// 左右兩邊ListView互相轉送觸控事件
		listViewLeft.setOnGroupExpandListener(null);
		// Each list points at the other; the matching call for the right list is further down.
		listViewLeft.setOtherListView(listViewRight);

		// 設定返回Group和Child的事件
		listViewLeft.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A forwarded copy of a tap leaves isTouch false, so only the list the finger
				// touched reports the click. Returning false leaves the list's default group
				// expand and collapse handling in place.
				return (leftGroupClickListener != null && listViewLeft.isTouch()) ? leftGroupClickListener
						.onGroupClick(parent, v, groupPosition, id) : false;
			}
		});

		listViewLeft.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return (leftChildClickListener != null && listViewLeft
						.isTouch()) ? leftChildClickListener.onChildClick(
						parent, v, groupPosition, childPosition, id) : false;
			}
		});

		listViewLeft.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long clicks are gated the same way, and false means the long press is not
				// consumed.
				return (leftItemLongClickListener != null && listViewLeft
						.isTouch()) ? leftItemLongClickListener
						.onItemLongClick(parent, view, position, id) : false;
			}
		});

		// 左右兩邊ListView互相轉送觸控事件
		listViewRight.setOnGroupExpandListener(null);
		listViewRight.setOtherListView(listViewLeft);

		// 設定返回Group和Child的事件
		listViewRight.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// This mirrors the left list's gating, so a tap on the left list never reaches the
				// right listeners.
				return (rightGroupClickListener != null && listViewRight
						.isTouch()) ? rightGroupClickListener.onGroupClick(
						parent, v, groupPosition, id) : false;
			}
		});

		listViewRight.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return (rightChildClickListener != null && listViewRight
						.isTouch()) ? rightChildClickListener.onChildClick(parent,
						v, groupPosition, childPosition, id) : false;
			}
		});

		listViewRight.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return (rightItemLongClickListener != null && listViewRight
						.isTouch()) ? rightItemLongClickListener
						.onItemLongClick(parent, view, position, id) : false;
			}
		});
	}
	
	public ExpandableListView getLeftListView(){
		return listViewLeft;
	}
	
	public TextView getLeftText(){
		return textLeft;
	}
	
	public ExpandableListView getRightListView(){
		return listViewRight;
	}
	
	public LinearLayout getViewColumn(){
		return viewColumn;
	}
	
	public void setLeftChildClickListener(OnChildClickListener l){
		leftChildClickListener = l;
	}
	
	public void setLeftGroupClickListener(OnGroupClickListener l){
		leftGroupClickListener = l;
	}

	public void setLeftItemLongClickListener(OnItemLongClickListener l){
		leftItemLongClickListener = l;
	}
	
	public void setLeftListViewSize(int width, int height){
		// The cast assumes the left list's parent is a RelativeLayout. The new size applies at the
		// next layout pass, since no requestLayout is made here.
		LayoutParams params = (LayoutParams)listViewLeft.getLayoutParams();
		params.width = width;
		params.height = height;
	}

	public void setRightChildClickListener(OnChildClickListener l){
		rightChildClickListener = l;
	}
	
	public void setRightGroupClickListener(OnGroupClickListener l){
		rightGroupClickListener = l;
	}

	public void setRightItemLongClickListener(OnItemLongClickListener l){
		rightItemLongClickListener = l;
	}
	
	public void setRightListViewSize(int width, int height){
		// The right list's params are cast to LinearLayout.LayoutParams, so in the layout its
		// parent must be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listViewRight.getLayoutParams();
		params.width = width;
		params.height = height;
	}
	
	public void setRightViewSize(int width){
		// Only the scroll view's width changes, which sets how much of the right list is visible
		// at once.
		LayoutParams params = (LayoutParams)scrollView.getLayoutParams();
		params.width = width;
	}
}
