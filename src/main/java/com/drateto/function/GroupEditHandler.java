/*
 * Applies the results of saving stocks into custom groups, which arrive as Android messages.
 * handleMessage reads a String[] from msg.obj: index 0 is shown in the toast, index 1 is saved
 * together with the GSN string from the message bundle, and index 2 is the group ID. Codes 101 and
 * 102 both save the item and rebuild the widget's name cache. Code 101 also updates the group's
 * count label, shows a toast and starts a cloud sync whose result it ignores. Code 102 instead
 * refreshes the screen through reloadScreen, either at once or after the cloud sync finishes.
 */
package com.drateto.function;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.utility.DBUtility;

import java.util.ArrayList;

class GroupEditHandler extends Handler
{
    final FinanceListManagerSimpleV3 simpleManager;
    GroupEditHandler(FinanceListManagerSimpleV3 manager)
    {
        this.simpleManager = manager;
    }

    /**
     * Does nothing unless the arguments hold Custom=true. Otherwise it clears column 2 of every
     * matketStocks row to "NO" and asks the manager's handler to redraw with message 15. It then
     * saves the stock list and, when groupId is the group shown at customIndex, rewrites that
     * group's label.
     */
    final void reloadScreen(String groupId)
    {
        if (this.simpleManager.arguments.getBoolean("Custom", false))
        {
            int groupMaxCounts = CustomStockUtilityV2.getGroupMaxCounts(groupId);
            if (this.simpleManager.matketStocks != null)
                for (int j = 0; j < this.simpleManager.matketStocks.length; j++)
                {
                    this.simpleManager.matketStocks[j][2] = "NO";
                }
            this.simpleManager.handler.sendEmptyMessage(15);
            CustomStockUtilityV2.saveCustomerListStockInfo(this.simpleManager.activity, this.simpleManager.gid, this.simpleManager.stkItemArray.list);
            if (this.simpleManager.arguments.getBoolean("Custom", false)
                    && groupId.equals(this.simpleManager.mGidArray[this.simpleManager.customIndex]))
            {
                // The label reads "name(size/max)"; for example, a group named Tech with 12 items
                // and a maximum of 50 shows "Tech(12/50)". The size is looked up through the ALL
                // gid list at customIndex.
                ArrayList gidList = CustomStockUtilityV2.getGidArray(this.simpleManager.activity, EnumSet.CustomListType.ALL);
                ((TextView)this.simpleManager.layout_2.findViewWithTag("Custom" + this.simpleManager.customIndex)).setText(this.simpleManager.mCustomGroupName.getString(this.simpleManager.mGidArray[this.simpleManager.customIndex]) + "(" + String.valueOf(CustomStockUtilityV3.getCustomListSize((String)gidList.get(this.simpleManager.customIndex))) + "/" + groupMaxCounts + ")");
            }
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // The cast and the limit lookup run before the switch, so every message, even one with an
        // unknown code that falls to default, needs a String[] of at least three entries in obj.
        String[] stockInfo = (String[])msg.obj;
        int what = msg.what;
        // i is the group's item limit; only case 101 uses it.
        int i = CustomStockUtilityV2.getGroupMaxCounts(stockInfo[2]);
        switch (what)
        {
            default:
                return;

            case 101:
                CustomStockUtilityV3.updateAndSaveData(this.simpleManager.activity, msg.getData().getString("GSN"), stockInfo[1], null);
                Utility.updateToPhoneDatabase(this.simpleManager.activity, msg.getData().getString("GSN"), stockInfo[1]);
                //更新組別畫面
                this.simpleManager.groupCountTV[(-1 + Integer.valueOf(stockInfo[2]).intValue())].setText(String.valueOf(CustomStockUtilityV3.getCustomListSize(stockInfo[2])));
                Toast.makeText(this.simpleManager.activity, String.format(this.simpleManager.messageProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE"), new Object[] { stockInfo[0], CustomStockUtilityV2.getCustomListName(this.simpleManager.activity, stockInfo[2]) }), Toast.LENGTH_SHORT).show();
                // Group IDs are 1-based numbers, so ID "3" maps to groupCountTV[2]. When the
                // group's size equals its limit, the count's frame switches to the phone_alarm_d
                // background.
                if (CustomStockUtilityV3.getCustomListSize(stockInfo[2]) == i)
                    ((FrameLayout)this.simpleManager.groupCountTV[(-1 + Integer.valueOf(stockInfo[2]).intValue())].getParent()).setBackgroundResource(R.drawable.phone_alarm_d);
                if (CommonInfo.hasAppWidget == true)
                {
                    // With an app widget present, the cached name list under
                    // LIST_STK_NAME_<prodID>_<uniqueID> is deleted and then rebuilt from gid.
                    DBUtility.deleteData(this.simpleManager.activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    CustomStockUtilityV2.saveCustomerListStockName(this.simpleManager.activity, this.simpleManager.gid);
                }
                CustomStockUtilityV2.saveCustomerListStockInfo(this.simpleManager.activity, this.simpleManager.gid, this.simpleManager.stkItemArray.list);
                // The cloud edit sync is started but its outcome is ignored, and this case never
                // calls reloadScreen.
                if ((this.simpleManager.activity instanceof ITradeCloud))
                {
                    ((ITradeCloud)this.simpleManager.activity).doExtraAction(stockInfo[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener()
                    {
                        @Override
                        public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean actionSuccess)
                        {
                            //do nothing
                        }
                    });
                }

                return;
            case 102:
                CustomStockUtilityV3.updateAndSaveData(this.simpleManager.activity, msg.getData().getString("GSN"), stockInfo[1], null);
                Utility.updateToPhoneDatabase(this.simpleManager.activity, msg.getData().getString("GSN"), stockInfo[1]);
                if (CommonInfo.hasAppWidget == true)
                {
                    DBUtility.deleteData(this.simpleManager.activity, "LIST_STK_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    CustomStockUtilityV2.saveCustomerListStockName(this.simpleManager.activity, this.simpleManager.gid);

                }
                // The group ID is copied to a final local so the anonymous sync callback can
                // capture it.
                final String s = stockInfo[2];
                // flag stays true, and the screen reloads at once, when the activity is not an
                // ITradeCloud or when doExtraAction returns false.
                boolean flag= true;

                // 雲端同步完成後才重新整理畫面；未交給雲端處理時立即重新整理
                if ((this.simpleManager.activity instanceof ITradeCloud))
                    flag = !((ITradeCloud)this.simpleManager.activity).doExtraAction(stockInfo[2], ICloudSyncListener.ActionType.Edit, new ICloudSyncListener()
                    {
                        @Override
                        public void onSyncComplete(ICloudSyncListener.ActionType actionType, boolean actionSuccess)
                        {
                            // reloadScreen touches views, so it is posted to the UI thread instead
                            // of running on the callback's thread.
                            simpleManager.activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    reloadScreen(s);
                                }
                            });
                        }
                    });
                if (flag)
                    reloadScreen(s);
        }
    }
}
