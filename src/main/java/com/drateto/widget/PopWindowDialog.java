/*
 * A bottom dialog for one product: its name, buy and sell buttons and five action buttons, with
 * the view supplied by PopupWindowViewFactory. The constructors chain into the four-argument one,
 * which builds the content and calls updateLayout to size the text and make button05 close the
 * dialog. Callers attach listeners through the setters, may call setScale, and then call
 * showDialog, which shows the dialog at the bottom at full width.
 */
package com.drateto.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PopWindowDialog extends Dialog {

	/**
	 * Window background used by showDialog, public so it can be replaced before showing.
	 */
	public Drawable mdrawable = null;
	private final int TITLE_FONT_SIZE = 22;
	private final int TEXT_SIZE = 18;
	public float scale = 1f;
	public String productCode, productName;
	public boolean tradable;

	public PopWindowDialog(Context context, String[] stockInfo) {
		this(context, stockInfo, null);
	}
	
	private void updateLayout() {
		TextView topText = (TextView) findViewById(R.id.text_warrant_name);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		Button buy = (Button) findViewById(R.id.title_button_buy);
		Button sell = (Button) findViewById(R.id.title_button_sell);
		Button ui_button01 = (Button) findViewById(R.id.button01);
		Button ui_button02 = (Button) findViewById(R.id.button02);
		Button ui_button03 = (Button) findViewById(R.id.button03);
		Button ui_button04 = (Button) findViewById(R.id.button04);
		Button ui_button05 = (Button) findViewById(R.id.button05);

		topText.setText(productName);
		// Sizes are truncated to int: scale 1.5 gives 33 and 27 dip, and scale 1.1 gives 24 and
		// 19.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TITLE_FONT_SIZE * scale));
		topText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TITLE_FONT_SIZE * scale));
		buy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TEXT_SIZE * scale));
		sell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TEXT_SIZE * scale));
		ui_button01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TEXT_SIZE * scale));
		ui_button02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TEXT_SIZE * scale));
		ui_button03.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TEXT_SIZE * scale));
		ui_button04.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TEXT_SIZE * scale));
		ui_button05.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (TEXT_SIZE * scale));

		// Registered again on each updateLayout, which only replaces the same dismiss action.
		ui_button05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Each setter replaces the listener on one fixed button id: button01 here, button02 offer
	 * price, button03 trend, button04 finance, plus the two title buttons.
	 */
	public void setOnAddCustomClickListener(View.OnClickListener listener) {
		((Button) findViewById(R.id.button01)).setOnClickListener(listener);
	}
	
	public void setOnFinanceDiagnoseClickListener(View.OnClickListener listener) {
		((Button) findViewById(R.id.button04)).setOnClickListener(listener);
	}
	
	public void setOnOfferPriceClickListener(View.OnClickListener listener) {
		((Button) findViewById(R.id.button02)).setOnClickListener(listener);
	}

	public void setOnOrderButtonClickListener(View.OnClickListener listener) {
		((Button) findViewById(R.id.title_button_buy)).setOnClickListener(listener);
	}
	
	public void setOnSellClickListener(View.OnClickListener listener) {
		((Button) findViewById(R.id.title_button_sell)).setOnClickListener(listener);
	}
	
	public void setOnTrendDiagnoseClickListener(View.OnClickListener listener) {
		((Button) findViewById(R.id.button03)).setOnClickListener(listener);
	}

	/**
	 * Re-applies every text size through updateLayout, so it can be called again after
	 * construction.
	 */
	public void setScale(float scale){
		this.scale = scale;
		updateLayout();
	}

	public void showDialog() {
		show();
		/* The window is adjusted after the dialog is shown */
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);

		window.setWindowAnimations(R.style.phone_Animation_Dialog_BottomIn300); 
		window.setBackgroundDrawable(mdrawable);
		window.getDecorView().getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
		window.getDecorView().getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// Edits to the layout params object alone do not reach the shown window, so the decor view
		// is pushed back to the window manager with them.
		window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
	}

	public PopWindowDialog(Context context, String[] stockInfo,
			Drawable drawable) {
		this(context, stockInfo, drawable, false);
	}

	public PopWindowDialog(Context context, String[] stockInfo, boolean tradable){
		this(context, stockInfo, null, tradable);
	}

	public PopWindowDialog(Context context, String[] stockInfo, Drawable drawable, boolean tradable) {
		super(context);
		// A null drawable fails instanceof and stays null. Any non-null Drawable passes unchanged.
		if (!(drawable instanceof Drawable))
			drawable = null;
		
		// Must come before setContentView below, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title bar

		// stockInfo needs at least three entries: code, name, and a value passed on to the view
		// factory.
		this.productCode = stockInfo[0];
		this.productName = stockInfo[1];
		String futureHave = stockInfo[2];
		this.tradable = tradable;

		if (drawable == null)
			mdrawable = new ColorDrawable(0xE05C5C5C);
		else
			mdrawable = drawable;

		// The factory builds the content from that value and the tradable flag. updateLayout runs
		// after setContentView because it looks up views by id.
		View view = new PopupWindowViewFactory(context, futureHave, tradable).getPopWindow().getView();
		setContentView(view);
		updateLayout();
	}
}
