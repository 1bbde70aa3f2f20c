/*
 * Backs a list of quote-type rows for speed ordering, and opens a full-screen popup with a paged
 * type list when a row is tapped. The constructor reads the second-level tab codes and names, and
 * loads each tab's name and code lists from the config properties. The caller picks a tab with
 * setIndex, then supplies row labels through setContentData (and codes through
 * setContentDataCode). getView reads the tab current at tap time to choose which name and code
 * arrays go to the popup.
 */
package com.drateto.function.view.speedorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.function.R;
import com.drateto.function.object.DratetoPopupwindowInterface;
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

public class SpeedOrderTypeItemAdapter extends BaseAdapter {
    private IFunction function = null;
    private Activity activity = null;
    private Bundle config = null;
    private final boolean DEBUG = false;
    private final String TAG = "TypeItemAdapter";
    private String[] names = null;
    private final String SELECT_FEATRUE = "期貨";
    private final String SELECT_OPT = "選擇權";
    private ArrayList<STKItem> stkItemData = null;
    private int currentTypeSecondTab = 0;
    private String[] tabTypeSecondCodes = null, tabTypeSecondNames = null;
    private int height = 0, arrowWidthHeight = 0,nameColumnWidth = 0;
    private Properties configProperties = null;
    private String[] mGidArray = null;
    private String[][] typeConentName = null;
    private String[][] typeConentCode = null;
    private boolean isopt = false;
    /**
     * Held by this adapter; getView uses it to keep a second list from opening while one is
     * showing.
     */
    private PopupWindow mpop = null;

    /**
     * Row height is 48 ratio units and the arrow is a 16-unit square. The name column takes the
     * screen width minus the arrow and four 5-unit gaps: with a 3px unit on a 1080px screen that
     * is 1080 - 48 - 60 = 972.
     */
    public SpeedOrderTypeItemAdapter(Activity activity, IFunction function, Bundle config) {
        height = (int)UICalculator.getRatioWidth(activity, 48);
        arrowWidthHeight = (int)UICalculator.getRatioWidth(activity, 16);
        nameColumnWidth = (int)(UICalculator.getWidth(activity) - arrowWidthHeight - (UICalculator.getRatioWidth(activity, 5) * 4));

        String[] temps = Utility.getMarketMenuInfoSearchType(activity,config.getBoolean("IsFromAlertSetting"));
        this.activity = activity;
        this.function = function;
        this.config = config;
        // Both strings are comma-separated and matched by position, so code i and name i describe
        // the same tab.
        tabTypeSecondCodes = temps[0].split(",");
        tabTypeSecondNames = temps[1].split(",");
        configProperties = CommonUtility.getConfigProperties(activity);
        ArrayList<String> gidArray = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
        mGidArray = gidArray.toArray(new String[gidArray.size()]);
        int size = mGidArray.length;
        size = tabTypeSecondCodes.length;
        typeConentName = new String[size][];
        typeConentCode = new String[size][];
        // Every tab code needs both a "_Name" and a "_Code" property, because a missing key gives
        // null and split would throw. Row i of typeConentName and typeConentCode are parallel
        // lists for tab i.
        for (int i = 0; i < size; i++) {
            typeConentName[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Name").split(",");
            typeConentCode[i] = configProperties.getProperty(tabTypeSecondCodes[i] + "_Code").split(",");
        }
    }

    @Override
    public int getCount() {
        // Zero until setContentData supplies labels, so an unconfigured adapter shows an empty
        // list.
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

    /**
     * The pager is built from the given codes and names, with index as the clicked row, and
     * becomes the popup's content in place of the interrelated view it was created with. The
     * returned popup lets getView tell whether one is already showing.
     */
    public PopupWindow getSpeedOrderTypeList(final Activity activity, IFunction function, Bundle config, String[] codes, String[] names, int index, boolean isopt) {

        int height = (int) UICalculator.getHeight(activity);
        int top = UICalculator.getStatusBarHeight(activity);
        View interrelatedView = new SpeedOrderInterrelatedView(activity, function, config, null).getView();
        final PopupWindow mPopupWindow = new PopupWindow(interrelatedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        SpeedOrderTypeListViewPager pager = new SpeedOrderTypeListViewPager(activity, function, config, codes, names, index, isopt);
        final View typeList = pager.getView();
        // Gives the popup an empty 1x1 bitmap as its background, with no visible fill.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mPopupWindow.setContentView(typeList);
        // The popup is placed at the status bar's height, so it sits just below the status bar.
        mPopupWindow.showAtLocation(typeList, Gravity.NO_GRAVITY, 0, UICalculator.getStatusBarHeight(activity));

        typeList.findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager decides whether closing is allowed; if not, the tap does nothing.
                boolean ifcanclose = SpeedOrderTypeListViewPager.checkdismisspop();
                if (ifcanclose) {
                    // Unlike the icon button, back also notifies the interface registered with
                    // DratetoPopwindow, if any, before dismissing.
                    if (DratetoPopwindow.getDratetoPopupwindowInterface() != null) {
                        DratetoPopwindow.getDratetoPopupwindowInterface().onDismissPopupwindow();
                    }
                    mPopupWindow.dismiss();
                    CommonUtility.hiddenKeyboard(activity, typeList);
                }
            }
        });
        typeList.findViewById(R.id.actionbar_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ifcanclose = SpeedOrderTypeListViewPager.checkdismisspop();
                if (ifcanclose) {
                    // Closes without notifying the DratetoPopwindow interface, then hides the
                    // keyboard for the list view.
                    mPopupWindow.dismiss();
                    CommonUtility.hiddenKeyboard(activity, typeList);
                }
            }
        });

        // The search listener is held by DratetoPopwindow, so the most recent popup is the one
        // dismissed when a search finishes.
        DratetoPopwindow.setSearchListener(new DratetoPopupwindowInterface() {
            @Override
            public void onDismissPopupwindow() {
                mPopupWindow.dismiss();
            }
        });

        return mPopupWindow;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through a holder stored as the view's tag, so sizes are applied only
        // when a row is first inflated.
        TypeViewHolder holder = null;

        if (convertView == null) {
            holder = new TypeViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_common_type_v2, parent, false);

            convertView.getLayoutParams().height = height;

            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.nameText.getLayoutParams().width = nameColumnWidth;
            holder.nameText.getLayoutParams().height = height;

            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
            holder.arrowImage.getLayoutParams().width = arrowWidthHeight;
            holder.arrowImage.getLayoutParams().height = arrowWidthHeight;
            holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
            convertView.setTag(holder);

        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        // The text is cleared first, so a recycled row keeps none of its old label. setAutoText
        // then fits the new label into the name column at a 16-unit size.
        holder.nameText.setText("");
        UICalculator.setAutoText(holder.nameText, (String) getItem(position), nameColumnWidth, UICalculator.getRatioWidth(activity, 16), SkinUtility.getColor(SkinKey.Z06));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one type list popup may be open at a time
                if (mpop == null || !mpop.isShowing()) {
                    // currentTypeSecondTab is read when the row is tapped, not when it was bound,
                    // so the popup gets whichever tab is selected at that moment.
                    mpop = getSpeedOrderTypeList(activity, function, config, typeConentCode[currentTypeSecondTab],
                            typeConentName[currentTypeSecondTab], position, isopt);
                }
            }
        });
        return convertView;
    }

    private class TypeViewHolder {
        TextView nameText = null;
        ImageView arrowImage = null;
    }

    public ArrayList<STKItem> getsetStkItemArray() {
        return this.stkItemData;
    }

    /**
     * For the futures and options tabs, the given names also replace that tab's configured names,
     * and isopt is set only for the options tab.
     */
    public void setContentData(String[] names) {
        // Nothing here refreshes the list; the new labels appear only on the next redraw.
        this.names = names;
        // Only the futures or options tab is changed. For example, with the options tab current,
        // the names replace that tab's configured names and isopt becomes true; for any other tab
        // only the row labels change.
        if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE) || tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
            typeConentName[currentTypeSecondTab] = names;
            isopt = tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT);

        }
    }

    public void setContentDataCode(String[] names) {
        // Mirrors setContentData for codes; calling both keeps the tab's names and codes aligned
        // by position for the popup.
        if (tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_FEATRUE) || tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT)) {
            typeConentCode[currentTypeSecondTab] = names;
            isopt = tabTypeSecondNames[currentTypeSecondTab].equals(SELECT_OPT);

        }
    }

    /**
     * Must be called before setContentData and setContentDataCode, since both act on the tab index
     * set here.
     */
    public void setIndex(int index) {
        currentTypeSecondTab = index;
    }

    public void setStkItemArray(ArrayList<STKItem> stkItemArray) {
        // The previous list is emptied before the reference is replaced, so any other holder of
        // that old list sees it empty.
        if (this.stkItemData != null) {
            this.stkItemData.clear();
        }

        this.stkItemData = stkItemArray;
    }

}
