package com.drateto.function;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.drateto.network.ICallback;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * Full-screen quote list for one market page or one custom group. The action bar is built per mode
 * (custom group, hot list, international, global, America, plain market) and the data is requested
 * in pages.
 */
public class FinanceListManagerBigQuoteV3 extends BaseFragment {
    // actionbar tick head
    private View title;
    private ExpandableListView listviewCustomGroup;
    private AdapterTitle adapterTitle;

    private ArrayList<STKItem> mItemData;
    private String marketType;
    private boolean isOverSea;
    private int len;
    private int startIndex;
    private boolean useCrossExchange;
    private boolean comeFromeInternational;
    private String internationalGroupCode;
    private boolean isGlobal;
    private boolean isAmerica;
    private boolean isEditButtomCanClick;
    private Bundle mCustomGroupName;
    private String gid;
    private Bundle mCustomItemData;
    private String[] mPositionList;
    private TextView mTitleName;
    private ICallback queryTW;
    private boolean mFgroup;
    private View layout_2;
    private boolean isItemClicked;

    private String[] mOriginalInternational;
    private String[] mShowInternational;
    private boolean hasChart;
    private Handler handler;

    /**
     * Requests the current page of quotes. It expands every group first so rows are visible when
     * the data arrives. A custom group never sends its own request here; it posts message 11 to
     * the handler after 100 ms instead.
     */
    private void sendTelegram() {

        // 展開listview
        if (listviewCustomGroup != null) {
            // This uses adapterTitle without a null check, so adapterTitle must be set whenever
            // listviewCustomGroup is set.
            for (int i = 0; i < adapterTitle.getGroupCount(); i++) {
                listviewCustomGroup.expandGroup(i);
            }
        }
        // Custom groups take a separate path through handler message 11. The delay lets the
        // expanded list lay out before that message is handled.
        if (config.getBoolean("Custom", false)) {
            handler.sendEmptyMessageDelayed(11, 100);
        } else {
            // With no market type nothing is sent and no progress dialog is shown.
            if (marketType != null) {
                functionHost.showProgressDialog();
                PublishTelegram pt = PublishTelegram.getInstance();

                int rc = 0;
                // The chart mode asks for an explicit field list, so rows carry what the chart
                // needs. The other two modes use the default field set.
                if (hasChart) {
                    String server = pt.getServerNameFromMarketType(marketType, true);
                    // The range starts at startIndex * len, so startIndex is a page number and len
                    // is the page size. For example, page 2 with a page size of 20 requests items
                    // 40 through 59.
                    rc = pt.send(server, FunctionTelegram.getInstance().getSTKRange(marketType, "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN", startIndex * len, len), queryTW);
                } else if(isOverSea){
                    // Overseas quotes always go to server "E" rather than the server mapped from
                    // the market type.
                    rc = PublishTelegram.getInstance().send("E", FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                }else {
                    rc = PublishTelegram.getInstance().send(pt.getServerNameFromMarketType(marketType, true), FunctionTelegram.getInstance().getSTKRange(marketType, startIndex * len, len), queryTW);
                }

                // A negative return means the telegram was not sent and queryTW will not be called
                // for it. The dialog is closed here because no callback will close it.
                if (rc < 0) {
                    ToastUtility.showMessage(context, getErrorMessage(rc));
                    functionHost.dismissProgressDialog();
                }
            }
        }
    }

    /**
     * 設定 actionBar
     *
     * @param inflater
     * @param container
     */
    private void setActionBar(LayoutInflater inflater, ViewGroup container) {

        // The logo and default background are turned off so only the custom view shows.
        getActionBar().show();// --使用 ActionBar
        getActionBar().setDisplayShowCustomEnabled(true);// --使用 customnav
        getActionBar().setDisplayShowHomeEnabled(false);// --不使用 logo
        getActionBar().setBackgroundDrawable(null);

        // Custom-group mode: the title shows the group name looked up by gid in mCustomGroupName.
        // Tapping the title toggles the group picker.
        if (config.getBoolean("Custom", false)) {
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) ((View) title.findViewById(R.id.text));
            // mCustomGroupName must hold an entry for gid. If it does not, the title text is set
            // to null.
            mTitleName.setText(mCustomGroupName.getString(gid));
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);
            // -1 is opaque white (0xFFFFFFFF). It pairs with 0xFF00AEFF as the selected colour of
            // the title.
            mTitleName.setTextColor(-1);
            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_big_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            // Starts disabled, like the other action buttons.
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    switchFinanceListMode();
                }
            });
            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setVisibility(View.VISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isEditButtomCanClick is a one-shot guard, so a double tap opens the edit
                    // screen only once. It is cleared here and must be set back to true elsewhere
                    // before the button works again.
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle data = new Bundle();
                        data.putString("Gid", gid);
                        data.putString("GroupName", mCustomGroupName.getString(gid));
                        data.putStringArray("GroupItemCode", mPositionList);
                        // mCustomItemData is passed as a Bundle so the edit screen receives the
                        // quotes already loaded for this group.
                        data.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", data);
                        functionHost.doFunctionEvent(bundle);
                    }
                }
            });

            mTitleName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mFgroup tracks whether the group picker header is open. The arrow icon, the
                    // title colour and the header visibility are all switched together, so they
                    // stay in step.
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(-1);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            // On press the title shows the colour of the state it will switch to, as feedback
            // before the click fires. Returning false lets the click listener still run.
            mTitleName.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(-1);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        } else if (config.getBoolean("Hot", false)) {
            title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            title.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));
            mTitleName = (TextView) ((View) title.findViewById(R.id.text));
            mTitleName.setText(config.getString("FunctionName"));

            mTitleName.setTextColor(-1);
            Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
            drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
            mTitleName.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(context, 5));
            mTitleName.setCompoundDrawables(null, null, drawable, null);
            title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_big_quote);
            title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
            title.findViewById(R.id.right_two).setEnabled(false);
            title.findViewById(R.id.right_two).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    switchFinanceListMode();
                }
            });
            ((Button) title.findViewById(R.id.right)).setBackgroundResource(R.drawable.btn_actionbar_setting);
            ((Button) title.findViewById(R.id.right)).setVisibility(View.INVISIBLE);
            ((Button) title.findViewById(R.id.right)).setEnabled(false);
            ((Button) title.findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditButtomCanClick) {
                        isEditButtomCanClick = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "FinanceListEditManager");
                        Bundle data = new Bundle();
                        data.putString("Gid", gid);
                        data.putString("GroupName", mCustomGroupName.getString(gid));
                        data.putStringArray("GroupItemCode", mPositionList);
                        data.putParcelable("GroupItemData", mCustomItemData);
                        bundle.putBundle("Config", data);
                        functionHost.doFunctionEvent(bundle);
                    }
                }
            });
            mTitleName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFgroup = !mFgroup;
                    if (mFgroup) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_up_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(0xFF00AEFF);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.VISIBLE);
                    } else {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.btn_more_down_v3);
                        drawable.setBounds(0, 0, (int) UICalculator.getRatioWidth(context, 16), (int) UICalculator.getRatioWidth(context, 16));
                        mTitleName.setCompoundDrawables(null, null, drawable, null);
                        mTitleName.setTextColor(-1);
                        layout_2.findViewById(R.id.finance_list_manager_header_group).setVisibility(View.GONE);
                    }
                }
            });

            mTitleName.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mFgroup) {
                                ((TextView) v).setTextColor(-1);
                            } else {
                                ((TextView) v).setTextColor(0xFF00AEFF);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            // A cross-exchange link under international needs the long-button layout, because its
            // right button carries a text label.
            if (comeFromeInternational && useCrossExchange) {
                title = inflater.inflate(R.layout.actionbar_normal_v2_long_button, container, false);
            } else if (isGlobal || isAmerica) {
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            } else {
                title = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
            }

            mTitleName = (TextView) ((View) title.findViewById(R.id.text));
            ((View) layout_2.findViewById(R.id.finance_list_manager_header_group)).setVisibility(View.VISIBLE);

            if (config.getBoolean("Internation", false))
                mTitleName.setText(properties.getProperty("INTERNATIONAL_TITLE"));
            else
                mTitleName.setText(config.getString("FunctionName"));

            Button b = ((Button) title.findViewById(R.id.right));
            // From the international page, the settings action moves to right_two and "right" is
            // hidden. The big-quote switch then sits on right_three.
            if (comeFromeInternational) {
                b.setVisibility(View.GONE);
                b = ((Button) title.findViewById(R.id.right_two));
                b.setVisibility(View.VISIBLE);
            }

            if (comeFromeInternational) {
                if (useCrossExchange) {
                    // This brings back the "right" button hidden just above, reused as the text
                    // button for cross exchange.
                    Button crossButton = ((Button) title.findViewById(R.id.right));
                    crossButton.setVisibility(View.VISIBLE);
                    crossButton.setEnabled(false);
                    // setBackgroundResource is given a colour value here, not a drawable resource
                    // ID.
                    crossButton.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
                    crossButton.setText(properties.getProperty("CrossExchangeFragment", "交叉匯率"));
                    crossButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            isItemClicked = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("FunctionType", "EventManager");
                            bundle.putString("FunctionEvent", "CrossExchangeV2");

                            Bundle data = new Bundle();
                            // This hands over the items currently in the list, so the cross-rate
                            // screen works on the same set.
                            data.putParcelableArrayList("ItemSet", mItemData);
                            data.putString("MarketType", config.getString("MarketType"));
                            data.putString("FunctionName", config.getString("FunctionName"));
                            data.putString("InternationalGroupCode", internationalGroupCode);
                            bundle.putBundle("Config", data);

                            functionHost.doFunctionEvent(bundle);
                        }
                    });
                }

                b.setBackgroundResource(R.drawable.btn_actionbar_setting);
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);


                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        isItemClicked = false;
                        // Each region keeps its own pair of stored lists: the suffix 0501 for
                        // international and 0504 for America, and none for global. The two arrays
                        // are split on commas, and an empty stored string gives an array with one
                        // empty element.
                        String str = DBUtility.loadData(
                                context, "CUSTOMERINTERNATIONLIST0501");
                        mOriginalInternational = str.split(",");
                        str = DBUtility.loadData(
                                context, "SHOWINTERNATIONLIST0501");
                        mShowInternational = str.split(",");
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "InternationalListEditManager");

                        Bundle data = new Bundle();
                        data.putStringArray("OrignalInternationalName",
                                mOriginalInternational);
                        data.putStringArray("ShowInternationalName",
                                mShowInternational);
                        data.putString("InternationalGroupCode",
                                internationalGroupCode);

                        bundle.putBundle("Config", data);

                        functionHost.doFunctionEvent(bundle);
                    }
                });
                title.findViewById(R.id.right_three).setBackgroundResource(R.drawable.icon_big_quote);
                title.findViewById(R.id.right_three).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_three).setEnabled(false);
                title.findViewById(R.id.right_three).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        switchFinanceListMode();
                    }
                });
            } else if (isGlobal) {
                b = ((Button) title.findViewById(R.id.right));
                b.setBackgroundResource(R.drawable.btn_actionbar_setting);
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        isItemClicked = false;
                        String str = DBUtility.loadData(
                                context, "CUSTOMERINTERNATIONLIST");
                        mOriginalInternational = str.split(",");
                        str = DBUtility.loadData(
                                context, "SHOWINTERNATIONLIST");
                        mShowInternational = str.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "InternationalListEditManager");

                        Bundle data = new Bundle();

                        data.putStringArray("OrignalInternationalName",
                                mOriginalInternational);
                        data.putStringArray("ShowInternationalName",
                                mShowInternational);
                        data.putString("InternationalGroupCode",
                                internationalGroupCode);
                        bundle.putBundle("Config", data);

                        functionHost.doFunctionEvent(bundle);
                    }
                });
                title.findViewById(R.id.right_two).setBackgroundResource(R.drawable.icon_big_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        switchFinanceListMode();
                    }
                });
            } else if (isAmerica) {
                b = ((Button) title.findViewById(R.id.right));
                b.setBackgroundResource(R.drawable.btn_actionbar_setting);
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isItemClicked = false;
                        String str = DBUtility.loadData(
                                context, "CUSTOMERINTERNATIONLIST0504");
                        mOriginalInternational = str.split(",");
                        str = DBUtility.loadData(
                                context, "SHOWINTERNATIONLIST0504");
                        mShowInternational = str.split(",");

                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent",
                                "InternationalListEditManager");

                        Bundle data = new Bundle();
                        data.putStringArray("OrignalInternationalName",
                                mOriginalInternational);
                        data.putStringArray("ShowInternationalName",
                                mShowInternational);
                        data.putString("InternationalGroupCode",
                                internationalGroupCode);
                        bundle.putBundle("Config", data);
                        functionHost.doFunctionEvent(bundle);
                    }
                });
                title.findViewById(R.id.right_two).setBackgroundResource(
                        R.drawable.icon_big_quote);
                title.findViewById(R.id.right_two).setVisibility(View.VISIBLE);
                title.findViewById(R.id.right_two).setEnabled(false);
                title.findViewById(R.id.right_two).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                switchFinanceListMode();
                            }
                        });
            } else {
                // Plain market mode: the only action is the big-quote switch, placed on the
                // "right" button.
                b.setBackgroundResource(R.drawable.icon_big_quote);
                b.setVisibility(View.VISIBLE);
                b.setEnabled(false);
                b.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        switchFinanceListMode();
                    }
                });
            }
        }

        // The title view is attached last, after every branch has set up its buttons.
        getActionBar().setCustomView(title);
    }
}
