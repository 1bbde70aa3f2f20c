/*
 * Backs a grid of channel names that the user reorders by dragging and removes one at a time. The
 * list passed in is held by reference, so exchange, addItem and remove change the caller's list
 * directly. Each of these calls notifyDataSetChanged so the grid redraws. getView reads the state
 * those calls set: holdPosition and isChanged blank the just-dropped cell once, remove_position
 * blanks the cell pending removal, and visible hides the last cell.
 */
package com.drateto.widget.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.widget.R;

import java.util.List;

public class DragAdapter extends BaseAdapter {
    /**
     * TAG
     */
    private final String TAG = "DragAdapter";

    private final boolean DEBUG = false;
    /**
     * 是否显示底部的ITEM
     */
    private boolean isItemShow = false;
    private Context context;
    /**
     * Set by exchange and cleared the first time getView draws the cell at holdPosition while
     * isItemShow is false.
     */
    private boolean isChanged = false;
    /**
     * 是否已修改
     */
    private boolean isModify = false;
    /**
     * 是否显示最后一项
     */
    boolean visible = true;
    /**
     * 要删除的position
     */
    public int remove_position = -1;
    /**
     * Drop index of the last exchange, i.e. the cell getView blanks while isChanged is set.
     */
    private int holdPosition;
    private TextView item_text;
    public List<ChannelItem> channelList;
    /**
     * 判断是用户 channel 还是other channel
     * true=user channel , other for false.
     */
    private boolean isLimit = true;
    /**
     * -1 is the ARGB int for opaque white, applied to every item's text until setTextColor changes
     * it.
     */
    private int mTextColor = -1;

    /**
     * 個股詳細版面使用, 是否可中間插入空格
     */
    private boolean mIsStockDetailLayoutEdit = false;
    /**
     * 個股詳細版面使用, 預設最大個股數
     */
    private int mMaxItemNum = 5;
    /**
     * One LayoutParams instance shared by every item that gets the right margin in stock-detail
     * edit mode.
     */
    private RelativeLayout.LayoutParams rl;

    public DragAdapter(Context context, List<ChannelItem> channelList,
                       boolean isLimit) {
        this.context = context;
        this.channelList = channelList;
        this.isLimit = isLimit;
        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public int getCount() {
        return (channelList == null) ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // Returns null for a null or empty list; otherwise List.get, which throws for an
        // out-of-range position.
        return (channelList == null || channelList.size() == 0) ? null :
                channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        this.notifyDataSetChanged();
    }

    /**
     * Moves the item at dragPostion to dropPostion. Dragging down inserts after the target, so
     * removing the lower original leaves it at dropPostion: [A,B,C,D] with 0→2 gives [A,B,C,A,D],
     * then [B,C,A,D]. Dragging up inserts first, which shifts the original one place, hence
     * dragPostion + 1: 3→1 gives [A,D,B,C,D], then [A,D,B,C].
     */
    public void exchange(int dragPostion, int dropPostion) {
        holdPosition = dropPostion;
        ChannelItem dragItem = getItem(dragPostion);
        if (dragPostion < dropPostion) {
            channelList.add(dropPostion + 1, dragItem);
            channelList.remove(dragPostion);
        } else {
            channelList.add(dropPostion, dragItem);
            channelList.remove(dragPostion + 1);
        }
        isChanged = true;
        isModify = true;
        this.notifyDataSetChanged();
    }

    public void setListDate(List<ChannelItem> list) {
        channelList = list;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }


    /**
     * Joins the ids in list order with commas, so ids 3, 7, 9 give "3,7,9". An empty list yields a
     * zero-length result.
     */
    public String getChannnelID() {
        StringBuffer sb = new StringBuffer();
        ChannelItem channel = null;
        for (int i = 0; i < channelList.size(); i++) {
            channel = channelList.get(i);
            sb.append(channel.getId());
            if (i < channelList.size() - 1)
                sb.append(",");
        }
        return sb.toString();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on each call instead of reusing convertView, so the per-cell
        // changes below never carry over between positions.
        View view = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, null);

        item_text = (TextView) view.findViewById(R.id.text_item);
        ChannelItem channel = getItem(position);
        item_text.setText(channel.getName());

        item_text.setTextColor(mTextColor);

        if (mIsStockDetailLayoutEdit) {
            // With the default mMaxItemNum of 5, positions 0 to 3 get the 5-pixel right margin.
            // Position 4 and later keep their inflated layout.
            if (position < (mMaxItemNum - 1)) {
                rl.rightMargin = 5;
                item_text.setLayoutParams(rl);
            }
        }
        // In user-channel mode the first two cells are always disabled.
        if (isLimit && (position == 0 || position == 1)) {
            item_text.setEnabled(false);
        }
        // Blanks and selects the cell where an item was just dropped, only once; a true isItemShow
        // suppresses this.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            item_text.setText("");

            item_text.setSelected(true);
            item_text.setEnabled(true);
            isChanged = false;
        }
        // When visible is false, the last cell is drawn blank and selected.
        if (!visible && position == channelList.size() - 1) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);

        }
        // The cell marked by setRemove stays blank until remove() deletes it.
        if (remove_position == position) {
            item_text.setText("");
        }
        return view;
    }

    /**
     * 获取频道列表
     */
    public List<ChannelItem> getChannnelLst() {
        return channelList;
    }

    /**
     * 设置删除的position
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /**
     * 删除频道列表
     */
    public void remove() {
        // Expects setRemove to have marked a position first; with remove_position at -1,
        // List.remove throws IndexOutOfBoundsException.
        channelList.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }

    /**
     * 如果是将要删除项，就不把这一项拖动效果显示出来，如果这里是真，getView就不显示这项。
     */
    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setIsModify(boolean ismodify) {
        this.isModify = ismodify;
    }

    public boolean getIsModify() {
        return this.isModify;
    }

    /**
     * 個股詳細版面使用, 設定是否可中間插入空格
     */
    public void setIsStockDetailLayoutEdit(boolean isEdited) {
        mIsStockDetailLayoutEdit = isEdited;
    }

    public void setStockDetailLayoutEditMaxItemNum(int inputNum) {
        mMaxItemNum = inputNum;
    }
}
