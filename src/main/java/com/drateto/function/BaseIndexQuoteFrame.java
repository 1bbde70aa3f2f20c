/*
 * Abstract fragment that shows a grid of menu entries and turns a tap on one into a function event
 * for the host. Subclasses supply two parallel arrays, market-type codes and display names, plus
 * the colours, column count and item layout. onCreateView reads both arrays once, fills the grid
 * through an inner adapter that reads the names, and installs a click handler. The handler reads
 * the market-type code at the tapped position, packs it into a Bundle by its prefix and passes it
 * to functionCallback.doFunctionEvent.
 */
package com.drateto.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public abstract class BaseIndexQuoteFrame extends BaseFragment
{
    protected GridView gridView;

    private final String TAG = "IndexQuoteFrame";

    private final boolean DEBUG = false;

    protected String[] marketTypes;

    protected String[] functionNames;

    private ItemAdapter mAdapter;

    private View layoutView = null;

    private ProgressDialog pd = null;

    /**
     * True only when a dialog exists and is on screen; a null pd counts as not showing.
     */
    public boolean isProgressShowing()
    {
        if (pd != null && pd.isShowing()) {
            return true;
        }

        return false;
    }
	 
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Loaded at attach time, before any view exists, so the FF_ click branch can later read
        // fund-flow titles from messageProperties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set on each tap in the non-China branch; the RD_ branch reads the display name through it.
     */
    protected int selectedIndex = 0;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        functionCallback.setBottomMenuEnable(true);

        // Both arrays are indexed by the same grid position, so subclasses must return them in
        // matching order and at least as many market types as names. The adapter's count comes
        // from functionNames alone.
        marketTypes = getMarketTypes();
        functionNames = getFunctionNames();

        layoutView = inflater.inflate(R.layout.fragment_menu_common, container,
                false);

        layoutView.setBackgroundColor(getBackgroundColor());

        gridView = (GridView) layoutView.findViewById(R.id.content);
        gridView.setContentDescription("GridView");
        mAdapter = new ItemAdapter();
        gridView.setAdapter(mAdapter);
        // A transparent cache colour hint lets the layout background set just above show through
        // while the grid scrolls.
        gridView.setCacheColorHint(0);
        // The column count comes from the subclass hook, which is called once per view creation.
        gridView.setNumColumns(setColumnNum());

        // 設定GridView點擊事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id)
            {
                // In the China product every entry opens the finance list with its raw market
                // type, and no prefix parsing is done.
                if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    Bundle config = new Bundle();
                    config.putString("MarketType", marketTypes[position]);
                    config.putString("FunctionName", functionNames[position]);
                    bundle.putBundle("Config", config);
                    functionCallback.doFunctionEvent(bundle);

                } else {
                    selectedIndex = position;
                    // Prefixes are found with indexOf, so RD_, RG_ and JB_ are matched anywhere in
                    // the code, and the text after the prefix is used. A code with none of the
                    // four prefixes builds a Bundle but dispatches nothing.
                    String mkeyType = marketTypes[position];

                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");

                    if (mkeyType.indexOf("RD_") > -1) {
                        // For example "RD_POW00" yields "POW00", which selects marketType "01" and
                        // type "ZZ" below.
                        String code = mkeyType.substring(mkeyType
                                .indexOf("RD_") + 3);

                        Bundle config = new Bundle();
                        config.putString("FunctionName", functionNames[selectedIndex]);
                        ArrayList stkList = new ArrayList<STKItem>();
                        STKItem stk = new STKItem();
                        stk.code = code;

                        // Only POW00, OTC00 and TAIWANVIX get a market type, item type and event
                        // here.
                        if (code.equals("POW00")) {
                            bundle.putString("FunctionEvent", "StockDetail");
                            stk.marketType = "01";
                            stk.type = "ZZ";
                        }
                        else if (stk.code.equals("OTC00")) {
                            bundle.putString("FunctionEvent", "StockDetail");
                            stk.marketType = "02";
                            stk.type = "ZZ";
                        }
                        else if (stk.code.equals("TAIWANVIX")) {
                            SharePreferenceManager obj = new SharePreferenceManager(getContext());
                            obj.loadPreference();
                            // The caution flag defaults to true, so the rule confirmation page is
                            // shown first until the preference has been stored as false.
                            if (obj.getBoolean("TVIX_CAUTION", true)) {
                                bundle.putString("FunctionEvent", "RuleConfirmV2");
                            }else {
                                bundle.putString("FunctionEvent", "StockDetail");
                            }
                            stk.marketType = "05";
                            stk.type = "02";
                        }

                        stkList.add(stk);
                        // The single STKItem is sent as a one-element list under ItemSet.
                        config.putParcelableArrayList("ItemSet", stkList);

                        bundle.putBundle("Config", config);
                        functionCallback.doFunctionEvent(bundle);
                    }
                    else if (mkeyType.indexOf("RG_") > -1) {
                        Bundle config = new Bundle();

                        // For example "RG_05" sends MarketType "05" to the finance list.
                        String marketId = mkeyType.substring(mkeyType.indexOf("RG_") + 3);
                        config.putString("MarketType",marketId);
                        config.putString("FunctionName", functionNames[position]);

                        bundle.putString("FunctionEvent", "FinanceListManager");
                        bundle.putBundle("Config", config);
                        functionCallback.doFunctionEvent(bundle);
                    }
                    else if (mkeyType.indexOf("FF_") > -1) {
                        Bundle config = new Bundle();
                        // Unlike the other branches, this strips the first three characters, so it
                        // relies on FF_ being at the very start. For example "FF_01ZZ" gives
                        // "01ZZ".
                        String marketType = mkeyType.substring(("FF_").length());
                        config.putString("MarketType", marketType);

                        String funName = "";
                        // The title comes from message properties rather than functionNames:
                        // "01ZZ" picks the POW title, and every other market type picks the OTC
                        // title.
                        if (marketType.equals("01ZZ"))
                        {
                            funName = messageProperties.getProperty("POW_FUNDS_FLOW");
                        }
                        else
                        {
                            funName = messageProperties.getProperty("OTC_FUNDS_FLOW");
                        }
                        config.putString("FunctionName", funName);

                        bundle.putString("FunctionEvent", "IndexFundsFlowPortrait");
                        bundle.putBundle("Config", config);
                        functionCallback.doFunctionEvent(bundle);
                    }
					else if (mkeyType.indexOf("JB_") > -1) {
                        Bundle config = new Bundle();
                        // For example "JB_01" sends MarketType "01" to the diagram event.
                        String marketType = marketTypes[position].substring(
                        marketTypes[position].indexOf("JB_") + 3);
                        config.putString("MarketType", marketType);
                        config.putString("FunctionName", functionNames[position]);
                        bundle.putString("FunctionEvent", "JiangBoDiagram");
                        bundle.putBundle("Config", config);
                        functionCallback.doFunctionEvent(bundle);
                    }

                }
            }
        });

        return layoutView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the outer functionNames field directly, so a subclass returning null gives an empty
     * grid instead of an error.
     */
    private class ItemAdapter extends BaseAdapter
    {

        public int getCount() {
            return functionNames == null ? 0 : functionNames.length;
        }

        public Object getItem(int position) {
            return functionNames[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v;
            // A recycled row is reused as is, and the subclass layout is inflated only when the
            // grid has no view to recycle.
            if (convertView == null) {

                int resId = setItemResLayoutId();
                v = hostActivity.getLayoutInflater().inflate(resId, parent, false);

            }
            else {
                v = convertView;
            }

            v.setContentDescription(functionNames[position]);
            TextView main = (TextView) v.findViewById(R.id.item);
            // The colour and per-position background are set again on every bind, because a
            // recycled row still carries the values of its previous position.
            main.setTextColor(setItemTextColor());
            main.setBackgroundColor(setItemTextBackgroundColor(position));

            String text = (String) getItem(position);

            // The label is fitted to half the screen width minus a scaled margin of 10, with a
            // font size taken from list_font_size and scaled by the same ratio helper.
            UICalculator
                    .setAutoText(main, text, (int) ((UICalculator
                            .getWidth(hostActivity) / 2f) - UICalculator.getRatioWidth(
                            hostActivity, 10)), UICalculator.getRatioWidth(hostActivity, getResources()
                            .getInteger(R.integer.list_font_size)));

            ImageView image = (ImageView) v.findViewById(R.id.arrow);

            // The arrow is forced to a square of 16 scaled units on each bind.
            image.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    hostActivity, 16);

            image.getLayoutParams().width = (int) UICalculator.getRatioWidth(hostActivity,
                    16);

            // The subclass hook runs after the base styling, so it can override text, colours or
            // the arrow, and the layout params are applied last.
            bindItemView(v, position);

            v.setLayoutParams(setItemLayoutParams());
            return v;

        }

    }

    /**
     * Lets a subclass customise each row after the base styling.
     */
    protected abstract void bindItemView(final View convertView,
            final int position);

    protected abstract int getBackgroundColor();

    /**
     * The number of grid columns, read when the view is created.
     */
    protected abstract int setColumnNum();

    /**
     * The params are applied to every row view on each bind.
     */
    protected abstract AbsListView.LayoutParams setItemLayoutParams();

    /**
     * The item layout must contain views with ids item and arrow, because getView looks both up.
     */
    protected abstract int setItemResLayoutId();

    /**
     * Codes prefixed with RD_, RG_, FF_ or JB_ pick the event sent on a tap.
     */
    protected abstract String[] getMarketTypes();

    protected abstract String[] getFunctionNames();

    protected abstract int setItemTextColor();

    /**
     * Gets the row position, so a subclass can, for example, alternate background colours.
     */
    protected abstract int setItemTextBackgroundColor(final int position);
	 
    @Override
    public String getShortCutCode() {
        // A fixed shortcut code for this menu, returned whichever subclass is in use.
        return "MENU_I1";
    }
}
