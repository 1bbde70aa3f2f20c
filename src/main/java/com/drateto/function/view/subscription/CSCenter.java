/*
 * Shows a customer-service phone list and dials the number the user taps. onCreate splits two
 * comma-separated config values into parallel name and code lists, where index i of one pairs with
 * index i of the other. onCreateView then sets a custom action bar with a back button and a title,
 * and builds one tappable row per pair. Each row carries its code as its view tag, and the shared
 * click listener reads that tag, drops every '#' and passes the rest to PhoneUtility.dialPhone.
 */
package com.drateto.function.view.subscription;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.variable.utility.PhoneUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * 客服中心電話列表，點選項目即撥號
 */
public class CSCenter extends BaseFragment {
    private DratetoActionBarButton back;
    private LinearLayout layout_2 = null;
    private DratetoTextView title;
    private View actionbar = null;
    /**
     * Row labels, kept index-aligned with CSCenterCode; changing the order of one list without the
     * other would pair a label with the wrong number.
     */
    private ArrayList<String> CSCenterName = new ArrayList<String>();
    private ArrayList<String> CSCenterCode = new ArrayList<String>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from the inherited configProperties. A missing key falls back to the
        // empty default rather than null, so the split calls below never see null.
        String CSCenterOBJCODE = configProperties.getProperty(
                "CS_CENTER_SET_CODE", "");
        String CSCenterOBJNAME = configProperties.getProperty(
                "CS_CENTER_SET_NAME", "");
        String[] SetCode = CSCenterOBJCODE.split(",");
        String[] SetName = CSCenterOBJNAME.split(",");
        // The loop runs over the name count and indexes SetCode with the same i, so the code list
        // needs at least as many entries as the name list or SetCode[i] throws
        // ArrayIndexOutOfBoundsException. Extra codes are ignored: names "A,B" with codes
        // "111,222,333" give two rows, 111 and 222.
        for (int i = 0; i < SetName.length; i++) {
            CSCenterCode.add(i, SetCode[i]);
            CSCenterName.add(i, SetName[i]);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the view becomes the action bar's custom view
        // and is not added to container.
        actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);

        back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
        back.setText(getMessageProperties(activity).getProperty("BACK", ""));
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Back leaves this screen by popping the fragment manager's back stack rather than
                // by finishing the activity.
                getFragmentManager().popBackStack();
            }
        });

        title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(activity, 20));
        title.setGravity(Gravity.CENTER);
        title.setText(messageProperties.getProperty("CS_CENTER_TITLE", ""));

        // Passing DISPLAY_SHOW_CUSTOM alone replaces every other display flag, so only the custom
        // view set next is shown.
        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getCustomActionBar().setCustomView(actionbar);

        layout_2 = new LinearLayout(activity);
        layout_2.setOrientation(LinearLayout.VERTICAL);
        layout_2.setBackgroundColor(Color.BLACK);

        LinearLayout.LayoutParams rltpp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_2.setLayoutParams(rltpp1);
        // One row per name; an empty list leaves only the black background.
        int size = CSCenterName.size();
        for (int j = 0; j < size; j++) {
            View item = inflater.inflate(R.layout.system_setting_custom_item, container, false);
            TextView main = (TextView) item.findViewById(R.id.item);
            String text = CSCenterName.get(j);
            // Text width is three quarters of UICalculator.getWidth less a scaled 10-unit margin;
            // a width of 1080 gives 810 before the margin is taken off.
            int width = (int) (((UICalculator.getWidth(activity) * 3.0f) / 4.0f) - UICalculator.getRatioWidth(activity, 10));
            float textSize = UICalculator.getRatioWidth(activity, Utility.getResInteger(activity, R.integer.system_setting_custom_main_text_size), true);
            UICalculator.setAutoText(main, text, width, textSize, Color.WHITE);

            TextView hint = (TextView) item.findViewById(R.id.hint);
            text = CSCenterCode.get(j);
            width = (int) (((UICalculator.getWidth(activity) * 3.0f) / 4.0f) - UICalculator.getRatioWidth(activity, 10));
            textSize = UICalculator.getRatioWidth(activity, Utility.getResInteger(activity, R.integer.system_setting_custom_hint_text_size), true);
            UICalculator.setAutoText(hint, text, width, textSize);
            hint.setText(CSCenterCode.get(j));

            LinearLayout right = (LinearLayout) item.findViewById(R.id.right);
            // The arrow is a square of 15 units scaled by getRatioWidth, centered in the row's
            // right container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 15));
            params.gravity = Gravity.CENTER;
            ImageView img = new ImageView(activity);
            img.setScaleType(ScaleType.FIT_XY);
            img.setImageResource(R.drawable.btn_more_right);
            right.addView(img, params);
            item.setOnClickListener(onClickListener);
            // The tag holds the code, so the shared listener can dial without knowing the row's
            // index.
            item.setTag(CSCenterCode.get(j));
            layout_2.addView(item);
        }
        return layout_2;
    }

    /**
     * One listener instance serves every row and relies on each row's tag being the code string
     * set in onCreateView.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String telNum = v.getTag().toString();

            // Every '#' is removed before dialing, so a code stored as "0800#1234" is dialed as
            // "08001234".
            PhoneUtility.dialPhone(activity, telNum.replace("#", ""));
        }
    };
}
