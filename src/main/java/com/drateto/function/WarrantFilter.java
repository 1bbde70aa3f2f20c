/*
 * Fragment screen where the user picks warrant filter values row by row and then opens a result
 * list built from those picks. onCreate settles the title and onCreateView inflates a custom
 * action bar and the filter list, then sizes the list to fit every row. Tapping a row opens a
 * choice dialog whose pick is written back into the adapter by column. The search button reads the
 * adapter's picks and, if any is non-zero, packs them into a WarrantParameter bundle and opens
 * StockOptionListV2.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.WarrantFilterAdapter;
import com.drateto.widget.utility.DialogUtility;

public class WarrantFilter extends BaseFragment
{
	public static final String TAG_TITLE = "title";

	/**
	 * Title shown in the action bar; it survives recreation through onSaveInstanceState under
	 * TAG_TITLE.
	 */
	private String titleText;
	private View actionBar;
	private LinearLayout filterLayout;
	private WarrantFilterAdapter filterAdapter;
	/**
	 * Kept as a field so the item listener, created before the dialog exists, can dismiss it once
	 * a choice is made.
	 */
	private DratetoDialog dialog;

	/**
	 * Returns a new array one longer, with element at index and later items shifted right; index
	 * must lie between 0 and array.length. For example, inserting "X" at 0 into {"A","B"} copies
	 * nothing, moves A and B to slots 1 and 2, and gives {"X","A","B"}.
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
	 * True as soon as any picked index is non-zero. Index 0 is each row's first choice, which for
	 * SOS and SOT is the inserted catch-all entry, so an all-zero array counts as nothing picked.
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
	
	/**
	 * Installs actionBar as the custom view, so it must already be inflated. In multiple window
	 * mode the left button becomes a menu toggle sized from a 30-unit ratio width and the right
	 * one is hidden; otherwise the left button pops the back stack.
	 */
	private void setupActionBar()
	{
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBar);

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			TextView txtTitle = (TextView) actionBar.findViewById(R.id.text);
			Button btnBack = (Button) actionBar.findViewById(R.id.left);
			btnBack.setBackgroundResource(R.drawable.btn_menu);
			btnBack.setText("選單");

			Button btnSetting = (Button) actionBar.findViewById(R.id.right);
			btnSetting.setVisibility(View.INVISIBLE);

			((MarginLayoutParams) btnBack.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(context, 5);
			((MarginLayoutParams) btnBack.getLayoutParams()).width = (int) UICalculator.getRatioWidth(context, 30);
			((MarginLayoutParams) btnBack.getLayoutParams()).height = (int) UICalculator.getRatioWidth(context, 30);

			btnBack.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					host.switchLeftMenu();
				}

			});

			txtTitle.setTextColor(Color.WHITE);
			txtTitle.setText(titleText);
		}
		else
		{
			DratetoTextView textTitle = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);

			View backView = actionBar.findViewById(R.id.actionbar_left);

			((DratetoActionBarButton) backView).setText(messageProperties.getProperty("BACK", ""));
			backView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getFragmentManager().popBackStack();
				}
			});

			textTitle.setTextSize(UICalculator.getRatioWidth(context, 20));
			textTitle.setGravity(Gravity.CENTER);
			textTitle.setText(titleText);
		}
	}
	
	/**
	 * Builds the choices from the array keyed code + "_Name" and does nothing when it is null. For
	 * SOS and SOT a catch-all entry is inserted at position 0, so the dialog position handed to
	 * setSelectedValue counts that entry too.
	 */
	private void showFilterDialog(final int column, String code, final WarrantFilterAdapter adapter)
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Loaded before the title lookup below, which reads STOCK_INFO_TITLE from these
		// properties.
		messageProperties = CommonUtility.getMessageProperties(context);
		configProperties = CommonUtility.getConfigProperties(context);

		// On first creation the title depends on the show mode; after recreation the saved value
		// is used.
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
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		}
		else
		{
			actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		}
		setupActionBar();

		filterLayout = (LinearLayout) inflater.inflate(R.layout.fragment_warrant_filter, container, false);

		Button searchButton = (Button) filterLayout.findViewById(R.id.warrant_filter_button);
		searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 17));
		// The listener reads filterAdapter only when clicked, so it may be assigned further down.
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int[] value = filterAdapter.getSelectedValuesIndex();
				
				// Only a non-zero pick opens the result list; otherwise the nothing-selected
				// message is both logged and shown.
				if (isFilterSelected(value))
				{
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

		filterAdapter = new WarrantFilterAdapter(context, configProperties);
		ListView filterList = (ListView) filterLayout.findViewById(R.id.warrant_filter_list);
		filterList.setBackgroundColor(Color.WHITE);
		filterList.setCacheColorHint(0);
		filterList.setAdapter(filterAdapter);
		// The tapped position serves as the column for setSelectedValue, and the row's code
		// chooses the dialog's array.
		filterList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				WarrantFilterAdapter adapter = (WarrantFilterAdapter) parent.getAdapter();
				String code = (String) adapter.getItemCode(position);
				
				showFilterDialog(position, code, adapter);
			}
		});
		
		// Fixes the list height to the sum of its rows plus dividers; a height spec of 0 is
		// unspecified mode. Three 40-pixel rows with 1-pixel dividers give 120 + 1 × 2 = 122.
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
		// Read back in onCreate after recreation.
		outState.putString(TAG_TITLE, titleText);
	}
}
