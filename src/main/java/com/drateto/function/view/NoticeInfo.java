/*
 * Fragment that shows a tappable list of notice settings read from the NOTICE_SET_CODE and
 * NOTICE_SET_NAME config properties, one row per name with an arrow drawable. onCreate splits the
 * two comma-separated properties into parallel lists and loads text sizes. onCreateView builds the
 * custom action bar and the rows, and tags each row with its code. The shared click listener reads
 * that tag and, for codes it recognises, sends an EventManager function-event Bundle to the host;
 * other codes do nothing.
 */
package com.drateto.function.view;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class NoticeInfo extends BaseFragment
{
    private LinearLayout layout_2 = null;
    private DratetoActionBarButton back, btnRight;
    private DratetoTextView title;
    private View actionbar = null;
    /**
     * Parallel lists: entry i of noticeName is the row text, and entry i of noticeCode becomes
     * that row's tag.
     */
    private ArrayList<String> noticeName = new ArrayList<String>();
    private ArrayList<String> noticeCode = new ArrayList<String>();
    /**
     * Filled by loadRes during onCreate, before onCreateView needs them.
     */
    private int MAIN_TEXT_SIZE;
    private int HINT_TEXT_SIZE;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // The tag is the notice code set in onCreateView, so every row that reaches here
            // carries one.
            String strValue=view.getTag().toString();

            // Each of the two notice entries matches either its fixed code or the product-specific
            // form built from CommonInfo.prodID. Either way the event name is the fixed code,
            // while functionID keeps the tag that was actually tapped.
            if(strValue.equals("L_MB_MTK1") || strValue.equals("L_MB_" + CommonInfo.prodID +"1"))
            {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "L_MB_MTK1");
                Bundle config = new Bundle();
                // The display name is looked up in the message properties under the fixed code,
                // not the tapped tag.
                config.putString("functionName", getMessageProperties(context).getProperty("L_MB_MTK1"));
                config.putString("functionID", strValue);
                bundle.putBundle("Config", config);
                host.doFunctionEvent(bundle);
            }

            if(strValue.equals("L_MB_MTK2") || strValue.equals("L_MB_" + CommonInfo.prodID +"2"))
            {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "L_MB_MTK2");
                Bundle config = new Bundle();
                config.putString("functionName", getMessageProperties(context).getProperty("L_MB_MTK2"));
                config.putString("functionID", strValue);
                bundle.putBundle("Config", config);
                host.doFunctionEvent(bundle);
            }

            // The login entry sends a SECURITIES_NOTIFICATION event whose single Param entry is
            // the login web URL from FlowManager's back data.
            if(strValue.equals("LoginHtml"))
            {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "SECURITIES_NOTIFICATION");

                Bundle config = new Bundle();
                config.putStringArray("Param", new String[]{FlowManager.getInstance().getBackData().getLoginWebUrl()});
                bundle.putBundle("Config", config);
                host.doFunctionEvent(bundle);
            }
        }
    };

    private void loadRes()
    {
        // Both values are integer resources that are later scaled through
        // UICalculator.getRatioWidth.
        MAIN_TEXT_SIZE = Utility.getResInteger(activity, R.integer.system_setting_custom_main_text_size);
        HINT_TEXT_SIZE = Utility.getResInteger(activity, R.integer.system_setting_custom_hint_text_size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String code =configProperties.getProperty("NOTICE_SET_CODE", "");
        String name =configProperties.getProperty("NOTICE_SET_NAME", "");
        // NOTICE_SET_CODE needs at least as many comma-separated entries as NOTICE_SET_NAME,
        // because the loop runs over the names and indexes the codes with the same i; any extra
        // codes are ignored.
        String ar_code[]=code.split(",");
        String ar_name[]=name.split(",");

        for(int i=0;i<ar_name.length;i++)
        {
            noticeCode.add(i,ar_code[i]);
            noticeName.add(i,ar_name[i]);
        }

        loadRes();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        actionbar = inflater.inflate(R.layout.actionbar_style_simple, container,
                false);
        back = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
        back.setText(getMessageProperties(context).getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Back pops the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
        btnRight = (DratetoActionBarButton) actionbar
                .findViewById(R.id.actionbar_right);
        title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
        title.setTextSize(UICalculator.getRatioWidth(context,
                20));
        title.setGravity(Gravity.CENTER);
        title.setText(getMessageProperties(context).getProperty("NOTICEINFORMATION"));
        // setDisplayOptions replaces all display flags, so the bar shows only the custom view,
        // whose title comes from the inflated layout.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionbar);
        // Root view built in code: vertical, full width and black. The action bar is not part of
        // it.
        layout_2 = new LinearLayout(context);
        layout_2.setOrientation(LinearLayout.VERTICAL);
        layout_2.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_2.setLayoutParams(param);
        // One row per name, in the order the names appear in the property.
        for (int i = 0; i < noticeName.size(); i++)
        {
            View view = inflater.inflate(R.layout.system_setting_custom_item,
                    container, false);
            TextView item = (TextView) view.findViewById(R.id.item);
            // The text width is three quarters of UICalculator.getWidth less a 10-unit ratio
            // margin; for example, a width of 1080 gives 810 before the margin is taken off.
            UICalculator.setAutoText(item, noticeName.get(i), (int) (3.0f/4.0f*UICalculator.getWidth(context)
                            - (UICalculator.getRatioWidth(context, 10))),
                    UICalculator.getRatioWidth(context,MAIN_TEXT_SIZE, true),
                    Color.WHITE);
            TextView hintText = (TextView) view.findViewById(R.id.hint);
            // The hint line is hidden, so each row shows only its name and the arrow.
            hintText.setVisibility(View.GONE);
            LinearLayout rightViewContrain = (LinearLayout) view
                    .findViewById(R.id.right);
            // A 15-unit square scaled by getRatioWidth, centred in the right-hand container.
            LinearLayout.LayoutParams rightContrainParam = new LinearLayout.LayoutParams(
                    (int) (UICalculator.getRatioWidth(context, 15)),
                    (int) (UICalculator.getRatioWidth(context, 15)));
            rightContrainParam.gravity = Gravity.CENTER;
            ImageView right = new ImageView(context);
            right.setScaleType(ImageView.ScaleType.FIT_XY);
            right.setImageResource(R.drawable.btn_more_right);
            rightViewContrain.addView(right, rightContrainParam);
            // All rows share one listener, and the tag set next decides which event fires.
            view.setOnClickListener(onClickListener);
            view.setTag(noticeCode.get(i));
            layout_2.addView(view);
        }

        return layout_2;
    }
}
