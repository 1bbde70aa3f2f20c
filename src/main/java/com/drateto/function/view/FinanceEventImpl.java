/*
 * Keys and action codes for a single-method callback through which list views report layout, taps,
 * alert actions, group changes, sorting and stock queries.
 */
package com.drateto.function.view;

import android.os.Bundle;

public interface FinanceEventImpl
{
    String KEY_ITEM_POSITION = "ItemPosition";
    String KEY_ALERT_POSITION = "AlertPosition";
    String KEY_TITLE_TAP_COUNT = "TitleTapCount";
    String KEY_TITLE_SORT_TAG = "TitleSortTag";
    String KEY_PAGE_POSITION = "PagePosition";
    String KEY_IS_ODD_FINANCE_LIST = "isOddFinanceList";

    int ACTION_LAYOUT_COMPLETE = 1;
    int ACTION_ITEM_CLICK = 2;
    int ACTION_ITEM_LONG_CLICK = 3;
    int ACTION_ALERT_CLICK = 4;
    int ACTION_DELETE_ALERT_CLICK = 5;
    int ACTION_GROUP_CHANGE = 6;
    int ACTION_SORT = 7;
    int ACTION_QUERY_STOCK = 8;

    /**
     * obj carries an extra object with the event, such as the icon view on a long click.
     */
    void doEvent(int eventID, Bundle bundle, Object obj);
}
