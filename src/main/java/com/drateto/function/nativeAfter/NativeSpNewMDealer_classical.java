/*
 * Builds a list-only version of the base main-force dealer screen, with the tabs and chart hidden,
 * at most seven rows, and a "see more" footer. onCreateView saves fun_id, runs the base build, and
 * then hides the chart parts and installs its own adapter and footer. Row height is an eighth of
 * the list height, so seven rows and the footer fill it. Tapping the footer notifies the
 * grandparent fragment and then sends a function event with the stock and fun_id.
 */
package com.drateto.function.nativeAfter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

public class NativeSpNewMDealer_classical extends NativeSpNewMDealer
{

    /**
     * Used only to forward the same function id in the footer's event config.
     */
    private String fun_id;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {

        fun_id = arguments.getString("fun_id");

        super.onCreateView(inflater, container, savedInstanceState);

        // Cleared only after super.onCreateView has run, so the base build sees whatever value the
        // field held before; the tab and chart layouts are hidden directly here instead.
        showChart = false;
        tabLayout.setVisibility(View.GONE);
        chartLayout.setVisibility(View.GONE);

        listView = (ListView)rootView.findViewById(R.id.basedata_listview);
        adapter = new Adapter();
        LayoutInflater infalInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footerView = infalInflater.inflate(R.layout.diagram_footer,null,false);
        footerView.setOnClickListener(footer_OnclickListener);
        footerView.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);

        TextView hint = (TextView)footerView.findViewById(R.id.hint_message);

        hint.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        hint.getLayoutParams().height = (int)UICalculator.getRatioWidth(context,30);
        hint.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        hint.setTextColor(0XFF848F93);
        hint.setText(CommonUtility.getMessageProperties(context).getProperty("SEE_MORE"));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)UICalculator.getRatioWidth(context,12));

        // As with the other list variants, the footer goes in before setAdapter, which older
        // ListView releases require.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);

        // The header titles exist only once the base view has been built, which is why they are
        // styled after super.onCreateView.
        secondTitle.setTextColor(0xff777e81);
        thirdTitle.setTextColor(0xff777e81);
        fourthTitle.setTextColor(0xff777e81);

        return rootView;
    }



    @Override
    public void setListviewTitle()
    {
        // Only the first title row is replaced; it gets five column headers.
        titles[0] = new String[]{"日期", "主力增減", "10日累計", "收盤價", "股價幅度"};
    }

    private class Adapter extends NativeSpNewMDealer.Adapter
    {
        @Override
        public int getCount()
        {
            // Shows at most 7 rows: 12 items give 7 rows, while 4 items fall back to
            // super.getCount().
            if(items != null && items.length() > 7)
            {
                return 7;
            }
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);

            // One eighth of the list height per row, so seven rows fill 7/8 and leave the rest for
            // the footer; an 800 px list gives 100 px rows. Before layout, getHeight() returns 0,
            // so rows start at zero height.
            view.getLayoutParams().height = listView.getHeight()/8;

            return view;
        }
    }


    private View.OnClickListener footer_OnclickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Needs two levels of parent fragments, or this throws NullPointerException; it runs
            // before the event is sent.
            getParentFragment().getParentFragment().onActivityResult(1002,0,null);
            Bundle event = new Bundle();
            event.putString("FunctionEvent","NewStockDetail_NativeStockInfo_V2");
            event.putString("FunctionType", "EventManager");

            Bundle config = new Bundle();

            // The stock id and item go into the nested "Config" bundle along with fun_id and the
            // see-more and back flags.
            config.putString("stkID",stkId);
            config.putParcelable("stkItem", stockItem);
            config.putBoolean("isSeeMore", true);
            config.putBoolean("NewStockDetail",false);
            config.putBoolean("back",true);
            config.putString("fun_id",fun_id);

            event.putBundle("Config",config);

            host.doFunctionEvent(event);
        }
    };
}
