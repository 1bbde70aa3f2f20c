/*
 * Holds one channel entry as a serializable value object with public fields plus matching getters
 * and setters. OtherAdapter reads name for display and id when joining ids, and selected records
 * which of the two grids the entry belongs to.
 */
package com.drateto.widget.gridview;

import java.io.Serializable;

/**
 * 频道(欄位)項目：id、名稱、排序與是否為使用者選取(1 選取、0 未選)
 */
public class ChannelItem implements Serializable {

    public int id;
    public String name;
    /**
     * Only written and read through the constructor and its accessors here; toString leaves it
     * out.
     */
    public int orderId;
    /**
     * 1 = 使用者頻道, 0 = 其他頻道
     */
    public int selected;

    public ChannelItem() {
    }

    /**
     * Sets all four fields directly with no checks, so a null name is kept as given.
     */
    public ChannelItem(int id, String name, int orderId, int selected) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // orderId is not printed, so two items that differ only in order print the same.
        return "ChannelItem [id=" + id + ", name=" + name + ", selected=" + selected + "]";
    }
}
