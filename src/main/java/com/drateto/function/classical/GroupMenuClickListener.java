/*
 * Opens a dialog of the owner's custom stock groups and switches the owner's list to the group the
 * user picks. For trade-3099 accounts the labels are the custom items plus one entry from the
 * BACK_LIST_TITLE message. Otherwise they are the custom items, or names decoded from
 * eachGroupName when group-name editing is on. Picking that extra entry queries myStockList. Any
 * other pick sets gid from the dialog position and saves it. It then renames the title, turns off
 * pull-down on every page and reloads through setDefaultData(1). All state read and written lives
 * in the owner's fields.
 */
package com.drateto.function.classical;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drateto.function.FinanceListManagerV2;
import com.drateto.function.R;
import com.drateto.function.kernal.MainActivity;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.network.NetworkManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.utility.DialogUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class GroupMenuClickListener implements View.OnClickListener {

    /**
     * The owner holds the group data and list state, and titleView and menuView are the header
     * views this listener updates after a pick.
     */
    final FinanceListManagerViewPager owner;
    final TextView titleView;
    final View menuView;

    GroupMenuClickListener(FinanceListManagerViewPager owner, TextView titleView, View menuView) {
        this.owner = owner;
        this.titleView = titleView;
        this.menuView = menuView;
    }

    @Override
    public void onClick(View v) {

        final String[] items;
        String temp = TradeImpl.accInfo.getMessage("BACK_LIST_TITLE");

        if (TradeImpl.account != null && TradeImpl.account.isTrade3099()) {
            // The extra entry goes last, so its position is one past the custom items.
            items = new String[owner.customItems.length + 1];
            for (int x = 0; x < owner.customItems.length; x++) {
                items[x] = owner.customItems[x];
            }
            items[items.length - 1] = temp;
        }
        else {
            owner.dialogName = new String[owner.customItems.length];
            if(CustomStockUtilityV3.isEditMtkGroupName(owner.getActivity())){
                // Only the first five names are read. Each is the text after the first colon,
                // URL-decoded as UTF-8, so "name3:My%20List" shows as "My List". Any failure falls
                // back to the matching custom item.
                for (int i = 0; i < 5; i++){
                    try {
                        int index = owner.eachGroupName[i].indexOf(":");
                        owner.dialogName[i] = URLDecoder.decode(
                                (owner.eachGroupName[i]).substring(index + 1, (owner.eachGroupName[i]).length()), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        owner.dialogName[i] = owner.customItems[i];
                    } catch (Exception e){
                        e.printStackTrace();
                        owner.dialogName[i] = owner.customItems[i];
                    }
                }
                items = owner.dialogName;
            }
            else {
                items = owner.customItems;
            }
        }

        // Activities that implement ITradeCloud are asked to refresh their sync-button state
        // before the dialog appears.
        if (owner.getActivity() instanceof ITradeCloud) {
            ((ITradeCloud) owner.getActivity()).doExtraAction(null, ICloudSyncListener.ActionType.SyncButtonState, null);
        }

        owner.alertDialog = DialogUtility.showCustomListAlertDialog(owner.getActivity(),
                owner.getMessageProperties(owner.getActivity()).getProperty("CUSTOMER_GROUP_MENU",
                        ""), items, true, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long arg3) {

                        // Every pick stops the current market updates first, whichever branch
                        // follows.
                        owner.deregisterMarketProduct();
                        NetworkManager.getInstance().removeObserver(owner.marketObserver);
                        // The extra entry is matched by its label text, and the check uses
                        // myStockList rather than the account test used to build the labels.
                        if(owner.myStockList != null && owner.myStockList.isTrade3099() && items[pos].equals(temp)){
                            owner.myStockList.getLastQueryStockParams();
                            owner.myStockList.getStockAccount();
                            if(owner.alertDialog.isShowing()){
                                owner.alertDialog.dismiss();
                            }
                        }else {
                            owner.myStocks = null;
                            owner.isMyStockList = false;
                            owner.canPush = false;
                            // The dialog position indexes mGidArray directly, so the labels must
                            // stay in the same order as mGidArray.
                            owner.gid = owner.mGidArray[pos];
                            // The chosen group id is saved under a key built from the product and
                            // unique ids.
                            DBUtility.saveData(owner.getActivity(), "GID_" + CommonInfo.prodID + "_"
                                    + CommonInfo.uniqueID, owner.gid);

                            if (CustomStockUtilityV3.isEditMtkGroupName(owner.getActivity())) {
                                for (int i = 0; i < owner.eachGroupName.length; i++) {
                                    // Only the entry containing "name" + gid + ":" supplies the
                                    // display name.
                                    if ((owner.eachGroupName[i].indexOf("name" + owner.gid +
                                            ":")) != -1) {
                                        int index = owner.eachGroupName[i].indexOf(":");
                                        // The plain group name is set first, so it remains if
                                        // decoding throws.
                                        owner.shareName = owner.mCustomGroupName.getString(owner.gid);
                                        try {
                                            owner.shareName = URLDecoder.decode(
                                                    (owner.eachGroupName[i]).substring(index + 1, (owner.eachGroupName[i]).length()), "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                owner.shareName = owner.mCustomGroupName.getString(owner.gid);
                            }

                            titleView.setText(owner.shareName);
                            menuView.setVisibility(View.VISIBLE);

                            // Pull-down is turned off on every page's list.
                            owner.isPullDownEnabled = false;
                            int size = owner.pageViews.size();
                            for (int i = 0; i < size; i++) {
                                ((FinanceListExpanableListView) owner.pageViews.get(i).findViewById(R.id.expanablelistview))
                                        .setPullDownEnable(owner.isPullDownEnabled);
                            }
                            owner.setDefaultData(1);
                        }
                    }
                }, FinanceListManagerV2.showSyncBTN);
        ((MainActivity) owner.getActivity()).SyncBTN_Event(owner.alertDialog,
                FinanceListManagerV2.customSyncBtn);
        // The cast before this line needs the owner's activity to be a MainActivity, and the
        // dialog is passed to it before being shown.
        owner.alertDialog.show();
    }
}
