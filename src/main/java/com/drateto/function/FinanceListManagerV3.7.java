package com.drateto.function;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.function.util.CustomStockUtilityV2;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.FinanceTextView;
import com.drateto.widget.InOutBar;
import com.drateto.widget.KBar;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import java.util.ArrayList;

public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {

    private FinanceListExpanableListView expandableListView = null;
    private boolean isTouchName;

    private FinanceDataLayout titleRight = null;

    private int total;
    private int totalPage;
    private int count;
    private int startIndex;
    private int len;

    private boolean isSliding;
    private boolean enablePullDown;
    private boolean isPulling;
    private boolean isRefreshing;

    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;
    private int MAX_PULL_DOWN_DISTANCE;

    private String[] mColumnName;
    private String[] mPositionList;

    private String[] originalPositionList;
    private ArrayList<STKItem> originalItemData;
    private ArrayList<STKItem> tempItemData;
    private Bundle mCustomItemData;
    private Bundle mPositionTW;

    private Bundle mPosition;
    private int scrollXPos;
    private int scrollYPos;
    private int scrollYTop;
    private boolean isScrollTo;
    private boolean isOrignal;

    private DratetoButton rightUpBtn;
    private DratetoButton rightDnBtn;

    private ArrayList<STKItem> mSortData;
    private ArrayList<STKItem> mItemData;

    private ArrayList<STKItem> mSoundData;
    private SoundPlayV3 mSoundPlay;

    private CustomAdapter dataAdapter;

    private int COLUMN_TITLE_TEXT_COLOR;

    private int scrollerMaxColumn;

    private boolean hasChart;
    private View title;
    private int titleArrowSize;
    private String titleTag;
    private int titleTapCount;

    private String registerMarket;


    private String gid;
    private boolean onStockDescriptionTagSetting;
    private int tabIndex;
    private boolean isUSQuote;
    private boolean isGlobal;
    private boolean isHKQuote;
    private boolean isCNQuote;
    private boolean isOverSea;
    private Handler handler;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posts message 21 to the handler once the activity exists; handler must already be
        // assigned by then, otherwise this throws.
        handler.sendEmptyMessage(21);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float screenWidth = UICalculator.getWidth(activity);
        float screenHeight = UICalculator.getHeight(activity);
        FinanceRowLayout.calcSize(activity, screenWidth, screenHeight);
        FinanceDataLayout.calcSize(activity, screenWidth, screenHeight);

        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        // The message thread is started before any state is restored, so whatever it sets up
        // exists before onActivityCreated sends its first message.
        new HandlerMsgThread().start();

        // A missing or negative tabIndex in config falls back to tab 0.
        if (config != null && config.getInt("tabIndex") >= 0) {
            tabIndex = config.getInt("tabIndex");
        } else {
            tabIndex = 0;
        }


        if (savedInstanceState == null) {
            mPositionTW = new Bundle();
            mPosition = new Bundle();
            mCustomItemData = new Bundle();
            mColumnName = STKItemUtility.getCustomColumnNameV3(activity, 0);
            // Sound playback and its buffer exist only for the custom list; elsewhere mSoundPlay
            // and mSoundData stay null on a fresh start.
            if (config.getBoolean("Custom", false)) {
                mSoundData = new ArrayList<STKItem>();
                mSoundPlay = new SoundPlayV3(activity);
            }

            isScrollTo = false;
            scrollYPos = 0;
            scrollYTop = 0;
            scrollXPos = 0;

            isTouchName = false;
            enablePullDown = false;

            total = 0;
            count = 0;
            totalPage = 0;

            String ListCount;
            try {
                ListCount = configProperties.getProperty("ListCount");
            } catch (Exception e) {
                ListCount = (String) configProperties.get("ListCount");
            }
            // ListCount must be a numeric string; a missing or non-numeric value makes parseInt
            // throw and creation fails.
            len = Integer.parseInt(ListCount);

            startIndex = 0;

            isUSQuote = config.getBoolean("isUSQuote");
            isHKQuote = config.getBoolean("isHKQuote");
            isCNQuote = config.getBoolean("isCNQuote");

        } else {

            // The player itself cannot be restored from the saved state, so it is rebuilt; the
            // sound data list is restored separately below.
            if (config.getBoolean("Custom", false)) {
                if (mSoundPlay == null) {
                    mSoundPlay = new SoundPlayV3(activity);
                }
            }

            mSoundData = savedInstanceState.getParcelableArrayList("SoundData");
            mColumnName = savedInstanceState.getStringArray("ColumnName");

            mPositionTW = savedInstanceState.getBundle("PositionTW");
            mPosition = savedInstanceState.getBundle("Position");
            mCustomItemData = savedInstanceState.getBundle("mCustomItemData");

            isScrollTo = savedInstanceState.getBoolean("isScrollTo");
            scrollYPos = savedInstanceState.getInt("scrollYPos");
            scrollYTop = savedInstanceState.getInt("scrollYTop");
            scrollXPos = savedInstanceState.getInt("scrollXPos");
            isTouchName = savedInstanceState.getBoolean("isTouchName");

            enablePullDown = savedInstanceState.getBoolean("enablePullDown");

            total = savedInstanceState.getInt("total");
            count = savedInstanceState.getInt("count");
            len = savedInstanceState.getInt("len");
            startIndex = savedInstanceState.getInt("startIndex");
            totalPage = savedInstanceState.getInt("totalPage");

            isUSQuote = savedInstanceState.getBoolean("isUSQuote");
            isCNQuote = savedInstanceState.getBoolean("isCNQuote");
            isHKQuote = savedInstanceState.getBoolean("isHKQuote");

        }

        // Transient touch and refresh flags are always reset, even after a restore, so a
        // half-finished pull or slide never survives recreation.
        isSliding = false;
        isPulling = false;
        isRefreshing = false;

        // Pull-down limits scale with screen height, e.g. a 1920 px screen gives a maximum pull of
        // 128 px and shows the release text at 80 px.
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15.0f);
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator.getHeight(activity) / 24.0f);


        // check if have chart
        hasChart = false;
        // Any column tagged SMALL_NC means the list contains a chart column; a null entry in
        // mColumnName would throw here.
        for (String s : mColumnName) {
            if (s.equals("SMALL_NC")) {
                hasChart = true;
            }
        }

        // The first three columns are fixed and the rest can scroll; e.g. 8 columns give 5
        // scrollable ones, and fewer than 3 are clamped to 0.
        scrollerMaxColumn = mColumnName.length - 3;
        if (scrollerMaxColumn < 0) {
            scrollerMaxColumn = 0;
        }

        // The sort arrow is one third of a 48-unit ratio width; e.g. a ratio width of 96 px gives
        // a 32 px arrow.
        titleArrowSize = ((int) UICalculator.getRatioWidth(activity, 48)) / 3;

        SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
        sharePreference.loadPreference();
        onStockDescriptionTagSetting = sharePreference.getBoolean("StockDescriptionTagSetting", false);
        {
            COLUMN_TITLE_TEXT_COLOR = (int) SkinUtility.getColor(SkinKey.A04);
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

    /**
     * Sorting cycles per column through descending, ascending and back to the original order;
     * titleTapCount tracks the step and titleTag the column.
     */
    private void setTitleStatus(String tag) {
        // reset status
        for (int i = 0; i < titleRight.getChildCount(); i++) {
            ((TextView) titleRight.findViewWithTag(mColumnName[i]))
                    .setCompoundDrawables(null, null, null, null);
        }

        // A null tag clears every sort state; paging passes null so a new page starts unsorted.
        if (tag == null) {
            titleTapCount = 0;
            titleTag = null;
            return;
        }

        // if click the same button
        if (titleTag != null && titleTag.equals(tag)) {
            // reset to the original order
            if (titleTapCount == 0) {
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, null, null);

                if (!config.getBoolean("Custom", false) && !isGlobal && originalItemData != null) {
                    mItemData.clear();
                    for (int i = 0; i < originalItemData.size(); i++) {
                        mItemData.add(originalItemData.get(i));
                    }
                }
            }
            // down arrow
            else if (titleTapCount == 1) {

                // The chart column cannot be sorted, so tapping it only clears the arrow and
                // resets the count.
                if (tag.equals("SMALL_NC")) {
                    ((TextView) titleRight.findViewWithTag(tag))
                            .setCompoundDrawables(null, null, null, null);
                    titleTapCount = 0;
                } else {
                    Drawable left = activity.getResources().getDrawable(
                            R.drawable.ic_arrow_toward_down);
                    left.setBounds(0, 0, titleArrowSize, titleArrowSize);
                    ((TextView) titleRight.findViewWithTag(tag))
                            .setCompoundDrawables(null, null, left, null);
                    sortData(tag, false);
                }
            }
            // up arrow
            else {
                Drawable left = activity.getResources().getDrawable(
                        R.drawable.ic_arrow_toward_up);
                left.setBounds(0, 0, titleArrowSize, titleArrowSize);
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, left, null);
                sortData(tag, true);
            }
        }
        // if click the different button
        else {
            // A different column always starts with a descending sort and sets the count to 1.
            if (tag.equals("SMALL_NC")) {
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, null, null);
                titleTapCount = 0;
            } else {
                sortData(tag, false);
                titleTapCount = 1;
                Drawable left = activity.getResources().getDrawable(
                        R.drawable.ic_arrow_toward_down);
                left.setBounds(0, 0, titleArrowSize, titleArrowSize);
                ((TextView) titleRight.findViewWithTag(tag))
                        .setCompoundDrawables(null, null, left, null);
            }
        }

        titleTag = tag;
    }

    /**
     * Assumes list rows line up with group indices; getChildAt only covers visible rows, so a long
     * list can return null here.
     */
    private void showHideErrorText() {
        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
            if (((STKItem) dataAdapter.getGroup(i)).error != null) {
                View topPanel = expandableListView.getChildAt(i);
                ViewDataHolder holder = (ViewDataHolder) topPanel.getTag();
                // While a name is touched, error text is hidden so it does not cover the row.
                if (isTouchName) {
                    holder.errorText.setVisibility(View.GONE);
                } else {
                    holder.errorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 on a non-custom list forwards the whole current list to the add-to-custom
        // flow; without loaded data only a wait message is shown.
        if (!config.getBoolean("Custom") && requestCode == 101) {

            if (mItemData == null) {
                ToastUtility.showMessage(activity, messageProperties.getProperty("DATA_LOADING_PLEASE_WAIT"));
                return;
            }
            Bundle sendData = new Bundle();
            sendData.putString("FunctionType", "EventManager");
            sendData.putString("FunctionEvent", "AddCustomList");
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ItemSet", mItemData);
            sendData.putBundle("Config", bundle);
            functionHost.doFunctionEvent(sendData);
            return;
        } else if (requestCode == 100) {
            dataAdapter.notifyDataSetChanged();
            return;
        }

        // Any other result registers a callback, so a later add-to-custom choice and its progress
        // dialog are routed to the host.
        AddCustomDialogUtility.setOnListener(activity, new AddCustomDialogUtility.AddCustomInteface() {
            @Override
            public void changeToAddCustomList(ArrayList<STKItem> result) {
                Bundle sendData = new Bundle();
                sendData.putString("FunctionType", "EventManager");
                sendData.putString("FunctionEvent", "AddCustomList");
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("ItemSet", result);
                sendData.putBundle("Config", bundle);
                functionHost.doFunctionEvent(sendData);
            }

            @Override
            public void dismissProgressBar() {
                functionHost.dismissProgressDialog();
            }

            @Override
            public void showProgressBar() {
                functionHost.showProgressDialog();
            }
        });


    }

    /**
     * Caches the views of one row so they are not looked up again on every bind.
     */
    private class ViewDataHolder {
        TextView nameText;
        DratetoTextView codeText;
        LinearLayout beforeMatch;
        KBar kBar;
        InOutBar inOutBar;
        TextView volumeText;
        DratetoTextView subText;
        TextView changeText;
        TextView amountText;
        ImageView starIcon;
        ImageView alertIcon;
        ImageView lockIcon;
        FinanceTextView financeText;
        MultipleOrientationSlidingDrawer drawer;
        View divider;
        ImageView detailButton;
        ImageView alertButton;
        ImageView diagramButton;
        ImageView alertImage;
        ImageView arrowImage;
        ImageView arrowDownImage;
        ImageView extraImage;
        TextView delayBubble;
        TextView errorText;
    }

    /**
     * Cycles the list display mode 0, 1, 2, then back to 0, and reopens this screen so the new
     * mode takes effect.
     */
    private void switchFinanceListMode() {
        SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
        sharePreference.loadPreference();
        int type = sharePreference.getInt("FinanceListMode", 0);
        if (type == 0) {
            sharePreference.putInt("FinanceListMode", 1);
        } else if (type == 1) {
            sharePreference.putInt("FinanceListMode", 2);
        } else {
            sharePreference.putInt("FinanceListMode", 0);
        }

        Bundle sendData = new Bundle();
        sendData.putString("FunctionType", "EventManager");
        sendData.putString("FunctionEvent", "FinanceListManager");
        if(config == null)
        {
            config = new Bundle();
        }
        config.putBoolean("Back", false);
        // Passes the Custom flag on explicitly, defaulting to false, so the reopened screen is the
        // same kind of list.
        config.putBoolean("Custom", config.getBoolean("Custom", false));
        sendData.putBundle("Config", config);
        functionHost.doFunctionEvent(sendData);
    }

    private void switchToListColumnEdit() {
        SharePreferenceManager sharePreference = new SharePreferenceManager(activity);
        sharePreference.loadPreference();
        int type = sharePreference.getInt("FinanceListMode", 0);
        // The column editor runs in multiple mode only when the list mode is 0.
        boolean isMultiMode = type == 0;
        Bundle sendData = new Bundle();
        sendData.putString("FunctionType", "EventManager");
        sendData.putString("FunctionEvent", "FinanceListColumn");

        Bundle bundle = new Bundle();
        bundle.putString("functionName", messageProperties.getProperty("FinanceListColumn"));
        bundle.putString("functionID", "FinanceListColumn");
        bundle.putBoolean("MutipleMode", isMultiMode);
        sendData.putBundle("Config", bundle);
        functionHost.doFunctionEvent(sendData);
    }

    /**
     * Page buttons stay disabled until data arrives; switchTopRightButtonStatus enables them
     * again.
     */
    private void showUpDnPageLayout() {

        title.findViewWithTag("ZoomBtnRight").setVisibility(View.VISIBLE);

        rightUpBtn = (DratetoButton) title.findViewWithTag("BtnZoomDown");
        rightUpBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
        rightUpBtn.setText(R.string.BtnPageUp);
        rightUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled while a request is pending to stop repeated page
                // steps.
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);

                isOrignal = true;
                originalPositionList = null;
                startIndex--;

                // Pending handler work is dropped so an older page request or refresh cannot
                // overwrite the new page.
                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightDnBtn = (DratetoButton) title.findViewWithTag("BtnZoomUp");
        rightDnBtn.getLayoutParams().width = (int) (UICalculator.getWidth(activity) / 10.0f);
        rightDnBtn.setText(R.string.BtnPageDown);
        rightDnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightUpBtn.setEnabled(false);
                rightDnBtn.setEnabled(false);
                setTitleStatus(null);

                isOrignal = true;
                originalPositionList = null;
                startIndex++;

                handler.removeCallbacksAndMessages(null);
                sendTelegram();
            }
        });

        rightUpBtn.setEnabled(false);
        rightDnBtn.setEnabled(false);
    }

    /**
     * startIndex is zero-based; with a single page, startIndex 0 still enables the down button.
     */
    private void switchTopRightButtonStatus() {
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

    /**
     * Rebuilds the code-to-row map; with titleTapCount 0 it follows originalPositionList,
     * otherwise the sorted codes.
     */
    private void updatePositionList() {
        if (mPosition != null) {
            mPosition.clear();
        }

        if (config.getBoolean("Custom", false)) {
            if (mPositionList == null) {
                // On the custom list the array is sized once and reused, so it must not shrink
                // below the item count.
                mPositionList = new String[mCustomItemData.size()];
            }
        } else {
            mPositionList = new String[mSortData.size()];
        }

        if (titleTapCount == 0) {
            int len;
            if (config.getBoolean("Custom", false)) {
                len = mCustomItemData.size();
            } else {
                len = mItemData.size();
            }

            // originalPositionList must hold at least len entries; the page buttons null it, so it
            // has to be rebuilt before this runs.
            for (int i = 0; i < len; i++) {
                mPosition.putInt(originalPositionList[i], i);
                mPositionList[i] = originalPositionList[i];
            }
            // Global lists restore the unsorted order from tempItemData.
            if (isGlobal) {
                mItemData.clear();
                for (int i = 0; i < tempItemData.size(); i++) {
                    mItemData.add(tempItemData.get(i));
                }
            }
        } else {
            for (int i = 0; i < mSortData.size(); i++) {
                mPosition.putInt(mSortData.get(i).code, i);
                mPositionList[i] = mSortData.get(i).code;
            }
        }
    }

    @Override
    protected void setupTendyButton() {
        TendyButton.setImageResource(R.drawable.tendy_info);
        TendyButton.setAlpha(120);
        TendyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String statisticTag = getStr();
                TradeImpl.other.setTendy(activity,
                        0,
                        statisticTag);
            }
        });
        WindowManager.LayoutParams params = windowParams;
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // The helper button is placed 960 px from the top at the right edge, whatever the screen
        // height.
        params.y = 960;
    }

    @Override
    protected void onNetworkStatusChanged(NetworkStatus networkStatus) {
        // Status 0 resends the request so the list refreshes when the network comes back; any
        // other status only closes the progress dialog.
        if (networkStatus.status == 0) {
            sendTelegram();
        } else {
            functionHost.dismissProgressDialog();
        }
    }

    @Override
    public String getMarket() {
        // Market codes are checked in this order, so overseas wins over CN, US and HK; no flag set
        // gives an empty string.
        if (isOverSea) {
            return "10";
        }
        if (isCNQuote) {
            return "CN";
        }

        if (isUSQuote) {
            return "US";
        }

        if (isHKQuote) {
            return "09";
        }

        return "";
    }

    @Override
    public String getShortCutCode() {
        if (config.getBoolean("Custom")) {
            // The custom shortcut code is built from the stored group ID for this product and
            // device.
            return "GID_" + DBUtility.loadData(activity, "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
        }
        if (config.getBoolean("Internation")) {
            return "MENU_I6";
        }
        return super.getShortCutCode();
    }

    @Override
    public boolean isOverseasFuturesPage() {
        return isOverSea;
    }

    @Override
    public boolean isSecuritiesGroup() {
        // Only a gid of exactly one uppercase letter counts as a securities group, since matches
        // needs the whole string to match.
        return !TextUtils.isEmpty(gid) && gid.matches("[A-Z]");
    }

    @Override
    public boolean isWlsMode() {
        return CustomStockUtilityV2.isWLSCloudMode(getActivity());
    }
}
