/*
 * Shows the results of an option or warrant calculation as two stacked, labelled sections inside a
 * fragment with a custom back-button action bar. The value arrays come from the fragment arguments
 * on first creation, or from the saved state after recreation, and onSaveInstanceState writes them
 * back under the same keys. onCreateView builds the localized row titles and inflates the action
 * bar, then builds one list section per group name. In each section an adapter pairs titles[i]
 * with data[i]. Each ListView is then sized to the full height of its rows so the sections stack
 * without scrolling inside a list.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

public class StockOptonCalculateResultV3 extends BaseFragment {

    /**
     * Inflated in onCreateView before setupActionBar runs, because setupActionBar installs this
     * view and looks up its title and buttons.
     */
    private View actionBar;

    /**
     * Bundle key shared by the caller's arguments, onCreate and onSaveInstanceState, so a value
     * saved under it is found again after recreation.
     */
    public static final String TAG_BASIC_DATA = "BasicData";
    public static final String TAG_CACULATE_RESULT = "CalculateResult";
    /**
     * Section headers. Element 0 labels the basic-data list and element 1 labels the
     * calculated-results list, which matches how setupGroupContentListView picks a data set by
     * index.
     */
    private String[] groupName = null;
    /**
     * Replaced in onCreate by the bundled array, so the initial size only matters if the bundle
     * lacks the key. The adapter shows one row per element and reads the title with the same
     * index.
     */
    private String[] mBasicData = new String[8];
    private String[] mBasicDataTitle = null;
    /**
     * Shown against mCalculateResultTitle, which has 11 entries. A bundled array longer than the
     * title array makes getView index past the titles.
     */
    private String[] mCalculateResult = new String[11];
    private String[] mCalculateResultTitle = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means first creation, so the values come from the arguments. Otherwise
        // they come from the state saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            mBasicData = arguments.getStringArray(TAG_BASIC_DATA);
            mCalculateResult = arguments.getStringArray(TAG_CACULATE_RESULT);
        } else {
            mBasicData = savedInstanceState.getStringArray(TAG_BASIC_DATA);
            mCalculateResult = savedInstanceState.getStringArray(TAG_CACULATE_RESULT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup view, Bundle savedInstanceState) {

        // Titles are read from the message properties that onAttach loaded, with an empty string
        // for each missing key.
        groupName = new String[] { messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_TITLE_DATA", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_TITLE_RISK", "") };

        // Eight titles whose order must match the eight positions of the basic-data array, because
        // the adapter pairs them by index.
        mBasicDataTitle = new String[] { messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_NAME", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_TYPE", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_TARGET", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_EXERCISE_PRICE", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_EXERCISE_RATE", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_FINAL_TEANSACTION_DATE", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_DUE_DATE", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE_REMAINDER_DATE", ""), };

        // Eleven titles: two localized, five fixed Greek-letter names, then four localized. Their
        // order must match the calculated-result array.
        mCalculateResultTitle = new String[] {
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_THEORY_PRICE", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_THEORY_IN_OUT_PRICE", ""), "Delta", "Gamma",
                "Theta", "Vega", "Rho",
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_VALID_LEVER", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_IMPLIED_VOLATILITY", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_CONTAIN_PRICE", ""),
                messageProperties.getProperty("WARRANT_CALCULATOR_RESULT_SUBTITLE2_TIME_PRICE", "") };

        // The action-bar layout depends on the global show mode, and setupActionBar branches on
        // the same flag to find the title and buttons.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionBar = inflater.inflate(R.layout.actionbar_normal_v2, view, false);
        } else {
            actionBar = inflater.inflate(R.layout.actionbar_normal, view, false);
        }

        setupActionBar();
        // The hot-stock-rank layout is reused only as a container; the sections are added into its
        // content LinearLayout.
        View v = inflater.inflate(R.layout.fragment_hot_stock_rank, view, false);

        LinearLayout groupContentListView = (LinearLayout) v.findViewById(R.id.androidcht_ui_popular_stock_warrant_rank_content_list);
        groupContentListView.setBackgroundColor(Color.BLACK);
        setupGroupContentListView(inflater, groupContentListView, groupName);

        return v;
    }

    /**
     * Saves both value arrays so onCreate can restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(TAG_BASIC_DATA, mBasicData);
        outState.putStringArray(TAG_CACULATE_RESULT, mCalculateResult);
    }

    /**
     * 設定ActionBar
     */
    private void setupActionBar() {

        // Replaces the title and home icon with the inflated custom view and removes the bar
        // background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        getActionBar().setCustomView(actionBar);
        TextView title = null;
        Button btnLeft = null;
        // The multiple-window layout exposes its views by id and gets a fixed back label. The
        // normal layout uses view tags, takes the label from the message properties and hides its
        // right button.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            title = (TextView) actionBar.findViewById(R.id.text);
            btnLeft = (Button) actionBar.findViewById(R.id.left);
            btnLeft.setBackgroundResource(R.drawable.btn_back_2);
            btnLeft.setText("返回");
        } else {
            title = (TextView) actionBar.findViewWithTag("Text");
            btnLeft = (Button) actionBar.findViewWithTag("BtnLeft");

            btnLeft.setText(messageProperties.getProperty("BACK", ""));

            Button btnRight = (Button) actionBar.findViewWithTag("BtnRight");
            btnRight.setVisibility(View.INVISIBLE);
        }
        title.setTextColor(Color.WHITE);
        title.setText("試算結果");

        // Back pops the fragment back stack, returning to whatever screen added this fragment.
        btnLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
    }

    /**
     * 設定Content ListView
     * 
     * @param inflater
     *            inflater
     * @param group
     *            group
     * @param title
     *            title
     */
    private void setupGroupContentListView(final LayoutInflater inflater, final ViewGroup group, String[] title) {

        // Builds one section per title. Index 0 gets the basic data and every other index gets the
        // calculated results; with the two group names that gives two sections.
        for (int i = 0; i < title.length; i++) {
            View stockItemView = inflater.inflate(R.layout.include_smart_choose_stock_item_v3, null);

            TextView groupTitle = (TextView) stockItemView.findViewById(R.id.stock_item_title);
            // Width-scaled size used as the header text size only on screens with density 1.0 or
            // lower.
            int Dimen10 = (int) UICalculator.getRatioWidth(context, 12);
            final ListView listview = (ListView) stockItemView.findViewById(R.id.stock_item_listview);

            ViewGroup.LayoutParams lp = groupTitle.getLayoutParams();
            // The header height scales with screen width, like the row sizes in the adapter.
            lp.height = (int) UICalculator.getRatioWidth(context, 32);
            groupTitle.setTextColor(SkinUtility.getColor(SkinKey.A04));
            groupTitle.setBackgroundColor(Color.BLACK);
            groupTitle.setText(title[i]);

            float density = context.getResources().getDisplayMetrics().density;
            if (density <= 1.0F) {
                groupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimen10);
            }

            CalculateResultAdapter calculateResultAdapter = null;
            if (i == 0) {
                calculateResultAdapter = new CalculateResultAdapter(context, mBasicData, mBasicDataTitle);
            } else {
                calculateResultAdapter = new CalculateResultAdapter(context, mCalculateResult, mCalculateResultTitle);
            }

            // The height is set right after the adapter is attached. At that point the list may
            // not be laid out, so its width can still be 0 and rows are measured against that.
            listview.setAdapter(calculateResultAdapter);
            setListViewHeightBasedOnChildren(listview);
            listview.setOnItemClickListener(null);

            // The section is attached to the container before the delayed re-measure, so the
            // second pass can see the list's real width.
            group.addView(stockItemView);

            // measure again once the list has been laid out
            listview.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setListViewHeightBasedOnChildren(listview);
                }

            }, 50);
        }
        group.invalidate();
    }

    /**
     * Adapter for one section, pairing title[position] (shown with a trailing colon) with
     * data[position]. The count comes from data alone, so title must have at least as many
     * entries.
     */
    class CalculateResultAdapter extends BaseAdapter {
        private Context context;
        private String[] data;
        private String[] title;

        public CalculateResultAdapter(Context context, String[] data, String[] title) {
            this.context = context;
            this.data = data;
            this.title = title;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and ignores convertView. The section lists are sized to
         * show all rows, so each row is built once per measure or layout pass.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_cht_ui_item1_v3,
                    null);

            row.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

            TextView text1 = (TextView) row.findViewById(R.id.androidcht_ui_listitem1_text);
            TextView text2 = (TextView) row.findViewById(R.id.androidcht_ui_listitem1_text2);
            ImageView righArrow = (ImageView) row.findViewById(R.id.androidcht_ui_listitem1_image);
            // The arrow image in the shared row layout is hidden because these rows are not
            // clickable.
            righArrow.setVisibility(View.GONE);

            text1.setTextColor(SkinUtility.getColor(SkinKey.A04));
            text1.setText(title[position] + "：");
            // Text size and row height are derived from the screen width: 18 units for text and 48
            // for the height of each text view.
            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(StockOptonCalculateResultV3.this.context, 18));
            ViewGroup.LayoutParams lp = text1.getLayoutParams();
            lp.height = (int) UICalculator.getRatioWidth(StockOptonCalculateResultV3.this.context, 48);

            text2.setTextColor(Color.WHITE);
            text2.setText(data[position]);
            lp = text2.getLayoutParams();
            lp.height = (int) UICalculator.getRatioWidth(StockOptonCalculateResultV3.this.context, 48);

            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(StockOptonCalculateResultV3.this.context, 18));

            return row;
        }
    }

    /**
     * Sets the list height to the sum of its measured rows plus the dividers between them, so the
     * list never scrolls and shows everything inside its parent. A list with no adapter is left
     * unchanged.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;

        }

        // The current width is the AT_MOST bound for each row. Before layout this width is 0,
        // which is why the caller measures again after a delay.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        int totalHeight = 0;

        View view = null;

        // Asks the adapter for a fresh view for each position and measures it with unbounded
        // height to get its natural height.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += view.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // For example, 8 rows of 48 px with a 1 px divider give 8×48 + 7×1 = 391 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);

        // The new height only takes effect on the next layout pass, hence requestLayout followed
        // by invalidate.
        listView.requestLayout();

        listView.invalidate();

    }
}
