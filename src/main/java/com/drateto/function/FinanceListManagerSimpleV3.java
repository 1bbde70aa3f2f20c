package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.ScrollerCompat;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.MultipleOrientationSlidingDrawer;

import java.util.ArrayList;

/**
 * Every final field below has no initializer, so each constructor must assign all of them exactly
 * once or the class will not compile.
 */
public class FinanceListManagerSimpleV3 extends BaseFragment {
    private final String TAG;
    private final boolean DEBUG;
    /**
     * 背景瀏覽緒回來 handler更新資料
     */
    private final int HANDLER_UPDATE_DATA;

    /**dismiss "Progress..."**/
    private final int HANDLER_PROGRESS_OFF;

    /**背景觸發更新三角線資料**/
    private final int HANDLER_UPDATE_COLUMNTHREE;

    /**背景觸發更新Alert資料**/
    private final int HANDLER_UPDATE_ALERT_DATA;

    /**背景觸發刪除Alert的狀態**/
    private final int HANDLER_DELETE_ALERT_DATA;

    /**背景觸發列表回歸預設顯示第一筆的位置**/
    private final int HANDLER_LISTVIEW_RESET;

    /**下拉刷新**/
    private final int REFRESH;

    /**下拉不足刷新**/
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH;

    /**顯示或隱藏空資料**/
    private final int SHOW_HIDE_ERROR_TEXT;

    /**設定Adapter**/
    private final int SET_ADTAPTER;

    /**查詢自選股，delay式的查詢，避免連續動作query**/
    private final int HANDLER_QUERY_CUSTOM_STOCK_DELAY;

    /**execute animation.**/
    private final int HANDLER_ANIMATION;

    /**
     * Like the other HANDLER_ constants, this is a message code whose value must differ from every
     * other code handled by the same Handler, or one case would receive another's messages.
     */
    private final int HANDLER_CLICK_ALERT_DATA;

    /**恢復Y軸**/
    private final int RECOVERY_Y_POSITION;

    /**刪除item**/
    private final int HANDLER_DELETE_ITEM;

    /**show、hide delay menu**/
    private final int HANDLER_SHOW_DELAY_HINT;

    /**enable top right button**/
    private final int HANDLER_TOP_RIGHT_ENABLE;

    /**彈出toast**/
    private final int HANDLER_TOAST_MESSAGE;

    /**無比對内容handler**/
    private final int HANDLER_NO_MATCH_DATA;

    /**排序資料handler**/
    private final int HANDLER_UPDATE_SORT_DATA;

    /**上方標題列捲動至指定位置**/
    private final int HANDLER_SCROLL_TITLE_TO_POSITION;

    /**
     * This is final and assigned in the constructor, unlike the other text and size settings
     * below, which stay mutable.
     */
    private final int SCROLL_GROUP_TITLE_TEXT_SIZE;

    /**fade out animation milliseconds.**/
    private final int FADE_OUT_MILLISECONDS;

    /**left menu scroll time.**/
    private final int LEFT_MENU_SCROLL_TIME;

    /**刷新時間**/
    private final int REFRESH_TIME;

    /**query delay time.**/
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME;

    /**
     * This is paired with TOTAL_ANIMATION_TIME and the mutable animationTime, and all three are
     * measured in the same time unit.
     */
    private final int ANIMATION_RANGE_TIME;

    /**總動畫時間**/
    private final int TOTAL_ANIMATION_TIME;

    /**
     * 是否有查詢過資料
     */
    private boolean isQuery;

    /**
     * 是否註冊過Push
     */
    private boolean hasPush;

    private int animationTime;

    private boolean isUpdatePushData;


    private String fullGstks;




    // -------------------------left menu control-------------------------
    /**
     * 整頁的橫向捲軸
     */
    private HorizontalScrollView scrollview;
    /** 貼在左方的menu layout */
    private RelativeLayout mainBody;
    /**
     * 捲軸內的linearlayout
     */
    private LinearLayout scrollViewLinearlayout;

    /**
     * Every character here also appears in QUERY_CHART, so this requests a subset of that field
     * set.
     */
    public static final String QUERY_CHART_ONLY = "01234N";
    /**國際股群組代碼**/
    private String internationalGroupCode;
    /**
     * 捲軸可捲的長度
     */
    private int total;
    /**
     * 可捲軸的總長度
     */
    private int totalScrollViewLength;
    /**
     * 需捲軸的位置
     */
    private int scrollToPosition;
    private int scrollerMaxColumn;
    /**
     * 用來捲軸捲動的tool
     */
    private ScrollerCompat scrollerCompatLeftMenu;
    //------------------------------------------------------------------

    /** 需捲軸的Y位置 */
    private int scrollYPos;
    private int scrollYTop;
    /** 需捲軸的X位置 */
    private int scrollXPos;

    /** 自選股群組們. */
    Bundle mCustomGroupName;
    /**
     * Both bounds default to 0.0 until assigned, so a range check made before assignment covers
     * only zero.
     */
    private double limitUpdateRangeStart, limitUpdateRangeEnd;
    /**
     * This is package-private, so other classes in com.drateto.function can read or replace the
     * array directly.
     */
    STKItemArray stkItemArray;

    private boolean isItemClicked;

    /**國際股列表群組名稱**/
    String gid;

    /**
     * the drawer of the drateto button "editor" and the drateto button "up and bottom" .
     */
    private MultipleOrientationSlidingDrawer mCurrentDrawer;

    /**排序項目介面的旗標**/
    private Boolean isColumnSortEdit;

    private int mColumnThreeIndex;

    /**股票資料**/
    private ArrayList<STKItem> mItemData;

    /**是否點擊標題欄位等待回應中**/
    private boolean canClickTitle;

    private IObserver callbackPush;

    /**是否為國際股**/
    private boolean isOverSea;

    private boolean isUSQuote;

    private Handler timeHandler;

    /**Query自選股的handler**/
    private Handler callBackCustomListHandler;

    /**股票清單的title.**/
    private View title;
    /** title 的name. */
    private TextView titleName;
    /** title 的side. */
    private FinanceDataLayout titleRight;


    /**
     * This is kept apart from mCustomItemData, although both are Bundles.
     */
    private Bundle smallNC_stkitem;
    String[] mGidArray;

    private Bundle mCustomItemData;

    /** 排序後的自選股. */
    private ArrayList<STKItem> mSortData;

    private ArrayList<STKItem> mSoundData;

    /** 儲存原始資料 */
    private ArrayList<STKItem> originalItemData;
    /**
     * This is kept alongside originalItemData, so restoring the original order should restore both
     * together.
     */
    private String[] originalPositionList;

    private ArrayList<STKItem> tempItemData;

    /** 鈴鐺聲. */
    private SoundPlayV3 mSoundPlay;

    private DratetoButton rightDnBtn;

    /**
     * The column name.
     */
    private String[] mColumnName;
    /**
     * This is paired with mColumnName and with the Bundles mPosition and mPositionTW.
     */
    private String[] mPositionList;
    private Bundle mPosition;
    private Bundle mPositionTW;
    /**
     *Two arrays for judging the index of column's name;
     *the second is for international stocks.
     */
    private String[] mShowInternational, mOriginalInternational;

    private String orignalInternationalList, showInternationalList;

    /** 下拉刷新. */
    private boolean isPulling;
    private boolean isRefreshing;
    /**
     * Despite the constant-style names, this field and the next are mutable and not final, so they
     * can be set at runtime.
     */
    private int MAX_PULL_DOWN_DISTANCE;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;


    /**更新small NC**/
    private final int UPDATE_SMALL_NC_TIME;
    private int titleArrowSize;
    private int mColumnWidth;
    private String[] mSmalNCList;
    private boolean isOrignal;
    private boolean isTouchName;

    private Handler handlerQueryData;
    private NCData ncData;
    private ArrayList<NCData> ncDatas;
    private int mIColumnNum;

    /** QUERY_CHART主要是畫圖用的 */
    public static final String QUERY_CHART = "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN";

    String[][] matketStocks;

    private boolean isScrollTo;
    private DratetoButton rightUpBtn;


    private boolean isGlobal;

    /**select which row**/
    private int whichRowSelected;
    private int whichDrawerSelected;

    private boolean isAmerica;
    private int NCEXPackageNo;


    /*************表頭內容 start********************/
    private TextView titleDescription;
    private ImageView descriptionArrow;
    /** 上方的group name. */
    private TextView mTitleName;
    private ImageView nameArrow;

    /**顯示的col長度**/
    private int titleLenth;

    private CustomAdapter dataAdapter;
    private AdapterTitle adapterTitle;

    /** 股票清單. */
    private FinanceListExpanableListView expandableListView;
    /** 自選股群組. */
    private ExpandableListView listviewCustomGroup;
    /**群組的編碼**/
    private String tabID;
    private int tabIndex;
    private boolean isEditButtomCanClick;
    private String[] eachGroupName;

    private int count;
    private String titleTag;
    private int totalPage, len;
    private int startIndex;
    private DratetoDialog alertDialog;

    private boolean isSliding;


    private boolean comeFromeInternational;

    private String registerMarket;
    private String marketType;
    /** 判斷是否跨市場的變數. */
    private boolean useCrossExchange;

    /** 判斷status是不是Pause. */
    private boolean isInBackground;


    private LinearLayout header;


    private boolean hasChart;
    private boolean mFisShowDrawer;

    /**
     * These arrays are read together, so index i of hotSubCodes is expected to match index i of
     * hotSubNames.
     */
    String[] hotSubCodes, hotSubNames;


    private boolean canUseTimer;

    /**可否下拉**/
    private boolean enablePullDown;

    View layout_2;

    /**
     * menuCodes and menuNames are likewise parallel arrays of the same length.
     */
    private String[] menuCodes, menuNames;

    private ICallback queryTW;

    private ICallback queryTWV3;

    private boolean canUpdateNC;
    /**可否透過push獲得報價**/
    private boolean canPush;
    private boolean mFgroup;
    private String[] functionIDs;

    private boolean flashingNameColumn;

    private boolean mIsStockDetailclick;

    private boolean mIsChangeStockDetail;

    private boolean onStockDescriptionTagSetting;

    /**
     * This is upper-case but not final, so unlike the final constants it may be reassigned.
     */
    private int COLUMN_TITLE_TEXT_COLOR;



    /**
     * This final pair, with DELETE_THIS_ITEM, must hold different values to tell the two actions
     * apart.
     */
    private final int ADD_THIS_ITEM;
    private final int DELETE_THIS_ITEM;

    private int titleTapCount; //记录次数

    TextView[] groupCountTV;

    int customIndex;

    private ExpandableListView.OnGroupClickListener mGroupClickListener;

    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;


    /**
     * This is package-private, unlike the other Handlers, which are private.
     */
    Handler handler;

    private Handler handlerData;

    private Handler handlerSmallNcData;
}
