/*
 * A fragment that lists the top-level securities areas, read from the comma-separated
 * SEC_AREA_Name, SEC_AREA_Code and SEC_AREA_Type config properties, under a custom action bar with
 * a back button and title. At any menu level above main, view building is left to SecuritiesClub.
 * Tapping an area builds a config bundle from properties keyed by that area's code and sends it
 * one level down through the host activity's IFunction. onAttach must run first because it loads
 * the properties and the activity that the view code uses.
 */
package com.dorteren;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.trade.secarea.SecuritiesClub;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.Properties;

public class DCN_Area extends SecuritiesClub {
	private Activity activity;
	private IFunction function;
	private View layout = null;
	private View actionbar = null;
	private Button back, btnRight;
	private TextView title;
	private String headerName;
	protected Properties messageProperties2;
	protected Properties configProperties2;
	private int cols;
	private Bundle fromBundle;
	private GridView gridView;
	private String[] menuNames;
	private String[] secAreaNames;
	private String[] secAreaCodes;
	private String[] secAreaTypes;
	private ItemAdapter mAdapter;

	@Override
	public Drawable getMenuItemImageDrawable(int index) {
		return null;
	}

	@Override
	public void startSecuritiesClubWebPage(String url, String loginID, String pwd) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		messageProperties2 = CommonUtility.getMessageProperties(activity);
		configProperties2 = CommonUtility.getConfigProperties(activity);
		// An activity that does not implement IFunction makes the cast throw ClassCastException,
		// and the catch turns that into a null function.
		try {
			function = (IFunction) activity;
		} catch (Exception e) {
			function = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromBundle = getArguments();
		headerName = fromBundle.getString("HeaderName");
		// A missing or zero Cols argument falls back to one column. For example, Cols=3 keeps 3,
		// while an absent key reads as 0 and becomes 1. getArguments must return non-null here.
		if (fromBundle.getInt("Cols") != 0) {
			cols = fromBundle.getInt("Cols");
		} else {
			cols = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 下一層選單 (SecuritiesClub 的清單)
		if (configBundle.getInt(CONFIG_MENU_LEVEL, CONFIG_MENU_MAIN) > CONFIG_MENU_MAIN) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		// The same arguments are read again here, and the header falls back to a fixed default
		// label when HeaderName is absent.
		fromBundle = getArguments();
		headerName = fromBundle.getString("HeaderName")!=null?fromBundle.getString("HeaderName"):"範例專區";
		if(fromBundle.getInt("Cols")!=0){
			cols = (fromBundle.getInt("Cols"));
		}else{
			cols = 1;
		}
		layout = inflater.inflate(R.layout.fragment_menu_common, container, false);
		actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
		back = (Button)actionbar.findViewWithTag("BtnLeft");
		back.setText(messageProperties2.getProperty("BACK",""));
		btnRight = (Button)actionbar.findViewWithTag("BtnRight");
		btnRight.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the back stack is empty, a Menu event with Back=false goes to the manager.
				// Otherwise the previous fragment is popped.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					Bundle backBundle = new Bundle();
					backBundle.putBoolean("Back", false);
					sendEventToManager("Menu", backBundle);
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		title = (TextView)actionbar.findViewWithTag("Text");
		title.setTextColor(Color.WHITE);
		title.setText(headerName);
		// The action bar's content is replaced by the custom view, with the home icon and the
		// background removed.
		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);
		getActionBarCompat().setCustomView(actionbar);

		configBundle.getString("MenuName");
		// All three keys must exist in the config. The lists are paired by position, so names
		// "A,B" with codes "X,Y" pair A with X, and the code and type lists need at least as many
		// entries as the name list.
		secAreaNames = configProperties2.getProperty("SEC_AREA_Name").split(",");
		secAreaCodes = configProperties2.getProperty("SEC_AREA_Code").split(",");
		secAreaTypes = configProperties2.getProperty("SEC_AREA_Type").split(",");
		gridView = (GridView) layout.findViewById(R.id.content);
        this.menuNames = this.secAreaNames;
        mAdapter = new ItemAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setCacheColorHint(0);
        gridView.setNumColumns(1);
        gridView.setOnItemClickListener(ItemClickListener);
		return layout;
	}

	/**
	 * 內部類別:專區選單項目的轉接器，每個項目顯示一個專區名稱
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
            // The list has zero rows while menuNames is still null.
            return menuNames == null ? 0 : menuNames.length;
		}

		@Override
		public Object getItem(int position) {
			return menuNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row is reused when one is given, and each row is restyled on every call
			// so that no earlier styling carries over.
			if (view == null)
				view = activity.getLayoutInflater().inflate(R.layout.bot_item_menu_common, parent, false);
			TextView tv = (TextView) view.findViewById(R.id.item);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.LTGRAY);
			tv.setGravity(Gravity.CENTER);
			// The text size, in pixels, is 20 scaled by UICalculator.getRatioWidth for the current
			// screen.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));
			tv.setText(menuNames[position]);
			tv.invalidate();
			return view;
		}
	}

	private AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // A null or empty type list gives a null type, and openSecArea then uses
            // FUNCTION_EVENT_SECAREA in its place.
            String type = (secAreaTypes == null || secAreaTypes.length <= 0) ? null : secAreaTypes[position];
            String code = secAreaCodes[position];
            String name = secAreaNames[position];
			openSecArea(position, code, name, type);
		}
	};

	/**
	 * 開啟選到的專區:以設定檔中該專區代碼的 _Code/_Name/_Type 清單為下一層選單，專區類型為其功能代碼
	 */
	private void openSecArea(int position, String code, String name, String type) {
		// The outer bundle routes the call to the EventManager function with the securities-area
		// event, and the nested Config carries the sub-menu.
		Bundle bundle = new Bundle();
		bundle.putString("FunctionType", "EventManager");
		bundle.putString("FunctionEvent", FUNCTION_EVENT_SECAREA);
		Bundle config = new Bundle();
		// The sub-menu keys use the area code as a prefix. For code ABC they are ABC_Code,
		// ABC_Name and ABC_Type, each defaulting to an empty string.
		config.putString(CONFIG_MENU_CODE, configProperties2.getProperty(code + "_Code", ""));
		config.putString(CONFIG_MENU_NAME, configProperties2.getProperty(code + "_Name", ""));
		String subTypes = configProperties2.getProperty(code + "_Type", "");
		// The menu type is set only when the area defines one, so an empty value leaves the key
		// absent.
		if (subTypes.length() > 0) {
			config.putString(CONFIG_MENU_TYPE, subTypes);
		}
		config.putString(CONFIG_FUNC_CODE, type == null ? FUNCTION_EVENT_SECAREA : type);
		config.putString(CONFIG_TITLE_TEXT, name);
		// A level above CONFIG_MENU_MAIN is what makes onCreateView hand the view to
		// SecuritiesClub.
		config.putInt(CONFIG_MENU_LEVEL, CONFIG_MENU_MAIN + 1);
		bundle.putBundle("Config", config);
		// The host activity must implement IFunction, as checked in onAttach.
		function.doFunctionEvent(bundle);
	}
}
