/*
 * Shows management-ratio figures as an expandable list with three titled groups, each holding rows
 * of values across reporting periods. The two-argument constructor loads the group and row labels
 * from message properties. The spinner passes typeAItems or typeBItems to mAdapter.setItemData,
 * which regroups the period items into contents. getChildView and getGroupView then draw each row
 * or header. Each one is sized to one label column plus one column per period, and its data strip
 * is scrolled to match the header, so the list scrolls sideways as one block.
 */
package com.drateto.function;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.nativeafter.FinancialItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView_V3;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class Stockinfo_Financial_Management_capacity extends
        Stockinfo_Financial_Base {

    /**
     * These hold the group header labels and the child-row labels of groups 0, 1 and 2; only the
     * two-argument constructor fills them, and getGroupCount returns 0 while groupRow is null.
     */
    String[] groupRow, childRow1, childRow2, childRow3;

    public Stockinfo_Financial_Management_capacity(Context activity) {
        super(activity);
    }

    public Stockinfo_Financial_Management_capacity(Context activity, String code) {
        super(activity, code);

        groupRow = messageProperties.getProperty("MANAGE_GROUP_ROW").split(",");
        childRow1 = messageProperties.getProperty("MANAGE_CHILD_ROW_1").split(
                ",");
        childRow2 = messageProperties.getProperty("MANAGE_CHILD_ROW_2").split(
                ",");
        childRow3 = messageProperties.getProperty("MANAGE_CHILD_ROW_3").split(
                ",");
    }

    @Override
    protected void addTitleColumns(FinancialItem[] titileData) {

        // titles is created on the first call at that call's item count and reused on later calls.
        if (titles == null) {
            titles = new String[titileData.length];
        }
        for (int i = 0; i < titileData.length; i++) {
            titles[i] = titileData[i].yq;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleNameView.getLayoutParams();
        titleNameView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        params.width = columnWidth;
        titleNameView.setBackgroundColor(0xff090a0b);
        UICalculator.setAutoText(titleNameView, "科目", columnWidth, UICalculator.getRatioWidth(activity, 12), 0xffa3aeb2);
        super.addTitleColumns(titileData);
    }

    @Override
    protected financeAdapter getAdapter() {
        return new mAdapter();
    }

    @Override
    protected String[] getRowtitle() {
        return super.getRowtitle();
    }

    @Override
    protected String get_header() {
        return messageProperties.getProperty("MANAGEMENT_CAPACITY");
    }

    @Override
    protected String getcommend() {
        if (CommonInfo.isRDX()) {
            return FunctionTelegram.getInstance().getRDXSpStockAfter("SpNewFinRatio3", code);
        } else {
            return FunctionTelegram.getInstance().getSpStockAfter("SpNewFinRatio3", code);
        }
    }

    @Override
    protected void setupSpinner() {
        // When the setting is missing, this falls back to two built-in entries, matching the two
        // cases in onFunctionItemSelected.
        menuItems = configProperties.getProperty("STOCK_PROFIT_LOSS_ITEM", "當季合併,累計合併").split(",");
        super.setupSpinner();
    }

    @Override
    protected void onFunctionItemSelected(int position) {
        // Position 0 passes typeAItems and any other position passes typeBItems to the adapter,
        // which regroups them; notifyDataSetChanged then redraws the list.
        if (position == 0) {
            adapter.setItemData(typeAItems);
        } else {
            adapter.setItemData(typeBItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter holds its figures in contents, a list of three groups. Each group is a list of
     * rows, and each row is a list of strings with one entry per period item. Group 0 reads fields
     * a to d, group 1 reads fields f to i, and group 2 reads fields j and k.
     */
    public class mAdapter extends financeAdapter {

        /**
         * contents holds the finished groups; group is a working list that gets replaced with a
         * new list for each group as it is built.
         */
        private ArrayList contents, group;

        /**
         * Keys1 to Keys3 fix which fields fill each group and in what row order; they are separate
         * from the keys passed to setKeys.
         */
        private String[] Keys1 = {"a", "b", "c", "d"};

        private String[] Keys2 = {"f", "g", "h", "i"};

        private String[] Keys3 = {"j", "k"};

        private final int Color_Group = 0xff182125, Color_Group_TEXT = 0xffa3aeb2;

        public mAdapter() {
            super();
        }

        @Override
        public void setItemData(final FinancialItem[] items) {

            // The previous data is discarded and rebuilt from items on every call.
            ConvertData(items);
        }

        private void ConvertData(final FinancialItem[] items) {

            // contents is cleared first, so the old group list cleared next is no longer
            // referenced from contents.
            if (contents == null) {
                contents = new ArrayList();
            } else {
                contents.clear();
            }

            if (group == null) {
                group = new ArrayList();
            } else {
                group.clear();
            }

            for (int i = 0; i < Keys1.length; i++) {
                String item;
                ArrayList list = new ArrayList();
                for (int j = 0; j < items.length; j++) {
                    // Each key maps to the matching field of item j, and a key with no match
                    // yields "". For example, with three items, key "c" builds the row
                    // [items[0].c, items[1].c, items[2].c].
                    item = Keys1[i].equals("a") ? items[j].a : Keys1[i]
                            .equals("b") ? items[j].b : Keys1[i].equals("c") ? items[j].c
                            : Keys1[i].equals("d") ? items[j].d : "";
                    list.add(item);
                }
                group.add(list);
            }
            contents.add(group);

            // A new list is needed here because contents still references the finished group, and
            // clearing it would empty the rows just added.
            group = new ArrayList();

            for (int i = 0; i < Keys2.length; i++) {
                String item;
                ArrayList list = new ArrayList();
                for (int j = 0; j < items.length; j++) {
                    item = Keys2[i].equals("f") ? items[j].f : Keys2[i]
                            .equals("g") ? items[j].g : Keys2[i].equals("h") ? items[j].h
                            : Keys2[i].equals("i") ? items[j].i : "";
                    list.add(item);
                }
                group.add(list);
            }
            contents.add(group);

            group = new ArrayList();
            for (int i = 0; i < Keys3.length; i++) {
                String item;
                ArrayList list = new ArrayList();
                for (int j = 0; j < items.length; j++) {
                    item = Keys3[i].equals("j") ? items[j].j : Keys3[i]
                            .equals("k") ? items[j].k : "";
                    list.add(item);
                }
                group.add(list);
            }
            contents.add(group);
        }

        @Override
        public void setKeys(String[] Keys) {
            super.setKeys(Keys);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // This returns the whole row of period values rather than a single string;
            // getChildView casts it back to ArrayList.
            return ((ArrayList) contents.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every id is 0, which fits with hasStableIds returning false.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final ArrayList item = (ArrayList) getChild(groupPosition,
                    childPosition);
            ViewDataHolder viewHolder;
            if (convertView == null) {
                // Inflation and sizing happen only for new views; a recycled view keeps the widths
                // computed when it was created.
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.list_item_finance_v2, parent, false);
                convertView.setContentDescription("Column" + groupPosition);
                FinanceRowLayout row = (FinanceRowLayout) convertView
                        .findViewById(R.id.finance_list_item_row_layout);
                // The row holds one label column plus one column per period; for example, with
                // columnWidth 100 and 8 periods the row is 900 wide.
                row.getLayoutParams().width = columnWidth * (1 + item.size());
                convertView.getLayoutParams().width = columnWidth
                        * (1 + item.size());
                row.getLayoutParams().height = convertView.getLayoutParams().height = (int) UICalculator
                        .getRatioWidth(activity, 40);
                viewHolder = new ViewDataHolder();
                viewHolder.label = (TextView) convertView
                        .findViewById(R.id.text_name);
                LinearLayout.LayoutParams Layout = (LinearLayout.LayoutParams) viewHolder.label
                        .getLayoutParams();
                Layout.width = columnWidth;
                viewHolder.label.setLayoutParams(Layout);
                viewHolder.label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity,14));
                FinanceDataLayout rightColumn = (FinanceDataLayout) convertView
                        .findViewById(R.id.right_data);
                rightColumn.setContentDescription("RightColumn" + groupPosition);
                // Each row's data strip gets the shared scroller, the same one whose current x the
                // offset check below reads.
                rightColumn.setScroller(scroller);
                rightColumn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
                viewHolder.dataView = (FinanceTextView_V3) rightColumn
                        .findViewById(R.id.right_data_textview);

                viewHolder.dataView.setColumnWidth(columnWidth);
                // Keeping the holder as the tag saves the findViewById lookups when this view is
                // reused.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewDataHolder) convertView.getTag();
            }

            // Odd and even child positions get different shades, giving alternating stripes within
            // each group.
            if (childPosition % 2 > 0) {
                viewHolder.label.setBackgroundColor(0xff171b1e);
                viewHolder.dataView.setBackgroundColor(0xff171b1e);
            } else {
                viewHolder.label.setBackgroundColor(0xff111416);
                viewHolder.dataView.setBackgroundColor(0xff111416);
            }
            // The label comes from the group's label array while the values come from contents, so
            // the two are matched only by position.
            viewHolder.label.setText(getChildRow(groupPosition, childPosition));
            viewHolder.label.setTag(childPosition);
            viewHolder.label.invalidate();
            viewHolder.dataView.setTag(childPosition);
            // The row's period values go to the data view, whose per-column width was set with
            // setColumnWidth when the view was inflated.
            viewHolder.dataView.setColumn(item);
            viewHolder.dataView.invalidate();
            // Recycled views are moved to the header's current offset so they line up with rows
            // already on screen.
            if (scrollOffset == 0) {
                convertView.findViewById(R.id.right_data).scrollTo(
                        titleDataLayout.getScrollX(), 0);
            } else {
                // scrollOffset is used only when it equals the scroller's current x; for example,
                // an offset of 120 with the scroller at 80 falls back to the header's scrollX.
                if (scrollOffset != scroller.getCurrX()) {
                    convertView.findViewById(R.id.right_data).scrollTo(
                            titleDataLayout.getScrollX(), 0);
                } else {
                    convertView.findViewById(R.id.right_data).scrollTo(scrollOffset,
                            0);
                }
            }
            return convertView;
        }

        private String getChildRow(int groupPosition, int childPosition) {
            // Groups 0 and 1 use their own arrays, and any other group index falls through to
            // childRow3.
            if (groupPosition == 0) {
                return childRow1[childPosition];
            } else if (groupPosition == 1) {
                return childRow2[childPosition];
            }
            return childRow3[childPosition];
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The counts come from the label arrays, so each array must have no more entries than
            // its group has rows in contents (four, four and two), or getChild would read past the
            // end.
            if (groupPosition == 0) {
                return childRow1.length;
            } else if (groupPosition == 1) {
                return childRow2.length;
            } else if (groupPosition == 2) {
                return childRow3.length;
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // This returns the header label, or null before the labels are loaded; getGroupView
            // calls toString on the result.
            return groupRow == null ? null : groupRow[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groupRow == null ? 0 : groupRow.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, final ViewGroup parent) {
            final String groupItem = getGroup(groupPosition).toString();
            ViewDataHolder_Group viewHolder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_finance_group, parent, false);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // Header height is half the ratio-scaled list_data_height2 value, and the label
                // inside is a ratio-scaled 3 shorter.
                layoutParams.height = (int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2)) / 2;
                convertView.setBackgroundColor(Color_Group);
                FinanceRowLayout row = (FinanceRowLayout) convertView.findViewById(R.id.finance_list_item_row_layout);
                row.setIsTitle(false);
                // The width follows the first child row's size, so the group must already hold at
                // least one row of data when a header is first inflated.
                convertView.getLayoutParams().width = columnWidth
                        * (((ArrayList) getChild(groupPosition, 0)).size() + 1);
                row.getLayoutParams().width = convertView.getLayoutParams().width;
                row.getLayoutParams().height = convertView.getLayoutParams().height
                        = (int) UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2)) / 2;
                viewHolder = new ViewDataHolder_Group();
                viewHolder.label = (DratetoTextView) convertView.findViewById(R.id.text_name);
                LinearLayout.LayoutParams Layout = (LinearLayout.LayoutParams) viewHolder.label.getLayoutParams();
                Layout.width = columnWidth;
                Layout.height = (int) (UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.list_data_height2)) / (float) 2 - (int) UICalculator.getRatioWidth(activity, 3));
                viewHolder.label.setLayoutParams(Layout);
                viewHolder.label.setGravity(Gravity.LEFT);
                viewHolder.label.setTextSize(UICalculator.getRatioWidth(activity, activity.getResources().getInteger(R.integer.system_setting_custom_hint_text_size)));

                FinanceDataLayout rightColumn = (FinanceDataLayout) convertView
                        .findViewById(R.id.right_data);
                rightColumn.setContentDescription("RightColumn" + groupPosition);
                // The header's data strip gets the same shared scroller and the same offset rule
                // as the child rows.
                rightColumn.setScroller(scroller);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewDataHolder_Group) convertView.getTag();
            }
            viewHolder.label.setText(groupItem);
            viewHolder.label.setTextColor(Color_Group_TEXT);
            viewHolder.label.setTag(groupPosition);
            viewHolder.label.invalidate();
            // This applies the same rule as getChildView: the header's scrollX is used unless
            // scrollOffset is non-zero and equal to the scroller's current x.
            if (scrollOffset == 0) {
                convertView.findViewById(R.id.right_data).scrollTo(
                        titleDataLayout.getScrollX(), 0);
            } else {
                if (scrollOffset != scroller.getCurrX()) {
                    convertView.findViewById(R.id.right_data).scrollTo(
                            titleDataLayout.getScrollX(), 0);
                } else {
                    convertView.findViewById(R.id.right_data).scrollTo(scrollOffset,
                            0);
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row reports itself as selectable.
            return true;
        }
    }

    /**
     * Caches a child row's label and data view in the row's tag.
     */
    private class ViewDataHolder {
        TextView label;
        FinanceTextView_V3 dataView;
    }

    /**
     * Caches a group header's label in the header's tag.
     */
    private class ViewDataHolder_Group {
        DratetoTextView label;
    }
}
