/*
 * Shows a tabbed grid menu of functions whose tabs, item names, IDs and item codes all come from
 * config properties, and remembers the chosen tab in shared preferences. onAttach loads the
 * properties, screen width and preference store that onCreateView and changeTab depend on, and the
 * fragment lifecycle runs it first. onCreateView builds the action bar and one button per tab ID,
 * then calls initContent, which highlights the current tab and loads its function arrays into a
 * two-column grid. Tab clicks go through onClick to changeTab and initContent, and grid clicks
 * send a WebAfterView event to the host.
 */
package com.drateto.function;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;

public class DecisionFrame extends BaseFragment implements View.OnClickListener {
    private final String TAG = "DecisionFrame";
    private final boolean DEBUG = false;

    private View contentLayout = null;
    private ItemAdapter mAdapter;
    private TextView title;
    private Button back, btnRight;
    private View actionbar = null;
    /**
     * Parallel arrays: tabIDs and tabNames come from the menu keys, and functionIDs, functionNames
     * and functionItems hold the current tab's entries, so grid position n uses entry n of each.
     */
    private String tabIDs[], functionIDs[], functionNames[], functionItems[], tabNames[];
    private GridView gridView;
    private int sccreenWidth = 0;
    private LinearLayout tabLayout = null;
    /**
     * Current tab ID; onCreateView replaces it with the stored value, which defaults to the first
     * configured tab.
     */
    private String tabID = "CYDEC1";
    private int tabWidth = 0;
    private SharePreferenceManager my;

    public DecisionFrame() {}

    @Override
    public void onClick(View v) {
        // Tab buttons carry their tab ID as tag, and only the first two IDs are matched here;
        // initContent then loads content for whichever tabID is current.
        String btnTag = (String) v.getTag();

        if (btnTag.equals(tabIDs[0])) changeTab(0);
        else if (btnTag.equals(tabIDs[1])) changeTab(1);

        initContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        host.setBottomMenuEnable(true);

        String txtNameConst = "MENU_I15_Name";
        String txtCodeConst = "MENU_I15_Code";
        // When CommonInfo.isRDX() is true, tab codes and names come from the MENU_NSW keys instead
        // of the MENU_I15 keys; both are comma-separated and matched by index.
        if (CommonInfo.isRDX()) {
            txtCodeConst = "MENU_NSW_Code";
            txtNameConst = "MENU_NSW_Name";
        }
        this.tabIDs = configProperties.getProperty(txtCodeConst).split(",");
        this.tabNames = configProperties.getProperty(txtNameConst).split(",");

        // The preference key is the class name plus "tabID", the same key that changeTab and
        // onDetach write.
        this.tabID = my.getString(this.getClass().getName() + "tabID", this.tabIDs[0]);

        // Multiple-window mode gets a menu button that toggles the host's left menu; other modes
        // get a back button that runs the activity's back handling.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            actionbar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            back = (Button) actionbar.findViewById(R.id.left);
            back.setBackgroundResource(R.drawable.btn_menu);
            back.setText("選單");
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) back.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.switchLeftMenu();
                }
            });
            title = (TextView) actionbar.findViewById(R.id.text);
        } else {
            actionbar = inflater.inflate(R.layout.actionbar_normal, container, false);
            back = (Button) actionbar.findViewWithTag("BtnLeft");
            back.setText(messageProperties.getProperty("BACK", ""));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            btnRight = (Button) actionbar.findViewWithTag("BtnRight");
            // INVISIBLE rather than GONE keeps the right button's space in the bar layout.
            btnRight.setVisibility(View.INVISIBLE);
            title = (TextView) actionbar.findViewWithTag("Text");
            title.setTextColor(Color.WHITE);
        }

        title.setText(messageProperties.getProperty("DECISION_FRAME_TITLE", ""));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionbar);

        contentLayout = inflater.inflate(R.layout.fragment_menu_common, container, false);
        tabLayout = (LinearLayout) contentLayout.findViewById(R.id.tabLayout);

        // Tabs share the screen width equally, e.g. 1080 px and two tab IDs give 540 px each;
        // integer division drops any remainder.
        tabWidth = sccreenWidth / this.tabIDs.length;

        for (int i = 0; i < this.tabIDs.length; i++) {
            Button btnTab = new Button(activity);
            btnTab.setBackgroundResource(R.drawable.img_seg_standard_btn_n);
            btnTab.setTextColor(Color.WHITE);
            // The label is fitted within half the screen width, with a base size of 24 ratio
            // units.
            UICalculator.setAutoText(btnTab, tabNames[i], (int) (UICalculator.getWidth(activity) / 2f), UICalculator.getRatioWidth(activity, 24));
            btnTab.setTag(this.tabIDs[i]);
            btnTab.setOnClickListener(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tabLayout.addView(btnTab, params);
        }
        initContent();

        return contentLayout;
    }

    private void initContent() {
        // For tab ID X the function lists come from X_Code, X_Name and X_Item. If tabID matches
        // neither of the first two IDs, the arrays keep their previous values and no tab is
        // highlighted.
        if (this.tabID.equals(this.tabIDs[0])) {
            changeTab(0);
            this.functionIDs = configProperties.getProperty(this.tabIDs[0] + "_Code").split(",");
            this.functionNames = configProperties.getProperty(this.tabIDs[0] + "_Name").split(",");
            this.functionItems = configProperties.getProperty(this.tabIDs[0] + "_Item").split(",");
        } else if (this.tabID.equals(this.tabIDs[1])) {
            changeTab(1);
            this.functionIDs = configProperties.getProperty(this.tabIDs[1] + "_Code").split(",");
            this.functionNames = configProperties.getProperty(this.tabIDs[1] + "_Name").split(",");
            this.functionItems = configProperties.getProperty(this.tabIDs[1] + "_Item").split(",");
        }

        // A fresh adapter and click listener are installed on each call, so the grid shows the
        // arrays just loaded.
        gridView = (GridView) contentLayout.findViewById(R.id.content);
        mAdapter = new ItemAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "WebAfterView");
                Bundle param = new Bundle();
                // The grid position indexes all three arrays, so the item and ID lists need at
                // least as many entries as the name list, which sets the item count.
                param.putString("functionItem", functionItems[arg2]);
                param.putString("functionID", functionIDs[arg2]);
                param.putString("functionName", functionNames[arg2]);
                param.putString("eventFrom", "DecisionFrame");
                bundle.putBundle("Config", param);

                host.doFunctionEvent(bundle);
            }
        });

    }

    protected void changeTab(int index) {
        // Out-of-range indexes are ignored, which leaves both the highlight and the stored tab
        // unchanged.
        if (index < 0 || index >= tabLayout.getChildCount()) return;

        // Every button is reset to the normal background before the chosen one gets the pressed
        // background, so only one tab is highlighted.
        for (int i = 0; i < tabLayout.getChildCount(); i++)
            tabLayout.getChildAt(i).setBackgroundResource(R.drawable.img_seg_standard_btn_n);

        tabLayout.getChildAt(index).setBackgroundResource(R.drawable.img_seg_standard_btn_p);
        this.tabID = this.tabIDs[index];
        // The choice is written at once, and onDetach writes tabID again under the same key.
        my.putString(this.getClass().getName() + "tabID", this.tabIDs[index]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);
        this.sccreenWidth = (int) (UICalculator.getWidth(activity));
        this.my = new SharePreferenceManager(activity);
        // Preferences are loaded under the class name here, before onCreateView reads the stored
        // tab.
        this.my.loadPreference(this.getClass().getName());
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return functionNames == null ? 0 : functionNames.length;
        }

        @Override
        public Object getItem(int arg0) {
            return functionNames[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
            }

            DratetoTextView item = (DratetoTextView) convertView.findViewById(R.id.item);

            // Row height is set to 36 ratio units each time a row is bound.
            ViewGroup.LayoutParams param = item.getLayoutParams();
            param.height = (int) (UICalculator.getRatioWidth(activity, 36));

            item.setGravity(Gravity.CENTER);
            item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            
            item.setText(functionNames[position]);
            // The tag joins the item code and function ID with no separator, e.g. item "A" and ID
            // "12" give "A12".
            item.setTag(functionItems[position] + functionIDs[position]);
            item.invalidate();

            return convertView;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        my.putString(this.getClass().getName() + "tabID", tabID);
    }

}
