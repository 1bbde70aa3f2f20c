/*
 * Lets the user reorder a list of international item names by dragging and tick which of them are
 * shown, then writes the order and the ticked names to local storage. onCreate reads the group
 * code, and onCreateView rebuilds the name array and the mShowSet Bundle from the fragment
 * arguments before calling initLayout. initLayout wires the scroll, drag, drop and restore-default
 * listeners to the list and its adapter. The adapter draws mOrignalItemName in its current order
 * and flips entries in mShowSet when a checkbox is clicked. Handler messages refresh the list,
 * toggle the progress bar and start save, which stores both lists under keys chosen by the group
 * code and then leaves the page.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.TouchInterceptorListView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class InternationalListEditManager extends BaseFragment {
    /** 標題名稱 */
    private String mTitleName;

    /** 儲存進來時 ListView 滾動到的位置 */
    private int mListPosition;

    /** ListView 位置 Y 座標 */
    private int mListY;

    private boolean flag = true;

    /** 原始 名稱儲存 */
    private String[] mOrignalItemName;

    /** 顯示 名稱儲存 */
    private String[] mShowlItemName;

    /** ListView 控制 */
    private TouchInterceptorListView listViewEdit;

    /**
     * Holds each ticked item name as a key mapped to true. A name missing from the Bundle counts
     * as not shown, both in getView (default false) and in save (containsKey check).
     */
    private Bundle mShowSet;

    /** 此 Layout 的主 View */
    private View layout;

    /** 此 Layout 的 TitleBar */
    private View title;

    /** 共用 Progress Bar */
    private View progressBar;
    /**
     * Draws mOrignalItemName; the drag and drop listeners write its mHide field to hide the row
     * being dragged.
     */
    private AdapterEdit adapterEdit;

    /**
     * Read from the "InternationalGroupCode" argument in onCreate. Only "0502", "0501" and "0504"
     * pick storage keys, so with any other value, or null, save stores nothing and the restore
     * button loads an empty string, which split turns into one empty name.
     */
    public String internationalGroupCode = null;

    /** 更新列表 */
    private final int HANDLER_UPDATE_DATA = 0;

    /** 隱藏進度條 */
    private final int HANDLER_PROGRESS_OFF = 1;

    /** 顯示進度條 */
    private final int HANDLER_PROGRESS_ON = 2;

    /**
     * Handled like HANDLER_UPDATE_DATA: it only refreshes the adapter.
     */
    private final int HANDLER_DELETE_ALL_DATA = 3;

    /** 刪除一欄回調處理 */
    private final int HANDLER_DELETE_ONE_DATA = 4;

    /** 儲存 回調 */
    private final int HANDLER_SAVE_DATA = 5;

    /** 保存修改 */
    private final int HANDLER_SAVE_MODIF = 6;

    /** 回調逾時 */
    private final int HANDLER_CALL_BACK_TIMEOUT = 7;

    /** 立即保存修改 */
    private final int HANDLER_SAVE_MODIF_IMMEDIATE = 8;

    /** 用戶沒有保存的修改 */
    private boolean mIsMofity = false;

    /** 當前頁面是否已保存 */
    private boolean mIsSave = false;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment. Each case
     * returns true except HANDLER_SAVE_DATA and HANDLER_CALL_BACK_TIMEOUT, which break out and
     * return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_DATA:
                    adapterEdit.notifyDataSetChanged();
                    return true;

                case HANDLER_PROGRESS_OFF:
                    progressBar.setVisibility(View.INVISIBLE);
                    return true;

                case HANDLER_PROGRESS_ON:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;

                case HANDLER_DELETE_ALL_DATA:
                    adapterEdit.notifyDataSetChanged();

                    return true;

                case HANDLER_DELETE_ONE_DATA:
                    adapterEdit.notifyDataSetChanged();

                    return true;

                case HANDLER_SAVE_DATA:
                    break;
                // 保存修改
                case HANDLER_SAVE_MODIF:
                    // Confirm marks the page saved and calls save, which itself leaves the page;
                    // cancel dismisses the dialog and leaves without writing anything.
                    DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert, messageProperties.getProperty("MSG_NOTIFICATION", "訊息通知"), messageProperties.getProperty(
                            "FINANCE_LIST_MANAGER_EDIT_SAVE_MODIFY_NOTIFY", "是否儲存修改?"), messageProperties.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mIsSave = true;
                            save();
                        }

                    }, messageProperties.getProperty("CANCEL", "取消"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.onBackPressed();
                        }

                    }).show();
                    return true;
                case HANDLER_CALL_BACK_TIMEOUT:
                    callback.dismissProgressDialog();
                    DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"), null).show();
                    // Drops every pending message and callback of this handler, so a refresh or
                    // save queued before the timeout does not run.
                    handler.removeCallbacksAndMessages(null);
                    break;
                // 立即保存修改
                case HANDLER_SAVE_MODIF_IMMEDIATE:
                    // mIsSave is set before saving so that a later tap on the finish button sees
                    // the page as saved and only goes back instead of saving a second time.
                    mIsSave = true;
                    save();
                    return true;
            }
            return false;
        }
    });

    private void initLayout() {
        // Sizes are scaled from reference values by UICalculator.getRatioWidth, so the header
        // keeps the same proportions on any screen width.
        int actionbarHeight = (int) UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.title_height));
        int iconWidth = (int) UICalculator.getRatioWidth(activity, 60);
        float fontSize = UICalculator.getRatioWidth(activity, 18);

        layout.findViewWithTag("ViewTitle").setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionbarHeight));

        int viewWidth = iconWidth;

        TextView viewShow = (TextView) layout.findViewWithTag("TextTitleSelect");
        TextView viewName = (TextView) layout.findViewWithTag("TextTitleName");
        TextView viewMove = (TextView) layout.findViewWithTag("TextTitleMove");

        viewShow.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        // The name column takes the screen width minus four icon widths; the adapter's mNameWidth
        // uses the same formula with the same 60-unit icon width, so header and rows line up.
        viewName.setLayoutParams(new LinearLayout.LayoutParams((int) UICalculator.getWidth(activity) - viewWidth * 4, ViewGroup.LayoutParams.MATCH_PARENT));

        UICalculator.setAutoText(viewShow, messageProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_SHOW"), viewWidth, fontSize);
        UICalculator.setAutoText(viewName, messageProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_NAME"), (int) UICalculator.getWidth(activity) - viewWidth * 4, fontSize);
        UICalculator.setAutoText(viewMove, messageProperties.getProperty("INTERNATIONAL_LIST_MANAGER_EDIT_MOVE"), viewWidth, fontSize);

        listViewEdit = (TouchInterceptorListView) layout.findViewWithTag("ListviewDrag");
        adapterEdit = new AdapterEdit();
        listViewEdit.setAdapter(adapterEdit);

        // Drag and Drop ListView 設定
        listViewEdit.setDivider(null);
        // Restores the first visible row and its top offset recorded by the scroll listener or
        // onDestroyView, so a rebuilt view opens at the same scroll place.
        listViewEdit.setSelectionFromTop(mListPosition, mListY);
        listViewEdit.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the position only on scroll state changes, not on every scroll frame;
                // the child is null when the list has no rows, and then the old values are kept.
                View v = view.getChildAt(0);

                if (v != null) {
                    mListPosition = view.getFirstVisiblePosition();
                    mListY = v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listViewEdit.setDropListener(new TouchInterceptorListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // -100 matches no row position, so the row hidden during the drag is drawn again.
                adapterEdit.mHide = -100;

                // mIsMofity is set by drag whenever a move happens, so if it is still false no row
                // was ever hidden and the refresh can be skipped.
                if (from == to && mIsMofity == false) {
                    return;
                }

                adapterEdit.notifyDataSetChanged();
            }

        });
        listViewEdit.setDragListener(new TouchInterceptorListView.DragListener() {

            // Moves one element and shifts those between, rather than swapping two. Example:
            // [A,B,C,D] with index1 0 and index2 2 becomes [B,C,A,D], since A is removed and
            // re-inserted at 2. The array passed in is rewritten in place, so mOrignalItemName
            // itself is reordered.
            private void exchange(Object[] array, int index1, int index2) {
                List<Object> temp = new ArrayList<Object>();

                for (int i = 0; i < array.length; i++) {
                    temp.add(array[i]);
                }

                temp.add(index2, temp.remove(index1));

                for (int i = 0; i < array.length; i++) {
                    array[i] = temp.get(i);
                }
            }

            @Override
            public void drag(int from, int to) {
                // Each call moves the dragged name from 'from' to 'to' in mOrignalItemName and
                // hides the row now at 'to', leaving a gap where the dragged item will land.
                if (from != to) {
                    mIsMofity = true;
                    exchange(mOrignalItemName, from, to);
                    adapterEdit.mHide = to;
                    adapterEdit.notifyDataSetChanged();
                }
            }

        });

        Button defaultButton = (Button) layout.findViewById(R.id.internation_default);
        defaultButton.setText(messageProperties.getProperty("INTERNATIONAL_EDIT__RECOVERY"));
        defaultButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
        // Restores the stored original order for the current group and marks every name as shown;
        // the page counts as modified, so the finish button will save.
        defaultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mIsMofity = true;
                String orgitemname;
                if ("0502".equals(internationalGroupCode)) {
                    orgitemname = DBUtility.loadData(activity, "ORIGNALINTERNATIONLIST");
                } else if ("0501".equals(internationalGroupCode)) {
                    orgitemname = DBUtility.loadData(activity, "ORIGNALINTERNATIONLIST0501");
                } else if ("0504".equals(internationalGroupCode)) {
                    orgitemname = DBUtility.loadData(activity, "ORIGNALINTERNATIONLIST0504");
                } else {
                    orgitemname = "";
                }

                // Java's split drops trailing empty strings, so a comma-terminated stored value
                // such as "A,B," yields [A,B].
                mOrignalItemName = orgitemname.split(",");
                // Cleared first so that names not in the restored list do not stay ticked.
                mShowSet.clear();
                for (int i = 0; i < mOrignalItemName.length; i++) {
                    mShowSet.putBoolean(mOrignalItemName[i], true);
                }

                handler.sendEmptyMessage(HANDLER_UPDATE_DATA);
            }

        });
    }

    /**
     * Walks mOrignalItemName once and builds comma-terminated lists in the current order. Example:
     * order [A,B,C] with only B ticked gives modify "A,B,C," and saveName "B,". Ticked names
     * therefore keep the drag order.
     */
    private void save() {
        StringBuilder modify = new StringBuilder();
        StringBuilder saveCusList = new StringBuilder();
        StringBuilder saveName = new StringBuilder();

        for (int i = 0; i < mOrignalItemName.length; i++) {
            String code = mOrignalItemName[i];
            modify.append(code);
            modify.append(",");

            if (mShowSet.containsKey(code) && mShowSet.getBoolean(code)) {
                saveName.append(code);
                saveName.append(",");
            } else {
                saveCusList.append(code);
                saveCusList.append(",");
            }
        }

        // 儲存修改順序 以及原始商品名稱
        if ("0502".equals(internationalGroupCode)) {
            DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST", modify.toString());
        } else if ("0501".equals(internationalGroupCode)) {
            DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0501", modify.toString());

        } else if ("0504".equals(internationalGroupCode)) {
            DBUtility.saveData(activity, "CUSTOMERINTERNATIONLIST0504", modify.toString());
        }

        // 儲存 商品顯示保存 -> 名稱+勾選順位
        if (saveName.length() == 0) {
            if ("0502".equals(internationalGroupCode)) {
                DBUtility.saveData(activity, "SHOWINTERNATIONLIST", "");
            } else if ("0501".equals(internationalGroupCode)) {
                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0501", "");
            } else if ("0504".equals(internationalGroupCode)) {
                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0504", "");
            }
        } else {
            if ("0502".equals(internationalGroupCode)) {
                DBUtility.saveData(activity, "SHOWINTERNATIONLIST", saveName.toString());
            } else if ("0501".equals(internationalGroupCode)) {
                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0501", saveName.toString());
            } else if ("0504".equals(internationalGroupCode)) {
                DBUtility.saveData(activity, "SHOWINTERNATIONLIST0504", saveName.toString());
            }
        }

        // Leaves the page after writing; both the dialog confirm and the immediate-save message
        // end here.
        activity.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        internationalGroupCode = arguments.getString("InternationalGroupCode");
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mTitleName = messageProperties.getProperty("INTERNATIONAL_EDIT_TITLE");

            // onCreateView reads the same two arguments again, so these values are replaced every
            // time the view is built.
            mOrignalItemName = arguments.getStringArray("OrignalInternationalName");
            mShowlItemName = arguments.getStringArray("ShowInternationalName");
        }

        // mShowSet is created on every start, restored or not; onCreateView calls clear() on it,
        // so it has to exist before the view is built.
        mShowSet = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callback.setBottomMenuEnable(false);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // Rebuilt from the arguments on every view creation, so the list starts from the argument
        // order and ticks each time the view is created.
        mOrignalItemName = arguments.getStringArray("OrignalInternationalName");
        mShowlItemName = arguments.getStringArray("ShowInternationalName");
        // Each name in the shown list becomes a true key; names that appear only in the full list
        // stay absent and render unticked.
        mShowSet.clear();
        for (int i = 0; i < mShowlItemName.length; i++) {
            mShowSet.putBoolean(mShowlItemName[i], true);
        }

        getCustomActionBar().setDisplayShowCustomEnabled(true);
        getCustomActionBar().setDisplayShowHomeEnabled(false);
        getCustomActionBar().setBackgroundDrawable(null);

        title = inflater.inflate(R.layout.actionbar_normal, container, false);
        // In multiple-window mode the v3 layout replaces the first inflated title view.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            title = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
        }
        ((TextView) title.findViewWithTag("Text")).setText(mTitleName);
        title.findViewWithTag("BtnRight").setVisibility(View.VISIBLE);
        ((TextView) title.findViewWithTag("BtnRight")).setTextColor(Color.WHITE);
        ((TextView) title.findViewWithTag("BtnRight")).setText(messageProperties.getProperty("FINISH", ""));
        // Saves only when something changed and the page has not been saved yet; otherwise it
        // simply goes back.
        title.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 儲存當前設定，並返回上一頁

                if (mIsMofity == true && mIsSave == false) {
                    handler.sendEmptyMessage(HANDLER_SAVE_MODIF_IMMEDIATE);
                } else {
                    activity.onBackPressed();
                }

            }

        });
        ((Button) title.findViewWithTag("BtnLeft")).setText(messageProperties.getProperty("CANCEL", ""));
        // Goes back without writing anything, so every unsaved reorder or tick change is dropped.
        title.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 忽略當前設定，返回上一頁
                activity.onBackPressed();
            }

        });
        getCustomActionBar().setCustomView(title);

        layout = inflater.inflate(R.layout.fragment_international_list_edit_manager, container, false);
        progressBar = layout.findViewWithTag("ProgressBar");

        // initLayout looks up views by tag in layout and reads texts from messageProperties, so
        // both must be set before this call.
        initLayout();

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        flag = true;
        // Stores the scroll position so the next onCreateView restores it through
        // setSelectionFromTop in initLayout.
        mListPosition = listViewEdit.getFirstVisiblePosition();

        View v = listViewEdit.getChildAt(0);

        if (v != null) {
            mListY = v.getTop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (flag == true) {
            flag = false;
        }
    }

    /**
     * Shows one row per entry of mOrignalItemName: a checkbox bound to mShowSet, the name and a
     * move icon, with alternating backgrounds.
     */
    private class AdapterEdit extends BaseAdapter {
        private int mIconWidth;
        private int mIconDeleteWidth;
        private int mIconViewWidth;
        private int mNameWidth;

        /** 拖曳中隱藏的項目位置 */
        private int mHide = -1;

        public AdapterEdit() {
            mIconWidth = (int) UICalculator.getRatioWidth(activity, 40);
            mIconDeleteWidth = (int) UICalculator.getRatioWidth(activity, 24);
            mIconViewWidth = (int) UICalculator.getRatioWidth(activity, 60);
            mNameWidth = (int) UICalculator.getWidth(activity) - mIconViewWidth * 4;
        }

        @Override
        public int getCount() {
            // An unset array shows an empty list instead of failing.
            return mOrignalItemName == null ? 0 : mOrignalItemName.length;
        }

        @Override
        public Object getItem(int position) {
            return mOrignalItemName[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolderEdit holder;
            final View v2;

            // Sizes are applied only when a row is inflated; recycled rows reuse the holder stored
            // in their tag.
            if (v == null) {
                v2 = activity.getLayoutInflater().inflate(R.layout.list_international_list_edit_manager_edit, parent, false);
                holder = new ViewHolderEdit();
                holder.deleteCheckBox = (DratetoCheckBox) v2.findViewWithTag("ImageDelete");
                holder.moveIcon = (ImageView) v2.findViewWithTag("ImageMove");
                holder.nameView = (TextView) v2.findViewWithTag("TextName");

                v2.findViewWithTag("ViewDelete").setLayoutParams(new LinearLayout.LayoutParams(mIconViewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                v2.findViewWithTag("ViewName").setLayoutParams(new LinearLayout.LayoutParams(mNameWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                ViewGroup.LayoutParams deleteIconParams = holder.deleteCheckBox.getLayoutParams();
                deleteIconParams.width = mIconDeleteWidth;
                deleteIconParams.height = mIconDeleteWidth;
                holder.deleteCheckBox.setLayoutParams(deleteIconParams);

                ViewGroup.LayoutParams moveParams = holder.moveIcon.getLayoutParams();
                moveParams.width = (int) UICalculator.getRatioWidth(activity, 35);
                moveParams.height = (int) UICalculator.getRatioWidth(activity, 10);
                holder.moveIcon.setLayoutParams(moveParams);

                v2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
                v2.setTag(holder);
            } else {
                v2 = v;
                holder = (ViewHolderEdit) v.getTag();
            }

            // 設定背景色
            v2.setBackgroundResource(position % 2 == 0 ? R.drawable.selector_item2 : R.drawable.selector_item1);

            // The listener is attached again on every bind so that a recycled row toggles the name
            // at its current position.
            holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIsMofity = true;
                    // A name absent from mShowSet counts as false, so the first click on an
                    // unticked name stores true.
                    mShowSet.putBoolean(mOrignalItemName[position], !mShowSet.getBoolean(mOrignalItemName[position], false));
                }
            });

            // Checkbox state is read from mShowSet on every bind, so a recycled row never keeps
            // the tick of its previous name.
            holder.deleteCheckBox.setChecked(mShowSet.getBoolean(mOrignalItemName[position], false));

            UICalculator.setAutoText(holder.nameView, mOrignalItemName[position], mNameWidth, UICalculator.getRatioWidth(activity, 18));

            // Hides only the row at mHide during a drag; every other row is made visible again,
            // since recycled views may have been hidden before.
            v2.setVisibility(mHide == position ? View.INVISIBLE : View.VISIBLE);

            return v2;
        }

    }

    private class ViewHolderEdit {
        DratetoCheckBox deleteCheckBox;
        ImageView moveIcon;
        TextView nameView;
    }

}
