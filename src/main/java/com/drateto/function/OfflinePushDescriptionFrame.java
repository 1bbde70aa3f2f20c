/*
 * Shows a fixed description page made of three text items read from message properties, under a
 * custom action bar whose layout depends on CommonInfo.showMode. onCreate loads the message
 * properties and the text-size resource that onCreateView then uses, and the back button pops the
 * fragment back stack.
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

public class OfflinePushDescriptionFrame extends BaseFragment {

    private final String TAG = OfflinePushDescriptionFrame.class.getSimpleName();
    private final boolean DEBUG = false;

    private View layout = null;
    private View back = null;
    private View actionbar = null;
    private TextView item1;
    private TextView item2;
    private TextView item3;
    /**
     * Integer resource loaded by loadRes and scaled with getRatioWidth for each of the three
     * items.
     */
    private int CONTEXT_TEXT_SIZE;

    private void loadRes() {
        CONTEXT_TEXT_SIZE = Utility.getResInteger(activity,
                R.integer.offline_push_description_context_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);

        loadRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_system_info_common, container, false);

        // Multi-window mode uses actionbar_normal_v2 with an image back button and a white title;
        // other modes use the simple bar with a "BACK" text button.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = actionbar.findViewById(R.id.left);

            back.setBackgroundResource(R.drawable.btn_back_2);

            TextView title = (TextView) actionbar.findViewById(R.id.text);
            title.setTextColor(Color.WHITE);
            title.setText(messageProperties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            back = actionbar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) back)
                    .setText(messageProperties.getProperty("BACK", ""));
            DratetoTextView title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
            title.setTextSize(UICalculator.getRatioWidth(activity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(messageProperties.getProperty("OFFLINE_PUSH_DESCRIPTION_TITLE", ""));
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        LinearLayout content = (LinearLayout) layout.findViewById(R.id.contentView);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);

//      item_1
        item1 = (TextView) content.findViewById(R.id.system_info_item1);
        // Sizing is set up with an empty string and the full screen width before the real text is
        // assigned on the next line.
        UICalculator.setAutoText(item1, "", (int) UICalculator.getWidth(activity),
                UICalculator.getRatioWidth(activity, CONTEXT_TEXT_SIZE));
        // The two full-width spaces indent the first line of each item's text.
        item1.setText("　　" + messageProperties.getProperty("OFFLINE_PUSH_ITEM1", ""));

//      item_2
        item2 = (TextView) content.findViewById(R.id.system_info_item2);
        UICalculator.setAutoText(item2, "", (int) UICalculator.getWidth(activity),
                UICalculator.getRatioWidth(activity, CONTEXT_TEXT_SIZE));
        item2.setText("　　" + messageProperties.getProperty("OFFLINE_PUSH_ITEM2", ""));

//      item_3
        item3 = (TextView) content.findViewById(R.id.system_info_item3);
        UICalculator.setAutoText(item3, "", (int) UICalculator.getWidth(activity),
                UICalculator.getRatioWidth(activity, CONTEXT_TEXT_SIZE));
        item3.setText("　　" + messageProperties.getProperty("OFFLINE_PUSH_ITEM3", ""));

        return layout;
    }
}
