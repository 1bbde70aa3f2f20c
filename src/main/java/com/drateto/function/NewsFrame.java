/*
 * Shows a one-level menu of news entries and opens a FinanceNewsList event for the tapped entry.
 * onAttach loads the message and config properties. onCreateView then picks a comma-separated code
 * list and name list by NewsKey, builds an action bar that depends on the show mode, and binds
 * ItemAdapter. In multiple-window mode the adapter feeds a ListView; otherwise it feeds a
 * single-column GridView. functionIDs and menuNames are parallel arrays indexed by row position,
 * and the row count comes from menuNames. The back key pops the back stack or, when the stack is
 * empty, opens the Menu function. getShortCutCode returns a code chosen by product type and
 * NewsKey.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class NewsFrame extends BaseFragment {
	private GridView gridView;
	private ItemAdapter mAdapter;
	/**
	 * Parallel arrays: entry i of functionIDs is the code for name i, so both config lists need
	 * the same number of comma-separated items or a tap on a later row indexes past the shorter
	 * array.
	 */
	private String[] functionIDs, menuNames;
	private ListView listView;
	/**
	 * Root view returned by onCreateView; holds either the grid or the list.
	 */
	private View layout_2 = null;
	private View actionbar = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the stock info menu, this screen sets up the bottom menu and enables it.
		ownerFunction.setBottomMenu();
		ownerFunction.setBottomMenuEnable(true);
		// "charateristic" in any letter case selects the CHARATERISTIC lists, any other NewsKey
		// selects MESSAGE, and no key selects NEWS. For example, "A,B,C" splits into three rows.
		// The chosen property must exist, because split is called on the value directly.
		if (configArgs.containsKey("NewsKey")) {
			if (configArgs.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
				functionIDs = configProps.getProperty("CHARATERISTIC_Code").split(",");
				menuNames = configProps.getProperty("CHARATERISTIC_Name").split(",");
			} else {
				functionIDs = configProps.getProperty("MESSAGE_Code").split(",");
				menuNames = configProps.getProperty("MESSAGE_Name").split(",");
			}
		} else {
			functionIDs = configProps.getProperty("NEWS_Code").split(",");
			menuNames = configProps.getProperty("NEWS_Name").split(",");
		}

        layout_2 = inflater.inflate(R.layout.fragment_menu_common, container, false);

		// Multiple-window mode puts a menu button that toggles the left menu on the left; other
		// modes put a back button there.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container,false);
			// Margin, width and height are scaled through getRatioWidth, as 5 and 30 by 30 units.
			Button left_button = (Button) actionbar.findViewById(R.id.left);
			left_button.setBackgroundResource(R.drawable.btn_menu);
			left_button.setText("選單");
			((MarginLayoutParams) left_button.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(ownerActivity,5);
			((MarginLayoutParams) left_button.getLayoutParams()).width = (int) UICalculator.getRatioWidth(ownerActivity,30);
			((MarginLayoutParams) left_button.getLayoutParams()).height = (int) UICalculator.getRatioWidth(ownerActivity,30);
			left_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ownerFunction.switchLeftMenu();

				}
			});
			TextView text = (TextView) actionbar.findViewById(R.id.text);
			text.setTextColor(Color.WHITE);
			// The title comes from the TitleName argument when NewsKey is present, otherwise from
			// NEWS_TITLE; both default to an empty string.
			if (configArgs.containsKey("NewsKey")) {
				text.setText(configArgs.getString("TitleName", ""));
			} else {
				text.setText(messageProps.getProperty("NEWS_TITLE", ""));
			}


		} else {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);

            DratetoActionBarButton left_button = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
            left_button.setText(messageProps.getProperty("BACK", ""));
            left_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
            title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
            title.setGravity(Gravity.CENTER);

			if (configArgs.containsKey("NewsKey")) {
				title.setText(configArgs.getString("TitleName", ""));
			} else {
				title.setText(messageProps.getProperty("NEWS_TITLE", ""));
			}
               
		}
		// Whichever bar was built replaces the action bar content and is made visible.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionbar);
		getActionBar().show();
		// The grid (R.id.content) is hidden and the stage-3 list is used; taps are then handled by
		// each row's click listener in the adapter, not by an item listener.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			layout_2.findViewById(R.id.content).setVisibility(View.GONE);
			listView = (ListView) layout_2.findViewById(R.id.menu_stage3_listview);
			listView.setVisibility(View.VISIBLE);
			mAdapter = new ItemAdapter();
			listView.setAdapter(mAdapter);
		} else {
			gridView = (GridView) layout_2.findViewById(R.id.content);
			gridView.setContentDescription("GridView");
			mAdapter = new ItemAdapter();
			gridView.setAdapter(mAdapter);
			// Cache color hint 0 is transparent, and one column makes the grid lay out like a
			// list.
			gridView.setCacheColorHint(0);
			gridView.setNumColumns(1);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes both arrays; for example, row 2 sends
					// functionIDs[2] and menuNames[2] to FinanceNewsList.
					Bundle bundle_config = new Bundle();
					bundle_config.putString("FunctionID", functionIDs[position]);
					bundle_config.putString("FunctionName", menuNames[position]);

					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "FinanceNewsList");
					bundle.putString("FunctionType", "EventManager");
					bundle.putBundle("Config", bundle_config);

					ownerFunction.doFunctionEvent(bundle);
				}
			});
		}


		return layout_2;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both property sets are loaded on attach so they exist before onCreateView reads messageProps and
		// configProps.
		messageProps = CommonUtility.getMessageProperties(activity);
		configProps = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns true so the key is consumed after goBack.
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void goBack() {
		// With nothing to pop, the Menu function is opened with Back set to false instead.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("Back", false);
			openFunction("Menu", bundle);
		} else {
			getFragmentManager().popBackStack();
		}

	}

	/**
	 * Serves both layouts and checks the show mode on every getView call; a null menuNames gives
	 * zero rows.
	 */
	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (menuNames == null ? 0 : menuNames.length);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				final ViewHolderEdit holder;
				// A new row is inflated at 48 units high with a 16 by 16 arrow, and its holder is
				// stored in the tag; a recycled row reuses its holder.
				if (convertView == null) {
					holder = new ViewHolderEdit();
					convertView = ownerActivity.getLayoutInflater().inflate(R.layout.item_listview_stage3_common_item, parent,false);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) UICalculator.getRatioWidth(ownerActivity,48)));
					holder.position = position;
					holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
					holder.arrowImage = (ImageView) convertView.findViewById(R.id.itemGoToNextFragmentArrow);
					LayoutParams layoutParams = holder.arrowImage.getLayoutParams();
					layoutParams.height = (int) UICalculator.getRatioWidth(ownerActivity,16);
					layoutParams.width = (int) UICalculator.getRatioWidth(ownerActivity,16);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolderEdit) convertView.getTag();
					// The holder's position must be refreshed on reuse, because the click listener
					// reads holder.position at tap time, not the position it was bound with.
					holder.position = position;
				}

				convertView.setClickable(true);
				TextView nameView = holder.nameView;
				String name = menuNames[position];
				UICalculator.setAutoText(nameView, name, (int) UICalculator.getWidth(ownerActivity), UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));

				// Rows alternate backgrounds: position 0 gets A03, 1 gets A05, 2 gets A03 again.
				if (position % 2 == 0) {
					convertView.findViewById(R.id.stage3_common_item).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
				} else {
					convertView.findViewById(R.id.stage3_common_item).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
				}
				convertView.setClickable(true);
				// A new listener is attached on each bind and builds the same FinanceNewsList
				// request as the grid path.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
                        String type = "EventManager";
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", type);
                        Bundle bundle_content = new Bundle();
                        bundle_content.putString("FunctionID", functionIDs[holder.position]);
                        bundle_content.putString("FunctionName", menuNames[holder.position]);
                        bundle.putString("FunctionEvent", "FinanceNewsList");
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putBundle("Config", bundle_content);

                        ownerFunction.doFunctionEvent(bundle);

					}
				});


			} else {
				// Grid rows are inflated only when no recycled view is offered, and their style
				// and text are reapplied on every bind.
				if (convertView == null) {
					convertView = ownerActivity.getLayoutInflater().inflate( R.layout.item_menu_common, parent, false);
				}
				DratetoTextView item = (DratetoTextView) convertView.findViewById(R.id.item);
				// Fixes each row's height at 36 ratio units.
				item.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity,36);
				item.setGravity(Gravity.CENTER);
				item.setTextSize(UICalculator.getRatioWidth(ownerActivity,getResources().getInteger(R.integer.list_font_size)));
				item.setTextColor(Color.BLACK);
				item.setBackgroundColor(Color.LTGRAY);
				item.setText(menuNames[position]);
				item.invalidate();
			}
			return convertView;
		}

	}
	/**
	 * Cached per-row views for the list layout, plus the row index the click listener reads.
	 */
	private class ViewHolderEdit {
		TextView nameView;
		ImageView arrowImage;
		public int position;
	}
	@Override
	public String getShortCutCode() {
		if(CommonInfo.productType==CommonInfo.VERSION_CHINA){
			// For product type 100002 the shortcut code depends on NewsKey; a missing key does not
			// match CHARATERISTIC.
			if ("CHARATERISTIC".equalsIgnoreCase(configArgs.getString("NewsKey"))) {
				return "C_MENU_2";
			}else{
			return "C_MENU_4";
			}
		}else{
		// Every other product type returns MENU_I7 regardless of NewsKey.
		return "MENU_I7";
		}
	}
	

}
