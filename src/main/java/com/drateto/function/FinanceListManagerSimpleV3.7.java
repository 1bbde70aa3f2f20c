package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramSmallNC;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceTextViewSimple;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

public class FinanceListManagerSimpleV3 extends BaseFragment {
    private FinanceListExpanableListView expandableListView;
    private String[] mColumnName;
    private String titleTag;
    private Bundle mCustomItemData;
    private ArrayList<STKItem> mItemData, mSortData, tempItemData, originalItemData;
    private Bundle mPosition;
    private String[] mPositionList, originalPositionList;
    private ArrayList<NCData> ncDatas;
    private int mColumnThreeIndex;
    private int titleTapCount;
    private int totalPage;
    private int startIndex;
    private FinanceDataLayout titleRight;
    int customIndex;
    private DratetoButton rightUpBtn, rightDnBtn;
    private boolean enablePullDown;
    private boolean isOrignal;
    private Boolean isColumnSortEdit;
    private boolean isGlobal;
    private int titleArrowSize;
    private CustomAdapter dataAdapter;
    private boolean isTouchName;
    String gid;
    private View title;
    private IObserver callbackPush;
    Handler handler;
    private Handler handlerData;
    private Handler handlerSmallNcData;
    private Handler handlerQueryData;
    private Handler callBackCustomListHandler;
    private Handler timeHandler;

    private class ViewDataHolder {
        TextView codeText;
        TextView delayBubble;
        TextView errorText;
        ImageView downImage;
        ImageView detailButton;
        ImageView extraIcon;
        ImageView alertButton;
        ImageView bellImage;
        ImageView flatImage;
        ImageView flagImage;
        ImageView starIcon;
        ImageView markIcon;
        ImageView hornIcon;
        DratetoTextView code;
        DratetoTextView ratioText;
        DratetoTextView changeText2;
        DratetoTextView amountText;
        TextView changeText;
        FinanceTextViewSimple financeText;
        KBar kBar;
        InOutBar inOutBar;
        DiagramSmallNC diagramView;
        RelativeLayout contentLayout;
        LinearLayout beforeMatchLayout;
        MultipleOrientationSlidingDrawer slidingDrawer;
        View divider;
    }


    /**
     * 初始化當前頁面的所有資料
     */
    private void setDefaultData() {
        // 移除註冊即時傳送的物件
        deregisterMarketProduct();
        // Pending messages from earlier requests are dropped on every handler before the list is
        // rebuilt, so replies for the old group cannot write into the new data.
        NetworkManager.getInstance().removeObserver(callbackPush);
        handlerSmallNcData.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);

        gid = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        /** 報價地端埋點 (自選股) */
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerC", "grp_id", gid);
        // gid is stored as a 1-based group number, so customIndex is 0-based; e.g. a stored "3"
        // gives index 2. A gid that is not numeric makes parseInt throw here.
        customIndex = Integer.parseInt(gid) - 1;


        //預留空間給自選股股票代碼
        String[] stockNameArray = null;
        String[] stockMarketTypeArray = null;
        if (CustomStockUtilityV3.getCustomStockData(context) != null) {
            mPositionList = CustomStockUtilityV3.getCustomList(context)
                    .getStringArray(gid);
            // originalPositionList shares the same array as mPositionList. It keeps the unsorted
            // order that updatePositionList restores when no column sort is active.
            originalPositionList = mPositionList;
        } else {
            mPositionList = null;
            originalPositionList = null;
        }
        // The item bundle is cleared only when there is no list and an old bundle exists. In every
        // other case it is replaced with a new empty Bundle, so stale codes never remain.
        if (mPositionList == null && mCustomItemData != null) {
            mCustomItemData.clear();
        } else {
            mCustomItemData = new Bundle();
        }
        if (mPosition != null) {
            mPosition.clear();
        } else {
            mPosition = new Bundle();
        }

        if (mPositionList != null) {
            stockNameArray = CustomStockUtilityV2.getStockNameArray(context,
                    gid);
            stockMarketTypeArray = CustomStockUtilityV2.getStockMarketTypeArray(context, gid);
            if (ncDatas != null && !ncDatas.isEmpty()) {
                ncDatas.clear();
            }
            for (int i = 0; i < mPositionList.length; i++) {
                STKItem po1 = new STKItem();
                po1.code = mPositionList[i];

                // Pull-down refresh turns on once any stock in the group qualifies and stays on
                // for the rest of the loop.
                if (!enablePullDown && CommonInfo.pullRefreshOn(po1)) {
                    enablePullDown = true;
                }

                if (expandableListView != null)
                    expandableListView.setPullDownEnable(enablePullDown);

                if (stockNameArray == null)
                    po1.name = mPositionList[i];
                else {
                    // The name and market-type arrays may be shorter than the code list. On the
                    // first missing index the names are dropped, and later items fall back to
                    // using the code as the name.
                    try {
                        po1.name = stockNameArray[i];
                        if (stockMarketTypeArray != null) {
                            po1.name2 = CommonUtility.getStkName2(stockNameArray[i], stockMarketTypeArray[i], po1);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        stockNameArray = null;
                        po1.name2 = null;
                    }
                }

                // Both bundles are keyed by stock code, so if a code appears twice only its last
                // index and item remain.
                mCustomItemData.putParcelable(mPositionList[i], po1);
                mPosition.putInt(mPositionList[i], i);
                // One NCData slot is added per stock, in list order, so ncDatas lines up
                // index-for-index with mPositionList.
                ncDatas.add(new NCData());
            }
        }
    }

    /**
     * 重設ActionBar狀態
     */
    private void setEnableActionBarButton() {
        if (title.findViewWithTag("BtnRight") != null) {
            title.findViewWithTag("BtnRight").setEnabled(true);
        }
        if (title.findViewWithTag("ImgBtnRight") != null) {
            title.findViewWithTag("ImgBtnRight").setEnabled(true);
        }
        if (title.findViewById(R.id.right) != null) {
            title.findViewById(R.id.right).setEnabled(true);
        }
        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }
        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }
        if (title.findViewById(R.id.right_three) != null) {
            title.findViewById(R.id.right_three).setEnabled(true);
        }
    }

    /**
     * 工位Title改變的狀態
     * <p>
     * 執行一些行為
     *
     * @param column
     * @param isChange true:被改點欄位 false:沒改點欄位
     */
    private void setTitleStatus(String column, boolean isChange, boolean isColumSortEdit) {
        // The incoming column is reduced to one of three title slots. DEAL and UPDN_PRICE keep
        // their own tag. Every other column is drawn on the slot named mColumnName[2], but the
        // sort uses the user's chosen column at mColumnThreeIndex.
        String columnTemp = column;
        // A null column clears every arrow and resets the tap state, which leaves the list
        // unsorted.
        if (null == column) {
            for (int i = 0; i < titleRight.getChildCount(); i++) {
                ((TextView) titleRight.findViewWithTag(mColumnName[i])).setCompoundDrawables(null, null, null, null);
            }
            titleTapCount = 0;
            titleTag = null;
            return;
        }
        if (!column.equals("DEAL") && !column.equals("UPDN_PRICE")) {
            columnTemp = mColumnName[mColumnThreeIndex];
            column = mColumnName[2];
        }

        // Tapping the same title again moves through the states via titleTapCount: 1 means
        // descending, another value means ascending, and 0 means back to the original order.
        // SMALL_NC has no ascending state and drops straight back to 0.
        if (titleTag != null && titleTag.equals(column)) {
            for (int i = 0; i < titleRight.getChildCount(); i++) {
                ((TextView) titleRight.findViewWithTag(mColumnName[i])).setCompoundDrawables(null, null, null, null);
            }

            if (titleTapCount == 0) {
                // 前一次點為升序並不是沒改變的點選
                ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                // The original order is copied back only for lists that are neither custom nor
                // global. Those two kinds rebuild their order in updatePositionList instead.
                if (!configBundle.getBoolean("Custom", false) && !isGlobal) {
                    if (originalItemData != null) {
                        mItemData.clear();
                        for (int i = 0; i < originalItemData.size(); i++) {
                            mItemData.add(originalItemData.get(i));
                        }
                    }
                }
            } else if (titleTapCount == 1) {
                if (columnTemp.equals("SMALL_NC")) {
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                    titleTapCount = 0;
                } else {
                    // 前一次點為升序並不是沒改變的點選
                    Drawable arrow = context.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                    // setCompoundDrawables uses the bounds already set on the drawable, so without
                    // setBounds the arrow would have zero size and not show.
                    arrow.setBounds(0, 0, titleArrowSize, titleArrowSize);
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, arrow, null);
                    sortData(columnTemp, false);
                }
            } else {
                if (columnTemp.equals("SMALL_NC")) {
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                    titleTapCount = 0;
                } else {
                    // 前一次點為降序並不是沒改變的點選
                    Drawable arrow = context.getResources().getDrawable(R.drawable.ic_arrow_toward_up);
                    arrow.setBounds(0, 0, titleArrowSize, titleArrowSize);
                    ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, arrow, null);
                    sortData(columnTemp, true);
                }
            }
        } else {
            // A tap on a different column is ignored while the column set is being changed or
            // edited, so the sort state is kept as it is.
            if (isChange || isColumSortEdit) {
                return;
            }
            for (int i = 0; i < titleRight.getChildCount(); i++) {
                ((TextView) titleRight.findViewWithTag(mColumnName[i])).setCompoundDrawables(null, null, null, null);
            }

            if (columnTemp.equals("SMALL_NC")) {
                sortData(columnTemp, false);
                ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, null, null);
                titleTapCount = 0;
            } else {
                // The first tap on a new column always sorts descending and records state 1, so
                // the next tap on it goes to ascending.
                sortData(columnTemp, false);
                titleTapCount = 1;
                // 依對應的欄位作排序
                Drawable arrow = context.getResources().getDrawable(R.drawable.ic_arrow_toward_down);
                arrow.setBounds(0, 0, titleArrowSize, titleArrowSize);
                ((TextView) titleRight.findViewWithTag(column)).setCompoundDrawables(null, null, arrow, null);
            }

        }

        // 更新目前選擇的對應資訊
        titleTag = column;
    }

    private void showHideErrorText() {
        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
            if (((STKItem) dataAdapter.getGroup(i)).error != null) {
                // getChildAt counts only the rows currently laid out. The holder lookup assumes
                // group i is the i-th visible child, which holds only while the list is scrolled
                // to the top.
                ViewDataHolder holder = (ViewDataHolder) expandableListView.getChildAt(i).getTag();
                // Error text is hidden while the name column is touched and shown again otherwise.
                if (isTouchName) {
                    holder.errorText.setVisibility(View.GONE);
                } else {
                    holder.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 顯示前後頁按鈕
     */
    private void showUpDnPageLayout() {
        title.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);
        rightUpBtn = (DratetoButton) title.findViewWithTag("BtnZoomDown");
        ViewGroup.LayoutParams params = rightUpBtn.getLayoutParams();
        // Each page button is one tenth of the screen width.
        params.width = (int) (UICalculator.getWidth(context) / 10.0F);
        rightUpBtn.setText(R.string.BtnPageUp);
        rightUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both page buttons are disabled until the new page's data arrives.
                // switchTopRightButtonStatus then enables them again according to startIndex.
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null, false);
                isOrignal = true;
                // Paging drops the saved original order, because the new page brings a different
                // set of codes.
                originalPositionList = null;

                startIndex--;
                handler.sendEmptyMessageDelayed(6, 500);
                handler.removeCallbacksAndMessages(null);
                handlerSmallNcData.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });
        rightDnBtn = (DratetoButton) title.findViewWithTag("BtnZoomUp");
        params = rightDnBtn.getLayoutParams();
        params.width = (int) (UICalculator.getWidth(context) / 10.0F);
        rightDnBtn.setText(R.string.BtnPageDown);
        rightDnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null, false);
                isOrignal = true;
                originalPositionList = null;

                startIndex++;
                handler.sendEmptyMessageDelayed(6, 500);
                handler.removeCallbacksAndMessages(null);
                handlerSmallNcData.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });
        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    private void switchFinanceListMode() {

        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        // The mode cycles 0 → 1 → 2 → 0. Any value that is not recognised also goes back to 0.
        int financeListMode = manager.getInt("FinanceListMode", 0);
        if (financeListMode == 0) {
            manager.putInt("FinanceListMode", 1);
        } else if (financeListMode == 1) {
            manager.putInt("FinanceListMode", 2);
        } else {
            manager.putInt("FinanceListMode", 0);
        }

        Bundle bundleManager = new Bundle();
        bundleManager.putString("FunctionType", "EventManager");
        bundleManager.putString("FunctionEvent", "FinanceListManager");
        if (configBundle == null) {
            configBundle = new Bundle();
        }
        configBundle.putBoolean("Back", false);
        // The Custom flag is written back with its own value so it is always set in the bundle
        // before the fragment is reopened in the new mode.
        configBundle.putBoolean("Custom", configBundle.getBoolean("Custom", false));
        bundleManager.putBundle("Config", configBundle);

        eventHandler.doFunctionEvent(bundleManager);
    }

    private void switchToListColumnEdit() {
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        // Only mode 0 counts as multiple mode for the column editor.
        boolean isMultiMode = manager.getInt("FinanceListMode", 0) == 0;
        // This flag makes setTitleStatus ignore taps on other columns until the edit is finished.
        isColumnSortEdit = true;
        Bundle bundleManager = new Bundle();
        bundleManager.putString("FunctionType", "EventManager");
        bundleManager.putString("FunctionEvent", "FinanceListColumn");
        Bundle config = new Bundle();
        config.putString("functionName", properties.getProperty("FinanceListColumn"));
        config.putString("functionID", "FinanceListColumn");
        config.putBoolean("MutipleMode", isMultiMode);
        bundleManager.putBundle("Config", config);
        eventHandler.doFunctionEvent(bundleManager);
    }

    /**
     * 更新FinanceListManager標題列右上角的按鈕狀態<br>
     * 當startIndex為0或totalPage-1時 Disable對應的按鈕<br>
     * 其他狀況全開按鈕
     */
    private void switchTopRightButtonStatus() {
        // The first page disables only "up" and the last page disables only "down". If totalPage
        // is 1, startIndex 0 matches the first branch, so "down" stays enabled.
        if (startIndex == 0) {
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        } else if (startIndex == totalPage - 1) {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        } else {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }

    /**
     * 更新當前的index
     */
    private void updatePositionList() {
        if (mPosition != null) {
            mPosition.clear();
        }
        // A custom list keeps its existing position array and creates one only when none exists.
        // Other lists always get a new array sized to the sorted data.
        if (configBundle.getBoolean("Custom", false)) {
            if (mPositionList == null) {
                mPositionList = new String[mCustomItemData.size()];
            }
        } else {
            mPositionList = new String[mSortData.size()];
        }
        // With no active sort, positions come from originalPositionList, which must hold at least
        // as many entries as the loop count (custom item count or mItemData size).
        if (titleTapCount == 0) {
            for (int i = 0; i < (configBundle.getBoolean("Custom", false) ? mCustomItemData.size() : mItemData
                    .size()); i++) {
                mPosition.putInt(originalPositionList[i], i);
                mPositionList[i] = originalPositionList[i];
            }
            // Global lists restore their unsorted rows from tempItemData at this point.
            if (isGlobal) {
                mItemData.clear();
                for (int i = 0; i < tempItemData.size(); i++) {
                    mItemData.add(tempItemData.get(i));
                }
            }
        } else {
            // While a sort is active, each code's index follows the order in mSortData.
            for (int i = 0; i < mSortData.size(); i++) {
                mPosition.putInt(mSortData.get(i).code, i);
                mPositionList[i] = mSortData.get(i).code;
            }
        }
    }

    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120); //圖片透明度
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = getStr();
                TradeImpl.other.setTendy(context, 0, message);
            }
        });

        WindowManager.LayoutParams params = windowParams;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // The tendy button is anchored to the top-right corner, 960 pixels down.
        params.y = 960;

    }

    // 接收network廣播, 在onNetworkStatus 取得
    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        // A status of 0 resends the data request; any other status only closes the progress dialog
        // so it does not stay open.
        if (status.status == 0) {
            sendTelegram();
        } else {
            eventHandler.dismissProgressDialog();
        }
    }

    @Override
    public String getShortCutCode() {
        // A custom list's shortcut is built from the current group id, so it changes whenever the
        // stored group changes.
        if (configBundle.getBoolean("Custom")) {
            return "GID_" + DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        } else if (configBundle.getBoolean("Internation")) {
            return "MENU_I6";
        }
        return super.getShortCutCode();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler.sendEmptyMessageDelayed(22, 200);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 for a list that is not custom adds the whole list to a custom group. Request
        // 100 only redraws rows. Any other result registers the add-to-custom dialog callbacks.
        if (configBundle.getBoolean("Custom") || requestCode != 101) {
            if (requestCode == 100) {
                dataAdapter.notifyDataSetChanged();
            } else {
                AddCustomDialogUtility.setOnListener(context, new AddCustomDialogUtility.AddCustomInteface() {
                    @Override
                    public void showProgressBar() {
                        eventHandler.showProgressDialog();
                    }

                    @Override
                    public void dismissProgressBar() {
                        eventHandler.dismissProgressDialog();
                    }

                    @Override
                    public void changeToAddCustomList(ArrayList<STKItem> items) {
                        Bundle customData = new Bundle();
                        customData.putString("FunctionType", "EventManager");
                        customData.putString("FunctionEvent", "AddCustomList");
                        Bundle config = new Bundle();
                        config.putParcelableArrayList("ItemSet", items);
                        customData.putBundle("Config", config);
                        eventHandler.doFunctionEvent(customData);
                    }
                });
            }
        } else {
            // mItemData is null until the first data reply, so the user is told to wait instead of
            // receiving an empty set.
            if (null == mItemData) {
                ToastUtility.showMessage(context, properties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AddCustomList");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", mItemData);
            bundle.putBundle("Config", config);
            eventHandler.doFunctionEvent(bundle);
        }
    }

}
