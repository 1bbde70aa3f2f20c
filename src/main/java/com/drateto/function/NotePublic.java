/*
 * Shows the saved notes in a list and lets the user open one for editing, start a new one, or
 * switch into an edit mode where the add button deletes the checked notes in one database
 * transaction. refreshData reloads noteData from FinanceDatabase, clears pending deletions and the
 * selection string, then posts HANDLER_REFRESH_VIEW. The handler then passes the new list to
 * CustomAdapter and redraws it. isEdit, noteDeleteData and seleIndex are shared by the button
 * listeners, the row check boxes and getView, and are reset together. Opening or adding a note
 * sends an AddNote event bundle through functionEventHandler.
 */
package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NotePublic extends BaseFragment {
    private final String TAG = NotePublic.class.getSimpleName();
    private final int HANDLER_REFRESH_VIEW = 0x0001;
    private final int BUTTON_BACKGROUD_DEFALUT_COLOR = 0xFF292F32;
    private final int BUTTON_BACKGROUD_DELETE_COLOR = 0xFFAF0000; // 刪除color

    private View layout_2;
    private TextView stock_note_title;
    private ListView listView;
    private LinearLayout simpleLayout;
    private DratetoButton add, delete;
    private Button back;
    private PopupWindow commonSearchPopwindow;

    /**
     * True while rows show check boxes and the add button deletes. It is saved in
     * onSaveInstanceState and restored in onCreate, but onResume forces it back to false.
     */
    private boolean isEdit;

    /**
     * Built with no explicit Looper, so it runs on the thread that creates the fragment. Button
     * clicks and refreshData only post a message, which keeps the adapter swap and
     * notifyDataSetChanged in one place. Codes other than HANDLER_REFRESH_VIEW return false.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_VIEW:
                    adapter.setNoteData(noteData);
                    adapter.notifyDataSetChanged();
                    return true;
            }
            return false;
        }
    });
    private CustomAdapter adapter;
    /**
     * Rows from the last database query. refreshData replaces the whole list, and the adapter gets
     * the same reference when the next refresh message is handled.
     */
    private ArrayList<DataCrypt> noteData;
    /**
     * Records checked for deletion. Membership is tested with contains, so it depends on how the
     * record type defines equals.
     */
    private ArrayList<DataCrypt> noteDeleteData;
    private FinanceDatabase financeDatabase;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private Calendar calendar;
    private TimeZone timeZone = TimeZone.getTimeZone("UTC+8");

    private int pageIndex = 0x0001;
    /**
     * Positions of checked rows as text that always starts and ends with a comma. Checking rows 3
     * then 7 gives ",3,7,", so a lookup for ",3," cannot match 13 or 31.
     */
    private String seleIndex = ",";
    private boolean sample = false;
    private STKItem mItemData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        financeDatabase = new FinanceDatabase(activity);

        // Restores edit mode across recreation so the delete button label set below matches it.
        if (savedInstanceState != null) {
            isEdit = savedInstanceState.getBoolean("IsEdit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded before any label is set, because both the buttons and the action bar read
        // messageProperties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        // Created before getlistItem runs, because refreshData calls clear on this list.
        noteDeleteData = new ArrayList<>();

        calendar = Calendar.getInstance(timeZone);

        layout_2 = inflater.inflate(R.layout.new_fragment_stock_note, container, false);

        View stock_note_title_layout = layout_2.findViewById(R.id.stock_note_title_layout);
        // Title bar height scales with screen width through UICalculator, from a base of 40.
        stock_note_title_layout.getLayoutParams().height = (int)UICalculator.getRatioWidth(activity, 40);

        stock_note_title = (TextView) layout_2.findViewById(R.id.stock_note_title);
        listView = (ListView) layout_2.findViewById(R.id.stock_note_listview);
        simpleLayout = (LinearLayout) layout_2.findViewById(R.id.stock_note_simple);

        add = (DratetoButton) layout_2.findViewById(R.id.stock_note_add);
        delete = (DratetoButton) layout_2.findViewById(R.id.stock_note_delete);

        add.setText(messageProperties.getProperty("STOCK_NOTE_ADD", ""));
        add.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        add.setOnClickListener(addClickListener);

        delete.setText(isEdit ? "取消" : "編輯");
        delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
        // Toggling edit mode first drops any pending selection, so checked rows never carry over
        // between modes. The refresh message redraws the rows so their check boxes show or hide.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seleIndex = ",";
                noteDeleteData.clear();
                isEdit = !isEdit;
                handler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
                delete.setText(isEdit ? "取消" : "編輯");
                add.setText(isEdit ? "刪除" : "新增");
                add.setEnabled(true);
                if(isEdit){
                    add.setBackgroundColor(0xFF3B0607);
                }else{
                    add.setBackgroundColor(BUTTON_BACKGROUD_DEFALUT_COLOR);
                }
            }
        });

        delete.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        simpleLayout.setVisibility(View.INVISIBLE);

        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(SkinUtility.getColor(SkinKey.A15)));
        listView.setDividerHeight((int)UICalculator.getRatioWidth(activity, 1));
        // The adapter outlives view recreation. When it is reused, a refresh message rebinds it to
        // the current noteData.
        if (adapter == null) {
            adapter = new CustomAdapter();
        } else {
            handler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
        }

        // The refresh is only posted, so it is handled after onCreateView returns, when the
        // adapter is already attached to listView.
        getlistItem("", "");

        listView.setAdapter(adapter);
        // Tapping a row reopens that note with its content, stock title and create time. The
        // position indexes noteData, the list the handler gives the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteRecord oldData = (NoteRecord) noteData.get(position);
                addNote(oldData.getNoteContent(), oldData.getStkTitle(), true, oldData.getCreateTime());
            }
        });

        setupActionBar(inflater, container);

        return layout_2;
    }


    /**
     * Replaces the action bar content with a custom view: a back button, a hidden right button and
     * a fixed white title.
     */
    private View setupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = inflater.inflate(R.layout.actionbar_normal, container, false);

        back = (Button) view.findViewWithTag("BtnLeft");
        back.setText(messageProperties.getProperty("BACK", ""));
        // The old show mode uses a transparent selector as the back button background.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        Button confirm = ((Button) view.findViewWithTag("BtnRight"));
        // INVISIBLE rather than GONE keeps the button's space, so the title stays in place.
        confirm.setVisibility(View.INVISIBLE);

        TextView title=((TextView)view.findViewWithTag("Text"));
        title.setText("筆記本");
        title.setTextColor(Color.WHITE);

        actionBar.setCustomView(view);
        return view;
    }


    /**
     * With an empty back stack there is no earlier fragment to pop. In that case it opens the Menu
     * function with Back set to false.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle data = new Bundle();
            data.putBoolean("Back", false);
            openFunction("Menu", data);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * One button with two roles. In edit mode it deletes every checked record in a single
     * transaction and reloads. Otherwise it opens a blank note. If nothing is checked in edit
     * mode, nothing is deleted.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEdit) {
                if (!noteDeleteData.isEmpty()) {
                    financeDatabase.deleteByTransaction(noteDeleteData);
                    refreshData();
                } else {
                    noteDeleteData.clear();
                }
            } else {
                addNote("", "", false, "");
            }
        }
    };

    /**
     * Wraps the note details in configBundle, nests that under Config, and dispatches an AddNote
     * event. configBundle is created only if absent, so keys from an earlier call stay unless this
     * call overwrites them.
     */
    private void addNote(String oldNoteContent, String oldStockTitle, boolean isEdit, String oldNoteDate) {
        Bundle data = new Bundle();
        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "AddNote");
        data.putBoolean("Composite", false);
        data.putBoolean("IsEdit", false);

        if (configBundle == null) {
            configBundle = new Bundle();
        }

        // A title such as "Name(1234)" is split at the first '(' into StockName "Name" and
        // StockCode "1234". The title "()" gives two empty strings. A non-empty title with no '('
        // makes indexOf return -1, and substring then throws.
        if (!oldStockTitle.equals("")) {
            configBundle.putString("StockName", oldStockTitle.substring(0, oldStockTitle.indexOf("(")));
            configBundle.putString("StockCode", oldStockTitle.substring(oldStockTitle.indexOf("(")).replace("(","").replace(")",""));
        }

        // New notes pass empty content and time. editNote tells the receiver whether an existing
        // note is being changed.
        configBundle.putString("OldNote", oldNoteContent);
        configBundle.putString("OldNoteTime", oldNoteDate);
        configBundle.putBoolean("editNote", isEdit);
        data.putBundle("Config", configBundle);
        functionEventHandler.doFunctionEvent(data);
    }

    /**
     * Same delete path as the add button in edit mode. The reload also empties noteDeleteData and
     * seleIndex.
     */
    private void delNote() {
        financeDatabase.deleteByTransaction(noteDeleteData);
        refreshData();
    }

    /**
     * Both arguments are ignored; the call only reloads all notes.
     */
    private void getlistItem(String type, String date) {
        refreshData();
    }

    /**
     * Views of one row, kept in the row's tag so recycled rows skip findViewById. selected is
     * recomputed on every bind.
     */
    private class ViewHolder {
        TextView content;
        TextView date;
        TextView stockTitle;
        DratetoCheckBox checkBox;
        boolean selected = false;
    }

    /**
     * data stays null until the first refresh message, and getCount returns 0 until then.
     */
    private class CustomAdapter extends BaseAdapter {
        private ArrayList<DataCrypt> data;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A fresh row is inflated and styled once. A recycled convertView brings its holder
            // back through getTag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.big_list_stock_note, parent, false);

                TextView title = (TextView) convertView.findViewById(R.id.title);
                holder.checkBox = (DratetoCheckBox) convertView.findViewById(R.id.delete);
                holder.checkBox.setDrawable(getResources().getDrawable(R.drawable.background_checkbox_notebook));
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.date = (TextView) convertView.findViewById(R.id.date);

                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
                holder.content.setTextColor(SkinUtility.getColor(SkinKey.A02));
                holder.content.setMaxLines(2);
                holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 10));
                holder.date.setTextColor(SkinUtility.getColor(SkinKey.A04));

                holder.stockTitle = (TextView) convertView.findViewById(R.id.stk_data);

                convertView.setTag(holder);
            } else {
                holder  = (ViewHolder) convertView.getTag();
            }

            final NoteRecord record = (NoteRecord) getItem(position);
            holder.content.setText(record.getNoteContent());
            // Update time is stored as a decimal string of epoch milliseconds. parseLong throws
            // NumberFormatException on any other text. The one calendar field is reused for every
            // row.
            calendar.clear();
            calendar.setTimeInMillis(Long.parseLong(record.getUpdateTime()));
            holder.date.setText(dateFormat.format(calendar.getTime()));
            if (isEdit) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, so it captures this row's record and position.
            // Unchecking row 3 turns ",3,7," into ",7,". When the last record is removed the add
            // button is disabled, and a new check enables it again.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noteDeleteData.contains(record)) {
                        noteDeleteData.remove(record);
                        seleIndex = seleIndex.replace("," + position + ",", ",");
                        if (noteDeleteData.size() == 0) {
                            add.setBackgroundColor(0xFF3B0607);
                            add.setEnabled(false);
                        }
                    } else {
                        noteDeleteData.add(record);
                        seleIndex += position + ",";
                        add.setEnabled(true);
                        add.setBackgroundColor(BUTTON_BACKGROUD_DELETE_COLOR);
                    }
                }
            });

            // The seleIndex lookup below sets the check state again and wins. The listener updates
            // both seleIndex and noteDeleteData together.
            holder.checkBox.setChecked(noteDeleteData.contains(record));

            if (seleIndex.indexOf("," + String.valueOf(position) + ",") < 0) {
                holder.selected = false;
            } else {
                holder.selected = true;
            }

            holder.checkBox.setChecked(holder.selected);

            // A title of "()" means no stock. INVISIBLE, not GONE, keeps every row the same
            // height.
            if (!((NoteRecord) data.get(position)).getStkTitle().equals("()")) {
                holder.stockTitle.setText(((NoteRecord) data.get(position)).getStkTitle());
                holder.stockTitle.setTextColor(0xFF0C8BCF);
                holder.stockTitle.setVisibility(View.VISIBLE);
            } else {
                holder.stockTitle.setText("");
                holder.stockTitle.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show after
         * notifyDataSetChanged.
         */
        public void setNoteData(ArrayList<DataCrypt> noteData) {
            this.data = noteData;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reloads once the activity exists; this posts a second refresh after the one from
        // onCreateView.
        super.onActivityCreated(savedInstanceState);
        refreshData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {
            isEdit = !isEdit;
            add.setText("新增");
            add.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            add.setBackgroundColor(BUTTON_BACKGROUD_DEFALUT_COLOR);
            add.setEnabled(true);
            // isEdit was already flipped to false above, so this always sets "編輯".
            delete.setText(isEdit ? "取消" : "編輯");
            delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            delete.setBackgroundColor(BUTTON_BACKGROUD_DEFALUT_COLOR);
            refreshData();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back by onCreate as IsEdit.
        outState.putBoolean("IsEdit", isEdit);
    }

    /**
     * Each resume starts in normal mode with an empty position string and an enabled add button,
     * then redraws.
     */
    @Override
    public void onResume() {
        super.onResume();
        seleIndex = ",";
        isEdit = false;
        add.setText("新增");
        delete.setText("編輯");
        add.setEnabled(true);
        add.setBackgroundColor(BUTTON_BACKGROUD_DEFALUT_COLOR);
        handler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
    }

    @Override
    public void refreshData() {
        // The whole list is fetched again for CommonInfo.prodID and CommonInfo.uniqueID. Clearing
        // the selection here keeps noteDeleteData and seleIndex from pointing at rows of the old
        // list.
        noteData = financeDatabase.findNoteByCode(CommonInfo.prodID, CommonInfo.uniqueID, null, false);
        noteDeleteData.clear();
        seleIndex = ",";
        handler.obtainMessage(HANDLER_REFRESH_VIEW).sendToTarget();
    }
}
