/*
 * Shows the patent list screen. It reuses the shared system-info layout, hides its content section
 * and fills the patent section with one text line per comma-separated entry of the PATENTS config
 * value. onCreate loads the message properties and the context text size before onCreateView runs,
 * because the title text and every patent line depend on them. The action bar is a custom view
 * chosen by show mode, with a back button that pops the fragment back stack.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class PatentFrame extends BaseFragment {
    private final String TAG = "PatentFrame";
    private final boolean DEBUG = false;
    private TextView item1, item2, item3, item4;
    private View rootView = null, back, down = null, actionbar = null, title, btnRight;
    /**
     * Size unit for the patent lines, read from resources in loadRes and scaled by screen width
     * when each line is created.
     */
    private int CONTEXT_TEXT_SIZE;
    private int ContentLines = 39;
    private void loadRes() {
        this.CONTEXT_TEXT_SIZE = Utility.getResInteger(activity, R.integer.patent_frame_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        loadRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_system_info_common, container, false);
        // Multiple-window mode uses the plain title layout with a white title. Otherwise the
        // simple style gets a localized back label and a centered title sized from screen width.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_back_2);
            title = actionbar.findViewById(R.id.text);
            ((TextView) title).setTextColor(Color.WHITE);
            ((TextView) title).setText(messageProperties.getProperty("PATENT_TITLE", ""));
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) back).setText(messageProperties.getProperty("BACK", ""));
            title = actionbar.findViewById(R.id.actionbar_title);
            ((DratetoTextView) title).setTextSize(UICalculator.getRatioWidth(activity, 20));
            ((DratetoTextView) title).setGravity(Gravity.CENTER);
            ((DratetoTextView) title).setText(messageProperties.getProperty("PATENT_TITLE", ""));
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar().setCustomView(actionbar);

        LinearLayout layoutContentView = (LinearLayout) rootView.findViewById(R.id.contentView);
        // Only the patent section of the shared layout is shown on this screen.
        layoutContentView.setVisibility(View.GONE);
        LinearLayout layoutPatentView = (LinearLayout) rootView.findViewById(R.id.patentView);
        TextView p;
        // Each comma splits off one line: a value of "A,B" adds two TextViews in that order.
        // String.split drops trailing empty entries, so a trailing comma adds no line.
        String[] patentArray = configProperties.getProperty("PATENTS").split(",");

        for (int i=0;i<patentArray.length;i++) {
            p = new TextView(activity);
            p.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are 5 pixels on each side, so a 1080-pixel-wide screen leaves 1070 pixels
            // for each line.
            lp.setMargins(5, 0, 5, 0);
            p.setLayoutParams(lp);
            // Each line is fitted to the screen width less the side margins above.
            UICalculator.setAutoText(p, patentArray[i], (int) UICalculator.getWidth(activity) - lp.leftMargin - lp.rightMargin, UICalculator.getRatioWidth(activity, CONTEXT_TEXT_SIZE));
            layoutPatentView.addView(p);
        }
        return rootView;
    }
}
