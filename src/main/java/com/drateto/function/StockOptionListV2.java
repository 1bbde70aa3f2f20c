/*
 * Variant of BaseStockOptionList that picks the warrant type with a Spinner. It inflates the v2
 * layout, binds typeNames to the spinner and reloads warrant data when a different type is chosen,
 * with title-column rows set to 48 scaled width units.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drateto.variable.utility.UICalculator;

public class StockOptionListV2 extends BaseStockOptionList
{

	@Override
	protected void styleTitleColumn (LinearLayout.LayoutParams titleParams)
	{
		titleParams.height = (int) UICalculator.getRatioWidth(activity, 48);
	}

	@Override
	protected void refreshSpinner ()
	{
		@SuppressWarnings("unchecked")
		WarrantItemAdapter<String> adapter = new WarrantItemAdapter<String>(activity, android.R.layout.simple_spinner_item, typeNames);
		adapter.setDropDownViewResource(R.layout.spinner_drop_textview);

		typeSpinner.setAdapter(adapter);
		// Preselects the type held in parameter so the spinner matches the data being shown.
		typeSpinner.setSelection(parameter.getType());
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Spinner also reports its initial selection, so the typeIndex check skips a
				// reload when the position has not changed; a real change resets to page 0 so the
				// new type starts at its first page.
				if (position != typeIndex)
				{
					typeIndex = position;
					parameter.setType(position);
					parameter.setPage(0);
					loadWarrantData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	@Override
	protected void inflateSpinnerLayout (LayoutInflater inflater, ViewGroup container)
	{
		rootView = inflater.inflate(R.layout.fragment_warrant_layout_v2, container, false);
		typeSpinner = (Spinner)rootView.findViewById(R.id.Stock_type_list);
	}
}
