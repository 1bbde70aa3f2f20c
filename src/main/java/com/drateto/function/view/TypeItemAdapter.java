/*
 * Builds the rows of a list of item names for one second-level type tab, and opens a popup when a
 * row is tapped. The constructor reads the tab codes and names from the market menu search type,
 * then loads each tab's own code and name lists from the config properties. setIndex picks the
 * tab, and setContentData supplies the names that are shown. For the tabs named SELECT_FEATRUE or
 * SELECT_OPT, setContentData and setContentDataCode also replace that tab's stored arrays, so the
 * popup gets the supplied data. Call setIndex first, because both setters act on whichever tab is
 * current.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Adapter for a list of item names in one second-level type tab. Each row click opens a
 * popup built from the current tab's code and name arrays.
 */
public class TypeItemAdapter extends BaseAdapter {
    private final boolean DEBUG = false;

    private final String TAG = TypeItemAdapter.class.getSimpleName();

    private Activity activity;
    private IFunction function;
    private Bundle config;

    private Properties configProperties;

    /**
     * Both arrays come from comma-separated lists and are parallel: entry i of each describes the
     * same tab.
     */
    private String[] tabTypeSecondCodes, tabTypeSecondNames;
    /**
     * The outer index is the tab index into tabTypeSecondCodes. The inner arrays start from config
     * but can be replaced for the futures and option tabs.
     */
    private String[][] typeConentCode, typeConentName;

    private final String SELECT_FEATRUE = "期貨";
    private final String SELECT_OPT = "選擇權";

    private String[] mGidArray;

    private PopupWindow mpop;

    private String[] names;
    private int height;
    /**
     * This index selects the row in every per-tab array. It starts at the first tab.
     */
    private int currentTypeSecondTab = 0;
    /**
     * Once set, this stays true for the adapter's life, because no method here sets it back to
     * false. It is passed on to every popup opened afterwards.
     */
    private boolean isopt = false;

    private int nameColumnWidth, arrowWidthHeight;
    private ArrayList<STKItem> stkItemData;

    public TypeItemAdapter(Activity activity, IFunction function, Bundle bundle) {
        height = (int) UICalculator.getRatioWidth(activity, 48);
        arrowWidthHeight = (int) UICalculator.getRatioWidth(activity, 16);
        // The name column takes the screen width less the arrow and four 5-unit gaps. For example,
        // a 1080 width with an arrow of 32 and gaps of 10 gives 1080 - 32 - 40 = 1008.
        nameColumnWidth = (int) (UICalculator.getWidth(activity) - arrowWidthHeight - UICalculator.getRatioWidth(activity, 5) * 4);

        // The result holds the comma-separated tab codes at index 0 and the matching tab names at
        // index 1.
        String[] mType = Utility.getMarketMenuInfoSearchType(activity, bundle.getBoolean("IsFromAlertSetting"));
        this.activity = activity;
        this.function = function;
        this.config = bundle;
        tabTypeSecondCodes = mType[0].split(",");
        tabTypeSecondNames = mType[1].split(",");

        configProperties = CommonUtility.getConfigProperties(activity);

        ArrayList<String> mGidArrayList =  CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
        mGidArray = mGidArrayList.toArray(new String[mGidArrayList.size()]);
        int length = mGidArray.length;

        int tabCount = tabTypeSecondCodes.length;
        typeConentName = new String[tabCount][];
        typeConentCode = new String[tabCount][];

        // Every tab code needs both a "<code>_Name" and a "<code>_Code" property. A missing key
        // makes getProperty return null, and the split then throws.
        for (int i = 0; i < tabCount; i++) {
            typeConentName[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Name").split(",");
            typeConentCode[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Code").split(",");
        }
    }

    @Override
    public int getCount() {
        // Until setContentData has been called, names is null and the list has no rows, so getItem
        // is never asked for an index.
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        TypeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TypeViewHolder();

            view = activity.getLayoutInflater().inflate(R.layout.item_common_type_v2, parent, false);
            view.getLayoutParams().height = height;

            viewHolder.nameText = view.findViewById(R.id.name);
            viewHolder.nameText.getLayoutParams().width = nameColumnWidth;
            viewHolder.nameText.getLayoutParams().height = height;

            viewHolder.arrowImage = view.findViewById(R.id.arrow);
            viewHolder.arrowImage.getLayoutParams().width = arrowWidthHeight;
            viewHolder.arrowImage.getLayoutParams().height = arrowWidthHeight;
            viewHolder.nameText.setGravity(Gravity.CENTER_VERTICAL);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TypeViewHolder) convertView.getTag();
        }

        // The text is cleared first so that a recycled row does not briefly show its previous
        // name.
        viewHolder.nameText.setText("");
        UICalculator.setAutoText(viewHolder.nameText, (String) getItem(position), nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        // The listener is attached again on every bind so that it captures this row's current
        // position. It reads currentTypeSecondTab when tapped, not when bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mpop belongs to this adapter. A click while its
                // popup is still showing does nothing, which stops popups from stacking.
                if (mpop == null || !mpop.isShowing()) {
                    mpop = DratetoPopwindow.getCommonTypeList(activity, function, config, typeConentCode[currentTypeSecondTab], typeConentName[currentTypeSecondTab], position, isopt);
                } else {
                    return;
                }
            }
        });

        return view;
    }

    public ArrayList<STKItem> getsetStkItemArray() {
        return stkItemData;
    }

    public void setContentData(String[] data) {
        this.names = data;
        // Only the two special tabs copy the shown names into typeConentName. Other tabs keep
        // their config names, so the popup for those tabs uses the config list and not the shown
        // array.
        if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE) || tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
            typeConentName[currentTypeSecondTab] = data;
            if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
                isopt = true;
            }
        }
    }

    public void setContentDataCode(String[] codes){
        if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE) || tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
            typeConentCode[currentTypeSecondTab] = codes;
            if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
                isopt = true;
            }
        }
    }

    /**
     * No bounds check is made. The index must be valid for tabTypeSecondCodes and
     * tabTypeSecondNames, or the next setter or click throws.
     */
    public void setIndex(int index) {
        currentTypeSecondTab = index;
    }

    /**
     * The previously held list is emptied in place before being replaced, so any other holder of
     * that list object sees it empty. The rows are built from names, not from this list.
     */
    public void setStkItemArray(ArrayList<STKItem> stkItemData){
        if (this.stkItemData != null)
            this.stkItemData.clear();
        this.stkItemData = stkItemData;
    }

    private class TypeViewHolder {
        ImageView arrowImage;
        TextView nameText;
    }
}
