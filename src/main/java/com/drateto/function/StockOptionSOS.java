/*
 * Shows the configured warrant issuers as a full-screen list. onCreate reads the issuer codes and
 * names from configProperties, onCreateView binds them through ItemAdapter, and tapping a row
 * opens StockOptionListV2 with a WarrantParameter for that row's issuer code. Rows alternate two
 * skin colours and recycle their views through a ViewHolder tag.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class StockOptionSOS extends BaseFragment
{

	private final boolean DEBUG = false;
	private final String TAG = "StockOptionSOS";

	private View rootLayout;
	private String[] mSOC_Code;
	private String[] mSOC_Name;
	private String[] mSOS_Default;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Each array prefers a comma-separated string and falls back to a String[] stored directly
		// in the Properties map; e.g. SOS_Name "X,Y" gives {"X","Y"}, and a missing key leaves the
		// field null.
		if (mSOC_Code == null)
		{
			if (configProperties.getProperty("SOS_Code") != null)
			{
				String code = configProperties.getProperty("SOS_Code");
				mSOC_Code = code.split(",");
			}
			else if (configProperties.get("SOS_Code") != null)
				mSOC_Code = (String[]) configProperties.get("SOS_Code");
		}
		if (mSOC_Name == null)
		{
			if (configProperties.getProperty("SOS_Name") != null)
			{
				String name = configProperties.getProperty("SOS_Name");
				mSOC_Name = name.split(",");
			}
			else if (configProperties.get("SOS_Name") != null)
				mSOC_Name = (String[]) configProperties.get("SOS_Name");
		}
		if (mSOS_Default == null)
		{
			if (configProperties.getProperty("SOS_DEFAULT") != null)
			{
				String name = configProperties.getProperty("SOS_DEFAULT");
				mSOS_Default = name.split(",");
			}
			else if (configProperties.get("SOS_DEFAULT") != null)
				mSOS_Default = (String[]) configProperties.get("SOS_DEFAULT");
		}

		if (mSOS_Default != null && !mSOS_Default[0].equals(""))
		{
			int i;
			for (i = 0; i < mSOC_Code.length; i++)
			{
				if (mSOC_Code[i].equals(mSOS_Default[0]))
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootLayout = inflater.inflate(R.layout.fragment_stock_option_sos, container, false);
		ListView listiew = (ListView) rootLayout.findViewById(R.id.listiew);
		listiew.setAdapter(new ItemAdapter());
		listiew.setCacheColorHint(0x00000000);
		listiew.setDividerHeight(0);
		listiew.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The title is the STOCK_TITLE_BUSS message followed by the tapped issuer's code,
				// and that code also goes into the parameter as the securities value.
				String title = messageProperties.getProperty("STOCK_TITLE_BUSS") + mSOC_Code[position];
				WarrantParameter paramater = new WarrantParameter();
				paramater.setSecurities(mSOC_Code[position]);
				// Query type 1 is the same value StockOption sends from its issuer dialog.
				paramater.setSendQRYType(1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("StockOptionParam", paramater);
				bundle.putString("StockOptionListTitle", title);
				openFunction("StockOptionListV2", bundle);
			}
		});

		return rootLayout;
	}

	/**
	 * Count comes from mSOC_Code while getItem and getView index mSOC_Name, so the names array is
	 * read at every position the codes array allows.
	 */
	private class ItemAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// With no codes configured the list shows zero rows.
			if (mSOC_Code != null)
				return mSOC_Code.length;
			else
				return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return mSOC_Name[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh holder is made on each call but is replaced by the tagged one whenever a
			// view is recycled.
			ViewHolder vh = new ViewHolder();
			View v = convertView;
			if (v == null)
			{
				v = activity.getLayoutInflater().inflate(R.layout.item_menu_common_v3, parent, false);
				// Row height is 48 scaled width units and the arrow is 16 by 16, so rows keep
				// their proportions across screen widths.
				v.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);

				vh.itemText = (TextView) v.findViewById(R.id.item);
				vh.arrowImage = (ImageView) v.findViewById(R.id.arrow);
				vh.arrowImage.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
				vh.arrowImage.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);

				// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
				v.setTag(vh);
			}
			else
				vh = (ViewHolder) v.getTag();

			// Clears text left from a recycled row before the name for this position is written.
			vh.itemText.setText("");

			// The text may use the screen width minus 16 scaled units, at the list_font_size
			// resource scaled the same way.
			UICalculator.setAutoText(vh.itemText,
										mSOC_Name[position], 
										(int)(UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 16)), 
										UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)),
										SkinUtility.getColor(SkinKey.Z06));
			// Even positions get A05 and odd ones A03, e.g. rows 0 and 2 match; the colour is set
			// on every call because a recycled view keeps its previous one.
			if (position % 2 == 0)
				v.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
			else
				v.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

			return v;
		}
	}

	/**
	 * Holds a row's text and arrow views so getView can reach them from the view's tag.
	 */
	private class ViewHolder
	{
		TextView itemText;
		ImageView arrowImage;
	}

}
