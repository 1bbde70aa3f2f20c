/*
 * Builds a black-backed screen of warrant ranking groups from configuration property arrays, where
 * each group is a styled title over a list of entries. onAttach loads the message and config
 * properties, onCreate picks the title, and onCreateView reads the group arrays and turns each
 * group code into a SelectedItem through getListGroup and parsingData. It then inflates one title
 * plus one ListView per group, sizing each list to show all its rows, first right away and again
 * shortly after layout. Tapping a row passes that row's item, id and name to
 * openFunction("WebAfterView"). The action bar is set up only when StockOptionV3.updateActionBar
 * is true.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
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
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.SmartChooseStockAdapterV3;

import java.util.ArrayList;
import java.util.List;

public class WarrantPopularRankV3 extends BaseFragment
{
    /**
     * Passed as "eventFrom" in the bundle of every row tap.
     */
    private final String TAG = WarrantPopularRankV3.class.getSimpleName();

    /**
     * Key shared by the fragment arguments and the saved state for the title.
     */
    public final static String TAG_TITLE = "title";

    // 欄位
    private List<SelectedItem> contentListItem;

    // 物件
    private View actionBar;

    // Data
    private String[] groupName, groupCode;

    /**
     * Chosen in onCreate and written into the action bar title by setupActionBar.
     */
    private String titleText;

    /**
     * Holds the group of the current loop pass in onCreateView and ends up holding the last group.
     * Row clicks use the ListView tag, not this field.
     */
    private SelectedItem item;

    /**
     * A group's title and its three row arrays, which share row positions as indexes.
     */
    private class SelectedItem
    {
        String title;

        String[] functionNames, functionIds, functionItems;
    }

    /**
     * Gives null for a null groupCode, otherwise one SelectedItem per code, in code order.
     * groupName is read at the same index, so it must be at least as long as groupCode. A code G
     * reads its rows from "G_Name" and "G_Code".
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
            // Names and codes are filtered on their own, so row i of each matches only when the
            // "$" entries fall at the same positions.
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
                    // The text before the first "@" becomes the item and the rest becomes the id;
                    // for example "X@123" gives "X" and "123".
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
        // Null or zero-length input comes back as the same array. Otherwise the result keeps, in
        // order, the entries without "$"; for example {"a", "b$", "c"} gives {"a", "c"}.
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
        // This is 0 until the list is laid out, and with AT_MOST 0 the rows measure at zero width.
        // The later post in onCreateView repeats the measurement once the width is known.
        final int listViewWidth = listView.getWidth();
        final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(listViewWidth,
                MeasureSpec.AT_MOST);

        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            // No convertView is passed, so each row is built just to be measured.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds dividers between rows: 3 rows of 40px and a 2px divider give 124. With no rows no
        // divider height is added.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
        listView.invalidate();
    }

    private void setupActionBar()
    {
        // Shows only the custom view, drops the home icon and clears the bar background before
        // installing the inflated layout.
        getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);

        getCustomActionBar().setCustomView(actionBar);

        TextView actionbarTitle;
        Button actionbarLeftButton;
        Button actionbarRightButton;

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            // In multiple-window mode the views are found by id. The left button toggles the side
            // menu, and the right button is made INVISIBLE, so it keeps its space.
            actionbarTitle = (TextView) actionBar.findViewById(R.id.text);
            actionbarLeftButton = (Button) actionBar.findViewById(R.id.left);
            actionbarLeftButton.setBackgroundResource(R.drawable.btn_menu);
            actionbarLeftButton.setText("選單");
            actionbarLeftButton.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
            actionbarRightButton = (Button) actionBar.findViewById(R.id.right);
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
        }
        else
        {
            // The views in this layout are looked up by tag strings. The left button pops the back
            // stack and shows the "BACK" message, or an empty string if it is absent.
            actionbarTitle = (TextView) actionBar.findViewWithTag("Text");
            actionbarLeftButton = (Button) actionBar.findViewWithTag("BtnLeft");
            actionbarLeftButton.setText(messageProperties.getProperty("BACK", ""));
            actionbarRightButton = (Button) actionBar.findViewWithTag("BtnRight");
            actionbarRightButton.setVisibility(View.INVISIBLE);

            actionbarLeftButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getFragmentManager().popBackStack();
                }
            });
        }

        // Both branches end here, so the title is white and shows titleText in either mode.
        actionbarTitle.setTextColor(Color.WHITE);
        actionbarTitle.setText(titleText);

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // onAttach runs before onCreate, so messageProperties is ready when onCreate reads
        // STOCK_INFO_TITLE from it.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without saved state the title comes from message properties in multiple-window mode, or
        // from the TAG_TITLE argument otherwise. On recreation it comes from the saved bundle.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
        {
            actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
        }
        else
        {
            actionBar = inflater.inflate(R.layout.actionbar_normal, container, false);
        }

        // When the flag is false, this creation skips the setup and resets the flag to true, so
        // only one creation is skipped.
        if (StockOptionV3.updateActionBar)
        {
            setupActionBar();
        }
        else
        {
            StockOptionV3.updateActionBar = true;
        }

        // Entry i of each array describes the same group; the codes are expanded by getListGroup.
        groupName = getPropertyArray("WARRANT_HOT_Name");
        groupCode = getPropertyArray("WARRANT_HOT_Code");

        View contentView = inflater.inflate(R.layout.fragment_hot_stock_rank, container, false);
        final LinearLayout contentLayout = (LinearLayout) contentView
                .findViewById(R.id.androidcht_ui_popular_stock_warrant_rank_content_list);
        // Black background for the whole list area, matching the black title rows below.
        contentLayout.setBackgroundColor(Color.BLACK);

        // Null when the code array is missing, in which case the loop is skipped and only the
        // empty container is returned.
        contentListItem = getListGroup(groupName, groupCode);

        if (contentListItem != null)
        {
            for (int i = 0; i < contentListItem.size(); i++)
            {
                item = contentListItem.get(i);

                View itemView = inflater.inflate(R.layout.include_smart_choose_stock_item_v3, null);

                TextView itemTitle = (TextView) itemView.findViewById(R.id.stock_item_title);
                final ListView listView = (ListView) itemView
                        .findViewById(R.id.stock_item_listview);

                // The title row height is scaled from the screen width through UICalculator, and
                // the text color comes from skin key A04.
                ViewGroup.LayoutParams lp = itemTitle.getLayoutParams();
                lp.height = (int) UICalculator.getRatioWidth(activity, 32);
                itemTitle.setText(item.title);
                itemTitle.setTextColor(SkinUtility.getColor(SkinKey.A04));
                itemTitle.setBackgroundColor(Color.BLACK);

                final SmartChooseStockAdapterV3 itemListAdapter = new SmartChooseStockAdapterV3(activity,
                        item.functionNames, item.functionIds);
                listView.setAdapter(itemListAdapter);

                // Sized once now, before layout, and again by the delayed post below.
                setListViewHeightBasedOnChildren(listView);
                // The tag lets the shared click listener find the arrays of the list that was
                // tapped.
                listView.setTag(item);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // position is the row index into this group's functionItems, functionIds
                        // and functionNames.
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

        // Saves the title under TAG_TITLE so that onCreate can read it back after recreation.
        outState.putString(TAG_TITLE, titleText);
    }

}
