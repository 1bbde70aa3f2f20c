/*
 * Shows a one-column grid menu of finance tools whose labels and codes come from the parallel
 * property arrays `MENU_I22_Name` and `MENU_I22_Code`. It installs a custom action bar with a back
 * button and a title. A tap looks up the code at the tapped position: "TOOLS1" opens
 * `ExcludeDRCalculator` and "TOOLS2" opens `InvestCalculating`, each with the code in its config.
 * Any other code is only logged. `getShortCutCode` reports the same `MENU_I22` prefix used for the
 * property keys.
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
import android.widget.GridView;

import com.drateto.function.util.DratetoLogger;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class FinanceInvestment extends BaseFragment {
  private static final String   TAG            = "FinanceInvestment";
  /**
   * Matched against entries of `titleCodeList` to pick which tool to open.
   */
  private static final String   INTEREST_COMPUTER    = "TOOLS1";
  private static final String   INVEST_CALCULATING   = "TOOLS2";
  /**
   * Position of the last tapped menu row.
   */
  private int                   mPosition;
  private ItemAdapter           mAdapter;
  private View                  layout         = null;
  private GridView              gridView;
  /**
   * Parallel to `titleCodeList`: the label at index i belongs to the code at index i.
   */
  private String[]              titleList;
  private String[]              titleCodeList;
  private View                  actionbar      = null;
  private DratetoTextView        title;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    messageProperties = CommonUtility.getMessageProperties(this.activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.host.setBottomMenuEnable(true);

    // Both arrays are re-read each time the view is created, so property changes show on the next
    // creation.
    titleList = getPropertyArray("MENU_I22_Name");
    titleCodeList = getPropertyArray("MENU_I22_Code");

    layout = inflater.inflate(R.layout.fragment_menu_common, container, false);

    actionbar = inflater.inflate(R.layout.actionbar_style_simple, container, false);

    DratetoActionBarButton f12LeftBtn = (DratetoActionBarButton) actionbar.findViewById(R.id.actionbar_left);
    f12LeftBtn.setText(messageProperties.getProperty("BACK", ""));

    DratetoActionBarButton right = (DratetoActionBarButton) this.actionbar.findViewById(R.id.actionbar_right);
    // `INVISIBLE` rather than `GONE`, so the right button keeps its space in the action bar
    // layout.
    right.setVisibility(View.INVISIBLE);
    title = (DratetoTextView) actionbar.findViewById(R.id.actionbar_title);
    title.setTextSize(UICalculator.getRatioWidth(activity, 20));
    title.setGravity(Gravity.CENTER);
    title.setText(messageProperties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
    f12LeftBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Pops the back stack of the manager that holds this fragment, closing the tool menu.
        getFragmentManager().popBackStack();
      }
    });


    // Only the custom view is displayed in the action bar; standard title and home elements are
    // turned off.
    this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    this.getActionBar().setCustomView(actionbar);

    gridView = (GridView) layout.findViewById(R.id.content);
    gridView.setContentDescription("GridView");
    mAdapter = new ItemAdapter();
    gridView.setAdapter(mAdapter);
    gridView.setCacheColorHint(0);
    gridView.setNumColumns(1);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPosition = position;
        // The tapped position indexes the code list, so `titleCodeList` must have an entry for
        // every label in `titleList`.
        String code = titleCodeList[position];
        DratetoLogger.log(TAG, "functionID:"+code);

        Bundle param = new Bundle();
        param.putString("FunctionType", "EventManager");

        if (code.equals(INTEREST_COMPUTER)) {
          // Only this branch changes the action bar title, using a built-in default when the
          // property is missing.
          title.setText(messageProperties.getProperty("MANAGE_FINANCE_TOOLS",  "除權息計算機"));
          Bundle config = new Bundle();
          config.putString("functionID", code);
          openFunction("ExcludeDRCalculator", config);
        } else if(code.equals(INVEST_CALCULATING)){
          Bundle config = new Bundle();
          config.putString("functionID", code);
          openFunction("InvestCalculating", config);
        } else {
          DratetoLogger.log(TAG, "functionID:"+code+"Error!");
        }
      }
    });
    return layout;
  }

  /**
   * Row styling matches F10's single-window menu: centered black text on light gray.
   */
  class ItemAdapter extends BaseAdapter {
    public int getCount() {
      return (titleList == null) ? 0 : titleList.length;
    }

    public Object getItem(int position) {
      return titleList[position];
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      if (convertView == null)
        view = activity.getLayoutInflater().inflate(R.layout.item_menu_common, parent, false);
      else
        view = convertView;

      DratetoTextView item = (DratetoTextView) view.findViewById(R.id.item);
      // Height, text size and colors are reapplied on every bind, so recycled rows always match.
      item.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 36);
      item.setGravity(Gravity.CENTER);
      item.setTextSize(UICalculator.getRatioWidth(activity, getResources().getInteger(R.integer.list_font_size)));
      item.setTextColor(Color.BLACK);
      item.setBackgroundColor(Color.LTGRAY);
      item.setText(titleList[position]);
      item.invalidate();

      return view;
    }
  }

  @Override
  public String getShortCutCode() {
    // The same `MENU_I22` prefix used for the property keys read in `onCreateView`.
    return "MENU_I22";
  }
}
