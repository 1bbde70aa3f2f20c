/*
 * Shows the user's saved notes from a FinanceDatabase in one of two forms. With config "Simple"
 * set it fills a fixed three-row summary; otherwise it uses a ListView whose rows gain checkboxes
 * in edit mode for deleting several notes at once. refreshData loads the notes, filtered by the
 * current stock code when composite and an item is set. It then posts a message so the handler
 * repaints whichever form is active. The add button also commits deletions while isEdit is on, and
 * new or tapped notes are handed to the host as an "AddNote" event. In composite mode, gesture
 * listeners turn double taps into parent-fragment results or window-change notifications.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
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

public class StockNote extends BaseFragment {

    private Button back;

    private View layout_2;
    private ListView listView;
    private LinearLayout simpleLayout;
    private TextView stock_note_title;
    private DratetoButton add, delete;
    /**
     * Latest query result from refreshData; null until the first refresh, and read by both the
     * handler and the row single-tap listener by position.
     */
    private ArrayList<DataCrypt> noteData;
    /**
     * Records ticked for deletion in edit mode; recreated empty in onCreateView and cleared by
     * refreshData and by the add (non-edit) click.
     */
    private ArrayList<DataCrypt> noteDeleteData;
    private final int HANDLER_REFRESH_VIEW = 1;
    CustomAdapter adapter;
    FinanceDatabase financeDatabase;
    Calendar calendar;
    private GestureDetector mgestureDetector;
    private STKItem mItemData;
    /**
     * Restored from saved state in onCreate before onCreateView reads it to pick the button labels
     * and colours.
     */
    private boolean isEdit;
    /**
     * Number of summary rows built in simple mode and filled by the handler.
     */
    private final int SIMPLE_LIST_COUNT = 3;
    /**
     * The formatter and the calendar created in onCreateView share this GMT+8 zone, so update
     * times print as GMT+8 wall-clock time whatever the device zone is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private TimeZone timeZone = TimeZone.getTimeZone("GMT+8");

    /**
     * With an empty back stack there is nothing to pop, so the "Menu" function is opened instead
     * with "Back" false; otherwise the top entry is popped.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            openFunction("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (composite) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (config.getBoolean("Medium")) {
                    Intent data = new Intent();
                    data.putExtra("FunctionCode", config.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        financeDatabase = new FinanceDatabase(context);
        if (savedInstanceState == null) {
            if (composite) {
                mItemData = (STKItem) Utility.getCompositeData().getParcelable(
                        AppInfoKey.COMPOSITE_ITEM_DATA);
            }

        } else {
            if (composite) {
                mItemData = (STKItem) Utility.getCompositeData().getParcelable(
                        AppInfoKey.COMPOSITE_ITEM_DATA);
            }
            isEdit = savedInstanceState.getBoolean("IsEdit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);
        noteDeleteData = new ArrayList<DataCrypt>();
        calendar = Calendar.getInstance(timeZone);
        dateFormat.setTimeZone(timeZone);
        layout_2 = inflater.inflate(R.layout.fragment_stock_note, container, false);
        // Title bar height and text sizes are scaled from screen width through UICalculator, here
        // a 40-unit bar.
        layout_2.findViewById(R.id.stock_note_title_layout).getLayoutParams().height = (int) UICalculator.getRatioWidth(context, 40);
        stock_note_title = (TextView) layout_2.findViewById(R.id.stock_note_title);
        listView = (ListView) layout_2.findViewById(R.id.stock_note_listview);
        simpleLayout = (LinearLayout) layout_2.findViewById(R.id.stock_note_simple);
        add = (DratetoButton) layout_2.findViewById(R.id.stock_note_add);
        delete = (DratetoButton) layout_2.findViewById(R.id.stock_note_delete);

        stock_note_title.setText("筆記本");
        stock_note_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));

        mgestureDetector = new GestureDetector(context, new GestureListview());

        // In edit mode the add button becomes the delete-commit button, labelled as delete and
        // tinted dark red; otherwise it adds a note on the neutral colour.
        add.setText(isEdit ? messageProperties.getProperty("STOCK_NOTE_DELETE", "") : messageProperties.getProperty("STOCK_NOTE_ADD", ""));
        add.setBackgroundColor(isEdit ? 0xff3b0607 : 0xff292f32);
        add.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
        add.setOnClickListener(addClickListener);

        delete.setText(isEdit ? messageProperties.getProperty("STOCK_NOTE_DELETE_CANCEL", "") : messageProperties.getProperty("STOCK_NOTE_EDIT", ""));
        delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 14));
        // Toggles edit mode and redraws rows so checkboxes appear or hide. It re-enables add,
        // which a checkbox may have disabled after its last selection was removed. Ticked notes
        // are kept until the next refresh or add.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = !isEdit;
                adapter.notifyDataSetChanged();
                delete.setText(isEdit ? messageProperties.getProperty("STOCK_NOTE_FINISH", "") : messageProperties.getProperty("STOCK_NOTE_EDIT", ""));
                add.setText(isEdit ? messageProperties.getProperty("STOCK_NOTE_DELETE", "") : messageProperties.getProperty("STOCK_NOTE_ADD", ""));
                add.setBackgroundColor(isEdit ? 0xff3b0607 : 0xff292f32);
                add.setEnabled(true);
            }
        });
        // Simple mode never creates the adapter, so the handler must take its simple branch
        // whenever this one ran.
        if (config.getBoolean("Simple")) {
            listView.setVisibility(View.INVISIBLE);
            simpleLayout.setVisibility(View.VISIBLE);
            // Rows are built once per layout. Each has zero height and weight 1.0, so the three
            // share the height equally.
            if (simpleLayout.getChildCount() == 0) {
                for (int i = 0; i < SIMPLE_LIST_COUNT; i++) {
                    RelativeLayout item;
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                    item = (RelativeLayout) inflater.inflate(R.layout.list_stock_note_simple, simpleLayout, false);
                    // The tag "0", "1" or "2" is how the handler finds this row again.
                    item.setTag(String.valueOf(i));
                    ((TextView) item.findViewById(R.id.content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 12));
                    ((TextView) item.findViewById(R.id.content)).setTextColor(SkinUtility.getColor(SkinKey.A02));
                    ((TextView) item.findViewById(R.id.content)).setMaxLines(2);
                    ((TextView) item.findViewById(R.id.content)).setEllipsize(TextUtils.TruncateAt.END);
                    ((TextView) item.findViewById(R.id.date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 10));
                    ((TextView) item.findViewById(R.id.date)).setTextColor(SkinUtility.getColor(SkinKey.A04));
                    // Rows stay hidden until the handler has a note for them.
                    item.setVisibility(View.INVISIBLE);
                    simpleLayout.addView(item, param);
                    // Separators go only between rows, giving two one-unit lines for three rows.
                    if (i != SIMPLE_LIST_COUNT - 1) {
                        View lineView = new View(context);
                        lineView.setBackgroundColor(
                                SkinUtility.getColor(SkinKey.A15));
                        simpleLayout.addView(lineView, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(context, 1)));
                    }
                }
            }
        } else {
            delete.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            simpleLayout.setVisibility(View.INVISIBLE);
            listView.setCacheColorHint(0);
            listView.setDivider(new ColorDrawable(SkinUtility.getColor(SkinKey.A15)));
            listView.setDividerHeight((int) UICalculator.getRatioWidth(context, 1));
            // The adapter is kept across view recreation and simply reattached to the new
            // ListView.
            if (adapter == null) {
                adapter = new CustomAdapter();
            }
            listView.setAdapter(adapter);
            listView.setOnTouchListener(onTouchListener);
        }

        // In composite mode, double taps anywhere on the layout go to GestureWindow; its onDown
        // returns true so the detector keeps receiving the gesture.
        if (composite) {
            final GestureDetector windowDetector = new GestureDetector(context, new GestureWindow());
            layout_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return windowDetector.onTouchEvent(event);
                }
            });
        }

        // The custom action bar is set up only when the fragment stands alone.
        if (!composite)
            setupActionBar(inflater, container);

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsEdit", isEdit);
    }

    @Override
    public void refreshData() {
        if (composite && mItemData != null)
            noteData = financeDatabase.findNoteByCode(CommonInfo.prodID, CommonInfo.uniqueID, mItemData.code, false);
        else
            noteData = financeDatabase.findNoteByCode(CommonInfo.prodID, CommonInfo.uniqueID, "", false);
        // Pending deletions are dropped because the records they point to may no longer be in the
        // new list.
        noteDeleteData.clear();
        handler.obtainMessage(HANDLER_REFRESH_VIEW).sendToTarget();
    }

    @Override
    public void setSTKItem(STKItem item) {
        mItemData = item;
    }

    /**
     * In edit mode it deletes every ticked note in one database transaction and reloads, which
     * also clears the selection; an empty selection does nothing. Outside edit mode it opens the
     * editor for a new note with empty content and time.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEdit) {
                if (!noteDeleteData.isEmpty()) {
                    financeDatabase.deleteByTransaction(noteDeleteData);
                    refreshData();
                }
            } else {
                noteDeleteData.clear();
                addNote("", false, "");
            }
        }
    };

    /**
     * Routes list touches to GestureListview, whose double tap posts a window-change notification.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return mgestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Bound to the looper of the thread that builds the fragment, because it is created in a field
     * initializer.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_VIEW:
                    if (config.getBoolean("Simple")) {
                        // Fills summary rows from the first notes in list order. For example, with
                        // two notes rows "0" and "1" show them and row "2" stays hidden; with none
                        // all three hide.
                        for (int i = 0; i < SIMPLE_LIST_COUNT; i++) {
                            RelativeLayout item = (RelativeLayout) simpleLayout.findViewWithTag(String.valueOf(i));
                            if (noteData != null && noteData.size() > i) {
                                NoteRecord record = (NoteRecord) noteData.get(i);
                                item.setVisibility(View.VISIBLE);
                                ((TextView) item.findViewById(R.id.content)).setText(record.getNoteContent());
                                // The update time is stored as a string of epoch milliseconds; it
                                // is parsed, set on the shared calendar and printed as yyyy/MM/dd
                                // HH:mm.
                                calendar.clear();
                                calendar.setTimeInMillis(Long.parseLong(record.getUpdateTime()));
                                ((TextView) item.findViewById(R.id.date)).setText(dateFormat.format(calendar.getTime()));
                            } else {
                                item.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // The adapter gets the same list reference as noteData, so the row
                        // single-tap lookups by position match the drawn rows.
                        adapter.setNoteData(noteData);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
            }
            // Unknown message codes are left unhandled.
            return false;
        }
    });


    /**
     * Adapter over the note list given to it by the handler; it reports zero rows until
     * setNoteData has been called with a non-null list.
     */
    private class CustomAdapter extends BaseAdapter {
        private ArrayList<DataCrypt> data;

        @Override
        public int getCount() {
            if (data == null)
                return 0;
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view;
            ViewHolder holder;
            // Inflates and styles a row once and keeps its child views in a ViewHolder tag, so
            // recycled rows only rebind text and state.
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.big_list_stock_note, parent, false);
                holder.checkBox = (DratetoCheckBox) view.findViewById(R.id.delete);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 16));
                holder.content.setTextColor(SkinUtility.getColor(SkinKey.A02));
                holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(context, 10));
                holder.date.setTextColor(SkinUtility.getColor(SkinKey.A04));
                holder.stockTitle = (TextView) view.findViewById(R.id.stk_data);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Every entry is expected to be a NoteRecord; the cast fails for any other DataCrypt.
            final NoteRecord record = (NoteRecord) getItem(position);
            holder.content.setText(record.getNoteContent());
            calendar.clear();
            calendar.setTimeInMillis(Long.parseLong(record.getUpdateTime()));
            holder.date.setText(dateFormat.format(calendar.getTime()));

            // Checkboxes show only in edit mode and are removed from layout otherwise.
            holder.checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles this record in the pending-delete list. Removing the last one
                    // disables the add button on the dark colour; adding any enables it on bright
                    // red. contains and remove match records by equals.
                    if (noteDeleteData.contains(record)) {
                        noteDeleteData.remove(record);
                        if (noteDeleteData.size() == 0) {
                            add.setBackgroundColor(0xff3b0607);
                            add.setEnabled(false);
                        }
                    } else {
                        noteDeleteData.add(record);
                        add.setEnabled(true);
                        add.setBackgroundColor(0xffaf0000);
                    }

                }
            });
            // A recycled row may have shown another note, so the checked state is always reset
            // from the pending list.
            holder.checkBox.setChecked(noteDeleteData.contains(record) ? true : false);
            if (composite) {
                // A new detector is built on each bind so its position matches the row as drawn
                // now. The background is cleared on up, cancel or outside events to end the
                // pressed highlight.
                final GestureDetector detector = new GestureDetector(context, new GestureWindowForListView(view, position));
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP ||
                                event.getAction() == MotionEvent.ACTION_CANCEL ||
                                event.getAction() == MotionEvent.ACTION_OUTSIDE)
                            view.setBackgroundColor(Color.TRANSPARENT);
                        return detector.onTouchEvent(event);
                    }
                });
                // The selector gives composite rows a visible pressed state.
                view.setBackgroundResource(android.R.drawable.list_selector_background);
            }

            // The stock-title view may be absent from the row layout; when present it shows the
            // note's stock title in blue.
            if (holder.stockTitle != null) {
                holder.stockTitle.setText(((NoteRecord) data.get(position)).getStkTitle());
                holder.stockTitle.setTextColor(0xff0c8bcf);
                holder.stockTitle.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public void setNoteData(ArrayList<DataCrypt> data) {
            this.data = data;
        }
    }

    /**
     * The event bundle always carries Composite true and IsEdit false. Stock details, old content,
     * old time and the editNote flag are attached only when the current item has a non-empty code.
     * For a tapped note, oldNote is its content, editNote is true and oldNoteTime is its create
     * time.
     */
    private void addNote(String oldNote, boolean editNote, String oldNoteTime) {
        Bundle data = new Bundle();

        data.putString("FunctionType", "EventManager");
        data.putString("FunctionEvent", "AddNote");
        data.putBoolean("Composite", true);
        data.putBoolean("IsEdit", false);

        if (mItemData != null && mItemData.code != null && !"".equals(mItemData.code)) {
            // The fragment's own config bundle is written to and then passed on, so these keys
            // stay in config afterwards.
            if (config == null)
                config = new Bundle();
            config.putBoolean("Back", true);
            // Rewrites "Custom" with its current value, defaulting to false, so the key is always
            // present in the passed config.
            config.putBoolean("Custom", config.getBoolean("Custom", false));
            config.putString("StockName", mItemData.name);
            config.putString("StockCode", mItemData.code);
            config.putString("OldNote", oldNote);
            config.putString("OldNoteTime", oldNoteTime);
            config.putBoolean("editNote", editNote);
            data.putBundle("Config", config);
        }
        host.doFunctionEvent(data);
    }

    private class ViewHolder {
        DratetoCheckBox checkBox;
        TextView content, date, stockTitle;
    }

    /**
     * List-mode double tap asks observers to change the window frame.
     */
    private class GestureListview extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Bundle bundle = new Bundle();
            bundle.putString("FRAME", "FRAME_DOWN ");
            AppInfo.observer.notifyObserver(
                    EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle,
                    null);
            return true;
        }
    }

    /**
     * Window-level gestures in composite mode. A double tap in multi-window mode reports to the
     * parent: request 100 with the "Area" value as result code in simple mode, otherwise request
     * 101. In double-window mode it posts a window-change notification; other modes do nothing but
     * still consume the tap.
     */
    private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (config.getBoolean("Simple"))
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                else
                    getParentFragment().onActivityResult(101, 0, null);

            } else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", "FRAME_DOWN ");
                AppInfo.observer.notifyObserver(
                        EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle,
                        null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }
    }


    /**
     * Per-row gestures in composite mode. A double tap reports to the parent only in multi-window
     * mode, using the same codes as GestureWindow. A confirmed single tap, one not followed by a
     * second tap, opens the row's note for editing.
     */
    private class GestureWindowForListView extends GestureDetector.SimpleOnGestureListener {
        int position;
        View view;

        private GestureWindowForListView(View v, int pos) {
            position = pos;
            view = v;
        }

        public void setPosition(int pos) {
            position = pos;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                if (config.getBoolean("Simple"))
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                else
                    getParentFragment().onActivityResult(101, 0, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Looks up the note by the stored position in noteData, the same list the adapter
            // draws.
            NoteRecord record = (NoteRecord) noteData.get(position);
            addNote(record.getNoteContent(), true, record.getCreateTime());
            return true;
        }
    }

    /**
     * Installs a custom action bar layout whose children are found by the tags "BtnLeft",
     * "BtnRight" and "Text". The left button runs goBack, the right is hidden but still takes its
     * space, and the title is white.
     */
    private View setupActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);

        View customActionBar = inflater.inflate(
                R.layout.actionbar_normal, container, false);
        back = (Button) customActionBar.findViewWithTag("BtnLeft");
        back.setText(messageProperties.getProperty("BACK", ""));
        // Old-version display mode gives the back button a transparent selector background.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            back.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        Button right = (Button) customActionBar
                .findViewWithTag("BtnRight");
        right.setVisibility(View.INVISIBLE);

        TextView title = (TextView) customActionBar.findViewWithTag("Text");
        title.setText("筆記本");
        title.setTextColor(0xffffffff);
        actionBar.setCustomView(customActionBar);
        return customActionBar;
    }

}
