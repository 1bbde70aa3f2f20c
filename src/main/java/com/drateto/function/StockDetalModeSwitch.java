/*
 * Lets the user choose one of the show modes listed in CommonInfo.showMultiMode by paging through
 * preview images under a tab strip. onCreate loads the property sets, the flags and the starting
 * show mode. onCreateView then builds the custom action bar, one preview image and title per mode,
 * the divider strip and the pager adapter, and selects the tab that matches CommonInfo.showMode.
 * Selecting a tab writes that mode to the "ShowMode" preference and to CommonInfo.showMode at
 * once. The finish button writes it again, shows a toast, queues a "changeShowMode" behavior
 * record with the modes before and after, and pops the back stack; the back button and back key go
 * through goBack, which records the same change.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTabLayoutV2;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment screen for picking the show mode; it uses the context, settings, host and property
 * fields it gets from BaseFragment.
 */
public class StockDetalModeSwitch extends BaseFragment {

    private final boolean DEBUG = false;
    private final String TAG = StockDetalModeSwitch.class.getSimpleName();

    private View contentLayout;
    private DratetoViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private DratetoTabLayoutV2 tabs;

    /**
     * Position of the selected tab in showMultiMode and in views; the finish and tab handlers read
     * views.get(tabIndex).getId() to learn the chosen mode.
     */
    private int tabIndex;
    private String[] tabNames;
    private int[] defaultShowMultiMode;

    /**
     * Show mode in effect when onCreate ran, logged as "from" in each changeShowMode record.
     */
    private int previousShowMode;

    /**
     * Read from the settings bundle; it decides whether finishing in multiple-window mode pops one
     * back-stack entry, or pops two and reopens the custom setting screen.
     */
    private boolean isSystemSettingCome;

    private ArrayList<View> views;
    private ArrayList<String> tabTitles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar layout is inflated separately and installed as the custom view below, so
        // it is not part of the returned content.
        View rootView = inflater.inflate(R.layout.actionbar_mode, container, false);
        TextView backToQuotationButton = (TextView) rootView.findViewById(R.id.actionbar_left);
        backToQuotationButton.setVisibility(View.VISIBLE);
        backToQuotationButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(getContext(), 16));
        backToQuotationButton.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        // The left button, labelled with the CONFIRM text, leaves through goBack, the same path
        // the back key takes.
        backToQuotationButton.setText(messageProperties.getProperty("CONFIRM", ""));
        Drawable drawableAction = context.getResources().getDrawable(R.drawable.stockinfo_back_btn);
        drawableAction.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 25), (int) UICalculator.getRatioWidth(context, 25));
        backToQuotationButton.setCompoundDrawables(drawableAction, null, null, null);
        backToQuotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        DratetoActionBarButton customBtn = (DratetoActionBarButton) rootView.findViewById(R.id.actionbar_right);
        customBtn.setText(messageProperties.getProperty("FINISH", ""));
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the mode again even though onTabSelected already stored it, so the saved
                // value is the one on the current tab when finish is tapped.
                SharePreferenceManager shareManager = new SharePreferenceManager(context);
                shareManager.loadPreference();
                shareManager.putInt("ShowMode", views.get(tabIndex).getId());
                CommonInfo.showMode = views.get(tabIndex).getId();
                ToastUtility.showMessage(context, messageProperties.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE") + messageProperties.getProperty("FINISH"));
                // The record pairs the mode from when the screen opened with the one now chosen; a
                // JSONException only prints a trace, and the record is still queued.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("from", previousShowMode);
                    jo.put("to", CommonInfo.showMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BehaviorUtility.getInstance().addToQueueWithInfo("changeShowMode", jo);
                // Choosing multiple-window mode needs the custom setting screen; when this screen
                // was not opened from system settings, two entries are popped and the host is
                // asked to run the SystemSettingCustom event.
                if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                    if (isSystemSettingCome) {
                        getFragmentManager().popBackStack();
                    } else {
                        getFragmentManager().popBackStack();
                        getFragmentManager().popBackStack();
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "SystemSettingCustom");
                        host.doFunctionEvent(bundle);
                    }
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        DratetoTextView text_view = (DratetoTextView) rootView.findViewById(R.id.actionbar_title);
        text_view.setTextSize(UICalculator.getRatioWidth(context, 20));
        text_view.setGravity(Gravity.CENTER);
        text_view.setText(messageProperties.getProperty("STOCK_DETAIL_MODE_SWITCH_TITLE"));

        // Replaces the action bar content with the custom view and disables the bottom menu while
        // this screen is shown.
        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBarCompat().setCustomView(rootView);
        host.setBottomMenuEnable(false);

        contentLayout = inflater.inflate(R.layout.fragment_stock_detail_mode_switch, container, false);
        contentLayout.setBackgroundColor(SkinUtility.getColor(SkinKey.A05));
        viewPager = (DratetoViewPager) contentLayout.findViewById(R.id.viewpager);
        tabs = (DratetoTabLayoutV2) contentLayout.findViewById(R.id.tabs);

        views = new ArrayList<View>();
        tabTitles = new ArrayList<String>();
        ImageView view;
        // One preview per entry in showMultiMode, so views and tabTitles keep the same length and
        // order; the adapter relies on this because getCount uses the title list while its pages
        // come from the view list.
        for (int i = 0, size = CommonInfo.showMultiMode.length; i < size; i++) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            // Modes 0 to 2 have their own preview images; mode 3 and any other value fall back to
            // the platform info icon.
            if (CommonInfo.showMultiMode[i] == 0) {
                view.setImageResource(R.drawable.ic_mode_switch_preview_0);
            } else if (CommonInfo.showMultiMode[i] == 1) {
                view.setImageResource(R.drawable.ic_mode_switch_preview_1);
            } else if (CommonInfo.showMultiMode[i] == 2) {
                view.setImageResource(R.drawable.ic_mode_switch_preview_2);
            } else if (CommonInfo.showMultiMode[i] == 3) {
                view.setImageResource(android.R.drawable.ic_dialog_info);
            } else {
                view.setImageResource(android.R.drawable.ic_dialog_info);
            }

            // The view id carries the show mode it previews
            view.setId(CommonInfo.showMultiMode[i]);
            // Titles come from message keys built from the mode number; for example, mode 2 reads
            // "ShowMode_2".
            tabTitles.add(messageProperties.getProperty("ShowMode_" + CommonInfo.showMultiMode[i]));

            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            views.add(view);
        }

        // The space strip is shown only with two or more modes. It gets one weighted Space first,
        // then a divider and another Space for each remaining mode, so 3 modes give Space, line,
        // Space, line, Space, with equal-width gaps.
        if (CommonInfo.showMultiMode.length > 1) {
            LinearLayout mSpaceLayout = (LinearLayout)contentLayout.findViewById(R.id.space_layout);
            mSpaceLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams spaceLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout.LayoutParams dividerLine_Lp = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(context, 1),
                    (int)UICalculator.getRatioWidth(context, 40));
            dividerLine_Lp.gravity = Gravity.CENTER_VERTICAL;
            mSpaceLayout.addView(new Space(context), spaceLp);
            for (int i = 1, size = CommonInfo.showMultiMode.length; i < size; i++) {
                View dividerLine = new View(context);
                dividerLine.setBackgroundColor(0xFF777E81);

                mSpaceLayout.addView(dividerLine, dividerLine_Lp);
                mSpaceLayout.addView(new Space(context), spaceLp);
            }
        }

        pagerAdapter = new ViewPagerAdapter(views, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        tabs.setVisibility(View.VISIBLE);
        // Passing true lets the tab strip rebuild its tabs when the adapter's data changes.
        tabs.setupWithViewPager(viewPager, true);

        tabs.setTabTextSize(UICalculator.getRatioWidth(context, 14));
        LinearLayout.LayoutParams tabsLayoutParams = (LinearLayout.LayoutParams) contentLayout.findViewById(R.id.tabsLayout).getLayoutParams();
        tabsLayoutParams.height = (int) UICalculator.getRatioWidth(context, 56);
        tabs.setImageSize((int) UICalculator.getRatioWidth(context, 24), (int) UICalculator.getRatioWidth(context, 24));

        // Finds the tab for the current show mode; a match stops the loop, and with no match
        // tabIndex ends at 0. With an empty showMultiMode the loop does not run, and tabIndex
        // keeps the value set in onCreate.
        for (int i = 0, size = CommonInfo.showMultiMode.length; i < size; i++) {
            if (CommonInfo.showMode == CommonInfo.showMultiMode[i]) {
                tabIndex = i;
                break;
            } else {
                tabIndex = 0;
            }
        }
        // Called once tabIndex is known, so the check images mark the starting tab; onTabSelected
        // repeats it on each selection.
        tabs.refreshTab(tabIndex, R.drawable.ic_rect_check_normal, R.drawable.ic_rect_check_pressed);

        viewPager.setCurrentItem(tabIndex);

        tabs.addOnTabSelectedListener(listener);

        return contentLayout;
    }

    /**
     * Acts only on selection; unselect and reselect do nothing.
     */
    private TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            SharePreferenceManager shareManager = new SharePreferenceManager(context);
            shareManager.loadPreference();
            // Takes the tab's position as the new index, redraws the check marks, and stores the
            // mode carried by that page's view id in both the preference and CommonInfo.showMode.
            tabIndex = tab.getPosition();

            tabs.refreshTab(tabIndex, R.drawable.ic_rect_check_normal, R.drawable.ic_rect_check_pressed);

            shareManager.putInt("ShowMode", views.get(tabIndex).getId());
            CommonInfo.showMode = views.get(tabIndex).getId();
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Moves the pager only when the index changes; the tab strip follows the pager through
     * setupWithViewPager.
     */
    private void changeTab(int index) {
        if (tabIndex != index) {
            tabIndex = index;
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Leaves the screen and logs the same from/to record as finish, using whatever mode tab
     * selection has already stored.
     */
    protected void goBack() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("from", previousShowMode);
            jo.put("to", CommonInfo.showMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BehaviorUtility.getInstance().addToQueueWithInfo("changeShowMode", jo);
        // Both conditions are evaluated, because the operator is the non-short-circuit &. When the
        // screen was opened from settings and multiple-window mode is chosen, flag 1
        // (POP_BACK_STACK_INCLUSIVE) pops back to and including the entry named after
        // SYSTEM_SETTING_CUSTOM, and the host then reopens that screen; otherwise only this screen
        // is popped.
        if (settings.getBoolean("IsFromSetting") & CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            getFragmentManager().popBackStack(EnumSet.EventType.SYSTEM_SETTING_CUSTOM.name(), 1);
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "SystemSettingCustom");
            host.doFunctionEvent(bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Properties are loaded here because onCreateView reads messageProperties for every label
        // and title.
        configProperties = CommonUtility.getConfigProperties(context);
        messageProperties = CommonUtility.getMessageProperties(context);
        SharePreferenceManager shareManager = new SharePreferenceManager(context);
        shareManager.loadPreference();

        // A fresh start reads config, preference and settings; a recreated fragment takes the same
        // fields from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            tabNames = configProperties.getProperty("SYSTEM_SETTING_CUSTOM").split(",");
            // Reads the stored show mode id into tabIndex; onCreateView replaces it with the
            // matching position whenever showMultiMode is non-empty.
            tabIndex = shareManager.getInt("ShowMode", 0);
            defaultShowMultiMode = new int[] { 0, 1, 2, 3 };
            isSystemSettingCome = settings.getBoolean("isSystemSettingCome", false);
        } else {
            tabNames = savedInstanceState.getStringArray("tabNames");
            tabIndex = savedInstanceState.getInt("tabIndex");
            // Restored here, but onCreateView creates a new title list before it fills the
            // adapter.
            tabTitles = savedInstanceState.getStringArrayList("tabTitles");
            defaultShowMultiMode = savedInstanceState.getIntArray("defaultShowMultiMode");
            isSystemSettingCome = savedInstanceState.getBoolean("isSystemSettingCome");
        }

        // Taken after the branch on every creation, recreation included, so "from" reflects
        // CommonInfo.showMode at that moment.
        previousShowMode = CommonInfo.showMode;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to goBack, so it logs and chooses its return path
        // the same way as the left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate's restore branch.
        outState.putStringArray("tabNames", tabNames);
        outState.putInt("tabIndex", tabIndex);
        outState.putStringArrayList("tabTitles", tabTitles);
        outState.putIntArray("defaultShowMultiMode", defaultShowMultiMode);
        outState.putBoolean("isSystemSettingCome", isSystemSettingCome);
    }

    /**
     * Pager adapter over fixed lists of prebuilt views; the same View instances are added and
     * removed as pages come and go.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(final ArrayList<View> view, final ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            // A null view list gives no pages; otherwise the count comes from the title list,
            // which matches the view list in length.
            if (view == null) {
                return 0;
            } else {
                return title.size();
            }
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The page view itself is returned as the item key, which is why isViewFromObject can
            // compare by identity.
            container.addView(view.get(position), 0);
            return view.get(position);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

}
