package com.drateto.function;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * Quote list screen whose action bar changes with the launch arguments: a custom group, a hot
 * list, or a market list with its own edit target.
 */
public class FinanceListManagerSimpleV3 extends BaseFragment {
    private ArrayList<STKItem> mItemData;
    View layout_2;
    private View title;
    private TextView mTitleName;
    String gid;
    Bundle mCustomGroupName;
    private boolean isItemClicked;
    private boolean comeFromeInternational, isGlobal, useCrossExchange, isAmerica;
    private String[] mPositionList, mOriginalInternational, mShowInternational;
    private boolean mFgroup;
    private Bundle mCustomItemData;
    private boolean isEditButtomCanClick;
    private String internationalGroupCode;

    // Builds the custom action bar: title, group toggle and the edit / quote-mode buttons
    private void setActionBar(LayoutInflater inflater, ViewGroup container) {
        actionBar().show();
        actionBar().setDisplayShowCustomEnabled(true);
        actionBar().setDisplayShowHomeEnabled(false);
        actionBar().setBackgroundDrawable(null);

        // "Custom" is checked before "Hot", so when both flags are set the custom-group bar wins.
        if (args.getBoolean("Custom", false)) {
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

            mTitleName = (TextView) title.findViewById(R.id.text);

            // The title is looked up by gid in mCustomGroupName. A missing key gives null, and the
            // title then shows empty.
            mTitleName.setText(mCustomGroupName.getString(gid));

            Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first.
            // Without bounds the arrow draws at zero size. The arrow is a square 16 ratio-width
            // units on each side.
            img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, img, null);

            mTitleName.setTextColor(Color.WHITE);

            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            // The quote-mode button starts disabled. Nothing in this method enables it, so it
            // stays inert until it is enabled somewhere else.
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switchFinanceListMode();
                }
            });

            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setVisibility(View.VISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The flag is cleared before the event is dispatched, so a quick second tap
                    // cannot open the editor twice. This method never sets it back to true.
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", gid);
                        configBundle.putString("GroupName", mCustomGroupName.getString(gid));
                        // The editor receives the current item codes and item data as they are at
                        // tap time, not as they were when the bar was built.
                        configBundle.putStringArray("GroupItemCode", mPositionList);
                        configBundle.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", configBundle);
                        functionListener.doFunctionEvent(bundle);
                    }
                }
            });

            // Tapping the title toggles mFgroup. This swaps the arrow, the title colour and the
            // visibility of the group header in layout_2. layout_2 must already be inflated before
            // any tap arrives.
            mTitleName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On ACTION_DOWN the title shows the colour of the state it is about to enter, the
            // opposite of the current mFgroup, as press feedback. The click listener sets the
            // final colour after the toggle.
            mTitleName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(Color.WHITE);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });
        } else if (args.getBoolean("Hot", false)) {
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

            mTitleName = (TextView) title.findViewById(R.id.text);
            mTitleName.setText(args.getString("FunctionName"));

            mTitleName.setTextColor(Color.WHITE);

            Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, img, null);

            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switchFinanceListMode();
                }
            });

            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setVisibility(View.INVISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putString("Gid", gid);
                        // This reads mCustomGroupName by gid in the same way as the custom branch.
                        configBundle.putString("GroupName", mCustomGroupName.getString(gid));
                        configBundle.putStringArray("GroupItemCode", mPositionList);
                        configBundle.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", configBundle);
                        functionListener.doFunctionEvent(bundle);
                    }
                }
            });

            mTitleName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable img = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        img.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, img, null);
                        mTitleName.setTextColor(Color.WHITE);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            mTitleName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(Color.WHITE);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                    }
                    return false;
                }
            });
        } else {
            // The long-button layout is used only when both comeFromeInternational and
            // useCrossExchange are set, to make room for the text button.
            if (comeFromeInternational && useCrossExchange) {
                title = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            } else {
                if (isGlobal || isAmerica) {
                    title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
                } else {
                    title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
                }
            }

            mTitleName = (TextView) title.findViewById(R.id.text);
            // In this branch the group header is shown as soon as the bar is built, without
            // waiting for a title tap. This directly requires layout_2 to be non-null at setup
            // time.
            layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
            if (args.getBoolean("Internation", false)) {
                mTitleName.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            } else {
                mTitleName.setText(args.getString("FunctionName"));
            }

            Button button = (Button) title.findViewById(R.id.right);
            if (comeFromeInternational) {
                button.setVisibility(View.GONE);

                // For international lists the edit handling moves from right to right_two, and
                // everything below that uses `button` applies to right_two. This leaves right free
                // for the cross-exchange button. Otherwise right stays GONE.
                button = (Button) title.findViewById(R.id.right_two);
                button.setVisibility(View.VISIBLE);
            }

            // Within this branch the checks are ordered: comeFromeInternational is tested first,
            // then isGlobal, then isAmerica. Only the first match sets up its buttons.
            if (comeFromeInternational) {
                if (useCrossExchange) {
                    Button CrossExchange = (Button) title.findViewById(R.id.right);
                    CrossExchange.setVisibility(View.VISIBLE);
                    CrossExchange.setEnabled(false);
                    CrossExchange.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                    // The label comes from properties, with the literal as the fallback when the
                    // key is absent.
                    CrossExchange.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    CrossExchange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isItemClicked is reset before leaving the screen, both here and in
                            // the edit handlers below.
                            isItemClicked = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "CrossExchangeV2");
                            Bundle configBundle = new Bundle();
                            // The whole current item list is passed by key "ItemSet". This relies
                            // on STKItem being Parcelable.
                            configBundle.putParcelableArrayList("ItemSet", mItemData);
                            configBundle.putString("MarketType", args.getString("MarketType"));
                            configBundle.putString("FunctionName", args.getString("FunctionName"));
                            configBundle.putString("InternationalGroupCode", internationalGroupCode);
                            bundle.putBundle("Config", configBundle);
                            functionListener.doFunctionEvent(bundle);
                        }
                    });
                }

                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        // Each market keeps its own pair of stored lists, under keys that differ
                        // only by suffix. The full list and the shown list are loaded afresh on
                        // every tap.
                        String originalInternationalStr = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0501");
                        // split(",") drops trailing empty entries. "A,B," gives ["A","B"], while
                        // "" gives a one-element array [""], not an empty one.
                        mOriginalInternational = originalInternationalStr.split(",");

                        String showInternationalStr = DBUtility.loadData(context, "SHOWINTERNATIONLIST0501");
                        mShowInternational = showInternationalStr.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle configBundle = new Bundle();
                        // The key spellings "OrignalInternationalName" and "ShowInternationalName"
                        // must match what the receiving editor reads.
                        configBundle.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configBundle.putStringArray("ShowInternationalName", mShowInternational);
                        configBundle.putString("InternationalGroupCode", internationalGroupCode);
                        bundle.putBundle("Config", configBundle);
                        functionListener.doFunctionEvent(bundle);
                    }
                });

                // right and right_two are both taken in this branch, so quote-mode switching moves
                // to right_three.
                title.findViewById(R.id.right_three).setBackgroundResource(R.drawable.icon_simple_quote);
                title.findViewById(R.id.right_three).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_three).setEnabled(false);
                title.findViewById(R.id.right_three).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            } else if (isGlobal) {
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        // The global market uses the unsuffixed storage keys. Its edit button is
                        // `right` itself, because `button` was not reassigned here.
                        String originalInternationalStr = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST");
                        mOriginalInternational = originalInternationalStr.split(",");

                        String showInternationalStr = DBUtility.loadData(context, "SHOWINTERNATIONLIST");
                        mShowInternational = showInternationalStr.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configBundle.putStringArray("ShowInternationalName", mShowInternational);
                        configBundle.putString("InternationalGroupCode", internationalGroupCode);
                        bundle.putBundle("Config", configBundle);
                        functionListener.doFunctionEvent(bundle);
                    }
                });

                // In the global and America branches, right_two carries the quote-mode switch.
                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            } else if (isAmerica) {
                button.setBackgroundResource(R.drawable.btn_actionbar_setting);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        String originalInternationalStr = DBUtility.loadData(context, "CUSTOMERINTERNATIONLIST0504");
                        mOriginalInternational = originalInternationalStr.split(",");

                        String showInternationalStr = DBUtility.loadData(context, "SHOWINTERNATIONLIST0504");
                        mShowInternational = showInternationalStr.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "InternationalListEditManager");
                        Bundle configBundle = new Bundle();
                        configBundle.putStringArray("OrignalInternationalName", mOriginalInternational);
                        configBundle.putStringArray("ShowInternationalName", mShowInternational);
                        configBundle.putString("InternationalGroupCode", internationalGroupCode);
                        bundle.putBundle("Config", configBundle);
                        functionListener.doFunctionEvent(bundle);
                    }
                });

                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_simple_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            } else {
                // With no market flag set, the only button is the quote-mode switch on right, and
                // there is no edit action.
                button.setBackgroundResource(R.drawable.icon_simple_quote);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchFinanceListMode();
                    }
                });
            }
        }

        // The custom view is installed last, so every branch only needs to build `title`.
        // Whichever layout was inflated above is the one shown.
        actionBar().setCustomView(title);
    }

}
