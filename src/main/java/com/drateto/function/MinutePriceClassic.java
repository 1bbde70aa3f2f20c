/*
 * Classic-style variant of the minute price list with black backgrounds, colored status labels
 * based on unscaled deal prices, and a clickable header. setupClassicView builds one title cell
 * per column, and taps on columns 0 and 3 flip sortMode, re-sort the items, rebuild the header and
 * refresh the rows. The action bar is hidden once the activity is created.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateto.function.util.FinanceView;
import com.drateto.variable.object.PriceItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class MinutePriceClassic extends BaseMinutePrice {

	/**
	 * Compares the raw deal price without any scale; the order of checks decides ties, with the
	 * current price first.
	 */
	@Override
	void bindStatusText(PriceItem priceItem, DratetoTextView textView, int position) {
		String statusText = null;
		int textColor = Color.BLACK;
		if (priceItem.deal == dealPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_DEAL_NAME", "現");
			textColor = Color.WHITE;
		} else if (priceItem.deal == highPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_HI_NAME", "高");
			textColor = Color.RED;
		} else if (priceItem.deal == lowPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_LOW_NAME", "低");
			textColor = Color.GREEN;
		} else if (priceItem.deal == openPrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_OPEN_NAME", "開");
			textColor = Color.CYAN;
		} else if (priceItem.deal == prevClosePrice) {
			statusText = messageProperties.getProperty("DEAL_VOL_CLOSE_NAME", "收");
			textColor = Color.YELLOW;
		} else {
			// Unmatched rows get a black background with the default black text and a null label,
			// so the cell shows nothing.
			textView.setBackgroundColor(Color.BLACK);
		}
		textView.setText(statusText);
		textView.setTextColor(textColor);
		textView.invalidate();
	}

	@Override
	void setupViews() {
		rootView.setBackgroundColor(Color.BLACK);
		mainLayout.setBackgroundColor(Color.BLACK);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is inflated before delegating, and the base result is returned as is.
		rootView = inflater.inflate(R.layout.fragment_deal_vol, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Rebuilds the header for every column; columnTitles is read with the same index, so it must
	 * have at least as many entries as columnWidths.
	 */
	@Override
	void setupClassicView() {
		headerLayout = (LinearLayout) rootView.findViewById(R.id.minute_price_title);
		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.removeAllViews();

		final int padding = (int) UICalculator.getRatioWidth(activity, 18);
		LinearLayout titleHolder;
		LinearLayout.LayoutParams params;
		for (int i = 0; i < columnWidths.length; i++) {
			titleHolder = new LinearLayout(activity);
			titleHolder.setOrientation(LinearLayout.HORIZONTAL);
			// The column index doubles as the view id, which the click listener switches on.
			titleHolder.setId(i);
			titleHolder.addView(UICalculator.drawTextView(activity, columnTitles[i], 18, true, Color.WHITE, false, -999, Gravity.CENTER));

			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.leftMargin = padding / 4;
			// sortMode 0/1: price column sorted, 2/3: column 3 sorted
			if (i == 0 && priceItems != null) {
				switch (sortMode) {
					case 0:
						titleHolder.addView(FinanceView.getSortTriangleViewClassic(activity, 2, padding), params);
						break;
					case 1:
						titleHolder.addView(FinanceView.getSortTriangleViewClassic(activity, 1, padding), params);
						break;
					default:
						titleHolder.addView(FinanceView.getSortTriangleViewClassic(activity, 0, padding), params);
						break;
				}
			} else if (i == 3 && priceItems != null) {
				switch (sortMode) {
					case 2:
						titleHolder.addView(FinanceView.getSortTriangleViewClassic(activity, 2, padding), params);
						break;
					case 3:
						titleHolder.addView(FinanceView.getSortTriangleViewClassic(activity, 1, padding), params);
						break;
					default:
						titleHolder.addView(FinanceView.getSortTriangleViewClassic(activity, 0, padding), params);
						break;
				}
			}

			// Every header cell gets a listener, but only ids 0 and 3 act. Tapping column 0 in
			// mode 0 gives 1 and in any other mode gives 0, for example mode 3 becomes 0; column 3
			// likewise alternates 2 and 3. The header is rebuilt after sorting so the triangles
			// match the new mode, then the rows are refreshed.
			titleHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
						case 0:
							sortMode = sortMode == 0 ? 1 : 0;
							sortPriceItems();
							setupClassicView();
							updateView();
							break;
						case 3:
							sortMode = sortMode == 2 ? 3 : 2;
							sortPriceItems();
							setupClassicView();
							updateView();
							break;
					}
				}
			});


			titleHolder.setGravity(Gravity.CENTER);
			titleHolder.setBackgroundResource(R.drawable.title_bar);

			// Cell width comes from columnWidths; the 1-pixel left margin leaves a gap between
			// title cells.
			params = new LinearLayout.LayoutParams(columnWidths[i], LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 1;
			headerLayout.addView(titleHolder, params);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActionBar().hide();
	}
}
