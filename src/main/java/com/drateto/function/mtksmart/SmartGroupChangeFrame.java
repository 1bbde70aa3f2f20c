/*
 * Shows one smart-screening group per page of a ViewPager and lets the user move between groups by
 * swiping, by the arrows and title of a SlidingView in a custom action bar, or by picking from a
 * ListPopupWindow. Outside add mode the pager holds 500 copies of the group list and starts in the
 * middle, so currentPosition is a page index and currentPosition % groupList.size() is the group
 * index the code reads from groupList. Each group change and each resume goes through a Handler
 * message that tells the shown SmartGroupContentFragment to refresh through onActivityResult. The
 * action-bar button either stores the current group in the self-chosen group string in shared
 * preferences and returns to the home back-stack entry, or opens the condition editor for it.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.Utility;
import com.drateto.network.RD2Smart;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.SlidingView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

/**
 * Expects a non-empty groupList from its arguments, since code throughout indexes it with
 * currentPosition % groupList.size(); an empty list throws ArithmeticException there and a null
 * list throws NullPointerException.
 */
public class SmartGroupChangeFrame extends BaseFragment{
    private static String TAG = SmartGroupChangeFrame.class.getSimpleName();
    /**
     * Gates the Log.d calls that print the stored group strings in the save paths.
     */
    private static boolean DEBUG = false;
    /** 群編輯按鈕 */
    private DratetoActionBarButton editCondititonBtn;
    protected SlidingView slidingView;
    private Button back;
    /**
     * Groups shown by the pager and the popup; filled from the launch arguments or from saved
     * state in onCreate.
     */
    protected ArrayList<SmartFace> groupList;
    /**
     * Pager page index, not a group index; outside add mode it runs from 0 to size*500-1, so code
     * reduces it modulo groupList.size() before reading groupList.
     */
    protected int currentPosition;
    private View actionBar;
    private View layout_2;
    protected PopupAdapter popupAdapter;
    protected ListPopupWindow groupPopupWindow;
    /**
     * True when the screen is opened to pick a group for saving; it gives the pager one page per
     * group and turns the action-bar button into a save action.
     */
    private boolean isAddChooseStock = false;
    private ViewPagerAdapter viewPagerAdapter;
    private DratetoViewPager viewpager;
    /**
     * Read from SMART_SAVED_GROUP_BOL; in add mode, true makes the current group overwrite the
     * stored entry at saveGroupPosition instead of being put in front of the stored list.
     */
    private boolean customBool = false;
    private boolean otherPageClickBool = false;
    private boolean fromIndexFlag = false;
    private boolean needToShowToolBar = false;
    private int actionBarBgColor = -15723497;
    /**
     * Title text color while the group popup is open; the dismiss listener sets the title back to
     * white.
     */
    protected int titleColor = -15954993;
    /**
     * Index into the stored self-chosen group list that loadCustomGroup overwrites; starts from
     * SMART_SAVED_GROUP_COUNT and then follows the current group index on each arrow step and
     * group change.
     */
    private int saveGroupPosition = 0;
    private ImageView left;
    private ImageView right;
    private DratetoTextView titleTextView;
    private DratetoActionBarButton bottom;
    /**
     * Last ViewPager scroll state; 0 is idle, and onPageSelected uses it to tell a settled
     * selection from one that arrives while scrolling.
     */
    private int scrollState;
    /**
     * Marks a page selection that arrived mid-scroll and still needs onGroupChange once the scroll
     * state returns to idle.
     */
    private boolean isPageChange = false;
    /**
     * Popup width, 3/7 of the screen width, set in onCreateView; also passed to setAutoText as the
     * width each row title must fit in.
     */
    private int popupWindowWidth;
    /**
     * Count of self-defined groups read from preferences; the add-mode save refuses to add a group
     * when it is 10 or more.
     */
    private int groupCount = 0;
    /**
     * Builds a new content page fragment; ViewPagerAdapter.getItem calls it for each page it
     * creates, so pages never share a fragment instance.
     */
    private BaseFragment getContentFragment() {
        SmartGroupContentFragment fragment = new SmartGroupContentFragment();
        return fragment;
    }

    /**
     * Message codes for the handler: show and refresh the group popup, or refresh the page now
     * shown.
     */
    private final int HANDLER_RIGHT_MENU_REFRESH = 0;
    private final int HANDLER_UPDATE_NOW_PAGE = 1;

    /**
     * Runs popup and page refresh work from the message queue of the thread that created the
     * fragment; callers send messages, so the work runs after the current listener or lifecycle
     * callback returns.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RIGHT_MENU_REFRESH:
                    popupAdapter.notifyDataSetChanged();
                    if ((groupPopupWindow != null) && (actionBar != null)) {
                        // Offsets the popup two thirds of the screen width from the anchor and
                        // anchors it to the custom action bar before showing it.
                        groupPopupWindow.setHorizontalOffset((int) (UICalculator.getWidth(activity) * 2f / 3f));
                        groupPopupWindow.setWidth(popupWindowWidth);
                        groupPopupWindow.setAnchorView(actionBar);
                        groupPopupWindow.show();

                        // While the popup is open the title takes titleColor and the arrow icon
                        // points up; the dismiss listener reverses both.
                        titleTextView.setTextColor(titleColor);
                        titleTextView.setText(groupList.get(currentPosition % groupList.size()).grouptitle);
                        bottom.setBackgroundResource(R.drawable.bk_icon_arrow_up_solid_5_p);
                        // Scrolls the list toward the current entry, using the list index of the
                        // current group.
                        groupPopupWindow.getListView().setSelection(currentPosition % groupList.size());
                        // List styling is applied after show(), because ListPopupWindow creates
                        // its ListView only when it is shown.
                        groupPopupWindow.getListView().setDivider(new ColorDrawable(Color.BLACK));
                        groupPopupWindow.getListView().setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
                        groupPopupWindow.getListView().setCacheColorHint(0);
                        groupPopupWindow.getListView().setPadding((int) UICalculator.getRatioWidth(activity, 5), 0, (int) UICalculator.getRatioWidth(activity, 5), 0);
                    }
                    return true;
                case HANDLER_UPDATE_NOW_PAGE:
                    if (viewPagerAdapter != null) {
                        // onChangeGroup is true for moves by arrows, swipe or popup, and false for
                        // the refresh sent from onResume.
                        boolean onChangeGroup = msg.getData().getBoolean("onChangeGroup", false);
                        // Finds the live fragment for the current page by its pager tag; nothing
                        // happens if that page has not been created yet.
                        if (viewPagerAdapter.getCurrentFragment(currentPosition) != null) {
                            Intent intent = new Intent();
                            intent.putExtra("isOnChangeGroup", onChangeGroup);
                            // Uses onActivityResult as a refresh hook: request and result codes
                            // are 0 and the intent carries only isOnChangeGroup.
                            viewPagerAdapter.getCurrentFragment(currentPosition).onActivityResult(0, 0, intent);
                        }
                    }
                    return true;
            }
            // Unknown codes return false so the Handler's own handleMessage runs.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // A fresh start reads the launch arguments; an exception while reading them is printed and
        // leaves the fields not yet read at their defaults.
        if (savedInstanceState == null) {
            try {
                groupList = args.getParcelableArrayList("SmartEditConditionList");
                currentPosition = args.getInt("SmartEditPosition", 0);
                isAddChooseStock = args.getBoolean("isAddStock", false);
                // Optional keys are read only when present, so a missing key keeps the field's
                // default.
                if (args.containsKey("SMART_SAVED_GROUP_BOL"))
                    customBool = args.getBoolean("SMART_SAVED_GROUP_BOL", false);
                if (args.containsKey("SMART_SAVED_GROUP_COUNT"))
                    saveGroupPosition = args.getInt("SMART_SAVED_GROUP_COUNT", 0);
                if (args.containsKey("SMART_OTHER_PAGE_ENTER"))
                    otherPageClickBool = args.getBoolean("SMART_OTHER_PAGE_ENTER", false);
                if (args.containsKey("SMART_FROM_INDEX_ENTER"))
                    fromIndexFlag = args.getBoolean("SMART_FROM_INDEX_ENTER", false);
                if (args.containsKey("SMART_IS_SHOW_TOOLBAR"))
                    needToShowToolBar = args.getBoolean("SMART_IS_SHOW_TOOLBAR", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // After recreation only the group list, page position and add mode come back;
            // customBool, saveGroupPosition and the entry flags keep their field defaults.
            groupList = savedInstanceState.getParcelableArrayList("ItemSet");
            currentPosition = savedInstanceState.getInt("ItemPosition");
            isAddChooseStock = savedInstanceState.getBoolean("isAddStock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads preferences here to read the self-group count used by the save limit.
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        host.setBottomMenu();
        // The host's bottom menu is enabled only when SMART_IS_SHOW_TOOLBAR was passed as true.
        if(needToShowToolBar) {
            host.setBottomMenuEnable(true);
        } else {
            host.setBottomMenuEnable(false);
        }
        // for calculate popupwindow dynamic position
        popupWindowWidth = (int) (UICalculator.getWidth(activity) * 3f / 7f);
        groupCount = manager.getInt(SmartInfo.KEY_OF_SELFGROUP_COUNT, 0);
        LayoutInflater fromView = LayoutInflater.from(activity);
        actionBar = fromView.inflate(R.layout.actionbar_condition_content_layout, null);
        Utility.setActionbarbg(actionBar);
        back = (Button) actionBar.findViewById(R.id.actionbar_left);
        back.setContentDescription("BtnBack");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Back pops this fragment manager's back stack when it has entries; otherwise it
            	// opens the Menu function with Back set to false.
            	if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0){
            		getFragmentManager().popBackStack();
            	}
            	else {
                    Bundle data = new Bundle();
                    boolean backFlag = false;
                    data.putBoolean("Back", backFlag);
                    openFunction("Menu", data);
                }
            }
        });
        editCondititonBtn = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_condition_edit);
        // The button label follows the mode: a save label in add mode, an edit label for a custom
        // group, an advanced-filter label otherwise.
        if(isAddChooseStock) {
            editCondititonBtn.setText(messageProperties.getProperty("SMART_EDIT_SELFCHOOSE_CONDITION_BTN_TEXT", "儲存"));
            editCondititonBtn.setBackgroundResource(R.drawable.smart_actionbar_bg_default_res);
            editCondititonBtn.setTextColor(Color.WHITE);
        }
        else {
            if(customBool) {
                editCondititonBtn.setText(messageProperties.getProperty("SMART_EDIT_CONDITION_BTN_TEXT", "編輯"));
                editCondititonBtn.setTextColor(Color.WHITE);
            }
            else {
                editCondititonBtn.setText(messageProperties.getProperty("SMART_EDIT_OTHER_CONDITION_BTN_TEXT", "進階篩選"));
            }
        }
        editCondititonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three paths: add the current group to the stored list, overwrite the stored
                // custom group at saveGroupPosition, or open the editor for the current group.
                if(isAddChooseStock) {
                    if(!customBool) {
                        // Adding stops at 10 self-defined groups; the alert's button only
                        // dismisses it, so nothing is stored.
                        if(groupCount >= 10) {
                            DialogUtility.showSimpleAlertDialog(activity, CommonUtility.getMessageProperties(activity).getProperty("SMART_LIMIT_OF_GROUP_COUNT", "自訂已達上限組數10組"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).show();
                        }
                        else {
                            SharePreferenceManager pManager = new SharePreferenceManager(activity);
                            pManager.loadPreference();
                            // The stored value is a run of "title:uniqueId" entries, each followed
                            // by "@"; an existing value gets the new entry in front, so "A:1@B:2@"
                            // plus group C:3 gives "C:3@A:1@B:2@".
                            if (pManager.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE)) {
                                String groupDataString = pManager.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "");
                                StringBuilder newSave = new StringBuilder();
                                // Prepends the current group as "title:uniqueId" plus "@" in
                                // front of the existing stored string, so the newest group comes
                                // first.
                                newSave.append(groupList.get(currentPosition % groupList.size()).grouptitle).append(":").append(groupList.get(currentPosition % groupList.size()).uniqueId).append("@").append(groupDataString);
                                if (DEBUG) {
                                    Log.d(TAG, newSave.toString());
                                }
                                pManager.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, newSave.toString());
                            } else {
                                // With no stored value yet, the string becomes just
                                // "title:uniqueId@" for the current group.
                                if (groupList != null && groupList.get(currentPosition % groupList.size()) != null) {
                                    StringBuilder newSave = new StringBuilder();
                                    newSave.append(groupList.get(currentPosition % groupList.size()).grouptitle).append(":").append(groupList.get(currentPosition % groupList.size()).uniqueId).append("@");
                                    if (DEBUG) {
                                        Log.d(TAG, " empty to one" + newSave.toString());
                                    }
                                    pManager.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, newSave.toString());
                                }
                            }
                            // Flags SmartInfo that a save happened, then pops back to the
                            // SMART_HOME_PAGE entry; flags 0 keeps that entry itself on the stack.
                            SmartInfo.isSaveBackToHome = true;
                            getFragmentManager().popBackStack("SMART_HOME_PAGE", 0);
                        }
                    } else {
                        // For a custom group the current group overwrites its stored slot instead
                        // of adding a new entry.
                        loadCustomGroup();
                        SmartInfo.isSaveBackToHome = true;
                        getFragmentManager().popBackStack("SMART_HOME_PAGE", 0);
                    }
                } else {
                    // Opens SmartChooseAdd with ACTION_Is_Add set to false, the current group's
                    // title and uniqueId and the entry flags; with no usable group only
                    // ACTION_Is_Add is passed.
                    Bundle data = new Bundle();
                    data.putBoolean(SmartAddNewGroup.ACTION_Is_Add, false);
                    if(groupList != null && groupList.get(currentPosition % groupList.size()) != null) {
                        // Passes the group index, not the page index, under the same key that
                        // onCreate reads into saveGroupPosition.
                        data.putInt("SMART_SAVED_GROUP_COUNT", currentPosition % groupList.size());
                        data.putBoolean("SMART_SAVED_GROUP_BOL", customBool);
                        data.putBoolean("SMART_OTHER_PAGE_ENTER", otherPageClickBool);
                        data.putBoolean("SMART_FROM_INDEX_ENTER", fromIndexFlag);
                        data.putString("existOldName", groupList.get(currentPosition % groupList.size()).grouptitle);
                        data.putString("alreadyChooseUid", groupList.get(currentPosition % groupList.size()).uniqueId);
                    }
                    openFunction("SmartChooseAdd", data);
                }
            }
        });

        // The sliding title view is found by tag rather than by id.
        slidingView = (SlidingView) actionBar.findViewWithTag("SlidingView");
        titleTextView = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
        bottom = (DratetoActionBarButton) actionBar.findViewById(R.id.title_Bottom);
        left = (ImageView) actionBar.findViewById(R.id.title_left);
        right = (ImageView) actionBar.findViewById(R.id.title_right);

        if (groupList != null) {
            slidingView.setTextName(groupList.get(currentPosition % groupList.size()).grouptitle);
        }
        // Sliding by arrows is enabled only when there is more than one group.
        slidingView.setSmartEnableSliding(groupList.size() > 1);
        slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener() {

            @Override
            public void onPreviousItem() {
                previousItem();
            }

            @Override
            public void onNextItem() {
                nextItem();
            }

            @Override
            public void clickName(boolean pop) {
                // clickName(true) sends the popup refresh message; clickName(false) dismisses the
                // popup and prints any exception from dismiss.
                if (pop) {
                    handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);
                } else {
                    try {
                        groupPopupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The popup is modal, so it takes focus and an outside touch dismisses it, which runs the
        // dismiss listener below.
        groupPopupWindow = new ListPopupWindow(activity);
        popupAdapter = new PopupAdapter();
        popupAdapter.setItemList(groupList);
        groupPopupWindow.setAdapter(popupAdapter);
        groupPopupWindow.setModal(true);
        groupPopupWindow.setOnItemClickListener(popupItemClickListener);
        groupPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every dismissal, including one after an item click, toggles the sliding view
                // back and restores the white title and the down arrow.
                slidingView.switchSlidingView();
                titleTextView.setTextColor(Color.WHITE);
                titleTextView.setText(groupList.get(currentPosition % groupList.size()).grouptitle);
                bottom.setBackgroundResource(R.drawable.bk_icon_arrow_down_solid_5_p);
            }
        });
        ColorDrawable drawable = new ColorDrawable(0xF0505050);
        groupPopupWindow.setBackgroundDrawable(drawable);

        // Installs the inflated bar as the activity's custom action bar view.
        getCustomActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getCustomActionBar().setCustomView(actionBar);
        layout_2 = fromView.inflate(R.layout.main_smart_group_framlayout, container, false);
        viewpager = (DratetoViewPager) layout_2.findViewById(R.id.contentfram_smart_viewpager);
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewpager.setAdapter(viewPagerAdapter);
        // Outside add mode the start page moves to the middle of the size*500 pages while keeping
        // the group index: for 4 groups starting at group 1, currentPosition becomes 1 + 4*250 =
        // 1001, and 1001 % 4 = 1, leaving 1001 pages to the left and 998 to the right.
        if(!isAddChooseStock) {
            currentPosition += groupList.size() * 250;
        }
        viewpager.setCurrentItem(currentPosition);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                isPageChange = true;
                currentPosition = position;
                if (scrollState == 0) {
                    isPageChange = false;
                    onGroupChange(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // A deferred selection is applied when scrolling ends, so a fling across several
                // pages raises one group change for the page it stops on.
                if (state == 0 && isPageChange) {
                    isPageChange = false;
                    onGroupChange(currentPosition);
                }
            }
        });

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before refreshing the shown page, passes the setting-file JSON and its timestamp from
        // RD2Smart to SmartInfo.checkSettingFile.
        RD2Smart rd2Smart = RD2Smart.getInstance();
        String fileDateTime = rd2Smart.getSettingFileDateTime();
        SmartInfo.checkSettingFile(rd2Smart.getSettingFileJson(), fileDateTime);
        // The refresh after resume sends onChangeGroup false, unlike the navigation paths.
        Message msg = new Message();
        msg.what = HANDLER_UPDATE_NOW_PAGE;
        Bundle data = new Bundle();
        data.putBoolean("onChangeGroup", false);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentPosition is saved as the pager index, including any middle offset added in
        // onCreateView.
        outState.putParcelableArrayList("ItemSet", groupList);
        outState.putInt("ItemPosition", currentPosition);
        outState.putBoolean("isAddStock", isAddChooseStock);
    }

    /**
     * 以目前群組取代已儲存的自選智能群組；尚無資料時直接存入目前群組
     */
    private void loadCustomGroup() {
        // Reads the stored "title:uniqueId@" list, overwrites one entry with the current group and
        // writes the whole list back.
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        if (manager.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE)) {
            String groupDataString = manager.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "");
            if (groupDataString.endsWith("@")) {
                groupDataString.substring(0, groupDataString.length() - 1);
            }
            // String.split drops trailing empty strings, so a final "@" adds no empty entry:
            // "A:1@B:2@" yields ["A:1", "B:2"].
            String[] groups = groupDataString.split("@");
            if(DEBUG) {
                Log.d(TAG, " groupDataString = " + groupDataString.toString());
                Log.d(TAG, " saveGroupPosition = " + saveGroupPosition);
            }
            ArrayList<SmartFace> groupDataList = new ArrayList<SmartFace>();
            for (int i = 0; i < groups.length; i++) {
                // Each entry must contain ":"; an entry without one makes group[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] group = groups[i].split(":");
                SmartFace smartFace = new SmartFace();
                smartFace.grouptitle = group[0];
                smartFace.uniqueId = group[1];
                groupDataList.add(smartFace);
            }
            SmartFace smartFace = new SmartFace();
            smartFace.grouptitle = groupList.get(currentPosition % groupList.size()).grouptitle;
            smartFace.uniqueId = groupList.get(currentPosition % groupList.size()).uniqueId;
            // saveGroupPosition must be a valid index into the parsed list, since ArrayList.set
            // throws otherwise; with saveGroupPosition 1 and current group C:3, [A:1, B:2] becomes
            // [A:1, C:3].
            groupDataList.set(saveGroupPosition, smartFace);
            StringBuilder newSave = new StringBuilder();
            // Rebuilds the string with "@" after every entry, so the example above is stored as
            // "A:1@C:3@".
            for (int i = 0; i < groupDataList.size(); i++) {
                newSave.append(groupDataList.get(i).grouptitle).append(":").append(groupDataList.get(i).uniqueId).append("@");
            }
            if(DEBUG) {
                Log.d(TAG, " newSave = " + newSave.toString());
            }
            manager.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, newSave.toString());
        } else {
            // With no stored value yet, stores just the current group.
            if (groupList != null && groupList.get(currentPosition % groupList.size()) != null) {
                String title = groupList.get(currentPosition % groupList.size()).grouptitle;
                String uid = groupList.get(currentPosition % groupList.size()).uniqueId;
                manager.putString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, title + ":" + uid + "@");
            }
        }
    }

    /**
     * Steps one page left, stopping at page 0, and keeps saveGroupPosition, both title views and
     * the pager in step; the page refresh is sent with onChangeGroup true.
     */
    protected void previousItem() {
        if (currentPosition > 0) {
            currentPosition--;
            saveGroupPosition = currentPosition % groupList.size();
            viewpager.setCurrentItem(currentPosition);
            slidingView.setTextName(groupList.get(currentPosition % groupList.size()).grouptitle);

            titleTextView.setText(groupList.get(currentPosition % groupList.size()).grouptitle);
            Message msg = new Message();
            msg.what = HANDLER_UPDATE_NOW_PAGE;
            Bundle data = new Bundle();
            data.putBoolean("onChangeGroup", true);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Same as previousItem but one page to the right; the page refresh is likewise sent with
     * onChangeGroup true.
     */
    protected void nextItem() {
        // Stops at the last page of the pager. The guard in previousItem stops at page
        // 0.
        if (currentPosition < viewPagerAdapter.getCount() - 1) {
            currentPosition++;
            saveGroupPosition = currentPosition % groupList.size();
            viewpager.setCurrentItem(currentPosition);
            slidingView.setTextName(groupList.get(currentPosition % groupList.size()).grouptitle);
            titleTextView.setText(groupList.get(currentPosition % groupList.size()).grouptitle);
            Message msg = new Message();
            msg.what = HANDLER_UPDATE_NOW_PAGE;
            Bundle data = new Bundle();
            data.putBoolean("onChangeGroup", true);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Common handler for swipes and popup picks: sets the page and group index, updates both title
     * views, moves the pager and sends a page refresh with onChangeGroup true.
     */
    private void onGroupChange(int position) {
        currentPosition = position;
        saveGroupPosition = currentPosition % groupList.size();
        slidingView.setTextName(groupList.get(currentPosition % groupList.size()).grouptitle);
        titleTextView.setText(groupList.get(currentPosition % groupList.size()).grouptitle);
        // After a swipe the pager is already on this page, so this call matters only for popup
        // picks.
        viewpager.setCurrentItem(position);
        Message msg = new Message();
        msg.what = HANDLER_UPDATE_NOW_PAGE;
        Bundle data = new Bundle();
        data.putBoolean("onChangeGroup", true);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Picking the current group only closes the popup; any other pick closes it and jumps to that
     * group within the current cycle of pages.
     */
    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(groupList != null) {
                if((currentPosition % groupList.size()) == (position % groupList.size())) {
                    groupPopupWindow.dismiss();
                } else {
                    // For 4 groups at page 1001 (group 1), picking list item 3 gives 1001 - 1 + 3
                    // = 1003, and 1003 % 4 = 3.
                    groupPopupWindow.dismiss();
                    // Maps the list index into the current cycle of pages, so the pager stays
                    // in the same cycle.
                    onGroupChange(currentPosition - (currentPosition % groupList.size()) + position);
                }
            } else {
                // Without a group list, list and page positions are compared directly.
                if(currentPosition == position) {
                    groupPopupWindow.dismiss();
                } else {
                    groupPopupWindow.dismiss();
                    onGroupChange(position);
                }
            }
        }
    };

    /**
     * Holds the row's title view in the row's tag so recycled rows skip findViewWithTag.
     */
    private class ViewHolderPopup {
        TextView titleText;
    }

    /**
     * Lists the groups in the popup; count and items are read from the fragment's groupList on
     * each call, so notifyDataSetChanged shows its current contents.
     */
    protected class PopupAdapter extends BaseAdapter {
        private ArrayList<SmartFace> itemList;

        @Override
        public int getCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList == null ? null : groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderPopup holder = null;
            // New rows get the press background, text size, left alignment and a fixed height
            // scaled from the screen width; recycled rows reuse their holder.
            if (convertView == null) {
                holder = new ViewHolderPopup();
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.smart_list_title_popup, parent, false);
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_listview_pressdrawable));
                holder.titleText = (TextView) convertView.findViewWithTag("TextName");
                holder.titleText.setTextSize(UICalculator.getRatioWidth(activity, 16));
                holder.titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderPopup) convertView.getTag();
            }
            if (groupList != null) {
                // The current group's row is drawn in a different text color from the others; the
                // row position is compared with the group index, not the page index.
                if(position == (currentPosition % groupList.size())) {
                    UICalculator.setAutoText(
                            holder.titleText,
                            groupList.get(position).grouptitle,
                            popupWindowWidth,
                            (int) UICalculator.getRatioWidth(activity, 14),
                            -1385694);
                } else {
                    UICalculator.setAutoText(
                            holder.titleText,
                            groupList.get(position).grouptitle,
                            popupWindowWidth,
                            (int) UICalculator.getRatioWidth(activity, 14),
                            -2894636);
                }
            }

            return convertView;
        }

        public void setItemList(ArrayList<SmartFace> list) {
            itemList = list;
        }
    }

    /**
     * Outside add mode the pager has groupList.size()*500 pages and page p shows group p % size;
     * in add mode there is one page per group.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            if (isAddChooseStock) {
                return (groupList != null) ? groupList.size() : 0;
            } else {
                return (groupList != null) ? groupList.size() * 500 : 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new SmartGroupContentFragment whose arguments hold its group as
            // SmartItem and the SMART_OTHER_PAGE_ENTER flag.
            Fragment f = getContentFragment();
            Bundle data = new Bundle();
            data.putBoolean("SMART_OTHER_PAGE_ENTER", otherPageClickBool);
            if (groupList != null) {
                data.putParcelable("SmartItem", groupList.get(position % groupList.size()));
            }
            f.setArguments(data);
            return f;
        }

        public BaseFragment getCurrentFragment(int position) {
            // Builds the tag FragmentPagerAdapter gives its fragments, using the default item id,
            // which equals the position; returns null if that page has no fragment in the child
            // manager.
            String tag = "android:switcher:" + R.id.contentfram_smart_viewpager + ":" + position;
            BaseFragment f = (BaseFragment) fm.findFragmentByTag(tag);
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every item reports POSITION_NONE, so notifyDataSetChanged on this adapter makes the
            // pager drop and re-add all its pages.
            return POSITION_NONE;
        }
    }
}
