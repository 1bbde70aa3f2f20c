/*
 * Drives an expandable RecyclerView of stock rows: each parent is a DaigramSTKItem and its
 * children are alert Bundles, with an optional banner ad at flat position 0 and the last position
 * treated as a footer. Holders call back into the adapter through the itemEvent and ChilditemClick
 * interfaces. The adapter turns those taps into FinanceEventImpl.doEvent calls. While ads are on
 * it lowers each reported item position by one, so the receiver sees indexes without the ad row.
 * State set through setitems, setAdEnable, setAdRequest, setisCustom and setGid is read only when
 * holders are next created or bound.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.object.ExpandRecyclerAdapter;

import java.util.List;

public class DiagramAdapter extends ExpandRecyclerAdapter<DaigramHolder, DaigramAlertHolder>
        implements DaigramHolder.itemEvent, DaigramAlertHolder.ChilditemClick
{
    /**
     * Fixed pixel height forced onto each stock row view in onCreateParentViewHolder, whatever the
     * layout file says.
     */
    private int itemHeight;
    private LayoutInflater mInflator;
    private String gid;

    /**
     * ARGB background painted behind each newly created stock row.
     */
    private final int defaultFrameColor = 0xff464d4f;
    private Activity activity;
    /**
     * Bundle mapping a stock code to true for items whose delay tag should show. It is handed to
     * each stock row holder at creation, rebuilt by clearAnimation and replaced by setitems.
     */
    private Bundle delayItem;
    /**
     * True when the last non-null bundle given to setitems was non-empty; the footer holder
     * receives this value when it is created.
     */
    private boolean Delay_Source = false;
    private FinanceEventImpl financeEvent;
    private boolean isCustom = true;
    /**
     * When true, flat position 0 is the ad slot, and every item position sent to financeEvent is
     * reduced by one.
     */
    private boolean isAdEnable;
    /**
     * Request used to load the banner; it stays null until setAdRequest is called.
     */
    private AdRequest adRequest = null;

    /**
     * Passing delayItem here leaves Delay_Source false until setitems receives a non-empty bundle.
     */
    public DiagramAdapter(Activity activity, @NonNull List<? extends ParentListItem> itemList, String gid, int height, FinanceEventImpl event, Bundle delayItem)
    {
        super(itemList);
        mInflator = LayoutInflater.from(activity);
        this.activity = activity;
        this.gid = gid;
        itemHeight = height;
        this.delayItem = delayItem;
        this.financeEvent = event;
    }

    @Override
    public void onItemClcik(int position)
    {
        // Rows whose STKItem carries an error swallow the click, so no event is raised for them.
        if(((DaigramSTKItem) getParentItemList().get(position)).stkitem.error != null)
            return;

        if(financeEvent != null)
        {
            Bundle bundle = new Bundle();
            // Example: with ads on, a tap at adapter position 3 is reported as item 2.
            bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable?position-1:position);
            financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_CLICK, bundle, null);
        }
    }

    @Override
    public void onItemLongClick(int position, ImageView iconView)
    {
        // Long press has no error check, so errored rows still raise ACTION_ITEM_LONG_CLICK, with
        // the icon view passed as the event object.
        if(financeEvent != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable?position-1:position);
            financeEvent.doEvent(FinanceEventImpl.ACTION_ITEM_LONG_CLICK, bundle, iconView);
        }
    }

    @Override
    public void actionAlert(int index,String code)
    {
        // Finds the first parent whose STKItem code equals code and skips parents with a null
        // STKItem. A result of -1 means no match, so no event and no removal.
        int position = -1;
        for(int j = 0;j < getParentItemList().size();j++)
            if(((DaigramSTKItem) getParentItemList().get(j)).stkitem != null && ((DaigramSTKItem) getParentItemList().get(j)).stkitem.code.equals(code))
            {
                position = j;
                break;
            }

        if(position > -1)
        {
            if(financeEvent != null)
            {
                Bundle bundle = new Bundle();
                bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable?position-1:position);
                bundle.putInt(FinanceEventImpl.KEY_ALERT_POSITION, index);
                financeEvent.doEvent(FinanceEventImpl.ACTION_ALERT_CLICK, bundle, null);
                // The event gets the ad-adjusted index but the removal notice uses the raw parent
                // index. Example: with ads on and the code found at parent 4, the event says 3 and
                // the child is removed under parent 4. Nothing is removed when no listener is set.
                notifyChildItemRemoved(position, index);
            }
        }
    }

    @Override
    public void delteAlert(int index,String code)
    {
        if(financeEvent != null)
        {
            // Same code lookup as actionAlert, but it runs only when a listener exists, so without
            // one the view is left unchanged.
            int position = -1;
            for(int j = 0;j < getParentItemList().size();j++)
                if(((DaigramSTKItem) getParentItemList().get(j)).stkitem != null && ((DaigramSTKItem) getParentItemList().get(j)).stkitem.code.equals(code))
                {
                    position = j;
                    break;
                }
            if(position > -1)
            {
                Bundle bundle = new Bundle();
                bundle.putInt(FinanceEventImpl.KEY_ITEM_POSITION, isAdEnable?position-1:position);
                bundle.putInt(FinanceEventImpl.KEY_ALERT_POSITION, index);
                financeEvent.doEvent(FinanceEventImpl.ACTION_DELETE_ALERT_CLICK, bundle, null);
                // The alert index from the holder goes unchanged into both the event bundle and
                // the removal notice.
                notifyChildItemRemoved(position, index);
            }
        }
    }

    @Override
    public DaigramHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType)
    {
        // View types come from getItemViewType: 2 is the footer, 3 the ad banner and anything else
        // a stock row.
        if(viewType == 2)
        {
            View view = mInflator.inflate(R.layout.diagram_footer, parentViewGroup, false);
            return new DaigramHolder(view, activity, viewType, Delay_Source);
        }
        else if(viewType==3)
        {
            // The ad holder is built in code rather than inflated. Its unit id comes from the
            // GOOGLE_AD_FINANCE_LIST_MANAGER_ID config property, and the ad is loaded later in
            // onBindParentViewHolder.
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_LIST_MANAGER_ID"));
            return new DaigramHolder(adView, activity, viewType);
        }
        else
        {
            View view = mInflator.inflate(R.layout.item_finance_diagram, parentViewGroup, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.height = itemHeight;
            view.setBackgroundColor(defaultFrameColor);
            // The adapter is passed as the holder's itemEvent listener, so row taps come back to
            // onItemClcik and onItemLongClick.
            return new DaigramHolder(view, activity, this, delayItem);
        }
    }

    @Override
    public DaigramAlertHolder onCreateChildViewHolder(ViewGroup childViewGroup)
    {
        View view = mInflator.inflate(R.layout.daigram_item_alert_v2, childViewGroup, false);
        // Child holders get the adapter as their ChilditemClick listener, which routes alert taps
        // to actionAlert and delteAlert.
        return new DaigramAlertHolder(view, activity, this);
    }

    /**
     * Binds nothing; all parent binding lives in the overload that takes payloads.
     */
    @Override
    public void onBindParentViewHolder(DaigramHolder parentViewHolder, int position, ParentListItem parentListItem)
    {

    }

    @Override
    public void onBindChildViewHolder(DaigramAlertHolder childViewHolder, int position, Object childListItem)
    {
        // Only the flat position is given, so every parent is searched to find the child's index
        // in its own parent's list. It stays -1 when no parent holds the object; for example, a
        // stock's third alert yields 2.
        int childPosition = -1;
        boolean find = false;
        for(ParentListItem parentListItem : getParentItemList())
        {
            if(parentListItem.getChildItemList() != null && parentListItem.getChildItemList().contains(childListItem))
            {
                childPosition = parentListItem.getChildItemList().indexOf(childListItem);
                find = true;
            }

            if(find)
                break;
        }
        // The child item is the alert Bundle itself, so childPosition is written into the stored
        // item and stays there for later binds.
        Bundle bundle = (Bundle) childListItem;
        bundle.putInt("childPosition", childPosition);
        childViewHolder.bind(bundle);
    }

    @Override
    public void onBindChildViewHolder(DaigramAlertHolder holder, int flatPosition, Object childListItem, List<Object> payloads)
    {
        // Same lookup as the overload without payloads; payloads are ignored for children.
        int childPosition = -1;
        boolean find = false;
        for(ParentListItem parentListItem : getParentItemList())
        {
            if(parentListItem.getChildItemList() != null && parentListItem.getChildItemList().contains(childListItem))
            {
                childPosition = parentListItem.getChildItemList().indexOf(childListItem);
                find = true;
            }

            if(find)
                break;

        }
        Bundle bundle = (Bundle) childListItem;
        bundle.putInt("childPosition", childPosition);
        holder.bind(bundle);
    }

    @Override
    public void onBindParentViewHolder(DaigramHolder parentViewHolder, int position, ParentListItem parentListItem, List<Object> payloads)
    {
        DaigramSTKItem item = (DaigramSTKItem) parentListItem;
        // A non-empty payload list means a partial refresh through updateNC instead of a full
        // bind.
        if(payloads.size() > 0)
            parentViewHolder.updateNC(item);
        else
        {
            // This is the index in the parent list, not the flat position; the two differ once
            // children are expanded, and bind receives the parent index.
            int itemPosition = getParentItemList().indexOf(parentListItem);
            // With ads on, parent index 0 is the ad slot. It gets loadAd instead of bind, and the
            // load is skipped while one is already running.
            if(!isAdEnable || itemPosition!=0)
            {
                parentViewHolder.bind(item, gid, itemPosition, isCustom);
            }
            else if(!parentViewHolder.adView.isLoading())
            {
                parentViewHolder.adView.loadAd(adRequest);
            }
        }
        if(parentViewHolder.itemView !=null)
        {
            // The content description carries the flat position, for example "DiagramList5".
            parentViewHolder.itemView.setContentDescription("DiagramList"+position);
        }
    }

    public void setitems(@NonNull List<? extends ParentListItem> itemList,Bundle bundle)
    {
        // Replaces the parents, then updates delay state. A null bundle keeps the previous
        // delayItem and Delay_Source.
        super.setitems(itemList);
        if(bundle!=null)
        {
            this.delayItem = bundle;
            Delay_Source = bundle.size() > 0;
        }
        // Full refresh, so every visible row rebinds against the new list.
        notifyDataSetChanged();
    }

    public void setisCustom(boolean isCustom)
    {
        this.isCustom = isCustom;
    }

    public void clearAnimation()
    {
        // Clears the existing bundle in place, and creates one only when none exists yet.
        if(delayItem == null)
            delayItem = new Bundle();
        else
            delayItem.clear();

        // When isCustom is false the loop marks nothing and delayItem ends empty. Otherwise each
        // delayed stock is marked again by code, and its shown flag is reset so the tag can
        // display again.
        for(int i=0;i<getParentItemList().size();i++)
        {
            if(isCustom && CommonInfo.isDelayItem(((DaigramSTKItem) getParentItemList().get(i)).stkitem))
            {
                delayItem.putBoolean(((DaigramSTKItem) getParentItemList().get(i)).stkitem.code, true);
                ((DaigramSTKItem) getParentItemList().get(i)).stkitem.isDelayTagShown = false;
            }
        }
    }

    @Override
    public int getItemViewType(int flatPosition)
    {
        Object child = getItem(flatPosition);

        // Parents arrive wrapped in ParentWrapper; any other non-null object is a child, type 1.
        if (child instanceof ParentWrapper)
        {
            if(isAdEnable)
            {
                // Example with ads on and an itemList of size 6: parent wrapper at position 0
                // gives 3, at position 5 gives 2, and at positions 1 to 4 gives 0.
                if(flatPosition == 0)
                {
                    return 3;
                }
                else if(flatPosition == itemList.size() - 1)
                {
                    return 2;
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                if(flatPosition == itemList.size() - 1)
                {
                    return 2;
                }
                else
                {
                    return 0;
                }
            }
        } else if (child == null)
        {
            throw new IllegalStateException("Null object added");
        } else
        {
            return 1;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions, so an id follows its position rather than its stock.
        return position;
    }

    public void setAdEnable(boolean adEnable)
    {
        // Takes effect at the next view-type query or bind; it is not applied to rows already on
        // screen.
        isAdEnable = adEnable;
    }

    public void setAdRequest(AdRequest adRequest)
    {
        this.adRequest = adRequest;
    }

    public void setGid(String gid)
    {
        this.gid = gid;
    }
}
