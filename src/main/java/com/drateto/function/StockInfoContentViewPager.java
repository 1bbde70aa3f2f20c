/*
 * Shows one stock's detail pages as a menu of groups, each group a row of tabs backed by a
 * ViewPager of fragments. Loadmenu reads the group list and each group's codes, names and item ids
 * from settings chosen per stock. setTitleMenu picks the group holding functionID and copies its
 * row into Codes, Names and FunctionId. changeSpinnerItem then builds or updates the pager adapter
 * and rebinds the tabs and listeners from that row. Tab, page and popup events do not refresh
 * pages directly; they post messages to messageHandler, which finds the fragment at selectPos by
 * tag, hands it stkItem and calls its refreshData.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.nativeAfter.NativeBalanceSheetList;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell;
import com.drateto.function.nativeAfter.NativeBuyTreasuryStock;
import com.drateto.function.nativeAfter.NativeCashFlowList;
import com.drateto.function.nativeAfter.NativeDirectorsGetStock;
import com.drateto.function.nativeAfter.NativeDirectorsQuality;
import com.drateto.function.nativeAfter.NativeEveryYearDividend;
import com.drateto.function.nativeAfter.NativeHoldStockTrans;
import com.drateto.function.nativeAfter.NativeMonthlyIncomeStatement;
import com.drateto.function.nativeAfter.NativeOperatingCapacityList;
import com.drateto.function.nativeAfter.NativeProfitAblilityList;
import com.drateto.function.nativeAfter.NativeProfitLossList;
import com.drateto.function.nativeAfter.NativeProjectionMarketingPortfolio;
import com.drateto.function.nativeAfter.NativeReleateProduct;
import com.drateto.function.nativeAfter.NativeSolvencyList;
import com.drateto.function.nativeAfter.NativeSpNewChip;
import com.drateto.function.nativeAfter.NativeSpNewCompany;
import com.drateto.function.nativeAfter.NativeSpNewCorp;
import com.drateto.function.nativeAfter.NativeSpNewDeposit;
import com.drateto.function.nativeAfter.NativeSpNewLoan;
import com.drateto.function.nativeAfter.NativeSpNewMDealer;
import com.drateto.function.nativeAfter.NativeSpNewWCorp;
import com.drateto.function.nativeAfter.NativeSpNewWDealer;
import com.drateto.function.nativeAfter.NativeSpNewWPrice;
import com.drateto.function.nativeAfter.NativeStockADJornal;
import com.drateto.function.nativeAfter.NativeStockBaseData;
import com.drateto.function.nativeAfter.NativeStockJurisdictionDistribution;
import com.drateto.function.nativeAfter.NativeSupportPressure;
import com.drateto.function.nativeAfter.NativeTransInvestInfo;
import com.drateto.function.nativeAfter.NativeXDXRDRList;
import com.drateto.function.object.AppInfo;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTabLayout;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StockInfoContentViewPager extends BaseFragment {
    private RelativeLayout actionLayout;
    private View Back;
    private TextView centerbar;
    /**
     * Each instance keeps the popup created in its own onCreateView.
     */
    private ListPopupWindow mlistpopupwindow;
    /**
     * Index of the group shown in the center bar; it is the row index into dataCode, dataName and
     * functionCode and the position in tabMenuName and in the popup list.
     */
    private int centerbar_index = 0;
    /**
     * Page position inside the current group, used both as the pager item and as the tab index;
     * changeSpinnerItem resets it to 0 when it is not below Codes.size().
     */
    private int selectPos = 0;
    private int fontsize;
    private Drawable down, up;
    /**
     * Stock code, set from stkItem.code or from the stkID bundle key, and saved under stkID.
     */
    private String idCode = "";
    private String type = "";
    private popupAdapter popupAdapter;
    private boolean needShowBackView = false;
    private int groupPos = 0, indexPos = 0;
    /**
     * Kept so the next changeSpinnerItem call can find and remove it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private STKItem stkItem;
    //menu需要的內容
    private String functionItem;
    private String functionName;
    private String functionID;

    /**
     * Rows are groups and columns are pages; Loadmenu fills the three arrays by the same index, so
     * row i of each belongs to the group labelled tabMenuName[i].
     */
    private String[][] functionCode;
    private String[][] dataName;
    private String[][] dataCode;
    private String[] tabMenuName;


    private View layout_2;
    private ArrayList<View> views;
    /**
     * Names, Codes and FunctionId hold the current group's row, set by setTitleMenu;
     * changeSpinnerItem reads FunctionId at selectPos, so it must be at least as long as Codes.
     */
    private ArrayList<String> Names;
    private ArrayList<String> Codes;
    private ArrayList<String> FunctionId;
    private DratetoViewPager viewPager;
    private int nowItemPos;
    /**
     * Last state from onPageScrollStateChanged; 0 is ViewPager.SCROLL_STATE_IDLE, the only state
     * in which HANDLER_CHANGE_ITEM acts.
     */
    private int scrollState;
    /**
     * Set by onPageSelected and cleared by HANDLER_CHANGE_ITEM, so one page selection causes at
     * most one refresh even if several change messages arrive.
     */
    private boolean isPageChange;
    private TextView text_back;
    private TextView noSupport;

    private DratetoTabLayout tabs;
    private ViewPagerAdapter pagerAdapter;

    private TabLayout.Tab Tab;
    /**
     * True from refreshData until HANDLER_FIRST_SELECT_FIRST_ITEM runs; while it is true,
     * HANDLER_CHANGE_ITEM skips its fragment refresh and leaves the refresh to the delayed
     * first-select message.
     */
    private boolean isFrameRefreshData = false;

    /**
     * What codes for messageHandler; the two menu codes carry the new selectPos as an Integer in
     * msg.obj.
     */
    private final int MENU_SELECT_CHANGE = 0;
    private final int HANDLER_CHANGE_ITEM = 1;
    private final int HANDLER_FIRST_SELECT_FIRST_ITEM = 2;
    private final int MENU_CHANGE_SPINNER = 3;

    //取得MENU資料
    private void Loadmenu() {
        // The key gains a "_V3" suffix when financeInfoVersion is above 1 or CommonInfo.isRDX() is
        // true, so the list read becomes "DETAIL_MENU_V3_Code" instead of "DETAIL_MENU_Code".
        String key = "DETAIL_MENU";
        if (AppInfo.financeInfoVersion > 1 || CommonInfo.isRDX()) {
            getPropertyArray("LoginType");
            key = key + "_V3";
        }
        // Both lists go through loadSettingValuesName, so a per-stock or per-market setting
        // replaces the default list when one exists.
        String[] datahelperCode = getPropertyArray(loadSettingValuesName(stkItem, key + "_Code"));
        String[] datahelperName = getPropertyArray(loadSettingValuesName(stkItem, key + "_Name"));

        //調整上面一欄menu位置
        ArrayList<String> temp_dataCode = new ArrayList<String>(Arrays.asList(datahelperCode));
        // Moves the first entry to the end, so [A, B, C] becomes [B, C, A]; an empty code list
        // makes datahelperCode[0] throw ArrayIndexOutOfBoundsException.
        temp_dataCode.add(datahelperCode[0]);
        temp_dataCode.remove(0);
        datahelperCode = temp_dataCode.toArray(new String[temp_dataCode.size()]);
        temp_dataCode.clear();

        // The names are rotated the same way, so tabMenuName[i] still labels the group whose code
        // is datahelperCode[i]; this needs both lists to be the same length.
        ArrayList<String> temp_dataName = new ArrayList<String>(Arrays.asList(datahelperName));
        temp_dataName.add(datahelperName[0]);
        temp_dataName.remove(0);
        tabMenuName = new String[temp_dataName.size()];
        tabMenuName = temp_dataName.toArray(tabMenuName);

        dataName = new String[datahelperCode.length][];
        dataCode = new String[datahelperCode.length][];
        functionCode = new String[datahelperCode.length][];
        // For each group code G this reads G_Name, G_Code and G_Item, each again resolved per
        // stock, into row i of the three arrays.
        for (int i = 0; i < datahelperCode.length; i++) {
            dataName[i] = getPropertyArray(loadSettingValuesName(stkItem, datahelperCode[i] + "_Name"));
            dataCode[i] = getPropertyArray(loadSettingValuesName(stkItem, datahelperCode[i] + "_Code"));
            functionCode[i] = getPropertyArray(loadSettingValuesName(stkItem, datahelperCode[i] + "_Item"));
        }
    }

    private void changeSpinnerItem() {
        // The first call builds the adapter from whatever setTitleMenu last left in Codes and
        // Names. Later calls re-run setTitleMenu so the row follows functionID, then push the new
        // row into the existing adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), Codes, Names);
        } else {
            setTitleMenu();
            // A group with fewer pages than the old selectPos would index past the row, so the
            // selection falls back to the first page.
            if (selectPos >= Codes.size()) {
                selectPos = 0;
            }
            pagerAdapter.update(Codes, Names);
            // Copies the selected entry of the row into functionItem, functionName and functionID,
            // which onSaveInstanceState writes out.
            functionItem = FunctionId.get(selectPos);
            functionName = Names.get(selectPos);
            functionID = Codes.get(selectPos);
        }
        // selectPos is saved here and put back below, so the page set at the end is the one chosen
        // before the adapter and tabs were rebound.
        int item = selectPos;
        viewPager = layout_2.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabs = layout_2.findViewById(R.id.drateto_tabs);
        // Heights and text sizes are scaled from the screen width through
        // UICalculator.getRatioWidth.
        tabs.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 22);

        //tab移動
        tabs.setTabsFromPagerAdapter(pagerAdapter);
        tabs.setTabTextSize((int) UICalculator.getRatioWidth(ownerActivity, 13));
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setTabTextColors(-6050126, -15954993);

        selectPos = item;
        // The listener added by the previous call is removed first, so page events are handled
        // by a single listener.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager.addOnPageChangeListener
                (pageChangeListener = new ViewPager.OnPageChangeListener() {
                     @Override
                     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                     }

                     @Override
                     public void onPageScrollStateChanged(int state) {
                         // Each state change replaces any pending change message with one 10 ms
                         // later, so the refresh waits until the scroll state has settled.
                         scrollState = state;
                         messageHandler.removeMessages(HANDLER_CHANGE_ITEM);
                         messageHandler.sendEmptyMessageDelayed(HANDLER_CHANGE_ITEM, 10);
                     }

                     @Override
                     public void onPageSelected(int position) {
                         // Selecting a page posts the change message at once; it acts only if
                         // scrollState is already idle, otherwise the later change to idle
                         // triggers it.
                         isPageChange = true;
                         nowItemPos = position;
                         selectPos = position;
                         messageHandler.removeMessages(HANDLER_CHANGE_ITEM);
                         messageHandler.sendEmptyMessageDelayed(HANDLER_CHANGE_ITEM, 0);
                     }
                 }
                );
        // 設置監聽，當點選到某個選項卡時將ViewPager滑轉到對於選項卡
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Overrides the stock tab listener without calling super, so this method alone
                // moves the pager; Tab is kept so the handler can tell whether the tab strip
                // already matches selectPos.
                selectPos = tab.getPosition();
                Tab = tab;
                viewPager.setCurrentItem(selectPos);
                tabs.getTabAt(selectPos).select();//於點選後再將頁面與選項卡綁定
                tabs.refreshTab(selectPos);//重設Tab的字體(選取/未選取)
            }
        });
        // Shows the saved page and applies the selected and unselected tab styling to match it.
        viewPager.setCurrentItem(selectPos);
        tabs.refreshTab(selectPos);
    }

    /**
     * Every deferred pager action goes through this callback, so refreshes run in message order
     * after the calls that posted them, and all cases read or write selectPos.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CHANGE_ITEM:
                    //FRAME 切換動作
                    if (scrollState == 0 && isPageChange) {
                        isPageChange = false;
                        if (!isAdded()) return false;

                        // The fragment is found by the tag FragmentPagerAdapter gives each page it
                        // adds, so it is null until the pager has attached the page at selectPos.
                        BaseFragment currentFragment = pagerAdapter.getCurrentFragment(getChildFragmentManager(), selectPos);
                        if (currentFragment != null && !isFrameRefreshData) {
                            currentFragment.setSTKItem(stkItem);
                            currentFragment.refreshData();
                        }
                        // A swipe moves the page without touching Tab, so when Tab is null or
                        // points elsewhere the tab strip is moved to match the page.
                        if (Tab == null || Tab.getPosition() != selectPos) {
                            tabs.getTabAt(selectPos).select();
                            tabs.refreshTab(selectPos);
                        }
                        functionID = Codes.get(selectPos);
                    }
                    return true;
                // Posted 100 ms after each pager rebuild, giving the pager time to attach the
                // page; it refreshes that page even while isFrameRefreshData is set, then clears
                // the flag so later page changes refresh again.
                case HANDLER_FIRST_SELECT_FIRST_ITEM:
                    if (!isAdded()) return false;
                    BaseFragment currentFragment = pagerAdapter.getCurrentFragment(getChildFragmentManager(), selectPos);
                    if (currentFragment != null) {
                        currentFragment.setSTKItem(stkItem);
                        currentFragment.refreshData();
                    }
                    tabs.getTabAt(selectPos).select();
                    tabs.refreshTab(selectPos);
                    tabs.invalidate();
                    isFrameRefreshData = false;
                    return true;
                // Both menu messages set selectPos from msg.obj, rebuild the pager through
                // changeSpinnerItem, show that page and post the delayed first-select refresh;
                // they differ only in the sender, refreshData or the popup.
                case MENU_SELECT_CHANGE:
                    selectPos = (int) msg.obj;
                    changeSpinnerItem();
                    viewPager.setCurrentItem(selectPos);
                    messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
                    return true;
                case MENU_CHANGE_SPINNER:
                    //點選popup時使用
                    selectPos = (int) msg.obj;
                    changeSpinnerItem();
                    viewPager.setCurrentItem(selectPos);
                    messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
                    return true;
                default:
                    break;
            }
            return false;
        }
    });

    // 切頁至該選項menu
    private void changeTab(int pos) {
        // Records the code at pos as the current function and restyles the tabs for pos; pos must
        // be a valid index into Codes.
        functionID = Codes.get(pos);
        pagerAdapter.getCurrentFragment(getChildFragmentManager(), pos);
        tabs.refreshTab(pos);
    }


    /**
     * Maps a page code to a new fragment instance; each call creates a fresh one, and any code not
     * listed, null included, gets a NativeProfitAblilityList, the same page as "n19".
     */
    private BaseFragment getFragment(String functionID) {
        if ("n20".equals(functionID)) {
            return new NativeStockBaseData();
        } else if ("n04".equals(functionID)) {
            return new NativeProjectionMarketingPortfolio();
        } else if ("n01".equals(functionID)) {
            return new NativeSupportPressure();
        } else if ("n02".equals(functionID)) {
            return new NativeEveryYearDividend();
        } else if ("n03".equals(functionID)) {
            return new NativeXDXRDRList();
        }else if ("n25".equals(functionID)) {
            //相關產品
            return new NativeReleateProduct();
        } else if ("n05".equals(functionID)) {
            return new NativeTransInvestInfo();
        } else if ("n24".equals(functionID)) {
            return new NativeStockADJornal();
        } else if ("n15".equals(functionID)) {
            return new NativeMonthlyIncomeStatement();
        } else if ("n16".equals(functionID)) {
            return new NativeProfitLossList();
        } else if ("n17".equals(functionID)) {
            return new NativeBalanceSheetList();
        } else if ("n18".equals(functionID)) {
            //現金流量
            return new NativeCashFlowList();
        } else if ("n19".equals(functionID)) {
            //獲利能力
            return new NativeProfitAblilityList();
        } else if ("n22".equals(functionID)) {
            //償債能力
            return new NativeSolvencyList();
        } else if ("n23".equals(functionID)) {
            //營運能力
            return new NativeOperatingCapacityList();
        } else if ("n26".equals(functionID)) {
            //本週/隔日籌碼預估掛牌
            return new NativeSpNewChip();
        } else if ("n06".equals(functionID)) {
            //法人動向
            return new NativeSpNewCorp();
        } else if ("n07".equals(functionID)) {
            // 信用交易
            return new NativeSpNewLoan();
        } else if ("n13".equals(functionID)) {
            //券商買賣進出
            return new NativeBrokerageBuySell();
        } else if ("n08".equals(functionID)) {
            //自營商交易
            return new NativeSpNewMDealer();
        } else if ("n21".equals(functionID)) {
            // 存託憑證
            return new NativeSpNewDeposit();
        } else if ("n27".equals(functionID)) {
            //董監持股/籌碼
            return new NativeDirectorsGetStock();
        } else if ("n14".equals(functionID)) {
            //股權分散表
            return new NativeStockJurisdictionDistribution();
        } else if ("n09".equals(functionID)) {
            // 股權異動
            return new NativeHoldStockTrans();
        } else if ("n10".equals(functionID)) {
            //董監改選
            return new NativeDirectorsQuality();
        } else if ("n11".equals(functionID)) {
            //庫藏股
            return new NativeBuyTreasuryStock();
        } else if ("S2".equals(functionID)) {
            //權證價格搜尋
            return new NativeSpNewWPrice();
        } else if ("S5".equals(functionID)) {
            //權證發行券商
            return new NativeSpNewWCorp();
        } else if ("S8".equals(functionID)) {
            //權證發行公司
            return new NativeSpNewCompany();
        } else if ("S11".equals(functionID)) {
            //權證到期日
            return new NativeSpNewWDealer();
        } else
            return new NativeProfitAblilityList();
    }

    /**
     * Returns the first setting name that exists, trying the stock code, then market type plus
     * type, then type alone, then market type as prefix. For code X, marketType M, type T and name
     * N it tries X_N, MT_N, _T_N and M_N; if none exists, N comes back unchanged.
     */
    private String loadSettingValuesName(STKItem item, String name) {
        // dataName keeps the bare name because name is reassigned below.
        String dataName = name;
        if (hasSetting(item.code
                + "_" + name)) {
            name = item.code + "_" + dataName;
        } else if (hasSetting(item.marketType
                + item.type + "_" + name)) {
            name = item.marketType + item.type + "_" + dataName;
        } else if (hasSetting(""
                + "_" + item.type + "_" + name)) {
            name = "_" + item.type + "_" + dataName;
        } else if (hasSetting(item.marketType
                + "_" + name)) {
            name = item.marketType + "_" + dataName;

        }
        return name;
    }


    private void setTitleMenu() {
        // Scans every group for functionID; the break only leaves the inner loop, so if the code
        // appears in several groups the last match sets centerbar_index and selectPos. With no
        // match both keep their previous values.
        for (int i = 0; i < dataCode.length; i++) {
            for (int j = 0; j < dataCode[i].length; j++) {
                if (dataCode[i][j].equals(functionID)) {
                    centerbar_index = i;
                    selectPos = j;
                    break;
                }
            }
        }

        // Guards against an index left from a longer menu after Loadmenu has produced fewer
        // groups.
        centerbar_index = centerbar_index < dataCode.length ? centerbar_index : 0;

        // New ArrayLists are built so later changes to Codes, Names or FunctionId do not write
        // through to the dataCode, dataName or functionCode rows.
        Codes = new ArrayList<String>(Arrays.asList(dataCode[centerbar_index]));
        Names = new ArrayList<String>(Arrays.asList(dataName[centerbar_index]));
        FunctionId = new ArrayList<String>(Arrays.asList(functionCode[centerbar_index]));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1031 the result's NativeBackGroup and NativeBackIndex extras are kept
        // for back navigation. The current functionID is then added and the same intent is passed
        // to the parent fragment with result code 0; data must not be null here.
        if (requestCode == 1031) {
            // 返回主畫面
            needShowBackView = true;
            groupPos = data.getIntExtra("NativeBackGroup", 0);
            indexPos = data.getIntExtra("NativeBackIndex", 0);

            data.putExtra("functionID", functionID);
            if (this.getParentFragment() != null) {
                this.getParentFragment().onActivityResult(1031, 0, data);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the same keys that onSaveInstanceState writes; with no bundle the fields keep what
        // setBundle or setSTKItem put there.
        if (savedInstanceState != null) {
            stkItem = savedInstanceState.getParcelable("stkItem");
            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionID = savedInstanceState.getString("functionID");
            idCode = savedInstanceState.getString("stkID");

            if (savedInstanceState.getBoolean("needShowNativeBackView", false)) {
                needShowBackView = true;
                // The position is read from its own key saved in onSaveInstanceState.
                groupPos = savedInstanceState.getInt("nativeBackGroup", 0);
                indexPos = savedInstanceState.getInt("nativeBackIndex", 0);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.listenNetwork = true;
        // Clearing Tab makes the first change message reselect the tab strip, since a Tab from an
        // earlier view belongs to the old layout.
        Tab = null;
        super.onCreateView(inflater, container, savedInstanceState);

        fontsize = (int) UICalculator.getRatioWidth(ownerActivity, 14);

        layout_2 = inflater.inflate(R.layout.stockinfo_nativer_viewpager, container, false);

        actionLayout = layout_2.findViewById(R.id.action_layout);

        noSupport = layout_2.findViewById(R.id.function_no_support);
        noSupport.setText(messageProps.getProperty("FUNCTION_NOT_SUPPORT_2"));

        // The menu must be loaded and a group chosen before the center bar text below reads
        // tabMenuName[centerbar_index].
        Loadmenu();
        setTitleMenu();


        //ui
        actionLayout.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 28);
        Back = layout_2.findViewById(R.id.Btn_left);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back button and its label hand control to the parent fragment with
                // request code 1026 and no data; getParentFragment() must not be null.
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        text_back = layout_2.findViewById(R.id.Text_Back);
        text_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        text_back.setText(getMessageProperties(ownerActivity).getProperty("BACK"));
        text_back.setContentDescription("返回");
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().onActivityResult(1026, 0, null);
            }
        });

        centerbar = layout_2.findViewById(R.id.center_bar);
        //向下箭頭設定
        down = getResources().getDrawable(R.drawable.stockinfo_btn_open);
        // The arrows are sized to a square of 15 getRatioWidth units; the bounds are needed
        // because setCompoundDrawables draws a drawable with the bounds it already has.
        down.setBounds(0, 0, (int) UICalculator.getRatioWidth(ownerActivity, 15), (int) UICalculator.getRatioWidth(ownerActivity, 15));/// 设置边界
        up = getResources().getDrawable(R.drawable.stockinfo_btn_close);
        up.setBounds(0, 0, (int) UICalculator.getRatioWidth(ownerActivity, 15), (int) UICalculator.getRatioWidth(ownerActivity, 15));


        centerbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
        centerbar.setText(tabMenuName[centerbar_index]);
        centerbar.setCompoundDrawables(null, null, down, null);
        centerbar.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(ownerActivity, 5));
        centerbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created further down in this method, so it exists by the time a
                // click can arrive; opening it swaps in the up arrow, and onDismiss swaps the down
                // arrow back.
                mlistpopupwindow.show();
                centerbar.setCompoundDrawables(null, null, up, null);
            }
        });

        mlistpopupwindow = new ListPopupWindow(ownerActivity);
        // The popup is two thirds of the screen width; on a 1080-pixel-wide screen it is 720
        // pixels.
        mlistpopupwindow.setWidth(2 * (int) UICalculator.getWidth(ownerActivity) / 3);
        mlistpopupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mlistpopupwindow.setModal(true);

        mlistpopupwindow.setAnchorView(centerbar);
        // The offset moves the popup left by a third of the screen, which is half its own width,
        // and right by half the bar width plus the arrow size; on a 1080-pixel screen the left
        // shift is 360 pixels before those additions.
        mlistpopupwindow.setHorizontalOffset(centerbar.getWidth() / 2 + (int) UICalculator.getRatioWidth(ownerActivity, 15) - ((int) UICalculator.getWidth(ownerActivity) / 3));
        // The adapter holds the tabMenuName array given here; because Loadmenu builds a new array,
        // refreshData has to call setNames after it.
        popupAdapter = new popupAdapter(tabMenuName);
        mlistpopupwindow.setAdapter(popupAdapter);
        mlistpopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                centerbar.setCompoundDrawables(null, null, down, null);
            }
        });


        views = new ArrayList<View>();
        // Builds the pager for the chosen group, shows selectPos, then posts the delayed
        // first-select message that refreshes the visible page once it is attached.
        changeSpinnerItem();
        viewPager.setCurrentItem(selectPos);
        messageHandler.sendEmptyMessageDelayed(HANDLER_FIRST_SELECT_FIRST_ITEM, 100);
        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each time the view is torn down, the commonFourSeasonTimeIndex entry is removed after
        // loadPreference is called with the NativeAfterSP set name.
        SharePreferenceManager spm = new SharePreferenceManager(ownerActivity);
        spm.loadPreference("NativeAfterSP");
        spm.remove("commonFourSeasonTimeIndex");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the keys that onCreate reads; the back-navigation position uses nativeBackGroup
        // and nativeBackIndex, which differ in case from the NativeBackGroup and NativeBackIndex
        // extras read in onActivityResult.
        super.onSaveInstanceState(outState);
        outState.putParcelable("stkItem", stkItem);
        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionID);
        outState.putString("stkID", idCode);
        outState.putBoolean("needShowNativeBackView", needShowBackView);
        outState.putInt("nativeBackGroup", groupPos);
        outState.putInt("nativeBackIndex", indexPos);

    }


    @Override
    public void refreshData() {

        // Reloads the menu first so a changed stock or setting picks up its own groups; the views
        // and popup adapter must already exist from onCreateView.
        Loadmenu();

        // Utility.getV1NewCode lists the codes available for stkItem; the menu is shown only when
        // "StockInfoMenu" is among them, otherwise the center bar, pager and tabs are hidden and
        // the no-support text is shown.
        List<String> list = Arrays.asList(Utility.getV1NewCode(ownerActivity, stkItem));
        // 刷新時，取得n項code，有沒有包含StockInfoMenu
        if (list.contains("StockInfoMenu")) {
            // The pager is rebuilt here and again when MENU_SELECT_CHANGE runs; isFrameRefreshData
            // stops page changes in between from refreshing and leaves that to the delayed
            // first-select message.
            setTitleMenu();
            changeSpinnerItem();

            // 當有新的資訊時，重新更新選單的資料
            popupAdapter.setNames(tabMenuName);
            centerbar.setText(tabMenuName[centerbar_index]);
            centerbar.invalidate();

            // Makes the popup list redraw from the new names and highlight the new
            // centerbar_index.
            popupAdapter.notifyDataSetInvalidated();

            centerbar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
            noSupport.setVisibility(View.GONE);

            isFrameRefreshData = true;

            Message message = messageHandler.obtainMessage();
            message.what = MENU_SELECT_CHANGE;
            message.obj = selectPos;
            messageHandler.sendMessage(message);

        } else {
            // 資訊型態沒有包含，選單隱藏
            centerbar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            noSupport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the same keys as a saved state and keeps the whole bundle as configArgs; data must not
     * be null.
     */
    public void setBundle(Bundle data) {
        this.configArgs = data;
        stkItem = data.getParcelable("stkItem");
        functionItem = data.getString("functionItem");
        functionName = data.getString("functionName");
        functionID = data.getString("functionID");
        idCode = data.getString("stkID");
    }

    @Override
    public void setSTKItem(STKItem item) {
        stkItem = item;
        idCode = item.code;

    }


    /**
     * Lists the group names in the popup; the row at centerbar_index is drawn in the highlight
     * color, and a click on another row switches group.
     */
    private class popupAdapter extends BaseAdapter {
        String[] names;

        public popupAdapter(String[] name) {
            names = name;
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // Reuses convertView when one is given, but resets text, size, color and listener each
            // time, since a reused row may have shown another position.
            if (convertView == null) {
                v = ownerActivity.getLayoutInflater().inflate(R.layout.listpopup_item, parent, false);
            } else {
                v = convertView;
            }
            TextView txt = (TextView) v.findViewById(R.id.textview_item);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            txt.setText(names[position]);
            if (position == centerbar_index) {
                txt.setBackgroundColor(-15954994);
            } else {
                txt.setBackgroundColor(-13815242);
            }
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking the current group only closes the popup. Another group sets
                    // functionID to that group's first code and selectPos to 0, reloads the menu,
                    // lets setTitleMenu find that code again and posts MENU_CHANGE_SPINNER with
                    // page 0.
                    if (centerbar_index != position) {
                        if (position > dataCode.length) {
                            centerbar_index = 0;
                            functionID = dataCode[0][0];
                            centerbar.setText(tabMenuName[0]);
                        } else {
                            centerbar_index = position;
                            functionID = dataCode[position][0];
                            centerbar.setText(tabMenuName[position]);
                        }
                        selectPos = 0;

                        Loadmenu();
                        setTitleMenu();
                        Message message = messageHandler.obtainMessage();
                        message.what = MENU_CHANGE_SPINNER;
                        message.obj = 0;
                        messageHandler.sendMessage(message);
                    }
                    mlistpopupwindow.dismiss();
                }
            });
            return v;
        }


        /**
         * Replaces the backing array only; callers must notify the adapter afterwards.
         */
        public void setNames(String[] names) {
            this.names = names;
        }
    }


    /**
     * Holds one fragment per code of the current group; getItemPosition returns POSITION_NONE so
     * that after each notifyDataSetChanged every page is dropped and rebuilt from the current
     * fragment list.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragmentList;
        private ArrayList<String> tabName; // Tab名稱
        private ArrayList<String> mCodes;
        private FragmentManager fm;

        /**
         * Copies the given lists so later changes to the caller's lists do not reach the adapter;
         * update, by contrast, keeps the lists it is given.
         */
        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> codes, ArrayList<String> tabs) {
            super(fm);
            this.fm = fm;
            tabName = new ArrayList<String>();
            for (int i = 0; i < tabs.size(); i++) {
                String tab = tabs.get(i);
                tabName.add(tab);
            }
            mCodes = new ArrayList<String>();
            for (int i = 0; i < codes.size(); i++) {
                String code = codes.get(i);
                mCodes.add(code);
            }

            mFragmentList = new ArrayList<Fragment>();
            for (int i = 0, total = codes.size(); i < total; ++i) {
                BaseFragment fragment = getFragment(mCodes.get(i));

                // Every page gets the same argument set, and readers match keys and values
                // exactly, including the trailing space in "PAGE " and in "FRAME_DOWN ";
                // NativeGroupPos carries selectPos as it was at build time.
                Bundle arguments = new Bundle();
                arguments.putBoolean("Composite", true);
                arguments.putString("FRAME", "FRAME_DOWN ");
                arguments.putInt("PAGE ", i);
                arguments.putBoolean("IsFirst", true);
                arguments.putInt("NativeGroupPos", selectPos);

                if (needShowBackView && i == selectPos) {
                    int backGroup = selectPos;
                    int backIndex = indexPos;
                }

                fragment.setArguments(arguments);
                mFragmentList.add(fragment);
            }

            setFragments(mFragmentList);
        }

        /**
         * Removes the old fragments and runs that removal at once, before notifyDataSetChanged.
         * FragmentPagerAdapter reuses a fragment already in the manager under a page's tag instead
         * of calling getItem, so without this step the pager would keep showing the old pages.
         * commitAllowingStateLoss lets the removal run even after state has been saved.
         */
        private void setFragments(ArrayList<Fragment> fragments) {
            if (mFragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : mFragmentList) {
                    ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            mFragmentList = fragments;
            notifyDataSetChanged();
        }

        /**
         * Removes whichever pages are attached, found by tag for each code position; this commit
         * is not run immediately.
         */
        public void clear() {
            FragmentTransaction ft = fm.beginTransaction();
            int count = mCodes.size();
            for (int i = 0; i < count; ++i) {
                BaseFragment fragment = getCurrentFragment(fm, i);
                if (fragment != null) ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
        }

        @Override
        public int getCount() {
            return mCodes.size();
        }

        /**
         * The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<item id> pattern,
         * where the item id equals the position because getItemId is not overridden; the cast
         * needs every page to be a BaseFragment.
         */
        public BaseFragment getCurrentFragment(FragmentManager fm, int position) {
            return (BaseFragment) fm.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabName.get(position);
        }

        /**
         * Takes the lists by reference, builds fresh fragments for each code and swaps them in
         * through setFragments.
         */
        public void update(ArrayList<String> codes, ArrayList<String> tabs) {
            mCodes = codes;
            tabName = tabs;
            ArrayList<Fragment> fragments = new ArrayList<Fragment>();
            for (int i = 0, total = mCodes.size(); i < total; ++i) {
                BaseFragment fragment = getFragment(mCodes.get(i));

                Bundle arguments = new Bundle();
                arguments.putBoolean("Composite", true);
                arguments.putString("FRAME", "FRAME_DOWN ");
                arguments.putInt("PAGE ", i);
                arguments.putBoolean("IsFirst", true);
                arguments.putInt("NativeGroupPos", selectPos);
                if (needShowBackView && i == selectPos) {
                    int backGroup = selectPos;
                    int backIndex = indexPos;
                }
                fragment.setArguments(arguments);
                fragments.add(fragment);
            }
            setFragments(fragments);
        }
    }


}
