/*
 * Shows a popup list of options, optionally split into up to four groups chosen through a
 * segmented radio group. Each row shows an option's name, and the option whose id equals mSelectId
 * gets a tick. Clicking a row closes the popup, records the choice through BehaviorUtility and
 * reports the option id to the listener with mAction. The popup can be hosted as a PopupWindow or
 * in a host panel, and dismiss undoes either one.
 */
package com.drateto.function.td;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.DratetoAdapter;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.SegmentedRadioGroup;
import com.drateto.function.R;
import com.drateto.function.util.BehaviorUtility;

import java.util.Properties;

public class TechniqueDiagramSelectOption implements View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    private Context mContext = null;

    private OnResultListener mListener = null;

    private int mAction;

    private PopupWindow mWindow = null;

    private View pnl_popup_window = null;

    private LayoutInflater mInflater;

    private View contentView;

    private String mTitle = null;

    /**
     * The id of the current choice; rows whose option id matches it get the tick.
     */
    private int mSelectId = -1;

    /**
     * Holds the group labels, and mOption[i] holds the options of group i, so a group's index must
     * be valid in mOption.
     */
    private String[] mGroup = null;

    private Option[][] mOption = null;

    /**
     * Loaded for each instance from the context, not shared statically.
     */
    private Properties chartMessageProp;

    private DratetoListAdapter adapter_layer_list = new DratetoListAdapter();

    /**
     * getId is both the value reported to the listener and the value compared with mSelectId.
     * getName is shown and also used as the row's content description.
     */
    public interface Option {

        int getId();

        String getName();
    }

    public class DratetoListAdapter extends DratetoAdapter<Option> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView when the list passes one in, so every field set below must be set
            // again for each item.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.list_tech_diagram_setup_row, null);
            }

            Option item = getItem(position);

            if (item != null) {

                TextView txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                txt_name.setText(item.getName());
                txt_name.setTextColor(Color.WHITE);

                ImageView img_tick = (ImageView) convertView.findViewById(R.id.img_tick);

                if (item.getId() == mSelectId)
                    img_tick.setImageResource(R.drawable.img_ico_tick_white);
                else
                    img_tick.setImageDrawable(null);

                // The tag holds the Option so onClick can read it back. The row gets its own click
                // listener, which onClick handles only when the row's id is pnl_layer.
                convertView.setTag(item);
                convertView.setContentDescription(item.getName());
                convertView.setOnClickListener(TechniqueDiagramSelectOption.this);
            }

            return convertView;
        }
    }

    public TechniqueDiagramSelectOption(Context context, OnResultListener listener, int action, String title, int select, String[] group,
            Option[][] option) {
        mContext = context;
        mListener = listener;
        mAction = action;

        mTitle = title;
        mSelectId = select;
        mGroup = group;
        mOption = option;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        chartMessageProp = ChartMessageUtility.initMessageProperties(mContext);

        contentView = mInflater.inflate(R.layout.popwindow_tech_diagram_select_option, null);
        ((TextView) contentView.findViewById(R.id.btn_close)).setText(chartMessageProp.getProperty("TURN_OFF"));
        contentView.findViewById(R.id.btn_close).setOnClickListener(this);

        ((TextView) contentView.findViewById(R.id.lbl_title)).setText(mTitle);

        SegmentedRadioGroup srg_layer_group = (SegmentedRadioGroup) contentView.findViewById(R.id.srg_layer_group);
        srg_layer_group.setOnCheckedChangeListener(this);

        // With more than one group, the first buttons get the group labels and the unused buttons
        // are removed. For two groups, count is 2 and remain is 2, so the buttons at positions 2
        // and 3 are removed and the button images are refreshed. With one group or none, the
        // selector is hidden and only mOption[0] is shown.
        if (mGroup.length > 1) // 有群組
        {
            int count;
            for (count = 0; count < mGroup.length; count++)
                ((RadioButton) srg_layer_group.getChildAt(count)).setText(mGroup[count]);

            int remain = 4 - count;
            if (remain > 0) {

                srg_layer_group.removeViews(count, remain);
                srg_layer_group.changeButtonsImages();
            }
        } else
            srg_layer_group.setVisibility(View.GONE); // 如果沒有群組

        ListView lst_layer_list = (ListView) contentView.findViewById(R.id.lst_layer_list);
        lst_layer_list.setAdapter(adapter_layer_list);
        lst_layer_list.setOnItemClickListener(this);

        // Selects the first tab and loads the first group directly, so the list is filled whether
        // or not setSelection fires onCheckedChanged.
        srg_layer_group.setSelection(0);
        switchLayerType(0);
    }

    /**
     * Works like the other popup's dismiss, but it never touches the soft input mode.
     */
    private void dismiss() {

        if (pnl_popup_window != null) {

            pnl_popup_window.setVisibility(View.GONE);
            ((ViewGroup) pnl_popup_window.findViewById(R.id.pnl_popup_content)).removeAllViews();
        } else {

            if (mWindow != null) {

                mWindow.dismiss();
            }
        }

        mWindow = null;
        pnl_popup_window = null;
    }

    private void switchLayerType(int index) {

        adapter_layer_list.setItems(mOption[index]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (group.getId() == R.id.srg_layer_group) {

            // The checked button's position among the remaining buttons is the group index; the
            // second button loads mOption[1].
            int index = group.indexOfChild(group.findViewById(checkedId));
            switchLayerType(index);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.pnl_popup_window) {

            dismiss();

            return;
        }

        if (id == R.id.btn_close) {

            dismiss();

            return;
        }

        // Closes the popup first, then records the chosen id with BehaviorUtility, then reports
        // it. A row without an Option tag is ignored.
        if (id == R.id.pnl_layer) {

            Option option = (Option) v.getTag();

            if (option != null) {

                dismiss();

                BehaviorUtility.getInstance().addTechnicalDiagramFrequencyChange((Activity) mContext, option.getId());

                mListener.onResult(mAction, option.getId());
            }

            return;
        }
    }

    /**
     * When the clicked view's id passes this check, it reports the option at that position without
     * the usage record that the row click path makes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int viewId = view.getId();

        if (viewId == R.id.lst_layer_list) {

            Option item = adapter_layer_list.getItem(position);
            dismiss();
            mListener.onResult(mAction, item.getId());
        }
    }

    /**
     * Works as the window's touch interceptor; a touch outside the popup closes it and is
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 點選popup之外部分時關閉popup
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

            dismiss();

            return true;
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    public void showAround(View anchor) {
        // Uses the anchor's own bounds in its local coordinates as the rect.
        Rect viewRect = new Rect();
        viewRect.left = 0;
        viewRect.right = anchor.getWidth();
        viewRect.top = 0;
        viewRect.bottom = anchor.getHeight();
        showAround(anchor, viewRect);
    }

    /**
     * Unlike the parameter popup, this does not change the Activity's soft input mode.
     */
    public void showCenter(View anchor, int width, int height) {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        mWindow = new PopupWindow(mContext);
        mWindow.setContentView(contentView);

        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchInterceptor(this);
        mWindow.setWidth(width);
        mWindow.setHeight(height);

        mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Hosts the content in a panel in place of a window; any earlier content of the panel is
     * removed first.
     */
    public void showPanel(View panel) {

        pnl_popup_window = panel;
        pnl_popup_window.setOnClickListener(this);
        pnl_popup_window.setVisibility(View.VISIBLE);

        ViewGroup pnl_popup_content = (ViewGroup) pnl_popup_window.findViewById(R.id.pnl_popup_content);
        pnl_popup_content.removeAllViews();

        pnl_popup_content.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the popup half the screen in each dimension. It goes right of the rect if it fits
     * within the display width, otherwise left of it.
     */
    @SuppressWarnings("deprecation")
    public void showAround(View anchor, Rect viewRect) {

        WindowManager windowsManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowsManager.getDefaultDisplay();

        int width = display.getWidth() / 2;
        int height = display.getHeight() / 2;

        mWindow = new PopupWindow(mContext);
        mWindow.setContentView(contentView);

        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchInterceptor(this);
        mWindow.setWidth(width);
        mWindow.setHeight(height);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int x = 0;
        if (location[0] + viewRect.right + width < display.getWidth()) {
            x = viewRect.right;
        } else {
            x = viewRect.left - width;
        }

        // A drop-down offset of minus the anchor height puts the popup's top at the anchor's top.
        // When there is not enough room below, the popup is shifted up so it ends above the rect's
        // bottom.
        int y = 0;
        if (location[1] + viewRect.top + height < display.getHeight()) {
            y = viewRect.top - anchor.getHeight();
        } else {
            y = viewRect.bottom - anchor.getHeight() - height;
        }

        mWindow.showAsDropDown(anchor, x, y);
    }
}
