/*
 * Contract shared by the list, grid and diagram finance views that FinanceManager swaps between.
 * It covers view creation, data loading, refresh, lifecycle hooks, alert and stock updates, and
 * the flags that select which kind of list is shown.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

public interface FinanceImpl
{
    String GID_MYSTOCK  = "MyStock";

    boolean changeGroup(int gid);

    void createView(ViewGroup viewGroup);

    void initData(Activity activity,Bundle bundle);

    void querySmallDiagram(ArrayList<STKItem> arrayList);

    void setTitleStatus(String s);

    View getView();

    void initViewAfterData();

    void setGid(String gid,String[] gidList);

    void ImplonCreateView();

    void refreshView(boolean repaint);

    void switchDelay(boolean flag);

    void setPullheaderclose();

    void ImplonResume();

    void ImplonStop();

    void exit();

    void setAlertData(Bundle bundle);

    void updateAlertItem(Bundle bundle);

    void updateStockItem(int index,STKItem stkItem, boolean delay_Source);

    void clearAnimationFlag();

    void saveData(Bundle bundle);

    boolean onKeyDown(int keyCode,KeyEvent event);

    /**
     * FinanceManager reads this flag and isMyStockList through its current implementation, and
     * forwards setCustomList, setMyStockList and setExtraGroupList to it.
     */
    boolean isCustomList();

    boolean isMyStockList();

    void setCustomList(boolean customList);

    void setMyStockList(boolean myStockList);

    void setSpecialMode(boolean specialMode);

    void setIsCustom(boolean isCustom);

    /**
     * Receives events built from FinanceEventImpl keys and action codes.
     */
    void setFinanceEvent(FinanceEventImpl financeEvent);

    void setExtraGroupList(boolean extraGroupList);

    void setOriginalPositionList(String[] positionList);

    void set_position(int position);

    boolean isOddFinanceList();

    void setOddFinanceList(boolean oddFinanceList);

    int get_position();

    void setStockData(ArrayList<STKItem> arrayList);

    void clearDiagramData();
}
