/*
 * Keeps itemList, a flat list of rows, in step with a list of parents and their expanded state,
 * and maps each RecyclerView position to either a parent row or a child row. setitems rebuilds the
 * rows from scratch. expandParent and collapseParent splice children in or out right after the
 * parent's row and send the matching range notifications. The notify methods first translate a
 * parent index into a row index. Binding sends each row to the subclass's parent or child bind by
 * its row object, so subclasses only handle their own two holder types.
 */
package com.drateto.widget.object;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展開的 RecyclerView adapter(androidx)：父項目(ParentListItem)展開時其子項目接在後面。
 * itemList 是攤平後的列：父項目以 ParentWrapper 表示，子項目為 getChildItemList() 的元素本身。
 * 子類別建立與綁定父/子兩種 ViewHolder；getItemViewType 預設父項目為 TYPE_PARENT、子項目為 TYPE_CHILD。
 */
public abstract class ExpandRecyclerAdapter<PVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public static final int TYPE_PARENT = 0;
	public static final int TYPE_CHILD = 1;

	/** 攤平後的列 */
	protected List<Object> itemList;
	/**
	 * The caller's list is kept as given. expandParent(int) indexes into it, so it must stay
	 * aligned with the parents in itemList.
	 */
	private List<? extends ParentListItem> parentItemList;

	public ExpandRecyclerAdapter(@NonNull List<? extends ParentListItem> parentItemList)
	{
		setitems(parentItemList);
	}

	/**
	 * 換成新的父項目清單(isInitiallyExpanded 的父項目直接展開)；呼叫端自行 notifyDataSetChanged
	 */
	public void setitems(@NonNull List<? extends ParentListItem> parentItemList)
	{
		this.parentItemList = parentItemList;
		// A fresh list, so rows from an earlier call are dropped. RecyclerView is not notified
		// here.
		itemList = new ArrayList<Object>();
		for (ParentListItem parent : parentItemList)
		{
			ParentWrapper wrapper = new ParentWrapper(parent);
			itemList.add(wrapper);
			if (parent.isInitiallyExpanded())
			{
				wrapper.setExpanded(true);
				// Inserting at the current end puts the children right after the wrapper just
				// added. For example, parents A (two children, initially expanded) and B give the
				// rows A, a1, a2, B.
				addChildren(itemList.size(), parent);
			}
		}
	}

	public List<? extends ParentListItem> getParentItemList()
	{
		return parentItemList;
	}

	public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

	public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

	public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

	public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

	public void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem, List<Object> payloads)
	{
		onBindParentViewHolder(parentViewHolder, position, parentListItem);
	}

	public void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem, List<Object> payloads)
	{
		onBindChildViewHolder(childViewHolder, position, childListItem);
	}

	/**
	 * 攤平後第 position 列：父項目為 ParentWrapper，子項目為其資料
	 */
	public Object getItem(int position)
	{
		if (position < 0 || position >= itemList.size())
			return null;
		return itemList.get(position);
	}

	@Override
	public int getItemCount()
	{
		return itemList.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// An out-of-range position gets null from getItem, which is not a ParentWrapper, so it
		// reports TYPE_CHILD.
		return getItem(position) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		if (viewType == TYPE_CHILD)
			return onCreateChildViewHolder(viewGroup);
		// Every type except TYPE_CHILD is built as a parent holder, and the type is passed on to
		// the parent factory.
		return onCreateParentViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Routes the bind without payloads through the payload overload with an empty list, so
		// binding always takes one path.
		onBindViewHolder(holder, position, new ArrayList<Object>());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads)
	{
		Object item = getItem(position);
		// The choice rests on the row object rather than the view type. A wrapper is unwrapped to
		// its ParentListItem, and any other row is handed over as the child object itself.
		if (item instanceof ParentWrapper)
			onBindParentViewHolder((PVH) holder, position, ((ParentWrapper) item).getParentListItem(), payloads);
		else
			onBindChildViewHolder((CVH) holder, position, item, payloads);
	}

	/** 父項目在攤平清單中的位置 */
	private int getParentWrapperIndex(int parentPosition)
	{
		// Counts wrappers starting from -1 so the first one found is parent 0. For example, rows
		// A, a1, B give row 2 for parentPosition 1, and -1 comes back when there are not that many
		// parents.
		int count = -1;
		for (int i = 0; i < itemList.size(); i++)
		{
			if (itemList.get(i) instanceof ParentWrapper)
			{
				count++;
				if (count == parentPosition)
					return i;
			}
		}
		return -1;
	}

	private int getParentWrapperIndex(ParentListItem parent)
	{
		for (int i = 0; i < itemList.size(); i++)
		{
			Object item = itemList.get(i);
			// Matched by reference, not by equals, so only the same instance given to setitems is
			// found.
			if (item instanceof ParentWrapper && ((ParentWrapper) item).getParentListItem() == parent)
				return i;
		}
		return -1;
	}

	private int addChildren(int index, ParentListItem parent)
	{
		List<?> children = parent.getChildItemList();
		// A null child list adds no rows, even though the caller still marks the wrapper expanded.
		if (children == null)
			return 0;
		itemList.addAll(index, children);
		return children.size();
	}

	/**
	 * 展開父項目(已展開時只把子項目換成最新的)
	 */
	public void expandParent(ParentListItem parent)
	{
		int index = getParentWrapperIndex(parent);
		if (index < 0)
			return;
		ParentWrapper wrapper = (ParentWrapper) itemList.get(index);
		if (wrapper.isExpanded())
		{
			// For a parent that is already expanded, the old child rows are dropped and the
			// current getChildItemList() is inserted. This is reported as a removal and then an
			// insertion at the same starting row.
			int removed = removeChildren(index);
			int added = addChildren(index + 1, parent);
			notifyItemRangeRemoved(index + 1, removed);
			notifyItemRangeInserted(index + 1, added);
		}
		else
		{
			wrapper.setExpanded(true);
			int added = addChildren(index + 1, parent);
			notifyItemRangeInserted(index + 1, added);
		}
	}

	public void expandParent(int parentPosition)
	{
		// parentPosition indexes the list given to setitems, and List.get throws for an
		// out-of-range value.
		expandParent(parentItemList.get(parentPosition));
	}

	public void collapseParent(ParentListItem parent)
	{
		int index = getParentWrapperIndex(parent);
		if (index < 0)
			return;
		ParentWrapper wrapper = (ParentWrapper) itemList.get(index);
		if (!wrapper.isExpanded())
			return;
		wrapper.setExpanded(false);
		int removed = removeChildren(index);
		notifyItemRangeRemoved(index + 1, removed);
	}

	/** 移除 index 父項目之後的子項目，傳回移除的列數 */
	private int removeChildren(int index)
	{
		int removed = 0;
		// Stops at the next wrapper or at the end of the list, so only this parent's child rows
		// are removed.
		while (index + 1 < itemList.size() && !(itemList.get(index + 1) instanceof ParentWrapper))
		{
			itemList.remove(index + 1);
			removed++;
		}
		return removed;
	}

	public void notifyParentItemChanged(int parentPosition)
	{
		int index = getParentWrapperIndex(parentPosition);
		if (index >= 0)
			notifyItemChanged(index);
	}

	public void notifyParentItemChanged(int parentPosition, Object payload)
	{
		int index = getParentWrapperIndex(parentPosition);
		if (index >= 0)
			notifyItemChanged(index, payload);
	}

	/**
	 * 父項目的第 childPosition 個子項目已從其 getChildItemList() 移除
	 */
	public void notifyChildItemRemoved(int parentPosition, int childPosition)
	{
		int index = getParentWrapperIndex(parentPosition);
		if (index < 0)
			return;
		ParentWrapper wrapper = (ParentWrapper) itemList.get(index);
		if (!wrapper.isExpanded())
			return;
		// Children follow their wrapper directly, so child 1 of a parent on row 3 is row 5.
		int flat = index + 1 + childPosition;
		// Keeps the removal inside this parent's child rows. A childPosition past the last row, or
		// one that lands on the next wrapper, changes nothing.
		if (flat < itemList.size() && !(itemList.get(flat) instanceof ParentWrapper))
		{
			itemList.remove(flat);
			notifyItemRemoved(flat);
		}
	}
}
