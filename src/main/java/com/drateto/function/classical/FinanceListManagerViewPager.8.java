package com.drateto.function.classical;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;
import java.util.ArrayList;

public class FinanceListManagerViewPager extends BaseFragment implements ClassicalFinanceInterface, ITradeNotification{
    protected boolean isEditMode;
    protected boolean isRefreshing;
    protected String[] columnKeys;
    protected ArrayList<STKItem> stockItems;
    protected int columnWidth;
    protected int scrollDistance;
    protected int descriptionWidth;
    protected int changeColumnWidth;
    protected ArrayList<View> pageViews;
    protected float screenWidth;
    protected float iconSize2;
    protected float smallTextWidth;
    protected float textSize;
    protected float descriptionTextSize;
    protected float dataRowHeight;
    String gid;
    private Bundle mCustomItemData;
    private int mDelayHeight;
    private int mDelayWidth;
    private int mNameHeight;
    private int mNameWidth;
    private String[] mPositionList;
    String myStocks;
    private String[] originalPositionList;
    protected ScrollerCompat scroller;
    //保存所有CustomAdapter對象
    private ArrayList<CustomAdapter> viewsAdapter;
    protected boolean errorTextHidden;
    private boolean isItemClicked;
    private boolean onStockDescriptionTagSetting;
    private boolean isUSQuote;
    protected boolean isStarted;

    /**
     * This is the expandable-list adapter for one pager page. pageIndex selects this page's entry
     * in viewsAdapter and pageViews, and it is compared with getCurrentpage() to limit animations
     * to the visible page.
     */
    protected class CustomAdapter extends BaseExpandableListAdapter {

        private ArrayList<STKItem> customAdapterItemData;
        private int pageIndex = 0;
        private ClassicalFinanceInterface classicalFinanceInterface;

        public void setPageIndex(int index){
            this.pageIndex = index;
        }

        public void setClassicalFinanceInterface(ClassicalFinanceInterface cFinanceI){
            this.classicalFinanceInterface = cFinanceI;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The ids are all 0, and hasStableIds returns false, so the list does not rely on ids
            // to track rows.
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {

            View view;
            final ViewDataHolder holder;
            final STKItem item = (STKItem) getGroup(position);
            if(convertView == null){
                view = activity.getLayoutInflater().inflate(R.layout.list_item_v2, parent, false);
                view.setBackgroundResource(android.R.drawable.list_selector_background);

                FinanceRowLayout rowLayout = (FinanceRowLayout)view.findViewById(R.id.finance_list_item_row_layout);
                rowLayout.setScroller(scroller);
                rowLayout.setIsTitle(false);
                rowLayout.setHeight();
                // The row width is the two fixed columns plus the description and changeable
                // columns. For example, with columnWidth 200, descriptionWidth 150 and
                // changeColumnWidth 300, the width is 2*200 + 150 + 300 = 850.
                rowLayout.getLayoutParams().width = (columnWidth * 2) + descriptionWidth + changeColumnWidth;

                // The outer item view takes the row layout's size, so the list item is exactly as
                // wide as its scrolling content.
                view.getLayoutParams().width = rowLayout.getLayoutParams().width;
                view.getLayoutParams().height = rowLayout.getLayoutParams().height;

                holder = new ViewDataHolder();
                holder.descriptionView = (TextView)view.findViewById(R.id.finance_list_item_description);
                holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.descriptionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                holder.codeView = (DratetoTextView)view.findViewById(R.id.finance_list_item_code);
                holder.codeView.setStkItemKey("CODE");
                holder.codeView.setGravity(Gravity.CENTER);
                holder.codeView.setTextSize(textSize);
                holder.codeView.setTextMargin((int)smallTextWidth);

                holder.beforeMatchLayout = (LinearLayout)view.findViewById(R.id.view_before_match);
                holder.kBar = (KBar) view.findViewById(R.id.view_kbar);
                holder.inOutBar = (InOutBar) view.findViewById(R.id.view_inoutbar);
                holder.backgroundText = (TextView)view.findViewById(R.id.text_bg);
                holder.changeNameView = (DratetoTextView)view.findViewById(R.id.text_name);
                holder.changeNameView.setStkItemKey("NAME", "Portfolio");
                holder.changeNameView.setGravity(Gravity.CENTER);
                holder.changeNameView.setTextSize(textSize);
                holder.nameSubView1 = (TextView)view.findViewById(R.id.text_name_sub_1);
                holder.extraView = (TextView) view.findViewById(R.id.text_name_sub_2);
                holder.arrowIcon = (ImageView)view.findViewById(R.id.image_horn);
                holder.productStateImage1 = (ImageView)view.findViewById(R.id.image_product_states_1);
                holder.badgeIcon = (ImageView) view.findViewById(R.id.image_product_states_2);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.descriptionView.getLayoutParams();
                param.width = descriptionWidth;
                holder.descriptionView.setLayoutParams(param);


                LinearLayout.LayoutParams codeParam = (LinearLayout.LayoutParams) holder.codeView.getLayoutParams();
                codeParam.width = columnWidth;
                holder.codeView.setLayoutParams(codeParam);

                RelativeLayout.LayoutParams iconLayoutParam = (RelativeLayout.LayoutParams) holder.arrowIcon.getLayoutParams();
                iconLayoutParam.width = (int) iconSize2;
                iconLayoutParam.height = (int) iconSize2;
                holder.arrowIcon.setLayoutParams(iconLayoutParam);

                RelativeLayout.LayoutParams iconLayoutParam1 = (RelativeLayout.LayoutParams) holder.productStateImage1.getLayoutParams();
                iconLayoutParam1.width = (int) iconSize2;
                iconLayoutParam1.height = (int) iconSize2;
                holder.productStateImage1.setLayoutParams(iconLayoutParam1);

                RelativeLayout.LayoutParams iconLayoutParam2 = (RelativeLayout.LayoutParams) holder.badgeIcon.getLayoutParams();
                iconLayoutParam2.width = (int) iconSize2;
                iconLayoutParam2.height = (int) iconSize2;
                holder.badgeIcon.setLayoutParams(iconLayoutParam2);

                // These visibilities only apply at inflation. Every bind later resets
                // productStateImage1 and badgeIcon to INVISIBLE and sets arrowIcon by the
                // sound-play rules.
                if (onStockDescriptionTagSetting) {
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.productStateImage1.setVisibility(View.VISIBLE);
                    holder.badgeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                    holder.productStateImage1.setVisibility(View.INVISIBLE);
                    holder.badgeIcon.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) holder.changeNameView.getLayoutParams();
                iconParam.width = mNameWidth;
                iconParam.height = mNameHeight;
                holder.changeNameView.setLayoutParams(iconParam);

                RelativeLayout.LayoutParams viewParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.view_name).getLayoutParams();
                viewParam.width = mNameWidth;
                viewParam.height = mNameHeight;
                view.findViewById(R.id.view_name).setLayoutParams(viewParam);

                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                layoutParam.width = mNameWidth;
                layoutParam.height = mNameHeight;
                view.findViewById(R.id.text_name_sub_layout).setLayoutParams(layoutParam);

                RelativeLayout.LayoutParams inOutParam = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                inOutParam.width = mNameWidth;
                holder.inOutBar.setLayoutParams(inOutParam);

                FinanceDataLayout layout = (FinanceDataLayout)view.findViewById(R.id.right_data);
                layout.setHeight();
                holder.financeText = (FinanceTextView)layout.findViewById(R.id.right_data_textview);
                holder.financeText.setPageIndex(pageIndex);
                // Special mode is set only when a view is first inflated, so a recycled view keeps
                // the mode it was created with.
                if(isStarted){
                    holder.financeText.setUsingSpecialMode(true);
                }
                holder.financeText.setIsViewPagerMode(true);
                holder.financeText.setStkItem(item);
                holder.financeText.setColumnWidth(columnWidth);
                holder.financeText.setStkCode(originalPositionList);
                holder.financeText.setColumnKey(columnKeys);
                holder.financeText.setTotalAnimationTime(1500);
                holder.financeText.setAnimationLineHeight(2);
                LinearLayout.LayoutParams dataParam = (LinearLayout.LayoutParams) layout.getLayoutParams();
                dataParam.width = changeColumnWidth;
                layout.setLayoutParams(dataParam);
                LinearLayout.LayoutParams leftNameParam = (LinearLayout.LayoutParams) view.findViewById(R.id.left_name).getLayoutParams();
                leftNameParam.width = columnWidth;
                view.findViewById(R.id.left_name).setLayoutParams(leftNameParam);

                holder.delayBubbleView = (TextView) view.findViewById(R.id.text_delay_bubble);
                RelativeLayout.LayoutParams delayParam = (RelativeLayout.LayoutParams) holder.delayBubbleView.getLayoutParams();
                delayParam.width = mDelayWidth;
                delayParam.height = mDelayHeight;
                // The bubble sits a quarter column past the third column. For example, with
                // columnWidth 200 the left margin is 200*3 + 200/4 = 650.
                delayParam.leftMargin = columnWidth * 3 + columnWidth/4;
                holder.delayBubbleView.setLayoutParams(delayParam);

                holder.amountView = (TextView)view.findViewById(R.id.text_error);
                LinearLayout.LayoutParams layoutLP = (LinearLayout.LayoutParams) holder.amountView.getLayoutParams();
                layoutLP.width = changeColumnWidth;
                holder.amountView.setLayoutParams(layoutLP);
                // The holder is stored on the view so a recycled convertView can skip the
                // findViewById and sizing work above.
                view.setTag(holder);
            }else{
                view = convertView;
                holder = (ViewDataHolder) convertView.getTag();
            }

            if (CommonInfo.isTrade) {
                view.findViewById(R.id.left_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isItemClicked works as a one-shot gate against repeated taps. It is
                        // cleared before any work and set back to true only when the row has an
                        // error or the order call returns false. After a successful order it stays
                        // false here.
                        if (isItemClicked) {
                            isItemClicked = false;
                            // The listener looks the row up again through viewsAdapter at click
                            // time rather than using the captured item, so an error set on the
                            // item after binding still blocks the order.
                            STKItem check = (STKItem) viewsAdapter.get(pageIndex).getGroup(position);
                            if (check.error != null) {
                                isItemClicked = true;
                            } else {
                                if (!TradeImpl.order.order(activity, item, 0, "")) {
                                    isItemClicked = true;
                                }
                            }
                        }
                    }
                });
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This uses the same one-shot gate as the name-cell click. It is cleared first
                    // and restored on every early return, so a blocked tap does not lock out later
                    // taps.
                    if(isItemClicked){
                        isItemClicked = false;
                        STKItem check = (STKItem) viewsAdapter.get(pageIndex).getGroup(position);
                        if(check.error != null){
                            isItemClicked = true;
                            return;
                        }
                        // A tap that lands while the horizontal scroller is still moving is
                        // ignored, so a swipe across columns does not also open the detail page.
                        if(!scroller.isFinished()){
                            isItemClicked = true;
                            return ;
                        }
                        Bundle info = new Bundle();
                        info.putString("FunctionType", "EventManager");
                        info.putString("FunctionEvent", "StockDetail");

                        Bundle config = new Bundle();
                        // For a custom group that is not the "myStocks" list, the item set is
                        // rebuilt in mPositionList order from mCustomItemData, so ItemPosition
                        // indexes that order. A key missing from the bundle adds a null entry,
                        // because Bundle.getParcelable returns null for absent keys.
                        if (preferences.getBoolean("Custom", false) && myStocks == null) {
                            ArrayList<STKItem> tmpStkItems = new ArrayList<>();
                            for (String key : mPositionList) {
                                STKItem tmpStkItem = mCustomItemData.getParcelable(key);
                                tmpStkItems.add(tmpStkItem);
                            }
                            config.putParcelableArrayList("ItemSet", tmpStkItems);
                            config.putBoolean("Custom", true);
                        } else {
                            // Otherwise the detail page gets stockItems as it is, and ItemPosition
                            // is the group position in that list.
                            config.putParcelableArrayList("ItemSet", stockItems);
                        }
                        config.putInt("ItemPosition", position);
                        info.putBundle("Config", config);

                        functionHandler.doFunctionEvent(info);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed during refresh, edit mode
                    // or scrolling, so no menu opens then.
                    if(isRefreshing || isEditMode || !scroller.isFinished()){
                        return false;
                    }
                    ImageView arrowImageView;

                    // Rows on screen use their own icon; otherwise a detached placeholder is passed
                    if ((position >= ((FinanceListExpanableListView) outerPager().pageViews.get(pageIndex).findViewById(R.id.expanablelistview)).getFirstVisiblePosition())
                            && (position < (((FinanceListExpanableListView) outerPager().pageViews.get(pageIndex).findViewById(R.id.expanablelistview)).getFirstVisiblePosition() + ((FinanceListExpanableListView) outerPager().pageViews.get(pageIndex).findViewById(R.id.expanablelistview)).getChildCount()))) {

                        // The row is on screen when firstVisible <= position < firstVisible +
                        // childCount. For example, with firstVisible 4 and 6 children, positions 4
                        // to 9 reuse their own arrowIcon.
                        arrowImageView = ((ViewDataHolder) v.getTag()).arrowIcon;
                    } else {

                        // Rows outside that range get a new ImageView that is not attached to any
                        // layout, so the listener always receives a non-null icon.
                        arrowImageView = new ImageView(activity);
                    }

                    new OnSTKLongClickListener(
                            (STKItem) viewsAdapter.get(pageIndex).getGroup(position),
                            arrowImageView,
                            position).onLongClick(v);
                    return true;
                }
            });


            // When error text is not hidden, the row starts scrolled by three quarters of the
            // screen width. For example, a screenWidth of 1080 gives 810 px.
            view.findViewById(R.id.finance_list_item_row_layout).scrollTo(errorTextHidden ? 0: (int)(screenWidth * 3.0F / 4.0F), 0);
            // Each child is tagged with its group position so its own handlers can tell which row
            // it belongs to after recycling.
            holder.beforeMatchLayout.setTag(position);
            holder.descriptionView.setTag(position);
            holder.codeView.setTag(position);
            holder.kBar.setTag(position);
            holder.inOutBar.setTag(position);
            holder.backgroundText.setTag(position);
            holder.changeNameView.setTag(position);
            holder.nameSubView1.setTag(position);
            holder.extraView.setTag(position);
            holder.productStateImage1.setTag(position);
            holder.badgeIcon.setTag(position);
            holder.delayBubbleView.setTag(position);
            holder.amountView.setTag(position);
            holder.financeText.setTag(position);
            // The page index is reset to 0 here and restored to pageIndex only for items without
            // an error.
            holder.financeText.setPageIndex(0);
            view.findViewById(R.id.right_data_textview).setVisibility(View.VISIBLE);

            // Views are recycled, so every per-row field is cleared here before this item's data
            // is applied.
            holder.amountView.setText("");
            holder.amountView.setVisibility(View.GONE);
            holder.descriptionView.setText("");
            holder.descriptionView.postInvalidate();
            holder.codeView.setText("");
            holder.codeView.postInvalidate();
            holder.delayBubbleView.setVisibility(View.GONE);
            holder.productStateImage1.setVisibility(View.INVISIBLE);
            holder.badgeIcon.setVisibility(View.INVISIBLE);
            holder.beforeMatchLayout.setVisibility(View.GONE);

            // An animation left over from the row that used this view before is stopped, so it
            // does not play on the new item.
            if(holder.backgroundText.getAnimation() != null){
                holder.backgroundText.clearAnimation();
            }
            holder.backgroundText.setVisibility(View.INVISIBLE);

            // Outside US-quote mode, codes containing ".US" still show the code instead of the
            // name. In US-quote mode the code is always shown.
            if (!isUSQuote) {
                if (item.code != null && item.code.contains(".US")) {
                    holder.changeNameView.setStkItemKey("CODE");
                } else {
                    holder.changeNameView.setStkItemKey("NAME");
                }
            } else {
                holder.changeNameView.setStkItemKey("CODE");
            }

            holder.changeNameView.setSTKItem(item);
            holder.changeNameView.postInvalidate();

            if (CommonInfo.isNewLaw) {
                FinanceListUtility.setProductState(activity, item, holder.kBar, holder.beforeMatchLayout, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.badgeIcon);
            } else {
                FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout);
                FinanceListUtility.setProductStateIcon(activity, item, holder.changeNameView, holder.nameSubView1, holder.nameSubView1, holder.productStateImage1, holder.badgeIcon, onStockDescriptionTagSetting);
            }
            FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item);
            if (CommonInfo.isOpenSoundPlay) {
                // The sound icon appears only for a custom group that is not "myStocks" and only
                // when the item is registered in TTSManager for gid.
                if (preferences.getBoolean("Custom") && myStocks == null) {
                    if (TTSManager.isExistItem(activity, gid, item.code)) {
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                        holder.arrowIcon.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.arrowIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.arrowIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }

            holder.codeView.setSTKItem(item);
            holder.codeView.postInvalidate();

            if(item.productStatus != null){
                try{
                    Long.parseLong(item.productStatus);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                holder.descriptionView.setText(Utility.getDescriptionText(item, getLanguageProperties(activity)));
                holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize);
                holder.descriptionView.invalidate();
            }

            if(item != null && item.error == null){
                holder.financeText.setPageIndex(pageIndex);
                holder.financeText.setStkItem(item);
                holder.financeText.postInvalidate();

                // For items where pullRefreshOn is false, an old delay animation is cleared. The
                // bubble is then hidden in the else branch below.
                if(holder.delayBubbleView != null && !CommonInfo.pullRefreshOn(item)){
                    if(holder.delayBubbleView.getAnimation() != null){
                        holder.delayBubbleView.clearAnimation();
                    }
                }

                if(CommonInfo.pullRefreshOn(item) && preferences.getBoolean("Custom", false) && myStocks == null){
                    // The delay animation runs at most once per item, and only for the page
                    // currently shown, because isDelayTagShown is set below after binding.
                    if(!item.isDelayTagShown && holder.delayBubbleView.getAnimation() == null && pageIndex == classicalFinanceInterface.getCurrentpage()){
                        FinanceListUtility.doHKUSDelayAnimation(item, holder.delayBubbleView, this.outerPager().getLanguageProperties(activity).getProperty("DELAY_TEXT", ""), 3000);
                    }
                }else{
                    holder.delayBubbleView.setVisibility(View.GONE);
                }

            }else{
                // Items with an error hide the data columns and show the error text in amountView.
                view.findViewById(R.id.right_data_textview).setVisibility(View.GONE);
                holder.delayBubbleView.setVisibility(View.GONE);
                UICalculator.setAutoText(holder.amountView, item.error, scrollDistance, textSize);
                holder.amountView.setVisibility(View.VISIBLE);
            }

            // The item is marked as having shown its delay tag whenever it is bound on the current
            // page, even when no animation was started.
            if(pageIndex == classicalFinanceInterface.getCurrentpage()){
                item.isDelayTagShown = true;
            }

            return view;
        }

        public void setCustomAdapterItemData(ArrayList<STKItem> items){
            customAdapterItemData = items;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        /**
         * This gives the listeners and binding code access to the enclosing fragment's pageViews
         * and language properties.
         */
        final FinanceListManagerViewPager outerPager() {
            return FinanceListManagerViewPager.this;
        }

    }

    /**
     * This holds the child views of one list row, stored as the row view's tag for reuse.
     */
    private class ViewDataHolder {
        TextView descriptionView;
        DratetoTextView codeView;
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView backgroundText;
        DratetoTextView changeNameView;
        TextView nameSubView1;
        TextView extraView;
        ImageView arrowIcon;
        ImageView productStateImage1;
        ImageView badgeIcon;
        FinanceTextView financeText;
        TextView delayBubbleView;
        TextView amountView;
    }

    protected class ViewAlertHolder{

        DratetoTextView alertTitle;
        DratetoTextView alertContent;
        DratetoTextView alertAction;
    }

}
