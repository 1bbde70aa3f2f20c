/*
 * Builds the "me" screen. onCreateView first replaces the activity action bar with a custom view
 * that holds a left button, a centered title and a right-hand button. It then inflates the main
 * layout and calls setIsStockV2(true) on six FinanceRowLayout title rows. The fragment keeps only
 * view references and holds no data of its own.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceRowLayout;

public class EasyAboutMeFragment extends BaseFragment {

    private final static String TAG = EasyAboutMeFragment.class.getSimpleName();
    private final boolean DEBUG =false;
    private View actionBar;
    private Button leftBackBtn;
    private TextView actionTitle;
    private RelativeLayout adviceBtn;

    private View mainLayout;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the view goes into the action bar through
        // setCustomView, not into container.
        actionBar = inflater.inflate(R.layout.easy_homepage_actionbar_layout,container,false);
        // Custom display on and home off, so only the custom view appears; a null background
        // drawable removes the bar's default background.
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBar);
        leftBackBtn = actionBar.findViewById(R.id.easy_left);
        leftBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        actionTitle = actionBar.findViewById(R.id.easy_action_center_title);
        // The title goes through UICalculator.setAutoText with one third of the screen width as a
        // bound, so a width of 1080 gives 360, and getRatioWidth(ownerActivity, 18) as the last
        // argument.
        UICalculator.setAutoText(actionTitle, "我",(int) UICalculator.getWidth(ownerActivity)/3,(int)UICalculator.getRatioWidth(ownerActivity,18));
        adviceBtn = actionBar.findViewById(R.id.easy_right);
        adviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The main content is inflated separately from the action bar view and is the only view
        // returned to the fragment container.
        mainLayout = inflater.inflate(R.layout.easy_aboutme_mainlayout,container,false);

        // Each of the six title rows is looked up by id and given the same flag; an id missing
        // from this layout would make findViewById return null and the call would throw.
        FinanceRowLayout topTitle = mainLayout.findViewById(R.id.theme_color_insidetitle);
        topTitle.setIsStockV2(true);
        FinanceRowLayout lowerTitle = mainLayout.findViewById(R.id.price_screen_insidetitle);
        lowerTitle.setIsStockV2(true);
        FinanceRowLayout updateTitle = mainLayout.findViewById(R.id.price_update_insidetitle);
        updateTitle.setIsStockV2(true);
        FinanceRowLayout cloudTitle = mainLayout.findViewById(R.id.cloud_sync_insidetitle);
        cloudTitle.setIsStockV2(true);
        FinanceRowLayout setTitle = mainLayout.findViewById(R.id.setting_insidetitle);
        setTitle.setIsStockV2(true);
        FinanceRowLayout otherTitle = mainLayout.findViewById(R.id.other_app_insidetitle);
        otherTitle.setIsStockV2(true);


        return mainLayout;
    }
}
