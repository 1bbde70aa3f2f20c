/*
 * Builds a scrollable grid menu from a BaseAdapter and a matching title array. Callers first set
 * the adapter, titles, listener and sizes through the setters. getArrangedScrollView then computes
 * the row count in init, creates a new ScrollView and fills it with horizontal rows of colCount
 * cells, each built by getMenuItem from the adapter's drawables, its title and config properties.
 * A click on a cell is passed to the OnItemClickListener with that cell's position. Settings are
 * read only at build time, so later changes need another getArrangedScrollView call.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

/**
 * MenuGridViewHelper: This class is responsible for arranging and providing UI for GridView Menu.
 */
public class MenuGridViewHelper {
	private Context context;
	private BaseAdapter gridAdapter;
	private OnItemClickListener item_clicked_listener;


	/**
	 * Holds one title per adapter position and is read by index, so it needs at least as many
	 * entries as the adapter has items.
	 */
	private String[] titleArray;

	private ScrollView contentSV;

	/**
	 * Sets the number of cells per row; init divides by it and takes a remainder, so it must be
	 * positive.
	 */
	private int colCount = 3;
	private int rowCount = 1;
	private int rowSpacing = 0;
	private int rowSpareSpacing = 0;
	private int rowHeight = 0;
	/**
	 * Sets the icon size of each cell; the title box width follows itemImageWidth, and its height
	 * is a third of itemImageHeight.
	 */
	private int itemImageWidth = 49;
	private int itemImageHeight = 49;
	private int titleSpacing = 0;
	/**
	 * Padding on the left, top and right of each icon, and also subtracted from the icon height.
	 */
	private int itemPadding = 5;
	/**
	 * Left margin of each cell within its row.
	 */
	private int itemSpacing = 0;
	private int topPadding = 0;
	private int bottomPadding = 0;
	private int textSize = 18;
	private boolean isShowTitle = true;
	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public MenuGridViewHelper(Context context) {
		this.context = context;
		itemSpacing = 5;
	}
	private View getMenuItem(final int position, String title, int title_spacing)
	{
		// UI
		LinearLayout item = new LinearLayout(context);
		RelativeLayout layered_icon = new RelativeLayout(context);
		layered_icon.setGravity(Gravity.CENTER);
		layered_icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Drawable tmp = null;
		{
			try
			{
				// In the Drawable[] form, element 0 is the main icon; a plain Drawable item makes
				// this cast throw, and the catch takes the item itself.
				tmp = ((Drawable[])gridAdapter.getItem(position))[0];
			}
			catch (ClassCastException cce)
			{
				tmp = (Drawable)gridAdapter.getItem(position);
			}
		}

		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		ImageView iv = new ImageView(context);

		// When the config property Layered_MENU_Icon is Y, element 1 of the item array becomes a
		// second layer; this path needs Drawable[] items with at least two elements.
		if (CommonUtility.getConfigProperties(context).getProperty("Layered_MENU_Icon", "N").equals("Y"))
		{
			iv.setPadding(itemPadding, itemPadding, itemPadding, 0);
			Drawable tmp2 = ((Drawable[])gridAdapter.getItem(position))[1];
			if ((tmp2 != null))
				iv.setImageDrawable(tmp2);
			else
				iv.setImageDrawable(null);
		}

		ImageView i = new ImageView(context);
		i.setPadding(itemPadding, itemPadding, itemPadding, 0);

		if (tmp != null)
		{
			i.setImageDrawable(tmp);
		}
		else
		{
			i.setImageDrawable(null);
		}

		DratetoTextView tv = new DratetoTextView(context);

		int menucolors;
		if (CommonUtility.getConfigProperties(context).getProperty("MENU_Color") != null)
		{
			// MENU_Color is a comma-separated list of color strings indexed by position, e.g. with
			// three entries position 2 takes the third; it needs one parsable entry per position.
			menucolors = Color.parseColor(CommonUtility.getConfigProperties(context).getProperty("MENU_Color").split(",")[position]);
		}
		else
		{
			menucolors = Color.WHITE;
		}


		tv.setTextColor(menucolors);

		tv.setGravity(Gravity.CENTER);
		// Casts the context to Activity, so the helper must be built with an Activity context.
		tv.setTextSize(UICalculator.getRatioWidth((Activity)context, 18));
		tv.setTextMargin(0);
		tv.setText(title);

		
		// Both icon layers and the RelativeLayout itself share these params, so the layers overlap
		// at one size; with the defaults that is 49 wide and 44 tall, since the top padding eats
		// into the height.
		LayoutParams imgLP = new LayoutParams(itemImageWidth, itemImageHeight-itemPadding);
		
		if (CommonUtility.getConfigProperties(context).getProperty("Layered_MENU_Icon", "N").equals("Y"))
		{
			// Added first, so it is drawn beneath the main icon.
			layered_icon.addView(iv, imgLP);
		}
		layered_icon.addView(i, imgLP);

		item.addView(layered_icon, imgLP);

		LinearLayout.LayoutParams TitleLP = new LinearLayout.LayoutParams
		        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Integer division gives a 49x16 title box with the default sizes.
		TitleLP.width = itemImageWidth;
		TitleLP.height = itemImageHeight/3;

		if(isShowTitle)
			item.addView(tv, TitleLP);

		return item;
	}
	/**
	 * Row count is the ceiling of items over columns: 7 items in 3 columns give 2 full rows plus
	 * 1, so 3; 6 items give 2; 0 items give 0. The new ScrollView gets zero height and weight 1 so
	 * it takes the leftover space in a vertical LinearLayout.
	 */
	private void init() {
		if (gridAdapter.getCount() % colCount != 0) {
			rowCount = (gridAdapter.getCount() / colCount) + 1;
		} else {
			rowCount = (gridAdapter.getCount() / colCount);
		}

		contentSV = new ScrollView(context);
		LayoutParams contentLP = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
	    contentSV.setLayoutParams(contentLP);
	}

	/**
	 * Get a complete GridView.<br>
	 * <br>
	 * The gridView is a type of {@link android.widget.ScrollView ScrollView} .
	 * 
	 * @return gridView , null if adapter is null or title array is null
	 */
	public ScrollView getArrangedScrollView() {
		// The running position p is shared across rows, so row r holds positions r*colCount onward
		// and the last row may be partial.
		if (gridAdapter != null && titleArray != null) {
			init();

			LayoutParams itemLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			itemLP.leftMargin = itemSpacing;
			LayoutParams rowLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rowLP.topMargin = rowSpacing;
			LayoutParams lastRowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The last row gets rowSpacing below as well as above; the other rows get it only
			// above.
			lastRowLayoutParams.topMargin = lastRowLayoutParams.bottomMargin = rowSpacing;

			LinearLayout stm = new LinearLayout(context);
			stm.setOrientation(LinearLayout.VERTICAL);
			stm.setPadding(0, topPadding, 0, bottomPadding);


			for (int r = 0, p = 0; r < rowCount; r++) {
				LinearLayout rowNode = new LinearLayout(context);
				LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rowNode.setLayoutParams(rowParams);

				for (int c = 0; c < colCount && p < gridAdapter.getCount(); c++, p++) {
					// Copied into a final local so each listener keeps its own position.
					final int position = p;

					final View view = getMenuItem(p ,titleArray[p], titleSpacing);

					rowNode.addView(view, itemLP);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes a null AdapterView and id 0; the listener must be set before
							// any click, or this throws NullPointerException.
							item_clicked_listener.onItemClick(null, view, position, 0);
						}
					});
				}
				if (r == rowCount - 1) {
					stm.addView(rowNode, lastRowLayoutParams);
				} else {
					stm.addView(rowNode, rowLP);
				}
			}
			
			contentSV.setVerticalScrollBarEnabled(false);
			contentSV.removeAllViews();
			// A ScrollView holds a single child, so all rows live in this one vertical container.
			contentSV.addView(stm);

			return contentSV;
		}
		// Reached when either the adapter or the title array has not been set.
		return null;
	}

	/**
	 * Get default row height.
	 * 
	 * @return row height
	 */
	public int getRowHeight() {
		return rowHeight;
	}

	/**
	 * Set adapter.
	 * 
	 * @param adapter
	 *            {@link android.widget.Adapter Adapter}
	 */
	public void setAdapter(BaseAdapter adapter) {
		gridAdapter = adapter;
	}

	/**
	 * Set column count.
	 * 
	 * @param columns
	 *            count
	 */
	public void setColumnCount(int columns) {
		// Must be positive because init divides by it.
		colCount = columns;
	}

	/**
	 * Set image and title spacing.
	 * 
	 * @param imgTitleSpacing
	 */
	public void setImageAndTitleSpacing(int imgTitleSpacing) {
		titleSpacing = imgTitleSpacing;
	}


	public void setIsShowTitle(boolean isShowTitle){
		this.isShowTitle = isShowTitle;
	}
	/**
	 * Set item image's size. Negative values keep the current size.
	 * 
	 * @param w
	 * @param h
	 */
	public void setItemImageSize(int w, int h) {
		// Negative values keep the current size; zero is accepted.
		itemImageWidth = (w>-1)?w:itemImageWidth;
		itemImageHeight = (h>-1)?h:itemImageHeight;
	}
	
	/**
	 * Set item's horizontal spacing.
	 * 
	 * @param spacing
	 */
	public void setItemSpacing(int spacing) {
		itemSpacing = spacing;
	}
	
	/**
	 * Set item click listener.
	 * 
	 * @param onItemClickedListener
	 */
	public void setOnItemClickedListener(OnItemClickListener onItemClickedListener) {
		item_clicked_listener = onItemClickedListener;
	}

	/**
	 * Set all paddings. Negative values keep the current value.
	 * 
	 * @param top
	 * @param bottom
	 * @param spacing
	 * @param itemPadding
	 */
	public void setPadding(int top, int bottom, int spacing, int itemPadding) {
		// Each argument below zero keeps its current value; spacing writes rowSpacing, the same
		// field setRowSpacing sets.
		topPadding = (top > -1)?top:topPadding;
		bottomPadding = (bottom > -1)?bottom:bottomPadding;
		rowSpacing = (spacing > -1)?spacing:rowSpacing;
		this.itemPadding = (itemPadding > -1)?itemPadding:this.itemPadding;
	}

	/**
	 * Set average extra row spacing.
	 * 
	 * @param avgSpacing row spacing size
	 */
	public void setRowSapreSpacing(int avgSpacing) {
		rowSpareSpacing = avgSpacing;
	}

	/**
	 * Set row spacing.
	 * 
	 * @param spacing size
	 */
	public void setRowSpacing(int spacing) {
		rowSpacing = spacing;
	}

	/**
	 * Set title array.
	 * 
	 * @param array title array
	 */
	public void setTitleArray(String[] array) {
		titleArray = array;
	}
	
	/**
	 * Set title's text size.
	 * 
	 * @param s
	 */
	public void setTitleSize(int s) {
		textSize = s;
	}


}
