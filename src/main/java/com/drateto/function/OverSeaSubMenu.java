/*
 * Shows a list of overseas market menu entries passed in through the fragment arguments and opens
 * the finance list for the one tapped. onCreate pulls three parallel arrays, Name, Value and
 * Market, and restores the first-visible-row index. onCreateView then sets a custom action bar
 * whose back button pops the back stack, and binds the list through ItemAdapter, which draws one
 * row per Name entry. A tap builds a bundle from the Name and Market entries at the same position
 * and hands it to openFunction. The scroll listener keeps select current so that
 * onSaveInstanceState can store it.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class OverSeaSubMenu extends BaseFragment
{
    private final String TAG = "OverSeaSubMenu";
    private boolean DEBUG = false;

    private View rootView;
    private View title;
    private View btnBack;
    private ListView listView;
    private String[] name;
    private String[] value;
    private String[] market;
    /**
     * Index of the first visible list row. It is updated on every scroll callback, carried across
     * recreation under the Select key, and starts at 0 when there is no saved state.
     */
    private int select;
    private ItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The three arrays are read by the same position, so Value and Market must have at least
        // as many entries as Name, which alone decides the row count.
        this.name = arguments.getStringArray("Name");
        this.value = arguments.getStringArray("Value");
        this.market = arguments.getStringArray("Market");

        if (savedInstanceState == null)
        {
            select = 0;
        }
        else
        {
            select = savedInstanceState.getInt("Select");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainActivity.setBottomMenuEnable(true);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // 顯示Actionbar
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            btnBack = (Button) title.findViewById(R.id.left);
            btnBack.setBackgroundResource(R.drawable.btn_back_2);

            TextView text = (TextView) title.findViewById(R.id.text);
            // Leaves room for three long action bar buttons: on a 1080-pixel-wide screen with
            // 200-pixel buttons the title gets 1080 - 600 = 480 pixels, passed to setAutoText as
            // its width limit.
            int maxLength = (int) ((int) UICalculator.getWidth(activity) - 3f * activity.getResources().getDimensionPixelSize(R.dimen.actionbar_button_long_width));
            text.setTextColor(Color.WHITE);
            text.setLines(2);
            UICalculator.setAutoText(text, arguments.getString("TitleName"), maxLength, UICalculator.getRatioWidth(activity, 18));
        }
        else
        {
            title = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            btnBack = (DratetoActionBarButton) title.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) btnBack).setText(messageProperties.getProperty("BACK", ""));
            DratetoTextView text = (DratetoTextView) title.findViewById(R.id.actionbar_title);
            text.setTextSize(UICalculator.getRatioWidth(activity, 20));
            text.setGravity(Gravity.CENTER);
            text.setText(arguments.getString("TitleName"));
        }

        // Back returns to the previous fragment by popping the fragment back stack.
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().popBackStack();
            }
        });

        // Only the custom view is shown, so the inflated title layout takes the place of the
        // default title and icon.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar().setCustomView(title);

        rootView = inflater.inflate(R.layout.fragment_over_sea_submenu, container, false);

        listView = (ListView) rootView.findViewById(R.id.listview);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Value is read only in this debug output; the bundle below carries the market and
                // the display name.
                if (DEBUG)
                {
                    Log.d(TAG, "ID=" + value[position]);
                    Log.d(TAG, "Market=" + market[position]);
                }
                Bundle b = new Bundle();
                b.putString("MarketType", market[position]);
                b.putString("FunctionName", name[position]);

                // Besides the market and name at the tapped position, the bundle always sets
                // isOverSea to true before FinanceListManager is opened.
                b.putBoolean("isOverSea", true);
                openFunction("FinanceListManager", b);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Only the first visible index is kept; the visible and total counts are ignored.
                select = firstVisibleItem;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("Select", select);
    }

    private class ItemAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // A missing Name array gives an empty list rather than a null-pointer failure.
            return name == null ? 0 : name.length;
        }

        @Override
        public Object getItem(int position)
        {
            return name[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View target = null;
            // A recycled row is reused without inflating, which is why every style and the text
            // below are set again on each bind.
            if (convertView == null)
            {
                target = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
            }
            else
            {
                target = convertView;
            }

            DratetoTextView textPosition = (DratetoTextView) target.findViewById(R.id.item);
            ViewGroup.LayoutParams layoutParams = textPosition.getLayoutParams();
            // Row height scales with screen width through the same ratio helper used for the text
            // sizes.
            layoutParams.height = (int) UICalculator.getRatioWidth(activity, 36);
            textPosition.setGravity(Gravity.CENTER);
            textPosition.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            textPosition.setTextColor(Color.BLACK);
            textPosition.setBackgroundColor(Color.LTGRAY);
            textPosition.setText(name[position]);
            textPosition.invalidate();
            return target;
        }
    }
}
