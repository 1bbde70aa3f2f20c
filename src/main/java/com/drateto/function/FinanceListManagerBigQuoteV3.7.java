package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonAddCustomView;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramBigNC;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class FinanceListManagerBigQuoteV3 extends BaseFragment {
    private String[] eachGroupName;
    private FinanceListExpanableListView expandableListView;
    private CustomAdapter dataAdapter;
    private String fullGstks;
    private String gid;
    private Handler handler;
    private Bundle mCustomItemData;
    private ArrayList<STKItem> mItemData;
    private Bundle mCustomGroupName;// 自選群組名稱
    private String[] mGidArray;// 群組代碼
    private String[] mPositionList;// 群組在被選取的位置
    private ArrayList<NCData> ncDatas;
    private boolean isItemClicked;

    private int mColumnWidth;
    private LinearLayout scrollViewLinearlayout;

    private class ViewDataHolder {
        TextView bgText;

        DratetoTextView nameText;
        TextView changeText2;
        DratetoTextView dealPriceText;
        TextView amountText;
        TextView changeText;

        ImageView actionIcon;
        ImageView arrowIcon;
        ImageView badgeIconView;

        LinearLayout beforeMatchLayout;
        DiagramBigNC diagram;
        RelativeLayout bottomLayout;
        TextView delayBubbleText;
        TextView auxText;

        KBar kBar;
        InOutBar inOutBar;
        DratetoTextView highText;
        DratetoTextView lowText;
    }

    private class ViewAlertHolder {
        DratetoTextView alertName;
        DratetoTextView alertStatus;
        DratetoTextView alertDate;
    }

    class OnSTKLongClickListener implements View.OnLongClickListener {
        STKItem stockItem;
        ImageView anchorView;
        private String gsn = "";
        private int groupPosition;

        public OnSTKLongClickListener(STKItem stockItem, ImageView anchorView, int groupPosition) {
            this.stockItem = stockItem;
            this.anchorView = anchorView;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            // Setting ENABLE_LONGCLICK_SUBMENU to "N" turns the menu off. Returning true still
            // consumes the long press, so no ordinary click follows it.
            if (h0.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N")) {
                return true;
            }
            DratetoPopwindow.getCommonMenu(e0, stockItem, d0, c0);
            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {
                @Override
                public void onClickCallBack(String type, int position) {

                    if (type.equals("CUSTOM_DELETE")) {
                        /* get old stocks */
                        String tempFullGstks;
                        StringBuilder converedEachStocks = new StringBuilder("");
                        // The new list is rebuilt from the stored codes of the current group, not
                        // from the on-screen rows. Every code except the long-pressed one is kept,
                        // with a trailing comma after each, so "A,B,C" minus B becomes "A,C,". If
                        // the code appears more than once, every copy is dropped.
                        String[] eachStocks = CustomStockUtilityV3.getStockCodeArray(e0, gid);
                        /* get new stocks */
                        for (String eachStockCode : eachStocks) {
                            if (!eachStockCode.equals(stockItem.code)) {
                                converedEachStocks.append(eachStockCode).append(",");
                            }
                        }
                        tempFullGstks = CustomStockUtilityV3.editSTK(e0, gid, converedEachStocks.toString());
                        d0.showProgressDialog();
                        // gsn is a timestamp adjusted by the network time margin. The same value
                        // goes into the telegram and into the callback, so the reply can be
                        // matched to this request.
                        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);

                        StringBuilder gname = new StringBuilder();
                        if (CustomStockUtilityV3.isEditMtkGroupName(e0)) {
                            // The group names are split on "@" and joined back with "@" after
                            // every entry. The result always ends in "@", for example "G1@G2@". An
                            // empty name source yields "@".
                            eachGroupName = CustomStockUtilityV3.getCustomStockData(e0).getCustomGroupName(false).split("@");

                            for (String groupName : eachGroupName) {
                                gname.append(groupName).append("@");
                            }
                        } else {
                            gname.append("");
                        }

                        String isOptionOpen;
                        // A non-bitwise & is used on two booleans, so both sides are always
                        // evaluated. The flag is true only when group-name editing is enabled and
                        // the app is not in trade mode.
                        boolean isOpenSkipCustomGroupName = e0.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade;
                        fullGstks = Utility.getTrueGstks(isOpenSkipCustomGroupName, tempFullGstks, gname.toString());
                        isOptionOpen = TradeImpl.other.getFullGstks(fullGstks);
                        // A non-null value from the trade layer replaces both fullGstks and
                        // tempFullGstks. This keeps the sent list and the list handed to the
                        // callback identical.
                        if (isOptionOpen != null) {
                            fullGstks = isOptionOpen;
                            tempFullGstks = isOptionOpen;
                        }


                        // The full list and the single deleted code are both sent. The callback
                        // gets the edited local list, the same gsn and the removed item, so it can
                        // reconcile the result after the server replies.
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(outerFragment().e0, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(e0, gid, stockItem.code)),
                                new SetGSTKSCallback(tempFullGstks, gsn, stockItem));

                    } else {
                        // Every menu type other than CUSTOM_DELETE goes to the shared handler.
                        // That handler receives the group position and the list data, so it can
                        // act on this row.
                        Utility.CommonMenuAction(e0, gid, type, groupPosition, c0, mPositionList, mCustomItemData, mItemData, d0, stockItem, anchorView);
                    }

                }
            });
            // This listener is static-style shared state set on BaseCommonAddCustomView, and each
            // long press replaces it. It updates the "CustomN" tab title to "name(count/gp)" only
            // in custom mode. It assumes the tab view with that tag exists and that position is
            // within mGidArray.
            BaseCommonAddCustomView.setOnAddCustomListener(new CommonAddCustomInterface() {
                @Override
                public void onAddCustomFinished(String newGid, int position, STKItem newItem, String stockCount, String gp) {
                    if (c0.getBoolean("Custom", false)) {
                        ((TextView) scrollViewLinearlayout.findViewWithTag("Custom" + position)).setText(mCustomGroupName.getString(mGidArray[position]) + "(" + stockCount + "/" + gp + ")");
                    }
                }
            });

            return true;
        }

        /**
         * This gives the anonymous callbacks an explicit reference to the enclosing fragment when
         * building the telegram.
         */
        final FinanceListManagerBigQuoteV3 outerFragment() {
            return FinanceListManagerBigQuoteV3.this;
        }
    }


    /**
     * This is a fixed menu of custom groups: one header group with exactly five children. Each
     * child is a group name looked up through mGidArray by child index, so mGidArray must hold at
     * least five entries.
     */
    private class AdapterTitle extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mCustomGroupName.getString(mGidArray[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = e0.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(0xff000000);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                // The row height is scaled from 48 units by screen width, so rows keep their
                // proportion across devices.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(e0, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 5;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = e0.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setBackgroundResource(android.R.drawable.title_bar);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(0xffffffff);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(e0, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText("自選群組選單");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


    private class CustomAdapter extends BaseExpandableListAdapter {
        /**
         * These sizes are layout constants for rows. None of them are read anywhere in this
         * adapter.
         */
        private final int ITEM_HEIGHT = 80;
        private final int DEAL_TEXT_SIZE = 32;
        private final int OTHER_TEXT_SIZE = 16;
        private final int ICON_SIZE = 12;
        private final int INOUTBAR_HEIGHT = 3;
        private final int FLASH_LINE_HEIGHT = 2;
        private ArrayList<NCData> ncDatas;

        private ArrayList<STKItem> customAdapterItemData;

        /**
         * A null or empty list yields null rather than an exception. A non-empty list still throws
         * if the position is past its end.
         */
        private NCData getNCData(int postion) {
            if (ncDatas == null || ncDatas.isEmpty()) {
                return null;
            }

            return ncDatas.get(postion);
        }

        private void itemClick(int groupPosition) {

            // isItemClicked works as a one-shot gate against repeated taps. It is cleared before
            // the event fires and restored only when the row's item has an error. After a
            // successful open, it stays false until something else resets it.
            if (isItemClicked) {
                isItemClicked = false;
                if (((STKItem) dataAdapter.getGroup(groupPosition)).error != null) {
                    isItemClicked = true;
                } else {

                    Bundle eventMapping = new Bundle();
                    eventMapping.putString("FunctionType", "EventManager");
                    eventMapping.putString("FunctionEvent", "StockDetail");

                    Bundle item = new Bundle();
                    if (c0.getBoolean("Custom", false)) {
                        ArrayList<STKItem> newItem = new ArrayList<>();
                        // In custom mode the item set is rebuilt in mPositionList order, so
                        // ItemPosition indexes the same order the list shows.
                        for (String group : mPositionList) {
                            STKItem stk = mCustomItemData.getParcelable(group);
                            newItem.add(stk);
                        }
                        item.putParcelableArrayList("ItemSet", newItem);
                        item.putBoolean("Custom", true);
                    } else {
                        item.putParcelableArrayList("ItemSet", mItemData);
                    }
                    item.putInt("ItemPosition", groupPosition);
                    eventMapping.putBundle("Config", item);

                    d0.doFunctionEvent(eventMapping);
                }

            }
        }

        private void itemLongClick(ViewDataHolder viewHolder, int groupPosition) {
            ImageView anchorView = null;

            // The row's own action icon anchors the popup only when the row is currently on
            // screen. Otherwise a detached ImageView stands in, so the popup never anchors to a
            // recycled view belonging to another row.
            if (groupPosition >= expandableListView.getFirstVisiblePosition() && groupPosition < expandableListView.getFirstVisiblePosition() + expandableListView.getChildCount()) {
                anchorView = viewHolder.actionIcon;
            } else {
                anchorView = new ImageView(e0);
            }

            new OnSTKLongClickListener((STKItem) dataAdapter.getGroup(groupPosition), anchorView, groupPosition).onLongClick(anchorView);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are push alerts stored per group key in AppInfo's PUSH_DATA bundle. This
            // call assumes both the bundle and the list exist; getChildrenCount guards that case
            // and returns 0.
            return AppInfo.info.getBundle("PUSH_DATA").getParcelableArrayList(mPositionList[groupPosition]).get(childPosition);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewAlertHolder viewHolder = null;
            Bundle data = (Bundle) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = e0.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);

                viewHolder = new ViewAlertHolder();
                viewHolder.alertName = (DratetoTextView) convertView.findViewById(R.id.text_alert_name);
                viewHolder.alertName.setGravity(Gravity.CENTER);
                viewHolder.alertName.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertName.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.alertName.getLayoutParams();
                // The name column takes 1.25 column widths minus the delete icon's width, so the
                // name plus the icon fill 1.25 columns. For example, a column of 100 and an icon
                // of 20 gives a width of 105.
                lp.width = (int) (mColumnWidth * 1.25 - UICalculator.getRatioWidth(e0, getResources().getInteger(
                        R.integer.list_Alert_Pic_size)));
                lp.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertName.setLayoutParams(lp);


                RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).getLayoutParams();
                imgLp.width = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_Alert_Pic_size));
                imgLp.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_Alert_Pic_size));
                ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(imgLp);

                viewHolder.alertStatus = (DratetoTextView) convertView.findViewById(R.id.text_alert_status);
                viewHolder.alertStatus.setGravity(Gravity.LEFT);
                viewHolder.alertStatus.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertStatus.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                LinearLayout.LayoutParams lp0 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                lp0.width = (int) (mColumnWidth * 2.75);
                lp0.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertStatus.setLayoutParams(lp0);

                viewHolder.alertDate = (DratetoTextView) convertView.findViewById(R.id.text_alert_date);
                viewHolder.alertDate.setGravity(Gravity.LEFT);
                viewHolder.alertDate.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertDate.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                // These params come from alertStatus, not alertDate, so the status and the date
                // share one LayoutParams object.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                lp1.width = (int) (mColumnWidth * 2.75);
                lp1.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertDate.setLayoutParams(lp1);

                convertView.setLayoutParams(new AbsListView.LayoutParams((int) UICalculator.getWidth(e0), (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height))));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewAlertHolder) convertView.getTag();
            }
            // Tags encode "group_child" so a recycled row can be identified by its current
            // position.
            viewHolder.alertName.setTag(groupPosition + "_" + childPosition);
            viewHolder.alertStatus.setTag(groupPosition + "_" + childPosition);

            // The text is cleared before refilling so a recycled view never briefly shows the
            // previous alert.
            viewHolder.alertName.setText("");
            viewHolder.alertName.invalidate();

            viewHolder.alertStatus.setText("");
            viewHolder.alertStatus.invalidate();


            viewHolder.alertName.setText(Utility.getCATName(e0, data.getString("TYPE")));
            viewHolder.alertName.invalidate();

            convertView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            convertView.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    // Message 5 is sent when the alert name is tapped and 13 when the alert body
                    // is tapped. Both carry the group in arg1 and the child in arg2 for the
                    // fragment's handler.
                    msg.what = 5;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    handler.sendMessage(msg);
                }
            });

            convertView.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
            String content = data.getString("MESSAGE");
            viewHolder.alertStatus.setText(String.format("%s", content));

            // The date shows as "MM/DD hh:mm:ss" built from separate string fields. A missing
            // field prints as "null".
            String date = String.format("%s/%s %s:%s:%s", data.getString("MONTH"), data.getString("DAY"), data.getString("HOUR"), data.getString("MINUTE"), data.getString("SECOND"));
            viewHolder.alertDate.setText(date);

            convertView.findViewById(R.id.text_alert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 13;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    handler.sendMessage(msg);
                }
            });

            viewHolder.alertStatus.invalidate();

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Alerts appear as children only in custom mode. Without PUSH_DATA or a list for the
            // group, the count is 0.
            if (c0.getBoolean("Custom", false)) {

                Bundle mPushData = AppInfo.info.getBundle("PUSH_DATA");
                if (mPushData != null) {
                    ArrayList<Bundle> data = mPushData.getParcelableArrayList(mPositionList[groupPosition]);
                    if (data != null)
                        return data.size();
                }

            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {

            if (c0.getBoolean("Custom", false)) {
                // Custom mode reads items keyed by mPositionList from a Bundle. Otherwise it reads
                // by index from customAdapterItemData. With no data, it returns an empty Bundle or
                // an empty STKItem instead of null.
                return mCustomItemData == null ? new Bundle() : mCustomItemData.getParcelable(mPositionList[groupPosition]);
            } else {
                return customAdapterItemData == null ? new STKItem() : customAdapterItemData.get(groupPosition);
            }
        }

        @Override
        public int getGroupCount() {
            if (c0.getBoolean("Custom", false)) {
                // The group count must match the source getGroup reads from. In custom mode that
                // is the number of keys in mCustomItemData, which assumes it lines up with
                // mPositionList.
                return mCustomItemData != null ? mCustomItemData.size() : 0;
            } else {
                return customAdapterItemData != null ? customAdapterItemData.size() : 0;
            }
        }

    }


}
