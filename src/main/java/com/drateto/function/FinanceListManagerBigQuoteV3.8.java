package com.drateto.function;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.util.FinanceListUtility;
import com.drateto.function.util.TTSManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramBigNC;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

/**
 * This fragment shows quotes as large cards, each with a name, deal price, change, range, in/out
 * bar and a small chart. Column sizes are derived from mColumnWidth and ratio widths.
 */
public class FinanceListManagerBigQuoteV3 extends BaseFragment {

    private ArrayList<NCData> ncDatas;

    private String gid;

    private int mColumnWidth;
    private boolean onStockDescriptionTagSetting;
    private boolean isUSQuote;

    /**
     * This expandable list adapter builds one group view per STKItem. It keeps its own references
     * to the item list and the NC data list.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {
        private ArrayList<NCData> ncDatas;
        private ArrayList<STKItem> customAdapterItemData;

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // All children report as selectable.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewDataHolder holder;
            final STKItem item = (STKItem) getGroup(position);

            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_big_quote_v3, parent, false);
                holder = new ViewDataHolder();

                // The left name area spans the full column width and the same 80-unit height as
                // the chart layout.
                convertView.findViewById(R.id.left_name).getLayoutParams().width = mColumnWidth;
                convertView.findViewById(R.id.left_name).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 80);

                holder.beforeMatchLayout = (LinearLayout) convertView.findViewById(R.id.view_before_match);
                holder.kBar = (KBar) convertView.findViewById(R.id.view_kbar);
                holder.inOutBar = (InOutBar) convertView.findViewById(R.id.view_inoutbar);
                holder.textBg = (TextView) convertView.findViewById(R.id.text_bg);
                holder.textName = (DratetoTextView) convertView.findViewById(R.id.text_name);
                holder.textName.setStkItemKey("NAME");
                holder.textName.setGravity(Gravity.LEFT);
                holder.textName.setIsOneLineName(true);
                holder.textName.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.textNameSub1 = (TextView) convertView.findViewById(R.id.text_name_sub_1);
                holder.textNameSub2 = (TextView) convertView.findViewById(R.id.text_name_sub_2);
                //語音icon
                holder.imageHorn = (ImageView) convertView.findViewById(R.id.image_horn);

                holder.imageProductStates1 = (ImageView) convertView.findViewById(R.id.image_product_states_1);
                holder.imageProductStates2 = (ImageView) convertView.findViewById(R.id.image_product_states_2);
                //icon size,
                RelativeLayout.LayoutParams volume_layout = (RelativeLayout.LayoutParams) holder.imageHorn.getLayoutParams();
                volume_layout.width = (int) UICalculator.getRatioWidth(activity, 12);
                volume_layout.height = (int) UICalculator.getRatioWidth(activity, 12);
                holder.imageHorn.setLayoutParams(volume_layout);
                RelativeLayout.LayoutParams productstateLayout1 = (RelativeLayout.LayoutParams) holder.imageProductStates1.getLayoutParams();
                productstateLayout1.width = (int) UICalculator.getRatioWidth(activity, 12);
                productstateLayout1.height = (int) UICalculator.getRatioWidth(activity, 12);
                holder.imageProductStates1.setLayoutParams(productstateLayout1);
                RelativeLayout.LayoutParams productstateLayout2 = (RelativeLayout.LayoutParams) holder.imageProductStates2.getLayoutParams();
                productstateLayout2.width = (int) UICalculator.getRatioWidth(activity, 12);
                productstateLayout2.height = (int) UICalculator.getRatioWidth(activity, 12);
                holder.imageProductStates2.setLayoutParams(productstateLayout2);
                //icon size, end
                if (onStockDescriptionTagSetting) {
                    holder.imageHorn.setVisibility(View.VISIBLE);
                    holder.imageProductStates1.setVisibility(View.VISIBLE);
                    holder.imageProductStates2.setVisibility(View.VISIBLE);
                } else {
                    holder.imageHorn.setVisibility(View.INVISIBLE);
                    holder.imageProductStates1.setVisibility(View.INVISIBLE);
                    holder.imageProductStates2.setVisibility(View.INVISIBLE);
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.textName.getLayoutParams();
                // The name box is 24 ratio units narrower than the column. The sub-name layout and
                // the in/out bar below are 12 units narrower.
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                // The height is 20 minus 3 ratio units, with each part truncated to int on its own
                // before subtracting.
                lp.height = (int) UICalculator.getRatioWidth(activity, 20) - (int) UICalculator.getRatioWidth(activity, 3);
                holder.textName.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.view_name).getLayoutParams();
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                lp.height = (int) UICalculator.getRatioWidth(activity, 20) - (int) UICalculator.getRatioWidth(activity, 3);
                convertView.findViewById(R.id.view_name).setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.text_name_sub_layout).getLayoutParams();
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
                lp.height = (int) UICalculator.getRatioWidth(activity, 20) - (int) UICalculator.getRatioWidth(activity, 3);
                convertView.findViewById(R.id.text_name_sub_layout).setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) holder.inOutBar.getLayoutParams();
                lp.width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 12);
                holder.inOutBar.setLayoutParams(lp);

                holder.dealPrice = (DratetoTextView) convertView.findViewById(R.id.deal_price);
                holder.dealPrice.setStkItemKey("DEAL");
                holder.dealPrice.setGravity(Gravity.CENTER);
                holder.dealPrice.getLayoutParams().width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                holder.dealPrice.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 40) - UICalculator.getRatioWidth(activity, 3));

                holder.dealPriceLine = (TextView) convertView.findViewById(R.id.deal_price_line);
                holder.dealPriceLine.getLayoutParams().width = mColumnWidth - (int) UICalculator.getRatioWidth(activity, 24);
                holder.dealPriceLine.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 2);

                holder.upDownValue = (DratetoTextView) convertView.findViewById(R.id.up_down_value);
                holder.upDownValue.setStkItemKey("UPDN_PRICE");
                holder.upDownValue.setGravity(Gravity.LEFT);
                holder.upDownValue.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.upDownValue.setIsShowUpDnArrow(true);
                // mColumnWidth / 2 is integer division, so an odd width loses half a pixel before
                // the ratio margin is subtracted. For example, a width of 301 gives 150 - margin.
                holder.upDownValue.getLayoutParams().width = (int) (mColumnWidth / 2 - UICalculator.getRatioWidth(activity, 12));
                holder.upDownValue.getLayoutParams().height = (int) (UICalculator.getRatioWidth(activity, 20) - UICalculator.getRatioWidth(activity, 3));

                holder.range = (DratetoTextView) convertView.findViewById(R.id.range);
                holder.range.setStkItemKey("RANGE");
                holder.range.setGravity(Gravity.RIGHT);
                holder.range.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.range.setIsShowLeftRightRect(true);
                holder.range.getLayoutParams().width = (int) (mColumnWidth / 2 - UICalculator.getRatioWidth(activity, 12));
                holder.range.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);

                holder.diagramLayout = (RelativeLayout) convertView.findViewById(R.id.diagram_layout);
                holder.diagramLayout.getLayoutParams().width = mColumnWidth;
                holder.diagramLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 80);

                holder.diagramBigNC = (DiagramBigNC) convertView.findViewById(R.id.diagram_big_nc);
                // Max and min labels are shown unless the SHOW_DIAGRAM_MAX_MIN property is set to
                // something other than "Y".
                holder.diagramBigNC.setShowMaxMin(configProperties.getProperty("SHOW_DIAGRAM_MAX_MIN", "Y").equals("Y"));
                holder.diagramBigNC.setLineWidth(UICalculator.getRatioWidth(activity, 1));
                holder.diagramBigNC.setTextSize(UICalculator.getRatioWidth(activity, 6));
                holder.diagramBigNC.setEmptyTextSize(UICalculator.getRatioWidth(activity, 6));
                holder.diagramBigNC.setTimeTextColor(SkinUtility.getColor(SkinKey.A04));
                // A newly inflated chart starts empty until an error-free item is bound.
                holder.diagramBigNC.setItem(null);
                holder.diagramBigNC.setNCData(null);

                holder.textDelayBubble = (TextView) convertView.findViewById(R.id.text_delay_bubble);
                //訊息背影大小
                holder.textDelayBubble.getLayoutParams().width = (int) (UICalculator.getWidth(activity)/4f*3f/4f);
                // The ratio width is cast to int before the integer * 3 / 4, so the result is
                // truncated. For example, a ratio width of 81 gives 243 / 4 = 60.
                holder.textDelayBubble.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 80)*3/4;
                holder.textError = (TextView) convertView.findViewById(R.id.text_error);
                holder.textError.getLayoutParams().width = mColumnWidth;

                convertView.setTag(holder);


            } else {
                holder = (ViewDataHolder) convertView.getTag();
            }

            // The row's id is set to its group position. It is refreshed on each bind because
            // recycled views move between positions.
            convertView.setId(position);
            // Listeners are replaced on each bind. They capture the current position, so a
            // recycled row never reports the position it had before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(position);
                }
            });
            holder.diagramBigNC.setOnSingleClick(new DiagramNC.OnSingleClick() {
                @Override
                public void onClick() {
                    itemClick(position);
                }
            });
            holder.diagramBigNC.setOnLongClick(new DiagramNC.OnLongClick() {
                @Override
                public void onLongClick(View v) {
                    itemLongClick(holder, position);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClick(holder, position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            // This returns false so touches are not consumed here, and the click and long click
            // listeners still receive them.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // Every child view is tagged with the current group position, so code that reads a
            // child's tag finds the row it belongs to, even after the view is recycled.
            holder.beforeMatchLayout.setTag(position);
            holder.kBar.setTag(position);
            holder.inOutBar.setTag(position);
            holder.textBg.setTag(position);
            holder.textName.setTag(position);
            holder.dealPrice.setTag(position);
            holder.upDownValue.setTag(position);
            holder.range.setTag(position);
            holder.dealPriceLine.setTag(position);
            holder.textNameSub1.setTag(position);
            holder.textNameSub2.setTag(position);
            holder.imageProductStates1.setTag(position);
            holder.imageProductStates2.setTag(position);
            holder.textDelayBubble.setTag(position);
            holder.textError.setTag(position);
            holder.diagramBigNC.setTag(position);

            // Rows are recycled, so the error text, delay bubble, diagram and flash backgrounds
            // are reset here first. Otherwise the state of the item that used this view before
            // would show through.
            holder.textError.setText("");
            holder.textError.setVisibility(View.GONE);
            holder.textDelayBubble.setVisibility(View.GONE);
            holder.diagramLayout.setVisibility(View.VISIBLE);

            // The chart is cleared before rebinding. It only gets new data further down when the
            // item has no error, so an error row shows no stale chart.
            holder.diagramBigNC.setItem(null);
            holder.diagramBigNC.setNCData(null);

            // A running flash animation left over from the view's previous row is stopped before
            // the highlight is hidden again.
            if (holder.textBg.getAnimation() != null)
                holder.textBg.clearAnimation();
            holder.textBg.setVisibility(View.INVISIBLE);

            if (holder.dealPriceLine.getAnimation() != null)
                holder.dealPriceLine.clearAnimation();
            holder.dealPriceLine.setVisibility(View.INVISIBLE);

            // US quotes, marked by the flag or a ".US" code, show the code instead of the name.
            if(isUSQuote || item.code.contains(".US")){
                holder.textName.setStkItemKey("CODE");
            }else{
                holder.textName.setStkItemKey("NAME");
            }

            holder.textName.setSTKItem(item);
            holder.textName.invalidate();
            //商品狀態, 退市 暫停...etc
            if (CommonInfo.isNewLaw) {
                FinanceListUtility.setProductState(activity, item, holder.kBar, holder.beforeMatchLayout, holder.textName, holder.textNameSub1, holder.textNameSub1, holder.imageProductStates2);
            } else {
                FinanceListUtility.setupKBar_BeforeMatch(activity, item, holder.kBar, holder.beforeMatchLayout);
                FinanceListUtility.setProductStateIcon(activity, item, holder.textName, holder.textNameSub1, holder.textNameSub1, holder.imageProductStates1, holder.imageProductStates2, onStockDescriptionTagSetting);
            }
            //內外盤
            FinanceListUtility.setupInOutBar(activity, holder.inOutBar, item);
            //語音icon

            if (CommonInfo.isOpenSoundPlay) {
                // The horn icon shows only when sound play is on, the list is a custom one, and
                // the item is registered for speech under this group id. The image then reflects
                // the on or off state.
                if (argumentsBundle.getBoolean("Custom")) {
                    if (TTSManager.isExistItem(activity, gid, item.code)) {
                        holder.imageHorn.setVisibility(View.VISIBLE);
                        //語音icon內文改變
                        holder.imageHorn.setImageResource(CommonInfo.isSoundPlayOn ? R.drawable.ic_voice_on : R.drawable.ic_voice_off);
                    } else {
                        holder.imageHorn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.imageHorn.setVisibility(View.INVISIBLE);

                }
            } else {
                holder.imageHorn.setVisibility(View.INVISIBLE);

            }

            holder.dealPrice.setSTKItem(item);
            // Text sizes are applied again on each bind, next to the item, so recycled rows keep
            // the same sizes.
            holder.dealPrice.setTextSize(UICalculator.getRatioWidth(activity, 32));
            holder.dealPrice.invalidate();
            holder.upDownValue.setSTKItem(item);
            holder.upDownValue.setTextSize(UICalculator.getRatioWidth(activity, 16));
            holder.upDownValue.invalidate();
            holder.range.setSTKItem(item);
            holder.range.setTextSize(UICalculator.getRatioWidth(activity, 16));
            holder.range.invalidate();
            // The chart is bound only for items without an error. Otherwise the chart layout is
            // hidden and the error text takes its place.
            if (item != null && item.error == null) {
                holder.diagramBigNC.setItem(item);
                holder.diagramBigNC.setNCData(getNCData(position));

                //非TP時間, 隱藏滾動訊息
                if (holder.textDelayBubble != null && !CommonInfo.pullRefreshOn(item)) {
                    if (holder.textDelayBubble.getAnimation() != null)
                        holder.textDelayBubble.clearAnimation();
                }
                //TP時間, 顯示滾動訊息
                if (CommonInfo.pullRefreshOn(item)&&argumentsBundle.getBoolean("Custom", false)) {
                    if (!item.isDelayTagShown && holder.textDelayBubble.getAnimation() == null) {
                        // The message comes from the DELAY_TEXT property, with an empty string as
                        // the fallback, and 3000 is passed as the animation length.
                        FinanceListUtility.doHKUSDelayAnimation(item, holder.textDelayBubble, messageProperties.getProperty("DELAY_TEXT", ""), 3000);
                    }
                }else{
                    //非TP時間需隱藏
                    holder.textDelayBubble.setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(R.id.diagram_layout).setVisibility(View.GONE);
                holder.textDelayBubble.setVisibility(View.GONE);
                UICalculator.setAutoText(holder.textError, item.error, mColumnWidth, UICalculator.getRatioWidth(activity, 16));
                holder.textError.setVisibility(View.VISIBLE);
            }

            // Marks the item after its first bind, so the delay bubble animation below starts only
            // once per item and not on every rebind or scroll.
            item.isDelayTagShown = true;
            return convertView;
        }

        public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
            this.customAdapterItemData = customAdapterItemData;
        }

        public void setNCDatas(ArrayList<NCData> ncDatas) {
            this.ncDatas = ncDatas;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group and child returns id 0. This matches hasStableIds returning false, so
            // the list cannot rely on ids to track rows.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

    }

    /**
     * Holds the child views of one inflated row. It is stored in the row's tag so recycled views
     * skip the findViewById lookups and the sizing.
     */
    private class ViewDataHolder {
        LinearLayout beforeMatchLayout;
        KBar kBar;
        InOutBar inOutBar;
        TextView textBg;
        DratetoTextView textName;
        TextView textNameSub1;
        TextView textNameSub2;
        ImageView imageHorn;
        ImageView imageProductStates1;
        ImageView imageProductStates2;
        DratetoTextView dealPrice;
        TextView dealPriceLine;
        DratetoTextView upDownValue;
        DratetoTextView range;
        DiagramBigNC diagramBigNC;
        RelativeLayout diagramLayout;
        TextView textDelayBubble;
        TextView textError;
    }

    private class ViewAlertHolder {
        DratetoTextView alertDate;
        DratetoTextView alertName;
        DratetoTextView alertStatus;
    }


}
