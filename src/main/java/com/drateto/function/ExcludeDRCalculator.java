/*
 * A dividend calculator screen. onCreateView sets up an action bar with a back button and a title,
 * three input fields and a calculate button. The button runs calculate, which reads the fields as
 * BigDecimal, checks the price against the cash dividend, and writes either the reference price or
 * a prompt into the result view.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 除權息計算機 (function event "ExcludeDRCalculator"/"ExcludeDRCalculatorV3",
 * EventType.EXCLUDE_DR_CALCULATOR): 由股價、現金股利與股票股利 (元) 算出除權息參考價
 * (股價 - 現金股利) / (1 + 股票股利 / 10)。
 */
public class ExcludeDRCalculator extends BaseFragment {

	private EditText price, cash, stock;
	private TextView result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View actionBarLayout = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		DratetoActionBarButton backButton = (DratetoActionBarButton) actionBarLayout.findViewById(R.id.actionbar_left);
		backButton.setText(messageProperties.getProperty("BACK", ""));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only pops this screen off the fragment back stack.
				getFragmentManager().popBackStack();
			}
		});
		DratetoTextView titleTextView = (DratetoTextView) actionBarLayout.findViewById(R.id.actionbar_title);
		titleTextView.setTextSize(UICalculator.getRatioWidth(activity, 20));
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setText(messageProperties.getProperty("MANAGE_FINANCE_TOOLS", "除權息計算機"));
		// Hides the left and right slots of the shared action bar layout, so only back and the
		// title show.
		actionBarLayout.findViewById(R.id.left).setVisibility(View.GONE);
		actionBarLayout.findViewById(R.id.right).setVisibility(View.GONE);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(actionBarLayout);

		View layout = inflater.inflate(R.layout.fragment_exclude_dr_calculator, container, false);
		layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
		price = edit(layout, R.id.exclude_dr_price, "股價");
		cash = edit(layout, R.id.exclude_dr_cash, "現金股利 (元)");
		stock = edit(layout, R.id.exclude_dr_stock, "股票股利 (元)");
		result = (TextView) layout.findViewById(R.id.exclude_dr_result);
		result.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		Button calculate = (Button) layout.findViewById(R.id.exclude_dr_calculate);
		calculate.setText("試算");
		calculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculate();
			}
		});
		return layout;
	}

	/** 輸入欄：提示字與字色 (深色底上看得到) */
	private static EditText edit(View layout, int id, String hint) {
		EditText edit = (EditText) layout.findViewById(id);
		edit.setHint(hint);
		edit.setTextColor(SkinUtility.getColor(SkinKey.Z06));
		edit.setHintTextColor(Color.GRAY);
		return edit;
	}

	/** 股價必填，股利未填為 0；股價不大於現金股利時無參考價 */
	private void calculate() {
		try {
			// An empty or malformed price throws NumberFormatException, which is caught below.
			// value() reads the two dividends and throws the same exception on malformed text, so
			// that case shows the same prompt.
			BigDecimal p = new BigDecimal(price.getText().toString().trim());
			BigDecimal c = value(cash);
			BigDecimal s = value(stock);
			// Example: price 3 with cash 3 stops here, because (3 - 3) would give a reference
			// price of zero.
			if (p.compareTo(c) <= 0) {
				result.setText("股價須大於現金股利");
				return;
			}
			// Example: price 100, cash 3 and stock 1 give (100 - 3) / (1 + 0.1) = 97 / 1.1 =
			// 88.1818..., rounded half up to two places as 88.18. Dividing by ten always
			// terminates, so the inner divide needs no scale.
			BigDecimal ref = p.subtract(c).divide(BigDecimal.ONE.add(s.divide(BigDecimal.TEN)), 2, RoundingMode.HALF_UP);
			result.setText("除權息參考價 " + ref.toPlainString());
		} catch (NumberFormatException e) {
			result.setText("請輸入股價");
		}
	}

	private static BigDecimal value(EditText edit) {
		String text = edit.getText().toString().trim();
		// A blank field counts as zero, so price 50 with both dividends blank gives 50.00.
		return text.length() == 0 ? BigDecimal.ZERO : new BigDecimal(text);
	}
}
