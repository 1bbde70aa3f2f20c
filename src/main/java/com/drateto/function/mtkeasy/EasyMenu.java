/*
 * Builds the main screen's tab bar with five tabs, one per code in tabCode, and each tab hosts an
 * EasyEmptyTab that receives its code under TAB_FUNCTION. onCreateView sets up the
 * FragmentTabHost, creates an icon-and-label indicator for each tab and fills the position bundle
 * that maps each code to its index. When the selected tab changes, selectTab is updated and
 * refreshTextColor recolours every label using that bundle. The back key shows a confirmation
 * dialog before ending the process, and position and selectTab are saved and restored when the
 * fragment is recreated.
 */
package com.drateto.function.mtkeasy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinMode;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Properties;

public class EasyMenu extends BaseFragment
{
    private boolean DEBUG = false;
    /**
     * Argument key under which each tab's fragment receives its tab code.
     */
    public static final String TAB_FUNCTION = "tabFunction";
    private FragmentTabHost tabHost = null;
    private View indicator = null;
    private boolean firstLogin = false;
    /**
     * Maps each tab code to its index so refreshTextColor can find the selected tab. It starts
     * empty or restored in onCreate and is refilled in onCreateView.
     */
    private Bundle position;

    /**
     * This order sets the tab order, the property keys for the labels and the keys in position.
     * refreshTextColor assumes exactly these five entries.
     */
    private String[] tabCode = new String[]{"HomePage", "SelfChoose", "EasyPrice", "EasyInformation", "AboutMe"};

    private Boolean ChangeFlag = false;

    private String selectTab;

    private ArrayList<View> allTabView;
    private View contentView;

    private LinearLayout muneTab;

    private int flag;
    private Bundle config;
    private TabWidget tabWidget;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
        {
            // A new fragment starts with an empty map, and onCreateView fills it before it is
            // read.
            position = new Bundle();
        } else
        {
            // Restores the map and the selected code saved in onSaveInstanceState. onCreateView
            // writes the same indices again and then sets selectTab to HomePage.
            position = savedInstanceState.getBundle("Position");
            selectTab = savedInstanceState.getString("SelectTab");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActionBarView().show();
        messageProperties = CommonUtility.getMessageProperties(activity);
        contentView = inflater.inflate(R.layout.fragment_menu, container, false);
        tabHost = (FragmentTabHost) contentView.findViewById(android.R.id.tabhost);
        // setup must run before addTab, because it gives the host the child fragment manager and
        // the container that shows each tab's fragment.
        tabHost.setup(activity, getChildFragmentManager(), R.id.realtabcontent);
        tabWidget = (TabWidget) contentView.findViewById(android.R.id.tabs);

        tabWidget.setBackgroundColor(Color.TRANSPARENT);
        tabWidget.setDividerDrawable(R.color.white);
        // The bar height comes from getRatioWidth with a base of 40 and is written directly into
        // the existing layout params.
        tabWidget.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);
        allTabView = new ArrayList<View>();

        for (int i = 0; i < tabCode.length; i++)
        {
            Bundle args = new Bundle();
            args.putString(TAB_FUNCTION, tabCode[i]);
            // Stores index i for each code; for example, "EasyPrice" maps to 2, so a tab id from
            // the change listener can be turned back into its child position.
            position.putInt(tabCode[i], i);
            // The label text comes from message properties, keyed by the tab code itself.
            indicator = getIndicatorView(messageProperties.getProperty(tabCode[i]), tabCode[i]);
            allTabView.add(indicator);
            // Every tab uses the same EasyEmptyTab class, and only the args bundle tells the
            // instances apart.
            tabHost.addTab(tabHost.newTabSpec(tabCode[i])
                    .setIndicator(indicator), EasyEmptyTab.class, args);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            // 更改悉上的title 的tab 顯示顏色
            @Override
            public void onTabChanged(String tabId)
            {
                // tabId is the tag that was given to newTabSpec, which is the tab code and so also
                // the key used in position.
                selectTab = tabId;
                refreshTextColor();
            }
        });
        // Assigned after the listener is attached, so the first label colouring uses HomePage even
        // when a different code was restored.
        selectTab = "HomePage";
        refreshTextColor();
        return contentView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Returning true consumes the back key, so super.onKeyDown does not handle it as well.
            case KeyEvent.KEYCODE_BACK:
                doExitApp();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void doExitApp()
    {
        Properties messageProperties = CommonUtility.getMessageProperties(activity);
        DialogUtility.showTwoButtonAlertDialog(activity, messageProperties.getProperty("EXIT_APP_ASK"),
                messageProperties.getProperty("CONFIRM"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Ends the whole process with status 0 after the dialog is dismissed.
                        System.exit(0);
                    }
                }, messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the dialog only dismisses it, the same as the second button.
                        dialog.dismiss();
                    }
                }).show();
    }

    /*
     * *create tab
     *
     */
    private View getIndicatorView(String title, String tabCode)
    {
        // Inflated without a parent; tabHost.addTab places the returned view later.
        View view = activity.getLayoutInflater().inflate(R.layout.easy_tab_layout, null);
        // muneTab is overwritten on every call, so after the loop in onCreateView it holds the
        // last tab's layout.
        muneTab = (LinearLayout) view.findViewById(R.id.menutablayout);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        // The icon view is a 20 by 20 square in getRatioWidth units, and the label is 14 high with
        // text size 12.
        image.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 20);
        image.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);

        DratetoTextView text = (DratetoTextView) view.findViewById(R.id.text);
        text.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 14);
        text.setTextSize(UICalculator.getRatioWidth(activity, 12));
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        Drawable d = getTabDrawable(tabCode);
        // An unknown code gives a null drawable, so setting the bounds is skipped and the image
        // view ends up with no drawable.
        if (d != null)
        {
            d.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 32),
                    (int) UICalculator.getRatioWidth(activity, 32));
        }

        // The background depends on the skin: MTK_BLACK gets the darker opaque colour and any
        // other mode gets the lighter one.
        if (CommonInfo.getSkinMode() == SkinMode.MTK_BLACK)
            muneTab.setBackgroundColor(0xff22282c);
        else
            muneTab.setBackgroundColor(0xff5b6164);

        image.setImageDrawable(d);

        return view;
    }

    /**
     * tab icon for the given tab code
     *
     */
    private Drawable getTabDrawable(String tabCode)
    {
        // Stays null for any code other than the five checked below.
        Drawable drawable = null;
        if (tabCode.equals("HomePage"))
        {
            drawable = activity.getResources().getDrawable(
                    R.drawable.calculate_try_tab_icon);
        } else if (tabCode.equals("SelfChoose"))
        {

            drawable = activity.getResources().getDrawable(
                    R.drawable.exchange_rate_tab_icon);

        } else if (tabCode.equals("EasyPrice"))
        {

            drawable = activity.getResources().getDrawable(
                    R.drawable.quotes_exchange_tab_icon);
        } else if (tabCode.equals("EasyInformation"))
        {
            drawable = activity.getResources().getDrawable(
                    R.drawable.personal_message_tab_icon);
        } else if (tabCode.equals("AboutMe"))
        {
            drawable = activity.getResources().getDrawable(
                    R.drawable.system_setting_tab_icon);
        }
        return drawable;
    }

    // Refresh title text color
    private void refreshTextColor()
    {
        // change text color of Title
        for (int i = 0; i < 5; i++)
        {
            // The count of 5 matches tabCode. Each child tab view is found by its index and its
            // label is recoloured.
            DratetoTextView tmp = (DratetoTextView) tabWidget.getChildTabViewAt(i).findViewById(R.id.text);
            // Bundle.getInt returns 0 for a code that is not in position, so an unknown selectTab
            // highlights the first tab.
            if (i == position.getInt(selectTab))
            {
                // The selected label gets this opaque colour and all other labels get opaque
                // white.
                tmp.setTextColor(0xff0c8bcf);
            } else
            {
                tmp.setTextColor(0xffffffff);
            }
            tmp.invalidate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate gives a recreated menu back its code-to-index map and selected
        // code.
        outState.putBundle("Position", position);
        outState.putString("SelectTab", selectTab);
    }

}
