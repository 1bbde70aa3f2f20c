/*
 * Shows a price list either as one flat ListView or as an ExpandableListView of six titled groups,
 * picked by mSourceType, which setWhichList has to set before onCreateView runs. onCreateView
 * builds only the adapter for the chosen mode and hides the other view. Each adapter's constructor
 * calls its own create(), which fills the fragment-level lists it reads from: stkItem for the flat
 * list, and groupItems with childStkitem for the grouped one. So the data is rebuilt every time
 * the view is created. Both modes inflate the same row layout and bind it through the shared
 * ViewHolder.
 */
package com.drateto.function.mtkeasy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

/**
 * 報價頁面
 */
public class PriceListFragment extends BaseFragment {
    /**
     * The log tag
     */
    private static String TAG = PriceListFragment.class.getSimpleName();
    private boolean DEBUG = false;
    /**
     * The base view of class
     */
    private View rootView;
    /**
     * The view for show android view list
     */
    private ListView listView;
    /**
     * The view for show android view expandableListView
     */
    private ExpandableListView expandableListView;

    /**
     * The stock item arraylist
     */
    private ArrayList<STKItem> stkItem = new ArrayList<STKItem>();
    /**
     * The group title arraylist
     */
    private ArrayList<String> groupItems = new ArrayList<String>();
    /**
     * The stock item arraylist in child
     */
    private ArrayList<ArrayList<STKItem>> childStkitem = new ArrayList<ArrayList<STKItem>>();
    /**
     * The listView data adapter
     */
    private ListViewAdapter listViewAdapter;
    /**
     * ExpandListAdapter
     */
    private ExpandListAdapter expandableListAdapter;
    /**
     * The enum type of the source how to menu.
     */
    public enum SourceType {Type_Index, Type_Group}

    /**
     * Defaults to the flat list, so a fragment that never gets a setWhichList call shows the
     * ListView.
     */
    private SourceType mSourceType = SourceType.Type_Index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get the message and config properties
        messageProperties = CommonUtility.getMessageProperties(activity);
        // Both property sets must be loaded before the switch below, because ExpandListAdapter's
        // create() reads messageProperties for its group titles.
        configProperties = CommonUtility.getConfigProperties(activity);
        rootView = inflater.inflate(R.layout.price_list_mainlayout, container, false);

        // Both list views come from the same layout, and one of them is always set to GONE, so
        // only one is ever visible.
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.price_expandlist);
        listView = (ListView) rootView.findViewById(R.id.price_listview);

        switch (mSourceType) {
            case Type_Index:
                expandableListView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The constructor fills stkItem through create() before the adapter is attached,
                // so the list already has its one row when it first lays out.
                listViewAdapter = new ListViewAdapter(getContext());
                listView.setAdapter(listViewAdapter);
                break;
            case Type_Group:
                expandableListView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                expandableListAdapter = new ExpandListAdapter(getContext());
                expandableListView.setAdapter(expandableListAdapter);
                // getGroupCount() is 6 here, because create() ran in the constructor, so every
                // group opens as soon as the view is built.
                for (int j = 0; j < expandableListAdapter.getGroupCount(); j++) {
                    expandableListView.expandGroup(j);
                }
                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView expandableListView, View v, int pos, long id1) {
                        // Returning true consumes the header tap, which stops the default
                        // collapse, so the groups stay open.
                        return true;
                    }
                });
                break;
        }
        return rootView;
    }

    /**
     * mSourceType is only read in onCreateView, so a call made after the view exists has no effect
     * until the view is created again.
     */
    public void setWhichList(SourceType type) {
        mSourceType = type;
    }

    /**
     * The adapter for ListView
     */
    private class ListViewAdapter extends BaseAdapter {
        /**
         * The context of this view
         */
        private Context mContext;

        /**
         * The object of constructor which context of this view
         *
         * @param mContext the context of this view
         */
        public ListViewAdapter(Context mContext) {
            this.mContext = mContext;
            // create() fills the fragment's stkItem field, not a list owned by this adapter, so
            // getCount and getView read state shared with the fragment.
            create();
        }

        private void create() {
            // Clearing first keeps the list at one entry when the view, and with it this adapter,
            // is created more than once.
            stkItem.clear();

            STKItem stkItem1 = new STKItem();
            stkItem1.name = "樣本";
            stkItem1.code = "Sample";
            stkItem1.marketType = "1";
            stkItem1.buy = "100";
            stkItem1.sell = "100";
            stkItem1.upDnPrice = "10";
            stkItem1.range = "1";

            stkItem.add(stkItem1);
        }

        @Override
        public int getCount() {
            return stkItem.size();
        }

        @Override
        public Object getItem(int index) {
            return stkItem.get(index);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id; hasStableIds is not overridden here, so these
            // ids carry no identity across data changes.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A null view means the list has no recycled row to give back; a new row is inflated
            // and its child views are cached in a ViewHolder stored as the tag, so recycled rows
            // skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.easy_selfpage_adapter_layout, viewGroup, false);
                holder.productName = (TextView) view.findViewById(R.id.easy_list_productname);
                holder.productCode = (TextView) view.findViewById(R.id.easy_list_productcode);
                holder.price = (TextView) view.findViewById(R.id.self_price_txt);
                holder.upDn = (TextView) view.findViewById(R.id.self_updn_txt);
                holder.range = (TextView) view.findViewById(R.id.self_range_txt);
                holder.priceLine = view.findViewById(R.id.easy_price_line);
                holder.upDnLine = view.findViewById(R.id.easy_updn_line);
                holder.rangeLine = view.findViewById(R.id.easy_range_line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.productName.setText(stkItem.get(i).name);
            holder.productCode.setText(stkItem.get(i).code);
            // The price column shows the buy field; sell is set in create() but no column shows
            // it.
            holder.price.setText(stkItem.get(i).buy);
            holder.upDn.setText(stkItem.get(i).upDnPrice);
            holder.range.setText(stkItem.get(i).range);

            return view;
        }
    }

    /**
     * The view holder for improving effect
     */
    private class ViewHolder {
        /**
         * Both adapters cast view tags to this holder, so a row inflated by either one can be
         * bound by the same code.
         */
        TextView productName;
        TextView productCode;
        TextView price;
        TextView upDn;
        TextView range;
        View priceLine;
        View upDnLine;
        View rangeLine;
    }

    /**
     * The adapter for ExpandableListView
     */
    private class ExpandListAdapter extends BaseExpandableListAdapter {

        /**
         * The context of this view
         */
        private Context mContext;

        /**
         * The object of constructor which context of this view
         *
         * @param mContext the context of this view
         */
        public ExpandListAdapter(Context mContext) {
            this.mContext = mContext;
            create();
        }

        /**
         * Each title is read from messageProperties by key, and the second argument is the text
         * used when the key is absent.
         */
        private void create() {
            String[] str = new String[6];
            str[0] = messageProperties.getProperty("PriceRankUp", "漲幅排行");
            str[1] = messageProperties.getProperty("PriceRankDn", "跌幅排行");
            str[2] = messageProperties.getProperty("PriceRankStong", "強勢股");
            str[3] = messageProperties.getProperty("PriceRankWeak", "弱勢股");
            str[4] = messageProperties.getProperty("PriceRankFiveUp", "5分漲幅榜");
            str[5] = messageProperties.getProperty("PriceRankFiveDn", "5分跌幅榜");

            // Both lists are cleared together and refilled in the same loop, so group i's title is
            // groupItems[i] and its children are childStkitem[i]; the two lists must stay the same
            // length for the adapter methods below.
            groupItems.clear();
            childStkitem.clear();
            for (int i = 0; i < 6; i++) {
                groupItems.add(str[i]);
                childStkitem.add(new ArrayList<STKItem>()); // add blank for child in each group
            }

            // Each of the six groups gets exactly one new STKItem with no fields set here, so
            // getChildrenCount returns 1 for every group.
            for (int i = 0; i < childStkitem.size(); i++) {
                childStkitem.get(i).add(new STKItem());
            }

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The group position picks the child list and the child position indexes into it,
            // using the same pairing that create() set up.
            return childStkitem.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is only unique within one group, because each group numbers its children from
            // zero.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // Same inflate-or-reuse pattern and same row layout as ListViewAdapter.getView,
            // indexed by group and child instead of a flat position.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.easy_selfpage_adapter_layout, viewGroup, false);
                holder.productName = (TextView) view.findViewById(R.id.easy_list_productname);
                holder.productCode = (TextView) view.findViewById(R.id.easy_list_productcode);
                holder.price = (TextView) view.findViewById(R.id.self_price_txt);
                holder.upDn = (TextView) view.findViewById(R.id.self_updn_txt);
                holder.range = (TextView) view.findViewById(R.id.self_range_txt);
                holder.priceLine = view.findViewById(R.id.easy_price_line);
                holder.upDnLine = view.findViewById(R.id.easy_updn_line);
                holder.rangeLine = view.findViewById(R.id.easy_range_line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.productName.setText(childStkitem.get(groupPosition).get(childPosition).name);
            holder.productCode.setText(childStkitem.get(groupPosition).get(childPosition).code);
            holder.price.setText(childStkitem.get(groupPosition).get(childPosition).buy);
            holder.upDn.setText(childStkitem.get(groupPosition).get(childPosition).upDnPrice);
            holder.range.setText(childStkitem.get(groupPosition).get(childPosition).range);
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reads the size of the group's own list, which is 1 after create() for every group.
            return childStkitem.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupItems.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupItems.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The header row inflates its layout and fills its title; the image view is looked up but
         * never filled, and GroupViewHolder holds nothing.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpand, View view, ViewGroup viewGroup) {
            // The stored GroupViewHolder has no fields, so the title below is found again with
            // findViewById on every bind, whether or not the view was recycled.
            GroupViewHolder groupHolder = null;
            if (view == null) {
                groupHolder = new GroupViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.price_expandable_grouplistview, viewGroup, false);
                TextView groupTitle = (TextView) view.findViewById(R.id.expanable_grouptitle_txt);// title
                ImageView groupImg = (ImageView) view.findViewById(R.id.expanable_group_img);
                view.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) view.getTag();
            }
            ((TextView) view.findViewById(R.id.expanable_grouptitle_txt)).setText(groupItems.get(groupPosition));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Returning false tells the list that ids may change with the data, so it does not
            // rely on them to keep track of rows.
            return false;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Child rows can be selected and clicked, unlike group headers, whose clicks the
            // listener in onCreateView consumes.
            return true;
        }
    }

    /**
     * The view holder for group of ExpandableListView, improving effect
     */
    private class GroupViewHolder {

    }
}
