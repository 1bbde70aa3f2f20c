/*
 * Shows a short version of the brokerage buy/sell list: at most five rows, each a sixth of the
 * list's height, with a see-more footer below them. Tapping the footer notifies the grandparent
 * fragment, then asks the function callback to open the full broker view for the same stock and
 * fun_id, with the see-more flag set.
 */
package com.drateto.function.nativeAfter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.object.nativeafter.NativeSpNewDealer;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class NativeBrokerageBuySell_classical extends NativeBrokerageBuySell {
	
	private String fun_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Kept so that the footer event can pass the same fun_id on to the full view.
		fun_id = configBundle.getString("fun_id");
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		dataListView = (ListView) rootView.findViewById(R.id.basedata_listview);
		adapter = new Adapter();
		LayoutInflater inflater1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater1.inflate(R.layout.diagram_footer, null, false);
		footer.setOnClickListener(footer_OnclickListener);
		
		// The footer layout is reused as a plain centred "see more" bar; its patent notice is
		// hidden.
		footer.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);
		TextView hint_message = (TextView) footer.findViewById(R.id.hint_message);
		hint_message.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		hint_message.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 32);
		hint_message.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		hint_message.setTextColor(0xff848f93);
		hint_message.setText(CommonUtility.getMessageProperties(activity).getProperty("SEE_MORE"));
		hint_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
		
		dataListView.addFooterView(footer);
		dataListView.setAdapter(adapter);
		dataListView.setFocusable(false);
		dataListView.setFocusableInTouchMode(false);
		
		return rootView;
	}
	
	private View.OnClickListener footer_OnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Request code 1002 reaches the grandparent before the event is sent. The config uses
			// keys that NativeAfterBaseFragment.onCreate reads, with isSeeMore true and
			// NewStockDetail false.
			getParentFragment().getParentFragment().onActivityResult(1002, 0, null);
			Bundle bundle1 = new Bundle();
			bundle1.putString(
					"FunctionEvent",
					"NewStockDetail_NativeSpBroker");
			bundle1.putString("FunctionType",
					"EventManager");

			Bundle config = new Bundle();
			config.putString("stkID",
					stockId);
			config.putParcelable("stkItem",
					stockItem);
			config.putBoolean("isSeeMore", true);
			config.putBoolean("NewStockDetail", false);
			config.putBoolean("back", true);
			config.putString("fun_id", fun_id);

			bundle1.putBundle("Config", config);

			functionCallback.doFunctionEvent(bundle1);
		}
	};
	
	private class Adapter extends NativeBrokerageBuySell.Adapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Example: a list 600 px high gives rows 100 px high.
			view.getLayoutParams().height = dataListView.getHeight() / 6;
			return view;
		}
		
		@Override
		public int getCount() {

			// Caps the rows at five. With seven items, five rows show; with three items, the base
			// count of three is used.
			if (items != null && items.size() > 5) {
			
				return 5;
			
			} else {
			
				return super.getCount();
			
			}
		}
	}

	@Override
	public void setIncomeYear_Text(NativeSpNewDealer value) {
		
		// Shows the value's date right-aligned, in place of the base class's label handling.
		incomeYearLabel.setText(value.date);
		incomeYearLabel.setGravity(Gravity.RIGHT);
	
	}
}
