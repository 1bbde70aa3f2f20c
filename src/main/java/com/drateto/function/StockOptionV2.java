/*
 * Shows the stock-and-warrant menu: a list of functions read from the message properties, each
 * tapped row mapped by its code to either another fragment or a securities dialog. onCreateView
 * builds the layout and a simple action bar with a back button that pops the back stack. For the
 * SOS code, stockbusiness loads the securities' codes and names from the config once, caches them
 * in fields, and opens a picker whose choice opens the warrant list screen filtered by that
 * security.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class StockOptionV2 extends BaseFragment {
	
	private final String TAG = "StockOptionV2";
	private final boolean DEBUG = false;
	
	/**
	 * Row codes from MENU_I18_Code2 must spell one of these names exactly, because the click
	 * handler converts them with valueOf.
	 */
	enum FunctionList 
	{
		SOS, SOT, WARRANT_FILTER, WARRANT_CALCULATOR, WARRANT_HOT, RISK_HEDGING
	}
	
	private LinearLayout layout_2;
	private ListView MainMenu;
	private View actionBar;
	
	private String[] titleList;
	private String[] titleCodeList;
	
	private int currentPosition;
	
	/**
	 * Loaded lazily by stockbusiness on first use and reused on later calls; codes and names are
	 * parallel arrays indexed by the dialog row.
	 */
	protected String[] securityCodes;
	protected String[] securityNames;
	protected String[] defaultSecurities;
	
	protected DratetoDialog securitiesDialog;
	
	/**
	 * Looks up the title and buttons by view tag rather than ID, so the custom view set in
	 * actionBar must carry the tags "Text", "BtnLeft" and "BtnRight".
	 */
	private void setupActionBar() {
		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(actionBar);
		
		TextView text = 
				(TextView)actionBar.findViewWithTag("Text");
		
		text.setTextColor(Color.WHITE);
		text.setText(messageProperties.getProperty("STOCK_INFO_TITLE"));
		
		Button btnLeft = 
				(Button)actionBar.findViewWithTag("BtnLeft");
		btnLeft.setText(messageProperties.getProperty("BACK", ""));
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.err.println("back");
				activity.onBackPressed();
			}
		});
		
		Button btnRight =
				(Button)actionBar.findViewWithTag("BtnRight");
		btnRight.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity.setBottomMenuEnable(true);
		
		// Names and codes are parallel: row i shows titleList[i] and dispatches on
		// titleCodeList[i].
		titleList = getPropertyArray("MENU_I18_Name2");
		titleCodeList = getPropertyArray("MENU_I18_Code2");
		for(int i = 0; i < titleList.length; i++) {			
			titleList[i] = titleList[i];
		}
		
		layout_2 = new LinearLayout(activity);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A29));
		LinearLayout.LayoutParams params_layout_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout_2.setLayoutParams(params_layout_2);
        
        // header
        View mActionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		// 16 is the ActionBar show-custom flag; the header is built here inline and its back
		// button pops the fragment back stack.
		getActionBarCompat().setDisplayOptions(16);
		getActionBarCompat().setCustomView(mActionBar);
		
		DratetoTextView txtTitle = (DratetoTextView)mActionBar.findViewById(R.id.actionbar_title);
		txtTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setText(messageProperties.getProperty("STOCK_INFO_TITLE"));
		
		DratetoActionBarButton btnBack = (DratetoActionBarButton)mActionBar.findViewById(R.id.actionbar_left);
		btnBack.setText(messageProperties.getProperty("BACK", ""));
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	    
        LinearLayout.LayoutParams settingsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // With weight 1 in the vertical layout the list takes up all height left after other
        // children.
        settingsParams.weight = 1;
        
		WarrantListAdapter warrantAdapter = new WarrantListAdapter(activity, titleList);
		MainMenu = new ListView(activity);
		MainMenu.setBackgroundColor(SkinUtility.getColor(SkinKey.A29));
		
		MainMenu.setContentDescription("ListView");
		MainMenu.setAdapter(warrantAdapter);
		MainMenu.setCacheColorHint(Color.TRANSPARENT);
		MainMenu.setDividerHeight(1);
		MainMenu.setDivider(activity.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		MainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				currentPosition = position;
				String code = titleCodeList[position];
				String title = titleList[position];
				
				// valueOf throws IllegalArgumentException for a code that is not an enum name, so
				// an unknown code in the config fails on tap rather than falling into default.
				switch (FunctionList.valueOf(code)) {
				case SOS:
					stockbusiness(title, code);
					break;
				case SOT:
					// StockOptionTarget reads its title from the "title" argument (its TAG_TITLE)
					// when not in multiple-window mode.
					Bundle bundleSOT = new Bundle();
					bundleSOT.putString("title", title);
					openFunction("StockOptionTarget", bundleSOT);
					break;
				case WARRANT_FILTER:
					Bundle bundle = new Bundle();
					bundle.putString("title",  title);
					openFunction("WarrantFilter", bundle);
					break;
				case WARRANT_CALCULATOR:
					Bundle bundle2 = new Bundle();
					bundle2.putString("title", title);
					openFunction("StockOptionCalculator", bundle2);
					break;
				case WARRANT_HOT:
					Bundle bundle3 = new Bundle();
					bundle3.putString("title", title);
					openFunction("WarrantPopularRank", bundle3);
					break;
				case RISK_HEDGING:
					Bundle bundle5 = new Bundle();
					bundle5.putString("title", title);
					openFunction("StockWarrantRiskHedging", bundle5);
					break;
				default:
					break;
				}
			}
		});
        
        layout_2.addView(MainMenu, settingsParams );
        
		return layout_2;
	}
	
	/**
	 * Opens the securities picker; strTitle becomes the dialog title and code is not read.
	 */
	public void stockbusiness(final String strTitle, String code){		
		
		if (securityCodes == null){

			// Each list may be stored as a comma-separated string, e.g. "A,B" becoming {"A","B"},
			// or as a String[] put directly into the Properties map, which getProperty returns as
			// null because it only returns String values.
			if (configProperties.getProperty("SOS_Code") != null)
			{
				securityCodes = configProperties.getProperty("SOS_Code").split(",");
			}
			else if(configProperties.get("SOS_Code") != null)
			{
				securityCodes = (String[])configProperties.get("SOS_Code");
			}
		}
		
		if (securityNames==null){

			if (configProperties.getProperty("SOS_Name") != null)
			{
				securityNames = configProperties.getProperty("SOS_Name").split(",");
			}
			else if (configProperties.get("SOS_Name") != null)
			{
				securityNames = (String[])configProperties.get("SOS_Name");
			}
		}
		
		if (defaultSecurities==null){

			if (configProperties.getProperty("SOS_DEFAULT") != null)
			{
				defaultSecurities = configProperties.getProperty("SOS_DEFAULT").split(",");
			}
			else if (configProperties.get("SOS_DEFAULT") != null)
			{
				defaultSecurities = (String[])configProperties.get("SOS_DEFAULT");
			}
		}
		
		// Ends as the position of the first code equal to the first default entry, e.g. codes
		// {"A","B"} with default "B" gives 1, and stays 0 when nothing matches or no default is
		// configured.
		int defaultIndex = 0;
		if (defaultSecurities!=null && !defaultSecurities[0].equals("")){
			for (int i=0; i<securityCodes.length; i++){
				if (securityCodes[i].equals(defaultSecurities[0])){
					defaultIndex = i;
					break;
				}
			}
		}
		
		securitiesDialog = DialogUtility.showCustomListAlertDialog(activity, strTitle, securityNames, true, new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				StringBuilder sb = new StringBuilder();
				sb.append("\u767c\u884c\u52b5\u5546");
				sb.append("\uff1a"); 
				// The tapped row index of securityNames is used on securityCodes, so both config
				// lists must have the same order and length.
				sb.append(securityCodes[index]);
				String listTitle = sb.toString();
				
				// Only the securities code and query type 1 are set, unlike the target search,
				// which fills the underlying fields instead.
				WarrantParameter param = new WarrantParameter();
				param.setSecurities(securityCodes[index]);
				param.setSendQRYType(1);
				
        		Bundle bundle = new Bundle();
        		bundle.putSerializable("StockOptionParam", param);
        		bundle.putString("StockOptionListTitle", listTitle);
        		// Uses the same bundle keys as StockOptionTarget, so StockOptionListV2 receives
        		// one format from both entry points.
        		openFunction("StockOptionListV2", bundle);
        		
				securitiesDialog.dismiss();
			}
		});
		
		securitiesDialog.show();		
	}
}
