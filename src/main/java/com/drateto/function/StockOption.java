/*
 * Builds a menu screen of stock-option functions. onCreateView sets up a custom action bar in one
 * of two styles, then fills a ListView from the parallel name and code arrays read by
 * getPropertyArray. A tap turns the row's code into a FunctionList constant. It then either opens
 * another function screen by name with the row title in a Bundle, or, for SOS, shows a dialog of
 * issuer names built by stockbusiness. Picking an issuer there opens StockOptionListV2 with a
 * WarrantParameter for that issuer, and the issuer arrays are read from configProperties on first
 * use and kept in fields for later taps.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.WarrantParameter;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.WarrantListAdapter;
import com.drateto.widget.utility.DialogUtility;

public class StockOption extends BaseFragment
{
	/**
	 * Each constant name must match a code string from MENU_I18_Code2 exactly, because onItemClick
	 * resolves codes with valueOf, which throws IllegalArgumentException for any other string.
	 */
	enum FunctionList
	{
		SOS,
		SOT,
		WARRANT_FILTER,
		WARRANT_CALCULATOR,
		WARRANT_HOT,
		RISK_HEDGING
	}
	
	private LinearLayout rootLayout;
	/**
	 * titleCodeList and titleList are parallel: the row at a position shows titleList[position]
	 * and dispatches on titleCodeList[position], so both need the same order and at least as many
	 * entries as the list shows.
	 */
	private String[] titleCodeList;
	private String[] titleList;
	/**
	 * Issuer codes, names and default entry, filled by stockbusiness and kept across taps;
	 * mSOC_Code[i] is the code behind the name mSOC_Name[i].
	 */
	private String[] mSOC_Code;
	private String[] mSOC_Name;
	private String[] mSOS_Default;
	private DratetoDialog dialog;
	private ListView MainMenu;
	private int currentPosition;
	private View actionBar;

	/**
	 * Reads the actionBar field, so it runs only after onCreateView has inflated that view in the
	 * single-window branch.
	 */
	private void setupActionBar ()
	{
		// Custom display mode makes the inflated view replace the default title area.
		getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBarCompat().setCustomView(actionBar);
		final DratetoTextView title = ((DratetoTextView)actionBar.findViewById(R.id.actionbar_title));
		// Scaled through UICalculator.getRatioWidth so the title size follows the screen width
		// rather than a fixed value.
		title.setTextSize(UICalculator.getRatioWidth(activity, 20));
		title.setGravity(Gravity.CENTER);
		title.setText(messageProperties.getProperty("STOCK_INFO_TITLE"));

		final DratetoActionBarButton back = ((DratetoActionBarButton)actionBar.findViewById(R.id.actionbar_left));
		back.setText(messageProperties.getProperty("BACK", ""));
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Popping the back stack returns to the fragment that opened this menu.
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Loaded at attach time so both property sets are ready before onCreateView and
		// stockbusiness read them.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainActivity.setBottomMenuEnable(true);
		titleList = getPropertyArray("MENU_I18_Name2");
		titleCodeList = getPropertyArray("MENU_I18_Code2");
	
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A29));
		LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(lpRoot);

		// Multiple-window mode gets a bar whose left button toggles the side menu; every other
		// mode gets the simple bar with a back button.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			//V3模式
			View actionBarView = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
			Button menuButton = (Button)actionBarView.findViewById(R.id.left);
			menuButton.setBackgroundResource(R.drawable.btn_menu);
			menuButton.setText("選單");
			((MarginLayoutParams)menuButton.getLayoutParams()).leftMargin = (int)UICalculator.getRatioWidth(activity, 5);
			((MarginLayoutParams)menuButton.getLayoutParams()).width = (int)UICalculator.getRatioWidth(activity, 30);
			((MarginLayoutParams)menuButton.getLayoutParams()).height = (int)UICalculator.getRatioWidth(activity, 30);
			menuButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mainActivity.switchLeftMenu();
				}
			});

			TextView titleView = (TextView)actionBarView.findViewById(R.id.text);
			titleView.setText(messageProperties.getProperty("STOCK_INFO_TITLE", ""));

			getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBarCompat().setCustomView(actionBarView);
		}
		else
		{
			actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
			setupActionBar();
		}

		LinearLayout.LayoutParams itemRootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the list take the remaining height of the vertical root layout.
		itemRootParam.weight = 1;
		WarrantListAdapter adapter = new WarrantListAdapter(activity, titleList);
		MainMenu = new ListView(activity);
		MainMenu.setBackgroundColor(SkinUtility.getColor(SkinKey.A29));
		MainMenu.setAdapter(adapter);
		// A transparent cache colour hint keeps the list from drawing a solid colour behind rows
		// while scrolling.
		MainMenu.setCacheColorHint(0x00000000);
		MainMenu.setDividerHeight(1);
		MainMenu.setDivider(activity.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		MainMenu.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				currentPosition = position;
				final String code = titleCodeList[position];
				final String title = titleList[position];
				// For example a row whose code is "SOS" goes to stockbusiness, while "WARRANT_HOT"
				// opens WarrantPopularRank.
				final FunctionList func = FunctionList.valueOf(code);
				
				switch (func)
				{
					case SOS:
						stockbusiness(title, code);
						break;
					
					case SOT:
						// Each opened screen receives the tapped row's title under the key
						// "title".
						Bundle bundleSOT = new Bundle();
						bundleSOT.putString("title", title);
						openFunction("StockOptionTarget", bundleSOT);
						break;

					case WARRANT_FILTER:
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						openFunction("WarrantFilter", bundle);
						break;
						
					case WARRANT_CALCULATOR:
						Bundle bundleCalc = new Bundle();
						bundleCalc.putString("title", title);
						openFunction("StockOptionCalculator", bundleCalc);
						break;
						
					case WARRANT_HOT:
						Bundle bundleHot = new Bundle();
						bundleHot.putString("title", title);
						openFunction("WarrantPopularRank", bundleHot);
						break;
						
					// RISK_HEDGING has no case of its own, so its row opens nothing.
					default:
						break;
				}
			}
		});

		rootLayout.addView(MainMenu, itemRootParam);
		return rootLayout;
	}

	/**
	 * Each issuer array is read once: a comma-separated string from getProperty is preferred, e.g.
	 * SOS_Code "A,B" becomes {"A","B"}. Otherwise a String[] stored directly in the Properties map
	 * under the same key is used, since getProperty returns null for non-String values. A field
	 * still null afterwards is tried again on the next call.
	 */
	public void stockbusiness(String title, String code)
	{
		if (mSOC_Code == null)
		{
			if (configProperties.getProperty("SOS_Code") != null)
			{
				String code2 = configProperties.getProperty("SOS_Code");

				mSOC_Code = code2.split(",");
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
		// The dialog lists mSOC_Name, and the picked position indexes mSOC_Code, so both arrays
		// must be in the same order.
		dialog = DialogUtility.showCustomListAlertDialog(activity, title, mSOC_Name, true, new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list title is a fixed prefix followed by the picked issuer's code.
				String newTitle = "發行劵商：" + mSOC_Code[position];
				
				WarrantParameter paramater = new WarrantParameter();
				paramater.setSecurities(mSOC_Code[position]);
				// Query type 1 is the same value StockOptionSOS sends when an issuer row is
				// picked.
				paramater.setSendQRYType(1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("StockOptionParam", paramater);
				bundle.putString("StockOptionListTitle", newTitle);
				openFunction("StockOptionListV2", bundle);
				// Refers to the field assigned above, so at tap time it is this same dialog that
				// gets closed once the list screen is requested.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public String getShortCutCode()
	{
		// Same prefix as the MENU_I18_Name2 and MENU_I18_Code2 keys that supply this menu's rows.
		return "MENU_I18";
	}

}
