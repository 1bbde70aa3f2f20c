/*
 * Builds a themed dialog whose body is a message, a caller-supplied view or an expandable list of
 * group strings with optional child strings. The Builder setters only store values. create() reads
 * them all at call time, inflates one of two layouts, fills the title row, the body and the button
 * row, then hands the layout to the dialog; show() is create() followed by show(). Group taps go
 * to one shared callback that receives the group position. Child taps look up a callback by the
 * group's text, then dismiss the dialog. Because children and child callbacks are keyed by group
 * text, two groups with equal text share both.
 */
package com.drateto.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可彈出個別設置listener的子選單
 */
public class DratetoExpandableListViewDialog extends DratetoDialog
{

    /**
     * Builds a dialog that shows a plain message, a caller-supplied view or an expandable list,
     * with per-group and per-child click callbacks; the constructors only forward to DratetoDialog.
     */
    public DratetoExpandableListViewDialog(Context context)
    {
        super(context);
    }

    public DratetoExpandableListViewDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static class Builder
    {
        /**
         * 1 gives single-choice rows and checks the item at position; any other value uses the
         * plain row layout and only moves the selection to position.
         */
        private int style_2 = 0;
        /**
         * Index that create() checks (style 1) or scrolls to (other styles) after the list is
         * built.
         */
        private int position = 0;
        private String[] groupItems;
        /**
         * Keyed by group text, not by position, so each key must equal a string in groupItems to
         * attach children to that group.
         */
        private HashMap<String, ArrayList<String>> childrenGroupItems;

        /**
         * Passed to the dialog in create(); true also turns on cancel by touching outside, and
         * false hides the button row when the body is a list.
         */
        private boolean cancelable = true;
        /**
         * When true, create() shows the sync button row and wires its click.
         */
        private boolean isShowSyncBTN = false; 

        /**
         * 表格兩格背景
         */
        private String title_2_left = "";
        /**
         * Empty by default; create() calls equals("") on these, so setting null here throws there.
         */
        private String title_2_right = "";
        /**
         * 表格三格背景
         */
        private String title_3_right = "";
        /**
         * Same empty-default rule as the two-cell titles; null makes create() throw.
         */
        private String title_3_center = "";
        private String title_3_left = "";

        private String title;
        private View view_context;

        private String message;
        private String negativeButtonText;
        private String neutralButtonText;
        private String positiveButtonText;

        /**
         * Kept as a field so the child-click listener built in create() can dismiss it.
         */
        private DratetoExpandableListViewDialog dialog;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;
        private DialogInterface.OnKeyListener onKeyListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private Context context;

        private ExpandableListViewAdapter adapter;
        /**
         * Looked up with the tapped group's text; a missing key means a child tap only dismisses
         * the dialog.
         */
        private Map<String, groupsAction> childrenListener;
        private groupsAction groupsListener;
        private View layout_2;

        /**
         * For a group tap the returned value is what onGroupClick returns, so true marks the tap
         * handled and the list does not expand or collapse it; for a child tap the return value is
         * ignored.
         */
        public interface groupsAction
        {
            public boolean doSpcificAction(int position);
        }

        /**
         * 2:新版streamdbug
         */
        private int dialog_style = 0;

        /**
         * 設定訊息文字對齊方式
         */
        private int Gravity = android.view.Gravity.CENTER;

        /**
         * 設定訊息文字對齊方式
         * 
         * @param gravity
         */
        public void setGravity(int gravity)
        {
            this.Gravity = gravity;
        }

        /**
         * @param context
         */
        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * @param context
         * @param action
         *            0:預設樣式 1:單一選擇功能
         */
        public Builder(Context context, int action)
        {

            // Stored as style_2, which both the list and its adapter read.
            this.style_2 = action;
            this.context = context;

        }

        /**
         * 設定ListView child item 與所子Titel屬性
         * 
         * @param childItems
         *            ListView child Item 內容
         * @param childItemClickListener
         *            分別控制Parent ListView 內 child的按照事件
         * @return
         */

        public Builder setChildrenGroupItems(HashMap<String, ArrayList<String>> childItems,
                Map<String, groupsAction> childItemClickListener)
        {
            // The map is held as given, so entries added to it before create() is called are still
            // seen.
            this.childrenGroupItems = childItems;
            this.childrenListener = childItemClickListener;
            return this;
        }
        /**
         * 建立選單清單及內容
         * 
         * @param items
         *            ListView Group Item 內容， 若有依所設定的子選單，可點擊開啟或隱藏子選單內容
         * @param parentItemClickListener
         *            控制ListView Group Item 按照事件
         * @return
         */

        public Builder setGroupItems(String[] items,
                Builder.groupsAction parentItemClickListener)
        {

            // A null listener leaves group taps to the list's default expand and collapse.
            this.groupItems = items;
            this.groupsListener = parentItemClickListener;
            return this;
        }

        /**
         * ListView內容
         * 若會依所設定的Group Item去做與所用的childItems對應群組
         * 
         * @param items
         * @return
         */
        public Builder setItems(String[] items)
        {
            // Changes only the groups; any group listener set earlier stays.
            this.groupItems = items;

            return this;
        }
        
        public Builder setShowSyncBTN(boolean bl){
            this.isShowSyncBTN = bl;
            return this;
        }
        /**
         * 某些需求模式才會需設定
         * 
         * @param position
         *            標記所設定的選項位置並為Highlight
         */
        public Builder setPosition(int position)
        {
            // Should be within the group count; it is used as a flat list position.
            this.position = position;
            return this;
        }

        /**
         * 設定有GapView 的按鈕行
         * 
         * @param title_2_left
         * @param title_2_right
         * @return
         */
        public Builder setTitle2(String title_2_left, String title_2_right)
        {
            // Either cell non-empty makes this row replace every other title form in create().
            this.title_2_left = title_2_left;
            this.title_2_right = title_2_right;
            return this;
        }

        /**
         * 設定三格的按鈕行
         * 
         * @param title_3_left
         * @param title_3_right
         * @param title_3_center
         * @return
         */
        public Builder setTitle3(String title_3_left, String title_3_center, String title_3_right)
        {
            // Used only when both two-cell titles are empty.
            this.title_3_left = title_3_left;
            this.title_3_center = title_3_center;
            this.title_3_right = title_3_right;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener)
        {
            this.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
        {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setView(View v)
        {
            this.view_context = v;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
        {
            this.positiveButtonText = (String) context.getText(textId);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
        {
            // Calls toString() directly, so null text throws here.
            this.positiveButtonText = text.toString();
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
        {
            this.negativeButtonText = (String) context.getText(textId);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
        {
            this.negativeButtonText = text.toString();
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener)
        {
            this.neutralButtonText = (String) context.getText(textId);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
        {
            this.neutralButtonText = text.toString();
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * @param style
         *            2:新版streamdbug
         */
        public void setStyle(int style)
        {
            // Returns void, unlike the other setters, so it cannot sit in a builder chain; 2
            // selects the second layout and the Z07 title colour.
            dialog_style = style;
        }

        /**
         * 建立dialog
         * 
         * @return
         */
        public Dialog create()
        {
            // Each call inflates a new layout and makes a new dialog, which replaces the dialog
            // field.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            dialog = new DratetoExpandableListViewDialog(context, R.style.DratetoDialogStyle);
            // Only the layout resource and the title background colour differ between the two
            // styles.
            if (dialog_style == 2)
            {

                layout_2 = inflater.inflate(R.layout.drateto_dialog_v2, null);
                layout_2.findViewById(R.id.drateto_dialog_layout_title)
                        .setBackgroundColor(SkinUtility.getColor(SkinKey.Z07));

            }
            else
            {
                layout_2 = inflater.inflate(R.layout.drateto_dialog, null);
                layout_2.findViewById(R.id.drateto_dialog_layout_title)
                        .setBackgroundColor(SkinUtility.getColor(SkinKey.Z21));
            }

            // Title precedence: a two-cell row, then a three-cell row, then the plain title; with
            // none of these set, the header is hidden and the content area takes the title
            // background instead.
            if (!title_2_left.equals("") || !title_2_right.equals(""))
            {
                ((LinearLayout) layout_2.findViewById(R.id.layout_dialog_title_one)).setVisibility(View.GONE);
                ((LinearLayout) layout_2.findViewById(R.id.layout_dialog_title_two)).setVisibility(View.VISIBLE);

                ((TextView) layout_2.findViewById(R.id.drateto_dialog_title2_left)).setText(title_2_left);
                ((TextView) layout_2.findViewById(R.id.drateto_dialog_title2_right)).setText(title_2_right);

            }
            else if (!title_3_left.equals("") || !title_3_right.equals("") || !title_3_center.equals(""))
            {
                ((LinearLayout) layout_2.findViewById(R.id.layout_dialog_title_one)).setVisibility(View.GONE);
                ((LinearLayout) layout_2.findViewById(R.id.layout_dialog_title_three)).setVisibility(View.VISIBLE);

                ((TextView) layout_2.findViewById(R.id.drateto_dialog_title3_left)).setText(title_3_left);
                ((TextView) layout_2.findViewById(R.id.drateto_dialog_title3_right)).setText(title_3_right);
                ((TextView) layout_2.findViewById(R.id.drateto_dialog_title3_center)).setText(title_3_center);

            }
            // 判斷 title
            else if (title != null && !title.equals(""))
            {
                ((TextView) layout_2.findViewById(R.id.drateto_dialog_title)).setText(title);
            }
            // 無 title ,無 title 背景
            else
            {
                // Hides the whole title bar, including any colour set above.
                layout_2.findViewById(R.id.drateto_dialog_layout_title).setVisibility(View.GONE);
                ((LinearLayout) layout_2.findViewById(R.id.drateto_dialog_context))
                        .setBackgroundResource(R.drawable.drateto_dialog_title_bg);
            }
            
            if(isShowSyncBTN){
                
                layout_2.findViewById(R.id.sync_button_layout).setVisibility(View.VISIBLE);
                final Button syncButton = (Button) layout_2.findViewById(R.id.sync_button);
                // The label comes from the message properties under SYNC_FINANCELIST.
                syncButton.setText(CommonUtility.getMessageProperties(context).getProperty("SYNC_FINANCELIST"));
                syncButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // Read at click time from a static on DratetoDialog, so the listener
                        // registered last applies to every open dialog.
                        DratetoDialog.SyncButtononClickListener syncListener = DratetoDialog.syncButtonOnClickListener;
                        if (syncListener != null)
                            syncListener.onClick(syncButton);
                    }
                });
                // Bordered background and a 15-pixel right margin only when CommonInfo.isTrade is
                // set and either the product type is not VERSION_TELECOM or isLoginInTelecom is
                // set.
                if (CommonInfo.isTrade && (CommonInfo.productType != CommonInfo.VERSION_TELECOM || CommonInfo.isLoginInTelecom))
                {
                    syncButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_sync_border));
                    ((ViewGroup.MarginLayoutParams) syncButton.getLayoutParams()).setMargins(0, 0, 15, 0);
                }
                
            }

            ImageView dialog_context_divider;
            LinearLayout dialog_layout_button;
            ImageView dialog_button_divider;
            // Looked up once because the list branch below hides or shows these parts depending on
            // cancelable.
            dialog_layout_button = (LinearLayout) layout_2.findViewById(R.id.drateto_dialog_layout_button);
            dialog_context_divider = (ImageView) layout_2.findViewById(R.id.drateto_dialog_context_divider);
            dialog_button_divider = (ImageView) layout_2.findViewById(R.id.dialog_button_divider);

            
            // Body precedence: a non-null message wins even if a view or groups were also set, and
            // an empty message still counts as set.
            if (this.message != null)
            {
                TextView mes = (TextView) layout_2.findViewById(R.id.drateto_dialog_context_message);
                mes.setVisibility(View.VISIBLE);
                mes.setGravity(Gravity);
                mes.setText(message);
            }
            else if (view_context != null)
            {
                // The message view is hidden so the supplied view fills the content area.
                layout_2.findViewById(R.id.drateto_dialog_context_message).setVisibility(View.GONE);
                ((LinearLayout) layout_2.findViewById(R.id.drateto_dialog_context)).addView(view_context,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
            else if (groupItems != null)
            {

                // An empty or missing child map builds the adapter without children, so
                // getChildrenCount returns 0 and no group expands.
                if (childrenGroupItems != null && childrenGroupItems.size() > 0)
                    adapter = new ExpandableListViewAdapter(context, groupItems, style_2, childrenGroupItems);
                else
                    adapter = new ExpandableListViewAdapter(context, groupItems, style_2);

                ExpandableListView list_view = new ExpandableListView(context);

                // Done here before the adapter is set and again after it.
                if (style_2 == 1)
                {
                    list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list_view.setItemChecked(position, true);
                }
                else
                {
                    list_view.setSelection(position);
                }

                // A divider colour is set only when there are at least two groups; the 1-pixel
                // height applies either way.
                if (groupItems.length > 1)
                {
                    ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.DIALOG_DIVIDER_COLOR));
                    list_view.setDivider(cd);
                }
                list_view.setDividerHeight(1);
                list_view.setContentDescription("ListView");

                list_view.setAdapter(adapter);

                if (style_2 == 1)
                {
                    // 預設選單位置
                    list_view.setItemChecked(position, true);
                }
                else
                {
                    // 預設選單位置，會fouce該位置
                    list_view.setSelection(position);

                }
                // In the list body, a dialog that cannot be cancelled loses its content divider
                // and whole button row, and the content takes the button-area background.
                if (!cancelable)
                {
                    dialog_context_divider.setVisibility(View.GONE);
                    dialog_layout_button.setVisibility(View.GONE);

                    layout_2.findViewById(R.id.drateto_dialog_context).setBackgroundResource(
                            R.drawable.drateto_dialog_button_bg);
                }
                else
                {
                    // With buttons shown, the divider next to the buttons is hidden instead.
                    dialog_button_divider.setVisibility(View.GONE);
                }

                // Removes the expand arrow, so rows show only their text.
                list_view.setGroupIndicator(null);
                list_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    @SuppressLint("NewApi")
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPos, long id)
                    {
                        // With no listener this returns false, so the list toggles the group as
                        // usual.
                        if (groupsListener != null)
                            return groupsListener.doSpcificAction(groupPos);

                        return false;
                    }
                });

                list_view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView list, View v, int groupPos, int childPos, long id)
                    {
                        // The callback is found by the group's text and receives only the child
                        // position, not the group position.
                        if (childrenListener != null && childrenListener.get(groupItems[groupPos]) != null)
                            childrenListener.get(groupItems[groupPos]).doSpcificAction(childPos);
                        // A child tap always closes the dialog, whether or not a callback was
                        // found.
                        if(dialog != null)
                            dialog.dismiss();
                        // Returns false even though the dialog is closing.
                        return false;
                    }
                });
                // The list width is 80% of UICalculator.getWidth(context); for example, 1080 gives
                // (int)(864.0f) = 864 pixels.
                layout_2.findViewById(R.id.drateto_dialog_context_message).setVisibility(View.GONE);
                ((LinearLayout) layout_2.findViewById(R.id.drateto_dialog_context)).addView(list_view,
                        new ViewGroup.LayoutParams((int) (UICalculator.getWidth(context) * 0.8f), ViewGroup.LayoutParams.FILL_PARENT));
            }

            // Applies to every body type, not only the list.
            dialog.setCancelable(cancelable);
            if (cancelable)
                dialog.setCanceledOnTouchOutside(true);
            // Listeners are set only when given, so the dialog's own defaults stay otherwise.
            if (onCancelListener != null)
                dialog.setOnCancelListener(onCancelListener);
            if (onKeyListener != null)
                dialog.setOnKeyListener(onKeyListener);

            // 設定 positive按鈕事件
            if (positiveButtonText != null)
            {
                ((Button) layout_2.findViewById(R.id.dialog_button_confirm)).setText(positiveButtonText);
                layout_2.findViewById(R.id.dialog_button_confirm).setBackgroundResource(
                        SkinUtility.getColor(SkinKey.W03));
                layout_2.findViewById(R.id.dialog_button_confirm).requestFocus();
                // The listener is handed to DratetoDialog instead of being wired to the button
                // here.
                if (positiveButtonClickListener != null)
                {
                    dialog.setPositiveButtonListener(positiveButtonClickListener);
                }
            }
            // 無設定按鈕
            else
            {
                // No positive text hides the confirm button even if a listener was set.
                layout_2.findViewById(R.id.dialog_button_confirm).setVisibility(View.GONE);
            }

            // 設定 negative按鈕事件
            if (negativeButtonText != null)
            {
                ((Button) layout_2.findViewById(R.id.dialog_button_cancel)).setText(negativeButtonText);
                layout_2.findViewById(R.id.dialog_button_cancel).setBackgroundResource(
                        SkinUtility.getColor(SkinKey.W05));
                if (negativeButtonClickListener != null)
                {
                    dialog.setNegativeButtonListener(negativeButtonClickListener);
                }
            }
            // 無設定按鈕
            else
            {
                layout_2.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
            }

            // 設定 neutral按鈕事件
            if (neutralButtonText != null)
            {
                // The center button and its divider are shown only when neutral text is set.
                layout_2.findViewById(R.id.dialog_button_center).setVisibility(View.VISIBLE);
                layout_2.findViewById(R.id.dialog_button_divider2).setVisibility(View.VISIBLE);
                ((Button) layout_2.findViewById(R.id.dialog_button_center)).setText(neutralButtonText);

                if (neutralButtonClickListener != null)
                {
                    dialog.setNeutralButtonListener(neutralButtonClickListener);
                }
            }
            // 無設定按鈕
            else
            {
                layout_2.findViewById(R.id.dialog_button_center).setVisibility(View.GONE);
                layout_2.findViewById(R.id.dialog_button_divider2).setVisibility(View.GONE);
            }

            // 設定 layout 為 Dialog 內容
            dialog.setContentLayout(layout_2);

            // The returned dialog is not shown; show() calls show() on it.
            return dialog;
        }

        public Dialog show()
        {
            // Builds a new dialog on every call.
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }


    /**
     * Supplies ExpandableListView rows from a list of group strings and an optional map from group
     * text to child strings. Group and child ids are their positions, and the style value picks
     * the row layout for both.
     */
    public static class ExpandableListViewAdapter extends BaseExpandableListAdapter
    {
        private int style = 0;
        private List<String> group_list;
        private HashMap<String, ArrayList<String>> childrenGroup_list;
        private Context context;

        /**
         * Copies the array into a list; a null array throws.
         */
        public ExpandableListViewAdapter(Context context, String[] group, int style)
        {
            this.context = context;
            this.style = style;
            group_list = new ArrayList<String>();
            for (int i = 0; i < group.length; i++)
            {
                group_list.add(group[i]);
            }

        }

        /**
         * The child map is held as given; groups whose text is not a key get no children.
         */
        public ExpandableListViewAdapter(Context context, String[] group, int style,
                HashMap<String, ArrayList<String>> childrenGroup)
        {

            this.context = context;
            this.style = style;
            group_list = new ArrayList<String>();
            for (int i = 0; i < group.length; i++)
            {
                group_list.add(group[i]);
            }

            this.childrenGroup_list = childrenGroup;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Only called for positions that getChildrenCount allowed, which guarantees the map
            // and this group's entry exist.
            String group_key = group_list.get(groupPosition);
            return childrenGroup_list.get(group_key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // The child position serves as its id, which hasStableIds reports as stable.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent)
        {
            ItemHolder holder;
            // A new row is inflated only when no recycled view is passed in; the row's root must
            // be a TextView, since it is cast directly.
            if (convertView == null)
            {
                if (style == 1)
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_item_single_choice_view, null);
                else
                    convertView = LayoutInflater.from(context).inflate(R.layout.drateto_dialog_listview_item, null);

                holder = new ItemHolder();
                holder.txt = (TextView) convertView;
                // Dark gray is set only on new child rows; group rows keep the layout's own
                // colour.
                holder.txt.setTextColor(Color.DKGRAY);
                convertView.setTag(holder);
            }
            else
            {
                // Recycled rows carry the holder set when they were inflated.
                holder = (ItemHolder) convertView.getTag();
            }
            String key = group_list.get(groupPosition);
            // Reads the same map entry as getChild for the text.
            holder.txt.setText(childrenGroup_list.get(key).get(childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Zero when there is no map or the group's text has no entry, so such a group never
            // expands.
            if (childrenGroup_list != null && childrenGroup_list.get(group_list.get(groupPosition)) != null)
                return childrenGroup_list.get(group_list.get(groupPosition)).size();
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return group_list.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return group_list.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            // The group position is its id.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            GroupHolder holder;
            if (convertView == null)
            {
                // Same layout choice and TextView root rule as child rows.
                if (style == 1)
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_item_single_choice_view, null);
                else
                    convertView = LayoutInflater.from(context).inflate(R.layout.drateto_dialog_listview_item, null);

                holder = new GroupHolder();
                holder.txt = (TextView) convertView;
                convertView.setTag(holder);
            }
            else
            {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.txt.setText(group_list.get(groupPosition));

            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are positions, so they only stay stable while the groups and children are
            // unchanged.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Every child is tappable, which lets onChildClick fire.
            return true;
        }

        class ItemHolder
        {
            public TextView txt;
        }

        class GroupHolder
        {
            public TextView txt;
        }

    }

}
