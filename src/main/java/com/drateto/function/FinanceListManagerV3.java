package com.drateto.function;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ICloudGroupAssistant;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.MultipleOrientationSlidingDrawer;
import java.util.ArrayList;

// Fragment that manages the finance list screen: column titles, adapters, list and drawer views,
// handler message codes, timing constants, and sort, alert and update flags.
public class FinanceListManagerV3 extends BaseFragment implements ICloudGroupAssistant {

    /**
     * These final fields have no initializer, so Java requires every constructor to assign each of
     * them exactly once before it finishes.
     */
    private final String TAG;
    private final boolean DEBUG;

    private View title, layout_2;
    private LinearLayout header, scrollViewLinearlayout;
    private TextView titleName, titleDescription;
    private TextView mTitleName;
    private ImageView nameArrow, descriptionArrow;
    private FinanceDataLayout titleRight;
    private FinanceListExpanableListView expandableListView;
    /**
     * These list fields start as null until assigned, so code that reads them before setup must
     * expect null.
     */
    private ArrayList<STKItem> mItemData,tempItemData;
    private ArrayList<STKItem> mSortData,mSoundData;
    private ArrayList<STKItem> originalItemData;
    private String[] mShowInternational, mOriginalInternational;
    private String orignalInternationalList, showInternationalList;
    private String[] originalPositionList;

    private String[] menuNames;
    private String[] functionIDs;
    private String[] mGidArray;
    private String[] eachGroupName;

    private String titleTag;

    /**
     * Message codes for the handlers are final but uninitialized here, so a constructor fixes
     * them. They cannot change while the fragment lives.
     */
    private final int HANDLER_UPDATE_DATA;
    private final int HANDLER_PROGRESS_OFF;
    private final int HANDLER_PROGRESS_ON;
    private final int HANDLER_UPDATE_SORT_DATA;
    private final int HANDLER_UPDATE_ALERT_DATA;
    private final int HANDLER_DELETE_ALERT_DATA;
    private final int HANDLER_LISTVIEW_RESET;
    private final int REFRESH;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH;
    private final int SHOW_HIDE_ERROR_TEXT;
    private final int SET_ADTAPTER;
    private final int HANDLER_QUERY_CUSTOM_STOCK_DELAY;
    private final int HANDLER_ANIMATION;
    private final int HANDLER_CLICK_ALERT_DATA;
    private final int RECOVERY_Y_POSITION;
    private final int HANDLER_DELETE_ITEM;
    private final int HANDLER_SHOW_DELAY_HINT;
    private final int HANDLER_TOP_RIGHT_ENABLE;
    private final int HANDLER_TOAST_MESSAGE;
    private final int HANDLER_NO_MATCH_DATA;
    private final int HANDLER_CALL_BACK_TIMEOUT;
    private final int HANDLER_SCROLL_TITLE_TO_POSITION;

    /**
     * Timing and size values are also final and are assigned only at construction.
     */
    private final int SCROLL_GROUP_TITLE_TEXT_SIZE;
    private final int FADE_OUT_MILLISECONDS;
    private final int LEFT_MENU_SCROLL_TIME;
    private final int REFRESH_TIME;
    private final int QUERY_CUSTOM_STOCK_DELAY_TIME;
    private final int TOTAL_ANIMATION_TIME;
    /**
     * Unlike the final TOTAL_ANIMATION_TIME, this value is not final and may be reassigned at run
     * time.
     */
    private int animationTime;
    private final int ANIMATION_RANGE_TIME;
    private final int UPDATE_SMALL_NC_TIME;
    /**
     * Despite its constant-style name, this field is not final and can be reassigned after
     * construction.
     */
    private int COLUMN_TITLE_TEXT_COLOR;
    private final int ADD_THIS_ITEM;
    private final int DELETE_THIS_ITEM;

    private String[] mSmalNCList, mPositionList;
    private boolean isUpdatePushData, isTouchName;
    private boolean enablePullDown;
    /**
     * These distances are not final either, unlike the other upper-case fields. They can be set
     * after construction, for example once sizes are known.
     */
    private int MAX_PULL_DOWN_DISTANCE;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE;

    private int scrollerMaxColumn;
    private int mColumnWidth;
    private String gid;
    private int scrollYPos,scrollYTop, scrollXPos;
    private boolean isScrollTo;
    private String fullGstks;
    private boolean canClickTitle;
    private double limitUpdateRangeStart,limitUpdateRangeEnd;
    private boolean isItemClicked;
    private String[] mColumnName;
    private int titleTapCount ;
    private boolean isOrignal;
    private boolean isGlobal, isAmerica;
    private int titleLenth;
    private boolean isEditButtomCanClick;
    private int total, count, totalPage, len, startIndex;
    private boolean hasChart;
    private String registerMarket;
    private boolean isOverSea, isUSQuote, isCNQuote, isHKQuote;
    private DratetoButton rightUpBtn, rightDnBtn;

    private SoundPlayV3 mSoundPlay;
    private String[][] matketStocks;
    private boolean flashingNameColumn;

    private int totalScrollViewLength;
    private int scrollToPosition;
    private String internationalGroupCode;
    private int customIndex;
    private String tabID;

    private DratetoDialog alertDialog;

    private ScrollerCompat scrollerCompat;
    private ScrollerCompat scrollerCompatLeftMenu;
    private HorizontalScrollView scrollview;

    private Bundle mCustomItemData;
    private ExpandableListView listviewCustomGroup;

    private ICallback queryTW,queryTWV3;
    private IObserver callbackPush;
    private RelativeLayout relativeLayout2;

    private String marketType;

    private Bundle mPositionTW, mPosition, smallNC_stkitem;
    private Bundle mCustomGroupName;
    private boolean canPush;
    private boolean needDegegister;

    /**
     * These two arrays have package-private access, so other classes in com.drateto.function can
     * read and replace them directly.
     */
    String[] hotSubCodes;
    String[] hotSubNames;

    private boolean canUpdateNC;

    /**
     * This fragment holds several separate Handler fields. Each one keeps its own message queue.
     */
    private Handler handlerSmallNcData;

    private MultipleOrientationSlidingDrawer mCurrentDrawer;
    private boolean onStockDescriptionTagSetting;
    private boolean mFgroup;
    private boolean mFisShowDrawer;
    private int whichRowSelected;    
    private int whichDrawerSelected;

    private boolean useCrossExchange;

    private int titleArrowSize;

    private boolean comeFromeInternational;

    private int tabIndex;
    private CustomAdapter dataAdapter;
    private Handler handlerData, handlerQueryData;
    private boolean isRefreshing, isSliding, mIsChangeStockDetail;
    private boolean isPulling ;
    private AdapterTitle adapterTitle;

    private TextView[] groupCountTV;

    private ExpandableListView.OnGroupClickListener mGroupClickListener;

    private ExpandableListView.OnChildClickListener mCustomGroupChildListener;

    private Handler handler;
    private Handler callBackCustomListHandler;

    /**
     * This field keeps a reference to the layout listener, which lets the same instance be passed
     * to ViewTreeObserver when it is removed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}
