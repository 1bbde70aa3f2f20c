/*
 * Variant of PopMenuFive that inflates popmenuten and uses its BestTen view as the quote view,
 * through the create methods the parent constructor calls. It closes only on outside touches, and
 * its settingUpData always passes mode 0 and leaves the mode field unchanged.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.trade.R;
import com.drateto.variable.object.STKItem;

public class PopMenuTen extends PopMenuFive {

	public PopMenuTen(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.popmenuten, null);
	}

	@Override
	protected IBestQuote createBestQuoteView(View containerView) {
		if (bestQuoteView == null) {
			bestQuoteView = (IBestQuote) containerView
					.findViewById(R.id.BestTen);
		}
		return bestQuoteView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			return true;
		}
		else if (me.getAction() == MotionEvent.ACTION_DOWN) {

			showImageBest5();

		}
		return false;
	}

	public void settingUpData(STKItem item) {
		bestQuoteView.settingUpData(item, screenWidth, 0);
		popupWindow.update();
	}
}
