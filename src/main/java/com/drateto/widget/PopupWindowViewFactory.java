/*
 * Inflates the feature menu layout for one product, hides the trade section when the product
 * cannot be traded, and tags the root view with the market value. Each getPopWindow call inflates
 * a new view.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 產生個股功能選單(PopWindowDialog)的內容：不能下單時隱藏買進/賣出
 */
public class PopupWindowViewFactory {

	private Context context;
	/** 商品的市場別 */
	private String futureHave;
	private boolean tradable;

	public PopupWindowViewFactory(Context context, String futureHave, boolean tradable) {
		this.context = context;
		this.futureHave = futureHave;
		this.tradable = tradable;
	}

	public PopWindow getPopWindow() {
		return new PopWindow();
	}

	public class PopWindow {
		private View view;

		PopWindow() {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_warrant_feature, null);
			// GONE also removes the section's space, so the menu shrinks instead of leaving a gap.
			view.findViewById(R.id.trade_function).setVisibility(tradable ? View.VISIBLE : View.GONE);
			// Code that receives this view can read the market value back from the tag.
			view.setTag(futureHave);
		}

		public View getView() {
			return view;
		}
	}
}
