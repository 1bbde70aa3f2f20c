/*
 * Shows the option menu screen as a fragment: a search bar on top and a two-column grid of menu
 * entries. onCreate loads the message and config properties. onCreateView reads the
 * comma-separated "04_Code" and "04_Name" lists from config into two parallel arrays. It then
 * builds an action bar that depends on CommonInfo.showMode, the search row, and the grid. A search
 * or a grid tap is turned into an EventManager Bundle and passed to ownerFunction.doFunctionEvent,
 * which opens OptionSearchFrame or OptionTFrame.
 */
package com.drateto.function;

import android.app.ActionBar;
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

import com.drateto.function.util.Utility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoEditText;
import com.drateto.widget.DratetoTextView;

public class OptionFrameList extends BaseFragment
{
    /**
     * Created in onCreateView. The search click handler reads it.
     */
    private DratetoEditText edit;
    /**
     * The last trimmed search text. It is set on each search click.
     */
    private String in;
    /**
     * Runs parallel to menuNames by index. It must have at least as many entries as menuNames,
     * because a grid position, which ranges over menuNames, is used to index both arrays.
     */
    private String[] functionIDs;
    private String[] menuNames;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // messageProps and configProps are inherited fields. They must be set here, before
        // onCreateView reads them.
        messageProps = CommonUtility.getMessageProperties(ownerActivity);
        configProps = CommonUtility.getConfigProperties(ownerActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both keys must exist in config, because split is called directly on the looked-up value.
        // For example, "A,B,C" gives three entries, and trailing empty entries are dropped by
        // split.
        functionIDs = configProps.getProperty("04_Code").split(",");
        menuNames = configProps.getProperty("04_Name").split(",");
        View ll = inflater.inflate(R.layout.fragment_menu_common, container, false);

        // In multiple-window mode the left button toggles the side menu. Otherwise a back button
        // pops the fragment back stack.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            View actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            // The button is sized as a square, 30 ratio-width units per side, with a left margin
            // of 5 units.
            Button left = (Button) actionBar.findViewById(R.id.left);
            left.setBackgroundResource(R.drawable.btn_menu);
            left.setText("選單");
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(ownerActivity, 5);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).width = (int) UICalculator.getRatioWidth(ownerActivity, 30);
            ((ViewGroup.MarginLayoutParams) left.getLayoutParams()).height = (int) UICalculator.getRatioWidth(ownerActivity, 30);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ownerFunction.switchLeftMenu();
                }
            });
            TextView text = (TextView)actionBar.findViewById(R.id.text);
            text.setText(messageProps.getProperty("OPTION_TITLE", ""));
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(actionBar);
        }
        else {
            View actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
            DratetoActionBarButton backButton = (DratetoActionBarButton) actionBar.findViewById(R.id.actionbar_left);
            backButton.setText(messageProps.getProperty("BACK", ""));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });

            DratetoTextView title = (DratetoTextView) actionBar.findViewById(R.id.actionbar_title);
            // The title size scales with screen width through getRatioWidth, so the action bar
            // looks the same across screen sizes.
            title.setTextSize(UICalculator.getRatioWidth(ownerActivity, 20));
            title.setGravity(Gravity.CENTER);
            title.setText(messageProps.getProperty("OPTION_TITLE", ""));
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(actionBar);
        }

        LinearLayout.LayoutParams searchLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are 1 px on the left, top and right, and none at the bottom.
        searchLayoutParams.setMargins(1, 1, 1, 0);

        LinearLayout searchLayout = (LinearLayout) ll.findViewById(R.id.searchLayout);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.setLayoutParams(searchLayoutParams);

        edit = new DratetoEditText(ownerActivity);
        // The field takes 4/5 of the screen width and the button below takes 1/5, filling the row.
        // On a screen 1080 px wide that gives 864 px and 216 px. The int cast applies to getWidth
        // before the integer multiply and divide.
        edit.setLayoutParams(new LinearLayout.LayoutParams((int) UICalculator.getWidth(ownerActivity) * 4 / 5, LinearLayout.LayoutParams.MATCH_PARENT));
        edit.setHint(messageProps.getProperty("SEARCH_HINT", ""));
        // The text-fit call is given 2/3 of the screen width, narrower than the field itself.
        UICalculator.setAutoText(edit, messageProps.getProperty("SEARCH_HINT", ""), (int) (UICalculator.getWidth(ownerActivity) * 2f / 3f), (int) UICalculator.getRatioWidth(ownerActivity, 24));
        edit.setText("");
        edit.setSingleLine();
        searchLayout.addView(edit);

        LinearLayout.LayoutParams searchButtonParams = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(ownerActivity) / 5f), LinearLayout.LayoutParams.MATCH_PARENT);
        searchButtonParams.setMargins(0, 2, 2, 2);
        Button search = new DratetoButton(ownerActivity);
        search.setText(messageProps.getProperty("SEARCH", ""));
        search.setTextColor(SkinUtility.getColor(SkinKey.Z06));
        search.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        UICalculator.setAutoText(search, messageProps.getProperty("SEARCH", ""), (int) (UICalculator.getWidth(ownerActivity) / 3f), (int) UICalculator.getRatioWidth(ownerActivity, 16));
        search.setLayoutParams(searchButtonParams);
        search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hides the keyboard before reading the field.
                Utility.hiddenKeyboard(ownerActivity, view);
                in = edit.getText().toString().trim();
                // Text that is empty or only whitespace trims to length 0 and shows the prompt
                // toast. Otherwise the trimmed text is passed under "in" to OptionSearchFrame.
                if (in.length() > 0)
                {
                    Bundle function = new Bundle();
                    function.putString("FunctionType", "EventManager");
                    function.putString("FunctionEvent", "OptionSearchFrame");
                    Bundle config = new Bundle();
                    config.putString("in", in);
                    function.putBundle("Config", config);
                    ownerFunction.doFunctionEvent(function);
                }
                else
                {
                    ToastUtility.showNormalToast(ownerActivity, messageProps.getProperty("PROMPT_INPOUT_PRODUCT_INFO")).show();
                }
            }

        });
        searchLayout.addView(search);

        GridView gridview = (GridView) ll.findViewById(R.id.content);
        gridview.setAdapter(new ItemAdapter());
        // A cache color hint of 0 is transparent.
        gridview.setCacheColorHint(0);
        gridview.setNumColumns(2);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Carries both full arrays along with the tapped entry's ID, name and position, so
                // the next screen receives the whole menu as well as the selection.
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                Bundle config = new Bundle();
                config.putStringArray("functionIDs", functionIDs);
                config.putStringArray("functionNames", menuNames);
                config.putString("functionID", functionIDs[position]);
                config.putString("functionName", menuNames[position]);
                config.putInt("selected", position);
                bundle.putString("FunctionEvent", "OptionTFrame");
                bundle.putBundle("Config", config);
                ownerFunction.doFunctionEvent(bundle);
            }
        });

        return ll;
    }

    /**
     * Feeds menuNames into the grid. The count is 0 while menuNames is null.
     */
    private class ItemAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return menuNames == null ? 0 : menuNames.length;
        }

        @Override
        public Object getItem(int position)
        {
            return menuNames[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the grid supplies one, and inflates item_menu_common only
            // when it does not.
            View itemView = convertView;
            if (null == itemView)
            {
                itemView = ownerActivity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
            }

            DratetoTextView item = (DratetoTextView) itemView.findViewById(R.id.item);
            // Height, text size, colors and text are set on every call, so a recycled row is fully
            // restyled for its new position.
            item.getLayoutParams().height = (int)UICalculator.getRatioWidth(ownerActivity, 36);
            item.setGravity(Gravity.CENTER);
            // The list_font_size integer resource is scaled by screen width.
            item.setTextSize(UICalculator.getRatioWidth(ownerActivity, getResources().getInteger(R.integer.list_font_size)));
            item.setTextColor(Color.BLACK);
            item.setBackgroundColor(Color.LTGRAY);
            item.setText(menuNames[position]);
            item.invalidate();
            return itemView;
        }
    }

    @Override
    public String getShortCutCode()
    {
        // Returns a fixed shortcut code for this screen.
        return "MENU_I5";
    }
}
