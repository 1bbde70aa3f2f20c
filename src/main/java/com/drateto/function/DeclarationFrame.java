/*
 * Shows a declaration page whose body is HTML text taken from message properties. onCreate reads a
 * text-size integer resource, and onCreateView then inflates the content and builds the action
 * bar. The action bar layout, and how its views are found, depends on CommonInfo.showMode. The
 * back button pops the fragment back stack, and the body text is sized from the screen width.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;

public class DeclarationFrame extends BaseFragment {

	private final String TAG = "DeclarationFrame";

	private Button back;
	private TextView title;
	private TextView item1;

	private Button btnRight;
	/**
	 * Filled in onCreate and read in onCreateView, so onCreate must run first or the size base is
	 * 0.
	 */
	private int CONTEXT_TEXT_SIZE;

	private View layout_2 = null;
	private View actionbar = null;

	private void obtainAndSetupActionbar(LayoutInflater inflater, ViewGroup container) {
		// Multiple-window mode uses actionbar_normal_v2 and finds views by id. Every other mode
		// uses actionbar_normal and finds views by tag. Either branch assigns both back and title,
		// which the shared code below depends on.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);

			back = (Button)actionbar.findViewById(R.id.left);
			back.setBackgroundResource(R.drawable.btn_back_2);
			back.setText("返回");

			title = (TextView) actionbar.findViewById(R.id.text);
		}else {
			actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
			back = (Button) actionbar.findViewWithTag("BtnLeft");
			back.setText(messageProperties.getProperty("BACK", ""));
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
				back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
			}

			btnRight = (Button) actionbar.findViewWithTag("BtnRight");
			// INVISIBLE hides the right button but, unlike GONE, keeps its space in the layout.
			btnRight.setVisibility(View.INVISIBLE);

			title = (TextView) actionbar.findViewWithTag("Text");
		}

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Returns to whatever fragment transaction preceded this page on the back stack.
				getFragmentManager().popBackStack();
			}
		});

		title.setTextColor(Color.WHITE);
		title.setText(messageProperties.getProperty("SEC_DECLARATION_TITLE", ""));

		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(null);

		getActionBar().setCustomView(actionbar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The integer resource serves as the base that getRatioWidth scales against the activity
		// width in onCreateView.
		CONTEXT_TEXT_SIZE = Utility.getResInteger(activity, R.integer.offline_push_description_context_text_size);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		layout_2 = inflater.inflate(R.layout.declaration_content, container, false);
		// The action bar is configured while the content view is being built.
		obtainAndSetupActionbar(inflater, container);

		item1 = (TextView) layout_2.findViewById(R.id.content01);
		// Passes an empty string, the full screen width and the scaled text size.
		UICalculator.setAutoText(item1, "", (int) UICalculator.getWidth(activity), UICalculator.getRatioWidth(activity, CONTEXT_TEXT_SIZE));

		// The property value is parsed as HTML, and a missing key yields empty text.
		item1.setText(Html.fromHtml(messageProperties.getProperty("SEC_DECLARATION", "")));

		return layout_2;
	}

}
