package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.sound.SoundPlayV3;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;

import java.util.ArrayList;

/**
 * Every field is only declared here, so the state starts at Java defaults until something assigns
 * it: references are null, ints are 0 and booleans are false.
 */
public class FinanceListManagerBigQuoteV3 extends BaseFragment {
	/**
	 * Final fields with no initializer must be assigned exactly once on every constructor path, or
	 * the class will not compile.
	 */
	private final String TAG;
	private final boolean DEBUG;
	private ArrayList<NCData> ncDatas;
	private NCData ncData;

	private DratetoButton rightDnBtn;
	private DratetoButton rightUpBtn;
	/**
	 * for自訂的標題用
	 */
	private LinearLayout scrollViewLinearlayout;
	private View layout_2;
	private TextView mTitleName;
	private LinearLayout header;
	/*
	 * for listview顯示用
	 */
	private AdapterTitle adapterTitle;
	private CustomAdapter dataAdapter;
	private FinanceListExpanableListView expandableListView;
	/** 列表資料群組 */
	private ArrayList<STKItem> mItemData;
	/** 暫存用的 */
	private ArrayList<STKItem> tempItemData;
	/** 初始資料 */
	private ArrayList<STKItem> originalItemData;
	private Bundle mPosition;
	private Bundle mPositionTW;
	private Bundle mCustomGroupName;// 台股個股的
	private Bundle mCustomItemData;// 自定群組基本資料
	private Bundle smallNC_stkitem;
	private ArrayList<STKItem> mSoundData;// 聲音用

	private int COLUMN_TITLE_TEXT_COLOR;
	/**
	 * This colour is final while COLUMN_TITLE_TEXT_COLOR is not, so only the selected colour is
	 * fixed once the object is built.
	 */
	private final int SELECTED_TITLE_COLOR;

	private String[] functionIDs;	// 新增時回來重新查詢
	private boolean isRefreshing;
	// //////////////////////////////////////////////////////
	// / handler
	// //////////////////////////////////////////////////////
	private final int HANDLER_UPDATE_DATA;
	private final int HANDLER_PROGRESS_OFF;
	private final int HANDLER_PROGRESS_ON;
	private final int HANDLER_UPDATE_SORT_DATA;
	private final int HANDLER_UPDATE_ALERT_DATA;
	private final int HANDLER_DELETE_ALERT_DATA;
	private final int HANDLER_LISTVIEW_RESET;
	private final int REFRESH;
	private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH;
	private final int SET_ADTAPTER;
	private final int HANDLER_QUERY_CUSTOM_STOCK_DELAY;
	private final int HANDLER_CLICK_ALERT_DATA;
	private final int RECOVERY_Y_POSITION;
	private final int HANDLER_DELETE_ITEM;
	private final int HANDLER_SHOW_DELAY_HINT;
	private final int HANDLER_TOP_RIGHT_ENABLE;
	private final int HANDLER_TOAST_MESSAGE;
	private final int HANDLER_NO_MATCH_DATA;

	/**
	 * This is final like the other codes and must be assigned in every constructor along with
	 * them.
	 */
	private final int HANDLER_CALL_BACK_TIMEOUT;

	private final int HANDLER_SCROLL_TITLE_TO_POSITION;
	private final int SCROLL_GROUP_TITLE_TEXT_SIZE;
	private final int FADE_OUT_MILLISECONDS;
	private final int UPDATE_SMALL_NC_TIME;// 更新小NC 時間
	private final int REFRESH_TIME;
	
	// 延遲查詢自訂group 查詢的時間，延遲這麼久，倒數閃螢幕狀態燈
	private final int QUERY_CUSTOM_STOCK_DELAY_TIME;
	private boolean enablePullDown;

	/**
	 * These two distances are not final, so they can be set after construction. Until then they
	 * stay 0.
	 */
	private int MAX_PULL_DOWN_DISTANCE;
	/**
	 * 用來判斷放開手是否要在黑色條狀欄出現“放開更新”
	 */
	private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;
	private int scrollYPos;
	private int scrollYTop;
	private boolean isScrollTo;
	private boolean isItemClicked;
	private int titleTapCount;
	private boolean isOrignal;

	// //////////////////////////////////////////////////

	private Handler handler;
	/**
	 * Until each handler is created, posting to it fails with a null reference, because handler
	 * fields default to null.
	 */
	private Handler handlerData;// 報價更新
	private Handler handlerSmallNcData;// 小NC更新用的
	private Handler handlerQueryData;
	private Handler callBackCustomListHandler;
	private  String[] eachGroupName;
	private String gid;
	private String[] mGidArray;// 用來存自訂group ID
	private int mColumnWidth;
	private SoundPlayV3 mSoundPlay;

	/** 盤中的 for PCS要傳功能單ID **/
	private String[] mPositionList;
	private String[] originalPositionList;
	private String[] mSmalNCList;
	private DratetoDialog alertDialog;
	private  String marketType;// 不動的市場別
	private int titleLenth;// 避免重複取太多次，提供取長度參數用
	private boolean isEditButtomCanClick;// 是否點到自選，為了解決如果是報價就重整導致之後一連串的事件
	private int total;
	private int count;
	private int totalPage;
	private int len;
	private int startIndex;// 依據手機解析度需要查詢的起始index，列表若是向下拉，且有標題，這邊就會變成1 ;無標題或向上拉這邊就是0
	private View title;
	/**
	 * This query string is public and static, so other classes can read it without an instance. It
	 * is also final, so its value cannot change at run time.
	 */
	public static final String QUERY_CHART = "012345abcdefghijklmnopqtyBCDEFGKLMWRSTUVN";
	public static final String QUERY_CHART_ONLY ="01234N";

	 private String showInternationalList;
	private boolean canUseTimer;
	private boolean isQuery;
	private boolean hasPush;// 用來判斷有沒指個股那些有

	private boolean isInBackground;
	private String orignalInternationalList; // 用來存國際
	private String[] mOriginalInternational;
	private String[] mShowInternational;
	private String[] menuNames;
	private boolean isGlobal;
	private boolean isUSQuote;
	private String registerMarket;
	private String[][] matketStocks;
	private ICallback queryTW;
	private ICallback queryTWV3;
	private String fullGstks;
	/**
	 * These item action codes are final per instance, in the same way as the handler codes.
	 */
	private final int ADD_THIS_ITEM;
	private final int DELETE_THIS_ITEM;
	private ExpandableListView listviewCustomGroup;
	private boolean mIsChangeStockDetail;

	private HorizontalScrollView scrollview;
	private IObserver callbackPush;
	private boolean onStockDescriptionTagSetting;
	private String tabID;
	private int tabIndex;
	/**
	 * These arrays have no access modifier, so any class in com.drateto.function can read or
	 * replace them.
	 */
	String[] hotNames;
	String[] hotCodes;
	private boolean flashingNameColumn;// 紀錄自選股有沒有被移除過，拿來區別有的時候是新增的移除，需要更新文字顏色
	private boolean hasChart;
	private int NCEXPackageNo;

	/**
	 * This array stays null until it is created. Code that reads a group count must wait until
	 * then.
	 */
	private TextView[] groupCountTV; // 用來記錄每個 group 的商品數量
	private boolean mFgroup;// 用來存現在的group是否為自選
	private int customIndex;

	private RelativeLayout relativeLayout2;	// 用來擋住滾動列表
	private boolean canUpdateNC;// 用來給上下滾動更新NC用的
	private boolean canPush;// 確定拿到gstk後才更新
	private boolean useCrossExchange;
	private boolean comeFromeInternational;

	private boolean isOverSea;

	private boolean isAmerica;

	private int totalScrollViewLength;

	private int scrollToPosition;

	 private String internationalGroupCode;

	private  ExpandableListView.OnGroupClickListener mGroupClickListener ;

	private  ExpandableListView.OnChildClickListener mCustomGroupChildListener;

	private  Handler timeHandler;

}
