/*
 * Builds an editing page with two RecyclerViews over the same GeneralFinanceListItem: online
 * items, which can be reordered by dragging through ItemTouchHelper, and history items. The page
 * is the listener for both adapters. Removing an online item puts it at the front of history,
 * which is capped at 10, and tapping add on a history row moves that item back to the online list.
 * Search results arrive through onItemAdd from the picker that a subclass opens in showSearch. The
 * add button stays enabled only while the online list holds fewer than 10 items, and saveChange
 * stores the whole structure as Gson JSON for the first user and the market.
 */
package com.drateto.trade.speedorder.financelist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.drateto.securities.object.UserGroup;
import com.drateto.trade.R;
import com.drateto.trade.speedorder.financelist.helper.FinanceListHelper;
import com.drateto.trade.speedorder.financelist.helper.OnFinanceItemClickListener;
import com.drateto.trade.speedorder.financelist.helper.OnStartDragListener;
import com.drateto.trade.speedorder.financelist.helper.SimpleItemTouchHelperCallback;
import com.drateto.trade.speedorder.widget.FinanceListViewLinearLayoutManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public abstract class FinanceListViewPage extends LinearLayout
        implements OnStartDragListener, OnFinanceItemClickListener, IFinanceListViewPage, OnFinanceListItemSearchListener {

    FinanceListEditItemAdapter onlineAdapter;
    RecyclerView.Adapter historyAdapter;
    RecyclerView onlineListView;
    RecyclerView historyListView;
    private View contentView;
    private View addProduct;
    private ItemTouchHelper itemTouchHelper;
    private SimpleItemTouchHelperCallback itemTouchHelperCallback;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private Context context;
    private FinanceListHelper.GeneralFinanceListItem generalFinanceListItem;
    private SpeedOrderMarket market;

    /**
     * generalFinanceListItem must be assigned before obtainAndSetupLayout runs, because the layout
     * setup reads its online list and gives it to both adapters.
     */
    public FinanceListViewPage(Context context, FinanceListHelper.GeneralFinanceListItem generalFinanceListItem, SpeedOrderMarket market) {
        super(context);
        this.context = context;
        this.generalFinanceListItem = generalFinanceListItem;
        this.market = market;
        this.contentView = obtainAndSetupLayout();
    }

    /**
     * Also refreshes the history list, so its rows rebind and hide their add icons now that the
     * online list is full.
     */
    private void disableAddProductButton() {
        addProduct.setEnabled(false);
        addProduct.setBackground(getResources().getDrawable(R.drawable.bg_dgray_sharp_corner_normal));
        TextView addText = contentView.findViewById(R.id.speedorder_finance_edit_add_button_text);
        addText.setTextColor(0xFF82898C);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first entry with the same code, or -1 for a null item or no match;
     * for example, a match on the third entry gives 2.
     */
    private int getItemPosition(FinanceListHelper.FinanceListItem item, boolean isHistory) {
        if (item == null) {
            return -1;
        }
        int count = 0;
        LinkedList<FinanceListHelper.FinanceListItem> list = isHistory ? generalFinanceListItem.historyItemList : generalFinanceListItem.onlineItemList;
        for (FinanceListHelper.FinanceListItem curItem : list) {
            if (curItem.code.equals(item.code)) {
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * Unlike getItemPosition, this does not check for a null item.
     */
    private boolean hasItem(FinanceListHelper.FinanceListItem item, boolean isHistory) {
        List<FinanceListHelper.FinanceListItem> onlineItemList = generalFinanceListItem.onlineItemList;
        List<FinanceListHelper.FinanceListItem> list = isHistory ? generalFinanceListItem.historyItemList : onlineItemList;
        for (FinanceListHelper.FinanceListItem curItem : list) {
            if (curItem.code.equals(item.code)) {
                return true;
            }
        }

        return false;
    }

    private View obtainAndSetupLayout() {

        // Passing this as the root attaches the inflated layout to this LinearLayout, so the
        // returned view is the page itself.
        contentView = inflate(context, R.layout.speedorder_financelist_edit_content, this);

        addProduct = contentView.findViewById(R.id.speedorder_finance_edit_add_button);

        addProduct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks while the online list is full.
                if (!addProduct.isEnabled()) {
                    return;
                }
                showSearch(FinanceListViewPage.this);
            }
        });

        // Sets the starting disabled look when the saved online list already holds 10 items.
        if (generalFinanceListItem.onlineItemList.size() == 10) {
            addProduct.setEnabled(false);
            addProduct.setBackground(getResources().getDrawable(R.drawable.bg_dgray_sharp_corner_normal));

            TextView addText = contentView.findViewById(R.id.speedorder_finance_edit_add_button_text);
            addText.setTextColor(0xFF82898C);
        }

        onlineListView = findViewById(R.id.speedorder_finance_edit_online_item_list);
        historyListView = findViewById(R.id.speedorder_finance_edit_history_item_list);

        onlineAdapter = new FinanceListEditItemAdapter(context, this, generalFinanceListItem, false);
        onlineAdapter.setOnFinanceItemClickListener(this);
        onlineListView.setAdapter(onlineAdapter);
        onlineListView.setLayoutManager(new FinanceListViewLinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // The drag listener is null because history rows never start a drag.
        historyAdapter = new FinanceListEditItemAdapter(context, null, generalFinanceListItem, true);
        ((FinanceListEditItemAdapter) historyAdapter).setOnFinanceItemClickListener(this);
        historyListView.setAdapter(historyAdapter);
        historyListView.setLayoutManager(new FinanceListViewLinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // Only the online list is attached to the touch helper, so only online rows can be
        // dragged.
        itemTouchHelperCallback = new SimpleItemTouchHelperCallback(onlineAdapter);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(onlineListView);


        return contentView;
    }

    /**
     * Subclasses open a picker and pass the chosen item back through listener.onItemAdd.
     */
    protected abstract void showSearch(OnFinanceListItemSearchListener listener);

    @Override
    public String getJsonString() {
        Gson gson = new Gson();
        // With no data, "{}" is returned instead of a Gson result.
        if (generalFinanceListItem == null) {
            return new JSONObject().toString();
        }

        return gson.toJson(generalFinanceListItem);
    }


    @Override
    public void onHistoryBack(FinanceListHelper.FinanceListItem item, int position) {

        // A disabled add button means the online list is full, so history items are not moved
        // back.
        if (!addProduct.isEnabled()) {
            return;
        }

        // The entry leaves history before onNewItem runs.
        generalFinanceListItem.historyItemList.remove(position);
        historyAdapter.notifyDataSetChanged();

        onlineAdapter.onNewItem(item);
        // Reaching 10 online items disables adding and refreshes history so its add icons hide.
        if (onlineAdapter.getItemCount() == 10) {
            disableAddProductButton();
        }
    }

    @Override
    public void onItemAdd(STKItem stkItem, Object data) {
        // data must be a FinanceListItem, or this cast throws.
        FinanceListHelper.FinanceListItem financeListItem = (FinanceListHelper.FinanceListItem) data;

        // A pick that is already in history goes through onHistoryBack, so it moves out of history
        // instead of being listed twice.
        if (hasItem(financeListItem, true)) {
            int itemPosition = getItemPosition(financeListItem, true);

            if (itemPosition != -1) {
                onHistoryBack(financeListItem, itemPosition);
            }
        } else {
            onlineAdapter.onNewItem(financeListItem);
        }
        // Checked again because a plain onNewItem can also fill the online list.
        if (onlineAdapter.getItemCount() == 10) {
            disableAddProductButton();
        }
    }

    @Override
    public void onItemRemoveCanceled(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder, int position) {
        // Dragging is turned back on once a pending removal is cancelled.
        itemTouchHelperCallback.setDragEnable(true);
    }

    @Override
    public void onItemRemoveSelected(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder, int position) {
        // Dragging stays off while a row shows its confirm button, so the drag does not conflict
        // with the confirm tap.
        itemTouchHelperCallback.setDragEnable(false);
    }

    @Override
    public void onStartDrag(FinanceListEditItemAdapter.FinanceListEditItemViewHolder holder) {
    }

    @Override
    public void onRemove(RecyclerView.Adapter adapter, int position) {

        // Checked before the removal: a list of 10 is about to drop to 9, so the add button is
        // enabled again.
        if (generalFinanceListItem.onlineItemList.size() == 10) {

            addProduct.setEnabled(true);
            addProduct.setBackground(getResources().getDrawable(R.drawable.bg_blue_sharp_corner_normal));

            TextView addText = contentView.findViewById(R.id.speedorder_finance_edit_add_button_text);
            addText.setTextColor(0xFFFFFFFF);
        }

        FinanceListHelper.FinanceListItem element = generalFinanceListItem.onlineItemList.remove(position);
        // Keeps history at 10 or fewer: when it is full, the oldest (last) entry is dropped; the
        // removed item then goes to index 0.
        if (generalFinanceListItem.historyItemList.size() == 10) {
            generalFinanceListItem.historyItemList.removeLast();
        }
        generalFinanceListItem.historyItemList.addFirst(element);
        // adapter is the online adapter that reported the removal; both lists are refreshed
        // because both changed.
        adapter.notifyDataSetChanged();
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void saveChange() {
        String jsonString = getJsonString();
        // The list is always saved under the ID of user index 0.
        String account = UserGroup.getInstance().getUser(0).getID();

        FinanceListHelper.saveFinanceListItem(getContext(), account, jsonString, market);
    }
}
