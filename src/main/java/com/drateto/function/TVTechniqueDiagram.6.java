package com.drateto.function;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.Param;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.TVFocusInterface;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.td.Agent;
import com.drateto.function.td.TechSetupInfo;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import java.util.ArrayList;
import java.util.Properties;

public class TVTechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {
    private STKItem mItemData;//股票物件
    private ArrayList<STKItem> mItemSet;//組合式物件
    private boolean lst_stock_visibility = false, isRotate;//判斷是否隱藏自選股
    private boolean isLineVisible = false;
    private boolean isFirstOpenLine = true;
    private TechSetupInfo mSetupInfo;
    private boolean pnl_chart_full_visibility;
    private String sid;
    private boolean tdisComposite = false;//判斷是否為組合式技術線圖
    private RelativeLayout frame_tech_diagram = null, frame_tech_diagram_composite = null;//股票主畫面layout
    private ChartView chart_main = null, chart_main_composite = null;//技術線圖chart view
    private LinearLayout frequencySelect;
    private boolean[] showChartSub = new boolean[]{false, false, false};//是否顯示技術線圖子圖1,2,3
    private DataCtrl dataCtrl = null;
    private int itemsIndex = 0;
    private RelativeLayout progressBar;
    private Properties chartMessageProp = ChartMessageUtility.initMessageProperties(activity);
    private LoopHandler loopHandler = new LoopHandler();
    private static TechFormula layerMainPoint;//主圖技術指標物件
    private FrequencyType frequency_type = new FrequencyType();//股票頻率物件
    private TradeData data = null;//技術線圖原始資料
    private EventHandler eventHandler = new EventHandler();//技術線圖事件handler
    private boolean mIsExit = false;//判斷是否結束技術線圖
    private boolean isInBackground = false;
    private int mWindowState = -1;
    private boolean isJustChangeStock = false;
    private int afterMove;
    private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
    private TimeScale timeScaleOld = null;

    @Override
    public void onConfigurationChanged(Configuration mConfiguration) {
        super.onConfigurationChanged(mConfiguration);

        // In showMode 3 the view is rebuilt in place only for the full layout; the other modes
        // detach and re-add the whole fragment so it inflates again for the new orientation.
        if (CommonInfo.showMode == 3) {
            if (functionBundle.getBoolean("Full")) {
                ViewGroup vp = (ViewGroup) getView();
                // Old views are removed before createView so the fresh frame_tech_diagram can be
                // added to the same parent without a duplicate child.
                vp.removeAllViews();
                createView();
                vp.addView(frame_tech_diagram);
                loadStock();
            }
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT && functionBundle.getBoolean("Full")) {
                changeSubChartState();
            }
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
                isRotate = false;

        } else {
            int rotation =
                    mConfiguration.orientation;

            if (rotation == Configuration.ORIENTATION_LANDSCAPE) {//橫轉螢幕

                ShowBottomMenu(false);
            } else if (rotation == Configuration.ORIENTATION_PORTRAIT) {//直轉螢幕
                isRotate = false;
                ShowBottomMenu(false);
            }
            // commitAllowingStateLoss is used because a rotation can arrive after state has been
            // saved, where a plain commit throws.
            getFragmentManager().beginTransaction().remove(currentFragment).add(currentFragment.getId(), currentFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chartMessageProp = ChartMessageUtility.initMessageProperties(activity);
        // A composite fragment shown full screen in showMode 3 is forced to non-composite, so it
        // draws one stock and skips the window observers registered in onCreateView.
        if (isCompositeMode && (CommonInfo.showMode == 3 && functionBundle.getBoolean("Full"))) {
            tdisComposite = false;
        } else
            tdisComposite = isCompositeMode;
        sid = Agent.getSid();

        itemsIndex = AppInfo.info.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
        // The second read overwrites the first, so the index from AppInfo.info is never used;
        // itemsIndex always comes from the composite data.
        itemsIndex = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);//從剛剛的儲存路徑重新取得
        mItemSet = AppInfo.info.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
        if (functionBundle.containsKey("FrequencyPos")) {
            frequency_type.setType(functionBundle.getInt("FrequencyPos"));
            saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequency_type.type);
        } else {
            frequency_type.setType(5);
            saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) frequency_type.type);
        }

        // In composite mode the stock always comes from the shared composite data, even after a
        // restore; otherwise a restored state wins over the original arguments.
        if (tdisComposite) {
            mItemData = (STKItem) Utility.getCompositeData().getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
        } else if (savedInstanceState == null) {
            mItemData = (STKItem) functionBundle.getParcelable("stkItem");
        } else {
            mItemData = (STKItem) savedInstanceState.getParcelable("stkItem");
        }
        // The old display mode overrides every earlier composite decision, but mItemData has
        // already been taken from the composite data when tdisComposite was true.
        if (isShowOldMode()) {
            tdisComposite = false;
        }

        mSetupInfo = new TechSetupInfo(activity);
        mSetupInfo.loadView();
        pnl_chart_full_visibility = mSetupInfo.hasFull;

        // This read returns the byte just saved in the branch above, so the type set from
        // "FrequencyPos" or the default 5 is applied twice, and the final value is what the store
        // holds; 5 is used only when nothing is stored for this sid.
        byte frequencyPos = loadSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) 5);
        frequency_type.setType(frequencyPos);
        AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequencyPos);
        if (mItemData != null && mItemData.marketType != null) {
            String stockTvType = mItemData.type;
        }

        if (savedInstanceState != null) {
            isRotate = savedInstanceState.getBoolean("Rotate");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;

        if (CommonInfo.showMode == 1) {
            itemPosition = Utility.getCompositeData().getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
            try {
                ((StockDetailFrameV1) getParentFragment()).rotationChangeStock(itemPosition);
            } catch (Exception e) {

            }
            if (slidingView != null) {
                slidingView.setTextName(stkItemList.get(itemPosition).name);
            }
        }

        // The sub chart flags depend on mode and layout: full layouts show all three sub charts,
        // the medium layout only the first, simple and composite layouts none.
        if (CommonInfo.showMode == 1) {
            if (CommonInfo.isNewOneMode) {
                showChartSub = new boolean[]{false, false, false};
            } else {
                showChartSub = new boolean[]{true, true, true};
            }
        } else if (CommonInfo.showMode == 3 && functionBundle.getBoolean("Full")) {
            showChartSub = new boolean[]{true, true, true};
        } else if (CommonInfo.showMode == 3 && functionBundle.getBoolean("Medium")) {
            showChartSub = new boolean[]{true, false, false};
        } else if (CommonInfo.showMode == 3 && functionBundle.getBoolean("Simple")) {
            showChartSub = new boolean[]{false, false, false};
        } else if (CommonInfo.showMode == 2 && isCompositeMode) {
            showChartSub = new boolean[]{false, false, false};
        } else if (CommonInfo.showMode == 2 && !isCompositeMode) {
            showChartSub = new boolean[]{true, true, true};
        }

        if (functionBundle.getBoolean("IsStockDetailFrame")) {
            isStockDetailFrame = true;
        }

        //處理Popupwindow
        if (CommonInfo.showMode == 1) {
            // In showMode 1 this flag is always cleared, even when the arguments set it just
            // above.
            isStockDetailFrame = false;
            popupAdapter = new PopupAdapter();
            listPopupWindow = new ListPopupWindow(activity);
            listPopupWindow.setAdapter(popupAdapter);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(itemV3ClickListener);
            ColorDrawable cw = new ColorDrawable(0xF0505050);
            listPopupWindow.setBackgroundDrawable(cw);
        }
        if (CommonInfo.showMode == 3 && functionBundle.getBoolean("Full")) {
            popupAdapter = new PopupAdapter();
            listPopupWindow = new ListPopupWindow(activity);
            listPopupWindow.setAdapter(popupAdapter);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(itemV3ClickListener);
            ColorDrawable cw = new ColorDrawable(0xF0505050);
            listPopupWindow.setBackgroundDrawable(cw);
        }


        //Slidemenu focus與鍵盤
        STVFrameMenu.setTechFramListener(new TVFocusInterface() {
            @Override
            public void onFocus() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        frame_tech_diagram.setFocusable(true);
                        frame_tech_diagram.requestFocus();
                    }
                });
            }

            @Override
            public void onCancelFocus() {
                frame_tech_diagram.setFocusable(false);
            }

            @Override
            public void onKeyUp() {//zoom in
                doZoomIn();
            }

            @Override
            public void onKeyDown() {//zoom out
                doZoomOut();
            }

            @Override
            public void onKeyLeft() {//上一步
                if (isLineVisible) {
                    // A selection is clamped at index 0 on the left, but when no line is shown the
                    // start index is moved with no lower bound, and the clamp is left to moveTo.
                    int instance = chart_main.getSelect();
                    if (instance > 0) {
                        instance--;
                    }
                    setSelect(instance);
                    afterMove = instance;
                } else {
                    isFirstOpenLine = false;
                    int instance = chart_main.getTimeScale().indexStart;
                    instance--;
                    afterMove = instance;
                    chart_main.moveTo(instance);
                    refreshChartRange();
                }
            }

            @Override
            public void onKeyRight() {//下一步
                // Focus is requested again on the UI thread, since key events can come from
                // another thread and views may only be touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TVTechniqueDiagram", " in tech rihgt");
                        frame_tech_diagram.setFocusable(true);
                        frame_tech_diagram.requestFocus();
                    }
                });
                if (isLineVisible) {
                    int instance = chart_main.getSelect();
                    // The selection stops at the last data index; data must already be loaded
                    // here, or data.size() fails on null.
                    if (instance < data.size() - 1) {
                        instance++;
                    }
                    setSelect(instance);
                    afterMove = instance;
                } else {
                    int instance = chart_main.getTimeScale().indexStart;
                    instance++;
                    afterMove = instance;
                    chart_main.moveTo(instance);
                    refreshChartRange();
                }
            }

            @Override
            public void onBackKey() {

            }


        });

        // The superclass view setup runs after the sliding menu listener is installed and before
        // the frame is built, so the listener exists as soon as the frame can take focus.
        super.onCreateView(inflater, container, savedInstanceState);
        mSetupInfo.loadView();
        mIsExit = false;

        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//若橫式螢幕則隱藏ActionBar
            getMyActionBar().hide();
        } else {
            getMyActionBar().show();
        }
        //註冊監聽技術線圖時組合式之視窗狀態動作
        if (tdisComposite) {
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.registerObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
            mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
        }
        createView();
        // The simple layout in showMode 3 returns the composite frame, and takes its progress bar
        // from that frame; all other layouts use frame_tech_diagram.
        if (CommonInfo.showMode == 3 && functionBundle.getBoolean("Simple")) {
            frame_tech_diagram_composite.setOnTouchListener(chart_touch_listener);
            progressBar = (RelativeLayout) frame_tech_diagram_composite.findViewWithTag("ProgressBar");
            return frame_tech_diagram_composite;
        } else {
            progressBar = (RelativeLayout) frame_tech_diagram.findViewWithTag("ProgressBar");
            return frame_tech_diagram;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tdisComposite) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
        if(AppInfo.info.getBoolean(AppInfoKey.IS_FULL_BACK)) {
            AppInfo.observer.removeObserver(this, EnumSet.ObserverType.STOCK_CHANGE);
        }
        // Pending messages are dropped before mIsExit is set, so no queued handler work runs
        // against views being destroyed.
        eventHandler.removeCallbacksAndMessages(null);
        loopHandler.removeCallbacksAndMessages(null);//移除loopHandler
        if (dataCtrl != null) {
            dataCtrl.exit();
        }
        mIsExit = true;
        STVFrameMenu.setTechFramListener(null);
        AppInfo.TVisInTech = false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        AppInfo.info.putBoolean(AppInfoKey.IS_FULL_BACK, false);
    }

    @Override
    public void onEvent(int code) {
        if (code == 0) {
            // A saved time scale is restored only once: both charts move to its start, the
            // selection comes back, and the field is cleared so later events do nothing.
            if (timeScaleOld != null) {
                chart_main.moveTo(timeScaleOld.indexStart);
                chart_main_composite.moveTo(timeScaleOld.indexStart);
                refreshChartRange();
                setSelect(timeScaleOld.select);
                timeScaleOld = null;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isInBackground = true;
        VideoUtility.getInstance().VideoOnResume(false);
    }

    @Override
    public void onResult(int flag, int... items) {
        if (flag == 0)//重新載入技術線圖設定
        {
            mSetupInfo = new TechSetupInfo(activity);
            mSetupInfo.loadView();
            pnl_chart_full_visibility = mSetupInfo.hasFull;
            initLayers(true);
            lst_stock_visibility = false;//點選設定時就隱藏自選股
            loadStock();
            ViewGroup pnl_chart_dn = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_dn);
            int height = pnl_chart_dn.getHeight();
            setChartDnHeight(height);
        } else if (flag == 1) {//頻率處理
            frequency_type.setType(items[0]);
            data = null;
            doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point);
            doActionChartSub(0, mSetupInfo.chart_sub1);
            doActionChartSub(1, mSetupInfo.chart_sub2);
            doActionChartSub(2, mSetupInfo.chart_sub3);
            refreshValueBar();
            AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequency_type.type);
            // Frequency types above 7 are stored shifted down by 3, so type 8 is saved as 5 and
            // type 10 as 7; values of 7 or less are stored unchanged. The same reduced value is
            // sent to the parent in showMode 3, so the stored byte and the broadcast value always
            // agree.
            int tmp = frequency_type.type > 7 ? frequency_type.type - 3 : frequency_type.type;
            saveSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) tmp);
            if (CommonInfo.showMode == 3) {
                Intent intent = new Intent();
                intent.putExtra("functionName", "TechnicalDiagram");
                intent.putExtra("action", "frequencySelect");
                intent.putExtra("data", tmp);
                getParentFragment().onActivityResult(110, 0, intent);
            }

            TextView btn_frequency = (TextView) frame_tech_diagram.findViewById(R.id.btn_frequency);
            btn_frequency.setText(frequency_type.name);
            dataCtrl.query();
        } else if (flag == 2) {//主圖技術指標
            doActionChartMain(mSetupInfo.chart_main = (byte) items[0], mSetupInfo.chart_main_point);
        } else if (flag == 3) {//主圖點選技術指標
            doActionChartMain(mSetupInfo.chart_main, mSetupInfo.chart_main_point = (byte) items[0]);
            refreshValueBar();
        } else if (flag == 4) {//第一個子圖技術指標
            doActionChartSub(0, mSetupInfo.chart_sub1 = (byte) items[0]);
            doDataInit();
        } else if (flag == 5) {//第二個子圖技術指標
            doActionChartSub(1, mSetupInfo.chart_sub2 = (byte) items[0]);
            doDataInit();
        } else if (flag == 9) {//第三個子圖技術指標
            doActionChartSub(2, mSetupInfo.chart_sub3 = (byte) items[0]);
            doDataInit();
        } else if (flag == 6) {
            // Parameters are loaded under a key made of frequency code and sid, so each frequency
            // keeps its own settings for the main point indicator.
            Param param = layerMainPoint.getParam();
            mSetupInfo.loadParam(param.getKEY(), "" + frequency_type.frequencyCode + "_" + sid, param);
            layerMainPoint.setParam(param);
            refreshValueBar();
        } else if (flag == 7) {
            // Flags 7, 8 and 10 target sub charts 0, 1 and 2, but each passes chart_sub1 as the
            // indicator.
            doResultChartSub(items[0], 0, mSetupInfo.chart_sub1);//重新整理子圖
        } else if (flag == 8) {
            doResultChartSub(items[0], 1, mSetupInfo.chart_sub1);//重新整理子圖
        } else if (flag == 10) {
            doResultChartSub(items[0], 2, mSetupInfo.chart_sub1);//重新整理子圖
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // The frequency is reloaded from the store on every resume, so a change saved while paused
        // is picked up here.
        byte frequencyPos = loadSQLliteValuesByte("TechParam_Frequency_" + sid, (byte) 5);//抓出上一次的按鍵位置
        frequency_type.setType(frequencyPos);
        AppInfo.info.putInt(AppInfoKey.TECHNIQUE_RANGE_INDEX, frequencyPos);

        if (CommonInfo.showMode == 3) {
            if (frame_tech_diagram.findViewById(R.id.frequencySelectStage3) != null) {
                // Frequency buttons are tagged with their position as an Integer, so the byte must
                // be cast to int for findViewWithTag to match; a missing tag leaves btn null.
                Button btn = (Button) frequencySelect.findViewWithTag((int) frequencyPos);
                btn.setSelected(true);
                String text = btn.getText().toString();
                setMainChartFrequencyText(text);
            }
        } else {
            if (frame_tech_diagram.findViewById(R.id.frequencySelect) != null) {
                Button btn = (Button) frequencySelect.findViewWithTag((int) frequencyPos);
                btn.setBackgroundResource(R.drawable.shape_gray);
                String text = btn.getText().toString();
                setMainChartFrequencyText(text);
            }
        }

        VideoUtility.getInstance().VideoOnResume(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Composite charts do not save the stock, since onCreate always reads it from the
        // composite data in that mode.
        if (!tdisComposite) {
            savedInstanceState.putParcelable("stkItem", mItemData);
        }
        savedInstanceState.putBoolean("Rotate", isRotate);
    }

    @Override
    protected void onStockChange(STKItem item) {
        super.onStockChange(item);
        // Loading for the old stock is stopped before the new item is set, so its results cannot
        // reach the new chart.
        dataCtrl.exit();
        setSTKItem(item, false);
        isJustChangeStock = true;
        loadStock();
        if (slidingView != null) {
            try {
                // For market types "11", "12" and "13" the title shows the code instead of the
                // name; if marketType is null, the catch falls back to the name.
                if (stkItemList.get(itemPosition).marketType.equals("11")
                        || stkItemList.get(itemPosition).marketType.equals("12")
                        || stkItemList.get(itemPosition).marketType.equals("13")) {
                    slidingView.setTextName(stkItemList.get(itemPosition).code);
                } else {
                    slidingView.setTextName(stkItemList.get(itemPosition).name);
                }
            } catch (Exception e) {
                slidingView.setTextName(stkItemList.get(itemPosition).name);
                e.printStackTrace();
            }
        }
        if (slidingViewBackup != null) {
            try {
                if (stkItemList.get(itemPosition).marketType.equals("11")
                        || stkItemList.get(itemPosition).marketType.equals("12")
                        || stkItemList.get(itemPosition).marketType.equals("13")) {
                    slidingViewBackup.setTextName(stkItemList.get(itemPosition).code);
                } else {
                    slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
                }
            } catch (Exception e) {
                slidingViewBackup.setTextName(stkItemList.get(itemPosition).name);
                e.printStackTrace();
            }
        }
    }
}
