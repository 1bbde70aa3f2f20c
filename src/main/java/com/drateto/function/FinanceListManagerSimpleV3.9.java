package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.CommonAddCustomInterface;
import com.drateto.function.object.CommonMenuInterface;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.view.BaseCommonAddCustomView;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows a list of stocks in one of three modes taken from config: "Custom" for custom groups,
 * "Hot" for hot sub-tabs, or otherwise international tabs. Sorting, title clicks and custom-stock
 * deletion all branch on these flags.
 */
public class FinanceListManagerSimpleV3 extends BaseFragment {
    private int COLUMN_TITLE_TEXT_COLOR;

    private boolean canPush;
    private FinanceListExpanableListView expandableListView;
    private String[] menuNames;
    private String[] functionIDs;
    private int tabIndex;
    private ArrayList<STKItem> mItemData;
    View layout_2;
    private View title;
    Bundle mCustomGroupName;
    private Bundle mPosition;
    private Bundle mCustomItemData;
    String[] mGidArray;
    private ArrayList<STKItem> mSortData;
    private String[] mPositionList;
    private String[] originalPositionList;
    /**
     * be used to show custom group's name
     */
    private LinearLayout scrollViewLinearlayout;
    String gid;
    /**
     * index of current custom group
     */
    int customIndex;

    private Bundle smallNC_stkitem;

    private String fullGstks;

    private SoundPlayV3 mSoundPlay;

    private String marketType;

    private DratetoDialog alertDialog;
    private String[] eachGroupName;
    private String tabID;

    private boolean enablePullDown;//为了点击 Custom 后不可下拉的，在切换自选分组标题时，设置回 false

    private void setTitleStatus(String titleTag,boolean isBuyOrSell){
        setTitleStatus(titleTag,isBuyOrSell,false);
    }

    @Override
    public boolean isNeedChangeAddStockPage() {
        return true;
    }

    /**
     * compare
     *
     * @param dataA first value, 0 when not numeric
     * @param dataB second value, 0 when not numeric
     * @param isAscending true for ascending order
     * @param marketType  1: divide dataA by 1000, 2: divide dataB by 1000, 3: divide both
     * @return comparison result
     */
    private int compareDouble(String dataA, String dataB, boolean isAscending, int marketType) {
        // Unparsable input, such as "--" or null, counts as 0.0, so such rows sort together with
        // real zero values. The outer catch makes any other failure compare as equal.
        int flag = 0;
        try {
            Double a = 0.0;
            try {
                a = Double.parseDouble(dataA);
            } catch (Exception e) {
            }
            Double b = 0.0;
            try {
                b = Double.parseDouble(dataB);
            } catch (Exception e) {
            }
            // Mode 1 scales only the first value, mode 2 only the second and mode 3 both. For
            // example, with mode 1, "5000" against "4" compares 5.0 with 4.0.
            if (marketType == 1) a = a / 1000;
            if (marketType == 2) b = b / 1000;
            if (marketType == 3) {
                a = a / 1000;
                b = b / 1000;
            }

            if (isAscending) {
                flag = a.compareTo(b);
            } else {
                flag = b.compareTo(a);
            }
        } catch (Exception e) {
            flag = 0;
        }
        return flag;
    }

    /**
     * sort data for sort status
     */
    public void sortData(final String keyword, final boolean ascending) {
        // The list is reused between sorts. Clearing it first keeps rows from a previous sort from
        // being added twice.
        if (mSortData == null) {
            mSortData = new ArrayList<STKItem>();
        } else {
            mSortData.clear();
        }

        // In Custom mode, rows come from mCustomItemData keyed by mPositionList in list order.
        // Because of this, mPositionList must have at least as many entries as the bundle has
        // keys.
        if(this.config.getBoolean("Custom",false)){
            for(int i = 0; i < mCustomItemData.size(); i++){
                STKItem stkitem = mCustomItemData.getParcelable(mPositionList[i]);
                this.mSortData.add(stkitem);
            }
        }else{
            for (int i = 0; i < mItemData.size(); i++) {
                this.mSortData.add(mItemData.get(i));
            }
        }

        // Every keyword except DATE compares numerically through compareDouble, so any text that
        // cannot be parsed sorts as zero.
        Collections.sort(this.mSortData, new Comparator<STKItem>() {

            @Override
            public int compare(STKItem arg0, STKItem arg1) {
                // The two-argument and three-argument compareDouble calls used here are different
                // overloads from the four-argument one above, which takes a market scaling mode.
                if (keyword.equals("DEAL")) {  //For deal
                    return compareDouble(arg0.deal, arg1.deal, ascending);
                } else if (keyword.equals("UPDN_PRICE")) {  //For updnPrice
                    String upDnPriceA = "--";
                    // The sign comes from upDnFlag. "*" and "+" keep the value, while "/" and "-"
                    // make it negative. For example, flag "-" with price "1.5" gives "-1.5". Any
                    // other flag gives "--", which compares as 0.
                    if (arg0.upDnPrice != null && !arg0.upDnPrice.equals("--")) {
                        if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
                            upDnPriceA = arg0.upDnPrice;
                        } else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
                            upDnPriceA = "-" + arg0.upDnPrice;
                        } else {
                            upDnPriceA = "--";
                        }
                    } else {
                        // If upDnPrice is null or "--", it becomes "--" and compares as 0. Unlike
                        // side A, side B keeps the raw unsigned price when the flag is
                        // unrecognised.
                        upDnPriceA = arg0.upDnPrice != null ? arg0.upDnPrice : "--";
                    }
                    String upDnPriceB = "--";
                    if (arg1.upDnPrice != null && !arg1.upDnPrice.equals("--")) {
                        if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
                            upDnPriceB = arg1.upDnPrice;
                        } else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
                            upDnPriceB = "-" + arg1.upDnPrice;
                        }
                    } else {
                        upDnPriceB = arg1.upDnPrice != null ? arg1.upDnPrice : "--";
                    }
                    return compareDouble(upDnPriceA, upDnPriceB, ascending);
                } else if (keyword.equals("RANGE")) {
                    String rangeA = "--";
                    // Any "%" suffix is removed before parsing. For example, "2.35%" becomes
                    // "2.35", which then gets the sign from upDnFlag. Here range and upDnFlag must
                    // be non-null, or the comparison throws.
                    if (arg0.range.indexOf("%") > -1) {
                        rangeA = arg0.range.substring(0, arg0.range.indexOf("%"));
                    } else {
                        rangeA = arg0.range;
                    }
                    if (rangeA != null && !rangeA.equals("--")) {
                        if (arg0.upDnFlag.equals("*") || arg0.upDnFlag.equals("+")) {
                            rangeA = rangeA;
                        } else if (arg0.upDnFlag.equals("/") || arg0.upDnFlag.equals("-")) {
                            rangeA = "-" + rangeA;
                        }
                    } else {
                        rangeA = rangeA != null ? rangeA : "--";
                    }
                    String rangeB = "--";
                    if (arg1.range.indexOf("%") > -1) {
                        rangeB = arg1.range.substring(0, arg1.range.indexOf("%"));
                    } else {
                        rangeB = arg1.range;
                    }
                    if (rangeB != null && !rangeB.equals("--")) {
                        if (arg1.upDnFlag.equals("*") || arg1.upDnFlag.equals("+")) {
                            rangeB = rangeB;
                        } else if (arg1.upDnFlag.equals("/") || arg1.upDnFlag.equals("-")) {
                            rangeB = "-" + rangeB;
                        }
                    } else {
                        rangeB = rangeB != null ? rangeB : "--";
                    }
                    return compareDouble(rangeA, rangeB, ascending);
                } else if (keyword.equals("BUY")) {     //For buy
                    return compareDouble(arg0.buy, arg1.buy, ascending);
                } else if (keyword.equals("SELL")) {    //For sell
                    return compareDouble(arg0.sell, arg1.sell, ascending);
                } else if (keyword.equals("STARTDAY")) {
                    // Rows whose market type is "06" are divided by 1000 before comparing. The
                    // mode is 1 when only arg0 is "06", 2 when only arg1 is, and 3 when both are,
                    // so mixed markets are compared on one scale.
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(arg0.startDay, arg1.startDay, ascending, marketType);
                } else if (keyword.equals("VOLUME")) {
                    // For rows of type "ZZ", the buy field is used in place of volume.
                    String volumeA = arg0.type != null && arg0.type.equals("ZZ") ? arg0.buy : arg0.volume;
                    String volumeB = arg1.type != null && arg1.type.equals("ZZ") ? arg1.buy : arg1.volume;
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(volumeA, volumeB, ascending, marketType);
                } else if (keyword.equals("CB_VOLUME")) {
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(arg0.cBVolume, arg1.cBVolume, ascending, marketType);
                } else if (keyword.equals("CS_VOLUME")) {
                    int marketType = 0;
                    if (arg0.marketType.equals("06")) {
                        marketType = 1;
                    }
                    if (arg1.marketType.equals("06")) {
                        marketType = 2;
                    }
                    if (arg0.marketType.equals("06") && arg1.marketType.equals("06")) {
                        marketType = 3;
                    }
                    return compareDouble(arg0.cSVolume, arg1.cSVolume, ascending, marketType);
                } else if (keyword.equals("HI")) {       //For hi
                    return compareDouble(arg0.hi, arg1.hi, ascending);
                } else if (keyword.equals("LOW")) {     //For low
                    return compareDouble(arg0.low, arg1.low, ascending);
                } else if (keyword.equals("OPEN")) {    //For open
                    return compareDouble(arg0.open, arg1.open, ascending);
                } else if (keyword.equals("FLAP")) {
                    String flapA = "--";
                    if (arg0.flap.indexOf("%") > -1) {
                        flapA = arg0.flap.substring(0, arg0.flap.indexOf("%"));
                    } else {
                        flapA = arg0.flap;
                    }
                    String flapB = "--";
                    if (arg1.flap.indexOf("%") > -1) {
                        flapB = arg1.flap.substring(0, arg1.flap.indexOf("%"));
                    } else {
                        flapB = arg1.flap;
                    }
                    return compareDouble(flapA, flapB, ascending);
                } else if (keyword.equals("YCLOSE")) {     //For yClose
                    return compareDouble(arg0.yClose, arg1.yClose, ascending);
                } else if (keyword.equals("DATE")) {     //For Date
                    // Dates are compared as strings, so their order is lexicographic and not
                    // numeric.
                    if (ascending) {
                        return arg0.date.compareTo(arg1.date);
                    } else {
                        return arg1.date.compareTo(arg0.date);
                    }
                } else if (keyword.equals("SMALL_NC")) {
                    // SMALL_NC leaves every pair equal. Collections.sort is stable, so the
                    // existing order is kept.
                    return 0;
                } else {
                    // An unknown keyword returns a constant negative value for every pair. This
                    // breaks the comparator contract, so the resulting order is unspecified.
                    return -79979;
                }
            }
        });

        // Outside Custom mode the sorted result is copied back into mItemData. In Custom mode the
        // result stays only in mSortData.
        if(!config.getBoolean("Custom",false)){
            mItemData.clear();
            for (int i = 0; i < mSortData.size(); i++) {
                mItemData.add(mSortData.get(i));
            }
        }
    }

    public boolean onTitleClick(int tag) {
        // The cached small-NC items belong to the previous selection, so any tab or group switch
        // clears them first.
        if (smallNC_stkitem != null) smallNC_stkitem.clear();
        if (config.getBoolean("Custom", false)) {
            customIndex = tag;
            canPush = false;
            // The chosen group's gid is stored in the DB under a key built from product and unique
            // id.
            gid = mGidArray[customIndex];//為了讓下面的方法取到正確的點出 Custom 的 gid
            DBUtility.saveData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);
            ((TextView) title.findViewById(R.id.text)).setText(mCustomGroupName.getString(gid));

            SharePreferenceManager p = new SharePreferenceManager(activity);
            p.loadPreference();
            // The saved scroll x of the title strip grows with the group name length, the tab
            // index minus one, and a width ratio. The first tab always saves 0.
            if (tag == 0) {
                p.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, 0);
            } else {
                p.putInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, (int) (mCustomGroupName.getString(gid).length() * (tag - 1) * UICalculator.getRatioWidth(activity, 14)));
            }
            //Key(群的GID)+Value(gid设定list)
            this.originalPositionList = this.mPositionList = CustomStockUtilityV3.getCustomList(this.activity).getStringArray(gid);
            enablePullDown = false;
            expandableListView.setPullDownEnable(false);
            setDefaultData();
            queryCustomStock(true);
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            setTitleStatus(null, false);
        } else if(config.getBoolean("Hot", false)){
            tabID =config.getString("HotTab");
            Bundle config = new Bundle();
            Bundle stockInfo = new Bundle();
            config.putString("FunctionType", "EventManager");
            // hotSubCodes and hotSubNames are split from settings on every click. The tag indexes
            // both arrays, so the two lists must stay aligned and each must have more than tag
            // entries.
            this.hotSubCodes=settingProperties.getProperty("HOT_SUB_Code").split(",");
            this.hotSubNames=settingProperties.getProperty("HOT_SUB_Name").split(",");

            // The market type is built as "HT" + hot tab id + sub-code.
            stockInfo.putString("MarketType", "HT" + tabID + hotSubCodes[tag]);
            stockInfo.putString("FunctionName", hotSubNames[tag]);
            stockInfo.putString("HotTab", tabID);
            stockInfo.putBoolean("Hot", true);

            config.putString("FunctionEvent", "FinanceListManager");
            config.putBundle("Config", stockInfo);
            // Back is set after stockInfo is already placed in config. This still takes effect
            // because the same Bundle object is modified.
            stockInfo.putBoolean("Back",false);
            functionManager.doFunctionEvent(config);
        }
        else {

            tabIndex = tag;
            SharePreferenceManager p = new SharePreferenceManager(activity);
            p.loadPreference();
            // The chosen international tab is saved, then the matching tagged title turns
            // highlighted and its indicator becomes visible. All other tabs revert to the column
            // colour.
            p.putInt("INTERNATION_TAB_INDEX",tabIndex);
            for(int i=0;i<menuNames.length;i++){
                if(i==tabIndex){
                    ((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(0xFF01ABFB);
                    layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.VISIBLE);
                }else{
                    ((TextView)layout_2.findViewWithTag("tabindex1"+i)).setTextColor(COLUMN_TITLE_TEXT_COLOR);
                    layout_2.findViewWithTag("tabindex2"+i).setVisibility(View.INVISIBLE);
                }
            }
            functionManager.showProgressDialog();
            Bundle config = new Bundle();
            Bundle stockInfo = new Bundle();
            config.putString("FunctionType", "EventManager");
            stockInfo.putString("MarketType",functionIDs[tabIndex]);
            stockInfo.putString("FunctionName", menuNames[tabIndex]);
            stockInfo.putBoolean("Internation", true);
            stockInfo.putInt("tabIndex", tabIndex);

            // Function id "0502" additionally marks the request as Global.
            if (functionIDs[tabIndex].equals("0502")) {
                stockInfo.putBoolean("Global", true);
            }
            config.putString("FunctionEvent", "FinanceListManager");
            stockInfo.putBoolean("Back",false);
            config.putBundle("Config", stockInfo);
            functionManager.doFunctionEvent(config);
        }

        return true;
    }

    /** shows the common menu on a long click of a stock row **/
    class OnSTKLongClickListener implements View.OnLongClickListener {
        private int groupPosition;
        ImageView imageView;
        STKItem stkItem;
        private String gsn = "";

        public OnSTKLongClickListener(STKItem stkItem, ImageView imageView, int groupPosition) {
            this.stkItem = stkItem;
            this.imageView = imageView;
            this.groupPosition = groupPosition;
        }

        @Override
        public boolean onLongClick(View view) {
            // The setting value "N" turns off the long-click menu but still consumes the event.
            if (settingProperties.getProperty("ENABLE_LONGCLICK_SUBMENU", "").equals("N"))
                return true;

            DratetoPopwindow.getCommonMenu(activity, stkItem, functionManager, config);
            DratetoPopwindow.setCommonMenuListener(new CommonMenuInterface() {
                @Override
                public void onClickCallBack(String action, int gidIndex) {
                    // 刪除自選股的功能在這 ↓↓↓
                    if (action.equals("CUSTOM_DELETE")) {
                        // The group's code list is rebuilt without the deleted stock. Each
                        // remaining code is followed by a comma, including the last one.
                        String[] stockCode = CustomStockUtilityV3.getStockCodeArray(activity, gid);
                        StringBuilder stockCodes = new StringBuilder("");
                        for (String s : stockCode) {
                            if (!s.equals(stkItem.code)) {
                                stockCodes.append(s).append(",");
                            }
                        }

                        String gstks = CustomStockUtilityV3.editSTK(FinanceListManagerSimpleV3.this.activity, FinanceListManagerSimpleV3.this.gid, stockCodes.toString());
                        functionManager.showProgressDialog(); // 提前加载框
                        // 設定送出電文的時間
                        gsn = Utility.getPhoneDateTime(NetworkManager.getInstance().datatimeMargin);
                        StringBuilder groupName = new StringBuilder();
                        // When group names are editable, each name gets an "@" terminator before
                        // being merged into the full GSTKS string.
                        if (CustomStockUtilityV3.isEditMtkGroupName(activity)) {
                            eachGroupName = CustomStockUtilityV3.getCustomStockData(activity).getCustomGroupName(false).split("@");
                            for (String s : eachGroupName) {
                                groupName.append(s).append("@");
                            }
                        } else {
                            groupName.append("");
                        } // END IF 自訂群組啟動條件
                        fullGstks = Utility.getTrueGstks(activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !CommonInfo.isTrade, gstks, groupName.toString());

                        // A non-null full GSTKS from the trade side replaces both the locally
                        // built string and gstks.
                        String tradeFullGstks = TradeImpl.other.getFullGstks(fullGstks);
                        if (tradeFullGstks != null) {
                            fullGstks = tradeFullGstks;
                            gstks = tradeFullGstks;
                        }
                        PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().setGSTKS(activity, CommonInfo.prodID, gsn, fullGstks, CustomStockUtilityV3.getDelStock(activity, gid, stkItem.code)), outerInstance().new SetGSTKSCallback(gstks, gsn, stkItem));

                    } else {
                        Utility.CommonMenuAction(activity, gid, action, groupPosition, config, mPositionList,
                                mCustomItemData, mItemData,functionManager,stkItem,imageView);
                    } // END IF 刪除自選股的功能 ↑↑↑
                }
            });

            BaseCommonAddCustomView.setOnAddCustomListener(new CommonAddCustomInterface() {
                @Override
                public void onAddCustomFinished(String action, int result, STKItem stkitem, String donecount, String leftcount) {
                    if (config.getBoolean("Custom", false)) {
                        ((TextView) scrollViewLinearlayout.findViewWithTag("Custom" + result)).setText(mCustomGroupName.getString(mGidArray[result]) + "(" + donecount + "/" + leftcount + ")");
                    }
                }
            });
            return true;
        }

        final FinanceListManagerSimpleV3 outerInstance() {
            return FinanceListManagerSimpleV3.this;
        }
    }

    /** handles the result of the GSTKS telegram sent after deleting a custom stock **/
    public class SetGSTKSCallback implements ICallback {
        private String gstks;
        private String gsn;
        private STKItem item;

        public SetGSTKSCallback(String gstks, String gsn, STKItem item) {
            this.gstks = gstks;
            this.gsn = gsn;
            this.item = item;
        }

        @Override
        public void callback(TelegramData arg0) {
            if (arg0.peterCode == 0 && arg0.gatewayCode == 0) {
                if (config.getBoolean("Custom")) {
                    // The deleted item's slot is found through mPosition (code to index) and then
                    // mPositionList. Its sound is turned off before the list changes.
                    STKItem stkItem = mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)]);
                    stkItem.soundOn = false;
                    if(mSoundPlay!=null)
                        mSoundPlay.updateData(mPosition.getInt(item.code),stkItem);
                }

                if (smallNC_stkitem != null) {
                    smallNC_stkitem.remove(((STKItem) mCustomItemData.getParcelable(mPositionList[mPosition.getInt(item.code)])).code);
                }

                // Message 102 carries the item name, the new gstks and the gid, with gsn in its
                // data, to the list handler on the handler's thread.
                String[] results = {item.name, gstks, gid};
                Message msg = new Message();
                msg.what = 102;
                msg.obj = results;
                Bundle bundle = new Bundle();
                bundle.putString("GSN",gsn);
                msg.setData(bundle);
                callBackCustomListHandler.sendMessage(msg);
            }
        }

        @Override
        public void callbackTimeout() {
            // On timeout the progress dialog opened before sending is closed, and an alert is
            // shown instead.
            functionManager.dismissProgressDialog();
            DialogUtility.showSimpleAlertDialog(activity, serverProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
        }
    }

    String[] hotSubCodes;
    String[] hotSubNames;

    private Handler callBackCustomListHandler;

}
