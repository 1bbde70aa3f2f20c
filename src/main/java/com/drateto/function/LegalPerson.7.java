package com.drateto.function;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;

public class LegalPerson extends BaseFragment implements IObserver {

    private String[] titlteNames;
    private String[] titleCodes;
    private int topTabTextSize;
    private int tabIndex;
    private int mWindowState;
    private ImageView icon;
    private boolean isListIcon;
    private View layout_2;
    private boolean isStock;
    private DratetoButton left;
    private DratetoButton right;
    private String idCode;
    private boolean isFullScreen;
    private GestureDetector gestureDetector;
    private boolean isFirst;
    private String[] lefttitlteNames;
    private String[] lefttitleCodes;
    private int lefttopTabTextSize;
    private int lefttabIndex;
    private String[] leftbottomTitle;
    private int leftlastHeight;
    private int leftdownWindowHeight;
    private int leftbottomTitleHeight;
    private int itemLeftHeight;
    private int itemRightHeight;
    private int upWindowHeight;
    private int leftbottomTitleNum;
    private String[] leftperiodNames;
    private int periodLeftTabLayoutHeight;
    private ListView leftupListview;
    private ListView leftdownListview;
    private String[] righttitlteNames;
    private String[] righttitleCodes;
    private int righttopTabTextSize;
    private int righttabIndex;
    private ListView rightupListview;
    private String[] rightbottomTitle;
    private int rightlastHeight;
    private int rightdownWindowHeight;
    private int rightbottomTitleHeight;
    private ListView rightdownListview;
    private int itemWidth;
    private int itemHeight;
    private String[] rightperiodNames;
    private int periodRightTabLayoutHeight;
    private int rightbottomTitleNum;
    private Handler handler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isSubWindow) {
            if (CommonInfo.showMode == 3) {
                if (windowParams.getBoolean("Medium")) {
                    // The Medium layout counts as full screen here, which later hides the
                    // list/diagram icon.
                    isFullScreen = true;
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", windowParams.getString("FunctionCode"));
                    // In display mode 3 a sub-window tells its parent fragment how it is shown.
                    // "Medium" is checked before "Simple", so it wins when both flags are set.
                    // Medium sends request code 0x01 with result 0. Simple sends 0x6f and passes
                    // the window's "Area" as the result code.
                    getParentFragment().onActivityResult(0x01, 0, intent);
                } else if (windowParams.getBoolean("Simple")) {
                    isFullScreen = false;
                    Intent intent = new Intent();
                    intent.putExtra("FunctionCode", windowParams.getString("FunctionCode"));
                    getParentFragment().onActivityResult(0x6f, windowParams.getInt("Area"), intent);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharePreferenceManager share = new SharePreferenceManager(activity);
        share.loadPreference();
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        isFirst = true;

        // With no saved state, the labels come from the message properties and the tab choices
        // come from shared preferences. Otherwise every field is restored from the bundle under
        // the same key names that onSaveInstanceState writes. Those key strings must stay
        // identical in both places.
        if (savedInstanceState == null) {
            // A missing "isStock" flag means stock mode. Index mode loads its own top tab names
            // and codes.
            isStock = windowParams.getBoolean("isStock", true);
            if (isStock) {
                // The comma-split lists must hold at least two entries, because onCreateView reads
                // titlteNames[0] and titlteNames[1] for the two top buttons.
                titlteNames = messageProperties.getProperty("LEGAL_PERSON_TITLE_NAMES").split(",");
                titleCodes = messageProperties.getProperty("LEGAL_PERSON_TITLE_CODES").split(",");
            } else {
                titlteNames = messageProperties.getProperty("LEGAL_PERSON_INDEX_TITLE_NAMES").split(",");
                titleCodes = messageProperties.getProperty("LEGAL_PERSON_INDEX_TITLE_CODES").split(",");
            }
            topTabTextSize = (int) UICalculator.getRatioWidth(activity, 14);
            // Each of the three tab selections is remembered under its own preference key and
            // falls back to 0 the first time.
            tabIndex = share.getInt(SharePreferenceKey.LEGAL_PERSON_TOP_TAB_INDEX_RECORD, 0);
            isListIcon = true;
            idCode = "";
            isFullScreen = false;
            lefttitlteNames = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
            lefttitleCodes = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            lefttopTabTextSize = (int) UICalculator.getRatioWidth(activity, 14);
            lefttabIndex = share.getInt(SharePreferenceKey.LEGAL_PERSON_IN_OUT_TOP_TAB_INDEX_RECORD, 0);
            leftbottomTitle = messageProperties.getProperty("LEGAL_PERSON_LIST_TITLE_NAMES").split(",");
            leftbottomTitleNum = 0;
            leftperiodNames = messageProperties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");
            isListIcon = true;
            isFullScreen = false;
            // Five columns share the screen width. For example, a 1080 px wide screen gives 1080 /
            // 5 = 216 px per item.
            itemWidth = (int) (UICalculator.getWidth(activity) / 5F);
            itemHeight = (int) UICalculator.getRatioWidth(activity, 30);
            itemLeftHeight = (int) UICalculator.getRatioWidth(activity, 40);
            itemRightHeight = (int) UICalculator.getRatioWidth(activity, 40);
            periodLeftTabLayoutHeight = (int) UICalculator.getRatioWidth(activity, 40);
            periodRightTabLayoutHeight = (int) UICalculator.getRatioWidth(activity, 40);
            righttitlteNames = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_NAMES").split(",");
            righttitleCodes = messageProperties.getProperty("LEGAL_PERSON_DIAGRAM_TITLE_CODES").split(",");
            righttopTabTextSize = (int) UICalculator.getRatioWidth(activity, 14);
            righttabIndex = share.getInt(SharePreferenceKey.LEGAL_PERSON_HOLD_TOP_TAB_INDEX_RECORD, 0);
            rightbottomTitle = messageProperties.getProperty("LEGAL_PERSON_RIGHT_LIST_TITLE_NAMES").split(",");
            rightbottomTitleNum = 0;
            rightperiodNames = messageProperties.getProperty("LEGAL_PERSON_RIGHT_TITLE_NAMES").split(",");
        } else {
            // The left and right layout heights are only read from saved state. On a fresh start
            // they keep their default of 0 until the layout code fills them in.
            titlteNames = savedInstanceState.getStringArray("titlteNames");
            titleCodes = savedInstanceState.getStringArray("titleCodes");
            topTabTextSize = savedInstanceState.getInt("topTabTextSize");
            tabIndex = savedInstanceState.getInt("tabIndex");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            idCode = savedInstanceState.getString("idCode");
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
            lefttitlteNames = savedInstanceState.getStringArray("lefttitlteNames");
            lefttitleCodes = savedInstanceState.getStringArray("lefttitleCodes");
            lefttopTabTextSize = savedInstanceState.getInt("lefttopTabTextSize");
            lefttabIndex = savedInstanceState.getInt("lefttabIndex");
            leftbottomTitle = savedInstanceState.getStringArray("leftbottomTitle");
            leftbottomTitleNum = savedInstanceState.getInt("leftbottomTitleNum");
            leftperiodNames = savedInstanceState.getStringArray("leftperiodNames");
            leftlastHeight = savedInstanceState.getInt("leftlastHeight");
            leftdownWindowHeight = savedInstanceState.getInt("leftdownWindowHeight");
            leftbottomTitleHeight = savedInstanceState.getInt("leftbottomTitleHeight");
            rightlastHeight = savedInstanceState.getInt("rightlastHeight");
            rightdownWindowHeight = savedInstanceState.getInt("rightdownWindowHeight");
            rightbottomTitleHeight = savedInstanceState.getInt("rightbottomTitleHeight");
            upWindowHeight = savedInstanceState.getInt("upWindowHeight");
            periodLeftTabLayoutHeight = savedInstanceState.getInt("periodLeftTabLayoutHeight");
            periodRightTabLayoutHeight = savedInstanceState.getInt("periodRightTabLayoutHeight");
            itemWidth = savedInstanceState.getInt("itemWidth");
            itemHeight = savedInstanceState.getInt("itemHeight");
            itemLeftHeight = savedInstanceState.getInt("itemLeftHeight");
            itemRightHeight = savedInstanceState.getInt("itemRightHeight");
            isListIcon = savedInstanceState.getBoolean("isListIcon");
            isFullScreen = savedInstanceState.getBoolean("isFullScreen");
            righttitlteNames = savedInstanceState.getStringArray("righttitlteNames");
            righttitleCodes = savedInstanceState.getStringArray("righttitleCodes");
            righttopTabTextSize = savedInstanceState.getInt("righttopTabTextSize");
            righttabIndex = savedInstanceState.getInt("righttabIndex");
            rightbottomTitle = savedInstanceState.getStringArray("rightbottomTitle");
            rightbottomTitleNum = savedInstanceState.getInt("rightbottomTitleNum");
            rightperiodNames = savedInstanceState.getStringArray("rightperiodNames");
        }


    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);
        layout_2 = inflater.inflate(R.layout.fragment_legal_person_layout,
                container, false);
        layout_2.setBackgroundColor(SkinUtility
                .getColor(SkinKey.A03));
        layout_2.findViewById(R.id.tab_layout).getLayoutParams().height = (int) UICalculator
                .getRatioWidth(activity, 30);
        layout_2.findViewById(R.id.tab_layout).setBackgroundColor(
                SkinUtility.getColor(SkinKey.A05));

        left = (DratetoButton) layout_2.findViewById(R.id.tab_left);
        // The button ids are set to 0 and 1 to match tabIndex. A click on the tab that is already
        // selected is then ignored instead of reloading it.
        left.setId(0);
        left.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        // Each top button gets half the screen width for fitting its label text.
        UICalculator.setAutoText(left, titlteNames[0],
                (int) (UICalculator.getWidth(activity) / 2F), topTabTextSize,
                SkinUtility.getColor(SkinKey.A04));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(0);
                }
            }
        });
        right = (DratetoButton) layout_2.findViewById(R.id.tab_right);
        right.setId(1);
        right.setBackgroundResource(R.drawable.btn_system_setting_custom_v2);
        UICalculator.setAutoText(right, titlteNames[1],
                (int) (UICalculator.getWidth(activity) / 2F), topTabTextSize,
                SkinUtility.getColor(SkinKey.A04));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != v.getId()) {
                    changeTab(1);
                }
            }
        });

        icon = (ImageView) layout_2.findViewById(R.id.icon_diagram_list_switch);
        // The list/diagram switch exists only in stock mode, and it is hidden in full screen.
        if (isStock) {
            if (isFullScreen) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
            }
            icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(
                    activity, 30);
            icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(
                    activity, 30);

            if (isListIcon) {
                icon.setImageResource(R.drawable.icon_list);
            } else {
                icon.setImageResource(R.drawable.icon_diagram);
            }

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first so that the icon and both side layouts redraw for
                    // the new mode.
                    isListIcon = !isListIcon;
                    activity.runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            if (isListIcon) {
                                icon.setImageResource(R.drawable.icon_list);

                            } else {
                                icon.setImageResource(R.drawable.icon_diagram);
                            }


                        }
                    });


                    // Both panels are rebuilt with the current full-screen state after the mode
                    // change.
                    resetLeftLayout(isFullScreen);
                    resetRightLayout(isFullScreen);

                }
            });

        } else {
            icon.setVisibility(View.GONE);
        }

        // The in/out and hold panels must be built before the sub-window touch setup, because that
        // setup attaches listeners to the ListViews these calls create.
        createInOut(inflater, container);
        createHold(inflater, container);


        if (isSubWindow) {
            // A missing "STATUS" is treated as window state 0.
            mWindowState = windowParams.getInt("STATUS", 0);
            // These registrations are removed again in onDestroyView under the same two observer
            // types.
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);

                    gestureDetector = new GestureDetector(activity,
                            new GestureWindow());

                    // The same gesture detector is attached to the root and to all four lists.
                    // Window gestures are then recognised even when the touch lands inside a list,
                    // which would otherwise consume it.
                    layout_2.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    leftdownListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    leftupListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    rightdownListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
                    rightupListview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                        }
                    });
        }

        // The saved tab is reapplied without sending a request, since onResume sends one for the
        // current code.
        changeTab(tabIndex, false);

        layout_2.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the side layouts are
                        // sized only once, after the views have real measured sizes. API 16
                        // renamed the removal method, which is why there are two branches.
                        if (Build.VERSION.SDK_INT >= 16) {
                            layout_2.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            layout_2.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }

                        resetLeftLayout(isFullScreen);
                        resetRightLayout(isFullScreen);

                    }
                });

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending UI work is cancelled when the view goes away. Removing all handler callbacks
        // stops queued tab or touch messages from touching views that no longer exist.
        progressHelper.dismissProgressDialog();

        handler.removeCallbacksAndMessages(null);

        if (isSubWindow) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request for the current code is sent again each time the fragment returns to the
        // foreground.
        sendTelegram(idCode);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Each key written here must match the key read in onCreate. A renamed key silently
        // restores a default such as 0, false or null.
        bundle.putStringArray("titlteNames", titlteNames);
        bundle.putStringArray("titleCodes", titleCodes);
        bundle.putInt("topTabTextSize", topTabTextSize);
        bundle.putInt("tabIndex", tabIndex);
        bundle.putBoolean("isListIcon", isListIcon);
        bundle.putString("idCode", idCode);
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putStringArray("lefttitlteNames", lefttitlteNames);
        bundle.putStringArray("lefttitleCodes", lefttitleCodes);
        bundle.putInt("lefttopTabTextSize", lefttopTabTextSize);
        bundle.putInt("lefttabIndex", lefttabIndex);
        bundle.putStringArray("leftbottomTitle", leftbottomTitle);
        bundle.putInt("leftbottomTitleNum", leftbottomTitleNum);
        bundle.putStringArray("leftperiodNames", leftperiodNames);
        bundle.putInt("leftlastHeight", leftlastHeight);
        bundle.putInt("leftdownWindowHeight", leftdownWindowHeight);
        bundle.putInt("leftbottomTitleHeight", leftbottomTitleHeight);
        bundle.putInt("rightlastHeight", rightlastHeight);
        bundle.putInt("rightdownWindowHeight", rightdownWindowHeight);
        bundle.putInt("rightbottomTitleHeight", rightbottomTitleHeight);
        bundle.putInt("upWindowHeight", upWindowHeight);
        bundle.putInt("periodLeftTabLayoutHeight", periodLeftTabLayoutHeight);
        bundle.putInt("periodRightTabLayoutHeight", periodRightTabLayoutHeight);
        bundle.putInt("itemWidth", itemWidth);
        bundle.putInt("itemHeight", itemHeight);
        bundle.putInt("itemLeftHeight", itemLeftHeight);
        bundle.putInt("itemRightHeight", itemRightHeight);
        bundle.putBoolean("isListIcon", isListIcon);
        bundle.putBoolean("isFullScreen", isFullScreen);
        bundle.putStringArray("righttitlteNames", righttitlteNames);
        bundle.putStringArray("righttitleCodes", righttitleCodes);
        bundle.putInt("righttopTabTextSize", righttopTabTextSize);
        bundle.putInt("righttabIndex", righttabIndex);
        bundle.putStringArray("rightbottomTitle", rightbottomTitle);
        bundle.putInt("rightbottomTitleNum", rightbottomTitleNum);
        bundle.putStringArray("rightperiodNames", rightperiodNames);

    }

    /**
     * Refreshes are skipped while isFirst is still true.
     */
    @Override
    public void refreshData() {
        if (!isFirst) {
            sendTelegram(idCode);
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus netStatus) {

    }

    @Override
    public void setSTKItem(STKItem stkItem) {
        // A stock item without a code leaves idCode as an empty string, never null, so later
        // requests always receive a string.
        if (stkItem.code != null)
            idCode = stkItem.code;
        else
            idCode = "";
    }

    @Override
    public void updateChange(EnumSet.ObserverType status, Bundle beforeBundle,
                             Bundle afterBundle) {
        // Any window event puts the view back into list mode and re-lays both panels before the
        // event type is examined.
        isListIcon = true;
        resetLeftLayout(isFullScreen);
        resetRightLayout(isFullScreen);

        if (status == EnumSet.ObserverType.WINDOW_CHANGE) {
            // The new window state is read from "AFTER_STATUS" in beforeBundle.
            mWindowState = beforeBundle.getInt("AFTER_STATUS");
        } else if (status == EnumSet.ObserverType.WINDOW_TOUCH) {

            // A touch on the window is forwarded as message 0x02, carrying this window's
            // parameters.
            Message msg = new Message();
            msg.what = 0x02;
            msg.setData(windowParams);
            handler.sendMessage(msg);

        }


    }

    // Stores the selected top tab and lets the handler refresh the view
    private void changeTab(int id, boolean isNeedSend) {
        SharePreferenceManager share = new SharePreferenceManager(activity);
        share.loadPreference();
        tabIndex = id;
        share.putInt(SharePreferenceKey.LEGAL_PERSON_TOP_TAB_INDEX_RECORD, id);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = isNeedSend;
        handler.sendMessage(msg);
    }

}
