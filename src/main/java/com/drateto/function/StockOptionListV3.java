/*
 * Variant of BaseStockOptionList that replaces the spinner with a tappable label. Tapping it opens
 * a menu dialog of type names, and picking a different type updates parameter and the label text
 * and then reloads warrant data. refreshSpinner depends on typeLabel, which inflateSpinnerLayout
 * assigns along with typeNames.
 */
package com.drateto.function;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

public class StockOptionListV3 extends BaseStockOptionList
{

	/**
	 * Kept in a field so the item listener inside the dialog can dismiss the dialog that holds it.
	 */
	protected DratetoDialog typeDialog;

	@Override
	protected void styleTitleColumn(LinearLayout.LayoutParams layoutParams)
	{
		layoutParams.height = (int) UICalculator.getRatioWidth(activity, 32);
	}

	@Override
	protected void refreshSpinner()
	{
		typeLabel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				typeDialog = DialogUtility.showMenuAlertDialog(activity, typeNames, "篩選列別", true, new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// Only a changed type resets to page 0 and reloads; picking the current
						// type just closes the dialog.
						if (position != typeIndex)
						{
							typeIndex = position;
							parameter.setType(position);
							parameter.setPage(0);
							// Reading back through parameter.getType() gives the same index as
							// position, so the label shows the picked name.
							typeLabel.setText(typeNames[parameter.getType()]);
							loadWarrantData();
						}
						typeDialog.dismiss();
					}
				});
				typeDialog.show();
			}
		});
	}

	@Override
	protected void inflateSpinnerLayout(LayoutInflater inflater, ViewGroup container)
	{
		// Comma-separated names, e.g. "A,B,C" gives three types whose indices 0 to 2 become the
		// type value sent through parameter.
		typeNames = configProperties.getProperty("WF_TYPE_Name", "").split(",");
		rootView = inflater.inflate(R.layout.fragment_warrant_layout_v3, container, false);
		LinearLayout panel = (LinearLayout) rootView.findViewById(R.id.panel);
		panel.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));
		panel.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
		panel.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
		typeLabel = (TextView) rootView.findViewById(R.id.Stock_type_list);
		// The label starts on the first name, matching type index 0.
		typeLabel.setText(typeNames[0]);
		// Pixel units because UICalculator.getRatioWidth already returns a size scaled to the
		// screen in pixels.
		typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
		typeLabel.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
		typeLabel.setTextColor(SkinUtility.getColor(SkinKey.A02));

		TextView textView = (TextView) rootView.findViewById(R.id.textView1);
		textView.setTextColor(SkinUtility.getColor(SkinKey.A02));
	}
}
