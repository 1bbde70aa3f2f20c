/*
 * Turns one STKItem into a parent row for the expandable RecyclerView library, with alert Bundles
 * as its children and a SmallNCData series for its small chart. Rows start collapsed.
 * updateSmallNCV2 merges an incremental update into the stored series.
 */
package com.drateto.function.view;

import android.os.Bundle;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;

import java.util.ArrayList;
import java.util.List;

public class DaigramSTKItem implements ParentListItem {
    private List<Bundle> alerts = new ArrayList<>();
    public STKItem stkitem;
    private SmallNCData smallNCData;
    /**
     * Copied from the item at construction; null when the item is null, and not refreshed if
     * stkitem is later replaced.
     */
    private String stock_code;


    public String getStock_code() {
        return stock_code;
    }


    public DaigramSTKItem(STKItem item ,List<Bundle> alerts){

        stkitem = item;
        this.alerts = alerts;
        if(item != null)
            stock_code = item.code;

    }

    @Override
    public List<?> getChildItemList() {
        return alerts;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public void setchildItemList(List<Bundle> list){
        alerts = list;

    }

    public SmallNCData getSmallNCV2(){
        return smallNCData;
    }

    public void setSmallNCV2(SmallNCData item){
        smallNCData = item;
    }

    /**
     * setSmallNCV2 must have stored a series first. Max and min only widen, while center, hi and
     * low are replaced. Points are appended only when their idx exceeds the last stored idx; for
     * example, if the stored series ends at 10, an update with idx 9, 10, 11, 12 appends 11 and 12
     * with their closes. An empty stored series takes every point.
     */
    public void updateSmallNCV2(SmallNCData item){
        if (item.maxPrice > smallNCData.maxPrice)
            smallNCData.maxPrice = item.maxPrice;
        if (item.minPrice < smallNCData.minPrice) {
            smallNCData.minPrice = item.minPrice;
        }
        smallNCData.centerPrice = item.centerPrice;
        smallNCData.hi = item.hi;
        smallNCData.low = item.low;
        if (item.idx != null && item.close != null) {
            if (smallNCData.idx.size() > 0 && smallNCData.close.size() > 0) {
                int size = item.idx.size();
                for (int i = 0; i < size; i++) {
                    if(item.idx.get(i) > smallNCData.idx.get(smallNCData.idx.size() -1 )) {
                        smallNCData.idx.add(item.idx.get(i));
                        smallNCData.close.add(item.close.get(i));
                    }
                }
            } else {
                smallNCData.idx.addAll(item.idx);
                smallNCData.close.addAll(item.close);
            }
        }
    }
}
