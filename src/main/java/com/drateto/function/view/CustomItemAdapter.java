/*
 * Supplies the rows of a list of STKItem search results, each with code and name columns sized
 * from the screen width, an add icon, an optional interrelated button and an arrow.
 * setStkItemArray loads the rows, and getView binds each row and sets its click handlers. A row
 * tap either hands the item once to the static listener and then clears it, or fires a StockDetail
 * event and closes the side drawer and popup. The interrelated button sends four queries (A to D)
 * whose callbacks share count, havedata and dataFound, and they post changePopupUI to the Handler
 * to open the interrelated popup or show a no-match toast.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.SpPdasn2sid2Interrelated;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.Properties;

public class CustomItemAdapter extends BaseAdapter
{
	private final boolean DEBUG = false;
	private final String TAG = CustomItemAdapter.class.getSimpleName();

	/**
	 * Static, so it is shared by every adapter instance; setListener fills it and the first row
	 * tap takes it and sets it back to null, so later taps go to the StockDetail event instead.
	 */
	private static CommonSearchInterface listener;
	private IFunction function;
	private Activity activity;
	private Bundle config;
	private Properties messageProperties;
	
	private ArrayList<STKItem> stkItemData;

	private int codeColumnWidth;
	
	private int nameColumnWidth;
	private int iconWidth;
	private int height;
	
	/**
	 * Answers (replies and timeouts) received in the current round of four queries; the
	 * interrelated button and changePopupUI both reset it to 0.
	 */
	private int count = 0;
	/**
	 * Set when the reply that completes the fourth answer carries data, and by changePopupUI once
	 * it has opened the popup.
	 */
	private boolean havedata = false;
	/**
	 * Set by any reply in the round whose data array is non-empty.
	 */
	private boolean dataFound = false;
	/**
	 * Created on the constructing thread; the telegram callbacks post changePopupUI through it so
	 * the popup and toast run on that thread's looper.
	 */
	private Handler handle = new Handler();

	public CustomItemAdapter(Activity activity, IFunction function, Bundle config)
	{
		this.activity = activity;
		this.function = function;
		this.config = config;
		
		// Screen width minus six ratio-scaled gaps of 5 units; e.g. 1080 minus 6×10 gives 1020, so
		// the code column is 255 and, with a 60-pixel icon, the name column is 705.
		int width = (int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 5) * 6);
		height = (int) UICalculator.getRatioWidth(activity, 48);

		codeColumnWidth = width / 4;

		iconWidth = (int) UICalculator.getRatioWidth(activity, 30);
		nameColumnWidth = width - codeColumnWidth - iconWidth;

		messageProperties = CommonUtility.getMessageProperties(activity);
	}

	@Override
	public int getCount()
	{
		// With no data set yet, or after a null array, the list shows zero rows.
		return stkItemData == null ? 0 : stkItemData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return stkItemData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		CustomViewHolder holder;
		if (convertView == null)
		{
			holder = new CustomViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);
			convertView.getLayoutParams().height = height;

			holder.addIcon = (ImageView) convertView.findViewById(R.id.add_custom);
			holder.addIcon.getLayoutParams().width = iconWidth;
			holder.addIcon.getLayoutParams().height = iconWidth;

			holder.codeText = (TextView) convertView.findViewById(R.id.code);
			holder.codeText.getLayoutParams().width = codeColumnWidth;
			holder.codeText.getLayoutParams().height = height;
			holder.codeText.setGravity(Gravity.CENTER_VERTICAL);

			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.nameText.getLayoutParams().width = nameColumnWidth;
			holder.nameText.getLayoutParams().height = height;
			holder.nameText.setGravity(Gravity.CENTER_VERTICAL);

			holder.interrelatedButton = (DratetoButton) convertView.findViewById(R.id.interrelated);
			holder.interrelatedButton.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 12) + UICalculator.getRatioWidth(activity, 10) * 2);
			holder.interrelatedButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
			holder.interrelatedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			holder.interrelatedButton.setBackgroundResource(R.drawable.btn_common_search_view_v2_interrelated);
			holder.interrelatedButton.setText(messageProperties.getProperty("BASE_COMMON_SEARCH_VIEW_V2_SEARCH_INTERRELATED"));

			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);

			convertView.setTag(holder);
		}
		else
		{
			holder = (CustomViewHolder) convertView.getTag();
		}

		// Recycled views keep the previous row's state, so each field is reset first; the
		// interrelated button stays hidden unless marketType is 01, 02 or ZZ.
		holder.addIcon.setBackgroundResource(0);
		holder.codeText.setText("");
		holder.nameText.setText("");
		holder.interrelatedButton.setVisibility(View.GONE);
		if (stkItemData.get(position).marketType != null && (stkItemData.get(position).marketType.equals("01") || stkItemData.get(position).marketType.equals("02") || stkItemData.get(position).marketType.equals("ZZ")))
		{
			holder.interrelatedButton.setVisibility(View.VISIBLE);
		}

		// In the FromInvestAdd flow the arrow marks a supported item: it shows for types listed in
		// the comma-separated WARRANT_ITEM config, or for marketType 01 or 02 whose type is not
		// ZZ, and the row tap later reads it back.
		if(config.getBoolean("FromInvestAdd"))
		{
			holder.arrowIcon.setVisibility(View.INVISIBLE);
			String[] warrantItems = CommonUtility.getConfigProperties(activity).getProperty("WARRANT_ITEM").split(",");
			boolean isWarrant = false;

			String type = stkItemData.get(position).type;
			for(String item : warrantItems)
			{
				if(item.equals(type))
				{
					isWarrant = true;
					break;
				}
			}

			if(isWarrant)
			{
				holder.arrowIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				// && binds tighter than ||, so this reads (01 and type not ZZ) or (02 and type not
				// ZZ).
				if (stkItemData.get(position).marketType != null && (stkItemData.get(position).marketType.equals("01") && !stkItemData.get(position).type.equals("ZZ") || stkItemData.get(position).marketType.equals("02") && !stkItemData.get(position).type.equals("ZZ")))
				{
					holder.arrowIcon.setVisibility(View.VISIBLE);
				}
			}
		}

		holder.addIcon.setBackgroundResource(R.drawable.btn_add);
		holder.addIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each bind installs new listeners that capture this call's position, so a
				// recycled view always acts on the item it is now showing.
				DratetoPopwindow.getCommonAddCustom(activity, function, config, (STKItem) getItem(position), false);
			}
		});

		UICalculator.setAutoText(holder.codeText, stkItemData.get(position).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
		UICalculator.setAutoText(holder.nameText, stkItemData.get(position).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(config.getBoolean("FromInvestAdd"))
				{
					// The arrow is looked up in the tapped row; INVISIBLE means the item is
					// unsupported, so a toast is shown and the tap stops before the record and any
					// navigation.
					ImageView arrow = (ImageView)v.findViewById(R.id.arrow);
					if(arrow.getVisibility() == View.INVISIBLE)
					{
						ToastUtility.showMessage(activity, messageProperties.getProperty("INVESTADD_NOT_NOT_SUPPORT"));
						return;
					}
				}

				// The code is recorded for both outcomes below.
				CommonUtility.userRecord(activity, stkItemData.get(position).code);
				if (listener != null)
				{
					STKItem stkItem = (STKItem) getItem(position);
					listener.onStkItem(stkItem, 1);
					// The listener is used once; the next tap falls through to the StockDetail
					// event.
					listener = null;
				}
				else
				{
					// Builds the event request: the inner config (which hides the field of the
					// same name) carries a one-item ItemSet at position 0 and the Back flag from
					// AppInfo.isBackFromPopupWindow.
					Bundle bundle = new Bundle();
					bundle.putString("FunctionType", "EventManager");
					bundle.putString("FunctionEvent", "StockDetail");
					Bundle config = new Bundle();

					ArrayList<STKItem> newItems = new ArrayList<STKItem>();
					newItems.add((STKItem) getItem(position));
					config.putParcelableArrayList("ItemSet", newItems);
					config.putInt("ItemPosition", 0);
					config.putBoolean("Back", AppInfo.isBackFromPopupWindow);
					bundle.putBundle("Config", config);
					function.doFunctionEvent(bundle);
					((SimpleSideDrawer) function.getSimpleSideDrawer()).closeRightSide();
					DratetoPopwindow.dismissPopup();
				}
			}
		});

		holder.interrelatedButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String title = stkItemData.get(position).name;
				// These go into the shared config bundle that changePopupUI later hands to the
				// interrelated popup.
				config.putString("actionbarTitleString", title);
				config.putString("itemCode", stkItemData.get(position).code);

				// Starts a new round; each send passes the code as kind, the name as type and the
				// letter as typeNo.
				count = 0;
				havedata = false;
				dataFound = false;
				sendQueryTelegram(stkItemData.get(position).code, stkItemData.get(position).name, "A");
				sendQueryTelegram(stkItemData.get(position).code, stkItemData.get(position).name, "B");
				sendQueryTelegram(stkItemData.get(position).code, stkItemData.get(position).name, "C");
				sendQueryTelegram(stkItemData.get(position).code, stkItemData.get(position).name, "D");
			}
		});

		return convertView;
	}

	/* 發送關聯相關商品的電文 */
	private void sendQueryTelegram(String kind, String type, String typeNo)
	{
		// Sends an "S" request built with fixed arguments "A", "1" and "100"; each query ends in
		// exactly one callback or callbackTimeout, and a negative return code only shows an error
		// toast.
		int returnCode = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().getSpPdasn2sid2("A", kind, typeNo, "1", "100"), new ICallback()
		{
			@Override
			public void callback(TelegramData tData)
			{
				// Every answer counts, failed or not, so the fourth one can be detected.
				count++;
				if (tData.gatewayCode == 0 && tData.peterCode == 0)
				{
					SpPdasn2sid2Interrelated iterrelated = null;

					try
					{
						// B replies use the option parser and the others the general parser; a
						// parse exception is logged and treated as no data.
						if (typeNo.equals("B"))
						{
							iterrelated = ParserTelegram.parseSpPdasn2sid2IterrelatedOption(new String(tData.content));
						}
						else
						{
							iterrelated = ParserTelegram.parseSpPdasn2sid2Iterrelated(new String(tData.content), true);
						}
					}
					catch (Exception ex)
					{
						Log.e("CustomItemAdapter", "parse interrelated reply failed, type " + typeNo, ex);
					}

					if (iterrelated != null)
					{
						ArrayList<SpPdasn2sid2Detail> stkArray = iterrelated.dataArray;
						if (stkArray != null && stkArray.size() > 0)
						{
							dataFound = true;
							// E.g. if the second answer has data, count is 2, havedata stays false
							// and the posted run opens the popup at once, then sets havedata and
							// zeroes count, so later replies in the round no longer match either
							// branch there.
							if (count == 4)
							{
								havedata = true;
							}
							handle.post(changePopupUI);
						}
					}
				}
				else
				{
					ToastUtility.showMessage(activity, tData.message);
				}
				// Only the fourth answer, with no data found in the round, posts the run that
				// shows the no-match toast.
				if (!havedata && !dataFound && count == 4)
				{
					handle.post(changePopupUI);
				}
			}

			@Override
			public void callbackTimeout()
			{
				// A timeout counts as an answer, so four timeouts still end the round with the
				// no-match toast.
				count++;
				if (!havedata && !dataFound && count == 4)
				{
					handle.post(changePopupUI);
				}
				ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
			}
		});
		if (returnCode < 0)
		{
			ToastUtility.showMessage(activity, Utility.getSendTelegramErrorMessage(activity, returnCode));
		}
	}
	
	// count == 4 means all four interrelated queries (A, B, C, D) have answered
	private Runnable changePopupUI = new Runnable()
	{
		@Override
		public void run()
		{
			// Order matters: after all four answers with no data the toast wins; otherwise the
			// popup opens if it has not been shown yet, or if the fourth answer carried data.
			if (count == 4 && !havedata && !dataFound)
			{
				count = 0;
				ToastUtility.showMessage(activity, messageProperties.getProperty("SEARCH_NO_MATCH_PRODUCT", ""));
			}
			else if (!havedata || (count == 4 && havedata))
			{
				// The static listener is passed on so the popup can deliver a chosen item the same
				// way a row tap does.
				DratetoPopwindow.getCommonInterrelated(activity, function, config, listener);
				havedata = true;
				count = 0;
			}
		}
	};

	/**
	 * Stored as the row view's tag so recycled rows skip findViewById.
	 */
	private class CustomViewHolder
	{
		ImageView addIcon;
		TextView codeText;
		TextView nameText;
		DratetoButton interrelatedButton;
		ImageView arrowIcon;
	}

	/*
	 * set item array
	 */
	public ArrayList<STKItem> getsetStkItemArray()
	{
		return stkItemData;
	}

	public void setStkItemArray(ArrayList<STKItem> stkItemArray)
	{
		// Empties the previous internal list, which a caller of getsetStkItemArray may still hold,
		// before building a new one.
		if (stkItemData != null)
		{
			stkItemData.clear();
		}

		if (stkItemArray == null)
		{
			stkItemData = null;
			return;
		}

		stkItemData = new ArrayList<STKItem>();
		// With IsFromAlertSetting set, only items Utility.isSupportAlert accepts are kept;
		// otherwise all are copied in order.
		boolean isFromSetting = config.getBoolean("IsFromAlertSetting");
		for (int i = 0; i < stkItemArray.size(); i++)
		{
			if(isFromSetting)
			{
				if(Utility.isSupportAlert(activity, stkItemArray.get(i)))
				{
					stkItemData.add(stkItemArray.get(i));
				}
			}
			else
			{
				stkItemData.add(stkItemArray.get(i));
			}
		}
	}
	
	/**
	 * Static, so it affects every instance and stays in place until a row tap consumes it.
	 */
	public static void setListener(CommonSearchInterface l)
	{
		listener = l;
	}
}
