/*
 * Shows a TV-style sub-menu list and turns each row click into an "EventChange" bundle for the
 * parent fragment. The row labels come from message or config properties, chosen by the page
 * number in the fragment arguments. Each click reaches the parent's onActivityResult with a result
 * code that depends on the destination. Key callbacks registered with STVFrameMenu move the
 * selection by hand once the list has more than ten rows, and hand focus to a back button through
 * the static TVLeftMainFragmentInterface, using static AppInfo flags shared with other screens. On
 * page 6 one row opens a popup of five group buttons plus a cancel button; a group button stores
 * its id in eachAddGid and calls save, which rebuilds that group's code list with the current
 * stock last and sends it to the server. onCreate must run before onCreateView, because the
 * adapter and click handler read the arrays and item data it loads.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.object.TVLeftListInterface;
import com.drateto.function.object.TVLeftMainFragmentInterface;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoDialog;

import java.util.ArrayList;

/**
 * Fragment driven entirely by configArgs: "ChildPage" picks the list, "ItemSet" and "ItemPosition"
 * give the stock that detail, chart and add-to-group actions refer to, and "NewsKey" picks which
 * news code and name lists back page 3.
 */
public class TVLeftChildChooseFram extends BaseFragment {
    private final boolean DEBUG = false;
    private final String TAG = "TVLeftChildChooseFram";

    private int nowPage; //目前點選左列選單的位置
    /**
     * Row labels shown by LeftChildListAdapter; its length is the row count, and row position
     * indexes the parallel ID arrays below on the pages that use them.
     */
    private String[] childTheme;
    /**
     * newsIDs and newNames are split from matching config properties and read by the same row
     * index, so their entries must stay in the same order.
     */
    private String[] newsIDs;
    private String[] newNames;
    /**
     * functionIDs and functionNames back page 2 clicks and InternationalIDs backs page 1 clicks;
     * all three are loaded in onCreateView and indexed by the clicked row position.
     */
    private String[] functionIDs;
    private String[] functionNames;
    private String[] InternationalIDs;

    private LeftChildListAdapter listAdapter;

    private int mColumnWidth = 0;

    private ListView leftChildListView;

    /**
     * Static, so one listener is shared by every instance and each call to setListener replaces
     * the previous one; it is told about every row click before the page-specific handling runs,
     * and a null value is skipped.
     */
    private static TVLeftListInterface tvLeftListInterface;

    public static void setListener(TVLeftListInterface listener) {
        tvLeftListInterface = listener;
    }

    /**
     * Also static and shared; receives onFocusBackButton when focus moves between the list and the
     * back button, and every use checks it for null first.
     */
    private static TVLeftMainFragmentInterface leftChildFragmentInterface;

    public static void setLedtChildListener(TVLeftMainFragmentInterface listener) {
        leftChildFragmentInterface = listener;
    }

    private View layout_2;

    /**
     * Stock list passed through from the arguments and forwarded unchanged in the outgoing
     * bundles; it is empty when "ItemSet" is absent, and itemPosition then keeps its default of 0.
     */
    private ArrayList<STKItem> mItemData;
    private int itemPosition;

    /**
     * gid is the group last picked on page 0. gstks and gsn are written by save and read again by
     * its network callback, so they carry the sent values until the reply arrives.
     */
    private String gid;
    private String gstks;
    private String gsn;

    private final int MAX_ITEM_NUM = 10;

    /**
     * mCustomGroupName maps a group id to its display name; mGidArray holds the ids in list order,
     * and on page 0 the clicked row position is used directly as an index into it.
     */
    private Bundle mCustomGroupName;
    private String[] mGidArray;

    /**
     * addGid is the group id last stored in the database by a page 0 click and is forwarded with
     * the add-stock events. eachAddGid is the group chosen in the popup ("1" to "5"), set just
     * before save reads it.
     */
    private String addGid;
    private String eachAddGid;

    private String[] customItems;
    /**
     * Six popup labels: the first five map to group ids "1" to "5" through btn1 to btn5, and the
     * last is the cancel label used by btn6.
     */
    private String allGroup[] = {"自選群組一", "自選群組二", "自選群組三", "自選群組四", "自選群組五", "取消"};
    private PopupWindow popupWindow;
    private View addGroupView;
    private RelativeLayout addgroup_popuptitle;
    private TextView addGroupLeft;
    private TextView addGroupTitle;
    private ListView addGroupListView;
    private Button btn1, btn2, btn3, btn4, btn5, btn6;
    private AddPopupWindowAdapter popupAdapter;
    private DratetoDialog alertDialog;

    /**
     * Reads the menu page and the current stock list from arguments configArgs and picks the row labels
     * for that page. The page must be set before the adapter is built, because the adapter reads
     * childTheme.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        // getInt returns 0 when "ChildPage" is missing, so a bundle without it shows the
        // custom-group list of page 0.
        nowPage = configArgs.getInt("ChildPage");

        // itemPosition is only read when the list came with the arguments; it must be a valid
        // index into mItemData for the detail, chart and save paths that call get on it.
        if (configArgs.containsKey("ItemSet")) {
            mItemData = configArgs.getParcelableArrayList("ItemSet");
            itemPosition = configArgs.getInt("ItemPosition");
        } else {
            mItemData = new ArrayList<STKItem>();
        }

        // Without "NewsKey" the NEWS lists are used; a key equal to "CHARATERISTIC", ignoring
        // case, picks those lists, and any other key value falls back to the MESSAGE lists.
        if (!configArgs.containsKey("NewsKey")) {
            newsIDs = configProps.getProperty("NEWS_Code").split(",");
            newNames = configProps.getProperty("NEWS_Name").split(",");
        } else {
            if (configArgs.getString("NewsKey").equalsIgnoreCase("CHARATERISTIC")) {
                newsIDs = configProps.getProperty("CHARATERISTIC_Code").split(",");
                newNames = configProps.getProperty("CHARATERISTIC_Name").split(",");
            } else {
                newsIDs = configProps.getProperty("MESSAGE_Code").split(",");
                newNames = configProps.getProperty("MESSAGE_Name").split(",");
            }

        }

        // Each supported page reads its own comma-separated property; page 3 reuses newNames so
        // that row labels and newsIDs line up index for index.
        if (nowPage == 0) {
            childTheme = messageProps.getProperty("TV_SELF_GROUOP").split(",");
        } else if (nowPage == 1) {
            childTheme = messageProps.getProperty("TV_INTERNATION_GROUP").split(",");
        } else if (nowPage == 2) {
            childTheme = messageProps.getProperty("TV_STOCKS_OFFER_GROUP").split(",");
        } else if (nowPage == 3) {
            childTheme = newNames;
        } else if (nowPage == 6) {
            childTheme = messageProps.getProperty("FINANCE_LIST_DETAIL").split(",");
        } else if (nowPage == 7) {
            childTheme = messageProps.getProperty("SELF_CHOOSE_LIST_ITEM_01").split(",");
        } else if (nowPage == 8) {
            childTheme = messageProps.getProperty("SELF_CHOOSE_LIST_ITEM_ELSE").split(",");
        } else if (nowPage == 9) {
            childTheme = messageProps.getProperty("TV_TECH_DIAGRAM_LIST").split(",");
        }

        // Built here rather than in onCreateView so the adapter survives view recreation; it reads
        // childTheme lazily on each getCount and getView call.
        listAdapter = new LeftChildListAdapter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Full screen width in pixels, passed as the width limit to every setAutoText call for
        // list rows and popup buttons.
        mColumnWidth = (int) UICalculator.getWidth(ownerActivity);
        getActionBar().hide();
        // 左邊選單FrameLayout

        layout_2 = inflater.inflate(R.layout.tv_self_choose_fram_layout, container, false);
        layout_2.setBackgroundResource(R.drawable.main_menu_bg_mid);

        // The selector is transparent and drawn on top, so the only visible selection cue is the
        // gold text that getView applies to currentSelectedIndex.
        leftChildListView = (ListView) layout_2.findViewById(R.id.leftchild_listview);
        leftChildListView.setAdapter(listAdapter);

        leftChildListView.setSelector(R.drawable.tv_for_transparent_drawable);
        leftChildListView.setDrawSelectorOnTop(true);
        // Keeps the adapter's index in step with D-pad selection; notifyDataSetChanged forces
        // every visible row to be rebound so the old row turns white and the new one gold.
        leftChildListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                listAdapter.setCurrentSelectedIndex(position);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Registers the click handler now; it reads functionIDs, InternationalIDs and mGidArray
        // only when a click arrives, so loading them on the following lines is early enough.
        ListClick();

        functionIDs = configProps.getProperty("TW_Code").split(",");
        functionNames = configProps.getProperty("TW_Name").split(",");
        InternationalIDs = configProps.getProperty("INTERNATIONAL_Code").split(",");

        // Same database key that a page 0 click writes, so addGid reflects the group last opened
        // from that list.
        addGid = DBUtility.loadData(ownerActivity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        mCustomGroupName = CustomStockUtilityV2.getListNameTable(ownerActivity, EnumSet.CustomListType.ALL);
        // customItems[i] receives the name stored for mGidArray[i]; a gid with no entry in the
        // name table gives null from getString.
        ArrayList<String> groupID = CustomStockUtilityV2.getGidArray(ownerActivity, EnumSet.CustomListType.ALL);
        mGidArray = groupID.toArray(new String[groupID.size()]);
        customItems = new String[mGidArray.length];

        for (int i=0;i<customItems.length;i++)
            customItems[i] = mCustomGroupName.getString(mGidArray[i]);

        // The popup content is inflated without a parent, so its root layout params are not
        // applied, which is why the title row and buttons get explicit sizes below.
        addGroupView = inflater.inflate(R.layout.addselfchoose_popupwindow_layout, null);
        addgroup_popuptitle = (RelativeLayout)addGroupView.findViewById(R.id.addgroup_popuptitle);

        // Title bar height is 25 on the UICalculator ratio scale, the same height given to each
        // button, so the popup's rows look even.
        ViewGroup.LayoutParams params = addgroup_popuptitle.getLayoutParams();
        params.height = (int)UICalculator.getRatioWidth(ownerActivity, 25);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        addgroup_popuptitle.setLayoutParams(params);

        addGroupLeft = (TextView)addGroupView.findViewById(R.id.left_title);
        UICalculator.setAutoText(addGroupLeft, "加入自選群組 :", (int) (UICalculator.getWidth(ownerActivity) / 8), (int)UICalculator.getRatioWidth(ownerActivity, 20));
        addGroupTitle = (TextView)addGroupView.findViewById(R.id.would_add_productname);
        // The title only names the stock when an item list was supplied; otherwise it keeps the
        // layout's own text.
        if (configArgs.containsKey("ItemSet"))
            UICalculator.setAutoText(addGroupTitle, mItemData.get(itemPosition).name, (int) (UICalculator.getWidth(ownerActivity) / 12), (int)UICalculator.getRatioWidth(ownerActivity, 12));

        // Each button gets a fresh LinearLayout params object filling the width with the ratio-25
        // height; the cast assumes the buttons sit in a LinearLayout.
        btn1 = (Button)addGroupView.findViewById(R.id.btn_1);
        btn1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 25)));
        btn2 = (Button)addGroupView.findViewById(R.id.btn_2);
        btn2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 25)));
        btn3 = (Button)addGroupView.findViewById(R.id.btn_3);
        btn3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 25)));
        btn4 = (Button)addGroupView.findViewById(R.id.btn_4);
        btn4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 25)));
        btn5 = (Button)addGroupView.findViewById(R.id.btn_5);
        btn5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 25)));
        btn6 = (Button)addGroupView.findViewById(R.id.btn_6);
        btn6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(ownerActivity, 25)));

        // Labels come from allGroup by the same index as the button number, all in black and sized
        // against the full screen width.
        UICalculator.setAutoText(btn1, allGroup[0], mColumnWidth, UICalculator.getRatioWidth(ownerActivity, 12), Color.BLACK);
        UICalculator.setAutoText(btn2, allGroup[1], mColumnWidth, UICalculator.getRatioWidth(ownerActivity, 12), Color.BLACK);
        UICalculator.setAutoText(btn3, allGroup[2], mColumnWidth, UICalculator.getRatioWidth(ownerActivity, 12), Color.BLACK);
        UICalculator.setAutoText(btn4, allGroup[3], mColumnWidth, UICalculator.getRatioWidth(ownerActivity, 12), Color.BLACK);
        UICalculator.setAutoText(btn5, allGroup[4], mColumnWidth, UICalculator.getRatioWidth(ownerActivity, 12), Color.BLACK);
        UICalculator.setAutoText(btn6, allGroup[5], mColumnWidth, UICalculator.getRatioWidth(ownerActivity, 12), Color.BLACK);


        // Each group button sets eachAddGid first because save reads that field to choose the
        // group; the window is dismissed right after save returns, before any server reply
        // arrives.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eachAddGid = "1";
                save();
                popupWindow.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eachAddGid = "2";
                save();
                popupWindow.dismiss();
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eachAddGid = "3";
                save();
                popupWindow.dismiss();
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eachAddGid = "4";
                save();
                popupWindow.dismiss();
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eachAddGid = "5";
                save();
                popupWindow.dismiss();
            }
        });
        // The last button only closes the popup, matching the cancel label in allGroup[5].
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The popup is created once per view and reused; it is shown only from the handler message
        // posted by page 6, row 2.
        popupWindow = new PopupWindow(addGroupView);
        // Focusable so the popup takes key and D-pad input away from the list while open; outside
        // touches do not dismiss it, so one of the six buttons must close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // These callbacks are registered with STVFrameMenu under id 0; each one adjusts focus or
        // selection and posts view changes through runOnUiThread.
        STVFrameMenu.setOnKeyListener(0, new TVFocusInterface() {

            @Override
            public void onBackKey() {
                // Returns focus to the list so the D-pad keeps working after a back key.
                leftChildListView.setFocusable(true);
                leftChildListView.requestFocus();
            }

            @Override
            public void onKeyUp() {

                // Coming up from the back button: focus goes back to the last row and the flag is
                // cleared, and the parent is told so it can update the back button's focus state.
                if (AppInfo.TVBackButtonFocused) {
                    ownerActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            leftChildListView.setFocusable(true);
                            leftChildListView.requestFocus();
                            leftChildListView.setSelection(listAdapter.getCount() - 1);
                        }
                    });
                    AppInfo.TVBackButtonFocused = false;

                    if (leftChildFragmentInterface != null) {
                        leftChildFragmentInterface.onFocusBackButton();
                    }
                } else {
                    // With more than ten rows, up moves the selection by hand. Example: 12 rows,
                    // current index 5, so setSelection(4). Index 0 does not move, and lists of ten
                    // rows or fewer get nothing from this branch.
                    if (listAdapter.getCount() > 10) {
                        if (listAdapter.getCurrentSelectedIndex() != 0) {

                            ownerActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    leftChildListView.setSelection(listAdapter.getCurrentSelectedIndex() - 1);

                                }
                            });
                        }
                    }

                }

            }

            @Override
            public void onKeyRight() {
                // Only the tech-diagram list (page 9) marks the right-hand content as a chart when
                // focus leaves to the right.
                if (nowPage == 9)
                    AppInfo.TVisInTech = true;
            }

            @Override
            public void onKeyLeft() {
                // While the back button holds focus, left just notifies the parent; otherwise the
                // centre-click flag is cleared and focus comes back to the list.
                if (AppInfo.TVBackButtonFocused) {
                    if (leftChildFragmentInterface != null) {
                        leftChildFragmentInterface.onFocusBackButton();
                    }
                } else {
                    ownerActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AppInfo.TVCenterItemClick = false;
                            leftChildListView.setFocusable(true);
                            leftChildListView.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onKeyDown() {
                // For long lists, down steps the selection by one until the last row; on the last
                // row focus passes to the back button. Example: 12 rows at index 11 sets
                // TVBackButtonFocused and notifies the parent.
                if (listAdapter.getCount() > 10) {
                    if (listAdapter.getCurrentSelectedIndex() != (listAdapter.getCount() - 1)) {
                        ownerActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                leftChildListView.setSelection(listAdapter.getCurrentSelectedIndex() + 1);
                            }
                        });
                    } else {
                        if (listAdapter.getCurrentSelectedIndex() == (listAdapter.getCount() - 1)) {
                            if (leftChildFragmentInterface != null) {
                                AppInfo.TVBackButtonFocused = true;
                                leftChildFragmentInterface.onFocusBackButton();
                            }
                        }
                    }

                } else {
                    // Ten rows or fewer: the list moves on its own, and only the last row hands
                    // focus to the back button. The flag is set only when a parent listener
                    // exists.
                    if (listAdapter.getCurrentSelectedIndex() == (listAdapter.getCount() - 1)) {
                        if (leftChildFragmentInterface != null) {
                            AppInfo.TVBackButtonFocused = true;
                            leftChildFragmentInterface.onFocusBackButton();
                        }
                    }
                }

            }

            @Override
            public void onFocus() {
                ownerActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Requests focus on the UI thread, since the callback may arrive from
                        // elsewhere.
                        leftChildListView.setFocusable(true);
                        leftChildListView.requestFocus();

                    }
                });
            }

            @Override
            public void onCancelFocus() {
                // Unfocusable so the D-pad cannot land on the list while another area owns focus.
                leftChildListView.setFocusable(false);
            }
        });

        // Runs once, after the first layout pass, then removes itself. It decides whether the list
        // starts with focus and selects row 0.
        leftChildListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Area 0 takes focus unless a centre item was clicked, in which case the
                        // list stays unfocusable so the centre keeps focus; any other area leaves
                        // the list unfocusable.
                        if (AppInfo.TVFocusCurrentWhere == 0) {
                            if (AppInfo.TVCenterItemClick) {
                                leftChildListView.setFocusable(false);
                            } else {
                                leftChildListView.setFocusable(true);
                                leftChildListView.requestFocus();
                                leftChildListView.setSelection(0);
                            }
                        } else {
                            leftChildListView.setFocusable(false);
                        }

                        // Before API 16 only the deprecated removeGlobalOnLayoutListener exists,
                        // which is why the warning is suppressed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            leftChildListView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        } else {
                            leftChildListView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        return layout_2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hidden again here as well as in onCreateView, so the action bar stays hidden once the
        // activity is created.
        getActionBar().hide();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; on recreation the fragment rebuilds everything from configArgs.
        super.onSaveInstanceState(outState);
    }

    /**
     * Row adapter for the sub-menu; currentSelectedIndex starts at 0, so the first row is painted
     * gold before any selection event.
     */
    public class LeftChildListAdapter extends BaseAdapter {
        private int currentSelectedIndex;

        @Override
        public int getCount() {
            // Reads childTheme directly, so the page set in onCreate must have assigned it before
            // the list asks for a count.
            return childTheme.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns an empty string for a null label array instead of indexing it.
            if (childTheme == null) {
                return new String();
            } else {
                return childTheme[position];
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setCurrentSelectedIndex(int index) {
            currentSelectedIndex = index;
        }

        public int getCurrentSelectedIndex() {
            return currentSelectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            mViewHolder holder;

            // Rows are recycled through the holder tag; a new row gets a fixed height of 15 on the
            // ratio scale.
            if (convertView == null) {
                holder = new mViewHolder();
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.leftmain_listview_adapter, parent, false);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(ownerActivity, 15));
                convertView.setLayoutParams(params);
                RelativeLayout themeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.theme_each_layout);
                holder.themeText = (TextView) convertView
                        .findViewById(R.id.theme_each_txt);
                convertView.setTag(holder);

            } else {
                holder = (mViewHolder) convertView.getTag();
            }

            // Labels are auto-sized against the full screen width at text size 10 on the ratio
            // scale.
            if (childTheme.length != 0) {
                UICalculator.setAutoText(holder.themeText,
                        childTheme[position], mColumnWidth,
                        UICalculator.getRatioWidth(ownerActivity, 10));
            }

            // Both colours are set on every bind, so a recycled row never keeps the gold of the
            // row it used to show.
            if (currentSelectedIndex == position) {
                holder.themeText.setTextColor(Color.rgb(255, 206, 65));
            } else {
                holder.themeText.setTextColor(Color.WHITE);
            }

            return convertView;
        }
    }

    /**
     * Holder shared by both adapters; each stores it as the row view's tag and reads it back when
     * the row is recycled.
     */
    private class mViewHolder {
        TextView themeText;
    }

    /**
     * Click handling: the shared listener is told first, then one bundle per destination is sent.
     * The first argument to onActivityResult is always 0, and the second varies by target.
     */
    private void ListClick() {
        leftChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (tvLeftListInterface != null) {
                    tvLeftListInterface.onItemClick();
                }

                if (nowPage == 0) {

                    // The clicked row indexes mGidArray directly, so the custom-group labels must
                    // be in the same order as the gid list. The gid is stored where onCreateView
                    // later reads addGid.
                    gid = mGidArray[position];
                    DBUtility.saveData(ownerActivity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID, gid);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("EventType", "TVSelfChoose");
                    bundle.putBoolean("isSelfChoose", true);
                    intent.putExtra("EventChange", bundle);

                    getParentFragment().onActivityResult(0, 1, intent);
                } else if (nowPage == 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("EventType", "TVFinanceList");
                    bundle.putBoolean("isFinanceList", true);
                    bundle.putString("FinanceMarketType",
                            InternationalIDs[position]);
                    intent.putExtra("EventChange", bundle);

                    getParentFragment().onActivityResult(0, 1, intent);
                } else if (nowPage == 2) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putString("EventType", "TVStockOffers");
                    bundle.putBoolean("isFromStockOffer", true);
                    // Page 2 always sends tab "TW", with the market code and name taken from
                    // parallel arrays at the clicked index.
                    bundle.putString("tabID", "TW");
                    bundle.putString("MarketType",
                            functionIDs[position]);
                    bundle.putString("FunctionName",
                            functionNames[position]);
                    intent.putExtra("EventChange", bundle);

                    getParentFragment().onActivityResult(0, 1, intent);
                } else if (nowPage == 3) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isToNews", true);
                    bundle.putString("EventType", "TVFinanceNewsList");
                    // Page 3 sends the news code and name at the same index, from whichever pair
                    // onCreate picked.
                    bundle.putString("FunctionID", newsIDs[position]);
                    bundle.putString("FunctionName", newNames[position]);
                    bundle.putBoolean("isLeftItemClick", true);
                    intent.putExtra("EventChange", bundle);
                    getParentFragment().onActivityResult(0, 1, intent);
                } else if (nowPage == 6) {
                    // Page 6, row 0: opens stock detail with result code 2 and marks
                    // AppInfo.isAtMain.
                    if (position == 0) {
                        AppInfo.isAtMain = true;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putString("EventType", "TVStockDetail");
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 2, intent);
                    } else if (position == 1) {
                        // Row 1 sends two results in order: the chart with code 3, then a
                        // LeftChild event with code 0 whose ChildPage is 9, the key onCreate reads
                        // to show the chart-period list.
                        AppInfo.TVCenterItemClick = false;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("EventType", "TVTechDiagram");
                        bundle.putBoolean("isTechDiagram", true);
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putParcelable("stkItem",
                                mItemData.get(itemPosition));
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 3, intent);

                        Intent intent2 = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("EventType", "LeftChild");
                        bundle2.putInt("ChildPage", 9);
                        bundle2.putParcelableArrayList("ItemSet", mItemData);
                        bundle2.putInt("ItemPosition", itemPosition);
                        bundle2.putBoolean("isTechDiagram", true);
                        bundle2.putBoolean("isLeftItemClick", true);
                        intent2.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 0, intent2);
                    } else if (position == 2) {
                        // Row 2 does not notify the parent; it posts a message so the add-to-group
                        // popup opens on the handler's looper.
                        handler.sendEmptyMessage(HANDLER_RIGHT_MENU_REFRESH);
                    }
                } else if (nowPage == 7) {
                    // One bundle serves every row on page 7; rows 4 and 5 use bundle2 for their
                    // first event and this bundle for their second, so each intent still carries
                    // only its own keys.
                    Bundle bundle = new Bundle();

                    if (position == 0) {
                        AppInfo.isAtMain = true;
                        Intent intent = new Intent();
                        bundle.putString("EventType", "TVStockDetail");
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 2, intent);
                    } else if (position == 1) {
                        Intent intent = new Intent();
                        bundle.putString("EventType", "TVBestFive");
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 2, intent);
                    } else if (position == 2) {
                        Intent intent = new Intent();
                        bundle.putString("EventType", "TVTransactionDetail");
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 2, intent);
                    } else if (position == 3) {
                        Intent intent = new Intent();
                        bundle.putString("EventType", "TVMinutePrice");
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 2, intent);
                    } else if (position == 4) {
                        // Clears the centre-click flag before opening the chart so the next layout
                        // pass can focus the list again.
                        AppInfo.TVCenterItemClick = false;
                        Intent intent = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("EventType", "TVTechDiagram");
                        bundle2.putBoolean("isTechDiagram", true);
                        bundle2.putParcelableArrayList("ItemSet", mItemData);
                        bundle2.putInt("ItemPosition", itemPosition);
                        intent.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 3, intent);

                        Intent intent2 = new Intent();
                        bundle.putString("EventType", "LeftChild");
                        bundle.putInt("ChildPage", 9);
                        bundle.putBoolean("isTechDiagram", true);
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        intent2.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 0, intent2);
                    } else if (position == 5) {
                        // Row 5 sends the complex-choose event with code 5 first, then the complex
                        // price event with code 4; both carry isToComplex.
                        AppInfo.isAtMain = false;
                        Intent intent = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isToComplex", true);
                        bundle2.putString("EventType", "TVComplexChoose");
                        intent.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 5, intent);

                        Intent intent2 = new Intent();
                        bundle.putString("EventType", "TVComplexPrice");
                        bundle.putBoolean("isToComplex", true);
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        intent2.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 4, intent2);
                    } else if (position == 6) {
                        Intent intent = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isToStocksNews", true);
                        bundle2.putString("EventType", "TVStocksNews");
                        // Needs a valid itemPosition, since the stock itself is put in the bundle.
                        bundle2.putParcelable("stkItem",
                                mItemData.get(itemPosition));
                        intent.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 1, intent);
                    } else if (position == 7) {
                        Intent intent = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isFinanceListEdit", true);
                        bundle2.putString("EventType", "TVFinanceListEdit");
                        intent.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 1, intent);
                    } else if (position == 8) {
                        Intent intent = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("isAddStock", true);
                        bundle2.putString("EventType", "TVAddStock");
                        // Add-stock rows hand the parent addGid, the group read from the database
                        // when the view was created.
                        bundle2.putString("Gid", addGid);
                        intent.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 6, intent);
                    }
                } else if (nowPage == 8) {
                    // Page 8 offers a shorter menu that shares the event types of page 7 but with
                    // different row positions, so the position checks must follow the property
                    // list order.
                    if (position == 0) {
                        AppInfo.isAtMain = true;
                        Intent intent = new Intent();

                        Bundle bundle = new Bundle();
                        bundle.putString("EventType", "TVStockDetail");
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 2, intent);
                    } else if (position == 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("EventType", "TVTransactionDetail");
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 2, intent);
                    } else if (position == 2) {
                        AppInfo.TVCenterItemClick = false;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("EventType", "TVTechDiagram");
                        bundle.putBoolean("isTechDiagram", true);
                        bundle.putParcelableArrayList("ItemSet", mItemData);
                        bundle.putInt("ItemPosition", itemPosition);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 3, intent);


                        Intent intent2 = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("EventType", "LeftChild");
                        bundle2.putInt("ChildPage", 9);
                        bundle2.putBoolean("isTechDiagram", true);
                        bundle2.putParcelableArrayList("ItemSet", mItemData);
                        bundle2.putInt("ItemPosition", itemPosition);
                        intent2.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 0, intent2);
                    } else if (position == 3) {
                        AppInfo.isAtMain = false;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isToComplex", true);
                        bundle.putString("EventType", "TVComplexChoose");
                        bundle.putBoolean("isLeftItemClick", true);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 5, intent);

                        // Same two-step order as page 7, except that both bundles here also carry
                        // isLeftItemClick.
                        Intent intent2 = new Intent();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("EventType", "TVComplexPrice");
                        bundle2.putBoolean("isToComplex", true);
                        bundle2.putParcelableArrayList("ItemSet", mItemData);
                        bundle2.putInt("ItemPosition", itemPosition);
                        bundle2.putBoolean("isLeftItemClick", true);
                        intent2.putExtra("EventChange", bundle2);

                        getParentFragment().onActivityResult(0, 4, intent2);
                    } else if (position == 4) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isFinanceListEdit", true);
                        bundle.putString("EventType", "TVFinanceListEdit");
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 1, intent);
                    } else if (position == 5) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isAddStock", true);
                        bundle.putString("EventType", "TVAddStock");
                        bundle.putString("Gid", addGid);
                        intent.putExtra("EventChange", bundle);

                        getParentFragment().onActivityResult(0, 6, intent);
                    }
                } else if (nowPage == 9) {
                    // Page 9 resends the chart with the clicked row as FrequencyPos, so row order
                    // must match the period order the chart expects.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("isTechDiagram", true);
                    bundle.putString("EventType", "TVTechDiagram");
                    bundle.putInt("FrequencyPos", position);
                    bundle.putParcelableArrayList("ItemSet", mItemData);
                    bundle.putInt("ItemPosition", itemPosition);
                    bundle.putBoolean("isLeftItemClick", true);
                    intent.putExtra("EventChange", bundle);

                    getParentFragment().onActivityResult(0, 3, intent);
                }
            }
        });
    }

    /**
     * Adapter over the six popup labels, with white rows, black text and ratio-25 height to match
     * the button sizes.
     */
    private class AddPopupWindowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allGroup.length;
        }

        @Override
        public Object getItem(int position) {
            return allGroup[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            mViewHolder holder = null;

            if (convertView == null) {

                holder = new mViewHolder();
                convertView = ownerActivity.getLayoutInflater().inflate(R.layout.leftmain_listview_adapter, parent, false);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(ownerActivity, 25));
                convertView.setLayoutParams(params);
                convertView.setBackgroundColor(Color.WHITE);
                RelativeLayout themeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.theme_each_layout);
                holder.themeText = (TextView) convertView
                        .findViewById(R.id.theme_each_txt);

                convertView.setTag(holder);

            } else {
                holder = (mViewHolder) convertView.getTag();
            }

            // allGroup is a fixed non-empty array, so this guard always passes.
            if (allGroup.length != 0) {
                UICalculator.setAutoText(holder.themeText,
                        allGroup[position], mColumnWidth,
                        UICalculator.getRatioWidth(ownerActivity, 12), Color.BLACK);

            }
            return convertView;
        }
    }

    /**
     * Adds the current stock to group eachAddGid and syncs it with the server. It needs eachAddGid
     * set and itemPosition valid in mItemData, and groups already holding 30 or more entries are
     * refused with a toast.
     */
    private void save() {
        if (CustomStockUtilityV3.getCustomListSize(eachAddGid) < 30) {
            String[] stockCodeList = CustomStockUtilityV3.getStockCodeArray(ownerActivity, eachAddGid);

            StringBuilder stocks = new StringBuilder();
            StringBuilder delStocks = new StringBuilder();

            // The group's codes are rebuilt comma-terminated without the current code, and then
            // the code is appended, so it ends up last. Example: group 2330,2317 and current 2330
            // give "2317,2330,".
            if (stockCodeList != null) {
                for (int i = 0; i < stockCodeList.length; i++) {
                    if (!mItemData.get(this.itemPosition).code.equals(stockCodeList[i])) {
                        stocks.append(stockCodeList[i]).append(",");
                    }
                }
                if (stocks.toString().indexOf(mItemData.get(this.itemPosition).code) == -1) {
                    stocks.append(mItemData.get(this.itemPosition).code).append(",");
                }
            } else {
                stocks.append(mItemData.get(this.itemPosition).code).append(",");
            }
            // editSTK turns the group id and code list into the string that is sent and later
            // saved on success; gsn is the phone time adjusted by the network manager's
            // datatimeMargin.
            gstks = CustomStockUtilityV3.editSTK(ownerActivity, eachAddGid, stocks.toString());
            gsn = Utility.getPhoneDateTime(NetworkManager.getInstance()
                    .datatimeMargin);

            // delStocks is always empty here, so getDelStock is given an empty delete list for
            // this group.
            int send = PublishTelegram.getInstance().send("S", FunctionTelegram.getInstance().
                            setGSTKS(ownerActivity, CommonInfo.prodID, gsn, gstks,
                                    CustomStockUtilityV3.getDelStock(ownerActivity,
                                            eachAddGid,
                                            delStocks.toString())),
                    new ICallback() {
                        @Override
                        public void callback(TelegramData data) {
                            // Success requires both the peterCode and the gatewayCode to be 0.
                            // Only then are local custom-list data updated, synced to the database
                            // and reloaded, using the gsn and gstks fields as they stand when the
                            // reply arrives.
                            if (data.peterCode == 0 && data.gatewayCode == 0) {
                                CustomStockUtilityV3.updateAndSaveData(ownerActivity, gsn, gstks, null);
                                CustomStockUtilityV2.SyncToDatabase(ownerActivity,
                                        CommonInfo.prodID,
                                        CommonInfo.uniqueID, gstks,
                                        null);
                                CustomStockUtilityV2.initData(ownerActivity);

                                // The group size is read again after reloading; above the customer
                                // list limit shows the max message instead of the completion
                                // message.
                                if (CustomStockUtilityV3.getCustomListSize(eachAddGid) > AppInfo.customerListCount) {
                                    ToastUtility.showMessage(ownerActivity, messageProps.getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
                                } else {
                                    ToastUtility.showMessage(ownerActivity, messageProps.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE", ""));
                                }

                            } else {
                                // A failure shows the server message and leaves local data
                                // unchanged.
                                ToastUtility.showMessage(ownerActivity, data.message);
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            // On timeout the server message key is shown and the progress dialog
                            // is closed; local data stay unchanged.
                            ToastUtility.showMessage(ownerActivity, messageProps.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            ownerFunction.dismissProgressDialog();
                        }
                    });
            // A negative return means the request was never sent; getErrorMessage turns the code into
            // a message and no callback will arrive.
            if (send < 0) {
                ToastUtility.showMessage(ownerActivity, getErrorMessage(send));
                ownerFunction.dismissProgressDialog();
            }
        } else {
            // Re-reads the message properties instead of using the messageProps field; nothing is
            // sent.
            ToastUtility.showMessage(ownerActivity, CommonUtility.getMessageProperties(ownerActivity).getProperty("CUSTOM_GROUP_SIZE_REACH_MAX", ""));
            return;
        }

    }

    /**
     * Message code that opens the add-to-group popup.
     */
    private final int HANDLER_RIGHT_MENU_REFRESH = 0;

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it; it
     * returns true for the popup message and false for any other code.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_RIGHT_MENU_REFRESH:
                    if (popupWindow != null) {
                        // The window is shown centred over layout_2 with a height that wraps its
                        // content (it was built 0 high, and update ignores a negative height), and
                        // then resized to a quarter of the screen width.
                        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.showAtLocation(layout_2, Gravity.CENTER, 0, 0);
                        popupWindow.update((int) UICalculator.getWidth(ownerActivity) / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // Marks the message handled even when no popup exists yet.
                    return true;
            }
            return false;
        }
    });
}
