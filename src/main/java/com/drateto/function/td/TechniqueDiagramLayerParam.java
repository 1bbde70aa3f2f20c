/*
 * Builds a popup for editing one chart diagram's parameter set, with buttons that resize the
 * diagram. The constructor inflates the content and fills one row per Param entry. It can be
 * hosted as a PopupWindow (showAround, showCenter) or embedded in a host panel (showPanel), and
 * dismiss undoes whichever host was used. Row widgets write edits straight into the shared Param
 * through view tags. Confirm persists the Param through TechSetupInfo and reports 0 to the
 * listener, while extend, shrink and revert report 1, 2 and 3; every report carries mAction.
 */
package com.drateto.function.td;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.function.R;
import com.drateto.widget.DratetoEditText;

import java.util.Properties;

public class TechniqueDiagramLayerParam implements View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so it is loaded once at class initialization and shared by all instances; it
     * supplies every label text.
     */
    protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

    private Context mContext = null;

    private OnResultListener mListener = null;

    /**
     * Passed as the first argument of every onResult call so the listener can tell which popup
     * answered; the constructor treats 6 as the main diagram.
     */
    private int mAction;

    /**
     * Set by showAround or showCenter; dismiss closes it only when no panel host is set.
     */
    private PopupWindow mWindow = null;

    /**
     * Set by showPanel; when non-null, dismiss hides this panel instead of closing a window.
     */
    private View pnl_popup_window = null;

    private LayoutInflater mInflater;

    private View contentView;

    /**
     * Together with mKey and mName, this is the save target used when confirm is pressed.
     */
    private TechSetupInfo mSetupInfo = null;

    private String mKey = null;

    private String mName = null;

    /**
     * Edited in place by every row, so changes take effect before confirm; cancel only closes the
     * popup.
     */
    private Param mParam = null;

    /**
     * One instance is shared by all integer and float rows; the view tags tell it which entry to
     * write.
     */
    private OnEdtParamValueListener onEdtParamValueListener = new OnEdtParamValueListener();

    /**
     * Row i uses entry i as its line icon, so this covers parameter indexes 0 to 5.
     */
    private int[] img_ico_line = {R.drawable.img_ico_line1, R.drawable.img_ico_line2, R.drawable.img_ico_line3, R.drawable.img_ico_line4,
            R.drawable.img_ico_line5, R.drawable.img_ico_line6};

    /**
     * count controls which size buttons are enabled. count 1 enables extend and revert, count 2
     * enables extend and shrink, and count 3 enables shrink off, extend off and revert on.
     */
    public TechniqueDiagramLayerParam(Context context, OnResultListener listener, int action, int count, TechSetupInfo.Info target, TechSetupInfo setupInfo,
            String key, String name, Param param) {

        mContext = context;
        mListener = listener;
        mAction = action;
        mSetupInfo = setupInfo;
        mKey = key;
        mName = name;
        mParam = param;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a root, so its layout params come from whichever host adds it.
        contentView = mInflater.inflate(R.layout.popwindow_tech_diagram_layer_param, null);
        ((TextView) contentView.findViewById(R.id.btn_default)).setText(messageProperties.getProperty("SET_DEFAULT"));
        contentView.findViewById(R.id.btn_close).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(this);

        Button btn_extend = (Button) contentView.findViewById(R.id.btn_extend);
        // Extend is disabled only at count 3, shrink is enabled only at count 2, and revert is
        // disabled only at count 2.
        btn_extend.setEnabled(count != 3);
        btn_extend.setOnClickListener(this);

        Button btn_shrink = (Button) contentView.findViewById(R.id.btn_shrink);
        btn_shrink.setEnabled(count == 2);
        btn_shrink.setOnClickListener(this);

        Button btn_restore = (Button) contentView.findViewById(R.id.btn_revert);
        btn_restore.setEnabled(count != 2);
        btn_restore.setOnClickListener(this);

        String description;
        String title;
        // The main diagram (action 6) always hides the top panel. For other actions it is hidden
        // only when mSetupInfo.layout is 0.
        if (action == 6) {
            description = messageProperties.getProperty("MAIN_DIAGRAM_SIZE_CONTROL");
            title = messageProperties.getProperty("MAIN_DIAGRAM_VALUE_SETTING") + "(" + target.name + ")";
            contentView.findViewById(R.id.pnl_top).setVisibility(View.GONE);
        } else {
            description = messageProperties.getProperty("SUB_DIAGRAM_SIZE_CONTROL");
            title = messageProperties.getProperty("SUB_DIAGRAM_VALUE_SETTING") + "(" + target.name + ")";

            if (mSetupInfo.layout == 0) {
                contentView.findViewById(R.id.pnl_top).setVisibility(View.GONE);
            } else {
                contentView.findViewById(R.id.pnl_top).setVisibility(View.VISIBLE);
            }
        }

        ((TextView) contentView.findViewById(R.id.lbl_description)).setText(description);
        ((TextView) contentView.findViewById(R.id.lbl_title)).setText(title);

        // Without a Param there is nothing to reset, so the default button is hidden and gets no
        // click listener.
        if (param == null) {
            contentView.findViewById(R.id.btn_default).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.btn_default).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_default).setOnClickListener(this);
        }

        initParamPanelValue((ViewGroup) contentView.findViewById(R.id.pnl_param), param);
    }

    /**
     * In panel mode it hides the panel and empties the content holder, which detaches contentView
     * so it can be added again. In window mode it puts the Activity's soft input mode back to
     * ADJUST_NOTHING after showCenter set ADJUST_PAN. Both host fields are cleared, so a repeat
     * call only resets the soft input mode.
     */
    private void dismiss() {

        if (pnl_popup_window != null) {

            pnl_popup_window.setVisibility(View.GONE);
            ((ViewGroup) pnl_popup_window.findViewById(R.id.pnl_popup_content)).removeAllViews();
        } else {
            ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (mWindow != null) {

                mWindow.dismiss();
            }
        }

        mWindow = null;
        pnl_popup_window = null;
    }

    /**
     * Clears the layout and then adds one row per Param index, picking the row layout by category.
     * It is called again after a reset, so it must rebuild the panel from scratch.
     */
    private void initParamPanelValue(ViewGroup layout, Param param) {

        layout.removeAllViews();

        LinearLayout item = null;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels, not dp.
        lp.setMargins(5, 5, 5, 5);

        DratetoEditText edt = null;
        ImageView img;

        // A null Param gets a single placeholder row in place of parameter rows.
        if (param == null) {

            item = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_none, null);
            TextView txt_param_name = (TextView) item.findViewById(R.id.txt_param_name);
            txt_param_name.setText(messageProperties.getProperty("NONE_SEETING"));
            layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            View bkground;
            for (int i = 0; i < param.getSize(); i++) {

                // Adds a 1-pixel divider before every row except the first; three entries give
                // row, divider, row, divider, row.
                if (i > 0) {

                    bkground = new View(mContext);
                    bkground.setBackgroundResource(R.drawable.shp_divider_line);
                    layout.addView(bkground, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }

                // category 0: option, 1: integer, 2: float
                switch (param.getCategory(i)) {

                    case 0:

                        item = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_option, null);

                        TextView txt_param_name = (TextView) item.findViewById(R.id.txt_param_name);
                        txt_param_name.setText(param.getName(i));

                        ImageView img_line = (ImageView) item.findViewById(R.id.img_line);
                        img_line.setImageResource(img_ico_line[i]);

                        RadioGroup rgp_param_value = (RadioGroup) item.findViewById(R.id.rgp_param_value);

                        String[] options = param.getOption(i);

                        // An option entry stores the index of the chosen option as text, so "2"
                        // checks the third button. A value that is not an integer throws
                        // NumberFormatException.
                        int index = Integer.parseInt(param.getValue(i));

                        Resources resources = mContext.getResources();

                        for (int j = 0; j < options.length; j++) {

                            RadioButton temp = new RadioButton(mContext);
                            temp.setButtonDrawable(R.drawable.slt_ico_select_accept);
                            temp.setText(options[j]);
                            temp.setTextColor(Color.BLACK);
                            temp.setTag(j);
                            // The id equals the position j; onCheckedChanged still finds the
                            // position with indexOfChild.
                            temp.setId(j);
                            temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dmn_txt_textsize));

                            rgp_param_value.addView(temp);

                            // The group's listener is attached only after this loop, so checking
                            // the stored choice here does not write the value back.
                            if (j == index) {
                                temp.setChecked(true);
                            }
                        }

                        // These tags let the shared callbacks find which Param and which index to
                        // update.
                        rgp_param_value.setTag(R.id.param_data, param);
                        rgp_param_value.setTag(R.id.param_index, i);
                        rgp_param_value.setOnCheckedChangeListener(this);

                        layout.addView(item, lp);
                        break;
                    case 1:

                        item = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_integer, null);
                        txt_param_name = (TextView) item.findViewById(R.id.txt_param_name);
                        txt_param_name.setText(param.getName(i));

                        img_line = (ImageView) item.findViewById(R.id.img_line);
                        img_line.setImageResource(img_ico_line[i]);

                        edt = (DratetoEditText) item.findViewById(R.id.edt_param_value);
                        edt.setText(param.getValue(i));
                        edt.setTag(R.id.param_data, param);
                        edt.setTag(R.id.param_index, i);

                        // Text is copied into the Param on focus changes, not on every keystroke.
                        edt.setOnFocusChangeListener(onEdtParamValueListener);
                        if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
                            // On the device whose Build.MODEL matches this string, the field also
                            // gets this touch listener. onTouch returns false for anything but
                            // ACTION_OUTSIDE, so normal editing touches still reach the field.
                            edt.setOnTouchListener(this);
                        }

                        layout.addView(item, lp);
                        break;
                    case 2:

                        item = (LinearLayout) mInflater.inflate(R.layout.tech_diagram_setting_row_float, null);
                        txt_param_name = (TextView) item.findViewById(R.id.txt_param_name);
                        txt_param_name.setText(param.getName(i));

                        img_line = (ImageView) item.findViewById(R.id.img_line);
                        img_line.setImageResource(img_ico_line[i]);

                        edt = (DratetoEditText) item.findViewById(R.id.edt_param_value);
                        edt.setText(param.getValue(i));
                        edt.setTag(R.id.param_data, param);
                        edt.setTag(R.id.param_index, i);

                        edt.setOnFocusChangeListener(onEdtParamValueListener);
                        if (Build.MODEL.equalsIgnoreCase("GT-P1010")) {
                            edt.setOnTouchListener(this);
                        }

                        layout.addView(item, lp);
                        break;
                    default:
                        item = null;
                        break;
                }

                // Each row layout must contain this image. Selectable entries show it as a toggle
                // that reflects getSelect. Other entries set it INVISIBLE, which keeps its space
                // so the rows stay aligned.
                img = (ImageView) item.findViewById(R.id.img_param_select);

                if (param.isSelectable(i)) {

                    img.setVisibility(View.VISIBLE);
                    img.setSelected(param.getSelect(i));
                    img.setOnClickListener(this);
                    img.setTag(R.id.param_data, param);
                    img.setTag(R.id.param_index, i);
                } else {

                    img.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Stores the checked button's position as text; the third button gives "2", which matches the
     * parseInt in initParamPanelValue.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (group.getId() == R.id.rgp_param_value) {

            Param param = (Param) group.getTag(R.id.param_data);
            param.setValue((Integer) group.getTag(R.id.param_index), String.valueOf(group.indexOfChild(group.findViewById(checkedId))));
        }
    }

    /**
     * Handles clicks by view id. Each size button closes the popup before it reports 1, 2 or 3.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // This is the backdrop of the showPanel host, so tapping outside the content closes the
        // popup.
        if (id == R.id.pnl_popup_window) {

            dismiss();
            return;
        }

        if (id == R.id.btn_close) {

            dismiss();
            return;
        }

        if (id == R.id.btn_extend) {

            dismiss();
            mListener.onResult(mAction, 1);

            return;
        }

        if (id == R.id.btn_shrink) {

            dismiss();
            mListener.onResult(mAction, 2);

            return;
        }

        if (id == R.id.btn_revert) {

            dismiss();
            mListener.onResult(mAction, 3);

            return;
        }

        if (id == R.id.btn_default) {

            // Moves focus off any text field, as far as the button accepts focus, so that the
            // field's focus listener saves its text before the reset.
            v.requestFocus();

            // Puts the Param back to its defaults and rebuilds the rows so they show the new
            // values.
            mParam.reset();
            initParamPanelValue((ViewGroup) contentView.findViewById(R.id.pnl_param), mParam);
            contentView.invalidate();

            mParam.reset();
            initParamPanelValue((ViewGroup) contentView.findViewById(R.id.pnl_param), mParam);
            contentView.invalidate();

            return;
        }

        if (id == R.id.btn_confirm) {

            // Clearing focus fires the focused field's onFocusChange, which saves its typed text
            // into mParam. Without this, the last edit would be missing from what is saved.
            View current = contentView.findFocus();

            if (current != null) {

                current.clearFocus();
            }

            // With no Param, nothing is saved and the listener is not told; the popup just closes.
            if (mParam != null) {

                // saveParam runs first and saveParamCommit follows it.
                mSetupInfo.saveParam(mKey, mName, mParam);
                mSetupInfo.saveParamCommit();

                mListener.onResult(mAction, 0);
            }

            dismiss();

            return;
        }

        if (id == R.id.btn_cancel) {

            dismiss();
            return;
        }

        if (id == R.id.img_param_select) {

            Param param = (Param) v.getTag(R.id.param_data);
            int index = (Integer) v.getTag(R.id.param_index);
            // Flips the entry's selection flag and mirrors it in the image's selected state.
            boolean selected = !param.getSelect(index);
            param.setSelect(index, selected);
            v.setSelected(selected);

            return;
        }
    }

    /**
     * Installed as the window's touch interceptor. Because outside touches are enabled, a touch
     * outside the popup arrives here as ACTION_OUTSIDE, closes the popup and is consumed.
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

    /**
     * Copies a field's raw text into the Param at the tagged index. No parsing or range check
     * happens here.
     */
    public class OnEdtParamValueListener implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            int id = v.getId();

            if (id == R.id.edt_param_value) {

                save(v);
            }

            // Returns true even for other view ids, so every editor action is consumed.
            return true;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Runs both when a field gains focus and when it loses focus.
            int id = v.getId();

            if (id == R.id.edt_param_value) {

                save(v);
            }
        }

        public void save(View v) {

            Param param = (Param) v.getTag(R.id.param_data);
            int index = (Integer) v.getTag(R.id.param_index);
            param.setValue(index, ((TextView) v).getText().toString());
        }
    }

    /**
     * Uses the anchor's own bounds in its local coordinates as the rect to place the popup around.
     */
    public void showAround(View anchor) {
        Rect viewRect = new Rect();
        viewRect.left = 0;
        viewRect.right = anchor.getWidth();
        viewRect.top = 0;
        viewRect.bottom = anchor.getHeight();
        showAround(anchor, viewRect);
    }

    /**
     * Sets ADJUST_PAN on the Activity so the keyboard pans the screen and does not resize it;
     * dismiss resets this.
     */
    public void showCenter(View anchor, int width, int height) {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mWindow = new PopupWindow(mContext);
        mWindow.setContentView(contentView);

        mWindow.setWidth(width);
        mWindow.setHeight(height);

        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        // Sends outside touches to onTouch so they close the popup.
        mWindow.setTouchInterceptor(this);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Embeds the content in a host panel in place of a window. The panel's click listener closes
     * the popup when the panel's id is pnl_popup_window, and any earlier content is removed before
     * this content is added.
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
     * Makes the popup half the screen in each dimension and places it beside the rect. For
     * example, on a display 1080 wide the popup is 540 wide; an anchor at x 100 with width 200
     * gives 100+200+540=840, which is under 1080, so x=200 and the popup starts at the anchor's
     * right edge. Otherwise x is left minus width, which puts it to the left.
     */
    public void showAround(View anchor, Rect viewRect) {

        WindowManager windowsManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowsManager.getDefaultDisplay();

        // popup的寬高為螢幕的一半
        int width = display.getWidth() / 2;
        int height = display.getHeight() / 2;

        mWindow = new PopupWindow(mContext);
        mWindow.setContentView(contentView);

        mWindow.setWidth(width);
        mWindow.setHeight(height);

        mWindow.setFocusable(true);
        mWindow.setTouchable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchInterceptor(this);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int x = 0;
        if (location[0] + viewRect.right + width < display.getWidth()) {
            x = viewRect.right;
        } else {
            x = viewRect.left - width;
        }

        // showAsDropDown measures from the anchor's bottom, so an offset of minus the anchor
        // height aligns the popup's top with the anchor's top. When there is not enough room
        // below, with the default rect the offset becomes minus the popup height, which ends the
        // popup at the anchor's bottom.
        int y = 0;
        if (location[1] + viewRect.top + height < display.getHeight()) {
            y = viewRect.top - anchor.getHeight();
        } else {
            y = viewRect.bottom - anchor.getHeight() - height;
        }

        mWindow.showAsDropDown(anchor, x, y);
    }
}
