/*
 * Builds a popup panel for choosing three periods from a list of NativeProfitLossItem entries,
 * whose quarter strings hold a two-character prefix such as "3Q" followed by two year digits.
 * onCreate derives a four-digit year list from the first and last items. onCreateView then shows
 * the three current periods as tappable slots and wires a year picker and a quarter picker to the
 * slot that sel_item marks. Picking a year rebuilds the quarters through setQuarter, while tapping
 * a slot runs checkItem and then sortYearAndQuarter to rotate both lists around its values. The
 * finish button maps the slot texts back to item indices, hands them to the listener and dismisses
 * the popup.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.PickerViewFunctionListInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.NativePickerView;

import java.util.ArrayList;
import java.util.Properties;

public class CommonPickerView extends View 
{
	private final boolean 		DEBUG = false;
	private final String 		TAG = "CommonJornalView";
	private final int 			UPDATE_UI_SHOW_ERR_MSG = 0;
	private final int 			UPDATE_UI_SHOW_ADD_SUSS_MSG = 1;

	
	private final String 		LIMIT_TEXT_COLOR = "#ff5c6265";
	private final int			TITLE_COLOR = 0xffe68c05;
	private final int			TITLE_TEXT_SIZE = 16;
	private final int			CONTENT_TEXT_SIZE = 14;
	private Activity 			activity;
	
	private PopupWindow 		popWindow;
	
	private int 				layout_width;
	private int 				layout_heigh;
	private int 				title_size;
	private int 				titletext_size;
	private int 				content_size;
	private int 				item_left_width;
	private int 				item_right_width;
	private View 				layout_2;
	private LinearLayout 		year_picker_layout;
	private LinearLayout 		quarter_picker_layout;
	private NativePickerView 	ypicker_view;
	private NativePickerView 	qpicker_view;
	
	
	/**
	 * Four-digit year strings, newest first when built in onCreate, afterwards replaced by rotated
	 * copies from sortYearAndQuarter.
	 */
	private ArrayList<String> 	year;
	/**
	 * Quarter prefixes for a single year; setQuarter and sortYearAndQuarter assign new lists, so
	 * the pickers only see changes after setData.
	 */
	private ArrayList<String> 	quarter = new ArrayList<String>();
	private TextView 			text_itemq1;
	private TextView 			text_itemq2;
	private TextView 			text_itemq3;
	
	/**
	 * Indices into mPLItem of the periods first shown in the three slots; the finish button
	 * recomputes indices from the slot texts instead.
	 */
	private int [] 				item_index;

	/**
	 * Slot edited by the pickers: 0 and 1 select the first and second slot, and any other value
	 * selects the third.
	 */
	private int 				sel_item;
	private String 				default_year;
	private String 				default_quarter;
	private IFunction		 	function;
	private Bundle 				config;
	private Properties 			configProperties;
	private String[]			txtList;
	/**
	 * Must be non-empty with the newest year first, otherwise yearSize in onCreate drops below one
	 * and year.get(0) has nothing to return.
	 */
	private ArrayList<NativeProfitLossItem> mPLItem;
	private PickerViewFunctionListInterface		mlistener;
	public CommonPickerView (Context context) 
	{
		super(context);
	}
	
	
	public CommonPickerView(Activity activity, IFunction function, Bundle config, ArrayList<NativeProfitLossItem> mPLItem,
			int [] item_index, int sel_item, PopupWindow popView, PickerViewFunctionListInterface mlistener) 
	{
		super(activity);

		this.activity = activity;
		this.popWindow = popView;
		this.config = config;
		this.function = function;
		this.item_index = item_index;
		this.sel_item = sel_item;
		this.mPLItem = mPLItem;
		this.mlistener = mlistener;
                
		this.configProperties = CommonUtility.getConfigProperties(activity);
		this.txtList = this.configProperties.getProperty("STOCK_ADJORNAL_POPVIEW", "").split(",");
		
		// onCreate must run first because it fills the year and quarter lists and the pixel sizes
		// that onCreateView reads.
		onCreate();

		onCreateView();
	}
	
	/**
	 * Finds a slot text such as "3Q13" in the lists and returns {year index, quarter index},
	 * leaving either at 0 when nothing matches. It also replaces this.quarter with the quarters of
	 * the found year, so index 1 refers to that new list.
	 */
	private int [] checkItem(String str)
	{
		int [] rtn_index = new int [2];
		
		// From index 2 come the two year digits, and the first two characters are the quarter
		// prefix.
		String year = str.substring(2);
		String quarter = str.substring(0,2);
		for (int i = 0; i < this.year.size(); i++)
		{
			// Year entries have four digits, so substring(2) of "2013" gives "13" to compare.
			if (this.year.get(i).substring(2).equals(year))
			{
				rtn_index[0] = i;
				break;
			}
		}
		
		setQuarter(this.year.get(rtn_index[0]));
		
		for (int i = 0; i < this.quarter.size(); i++)
		{
			if (this.quarter.get(i).indexOf(quarter) >= 0)
			{
				rtn_index[1] = i;
				break;
			}
		}
		
		return rtn_index;
	}
	
	
	private void onCreate()
	{
        title_size = (int)UICalculator.getRatioWidth(activity,TITLE_TEXT_SIZE);

		layout_width = (int)UICalculator.getWidth(activity);
		// The panel is two fifths of the screen high; onCreateView gives one seventh to the finish
		// bar, one to the slots and five to the pickers.
		layout_heigh = (int)(UICalculator.getHeight(activity)*2/5);
        
		titletext_size = (int)UICalculator.getRatioWidth(activity, TITLE_TEXT_SIZE);
        content_size = (int)UICalculator.getRatioWidth(activity, CONTENT_TEXT_SIZE);

		item_right_width = (int)(UICalculator.getWidth(activity)*6/10) - 10;
		item_left_width = (int)(UICalculator.getWidth(activity)*4/10) - 10;
		
		// Years come from the last two digits of the quarter strings, e.g. "4Q14" and "1Q12" give
		// 14 and 12.
		String firstYear = mPLItem.get(0).quarter.substring(2);
		String lastYear = mPLItem.get(mPLItem.size()-1).quarter.substring(2);
		this.year = new ArrayList<String>();
		
		int yearSize = Integer.parseInt(firstYear) - Integer.parseInt(lastYear) + 1; //年份幾年
		String yearStr;
		// With 14 and 12, yearSize is 3 and the loop adds "2014", "2013", "2012"; a single-digit
		// year gets "200", so 9 becomes "2009".
		for (int i = 0; i < yearSize; i++)
		{
			int yearInt = (Integer.parseInt(firstYear) - i);
			if (yearInt < 10)
			{
				yearStr = "200" + String.valueOf(yearInt);
			}
			else
			{
				yearStr = "20" + String.valueOf(yearInt);
			}
			
			year.add(yearStr);	
		}
		
		quarter.add("1Q");
		quarter.add("2Q");
		quarter.add("3Q");
		quarter.add("4Q");
		
		// Replaces the four fixed prefixes with the quarters that exist for the newest year.
		setQuarter(year.get(0));
	}
	
	private void onCreateView()
	{
		// Inflated without a parent; getView returns this root.
		layout_2 = activity.getLayoutInflater().inflate(R.layout.common_pickerview_layout, null);
		layout_2.setBackgroundColor(0xff454545);
		
		TextView finish_view = (TextView) layout_2.findViewById(R.id.text_finish);
		finish_view.setText("完成");
		finish_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
		finish_view.setTextColor(0xffe1e1e1);
		finish_view.setBackgroundColor(0xff5b6164);
		finish_view.getLayoutParams().height = layout_heigh/7;
		finish_view.setOnClickListener (new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// While no listener is set, a tap does nothing, not even dismiss the popup.
				if (mlistener != null) {
					String str1 = text_itemq1.getText().toString();
					String str2 = text_itemq2.getText().toString();
					String str3 = text_itemq3.getText().toString();
					
					int[] tabIndex = new int[3];
					// Each slot text is compared for equality against every item, so a later
					// duplicate wins and an unmatched text leaves index 0.
					for (int i = 0 ; i < mPLItem.size(); i++) {
						if (mPLItem.get(i).quarter.equals(str1))
							tabIndex[0] = i;
						if (mPLItem.get(i).quarter.equals(str2))
							tabIndex[1] = i;
						if (mPLItem.get(i).quarter.equals(str3))
							tabIndex[2] = i;					
					}
					
					mlistener.selectTabItem(tabIndex);
					popWindow.dismiss();
				}
			}
        });
		
		text_itemq1 = (TextView) layout_2.findViewById(R.id.text_itemq1);
		text_itemq2 = (TextView) layout_2.findViewById(R.id.text_itemq2);
		text_itemq3 = (TextView) layout_2.findViewById(R.id.text_itemq3);
		
		// item_index must hold at least three valid indices into mPLItem.
		text_itemq1.setText(this.mPLItem.get(this.item_index[0]).quarter);
		text_itemq2.setText(this.mPLItem.get(this.item_index[1]).quarter);
		text_itemq3.setText(this.mPLItem.get(this.item_index[2]).quarter);
		
		text_itemq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_size);
		text_itemq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_size);
		text_itemq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_size);
		//調整欄位長度
		text_itemq1.getLayoutParams().width = (int)UICalculator.getWidth(activity)/3 - 18;
		text_itemq1.getLayoutParams().height = layout_heigh/7;
		text_itemq2.getLayoutParams().width = (int)UICalculator.getWidth(activity)/3 - 18;
		text_itemq2.getLayoutParams().height = layout_heigh/7;
		text_itemq3.getLayoutParams().width = (int)UICalculator.getWidth(activity)/3 - 18;
		text_itemq3.getLayoutParams().height = layout_heigh/7;
		
		text_itemq1.setTextColor(0xffe1e1e1);
		text_itemq2.setTextColor(0xffe1e1e1);
		text_itemq3.setTextColor(0xffe1e1e1);
		
		text_itemq1.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
		text_itemq2.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
		text_itemq3.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
		
		// str keeps the selected slot's period so that checkItem can centre the pickers on it at
		// the end of this method.
		String str = "";
		if(sel_item == 0)
		{			
			str = this.mPLItem.get(this.item_index[0]).quarter;
			text_itemq1.setBackgroundColor(0xff0c8bcf);  
        }
		else if(sel_item == 1)
        {		
			str = this.mPLItem.get(this.item_index[1]).quarter;
			text_itemq2.setBackgroundColor(0xff0c8bcf);  
        }
		else 
		{
			str = this.mPLItem.get(this.item_index[2]).quarter;
			text_itemq3.setBackgroundColor(0xff0c8bcf);  
        }
		
		this.year_picker_layout = 	(LinearLayout)layout_2.findViewById(R.id.year_layout);
		// Each picker takes half the width and five sevenths of layout_heigh.
		this.year_picker_layout.getLayoutParams().width = layout_width/2;
		this.year_picker_layout.getLayoutParams().height = layout_heigh*5/7;
		this.ypicker_view = new NativePickerView(activity);
		this.ypicker_view.setData(year);
		this.ypicker_view.setRL(false);
		this.ypicker_view.invalidate();
		year_picker_layout.addView(ypicker_view);
		
		ypicker_view.setOnSelectListener(new NativePickerView.onSelectListener() 
		{
			@Override
			public void onSelect(String text) 
			{
				// Choosing a year swaps in that year's quarters before the slot text is rebuilt
				// from them.
				setQuarter(text);
				qpicker_view.setData(quarter);
				qpicker_view.invalidate();
				
				String year =  text.substring(2);
				// pos equals quarter.size()/2 for sizes 1 to 4: 4 gives 2, 3 and 2 give 1, and 1
				// gives 0. This is the same middle index that sortYearAndQuarter targets for short
				// lists.
				int pos = 2;
				if (quarter.size() < 4)
				{
					if(quarter.size()==3 || quarter.size()==2)
					{
						pos = 1;
					} 
					else 
					{
						pos = 0;
					}
				}
				
				// For example, picking "2013" with four quarters writes quarter.get(2) followed by
				// "13" into the selected slot.
				if(sel_item == 0)
				{					
					String itemStr = quarter.get(pos); 
					text_itemq1.setText(itemStr+year);
				}
				else if (sel_item == 1)
				{
					String itemStr = quarter.get(pos); 
					text_itemq2.setText(itemStr+year);
				}
				else 
				{				
					String itemStr = quarter.get(pos); 
					text_itemq3.setText(itemStr+year);
				}
			}
		});
		
		this.quarter_picker_layout = (LinearLayout)layout_2.findViewById(R.id.quarter_layout);
		this.quarter_picker_layout.getLayoutParams().width = layout_width/2;
		this.quarter_picker_layout.getLayoutParams().height = layout_heigh*5/7;
		this.qpicker_view = new NativePickerView(activity);
		this.qpicker_view.setData(quarter);
		this.qpicker_view.setRL(true);
		this.qpicker_view.invalidate();		
		this.quarter_picker_layout.addView(qpicker_view);
		qpicker_view.setOnSelectListener (new NativePickerView.onSelectListener() 
		{
			@Override
			public void onSelect(String text) 
			{
				if (sel_item == 0)
				{
					// Only the quarter prefix changes and the slot keeps its year digits, so
					// "3Q13" with a pick of "1Q" becomes "1Q13".
					String year = text_itemq1.getText().toString().substring(2);
					text_itemq1.setText(text+year);
				}
				else if (sel_item == 1)
				{
					String year = text_itemq2.getText().toString().substring(2);
					text_itemq2.setText(text+year);
				}
				else
				{
					String year = text_itemq3.getText().toString().substring(2);
					text_itemq3.setText(text+year);
				}
				
			}
		});
		
		text_itemq1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				text_itemq1.setBackgroundColor(0xff0c8bcf);  
				text_itemq2.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
				text_itemq3.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
				
				// sel_item is set here so that later picker selections edit this slot.
				sel_item = 0;
				// checkItem also reloads quarter for this slot's year, and sortYearAndQuarter then
				// rotates that list.
				int [] item_index = checkItem(((TextView)v).getText().toString());
				
				sortYearAndQuarter(item_index);
				
				ypicker_view.setData(year);
				qpicker_view.setData(quarter);
			}
		});
		
		text_itemq2.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				text_itemq2.setBackgroundColor(0xff0c8bcf);  
				text_itemq1.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
				text_itemq3.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
				
				sel_item = 1;
				
				int [] item_index = checkItem(((TextView)v).getText().toString());
				
				sortYearAndQuarter(item_index);
				ypicker_view.setData(year);
				qpicker_view.setData(quarter);
			}
		});
		
		
		text_itemq3.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				text_itemq3.setBackgroundColor(0xff0c8bcf);  
				text_itemq1.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
				text_itemq2.setBackgroundResource(R.drawable.btn_picker_view_custom_pressed);
				
				sel_item = 2;
				
				int [] item_index = checkItem(((TextView)v).getText().toString());
				
				sortYearAndQuarter(item_index);
				ypicker_view.setData(year);
				qpicker_view.setData(quarter);
			}
		});
		
		// Centres both pickers on the initially selected slot before they are first shown.
		int [] indexs = checkItem(str);
		sortYearAndQuarter(indexs);

		ypicker_view.setData(year);
		qpicker_view.setData(quarter);
	}

	private void setQuarter(String str)
	{
		// Takes the year digits, e.g. "13" from "2013". Every item whose quarter string contains
		// them adds its two-character prefix, in mPLItem order.
		String year = str.substring(2);
		quarter = new ArrayList<String>();
		
		for (int i = 0; i < mPLItem.size(); i++)
		{
			if (mPLItem.get(i).quarter.indexOf(year) >= 0)
			{
				String quarterStr = mPLItem.get(i).quarter.substring(0,2);
				quarter.add(quarterStr);	
			}
		}
	}
	
	// Rotates the year and quarter lists so the selected entries sit in the middle of the pickers
	private void sortYearAndQuarter(int [] item_index)
	{
		ArrayList<String> sortList;
		//year sort-----------------------------------------------------------------------------------------------------
		sortList = new ArrayList<String>();
		for (int j = 0; j < this.year.size(); j++)
		{
			sortList.add(this.year.get(j));
		}
		
		// Long year lists move the chosen year to index 4, and short ones move it to size/2. For
		// example, ["2014","2013","2012"] with index 2 has half 1, so one step moves "2014" to the
		// back, giving ["2013","2012","2014"].
		if (sortList.size() > 6)
		{
			if (item_index[0] < 4)
			{
				for (int i = 0; i < 4 - item_index[0]; i++)
				{
					// Right rotation: each step prepends the next entry taken from the end of the
					// unrotated list and drops the last entry.
					sortList.add(0,this.year.get(this.year.size() - i - 1));
					sortList.remove(sortList.size() - 1);
				}
			}
			else
			{
				for (int i = 0; i < item_index[0] - 4; i++)
				{
					sortList.add(sortList.size(), this.year.get(i));
					sortList.remove(0);
				}
			}
		}
		else
		{
			int half = this.year.size()/2;
			int remainder = this.year.size()%2;
			if (item_index[0] < half)
			{
				for (int i = 0; i < half - item_index[0]; i++)
				{
					sortList.add(0,this.year.get(this.year.size() - i - 1));
					sortList.remove(sortList.size() - 1);
				}
			}
			else
			{
				for (int i = 0; i < item_index[0] - half; i++)
				{
					sortList.add(sortList.size(), this.year.get(i));
					sortList.remove(0);
				}
			}
		}
		
		// The rotated copy becomes the new year list, which the pickers only receive through a
		// later setData call.
		this.year.clear();
		this.year = new ArrayList<String>();
		for (int j = 0; j < sortList.size(); j++)
		{
			String str = sortList.get(j);
			this.year.add(str);
		}
		sortList.clear();
		//year sort-----------------------------------------------------------------------------------------------------
		
		//quarter sort--------------------------------------------------------------------------------------------------
		sortList = new ArrayList<String>();
		for (int j = 0; j < this.quarter.size(); j++)
		{
			sortList.add(this.quarter.get(j));
		}
		
		if (sortList.size() > 6)
		{
			if (item_index[0] < 4)
			{
				for (int i = 0; i < 4 - item_index[0]; i++)
				{
					sortList.add(0,this.quarter.get(this.quarter.size() - i - 1));
					sortList.remove(sortList.size() - 1);
				}
			}
			else
			{
				for (int i = 0; i < item_index[0] - 4; i++)
				{
					sortList.add(sortList.size(), this.quarter.get(i));
					sortList.remove(0);
				}
			}
		}
		else
		{
			// Short quarter lists rotate about size/2 by item_index[1], like the years, so
			// item_index must come from checkItem on the current quarter list.
			int half = this.quarter.size()/2;
			int remainder = this.quarter.size()%2;
			if (item_index[1] < half)
			{
				for (int i = 0; i < half - item_index[1]; i++)
				{
					sortList.add(0,this.quarter.get(this.quarter.size() - i - 1));
					sortList.remove(sortList.size() - 1);
				}
			}
			else
			{
				for (int i = 0; i < item_index[1] - half; i++)
				{
					sortList.add(sortList.size(), this.quarter.get(i));
					sortList.remove(0);
				}
			}
		}
		
		this.quarter.clear();
		this.quarter = new ArrayList<String>();
		for (int j = 0; j < sortList.size(); j++)
		{
			String str = sortList.get(j);
			this.quarter.add(str);
		}
		//quarter sort--------------------------------------------------------------------------------------------------
	}	
	
	/**
	 * Returns the inflated panel, or null for the single-argument constructor, which never runs
	 * onCreate or onCreateView.
	 */
	public View getView()
	{
		return layout_2;
	}
}
