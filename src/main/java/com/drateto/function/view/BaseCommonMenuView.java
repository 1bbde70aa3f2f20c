/*
 * Abstract View that builds a long-press action popup for one stock. initMenus picks parallel name
 * and code lists from config properties, then buildLayout inflates the popup and binds those lists
 * to a ListView. The Bundle's Custom, isDelay, isSmart and isOtherGroup keys decide which list
 * applies. So do alert support for the stock, the product type and a TTSManager lookup of the
 * stock's code. Both full constructors run initMenus before buildLayout, because the header
 * buttons read messageProperties and the adapter reads the arrays.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Properties;

public abstract class BaseCommonMenuView extends View {

	private final String TAG = BaseCommonMenuView.class.getSimpleName();
	private final boolean DEBUG = false;

	protected Activity activity;
	private Bundle config;
	protected View layoutView;
	private ItemAdapter adapter;
	/**
	 * Set only by the five-argument constructor; when true, the custom-list menus are skipped and
	 * the plain ones are used.
	 */
	private boolean isMyStockList = false;
	/**
	 * True only when the custom, error-free branch finds this stock's code in the TTS group; it
	 * sets the horn icon on the VOCAL_SETTING row.
	 */
	private boolean isVocalOn;
	protected String[] menuNames;
	protected String[] menuCodes;
	protected Properties configProperties;
	protected Properties messageProperties;
	protected STKItem stock;

	protected ListView listView;
	private IFunction function;

	protected DratetoTextView headText;
	protected DratetoButton addCustomButton;
	protected DratetoButton closeButton;

	protected void initMenus() {
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);
		isVocalOn = false;

		boolean isAlertSupport = Utility.isSupportAlert(activity, stock);
		// Bundle.getBoolean returns false for a missing key, so absent flags select the non-delay,
		// non-smart, non-custom menus.
		boolean isDelayQuote = config.getBoolean("isDelay");

		if (config.getBoolean("Custom") && !isMyStockList) {
			// A stock carrying an error gets the reduced error menu, chosen only by the delay
			// flag.
			if (stock.error != null) {
				if (isDelayQuote) {
					menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_DELAY", "").split(",");
					menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE_DELAY", "").split(",");
				} else {
					menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR", "").split(",");
					menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_ERROR_CODE", "").split(",");
				}
			} else {
				// The group id is stored per product id and unique id; the voice state is looked
				// up for this stock's code within that group.
				String groupID = DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
				isVocalOn = TTSManager.isExistItem(activity, groupID, stock.code);

				if (config.getBoolean("isSmart")) {
					// Alert items appear only when the stock supports alerts and the product is
					// not the telecom version; otherwise the NO_ALERM variant is used. Smart menus
					// ignore the delay flag.
					if (isAlertSupport && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
						menuNames = configProperties.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
						menuCodes = configProperties.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
					} else {
						menuNames = configProperties.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM", "").split(",");
						menuCodes = configProperties.getProperty("SMART_FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
					}
				} else {
					if (isAlertSupport && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
						if (isDelayQuote) {
							menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_DELAY", "").split(",");
							menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE_DELAY", "").split(",");
						} else {
							menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU", "").split(",");
							menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_CODE", "").split(",");
						}
					} else {
						if (isDelayQuote) {
							menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_DELAY", "").split(",");
							menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE_DELAY", "").split(",");
						} else {
							menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM", "").split(",");
							menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_CUSTOM_MENU_NO_ALERM_CODE", "").split(",");
						}
					}
				}
			}
		} else {
			// Non-custom or my-stock-list path: the same alert rule applies, then the delay flag
			// picks the DELAY variant.
			if (isAlertSupport && CommonInfo.productType != CommonInfo.VERSION_TELECOM) {
				if (isDelayQuote) {
					menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_DELAY", "").split(",");
					menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE_DELAY", "").split(",");
				} else {
					menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU", "").split(",");
					menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
				}
			} else {
				if (isDelayQuote) {
					menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_DELAY", "").split(",");
					menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE_DELAY", "").split(",");
				} else {
					menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM", "").split(",");
					menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_NO_ALERM_CODE", "").split(",");
				}
			}
		}

        // This runs last, so isOtherGroup set to true replaces every choice above with the plain
        // alert menu, whatever the delay, alert support, product or error state.
        if (config.containsKey("isOtherGroup")) {
            if (config.getBoolean("isOtherGroup")) {
                menuNames = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU", "").split(",");
                menuCodes = configProperties.getProperty("FINANCE_LIST_MANAGER_LONG_CLICK_MENU_CODE", "").split(",");
            }
        }

		// Hong Kong and US stocks lose every VOCAL_SETTING entry, and names are filtered by the
		// same index so the arrays stay aligned. For example, codes A,VOCAL_SETTING,B with names
		// x,y,z become A,B and x,z. Names must be at least as long as codes, or the indexing
		// fails.
		if (STKItem.isHkItem(stock) || STKItem.isUSItem(stock)) {

			ArrayList<String> codes = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < menuCodes.length; i++) {
				if (!menuCodes[i].equals("VOCAL_SETTING")) {
					codes.add(menuCodes[i]);
					names.add(menuNames[i]);
				}
			}
			menuCodes = new String[codes.size()];
			menuNames = new String[names.size()];
			codes.toArray(menuCodes);
			names.toArray(menuNames);
		}
	}

	private class ItemAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call and valid only within that call.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return menuCodes != null ? menuCodes.length : 0;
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
			// New rows get a scaled 48-unit height, a scaled 20 by 20 horn icon and a holder in
			// their tag; recycled rows just read the tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_common_menu, parent, false);
				convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
				convertView.setBackgroundResource(getItemBackground());
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.vocal = (ImageView) convertView.findViewById(R.id.vocal);
				holder.vocal.setBackgroundResource(R.drawable.horn_off);
				holder.vocal.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 20);
				holder.vocal.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText("");
			// A recycled row may still show the horn from an earlier VOCAL_SETTING row, so the
			// icon and its visibility are reset before binding.
			holder.vocal.setBackgroundResource(R.drawable.horn_off);
			holder.vocal.setVisibility(View.GONE);

			// Only the VOCAL_SETTING row shows the horn, on or off according to isVocalOn.
			if (menuCodes[position].equals("VOCAL_SETTING")) {
				holder.vocal.setVisibility(View.VISIBLE);
				if (isVocalOn) {
					holder.vocal.setBackgroundResource(R.drawable.horn_on);
				} else {
					holder.vocal.setBackgroundResource(R.drawable.horn_off);
				}
			}
			// Text is auto-sized to the screen width less 10 scaled units from a base of 20, and
			// the same name becomes the row's accessibility description.
			UICalculator.setAutoText(holder.title, menuNames[position], (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, 20), getItemTextColor());
			convertView.setContentDescription(menuNames[position]);
			return convertView;
		}
	}

	class ViewHolder {
		private TextView title;
		private ImageView vocal;
	}

	protected abstract int getAddCustomBackground();

	protected abstract int getCloseBackground();

	protected abstract int getItemTextColor();

	protected abstract int getLayoutBackground();

	protected abstract int getItemBackground();

	protected abstract int getListBackground();

	/**
	 * Subclasses can override this to inflate a different popup; buildLayout expects the result to
	 * contain head_text, head_add_custom, head_close_button and listview.
	 */
	protected View inflateLayoutView(Activity activity) {
		return activity.getLayoutInflater().inflate(R.layout.popupwindow_common_menu_view, null);
	}

	protected void buildLayout() {
		layoutView = inflateLayoutView(activity);
		layoutView.setBackgroundResource(getLayoutBackground());
		headText = (DratetoTextView) layoutView.findViewById(R.id.head_text);

		// Market types 11, 12 and 13, and codes ending in .US, show the stock code in the header;
		// all others show the name.
		if (stock != null && stock.marketType != null && (stock.marketType.equals("11") || stock.marketType.equals("12") || stock.marketType.equals("13"))) {
			headText.setText(stock.code);
		} else if (stock.code.endsWith(".US")) {
			headText.setText(stock.code);
		} else {
			headText.setText(stock.name);
		}

		headText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
		headText.setTextSize(UICalculator.getRatioWidth(activity, 18));
		headText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		headText.setGravity(Gravity.CENTER);
		headText.invalidate();
		addCustomButton = (DratetoButton) layoutView.findViewById(R.id.head_add_custom);
		addCustomButton.setContentDescription("加入自選popupwindow");
		addCustomButton.setBackgroundResource(getAddCustomBackground());
		// Both header buttons are auto-sized to a quarter of the screen width from a base of 14.
		UICalculator.setAutoText(addCustomButton, messageProperties.getProperty("ADD_CUSTOM_LIST_TITLE"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 14));
		closeButton = (DratetoButton) layoutView.findViewById(R.id.head_close_button);
		closeButton.setContentDescription("關閉");
		closeButton.setBackgroundResource(getCloseBackground());
		UICalculator.setAutoText(closeButton, messageProperties.getProperty("CLOSE"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 14));
		listView = (ListView) layoutView.findViewById(R.id.listview);
		adapter = new ItemAdapter();
		listView.setBackgroundResource(getListBackground());
		listView.setDividerHeight(1);
		listView.setDrawingCacheBackgroundColor(0x00000000);
		listView.setAdapter(adapter);
	}

	public BaseCommonMenuView(Activity activity, STKItem stock, IFunction function, Bundle config) {
		super(activity);
		this.activity = activity;
		this.stock = stock;
		this.function = function;
		this.config = config;
		initMenus();
		buildLayout();
	}

	/**
	 * Builds nothing: activity, stock, menus and widgets stay null.
	 */
	public BaseCommonMenuView(Context context) {
		super(context);
	}

	public BaseCommonMenuView(Activity activity, STKItem stock, IFunction function, Bundle config, boolean isMyStockList) {
		super(activity);
		this.activity = activity;
		this.stock = stock;
		this.function = function;
		this.config = config;
		// Must be set before initMenus, which reads it to choose the menu branch.
		this.isMyStockList =isMyStockList;
		initMenus();
		buildLayout();
	}

}
