/*
 * Lets the user edit the ordered list of shortcut codes shown in a CellToolBarV2 bar, and saves
 * that list under the preference key SHORT_CUT_LIST_2. onCreateView reads the saved comma list, or
 * seeds it from config on first use, and turns it into CellToolBarInfo entries for the bar. It
 * also fills a grid with one cell per MENU_Code entry. Long presses on cells start drags through
 * the shared DragLayer, and a tap on the MENU_I3 cell opens a popup grid of custom-list cells. The
 * bar's onChange keeps codeList current, and the finish button writes it back as a comma list.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.EnumSet.CustomListType;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.CellLayout;
import com.drateto.widget.CellLayout.CellInfo;
import com.drateto.widget.CellToolBar.CellToolBarInfo;
import com.drateto.widget.CellToolBarV2;
import com.drateto.widget.CellToolBarV2.ViewMode;
import com.drateto.widget.CellToolBarV2.onCellToolBarListener;
import com.drateto.widget.DragLayer;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class ShortCutEditManagerV2 extends BaseFragment {

    private View layout_2, popupView, empty, actionBar;
    private CellLayout cellLayout, cellLayout2;
    private CellToolBarV2 main;
    private String[] mMenuCode, mMenuName;
    private DragLayer dragLayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh creation builds codeList; onCreateView then sets it to the list the bar
        // shows.
        if (savedInstanceState == null) {
            // A saved "Empty" slot leaves code, drawable and name unset, so code stays null; the
            // finish button writes a null code back as "Empty", which keeps blank slots in place
            // when the list is saved and read again.
            codeList=new ArrayList<CellToolBarInfo>();
            SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
            manager.loadPreference();

            String shortCutList = manager.getString("SHORT_CUT_LIST_2", "");

            // At most the first ten codes are read. A shorter saved list yields fewer entries, and
            // any entries past ten are ignored.
            if (shortCutList.length() > 0) {
                String[] codes = shortCutList.split(",");

                for (int i = 0; i < Math.min(codes.length, 10); i++) {
                    CellToolBarInfo tmp = new CellToolBarInfo();

                    if (!codes[i].equals("Empty")) {
                        tmp.code = codes[i];
                        tmp.drawable = ownerActivity.getResources().getDrawable(Utility.getMainLeftMenuIconPressedResource(codes[i]));
                        tmp.name = Utility.getShortCutName(ownerActivity, codes[i]);
                    }

                    codeList.add(tmp);
                }
            } else {
                // With nothing saved, ten blank entries are created, each with a null code.
                for (int i = 0; i < 10; i++) {
                    CellToolBarInfo tmp = new CellToolBarInfo();

                    codeList.add(tmp);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The owner's bottom menu is turned off each time this view is built.
        ownerFunction.setBottomMenuEnable(false);

        // Both config values are comma lists; each MENU_Code entry becomes one grid cell in the
        // loop that fills cellLayout.
        mMenuCode = CommonUtility.getConfigProperties(ownerActivity).getProperty("MENU_Code").split(",");
        mMenuName = CommonUtility.getConfigProperties(ownerActivity).getProperty("MENU_Name").split(",");

        actionBar = inflater.inflate(R.layout.actionbar_normal_v3, container, false);

        Button btnLeft = (Button) actionBar.findViewWithTag("BtnLeft");
        btnLeft.setText(messageProps.getProperty("SHORT_CUT_EDIT_MANAGER_CANCEL"));
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves without writing preferences, so bar edits are dropped.
                getFragmentManager().popBackStack();
            }
        });

        Button btnRight = (Button) actionBar.findViewWithTag("BtnRight");
        btnRight.setText(messageProps.getProperty("SHORT_CUT_EDIT_MANAGER_FINISH"));
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins codeList in order with commas and writes "Empty" for null codes; for
                // example, codes [A, null, More] give "A,Empty,More".
                StringBuilder builder = new StringBuilder();

                for (int i = 0; i < codeList.size(); i++) {
                    String code=codeList.get(i).code;

                    if (code == null)
                        builder.append("Empty");
                    else
                        builder.append(code);

                    if (i < codeList.size() - 1)
                        builder.append(",");
                }

                SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
                manager.loadPreference();
                manager.putString("SHORT_CUT_LIST_2", builder.toString());

                // The bottom layout is refreshed after the new list is stored, so it can read the
                // updated value; only then is this fragment popped.
                ownerFunction.refreshBottomLayout();
                getFragmentManager().popBackStack();
            }
        });

        TextView title = ((TextView) actionBar.findViewWithTag("Text"));
        title.setText(messageProps.getProperty("SHORT_CUT_EDIT_MANAGER_TITLE"));

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);

        layout_2 = inflater.inflate(R.layout.fragment_short_cut_edit_manager_2, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        main = (CellToolBarV2) layout_2.findViewById(R.id.main_cell_toolbar);
        main.setViewMode(ViewMode.EDIT);
        main.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
        main.setLayoutSize((int) UICalculator.getRatioWidth(ownerActivity, 35), (int) UICalculator.getRatioWidth(ownerActivity, 20));
        main.setClickListener(new onCellToolBarListener() {

            @Override
            public void onClick(View view, int index, final CellToolBarInfo cellToolBarInfo) {
            }

            @Override
            public void onChange(ArrayList<CellToolBarInfo> codeList) {
                // Replaces the field with the list the bar reports, so the finish button saves the
                // bar's current order.
                ShortCutEditManagerV2.this.codeList=codeList;
            }
        });

        popupView = layout_2.findViewById(R.id.popupView);
        popupView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z09));

        ((TextView) popupView.findViewById(R.id.short_cut_edit_popup_title)).setTextColor(Color.WHITE);
        ((TextView) popupView.findViewById(R.id.short_cut_edit_popup_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 12));

        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).getLayoutParams().width = (int) UICalculator.getRatioWidth(ownerActivity, 15);
        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 15);
        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).setImageResource(R.drawable.btn_close);
        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup and the touch-blocking overlay are hidden together; clickListener
                // decides whether to show or hide by checking only the overlay's visibility, so
                // the two must stay in step.
                popupView.setVisibility(View.INVISIBLE);
                empty.setVisibility(View.INVISIBLE);
            }
        });

        empty = layout_2.findViewById(R.id.empty);
        empty.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // swallow touches so the views behind the overlay stay inactive
                return true;
            }
        });

        // Both grids share this DragLayer as their dragger.
        dragLayer = (DragLayer) layout_2.findViewById(R.id.dragLayer);

        main.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));
        cellLayout = (CellLayout) layout_2.findViewById(R.id.cell_layout);
        cellLayout.setPadding((int) UICalculator.getRatioWidth(ownerActivity, 5));
        cellLayout.setDragger(dragLayer);
        cellLayout.setOnClickListener(clickListener);
        cellLayout.setOnLongClickListener(longClickListener);

        cellLayout2 = (CellLayout) layout_2.findViewById(R.id.cell_layout_2);
        cellLayout2.setPadding((int) UICalculator.getRatioWidth(ownerActivity, 5));
        cellLayout2.setDragger(dragLayer);
        cellLayout2.setOnLongClickListener(longClickListener2);

        // The cast needs popupView's parent to use RelativeLayout params; the popup gets an equal
        // margin of 5 scaled units on every side.
        LayoutParams params = (LayoutParams) layout_2.findViewById(R.id.popupView).getLayoutParams();
        params.topMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        params.bottomMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        params.rightMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        params.leftMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);

        SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
        manager.loadPreference();

        String[] codes;

        // When no list has been saved yet, the SHORT_CUT_TOOLBAR config value becomes the starting
        // list and is also stored. Later opens then take the first branch. Its "More" sits fifth,
        // the last cell of the old CellToolBar; this bar keeps it in its last slot (9, the lower
        // row's last, which the bar never moves or drops onto and shows while collapsed). The slot
        // before it starts Empty: an empty cell (快捷新增) is the bar's only way into this editor.
        if (manager.contains("SHORT_CUT_LIST_2")) {
            codes = manager.getString("SHORT_CUT_LIST_2", "").split(",");
        } else {
            // For example, "A,B,C,D,More" is unchanged by the first replace, because "More" is
            // last and has no trailing comma. The regex then swaps the last field for
            // ",Empty,More", giving "A,B,C,D,Empty,More". If More sat earlier, as in "A,More,B",
            // the result would be "A,B,Empty,More", with the last code replaced.
            String toolbar = CommonUtility.getConfigProperties(ownerActivity).getProperty("SHORT_CUT_TOOLBAR").replace("More,", "").replaceAll(",[^,]*$", ",Empty,More");
            codes = toolbar.split(",");
            manager.putString("SHORT_CUT_LIST_2", toolbar);
        }

        ArrayList<CellToolBarInfo> list = new ArrayList<CellToolBarInfo>();

        // "More" uses the normal icon of its "_Down" variant, and "Empty" becomes a null code with
        // no drawable; every other code uses its pressed icon. A name is looked up for each entry,
        // "Empty" and "More" included.
        for (int i = 0; i < codes.length; i++) {
            CellToolBarInfo info = new CellToolBarInfo();
            info.code = codes[i];

            if (info.code.equals("More")) {
                info.drawable = getResources().getDrawable(Utility.getMainLeftMenuIconNormalResource(codes[i] + "_Down"));
            } else if (info.code.equals("Empty")) {
                info.code = null;
            } else {
                info.drawable = getResources().getDrawable(Utility.getMainLeftMenuIconPressedResource(codes[i]));
            }

            info.name = Utility.getShortCutName(ownerActivity, codes[i]);

            list.add(info);
        }

        // The cell list is set before refreshLayout so the bar redraws with these entries.
        main.setCellList(list);
        main.refreshLayout();
        codeList = list; // 完成 saves the list the bar shows (onChange hands back this same list after a drop)

        // Each grid cell is tagged with its menu code; clickListener reads that string back
        // through info.cell.getTag() to decide whether the popup opens.
        for (int i = 0; i < mMenuCode.length; i++) {
            View v = inflater.inflate(R.layout.include_short_cut, cellLayout, false);
            v.setBackgroundColor(SkinUtility.getColor(SkinKey.Z09));
            v.setTag(mMenuCode[i]);

            ImageView image = (ImageView) v.findViewById(R.id.image);
            DratetoTextView text = (DratetoTextView) v.findViewById(R.id.text);
            MarginLayoutParams ivLayoutParams = (MarginLayoutParams) image.getLayoutParams();
            ivLayoutParams.width = (int) UICalculator.getRatioWidth(ownerActivity, 25);
            ivLayoutParams.height = (int) UICalculator.getRatioWidth(ownerActivity, 25);

            MarginLayoutParams textParams = (MarginLayoutParams) text.getLayoutParams();
            textParams.height = (int) UICalculator.getRatioWidth(ownerActivity, 20);

            image.setImageResource(Utility.getMainLeftMenuIconPressedResource(mMenuCode[i]));
            text.setText(Utility.getShortCutName(ownerActivity, mMenuCode[i]));

            text.setTextSize(UICalculator.getRatioWidth(ownerActivity, 9)); // 格寬 (320 - 6 x 5) / 5 = 58：六個字 (證券會員專區) 一格放得下
            text.setGravity(Gravity.CENTER);

            cellLayout.addView(v);
        }

        // Setting a listener makes the title clickable, and taps on it do nothing.
        actionBar.findViewWithTag("Text").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return layout_2;
    }

    /**
     * Handles long presses in the main grid: the pressed view is either the CellLayout itself or a
     * child whose parent carries the CellInfo tag. A null tag is consumed with no drag. A CellInfo
     * with no cell returns false, so the press is not consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            View cell = null;
            CellInfo info = null;

            if (view instanceof CellLayout) {
                cell = view;
            } else {
                cell = (View) view.getParent();
            }

            info = (CellInfo) cell.getTag();
            if (info == null) {
                return true;
            } else {
                if (info.cell == null)
                    return false;
                // The cell is tinted while startDrag runs and then set back to Z09, the colour
                // grid cells are created with.
                info.cell.setBackgroundColor(0xA010A010);
                cellLayout.startDrag(info);
                info.cell.setBackgroundColor(SkinUtility.getColor(SkinKey.Z09));
                return true;
            }
        }
    };

    /**
     * Same flow as longClickListener for the popup grid, except that a child view's CellInfo is
     * found two parents up. The cell is restored to A09, the colour popup cells are created with.
     */
    private View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            View cell = null;
            CellInfo info = null;

            if (view instanceof CellLayout) {
                cell = view;
            } else {
                cell = (View) view.getParent().getParent();
            }

            info = (CellInfo) cell.getTag();
            if (info == null) {
                return true;
            } else {
                if (info.cell == null)
                    return false;
                info.cell.setBackgroundColor(0xA010A010);
                cellLayout.startDrag(info);
                info.cell.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));
                return true;
            }
        }
    };

    /**
     * Registered only on the main grid. Only the cell tagged MENU_I3 sets isExist, so a tap on any
     * other cell changes nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CellInfo info = null;
            info = (CellInfo) view.getTag();
            if (info == null) {
                return;
            } else {
                if (info.cell == null)
                    return;
                boolean isExist = false;
                String tag = (String) info.cell.getTag();

                if (tag.equals("MENU_I3")) {
                    isExist = true;
                    // Gets the ids of all custom lists; each one becomes a popup cell tagged
                    // "GID_" plus its id, and the same string is used to look up its icon and
                    // name.
                    ArrayList<String> arr = CustomStockUtilityV2.getGidArray(ownerActivity, CustomListType.ALL);

                    // The popup grid is emptied before it is refilled, so repeated taps don't
                    // stack duplicate cells.
                    cellLayout2.removeAllViews();
                    for (int i = 0; i < arr.size(); i++) {
                        View v = ownerActivity.getLayoutInflater().inflate(R.layout.include_short_cut, cellLayout2, false);
                        v.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));
                        v.setTag("GID_" + arr.get(i));

                        ImageView image = (ImageView) v.findViewById(R.id.image);
                        DratetoTextView text = (DratetoTextView) v.findViewById(R.id.text);
                        MarginLayoutParams ivLayoutParams = (MarginLayoutParams) image.getLayoutParams();
                        ivLayoutParams.width = (int) UICalculator.getRatioWidth(ownerActivity, 25);
                        ivLayoutParams.height = (int) UICalculator.getRatioWidth(ownerActivity, 25);

                        MarginLayoutParams textParams = (MarginLayoutParams) text.getLayoutParams();
                        textParams.height = (int) UICalculator.getRatioWidth(ownerActivity, 20);

                        image.setImageResource(Utility.getMainLeftMenuIconPressedResource("GID_" + arr.get(i)));
                        text.setText(Utility.getShortCutName(ownerActivity, "GID_" + arr.get(i)));

                        text.setTextSize(UICalculator.getRatioWidth(ownerActivity, 9));
                        text.setGravity(Gravity.CENTER);

                        cellLayout2.addView(v);
                    }
                }

                // Each tap on MENU_I3 rebuilds the popup and then flips the overlay and popup
                // together: if the overlay was hidden, both are shown, otherwise both are hidden.
                if (isExist) {
                    ((TextView) popupView.findViewById(R.id.short_cut_edit_popup_title)).setText(Utility.getShortCutName(ownerActivity, tag));
                    if (empty.getVisibility() == View.INVISIBLE) {
                        empty.setVisibility(View.VISIBLE);
                        popupView.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.INVISIBLE);
                        popupView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Shared by onCreate, onCreateView, the bar's onChange and the finish button. onCreateView
     * assigns the bar's list on each build, so the finish button serializes whatever list the bar
     * last showed or reported.
     */
    private ArrayList<CellToolBarInfo> codeList;
}
