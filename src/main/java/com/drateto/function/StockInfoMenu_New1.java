/*
 * Shows a stock's function menu as a three-column RecyclerView grid and hands each picked function
 * to the parent fragment by calling its onActivityResult with request code 1025. setSTKItem reads
 * the menu groups from property settings, looking each key up from most to least specific through
 * loadSettingValuesName. It keeps the groups both separately, for the tab view of window state 2,
 * and flattened with a header row per group, for the other states. Window-change notifications
 * from the AppInfo observer are posted to messageHandler, which swaps the adapter's data and the
 * tab visibility. onCreateView must run before setSTKItem, which writes to the views it creates,
 * and a position restored from arguments or from a 1031 result is replayed by
 * PERFORM_POPBACK_ACTION once the menu is built.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.MTK_Black;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Arrays;

public class StockInfoMenu_New1 extends BaseFragment implements IObserver {
    
    /**
     * tabclick and setSTKItem reach these views by index through tabs.getChildAt, so a group index
     * is also a child index in the tab row.
     */
    private TextView tab0,tab1,tab2;
    private PercentRelativeLayout tabs;
    /**
     * Base key of the group list; setSTKItem may add a _V2, _V3 or _V<version> suffix, and _Code
     * or _Name is appended when the key is read.
     */
    private String detailMenuName="DETAIL_MENU";
    /**
     * Index of the selected group in dataName, dataCode and functionCode; it survives setSTKItem
     * calls unless the new menu has fewer groups, in which case it resets to 0.
     */
    private int SelectIndex=0;
    private View layout_2;
    /**
     * Message codes handled by messageHandler.
     */
    private final int HANDLER_WINDOW_CHANGE =3;
    private final static int PERFORM_POPBACK_ACTION=4;
    private RecyclerView recyclerView;
    /**
     * Header rows span the full grid width; hint rows are only produced in window state 2 in
     * double-window mode.
     */
    private final static int ITEM_VIEW_TYPE_HEADER = 0;
    private final static int ITEM_VIEW_TYPE_ITEM = 1;
    private final static int ITEM_VIEW_TYPE_HINT = 2;
    private GridLayoutManager manager;
    /**
     * Parallel per-group arrays indexed [group][entry]; after setSTKItem each group ends with the
     * zoom-out hint entry, whose code and function are empty.
     */
    private String[][] dataName,dataCode,functionCode;
    /**
     * _n colors style an unselected tab and _P a selected one; in state 2 the list also takes the
     * selected background so it joins the highlighted tab.
     */
    private final int tab_bgcolor_n=0xFF111416,tab_bgcolor_P=0xFF1A2125,tab_textcolor_n=0xFF777E81 ,
            tab_textcolor_P=0xFFFFFFFF;
    /**
     * Flattened menu: each group's name, with an empty function so it renders as a header,
     * followed by that group's entries, without hint entries; the adapter holds these same list
     * objects when given them.
     */
    private ArrayList<String> allName,allCode,allFunction;
    private int fontsize;
    private HeaderAdapter headerAdapter;
    /**
     * Compared as text against "true" and "false"; a missing property matches neither.
     */
    private String isNativeStockInfo = "false";
    /**
     * Restore state for reopening a previously shown function: set from arguments in onCreate or
     * from a 1031 result, used by PERFORM_POPBACK_ACTION, and needShowNativeBackView is cleared by
     * performClickItem.
     */
    private boolean needShowNativeBackView = false;
    private int groupPos = 0, indexPos = 0;
    private String backFunctionID;
    private STKItem currentItem;
    private boolean isOld = false;
    /**
     * mWindowState caches AppInfo's WINDOWS_STATUS: 2 shows the tabs with one group, 0 the
     * flattened list; messageHandler compares it with the new status to decide what to change.
     */
    private int mMargin,mWindowState;

    private View.OnClickListener tabclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resettab();
            // The tab's tag must parse as its index in the tab row, since Integer.parseInt throws
            // on anything else.
            SelectIndex = Integer.parseInt(v.getTag().toString());
            TextView textView=(TextView)tabs.getChildAt(SelectIndex);
            textView.setBackgroundColor(tab_bgcolor_P);
            textView.setTextColor(tab_textcolor_P);

            // Outside state 2 the flattened list is reloaded, so a tab click there does not narrow
            // the list.
            if(mWindowState==2){
                headerAdapter.updateData(dataName[SelectIndex], dataCode[SelectIndex], functionCode[SelectIndex]);
            }else {
                headerAdapter.updateData(allName, allCode, allFunction);
            }
            headerAdapter.notifyDataSetChanged();
        }

    };
    
    /**
     * Returns a new array one entry longer with addString last, e.g. ["a","b"] plus "h" gives
     * ["a","b","h"]; the input array is left as it is.
     */
    private String[] addCustomText(String[] data,String addString){
        ArrayList<String> stringList = new ArrayList<>(Arrays.asList(data));
        stringList.add(addString);
		String[] result=stringList.toArray(new String[stringList.size()]);
		 return result;
    }

    //從最具體的設定名稱開始往下查詢是否有設定存在，如果都沒有就使用原本的名稱
    private String loadSettingValuesName(STKItem stkItem,String Name){
        //依照股票代碼、市場別與股票類型查詢不同的功能表設定
        if(hasSetting(stkItem.code+"_"+Name)){
            // Keys are tried in this order: stock code X1, marketType M, type T and Name N give
            // X1_N, MT_N, _T_N, M_N, then N itself; marketType and type are joined without a
            // separator in the second key.
            return stkItem.code+"_"+Name;
        }else if(hasSetting(stkItem.marketType+stkItem.type+"_"+Name)){
            return stkItem.marketType+stkItem.type+"_"+Name;
        }else if(hasSetting("_"+stkItem.type+"_"+Name)){
            return "_"+stkItem.type+"_"+Name;
        }else if(hasSetting(stkItem.marketType+"_"+Name)){
            return stkItem.marketType+"_"+Name;
        }else {
            return Name;
        }
    }

    /**
     * Returns all three tabs to the unselected colors before the caller highlights the new
     * selection.
     */
    private void resettab(){
        tab0.setBackgroundColor(tab_bgcolor_n);
        tab1.setBackgroundColor(tab_bgcolor_n);
        tab2.setBackgroundColor(tab_bgcolor_n);
        tab0.setTextColor(tab_textcolor_n);
        tab1.setTextColor(tab_textcolor_n);
        tab2.setTextColor(tab_textcolor_n);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes only when the network listener is wanted, the app is not in old-version mode
        // and the fragment is visible to the user.
        if (needsNetworkListener && CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION && getUserVisibleHint()) {
            refreshData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1031 carries the position to restore; a result without data is ignored.
        if (requestCode == 1031 && data != null) {
            // This only records the restore; it is replayed the next time setSTKItem posts
            // PERFORM_POPBACK_ACTION.
            needShowNativeBackView = true;
            groupPos = data.getIntExtra("NativeBackGroup", 0);
            indexPos = data.getIntExtra("NativeBackIndex", 0);
            backFunctionID = data.getStringExtra("functionID");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stock item in the arguments is optional; setSTKItem replaces it later.
        if (this.args.containsKey("stkItem")) {
            this.currentItem = this.args.getParcelable("stkItem");
        }

        // 檢查是否要顯示 NativeBackView
        if (savedInstanceState == null && getArguments().getBoolean("needShowNativeBackView", false)) {
            // The null savedInstanceState check limits this to first creation, so a recreated
            // fragment does not restore from its arguments again.
            needShowNativeBackView = true;
            groupPos = getArguments().getInt("nativeGroupPos", 0);
            indexPos = getArguments().getInt("nativeIndexPos", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        layout_2= inflater.inflate(R.layout.stockinfo_layout,container,false);
        fontsize= (int) UICalculator.getRatioWidth(context, 14);
        mMargin=(int) UICalculator.getRatioWidth(context, 3);
        recyclerView=(RecyclerView)layout_2.findViewById(R.id.recycler_view);
        tabs=(PercentRelativeLayout)layout_2.findViewById(R.id.tabs);
        // The tab row is one sixth of WINDOWS_HEIGHT tall, e.g. 1200 gives 200 px.
        int h=AppInfo.info.getInt(AppInfoKey.WINDOWS_HEIGHT)/6;
        tabs.getLayoutParams().height=h;
        ((LinearLayout.LayoutParams) tabs.getLayoutParams()).setMargins(0, mMargin, 0, 0);
        tab0=(TextView)layout_2. findViewById(R.id.tab_0);
        tab1=(TextView)layout_2. findViewById(R.id.tab_1);
        tab2=(TextView)layout_2. findViewById(R.id.tab_2);
        recyclerView.addItemDecoration(new MarginDecoration());
        // Read once here; later changes arrive through updateChange and messageHandler.
        mWindowState=AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
        if(mWindowState==2){
            // The tab view starts on the first group of the rotated order built by setSTKItem.
            SelectIndex=0;
            tabs.setVisibility(View.VISIBLE);
            recyclerView.setBackgroundColor(tab_bgcolor_P);
            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, mMargin);
        }else{
            tabs.setVisibility(View.GONE);
            recyclerView.setBackgroundColor(tab_bgcolor_n);
            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        // Registered here and removed in onDestroyView, so window changes only arrive while the
        // view exists.
        AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);

        // This detector has no stock item, so on the background, tabs and list a double tap
        // requests a window change and a single tap does nothing.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
            final GestureDetector detector = new GestureDetector(context, new GestureWindow());
            layout_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // onDown returns true, so the listener claims ACTION_DOWN and the rest of the
                    // gesture reaches the detector.
                    return detector.onTouchEvent(event);
                }
            });

            tabs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });

            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    public void setFunctionIDFindIndex(String functionID){
        // Uses the menu name picked by setSTKItem, so the group order found here matches the
        // one shown.
        String[] menuCode=getPropertyArray(loadSettingValuesName(currentItem,detailMenuName+ "_Code"));
        String[] menuName=getPropertyArray(loadSettingValuesName(currentItem,detailMenuName+ "_Name"));

        // Moves the first group to the end, the same rotation setSTKItem applies.
        ArrayList<String> 	saveString= new ArrayList<String>(Arrays.asList(menuCode));
        saveString.add(menuCode[0]);
        saveString.remove(0);
        menuCode=new String[saveString.size()];
        menuCode=saveString.toArray(menuCode);
        saveString.clear();

        ArrayList<String> 	saveString2= new ArrayList<String>(Arrays.asList(menuName));
        saveString2.add(menuName[0]);
        saveString2.remove(0);

        // Rebuilds only dataCode, without the trailing hint entry setSTKItem appends; dataName and
        // functionCode stay as they were.
        dataCode=new String[menuCode.length][];
        for (int i = 0; i < dataCode.length; i++) {
            dataCode[i] = getPropertyArray(loadSettingValuesName(currentItem,menuCode[i] + "_Code"));
        }

        // break leaves only the inner loop, so each group listing functionID has its tab clicked
        // and the last such group stays selected; with no match the selection is unchanged.
        for (int i = 0; i < dataCode.length; i++) {
            for (int j = 0; j < dataCode[i].length; j++) {
                if(dataCode[i][j].equals(functionID)){
                    SelectIndex=i;
                    tabs.getChildAt(i).performClick();break;
                }
            }
        }
    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        this.currentItem = stkItem;
        isNativeStockInfo = configProperties.getProperty("IS_NATIVE_STOCK_INFO");
        detailMenuName="DETAIL_MENU";
        // Warrant items without native stock info keep the unsuffixed DETAIL_MENU name.
        if (currentItem != null && currentItem.type != null && MarketType.isWarrantItem(context, currentItem.type) && "false".equals(isNativeStockInfo)) {
            isOld = true;
        } else {
            isOld = false;

            // With version above 1: login type Y without native info gives _V2, native info "true"
            // gives _V3, and anything else gives the version number, e.g. version 4 gives
            // DETAIL_MENU_V4.
            if (AppInfo.financeInfoVersion > 1) {
                String[] loginType = getPropertyArray("LoginType");
                if (loginType != null && loginType.length > 0 && loginType[0].equals("Y") && "false".equals(isNativeStockInfo)) {
                    detailMenuName = detailMenuName + "_V2";
                } else if("true".equals(isNativeStockInfo)){
                    detailMenuName = detailMenuName + "_V3";
                }else {
                    detailMenuName = detailMenuName + "_V" + Integer.toString(AppInfo.financeInfoVersion);
                }
            }
        }
    
        // menuCode[0] is read below, so the group list must have at least one entry.
        String[] menuCode=getPropertyArray(loadSettingValuesName(currentItem,detailMenuName+ "_Code"));
        String[] menuName=getPropertyArray(loadSettingValuesName(currentItem,detailMenuName+ "_Name"));
        // Rotates the first group to the end, e.g. ["A","B","C"] becomes ["B","C","A"]; names are
        // rotated the same way so code and name indexes stay aligned.
        ArrayList<String> 	saveString= new ArrayList<String>(Arrays.asList(menuCode));
        saveString.add(menuCode[0]);
        saveString.remove(0);
    
        menuCode=new String[saveString.size()];
        menuCode=saveString.toArray(menuCode);
        saveString.clear();
    
        ArrayList<String> 	saveString2= new ArrayList<String>(Arrays.asList(menuName));
        saveString2.add(menuName[0]);
        saveString2.remove(0);

        menuName=new String[saveString2.size()];
        menuName=saveString2.toArray(menuName);
    
        dataName =new String[menuCode.length][];
        dataCode=new String[menuCode.length][];
        functionCode=new String[menuCode.length][];
    
        // Entries are read by dataName's length, so each group's _Code and _Item arrays need at
        // least as many entries as its _Name array.
        for (int i = 0; i < dataName.length; i++) {
            dataName[i] = getPropertyArray(loadSettingValuesName(currentItem,menuCode[i] + "_Name"));
            dataCode[i] = getPropertyArray(loadSettingValuesName(currentItem,menuCode[i] + "_Code"));
            functionCode[i] = getPropertyArray(loadSettingValuesName(currentItem,menuCode[i] + "_Item"));
        }
    
        // A stale index from an earlier stock with more groups is clamped back to the first group.
        if(SelectIndex>=menuCode.length){
            SelectIndex=0;
        }
        allName=new ArrayList<>();
        allCode=new ArrayList<>();
        allFunction=new ArrayList<>();
        // E.g. group "Bn" with entries x and y yields names ["Bn","x","y"] and functions
        // ["",fx,fy]; the empty function marks the header row.
        for (int i = 0; i < dataName.length; i++) {
            allName.add(menuName[i]);
            allCode.add(menuCode[i]);
            allFunction.add("");
           for (int j = 0; j < dataName[i].length; j++) {
              allName.add(dataName[i][j]);
              allCode.add(dataCode[i][j]);
              allFunction.add(functionCode[i][j]);
          }
            // The hint is appended after flattening, so only the per-group view shows it; its
            // empty function makes it a non-clickable hint or header row.
            dataName[i]=addCustomText(dataName[i],getMessageProperties(context).getProperty("DOUBLE_TAP_ZOOM_OUT"));
            dataCode[i]=addCustomText(dataCode[i],"");
            functionCode[i]=addCustomText(functionCode[i],"");
        }

        // Only window state 2 starts with the single-tab data, matching onCreateView, which hides
        // the tabs for every other state.
        if(mWindowState==2){
            headerAdapter=new HeaderAdapter(dataName[SelectIndex],dataCode[SelectIndex],functionCode[SelectIndex]);
        }else{
            headerAdapter=new HeaderAdapter(allName,allCode,allFunction);
        }

        // Header rows take all three spans so each group title starts its own line, and every
        // other entry fills one cell.
        manager = new GridLayoutManager(context, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return headerAdapter.getContentType(position) == ITEM_VIEW_TYPE_HEADER ? manager.getSpanCount() : 1;
            }
        });
        // Group i labels the tab child at index i, so there must be no more groups than tabs.
        for (int i = 0; i < menuCode.length; i++) {
            TextView textView=(TextView)tabs.getChildAt(i);
            textView.setText(menuName[i]);
            textView.setOnClickListener(tabclick);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize);
        }

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(headerAdapter);
        // The replay is queued on the handler, so it runs after this method returns with the
        // adapter in place.
        if (needShowNativeBackView) {
            messageHandler.sendEmptyMessage(PERFORM_POPBACK_ACTION);
        }
    }

    public void setSelectIndex(int Index){
        this.SelectIndex=Index;
        // performClick runs tabclick, which re-reads the index from the tab's tag, so the tag
        // decides the final selection.
        tabs.getChildAt(Index).performClick();
    }

    @Override
    public void updateChange(EnumSet.ObserverType type, Bundle info, Bundle sharedInfo) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            // Hands the change to messageHandler so the view updates run on its looper's thread.
            Message msg = new Message();
            msg.what = HANDLER_WINDOW_CHANGE;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Built with the looper of the thread that constructs the fragment.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_WINDOW_CHANGE:
                    // From 0 or 1: a new state 2 shows the tabs with the selected group, and a new
                    // state 0 loads the flattened list without touching tab visibility.
                    if (mWindowState == 0 || mWindowState == 1) {
                        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                        if(mWindowState==2){
                            tabs.setVisibility(View.VISIBLE);
                            recyclerView.setBackgroundColor(tab_bgcolor_P);
                            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, mMargin);
                            if(headerAdapter!=null) {
                                headerAdapter.updateData(dataName[SelectIndex], dataCode[SelectIndex], functionCode[SelectIndex]);
                                headerAdapter.notifyDataSetChanged();
                            }
                        }else if(mWindowState==0 && headerAdapter!=null){
                            headerAdapter.updateData(allName, allCode, allFunction);
                            headerAdapter.notifyDataSetChanged();
                        }
                    } else if(mWindowState == 2 ){
                        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                        if(mWindowState==0){
                            tabs.setVisibility(View.GONE);
                            recyclerView.setBackgroundColor(tab_bgcolor_n);
                            ((LinearLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(0, 0, 0, 0);
                            if(headerAdapter!=null) {
                                headerAdapter.updateData(allName, allCode, allFunction);
                                headerAdapter.notifyDataSetChanged();
                            }
                        }
                    }else if(mWindowState == 1 ){
                        mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
                    }
                    break;
                case PERFORM_POPBACK_ACTION:
                    if (mWindowState == 2) {
                        // NativeBackGroup holds the page's position, not the group: the group is
                        // the one listing the page's function, which the pager adds to the result.
                        for (int i = 0; i < dataCode.length; i++) {
                            if (Arrays.asList(dataCode[i]).contains(backFunctionID)) {
                                SelectIndex = i;
                                break;
                            }
                        }
                        // If no group lists backFunctionID, the previously selected group is kept.
                        resettab();
                        TextView textView = (TextView) tabs.getChildAt(SelectIndex);
                        textView.setBackgroundColor(tab_bgcolor_P);
                        textView.setTextColor(tab_textcolor_P);
                        headerAdapter.updateData(dataName[SelectIndex], dataCode[SelectIndex], functionCode[SelectIndex]);
                        headerAdapter.notifyDataSetChanged();
                        // indexPos counts entries within the selected group; a position past its
                        // end falls back to entry 0 in performClickItem.
                        headerAdapter.performClickItem(indexPos);
                    } else {
                        // Here indexPos counts positions in the flattened list, header rows
                        // included.
                        headerAdapter.updateData(allName, allCode, allFunction);
                        headerAdapter.notifyDataSetChanged();
                        headerAdapter.performClickItem(indexPos);
                    }
                    return true;
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * RecyclerView reuses a holder only for the same view type, so styling once in the constructor
     * is enough.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TextViewHolder(View itemView, int viewType) {
            super(itemView);
            int Textpadding=(int) UICalculator.getRatioWidth(context,6);
            textView = (TextView) itemView.findViewById(R.id.text);
            // Header rows are left-aligned, hint rows gray and centered, and item rows light and
            // centered, keeping the layout's own background.
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                textView.setTextColor(MTK_Black.A16);
                textView.setGravity(Gravity.LEFT);
                textView.setBackgroundColor(Color.TRANSPARENT);
            } else if (viewType == ITEM_VIEW_TYPE_HINT) {
                textView.setTextColor(0xFF8B8B8B);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0,Textpadding,0,Textpadding);
                textView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                textView.setTextColor(0xFFE1E1E1);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0,Textpadding,0,Textpadding);
            }
    
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontsize);
        }
    }

    /**
     * Binds the menu entries and, depending on mode, attaches a click or gesture handler to each
     * item row.
     */
    private class HeaderAdapter extends RecyclerView.Adapter<TextViewHolder> {

        private ArrayList<String> Names, Codes, Functions;

        public HeaderAdapter(String[] names, String[] codes, String[] functions) {
            // The array constructor copies into new lists; the list constructor below keeps the
            // caller's lists.
            this.Names = new ArrayList<String>(Arrays.asList(names));
            this.Codes = new ArrayList<String>(Arrays.asList(codes));
            this.Functions = new ArrayList<String>(Arrays.asList(functions));
        }

        public HeaderAdapter(ArrayList<String> names, ArrayList<String> codes, ArrayList<String> functions) {
            this.Names = names;
            this.Codes = codes;
            this.Functions = functions;
        }

        /**
         * An empty function means a header when state is 0 or in single-window mode, and a hint in
         * state 2 in double-window mode; otherwise, e.g. state 1 in double-window mode, every row
         * is an item.
         */
        public int getContentType(int position) {
            return (mWindowState== 0 || CommonInfo.showMode==CommonInfo.SHOW_MODE_SINGLE_WINDOW)?(Functions.get(position).isEmpty() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM):
                    ((mWindowState==2 && CommonInfo.showMode==CommonInfo.SHOW_MODE_DOUBLE_WINDOW )?(Functions.get(position).isEmpty() ? ITEM_VIEW_TYPE_HINT : ITEM_VIEW_TYPE_ITEM):ITEM_VIEW_TYPE_ITEM);
        }

        @Override
        public int getItemCount() {
            return Names == null ? 0 : Names.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getContentType(position);
        }

        /**
         * The parameter shadows the field: a position past the list's end switches the local to 0,
         * while nativeBackIndex still reports the field's originally requested position.
         */
        public void performClickItem(int indexPos) {
            // Only double-window mode sends the selection, but the restore flag below is cleared
            // in every mode, so a restore is replayed at most once.
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                Bundle bundle = new Bundle();
                if (Functions.size() > indexPos) {
                    bundle.putString("functionItem", Functions.get(indexPos));
                    bundle.putString("functionID", Codes.get(indexPos));
                    bundle.putString("functionName", Names.get(indexPos));
                    bundle.putString("stkID", currentItem.code);
                } else {
                    indexPos = 0;
                    bundle.putString("functionItem", Functions.get(indexPos));
                    bundle.putString("functionID", Codes.get(indexPos));
                    bundle.putString("functionName", Names.get(indexPos));
                    bundle.putString("stkID", currentItem.code);
                }
                bundle.putParcelable("stkItem", currentItem);
                bundle.putBoolean("needShowNativeBackView", needShowNativeBackView);
                bundle.putInt("nativeBackGroup", groupPos);
                bundle.putInt("nativeBackIndex", StockInfoMenu_New1.this.indexPos);
                bundle.putInt("selectIndex",SelectIndex);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // Records the selection before handing it to the parent.
                BehaviorUtility.getInstance().addStockInfoViewSelect(activity, Codes.get(indexPos));
                // Request code 1025 with result 0 is how the parent receives the chosen function.
                getParentFragment().onActivityResult(1025, 0, intent);
            }
            needShowNativeBackView = false;
        }

        /**
         * Keeps the caller's lists, so later changes to them show up here; the array overload
         * copies instead.
         */
        public void updateData(ArrayList<String> names, ArrayList<String> codes, ArrayList<String> functions) {
            this.Names = names;
            this.Codes = codes;
            this.Functions = functions;
        }

        public void updateData(String[] names, String[] codes, String[] functions) {
            this.Names = new ArrayList<String>(Arrays.asList(names));
            this.Codes = new ArrayList<String>(Arrays.asList(codes));
            this.Functions = new ArrayList<String>(Arrays.asList(functions));
        }

        @Override
        public void onBindViewHolder(final TextViewHolder holder, final int p) {
             final String log=Names.get(p);
             final int getpos=p;
             holder.textView.setText(log);
             holder.textView.setContentDescription(log);
             // Only item rows get a handler; header and hint rows stay inert.
             if (getContentType(p) == ITEM_VIEW_TYPE_ITEM) {
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                    // Each bind builds a new detector capturing this position and the current
                    // lists, so after updateData and a rebind, taps refer to the new data.
                    final GestureDetector detector = new GestureDetector(context, new GestureWindow(currentItem, getpos, Names, Codes, Functions));
                    holder.textView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            detector.onTouchEvent(event);
                            // Always returns true so the row consumes the whole gesture, including
                            // a double tap.
                            return true;
                        }
                    });
                }
                else {
                    holder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            if(mWindowState==0){
                                bundle.putString("functionItem", Functions.get(p));
                                bundle.putString("functionID", Codes.get(p));
                                bundle.putString("functionName", Names.get(p));
                                bundle.putString("stkID", currentItem.code);
                            }else{
                                bundle.putString("functionItem", Functions.get(p));
                                bundle.putString("functionID", Codes.get(p));
                                bundle.putString("functionName", Names.get(p));
                                bundle.putString("stkID", currentItem.code);
                            }
                            bundle.putParcelable("stkItem", currentItem);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            BehaviorUtility.getInstance().addStockInfoViewSelect(activity,Codes.get(p));
                            getParentFragment().onActivityResult(1025, 0, intent);
                        }
                    });
            
                }
            }
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.stockinfomenu_item, parent, false);
            return new TextViewHolder(root, viewType);
        }
    }
    
    /**
     * Without arguments it only handles double taps; with a stock item and position it also opens
     * that row's function on a single tap.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {
        
        private STKItem stkItem = null;
        private int position = -1;
        private ArrayList<String> Names = null, Codes = null,Functions = null;

        public GestureWindow() {
        }

        public GestureWindow(STKItem stkItem, int position, ArrayList<String> Names, ArrayList<String> Codes, ArrayList<String> Functions) {
            this.stkItem = stkItem;
            this.position = position;
            this.Names = Names;
            this.Codes = Codes;
            this.Functions = Functions;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true here lets the background listeners, which return the detector's
            // result, keep receiving the gesture.
            return true;
        }
    
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Without a FRAME argument a double tap does nothing.
            String type = StockInfoMenu_New1.this.args.getString("FRAME");
            if (type == null) {
                return true;
            }
            Bundle bundle = new Bundle();
            bundle.putString("FRAME", type);
            AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only when no second tap follows, so a double tap on a row changes the window
            // without opening the function; the stored stkItem only gates this, and the fragment's
            // currentItem fills the bundle.
            if (stkItem != null) {
                Bundle bundle = new Bundle();
                if (mWindowState == 0) {
                    bundle.putString("functionItem", Functions.get(position));
                    bundle.putString("functionID", Codes.get(position));
                    bundle.putString("functionName", Names.get(position));
                    bundle.putString("stkID", currentItem.code);
                } else {
                    bundle.putString("functionItem", Functions.get(position));
                    bundle.putString("functionID", Codes.get(position));
                    bundle.putString("functionName", Names.get(position));
                    bundle.putString("stkID", currentItem.code);
                }
                bundle.putInt("selectIndex",SelectIndex);
                bundle.putParcelable("stkItem", currentItem);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                BehaviorUtility.getInstance().addStockInfoViewSelect(activity,Codes.get(position));
                getParentFragment().onActivityResult(1025, 0, intent);
            }
            return true;
        }
    
    }
    
    /**
     * Gives every side of each cell the same scaled margin, so neighboring cells sit two margins
     * apart.
     */
    private class MarginDecoration extends RecyclerView.ItemDecoration {
        private int margin;

        public MarginDecoration() {
            margin = (int) UICalculator.getRatioWidth(context,4);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(margin, margin, margin, margin);
        }
    }
}
