/*
 * Abstract View that inflates and fills a popup layout for ordering one stock, exposed through
 * layoutView and the protected widgets. The four-argument constructor loads the config and message
 * Properties and splits the menu name and code lists. Only then does it build the layout, because
 * the header and buttons read messageProperties and the adapter reads the lists. Subclasses supply
 * only background resources and colours through the abstract getters. Click handling is left to
 * code that uses the protected buttons and list.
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
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;

import java.util.Properties;

public abstract class BaseCommonCommissionOrder extends View {

	private final String TAG = BaseCommonCommissionOrder.class.getSimpleName();
	private final boolean DEBUG = false;

	private Activity activity;
	private Bundle config;
	protected View layoutView;
	private ItemAdapter adapter;
	private String[] menuNames;
	private String[] menuCodes;
	private IFunction function;
	private STKItem stk;

	protected Properties configProperties;
	protected Properties messageProperties;

	protected ListView listView;
	protected DratetoTextView headText;

	protected DratetoButton headBuyInButton;
	protected DratetoButton headSellOutButton;
	protected DratetoButton closeButton;

	private void onCreate() {
		configProperties = CommonUtility.getConfigProperties(activity);
		messageProperties = CommonUtility.getMessageProperties(activity);

		// A missing key falls back to "", and "".split(",") gives one empty string, so the list
		// shows a single blank row rather than none. Names and codes come from separate keys and
		// must split to matching lengths, because the adapter counts codes but reads names.
		menuNames = configProperties.getProperty("SUBSCRIPTION_PREFECTURE_MENU_NAME", "").split(",");
		menuCodes = configProperties.getProperty("SUBSCRIPTION_PREFECTURE_MENU_CODE", "").split(",");
	}

	private void onCreateView() {
		layoutView = activity.getLayoutInflater().inflate(R.layout.popupwindow_common_commission_order_view, null);
		layoutView.findViewById(R.id.background_color_layout).setBackgroundColor(getRootBackgroundColor());
		headText = (DratetoTextView) layoutView.findViewById(R.id.head_text);
		// The header is the message prefix followed by the stock's name.
		headText.setText(messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_COMISSIOTN_ORDER") + stk.name);
		headText.setTextSize(UICalculator.getRatioWidth(activity, 18));
		headText.setGravity(Gravity.CENTER);
		headText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		headText.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
		headText.invalidate();
		headSellOutButton = (DratetoButton) layoutView.findViewById(R.id.head_sell_out);
		headSellOutButton.setBackgroundResource(getSellOutBackground());
		// Each header button is auto-sized to a quarter of the screen width, from a base size
		// scaled from 14.
		UICalculator.setAutoText(headSellOutButton, messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_SELL_OUT"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 14));
		headBuyInButton = (DratetoButton) layoutView.findViewById(R.id.head_buy_in);
		headBuyInButton.setBackgroundResource(getBuyInBackground());
		UICalculator.setAutoText(headBuyInButton, messageProperties.getProperty("SUBSCRIPTION_PREFECTURE_BUY_IN"), (int) (UICalculator.getWidth(activity) / 4), UICalculator.getRatioWidth(activity, 14));
		listView = (ListView) layoutView.findViewById(R.id.listview);
		adapter = new ItemAdapter();
		listView.setBackgroundResource(getListBackground());
		listView.setDividerHeight(1);
		listView.setDrawingCacheBackgroundColor(0x00000000);
		listView.setAdapter(adapter);
		closeButton = (DratetoButton) layoutView.findViewById(R.id.bottom_close_button);
		closeButton.setText(messageProperties.getProperty("CANCEL"));
		closeButton.setBackgroundResource(getCloseButtonBackground());
	}

	/**
	 * Serves one row per menu code; getItem and each row use the name at the same index.
	 */
	private class ItemAdapter extends BaseAdapter {

		/**
		 * A single holder field is reassigned on every getView call, so it is valid only inside
		 * that call.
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
			// New rows are inflated once with a scaled 48-unit height and keep their holder in the
			// tag; recycled rows read that tag instead of looking views up again.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_common_menu, parent, false);
				convertView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
				convertView.setBackgroundResource(getItemBackground());
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.vocal = (ImageView) convertView.findViewById(R.id.vocal);
				// The vocal icon in the row layout is hidden here; this list never shows it.
				holder.vocal.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The old text is cleared, then auto-sized to the screen width less 10 scaled units
			// from a base of 20.
			holder.title.setText("");
			UICalculator.setAutoText(holder.title, menuNames[position], (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 10)), UICalculator.getRatioWidth(activity, 20), getItemTextColor());
			convertView.setContentDescription(menuNames[position]);
			return convertView;
		}
	}

	class ViewHolder {
		private TextView title;
		private ImageView vocal;
	}

	/**
	 * Skin hooks: each returns a drawable resource id or colour for the matching part of the
	 * popup.
	 */
	protected abstract int getBuyInBackground();
	protected abstract int getCloseButtonBackground();
	protected abstract int getItemTextColor();
	protected abstract int getSellOutBackground();
	protected abstract int getItemBackground();
	protected abstract int getRootBackgroundColor();
	protected abstract int getListBackground();

	/**
	 * Leaves activity, stock, properties and all widgets null; only the four-argument form builds
	 * the popup.
	 */
	public BaseCommonCommissionOrder(Context context) {
		super(context);
	}

	public BaseCommonCommissionOrder(Activity activity, STKItem stock, IFunction function, Bundle config) {
		super(activity);
		this.activity = activity;
		this.stk = stock;
		this.function = function;
		this.config = config;
		onCreate();
		onCreateView();
	}

}
