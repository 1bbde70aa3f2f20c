/*
 * Builds a full-screen popup in which the user picks a trade function from tabbed lists, with one
 * tab per line of a category file that is chosen by StockType. The constructor first loads the
 * configured function codes and menu names into a code-to-name Bundle. It then parses the category
 * file into tab names and per-tab code lists, and only after that builds the ViewPager of
 * ListViews and wraps it in a PopupWindow. That order is needed because the view builder reads
 * tabNames and the item adapters read newFunctionIDs. Tapping a row passes that row's code to the
 * FeedbackInterface and dismisses the popup.
 */
package com.drateto.trade.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.trade.R;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Properties;

public class ViewPagerPopWindow {
    private Activity activity;
    private PopupWindow popupWindow;
    private FeedbackInterface feedbackInterface;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<String> titles;
    private String[] tabNames;
    private Properties messageProperties;
    private Properties configProperties;
    private Bundle idNameMapping;
    private String[] olderFunctionIDs;
    private String[] olderMenuNames;
    private ArrayList<ItemAdapter> itemAdapters;
    private ArrayList<ArrayList<String>> newFunctionIDs;
    private ArrayList<ArrayList<String>> newFunctionNames;
    /**
     * Index of the selected tab, which the row click listener reads to choose which code list a
     * tapped position belongs to.
     */
    private int tabIndex = 0;

    public enum StockType {
        Future, Option
    }

    public interface FeedbackInterface {
        void SearchItem(String functionID);
    }

    /**
     * loadSetting must run before the popup is built, because building the view creates one list
     * per parsed tab.
     */
    public ViewPagerPopWindow(Activity activity, StockType type) {
        this.activity = activity;
        this.messageProperties = CommonUtility.getMessageProperties(this.activity);
        this.configProperties = CommonUtility.getConfigProperties(this.activity);

        this.loadSetting(type);
        this.setttingPopWindowAttribute();
    }

    /**
     * Keeps tabIndex in step with the pager so that row clicks resolve against the visible tab.
     */
    private void changeTab(int targetTabIndex) {
        tabIndex = targetTabIndex;
        viewPager.setCurrentItem(targetTabIndex);
    }

    private View initialView() {
        View view = activity.getLayoutInflater().inflate(R.layout.option_frame_list, null);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_order_back);
        ivBack.setBackgroundResource(R.drawable.btn_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        TextView actionTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionTitle.setText(messageProperties.getProperty("SELECT_PLEASE", "請選擇"));

        itemAdapters = new ArrayList<>();

        // add viewpager 所需之總物件
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        views = new ArrayList<>();

        // Zero tabs when no category file was read or parsing failed, which leaves an empty pager.
        final int row = tabNames == null ? 0 : tabNames.length;
        for (int i = 0; i < row; i++) {

            // viewPage 裡頭的 listView
            ListView listView = new ListView(activity);
            listView.setCacheColorHint(0);
            listView.setDividerHeight(0);

            ItemAdapter itemAdapter = new ItemAdapter();
            itemAdapter.setCurrentPage(i);

            itemAdapters.add(itemAdapter);
            listView.setAdapter(itemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
                    if (feedbackInterface != null) {
                        // pos indexes the selected tab's code list, which is the same list that
                        // tab's ItemAdapter displays, so the reported code matches the tapped row.
                        feedbackInterface.SearchItem(newFunctionIDs.get(tabIndex).get(pos));
                    }

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            listView.setContentDescription("ListView");

            views.add(listView);
        }

        // 加入 viewpager 下頭的 tabName
        titles = new ArrayList<String>();
        for (int s = 0; s < row; s++)
            titles.add(tabNames[s]);

        // 開始組起 viewpager
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applies the stored tabIndex, which is 0 unless a later tab was selected before.
        changeTab(tabIndex);
        return view;
    }

    /**
     * Code and name properties are parallel comma-separated strings, so the code at index z pairs
     * with the name at index z.
     */
    private void loadSetting(StockType type) {

        byte[] catFile = null;

        if (type == StockType.Future) {
            olderFunctionIDs = configProperties.getProperty("03_Code").split(",");
            olderMenuNames = configProperties.getProperty("03_Name").split(",");
            catFile = CommonUtility.loadFile(activity, "common_FUTCAT.txt");
        } else {
            olderFunctionIDs = configProperties.getProperty("04_Code").split(",");
            olderMenuNames = configProperties.getProperty("04_Name").split(",");
            catFile = CommonUtility.loadFile(activity, "common_OPTCAT.txt");
        }

        int olderIDCount = olderFunctionIDs.length;

        idNameMapping = new Bundle();

        // Codes "FF" and "NN" get no name here, so the parsers later drop them from every tab; a
        // repeated code keeps the last name given for it.
        for (int z = 0; z < olderIDCount; z++) {
            if (!olderFunctionIDs[z].equals("FF")
                    && !olderFunctionIDs[z].equals("NN")) {
                idNameMapping.putString(olderFunctionIDs[z], olderMenuNames[z]);
            }
        }

        if (catFile != null) {
            String catString = null;
            try {
                // A read failure leaves catString null, so no tabs are parsed and the popup shows
                // an empty pager.
                catString = IOUtility.readString(catFile);
            } catch (Exception ex) {

            }

            if (catString != null) {
                if (type == StockType.Future) {
                    parseFUTCAT(catString);
                } else {
                    parseOPTCAT(catString);
                }
            }
        }
    }

    /**
     * Each CRLF-separated line has the form name=code,code,...; for example, "A=X1,X2" yields tab
     * "A" with codes X1 and X2. A line without text after "=" makes index 1 fail, which sets
     * tabNames to null and returns before any code lists are built.
     */
    private void parseFUTCAT(String content) {
        String str1 = "=";
        String str2 = ",";
        String[] strRaw = content.split("\r\n");

        int totalCourse = strRaw.length;
        String[][] strCol = new String[totalCourse][];
        String[][] ids = new String[totalCourse][];

        tabNames = new String[totalCourse];
        for (int i = 0; i < totalCourse; i++) {
            try {
                tabNames[i] = strRaw[i].split(str1)[0];
                strCol[i] = strRaw[i].split(str1)[1].split(str2);
                ids[i] = strRaw[i].split(str1)[1].split(str2);
            } catch (Exception e) {
                tabNames = null;
                e.printStackTrace();
                return;
            }
        }

        // Resets a tab index that would point past the newly parsed tabs.
        if (tabIndex >= tabNames.length) {
            tabIndex = 0;
        }

        newFunctionIDs = new ArrayList<>();
        newFunctionNames = new ArrayList<>();
        for (int j = 0; j < totalCourse; j++) {

            ArrayList<String> pageIDs = new ArrayList<>();
            ArrayList<String> pageNames = new ArrayList<>();

            for (int k = 0; k < ids[j].length; k++) {
                // Keeps only codes that map to a non-empty name, in file order, so the code and
                // name lists for a page stay aligned index by index.
                if (ids[j][k] != null
                        && idNameMapping.containsKey(ids[j][k])
                        && !idNameMapping.getString(ids[j][k]).isEmpty()) {
                    pageIDs.add(ids[j][k]);
                    pageNames.add(idNameMapping.getString(ids[j][k]));
                }
            }
            newFunctionIDs.add(pageIDs);
            newFunctionNames.add(pageNames);
        }
    }

    /**
     * Uses the same line format and failure handling as the future parser. It filters codes with a
     * getString default of "", and it does not clamp tabIndex.
     */
    private void parseOPTCAT(String content) {

        String str1 = "=";
        String str2 = ",";
        String[] strRaw = content.split("\r\n");

        // total course ( 次選單 )
        int totalCourse = strRaw.length;
        String[][] strCol = new String[totalCourse][];
        String[][] ids = new String[totalCourse][];

        tabNames = new String[totalCourse];
        for (int i = 0; i < totalCourse; i++) {
            try {
                tabNames[i] = strRaw[i].split(str1)[0];
                strCol[i] = strRaw[i].split(str1)[1].split(str2);
                ids[i] = strRaw[i].split(str1)[1].split(str2);
            } catch (Exception e) {
                e.printStackTrace();
                tabNames = null;
                return;
            }
        }

        newFunctionIDs = new ArrayList<>();
        newFunctionNames = new ArrayList<>();
        for (int j = 0; j < totalCourse; j++) {

            ArrayList<String> pageIDs = new ArrayList<>();
            ArrayList<String> pageNames = new ArrayList<>();

            for (int k = 0; k < ids[j].length; k++) {
                // An absent code returns the default "", so it is dropped together with codes
                // whose name is empty.
                if (!idNameMapping.getString(ids[j][k], "").equals("")) {
                    pageIDs.add(ids[j][k]);
                    pageNames.add(idNameMapping.getString(ids[j][k]));
                }
            }
            newFunctionIDs.add(pageIDs);
            newFunctionNames.add(pageNames);
        }
    }

    /**
     * Row height is 48 units scaled through UICalculator.getRatioWidth, which matches the height
     * set when a row is first inflated.
     */
    private AbsListView.LayoutParams setItemLayoutParams() {
        return new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) UICalculator.getRatioWidth(activity, 48));
    }

    /**
     * Alternates two skin colours, so positions 0, 2, 4 share A03 and positions 1, 3, 5 share Z10.
     */
    private void setListViewContentBackground(View view, int position) {
        // 依列的奇偶，設背景顏色
        if (position % 2 == 0)
            view.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
        else
            view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z10));
    }

    /**
     * Building the popup inflates the whole tab view at once; the final true makes the popup
     * focusable.
     */
    private void setttingPopWindowAttribute() {
        popupWindow = new PopupWindow(initialView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

    }

    /**
     * Matches the tab name exactly and returns that tab's code list itself, the same list its
     * adapter reads. It returns null when no tab matches or the category file was not parsed.
     */
    public ArrayList<String> getIdsFromGroup(String groupName) {
        if (tabNames!=null && tabNames.length>0) {
            for (int i = 0; i < tabNames.length; i++) {
                if (tabNames[i].equals(groupName)) {
                    return newFunctionIDs.get(i);
                }
            }
        }
        return null;
    }

    public void setFeedbackInterface(FeedbackInterface feedbackInterface) {
        this.feedbackInterface = feedbackInterface;
    }

    /**
     * Shows nothing if no popup exists; otherwise target only serves as the anchor for
     * showAtLocation, with gravity 0 and a zero offset.
     */
    public void show(View target) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(target, 0, 0, 0);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> pages;
        private ArrayList<String> pageTitles;

        public ViewPagerAdapter(ArrayList<View> pages, ArrayList<String> pageTitles) {
            this.pages = pages;
            this.pageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            // Checks pages but counts titles; both lists are filled with the same number of tabs,
            // so the two counts agree.
            return this.pages == null ? 0 : this.pageTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.pageTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts the page at child index 0 and returns the view itself as the page key, which
            // isViewFromObject then compares by identity.
            container.addView(this.pages.get(position), 0);
            return pages.get(position);
        }

    }

    protected class ItemAdapter extends BaseAdapter {
        /**
         * Fixed when the adapter is created, so each tab's list reads only its own entry in
         * newFunctionIDs, whatever tab is selected.
         */
        private int currentPage = 0;

        public void setCurrentPage(int page) {
            currentPage = page;
        }

        @Override
        public int getCount() {
            // Zero when no code lists were built; otherwise the row count of this adapter's page.
            return newFunctionIDs == null ? 0 : newFunctionIDs.get(currentPage).size();
        }

        @Override
        public Object getItem(int position) {
            // The display name comes from the code-to-name Bundle, not from newFunctionNames; both
            // hold the same value because parsing keeps only codes with names.
            return idNameMapping.getString(newFunctionIDs.get(currentPage).get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A recycled row already carries its ViewHolder as a tag, so findViewById and the icon
            // sizing run only once per inflated row.
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.item_menu_v3, parent, false);

                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(activity, 48));
                view.setLayoutParams(layoutParams);

                // 選單名稱
                holder.itemText = (TextView) view.findViewById(R.id.item);
                holder.itemText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
                holder.arrowIcon = (ImageView) view.findViewById(R.id.arrow);
                holder.arrowIcon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 16);
                holder.arrowIcon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 16);
                holder.arrowIcon.setVisibility(View.GONE);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            // Clears the text before UICalculator.setAutoText, which receives half the screen
            // width minus 10 scaled units and 18 scaled units.
            view.setVisibility(View.VISIBLE);
            holder.itemText.setText("");
            UICalculator.setAutoText(holder.itemText, (String) getItem(position),
                    (int) (UICalculator.getWidth(activity) / 2f - UICalculator.getRatioWidth(activity, 10)),
                    UICalculator.getRatioWidth(activity, 18));
            holder.itemText.setBackgroundColor(Color.TRANSPARENT);
            setListViewContentBackground(view, position);
            // Layout params are set again on every bind, so recycled rows keep the 48-unit row
            // height.
            view.setLayoutParams(setItemLayoutParams());

            return view;
        }
    }

    private class ViewHolder {
        TextView itemText;
        ImageView arrowIcon;
    }
}
