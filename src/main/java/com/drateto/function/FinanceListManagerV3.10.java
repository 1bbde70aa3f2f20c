package com.drateto.function;

import android.graphics.Color;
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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {
    private String fullGstks;
    private Handler handler;

    private class ViewAlertHolder {

        DratetoTextView alertName;
        DratetoTextView alertStatus;
        DratetoTextView alertDate;

    }

    class OnSTKLongClickListener implements View.OnLongClickListener {

        STKItem stkItem;
        ImageView imageView;
        private int groupPosition;
        private String gsn = "";

        public OnSTKLongClickListener(STKItem stkItem, ImageView imageView, int groupPosition) {
            this.stkItem = stkItem;
            this.imageView = imageView;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View v) {

            // The long click is consumed even when the submenu is turned off, so no plain click
            // fires after a long press.
            if (h0.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
                return true;

            DratetoPopwindow.getCommonMenu(e0, stkItem, d0, c0);

            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {

                @Override
                public void onClickCallBack(String type, int index) {
                    if (type.equals("CUSTOM_DELETE")) {
                        String[] gstksBeforeDeleteArray = CustomStockUtilityV3.getStockCodeArray(e0, gid);
                        StringBuilder afterGstksBuilder = new StringBuilder("");
                        // Every entry equal to the deleted code is dropped, duplicates included;
                        // every kept code is followed by a comma, so a list of A,B,C with B
                        // deleted becomes "A,C,", and a one-item list becomes an empty string.
                        for (String stk : gstksBeforeDeleteArray) {
                            if (!stk.equals(stkItem.code)) {
                                afterGstksBuilder.append(stk).append(",");
                            }
                        }

                        /**
                         * 刪除地端
                         */
                        String afterGstks = CustomStockUtilityV3.editSTK(e0, gid, afterGstksBuilder.toString());

                        d0.showProgressDialog();

                        // gsn is stamped from the phone clock corrected by the network time
                        // margin, and the same value goes into the telegram and the callback so
                        // the reply can be matched to this request.
                        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);

                        StringBuilder mtkGroupNameBuilder = new StringBuilder();
                        if (CustomStockUtilityV3.isEditMtkGroupName(e0)) {
                            eachGroupName = CustomStockUtilityV3.getCustomStockData(e0).getCustomGroupName(false).split("@");
                            for (String groupName : eachGroupName) {
                                mtkGroupNameBuilder.append(groupName).append("@");
                            }
                        } else {
                            mtkGroupNameBuilder.append("");
                        }
                        // The bitwise & evaluates both sides; the group-name flag is honoured only
                        // when the resource enables name editing and the app is not in trade mode.
                        fullGstks = Utility.getTrueGstks(e0.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, afterGstks, mtkGroupNameBuilder.toString());

                        // A non-null result from the trade implementation replaces both the
                        // payload sent to the server and the string handed to the callback, so
                        // both stay in step.
                        String temp = TradeImpl.other.getFullGstks(fullGstks);
                        if (temp != null) {
                            fullGstks = temp;
                            afterGstks = temp;
                        }
                        // The local list was already rewritten by editSTK before this send, so the
                        // device shows the deletion even before SetGSTKSCallback receives the
                        // server reply for this gsn.
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance()
                                .setGSTKS(e0, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(e0, gid, stkItem.code)), new
                                SetGSTKSCallback(afterGstks, gsn, stkItem));
                    } else {
                       Utility.CommonMenuAction(e0, gid, type, groupPosition, c0, mPositionList, mCustomItemData, mItemData, d0, stkItem, imageView);
                    }
                }
            });

            BaseCommonAddCustomView.setOnAddCustomListener(new CommonAddCustomInterface() {

                @Override
                public void onAddCustomFinished(String gid, int addStkAmount, STKItem defaultStkItem, String currentAmount, String limitAmount) {
                    // The tag suffix is the number of stocks added, and it is also used as the
                    // index into mGidArray, so it must stay within that array's bounds.
                    if (c0.getBoolean("Custom", false)) {
                        ((TextView) scrollViewLinearlayout.findViewWithTag("Custom" + addStkAmount)).setText(mCustomGroupName.getString(mGidArray[addStkAmount]) + "(" + currentAmount + "/" + limitAmount + ")");
                    }
                }
            });

            return true;
        }

    }

    private class CustomAdapter extends BaseExpandableListAdapter {

        private ArrayList<STKItem> customAdapterItemData;


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Assumes PUSH_DATA exists and has a list for this group key; getChildrenCount returns
            // 0 in the other cases, so this is called only when the list is present.
            return AppInfo.info.getBundle("PUSH_DATA").getParcelableArrayList(mPositionList[groupPosition]).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All ids are 0 and hasStableIds is false, so the list cannot track rows across data
            // changes and rebinds them by position.
            return 0;
        }


        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Bundle b = (Bundle) getChild(groupPosition, childPosition);
            ViewAlertHolder viewHolder;

            if (convertView == null) {
                convertView = e0.getLayoutInflater().inflate(R.layout.list_item_alert_v2, parent, false);
                convertView.setBackgroundResource(android.R.drawable.list_selector_background);

                viewHolder = new ViewAlertHolder();

                viewHolder.alertName = (DratetoTextView) convertView.findViewById(R.id.text_alert_name);
                viewHolder.alertName.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                viewHolder.alertName.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertName.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                RelativeLayout.LayoutParams vParams0 = (RelativeLayout.LayoutParams) viewHolder.alertName.getLayoutParams();
                // Name width is 1.25 column widths less the delete icon's width, so the name plus
                // icon fill the same 1.25 columns; with mColumnWidth 100 and an icon of 20, the
                // name gets 105.
                vParams0.width = (int) ((mColumnWidth * 1.25) - UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_Alert_Pic_size)));
                vParams0.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertName.setLayoutParams(vParams0);

                vParams0 = (RelativeLayout.LayoutParams) ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).getLayoutParams();
                vParams0.width = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_Alert_Pic_size));
                vParams0.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_Alert_Pic_size));
                ((ImageView) convertView.findViewById(R.id.ic_alert_delete)).setLayoutParams(vParams0);

                viewHolder.alertStatus = (DratetoTextView) convertView.findViewById(R.id.text_alert_status);
                viewHolder.alertStatus.setGravity(Gravity.LEFT);
                viewHolder.alertStatus.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertStatus.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                LinearLayout.LayoutParams vParams1 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                vParams1.width = (int) (mColumnWidth * 2.75);
                vParams1.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertStatus.setLayoutParams(vParams1);

                viewHolder.alertDate = (DratetoTextView) convertView.findViewById(R.id.text_alert_date);
                viewHolder.alertDate.setGravity(Gravity.LEFT);
                viewHolder.alertDate.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_font_size)));
                viewHolder.alertDate.setTextColor(SkinUtility.getColor(SkinKey.Z16));
                // These params come from alertStatus, not alertDate, so the width and height set
                // here also land on alertStatus's LayoutParams object, and both views then share
                // the 2.75-column size.
                vParams1 = (LinearLayout.LayoutParams) viewHolder.alertStatus.getLayoutParams();
                vParams1.width = (int) (mColumnWidth * 2.75);
                vParams1.height = (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height));
                viewHolder.alertDate.setLayoutParams(vParams1);

                convertView.setLayoutParams(new AbsListView.LayoutParams((int) UICalculator.getWidth(e0), (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height))));
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewAlertHolder) convertView.getTag();
            }
            // The position tag is refreshed on every bind because recycled rows may have held a
            // different group and child before.
            viewHolder.alertName.setTag(groupPosition + "_" + childPosition);
            viewHolder.alertStatus.setTag(groupPosition + "_" + childPosition);


            // The old text is cleared before the new text is set, so a recycled row never briefly
            // shows the previous alert.
            viewHolder.alertName.setText("");
            viewHolder.alertName.invalidate();

            viewHolder.alertStatus.setText("");
            viewHolder.alertStatus.invalidate();

            viewHolder.alertName.setText(Utility.getCATName(e0, b.getString("TYPE")));
            viewHolder.alertName.invalidate();

            convertView.findViewById(R.id.alert_name_layout).setBackgroundResource(android.R.drawable.list_selector_background);
            convertView.findViewById(R.id.alert_name_layout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Message code 5 means the alert name was tapped, and 13 means the message
                    // body was tapped; arg1 and arg2 carry the group and child positions for the
                    // handler.
                    Message msg = new Message();
                    msg.what = 5;
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                    handler.sendMessage(msg);
                }
            });

            // 設置「訊息內容」TextView點選事件
            convertView.findViewById(R.id.text_alert).setBackgroundResource(android.R.drawable.list_selector_background);
            viewHolder.alertStatus.setText(String.format("%s", b.getString("MESSAGE")));
            // Shows month/day hour:minute:second exactly as stored; a missing key prints "null".
            viewHolder.alertDate.setText(String.format("%s/%s %s:%s:%s", b.getString("MONTH"), b.getString("DAY"), b.getString("HOUR"), b.getString("MINUTE"), b.getString
                    ("SECOND")));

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
            // Children exist only in Custom mode; otherwise every group shows up with no rows.
            if (c0.getBoolean("Custom", false)) {
                Bundle b = AppInfo.info.getBundle("PUSH_DATA");
                if (b != null) {
                    ArrayList<Bundle> l = b.getParcelableArrayList(mPositionList[groupPosition]);
                    if (l != null)
                        return l.size();
                }
            }

            return 0;
        }


        @Override
        public Object getGroup(int groupPosition) {
            if (c0.getBoolean("Custom", false)) {
                // An empty Bundle stands in for missing data, so getGroupView can read PRODNAME
                // and PRODID as null instead of throwing.
                if (mCustomItemData == null)
                    return new Bundle();
                return mCustomItemData.getParcelable(mPositionList[groupPosition]);
            } else {
                // Same fallback in non-Custom mode, but the result is an STKItem, and getGroupView
                // casts to Bundle, so this branch fails on that cast.
                if (customAdapterItemData == null)
                    return new STKItem();
                return customAdapterItemData.get(groupPosition);
            }
        }

        @Override
        public int getGroupCount() {
            if (c0.getBoolean("Custom", false)) {
                if (mCustomItemData != null)
                    return mCustomItemData.size();
                else
                    return 0;
            } else {
                if (customAdapterItemData != null)
                    return customAdapterItemData.size();
                else
                    return 0;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            Bundle b = (Bundle) getGroup(groupPosition);

            if (convertView == null) {
                convertView = e0.getLayoutInflater().inflate(R.layout.list_finance_list_manager_title, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.priceLayout = convertView.findViewById(R.id.layout_price);
                viewHolder.textName = convertView.findViewById(R.id.text_name);
                viewHolder.textName.setLayoutParams(new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.grouplabel_width)),
                        (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height))));
                viewHolder.textName.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_title_font_size)));

                viewHolder.textID = convertView.findViewById(R.id.text_value);
                viewHolder.textID.setLayoutParams(new LinearLayout.LayoutParams((int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.grouplabelvalue_width)),
                        (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height))));
                viewHolder.textID.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_title_font_size)));

                viewHolder.textActiveCount = convertView.findViewById(R.id.text_active_times_informtion);
                viewHolder.textActiveCount.setTextSize(UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_title_font_size)));
                // The active-count column takes whatever screen width remains after the label and
                // value columns, so it can shrink to zero or go negative on narrow screens.
                int width = (int) (SkinUtility.getScreenWidth(e0) - UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.grouplabel_width)) - UICalculator.getRatioWidth(e0,
                        getResources().getInteger(R.integer.grouplabelvalue_width)));
                viewHolder.textActiveCount.setLayoutParams(new LinearLayout.LayoutParams(width, (int) UICalculator.getRatioWidth(e0, getResources().getInteger(R.integer.list_data_height))));
                viewHolder.textActiveCount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if(c0.getBoolean("Custom", false))
            {
                viewHolder.textActiveCount.setText("");
            }
            else
            {
                viewHolder.textActiveCount.setText("");
            }

            viewHolder.priceLayout.setVisibility(View.VISIBLE);
            viewHolder.textName.setText(b.getString("PRODNAME"));
            String prodValue = b.getString("PRODID");

            viewHolder.textID.setText(prodValue);
            viewHolder.textActiveCount.invalidate();

            // Every branch returns the same reset background, so the expanded and Invalid states
            // do not change how the row looks.
            if (isExpanded)
                return SkinUtility.resetViewBackground(SkinUtility.getDrawable(e0, viewHolder.textID));
            else {
                if (b.getInt("Invalid") == 1) {
                    return SkinUtility.resetViewBackground(SkinUtility.getDrawable(e0, viewHolder.textID));
                } else
                    return SkinUtility.resetViewBackground(SkinUtility.getDrawable(e0, viewHolder.textID));
            }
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

    private class AdapterTitle extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A child position maps straight onto mGidArray, so mGidArray needs at least as many
            // entries as getChildrenCount returns.
            return mCustomGroupName.getString(mGidArray[childPosition]);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String trueGroupName = (String) getChild(groupPosition, childPosition);
            if (convertView == null) {
                convertView = e0.getLayoutInflater().inflate(R.layout.list_finance_list_manager_group, parent, false);
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.BLACK);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(e0, 48)));
            }
            ((TextView) convertView.findViewWithTag("Text")).setText(trueGroupName);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The title list always shows exactly five group rows.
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
                ((TextView) convertView.findViewWithTag("Text")).setTextColor(Color.WHITE);
                ((TextView) convertView.findViewWithTag("Text")).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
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

    private int mColumnWidth;
    private String gid;
    private String[] eachGroupName;
    private String[] mPositionList;
    private String[] mGidArray;

    private Bundle mCustomGroupName;

    private Bundle mCustomItemData;

    private ArrayList<STKItem> mItemData;

    private LinearLayout scrollViewLinearlayout;

}
