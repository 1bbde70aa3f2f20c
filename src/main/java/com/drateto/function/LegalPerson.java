package com.drateto.function;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.function.object.IObserver;
import com.drateto.network.ICallback;
import com.drateto.variable.object.ADCorpObject;
import com.drateto.widget.AfterMarketLegalDiagram;
import com.drateto.widget.DratetoButton;

/**
 * Fragment for the legal-person screen, split into a left and a right side, each with an upper and
 * a lower list. It implements IObserver so it can be registered for notifications.
 */
public class LegalPerson extends BaseFragment implements IObserver {
	/**
	 * Side identifiers. The two values must stay distinct so the left and right sides can be told
	 * apart.
	 */
	public static final int LEFT = 0, RIGHT = 1;

	private ICallback queryTW;

	// layout 元件
	// top tab元件
	private DratetoButton left, right;

	private LinearLayout leftlayout, rightlayout;

	// 左右各分為上下兩個windows
	private ListView leftupListview, leftdownListview, rightupListview,
			rightdownListview;

	// 上面的banner，裡面有4個欄位的文字
	private LinearLayout lefttitle_layout, lefttitle_layout_data,
			LEFT_TAB_A, LEFT_TAB_B, LEFT_TAB_C, LEFT_TAB_D;
	private TextView leftaUp, leftbUp, leftcUp, leftdUp, leftaDown, leftbDown,
			leftcDown, leftdDown;

	// 中間分隔
	private RelativeLayout leftdiagramLayout, rightdiagramLayout;

	private LinearLayout righttitle_layout, righttitle_layout_data,
			RIGHT_TAB_A, RIGHT_TAB_B, RIGHT_TAB_C, RIGHT_TAB_D;
	private TextView rightaUp, rightbUp, rightcUp, rightdUp, rightaDown,
			rightbDown, rightcDown, rightdDown;

	// 矩陣圖
	private AfterMarketLegalDiagram leftdiagram,
			rightdiagram;

	// 下面的windows
	private LeftItemDownAdapter leftdownAdapter;
	private RightItemDownAdapter rightdownAdapter;
	private LeftItemUpAdapter leftupAdapter;

	// 四個tab相關
	private int tabIndex, lefttabIndex, righttabIndex;
	private View layout_2;
	private ImageView icon;

	/**
	 * These final fields have no initializer here, so Java requires every constructor to assign
	 * each of them exactly once.
	 */
	private final boolean DEBUG;
	private final String TAG;

	private boolean isStock, isFirst;

	private String idCode;

	// 四個欄位的文字
	private String[] titlteNames, titleCodes, lefttitlteNames,
			lefttitleCodes, righttitlteNames, righttitleCodes,
			leftperiodNames, rightperiodNames, leftbottomTitle,
			rightbottomTitle;

	// 左右 上下windows總共的高度
	private int itemHeight, itemLeftHeight, itemRightHeight,
			leftdownWindowHeight, rightdownWindowHeight, upWindowHeight;

	private int leftbottomTitleHeight;

	private int leftbottomTitleNum;
	
	private int rightbottomTitleHeight;

	private int rightbottomTitleNum;

	// 上面的banner的文字大小
	private int topTabTextSize, lefttopTabTextSize, righttopTabTextSize;

	// 全畫面相關
	private boolean isListIcon;

	private boolean isFullScreen;

	private int leftlastHeight, rightlastHeight, itemWidth,
			periodLeftTabLayoutHeight, periodRightTabLayoutHeight;

	private int mWindowState;

	private ADCorpObject mADCorpObject;

	// 手勢偵測
	private GestureDetector gestureDetector;

	/**
	 * Top tab and item sizes are final, so they cannot be changed after construction; later size
	 * changes go into the non-final height and text-size fields.
	 */
	private final int DEFAULT_TOP_TAB_HEIGHT;
	private final int DEFAULT_TOP_TAB_TEXT_SIZE;
	private final int DEFAULT_ITEM_TEXT_SIZE;
	private final int DEFAULT_ITEM_HEIGHT;

	private final int A;

	private final int B;

	private final int C;

	private final int D;

	// 左右兩邊的默認START
	private final int DEFAULT_LEFT_TOP_TAB_HEIGHT;
	private final int DEFAULT_LEFT_TOP_TAB_TEXT_SIZE;
	private final int DEFAULT_LEFT_ITEM_TEXT_SIZE;
	private final int DEFAULT_LEFT_ITEM_HEIGHT;
	/**
	 * The left side spells this DIVIDE and the right side spells it DEVIDE; both names are used as
	 * they stand.
	 */
	private final int DIVIDE_LEFT_LINE_COLOR;

	private final int DEFAULT_RIGHT_TOP_TAB_HEIGHT;
	private final int DEFAULT_RIGHT_TOP_TAB_TEXT_SIZE;
	private final int DEFAULT_RIGHT_ITEM_TEXT_SIZE;
	private final int DEFAULT_RIGHT_ITEM_HEIGHT;
	private final int DEVIDE_RIGHT_LINE_COLOR;
	// 左右兩邊的默認END

	private final int HANDLER_CHANGE_TAB;
	/**
	 * Message codes for the handler. Give each one a distinct value, or messages sharing a value
	 * cannot be told apart.
	 */
	private final int HANDLER_LAYOUT_CHANGE;

	private final int HANDLER_LEFT_CHANGE_TAB;

	private final int UPDATE_LEFT_DATA;

	private final int HANDLER_RIGHT_CHANGE_TAB;

	private final int UPDATE_RIGHT_DATA;

	private final int HANDLER_LEFT_RESET_LAYOUT;

	private final int HANDLER_RIGHT_RESET_LAYOUT;

	/**
	 * Not final, so it can be created after construction rather than in the constructor.
	 */
	private Handler handler;

}
