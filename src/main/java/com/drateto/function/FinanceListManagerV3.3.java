package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import java.util.ArrayList;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {

    private FinanceListExpanableListView expandableListView;

    private LinearLayout scrollViewLinearlayout;
    private RelativeLayout relativeLayout2;
    private int mColumnWidth;

    private MultipleOrientationSlidingDrawer mCurrentDrawer;

    private boolean canClickTitle;

    private int titleTapCount;

    private String[] mPositionList;

    private int COLUMN_TITLE_TEXT_COLOR;


    private int titleLenth;

    private TextView titleName;

    private FinanceDataLayout titleRight;

    private HorizontalScrollView scrollview;

    private View layout_2;

    private View title;

    private String gid;

    private int totalScrollViewLength;

    private boolean canPush;

    private IObserver callbackPush;

    private Handler handler;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private void deregisterAllProduct() {
        // Pushes are marked unwanted before the server is told, so updates arriving in between can
        // be ignored by code that checks canPush.
        canPush = false;

        // Removal is sent at most once per registration: the flag is cleared before publishing, so
        // repeated calls (back button, title taps) do not send duplicate remove-all requests.
        if (needDegegister) {
            needDegegister = false;

            PublishTelegram.getInstance().publishQueryPushTelegram(
                    FunctionTelegram.getInstance().removeAllPush(), null);
        }

    }

    private boolean needDegegister;

    /**
     * Returns true only when a drawer was open; list touch is unlocked again because an open
     * drawer holds it locked.
     */
    private Boolean closeCurrentDrawer() {
        Boolean closeResult = false;
        if (mCurrentDrawer != null) {
            mCurrentDrawer.animateClose();
            mCurrentDrawer = null;
            expandableListView.setUnlockTouch(false);
            closeResult = true;
        }
        return closeResult;
    }

    private int tabIndex;

    /**
     * A shortcut that passes 0 as the extra argument of the four-argument compare.
     */
    private int compareDouble(String leftExpressValue, String rightExpressValue, boolean sign) {
        return compareDouble(leftExpressValue, rightExpressValue, sign, 0);
    }


    private void createColumn() {
        RelativeLayout.LayoutParams columnNameParams = (RelativeLayout.LayoutParams) titleName.getLayoutParams();
        columnNameParams.width = mColumnWidth;
        titleName.setLayoutParams(columnNameParams);

        String name = labels.getProperty("STKITEM_PRODUCT", "商品");

        UICalculator.setAutoText(titleName, name, mColumnWidth, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size))
                , COLUMN_TITLE_TEXT_COLOR);

        ((LinearLayout.LayoutParams) layout_2.findViewById(R.id.title_column_description_layout).getLayoutParams()).width = mColumnWidth * 2;
        ((TextView) layout_2.findViewById(R.id.title_column_description))
                .setText(labels.getProperty("DESCRIPTION", "說明"));
        ((TextView) layout_2.findViewById(R.id.title_column_description))
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity, getResources()
                                .getInteger(R.integer.list_font_size)));

        ((TextView) layout_2.findViewById(R.id.title_column_description))
                .setPadding(5, 0, 0, 0);

        RelativeLayout.LayoutParams columnDescriptionArrowParams = (RelativeLayout.LayoutParams) layout_2
                .findViewById(R.id.title_column_description_arrow).getLayoutParams();
        layout_2.findViewById(R.id.title_column_description_arrow)
                .setBackgroundResource(R.drawable.btn_more_left);
        columnDescriptionArrowParams.leftMargin = 15;
        columnDescriptionArrowParams.height = (int) UICalculator
                .getRatioWidth(activity, 18);
        columnDescriptionArrowParams.width = (int) UICalculator.getRatioWidth(
                activity, 12);

        RelativeLayout.LayoutParams columnNameArrowParams = (RelativeLayout.LayoutParams) layout_2
                .findViewById(R.id.title_column_name_arrow).getLayoutParams();
        layout_2.findViewById(R.id.title_column_name_arrow)
                .setBackgroundResource(R.drawable.btn_more_right);
        columnNameArrowParams.leftMargin = 15;
        columnNameArrowParams.height = (int) UICalculator.getRatioWidth(
                activity, 18);
        columnNameArrowParams.width = (int) UICalculator.getRatioWidth(activity,
                12);

        ((LinearLayout.LayoutParams) layout_2.findViewById(R.id.title_column_code).getLayoutParams()).width = mColumnWidth;
        ((TextView) layout_2.findViewById(R.id.title_column_code)).setText(labels.getProperty("STKITEM_CODE", ""));
        ((TextView) layout_2.findViewById(R.id.title_column_code))
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        UICalculator.getRatioWidth(activity, getResources()
                                .getInteger(R.integer.list_font_size)));

        layout_2.findViewById(R.id.title_column_code).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switchToListColumnEdit();
                return true;
            }
        });
        // Column widths all equal mColumnWidth, so the header cells line up with the data cells
        // below.
        RelativeLayout.LayoutParams columnTextParams = new RelativeLayout.LayoutParams(mColumnWidth
                , (int) UICalculator.getRatioWidth(activity, 18));
        columnTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        for (int i = 0; i < mColumnName.length; i++) {
            TextView columnNameT = new TextView(activity);
            columnNameT.setTextColor(COLUMN_TITLE_TEXT_COLOR);
            columnNameT.setGravity(Gravity.CENTER);
            UICalculator.setAutoText(columnNameT,
                    labels.getProperty(mColumnName[i], "")
                    , mColumnWidth, UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            // The tag carries the column key, and the click handler passes it to setTitleStatus to
            // pick which column to sort by.
            columnNameT.setTag(mColumnName[i]);
            columnNameT.setLayoutParams(new LinearLayout.LayoutParams(mColumnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            columnNameT.setTag(mColumnName[i]);

            columnNameT.setCompoundDrawables(null, null, null, null);

            columnNameT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any open sliding drawer is closed first, even when title clicks are
                    // disabled, so a tap on a header always dismisses the drawer.
                    closeCurrentDrawer();

                    if (!canClickTitle) {
                        return;
                    }

                    // In custom-list mode the current push subscription is dropped and the push
                    // observer removed before re-sorting, because queryCustomStock fetches the
                    // list again and registers anew; otherwise pushes for the old order would keep
                    // arriving.
                    if (preferences.getBoolean("Custom", false)) {
                        deregisterAllProduct();
                        NetworkManager.getInstance().removeObserver(callbackPush);
                    }

                    // The tap counter cycles 0, 1, 2 and then back to 0, so a fourth tap on a
                    // column title returns to the state of the first; setTitleStatus is expected
                    // to read it as a three-way sort state.
                    titleTapCount ++;
                    if(titleTapCount > 2) {
                        titleTapCount = 0;
                    }

                    // The tag was set from mColumnName, so it is never null for these views.
                    setTitleStatus(v.getTag().toString());
                    updatePositionList();
                    if (!preferences.getBoolean("Custom", false)) {
                        handler.sendEmptyMessage(3);
                    } else {
                        queryCustomStock(true);
                    }
                }
            });
            columnNameT.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    switchToListColumnEdit();
                    return true;
                }
            });

            titleRight.addView(columnNameT);
        }
    }

    private int scrollToPosition;

    String[] hotSubCodes, hotSubNames;
    private void initScrollTitle() {
        titleLenth = 0;
        // Group ids are read in the same order as mGidArray, so index i gives the matching group
        // for the size count shown in the label.
        final ArrayList<String> groupLocate = CustomStockUtilityV2.getGidArray(
                activity, EnumSet.CustomListType.ALL);
        scrollview = (HorizontalScrollView) layout_2.findViewById(R.id.finance_list_manager_header_group);
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // The mode flags are checked in this order, so Custom wins over Internation, and
        // Internation over Hot; with none set the group bar is hidden and titleLenth stays 0, so
        // no tabs are built.
        if (preferences.getBoolean("Custom", false)) {
            titleLenth = mGidArray.length;
        } else if (preferences.getBoolean("Internation", false)) {
            titleLenth = menuNames.length;
        }else if(preferences.getBoolean("Hot", false)){
            // Codes and names are split separately and the tab count comes from the codes, so
            // HOT_SUB_Name needs at least as many entries as HOT_SUB_Code.
            hotSubCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotSubNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            titleLenth = hotSubCodes.length;
        }else {
            scrollview.setVisibility(View.GONE);
        }


        // International mode lays out fixed tabs, each one third of the screen width, with an
        // underline bar; other modes use a scrolling row of text tabs.
        if(preferences.getBoolean("Internation", false)){
            for (int i = 0; i < titleLenth; i++) {
            LinearLayout intentionalLinearlayout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);
            intentionalLinearlayout.setPadding(0, 5, 0, 0);
            relativeLayout2 = new RelativeLayout(activity);
            relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            //Relative Layout
                RelativeLayout.LayoutParams relativeLayoutParams=new RelativeLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3f),
                        (int) UICalculator.getRatioWidth(activity,48));
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                TextView groupText = new TextView(activity);
                groupText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 18));

                groupText.setGravity(Gravity.CENTER);
                groupText.setHeight((int) UICalculator.getRatioWidth(activity, 18));
                groupText.setWidth((int) (UICalculator.getWidth(activity) / 3f));
                // The view id is the tab index, which onTitleClick receives; ids 0..titleLenth-1
                // must stay unique inside the header row.
                groupText.setId(i);
                groupText.setTag("tabindex1" + i);
                groupText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                groupText.setBackgroundColor(0xFF1D2225);
                LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(
                        (int) (UICalculator.getWidth(activity) / 3f),
                                (int) UICalculator.getRatioWidth(activity,48));

                //自選股
                if (preferences.getBoolean("Custom", false)) {
                    // The label shows the group name and its stock count against a fixed limit of
                    // 30, e.g. "Group(12/30)".
                    groupText
                            .setText(mCustomGroupName.getString(mGidArray[i])
                                    + "("
                                    + String.valueOf(CustomStockUtilityV3
                                    .getCustomListSize(groupLocate
                                            .get(i))) + "/" + "30"
                                    + ")");
                }else{
                    groupText
                            .setText(menuNames[i]);
                }


                // Returning false lets the click listener still fire after the pressed color is
                // shown.
                groupText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            view.setBackgroundColor(0x6633B5E5
                            );

                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                                || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            view.setBackgroundColor(0xFF1D2225);
                        }
                        return false;
                    }
                });

                groupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        closeCurrentDrawer();
                        onTitleClick(arg0.getId());
                    }
                });

                RelativeLayout.LayoutParams relativeLayoutParams2=new RelativeLayout.LayoutParams(
                        (int) (UICalculator.getWidth(activity) / 3f),
                        (int) UICalculator.getRatioWidth(activity,3));
                relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                View buttomView=new View(activity);
                buttomView.setBackgroundColor(0xFF01ABFB);
                buttomView.setTag("tabindex2"+i);

                // Only the tab at tabIndex shows the underline and the highlight color; all other
                // tabs keep the bar invisible so their height stays the same.
                if(tabIndex==i){
                    buttomView.setVisibility(View.VISIBLE);
                    groupText.setTextColor(0xFF01ABFB);
                }else{
                    buttomView.setVisibility(View.INVISIBLE);
                    groupText.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                }

                relativeLayout2.addView(groupText,relativeLayoutParams);
                relativeLayout2.addView(buttomView,relativeLayoutParams2);
                intentionalLinearlayout.addView(relativeLayout2,linearLayoutParams);
            }
        }else{
            for (int i = 0; i < titleLenth; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) UICalculator.getRatioWidth(activity, 36));
                layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity,10);
                scrollViewLinearlayout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);
                TextView groupText = new TextView(activity);
                groupText.setSingleLine(true);
                groupText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        (int) UICalculator.getRatioWidth(activity, 14));
                groupText.setGravity(Gravity.CENTER);
                groupText.setId(i);
                groupText.setTag("Custom" + i);
                groupText.setTextColor(SkinUtility.getColor(SkinKey.A04));
                groupText.setClickable(true);

                //自選股
                if (preferences.getBoolean("Custom", false)
                        && gid.equals(mGidArray[i])) {
                    groupText.setTextColor(SkinUtility.getColor(SkinKey.A16));
                    scrollToPosition=i;
                }
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) UICalculator.getRatioWidth(activity,48));

                if (preferences.getBoolean("Custom", false)) {
                    groupText
                            .setText(mCustomGroupName.getString(mGidArray[i])
                                    + "("
                                    + String.valueOf(CustomStockUtilityV3
                                    .getCustomListSize(groupLocate
                                            .get(i))) + "/" + "30"
                                    + ")");

                    // The total width is estimated as character count times the 14-unit font size,
                    // e.g. 10 characters at 14 px give 140 px; margins are not counted and it only
                    // grows in custom mode.
                    totalScrollViewLength += (groupText.getText().length() * (int) UICalculator
                            .getRatioWidth(activity, 14));

                }else if (preferences.getBoolean("Hot", false)){
                    groupText
                            .setText(hotSubNames[i]);
                } else {
                    groupText
                            .setText(menuNames[i]);
                }

                groupText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        closeCurrentDrawer();
                        // Every tab is reset to the normal color by its index id before the tapped
                        // one is highlighted, so exactly one tab stays highlighted.
                        for (int i = 0; i < titleLenth; i++) {
                            ((TextView) scrollViewLinearlayout.findViewById(i))
                                    .setTextColor(SkinUtility
                                            .getColor(SkinKey.A04));
                        }
                        ((TextView) arg0).setTextColor(SkinUtility
                                .getColor(SkinKey.A16));

                        onTitleClick(arg0.getId());
                    }
                });

                // Only the last tab gets a right margin, matching the left margin on every tab so
                // the row ends with the same gap.
                if (i == titleLenth - 1) {
                    layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity,10);
                    scrollViewLinearlayout.addView(groupText, layoutParams);
                } else {
                    scrollViewLinearlayout.addView(groupText, layoutParams);
                }
            }
        }

    }


    private String[] mColumnName;
    private String[] menuNames;
    private String[] mGidArray;
    private Bundle mCustomGroupName;

    private void initActionBar() {
        Button buttonLeft = (Button) title.findViewById(R.id.left);

        // Custom and International screens are top-level and open the side menu; every other mode
        // shows a back button instead.
        if (preferences.getBoolean("Custom", false)
                || preferences.getBoolean("Internation", false)) {
            buttonLeft.setBackgroundResource(R.drawable.btn_menu);

            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).leftMargin = (int) UICalculator
                    .getRatioWidth(activity, 5);

            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).width = (int) UICalculator
                    .getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) buttonLeft.getLayoutParams()).height = (int) UICalculator
                    .getRatioWidth(activity, 30);

            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuController.switchLeftMenu();
                }
            });
        } else {

            buttonLeft.setBackgroundResource(R.drawable.btn_back_2);

            buttonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any video showing is removed and closed before leaving, so it does not stay
                    // over the next screen.
                    if(CommonInfo.VideoShow){
                        VideoUtility.getInstance().RemoveVideoView();

                        VideoUtility.getInstance().VideoClose();
                    }

                    // Pushes are deregistered before navigating away so that no updates keep
                    // arriving for a screen that is gone.
                    deregisterAllProduct();

                    goBack();

                    activity.onBackPressed();
                }
            });
        }
    }

    private void hideUpDnPageLayout(){
        title.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    private void goBack() {
        // With an empty back stack there is nothing to pop, so the user is sent to the menu with
        // Back set to false.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            navigateTo("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Joins the position list with commas and no trailing comma, e.g. {"a","b","c"} gives "a,b,c";
     * an empty list gives "".
     */
    private String getStr() {
        String str = "";
        for (int i = 0; i < mPositionList.length; i++) {
            str += mPositionList[i];
            if (i != mPositionList.length - 1)
                str += ",";
        }
        return str;
    }

}
