/*
 * Supplies list rows of stock items, each showing an add icon, a code column and a name column
 * sized from the screen width. The constructor computes the column widths once, and getView
 * inflates or recycles a row, keeps its views in a holder tag, then binds the item at that
 * position. The list is handed in through setStkItemArray, and getCount treats a missing list as
 * empty. Tapping the icon opens the add-to-custom popup for the row's item, and tapping the row
 * logs the item code as a user action.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class RecordItemAdapter extends BaseAdapter{
    private final boolean DEBUG = false;

    private final String TAG = RecordItemAdapter.class.getSimpleName();

    private IFunction function;
    private Activity activity;
    private Bundle config;

    private int height;
    private int codeColumnWidth;
    private int nameColumnWidth;
    private int iconWidth;

    /**
     * Backing list, null until setStkItemArray is called; getCount reports 0 while it is null.
     */
    private ArrayList<STKItem> stkItemData;

    public RecordItemAdapter(Activity activity, IFunction function, Bundle config){
        this.activity = activity;
        this.function = function;
        this.config = config;

        // Six 5-unit paddings are taken off the screen width. The code column gets a quarter of
        // the rest, the icon a fixed 30 units, and the name column whatever remains, so the three
        // always sum to totalWidth. For example, totalWidth 1000 and an icon of 90 give code 250
        // and name 660.
        float paddingWidth = UICalculator.getRatioWidth(activity, 5) * 6;
        int totalWidth = (int)(UICalculator.getWidth(activity) - paddingWidth);

        height = (int) UICalculator.getRatioWidth(activity, 48);

        codeColumnWidth = totalWidth / 4;

        iconWidth = (int) UICalculator.getRatioWidth(activity, 30);

        nameColumnWidth = totalWidth - codeColumnWidth - iconWidth;
    }

    @Override
    public int getCount() {
        return stkItemData == null ? 0 : stkItemData.size();
    }

    @Override
    public Object getItem(int position) {
        return stkItemData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordViewHolder viewHolder;
        View view;

        // Sizes are applied only when a row is first inflated and are kept when the row is
        // recycled. This is why the holder is stored as the view's tag and read back for
        // convertView.
        if (convertView == null) {
            viewHolder = new RecordViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.item_common_search_v2, parent, false);

            // set height
            view.getLayoutParams().height = height;

            // 新增自選股icon
            viewHolder.icon = (ImageView)view.findViewById(R.id.add_custom);
            viewHolder.icon.getLayoutParams().width = iconWidth;
            viewHolder.icon.getLayoutParams().height = iconWidth;

            viewHolder.codeText = (TextView)view.findViewById(R.id.code);
            viewHolder.codeText.getLayoutParams().width = codeColumnWidth;
            viewHolder.codeText.getLayoutParams().height = height;
            viewHolder.codeText.setGravity(Gravity.CENTER_VERTICAL);

            viewHolder.nameText = (TextView)view.findViewById(R.id.name);
            viewHolder.nameText.getLayoutParams().width = nameColumnWidth;
            viewHolder.nameText.getLayoutParams().height = height;
            viewHolder.nameText.setGravity(Gravity.CENTER_VERTICAL);

            view.setTag(viewHolder);
        }else {
            viewHolder = (RecordViewHolder)convertView.getTag();
            view = convertView;
        }

        // Clear the recycled view's content
        viewHolder.icon.setBackgroundResource(0);
        // Text is cleared before rebinding so a recycled row cannot briefly show the previous
        // item's code or name.
        viewHolder.codeText.setText("");
        viewHolder.nameText.setText("");

        // 新增自選股
        viewHolder.icon.setBackgroundResource(R.drawable.btn_add);
        // The listener captures position and reads the item through getItem at click time, so it
        // sees whatever the list holds at that index then.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFromSearchView = false;
                DratetoPopwindow.getCommonAddCustom(activity, function, config, (STKItem)getItem(position), isFromSearchView);
            }
        });

        // 設定 code, name
        UICalculator.setAutoText(viewHolder.codeText, ((STKItem)getItem(position)).code, codeColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));
        UICalculator.setAutoText(viewHolder.nameText, ((STKItem)getItem(position)).name, nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 使用者行為紀錄
                CommonUtility.userRecord(activity, ((STKItem)getItem(position)).code);
            }
        });

        return view;
    }

    private class RecordViewHolder {
        ImageView icon;
        TextView codeText;
        TextView nameText;
    }

    public ArrayList<STKItem> getsetStkItemArray(){
        return stkItemData;
    }

    /**
     * When a different list is passed, the old one is emptied in place before being replaced, so
     * any other holder of that list sees it empty. Passing the same instance again skips the
     * clear, which would otherwise wipe the new data as well.
     */
    public void setStkItemArray(ArrayList<STKItem> array){
        if (stkItemData != null && stkItemData != array)
            stkItemData.clear();

        stkItemData = array;
    }
}
