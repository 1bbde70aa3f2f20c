/*
 * Builds a fragment that shows function menu entries grouped into swipeable tabs, with a search
 * bar and optional speech input above them. onCreate pairs the comma-separated "03_Code" and
 * "03_Name" properties into an id-to-name Bundle, or restores it from saved state. onCreateView
 * then parses the category text file into tab names and per-tab id lists, and builds one ListView
 * with an ItemAdapter per tab inside a ViewPager with a tab strip. Row taps and validated searches
 * are sent as event Bundles to ownerFunction.doFunctionEvent. Speech results come back through
 * onActivityResult and are posted to a Handler that fills the search box. Subclasses supply the
 * title bar, row layout, colors and visibilities.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.CheckEditText;
import com.drateto.function.util.Utility;
import com.drateto.loginflow.TeleCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Subclasses must implement every hook below; row hooks are called from ItemAdapter.getView and
 * the rest from onCreateView.
 */
public abstract class BaseFutureFrame extends BaseFragment {

    /**
     * Applied to each row's arrow image only when the row view is first inflated; recycled rows
     * keep the value.
     */
    protected abstract int getArrowVisibility();

    /**
     * Called at the end of every row bind, after text and background are set and before the layout
     * params from setItemLayoutParams replace the row's params; position is relative to the row's
     * own tab.
     */
    protected abstract void bindItemView(View itemView, int position);

    /**
     * The inflated layout must contain views with ids item and arrow, because getView looks both
     * up and uses them without null checks.
     */
    protected abstract int setItemResLayoutId();

    /**
     * Returned params are set on the row on every bind, replacing the full-width, 48-unit-high
     * params given at inflation.
     */
    protected abstract AbsListView.LayoutParams setItemLayoutParams();

    /**
     * Set once per inflated row, so a recycled row keeps the color it was created with.
     */
    protected abstract int setItemTextColor();

    /**
     * Called on every bind with the position inside the current tab, not an index across all tabs.
     */
    protected abstract int setItemTextBackgroundColor(int positionWithInReset);

    /**
     * Runs before the title text is set, so it must leave titleView pointing at a TextView, and at
     * a DratetoTextView outside multiple-window mode, because onCreateView casts it right after.
     */
    protected abstract void setActionBar(LayoutInflater inflater, ViewGroup container);

    //搜尋工具列的 visibility
    protected abstract int getSearchLayoutVisibility();

    /**
     * Assigned by the subclass in setActionBar.
     */
    protected View titleView;
    /**
     * Inflated in onCreateView and read again in onDestroyView to find the search button.
     */
    protected View rootView;

    /**
     * Parallel to olderMenuNames: entry i of each forms one id-to-name pair.
     */
    private String olderFunctionIDs[];
    private String olderMenuNames[];

    //各 Tab 的 Title名稱
    protected String[] tabNames;

    /**
     * One list per tab, in tab order, holding only the ids that map to a non-empty name; stays
     * null until parseFUTCAT succeeds, which makes every adapter report zero rows.
     */
    private ArrayList<ArrayList<String>> newFunctionIDs;
    /**
     * Parallel to newFunctionIDs, holding the display name for each kept id.
     */
    private ArrayList<ArrayList<String>> newFunctionNames;

    /**
     * Used as a map from function id to display name; it is saved and restored with the instance
     * state.
     */
    private Bundle idNameMapping;

    /**
     * One adapter per tab; list index equals tab index, which the row click listener relies on.
     */
    private ArrayList<ItemAdapter> itemAdapters;

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * The ListView of each tab, shared by reference with pagerAdapter.
     */
    private ArrayList<View> views;
    private ArrayList<String> titles;

    private TextView errorView;
    private EditText searchTextET;
    private String inputString;

    /**
     * Base size of the square speech button, scaled to the screen through
     * UICalculator.getRatioWidth.
     */
    private static int BTN_HEIGHT = 36;

    /**
     * Currently selected tab; the row click listener reads it to decide which tab's id list a
     * tapped position belongs to.
     */
    private int tabIndex = 0;

    private boolean setSearchText = false;

    private final String TAG = "BaseFutureFrame";
    private final boolean DEBUG = false;

    /**
     * Message code the handler uses to recognise a speech result.
     */
    private final int INPUT_SPEECH_TO_TEXT = 0;
    /**
     * Request code for the recognizer activity, matched in onActivityResult.
     */
    private final int RESULT_SPEECH = 1001;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_SPEECH: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Message msg = Message.obtain();
                    msg.what = INPUT_SPEECH_TO_TEXT;
                    msg.obj = text;
                    handler.sendMessage(msg);
                } else {
                    ToastUtility.showMessage(ownerActivity, messageProps.getProperty("SPEECH_TO_TEXT_ERROR"));
                }
                break;
            }
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment, so the search text is
     * set on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case INPUT_SPEECH_TO_TEXT:
                    if(msg.obj != null) {
                        ArrayList<String> text = (ArrayList<String>) msg.obj;
                        // The first recognizer candidate is used as the search text.
                        searchTextET.setText(text.get(0));
                    } else {
                        ToastUtility.showMessage(ownerActivity, messageProps.getProperty("SPEECH_TO_TEXT_ERROR"));
                    }
                    break;
                default:
                    // Returning false for unknown codes lets Handler fall back to its own
                    // handleMessage.
                    return false;
            }

            return true;
        }
    });

    /**
     * On a fresh start the id-to-name mapping is built from properties; on re-creation the saved
     * arrays, mapping, tab index and tab names are used instead.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( savedInstanceState == null ) {
            //沒保留值正常設定property
            olderFunctionIDs = configProps.getProperty("03_Code").split(",");
            olderMenuNames = configProps.getProperty("03_Name").split(",");
            // The loop is sized by the id list, so the name list must have at least as many
            // entries; for example "A,B" with "X,Y" gives A→X and B→Y.
            int itemSize = olderFunctionIDs.length;

            idNameMapping = new Bundle();
            for (int i = 0; i < itemSize; i++)
                idNameMapping.putString(olderFunctionIDs[i], olderMenuNames[i]);
            SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
            manager.loadPreference();
            tabIndex = manager.getInt(SharePreferenceKey.OPTION_FRAME_LIST_TAB_INDEX_RECORD, 0);
            tabIndex = 0; //每一次進來都從第一頁開始
        }
        else {
            //有保留值取保留值
            olderFunctionIDs = savedInstanceState.getStringArray("olderFunctionIDs");
            olderMenuNames = savedInstanceState.getStringArray("olderMenuNames");
            idNameMapping = savedInstanceState.getBundle("idNameMapping");
            tabIndex = savedInstanceState.getInt("tabIndex");
            // Restored tab names are replaced by parseFUTCAT whenever the category file loads and
            // parses in onCreateView.
            tabNames = savedInstanceState.getStringArray("tabNames");
        }

    }

    /**
     * The category file is parsed first so that tabNames and newFunctionIDs exist before the tabs
     * are built; the search bar is set up either way.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String property;
        ownerFunction.setBottomMenuEnable(true);

        byte[] iFile = CommonUtility.loadFile(ownerActivity, "common_FUTCATN.txt");
        // A missing file or a failed read skips parsing, leaving tabNames as it was, which is null
        // on a fresh start, so no tabs are built.
        if(iFile != null) {
            property = null;
            try {
                property = Utility.readString(iFile);
            } catch (Exception e) {
            }
            if( property != null )
                parseFUTCAT(property);
        }

        setActionBar(inflater, container);
        // When the isOrderPageV2 argument is true, the title shows a selection prompt instead of
        // the future title.
        if (getArguments() != null && getArguments().getBoolean("isOrderPageV2", false)) {
            ((TextView)titleView).setText(messageProps.getProperty("SELECT_PLEASE", "請選擇"));
        } else {
            if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
                ((TextView) titleView).setText(messageProps.getProperty("FUTURE_TITLE"));
            else
                ((DratetoTextView) titleView).setText(messageProps.getProperty("FUTURE_TITLE"));
        }

        itemAdapters = new ArrayList<ItemAdapter>();

        rootView = inflater.inflate(R.layout.fragment_option_frame_list_v3, container, false);

        View searchLayout = rootView.findViewById(R.id.upper_search_layout);
        searchLayout.setVisibility(getSearchLayoutVisibility());

        errorView = (TextView) rootView.findViewById(R.id.error_text);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
                .getRatioWidth(ownerActivity, 12));
        searchTextET = (DratetoEditText) rootView.findViewById(R.id.search_edittext);
        searchTextET.setHint(messageProps.getProperty("SEARCH_HINT", ""));
        searchTextET.setText("");
        searchTextET.setSingleLine();
        searchTextET.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(ownerActivity, 36);
        // The watcher only clears a failed-validation state: as soon as the text changes, the
        // error line hides and the normal color comes back.
        searchTextET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                    searchTextET.setTextColor(SkinUtility.getColor(SkinKey.Z05));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button searchButton = ((Button) rootView.findViewById(R.id.search_btn));
        searchButton.getLayoutParams().height = (int) UICalculator
                .getRatioWidth(ownerActivity, 36);
        searchButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W01));
        // The label is fitted to one fifth of the screen width; on a 1080-pixel-wide screen that
        // is 216 pixels.
        UICalculator.setAutoText(searchButton, messageProps.getProperty("SEARCH", ""), (int) (UICalculator
                        .getWidth(ownerActivity) / 5.0F),
                UICalculator.getRatioWidth(ownerActivity, 16), SkinUtility.getColor(SkinKey.Z06) );
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty trimmed input shows a prompt toast; input that fails isSafeWord under
                // KEY_IN_RULE3 and INPUT_RULE3 is marked with the error color and error line;
                // valid input is sent as a FutureSearchFrame event with the trimmed text under
                // "in".
                Utility.hiddenKeyboard(ownerActivity, v);
                boolean Chck = false;
                if (searchTextET.getText().toString().trim().length() > 0) {
                    Chck = true;
                    Chck = CheckEditText.isSafeWord(searchTextET
                                    .getText().toString().trim(),
                            configProps.getProperty("KEY_IN_RULE3"),
                            configProps.getProperty("INPUT_RULE3"));

                    if (Chck == false) {
                        searchTextET.setTextColor(SkinUtility.getColor(SkinKey.Z11));
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    }
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FutureSearchFrame");
                        Bundle config = new Bundle();
                        config.putString("in", searchTextET.getText().toString().trim());
                        bundle.putBundle("Config", config);

                        ownerFunction.doFunctionEvent(bundle);
                    }

                } else {
                    ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).
                    show();
                }


            }
        });

        //判斷有無權限
        if( CommonUtility.isSupportSpeechToText(ownerActivity, TeleCharge.getChargeType()) ) {
            // The speech button is configured and shown only when speech-to-text is supported for
            // the current charge type; otherwise it keeps the visibility set in the layout.
            ImageButton speakNow = (ImageButton) rootView.findViewById(R.id.speak_now);
            speakNow.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
            // Height and width are set to the same scaled value, so the button stays square.
            speakNow.getLayoutParams().height = speakNow.getLayoutParams().width = (int) UICalculator
                    .getRatioWidth(ownerActivity, BTN_HEIGHT);

            speakNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i_speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    i_speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    try {
                        startActivityForResult(i_speech, RESULT_SPEECH);
                        // The box is cleared only after the recognizer has launched, so a device
                        // without one keeps the typed text.
                        searchTextET.setText("");
                    }
                    catch (ActivityNotFoundException e) {
                        ToastUtility.showMessage(ownerActivity, messageProps.getProperty("DIVICE_NOT_SUPPORT_SPEECH_TO_TEXT"));
                    }
                }
            });

            speakNow.setVisibility(View.VISIBLE);
            // With the speech button showing, the search text uses a smaller scaled size, 14 units
            // instead of 16.
            searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
                .getRatioWidth(ownerActivity, 14));
            searchTextET.setPrivateImeOptions("nm");
        } else {
            searchTextET.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator
                .getRatioWidth(ownerActivity, 16));
        }

        // tabNames is null when the file is absent, unreadable or has a malformed line; the search
        // bar still works.
        if( tabNames == null ) // 沒有設定 tab
            return rootView;

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        //views 儲存各頁面的ListView
        views = new ArrayList<View>();
        int itemSize = tabNames.length;
        for (int i = 0; i < itemSize; i++) {  // TAB 數量
            // Each tab gets its own ListView, and its adapter is told its page index so it reads
            // that tab's row of newFunctionIDs.
            ListView lv = new ListView(ownerActivity);
            // A transparent cache color hint lets the list background show through while
            // scrolling.
            lv.setCacheColorHint(0);
            lv.setDividerHeight(0);
            ItemAdapter adapter = new ItemAdapter();
            adapter.setCurrentPage(i);
            itemAdapters.add(adapter);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    Bundle config = new Bundle();
                    // The position is looked up in the list of the tab stored in tabIndex, not the
                    // loop variable, so tabIndex must already match the visible page, which
                    // changeTab ensures.
                    config.putString("MarketType", newFunctionIDs.get(tabIndex).get(position));
                    config.putString("FunctionName", (String) itemAdapters.get(tabIndex).getItem(position));
                    bundle.putString("FunctionEvent", "FinanceListManager");
                    bundle.putBundle("Config", config);
                    ownerFunction.doFunctionEvent(bundle);

                }
            });
            lv.setContentDescription("ListView");
            views.add(lv);
        }

        titles = new ArrayList<String>();
        int tabSize = tabNames.length;
        for (int i = 0; i < tabSize; i++)
            titles.add(tabNames[i]);

        // Views and titles both have one entry per tab name, so the pager has exactly one page per
        // tab.
        pagerAdapter = new ViewPagerAdapter(views, titles);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView
                .findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.setViewPager(viewPager);

        // Page selections reported through this listener go to changeTab, which keeps tabIndex in
        // step with the visible page.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }

            @Override
            public void onPageSelected(int arg0) {
                changeTab(arg0);
            }
        });

        // Applies the starting tab once the adapter is attached, and also records it.
        changeTab(tabIndex);
        return rootView;
    }

    /**
     * Stores the tab index, moves the pager to it and records it in shared preferences under the
     * future-list key.
     */
    private void changeTab(int value) {
        tabIndex = value;
        viewPager.setCurrentItem(value);

        SharePreferenceManager manager = new SharePreferenceManager(ownerActivity);
        manager.loadPreference();
        manager.putInt(SharePreferenceKey.FUTURE_FRAME_LIST_TAB_INDEX_RECORD, value);
    }

    /**
     * Hides any open soft keyboard, using the search button as the view to take the window token
     * from; rootView must already be set by onCreateView.
     */
    public void onDestroyView() {
        super.onDestroyView();
        View button = rootView.findViewById(R.id.search_btn);
        Utility.hiddenKeyboard(ownerActivity, button);

    }

    /**
     * Reads the fragment's shared newFunctionIDs and idNameMapping, restricted to the tab given by
     * currentPage.
     */
    protected class ItemAdapter extends android.widget.BaseAdapter {
        //CurrentPage 即為 索引
        private int currentPage = 0;

        public void setCurrentPage(int value){
            currentPage = value;
        }

        public int getCount() {
            // Zero rows until parsing has produced the id lists; a tab whose kept ids are [A, C]
            // shows two rows.
            return newFunctionIDs == null ? 0 : newFunctionIDs.get(currentPage).size();
        }

        public Object getItem(int position) {
            // The item is the display name for the row's id; parseFUTCAT keeps only ids with a
            // non-empty name.
            return idNameMapping.getString(newFunctionIDs.get(currentPage).get(position));
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses a view holder: layout, color, arrow size and visibility are set only when
         * inflating, while text, background and subclass binding run on every call, including
         * recycled rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {

                holder = new ViewHolder();
                int layout_id = setItemResLayoutId();
                convertView = ownerActivity.getLayoutInflater().inflate(layout_id, parent, false);
                // This 48-unit height applies only until setItemLayoutParams replaces it at the
                // end of the bind.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) UICalculator.getRatioWidth(ownerActivity, 48)));
                holder.itemText = (TextView) convertView.findViewById(R.id.item);
                holder.itemText.setTextColor(setItemTextColor());
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
                holder.arrowImage.getLayoutParams().height = (int) UICalculator.getRatioWidth(ownerActivity, 16);
                holder.arrowImage.getLayoutParams().width = (int) UICalculator.getRatioWidth(ownerActivity, 16);
                holder.arrowImage.setVisibility(getArrowVisibility());

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setVisibility(View.VISIBLE);
            // Clearing first keeps a recycled row from briefly showing its previous text.
            holder.itemText.setText("");
            // Text is fitted to half the screen width minus 10 scaled units, at the scaled list
            // font size.
            UICalculator.setAutoText(holder.itemText, (String) getItem(position), (int) (UICalculator
                            .getWidth(ownerActivity) / 2 - UICalculator.getRatioWidth(ownerActivity, 10)),
                    UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
            holder.itemText.setContentDescription((String)getItem(position));

            holder.itemText.setBackgroundColor(setItemTextBackgroundColor(position));

            bindItemView(convertView, position);

            convertView.setLayoutParams(setItemLayoutParams());
            return convertView;
        }
    }

    /**
     * Attached to each row view with setTag so recycled rows skip the view lookups.
     */
    private class ViewHolder {
        TextView itemText;
        ImageView arrowImage;
    }

    /**
     * Expects lines separated by CRLF, each shaped as "TabName=id1,id2"; for example
     * "A=1,2\r\nB=3" gives tabs [A, B] with id rows [1, 2] and [3]. Text after a second '=' is
     * ignored, so "A=1=2" yields only id 1.
     */
    private void parseFUTCAT( String str ) {
        String splX[] = str.split("\r\n");

        int rowSize = splX.length;
        tabNames = new String[rowSize];
        String[][] tabNameIndexList = new String[rowSize][];
        String[][] contectList = new String[rowSize][];

        for( int i = 0; i < rowSize; i++ ) {
            try {
                tabNames[i] = splX[i].split("=")[0];

                ArrayList<String> temp = new ArrayList<>();
                // A line with no '=' or nothing after it, such as "A=", has no element at index 1
                // and goes to the catch, which drops every tab.
                tabNameIndexList[i] = splX[i].split("=")[1].split(",");
                contectList[i] = splX[i].split("=")[1].split(",");
            } catch (Exception e) {
                //發生任何錯誤值改為 null
                tabNames = null;
                e.printStackTrace();
                return;
            }
        }
        /**
         * 判斷是否有此 Title的 分類列表
         * newFunctionIDs：記錄著各 Tab 的 代碼
         * newFunctionNames：記錄著各 Tab 的 名稱
         * */
        //防止 Tab的Index超過
        if( tabIndex >= tabNames.length )
            tabIndex = 0;


        newFunctionIDs = new ArrayList<ArrayList<String>>();
        newFunctionNames = new ArrayList<ArrayList<String>>();

        // This counter is local and shadows the field, so the field tabIndex keeps its clamped
        // value.
        for(int tabIndex = 0; tabIndex < rowSize; tabIndex++){
            ArrayList<String> temp1 = new ArrayList<>();
            ArrayList<String> temp2 = new ArrayList<>();

            for(int j = 0; j < contectList[tabIndex].length; j++){
                // Ids missing from the mapping or mapped to an empty name are skipped; with 1→X
                // and 2→"" the row [1, 2, 9] keeps only id 1 with name X.
                if(contectList[tabIndex][j] != null &&
                        idNameMapping.containsKey(contectList[tabIndex][j]) &&
                        !idNameMapping.getString(contectList[tabIndex][j]).isEmpty()){
                    temp1.add(contectList[tabIndex][j]);
                    temp2.add(idNameMapping.getString(contectList[tabIndex][j]));
                }
            }

            newFunctionIDs.add(temp1);
            newFunctionNames.add(temp2);
        }

    }

    /**
     * Saves what onCreate restores; the per-tab id lists are not saved because parseFUTCAT
     * rebuilds them in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray("olderFunctionIDs", olderFunctionIDs);
        outState.putStringArray("olderMenuNames", olderMenuNames);
        outState.putBundle("idNameMapping", idNameMapping);
        outState.putInt("tabIndex", tabIndex);
        outState.putStringArray("tabNames", tabNames);
    }

    /**
     * Serves prebuilt page views: instantiateItem adds a page to the container, destroyItem
     * removes it, and the view itself is the key object.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private ArrayList<String> pageTitles;

        public ViewPagerAdapter(ArrayList<View> pageViews,
                                ArrayList<String> pageTitles) {
            super();
            this.pageViews = pageViews;
            this.pageTitles = pageTitles;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView(pageViews.get(arg1));
        }

        @Override
        public int getCount() {
            // The null check is on the views but the count comes from the titles; both lists are
            // built with one entry per tab.
            if (pageViews == null)
                return 0;
            else
                return pageTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        };

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            // Pages are inserted at index 0 of the container; order there does not matter because
            // pages are matched by identity.
            arg0.addView(pageViews.get(arg1), 0);
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity works because instantiateItem returns the page view itself as its key.
            return (arg0 == arg1);
        }
    }
}
