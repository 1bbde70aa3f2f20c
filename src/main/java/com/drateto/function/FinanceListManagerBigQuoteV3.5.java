package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.function.util.CustomStockUtilityV3;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;

public class FinanceListManagerBigQuoteV3 extends BaseFragment {
    private View title;
    private LinearLayout header;
    private FinanceListExpanableListView expandableListView;
    private CustomAdapter dataAdapter;

    //右上
    private DratetoButton rightUpBtn, rightDnBtn;
    private boolean isUSQuote;          //自選是否為美股報價

    //Bundle
    private String[] mPositionList;     //自選順序
    private String[] originalPositionList;
    private Bundle mPositionTW;
    private ArrayList<STKItem> mItemData;       //傳遞給addCustomList
    private ArrayList<STKItem> mSoundData;
    private NCData ncData;
    private ArrayList<NCData> ncDatas;


    //view
    private View layout_2;
    private int total;
    private int count;

    //value
    private boolean isOrignal;
    private int len;
    private String gid;

    private int mColumnWidth;
    private boolean enablePullDown;
    private boolean isRefreshing;
    private int MAX_PULL_DOWN_DISTANCE;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;
    private Bundle mCustomItemData;

    private SoundPlayV3 mSoundPlay;
    private int scrollYPos;
    private int scrollYTop;
    private boolean isScrollTo;

    private boolean hasChart;

    private int COLUMN_TITLE_TEXT_COLOR;
    private boolean onStockDescriptionTagSetting;

    //TabIndex
    private int tabIndex;

    //偵測上下頁
    private int customIndex;
    private int startIndex;
    private int totalPage;
    private Bundle mPosition;

    private IObserver callbackPush;

    //handler
    private Handler handler, handlerData, handlerQueryData;
    private Handler callBackCustomListHandler, handlerSmallNcData, timeHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageProperties = CommonUtility.getMessageProperties(context);
        configProperties = CommonUtility.getConfigProperties(context);

        // A missing or negative tabIndex falls back to 0. When config is null, tabIndex also
        // becomes 0, but line 121 would then dereference config.
        if(config != null && config.getInt("tabIndex") >=0){
            tabIndex = config.getInt("tabIndex");
        }else {
            tabIndex = 0;
        }

        if(savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();

            mCustomItemData = new Bundle();
            if(config.getBoolean("Custom",false)) {
                mSoundData = new ArrayList<>();
                mSoundPlay = new SoundPlayV3(context);
            }
            isScrollTo = false;
            scrollYPos = 0;
            scrollYTop = 0;
            enablePullDown = false;
            total = 0;
            count = 0;
            totalPage = 0;
            String listCount;
            // ListCount is read through getProperty, with a plain get as the fallback. If the key
            // is absent, parseInt throws, because len has no default.
            try {
                listCount = configProperties.getProperty("ListCount");
            }catch (Exception e){
                listCount = (String)configProperties.get("ListCount");
            }
            len = Integer.parseInt(listCount);
            startIndex = 0;

            isUSQuote = config.getBoolean("isUSQuote");

            ncDatas = new ArrayList<>();

        }else {

            // On restore, the SoundPlayV3 is created again because it is not saved in the Bundle.
            // mSoundData, though, is restored from the saved state, whether or not Custom is set.
            if(config.getBoolean("Custom", false)) {
                if(mSoundPlay == null)
                    mSoundPlay = new SoundPlayV3(context);
            }
            mSoundData = savedInstanceState.getParcelableArrayList("SoundData");
            mPositionTW = savedInstanceState.getBundle("PositionTW");
            mPosition = savedInstanceState.getBundle("Position");
            mCustomItemData = savedInstanceState.getBundle("mCustomItemData");
            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            enablePullDown = savedInstanceState.getBoolean("enablePullDown");
            total = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            len = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");

            isUSQuote = savedInstanceState.getBoolean("isUSQuote");

            // NcData is read only when present, so ncData stays null if it was never saved.
            if (savedInstanceState.containsKey("NcData"))
                ncData = savedInstanceState.getParcelable("NcData");
            ncDatas = savedInstanceState.getParcelableArrayList("ncDatas");
        }

        isRefreshing = false;
        // Both pull distances scale with screen height. For example, a height of 1920 gives a
        // maximum of 128 and a release-text threshold of 80.
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(context) / 15f);
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(context) / 24f);
        hasChart = true;

        SharePreferenceManager sp = new SharePreferenceManager(context);
        sp.loadPreference();
        onStockDescriptionTagSetting = sp.getBoolean("StockDescriptionTagSetting",false);
        COLUMN_TITLE_TEXT_COLOR = SkinUtility.getColor(SkinKey.A04);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler.sendEmptyMessage(21);
    }

    /**
     * Before rebuilding, this detaches the market registration and the push observer and clears
     * every handler. This stops queued or pushed updates from applying to the old list while it is
     * replaced.
     */
    private void setDefaultData() {
        deregisterMarketProduct();
        NetworkManager.getInstance().removeObserver(callbackPush);
        handlerSmallNcData.removeCallbacksAndMessages(null);
        timeHandler.removeCallbacksAndMessages(null);
        callBackCustomListHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handlerData.removeCallbacksAndMessages(null);
        handlerQueryData.removeCallbacksAndMessages(null);
        gid = DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        BehaviorUtility.getInstance().addToQueueWithInfo("FinanceListManagerD", "grp_id", gid);
        // gid is expected to be a 1-based numeric group id, so customIndex is 0-based. A missing
        // or non-numeric value makes parseInt throw here.
        customIndex = Integer.parseInt(gid) - 1;
        if (CustomStockUtilityV3.getCustomStockData(context) != null) {
            mPositionList = CustomStockUtilityV3.getCustomList(context).getStringArray(gid);
            originalPositionList = mPositionList;
        } else {
            mPositionList = null;
            originalPositionList = null;
        }

        // A new Bundle is created whenever a position list exists, and also when there is no list
        // and no previous Bundle. So mCustomItemData is never null after this step.
        if (this.mPositionList == null && mCustomItemData != null) {
            mCustomItemData.clear();
        } else {
            mCustomItemData = new Bundle();
        }

        if (mPosition != null) {
            mPosition.clear();
        } else {
            mPosition = new Bundle();
        }


        if (this.mPositionList != null) {

            /* 抓取自選股名稱 */
            String tw_list[] = CustomStockUtilityV2.getStockNameArray(context, gid);
            String type_list[] = CustomStockUtilityV2.getStockMarketTypeArray(context, gid);

            if (ncDatas != null && !ncDatas.isEmpty()) {
                ncDatas.clear();
            }

            // Each code gets an STKItem keyed by its code, its 0-based position keyed the same
            // way, and one empty NCData, so ncDatas matches the list length. If a code appears
            // twice, the later entry overwrites the earlier one in both Bundles, while ncDatas
            // still gains two entries.
            for (int i = 0; i < mPositionList.length; i++) {

                STKItem item = new STKItem();
                item.code = mPositionList[i];
                // Pull-to-refresh is latched on: once any code enables it, it stays enabled. It is
                // never switched back off here, even if a later reload has no such code.
                if (!enablePullDown) {
                    boolean pullOn = CommonInfo.pullRefreshOn(item);
                    if (pullOn) {
                        enablePullDown = true;
                    }
                }
                //  刷新功能開啟
                if (expandableListView != null) {
                    expandableListView.setPullDownEnable(enablePullDown);
                }

                if (tw_list == null) {
                    item.name = mPositionList[i];
                } else {
                    // If the name array is shorter than the code list, the name array is dropped
                    // from that point on. The current item and every later one then use the code
                    // as the name.
                    try {
                        item.name = tw_list[i];
                        if (type_list != null) {
                            item.name2 = CommonUtility.getStkName2(tw_list[i], type_list[i], item);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        tw_list = null;
                        item.name2 = null;
                    }
                }
                mCustomItemData.putParcelable(mPositionList[i], item);
                mPosition.putInt(mPositionList[i], i);
                ncDatas.add(new NCData());
            }
        }
    }

    private void setEnableActionBarButton() {
        if (title.findViewWithTag("BtnRight") != null) {
            title.findViewWithTag("BtnRight").setEnabled(true);
        }

        if (title.findViewWithTag("ImgBtnRight") != null) {
            title.findViewWithTag("ImgBtnRight").setEnabled(true);
        }

        if (title.findViewById(R.id.right) != null) {
            title.findViewById(R.id.right).setEnabled(true);
        }

        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }

        if (title.findViewById(R.id.right_two) != null) {
            title.findViewById(R.id.right_two).setEnabled(true);
        }

        if (title.findViewById(R.id.right_three) != null) {
            title.findViewById(R.id.right_three).setEnabled(true);
        }
    }

    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String str = getStr();
                TradeImpl.other.setTendy(context,0,str);

            }
        });
        windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // The help button is pinned to the top-right at a fixed y offset of 960 pixels.
        windowParams.y = 960;
    }

    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        // A status of 0 re-sends the request. Any other status only dismisses the progress dialog.
        if (networkStatus.status == 0) {
            sendTelegram();
        } else {
            functionHelper.dismissProgressDialog();
        }
    }

    @Override
    public String getShortCutCode() {
        // In Custom mode the shortcut code is built from the stored group id. In Internation mode
        // it is the fixed international menu code.
        if (config.getBoolean("Custom"))
            return "GID_" + DBUtility.loadData(context, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        else if (config.getBoolean("Internation"))
            return "MENU_I6";

        return super.getShortCutCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 applies only outside Custom mode. It forwards the current items to
        // AddCustomList, or shows a loading message if no items have arrived yet. Request 100 only
        // redraws the list. Every other result code, including 101 in Custom mode, installs the
        // add-custom dialog listener.
        if (!config.getBoolean("Custom") && requestCode == 101) {
            if (mItemData == null) {
                ToastUtility.showMessage(context, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AddCustomList");

            Bundle dataBundle = new Bundle();
            dataBundle.putParcelableArrayList("ItemSet", mItemData);

            bundle.putBundle("Config", dataBundle);
            functionHelper.doFunctionEvent(bundle);
        }
        else if (requestCode == 100) {
            dataAdapter.notifyDataSetChanged();
        }else {
            AddCustomDialogUtility.setOnListener(context, new AddCustomDialogUtility.AddCustomInteface() {
                @Override
                public void changeToAddCustomList(final ArrayList<STKItem> list) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FunctionType", "EventManager");
                    bundle.putString("FunctionEvent", "AddCustomList");

                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelableArrayList("ItemSet", list);

                    bundle.putBundle("Config", dataBundle);
                    functionHelper.doFunctionEvent(bundle);
                }

                @Override
                public void showProgressBar() {
                    functionHelper.showProgressDialog();
                }

                @Override
                public void dismissProgressBar() {
                    functionHelper.dismissProgressDialog();
                }
            });
        }
    }

    private void setExpanableListView() {

        expandableListView = layout_2.findViewById(R.id.expanablelistview);
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) header.getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        expandableListView.setOnListener(context, new FinanceListExpanableListView.FinanceListExpandableListViewListener() {
            @Override
            public void onOpenLeftMenu() {

            }

            @Override
            public void onCloseHeader() {
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onCloseLeftMenu() {

            }

            @Override
            public void onFling(int x, int y, int x1, int y1, int xV, int yV, int fX, int fY, int mX, int mY) {

            }

            @Override
            public void onSliding(int diff_x) {

            }

            @Override
            public void onTouchDown(float x, float y) {

            }

            @Override
            public void onTouchUp(float x, float y) {

            }

            @Override
            public void onPulling(int pullingDistance, String str) {
                // Once a refresh has started, further pulling is ignored until isRefreshing is
                // cleared again.
                if (isRefreshing) return;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                // pullingDistance is negative while the finger moves down, so subtracting it grows
                // the header. For example, a margin of 10 and a distance of -6 gives 16. Height is
                // set from the same sum so the header stays exactly as tall as its margin.
                params.height = params.bottomMargin + (-pullingDistance);
                params.bottomMargin = params.bottomMargin + (-pullingDistance);
                setRefreshStatus(str);
                // The result is clamped to between 0 and MAX_PULL_DOWN_DISTANCE (one fifteenth of
                // the screen height). The clamp runs after setRefreshStatus, so the status text is
                // chosen from the unclamped margin.
                if (params.bottomMargin > MAX_PULL_DOWN_DISTANCE) {
                    params.height = MAX_PULL_DOWN_DISTANCE;
                    params.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                } else if (params.bottomMargin <= 0) {
                    params.height = 0;
                    params.bottomMargin = 0;
                }
            }

            @Override
            public void onRefreshing(int pullingDistance, String str) {
                isRefreshing = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                params.height = pullingDistance;
                params.bottomMargin = pullingDistance;
                ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.VISIBLE);
                ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(str);
                // Message 7 is posted 3 seconds after the refresh starts. setDefaultData removes
                // all pending messages on handler, so a data reload in that window also cancels
                // it.
                handler.sendEmptyMessageDelayed(7, 3000);
            }

            private void setRefreshStatus(String str) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
                // The header shows the "release" text past one twenty-fourth of the screen height.
                // Between that and zero it shows the pulling text. At zero it is hidden and its
                // text is cleared. The progress bar appears only in onRefreshing.
                if (params.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(str);
                } else if (params.bottomMargin <= 0) {
                    header.setVisibility(View.GONE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText("");
                } else {
                    header.setVisibility(View.VISIBLE);
                    ((ProgressBar) header.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
                    ((TextView) header.findViewById(R.id.finance_list_maamger_header_text)).setText(str);
                }
            }
        });
        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(enablePullDown);

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollState 0 is the idle state, so the first visible position is saved only
                // when scrolling stops. The top offset of the first child is saved on every state
                // change, and is 0 when there are no children.
                if (scrollState == 0) {
                    scrollYPos = expandableListView.getFirstVisiblePosition();
                }
                if(expandableListView!=null) {
                    View firstItemView = expandableListView.getChildAt(0);
                    scrollYTop = firstItemView != null ? firstItemView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Not implement
            }
        });

        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);
        expandableListView.setOnGroupExpandListener(null);
        handler.sendEmptyMessage(10);
    }

    private void showUpDnPageLayout() {
        ((View) title.findViewWithTag("ZoomBtnRight")).setVisibility(View.VISIBLE);
        rightUpBtn = (DratetoButton) title.findViewWithTag("BtnZoomDown");
        rightUpBtn.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 10f);
        rightUpBtn.setText(R.string.BtnPageUp);
        rightUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                isOrignal = true;
                originalPositionList = null;
                // Page Up moves back one page and Page Down moves forward one. Both buttons are
                // disabled first so a second tap cannot shift startIndex again before the new
                // request has been sent. Clearing originalPositionList and setting isOrignal marks
                // the list as replaced by paged data. Pending handler messages are dropped so an
                // older update cannot redraw the previous page.
                --startIndex;
                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightDnBtn = (DratetoButton) title.findViewWithTag("BtnZoomUp");
        rightDnBtn.getLayoutParams().width = (int) (UICalculator.getWidth(context) / 10f);
        rightDnBtn.setText(R.string.BtnPageDown);
        rightDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                isOrignal = true;
                originalPositionList = null;
                ++startIndex;
                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    private void switchFinanceListMode() {
        SharePreferenceManager sp = new SharePreferenceManager(context);
        sp.loadPreference();
        // FinanceListMode cycles 0 → 1 → 2 → 0. Any other stored value also returns to 0. The
        // function is then reopened with Back set to false, and the current Custom flag is kept.
        int mode = sp.getInt("FinanceListMode", 0);
        if (mode == 0) {
            sp.putInt("FinanceListMode", 1);
        } else if (mode == 1) {
            sp.putInt("FinanceListMode", 2);
        } else {
            sp.putInt("FinanceListMode", 0);
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "FinanceListManager");
        if (config == null) {
            config = new Bundle();
        }
        config.putBoolean("Back", false);
        config.putBoolean("Custom", config.getBoolean("Custom",false));
        bundle.putBundle("Config", config);
        functionHelper.doFunctionEvent(bundle);
    }

    private void switchTopRightButtonStatus() {
        // Up is enabled unless on the first page, and Down unless on the last. The first-page test
        // runs first, so with totalPage of 1 (or 0) startIndex 0 leaves Down enabled. With
        // totalPage 5, index 0 gives Up off and Down on, index 4 gives Up on and Down off, and
        // index 2 gives both on.
        if (startIndex == 0) {
            rightUpBtn.setEnabled(false);
            rightDnBtn.setEnabled(true);
        } else if (startIndex == totalPage - 1) {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(false);
        } else {
            rightUpBtn.setEnabled(true);
            rightDnBtn.setEnabled(true);
        }
    }

}
