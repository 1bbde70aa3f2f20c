/*
 * Handles a pick in TradeMainActivity's order-choice popup; the activity's package code fills the
 * three fields before use. Row 0 forwards the original event and config unchanged. Any other row
 * rewrites known order events to SpeedOrder with a marketType. Both paths then close and clear the
 * activity's popupDialog.
 */
package com.drateto.function.kernal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.ArrayList;

class OrderChoiceItemClickListener implements AdapterView.OnItemClickListener {
	String eventName;
	Bundle config;
	TradeMainActivity activity;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
		if (position == 0) {
			activity.forwardOrder(eventName, config);
		} else {
			String name = eventName;
            ArrayList<String> dataList = new ArrayList<>();
			if (eventName.equals("FO_Order_Future")
					|| eventName.equals("FO_Order_Option")) {
				// Reduces FODATA to the four fields at indexes 1, 2, 4 and 8, so the incoming
				// array needs at least nine entries; a nine-element array becomes [fo[1], fo[2],
				// fo[4], fo[8]]. The config itself is changed, not a copy.
				String[] fo = config.getStringArray("FODATA");
				dataList.add(fo[TradeMainActivity.FO_STOCKID]);
				dataList.add(fo[TradeMainActivity.FO_DATE]);
				dataList.add(fo[TradeMainActivity.FO_STPRICE]);
				dataList.add(fo[TradeMainActivity.FO_CP]);
				config.putStringArray("FODATA", dataList.toArray(new String[] {}));
			}

			if (eventName.equals("SO_Order")) {
				config.putParcelable("marketType", SpeedOrderMarket.STOCK);
				name = "SpeedOrder";
			} else if (eventName.equals("FO_Order_Future")) {
				config.putParcelable("marketType", SpeedOrderMarket.TW_FUTURES);
				name = "SpeedOrder";
			} else if (eventName.equals("FO_Order_Option")) {
				config.putParcelable("marketType", SpeedOrderMarket.TW_OPTIONS);
				name = "SpeedOrder";
			} else if (eventName.equals("EO_Order") || eventName.equals("EO_Order_Future")) {
				config.putParcelable("marketType", SpeedOrderMarket.OVERSEAS_FUTURES);
				name = "SpeedOrder";
			}

			// The forwarded bundle is a copy of the config as modified above.
			Bundle config2 = new Bundle(config);
			activity.forwardOrder(name, config2);
		}
		activity.popupDialog.dismiss();
		activity.popupDialog = null;
	}

}
