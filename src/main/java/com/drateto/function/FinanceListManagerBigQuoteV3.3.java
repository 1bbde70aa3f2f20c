package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

public class FinanceListManagerBigQuoteV3 extends BaseFragment {
    private String gid;
    private ArrayList<STKItem> mSoundData;
    private boolean hasChart;
    private View layout_2;
    private LinearLayout header;
    private View title;
    private RelativeLayout relativeLayout2;
    private HorizontalScrollView scrollview;
    private boolean isQuery = false;
    private NCData ncData;
    private int COLUMN_TITLE_TEXT_COLOR;

    private LinearLayout scrollViewLinearlayout;
    private int count;
    private String[] mPositionList ;
    private final int SELECTED_TITLE_COLOR;
    private String marketType;
    private int tabIndex;
    private int mColumnWidth;
    private Bundle mPosition;
    private String[] menuNames;
    private String[] mGidArray;
    private int NCEXPackageNo;
    private String registerMarket;
    private String[][] matketStocks;
    private boolean canUseTimer;
    private Handler handlerQueryData;
    private Handler handlerSmallNcData;
    private Handler handler;
    private Handler timeHandler;
    private boolean canPush;
    private IObserver callbackPush;
    private SoundPlayV3 mSoundPlay;
    private int totalScrollViewLength;
    private Bundle mCustomGroupName;
    private int scrollToPosition;
    String hotCodes[];//存最熱門產業的代號
    String hotNames[];//存最熱門產業的名稱
    private int titleLenth;

    private void deregisterMarketProduct() {
        // Push is switched off before the servers are deregistered, so no push handling depends on
        // a registration being removed.
        canPush = false;
        if (registerMarket != null) {
            String marketTypes[] = registerMarket.split(",");
            for (int i = 0; i < marketTypes.length; i++) {
                // The trailing comma in registerMarket yields an empty last piece, which is
                // skipped here.
                if (marketTypes[i].length() > 0) {
                    PublishTelegram publish = PublishTelegram.getInstance();
                    publish.deregister(publish.getServerNameFromMarketType(marketTypes[i], false));
                }
            }
        }
    }

    /**
     * Joins the position list with commas and no trailing comma. Example: {"A","B"} gives "A,B";
     * an empty list gives "".
     */
    private String getStr() {
        String str = "";
        for (int i = 0; i < mPositionList.length; i++) {
            str += mPositionList[i];
            if (i != mPositionList.length - 1) {
                str += ",";
            }
        }
        return str;
    }

    private void goBack() {
        // With an empty back stack the fragment goes to "Menu" with Back set to false; otherwise
        // it pops one entry.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle b = new Bundle();
            b.putBoolean("Back", false);
            switchFragment("Menu", b);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void hideUpDnPageLayout() {
        title.findViewWithTag("ZoomBtnRight").setVisibility(View.GONE);
    }

    private void initActionBar() {
        Button backBtn = (Button) title.findViewById(R.id.left);
        if (fragmentArgs.getBoolean("Custom", false) || fragmentArgs.getBoolean("Internation", false)) {
            backBtn.setBackgroundResource(R.drawable.btn_menu);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).width = (int) UICalculator.getRatioWidth(activity, 30);
            ((ViewGroup.MarginLayoutParams) backBtn.getLayoutParams()).height = (int) UICalculator.getRatioWidth(activity, 30);

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityCallback.switchLeftMenu();
                }
            });
        } else {
            backBtn.setBackgroundResource(R.drawable.btn_back_2);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (CommonInfo.VideoShow) {
                        VideoUtility.getInstance().RemoveVideoView();
                        VideoUtility.getInstance().VideoClose();
                    }
                    deregisterMarketProduct();
                    goBack();
                    // This back button also deregisters push and closes any open video before
                    // leaving the screen.
                    activity.onBackPressed();
                }
            });
        }
    }

    private void initPullRefreshLlayout() {
        header = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header);
        ViewGroup.LayoutParams layoutparams = header.getLayoutParams();
        // The pull-to-refresh header is one eighth of the screen height and two columns wide; the
        // progress bar is half a column square.
        layoutparams.height = (int) (UICalculator.getHeight(activity) / 8.0f);
        layoutparams.width = (mColumnWidth * 2);
        ProgressBar progressBar = (ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar);
        ViewGroup.LayoutParams barParams = progressBar.getLayoutParams();
        barParams.width = (mColumnWidth / 2);
        barParams.height = (mColumnWidth / 2);
        progressBar.setLayoutParams(barParams);
        TextView refreshTextView = (TextView) header.findViewById(R.id.finance_list_maamger_header_text);
        UICalculator.setAutoText(refreshTextView, messageProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"), mColumnWidth * 2, UICalculator.getRatioWidth(activity, 14));
    }

    private void initScrollTitle() {
        titleLenth = 0;
        TextView tv;
        ArrayList<String> customerGidArray = CustomStockUtilityV2.getGidArray(activity, EnumSet.CustomListType.ALL);
        scrollview = (HorizontalScrollView) layout_2.findViewById(R.id.finance_list_manager_header_group);
        // The scroll position is restored on every global layout, not just the first, from the
        // saved X offset, defaulting to 0.
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SharePreferenceManager preferenceManager = new SharePreferenceManager(activity);
                preferenceManager.loadPreference();
                int x = preferenceManager.getInt(SharePreferenceKey.FINANCE_LIST_V3_GROUP_TITLE_X, 0);
                scrollview.scrollTo(x, 0);
            }
        });
        // The flags are checked in order Custom, Internation, Hot; only the first one set decides
        // the tab count. With none set, the tab strip is hidden and no tabs are built.
        if (fragmentArgs.getBoolean("Custom", false)) {
            titleLenth = mGidArray.length;
        } else if (fragmentArgs.getBoolean("Internation", false)) {
            titleLenth = menuNames.length;
        } else if (fragmentArgs.getBoolean("Hot", false)) {
            // HOT_SUB_Code and HOT_SUB_Name are split by commas and matched by index, so the name
            // list must have at least as many entries as the code list.
            hotCodes = configProperties.getProperty("HOT_SUB_Code").split(",");
            hotNames = configProperties.getProperty("HOT_SUB_Name").split(",");
            titleLenth = hotCodes.length;
        } else {
            scrollview.setVisibility(View.GONE);
        }
        if (fragmentArgs.getBoolean("Internation", false)) {
            for (int i = 0; i < titleLenth; i++) {
                LinearLayout layout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);
                layout.setPadding(0, 5, 0, 0);
                relativeLayout2 = new RelativeLayout(activity);
                relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams texvivtParams = new RelativeLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3.0f), (int) UICalculator.getRatioWidth(activity, 48));
                texvivtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                tv = new TextView(activity);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 18));
                tv.setGravity(Gravity.CENTER);
                tv.setHeight((int) UICalculator.getRatioWidth(activity, 18));
                tv.setWidth((int) (UICalculator.getWidth(activity) / 3.0f));
                // The view id is the tab index; the click handler passes it to onTitleClick, so
                // ids must stay 0 to count-1.
                tv.setId(i);
                tv.setTag("tabindex1" + i);
                tv.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                tv.setBackgroundColor(0xff1d2225);

                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3.0f), (int) UICalculator.getRatioWidth(activity, 48));

                if (fragmentArgs.getBoolean("Custom", false)) {
                    // The custom tab label shows the group name and its list size over 30.
                    // Example: a group "A" holding 12 stocks reads "A(12/30)".
                    tv.setText(mCustomGroupName.getString(mGidArray[i]) + "(" + String.valueOf(CustomStockUtilityV3.getCustomListSize(customerGidArray.get(i))) + "/30)");
                } else {
                    tv.setText(menuNames[i]);
                }
                tv.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundColor(0x6633B5E5);
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            v.setBackgroundColor(0xff1d2225);
                            return false;
                        }
                        return false;
                    }
                });
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTitleClick(v.getId());
                    }
                });

                RelativeLayout.LayoutParams bottomPartnerParams = new RelativeLayout.LayoutParams((int) (UICalculator.getWidth(activity) / 3.0f), (int) UICalculator.getRatioWidth(activity, 3));
                bottomPartnerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View bottomPartner = new View(activity);
                bottomPartner.setBackgroundColor(SELECTED_TITLE_COLOR);
                bottomPartner.setTag("tabindex2" + i);
                // Only the current tab shows the underline and the selected colour; the others
                // keep the underline's space but hide it.
                if (tabIndex == i) {
                    bottomPartner.setVisibility(View.VISIBLE);
                    tv.setTextColor(SELECTED_TITLE_COLOR);
                } else {
                    bottomPartner.setVisibility(View.INVISIBLE);
                    tv.setTextColor(COLUMN_TITLE_TEXT_COLOR);
                }
                relativeLayout2.addView(tv, texvivtParams);
                relativeLayout2.addView(bottomPartner, bottomPartnerParams);
                layout.addView(relativeLayout2, tvParams);
            }
        } else {
            for (int i = 0; i < titleLenth; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) UICalculator.getRatioWidth(activity, 36));
                layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
                scrollViewLinearlayout = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header_group2);

                tv = new TextView(activity);
                tv.setSingleLine(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 14));
                tv.setGravity(Gravity.CENTER);
                tv.setId(i);
                tv.setTag("Custom" + i);
                tv.setTextColor(SkinUtility.getColor(SkinKey.A04));
                tv.setClickable(true);
                // In custom mode the tab whose gid matches the current gid is highlighted, and its
                // index is kept for scrolling to it.
                if (fragmentArgs.getBoolean("Custom", false) && gid.equals(mGidArray[i])) {
                    tv.setTextColor(SELECTED_TITLE_COLOR);
                    scrollToPosition = i;
                }
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) UICalculator.getRatioWidth(activity, 48));

                if (fragmentArgs.getBoolean("Custom", false)) {
                    tv.setText(mCustomGroupName.getString(mGidArray[i]) + "(" + String.valueOf(CustomStockUtilityV3.getCustomListSize(customerGidArray.get(i))) + "/30)");
                    // The strip width is estimated as label length times the text size. Example: a
                    // label "A(12/30)" has 8 characters, giving 8 times the size-14 ratio width.
                    totalScrollViewLength += (tv.getText().length() * (int) UICalculator.getRatioWidth(activity, 14));
                } else if (fragmentArgs.getBoolean("Hot", false)) {
                    tv.setText(hotNames[i]);
                } else {
                    tv.setText(menuNames[i]);
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler first resets every tab to the normal colour by its
                        // view id, then highlights the clicked tab.
                        for (int i = 0; i < titleLenth; i++) {
                            TextView mtextview = (TextView) scrollViewLinearlayout.findViewById(i);
                            mtextview.setTextColor(SkinUtility.getColor(SkinKey.A04));
                        }
                        ((TextView) v).setTextColor(SELECTED_TITLE_COLOR);
                        onTitleClick(v.getId());
                    }
                });
                // Only the last tab gets a right margin, so the strip ends with the same 10-unit
                // gap it starts with.
                if (i == titleLenth - 1) {
                    layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 10);
                    scrollViewLinearlayout.addView(tv, layoutParams);
                } else {
                    scrollViewLinearlayout.addView(tv, layoutParams);
                }
            }
        }
    }

    private void queryCustomStock(boolean isDelay) {
        // Without a position list nothing is sent, but the progress dialog is still dismissed so
        // it does not stay on screen.
        if (mPositionList != null) {
            PublishTelegram publish = PublishTelegram.getInstance();
            matketStocks = publish.getMarketStocks(mPositionList);
            int result = 0;
            for (int i = 0; i < matketStocks.length; i++) {
                // Markets with an empty stock list get no request.
                if (matketStocks[i][1].length() > 0) {
                    String server = publish.getServerNameFromMarketType(matketStocks[i][0], true);
                    final int index = i;
                    result = publish.send(server, FunctionTelegram.getInstance().getSTK(matketStocks[i][1],
                            (true == hasChart) ? "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN" : null), new ICallback() {

                        @Override
                        public void callback(TelegramData data) {
                            activityCallback.dismissProgressDialog();
                            // Only replies with both gateway and peter codes zero are parsed; any
                            // other reply dismisses the dialog and does nothing more.
                            if (data.gatewayCode == 0 && data.peterCode == 0) {
                                byte[] receiveData = CommonUtility.copyByteArray(data.content);
                                STKItemArray stkArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, receiveData);
                                if (stkArray.count > 0) {
                                    for (STKItem stk : stkArray.list) {
                                        Message m = new Message();
                                        m.what = mPosition.getInt(stk.code);
                                        m.obj = stk;
                                        handlerQueryData.sendMessage(m);
                                        // The third column of a market row is "NO" until its first
                                        // reply arrives; only stocks from that first reply go into
                                        // the sound data, and only for the custom list.
                                        if (true == matketStocks[index][2].equalsIgnoreCase("NO")) {
                                            if (true == fragmentArgs.getBoolean("Custom", false)) {
                                                mSoundData.add(stk);
                                            }
                                        }
                                    }
                                    CustomStockUtilityV2.saveCustomerListStockInfo(activity, gid, stkArray.list);
                                    // The flag is set to "YES" after the whole batch, so later
                                    // replies for this market do not add the same stocks to the
                                    // sound data again.
                                    if (true == matketStocks[index][2].equalsIgnoreCase("NO")) {
                                        matketStocks[index][2] = "YES";
                                        mSoundPlay.setData(mSoundData);
                                    }
                                    // The push observer is added only once, even though each
                                    // market's reply reaches this point.
                                    if (!NetworkManager.getInstance().hasObserver(callbackPush)) {
                                        NetworkManager.getInstance().addObserver(callbackPush);
                                    }
                                    //push
                                    PublishTelegram publish = PublishTelegram.getInstance();
                                    publish.register(publish.getServerNameFromMarketType(matketStocks[index][0], false), matketStocks[index][1]);
                                    // registerMarket is a comma-separated list that later drives
                                    // deregistration, so each market type is appended with a
                                    // trailing comma only when it is not already there. Example:
                                    // "A," plus B gives "A,B,".
                                    if (registerMarket.indexOf(matketStocks[index][0]) == -1) {
                                        registerMarket += matketStocks[index][0] + ",";
                                    }
                                    canPush = true;
                                    handler.sendEmptyMessage(17);
                                }
                            }
                        }

                        @Override
                        public void callbackTimeout() {
                            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            activityCallback.dismissProgressDialog();
                        }
                    });
                }
            }
            // Only the result of the last send is checked, so an error from an earlier market's
            // send is not reported here.
            if (result < 0) {
                ToastUtility.showMessage(activity, getErrorMessage(result));
                activityCallback.dismissProgressDialog();
            }
        } else {
            activityCallback.dismissProgressDialog();
        }
        // With the delay flag set, message 6 is posted 500 ms after the requests go out.
        if (true == isDelay) {
            handler.sendEmptyMessageDelayed(6, 500);
        }
    }

    private void querySmallNC(final STKItem stk) {
        // With a null item there is nothing to query and no timer is set.
        if (stk == null) {
            return;
        }
        String nCEX;
        // Only when earlier range data exists is the request incremental: the ranges are joined
        // with no separator and the last index value is passed, so the server can send only what
        // follows it.
        if (ncData != null && !ncData.idx.isEmpty()) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < ncData.range.size(); i++) {
                s.append(ncData.range.get(i));
            }
            nCEX = FunctionTelegram.getInstance().getNCEX(true, stk.code, stk.marketType, String.valueOf(s), ncData.startDate, String.valueOf(ncData.rangeCount), String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
        } else {
            nCEX = FunctionTelegram.getInstance().getNCEX(true, stk.code, stk.marketType, "", "", "", "");
        }
        PublishTelegram publish = PublishTelegram.getInstance();
        NCEXPackageNo = publish.send(publish.getServerName(stk.code, true), nCEX, new ICallback() {
            @Override
            public void callback(TelegramData data) {
                // Cleared first so a new query can start, whatever the outcome of this reply.
                isQuery = false;
                // During a pull-to-refresh, message 1 goes to the handler; otherwise only the
                // progress dialog is dismissed.
                if (isRefreshing) {
                    handler.sendEmptyMessage(1);
                } else {
                    activityCallback.dismissProgressDialog();
                }
                if (data.gatewayCode == 0 && data.peterCode == 0) {
                    byte result[] = CommonUtility.copyByteArray(data.content);
                    try {
                        NCData newNCData = (NCData) ParserTelegram.parseNCEX(stk, result).get(0);
                        // A reply whose item code differs from the requested stock is not shown;
                        // the stored range data is dropped so the retry goes out with empty range
                        // parameters.
                        if (stk.code.equals(newNCData.itemCode)) {
                            Message m = Message.obtain();
                            m.what = mPosition.getInt(stk.code);
                            m.obj = newNCData;
                            handlerSmallNcData.sendMessage(m);
                            // Any pending refresh for this row is dropped before a new one is
                            // queued, so each row has at most one scheduled refresh; without this,
                            // every reply would add another timer chain.
                            timeHandler.removeCallbacksAndMessages(mPosition.getInt(stk.code));
                            canUseTimer = true;
                            Message m2 = Message.obtain();
                            m2.what = mPosition.getInt(stk.code);
                            m2.obj = stk;
                            // After a good reply for the requested code, the next refresh comes in
                            // 60 seconds; mismatches, parse failures and timeouts retry sooner, in
                            // 5 seconds.
                            timeHandler.sendMessageDelayed(m2, (60 * 1000));
                        } else {
                            timeHandler.removeCallbacksAndMessages(mPosition.getInt(stk.code));
                            ncData = null;
                            canUseTimer = true;
                            Message m2 = Message.obtain();
                            m2.what = mPosition.getInt(stk.code);
                            m2.obj = stk;
                            timeHandler.sendMessageDelayed(m2, (5 * 1000));
                        }
                    } catch (Exception e) {
                        timeHandler.removeCallbacksAndMessages(mPosition.getInt(stk.code));
                        canUseTimer = true;
                        Message m2 = Message.obtain();
                        m2.what = mPosition.getInt(stk.code);
                        m2.obj = stk;
                        timeHandler.sendMessageDelayed(m2, (5 * 1000));
                    }
                }
            }

            @Override
            public void callbackTimeout() {
                isQuery = false;
                if (isRefreshing) {
                    handler.sendEmptyMessage(1);
                } else {
                    activityCallback.dismissProgressDialog();
                }
                timeHandler.removeCallbacksAndMessages(mPosition.getInt(stk.code));
                canUseTimer = true;
                Message m2 = Message.obtain();
                m2.what = mPosition.getInt(stk.code);
                m2.obj = stk;
                timeHandler.sendMessageDelayed(m2, (5 * 1000));
            }
        });
        // A negative package number means the request was never sent, so no callback will clear
        // the refresh state or the dialog; that is done here instead.
        if (NCEXPackageNo < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
            if (isRefreshing) {
                handler.sendEmptyMessage(1);
            } else {
                activityCallback.dismissProgressDialog();
            }
        }
    }
}
