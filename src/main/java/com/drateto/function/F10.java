/*
 * Shows a stock's menu of codes and opens a detail screen for the item the user taps. `setSTKItem`
 * rebuilds two parallel arrays, `functionIDs` and `menuNames`, from the stock. The adapter, the
 * click handlers and the saved state all read these arrays by the same index. In multi-window mode
 * the menu is a side list, and a tap asks the host to show a "StockNewsList" event in the
 * `f10_list` container using this fragment's child manager. Otherwise the menu is a one-column
 * grid, and a tap sends a "FinanceNewsList" event with no container. The child back stack decides
 * when the `f10_list` container is visible, and a listener on it passes the current stock to
 * whichever child is showing.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class F10 extends BaseFragment {
	private View layout = null;
	/**
	 * Parallel to `menuNames`: entry i of one belongs to entry i of the other, and adapter
	 * positions index both.
	 */
	private String[] functionIDs;
	private String[] menuNames;
	private Button btnRight, back;
	private TextView title;
	private ListView listView;
	private GridView gridView;
	private View actionbar = null;
	/**
	 * The `f10_list` container that holds the detail child fragment. It is shown when a detail
	 * opens and hidden when the last child back-stack entry is popped.
	 */
	private View list;
	private ItemAdapter mAdapter;
	/**
	 * Last stock given to `setSTKItem`, pushed into the visible child each time the child back
	 * stack changes.
	 */
	private STKItem mItemData;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs only when a child fragment tagged with the `STOCK_NEWS_LIST` event name is already
		// present; the container is shown again and the detail request is rebuilt.
		BaseFragment displayFragment =  (BaseFragment) this.getChildFragmentManager().findFragmentByTag(EnumSet.EventType.STOCK_NEWS_LIST.name());
		if (displayFragment != null) {
			this.list.setVisibility(View.VISIBLE);
			Bundle param = new Bundle();
			param.putString("FunctionType", "EventManager");
			Bundle config = new Bundle();
			param.putString("FunctionEvent", "StockNewsList");
			param.putString("FunctionType", "EventManager");
			// This path always builds the request from entry 0 of both arrays.
			config.putString("SubClass", functionIDs[0]);
			config.putString("Title", menuNames[0]);
			config.putBoolean("Composite", composite);
			config.putBoolean("Full", this.arguments.getBoolean("Full"));
			param.putBundle("Config", config);
			this.host.doFunctionEvent(param, this.getChildFragmentManager(), R.id.f10_list);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Properties are loaded on attach so they are ready before `onCreate` and `setSTKItem`
		// read them.
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fires after every push or pop in the child stack. The fragment now in `f10_list` gets
		// the latest stock and refreshes; nothing happens before any stock has been set.
		this.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				BaseFragment displayFragment = (BaseFragment) F10.this.getChildFragmentManager().findFragmentById(R.id.f10_list);
				if (displayFragment != null && mItemData != null) {
					displayFragment.setSTKItem(mItemData);
					displayFragment.refreshData();
				}
			}
		});
		// On first creation the arrays come from the fragment arguments. After recreation they
		// come from the values written in `onSaveInstanceState`, so arrays rebuilt by `setSTKItem`
		// survive.
		if (savedInstanceState == null) {
			functionIDs = arguments.getStringArray("F10_Code");
			menuNames = arguments.getStringArray("F10_Name");
		} else {
			functionIDs = savedInstanceState.getStringArray("F10_Code");
			menuNames = savedInstanceState.getStringArray("F10_Name");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_f10, container, false);
		list = layout.findViewById(R.id.f10_list);
		// Multi-window mode hides the grid (`R.id.content`) and uses the stage-3 list view
		// instead; `getView` branches on the same flag so row layouts match.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			layout.findViewById(R.id.content).setVisibility(View.GONE);

			listView = (ListView) layout.findViewById(R.id.menu_stage3_listview);
			listView.setVisibility(View.VISIBLE);
			mAdapter = new ItemAdapter();
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The container is made visible before the child is placed into it.
					list.setVisibility(View.VISIBLE);
					Bundle param = new Bundle();
					param.putString("FunctionType", "EventManager");
					Bundle config = new Bundle();
					param.putString("FunctionEvent", "StockNewsList");
					param.putString("FunctionType", "EventManager");
					// The tapped position indexes both arrays: the code goes out as `SubClass`,
					// the label as `Title`, with the `Composite` and `Full` flags passed through.
					config.putString("SubClass", functionIDs[position]);
					config.putString("Title", menuNames[position]);
					config.putBoolean("Composite", composite);
					config.putBoolean("Full", arguments.getBoolean("Full"));
					param.putBundle("Config", config);
					// The target is this fragment's child manager and the `f10_list` container,
					// which is the same stack that `onKeyDown` and `refreshData` pop.
					host.doFunctionEvent(param, getChildFragmentManager(), R.id.f10_list);
				}
			});
		} else {
			gridView = (GridView) layout.findViewById(R.id.content);
			mAdapter = new ItemAdapter();
			gridView.setAdapter(mAdapter);
			gridView.setCacheColorHint(0);
			// A one-column grid acts as a vertical menu; a cache color hint of 0 is transparent.
			gridView.setNumColumns(1);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle config = new Bundle();
					// This path uses the keys `FunctionID`/`FunctionName` rather than
					// `SubClass`/`Title`.
					config.putString("FunctionID", functionIDs[position]);
					config.putString("FunctionName", menuNames[position]);
					Bundle param = new Bundle();
					param.putString("FunctionType", "EventManager");
					param.putString("FunctionEvent", "FinanceNewsList");
					param.putString("FunctionType", "EventManager");
					param.putBundle("Config", config);
					// No manager or container is passed here, unlike the multi-window path.
					host.doFunctionEvent(param);
				}
			});
		}
		return layout;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FragmentManager fragmentManager = this.getChildFragmentManager();
		// Back is consumed while the child stack has entries. For example, with 2 entries one is
		// popped and the container stays visible. With 1 entry the container is hidden, then the
		// last entry is popped. With 0 entries the key goes to the superclass.
		int amount = fragmentManager.getBackStackEntryCount();
		if (amount > 0) {
			if (amount == 1) {
				this.list.setVisibility(View.INVISIBLE);
			}
			fragmentManager.popBackStack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so `onCreate` can restore the arrays after recreation.
		outState.putStringArray("F10_Code", functionIDs);
		outState.putStringArray("F10_Name", menuNames);
	}

	@Override
	public void refreshData() {
		// View and fragment-manager changes are posted to the UI thread. Each call closes at most
		// the topmost detail, using the same hide rule as the back key, then redraws the menu from
		// the current arrays.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getChildFragmentManager().getBackStackEntryCount() == 1)
					list.setVisibility(View.INVISIBLE);
				if (getChildFragmentManager().getBackStackEntryCount() > 0)
					getChildFragmentManager().popBackStack();
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void setSTKItem(STKItem stock) {
		// The codes come from `Utility.getF10Code` for the stock. Each label is looked up under
		// "StockNewsList_" plus the code; for example, code "A1" reads key "StockNewsList_A1", and
		// a missing key gives a null label. With no codes, `menuNames` stays null and the adapter
		// count is 0. The view is not redrawn here; `refreshData` does that.
		this.functionIDs = Utility.getF10Code(activity, stock);
		this.menuNames = null;
		this.mItemData = stock;

		if (this.functionIDs != null && this.functionIDs.length > 0) {
			this.menuNames = new String[this.functionIDs.length];
			for (int i = 0; i < this.functionIDs.length; i++) {
				this.menuNames[i] = messageProperties.getProperty("StockNewsList_" + this.functionIDs[i]);
			}
		}
	}

	/**
	 * Stored as the row's tag so recycled rows skip repeated `findViewById` calls.
	 */
	private class ViewHolderEdit {
		TextView nameView;
		ImageView arrow;
		int position;
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null-safe count; `getItem` and `getView` index `menuNames` directly, so they are
			// only called for positions below this count.
			return (menuNames == null) ? 0 : menuNames.length;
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
			View view = null;
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				ViewHolderEdit viewHolderEdit;
				if (convertView == null) {
					viewHolderEdit = new ViewHolderEdit();
					view = activity.getLayoutInflater().inflate(R.layout.item_listview_stage3_common_item, parent, false);
					// Row height (48) and arrow size (16) are scaled through
					// `UICalculator.getRatioWidth`. They are set only when a row is inflated, and
					// recycled rows keep them.
					AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							(int) UICalculator.getRatioWidth(activity, 48));
					view.setLayoutParams(linearParams);
					viewHolderEdit.nameView = (TextView) view.findViewById(R.id.itemName);
					viewHolderEdit.arrow = (ImageView) view.findViewById(R.id.itemGoToNextFragmentArrow);
					viewHolderEdit.arrow.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
					viewHolderEdit.arrow.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
					view.setTag(viewHolderEdit);
				} else {
					viewHolderEdit = (ViewHolderEdit) convertView.getTag();
					viewHolderEdit.position = position;
					view = convertView;
				}
				// The label is fitted with `setAutoText` using the screen width and the scaled
				// list font size.
				UICalculator.setAutoText(viewHolderEdit.nameView, menuNames[position], (int) UICalculator.getWidth(activity), UICalculator
				        .getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				// Even positions use skin color A03 and odd positions use A05. The color is
				// reapplied on every bind because a recycled row may carry the other one.
				if (position % 2 == 0)
					view.findViewById(R.id.stage3_common_item).setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
				else
					view.findViewById(R.id.stage3_common_item).setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
			} else {
				// The plain grid row is reused as is; every style below is reapplied on each bind.
				if (convertView == null)
					view = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
				else
					view = convertView;

				DratetoTextView item = (DratetoTextView) view.findViewById(R.id.item);
				item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
				item.setGravity(Gravity.CENTER);
				item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
				item.setTextColor(Color.BLACK);
				item.setBackgroundColor(Color.LTGRAY);
				item.setText(menuNames[position]);
				item.invalidate();
			}

			return view;
		}
	}
}
