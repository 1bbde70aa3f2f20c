/*
 * Shows the user's custom stock-selection strategy groups as a one-column card list, each card
 * with the number of stocks matching that group. When the view is created, loadCustomGroup parses
 * the saved group string into groupList and a semicolon-joined ID string. sendTelegram turns that
 * ID string into int arrays and sends a request; its callback builds SmartFace items and hands
 * them to the handler, which gives them to the adapter on the main thread. refreshData installs a
 * custom action bar with back, add and edit buttons. The list, the edit button and the card clicks
 * all share the datas field.
 */
package com.drateto.function.mtksmart;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.network.Command;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartSettingObj;
import com.drateto.variable.object.WSStrategyGroup;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class SmartCustomFragment extends BaseFragment {
    private static String TAG = SmartCustomFragment.class.getSimpleName();
    private static boolean DEBUG = false;

    private int horzontalBarHeight;
    private int statusHeight;
    private int cloumnWidth;
    /**
     * Holds each group's comma-separated ID list followed by ";", for example "1,2;3;".
     * loadCustomGroup builds it and sendTelegram reads it. It stays null until a non-empty group
     * string is loaded.
     */
    private StringBuilder sendIDString;
    /**
     * Number of saved groups. Zero shows the empty layout and stops sendTelegram from sending a
     * request, and the add button refuses to add more once this reaches 10.
     */
    private int groupCount = 0;
    private int itemCount = 4;
    /**
     * Card height in pixels, which is screen height * 118 / 568; the adapter and the title and
     * count text sizing both use it.
     */
    private int itemHeight;
    private int margin;
    private int listViewHeight;
    private TextView empty_custom_txtone;
    private RecyclerView recyclerView;
    private int text_size_count;
    private int text_size_total;
    private int text_size_content;
    private RelativeLayout empty_layout;
    private final int defaultFrameColor = 0xFF2C3235;
    private final int titleTxtColor = 0xFFEDEEEE;
    private final int conditionCountColor = 0xFFFFB600;
    private View layout_2;
    private RecycleAdapter recycleAdapter;
    /**
     * Each entry is one saved group split on ":", with the title at index 0 and its IDs at index
     * 1. Index i lines up with groupIds index i in the telegram callback.
     */
    private ArrayList<String[]> groupList;
    /**
     * The list that is shown, shared by the handler, the edit button and card clicks. The handler
     * replaces it with each new result rather than filling it.
     */
    private ArrayList<SmartFace> datas;
    private ImageView actionAdd;
    private DratetoActionBarButton back;
    private DratetoTextView actionTitle;
    private View actionBar;
    private DratetoActionBarButton actionEdit;
    private final int HANDLER_DATA_CHANGE = 0;
    /**
     * Matched against the result code in onActivityResult; it is not compared with the request
     * code.
     */
    private final int QUERY_CODE = 100;

    /**
     * A Handler built with only a callback uses the looper of the constructing thread, which here
     * is the fragment's UI thread, so adapter updates happen there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DATA_CHANGE:
                    // A message with a null obj keeps the current list and only re-notifies the
                    // adapter.
                    if (msg.obj != null) {
                        datas = (ArrayList<SmartFace>) msg.obj;
                    }
                    if (recycleAdapter != null) {
                        recycleAdapter.setStockData(datas);
                        recycleAdapter.notifyDataSetChanged();
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Stored format is groups separated by "@", each "title:ids" with comma-separated ids. For
     * example "A:1,2@B:3@" gives groupCount 2, sendIDString "1,2;3;" and groupList
     * [["A","1,2"],["B","3"]]. When the key is absent, only groupCount is reset; groupList and
     * sendIDString keep their earlier values.
     */
    private void loadCustomGroup() {
        SharePreferenceManager preference = new SharePreferenceManager(ownerActivity);
        preference.loadPreference();
        if (preference.contains(SmartInfo.KEY_OF_GROUP_SELFCHOOSE)) {
            String groupDataString = preference.getString(SmartInfo.KEY_OF_GROUP_SELFCHOOSE, "");
            if (groupDataString.endsWith("@")) {
                groupDataString = groupDataString.substring(0, groupDataString.length() - 1);
            }

            if (DEBUG) {
                Log.d(TAG, "$$$$   " + groupDataString);
            }
            if (groupDataString == null) {
                groupCount = 0;
            } else if (groupDataString.equals("")) {
                groupCount = 0;
            } else {
                // An empty group between two "@" separators still counts toward groupCount, and it
                // would have no ":" part to read.
                String[] groups = groupDataString.split("@");
                groupCount = groups.length;
                sendIDString = new StringBuilder();
                if (groupList != null) {
                    groupList.clear();
                }

                groupList = new ArrayList<String[]>();
                for (int i = 0; i < groups.length; i++) {
                    // Each group needs a ":" with the IDs after it, because tmpValues[1] is read
                    // unchecked and would throw ArrayIndexOutOfBoundsException otherwise.
                    String[] tmpValues = groups[i].split(":");
                    sendIDString.append(tmpValues[1]).append(";");
                    groupList.add(tmpValues);
                }
                if (DEBUG) {
                    Log.d(TAG, " groupDataString = " + groupDataString.toString());
                    Log.d(TAG, " groupCount = " + groupCount);
                    Log.d(TAG, " sendIDString = " + sendIDString.toString());
                }
            }
            // Records the parsed count under a separate key, next to the group string it was
            // derived from.
            preference.putInt(SmartInfo.KEY_OF_SELFGROUP_COUNT, groupCount);
        } else {
            groupCount = 0;
        }
    }

    /**
     * Requests the match counts for every saved group. With no groups it only empties or creates
     * datas and returns without sending, so no handler message is posted.
     */
    private void sendTelegram() {

        if (groupCount <= 0 || sendIDString == null) {
            if (datas != null) {
                datas.clear();
            } else {
                datas = new ArrayList<SmartFace>();
            }
            return;
        }

        // String.split drops the trailing empty piece, so "1,2;3;" yields ["1,2","3"], one entry
        // per group in groupList order.
        String[] allGroupsStringArray = sendIDString.toString().split(";");
        final ArrayList<int[]> groupIds = new ArrayList<>();
        for (String nombreGrupo : allGroupsStringArray) {
            String[] idArray = nombreGrupo.split(",");
            int[] ids = new int[idArray.length];
            for (int i = 0; i < idArray.length; i++) {
                // An empty piece such as the middle of "1,,2" is skipped and leaves 0 in that
                // slot, giving [1,0,2].
                if (idArray[i].length() > 0) {
                    ids[i] = Integer.parseInt(idArray[i]);
                }
            }
            groupIds.add(ids);
        }
        Command.RD2_REQ rd = RD2Telegram.getGroupSelectedStrategy(groupIds);

        PublishTelegram.getInstance().publishSmartTelegram(rd, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                // This callback runs on the thread the network layer uses, so a new list is
                // built here and handed to the main thread through the handler, which refreshes
                // the adapter.
                WSStrategyGroup ws = RD2Parser.parseGroupSelectedStrategy(telegramData.content);

                final ArrayList<SmartFace> newDatas = new ArrayList<SmartFace>();

                // A null groupMatchNums leaves newDatas empty, which clears the shown list.
                // Otherwise it needs at least one count per group, indexed the same as groupIds.
                if (ws.groupMatchNums != null)
                    for (int i = 0; i < groupIds.size(); i++) {
                        SmartFace face = new SmartFace();
                        String[] tmpValues = groupList.get(i);
                        // gid is simply the group's position, which matches the adapter position
                        // used by card clicks.
                        face.gid = i;
                        face.grouptitle = tmpValues[0];
                        face.uniqueId = tmpValues[1];
                        face.conformCount = Integer.toString(ws.groupMatchNums[i]);
                        newDatas.add(face);
                    }

                handler.obtainMessage(HANDLER_DATA_CHANGE, newDatas).sendToTarget();
            }

            @Override
            public void callbackTimeout() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code equal to QUERY_CODE re-sends the request. Groups are not re-read from
        // preferences here, so the request uses the IDs parsed at view creation.
        switch (resultCode) {
            case QUERY_CODE:
                sendTelegram();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        horzontalBarHeight = UICalculator.getDimensionPixelSize(ownerActivity, 48);
        statusHeight = UICalculator.getStatusBarHeight(ownerActivity);
        // The space left for the list: screen height minus action bar, toolbar, status bar and the
        // 48-unit bar.
        listViewHeight = (int) UICalculator.getHeight(ownerActivity) - ownerActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                - ownerActivity.getResources().getDimensionPixelSize(R.dimen.toolbar_height) - statusHeight - horzontalBarHeight;
        margin = (int) UICalculator.getRatioWidth(ownerActivity, 6);
        itemHeight = (int) UICalculator.getHeight(ownerActivity) * 118 / 568;
        cloumnWidth = (int) UICalculator.getWidth(ownerActivity);

        text_size_count = (int) UICalculator.getRatioWidth(ownerActivity, 24);
        text_size_total = (int) UICalculator.getRatioWidth(ownerActivity, 16);
        text_size_content = (int) UICalculator.getRatioWidth(ownerActivity, 12);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        loadCustomGroup();

        layout_2 = LayoutInflater.from(ownerActivity).inflate(R.layout.smartcustom_frame_layout, container, false);

        empty_layout = (RelativeLayout) layout_2.findViewById(R.id.empty_layout);
        empty_custom_txtone = (TextView) layout_2.findViewById(R.id.empty_custom_txtone);
        UICalculator.setAutoText(empty_custom_txtone,
                messageProps.getProperty("SMART_EMPTY_CUSTOM_ONE", "點選右上角的「+」") + "\n" + messageProps.getProperty("SMART_EMPTY_CUSTOM_TWO", "為自己量身訂做一組選股策略吧!"),
                (int) UICalculator.getWidth(ownerActivity),
                (int) UICalculator.getRatioWidth(ownerActivity, 18),
                0xFF818A8D);
        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) empty_custom_txtone.getLayoutParams();
        // Places the empty-state text 41/568 of the screen height below its top.
        layoutParams.topMargin = (int) UICalculator.getHeight(ownerActivity) * 41 / 568;
        empty_custom_txtone.setLayoutParams(layoutParams);

        recyclerView = (RecyclerView) layout_2.findViewById(R.id.smart_custom_fram_layout);
        recyclerView.setBackgroundColor(0xFF101417);
        // A grid with a span count of 1 is a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ownerActivity, 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 設定adapter
        recycleAdapter = new RecycleAdapter(ownerActivity);
        // Stable IDs rely on getItemId, which returns the position.
        recycleAdapter.setHasStableIds(true);
        // 設定項目間距
        recyclerView.addItemDecoration(new DefaultItemDecoration());
        // 指定動畫
        recyclerView.setItemAnimator(null); // 關閉動畫
        recyclerView.setAdapter(recycleAdapter);


        // At this point datas may still be null, so a visible list starts with only the adapter's
        // single row until the handler delivers data.
        if (groupCount == 0) {
            empty_layout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        return layout_2;
    }

    @Override
    public void refreshData() {
        super.refreshData();

        actionBar = LayoutInflater.from(ownerActivity).inflate(R.layout.smart_choose_actionbar_layout, null);

        back = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
        back.setText(messageProps.getProperty("BACK", ""));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing on the back stack, there is no previous fragment to pop, so it
                // opens "Menu" with Back set to false instead.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    final Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    openFunction("Menu", bundle);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });


        actionTitle = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
        actionTitle.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
        actionTitle.setGravity(Gravity.CENTER);
        actionTitle.setText(configProps.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        actionAdd = (ImageView) actionBar.findViewById(R.id.actionbar_smart_addnewcondition_home);
        actionAdd.setBackgroundResource(R.drawable.b_btn_splus_mid_n);
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) actionAdd.getLayoutParams();
        layoutParams.height = (int) UICalculator.getRatioWidth(ownerActivity, 20);
        layoutParams.width = (int) UICalculator.getRatioWidth(ownerActivity, 20);
        actionAdd.setLayoutParams(layoutParams);
        actionAdd.setVisibility(View.VISIBLE);
        DratetoActionBarButton tmpActionBarItem = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_addnewcondition);
        tmpActionBarItem.setVisibility(View.GONE);

        actionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 10 or more groups it only shows a limit dialog and does not open the add
                // screen.
                if (groupCount >= 10) {
                    DialogUtility.showSimpleAlertDialog(ownerActivity,
                            CommonUtility.getMessageProperties(ownerActivity).getProperty("SMART_LIMIT_OF_GROUP_COUNT",
                                    "自訂已達上限組數10組"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return ;
                }

                final Bundle bundle = new Bundle();
                bundle.putBoolean(SmartAddNewGroup.ACTION_Is_Add, true);
                openFunction("SmartChooseAdd", bundle);
            }
        });

        actionEdit = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_smart_edit);
        actionEdit.setBackgroundResource(R.drawable.btn_edit);
        actionEdit.setVisibility(View.VISIBLE);
        actionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder logname = new StringBuilder();
                if (datas != null) {
                    for (int i = 0; i < datas.size(); i++) {
                        logname.append(datas.get(i).grouptitle);
                        logname.append(",");

                    }
                }

                Bundle bundle = new Bundle();
                // Passes the shared datas list (possibly null) to the edit screen.
                bundle.putParcelableArrayList("EditAllData", datas);
                openFunction("SmartChooseEdit", bundle);
            }
        });

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);
    }

    /**
     * Always reports one more row than it has items. When data is non-empty, the extra last row is
     * a hint row. When data is null or empty, the single row is a normal row that binds no item
     * and only sets the two fixed count labels.
     */
    private class RecycleAdapter extends RecyclerView.Adapter<ViewHolder> {

        public static final int TYPE_HINT = 0x003;
        /**
         * 默认类型
         **/
        public static final int TYPE_NORMAL = 0x002;
        private Context context;
        private ArrayList<SmartFace> data = null;

        public RecycleAdapter(Context con) {
            this.context = con;
        }

        @Override
        public int getItemCount() {
            if ((data != null)) {
                return data.size() + 1;
            } else {
                return 1;
            }
        }


        @Override
        public int getItemViewType(int position) {
            // For example, with 3 items, positions 0–2 are cards and position 3 is the hint.
            if (data != null && data.size() > 0 && position == data.size()) {
                return TYPE_HINT;
            } else {
                return TYPE_NORMAL;
            }
        }

        /**
         * Keeps the given list reference; both branches amount to a plain assignment.
         */
        public void setStockData(ArrayList<SmartFace> data) {
            if (data != null) {
                this.data = data;
            } else {
                this.data = null;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            if (getItemViewType(position) == TYPE_NORMAL) {


                // Bounds and null checks let the item-less normal row in the empty case skip the
                // card content.
                if (data != null && position < data.size() && data.get(position) != null) {
                    holder.hint_root.setVisibility(View.GONE);
                    UICalculator.setHeightAutoText(
                            holder.ChooseTitle,
                            data.get(position).grouptitle,
                            itemHeight * 4 / 10,
                            text_size_total,
                            titleTxtColor);
                    holder.ChooseContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_content);

                    StringBuilder stringBuilder = new StringBuilder();
                    // uniqueId holds comma-separated strategy IDs. Each ID is looked up in
                    // SmartInfo.strategyTable; unknown IDs are skipped and the known names are
                    // joined with "、".
                    String[] conditions = data.get(position).uniqueId.split(",");
                    for (int i = 0; i < conditions.length; i++) {
                        SmartSettingObj smartSettingObj = SmartInfo.strategyTable.get(conditions[i]);

                        if (smartSettingObj != null) {
                            stringBuilder.append(smartSettingObj.childName);
                            stringBuilder.append("、");
                        }
                    }

                    String conditionName = stringBuilder.toString();
                    // Drops the trailing separator, so two known IDs give "nameA、nameB" rather
                    // than a string ending in "、".
                    if (stringBuilder.toString().endsWith("、")) {
                        conditionName = conditionName.substring(0, conditionName.length() - 1);
                    }
                    holder.ChooseContent.setMaxLines(3);
                    holder.ChooseContent.setText(conditionName);

                    // The count text takes two fifths of the card height, and the two labels below
                    // take one fifth each.
                    UICalculator.setHeightAutoText(
                            holder.stocksCount,
                            data.get(position).conformCount,
                            itemHeight * 2 / 5,
                            text_size_count,
                            conditionCountColor);
                }
                UICalculator.setHeightAutoText(
                        holder.totalText,
                        "共",
                        itemHeight / 5,
                        text_size_total,
                        0xFFEDEEEE
                );
                UICalculator.setHeightAutoText(
                        holder.stocksText,
                        "檔",
                        itemHeight / 5,
                        text_size_total,
                        0xFFEDEEEE
                );
            } else {
                // Holders are pooled per view type, so a holder set up here as a hint row is only
                // rebound as a hint row. The row is shrunk to a 28-unit height and shows only the
                // hint.
                holder.content_root.setVisibility(View.GONE);
                holder.title_root.setVisibility(View.GONE);
                holder.root.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
                layoutParams.height = (int) UICalculator.getRatioWidth(ownerActivity, 28);
                holder.root.setBackgroundColor(defaultFrameColor);
                holder.root.setPadding(0, 0, 0, 0);
                holder.hint_root.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(ownerActivity);
            View view = mInflater.inflate(R.layout.choose_gird_adapterholder_view, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) layoutParams;

            // Every row starts at the card height; the hint row's height is reduced later, at bind
            // time.
            lp.height = itemHeight;
            ViewHolder viewHolder = new ViewHolder(context, view);
            view.setBackgroundColor(defaultFrameColor);
            return viewHolder;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private class DefaultItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * The first row gets a full margin on top and sides and half at the bottom. Middle rows
         * get half above and below, so the gap between two cards adds up to one full margin. The
         * last row, the hint, has no side margins. When there is only one row, it takes the
         * first-row branch.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int totalCount = parent.getAdapter().getItemCount();
            int curLocation = parent.getChildAdapterPosition(view);
            // 第一項和最後一項需要單獨處理
            if (curLocation == 0) {
                outRect.set(margin, margin, margin, margin / 2);
            } else if (curLocation == totalCount - 1) {
                outRect.set(0, margin / 2, 0, 0);
            } else {
                outRect.set(margin, margin / 2, margin, margin / 2);
            }


        }
    }

    /**
     * Sizes the count column to 15% and each label to 10% of the screen width; a 1080 px screen
     * gives 162 and 108. It also sets colours and fills the hint texts once per holder.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View root;
        private TextView ChooseTitle;
        private TextView ChooseContent;
        private View divideLine;
        private TextView stocksCount;
        private TextView totalText;
        private TextView stocksText;
        private RelativeLayout title_root;
        private LinearLayout content_root;
        private LinearLayout hint_root;
        private DratetoTextView version_code;
        private DratetoTextView hint_message;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.root = itemView;
            root.setOnClickListener(this);
            ChooseTitle = (TextView) itemView.findViewById(R.id.self_choose_each_title);
            ChooseContent = (TextView) itemView.findViewById(R.id.self_choose_content);
            divideLine = itemView.findViewById(R.id.divide_line);
            stocksCount = (TextView) itemView.findViewById(R.id.choose_self_stocks_count);
            totalText = (TextView) itemView.findViewById(R.id.count_total_txt);
            stocksText = (TextView) itemView.findViewById(R.id.count_stocks_txt);
            RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) stocksCount.getLayoutParams();
            cParams.width = cloumnWidth * 15 / 100;
            stocksCount.setLayoutParams(cParams);

            RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) totalText.getLayoutParams();
            tParams.width = cloumnWidth / 10;
            totalText.setLayoutParams(tParams);
            RelativeLayout.LayoutParams twParams = (RelativeLayout.LayoutParams) stocksText.getLayoutParams();
            twParams.width = cloumnWidth / 10;
            stocksText.setLayoutParams(twParams);

            title_root = (RelativeLayout) itemView.findViewById(R.id.title_root);
            content_root = (LinearLayout) itemView.findViewById(R.id.content_root);

            root.setBackgroundColor(defaultFrameColor);
            ChooseTitle.setTextColor(titleTxtColor);
            ChooseContent.setTextColor(0xFFA3AEB2);
            divideLine.setBackgroundColor(0xFF52585B);
            stocksCount.setTextColor(conditionCountColor);
            totalText.setTextColor(titleTxtColor);
            stocksText.setTextColor(titleTxtColor);

            //refine version hint
            hint_root = (LinearLayout) itemView.findViewById(R.id.hint_root);
            version_code = (DratetoTextView) itemView.findViewById(R.id.version_code);
            version_code.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
            version_code.setText(getMessageProperties(ownerActivity).getProperty("SMART_CHOOSE_HINT"));

            version_code.setGravity(Gravity.CENTER);
            version_code.setTextColor(0xFF7F878B);
            hint_message = (DratetoTextView) itemView.findViewById(R.id.hint_message);
            hint_message.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
            hint_message.setText(getMessageProperties(ownerActivity).getProperty("SMART_CHOOSE_HINT_1"));

            hint_message.setGravity(Gravity.CENTER);
            hint_message.setTextColor(0xFF7F878B);
        }

        @Override
        public void onClick(View v) {
            if (datas == null || getLayoutPosition() >= datas.size()) return;

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("SmartEditConditionList", datas);
            bundle.putInt("SmartEditPosition", getLayoutPosition());
            bundle.putBoolean("SMART_SAVED_GROUP_BOL", true);
            bundle.putBoolean("SMART_IS_SHOW_TOOLBAR", true);
            openFunction("SmartGroupChangeFram", bundle);
        }
    }
}
