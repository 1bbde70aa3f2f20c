/*
 * Fragment screen where the user picks warrant filter values from a list and then opens a result
 * list with those picks. Properties are loaded in onAttach, onCreate settles the title from saved
 * state, a property or an argument, and onCreateView inflates the action bar and filter list and
 * stretches the list to its full height. Tapping a row shows a choice dialog that writes the pick
 * back into the adapter by column. The search button turns the picks into a WarrantParameter and
 * opens StockOptionListV2, or shows a nothing-selected message when all picks are zero.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.WarrantFilterAdapterV3;
import com.drateto.widget.utility.DialogUtility;

public class WarrantFilterV3 extends BaseFragment
{
	public static final String TAG_TITLE = "title";

	/**
	 * Action bar title, saved and restored under TAG_TITLE.
	 */
	private String titleText;
	private View actionBar;
	private LinearLayout filterLayout;
	private WarrantFilterAdapterV3 filterAdapter;
	/**
	 * A field rather than a local so the dialog's own item listener can reach and dismiss it.
	 */
	private DratetoDialog dialog;

	/**
	 * Copies the items before index, then the rest one slot later, then fills the gap; index runs
	 * from 0 to array.length. Inserting "X" at 1 into {"A","B"} gives {"A","X","B"}.
	 */
	private String[] insertArrayElement(String[] array, String element, int index)
	{
		String[] tmpArray = new String[array.length + 1];

		System.arraycopy(array, 0, tmpArray, 0, index);
		System.arraycopy(array, index, tmpArray, index + 1, array.length - index);

		tmpArray[index] = element;

		return tmpArray;
	}
	
	/**
	 * Stops at the first non-zero index; all zeros means every row is still on its first choice.
	 */
	private boolean isFilterSelected(int[] index)
	{
		boolean filterSelected = false;
		
		for (int i = 0; i < index.length; i++)
		{
			if (index[i] != 0)
			{
				filterSelected = true;
				break;
			}
		}
		
		return filterSelected;
	}
	
	private void setupActionBar()
	{
		// Shows only the custom view, with no home icon and no background drawable.
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);
		
		getActionBar().setCustomView(actionBar);

		// Multiple window mode turns the left button into a left-menu toggle sized from a 30-unit
		// ratio width; the other mode makes it a back button.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			TextView textTitle = (TextView) actionBar.findViewById(R.id.text);
			Button buttonBack = (Button) actionBar.findViewById(R.id.left);
			Button buttonRight = (Button) actionBar.findViewById(R.id.right);
						
			buttonBack.setBackgroundResource(R.drawable.btn_menu);
			buttonBack.setText("選單");
			buttonBack.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
			buttonRight.setVisibility(View.INVISIBLE);

			((MarginLayoutParams) buttonBack.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
			((MarginLayoutParams) buttonBack.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
			((MarginLayoutParams) buttonBack.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);

			buttonBack.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					host.switchLeftMenu();
				}

			});

			textTitle.setTextColor(Color.WHITE);
			textTitle.setText(titleText);
		}
		else
		{
			// In this layout the views are found by tag rather than by id.
			TextView textTitle = (TextView) actionBar.findViewWithTag("Text");
			Button buttonBack = (Button) actionBar.findViewWithTag("BtnLeft");
			Button buttonRight = (Button) actionBar.findViewWithTag("BtnRight");

			buttonBack.setText(messageProperties.getProperty("BACK", ""));
			buttonRight.setVisibility(View.INVISIBLE);
			
			buttonBack.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStack();
				}
			});
			
			textTitle.setTextColor(Color.WHITE);
			textTitle.setText(titleText);
		}
	}
	
	/**
	 * Takes choices from the array keyed code + "_Name" and skips the dialog when it is null. SOS
	 * and SOT get a catch-all entry at position 0, which shifts the other choices down by one, so
	 * the position passed to setSelectedValue counts that entry.
	 */
	private void showFilterDialog(final int column, String code, final WarrantFilterAdapterV3 adapter)
	{
		String[] items = getStringArray(code + "_Name");

		if (items != null)
		{
			if (code.equals("SOS"))
			{
				items = insertArrayElement(items, "不限", 0);
			}
			else if (code.equals("SOT"))
			{
				items = insertArrayElement(items, "全部產業", 0);
			}
			
			dialog = null;
			
			dialog = DialogUtility.showCustomListAlertDialog(context, null, items, true, new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					adapter.setSelectedValue(column, position);
					dialog.dismiss();
				}
				
			});
			
			dialog.show();
		}
	}

	/**
	 * Loads properties when the activity attaches, so they exist by the time onCreate reads
	 * STOCK_INFO_TITLE.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A saved title wins; on first creation the show mode decides between the property and the
		// TAG_TITLE argument.
		if (savedInstanceState == null)
		{
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				titleText = messageProperties.getProperty("STOCK_INFO_TITLE");
			}
			else
			{
				titleText = arguments.getString(TAG_TITLE);
			}
		}
		else
		{
			titleText = savedInstanceState.getString(TAG_TITLE);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// actionBar must exist before setupActionBar installs and wires it.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		}
		else
		{
			actionBar = inflater.inflate(R.layout.actionbar_normal, container, false);
		}
		setupActionBar();

		filterLayout = (LinearLayout) inflater.inflate(R.layout.fragment_warrant_filter_v3, container, false);

		Button searchButton = (Button) filterLayout.findViewById(R.id.warrant_filter_button);
		searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 17));
		// filterAdapter is read at click time, after it has been assigned below.
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int[] value = filterAdapter.getSelectedValuesIndex();
				
				if (isFilterSelected(value))
				{
					// Every adapter pick goes into the parameter along with the fixed values 0 and
					// 100.
					WarrantParameter param = new WarrantParameter(
							filterAdapter.getPublishedSecuritiesCode(), "",
							filterAdapter.getSelectedProductCode(), 
							filterAdapter.getTypeValue(),
							filterAdapter.getSideValue(),
							filterAdapter.getDaysValue(),
							filterAdapter.getLeverageValue(),
							filterAdapter.getRationValue(),
							0,
							100);
											
					Bundle param2 = new Bundle();
					param2.putString("StockOptionListTitle", "權證篩選");
					param2.putSerializable("StockOptionParam", param);
					openFunction("StockOptionListV2", param2);
				}
				else
				{
					System.err.println(messageProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED"));
					DialogUtility.showSimpleAlertDialog(context, messageProperties.getProperty("WARRANT_FILTER_NOTHING_SELECTED")).show();
				}
			}
		});

		filterAdapter = new WarrantFilterAdapterV3(context, configProperties);
		ListView filterList = (ListView) filterLayout.findViewById(R.id.warrant_filter_list);
		filterList.setBackgroundColor(Color.WHITE);
		filterList.setCacheColorHint(0);
		filterList.setAdapter(filterAdapter);
		filterList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row position doubles as the column index, and the row's code picks the
				// dialog's array.
				WarrantFilterAdapterV3 adapter = (WarrantFilterAdapterV3) parent.getAdapter();
				String code = (String) adapter.getItemCode(position);
				
				showFilterDialog(position, code, adapter);
			}
		});
		
		// Measures every row with an unspecified height spec (the 0 argument) and sets the list
		// height to their sum plus one divider between each pair, e.g. four 50-pixel rows with
		// 2-pixel dividers give 200 + 2 × 3 = 206.
		if (filterAdapter != null)
		{
			int totalHeight = 0;
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(filterList.getWidth(), View.MeasureSpec.AT_MOST);

			for (int i = 0; i < filterAdapter.getCount(); i++)
			{
				View listItem = filterAdapter.getView(i, null, filterList);
				listItem.measure(widthMeasureSpec, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			LayoutParams params = filterList.getLayoutParams();
			params.height = totalHeight + (filterList.getDividerHeight() * (filterAdapter.getCount() - 1));
			filterList.setLayoutParams(params);
			filterList.requestLayout();
			filterList.invalidate();
		}

		return filterLayout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Lets onCreate restore the title after recreation.
		outState.putString(TAG_TITLE, titleText);
	}
}
