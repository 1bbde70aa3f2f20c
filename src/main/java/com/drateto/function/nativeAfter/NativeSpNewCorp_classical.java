/*
 * Builds a list-only version of the base institutional-trading screen, with the tab strip, icon
 * background and chart hidden, a row-capped adapter and a "see more" footer. onCreateView reads
 * fun_id from the arguments and clears isShowChart before handing off to the base view build. It
 * then swaps in its own adapter, whose row heights come from the list's current height so the
 * capped rows and the footer share it. Tapping the footer notifies the grandparent fragment and
 * then sends a function event carrying the stock and fun_id.
 */
package com.drateto.function.nativeAfter;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.variable.utility.UICalculator;

public class NativeSpNewCorp_classical extends NativeSpNewCorp
{
    /**
     * Kept only so the footer's event config can pass the same function id on to the screen it
     * opens.
     */
    private String fun_id;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {
        fun_id = arguments.getString("fun_id");

        // Assigned before super.onCreateView, so it already holds false while the base view is
        // being built.
        isShowChart = false;
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout tab_layout=(LinearLayout)rootView.findViewById(R.id.tab_layout);
        // Sized to 30 width-ratio units even though it is hidden below; GONE takes it out of
        // layout, so this height only matters if the strip is shown again.
        tab_layout.getLayoutParams().height = (int)UICalculator.getRatioWidth(context,30);

        ((RelativeLayout)rootView.findViewById(R.id.icon_background)).setVisibility(View.GONE);
        tab_layout.setVisibility(View.GONE);

        listView = (ListView)rootView.findViewById(R.id.basedata_listview);
        // Replaces the adapter the base set up; it is attached to listView only after the footer
        // has been added.
        listAdapter = new Adapter();

        LayoutInflater infalInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footerView = infalInflater.inflate(R.layout.diagram_footer,null,false);
        footerView.setOnClickListener(footer_OnclickListener);
        footerView.findViewById(R.id.notification_patent_text).setVisibility(View.GONE);

        TextView hint = (TextView)footerView.findViewById(R.id.hint_message);

        hint.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        hint.getLayoutParams().height = (int)UICalculator.getRatioWidth(context,30);
        hint.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        hint.setTextColor(0XFF848F93);
        hint.setText(getMessageProperties(context).getProperty("SEE_MORE"));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)UICalculator.getRatioWidth(context,12));

        // The footer is added before setAdapter, the order older ListView releases require for
        // header and footer views.
        listView.addFooterView(footerView);
        listView.setAdapter(listAdapter);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);


        return rootView;
    }

    /**
     * The selected tab gets the pressed background and the other is reset; selectInOutTab below
     * does the mirror image.
     */
    @Override
    protected void selectHoldTab()
    {
        holdButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
        inOutButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    }

    @Override
    protected void selectInOutTab()
    {
        inOutButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v3_pressed);
        holdButton.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
    }

    @Override
    protected void setDealerTitle()
    {
        dealerTitle.setTextColor(0xff777e81);
        dealerTitle.setText("自營商");
    }

    @Override
    protected void setForeignTitle()
    {
        foreignTitle.setTextColor(0xff777e81);
        foreignTitle.setText("外資");
    }

    @Override
    protected void setInvestTitle()
    {
        investTitle.setTextColor(0xff777e81);
        investTitle.setText("投信");
    }

    /**
     * Caps the row count by mode so that a fixed number of rows plus the footer fill the list
     * height.
     */
    private class Adapter extends NativeSpNewCorp.Adapter
    {
        @Override
        public int getCount()
        {
            int count;
            // Mode 0 shows 6 rows once dataArray has at least 5 entries, and any other mode shows
            // 5 rows once it has at least 6; otherwise the base count is used, so mode 0 with 3
            // entries falls back to super.getCount().
            if(mode == 0)
            {
                count = dataArray != null && dataArray.length() >= 5 ? 6 : super.getCount();
            }
            else
            {
                count = dataArray != null && dataArray.length() >= 6 ? 5 : super.getCount();
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);

            if(mode == 0)
            {
                // Divides by one more than the row cap, leaving one share for the footer: a 700 px
                // list in mode 0 gives 100 px rows, 600 px for all six. Before the list is laid
                // out getHeight() returns 0, so the rows start at zero height.
                view.getLayoutParams().height = listView.getHeight() / 7;
            }
            else
            {
                view.getLayoutParams().height = listView.getHeight() / 6;
            }

            // Depends on the base getView having stored a ViewHolder as the view's tag; without
            // one, the cast fails.
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.dealer.setTextColor(0xff777e81);
            viewHolder.foreign.setTextColor(0xff777e81);
            viewHolder.invest.setTextColor(0xff777e81);


            return view;
        }
    }

    private View.OnClickListener footer_OnclickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Runs before the event is sent, and needs this fragment to be nested two levels deep;
            // a missing parent makes this call throw NullPointerException.
            getParentFragment().getParentFragment().onActivityResult(1002,0,null);
            Bundle event = new Bundle();
            event.putString("FunctionEvent","NewStockDetail_NativeSpCorp");
            event.putString("FunctionType", "EventManager");

            // Options travel nested under the event's "Config" key, with isSeeMore and back set
            // true and NewStockDetail false.
            Bundle config = new Bundle();

            config.putString("stkID",stkID);
            config.putParcelable("stkItem", stockItem);
            config.putBoolean("isSeeMore",true);
            config.putBoolean("NewStockDetail",false);
            config.putBoolean("back",true);
            config.putString("fun_id",fun_id);

            event.putBundle("Config",config);

            host.doFunctionEvent(event);
        }
    };
}
