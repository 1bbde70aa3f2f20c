/*
 * Shows a user's personal mail messages as a row of swipeable list tabs, one per configured
 * category code, and lets the user refresh, page, open, select and delete them. onCreate reads the
 * category codes and names and picks the starting tab. onCreateView builds one XListView and
 * MessageAdapter per category and ends in changeTab, which clears edit state and sends a page-one
 * mail query; onActivityCreated sends another query. Replies arrive in the update or loadMore
 * callbacks, which drop any reply whose packageNo is below nowPackNo and post the payload to
 * handler, where it is parsed into a MailInfo and pushed into the current tab's adapter. isQuery
 * blocks refreshes and right-button actions while a list query is pending, and isEditMode decides
 * whether rows show checkboxes and what the right button does. Requests go out as D2Q telegrams
 * when CommonInfo.isRDX() is true and as "S" telegrams otherwise.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.loginflow.MobileAuth;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.RDXParser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.IXListViewLoadMore;
import com.drateto.widget.IXListViewRefreshListener;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.PagerSlidingTabStrip;
import com.drateto.widget.XListView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class PersonalMessageListV3 extends BaseFragment {
    /**
     * What handler does with each message code: replace the current tab's rows, append a further
     * page, or leave edit mode.
     */
    private final int HANDLER_UPDATE_DATA = 1;
    private final int HANDLER_LOAD_MORE_DATA = 2;
    private final int HANDLER_CHANGE_TO_NORMAL_MODE = 3;

    private ArrayList<String> titles;
    private ArrayList<MessageAdapter> itemAdapters;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    protected ArrayList<View> tabListViews;
    private View layout_2, progressBar, editBar;
    private Button viewDeleteOk, viewDeleteAll;
    private TextView title;
    private Button rightButton;
    /**
     * pcnt starts at 50 rows per request, and both page and pcnt are overwritten from each parsed
     * reply header, so page is the base for the next load-more. nowPackNo holds the package number
     * of the latest request; the reply callbacks ignore replies numbered below it.
     */
    private int tabIndex, page = 1, pcnt = 50, total_page = 0, total_record = 0, nowPackNo;
    /**
     * Parallel arrays split on commas from config: cat_code[i] is the code for tab i and
     * cat_name[i] its title. Both are indexed by the same tab position, so they are expected to
     * have the same number of entries.
     */
    private String[] cat_name, cat_code;
    /**
     * Category code of the current tab; every list query sends it, and comparing it with "01"
     * decides the right button's role and whether rows show a type label.
     */
    private String itemIndex;
    /**
     * isQuery is set before a list query goes out and cleared only in the update and loadMore
     * callbacks.
     */
    private boolean isEditMode, isQuery;

    /**
     * Every MessageAdapter parses this at construction. HANDLER_UPDATE_DATA replaces it with the
     * parsed rows and HANDLER_LOAD_MORE_DATA appends to it.
     */
    private Vector<String[]> source = new Vector<String[]>();
    private RDXParser.MailInfo mailInfo;
    private FunctionTelegram telegramContent;
    private PublishTelegram telegram;
    private DratetoDialog dialog;
    /**
     * True when deletion starts from the right button acting as "finish", false when it starts
     * from the delete-OK button. Only when it is true does the delete path return the screen to
     * normal mode afterwards.
     */
    private boolean isFinishButtonClick;

    /**
     * Menu of category names. Picking one stores the position, empties the current adapter, sets
     * the right button and queries page one for that code. It does not change tabIndex or the
     * pager, so the reply fills the list of the tab already shown.
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle extras = new Bundle();
            extras.putString("title", messageProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
            extras.putStringArray("menu", cat_name);
            // Kept in the field so the item listener below can dismiss the menu it belongs to.
            dialog = DialogUtility.showMenuAlertDialog(activity, extras, true, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    SharePreferenceManager mgr = new SharePreferenceManager(activity);
                    mgr.loadPreference();
                    mgr.putInt("PERSONAL_MESSAGE_TAB_INDEX", position);

                    itemIndex = cat_code[position];
                    // Selection flags are cleared before the rows are dropped, and the list stays
                    // empty until the new reply reaches the handler.
                    if (itemAdapters.get(tabIndex) != null) {
                        itemAdapters.get(tabIndex).removeAllDeleteState();
                        itemAdapters.get(tabIndex).setItem(null);
                    }
                    if (cat_code[position].equals("01")) {
                        rightButton.setText(messageProperties.getProperty("SET_ALL_MSG_READ"));
                        rightButton.setEnabled(true);
                        isEditMode = false;

                        editBar.setVisibility(View.GONE);
                    } else {
                        rightButton.setText(messageProperties.getProperty("EDIT"));
                        editBar.setVisibility(View.GONE);
                    }

                    isQuery = true;
                    functionHost.showProgressDialog();
                    // The D2Q request asks for page "1" and the "S" request passes "0". Either way
                    // the returned package number goes into nowPackNo, so a reply to any earlier
                    // query is ignored.
                    if (CommonInfo.isRDX()) {
                        String request = telegramContent.getGETMAIL_V3(itemIndex, "1", String.valueOf(pcnt), PhoneInfo.imei);
                        nowPackNo = telegram.publishD2QTelegram(request, update);
                    } else {
                        String request = telegramContent.getGETMAIL(
                                CommonInfo.prodID, itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
                        nowPackNo = telegram.send("S", request, update);
                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * The right button has three roles. For code "01" it sends a category-wide sendDELMAIL_V3 with
     * no sn list. In edit mode it acts as "finish" and runs the selected-row delete. Otherwise it
     * enters edit mode.
     */
    private View.OnClickListener rightButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A tap while a list query is pending does nothing, so no second request overlaps the
            // first.
            if (isQuery)
                return;
            if (itemIndex.equals("01")) { //公告訊息，點了:全部設為已讀
                isQuery = true;
                functionHost.showProgressDialog();
                // The reply goes to update, which clears isQuery and the progress dialog just as
                // it does for a list query.
                String request = telegramContent.sendDELMAIL_V3(itemIndex, null, MobileAuth.uniquePhone);
                nowPackNo = telegram.publishD2QTelegram(request, update);
            } else {
                if (isEditMode) {// edit mode click right button is finish
                    isEditMode = false;
                    isFinishButtonClick = true;
                    doDeleteSelectMsg();
                } else {// click right button is edit
                    isEditMode = true;
                    rightButton.setEnabled(true);
                    editBar.setVisibility(View.VISIBLE);
                    rightButton.setText(messageProperties.getProperty("FINISH", ""));
                    // getView reads isEditMode to choose between checkbox and image, so without
                    // this redraw the visible rows keep their old look.
                    itemAdapters.get(tabIndex).notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Acts only when the current tab has rows. The confirm button runs doDeleteAllMsg for the
     * current category; the negative button only closes the dialog.
     */
    private View.OnClickListener deleteAll = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (itemAdapters.get(tabIndex) != null && itemAdapters.get(tabIndex).getCount() > 0) {
                Bundle extras = new Bundle();
                extras.putString("message", messageProperties.getProperty("CONFIRM_DELETE_ALL"));
                extras.putString("negative", "取消");
                DialogUtility.showNormalAlertDialog(activity, extras, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteAllMsg(itemIndex);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
        }
    };

    /**
     * Sends a category-wide delete as a D2Q telegram and records its number in nowPackNo. On
     * success it posts HANDLER_UPDATE_DATA with an empty payload, so the handler rebuilds the tab
     * from an empty reply instead of sending a new query. Result "005" ends silently, and any
     * other failure shows the server message.
     */
    private void doDeleteAllMsg(String itemIndex) {
        int packNo = 0;
        String request = telegramContent.sendDELMAIL_V3(itemIndex, null, MobileAuth.uniquePhone);
        functionHost.showProgressDialog();
        packNo = telegram.publishD2QTelegram(request, new ICallback() {

            @Override
            public void callback(TelegramData data) {
                functionHost.dismissProgressDialog();
                // A reply numbered below the latest request is dropped, so a late delete reply
                // cannot blank a list that a newer query has filled.
                if (data.packageNo < nowPackNo) {
                    functionHost.dismissProgressDialog();
                    return;
                }
                String result = ParserTelegram.parseResult(data.json);
                if (data.peterCode == 0 && data.gatewayCode == 0 && result.equals("000")) {
                    ToastUtility.showMessage(activity, "所有訊息已刪除。");
                    handler.obtainMessage(HANDLER_UPDATE_DATA, "").sendToTarget();
                    functionHost.dismissProgressDialog();
                } else if (result.equals("005")) {
                    functionHost.dismissProgressDialog();
                    return;
                } else {
                    ToastUtility.showMessage(activity, data.message);
                    functionHost.dismissProgressDialog();
                    return;
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgressDialog();
            }
        });
        nowPackNo = packNo;
        // A negative number means the publish call did not send; getErrorMessage turns it into the
        // text shown.
        if (packNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(packNo));
            functionHost.dismissProgressDialog();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        telegramContent = FunctionTelegram.getInstance();
        telegram = PublishTelegram.getInstance();
        cat_code = configProperties.getProperty("Mail_Center_Code").split(",");
        cat_name = configProperties.getProperty("Mail_Center_Name").split(",");
        SharePreferenceManager mgr = new SharePreferenceManager(activity);
        mgr.loadPreference();
        tabIndex = mgr.getInt("PERSONAL_MESSAGE_TAB_INDEX", -1);
        if (tabIndex == -1) {
            tabIndex = 0;
            if (true == configProperties.containsKey(SharePreferenceKey.MAIL_CENTER_DEFAULT)) {
                String[] defaultCodes = configProperties.getProperty(SharePreferenceKey.MAIL_CENTER_DEFAULT).split(",");
                for (int i = 0; i < cat_code.length; i++) {
                    if (cat_code[i].equalsIgnoreCase(defaultCodes[0])) {
                        tabIndex = i;
                        break;
                    }
                }
            }
        }

        // Set here, before any view exists, so onCreateView can choose the right button text.
        itemIndex = cat_code[tabIndex];
        if (savedInstanceState != null) {
            // Reads back the flag written by onSaveInstanceState.
            isEditMode = savedInstanceState.getBoolean("IsEditMode");
        }

        // onCreateView replaces this list when it builds the per-tab adapters.
        itemAdapters = new ArrayList<MessageAdapter>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        functionHost.setBottomMenuEnable(true);
        View v = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);

        Button leftbtn = (Button) v.findViewById(R.id.left);
        leftbtn.setBackgroundResource(R.drawable.btn_menu);
        leftbtn.setText("選單");
        leftbtn.setPadding(0, 0, 0, 0); // 30x30 的鍵放不下按鈕原有的內距與兩個字
        ((ViewGroup.MarginLayoutParams) leftbtn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        ((ViewGroup.MarginLayoutParams) leftbtn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
        ((ViewGroup.MarginLayoutParams) leftbtn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
        leftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                functionHost.switchLeftMenu();
            }
        });

        title = (TextView) v.findViewById(R.id.text);
        title.setText(messageProperties.getProperty("SHORT_CUT_MENU_I30", ""));
        rightButton = (Button)v.findViewById(R.id.right);

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(v);

        rightButton.setText(messageProperties.getProperty("EDIT", ""));
        // The right button means "set all read" for code "01" and "edit" for every other code.
        if (itemIndex.equals("01")){ //公告訊息，點了:全部設為已讀
            rightButton.setText(messageProperties.getProperty("SET_ALL_MSG_READ"));
        }else{
            rightButton.setText(messageProperties.getProperty("EDIT"));
        }
        rightButton.setOnClickListener(rightButtonListener);
        // Disabled when edit mode was restored; changeTab at the end of this method enables it
        // again.
        rightButton.setEnabled(!isEditMode);

        layout_2 = inflater.inflate(R.layout.fragment_personal_message_list_v3, container, false);
        viewPager = (ViewPager) layout_2.findViewById(R.id.viewpager);
        progressBar = layout_2.findViewById(R.id.progress_bar);
        editBar = layout_2.findViewById(R.id.personal_message_edit_bar);
        // The edit bar height and the button margins are scaled by UICalculator.getRatioWidth, 48
        // units for the bar and 5 for each margin.
        editBar.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
        viewDeleteOk = (Button) editBar.findViewById(R.id.personal_message_delete_ok);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewDeleteOk.getLayoutParams();
        mlp.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        mlp.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
        mlp.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
        viewDeleteOk.setLayoutParams(mlp);
        viewDeleteOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        viewDeleteAll = (Button) editBar.findViewById(R.id.personal_message_delete_all);
        mlp = (ViewGroup.MarginLayoutParams) viewDeleteAll.getLayoutParams();
        mlp.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        mlp.rightMargin = (int) UICalculator.getRatioWidth(activity, 5);
        mlp.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
        mlp.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
        viewDeleteAll.setLayoutParams(mlp);

        viewDeleteOk.setText(messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_OK", ""));
        viewDeleteOk.setTextColor(Color.WHITE);
        viewDeleteOk.setGravity(Gravity.CENTER);
        viewDeleteOk.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
        viewDeleteOk.invalidate();
        // Setting a listener again replaces the earlier one. A tap here deletes with
        // isFinishButtonClick false, so edit mode stays on after the delete.
        viewDeleteOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isFinishButtonClick = false;
                doDeleteSelectMsg();

            }
        });
        viewDeleteAll.setText(messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALL", ""));
        viewDeleteAll.setTextColor(Color.WHITE);
        viewDeleteAll.setGravity(Gravity.CENTER);
        viewDeleteAll.invalidate();
        viewDeleteAll.setOnClickListener(deleteAll);
        viewDeleteAll.setBackgroundResource(SkinUtility.getColor(SkinKey.W02));

        // The edit bar appears only in edit mode and never for code "01", which has no per-row
        // delete.
        if (isEditMode && !itemIndex.equals("01"))
            editBar.setVisibility(View.VISIBLE);
        else
            editBar.setVisibility(View.GONE);

        tabListViews = new ArrayList<View>();

        // Cleared so that each adapter created below starts with no rows.
        source.clear();
        itemAdapters = new ArrayList<MessageAdapter>();
        // One XListView and one MessageAdapter per category code, both at the tab's index.
        // Pull-to-refresh is on for every list. Load-more is turned on later by handler, once a
        // reply brings in a full page.
        for (int i = 0; i < cat_code.length; i++) {
            final XListView listView = new XListView(activity);
            listView.setCacheColorHint(0);
            listView.setPullRefreshEnable(refreshListener);
            MessageAdapter itemAdapter = new MessageAdapter(source);
            itemAdapters.add(itemAdapter);
            listView.setAdapter(itemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle parameter = new Bundle();
                    // position counts the list header row
                    MessageDetailInfo detail = (MessageDetailInfo) itemAdapters.get(tabIndex)
                            .getItem(position - 1);
                    parameter.putString("Act", detail.act);
                    parameter.putString("Sn", detail.sn);
                    PersonalMessageListV3.this.openFunction("PersonalMessageDetail", parameter);
                }
            });
            tabListViews.add(listView);
        }

        // Page titles for the tab strip, taken from cat_name in order.
        titles = new ArrayList<String>();
        for (int i = 0; i < cat_name.length; i++) {
            titles.add(cat_name[i]);
        }

        pagerAdapter = new ViewPagerAdapter(tabListViews, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) layout_2.findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        // Each swipe or tab tap goes through changeTab, which sends a fresh query for the new
        // page.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Selects the starting tab; changeTab also moves the pager to it and sends its query.
        changeTab(tabIndex);

        return layout_2;
    }

    /**
     * Makes the given position current. It stores the index, sets itemIndex, clears the new tab's
     * selections and rows, leaves edit mode, resets the right button and sends a page-one query.
     * Because tabIndex is updated first, the adapter emptied here is the new tab's, and the reply
     * fills that same tab.
     */
    private void changeTab(int selected) {
        tabIndex = selected;
        Bundle extras = new Bundle();
        extras.putString("title", messageProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE", ""));
        extras.putStringArray("menu", cat_name);

        SharePreferenceManager mgr = new SharePreferenceManager(activity);
        mgr.loadPreference();
        mgr.putInt("PERSONAL_MESSAGE_TAB_INDEX", selected);

        itemIndex = cat_code[selected];
        // The list stays blank until the reply arrives.
        if (itemAdapters.get(tabIndex) != null) {
            itemAdapters.get(tabIndex).removeAllDeleteState();
            itemAdapters.get(tabIndex).setItem(null);

        }
        if (cat_code[selected].equals("01")) {
            rightButton.setText(messageProperties.getProperty("SET_ALL_MSG_READ"));
            rightButton.setEnabled(true);
            isEditMode = false;

            editBar.setVisibility(View.GONE);
        } else {
            isEditMode = false;
            rightButton.setText(messageProperties.getProperty("EDIT"));
            rightButton.setEnabled(true);
            editBar.setVisibility(View.GONE);
        }

        isQuery = true;
        functionHost.showProgressDialog();
        if (CommonInfo.isRDX()) {
            String request = telegramContent.getGETMAIL_V3(itemIndex, "1", String.valueOf(pcnt), PhoneInfo.imei);
            nowPackNo = telegram.publishD2QTelegram(request, update);
        } else {
            String request = telegramContent.getGETMAIL(
                    CommonInfo.prodID, itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
            nowPackNo = telegram.send("S", request, update);
        }

        viewPager.setCurrentItem(selected);
        // Redraws the rows so they drop their checkboxes, now that isEditMode is false.
        itemAdapters.get(selected).notifyDataSetChanged();
    }

    @Override
    protected void onNetworkStatus(NetworkStatus status) {
        if (status.status == 0) {
            if (status.serverName.equals("S")) { // 重連成功，重查
                if (CommonInfo.isRDX()) {
                    String request = telegramContent.getGETMAIL_V3(itemIndex, "1", String.valueOf(pcnt), PhoneInfo.imei);
                    nowPackNo = telegram.publishD2QTelegram(request, update);
                } else {
                    String request = telegramContent.getGETMAIL(
                            CommonInfo.prodID, itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
                    nowPackNo = telegram.send("S", request, update);
                }
            }
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public String getShortCutCode() {
        return "MENU_I30";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        functionHost.showProgressDialog();
        isQuery = true;
        if (CommonInfo.isRDX()) {
            String request = telegramContent.getGETMAIL_V3(itemIndex, "1", String.valueOf(pcnt), PhoneInfo.imei);
            nowPackNo = telegram.publishD2QTelegram(request, update);
        } else {
            String request = telegramContent.getGETMAIL(
                    CommonInfo.prodID, itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
            nowPackNo = telegram.send("S", request, update);
        }

    }

    /**
     * Handles page-one replies. It first clears isQuery, the progress dialog and the pull-refresh
     * header, whatever the outcome. It then drops stale replies. On success it takes the payload
     * from json (D2Q) or decodes the raw content bytes ("S"), and posts it to handler so the list
     * changes happen on the handler's thread.
     */
    private ICallback update = new ICallback() {

        @Override
        public void callback(TelegramData data) {
            isQuery = false;
            functionHost.dismissProgressDialog();
            // runOnUiThread makes the view call run on the UI thread, whichever thread delivers
            // the callback.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((XListView) tabListViews.get(tabIndex)).stopRefresh("");
                }
            });
            // Drops a reply to a superseded query, for example one from the tab the user just
            // left.
            if (data.packageNo < nowPackNo) {
                functionHost.dismissProgressDialog();
                return;
            }
            String json = data.json;

            String result = ParserTelegram.parseResult(json);

            // Only a reply with both transport codes 0 (and, for a D2Q reply, result "000": an "S"
            // reply carries no json) updates the list; "005" ends silently and any other result
            // shows the server message.
            if (data.gatewayCode == 0 && data.peterCode == 0 && (!CommonInfo.isRDX() || result.equals("000"))) {
                if (CommonInfo.isRDX()) {
                    json = data.json;
                } else {
                    json = CommonUtility.readString(CommonUtility.copyByteArray(data.content));
                }

                handler.obtainMessage(HANDLER_UPDATE_DATA, json).sendToTarget();
                functionHost.dismissProgressDialog();
            } else if (result.equals("005")) {
                functionHost.dismissProgressDialog();
                return;
            } else {
                ToastUtility.showMessage(activity, data.message);
                functionHost.dismissProgressDialog();
                return;
            }
        }

        @Override
        public void callbackTimeout() {
            isQuery = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((XListView) tabListViews.get(tabIndex)).stopRefresh("");
                }
            });
        }
    };

    /**
     * Same flow as update, for load-more replies: it stops the load-more footer instead of the
     * refresh header and posts HANDLER_LOAD_MORE_DATA, which appends rows.
     */
    private ICallback loadMore = new ICallback() {

        @Override
        public void callback(TelegramData data) {
            isQuery = false;
            functionHost.dismissProgressDialog();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((XListView) tabListViews.get(tabIndex)).stopLoadMore();
                }
            });
            // Like update, a reply below the latest request number is dropped, so a late load-more
            // reply is not appended to a newer tab's list; the result code is not checked.
            if (data.packageNo < nowPackNo) {
                return;
            }
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                String json = "";
                if (CommonInfo.isRDX()) {
                    json = data.json;
                } else {
                    json = CommonUtility.readString(CommonUtility.copyByteArray(data.content));
                }
                handler.obtainMessage(HANDLER_LOAD_MORE_DATA, json).sendToTarget();
                functionHost.dismissProgressDialog();
            } else {
                ToastUtility.showMessage(activity, data.message);
                functionHost.dismissProgressDialog();
            }

        }

        @Override
        public void callbackTimeout() {
            isQuery = false;
            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            functionHost.dismissProgressDialog();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((XListView) tabListViews.get(tabIndex)).stopLoadMore();
                }
            });
        }
    };


    /**
     * Deletes the selected rows of the current tab. The sn list is comma-terminated; selected sns
     * 12 and 15 give "12,15,". It is sent with an empty category code. On success it queries page
     * one again through update, which closes the progress dialog. A failure other than "005" shows
     * the server message.
     */
    private void startDeleteMsg() {
        String selectedIndex = (itemAdapters.get(tabIndex)).getRemovedSnList();
        String request = telegramContent.sendDELMAIL_V3("", selectedIndex, MobileAuth.uniquePhone);
        functionHost.showProgressDialog();
        // This callback does not compare against nowPackNo, so its requery always goes out.
        int packNo = telegram.publishD2QTelegram(request, new ICallback() {

            @Override
            public void callback(TelegramData data) {
                String result;
                result = ParserTelegram.parseResult(data.json);
                if (data.peterCode == 0 && data.gatewayCode == 0 && result.equals("000")) {
                    if (CommonInfo.isRDX()) {
                        String request = telegramContent.getGETMAIL_V3(itemIndex, "1", String.valueOf(pcnt), PhoneInfo.imei);
                        nowPackNo = telegram.publishD2QTelegram(request, update);
                    } else {
                        String request = telegramContent.getGETMAIL(
                                CommonInfo.prodID, itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
                        nowPackNo = telegram.send("S", request, update);
                    }
                } else {
                    if (!result.equals("005")) {
                        ToastUtility.showMessage(activity, data.message);
                    }
                    functionHost.dismissProgressDialog();
                }
                // When the delete started from "finish", the screen returns to normal mode whether
                // or not the delete succeeded.
                if (isFinishButtonClick) { // 完成 編輯完成
                    isEditMode = false;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TO_NORMAL_MODE);
                    functionHost.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                functionHost.dismissProgressDialog();
                if (isFinishButtonClick) { // 完成
                    isEditMode = false;
                    handler.sendEmptyMessage(HANDLER_CHANGE_TO_NORMAL_MODE);
                }
            }
        });

        // A negative number means nothing was sent; its error text is shown and the dialog closed.
        if (packNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(packNo));
            functionHost.dismissProgressDialog();
        }
    }

    /**
     * Counts the selected rows in the current tab. One row is deleted at once, and several need
     * confirmation. With none selected, "finish" just returns to normal mode while delete-OK shows
     * an alert. Nothing happens when the tab has no rows.
     */
    private void doDeleteSelectMsg() {

        if (itemAdapters.get(tabIndex) != null && itemAdapters.get(tabIndex).getCount() > 0) {

            // A single selected row deletes at once; several ask for confirmation first.
            if (itemAdapters.get(tabIndex).getRemoveMessageCount() == 1) {
                startDeleteMsg();
            } else if (itemAdapters.get(tabIndex).getRemoveMessageCount() > 1) {
                DialogUtility
                        .showTwoButtonAlertDialog(activity, messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_CHECK"),
                                messageProperties.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PersonalMessageListV3.this.startDeleteMsg();
                                    }
                                }, messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (isFinishButtonClick) { // 如果是完成則直接返回
                                            handler.sendEmptyMessage(HANDLER_CHANGE_TO_NORMAL_MODE);
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            } else {
                //click finished btn no any check
                if (isFinishButtonClick) { // 完成 編輯完成
                    handler.sendEmptyMessage(HANDLER_CHANGE_TO_NORMAL_MODE);
                } else {
                    DialogUtility.showSimpleAlertDialog(getActivity(), messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALERT")).show();
                }

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With an empty back stack it opens "Menu" with Back set to false; otherwise it pops the
     * previous fragment.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle extras = new Bundle();
            extras.putBoolean("Back", false);
            PersonalMessageListV3.this.openFunction("Menu", extras);
        } else getFragmentManager().popBackStack();
    }

    /**
     * Parses an "S" reply. Lines are split on CRLF. The first line, if longer than 3 characters,
     * is a comma header of page, count, total pages and total records: "2,50,4,180" gives page
     * "2", count "50", totalPage "4" and totalRecord "180". A shorter first line leaves these
     * fields as MailInfo was constructed. Each later line is split on "@@" into one row's fields.
     */
    private RDXParser.MailInfo mailInfoParser(String data) {
        RDXParser.MailInfo mailInfo = new RDXParser.MailInfo();
        String[] field = data.split("\r\n");
        int len = field[0].length();
        if (len > 3) {
            mailInfo.page = field[0].split(",")[0];
            mailInfo.count = field[0].split(",")[1];
            mailInfo.totalPage = field[0].split(",")[2];
            mailInfo.totalRecord = field[0].split(",")[3];
        }
        for (int i = 1; i < field.length; i++) {
            mailInfo.title.add(field[i].split("@@"));
        }
        return mailInfo;
    }

    /**
     * Serves the prebuilt list views. instantiateItem adds the view at a position and returns that
     * view as its key, isViewFromObject compares by identity, and destroyItem removes the same
     * view. The page count follows the title list.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> view;
        private ArrayList<String> title;

        public ViewPagerAdapter(ArrayList<View> view, ArrayList<String> title) {
            this.view = view;
            this.title = title;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(view.get(position));
        }

        @Override
        public int getCount() {
            if (view == null) return 0;
            return title.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(view.get(position), 0);
            return view.get(position);
        }
    }

    /**
     * Opens the detail screen for the tapped row, passing its act and sn as "Act" and "Sn".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle parameter = new Bundle();
            MessageDetailInfo detail = (MessageDetailInfo) itemAdapters.get(tabIndex).getItem(position - 1);
            parameter.putString("Act", detail.act);
            parameter.putString("Sn", detail.sn);
            PersonalMessageListV3.this.openFunction("PersonalMessageDetail", parameter);
        }

    };

    /**
     * The D2Q path asks for page + 1, so after page 1 it requests "2"; the "S" path passes page
     * unchanged. The reply goes to loadMore, which appends rows.
     */
    private IXListViewLoadMore loadMoreListener = new IXListViewLoadMore() {

        @Override
        public void onLoadMore() {
            if (CommonInfo.isRDX()) {
                String request = telegramContent.getGETMAIL_V3(itemIndex, String.valueOf(page + 1), String.valueOf(pcnt), PhoneInfo.imei);
                nowPackNo = telegram.publishD2QTelegram(request, loadMore);
            } else {
                String request = telegramContent.getGETMAIL(
                        CommonInfo.prodID, itemIndex, String.valueOf(page), String.valueOf(pcnt), PhoneInfo.imei);
                nowPackNo = telegram.send("S", request, loadMore);
            }
        }
    };

    /**
     * Pull-to-refresh queries page one again unless a query is already pending. Unlike changeTab
     * it shows no progress dialog, and the list's refresh header is stopped by update.
     */
    private IXListViewRefreshListener refreshListener = new IXListViewRefreshListener() {

        @Override
        public void onRefresh() {

            if (isQuery)
                return;

            isQuery = true;
            if (CommonInfo.isRDX()) {
                String request = telegramContent.getGETMAIL_V3(itemIndex, "1", String.valueOf(pcnt), PhoneInfo.imei);
                nowPackNo = telegram.publishD2QTelegram(request, update);
            } else {
                String request = telegramContent.getGETMAIL(
                        CommonInfo.prodID, itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
                nowPackNo = telegram.send("S", request, update);
            }
        }
    };

    /**
     * Runs on the looper of the thread that created the fragment, so every list and adapter change
     * is made there. Header fields are read with Integer.parseInt, so a non-numeric header throws
     * NumberFormatException.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_DATA:
                    // Replace mode. source is emptied, then set to the parsed rows. Load-more is
                    // enabled when the reply holds at least pcnt rows: 50 rows with pcnt 50 enable
                    // it, 30 do not.
                    source.clear();

                    if (CommonInfo.isRDX()) {
                        mailInfo = RDXParser.Mailparse((String) msg.obj);
                    } else {
                        mailInfo = mailInfoParser((String) msg.obj);
                    }
                    if (mailInfo != null && !mailInfo.title.isEmpty()) {
                        page = Integer.parseInt(mailInfo.page);
                        pcnt = Integer.parseInt(mailInfo.count);
                        total_page = Integer.parseInt(mailInfo.totalPage);
                        total_record = Integer.parseInt(mailInfo.totalRecord);
                        // source now refers to the parsed vector itself, and a later load-more
                        // appends into this same vector.
                        source = mailInfo.title;
                        if (mailInfo.title.size() >= pcnt) {
                            ((XListView) tabListViews.get(tabIndex)).setPullLoadEnable(loadMoreListener);
                        }
                    } else {
                        ((XListView) tabListViews.get(tabIndex)).disablePullLoad();
                    }
                    // The adapter copies these rows into its own MessageDetailInfo objects.
                    itemAdapters.get(tabIndex).setItem(mailInfo.title);
                    return true;
                // Append mode. Load-more stays enabled while page is below totalPage: page 2 of 4
                // keeps it on and page 4 of 4 turns it off. An empty reply also turns it off.
                case HANDLER_LOAD_MORE_DATA:
                    if (CommonInfo.isRDX()) {
                        mailInfo = RDXParser.Mailparse((String) msg.obj);
                    } else {
                        mailInfo = mailInfoParser((String) msg.obj);
                    }
                    if (mailInfo != null && !mailInfo.title.isEmpty()) {
                        page = Integer.parseInt(mailInfo.page);
                        pcnt = Integer.parseInt(mailInfo.count);
                        total_page = Integer.parseInt(mailInfo.totalPage);
                        total_record = Integer.parseInt(mailInfo.totalRecord);
                        source.addAll(mailInfo.title);
                        if (Integer.parseInt(mailInfo.page) < Integer.parseInt(mailInfo.totalPage)) {
                            ((XListView) tabListViews.get(tabIndex)).setPullLoadEnable(loadMoreListener);
                        } else {
                            ((XListView) tabListViews.get(tabIndex)).disablePullLoad();
                        }
                    } else {
                        ((XListView) tabListViews.get(tabIndex)).disablePullLoad();
                    }
                    itemAdapters.get(tabIndex).addItem(mailInfo.title);
                    return true;
                // Shows the right button as "edit" again, hides the edit bar, clears all
                // selections and redraws the rows without checkboxes.
                case HANDLER_CHANGE_TO_NORMAL_MODE: // 將按鈕恢復為正常編輯狀態
                    rightButton.setEnabled(true);
                    editBar.setVisibility(View.GONE);
                    itemAdapters.get(tabIndex).removeAllDeleteState();
                    itemAdapters.get(tabIndex).notifyDataSetChanged();
                    rightButton.setText(messageProperties.getProperty("EDIT", ""));
                    return true;
                default:
                    return false;
            }
        }
    });

    /**
     * Holds one MessageDetailInfo per row, parsed from field arrays. Index 0 is act, 1 sn, 2 date,
     * 3 title and 5 the read flag. The selected flags on these objects drive the delete count and
     * the sn list.
     */
    private class MessageAdapter extends BaseAdapter {

        private ArrayList<MessageDetailInfo> mMessageDetail;

        public MessageAdapter(Vector<String[]> source) {
            mMessageDetail = parserSource(source);
        }

        /**
         * Returns an empty list for null or empty input. Each row array is read up to index 6, so
         * every row needs at least seven fields.
         */
        private ArrayList<MessageDetailInfo> parserSource(Vector<String[]> source) {
            ArrayList<MessageDetailInfo> detailInfos = new ArrayList<MessageDetailInfo>();
            if (source == null || source.isEmpty()) return detailInfos;
            int size = source.size();
            for (int i = 0; i < size; i++) {
                MessageDetailInfo detailInfo = new MessageDetailInfo();
                detailInfo.act = source.get(i)[0];
                detailInfo.sn = source.get(i)[1];
                detailInfo.date = source.get(i)[2];
                detailInfo.title = source.get(i)[3];
                final boolean SignFlag = source.get(i)[4].equals("0") ? true : false;

                // A row counts as unread only when field 5 is exactly "0".
                detailInfo.read = source.get(i)[5].equals("0") ? false : true;

                String attach = source.get(i)[6];

                detailInfo.selected = false;

                detailInfos.add(detailInfo);
            }
            return detailInfos;
        }

        public void addItem(Vector<String[]> source) {
            mMessageDetail.addAll(parserSource(source));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessageDetail.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageDetail.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The sn is parsed as a long, so a non-numeric sn throws NumberFormatException.
            return Long.parseLong(mMessageDetail.get(position).sn);
        }

        public int getRemoveMessageCount() {
            int removeMsgCount = 0;
            for (MessageDetailInfo detailInfo : mMessageDetail) {
                if (detailInfo.selected) {
                    removeMsgCount++;
                }
            }
            return removeMsgCount;
        }

        /**
         * Every sn is followed by a comma, including the last.
         */
        public String getRemovedSnList() {
            StringBuffer sb = new StringBuffer();
            for (MessageDetailInfo detailInfo : mMessageDetail) {
                if (detailInfo.selected) {
                    sb.append(detailInfo.sn);
                    sb.append(",");
                }
            }
            return sb.toString();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MessageDetailInfo detail = mMessageDetail.get(position);

            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ui_mail_center_item, parent, false);
                holder = new ViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.mail_date);
                holder.typeView = (TextView) convertView.findViewById(R.id.mail_type);
                holder.titleView = (TextView) convertView.findViewById(R.id.mail_title);
                holder.checkBox = (DratetoCheckBox) convertView.findViewById(R.id.checkbox01);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image01);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String date = detail.date.substring(0, 4) + "/" + detail.date.substring(4, 6)
                    + "/" + detail.date.substring(6, 8);
            String time = detail.date.substring(8, 10) + ":"
                    + detail.date.substring(10, 12) + ":"
                    + detail.date.substring(12, 14);
            holder.dateView.setText(date + "  " + time);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            // The type label appears only for code "01", where it shows the category name of the
            // row's act.
            if (!itemIndex.equals("01")) {
                holder.typeView.setVisibility(View.GONE);
            } else {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(getCATName(detail.act));
                holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            }

            // Unread titles are white and read ones dark gray.
            if (!detail.read) {
                holder.titleView.setTextColor(Color.WHITE);
            } else {
                holder.titleView.setTextColor(Color.DKGRAY);
            }

            holder.titleView.setText(detail.title);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));

            // In edit mode the checkbox shows the row's selected flag, and a tap on it toggles
            // that flag.
            if (isEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.checkBox.setChecked(detail.selected);
                holder.checkBox.setOnClickListener(new OnDeleteClickListener(detail));

            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
            }

            // In edit mode a row tap flips the checkbox and the selected flag together, so the two
            // stay in step. Otherwise it opens the detail screen using the adapter position
            // directly, with no header offset.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isEditMode) {
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        new OnDeleteClickListener(detail).onClick(v);
                    } else {
                        Bundle parameter = new Bundle();
                        MessageDetailInfo detail = (MessageDetailInfo) getItem(position);
                        parameter.putString("Act", detail.act);
                        parameter.putString("Sn", detail.sn);
                        PersonalMessageListV3.this.openFunction("PersonalMessageDetail", parameter);
                    }
                }
            });
            convertView.setBackgroundResource(android.R.drawable.list_selector_background);

            return convertView;
        }

        private class ViewHolder {
            TextView dateView;
            TextView titleView;
            TextView typeView;
            DratetoCheckBox checkBox;
            ImageView imageView;
        }

        /**
         * Clears every selected flag without redrawing; callers call notifyDataSetChanged or
         * setItem afterwards.
         */
        public void removeAllDeleteState() {
            if (mMessageDetail != null && !mMessageDetail.isEmpty()) {
                for (Iterator<MessageDetailInfo> iterator = mMessageDetail.iterator(); iterator.hasNext(); ) {
                    MessageDetailInfo detailInfo = iterator.next();
                    if (detailInfo.selected) {
                        detailInfo.selected = false;
                    }
                }
            }
        }

        /**
         * Replaces all rows. Null leaves the list empty, which changeTab uses to blank a tab until
         * its reply arrives.
         */
        public void setItem(Vector<String[]> source) {
            mMessageDetail.clear();
            if (source != null) {
                mMessageDetail.addAll(parserSource(source));
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Toggles the selected flag of the one row it was built for. getView creates a fresh instance
     * each time, so a recycled view acts on the row it currently shows.
     */
    private class OnDeleteClickListener implements View.OnClickListener {

        MessageDetailInfo detail;

        public OnDeleteClickListener(MessageDetailInfo detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            detail.selected = !detail.selected;
        }
    }

    /**
     * One parsed row: identifiers, raw date text, title, read state, and the edit-mode selection
     * flag.
     */
    private class MessageDetailInfo {
        String sn, act, date, title;
        boolean read, selected;
    }

    /**
     * Linear search from code to name. An unknown code gives "". The parameter hides the field, so
     * the array is reached through this.
     */
    private String getCATName(String cat_code) {
        String s = "";
        for (int i = 0; i < this.cat_code.length; i++) {
            if (cat_code.equals(this.cat_code[i])) {
                s = this.cat_name[i];
                break;
            }
        }
        return s;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsEditMode", isEditMode);
    }

}
