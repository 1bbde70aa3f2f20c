/*
 * Builds the swipeable header pages of a finance list and a clickable sort on each column. The
 * first page shows only column key 0, and each later page shows the next three keys. onCreate
 * loads columnKeys before initViewPager splits them into pages. initViewPager builds a page view
 * and an indicator dot per page, then calls setupTitleColumns on each. A header click updates
 * pendingCount, then calls setTitleStatus, which clears every header icon and either sorts through
 * sortData or restores allItemList order. Across clicks the code shares pendingCount, titleTag and
 * currentPage.
 */
package com.drateto.function.classical;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drateto.function.R;
import com.drateto.network.NetworkManager;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoViewPagerFinance;

import java.util.ArrayList;

/**
 * On page 0 the single header spans three column widths, and each later page holds three one-width
 * headers.
 */
public class FinanceListManagerViewPagerForInvestmentArea extends FinanceListManagerViewPager {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViewPager and setupTitleColumns both index into columnKeys, so it is loaded here
        // with the argument 4.
        isStarted = true;
        columnKeys = STKItemUtility.getCustomColumnNameV3(activity,4);
    }

    @Override
    protected void setupTitleColumns(final int pageIndex, View view, int rightAlignWidth) {
        TextView columnName = (TextView)view.findViewById(R.id.title_column_name);
        FinanceDataLayout columnData = (FinanceDataLayout)view.findViewById(R.id.title_column_data);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)columnName.getLayoutParams();
        // The name column is columnWidth wide, the same value initViewPager passes to
        // viewPager.setColumnNameWidth.
        params.width = columnWidth;
        columnName.setLayoutParams(params);
        UICalculator.setAutoText(columnName, messageProperties.getProperty("STKITEM_PRODUCT", ""), columnWidth, textSize, Color.WHITE);

        // rightAlignWidth is two column widths when called from initViewPager.
        LinearLayout.LayoutParams rightAlignParams = (LinearLayout.LayoutParams)view.findViewById(R.id.title_column_description_layout).getLayoutParams();
        rightAlignParams.width = rightAlignWidth;
        TextView title_column_description = ((TextView)view.findViewById(R.id.title_column_description));
        title_column_description.setText(messageProperties.getProperty("DESCRIPTION", ""));
        title_column_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);



        TextView title_column_code = (TextView)view.findViewById(R.id.title_column_code);
        ((LinearLayout.LayoutParams)title_column_code.getLayoutParams()).width = columnWidth;
        title_column_code.setText(messageProperties.getProperty("STKITEM_CODE", ""));
        title_column_code.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        final int layoutHeight = columnData.getLayoutParams().height;
        // Page 0 covers key 0 alone, and page p covers keys 3(p-1)+1 to 3(p-1)+3, so page 2 gets
        // keys 4, 5 and 6.
        int startIndex = (pageIndex == 0)? 0 : 3*(pageIndex-1)+1;
        int endIndex = (pageIndex == 0)? startIndex : startIndex+3;

        // Page 0 uses an inclusive bound so its single key runs once, and later pages stop before
        // endIndex to take exactly three keys.
        for (int keyIndex = startIndex; (pageIndex == 0 && keyIndex <= endIndex) || (pageIndex > 0 && keyIndex < endIndex); keyIndex++) {
            TextView textView = new TextView(activity);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);

            UICalculator.setAutoText(textView, messageProperties.getProperty(columnKeys[keyIndex], ""), columnWidth, textSize);

            // setTitleStatus finds this header again through findViewWithTag with the same key,
            // and the click handler passes the tag on as the sort column.
            textView.setTag(columnKeys[keyIndex]);

            if(pageIndex == 0) {
                // 商品的部分
                textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 3, layoutHeight));
            } else {
                textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, layoutHeight));
            }

            // Each header starts with no arrow, and setTitleStatus adds one when it sorts by that
            // column.
            textView.setCompoundDrawables(null, null,null,null);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before any data has arrived do nothing.
                    if (hasReceivedData) {
                        // Custom lists stop their market updates before re-sorting, then refetch
                        // through queryCustomStock below.
                        if(arguments.getBoolean("Custom",false)) {
                            deregisterMarketProduct();
                            NetworkManager.getInstance().removeObserver(marketObserver);
                        }
                        // pendingCount counts 1, 2, 0 on repeat clicks of one column. A click on a
                        // new column is forced to 1 inside setTitleStatus, whatever the count
                        // reached here.
                        pendingCount++;
                        if(pendingCount > 2) {
                            // 回到初始狀態
                            pendingCount = 0;
                        }
                        setTitleStatus(v.getTag().toString());

                        // The position list is updated only after setTitleStatus has re-sorted the
                        // items.
                        updatePositionList();
                        if(!arguments.getBoolean("Custom",false)) {
                            mainHandler.sendEmptyMessage(21);
                        } else {
                            queryCustomStock(true);
                        }
                    }
                }
            });
            columnData.addView(textView);
        }

        View column_title = view.findViewById(R.id.finance_list_manager_main_title);
        // The new header row starts at the same horizontal offset as the list, which is 0 when the
        // error text is hidden.
        column_title.scrollTo( errorTextHidden? 0 : scrollDistance, 0);
    }

    @Override
    protected void initViewPager(LayoutInflater inflater, ViewGroup container) {
        viewPager = (DratetoViewPagerFinance)contentView.findViewById(R.id.viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                // Every page's list is set to the same first visible group and child, so all pages
                // show the same rows while swiping.
                int count = pageViews.size();
                for(int idx = 0 ; idx < count ; idx++){
                    ((FinanceListExpanableListView)pageViews.get(idx).findViewById(R.id.expanablelistview))
                            .setSelectionFromTop(firstVisibleGroup, firstVisibleChild);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is also the page whose headers setTitleStatus changes.
                currentPage = position;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dots are found by child index, so the dot order must match the page
                        // order built below.
                        int count = dotLayout.getChildCount();
                        for(int i = 0 ; i < count ; i++){
                            ((ImageView)dotLayout.getChildAt(i)).setImageResource(R.drawable.ic_dot_gray);
                        }
                        ((ImageView)dotLayout.getChildAt(currentPage)).setImageResource(R.drawable.ic_dot_white);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setColumnNameWidth(columnWidth);
        viewPager.setLeftMenuListener(new DratetoViewPagerFinance.PagerInterface() {

            @Override
            public void onOpenLeftMenu() {

            }

            @Override
            public void onCloseLeftMenu() {

            }
        });


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dot is a square a quarter of the title height, and one params object is shared by
        // all the dots.
        params.height = (int)listTitleHeight/4;
        params.width = (int)listTitleHeight/4;
        params.leftMargin = (int) UICalculator.getRatioWidth(activity, 8);
        dotLayout = (LinearLayout)contentView.findViewById(R.id.dot_layout);
        pageViews = new ArrayList<View>();
        // Key 0 takes one page and the rest fill pages of three, so 7 keys give (6/3)+1 = 3 pages.
        int pageCount = ((columnKeys.length-1)/3)+1;
        int rightAlignWidth = columnWidth*2;
        int layoutWidth = columnWidth*3;

        int layoutHeight = (int)listTitleHeight/3;

        for(int i = 0 ; i < pageCount ; i++){
            ImageView dot = new ImageView(activity);
            dot.setLayoutParams(params);
            dot.setId(i);
            if(i == currentPage) {
                dot.setImageResource(R.drawable.ic_dot_white);
            } else {
                dot.setImageResource(R.drawable.ic_dot_gray);
            }
            dotLayout.addView(dot);

            // The page and its dot both get the page index as their view id.
            View v = createPageView(inflater, container, layoutWidth, layoutHeight);
            v.setId(i);
            // Headers are built right after each page is created, before the adapter is set.
            setupTitleColumns(i, v, rightAlignWidth);
            pageViews.add(v);
        }
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    protected void setTitleStatus(String columnTag) {
        // Every header on every page loses its arrow first, using the same key ranges as
        // setupTitleColumns, so at most one arrow shows afterwards.
        for(int i = 0 ; i < pageViews.size() ; i++){
            if(i == 0){
                if(pageViews != null && pageViews.get(i).findViewById(R.id.title_column_data) != null && pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[0]) != null) {
                    ((TextView) pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[0])).setCompoundDrawables(null, null, null, null);
                }
            }else{
                int start = 3*(i-1);
                for(int j = start+1; j < start+3+1; j++){
                    if(pageViews != null && pageViews.get(i).findViewById(R.id.title_column_data) != null && pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[j]) != null) {
                        ((TextView) pageViews.get(i).findViewById(R.id.title_column_data).findViewWithTag(columnKeys[j])).setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }
        // A null tag resets the sort state without sorting.
        if(columnTag == null){
            pendingCount = 0;
            titleTag = null;
            return;
        }
        if(titleTag != null && titleTag.equals(columnTag)){

            // A count of 0 (the third click) clears the arrow and refills stockItems in
            // allItemList order.
            if(pendingCount == 0) {

                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(columnTag)).setCompoundDrawables(null, null, null, null);
                if (allItemList != null) {
                    stockItems.clear();
                    for (int i = 0; i < allItemList.size(); i++) {
                        stockItems.add(allItemList.get(i));
                    }
                }
            }
            else if (pendingCount == 1) {
                // A count of 1 shows a down arrow and calls sortData with false.
                Drawable img = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                img.setBounds( 0, 0, iconSize, iconSize );
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(columnTag)).setCompoundDrawables(null, null,img,null);
                sortData(columnTag, false);
            } else {
                // A count of 2 shows an up arrow and calls sortData with true.
                Drawable img = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                img.setBounds( 0, 0, iconSize, iconSize );
                ((TextView) pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(columnTag)).setCompoundDrawables(null, null, img, null);
                sortData(columnTag, true);
            }

        }else{
            // A new column always starts at the down-arrow sort with pendingCount set to 1, so the
            // next click on it reaches the up arrow.
            sortData(columnTag, false);
            pendingCount= 1;
            Drawable img = activity.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
            int imgSize = iconSize;
            img.setBounds( 0, 0, imgSize, imgSize );
            ((TextView)pageViews.get(currentPage).findViewById(R.id.title_column_data).findViewWithTag(columnTag)).setCompoundDrawables(null,null,img,null);
        }
        // The column is stored so the next click can tell a repeat from a new column.
        titleTag = columnTag;
    }
}
