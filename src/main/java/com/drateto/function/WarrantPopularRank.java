/*
 * Builds a screen of warrant ranking groups from configuration property arrays, where each group
 * is a title above a list of entries. onCreateView reads the group names and codes, and
 * getListGroup turns each code into a SelectedItem through two more property arrays filtered by
 * parsingData. Each group becomes an inflated title plus a ListView that
 * setListViewHeightBasedOnChildren sizes to show every row. Tapping a row passes that row's item,
 * id and name to openFunction("WebAfterView"). The title is chosen in onCreate and kept across
 * recreation by onSaveInstanceState, and the action bar is set up only when
 * StockOptionV3.updateActionBar is true.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SmartChooseStockAdapter;

import java.util.ArrayList;
import java.util.List;

public class WarrantPopularRank extends BaseFragment
{

    /**
     * Sent as "eventFrom" with every row tap, so the opened function can see where the tap came
     * from.
     */
    private final String TAG = WarrantPopularRank.class.getSimpleName();

    /**
     * Key for the title in both the fragment arguments and the saved-state bundle.
     */
    public final static String TAG_TITLE = "title";

    // 欄位
    private List<SelectedItem> contentListItem;

    //物件
    private View actionBar;

    // Data
    private String[] groupName, groupCode;

    /**
     * Set in onCreate from message properties, the arguments or the saved state, and shown in the
     * action bar.
     */
    private String titleText;

    /**
     * Overwritten on each pass of the loop in onCreateView, so after the loop it holds the last
     * group; click handlers therefore read their group from the ListView tag instead.
     */
    private SelectedItem item;

    /**
     * One group: a title plus three arrays indexed by row position, which onItemClick reads with
     * the tapped position.
     */
    private class SelectedItem
    {
        String title;

        String[] functionNames, functionIds, functionItems;
    }

    /**
     * Returns null when groupCode is null, otherwise one SelectedItem per code, in order.
     * groupName must have at least as many entries as groupCode, since both are indexed with the
     * same i. For a code G, the rows come from the properties "G_Name" and "G_Code".
     */
    private List<SelectedItem> getListGroup(String[] groupName, String[] groupCode)
    {
        if (groupCode == null)
        {
            return null;
        }

        List<SelectedItem> dataList = new ArrayList<SelectedItem>();

        for (int i = 0; i < groupCode.length; i++)
        {
            String[] name = getPropertyArray(groupCode[i] + "_Name");
            String[] code = getPropertyArray(groupCode[i] + "_Code");

            SelectedItem dataItem = new SelectedItem();
            dataItem.title = groupName[i];
            // Names and codes are filtered separately, so row positions line up only when any "$"
            // entries sit at the same positions in both arrays.
            dataItem.functionNames = parsingData(name);
            String[] gcFinal = parsingData(code);

            String[] gc = new String[gcFinal.length];
            String[] fc = new String[gcFinal.length];

            if (gcFinal.length > 0)
            {
                for (int j = 0; j < gcFinal.length; j++)
                {
                    // 把單一標的的gc跟fc拆分出來
                    int index = gcFinal[j].indexOf("@");
                    // Each code is split at its first "@", so "X@123" gives functionItems "X" and
                    // functionIds "123".
                    fc[j] = gcFinal[j].substring(0, index);
                    gc[j] = gcFinal[j].substring(index + 1);
                }
            }

            dataItem.functionIds = gc;
            dataItem.functionItems = fc;
            dataList.add(dataItem);
        }
        return dataList;
    }

    /**
     * 排除$
     */
    private String[] parsingData(String[] originalStr)
    {
        // Null or empty input is returned as the same array. Otherwise a new array keeps, in
        // order, only the entries without "$"; for example {"a", "b$", "c"} gives {"a", "c"}.
        if (originalStr == null || originalStr.length == 0)
        {
            return originalStr;
        }

        List<String> tmpList = new ArrayList<String>();

        for (int i = 0; i < originalStr.length; i++)
        {
            String data = originalStr[i];

            if (!data.contains("$"))
            {
                tmpList.add(data);
            }
        }

        return tmpList.toArray(new String[tmpList.size()]);
    }

    /**
     * Sets the list's height to the sum of its rows so that it shows all of them.
     */
    private void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Before the first layout getWidth() returns 0, so rows measured then are limited to zero
        // width; onCreateView calls this method again after a delay to measure with the real
        // width.
        final int listViewWidth = listView.getWidth();
        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(listViewWidth,
                MeasureSpec.AT_MOST);

        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // No view is offered for reuse, so each row is built just for this measurement.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The dividers between rows are added; with 3 rows of 40px and a 2px divider the height is
        // 120 + 2*2 = 124. With no rows no divider height is added.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loaded before the title lookup below, which reads messageProperties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // A fresh start takes the title from message properties in multiple-window mode, or from
        // the TAG_TITLE argument otherwise. A recreated fragment takes the value
        // onSaveInstanceState stored.
        if (savedInstanceState == null)
        {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
            {
                titleText = messageProperties.getProperty("STOCK_INFO_TITLE");
            }
            else
            {
                Bundle bundle = arguments;
                titleText = bundle.getString(TAG_TITLE);
            }
        }
        else
        {
            titleText = savedInstanceState.getString(TAG_TITLE);
        }
    }

    private void setupActionBar()
    {
        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getCustomActionBar().setCustomView(actionBar);

        // In multiple-window mode the left button toggles the side menu, and the right button is
        // hidden with INVISIBLE, so it still takes its space. Margin and size are scaled with
        // UICalculator.getRatioWidth.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            TextView actionbarTitle = (TextView) actionBar.findViewById(R.id.text);
            Button actionbarLeftButton = (Button) actionBar.findViewById(R.id.left);
            actionbarLeftButton.setBackgroundResource(R.drawable.btn_menu);
            actionbarLeftButton.setText("選單");
            Button actionbarRightButton = (Button) actionBar.findViewById(R.id.right);
            actionbarRightButton.setVisibility(View.INVISIBLE);

            ((ViewGroup.MarginLayoutParams) actionbarLeftButton.getLayoutParams()).leftMargin = (int) UICalculator
                    .getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) actionbarLeftButton.getLayoutParams()).width = (int) UICalculator
                    .getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) actionbarLeftButton.getLayoutParams()).height = (int) UICalculator
                    .getRatioWidth(activity, 30);

            actionbarLeftButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callback.switchLeftMenu();
                }
            });

            actionbarTitle.setTextColor(Color.WHITE);
            actionbarTitle.setText(titleText);
        }
        else
        {
            // Otherwise the left button shows the "BACK" message, or an empty string if that
            // property is absent, and pops the fragment back stack.
            DratetoTextView actionbarTitle = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);

            View actionbarLeftButton = actionBar.findViewById(R.id.actionbar_left);
            ((DratetoActionBarButton) actionbarLeftButton)
                    .setText(messageProperties.getProperty("BACK", ""));
            actionbarLeftButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getFragmentManager().popBackStack();
                }
            });
            actionbarTitle.setTextSize(UICalculator.getRatioWidth(activity, 20));
            actionbarTitle.setGravity(Gravity.CENTER);
            actionbarTitle.setText(titleText);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        }
        else
        {
            actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        }

        // When the flag is false, the action bar is left as it is this time and the flag is set,
        // so only one creation skips the setup.
        if (StockOptionV3.updateActionBar)
        {
            setupActionBar();
        }
        else
        {
            StockOptionV3.updateActionBar = true;
        }

        // Top-level arrays, where entry i of each describes the same group; the codes drive
        // getListGroup.
        groupName = getPropertyArray("WARRANT_HOT_Name");
        groupCode = getPropertyArray("WARRANT_HOT_Code");

        View contentView = inflater.inflate(R.layout.fragment_hot_stock_rank, container, false);
        final LinearLayout contentLayout = (LinearLayout) contentView
                .findViewById(R.id.androidcht_ui_popular_stock_warrant_rank_content_list);

        // Null when no group codes were found, in which case no groups are added to contentLayout.
        contentListItem = getListGroup(groupName, groupCode);

        if (contentListItem != null)
        {
            for (int i = 0; i < contentListItem.size(); i++)
            {
                item = contentListItem.get(i);

                View itemView = inflater.inflate(R.layout.include_smart_choose_stock_item, null);

                TextView itemTitle = (TextView) itemView.findViewById(R.id.stock_item_title);
                final ListView listView = (ListView) itemView
                        .findViewById(R.id.stock_item_listview);

                itemTitle.setText(item.title);

                final SmartChooseStockAdapter itemListAdapter = new SmartChooseStockAdapter(activity,
                        item.functionNames, item.functionIds);
                listView.setAdapter(itemListAdapter);

                // First sizing, done while the list has not yet been laid out.
                setListViewHeightBasedOnChildren(listView);
                // The tag carries this group, so the shared listener below finds the right arrays
                // for whichever list was tapped.
                listView.setTag(item);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The tapped position indexes all three arrays of this group.
                        SelectedItem selectItem = (SelectedItem) parent.getTag();

                        Bundle bundle = new Bundle();
                        bundle.putString("functionItem",
                                selectItem.functionItems[position]);
                        bundle.putString("functionID",
                                selectItem.functionIds[position]);
                        bundle.putString("functionName",
                                selectItem.functionNames[position]);
                        bundle.putString("eventFrom", TAG);
                        openFunction("WebAfterView", bundle);
                    }
                });

                contentLayout.addView(itemView);

                // Measure again after layout, once the rows have a real width
                listView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setListViewHeightBasedOnChildren(listView);
                    }
                }, 50);
            }
        }

        contentLayout.invalidate();

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the title so that onCreate can restore it when the fragment is recreated.
        outState.putString(TAG_TITLE, titleText);
    }

}
