/*
 * Backs the grid of unselected channels. getView shows each item's name, but leaves the text blank
 * for the last cell while visible is false and for the cell at remove_position. Moving an entry
 * out is done in two steps: setRemove marks a position and blanks it, then remove deletes that
 * entry. addItem appends an entry. Both mutations set isModify and refresh the grid. getChannnelID
 * joins the ids in list order.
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

/**
 * 其他(未選取)頻道的 adapter：不能拖曳排序，只能加入與移除
 */
public class OtherAdapter extends BaseAdapter {

    private Context context;
    public List<ChannelItem> channelList;
    private TextView item_text;
    /**
     * 是否显示最后一项
     */
    boolean visible = true;
    /**
     * 要删除的position
     */
    public int remove_position = -1;
    /**
     * 是否已修改
     */
    private boolean isModify = false;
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
     * A single LayoutParams object is shared by every cell that gets the right margin, and its
     * rightMargin is set to 5 pixels each time it is used.
     */
    private RelativeLayout.LayoutParams rl;

    public OtherAdapter(Context context, List<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList;
        rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (channelList == null) ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // Returns null only for a null or empty list. An out-of-range position on a non-empty list
        // goes to List.get, which throws.
        return (channelList == null || channelList.size() == 0) ? null : channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView, so every call inflates a new cell.
        View view = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, null);
        item_text = (TextView) view.findViewById(R.id.text_item);
        ChannelItem channel = getItem(position);
        item_text.setText(channel.getName());
        item_text.setTextColor(mTextColor);
        // With mMaxItemNum at 5, positions 0 to 3 get the right margin and position 4 does not.
        if (mIsStockDetailLayoutEdit && position < (mMaxItemNum - 1)) {
            rl.rightMargin = 5;
            item_text.setLayoutParams(rl);
        }
        // 移動動畫進行中，新加入的最後一項先留空
        if (!visible && position == channelList.size() - 1) {
            item_text.setText("");
        }
        // Keeps the cell chosen by setRemove blank until remove() takes the item out.
        if (remove_position == position) {
            item_text.setText("");
        }
        return view;
    }

    public List<ChannelItem> getChannnelLst() {
        return channelList;
    }

    /**
     * 以逗號串接的 id，例如 "3,7,1"
     */
    public String getChannnelID() {
        StringBuffer sb = new StringBuffer();
        // A comma follows every id except the last, so a single item gives just its id.
        for (int i = 0; i < channelList.size(); i++) {
            sb.append(channelList.get(i).getId());
            if (i < channelList.size() - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        isModify = true;
        notifyDataSetChanged();
    }

    /**
     * 设置删除的position
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /**
     * 删除 setRemove 標記的項目
     */
    public void remove() {
        // setRemove must be called first, because remove_position is passed as the index and -1 is
        // not a valid one.
        channelList.remove(remove_position);
        // Reset so that getView stops blanking that position, which now holds the next item.
        remove_position = -1;
        isModify = true;
        notifyDataSetChanged();
    }

    public void setListDate(List<ChannelItem> list) {
        // Replaces only the list reference and triggers no refresh, so the caller must call
        // notifyDataSetChanged.
        channelList = list;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setIsModify(boolean ismodify) {
        this.isModify = ismodify;
    }

    public boolean getIsModify() {
        return this.isModify;
    }

    public void setIsStockDetailLayoutEdit(boolean isEdited) {
        mIsStockDetailLayoutEdit = isEdited;
    }

    public void setStockDetailLayoutEditMaxItemNum(int inputNum) {
        mMaxItemNum = inputNum;
    }
}
