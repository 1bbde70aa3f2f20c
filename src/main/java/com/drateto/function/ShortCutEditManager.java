/*
 * Runs the screen for editing the five-slot shortcut toolbar. onCreate loads the slots from the
 * SHORT_CUT_LIST preference into codeList, and onCreateView must follow it because the editable
 * cellToolBar is handed that same list. The screen also shows a second toolbar filled from the
 * SHORT_CUT_TOOLBAR config, a grid of menu cells from MENU_Code, and a popup grid of custom stock
 * groups. Long-pressing a cell starts a drag through the shared DragLayer, and cellToolBar accepts
 * drops, reporting each new slot list back to replace codeList. The Finish button writes codeList
 * back to the preference, while Cancel leaves without saving.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.CellLayout;
import com.drateto.widget.CellLayout.CellInfo;
import com.drateto.widget.CellToolBar;
import com.drateto.widget.CellToolBar.CellToolBarInfo;
import com.drateto.widget.CellToolBar.onCellToolBarListener;
import com.drateto.widget.DragLayer;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;

public class ShortCutEditManager extends BaseFragment {
    /**
     * empty and popupView are always shown or hidden together, and empty's visibility is the state
     * the click handler reads to decide whether to open or close the popup.
     */
    private View layout_2, actionBar, layoutBottom, popupView, empty;
    private DragLayer dragLayer;
    private CellLayout cellLayout, cellLayout2;
    /**
     * main is built from the SHORT_CUT_TOOLBAR config; cellToolBar holds the editable slots backed
     * by codeList.
     */
    private CellToolBar cellToolBar, main;
    /**
     * Parallel arrays split from the comma-separated MENU_Code and MENU_Name config properties.
     */
    private String[] mMenuCode, mMenuName;
    /**
     * One entry per toolbar slot, where a null code marks an empty slot; the toolbar listener
     * replaces the whole list rather than editing it in place.
     */
    private ArrayList<CellToolBar.CellToolBarInfo> codeList;

    /**
     * Handles long presses in the main grid, where the pressed view is either the CellLayout
     * itself (carrying the CellInfo tag) or a child of a cell whose parent carries it. A null
     * CellInfo consumes the event, while a null cell returns false so the long press is not
     * consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View item) {
            CellInfo cellInfo = (CellInfo) ((item instanceof CellLayout) ? item.getTag() : ((View) item.getParent()).getTag());
            if (cellInfo == null) return true;
            if (cellInfo.cell == null) return false;

            // The highlight colour is only set for the duration of startDrag; afterwards the cell
            // goes back to the Z09 colour that onCreateView gives every main-grid cell.
            cellInfo.cell.setBackgroundColor(0xA010A010);
            cellLayout.startDrag(cellInfo);
            cellInfo.cell.setBackgroundColor(SkinUtility.getColor(SkinKey.Z09));
            return true;
        }
    };

    /**
     * Same flow for the group popup grid, but its cells sit one level deeper, so the CellInfo is
     * read from the grandparent. The cell is restored to A09, the colour the popup cells are
     * created with.
     */
    private View.OnLongClickListener longClickListener2 = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View item) {
            CellInfo cellInfo = (CellInfo) ((item instanceof CellLayout) ? item.getTag() : ((View) (item.getParent()).getParent()).getTag());
            if (cellInfo == null) return true;
            if (cellInfo.cell == null) return false;

            cellInfo.cell.setBackgroundColor(0xA010A010);
            cellLayout.startDrag(cellInfo);
            cellInfo.cell.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));

            return true;
        }
    };

    // Only the MENU_I3 cell opens the popup listing the custom stock groups
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean show = false;
            CellInfo cellInfo = (CellInfo) v.getTag();
            if (cellInfo == null) return;
            if (cellInfo.cell == null)
                return;
            // The cell's tag is the menu code set when the cell was inflated, so the comparison is
            // against config codes such as MENU_I3.
            String id = (String) cellInfo.cell.getTag();
            if (id.equals("MENU_I3")) {
                show = true;
                // Each group id becomes a cell tagged with a GID_ prefix; for example, id 3 gives
                // the tag GID_3, which is also the key used to look up that cell's icon and name.
                ArrayList<String> data = CustomStockUtilityV2.getGidArray(ownerActivity,
                        EnumSet.CustomListType.ALL);
                // The popup grid is cleared first so that reopening the popup rebuilds the list
                // instead of appending duplicates.
                cellLayout2.removeAllViews();
                for (int i = 0; i < data.size(); i++) {
                    View view = ownerActivity.getLayoutInflater().inflate(R.layout.include_short_cut, cellLayout2, false);
                    view.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));
                    view.setTag("GID_" + data.get(i));
                    ImageView image = (ImageView) view.findViewById(R.id.image);
                    DratetoTextView name = (DratetoTextView) view.findViewById(R.id.text);
                    MarginLayoutParams MarginLP = (MarginLayoutParams) image.getLayoutParams();
                    MarginLP.width = (int) UICalculator.getRatioWidth(ownerActivity, 25);
                    MarginLP.height = (int) UICalculator.getRatioWidth(ownerActivity, 25);
                    MarginLayoutParams MarginLP2 = (MarginLayoutParams) name.getLayoutParams();
                    MarginLP2.height = (int) UICalculator.getRatioWidth(ownerActivity, 20);
                    image.setImageResource(Utility.getMainLeftMenuIconPressedResource("GID_" + data.get(i)));
                    name.setText(Utility.getShortCutName(ownerActivity, "GID_" + data.get(i)));
                    name.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
                    name.setGravity(Gravity.CENTER);
                    cellLayout2.addView(view);
                }
            }
            // The popup toggles: it opens when empty is hidden and closes otherwise. The group
            // cells are rebuilt on every MENU_I3 click, even when the click closes the popup.
            if (show) {
                ((TextView) popupView.findViewById(R.id.short_cut_edit_popup_title)).setText(Utility.getShortCutName(ownerActivity, id));
                if (empty.getVisibility() == View.INVISIBLE) {
                    empty.setVisibility(View.VISIBLE);
                    popupView.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.INVISIBLE);
                    popupView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // codeList is built from the stored preference whenever it has not been built yet,
        // including after a restore.
        if (codeList == null) {
            codeList = new ArrayList<CellToolBar.CellToolBarInfo>();
            SharePreferenceManager spm = new SharePreferenceManager(ownerActivity);
            spm.loadPreference();
            String aa = spm.getString("SHORT_CUT_LIST", "");
            if (aa.length() > 0) {
                String[] tmp = aa.split(",");
                // Exactly five slots are always created from the first five stored entries, so the
                // list length matches what the Finish button writes back.
                for (int i = 0; i < 5; i++) {
                    CellToolBarInfo info = new CellToolBarInfo();
                    // An "Empty" entry leaves code, drawable and name null, which is the same
                    // null-code state the Finish button turns back into "Empty".
                    if (!tmp[i].equals("Empty")) {
                        info.code = tmp[i];
                        info.drawable = ownerActivity.getResources().getDrawable(Utility.getMainLeftMenuIconPressedResource(tmp[i]));
                        info.name = Utility.getShortCutName(ownerActivity, tmp[i]);
                    }
                    codeList.add(info);
                }
            } else {
                // With nothing stored yet, the toolbar starts as five blank slots.
                for (int i = 0; i < 5; i++) {
                    CellToolBarInfo info = new CellToolBarInfo();
                    codeList.add(info);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Bottom menu interaction is turned off while this editor is shown.
        ownerFunction.setBottomMenuEnable(false);
        mMenuCode = (CommonUtility.getConfigProperties(ownerActivity)
                .getProperty("MENU_Code")).split(",");
        mMenuName = (CommonUtility.getConfigProperties(ownerActivity)
                .getProperty("MENU_Name")).split(",");
        actionBar = inflater.inflate(R.layout.actionbar_normal_v3, container, false);

        Button btn_left = (Button) actionBar
                .findViewWithTag("BtnLeft");
        btn_left.setText(messageProps
                .getProperty("SHORT_CUT_EDIT_MANAGER_CANCEL"));
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel pops the back stack without writing the preference, so the stored
                // shortcut list stays unchanged.
                getFragmentManager().popBackStack();
            }
        });
        Button btn_right = (Button) actionBar
                .findViewWithTag("BtnRight");
        btn_right.setText(messageProps
                .getProperty("SHORT_CUT_EDIT_MANAGER_FINISH"));
        btn_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saved as a comma-separated list; unused slots are stored as "Empty"
                StringBuilder sb = new StringBuilder();
                // For example, codes [A, null, B, null, null] become "A,Empty,B,Empty,Empty",
                // which onCreate parses back into the same five slots.
                for (int i = 0; i < codeList.size(); i++) {
                    String item = codeList.get(i).code;
                    if (item == null) {
                        sb.append("Empty");
                    } else {
                        sb.append(item);
                    }
                    if (i < codeList.size() - 1) sb.append(",");
                }
                SharePreferenceManager spm = new SharePreferenceManager(ownerActivity);
                spm.loadPreference();
                spm.putString("SHORT_CUT_LIST", sb.toString());
                // The refresh comes after putString, so the owner's bottom layout is refreshed
                // once the new list has been stored.
                ownerFunction.refreshBottomLayout();
                getFragmentManager().popBackStack();
            }
        });
        TextView Text = (TextView) actionBar.findViewWithTag("Text");
        Text.setText(messageProps
                .getProperty("SHORT_CUT_EDIT_MANAGER_TITLE"));

        // The custom action bar view carries the Cancel and Finish buttons and the title set
        // above.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);


        layout_2 = inflater.inflate(
                R.layout.fragment_short_cut_edit_manager_1, container, false);
        layout_2.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

        main = (CellToolBar) layout_2.findViewById(R.id.main_cell_toolbar);
        main.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
        main.setLayoutSize((int) UICalculator.getRatioWidth(ownerActivity, 35), (int) UICalculator.getRatioWidth(ownerActivity, 20));

        popupView = layout_2.findViewById(R.id.popupView);
        // The popup title is drawn in white at a ratio-scaled pixel size, and its close button is
        // sized to 15 ratio units square.
        popupView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z09));
        ((TextView) popupView.findViewById(R.id.short_cut_edit_popup_title)).setTextColor(0xFFFFFFFF);
        ((TextView) popupView.findViewById(R.id.short_cut_edit_popup_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(ownerActivity, 12));
        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).getLayoutParams().width = (int) UICalculator.getRatioWidth(ownerActivity, 15);
        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 15);
        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).setImageResource(R.drawable.btn_close);
        ((ImageView) popupView.findViewById(R.id.short_cut_edit_popup_colse)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing hides the popup and the touch-swallowing overlay together, keeping the
                // visibility pair in step for the next toggle.
                popupView.setVisibility(View.INVISIBLE);
                empty.setVisibility(View.INVISIBLE);
            }
        });
        // empty is assigned after the close listener is created, which works because the listener
        // reads the field only when clicked.
        empty = layout_2.findViewById(R.id.empty);
        // Swallows touches while the popup is shown
        empty.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        dragLayer = (DragLayer) layout_2.findViewById(R.id.dragLayer);
        layoutBottom = layout_2.findViewById(R.id.layout_bottom);
        layoutBottom.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));
        main.setBackgroundColor(SkinUtility.getColor(SkinKey.A09));
        cellLayout = (CellLayout) layout_2.findViewById(R.id.cell_layout);
        // Both grids share one DragLayer as their dragger, so cells from either grid are dragged
        // across the same layer toward cellToolBar.
        cellLayout.setPadding((int) UICalculator.getRatioWidth(ownerActivity, 5));
        cellLayout.setDragger(dragLayer);
        cellLayout.setOnClickListener(clickListener);
        cellLayout.setOnLongClickListener(longClickListener);
        cellLayout2 = (CellLayout) layout_2.findViewById(R.id.cell_layout_2);
        cellLayout2.setPadding((int) UICalculator.getRatioWidth(ownerActivity, 5));
        cellLayout2.setDragger(dragLayer);
        // The popup grid gets only a long-click listener, so tapping a group cell never opens
        // another popup.
        cellLayout2.setOnLongClickListener(longClickListener2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_2.findViewById(R.id.popupView)
                .getLayoutParams();
        // The popup is inset by 5 ratio units on every side.
        lp.topMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        lp.bottomMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        lp.rightMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        lp.leftMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
        cellToolBar = (CellToolBar) layout_2.findViewById(R.id.cell_toolbar);
        // Only this toolbar is set to accept drops and edit mode; main gets neither call.
        cellToolBar.setAcceptDrop(true);
        cellToolBar.setIsEditMode(true);
        cellToolBar.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
        cellToolBar.setLayoutSize((int) UICalculator.getRatioWidth(ownerActivity, 35), (int) UICalculator.getRatioWidth(ownerActivity, 20));
        // This is the list built in onCreate, so the toolbar starts with the stored slots.
        cellToolBar.setCellList(codeList);
        cellToolBar.setListener(new onCellToolBarListener() {

            @Override
            public void onComplite(
                    ArrayList<CellToolBarInfo> CellToolBarList) {
                // The toolbar's list replaces codeList as it is, without filling in icons or
                // names.
                codeList = CellToolBarList;
            }

            @Override
            public void onChange(
                    ArrayList<CellToolBarInfo> CellToolBarList) {
                // After a change, each filled slot gets its icon only if it has none yet, and its
                // name is always looked up again from its code.
                codeList = CellToolBarList;
                for (CellToolBarInfo info : CellToolBarList) {
                    if (info.code != null) {
                        if (info.drawable == null) {
                            try {
                                // If the icon lookup throws, the slot keeps a null drawable
                                // instead of failing the whole update.
                                info.drawable = ownerActivity.getResources().getDrawable(Utility.getMainLeftMenuIconPressedResource(info.code));
                            } catch (Exception e) {
                                info.drawable = null;
                            }
                        }
                        info.name = Utility.getShortCutName(ownerActivity, info.code);
                    }
                }
            }
        });
        // The layout is refreshed only after the list and listener are both set.
        cellToolBar.refreshLayout();
        String aa = configProps.getProperty("SHORT_CUT_TOOLBAR");
        String[] t = aa.split(",");
        ArrayList<CellToolBar.CellToolBarInfo> list = new ArrayList<CellToolBar.CellToolBarInfo>();
        for (int i = 0; i < t.length; i++) {
            CellToolBar.CellToolBarInfo obj = new CellToolBar.CellToolBarInfo();
            obj.code = t[i];
            // The "More" entry takes the normal icon of its code plus "_Down" (that is,
            // "More_Down"), while every other entry uses the pressed icon of its own code.
            if (obj.code.equals("More")) {
                obj.drawable = getResources().getDrawable(Utility.getMainLeftMenuIconNormalResource(t[i] + "_Down"));
            } else {
                obj.drawable = getResources().getDrawable(Utility.getMainLeftMenuIconPressedResource(t[i]));
            }
            obj.name = Utility.getShortCutName(ownerActivity, t[i]);
            list.add(obj);
        }
        main.setCellList(list);
        main.refreshLayout();
        // One grid cell is built per configured menu code, and each is tagged with its code so the
        // click handler can recognize MENU_I3.
        for (int i = 0; i < mMenuCode.length; i++) {
            View view = inflater.inflate(R.layout.include_short_cut, cellLayout, false);
            view.setBackgroundColor(SkinUtility.getColor(SkinKey.Z09));
            view.setTag(mMenuCode[i]);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            DratetoTextView name = (DratetoTextView) view.findViewById(R.id.text);
            MarginLayoutParams MarginLP = (MarginLayoutParams) image.getLayoutParams();
            MarginLP.width = (int) UICalculator.getRatioWidth(ownerActivity, 25);
            MarginLP.height = (int) UICalculator.getRatioWidth(ownerActivity, 25);
            MarginLayoutParams MarginLP2 = (MarginLayoutParams) name.getLayoutParams();
            MarginLP2.height = (int) UICalculator.getRatioWidth(ownerActivity, 20);
            image.setImageResource(Utility.getMainLeftMenuIconPressedResource(mMenuCode[i]));
            name.setText(Utility.getShortCutName(ownerActivity, mMenuCode[i]));
            name.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
            name.setGravity(Gravity.CENTER);
            cellLayout.addView(view);
        }
        actionBar.findViewWithTag("Text").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Only the body layout is returned; the action bar view was already installed through
        // getActionBar.
        return layout_2;
    }

}
