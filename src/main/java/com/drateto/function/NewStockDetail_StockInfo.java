/*
 * Shows four stock-information tabs for one item and swaps the matching content fragment into
 * R.id.content when a tab is picked. Labels and codes come from property arrays, with a separate
 * set for warrant items, and each tab's code picks the child class in setcurrentView. Tapping the
 * already selected tab asks eventCallback to open a fuller page instead. The selected index lives
 * in AppInfo.info under STOCKINFO_TAB, and the parent hears of events through onActivityResult
 * codes 1002, 1003 and 1006, while it sends 101 to refresh or 1005 to reapply the stored tab.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drateto.function.nativeAfter.NativeAfterBaseFragment;
import com.drateto.function.nativeAfter.NativeBrokerageBuySell_classical;
import com.drateto.function.nativeAfter.NativeSpNewCompany;
import com.drateto.function.nativeAfter.NativeSpNewCorp_classical;
import com.drateto.function.nativeAfter.NativeSpNewMDealer_classical;
import com.drateto.function.nativeAfter.NativeSpNewWCorp;
import com.drateto.function.nativeAfter.NativeSpNewWDealer_classical;
import com.drateto.function.nativeAfter.NativeSpNewWPrice;
import com.drateto.function.nativeAfter.NativeStockADJornal;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Arrays;

public class NewStockDetail_StockInfo extends BaseFragment {

    /**
     * display items' code
     */
    private ArrayList<String> Codes;
    /**
     * display items' name
     */
    private ArrayList<String> Names;
    private ArrayList<String> FunctionId;


    /**
     * Stock code sent to content fragments as stkID or idCode; set from the config, saved state or
     * setSTKItem.
     */
    private String idCode = "";


    /**
     * Ids of the four tab views; setTitleMenuAndBtns reads one label and one code per id and fills
     * title_tvs in the same order, so a list index is also a tab index.
     */
    private int[] btn_ids;
    private ArrayList<TextView> title_tvs;

    /**
     * Index of the selected tab, read from AppInfo.info in onCreateView and written back when the
     * user switches tabs.
     */
    private int currentSelect = 0;
    /**
     * the point of this page's STKItem
     */
    private STKItem stkItem;
    private String functionItem;
    private String functionName;
    private String functionID;

    /**
     * is this page call by NEW_STOCK_DETAIL
     */
    private boolean isNewStockDetail = false;

    private boolean isSupport = true;
    View notSupportView;
    private View layout_2;

    private View.OnClickListener select_itemListener = new View.OnClickListener() {

        public void onClick(View view) {

            // The index of the tapped view in title_tvs is also its position in the Names and
            // Codes arrays.
            int position = title_tvs.indexOf(view);
            String select = title_tvs.get(position).getTag().toString();


            // Tapping the selected tab again opens a fuller page; n24, s2 and s8 have none, which
            // matches select_Btn drawing no arrow on those tabs.
            if (currentSelect == position) {

                if (select.equals("n24") || select.equals("s2") || select.equals("s8"))
                    return;

                // The parent is told with request 1002 before the event is sent.
                getParentFragment().onActivityResult(1002, Activity.RESULT_CANCELED, null);
                Bundle data = new Bundle();

                // n06 and S5 share one page, n13 and S11 share another, n08 has its own, and any
                // other code falls back to NativeSpNewCorp.
                if (select.equals("n06") || select.equals("S5")) {
                    data.putString("FunctionEvent", "NewStockDetail_NativeSpCorp");
                } else if (select.equals("n08")) {
                	data.putString("FunctionEvent", "NewStockDetail_NativeStockInfo_V2");
                } else if (select.equals("n13") || select.equals("S11")) {
                    data.putString("FunctionEvent", "NewStockDetail_NativeSpBroker");
                }else
                    data.putString("FunctionEvent", "NativeSpNewCorp");

                data.putString("FunctionType", "EventManager");

                Bundle config = new Bundle();
                config.putString("stkID", idCode);
                config.putParcelable("stkItem", stkItem);
                // The config marks the page as a see-more view outside the new stock detail, with
                // a back button, and passes the tab code on as fun_id.
                config.putBoolean("isSeeMore", true);
                config.putBoolean("NewStockDetail", false);
                config.putBoolean("back", true);
                config.putString("fun_id", select);

                data.putBundle("Config", config);
                eventCallback.doFunctionEvent(data);
            } else {
                //button切換
                currentSelect = title_tvs.indexOf(view);
                // Switching tabs redraws the strip and swaps the content, stores the index so
                // onCreateView and a 1005 request can restore it, and then notifies the parent
                // with 1006.
                setcurrentView(currentSelect);
                AppInfo.info.putInt(AppInfoKey.STOCKINFO_TAB, currentSelect);
                getParentFragment().onActivityResult(1006, Activity.RESULT_CANCELED, null);

            }
        }
    };

    /**
     * Gives every tab the unselected colours and removes its arrow, so after select_Btn only one
     * tab looks selected.
     */
    private void reset_Btn() {
        for (int i = 0; i < title_tvs.size(); i++) {
            TextView v = title_tvs.get(i);
            v.setBackgroundColor(0xff1a2125);
            v.setTextColor(0xff848f93);
            v.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Arrow drawn on the selected tab; onCreateView sets its bounds because setCompoundDrawables
     * draws a drawable at its set bounds.
     */
    Drawable selectedDrawable;
    int tabPadding;

    private void select_Btn(View btn) {
        btn.setBackgroundColor(0xFF5B6164);
        // Tags are the code strings set in setTitleMenuAndBtns; the three codes without a fuller
        // page get no arrow.
        if (!btn.getTag().equals("n24") && !btn.getTag().equals("s2") && !btn.getTag().equals("s8")) {
            ((TextView) btn).setCompoundDrawables(null, null, selectedDrawable, null);
        }

        ((TextView) btn).setTextColor(0xffe0e0e0);
    }

    /**
     * Picks the warrant or normal arrays from the item's type, so stkItem must be set before this
     * runs. The loop reads one entry per id in btn_ids, so Names and Codes need at least four
     * entries each.
     */
    private void setTitleMenuAndBtns() {
        if (MarketType.isWarrantItem(activity, stkItem.type)) {
            Codes = new ArrayList<>(Arrays.asList(getPropertyArray("NEWSTOCK_WARRANT_INFO_CODE")));
            Names = new ArrayList<>(Arrays.asList(getPropertyArray("NEWSTOCK_WARRANT_INFO_NAME")));
            FunctionId = new ArrayList<>(Arrays.asList(getPropertyArray("NEWSTOCK_WARRANT_INFO_ITEM")));
        } else {
            Codes = new ArrayList<>(Arrays.asList(getPropertyArray("NEWSTOCK_INFO_CODE")));
            Names = new ArrayList<>(Arrays.asList(getPropertyArray("NEWSTOCK_INFO_NAME")));
            FunctionId = new ArrayList<>(Arrays.asList(getPropertyArray("NEWSTOCK_INFO_ITEM")));
        }
        // Clearing before refilling keeps title_tvs at four views when setSTKItem calls this again
        // for a new item, so indexOf still matches tab positions.
        if(title_tvs != null){
            title_tvs.clear();
        }

        for (int i = 0; i < btn_ids.length; i++) {


            TextView btn = (TextView) layout_2.findViewById(btn_ids[i]);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
            btn.setText(Names.get(i));
            btn.setTag(Codes.get(i));
            btn.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 28);
            btn.setPadding(tabPadding, 0, tabPadding, 0);
            title_tvs.add(btn);
            btn.setOnClickListener(select_itemListener);
        }
    }

    /**
     * Highlights the tab at position and shows its content fragment. Codes are compared
     * case-sensitively, so S5 and s2 are distinct, and a code not listed loads
     * NativeSpNewCorp_classical, the same class as n06.
     */
    private void setcurrentView(int position) {
        reset_Btn();
        select_Btn(title_tvs.get(position));
        Fragment target = getChildFragmentManager().findFragmentById(R.id.content);

        String fun_id = title_tvs.get(position).getTag().toString();
        Bundle data = new Bundle();
        data.putString("stkID", idCode);
        data.putParcelable("stkItem", stkItem);
        data.putBoolean("NewStockDetail", isNewStockDetail);
        NativeAfterBaseFragment fgt = null;
        if (fun_id.equals("n06")) {
            fgt = new NativeSpNewCorp_classical();

        } else if (fun_id.equals("n08")) {
            fgt = new NativeSpNewMDealer_classical();

        } else if (fun_id.equals("n13")) {
            fgt = new NativeBrokerageBuySell_classical();

        } else if (fun_id.equals("n24")) {
            // Tabs n24, s2, s8, S5 and S11 also receive the stock code under idCode, in addition
            // to stkID.
            data.putString("idCode", idCode);
            fgt = new NativeStockADJornal();

        } else if (fun_id.equals("s2")) {
            data.putString("idCode",idCode);
            fgt = new NativeSpNewWPrice();

        } else if (fun_id.equals("s8")) {
            data.putString("idCode",idCode);
            fgt = new NativeSpNewCompany();

        } else if (fun_id.equals("S5")) {
            data.putString("idCode", idCode);
            fgt = new NativeSpNewWCorp();
        } else if (fun_id.equals("S11")) {
            data.putString("idCode", idCode);
            fgt = new NativeSpNewWDealer_classical();
        }else {
            fgt = new NativeSpNewCorp_classical();
        }
        data.putBoolean("isComposite",isComposite);
        data.putString("fun_id", fun_id);
        fgt.setArguments(data);

        // The first call adds the child and later calls replace it, so R.id.content holds one
        // content fragment at a time.
        if (target == null) {
            getChildFragmentManager().beginTransaction().add(R.id.content, fgt, fgt.getClass().getName()).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.content, fgt, fgt.getClass().getName()).commitAllowingStateLoss();
        }
        // The commit runs later on the main thread, so this flag is already set when the new
        // child's lifecycle callbacks run.
        fgt.isSelectedPage = true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the action bar that NewStockDetail_NativeAfterViewV2 shows, then sends the parent
        // request 1003 with the id of the container holding this fragment's view.
        getCustomActionBar().hide();
        Intent i = new Intent();
        i.putExtra("container_id", ((ViewGroup) getView().getParent()).getId());
        getParentFragment().onActivityResult(1003, Activity.RESULT_CANCELED, i);
    }

    private void title_Visbility(boolean flag) {
        for (int i = 0; i < title_tvs.size(); i++) {
            if (flag) {
                title_tvs.get(i).setVisibility(View.VISIBLE);
            } else {
                title_tvs.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 forwards a refresh to the current content child; 1005 re-reads the tab index stored
        // in AppInfo.info and rebuilds the content for it.
        if (requestCode == 101) {
            Fragment target = getChildFragmentManager().findFragmentById(R.id.content);
            BaseFragment frag = (BaseFragment) target;
            frag.refreshData();
        } else if (requestCode == 1005) {
            currentSelect = (int) AppInfo.info.get(AppInfoKey.STOCKINFO_TAB);
            setcurrentView(currentSelect);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state and config use the same keys; stkID fills idCode, and isComposite is true
        // when absent.
        if (savedInstanceState != null) {
            stkItem = savedInstanceState.getParcelable("stkItem");

            functionItem = savedInstanceState.getString("functionItem");
            functionName = savedInstanceState.getString("functionName");
            functionID = savedInstanceState.getString("functionID");
            idCode = savedInstanceState.getString("stkID");
            isNewStockDetail = savedInstanceState.getBoolean("NewStockDetail", false);
            isSupport = savedInstanceState.getBoolean("isSupport", true);
            isComposite = savedInstanceState.getBoolean("isComposite",true);

        } else {
            stkItem = config.getParcelable("stkItem");

            functionItem = config.getString("functionItem");
            functionName = config.getString("functionName");
            functionID = config.getString("functionID");
            idCode = config.getString("stkID");
            isNewStockDetail = config.getBoolean("NewStockDetail", false);
            isSupport = config.getBoolean("isSupport", true);
            isComposite = config.getBoolean("isComposite",true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup con, Bundle savedInstanceState) {

        layout_2 = inf.inflate(R.layout.newstockdetail_stockinfo, con, false);

        //info title
        btn_ids = new int[]{
                R.id.textView0,
                R.id.textView1,
                R.id.textView2,
                R.id.textView3};
        title_tvs = new ArrayList<TextView>();

        selectedDrawable = activity.getResources().getDrawable(R.drawable.afterinfo_bar_n);
        // Bounds must be set here, since select_Btn uses setCompoundDrawables, which does not size
        // the drawable itself.
        selectedDrawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 15));
        tabPadding = (int) UICalculator.getRatioWidth(activity, 5);
        setTitleMenuAndBtns();

        notSupportView = layout_2.findViewById(R.id.view_not_support);
        notSupportView.setBackgroundColor(Color.BLACK);
        ((TextView) notSupportView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        ((TextView) notSupportView.findViewById(R.id.text)).setText(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2"));


        // With no stored tab this is 0, the first tab; the tab is applied later by onViewCreated
        // or setSTKItem, not here.
        currentSelect = AppInfo.info.getInt(AppInfoKey.STOCKINFO_TAB, 0);

        return layout_2;
    }

    private void updateLayout() {
        View mainLayout = layout_2.findViewById(R.id.content);
        // When the check fails, the tabs and content are hidden and the not-supported message
        // takes their place.
        if (Utility.checkSupport(activity, stkItem, "100054")) {
            // title visbility

            title_Visbility(true);
            mainLayout.setVisibility(View.VISIBLE);
            notSupportView.setVisibility(View.GONE);
        } else {
            title_Visbility(false);
            mainLayout.setVisibility(View.GONE);
            notSupportView.setVisibility(View.VISIBLE);
        }
        // An existing child receives the new item directly; setcurrentView separately builds a
        // fresh child with it.
        Fragment fgt = getChildFragmentManager().findFragmentById(R.id.content);
        if (fgt != null) {
            ((BaseFragment) fgt).setSTKItem(stkItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("stkItem", stkItem);

        outState.putString("functionItem", functionItem);
        outState.putString("functionName", functionName);
        outState.putString("functionID", functionID);
        outState.putString("stkID", idCode);
        outState.putBoolean("NewStockDetail", isNewStockDetail);
        outState.putBoolean("isSupport", isSupport);
        outState.putBoolean("isComposite",isComposite);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content is loaded only when isSelectedPage is set; otherwise no child is added until
        // setSTKItem runs while the view exists.
        if (isSelectedPage) {
            updateLayout();
            setcurrentView(currentSelect);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Forwards the refresh to the current content child and does nothing more when no tab has
        // been loaded yet.
        Fragment fgt = getChildFragmentManager().findFragmentById(R.id.content);
        if (fgt != null) {
            BaseFragment frag = (BaseFragment) fgt;
            frag.refreshData();
        }
    }

    /**
     * Once the view exists, a new item rebuilds the tab list, as warrant and normal items use
     * different tabs, and reloads content; before that onCreateView builds the tabs for it.
     */
    @Override
    public void setSTKItem(STKItem mitem) {
        super.setSTKItem(mitem);
        stkItem = mitem;

        // idCode follows the new item's code, so the next setcurrentView passes it to the content
        // fragment.
        idCode = mitem.code;
        if (getView() != null) {
            setTitleMenuAndBtns();
            updateLayout();
            setcurrentView(currentSelect);
        }
    }
}
