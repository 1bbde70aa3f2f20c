/*
 * Shows a tabbed, two-column grid of stock-picking strategy cells with one list per tab; the user
 * either toggles a cell's check state (add mode) or opens an edit page for it. Data comes in two
 * ways: a bundle of four lists through onActivityResult, or a query whose parsed result is posted
 * to the handler. Every UI refresh goes through that handler's message codes. The adapter, holder
 * and item decoration all read the shared fields datas, SelectIndex, isAddChooseStock,
 * alreadyChooseCount and matchCanNotClick. onCreate must size things before onCreateView builds
 * the views, and setTabAndContent must create the adapter before any handler message that touches
 * it runs.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartSettingObj;
import com.drateto.variable.object.WSGetItemData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 選股 - 標籤 fragment
 */

public class SmartIndexFlagFragment extends BaseFragment {
    private static String TAG = SmartIndexFlagFragment.class.getSimpleName();
    private static boolean DEBUG = false;
    /**
     * Pixel sizes derived from the screen in onCreate and onCreateView; contentHeight sets the
     * height of every grid cell, itemWidth bounds the wide title text, and margin drives all
     * item-decoration offsets.
     */
    private int horzontalBarHeight, statusHeight, listViewHeight,
                itemHeight, contentHeight, margin, mMargin,
                itemWidth, text_size_top, text_size_big, fontsize;
    /**
     * isAddChooseStock picks toggle mode over edit-navigation mode and changes the adapter's row
     * count; isOtherPageClick, read from the result bundle, lets HANDLER_SHOW_TAB_COUNT move the
     * selection to a tab holding checked cells.
     */
    private boolean isAddChooseStock = false,
                    isOtherPageClick = false;
    /**
     * Index i of tabArray, child i of tabsLayout and list i of the adapter data all refer to the
     * same tab.
     */
    private String[] tabArray, isCheckID;
    /**
     * Index of the visible tab; it is set from the clicked tab's tag and must stay below both the
     * number of data lists and the number of tab views.
     */
    private int SelectIndex = 0;
    private TextView tabType, tabChips, tabTech, tabFinance;
    private final int tab_bgcolor_n = 0xFF111416;
    private final int tab_bgcolor_P = 0xFF282D30;
    private final int tab_textcolor_n = 0xFF777E81;
    private final int tab_textcolor_P = 0xFFFFFFFF;
    /**
     * uniqueId of the cell that add mode draws in a locked style and ignores on click; it comes
     * from the result bundle.
     */
    private String matchCanNotClick = "";
    /**
     * Taken from the result bundle and reset to 0 on back and in refreshData. At 10 or more,
     * checking another cell shows the limit dialog; above 0, cells show the remaining-match
     * reminder.
     */
    private int alreadyChooseCount = 0;
    /**
     * Used only in the itemHeight formula as the number of rows sharing the list height.
     */
    private int itemCount = 5;
    private final int defaultFrameColor = 0xFF111416;
    private final int textDefaultColor = 0xFFA3AEB2;
    private final int textHaveChooseColor = 0xFF0C7FBC;
    private RecyclerView recyclerView;
    private RecycleAdapter recycleAdapter;
    private GridLayoutManager manager;
    private LinearLayout tabsLayout;
    private View actionBar;
    private DratetoActionBarButton actionBar_edit, actionBar_add, back;
    private DratetoTextView actionBar_title;
    /**
     * Outer list holds one list per tab (four when filled from the bundle); inner lists hold the
     * cells. The adapter keeps this same reference, so check flags written through the adapter
     * land here too.
     */
    private ArrayList<ArrayList<SmartFace>> datas;
    private View layout_2;

    /**
     * Message codes dispatched by the handler below; each names one kind of UI refresh.
     */
    private final int HANDLER_DATA_CHANGE = 0,
            HANDLER_ONLY_CLICKTAB_REFRESH = 1,
            HANDLER_REFRESH_CHECK_COUNT = 2,
            HANDLER_RESUME_TAB_COUNT = 3,
            HANDLER_SHOW_TAB_COUNT = 4;
    /**
     * A resultCode equal to this value makes onActivityResult start a new query.
     */
    private final int QUERY_CODE = 100;

    /**
     * Callback handler that performs every refresh; each known code returns true and any other
     * code falls through to false.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // Replaces the whole data set with the lists parsed from the query result, keeping
                // the checked flags of the current lists. A null payload leaves the current grid as is.
                case HANDLER_DATA_CHANGE:
                    // A null payload leaves the current grid as is; otherwise the fresh lists
                    // inherit checks by uniqueId before replacing datas.
                    if(msg.obj != null) {
                        ArrayList<ArrayList<SmartFace>> freshData = (ArrayList<ArrayList<SmartFace>>)msg.obj;
                        keepCheckFlags(datas, freshData);
                        datas = freshData;
                        recycleAdapter.setStockData(datas);
                        recycleAdapter.notifyDataSetChanged();
                    }
                    return true;

                // Clears every tab to its normal colors, then highlights tab SelectIndex.
                // Rebinding data makes getItemCount follow the new tab; during setup datas is
                // still null, so only the tab colors change.
                case HANDLER_ONLY_CLICKTAB_REFRESH:
                    reSetTab();
                    TextView buttonP = (TextView) tabsLayout.getChildAt(SelectIndex);
                    buttonP.setBackgroundColor(tab_bgcolor_P);
                    buttonP.setTextColor(tab_textcolor_P);
                    if(datas != null) {
                        recycleAdapter.setStockData(datas);
                        recycleAdapter.notifyDataSetChanged();
                    }
                    return true;

                // Sent after each toggle. It counts checked cells across all tabs and joins their
                // ids with a trailing comma; for example, checked ids 12 and 40 give "12,40," with
                // a count of 2. The result goes to the parent fragment with resultCode 1.
                case HANDLER_REFRESH_CHECK_COUNT:
                    /** intent */
                    Intent mIntent2 = new Intent();
                    int count2 = 0;
                    StringBuilder mstring2 = new StringBuilder();
                    Bundle mbundle2 = new Bundle();
                    if (recycleAdapter.data != null) {

                        for(int i = 0; i< recycleAdapter.data.size(); i++) {
                            for (SmartFace smartItem : recycleAdapter.data.get(i)) {
                                if (smartItem.isCheck == 1) {
                                    count2 += 1;
                                    mstring2.append(smartItem.uniqueId).append(",");
                                }
                            }
                        }
                        mbundle2.putString("isCheckID_Flag", mstring2.toString());
                        mbundle2.putInt("isCheckCount_Flag", count2);
                        mIntent2.putExtra("indexFlagCount",mbundle2);
                        getParentFragment().onActivityResult(1, 1, mIntent2);

                        /** tag item count */
                        for(int i=0;i<recycleAdapter.data.size();i++) {
                            int conditionCount = 0;
                            for (int j = 0; j < recycleAdapter.data.get(i).size(); j++) {
                                if (recycleAdapter.data.get(i).get(j).isCheck == 1) {
                                    conditionCount += 1;
                                }
                            }
                            if (conditionCount != 0) {
                                ((TextView) tabsLayout.getChildAt(i)).setText(tabArray[i] + "(" + conditionCount + ")");
                            } else {
                                ((TextView) tabsLayout.getChildAt(i)).setText(tabArray[i]);
                            }
                        }
                    }
                    return true;

                // Sent on every resume. It builds the same id string and count as the toggle
                // report but passes resultCode 0. It relabels only the selected tab, and does
                // nothing while the adapter has no data.
                case HANDLER_RESUME_TAB_COUNT:
                    /** resume */
                    /** intent */
                    Intent resumeIntent = new Intent();
                    int resumeCheckCount = 0;
                    StringBuilder resumeCheckid = new StringBuilder();
                    Bundle resumeBundle = new Bundle();
                    if (recycleAdapter.data != null) {
                        /** isCheck String */
                        for(int i=0;i<recycleAdapter.data.size();i++){
                            for (SmartFace smartItem : recycleAdapter.data.get(i)) {
                                if (smartItem.isCheck == 1) {
                                    resumeCheckCount += 1;
                                    resumeCheckid.append(smartItem.uniqueId).append(",");
                                }
                            }
                        }
                        resumeBundle.putString("isCheckID_Flag", resumeCheckid.toString());
                        resumeBundle.putInt("isCheckCount_Flag", resumeCheckCount);
                        resumeIntent.putExtra("indexFlagCount", resumeBundle);
                        getParentFragment().onActivityResult(1, 0, resumeIntent);

                        /** tag item count */
                        int conditionCount = 0;
                        for (int j = 0; j < recycleAdapter.data.get(SelectIndex).size(); j++) {
                            if (recycleAdapter.data.get(SelectIndex).get(j).isCheck == 1) {
                                conditionCount += 1;
                            }
                        }
                        if (conditionCount != 0) {
                            ((TextView) tabsLayout.getChildAt(SelectIndex)).setText(tabArray[SelectIndex] + "(" + conditionCount + ")");
                        } else {
                            ((TextView) tabsLayout.getChildAt(SelectIndex)).setText(tabArray[SelectIndex]);
                        }
                    }
                    return true;

                // Sent after a bundle load. It rebinds the data, relabels every tab with its
                // checked count, then highlights SelectIndex.
                case HANDLER_SHOW_TAB_COUNT:
                    if (datas != null) {
                        recycleAdapter.setStockData(datas);
                        recycleAdapter.notifyDataSetChanged();
                        /** initial tab item count */
                        for(int i=0;i<recycleAdapter.data.size();i++) {
                            int conditionCount = 0;
                            for (int j = 0; j < recycleAdapter.data.get(i).size(); j++) {
                                if (recycleAdapter.data.get(i).get(j).isCheck == 1) {
                                    conditionCount += 1;
                                    // Because later tabs overwrite earlier ones, checks in tabs 0
                                    // and 2 leave SelectIndex at 2.
                                    if(isOtherPageClick)
                                        SelectIndex = i;
                                }
                            }
                            if (conditionCount != 0) {
                                ((TextView) tabsLayout.getChildAt(i)).setText(tabArray[i] + "(" + conditionCount + ")");
                            } else {
                                ((TextView) tabsLayout.getChildAt(i)).setText(tabArray[i]);
                            }
                        }
                        reSetTab();
                        TextView buttonClick = (TextView) tabsLayout.getChildAt(SelectIndex);
                        buttonClick.setBackgroundColor(tab_bgcolor_P);
                        buttonClick.setTextColor(tab_textcolor_P);
                    }

                    return true;
            }
            return false;
        }
    });

    /**
     * A non-null intent reloads all four tab lists from its "CheckIDBundle" extra; a null intent
     * only resets alreadyChooseCount. The QUERY_CODE test runs after either branch, so one result
     * can both load lists and start a query.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null) {
            Bundle bundleFlag = data.getBundleExtra("CheckIDBundle");
            // Clearing in place keeps the list object the adapter already holds, so the adapter
            // sees the new lists as soon as they are added.
            if(datas != null)
                datas.clear();
            else
                datas = new ArrayList<>();
            isOtherPageClick = bundleFlag.getBoolean("isOtherPageClick", false);
            matchCanNotClick = bundleFlag.getString("matchCanNotClick", "");
            alreadyChooseCount = bundleFlag.getInt("alreadyChooseCount", 0);
            ArrayList<SmartFace> flagCheckList_type = bundleFlag.getParcelableArrayList("ChangeData_type");
            flagCheckList_type = SmartInfo.sortTheStrategy(flagCheckList_type);
            ArrayList<SmartFace> flagCheckList_chips = bundleFlag.getParcelableArrayList("ChangeData_chips");
            flagCheckList_chips = SmartInfo.sortTheStrategy(flagCheckList_chips);
            ArrayList<SmartFace> flagCheckList_tech = bundleFlag.getParcelableArrayList("ChangeData_tech");
            flagCheckList_tech = SmartInfo.sortTheStrategy(flagCheckList_tech);
            ArrayList<SmartFace> flagCheckList_finance = bundleFlag.getParcelableArrayList("ChangeData_finance");
            flagCheckList_finance = SmartInfo.sortTheStrategy(flagCheckList_finance);
            // The order of these adds fixes the tab index: 0 type, 1 chips, 2 tech, 3 finance,
            // each sorted by SmartInfo.sortTheStrategy first.
            datas.add(flagCheckList_type);
            datas.add(flagCheckList_chips);
            datas.add(flagCheckList_tech);
            datas.add(flagCheckList_finance);
            handler.sendEmptyMessage(HANDLER_SHOW_TAB_COUNT);
        }else{
            /** Back */
            alreadyChooseCount = 0;
        }

        if(resultCode == QUERY_CODE) {
            sendTelegram();
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        horzontalBarHeight = UICalculator.getDimensionPixelSize(SmartIndexFlagFragment.this.ownerActivity, 48);
        statusHeight = UICalculator.getStatusBarHeight(SmartIndexFlagFragment.this.ownerActivity);
        // The list height is the screen height minus the action bar, toolbar, status bar and the
        // 48-unit horizontal bar.
        listViewHeight = (int) UICalculator.getHeight(SmartIndexFlagFragment.this.ownerActivity) - ownerActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_height) - ownerActivity.getResources().getDimensionPixelSize(R.dimen.toolbar_height) - statusHeight - horzontalBarHeight;
        margin = (int) UICalculator.getRatioWidth(SmartIndexFlagFragment.this.ownerActivity, 2);
        // Splits 85% of the list height among five rows after subtracting six margins; for
        // example, a height of 1000 and a margin of 4 give (850 - 24) / 5 = 165.
        itemHeight = (listViewHeight * 85 / 100 - (itemCount + 1) * margin) / 5;
        // The cell height scales with the screen, for example 1136 * 76 / 568 = 152; itemWidth
        // below is 11/24 of the width, for example 330 for a width of 720.
        contentHeight = ((int) UICalculator.getHeight(SmartIndexFlagFragment.this.ownerActivity)) * 76/568;
        itemWidth = ((int) UICalculator.getWidth(SmartIndexFlagFragment.this.ownerActivity)) * 11/24;
        text_size_top = (int)UICalculator.getRatioWidth(SmartIndexFlagFragment.this.ownerActivity, 14);
        text_size_big = (int)UICalculator.getRatioWidth(SmartIndexFlagFragment.this.ownerActivity, 16);
        // The flag comes from configArgs on first creation and from saved state on recreation,
        // which pairs with onSaveInstanceState.
        if(saveInstanceState == null) {
            if(configArgs!=null)
                isAddChooseStock = configArgs.getBoolean("isAddChooseStock",false);
        }else{
            isAddChooseStock = saveInstanceState.getBoolean("isAddChooseStock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);
        fontsize = (int)UICalculator.getRatioWidth(ownerActivity, 14);
        mMargin = (int)UICalculator.getRatioWidth(ownerActivity, 3);

        layout_2 = LayoutInflater.from(ownerActivity).inflate(R.layout.smart_index_flag_mainlayout, container, false);
        layout_2.setBackgroundColor(defaultFrameColor);

        tabsLayout = (LinearLayout) layout_2.findViewById(R.id.index_horizontal_tablayout);
        PercentRelativeLayout.LayoutParams tabParams = (PercentRelativeLayout.LayoutParams) tabsLayout.getLayoutParams();
        // The tab strip gets side and top margins but no bottom margin, so it sits directly on the
        // grid.
        tabParams.setMargins(mMargin, mMargin, mMargin, 0);
        tabType = (TextView) layout_2.findViewById(R.id.index_type);
        tabType.setContentDescription("tabType");
        tabChips = (TextView) layout_2.findViewById(R.id.index_chips);
        tabChips.setContentDescription("tabChips");
        tabTech = (TextView) layout_2.findViewById(R.id.index_techs);
        tabTech.setContentDescription("tabTech");
        tabFinance = (TextView) layout_2.findViewById(R.id.index_finance);
        tabFinance.setContentDescription("tabFinance");

        recyclerView = (RecyclerView) layout_2.findViewById(R.id.smart_indexflag_fram_layout);
        recyclerView.setBackgroundColor(defaultFrameColor);
        recyclerView.addItemDecoration(new DefaultItemDecoration());
        // With no item animator, notifyItemChanged after a toggle redraws the cell at once,
        // without a change animation.
        recyclerView.setItemAnimator(null);
        // 獲取data & adapter config
        setTabAndContent();
        return layout_2;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reports the current checks to the parent each time the fragment becomes visible; before
        // any data exists the handler case does nothing.
        handler.sendEmptyMessage(HANDLER_RESUME_TAB_COUNT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAddChooseStock", isAddChooseStock);
    }

    private void setTabAndContent(){

        // Tab titles come from a comma-separated config value with a four-title default; each
        // title is applied to the tab child at the same index.
        String indexFlagTitle = CommonUtility.getConfigProperties(ownerActivity)
                .getProperty("SMART_INDEX_FLAG_TITLE", "型態,籌碼,技術,財務");
        tabArray = indexFlagTitle.split(",");

        int tabSize = tabArray.length;
        for (int i = 0; i < tabSize; i++) {
            TextView button = (TextView) tabsLayout.getChildAt(i);
            button.setText(tabArray[i]);
            // tabclick parses each tab view's tag as its index, so every tab needs a numeric tag.
            button.setOnClickListener(tabclick);
            button.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontsize );
        }

        recycleAdapter = new RecycleAdapter(ownerActivity);
        manager = new GridLayoutManager(ownerActivity, 2);
        // The hint row spans both columns; normal cells and footers take one column each, which
        // gives a two-column grid.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return ((recycleAdapter.getItemViewType(position)
                        == RecycleAdapter.TYPE_HINT) ? manager.getSpanCount() : 1);
            }
        });
        recyclerView.addItemDecoration(new DefaultItemDecoration());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(recycleAdapter);

        // 根據 tab 帶入資料
        handler.sendEmptyMessage(HANDLER_ONLY_CLICKTAB_REFRESH);
    }

    @Override
    public void refreshData(){
        super.refreshData();

        alreadyChooseCount = 0;

        actionBar = LayoutInflater.from(ownerActivity).inflate(R.layout.smart_choose_actionbar_layout, null);
        back = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
        back.setText(messageProps.getProperty("BACK", ""));
        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SmartIndexFlagFragment.this.getFragmentManager().getBackStackEntryCount() == 0) {
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    SmartIndexFlagFragment.this.openFunction("Menu", bundle);
                } else {
                    SmartIndexFlagFragment.this.getFragmentManager().popBackStack();
                }
            }
        });

        actionBar_title = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
        actionBar_title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
        actionBar_title.setGravity(Gravity.CENTER);
        actionBar_title.setText(configProps.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        actionBar_edit = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_edit);
        actionBar_edit.setVisibility(View.INVISIBLE);

        actionBar_add = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_addnewcondition);
        actionBar_add.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);
    }

    /** BEGIN tab event */
    private View.OnClickListener tabclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must parse as an int, or parseInt throws NumberFormatException.
            SelectIndex = Integer.parseInt(v.getTag().toString());
            handler.sendEmptyMessage(HANDLER_ONLY_CLICKTAB_REFRESH);
        }
    };

    /**
     * Puts all four tabs into the normal state so only the tab highlighted next stands out.
     */
    private void reSetTab(){
        tabType.setBackgroundColor(tab_bgcolor_n);
        tabChips.setBackgroundColor(tab_bgcolor_n);
        tabTech.setBackgroundColor(tab_bgcolor_n);
        tabFinance.setBackgroundColor(tab_bgcolor_n);

        tabType.setTextColor(tab_textcolor_n);
        tabChips.setTextColor(tab_textcolor_n);
        tabTech.setTextColor(tab_textcolor_n);
        tabFinance.setTextColor(tab_textcolor_n);
    }

    /**
     * Copies checks forward: each checked old cell with an id marks every new cell with the same
     * id, in any tab. For example, an old checked id "7" in tab 1 checks a new "7" found in tab 0.
     * It never unchecks, and it does nothing if either side is null.
     */
    private void keepCheckFlags(ArrayList<ArrayList<SmartFace>> oldData, ArrayList<ArrayList<SmartFace>> newData) {
        if (oldData == null || newData == null)
            return;
        for (ArrayList<SmartFace> oldList : oldData) {
            if (oldList == null)
                continue;
            for (SmartFace oldItem : oldList) {
                if (oldItem.isCheck != 1 || oldItem.uniqueId == null)
                    continue;
                for (ArrayList<SmartFace> newList : newData) {
                    if (newList == null)
                        continue;
                    for (SmartFace newItem : newList) {
                        if (oldItem.uniqueId.equals(newItem.uniqueId))
                            newItem.isCheck = 1;
                    }
                }
            }
        }
    }
    /** END tab event */

    /**
     * Query api data
     */
    private void sendTelegram() {
        PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getItemData(102),
                new ICallback() {
                    @Override
                    public void callback(TelegramData result) {
                        ArrayList<ArrayList<SmartFace>> userStrategyDefault = new ArrayList<>();
                        ArrayList<WSGetItemData.SubItem> subList = RD2Parser.parseItemData(result.content).subList;
                        // A null subList yields an empty outer list, and binding that makes
                        // getItemCount return 0.
                        if(subList!=null){
                            for(WSGetItemData.SubItem mSubItem:subList){
                                ArrayList<SmartFace> userStrategyTypeList = new ArrayList<>();
                                ArrayList<WSGetItemData.StrategyMatch> straList = mSubItem.straList;

                                if(straList!=null){
                                    for(WSGetItemData.StrategyMatch mStrategyMatch : straList){
                                        SmartFace mSmartFace = new SmartFace();
                                        mSmartFace.uniqueId = Integer.toString(mStrategyMatch.uniqueId);
                                        Hashtable<String, SmartSettingObj> strategyTable = SmartInfo.strategyTable;
                                        SmartSettingObj smartSetObj = strategyTable != null ? strategyTable.get(mSmartFace.uniqueId) : null;
                                        if(smartSetObj!=null){
                                            mSmartFace.grouptitle = smartSetObj.childName;
                                            mSmartFace.type = smartSetObj.type;
                                        }else{
                                            // Without a loaded strategy entry, cells show "--" and
                                            // type "0", and type "0" shows no badge.
                                            mSmartFace.grouptitle = "--";
                                            mSmartFace.type = "0";
                                        }
                                        mSmartFace.conformCount = Integer.toString(mStrategyMatch.matchCount);
                                        userStrategyTypeList.add(mSmartFace);
                                        // The list is re-sorted after every insert, so it is in
                                        // sorted order whenever it is added to the result.
                                        userStrategyTypeList = SmartInfo.sortTheStrategy(userStrategyTypeList);
                                    }
                                }
                                userStrategyDefault.add(userStrategyTypeList);
                            }
                        }

                        Message msg = new Message();
                        msg.obj = userStrategyDefault;
                        msg.what = HANDLER_DATA_CHANGE;
                        handler.sendMessage(msg);
                        ownerFunction.dismissProgressDialog();
                    }
                    @Override
                    public void callbackTimeout() {
                    }
                });

    }

    /**
     * Rows for the selected tab: positions 0 to n-1 are cells, n is the hint row, and later
     * positions are footers. Add mode has two footers and the other mode none; for example, 5
     * cells in add mode give 8 rows, with 0-4 cells, 5 hint and 6-7 footers.
     */
    private class RecycleAdapter extends RecyclerView.Adapter<TextViewHolder> {
        private Context context;
        /**
         * Type codes that setTypeIcon compares with the parsed SmartFace.type to pick a badge.
         */
        private final int Latest = 1, Hot=2, Experinece=3, Paid=4;
        private ArrayList<ArrayList<SmartFace>> data;
        public RecycleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            if(isAddChooseStock) {
                // Returns 0 while there is no data; otherwise it requires SelectIndex to be below
                // data.size().
                if (data != null && data.size() > 0 && data.get(SelectIndex)!=null) {
                    return data.get(SelectIndex).size() + 3;
                } else
                    return 0;
            }else{
                if (data != null && data.size() > 0 && data.get(SelectIndex)!=null) {
                    return data.get(SelectIndex).size() + 1;
                } else
                    return 0;
            }
        }

        /** 取得 Item 的 Type */
        public static final int TYPE_NORMAL = 2;
        public static final int TYPE_FOOTER = 1;
        public static final int TYPE_HINT = 3;
        @Override
        public int getItemViewType(int position) {
            int dataItemCount=0;
            if (data != null && data.size() > 0) {
                dataItemCount = data.get(SelectIndex).size();
                if (position == dataItemCount) {
                    //提示列
                    return TYPE_HINT;
                }else if (position > dataItemCount) {
                    //表尾
                    return TYPE_FOOTER;
                } else {
                    //普通条目
                    return TYPE_NORMAL;
                }
            } else {
                return TYPE_NORMAL;
            }
        }

        /** 更新 */
        public void setStockData(ArrayList<ArrayList<SmartFace> > stockData) {
            if(stockData != null) {
                data = stockData;
            }else{
                data = null;
            }
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position){
            final int itemType = getItemViewType(position);
            // 需要判斷一下是否是"尾部"
            if( itemType == TYPE_NORMAL ) {
                // 隱藏 hint layout
                holder.root.setVisibility(View.VISIBLE);
                holder.hint_root.setVisibility(View.GONE);
                if (data != null && data.size() > 0) {
                    setTypeIcon(data.get(SelectIndex).get(position), holder);
                    // While conditions are already chosen, each cell shows a remaining-match
                    // reminder; a count of "0" is drawn in the default color and any other count
                    // is highlighted.
                    if(alreadyChooseCount > 0) {
                        holder.conditionReminder.setVisibility(View.VISIBLE);
                        if(data.get(SelectIndex).get(position).conformCount != null && data.get(SelectIndex).get(position).conformCount.equals("0")) {
                            UICalculator.setHeightAutoText(holder.conditionReminder, "餘", contentHeight/2, text_size_top, textDefaultColor);
                            UICalculator.setHeightAutoText(holder.conformTxt, data.get(SelectIndex).get(position).conformCount == null ? "" : data.get(SelectIndex).get(position).conformCount, contentHeight/2, text_size_top, textDefaultColor);
                            UICalculator.setHeightAutoText(holder.conditionMessage, "檔符合", contentHeight/2, text_size_top, textDefaultColor);
                        }else{
                            UICalculator.setHeightAutoText(holder.conditionReminder, "餘", contentHeight/2, text_size_top, textHaveChooseColor);
                            UICalculator.setHeightAutoText(holder.conformTxt, data.get(SelectIndex).get(position).conformCount == null ? "" : data.get(SelectIndex).get(position).conformCount, contentHeight/2, text_size_top, 0xFFFFFFFF);
                            UICalculator.setHeightAutoText(holder.conditionMessage, "檔符合", contentHeight/2, text_size_top, textHaveChooseColor);
                        }
                    }else{
                        holder.conditionReminder.setVisibility(View.GONE);
                        UICalculator.setHeightAutoText(holder.conformTxt, data.get(SelectIndex).get(position).conformCount == null ? "" : data.get(SelectIndex).get(position).conformCount, contentHeight/2, text_size_top, textDefaultColor);
                        UICalculator.setHeightAutoText(holder.conditionMessage, "檔符合", contentHeight/2, text_size_top, textDefaultColor);
                    }
                    // Add mode has three looks: locked for matchCanNotClick, unchecked with the
                    // count row and a bottom-aligned title, and checked with the count hidden, the
                    // check image shown and a centered title fitted to itemWidth.
                    if(isAddChooseStock) {
                        if (recycleAdapter.data != null && position >=0 ) {
                            if (recycleAdapter.data.get(SelectIndex).get(position).uniqueId.equals(matchCanNotClick)) {

                                holder.root.setBackgroundColor(0xFFE1E1E1);
                                holder.groupNameLayout.setBackgroundColor(0xFF1A2125);
                                holder.conformLayout.setVisibility(View.GONE);
                                holder.clickChooseBtn.setVisibility(View.GONE);
                                holder.nameTxt.setGravity(Gravity.CENTER);

                                UICalculator.setAutoText(holder.nameTxt,
                                        data.get(SelectIndex).get(position).grouptitle != null ? data.get(SelectIndex).get(position).grouptitle : "", itemWidth, text_size_big,
                                        getTitleColor(data.get(SelectIndex).get(position).uniqueId));

                            } else if (recycleAdapter.data.get(SelectIndex).get(position).isCheck == 0) {
                                holder.root.setBackgroundColor(0xFF282D30);
                                holder.groupNameLayout.setBackgroundColor(defaultFrameColor);
                                holder.conformLayout.setVisibility(View.VISIBLE);
                                holder.clickChooseBtn.setVisibility(View.GONE);
                                holder.nameTxt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                                UICalculator.setHeightAutoText(holder.nameTxt,
                                        data.get(SelectIndex).get(position).grouptitle != null ? data.get(SelectIndex).get(position).grouptitle : "", contentHeight / 2,
                                        text_size_top,
                                        getTitleColor(data.get(SelectIndex).get(position).uniqueId));

                            } else {

                                holder.root.setBackgroundColor(0xFF0C8BCF);
                                holder.groupNameLayout.setBackgroundColor(defaultFrameColor);
                                holder.conformLayout.setVisibility(View.GONE);
                                holder.clickChooseBtn.setVisibility(View.VISIBLE);
                                holder.nameTxt.setGravity(Gravity.CENTER);

                                UICalculator.setAutoText(holder.nameTxt,
                                        data.get(SelectIndex).get(position).grouptitle != null ? data.get(SelectIndex).get(position).grouptitle : "", itemWidth, text_size_big,
                                        getTitleColor(data.get(SelectIndex).get(position).uniqueId));

                            }
                        } else {
                            holder.root.setBackgroundColor(0xFF282D30);
                            holder.groupNameLayout.setBackgroundColor(defaultFrameColor);
                            holder.conformLayout.setVisibility(View.VISIBLE);
                            holder.clickChooseBtn.setVisibility(View.GONE);
                            holder.nameTxt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                            UICalculator.setHeightAutoText(holder.nameTxt,
                                    data.get(SelectIndex).get(position).grouptitle != null ? data.get(SelectIndex).get(position).grouptitle : "", contentHeight / 2,
                                    text_size_top,
                                    getTitleColor(data.get(SelectIndex).get(position).uniqueId));
                        }
                    }else{
                        holder.nameTxt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                        UICalculator.setHeightAutoText(holder.nameTxt,
                                data.get(SelectIndex).get(position).grouptitle != null ? data.get(SelectIndex).get(position).grouptitle : "", contentHeight / 2,
                                text_size_top,
                                getTitleColor(data.get(SelectIndex).get(position).uniqueId));
                    }
                }
            } else if( itemType == TYPE_HINT ) {
                // 設定顯示 hint layout
                holder.groupNameLayout.setVisibility(View.GONE);
                holder.conformLayout.setVisibility(View.GONE);
                holder.root.setVisibility(View.VISIBLE);
                // The hint row is a fixed 28-unit height instead of contentHeight.
                holder.root.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 28);
                holder.root.setBackgroundColor(defaultFrameColor);
                holder.hint_root.setVisibility(View.VISIBLE);
            } else {
                // A footer is an invisible spacer 9% of the screen high; for example, a screen
                // height of 1280 gives 115 px.
                holder.root.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams_lastRoot = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getHeight(ownerActivity) * 9 / 100);
                holder.root.setLayoutParams(layoutParams_lastRoot);
            }
            if(holder.itemView != null)
                holder.itemView.setContentDescription("SmartGridIndex" + position);
        }

        /**
         * 決定顯示的 layout 資訊
         * */
        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type uses one layout at contentHeight; onBindViewHolder applies the
            // per-type differences.
            LayoutInflater inflater = LayoutInflater.from(ownerActivity);
            View rootView = inflater.inflate(R.layout.indexflag_grid_adapterholder_view, parent, false);
            // set size of cell
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            layoutParams.height = contentHeight;

            return new TextViewHolder(context, rootView);
        }

        private int getTitleColor(String strat){
            // Falls back to the default text color when the id is null, the strategy table isn't
            // loaded, or the id has no entry; otherwise the color comes from the entry's HorL.
            int result = 0xFFA3AEB2;
            if(strat!=null&&SmartInfo.strategyTable!=null){
                SmartSettingObj smsetting = SmartInfo.strategyTable.get(strat);
                if(smsetting!=null)
                    result = SmartInfo.getStrategyTxtColor(smsetting.HorL);
            }
            return result;
        }

        /**
         * Starts with the badge hidden and shows it only for types 1 to 4. Type "0", which
         * sendTelegram uses for unknown strategies, stays hidden, and a non-numeric type makes
         * Integer.valueOf throw.
         */
        private void setTypeIcon(SmartFace itemData, TextViewHolder holder){
            holder.target_img.setVisibility(View.INVISIBLE);
            if(itemData.type != null) {
                int type = Integer.valueOf(itemData.type);
                if (type == Latest) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_latest));
                } else if (type == Hot) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_hot));
                } else if (type == Paid) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_paid));
                } else if (type == Experinece) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_experience));
                } else {
                    holder.target_img.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.target_img.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds one grid row. Its sizes and the two hint texts are set once in the constructor; every
     * row handles its own clicks.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View root, center_line;
        private LinearLayout hint_root;
        private RelativeLayout groupNameLayout, conformLayout;
        private ImageView clickChooseBtn;
        private TextView nameTxt, conformTxt, conditionReminder, conditionMessage;
        private DratetoTextView version_code, hint_message;
        private ImageView target_img;

        public TextViewHolder(Context context, View itemView) {
            //init view
            super(itemView);
            itemView.setOnClickListener(this);
            root = itemView;

            groupNameLayout = (RelativeLayout) itemView.findViewById(R.id.indexflag_condition_group);
            groupNameLayout.setBackgroundColor(defaultFrameColor);
            groupNameLayout.setVisibility(View.VISIBLE);
            conformLayout = (RelativeLayout) itemView.findViewById(R.id.indexflag_conform_condition_count);
            conformLayout.setBackgroundColor(defaultFrameColor);
            conformLayout.setVisibility(View.VISIBLE);
            nameTxt = (TextView) itemView.findViewById(R.id.choose_group_name);
            clickChooseBtn = (ImageView) itemView.findViewById(R.id.click_choose_img);
            clickChooseBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams clickChooseBtnParams = (RelativeLayout.LayoutParams) clickChooseBtn.getLayoutParams();
            clickChooseBtnParams.height = (int)UICalculator.getRatioWidth(ownerActivity, 15);
            clickChooseBtnParams.width = (int)UICalculator.getRatioWidth(ownerActivity, 15);
            clickChooseBtn.setLayoutParams(clickChooseBtnParams);
            conformTxt = (TextView) itemView.findViewById(R.id.choose_group_condition_count);
            conditionReminder = (TextView) itemView.findViewById(R.id.choose_group_remainder);
            conditionMessage = (TextView) itemView.findViewById(R.id.choose_group_message);
            center_line = itemView.findViewById(R.id.center_line);
            RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) center_line.getLayoutParams();
            centerParams.width = (int)UICalculator.getRatioWidth(ownerActivity, 15);
            center_line.setLayoutParams(centerParams);
            hint_root = (LinearLayout) itemView.findViewById(R.id.hint_root);
            version_code = (DratetoTextView) itemView.findViewById(R.id.version_code);
            version_code.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
            version_code.setText(getMessageProperties(ownerActivity).getProperty("SMART_CHOOSE_HINT"));
            version_code.setGravity(Gravity.CENTER);
            version_code.setTextColor(0xFF7F878B);
            hint_message = (DratetoTextView) itemView.findViewById(R.id.hint_message);
            hint_message.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
            hint_message.setText(getMessageProperties(ownerActivity).getProperty("SMART_CHOOSE_HINT_1"));
            hint_message.setGravity(Gravity.CENTER);
            hint_message.setTextColor(0xFF7F878B);
            target_img = (ImageView) itemView.findViewById(R.id.target_img);
            target_img.getLayoutParams().width = target_img.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 30);
        }

        @Override
        public void onClick(View v) {
            // Positions at or past the cell count belong to the hint and footer rows, so clicks
            // there do nothing.
            if(getLayoutPosition() >= recycleAdapter.data.get(SelectIndex).size())
                return;
            if(isAddChooseStock){
                // Clicks on the locked cell are ignored. Otherwise a toggle shows the progress
                // dialog, flips isCheck, redraws that row and posts HANDLER_REFRESH_CHECK_COUNT so
                // the parent and tab labels update.
                if(!recycleAdapter.data.get(SelectIndex).get(getLayoutPosition()).uniqueId.equals(matchCanNotClick)) {
                    if (recycleAdapter.data.get(SelectIndex).get(getLayoutPosition()).isCheck == 0) {

                        // The limit uses alreadyChooseCount from the result bundle; toggles here
                        // don't change it.
                        if (alreadyChooseCount >= 10) {
                            DialogUtility.showSimpleAlertDialog(ownerActivity, CommonUtility.getMessageProperties(ownerActivity).getProperty("SMART_LIMIT_OF_CONDITION_COUNT", "選擇條件數已達上限"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }else{
                            ownerFunction.showProgressDialog();
                            recycleAdapter.data.get(SelectIndex).get(getLayoutPosition()).isCheck = 1;
                            recycleAdapter.notifyItemChanged(getLayoutPosition());
                            handler.sendEmptyMessage(HANDLER_REFRESH_CHECK_COUNT);
                        }
                    } else {
                        ownerFunction.showProgressDialog();
                        recycleAdapter.data.get(SelectIndex).get(getLayoutPosition()).isCheck = 0;
                        recycleAdapter.notifyItemChanged(getLayoutPosition());
                        handler.sendEmptyMessage(HANDLER_REFRESH_CHECK_COUNT);
                    }
                }
            }else {

                // Outside add mode a click opens the group-change page with the selected tab's
                // whole list and the clicked position.
                final Bundle bundle = new Bundle();
                ArrayList<SmartFace> smartFaceArrayList = new ArrayList<>();
                bundle.putParcelableArrayList("SmartEditConditionList",datas.get(SelectIndex));
                bundle.putInt("SmartEditPosition",getLayoutPosition());
                bundle.putBoolean("SMART_SAVED_GROUP_BOL", false);
                bundle.putBoolean("SMART_OTHER_PAGE_ENTER", true);
                bundle.putBoolean("SMART_FROM_INDEX_ENTER", true);
                bundle.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
                openFunction("SmartGroupChangeFram", bundle);
            }
        }
    }

    /**
     * Spaces the two-column grid: the outer edges get a full margin, the shared middle gets half a
     * margin on each side, and the hint row gets only half a margin on top. With margin 4, left
     * cells get (4,4,2,0) and right cells (2,4,4,0).
     */
    private class DefaultItemDecoration extends RecyclerView.ItemDecoration {
        private final int VIEW_TYPE_RIGHT = 0;
        private final int VIEW_TYPE_LEFT = 1;
        private final int VIEW_TYPE_LAST_RIGHT = 2;
        private final int VIEW_TYPE_LAST_LEFT = 3;
        private final int VIEW_TYPE_HINT = 4;
        private int getViewType(int pos, int itemCount) {
            if(isAddChooseStock) {
                // The hint position is itemCount-3 in add mode and itemCount-1 otherwise, which in
                // both modes equals the cell count n that the adapter uses for its hint row.
                if(pos == itemCount - 3)
                    return VIEW_TYPE_HINT;
            }else{
                if(pos == itemCount - 1)
                    return VIEW_TYPE_HINT;
            }
            // Column follows position parity, and the last one or two positions get a bottom
            // margin. In add mode with 5 cells (8 rows), footers 6 and 7 become last-left and
            // last-right; without footers and 5 cells (6 rows), cell 4 is last-left.
            if (pos % 2 == 0) {
                if(pos == itemCount - 1 || pos == itemCount - 2)
                    return VIEW_TYPE_LAST_LEFT;
                else
                    return VIEW_TYPE_LEFT;
            } else {
                if (pos == itemCount - 1)
                    return VIEW_TYPE_LAST_RIGHT;
                else
                    return VIEW_TYPE_RIGHT;
            }
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The count comes from the adapter, so it follows the current SelectIndex and mode.
            int itemCount = parent.getAdapter().getItemCount();
            int currentPosition = parent.getChildAdapterPosition(view);
            switch (getViewType(currentPosition, itemCount)) {
                case VIEW_TYPE_LEFT:
                    outRect.set(margin, margin, margin / 2, 0);
                    break;
                case  VIEW_TYPE_RIGHT:
                    outRect.set(margin / 2, margin, margin, 0);
                    break;
                case VIEW_TYPE_LAST_LEFT:
                    outRect.set(margin, margin, margin / 2, margin);
                    break;
                case VIEW_TYPE_LAST_RIGHT:
                    outRect.set(margin / 2, margin, margin, margin);
                    break;
                case VIEW_TYPE_HINT:
                    outRect.set(0, margin / 2, 0, 0);
                    break;
            }
        }
    }
}
