/*
 * Shows trading strategies in a two-column grid. Each cell shows the strategy's title, a type icon
 * and how many stocks match it. Data arrives in two ways: as a parcelable list in the bundle
 * passed to onActivityResult, or from a smart telegram sent when resultCode is QUERY_CODE. Every
 * adapter refresh and every report to the parent fragment goes through one Handler, so list
 * changes happen on the handler's looper thread. When isAddChooseStock is set, tapping a cell
 * toggles its isCheck flag and posts the checked ids back through the parent fragment's
 * onActivityResult; otherwise tapping opens SmartGroupChangeFram. The span lookup and
 * DefaultItemDecoration both assume the adapter's order: data cells first, then one hint row, then
 * two footer cells in add mode.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.RD2Parser;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.RD2Telegram;
import com.drateto.variable.object.SmartFace;
import com.drateto.variable.object.SmartSettingObj;
import com.drateto.variable.object.WSGetItemData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * 策略首頁
 *
 * */
public class SmartFeaturedFragment extends BaseFragment {

    private static String TAG = SmartFeaturedFragment.class.getSimpleName();

    /**
     * Only gates the log line in ViewHolder.onClick.
     */
    private static boolean DEBUG = false;

    /**
     * Pixel spacing between grid cells and around the grid edges, used by DefaultItemDecoration
     * and by the itemWidth formula.
     */
    private int margin;
    private int itemHeight;
    private int itemWidth;
    /**
     * Screen height left after the action bar, toolbar, status bar and horizontal bar are
     * subtracted; only itemHeight is derived from it.
     */
    private int listViewHeight;
    private int statusHeight;
    /**
     * Height given to every inflated cell in onCreateViewHolder; half of it is the height budget
     * for each auto-sized text line.
     */
    private int contentHeight;
    private int horzontalBarHeight;
    private int text_size_top;
    private int text_size_big;


    private View layout_2;
    private RecyclerView recyclerView;
    private RecycleAdapter recycleAdapter;
    private GridLayoutManager layoutManager;

    /**
     * The list currently shown. It is replaced wholesale by onActivityResult or by a telegram
     * update, and it is the same list object handed to the adapter, so isCheck changes made in
     * onClick show up here too.
     */
    private ArrayList<SmartFace> datas;

    // 點選收藏進來的參數
    private boolean isAddChooseStock = false;
    /**
     * Rows assumed for the itemHeight split; it does not limit how many cells the adapter shows.
     */
    private int itemCount = 6;

    private final int defaultFrameColor = 0xff111416;
    private final int textDefaultColor = 0xffA3AEB2;
    private final int textHaveChooseColor = 0xff0C7FBC;

    /**
     * Message codes for handleCallback. REFRESH and RESUME send the same payload but differ in the
     * resultCode given to the parent fragment (0 versus 1).
     */
    private final int HANDLER_DATA_CHANGE = 0;
    private final int HANDLER_REFRESH_CHOOSE_COUNT = 1;
    private final int HANDLER_RESUME_TAB_COUNT = 2;
    private final int HANDLER_DATA_TELEGRAM_UPDATE = 3;

    /**
     * resultCode in onActivityResult that triggers sendTelegram to reload match counts.
     */
    private final int QUERY_CODE = 100;

    private View actionBar;
    private DratetoActionBarButton back;
    private DratetoTextView actionTitle;
    private DratetoActionBarButton actionAdd, actionEdit;

    private String[] isCheckID;

    /**
     * uniqueId of the one strategy that cannot be toggled in add mode. It defaults to empty, so no
     * real id matches until onActivityResult supplies one.
     */
    private String matchCanNotClick = "";

    /**
     * Number of conditions already chosen, as reported through onActivityResult. A value above
     * zero switches cells to the "餘 n 檔符合" style, and at 10 or more onClick refuses new checks.
     * Taps here do not change it.
     */
    private int alreadyChooseCount = 0;

    /**
     * Looks up the strategy table by the key it is given; onBindViewHolder passes the item's
     * uniqueId. The colour comes from the entry's HorL. A null key, a missing table or a missing
     * entry all fall back to textDefaultColor.
     */
    private int getTitleColor(String type) {
        if (type != null) {
            Hashtable<String, SmartSettingObj> strategys = SmartInfo.strategyTable;
            if (strategys != null) {
                SmartSettingObj obj = strategys.get(type);
                if (obj != null) {
                    return SmartInfo.getStrategyTxtColor(obj.HorL);
                }
            }
        }
        return textDefaultColor;
    }

    /**
     * Requests item data, flattens every StrategyMatch of every sub item into SmartFace rows and
     * hands the result to the handler. It runs off the UI path, so the list is never touched here.
     * On timeout nothing is posted, and the shown list stays as it was.
     */
    private void sendTelegram() {
        PublishTelegram.getInstance().publishSmartTelegram(RD2Telegram.getItemData(101), new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                // subList is read straight from the parsed content; the null check below covers a
                // reply with no sub items.
                ArrayList<WSGetItemData.SubItem> subList = RD2Parser.parseItemData(telegramData.content).subList;

                // A fresh list each time; the check marks of the old list are merged in later, in
                // the HANDLER_DATA_TELEGRAM_UPDATE case.
                ArrayList<SmartFace> tempList = new ArrayList<>();
                if (subList != null) {
                    for (WSGetItemData.SubItem subItem : subList) {
                        if (subItem.straList != null) {
                            // Update data
                            for (WSGetItemData.StrategyMatch strategy : subItem.straList) {

                                SmartFace data = new SmartFace();
                                // Ids are kept as strings because strategyTable, matchCanNotClick
                                // and the checked-id report all key on the string form.
                                data.uniqueId = Integer.toString(strategy.uniqueId);
                                Hashtable<String, SmartSettingObj> strategys = SmartInfo.strategyTable;
                                // A strategy missing from the local table still gets a row, with
                                // the title "--" and type "0". Type "0" matches no icon in
                                // setTypeIcon, so the row has no icon.
                                SmartSettingObj obj = strategys != null ? strategys.get(data.uniqueId) : null;

                                if (obj != null) {
                                    data.grouptitle = obj.childName;
                                    data.type = obj.type;
                                } else {
                                    data.grouptitle = "--";
                                    data.type = "0";
                                }

                                data.conformCount = Integer.toString(strategy.matchCount);
                                tempList.add(data);

                                // The list is passed through SmartInfo.sortTheStrategy after every
                                // single addition, and the list handed to the handler is whatever
                                // the last of these calls returned.
                                tempList = SmartInfo.sortTheStrategy(tempList);
                            }
                        }
                    }
                }

                // Posted rather than applied directly so that datas and the adapter are only
                // changed on the handler's thread. An empty list is still posted when the reply
                // held no strategies.
                Message msg = new Message();
                msg.obj = tempList;
                msg.what = HANDLER_DATA_TELEGRAM_UPDATE;
                handler.sendMessage(msg);

                // Closes the progress dialog opened when a cell was tapped; this happens even if
                // the reply held no rows.
                ownerFunction.dismissProgressDialog();
            }

            @Override
            public void callbackTimeout() {

            }
        });
    }


    /**
     * Handles every message posted by this fragment. Returning true marks the message as consumed;
     * unknown codes return false.
     */
    private Handler.Callback handleCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            int type = msg.what;
            Intent intent = null;
            Bundle bundle = null;
            switch (type) {
                case HANDLER_DATA_CHANGE:
                    if (datas != null) {
                        recycleAdapter.setStockData(datas);
                        recycleAdapter.notifyDataSetChanged();
                    }
                    break;
                // Rebuilds the checked-id summary after a tap. For example, if ids "7" and "12"
                // are checked, the bundle holds "7,12," (note the trailing comma) and a count of
                // 2. Nothing is sent while datas is null.
                case HANDLER_REFRESH_CHOOSE_COUNT:
                    intent = new Intent();
                    bundle = new Bundle();
                    StringBuilder sb = new StringBuilder();
                    if (datas != null) {
                        int count = 0;
                        for (SmartFace data : datas) {
                            if (data.isCheck == 1) {
                                count++;
                                sb.append(data.uniqueId).append(",");
                            }
                        }
                        bundle.putString("isCheckID", sb.toString());
                        bundle.putInt("isCheckCount", count);
                        intent.putExtra("featureCount", bundle);
                        // The summary is delivered by calling the parent fragment's
                        // onActivityResult directly, with requestCode 0 and resultCode 0.
                        getParentFragment().onActivityResult(0, 0, intent);
                    }
                    break;
                // Same summary as above, sent each time the fragment resumes, with resultCode 1 so
                // the parent can tell a resume from a tap.
                case HANDLER_RESUME_TAB_COUNT:
                    intent = new Intent();
                    bundle = new Bundle();
                    StringBuilder sb2 = new StringBuilder();
                    if (datas != null) {
                        int count = 0;
                        for (SmartFace data : datas) {
                            if (data.isCheck == 1) {
                                count++;
                                sb2.append(data.uniqueId).append(",");
                            }
                        }
                        bundle.putString("isCheckID", sb2.toString());
                        bundle.putInt("isCheckCount", count);
                        intent.putExtra("featureCount", bundle);
                        getParentFragment().onActivityResult(0, 1, intent);
                    }
                    break;

                // Replaces datas with the list built in sendTelegram, keeping the check marks of
                // strategies still present. A null obj is ignored, but an empty list is applied.
                case HANDLER_DATA_TELEGRAM_UPDATE:
                    if (msg.obj != null) {
                        ArrayList<SmartFace> fresh = (ArrayList<SmartFace>) msg.obj;
                        if (datas != null) {
                            for (SmartFace item : fresh) {
                                for (SmartFace old : datas) {
                                    if (old.isCheck == 1 && old.uniqueId != null && old.uniqueId.equals(item.uniqueId)) {
                                        item.isCheck = 1;
                                    }
                                }
                            }
                        }
                        datas = fresh;
                        recycleAdapter.setStockData(datas);
                        recycleAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Built with only a callback, so it binds to the looper of the thread that constructs the
     * fragment. Every message above is handled on that thread.
     */
    private Handler handler = new Handler(handleCallback);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Derived from 48 through UICalculator; it is one of the heights subtracted below.
        horzontalBarHeight = UICalculator.getDimensionPixelSize(ownerActivity, 48);
        statusHeight = UICalculator.getStatusBarHeight(ownerActivity);

        // Example: with a screen 1920 px high, action bar 144, toolbar 168, status 72 and bar 126,
        // the result is 1920 − 144 − 168 − 72 − 126 = 1410.
        listViewHeight = (int) UICalculator.getHeight(ownerActivity)
                - ownerActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                - ownerActivity.getResources().getDimensionPixelSize(R.dimen.toolbar_height) - statusHeight - horzontalBarHeight;
        margin = (int) UICalculator.getRatioWidth(ownerActivity, 4);
        // Continuing that example with a margin of 16: (1410 − 7 × 16) / 6 = 1298 / 6 = 216 px in
        // integer division.
        itemHeight = (listViewHeight - (itemCount + 1) * margin) / 6;

        // The cast applies to the height before the integer maths. With a height of 1920: 1920 ×
        // 76 = 145920, and 145920 / 568 = 256 px.
        contentHeight = (int) UICalculator.getHeight(ownerActivity) * 76 / 568;
        text_size_top = (int) UICalculator.getRatioWidth(ownerActivity, 14);
        text_size_big = (int) UICalculator.getRatioWidth(ownerActivity, 16);
        // Matches the decoration: three margins (left edge, between the columns, right edge) are
        // split between two cells. With a width of 1080 and a margin of 16: 540 − 48 / 2 = 516.
        itemWidth = (int) UICalculator.getWidth(ownerActivity) / 2 - margin * 3 / 2;

        // On a fresh start the mode comes from configArgs and defaults to false. After recreation
        // it comes from the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle bundle = this.configArgs;
            if (bundle != null) {
                isAddChooseStock = bundle.getBoolean("isAddChooseStock", false);
            }
        } else {
            isAddChooseStock = savedInstanceState.getBoolean("isAddChooseStock");
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-null Intent must carry the "CheckIDBundle" extra; its list, locked id and chosen
        // count replace the current values together.
        if (data != null) {
            Bundle checkIdBundle = data.getBundleExtra("CheckIDBundle");
            // Replaces the list wholesale, including its isCheck flags. The sorted result is what
            // later merges and taps work on.
            datas = checkIdBundle.getParcelableArrayList("ChangeData");
            datas = SmartInfo.sortTheStrategy(datas);

            matchCanNotClick = checkIdBundle.getString("matchCanNotClick", "");

            alreadyChooseCount = checkIdBundle.getInt("alreadyChooseCount", 0);

            // The adapter is refreshed through the handler, not in place, matching how the
            // telegram path updates it.
            handler.sendEmptyMessage(HANDLER_DATA_CHANGE);
        } else {
            // Without a result Intent the count is cleared, so cells drop the "餘" prefix on their
            // next bind.
            alreadyChooseCount = 0;
        }

        // Runs after the bundle above is applied, so the telegram merge keeps the check marks that
        // just arrived.
        if (resultCode == QUERY_CODE) { // 更新資料
            sendTelegram();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // messageProps and configProps must be loaded here, before refreshData reads them for the
        // action bar texts.
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);

        // The adapter starts with no data. Until the first update it reports 0 cells in add mode,
        // or a single hint cell otherwise.
        layout_2 = LayoutInflater.from(ownerActivity).inflate(R.layout.smartcustom_frame_layout, container, false);
        layout_2.setBackgroundColor(defaultFrameColor);

        recyclerView = layout_2.findViewById(R.id.smart_custom_fram_layout);
        recyclerView.setBackgroundColor(defaultFrameColor);

        recycleAdapter = new RecycleAdapter(ownerActivity);

        layoutManager = new GridLayoutManager(ownerActivity, 2);

        // The hint row spans both columns; normal and footer cells take one column each. This
        // keeps the hint on its own full-width line under the last data row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return recycleAdapter.getItemViewType(position) == RecycleAdapter.TYPE_HINT ?
                        layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);//設置 RecyclerView 布局
        recyclerView.addItemDecoration(new DefaultItemDecoration());
        // Without an item animator, notifyItemChanged from onClick rebinds the cell in place, with
        // no change animation.
        recyclerView.setItemAnimator(null);//關閉Item增加、移除動畫
        recyclerView.setAdapter(recycleAdapter);

        return layout_2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run directly, so the parent gets the current checked summary after
        // onResume returns.
        handler.sendEmptyMessage(HANDLER_RESUME_TAB_COUNT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode flag is saved; the list itself is rebuilt from later results or telegrams.
        outState.putBoolean("isAddChooseStock", isAddChooseStock);
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Resets the chosen count. Cells return to the plain "n 檔符合" style, and the limit of 10 in
        // onClick starts again from zero.
        alreadyChooseCount = 0;
        actionBar = LayoutInflater.from(ownerActivity).inflate(R.layout.smart_choose_actionbar_layout, null);

        back = actionBar.findViewById(R.id.actionbar_left);
        back.setText(messageProps.getProperty("BACK", ""));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With an empty back stack there is nothing to pop, so the back button opens the
                // "Menu" function with Back=false instead.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Back", false);
                    openFunction("Menu", bundle);
                } else {
                    getFragmentManager().popBackStack();
                }

            }
        });

        actionTitle = actionBar.findViewById(R.id.actionbar_title);
        actionTitle.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
        actionTitle.setGravity(Gravity.CENTER);
        actionTitle.setText(configProps.getProperty("SMART_CHOOSE_MAIN_TITLE", "選股"));

        // Both extra action bar buttons are found and then hidden. This screen only shows the back
        // button and the title.
        actionAdd = actionBar.findViewById(R.id.actionbar_smart_edit);
        actionAdd.setVisibility(View.INVISIBLE);
        actionEdit = actionBar.findViewById(R.id.actionbar_smart_addnewcondition);
        actionEdit.setVisibility(View.INVISIBLE);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);
    }

    /**
     * Binds the data cells, then one hint row, then (in add mode only) two invisible footer cells.
     * All of them share one layout, so each bind branch must set the visibility of the parts it
     * uses.
     */
    private class RecycleAdapter extends RecyclerView.Adapter<ViewHolder> {
        public static final int TYPE_FOOTER = 1;
        public static final int TYPE_NORMAL = 2;
        public static final int TYPE_HINT = 3;

        /**
         * Values of SmartFace.type that select an icon in setTypeIcon.
         */
        private int Latest = 1;
        private int Hot = 2;
        private int Experinece = 3;
        private int Paid = 4;

        private Context context;
        private ArrayList<SmartFace> data;

        public RecycleAdapter(Context context) {
            this.context = context;
        }

        /**
         * Hidden first so a recycled holder does not keep the previous item's icon. The type
         * string is parsed as an int and matched against 1–4; any other number, or a null type,
         * leaves the icon hidden. A non-numeric type makes Integer.valueOf throw
         * NumberFormatException.
         */
        private void setTypeIcon(SmartFace info, ViewHolder holder) {
            holder.target_img.setVisibility(View.INVISIBLE);
            if (info.type != null) {
                int strategyType = Integer.valueOf(info.type);

                if (strategyType == Latest) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_latest));
                } else if (strategyType == Hot) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_hot));
                } else if (strategyType == Paid) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_paid));
                } else if (strategyType == Experinece) {
                    holder.target_img.setVisibility(View.VISIBLE);
                    holder.target_img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_experience));
                } else {
                    holder.target_img.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.target_img.setVisibility(View.INVISIBLE);
            }


        }

        @Override
        public int getItemCount() {
            // Example for add mode with 4 strategies: 7 cells, where positions 0–3 are data, 4 is
            // the hint and 5–6 are footers. Outside add mode the same list gives 5 cells, with the
            // hint at 4.
            if (isAddChooseStock) {
                return (data != null) ? data.size() + 3 : 0;
            } else {
                return (data != null) ? data.size() + 1 : 1;
            }
        }

        @Override
        public int getItemViewType(int position) {

            // With a null or empty list every position reports TYPE_HINT. For example, an empty
            // list in add mode gives three full-width hint rows.
            if (data != null && data.size() > 0) {
                int size = data.size();
                if (position == size) {
                    return TYPE_HINT;
                } else if (position > size) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_NORMAL;
                }
            } else {
                return TYPE_HINT;
            }
        }

        /**
         * Keeps a reference to the caller's list, not a copy, so later isCheck changes to datas
         * are seen by the adapter.
         */
        public void setStockData(ArrayList<SmartFace> data) {
            if (data != null) {
                this.data = data;
            } else {
                this.data = null;
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Holders are reused across view types, so this branch switches the root back to
            // visible and hides the hint panel.
            if (getItemViewType(position) == TYPE_NORMAL) {
                holder.root.setVisibility(View.VISIBLE);
                holder.hint_root.setVisibility(View.GONE);
                if (data != null && data.size() > 0) {
                    setTypeIcon(data.get(position), holder);
                    // After conditions have been chosen, the count is framed as "餘 n 檔符合". A count
                    // of exactly "0" stays grey; any other count is drawn white with blue text
                    // around it.
                    if (alreadyChooseCount > 0) {
                        holder.conditionReminder.setVisibility(View.VISIBLE);
                        if (data.get(position).conformCount != null && data.get(position).conformCount.equals("0")) {
                            UICalculator.setHeightAutoText(holder.conditionReminder, "餘", contentHeight / 2, text_size_top, textDefaultColor);
                            UICalculator.setHeightAutoText(holder.conditionCount, data.get(position).conformCount != null ? data.get(position).conformCount : "", contentHeight / 2, text_size_top, textDefaultColor);
                            UICalculator.setHeightAutoText(holder.conditionMessage, "檔符合", contentHeight / 2, text_size_top, textDefaultColor);
                        } else {
                            UICalculator.setHeightAutoText(holder.conditionReminder, "餘", contentHeight / 2, text_size_top, textHaveChooseColor);
                            UICalculator.setHeightAutoText(holder.conditionCount, data.get(position).conformCount != null ? data.get(position).conformCount : "", contentHeight / 2, text_size_top, 0xffffffff);
                            UICalculator.setHeightAutoText(holder.conditionMessage, "檔符合", contentHeight / 2, text_size_top, textHaveChooseColor);
                        }
                    } else {
                        holder.conditionReminder.setVisibility(View.GONE);
                        UICalculator.setHeightAutoText(holder.conditionCount, data.get(position).conformCount != null ? data.get(position).conformCount : "", contentHeight / 2, text_size_top, textDefaultColor);
                        UICalculator.setHeightAutoText(holder.conditionMessage, "檔符合", contentHeight / 2, text_size_top, textDefaultColor);

                    }


                    // In add mode, each data cell is drawn in one of four styles: the first
                    // branch, the locked id in matchCanNotClick (grey and without a check image),
                    // unchecked (showing the confirm area), and checked (blue, with the check
                    // image in the corner).
                    if (isAddChooseStock) {

                        if (recycleAdapter.data == null || position < 0){
                            holder.root.setBackgroundColor(0xff282D30);
                            holder.featured_condition_group.setBackgroundColor(defaultFrameColor);
                            holder.featured_condition_confirm.setVisibility(View.VISIBLE);
                            holder.clickChooseBtn.setVisibility(View.GONE);
                            holder.conditionName.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            UICalculator.setHeightAutoText(holder.conditionName, data.get(position).grouptitle != null ? data.get(position).grouptitle : "", contentHeight / 2, text_size_top, getTitleColor(data.get(position).uniqueId));
                        }
                        else if (recycleAdapter.data.get(position).uniqueId.equals(matchCanNotClick)) {
                            holder.root.setBackgroundColor(0xffe1e1e1);
                            holder.featured_condition_group.setBackgroundColor(0xff1A2125);
                            holder.featured_condition_confirm.setVisibility(View.GONE);
                            holder.clickChooseBtn.setVisibility(View.GONE);
                            holder.conditionName.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(holder.conditionName, data.get(position).grouptitle != null ? data.get(position).grouptitle : "", itemWidth, text_size_big, getTitleColor(data.get(position).uniqueId));
                        }
                        else if (recycleAdapter.data.get(position).isCheck == 0) {
                            holder.root.setBackgroundColor(0xff282D30);
                            holder.featured_condition_group.setBackgroundColor(defaultFrameColor);
                            holder.featured_condition_confirm.setVisibility(View.VISIBLE);
                            holder.clickChooseBtn.setVisibility(View.GONE);

                            holder.conditionName.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            UICalculator.setHeightAutoText(holder.conditionName, data.get(position).grouptitle != null ? data.get(position).grouptitle : "", contentHeight / 2, text_size_top, getTitleColor(data.get(position).uniqueId));
                        }
                        else {
                            holder.root.setBackgroundColor(0xff0C8BCF);
                            holder.featured_condition_group.setBackgroundColor(defaultFrameColor);
                            holder.featured_condition_confirm.setVisibility(View.GONE);
                            holder.clickChooseBtn.setVisibility(View.VISIBLE);
                            holder.conditionName.setGravity(Gravity.CENTER);
                            UICalculator.setAutoText(holder.conditionName, data.get(position).grouptitle != null ? data.get(position).grouptitle : "", itemWidth, text_size_big, getTitleColor(data.get(position).uniqueId));

                        }
                    } else {
                        // Outside add mode the title is always drawn in the unchecked style, with
                        // no check state shown.
                        holder.conditionName.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        UICalculator.setHeightAutoText(holder.conditionName, data.get(position).grouptitle != null ? data.get(position).grouptitle : "", contentHeight / 2, text_size_top, getTitleColor(data.get(position).uniqueId));
                    }

                    holder.conditionName.invalidate();
                }
            } else if (getItemViewType(position) == TYPE_HINT) {
                // The hint row hides the strategy parts and shrinks the root to a fixed height
                // before showing the hint panel.
                holder.featured_condition_group.setVisibility(View.GONE);
                holder.featured_condition_confirm.setVisibility(View.GONE);
                holder.root.setVisibility(View.VISIBLE);
                holder.root.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 28);
                holder.root.setBackgroundColor(defaultFrameColor);

                holder.hint_root.setVisibility(View.VISIBLE);

            } else {
                // Footers are invisible spacers. Example: a screen 1920 px high gives 1920 × 9 /
                // 100 = 172 px.
                holder.root.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getHeight(ownerActivity) * 9 / 100);
                holder.root.setLayoutParams(params);
            }
            View itemView = holder.itemView;
            if (itemView != null) {
                // Every cell gets a content description made from "SmartGridFeatured" and its
                // adapter position, for all three view types.
                itemView.setContentDescription("SmartGridFeatured" + position);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The same layout is used for every view type; viewType is not read here. The height
            // is forced to contentHeight, and the hint and footer branches in onBindViewHolder
            // then override it.
            View view = LayoutInflater.from(ownerActivity).inflate(R.layout.featured_choose_holder_layout, parent, false);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
            // The cast works because inflating with the RecyclerView as parent gives the view the
            // RecyclerView's own layout params.
            params.height = contentHeight;
            ViewHolder holder = new ViewHolder(context, view);
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


    }

    /**
     * Holds the parts of the shared cell layout and handles taps on the whole cell. The tap
     * decision reads the adapter's list and the fragment's mode, locked id and count fields.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View root; // 設定背景色

        private RelativeLayout featured_condition_confirm; //已勾選確認狀態
        private RelativeLayout featured_condition_group;//group框
        private ImageView clickChooseBtn;  // 右上角點選對應的圖像
        private TextView conditionName; // group name
        private TextView conditionCount; // condition_conform
        private TextView conditionReminder; // 剩餘 n檔符合 中的剩餘
        private TextView conditionMessage; // 剩餘 n檔符合 中的檔符合

        private View center_line;//中線

        private LinearLayout hint_root;//最下方提醒版
        private DratetoTextView version_code; //最下方提醒版 文字
        private DratetoTextView hint_message; //最下方提醒版 標題
        private ImageView target_img; //策略類型圖示

        public ViewHolder(Context context, View itemView) {
            super(itemView);

            // The listener is on the whole item view, so hint and footer cells also receive taps;
            // onClick filters them out by position.
            itemView.setOnClickListener(this);
            root = itemView;

            featured_condition_group = root.findViewById(R.id.featured_condition_group);
            featured_condition_group.setBackgroundColor(defaultFrameColor);
            featured_condition_group.setVisibility(View.VISIBLE);

            featured_condition_confirm = root.findViewById(R.id.featured_condition_confirm);
            featured_condition_confirm.setBackgroundColor(defaultFrameColor);
            featured_condition_confirm.setVisibility(View.VISIBLE);

            conditionName = root.findViewById(R.id.choose_condition_name);

            // The check image starts hidden and only the checked style in onBindViewHolder shows
            // it. Its size is a fixed square scaled from 15.
            clickChooseBtn = root.findViewById(R.id.click_choose_img);
            clickChooseBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams clickImgParams = (RelativeLayout.LayoutParams) clickChooseBtn.getLayoutParams();
            clickImgParams.height = (int) UICalculator.getRatioWidth(ownerActivity, 15);
            clickImgParams.width = (int) UICalculator.getRatioWidth(ownerActivity, 15);
            clickChooseBtn.setLayoutParams(clickImgParams);


            conditionCount = root.findViewById(R.id.choose_condition_conform);
            conditionReminder = root.findViewById(R.id.choose_condition_remainder);
            conditionMessage = root.findViewById(R.id.choose_condition_message);

            center_line = root.findViewById(R.id.center_line);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) center_line.getLayoutParams();
            params.width = (int) UICalculator.getRatioWidth(ownerActivity, 15);
            center_line.setLayoutParams(params);

            hint_root = root.findViewById(R.id.hint_root);
            version_code = root.findViewById(R.id.version_code);
            version_code.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
            // The hint texts are set once per holder here, not on each bind, so they reflect the
            // message properties at the time the holder is created.
            version_code.setText(getMessageProperties(ownerActivity).getProperty("SMART_CHOOSE_HINT"));
            version_code.setGravity(Gravity.CENTER);
            version_code.setTextColor(0xff7F878B);

            hint_message = root.findViewById(R.id.hint_message);
            hint_message.setTextSize(UICalculator.getRatioWidth(ownerActivity, 12));
            hint_message.setText(getMessageProperties(ownerActivity).getProperty("SMART_CHOOSE_HINT_1"));
            hint_message.setGravity(Gravity.CENTER);
            hint_message.setTextColor(0xff7F878B);

            target_img = root.findViewById(R.id.target_img);
            // The type icon is a square scaled from 30; setTypeIcon only changes its image and
            // visibility.
            target_img.getLayoutParams().width = target_img.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 30);
        }

        @Override
        public void onClick(View v) {
            if (DEBUG)
                Log.d(TAG, " matchCanNotClick = " + matchCanNotClick);

            // Taps do nothing when there is no list, when the tapped position is past the data
            // (the hint or footer cells), or when the list holds exactly one strategy.
            if (recycleAdapter.data == null || getLayoutPosition() >= recycleAdapter.data.size() || recycleAdapter.data.size() == 1) {

            } else {

                if (isAddChooseStock) {
                    // The locked strategy ignores taps completely, so its check state can't change
                    // here.
                    if (recycleAdapter.data.get(getLayoutPosition()).uniqueId.equals(matchCanNotClick)) {
                        return;
                    }

                    if (recycleAdapter.data.get(getLayoutPosition()).isCheck == 0) { // 沒被選到
                        // The limit is checked against alreadyChooseCount from onActivityResult.
                        // Checks made in this screen do not increase it, so a value of 9 lets
                        // every unchecked cell be checked.
                        if (alreadyChooseCount >= 10) { // 一定不能大於10
                            DialogUtility.showSimpleAlertDialog(ownerActivity
                                    , CommonUtility.getMessageProperties(ownerActivity).getProperty("SMART_LIMIT_OF_CONDITION_COUNT", "選擇條件數已達上限")
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            // The progress dialog opens before the change is reported;
                            // sendTelegram is the place in this class that dismisses it.
                            ownerFunction.showProgressDialog();

                            recycleAdapter.data.get(getLayoutPosition()).isCheck = 1;
                            recycleAdapter.notifyItemChanged(getLayoutPosition());
                            handler.sendEmptyMessage(HANDLER_REFRESH_CHOOSE_COUNT);
                        }
                    } else { // 被選到
                        // Unchecking is always allowed, with no limit check, and it reports the
                        // new summary the same way a check does.
                        ownerFunction.showProgressDialog();

                        recycleAdapter.data.get(getLayoutPosition()).isCheck = 0;
                        recycleAdapter.notifyItemChanged(getLayoutPosition());
                        handler.sendEmptyMessage(HANDLER_REFRESH_CHOOSE_COUNT);

                    }
                } else {

                    // Outside add mode, a tap passes the whole list and the tapped position to
                    // SmartGroupChangeFram, rather than just the tapped item.
                    Bundle bundle = new Bundle();

                    bundle.putParcelableArrayList("SmartEditConditionList", datas);
                    bundle.putInt("SmartEditPosition", getLayoutPosition());
                    bundle.putBoolean("SMART_SAVED_GROUP_BOL", false);
                    bundle.putBoolean("SMART_OTHER_PAGE_ENTER", true);
                    bundle.putBoolean("SMART_IS_SHOW_TOOLBAR", true);

                    openFunction("SmartGroupChangeFram", bundle);

                }
            }


        }


    }

    /**
     * Spaces cells so that both outer edges and the gap between the columns are each one margin
     * wide, and the last row gets a bottom margin. It relies on the adapter's order of data cells,
     * then hint, then footers.
     */
    private class DefaultItemDecoration extends RecyclerView.ItemDecoration {

        private final int VIEW_TYPE_RIGHT = 0;
        private final int VIEW_TYPE_LEFT = 1;
        private final int VIEW_TYPE_LAST_RIGHT = 2;
        private final int VIEW_TYPE_LAST_LEFT = 3;
        private final int VIEW_TYPE_HINT = 4;

        /**
         * Finds the hint by counting back from the end: 3 back in add mode, 1 back otherwise,
         * which matches the adapter's hint position of data.size(). Example (add mode, 4 items,
         * itemCount 7): position 4 is the hint, 5 is a right cell and 6 is a last-left cell.
         */
        private int getViewType(int position, int itemCount) {
            if (isAddChooseStock) {
                if (position == itemCount - 3) { // 倒數第三個是最下方的提示
                    return VIEW_TYPE_HINT;
                }
            } else {
                if (position == itemCount - 1) { // 倒數第一個是最下方的提示
                    return VIEW_TYPE_HINT;
                }
            }


            if (position % 2 == 0) { // 第一個一定是偶數
                // Example outside add mode with 5 items (itemCount 6): position 4 equals itemCount
                // − 2, so it gets the last-left style, with a bottom margin, on its half-filled
                // row.
                if (position == itemCount - 1 ||
                        position == itemCount - 2) { // 如果itemCount是單數 最下方一個的偶數會只有一半
                    return VIEW_TYPE_LAST_LEFT;
                }
                return VIEW_TYPE_LEFT;
            } else {
                // Java's % returns −1 for position −1 (no adapter position), so such a view falls
                // through to the right-cell offsets.
                if (position == itemCount - 1) {
                    return VIEW_TYPE_LAST_RIGHT;
                }
            }


            return VIEW_TYPE_RIGHT;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The count is read from the adapter on every call, so the offsets follow changes to
            // the list and the mode.
            int itemCount = parent.getAdapter().getItemCount();
            int viewType = getViewType(parent.getChildAdapterPosition(view), itemCount);

            // Left cells take the left edge margin and the middle gap, and right cells take only
            // the right edge. That gives three margins across the width, the same as itemWidth
            // assumes.
            switch (viewType) {
                case VIEW_TYPE_LEFT:
                    outRect.set(margin, margin, margin, 0);
                    break;
                case VIEW_TYPE_RIGHT:
                    outRect.set(0, margin, margin, 0);
                    break;
                case VIEW_TYPE_LAST_LEFT:
                    outRect.set(margin, margin, margin, margin);
                    break;
                case VIEW_TYPE_LAST_RIGHT:
                    outRect.set(0, margin, margin, margin);
                    break;
                case VIEW_TYPE_HINT:
                    outRect.set(0, margin, 0, 0);
                    break;

            }

        }
    }

}
