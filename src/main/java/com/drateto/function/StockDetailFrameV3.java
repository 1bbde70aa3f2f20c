/*
 * Shows a detail screen for one stock item at a time out of a list, with a quote header fragment,
 * four tabbed function areas in a scroll view, a medium content container, a full-screen container
 * and a right slide menu. onCreateView reads the items, current index and code-to-index table from
 * shared composite data, builds the views and queries. The query callback merges the reply into
 * the stored items, rebuilds the area fragments and refreshes the container on top. Pushes are
 * merged by the observer and sent through the handler to visible fragments. Child fragments report
 * back through onActivityResult request codes.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.function.object.AlertInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.DratetoPopwindow;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.function.view.BaseCommonSearchView;
import com.drateto.network.ICallback;
import com.drateto.network.IObserver;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.CommonSearchInterface;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SpPdasn2sid2Detail;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoViewPager;
import com.drateto.widget.ObservableHScrollView;
import com.drateto.widget.ObservableScrollView;
import com.drateto.widget.SimpleSideDrawer;
import com.drateto.widget.SlidingTabLayout;
import com.drateto.widget.StockCardView;
import com.drateto.widget.object.ScrollViewListener;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * One instance serves the whole item list; currentItemIndex picks the item, and every refresh path
 * reads stkItems.get(currentItemIndex) at the time it runs rather than caching an item.
 */
public class StockDetailFrameV3 extends BaseFragment {
	private static final boolean DEBUG = false;
	private static final String TAG = "StockDetailFrameV3";

	/**
	 * Request codes that child fragments send back through this fragment's onActivityResult; each
	 * value has its own branch there, and a code without a branch is ignored.
	 */
	public final static int REQUEST_OPEN_FUNCTION = 100;
	public final static int REQUEST_CLOSE_FUNCTION = 101;
	public final static int REQUEST_VIEW_PAGER_SCROLL_STATUS = 102;
	public final static int REQUEST_FULL_OPEN_FUNCTION = 103;
	public final static int REQUEST_FULL_CLOSE_FUNCTION = 104;
	public final static int REQUEST_NEXT_ITEM = 105;
	public final static int REQUEST_PREVIOUS_ITEM = 106;
	public final static int REQUEST_SELECT_ITEM = 107;
	public final static int REQUEST_OPEN_MENU = 108;
	public final static int REQUEST_VIEWPAGER_SCROLL = 109;
	public static final int REQUEST_BROADCAST_SEND = 110;
	public static final int REQUEST_REFRESH_AREA_CURRENT = 111;
	public static final int REQUEST_HIDE_HORIZONTAL_SCROLLVIEW = 112;
	public static final int REQUEST_SHOW_HORIZONTAL_SCROLLVIEW = 113;

	/**
	 * Request code used when this fragment passes a REQUEST_BROADCAST_SEND on to the area
	 * fragments and the content fragment, so those fragments see a different code from the one the
	 * sender used.
	 */
	public static final int REQUEST_BROADCAST_RECEIVER = 11;

	/**
	 * KEY_AREA and KEY_VIEWPAGER_POSITION are both read from the intent in the
	 * REQUEST_VIEWPAGER_SCROLL branch and written into the bundle by changeFunction;
	 * KEY_FUNCTION_CODE matches the "FunctionCode" literal that getFragment puts into each area
	 * fragment's arguments.
	 */
	public static final String KEY_FUNCTION_CODE = "FunctionCode";
	public static final String KEY_AREA = "Area";
	public static final String KEY_VIEWPAGER_POSITION = "ViewPagerPosition";
	public static final String KEY_SCROLL_STATUS = "ScrollStatus";
	public static final String KEY_FUNCTION_ARRAY = "FunctionArray";
	public static final String KEY_ITEM_POSITION = "ItemPosition";

	/**
	 * KEY_FULL marks a fragment opened in the full-screen container and KEY_MEDIUM one opened in
	 * the content container by changeFunction; KEY_SIMPLE has the same value as the "Simple" flag
	 * getFragment sets on area pages.
	 */
	public static final String KEY_FULL = "Full";
	public static final String KEY_MEDIUM = "Medium";
	public static final String KEY_SIMPLE = "Simple";

	/**
	 * Message codes for handler; each must stay distinct because handleMessage dispatches on what
	 * alone and returns false for any other value.
	 */
	private final int HANDLER_DIALOG = 4;
	private final int HANDLER_PUSH_DATA = 5;
	private final int HANDLER_RIGHT_MENU = 6;
	private final int HANDLER_SET_RIGHT_MENU_ADAPERTER = 7;
	private final int HANDLER_JUMP_TO_TECHDIAGRAM = 8;

	/**
	 * Per-area function codes, rebuilt by resetFunctionCode for the current item; entry i is the
	 * code of page i in the matching pager, the matching area list and its adapter, so the three
	 * must stay the same length and order.
	 */
	private String[] functionCode1, functionCode2, functionCode3, functionCode4;
	/**
	 * Code highlighted in the right menu; it is set when an area page is opened in the content
	 * container and cleared to null whenever the screen returns to the scroll view of areas.
	 */
	private String currentRightCode;
	/**
	 * True while the item list under the title is expanded; saved in onSaveInstanceState and used
	 * in onCreateView to reopen the list after recreation.
	 */
	private boolean isClickName;
	/**
	 * isMenuOpen hides the bottom bar and switches the host's bottom layout; isCMENU1 comes from
	 * the arguments and makes the next query ask for every item's code, after which it is cleared.
	 */
	private boolean isMenuOpen, isCMENU1;
	private int tickPackageNo;
	private int bodyHeight;

	private Button buttonBack, buttonRight, buttonMenu, buttonShare, buttonAdd, buttonPin;
	private View layout_2, actionBar;
	private ObservableScrollView scrollView;
	private HorizontalScrollView horizontalScrollView;

	private ListView listViewRight;
	private View fullContent, content;

	private StockCardView stockCardView;
	private Drawable drawableUp, drawableUpPress, drawableDown;
	private TextView title, textMore;

	private PopupWindow commonSearchPopwindow;
	private ListView listViewPopup;
	private PopupWindow popupWindow;

	private PopupAdapter adapterPopup;
	private AdapterRightMenu adapterRightMenu;
	private ListPagerAdapter adapterList;

	/**
	 * Quote header child fragment in layout_top, tagged with its class name so onActivityCreated
	 * can find and reuse it after the fragment is recreated.
	 */
	private BaseFragment mQuotePrice;

	/**
	 * Current page of each area pager, copied in onStop and put back in onResume and
	 * onActivityCreated.
	 */
	private int pagePosition1, pagePosition2, pagePosition3, pagePosition4;

	private ViewPager.OnPageChangeListener pageChangeListener1, pageChangeListener2, pageChangeListener3,
			pageChangeListener4;
	private ViewPager.OnPageChangeListener pageChangeListenerList;
	private DratetoViewPager viewPager1, viewPager2, viewPager3, viewPager4, viewPagerList;
	private SlidingTabLayout tabStripList, tabStrip1, tabStrip2, tabStrip3, tabStrip4;
	private CustomFragmentAdapter adapter1, adapter2, adapter3, adapter4;

	/**
	 * Built lazily by setTitleText from a comma-separated config value; it holds the market types
	 * whose titles show the code after the name.
	 */
	private HashSet<String> showCode;

	/**
	 * The newest query callback; replies are matched against it by identity.
	 */
	private ICallback query;

	private FragmentManager.OnBackStackChangedListener backStackChangedListener;

	/**
	 * Maps an item code to its index in stkItems; lookups use Bundle.getInt, which returns 0 for a
	 * missing code, so an unknown code resolves to the first item.
	 */
	protected Bundle itemIndexTable;
	protected int currentItemIndex; // stkItems的選取item index
	protected ArrayList<STKItem> stkItems; // stock detail frame v3 要顯示的stk item

	private boolean isLongClickTechDiagram;
	/**
	 * Wrappers of the fragments shown as pages in each area; area1 through area4 are cleared and
	 * refilled by resetFunctionCode and handed to the adapters by setFragments in the query
	 * callback.
	 */
	private ArrayList<IFragmentEvent> area1 = new ArrayList<IFragmentEvent>();
	private ArrayList<IFragmentEvent> area2 = new ArrayList<IFragmentEvent>();
	private ArrayList<IFragmentEvent> area3 = new ArrayList<IFragmentEvent>();
	private ArrayList<IFragmentEvent> area4 = new ArrayList<IFragmentEvent>();
	/**
	 * Reset to four null entries in onCreateView.
	 */
	private ArrayList<ViewGroup> areaList = new ArrayList<ViewGroup>();

	private HashSet<String> functionSet;

	private TextView[] groupCountTV = new TextView[5];

	/**
	 * Receives push packets; only the first parsed item is used, and it is acted on only when its
	 * code equals the current item's code.
	 */
	private IObserver push = new IObserver() {
		@Override
		public void pushAlarm(String serverName, final String message, final byte[] stockPush) {
			STKItem vo = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, stockPush).list.get(0);
			// Example: items [A, B] with B current; a push for B looks up B's index (1) in
			// itemIndexTable, merges the push fields into the stored B, and since 1 equals
			// currentItemIndex the raw push item is posted to the handler so the UI work runs on
			// the handler's thread.
			if (stkItems != null && stkItems.get(currentItemIndex).code.equals(vo.code)) {
				STKItem currentVO = stkItems.get(itemIndexTable.getInt(vo.code));
				STKItemUtility.updateItem(currentVO, vo);

				stkItems.set(itemIndexTable.getInt(vo.code), currentVO);

				if (itemIndexTable.getInt(vo.code, -1) == currentItemIndex) {
					Message m = new Message();
					m.what = HANDLER_PUSH_DATA;
					m.obj = vo;
					handler.sendMessage(m);
				}
			}
		}

		@Override
		public void pushMessage(String name, String msg) {

		}
	};

	/**
	 * Created with Handler(Callback), so it runs on the looper of the thread that constructs the
	 * fragment; the push observer and query callback post here instead of touching views
	 * themselves.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			BaseFragment baseFragment;
			switch (message.what) {
			// The quote header always receives the push. If no fragment sits in layout_content,
			// only the page currently showing in each non-empty area receives it; otherwise only
			// the content fragment does.
			case HANDLER_PUSH_DATA:
				baseFragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.layout_content);
				STKItem item = stkItems.get(currentItemIndex);
				// quote price
				mQuotePrice.pushStock(item, (STKItem) message.obj);

				if (baseFragment == null) {
					if (!area1.isEmpty()) {
						(area1.get(viewPager1.getCurrentItem()))
								.pushStock(item, (STKItem) message.obj);
					}

					if (!area2.isEmpty()) {
						(area2.get(viewPager2.getCurrentItem()))
								.pushStock(item, (STKItem) message.obj);
					}

					if (!area3.isEmpty()) {
						(area3.get(viewPager3.getCurrentItem()))
								.pushStock(item, (STKItem) message.obj);
					}

					if (!area4.isEmpty()) {
						(area4.get(viewPager4.getCurrentItem()))
								.pushStock(item, (STKItem) message.obj);
					}
				} else
					baseFragment.pushStock(item, (STKItem) message.obj);
				break;

			case HANDLER_RIGHT_MENU:
				adapterRightMenu.notifyDataSetChanged();
				break;
			// Posted from setRightSlidingMenuView, so the menu codes for the current item are set
			// and the adapter attached on a later pass of the message queue.
			case HANDLER_SET_RIGHT_MENU_ADAPERTER:
				adapterRightMenu.setCode(
						Utility.getRightMenuCodeV3(activity, stkItems.get(currentItemIndex)));
				listViewRight.setAdapter(adapterRightMenu);
				break;
			case HANDLER_DIALOG:
				DialogUtility.showSimpleAlertDialog(activity, (String) message.obj).show();
				break;
			case HANDLER_JUMP_TO_TECHDIAGRAM:
				// Only when the screen was opened with isLongClickTechDiagram: finds the
				// "TechniqueDiagram" row in the right menu and clicks it; the click listener then
				// clears the flag, so the jump happens once even though every query reply posts
				// this message.
				if (isLongClickTechDiagram) {
					String[] codes = ((AdapterRightMenu) listViewRight.getAdapter()).getCode();
					int index = -1;
					for (int i = 0; i < codes.length; i++) {
						if (codes[i].equals("TechniqueDiagram")) {
							index = i;
							break;
						}
					}
					if (index > -1) {
						listViewRight.performItemClick(listViewRight.getChildAt(index), index,
								listViewRight.getAdapter().getItemId(index));
					}
				}
				break;
			default:
				return false;
			}
			return true;
		}
	});

	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * Selecting a row of the popup item list switches items only when the row differs from the
	 * current one; the popup is then dismissed, which resets the title through its dismiss
	 * listener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (currentItemIndex != position) {
				currentItemIndex = position;
				resetItem();
				popupWindow.dismiss();
			}
		}

	};
	/**
	 * Closes any full-screen fragment first, then opens the chosen function. A long-click jump
	 * consumes its flag instead of closing the drawer, since the drawer was not opened by the
	 * user.
	 */
	private AdapterView.OnItemClickListener rightMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (getChildFragmentManager().findFragmentById(R.id.layout_full_content) != null) {
				fullContent.setVisibility(View.INVISIBLE);

				getChildFragmentManager().popBackStack();
			}

			if (isLongClickTechDiagram)
				isLongClickTechDiagram = false;
			else
				((SimpleSideDrawer) host.getSimpleSideDrawer()).closeRightSide();

			String code = adapterRightMenu.getCode()[position];
			// FullOpen codes go to the full-screen container and never become currentRightCode.
			if (code.startsWith("FullOpen")) {
				changeFunction(code, 0, 0, R.id.layout_full_content);
				return;
			}

			// Searches areas 1 to 4 in order and stops at the first match. Example: "RTDiagram"
			// found at functionCode2[1] gives area 2, position 1, so viewPager2 moves to page 1
			// and the medium container opens that area at that page. A code in no area still
			// becomes the highlighted code but opens nothing.
			int position2 = 0, area = 0;
			currentRightCode = code;
			adapterRightMenu.notifyDataSetChanged();
			for (int i = 0; i < functionCode1.length; i++) {
				if (functionCode1[i].equals(currentRightCode)) {
					position2 = i;
					area = 1;
					break;
				}
			}
			if (area == 0) {
				for (int i = 0; i < functionCode2.length; i++) {
					if (functionCode2[i].equals(currentRightCode)) {
						position2 = i;
						area = 2;
						break;
					}
				}
			}

			if (area == 0) {
				for (int i = 0; i < functionCode3.length; i++) {
					if (functionCode3[i].equals(currentRightCode)) {
						position2 = i;
						area = 3;
						break;
					}
				}
			}

			if (area == 0) {
				for (int i = 0; i < functionCode4.length; i++) {
					if (functionCode4[i].equals(currentRightCode)) {
						position2 = i;
						area = 4;
						break;
					}
				}
			}

			if (area != 0) {
				if (area == 1) {
					viewPager1.setCurrentItem(position2);
				} else if (area == 2) {
					viewPager2.setCurrentItem(position2);
				} else if (area == 3) {
					viewPager3.setCurrentItem(position2);
				} else if (area == 4) {
					viewPager4.setCurrentItem(position2);
				}

				changeFunction("ViewPage", area, position2);
			}
		}
	};
	private ScrollViewListener scrollViewListener = new ScrollViewListener() {

		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
			// the bottom bar shows only at the top or the very end of the scroll range
			if (y == 0) {
				// Example: a child 2000 pixels tall in a 800-pixel scroll view shows the bar at y
				// 0 and y 1200 and hides it for every value in between.
				if (layout_2.findViewById(R.id.layout_bottom).getVisibility() != View.VISIBLE)
					layout_2.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
			} else if (y == scrollView.getChildAt(0).getHeight() - scrollView.getHeight()) {
				if (layout_2.findViewById(R.id.layout_bottom).getVisibility() != View.VISIBLE)
					layout_2.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
			} else {
				if (layout_2.findViewById(R.id.layout_bottom).getVisibility() != View.GONE)
					layout_2.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
			}
		}

		@Override
		public void onScrollChanged(ObservableHScrollView scrollView, int x, int y, int odlx, int oldy) {

		}

	};
	/**
	 * Search result handler: pops this screen from the parent back stack and opens a new stock
	 * detail event whose item set holds just the chosen item at position 0, then closes the search
	 * popup and drawer.
	 */
	private CommonSearchInterface listener = new CommonSearchInterface() {
		@Override
		public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int type) {
			return false;
		}

		@Override
		public void onStkItem(STKItem stkItem, int type) {
			getFragmentManager().popBackStack();
			Bundle event = new Bundle();
			event.putString("FunctionType", "EventManager");
			event.putString("FunctionEvent", "StockDetail");
			Bundle data = new Bundle();
			ArrayList<STKItem> set = new ArrayList<STKItem>();

			set.add(stkItem);
			data.putParcelableArrayList("ItemSet", set);
			data.putInt("ItemPosition", 0);
			event.putBundle("Config", data);
			host.doFunctionEvent(event);
			commonSearchPopwindow.dismiss();
			((SimpleSideDrawer) host.getSimpleSideDrawer()).closeRightSide();

		}
	};

	/**
	 * Opens the function in the medium content container.
	 */
	private void changeFunction(String code, int area, int position) {
		changeFunction(code, area, position, R.id.layout_content);
	}

	/**
	 * Maps a function code to an event type and opens it in containerId; a code with no mapping
	 * leaves eventType null and the method does nothing.
	 */
	private void changeFunction(String code, int area, int position, int containerId) {
		Bundle bundle = new Bundle();
		EnumSet.EventType eventType = null;

		// Only the F10 suffix of a FullOpen code is handled. Its display names come from
		// messageProperties keys "StockNewsList_" plus each F10 code; when the item has no F10
		// codes no event type is set and nothing opens.
		if (code.startsWith("FullOpen")) {
			if (code.split("_")[1].equals("F10")) {
				String[] f10Code = Utility.getF10Code(activity, stkItems.get(currentItemIndex));
				if (f10Code != null && f10Code.length > 0) {
					eventType = EnumSet.EventType.F10;
					String[] f10Name = new String[f10Code.length];
					for (int i = 0; i < f10Code.length; i++) {
						f10Name[i] = messageProperties.getProperty("StockNewsList_" + f10Code[i]);
					}
					bundle.putStringArray("F10_Code", f10Code);
					bundle.putStringArray("F10_Name", f10Name);
				}
			}
		} else if (code.equals("DetailQuoteFrame")) {
			eventType = EnumSet.EventType.DETAIL_QUOTE_FRAME;
		} else if (code.equals("RTDiagram")) {
			eventType = EnumSet.EventType.RT_DIAGRAM;
		} else if (code.equals("TechniqueDiagram")) {
			eventType = EnumSet.EventType.TECHNIQUE_DIAGRAM;
		} else if (code.equals("AlertNotification")) {
			eventType = EnumSet.EventType.ALERT_NOTIFICATION;
		} else if (code.equals("TransactionDetail")) {
			eventType = EnumSet.EventType.TRANSACTIONDETAIL;
		} else if (code.equals("DealVolFrame")) {
			eventType = EnumSet.EventType.MINUTE_PRICE;
		} else if (code.equals("BestFiveFrame")) {
			eventType = EnumSet.EventType.BEST_FIVE_FRAME;
		} else if (code.equals("NewsList")) {
			eventType = EnumSet.EventType.STOCK_NEWS_LIST;
		} else if (code.equals("TrendAnalysis")) {
			eventType = EnumSet.EventType.TREND_ANALYSIS;
		} else if (code.equals("FinanceAnalysis")) {
			eventType = EnumSet.EventType.FINANCE_ANALYSIS;
		} else if (code.equals("NoteBook")) {
			eventType = EnumSet.EventType.STOCK_NOTE;
		} else if (code.equals("ViewPage")) {
			eventType = EnumSet.EventType.STOCK_DETAIL_V3_PAGE;
		}

		// The full container covers both the content container and the scroll view; the medium
		// container only hides the scroll view.
		if (eventType != null) {
			bundle.putBoolean("Composite", true);
			if (containerId == R.id.layout_full_content) {
				fullContent.setVisibility(View.VISIBLE);
				content.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
				bundle.putBoolean(KEY_FULL, true);
			} else {
				content.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
				// For ViewPage the target fragment gets the whole code array of the area and the
				// page to start on, so it can show the same tabs as the area.
				if (code.equals("ViewPage")) {
					if (area == 1) {
						bundle.putStringArray(KEY_FUNCTION_ARRAY, functionCode1);
					} else if (area == 2) {
						bundle.putStringArray(KEY_FUNCTION_ARRAY, functionCode2);
					} else if (area == 3) {
						bundle.putStringArray(KEY_FUNCTION_ARRAY, functionCode3);
					} else if (area == 4) {
						bundle.putStringArray(KEY_FUNCTION_ARRAY, functionCode4);
					}
					bundle.putInt(KEY_VIEWPAGER_POSITION, position);
					bundle.putInt(KEY_AREA, area);
					bundle.putBoolean(KEY_MEDIUM, true);
				}
			}

			// The bundle tells EventCenter whether the container is empty ("AddFragment") or
			// already holds a fragment ("Back" false).
			if ((BaseFragment) getChildFragmentManager().findFragmentById(containerId) == null) {
				bundle.putBoolean("AddFragment", true);
			} else {
				bundle.putBoolean("Back", false);
			}
			Fragment fragment = EventCenter.getFragment(activity, eventType);
			// 換上的頁拿到目前顯示的商品，如返回堆疊的 listener 所給 (replace 不會觸發它)
			if (code.equals("ViewPage")) ((BaseFragment) fragment).setSTKItem(stkItems.get(currentItemIndex));
			EventCenter.changeFragment(activity, getChildFragmentManager(), eventType, fragment, bundle, null, 0, containerId);
		}
	}

	/**
	 * Creates a fresh fragment for one function code. Every page gets Composite, Simple, Area and
	 * FunctionCode arguments; an unknown code gets a plain BaseFragment so the page count still
	 * matches the code array.
	 */
	private BaseFragment getFragment(String code, int area) {
		BaseFragment frag = null;
		Bundle args = new Bundle();

		// A code "StockNewsList_X" passes "X" as SubClass; the text after the first underscore is
		// used and anything after a second underscore is dropped.
		if (code.startsWith("StockNewsList")) {
			String[] codearr = code.split("_");
			String SubClass = codearr[1];
			frag = new StockNewsList();
			args.putString("SubClass", SubClass);
		} else if (code.equals("DetailQuoteFrame")) {
			frag = new DetailQuote();
		} else if (code.equals(("AlertNotification"))) {
			frag = new AlertNotificationV3();
		} else if (code.equals("TransactionDetail")) {
			frag = new TransactionDetail();
		} else if (code.equals("DealVolFrame")) {
			// DealVolFrame picks its fragment class from the global show mode at creation time; a
			// later change of mode affects only pages built afterwards.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				frag = new MinutePriceStage3();
			} else {
				frag = new MinutePrice();
			}
		} else if (code.equals("BestFiveFrame")) {
			frag = new BestFive();
		} else if (code.equals("NewsList")) {
			frag = new StockNewsList();
		} else if (code.equals("TrendAnalysis")) {
			frag = new TrendAnalysisV2();
		} else if (code.equals("FinanceAnalysis")) {
			frag = new FinanceAnalysisV2();
		} else if (code.equals("Fund")) {
			frag = new Fund();
		} else if (code.equals("SecuritiesStock")) {
			frag = new SecuritiesStock();
		} else if (code.equals("SecuritiesIndex")) {
			frag = new SecuritiesIndex();
		} else if (code.equals("LegalPerson")) {
			frag = new LegalPerson();
		} else if (code.equals("BuySellAbility")) {
			frag = new BuySellAbility();
		} else if (code.equals("TechniqueDiagram")) {
			frag = new TechniqueDiagram();
		} else if (code.equals("RTDiagram")) {
			frag = new RTDiagram();
		} else if (code.equals("NoteBook")) {
			frag = new StockNote();
		} else if (code.equals("PiecemealDeal")) {
			frag = new PiecemealDeal();
		} else if (code.equals("UpDownRank")) {
			frag = new RankingFrame();
			args.putString("RankTabCode", code);
		} else if (code.equals("UpDownFiveMinute")) {
			frag = new RankingFrame();
			args.putString("RankTabCode", code);
		} else {
			frag = new BaseFragment();
		}
		args.putBoolean("Composite", true);
		args.putBoolean("Simple", true);
		args.putInt("Area", area);
		args.putString("FunctionCode", code);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The floating button sends the current item's code when clicked, so it follows item switches,
	 * and is placed at the top right with a vertical offset of 960.
	 */
	@Override
	protected void setupTendyButton() {
		TendyButton.setImageResource(R.drawable.tendy_info);
		TendyButton.setAlpha(120);
		TendyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = stkItems.get(currentItemIndex).code;
				TradeImpl.other.setTendy(activity, 1, code);
			}
		});
		tendyLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		tendyLayoutParams.y = 960;
	}

	/**
	 * Only status 0 is handled. For the server returned by getServerName(code, true) the item is
	 * queried again (all items while isCMENU1 is set); for the one returned by getServerName(code,
	 * false) push updates for the current code are registered again.
	 */
	@Override
	protected void onNetworkStatusChanged(NetworkStatus status) {
		PublishTelegram pubInstance = PublishTelegram.getInstance();
		if (status.status == 0) {
			STKItem item = stkItems.get(currentItemIndex);
			if (status.serverName.equals(pubInstance.getServerName(item.code, true))) {
				if (isCMENU1) {
					query(true);
					isCMENU1 = false;
				} else
					query(false);
			} else if (status.serverName.equals(pubInstance.getServerName(item.code, false))) {
				pubInstance.register(pubInstance.getServerName(item.code, false), item.code);
			}
		}
	}

	/**
	 * Example: current item with code C and name N gives "STK_C_N".
	 */
	@Override
	public String getShortCutCode() {
		return "STK_" + stkItems.get(currentItemIndex).code + "_" + stkItems.get(currentItemIndex).name;
	}

	/**
	 * Wraps around: with 3 items, index 2 moves to 0. A list of one item is left alone.
	 */
	private void nextItem() {
		if (stkItems.size() > 1) {
			currentItemIndex++;
			if (currentItemIndex >= stkItems.size())
				currentItemIndex = 0;
			resetItem();
		}
	}

	/**
	 * Wraps around: index 0 moves to size minus 1.
	 */
	private void previousItem() {
		if (stkItems.size() > 1) {
			currentItemIndex--;
			if (currentItemIndex < 0)
				currentItemIndex = stkItems.size() - 1;
			resetItem();
		}
	}

	/**
	 * Runs after onCreateView, so the pagers and the item list already exist here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = new Bundle();
		bundle.putSerializable("stkItem", stkItems);
		bundle.putInt("currentPosition", this.currentItemIndex);

		if (fragmentArgs.getBoolean("Custom")) {
			bundle.putBoolean("Custom", true);
		} else {
			bundle.putBoolean("Custom", false);
		}

		// On recreation the child manager already holds the header fragment; its arguments are
		// merged and it gets the current item instead of a second header being added.
		mQuotePrice = (BaseFragment) getChildFragmentManager()
				.findFragmentByTag(QuotePriceFrameV2.class.getName());

		if (mQuotePrice == null) {
			mQuotePrice = new QuotePriceFrameV2();
			mQuotePrice.setArguments(bundle);
			getChildFragmentManager().beginTransaction()
					.add(R.id.layout_top, mQuotePrice, mQuotePrice.getClass().getName()).commitAllowingStateLoss();
		} else {
			mQuotePrice.getArguments().putAll(bundle);
			mQuotePrice.setSTKItem(stkItems.get(currentItemIndex));
		}

		// Builds the area fragments for the current item before the pagers are moved to their
		// saved pages.
		resetFunctionCode();

		if (!area1.isEmpty())
			viewPager1.setCurrentItem(pagePosition1);

		if (!area2.isEmpty())
			viewPager2.setCurrentItem(pagePosition2);

		if (!area3.isEmpty())
			viewPager3.setCurrentItem(pagePosition3);

		if (!area4.isEmpty())
			viewPager4.setCurrentItem(pagePosition4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_OPEN_FUNCTION carries the area number in resultCode; the current page of that
		// area becomes the highlighted code and opens in the medium container. Any other
		// resultCode does nothing.
		if (requestCode == REQUEST_OPEN_FUNCTION) {
			if (resultCode == 1) {
				currentRightCode = functionCode1[viewPager1.getCurrentItem()];
				handler.sendEmptyMessage(HANDLER_RIGHT_MENU);
				changeFunction("ViewPage", 1, viewPager1.getCurrentItem());
			} else if (resultCode == 2) {
				currentRightCode = functionCode2[viewPager2.getCurrentItem()];
				handler.sendEmptyMessage(HANDLER_RIGHT_MENU);
				changeFunction("ViewPage", 2, viewPager2.getCurrentItem());
			} else if (resultCode == 3) {
				currentRightCode = functionCode3[viewPager3.getCurrentItem()];
				handler.sendEmptyMessage(HANDLER_RIGHT_MENU);
				changeFunction("ViewPage", 3, viewPager3.getCurrentItem());
			} else if (resultCode == 4) {
				currentRightCode = functionCode4[viewPager4.getCurrentItem()];
				handler.sendEmptyMessage(HANDLER_RIGHT_MENU);
				changeFunction("ViewPage", 4, viewPager4.getCurrentItem());
			}
		} else if (requestCode == REQUEST_CLOSE_FUNCTION) {
			// Leaves the medium container and refreshes the area pages, which may have missed
			// updates while hidden.
			getChildFragmentManager().popBackStack();
			content.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			refreshArea();

		} else if (requestCode == REQUEST_VIEW_PAGER_SCROLL_STATUS) {
			// Turns swiping on or off for one area pager; a missing ScrollStatus extra means
			// enabled.
			int which = data.getIntExtra("Area", 0);
			boolean status = data.getBooleanExtra("ScrollStatus", true);
			if (which == 1) {
				viewPager1.setPagingEnabled(status);
			} else if (which == 2) {
				viewPager2.setPagingEnabled(status);
			} else if (which == 3) {
				viewPager3.setPagingEnabled(status);
			} else if (which == 4) {
				viewPager4.setPagingEnabled(status);
			}
		} else if (requestCode == REQUEST_FULL_OPEN_FUNCTION) {
			// A full-screen open request always opens the technique diagram.
			changeFunction("TechniqueDiagram", 0, 0, R.id.layout_full_content);
		} else if (requestCode == REQUEST_FULL_CLOSE_FUNCTION) {
			// Closing full screen returns to the medium container when it holds a fragment,
			// refreshed with the current item, and to the scroll view otherwise.
			fullContent.setVisibility(View.INVISIBLE);
			BaseFragment fragment = (BaseFragment) getChildFragmentManager()
					.findFragmentById(R.id.layout_content);
			if (fragment == null) {
				currentRightCode = null;
				handler.sendEmptyMessage(HANDLER_RIGHT_MENU);
				refreshArea();
				content.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				fragment.setSTKItem(stkItems.get(currentItemIndex));

				fragment.refreshData();
				content.setVisibility(View.VISIBLE);
			}

			getChildFragmentManager().popBackStack();
		} else if (requestCode == REQUEST_NEXT_ITEM) {
			nextItem();
		} else if (requestCode == REQUEST_PREVIOUS_ITEM) {
			previousItem();
		} else if (requestCode == REQUEST_SELECT_ITEM) {
			// resultCode holds the index of the item to select; the same index causes no query.
			if (currentItemIndex != resultCode) {
				currentItemIndex = resultCode;
				resetItem();
			}
		} else if (requestCode == REQUEST_OPEN_MENU) {
			// Undoes the bottom menu button: shows the bottom bar again.
			isMenuOpen = false;
			layout_2.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
		} else if (requestCode == REQUEST_VIEWPAGER_SCROLL) {
			// Both extras must be present; the matching adapter is notified so its pages rebuild.
			if (data.hasExtra(KEY_AREA) && data.hasExtra(KEY_VIEWPAGER_POSITION)) {
				int area = data.getIntExtra(KEY_AREA, 0);
				int position = data.getIntExtra(KEY_VIEWPAGER_POSITION, 0);
				if (area == 1) {
					viewPager1.setCurrentItem(position);
					adapter1.notifyDataSetChanged();

				} else if (area == 2) {
					viewPager2.setCurrentItem(position);
					adapter2.notifyDataSetChanged();
				} else if (area == 3) {
					viewPager3.setCurrentItem(position);
					adapter3.notifyDataSetChanged();
				} else if (area == 4) {
					viewPager4.setCurrentItem(position);
					adapter4.notifyDataSetChanged();
				}
			}

		} else if (requestCode == REQUEST_BROADCAST_SEND) {
			// While a container is showing, the broadcast goes to every page of every area, not
			// only the visible ones; when full screen is showing, the medium container's fragment
			// also receives it.
			if (content.getVisibility() == View.VISIBLE || fullContent.getVisibility() == View.VISIBLE) {
				if (!area1.isEmpty()) {
					for (IFragmentEvent ife : area1) {
						ife.getFragment().onActivityResult(REQUEST_BROADCAST_RECEIVER, resultCode, data);
					}
				}

				if (!area2.isEmpty()) {
					for (IFragmentEvent ife : area2) {
						ife.getFragment().onActivityResult(REQUEST_BROADCAST_RECEIVER, resultCode, data);
					}
				}

				if (!area3.isEmpty()) {
					for (IFragmentEvent ife : area3) {
						ife.getFragment().onActivityResult(REQUEST_BROADCAST_RECEIVER, resultCode, data);
					}
				}

				if (!area4.isEmpty()) {
					for (IFragmentEvent ife : area4) {
						ife.getFragment().onActivityResult(REQUEST_BROADCAST_RECEIVER, resultCode, data);
					}
				}
			}

			if (fullContent.getVisibility() == View.VISIBLE) {
				BaseFragment frag = (BaseFragment) getChildFragmentManager()
						.findFragmentById(R.id.layout_content);
				if (frag != null) {
					frag.onActivityResult(REQUEST_BROADCAST_RECEIVER, resultCode, data);
				}
			}
		} else if (requestCode == REQUEST_REFRESH_AREA_CURRENT) {
			// resultCode is the area number; only area 3 is handled, and only when the sender's
			// FunctionCode matches the page viewPager3 is on, so a page that is not in front is
			// not refreshed.
			int area = resultCode;
			STKItem item = stkItems.get(currentItemIndex);

			// area3
			if (area == 3) {
				if (data.getStringExtra("FunctionCode").equals(functionCode3[viewPager3.getCurrentItem()])) {
					if (adapter3.currentFragment != null) {
						adapter3.currentFragment.setSTKItem(item);
						adapter3.currentFragment.refreshData();
					}
				}
			}

		} else if (requestCode == REQUEST_HIDE_HORIZONTAL_SCROLLVIEW) {
			// In Custom mode the horizontal card strip is hidden directly; otherwise dismissing
			// the popup lets its dismiss listener reset the title.
			if (isClickName) {
				isClickName = !isClickName;
				if (fragmentArgs.getBoolean("Custom")) {
					horizontalScrollView.setVisibility(View.GONE);
					title.setCompoundDrawables(null, null, drawableDown, null);
					title.setTextColor(Color.WHITE);
				} else {
					popupWindow.dismiss();
				}
			}
		} else if (requestCode == REQUEST_SHOW_HORIZONTAL_SCROLLVIEW) {
			// Scrolls the card strip so the current card is at its left edge: each card is a
			// quarter of the screen wide, so with width 1080 and index 5 the offset is 5 * 270 =
			// 1350. The popup is made a third of the screen wide, 360 for that width, with -2, the
			// WRAP_CONTENT value, as height.
			if (!isClickName) {
				isClickName = !isClickName;
				title.setTextColor(Color.rgb(0, 174, 255));
				title.setCompoundDrawables(null, null, drawableUp, null);
				if (fragmentArgs.getBoolean("Custom")) {
					horizontalScrollView.scrollTo((int) (currentItemIndex * UICalculator.getWidth(activity) / 4.0F), 0);
					horizontalScrollView.setVisibility(View.VISIBLE);
				} else {
					listViewPopup.setSelection(currentItemIndex);
					popupWindow.showAsDropDown(actionBar, 0, 0);
					popupWindow.update((int) (UICalculator.getWidth(activity) / 3.0F), -2);
				}
			}
		}
	}

	private void query(boolean isDefaultArea) {
		// Example: items A, B, C give "A,B,C" for the default-area query; otherwise only the
		// current code is sent.
		String codes = "";

		if (isDefaultArea) {
			for (int i = 0; i < stkItems.size(); i++) {
				if (i == 0)
					codes = stkItems.get(i).code;
				else
					codes = codes + "," + stkItems.get(i).code;
			}
		} else {
			codes = stkItems.get(currentItemIndex).code;
		}

		String telegram = FunctionTelegram.getInstance().getSTKFull(codes);
		// The progress dialog shown here is dismissed by the reply or by the timeout callback.
		host.showProgressDialog();
		query = new ICallback() {
			@Override
			public void callback(TelegramData data) {
				// Replies arriving at a callback other than the latest query are dropped. Each
				// new query overwrites query, so an answer to an earlier query (for example,
				// from before a quick item switch) can never overwrite the data of the item now
				// shown.
				if (this != query) {
					return;
				} else if (data.gatewayCode == 0 && data.peterCode == 0) {
					STKItemArray array = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY,
							CommonUtility.copyByteArray(data.content));
					for (int i = 0; i < array.total; i++) {
						STKItem vo = array.list.get(i);
						STKItem currentVO = stkItems.get(itemIndexTable.getInt(vo.code));

						STKItemUtility.updateItem(currentVO, vo);
					}

					// originalItem is the stored item matching the first entry of the reply; for a
					// single-code query that is the current item. The header, full and medium
					// fragments below are refreshed with it.
					final STKItem updatedItem = array.list.get(0);
					final STKItem originalItem = stkItems.get(itemIndexTable.getInt(updatedItem.code));
					stkItems.set(itemIndexTable.getInt(originalItem.code), originalItem);
					Bundle bundle = new Bundle();
					bundle.putBoolean("IsStockDetailFrame", true);

					// UI changes are wrapped in runOnUiThread so views are touched on the main
					// thread whichever thread delivers the reply.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// China build: the More text is hidden for market types 07 or 08 with
							// type ZZ, for market type 09, and when the market type is unknown.
							// Area 3 is set to updownHeight for codes 000001.SH in 07 and
							// 399001.SZ in 08, and to the 192-ratio height otherwise.
							if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
								if (originalItem != null && originalItem.marketType != null) {
									if ((originalItem.marketType.equals("07") || originalItem.marketType
											.equals("08")) && originalItem.type != null
											&& originalItem.type.equals("ZZ")) {
										textMore.setVisibility(View.GONE);
									} else {
										textMore.setVisibility(View.VISIBLE);
									}

									if (originalItem.marketType.equals("09")) {
										textMore.setVisibility(View.GONE);
									}

								} else {
									textMore.setVisibility(View.GONE);
								}

								ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager3
										.getLayoutParams();
								STKItem item = stkItems.get(currentItemIndex);
								if (item != null && item.marketType != null) {
									if ((item.marketType.equals("07") || item.marketType.equals("08")) && item.type != null
											&& item.type.equals("ZZ")) {

										if (item.marketType.equals("07") && item.code.equals("000001.SH")) {
											layoutParams.height = updownHeight;
										} else if (item.marketType.equals("08") && item.code.equals("399001.SZ")) {
											layoutParams.height = updownHeight;
										} else {
											layoutParams.height = (int) UICalculator.getRatioWidth(activity, 192);
										}

									} else {
										layoutParams.height = (int) UICalculator.getRatioWidth(activity, 192);
									}
								} else
									layoutParams.height = (int) UICalculator.getRatioWidth(activity, 192);
								viewPager3.setLayoutParams(layoutParams);
							} else {
								ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewPager3
										.getLayoutParams();
								layoutParams.height = (int) UICalculator.getRatioWidth(activity, 192);
								viewPager3.setLayoutParams(layoutParams);
							}

							setTitleText();

							mQuotePrice.setSTKItem(originalItem);
							mQuotePrice.refreshData();

							BaseFragment fragment = (BaseFragment) getChildFragmentManager()
									.findFragmentById(R.id.layout_full_content);

							// Rebuilds the area lists first; setFragments then copies those new
							// lists into each adapter, so the order of these two steps matters.
							resetFunctionCode();

							// update fragment
							if (!area1.isEmpty()) {
								adapter1.setFragments(area1, functionCode1);
								tabStrip1.setViewPager(viewPager1);
								tabStrip1.setViewPager(viewPager1);
								adapter1.notifyDataSetChanged();
							}

							if (!area2.isEmpty()) {
								adapter2.setFragments(area2, functionCode2);
								tabStrip2.setViewPager(viewPager2);
								adapter2.notifyDataSetChanged();
							}

							if (!area3.isEmpty()) {
								adapter3.setFragments(area3, functionCode3);
								tabStrip3.setViewPager(viewPager3);
								adapter3.notifyDataSetChanged();
							} else {
								// When the new item has no area 3 codes but the adapter still
								// holds pages, the adapter is emptied so the old item's pages
								// disappear.
								if (adapter3 != null) {
									if (adapter3.list.size() > 0) {
										adapter3.setFragments(area3, functionCode3);
										tabStrip3.setViewPager(viewPager3);
										adapter3.notifyDataSetChanged();
									}

								}
							}

							if (!area4.isEmpty()) {
								adapter4.setFragments(area4, functionCode4);
								tabStrip4.setViewPager(viewPager4);
								adapter4.notifyDataSetChanged();
							}

							// The refresh goes to the fragment on top: the full-screen fragment,
							// else the medium fragment, else the visible area pages.
							if (fragment == null) {
								BaseFragment baseFragment = (BaseFragment) getChildFragmentManager()
										.findFragmentById(R.id.layout_content);
								if (baseFragment == null) {
									refreshArea();
								} else {
									baseFragment.setSTKItem(originalItem);
									baseFragment.refreshData();
								}
							} else {
								fragment.setSTKItem(originalItem);

								fragment.refreshData();
							}
						}
					});
					refreshRightMenu();
					// The observer is added only once; push registration uses the same server
					// choice as onNetworkStatusChanged.
					if (!NetworkManager.getInstance().hasObserver(push)) {
						NetworkManager.getInstance().addObserver(push);
					}

					PublishTelegram pubInstance = PublishTelegram.getInstance();
					String serverName = pubInstance.getServerName(originalItem.code, false);
					pubInstance.register(serverName, originalItem.code);
				} else {
					// On failure the reply message is shown in a dialog through the handler.
					Message msg = new Message();
					msg.what = HANDLER_DIALOG;
					msg.obj = data.message;
					handler.sendMessage(msg);
				}
				host.dismissProgressDialog();
				// Queued behind the runnables above, so the right menu already holds the new
				// item's codes when the technique-diagram jump searches them.
				handler.sendEmptyMessageDelayed(HANDLER_JUMP_TO_TECHDIAGRAM, 0);
			}

			@Override
			public void callbackTimeout() {
				// A timeout only dismisses the dialog; the item keeps its old data until another
				// query.
				host.dismissProgressDialog();
			}
		};
		PublishTelegram pubInstance = PublishTelegram.getInstance();
		// tickPackageNo is assigned only after publishing, so the callback matches itself against
		// the query field, which is set before publishing. A fast reply is therefore kept.
		tickPackageNo = pubInstance.publishQueryPushTelegram(telegram, query);
	}

	/**
	 * Gives the current item to the page in front of each area and reloads it. Area 3 uses the
	 * adapter's primary fragment instead of its list index, and skips the refresh when no primary
	 * page has been set since the last reset.
	 */
	private void refreshArea() {
		STKItem item = stkItems.get(currentItemIndex);

		if (!area1.isEmpty()) {
			area1.get(viewPager1.getCurrentItem()).setSTKItem(item);

			area1.get(viewPager1.getCurrentItem()).refreshData();
		}

		if (!area2.isEmpty()) {
			area2.get(viewPager2.getCurrentItem()).setSTKItem(item);
			area2.get(viewPager2.getCurrentItem()).refreshData();
		}

		if (!area3.isEmpty()) {
			if (adapter3.currentFragment != null) {
				adapter3.currentFragment.setSTKItem(item);
				adapter3.currentFragment.refreshData();
			}

		}

		if (!area4.isEmpty()) {
			area4.get(viewPager4.getCurrentItem()).setSTKItem(item);
			area4.get(viewPager4.getCurrentItem()).refreshData();
		}
	}

	/**
	 * For a STOCK_DETAIL event the items in the arguments become the composite data that
	 * onCreateView reads; onDetach removes it for the same event type.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (fragmentArgs.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			Utility.addCompositeItem(fragmentArgs);
		}
		if (fragmentArgs.getBoolean("isLongClickTechDiagram", false)) {
			isLongClickTechDiagram = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once on creation; query clears it after the first all-items query.
		isCMENU1 = fragmentArgs.getBoolean("isCMENU1");

		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);

		// Comma-separated list from config, collected into functionSet.
		String stockDetailLayoutEditRegionDefaultAllFunctions = configProperties
				.getProperty("STOCK_DETAIL_LAYOUT_EDIT_REGION_DEFAULT_ALL_FUNCTIONS", "");

		String[] stockDetailLayoutEditRegionDefaultAllFunctionArr = stockDetailLayoutEditRegionDefaultAllFunctions
				.split(",");

		functionSet = new HashSet<String>();
		if (stockDetailLayoutEditRegionDefaultAllFunctionArr.length > 0) {
			Collections.addAll(functionSet, stockDetailLayoutEditRegionDefaultAllFunctionArr);
		}

		// Restores the list and menu flags that onSaveInstanceState stored; onCreateView turns
		// them back into visible state.
		if (savedInstanceState != null) {
			isClickName = savedInstanceState.getBoolean("IsClickName");

			isMenuOpen = savedInstanceState.getBoolean("IsMenuOpen");
		}

		// Arrow icons for the title, each bounded to 15 by 10 ratio units so setCompoundDrawables
		// can draw them without intrinsic bounds.
		drawableUp = getResources().getDrawable(R.drawable.btn_more_up_v3);
		drawableUp.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 10));
		drawableUpPress = getResources().getDrawable(R.drawable.btn_more_up_v3_p);
		drawableUpPress.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 10));
		drawableDown = getResources().getDrawable(R.drawable.btn_more_down_v3);
		drawableDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15),
				(int) UICalculator.getRatioWidth(activity, 10));
	}

	private int updownHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		needsNetworkListener = true;
		super.onCreateView(inflater, container, savedInstanceState);
		// Example: if the 30-unit ratio width is 45 pixels, the height is 45 * 21 + 20 = 965.
		updownHeight = (int) UICalculator.getRatioWidth(activity, 30) * 21 + 20;

		// The item list, current index and code table must be loaded before anything below, since
		// every view setup indexes stkItems with currentItemIndex.
		Bundle compositeData = Utility.getCompositeData();
		stkItems = compositeData.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
		currentItemIndex = compositeData.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
		itemIndexTable = compositeData.getBundle(AppInfoKey.COMPOSITE_ITEM_TABLE);

		// After any child back-stack change, the top fragment (full screen first, then medium)
		// gets the current item and reloads, so a page shown again after a pop does not keep an
		// older item.
		backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {

				BaseFragment frag = (BaseFragment) getChildFragmentManager()
						.findFragmentById(R.id.layout_full_content);
				if (frag != null) {
					frag.setSTKItem(stkItems.get(currentItemIndex));
					frag.refreshData();
				} else {
					frag = (BaseFragment) getChildFragmentManager()
							.findFragmentById(R.id.layout_content);
					if (frag != null) {
						frag.setSTKItem(stkItems.get(currentItemIndex));
						frag.refreshData();
					}
				}
			}
		};
		getChildFragmentManager().addOnBackStackChangedListener(backStackChangedListener);

		View rootView;
		host.setBottomMenuEnable(false);
		actionBar = inflater.inflate(R.layout.actionbar_normal_v2, container, false);
		getActionBarCompat().setDisplayShowCustomEnabled(true);
		getActionBarCompat().setDisplayShowHomeEnabled(false);
		getActionBarCompat().setBackgroundDrawable(null);

		getActionBarCompat().setCustomView(actionBar);
		buttonBack = (Button) actionBar.findViewById(R.id.left);
		buttonBack.setBackgroundResource(R.drawable.btn_back_2);
		buttonBack.setText("返回");
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With child entries, the back button closes the top child view: the full-screen
				// fragment may consume the key first.
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {

					if (fullContent.getVisibility() == View.VISIBLE) {
						BaseFragment frag1 = (BaseFragment) getChildFragmentManager()
								.findFragmentById(R.id.layout_full_content);
						if (frag1.onKeyDown(4, new KeyEvent(0, 0))) {
							return;
						}

						BaseFragment frag2 = (BaseFragment) getChildFragmentManager()
								.findFragmentById(R.id.layout_content);
						// If the medium fragment exists and does not consume back, only the
						// full-screen layer closes; if it is absent or consumes back, the screen
						// returns to the area scroll view.
						if (frag2 != null && !frag2.onKeyDown(4, new KeyEvent(0, 0))) {
							fullContent.setVisibility(View.INVISIBLE);
							BaseFragment fragment = (BaseFragment) getChildFragmentManager()
									.findFragmentById(R.id.layout_content);
							if (fragment == null) {
								currentRightCode = null;
								adapterRightMenu.notifyDataSetChanged();
								refreshArea();
								content.setVisibility(View.INVISIBLE);
								scrollView.setVisibility(View.VISIBLE);
							} else {
								fragment.setSTKItem(stkItems.get(currentItemIndex));

								fragment.refreshData();
								content.setVisibility(View.VISIBLE);
							}
							getChildFragmentManager().popBackStack();
						} else {
							// Full screen closes and the area view is shown again with no
							// highlighted menu row.
							fullContent.setVisibility(View.INVISIBLE);
							currentRightCode = null;
							adapterRightMenu.notifyDataSetChanged();
							getChildFragmentManager().popBackStack();
							refreshArea();
							content.setVisibility(View.INVISIBLE);
							scrollView.setVisibility(View.VISIBLE);
						}
					} else {
						currentRightCode = null;
						adapterRightMenu.notifyDataSetChanged();
						getChildFragmentManager().popBackStack();
						refreshArea();
						content.setVisibility(View.INVISIBLE);
						scrollView.setVisibility(View.VISIBLE);
					}
				} else {
					// With no child entries, an empty parent back stack opens the Menu function;
					// otherwise the parent stack is popped.
					if (getFragmentManager().getBackStackEntryCount() == 0) {
						Bundle config = new Bundle();
						config.putBoolean("Back", false);
						openFunction("Menu", config);
					}else{
						getFragmentManager().popBackStack();
					}
				}
			}
		});

		title = (TextView) actionBar.findViewById(R.id.text);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_name_text_size));

		// The title acts as a drop-down only when there is more than one item to pick from.
		if (stkItems.size() > 1) {
			title.setCompoundDrawables(null, null, drawableDown, null);
			title.setCompoundDrawablePadding((int) UICalculator.getRatioWidth(activity, 10));
			title.setEnabled(true);
		} else {
			title.setCompoundDrawables(null, null, null, null);
			title.setEnabled(false);
		}

		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the item list pager and its tab strip together with the title's
				// highlight.
				isClickName = !isClickName;
				if (isClickName) {
					title.setTextColor(Color.rgb(0, 174, 255));
					title.setCompoundDrawables(null, null, drawableUpPress, null);

					buttonBack.setBackgroundResource(R.drawable.btn_back_2_p);
					viewPagerList.setVisibility(View.VISIBLE);
					tabStripList.setVisibility(View.VISIBLE);
				} else {

					buttonBack.setBackgroundResource(R.drawable.btn_back_2);
					buttonBack.setText("返回");
					title.setCompoundDrawables(null, null, drawableDown, null);
					title.setTextColor(Color.WHITE);
					viewPagerList.setVisibility(View.GONE);
					tabStripList.setVisibility(View.GONE);

				}
			}
		});

		buttonRight = (Button) actionBar.findViewById(R.id.right);
		buttonRight.setVisibility(View.VISIBLE);
		buttonRight.setBackgroundResource(R.drawable.btn_actionbar_menu);
		buttonRight.setText("選單");
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				STKItem stkItem = stkItems.get(currentItemIndex);
				// The drawer opens only when the current item has right-menu codes; otherwise a
				// not-supported toast is shown.
				if (Utility.getRightMenuCode(activity, stkItem.marketType, stkItem.type, stkItem.code) == null) {
					ToastUtility.showMessage(activity, messageProperties.getProperty("FUNCTION_NOT_SUPPORT_2", ""));
				} else {

					if (((SimpleSideDrawer) host.getSimpleSideDrawer()).isRightSideOpened()) {
						((SimpleSideDrawer) host.getSimpleSideDrawer()).closeRightSide();
					} else {
						((SimpleSideDrawer) host.getSimpleSideDrawer()).openRightSide();
					}
				}
			}
		});

		layout_2 = inflater.inflate(R.layout.fragment_stock_detail_frame_v3, container, false);
		scrollView = (ObservableScrollView) layout_2.findViewById(R.id.layout_body);
		scrollView.setScrollViewListener(scrollViewListener);

		horizontalScrollView = (HorizontalScrollView) layout_2.findViewById(R.id.layout_top_item);
		horizontalScrollView.setBackgroundColor(SkinUtility.getColor(SkinKey.Z08));

		stockCardView = (StockCardView) layout_2.findViewById(R.id.stock_card_view);

		rootView = layout_2;

		// The card strip gets the whole list, each card a quarter of the screen wide, matching the
		// scroll offset used in onActivityResult.
		stockCardView.setStkItem(stkItems);
		stockCardView.setTextSizeName(UICalculator.getRatioWidth(activity, 14));
		stockCardView.setTextSizePrice(UICalculator.getRatioWidth(activity, 18));
		stockCardView.setCardWidth((int) (UICalculator.getWidth(activity) / 4.0F));
		stockCardView.setOnSelectListener(new StockCardView.OnSelectListener() {
			@Override
			public void onSelect(int position) {

				// Does what resetItem does, plus collapsing the list through the title's own click
				// and honoring isCMENU1 for the first query.
				if (currentItemIndex != position) {
					currentItemIndex = position;
					Bundle compositeData = Utility.getCompositeData();
					compositeData.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemIndex);
					STKItem currentStkItem = stkItems.get(currentItemIndex);
					compositeData.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, currentStkItem);
					setTitleText();

					adapterPopup.notifyDataSetChanged();
					refreshRightMenu();

					title.performClick();
					if (isCMENU1) {
						query(true);
						isCMENU1 = false;
					} else
						query(false);
				}
			}
		});
		content = layout_2.findViewById(R.id.layout_content);
		fullContent = layout_2.findViewById(R.id.layout_full_content);

		ViewGroup.MarginLayoutParams layoutParams = null;

		viewPager1 = (DratetoViewPager) layout_2.findViewById(R.id.viewpager1);
		tabStrip1 = (SlidingTabLayout) layout_2.findViewById(R.id.tabs1);
		tabStrip1.setIsFillScreen(true);
		tabStrip1.setTabViewTextSize(UICalculator.getRatioWidth(activity, 14));

		viewPager2 = (DratetoViewPager) layout_2.findViewById(R.id.viewpager2);
		tabStrip2 = (SlidingTabLayout) layout_2.findViewById(R.id.tabs2);
		tabStrip2.setIsFillScreen(true);
		tabStrip2.setTabViewTextSize(UICalculator.getRatioWidth(activity, 14));

		viewPager3 = (DratetoViewPager) layout_2.findViewById(R.id.viewpager3);
		tabStrip3 = (SlidingTabLayout) layout_2.findViewById(R.id.tabs3);
		tabStrip3.setIsFillScreen(true);
		tabStrip3.setTabViewTextSize(UICalculator.getRatioWidth(activity, 14));

		viewPager4 = (DratetoViewPager) layout_2.findViewById(R.id.viewpager4);
		tabStrip4 = (SlidingTabLayout) layout_2.findViewById(R.id.tabs4);
		tabStrip4.setIsFillScreen(true);
		tabStrip4.setTabViewTextSize(UICalculator.getRatioWidth(activity, 14));

		viewPagerList = (DratetoViewPager) layout_2.findViewById(R.id.viewpager_list);
		tabStripList = (SlidingTabLayout) layout_2.findViewById(R.id.tabs_list);
		tabStripList.setTabViewTextSize(UICalculator.getRatioWidth(activity, 16));

		// Created once per fragment instance and reused when the view is rebuilt.
		if (adapterList == null)
			adapterList = new ListPagerAdapter();

		viewPagerList.setAdapter(adapterList);
		tabStripList.setViewPager(viewPagerList);

		areaList.clear();

		for (int i = 0; i < 4; i++) {
			areaList.add(null);
		}

		// The header area is fixed at 72 ratio units tall.
		View chartGroup = layout_2.findViewById(R.id.layout_top);
		layoutParams = (ViewGroup.MarginLayoutParams) chartGroup.getLayoutParams();
		layoutParams.height = (int) UICalculator.getRatioWidth(activity, 72);
		chartGroup.setLayoutParams(layoutParams);

		View lineAbove = layout_2.findViewById(R.id.line);
		layoutParams = (ViewGroup.MarginLayoutParams) lineAbove.getLayoutParams();
		layoutParams.height = (int) UICalculator.getRatioWidth(activity, 1);
		lineAbove.setLayoutParams(layoutParams);
		lineAbove.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

		layoutParams = (ViewGroup.MarginLayoutParams) tabStripList.getLayoutParams();
		layoutParams.height = (int) UICalculator.getRatioWidth(activity, 36);
		tabStripList.setLayoutParams(layoutParams);

		layoutParams = (ViewGroup.MarginLayoutParams) viewPagerList.getLayoutParams();
		layoutParams.height = (int) UICalculator.getRatioWidth(activity, 36);
		viewPagerList.setLayoutParams(layoutParams);

		textMore = (TextView) layout_2.findViewById(R.id.text_more);
		textMore.setTextColor(SkinUtility.getColor(SkinKey.A04));
		textMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
		textMore.setBackgroundColor(SkinUtility.getColor(SkinKey.Z07));
		textMore.setText(messageProperties.getProperty("MORE"));
		// The More text opens the F10 pages full screen only in the China build; other builds
		// attach no click listener.
		if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
			textMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeFunction("FullOpen_F10", 0, 0, R.id.layout_full_content);
				}
			});
		}

		onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs once after the first layout, because it removes itself before anything
				// else.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				// each area takes half of the scroll view height, tab included
				int scrollviewHeight = scrollView.getHeight();
				// Example: a scroll view 1600 pixels tall with 36-pixel tabs gives each area 800
				// pixels, 36 for the tab and 764 for the pager. Area 3 sizes layout_tab_3 instead
				// of its tab strip.
				scrollviewHeight = scrollviewHeight / 2;
				int tabHeight = (int) UICalculator.getRatioWidth(activity, 24);
				int pagerHeight = scrollviewHeight - tabHeight;

				ViewGroup.MarginLayoutParams layoutParams = null;
				layoutParams = (ViewGroup.MarginLayoutParams) tabStrip1.getLayoutParams();
				layoutParams.height = tabHeight;
				tabStrip1.setLayoutParams(layoutParams);

				layoutParams = (ViewGroup.MarginLayoutParams) viewPager1.getLayoutParams();
				layoutParams.height = pagerHeight;
				viewPager1.setLayoutParams(layoutParams);

				layoutParams = (ViewGroup.MarginLayoutParams) tabStrip2.getLayoutParams();
				layoutParams.height = tabHeight;
				tabStrip2.setLayoutParams(layoutParams);

				layoutParams = (ViewGroup.MarginLayoutParams) viewPager2.getLayoutParams();
				layoutParams.height = pagerHeight;
				viewPager2.setLayoutParams(layoutParams);

				layoutParams = (ViewGroup.MarginLayoutParams) layout_2.findViewById(R.id.layout_tab_3)
						.getLayoutParams();
				layoutParams.height = tabHeight;
				layout_2.findViewById(R.id.layout_tab_3).setLayoutParams(layoutParams);

				layoutParams = (ViewGroup.MarginLayoutParams) viewPager3.getLayoutParams();
				layoutParams.height = pagerHeight;
				viewPager3.setLayoutParams(layoutParams);

				layoutParams = (ViewGroup.MarginLayoutParams) tabStrip4.getLayoutParams();
				layoutParams.height = tabHeight;
				tabStrip4.setLayoutParams(layoutParams);

				layoutParams = (ViewGroup.MarginLayoutParams) viewPager4.getLayoutParams();
				layoutParams.height = pagerHeight;
				viewPager4.setLayoutParams(layoutParams);
			}
		};

		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

		// The bottom bar and host layout follow the restored isMenuOpen flag.
		layout_2.findViewById(R.id.layout_bottom).setVisibility(isMenuOpen ? View.GONE : View.VISIBLE);

		host.switchBottomLayoutByFragment(isMenuOpen);

		buttonMenu = (Button) layout_2.findViewById(R.id.layout_bottom_menu);
		buttonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the bar here is undone by the REQUEST_OPEN_MENU branch of
				// onActivityResult.
				isMenuOpen = true;
				layout_2.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
				host.switchBottomLayoutByFragment(true);
			}
		});

		buttonShare = (Button) layout_2.findViewById(R.id.layout_bottom_share);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The layout is saved as an image named "screenshot" and shared; if saving fails a
				// dialog with an empty button handler is shown.
				if (true == Utility.saveScreenshot(layout_2, "screenshot")) {
					Utility.shareImage(activity, messageProperties.getProperty("SHARE_DIALOG_TITLE"),
							"screenshot");
				} else {
					DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("SCREENSHOT_FAIL"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, false).show();
				}
			}
		});

		buttonAdd = (Button) layout_2.findViewById(R.id.layout_bottom_add);
		buttonPin = (Button) layout_2.findViewById(R.id.layout_bottom_pin);

		setTitleText();

		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				STKItem stkItem = stkItems.get(currentItemIndex);
				// Adds the item showing at click time, not the one from creation.
				DratetoPopwindow.getCommonAddCustom(activity, host, fragmentArgs, stkItem, false);
			}
		});

		listViewPopup = new ListView(activity);
		listViewPopup.setPadding((int) UICalculator.getRatioWidth(activity, 5),
				0, (int) UICalculator.getRatioWidth(activity, 5), 0);
		listViewPopup.setDivider(new ColorDrawable(Color.BLACK));
		listViewPopup.setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
		listViewPopup.setCacheColorHint(0);
		// The popup list starts at the current item and switches items through itemClickListener.
		listViewPopup.setSelection(currentItemIndex);
		listViewPopup.setOnItemClickListener(itemClickListener);
		adapterPopup = new PopupAdapter();
		listViewPopup.setAdapter(adapterPopup);

		setRightSlidingMenuView();

		// Focusable so it takes touches and back; dismissing it by any route resets isClickName
		// and the title look.
		popupWindow = new PopupWindow(listViewPopup);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isClickName = false;
				title.setCompoundDrawables(null, null, drawableDown, null);
				title.setTextColor(Color.WHITE);
			}
		});
		ColorDrawable cd = new ColorDrawable(0xF0505050);
		popupWindow.setBackgroundDrawable(cd);

		pageChangeListener1 = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each newly selected page gets the current item and reloads, because pages other
				// than the front one miss refreshes; these listeners are attached through the tab
				// strips in onResume.
				if (!area1.isEmpty()) {
					area1.get(position).setSTKItem(stkItems.get(currentItemIndex));

					area1.get(position).refreshData();
				}

			}
		};

		pageChangeListener2 = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (!area2.isEmpty()) {
					area2.get(position).setSTKItem(stkItems.get(currentItemIndex));

					area2.get(position).refreshData();
				}
			}
		};

		pageChangeListener3 = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (!area3.isEmpty()) {
					area3.get(position).setSTKItem(stkItems.get(currentItemIndex));

					area3.get(position).refreshData();
				}
			}
		};

		pageChangeListener4 = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (!area4.isEmpty()) {
					area4.get(position).setSTKItem(stkItems.get(currentItemIndex));

					area4.get(position).refreshData();
				}
			}
		};

		pageChangeListenerList = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// A swipe in the item list pager updates the selection and menus and sends a query.
				currentItemIndex = position;
				// Keeps the shared composite data in step with the chosen item before the title
				// and menus read it.
				Bundle compositeData = Utility.getCompositeData();
				compositeData.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemIndex);
				STKItem currentStkItem = stkItems.get(currentItemIndex);
				compositeData.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, currentStkItem);
				setTitleText();

				adapterPopup.notifyDataSetChanged();
				refreshRightMenu();
				query(false);
			}
		};

		// Visibility is rebuilt from which containers still hold fragments, so a recreated screen
		// shows the same layer it had before.
		if (getChildFragmentManager().findFragmentById(R.id.layout_full_content) == null) {
			fullContent.setVisibility(View.INVISIBLE);
			if (getChildFragmentManager().findFragmentById(R.id.layout_content) == null) {
				content.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.INVISIBLE);
			}
		} else {
			fullContent.setVisibility(View.VISIBLE);
			content.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.INVISIBLE);
		}

		// Reopens the item list in the form it had: card strip in Custom mode, popup otherwise.
		if (isClickName) {
			title.setTextColor(Color.rgb(0, 174, 255));
			title.setCompoundDrawables(null, null, drawableUp, null);
			if (fragmentArgs.getBoolean("Custom")) {
				horizontalScrollView.setVisibility(View.VISIBLE);
			} else {
				listViewPopup.setSelection(currentItemIndex);
				popupWindow.showAsDropDown(actionBar, 0, 0);
				popupWindow.update((int) (UICalculator.getWidth(activity) / 3.0F), -2);
			}
		}

		// Queries only when the query server is already connected; otherwise
		// onNetworkStatusChanged sends the query once it connects.
		if (NetworkManager.getInstance()
				.isConnect(PublishTelegram.getInstance().getServerName(stkItems.get(currentItemIndex).code,
						true))) {
			if (isCMENU1) {
				query(true);
				isCMENU1 = false;
			} else
				query(false);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the listener stops back-stack callbacks into views that are about to go.
		getChildFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
		host.switchBottomLayoutByFragment(false);

		// Drops queued push, menu, dialog and jump messages so none runs against destroyed views.
		handler.removeCallbacksAndMessages(null);
		NetworkManager.getInstance().removeObserver(push);
		NetworkManager.getInstance().removeAllObserver();

		// Clears shared alert condition state.
		AlertInfo.ConditionCode = null;
		AlertInfo.ConditionName = null;
		AlertInfo.ConditionType = null;
		AlertInfo.ShowConditionValue = false;
		AlertInfo.ConditionUnit = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Pairs with onAttach: composite data added for a STOCK_DETAIL event is removed here.
		if (fragmentArgs.getInt("EventType") == EnumSet.EventType.STOCK_DETAIL.ordinal()) {
			Utility.removeCompositeData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the right drawer; this method returns true for every back key, so
			// back never reaches the base class.
			if (((SimpleSideDrawer) host.getSimpleSideDrawer()).isRightSideOpened()) {
				((SimpleSideDrawer) host.getSimpleSideDrawer()).closeRightSide();
			} else {

				if (getChildFragmentManager().getBackStackEntryCount() > 0) {

					if (fullContent.getVisibility() == View.VISIBLE) {
						BaseFragment frag = (BaseFragment) getChildFragmentManager()
								.findFragmentById(R.id.layout_full_content);
						// The full-screen fragment may consume back itself; otherwise the full
						// layer closes and the medium fragment or area view shows again.
						if (frag.onKeyDown(keyCode, event)) {
							return true;
						}
						fullContent.setVisibility(View.INVISIBLE);
						BaseFragment fragment = (BaseFragment) getChildFragmentManager()
								.findFragmentById(R.id.layout_content);

						if (fragment == null) {
							currentRightCode = null;
							adapterRightMenu.notifyDataSetChanged();
							refreshArea();
							content.setVisibility(View.INVISIBLE);
							scrollView.setVisibility(View.VISIBLE);
						} else {
							fragment.setSTKItem(stkItems.get(currentItemIndex));

							fragment.refreshData();
							content.setVisibility(View.VISIBLE);
						}
						getChildFragmentManager().popBackStack();
					} else {
						currentRightCode = null;
						adapterRightMenu.notifyDataSetChanged();
						getChildFragmentManager().popBackStack();
						refreshArea();
						content.setVisibility(View.INVISIBLE);
						scrollView.setVisibility(View.VISIBLE);
					}
				} else {
					// Same fallback as the back button: open the Menu function when the parent
					// back stack is empty, otherwise pop it.
					if (getFragmentManager().getBackStackEntryCount() == 0) {
						Bundle config = new Bundle();
						config.putBoolean("Back", false);
						openFunction("Menu", config);
					}else{
						getFragmentManager().popBackStack();
					}
				}
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		VideoUtility.getInstance().VideoOnResume(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		VideoUtility.getInstance().VideoOnResume(true);

		// Page listeners are attached here, after the pagers have adapters, and then the saved
		// pages are restored.
		tabStrip1.setOnPageChangeListener(pageChangeListener1);
		tabStrip2.setOnPageChangeListener(pageChangeListener2);
		tabStrip3.setOnPageChangeListener(pageChangeListener3);
		tabStrip4.setOnPageChangeListener(pageChangeListener4);
		tabStripList.setOnPageChangeListener(pageChangeListenerList);

		viewPager1.setCurrentItem(pagePosition1);
		viewPager2.setCurrentItem(pagePosition2);
		viewPager3.setCurrentItem(pagePosition3);
		viewPager4.setCurrentItem(pagePosition4);
		viewPagerList.setCurrentItem(currentItemIndex);

		// The floating button is set up only when the account's tendy info flag is on.
		if (TradeImpl.accInfo.getTendyInfo()) {
			initTendyView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("IsClickName", isClickName);
		outState.putBoolean("IsMenuOpen", isMenuOpen);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saved here and put back by onResume and onActivityCreated.
		pagePosition1 = viewPager1.getCurrentItem();
		pagePosition2 = viewPager2.getCurrentItem();
		pagePosition3 = viewPager3.getCurrentItem();
		pagePosition4 = viewPager4.getCurrentItem();
	}

	/**
	 * Pager adapter for one area; it keeps its own copy of the fragment list, so changes to area1
	 * to area4 reach it only through setFragments.
	 */
	private class CustomFragmentAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private ArrayList<IFragmentEvent> list;
		private String[] functionCode;
		private BaseFragment currentFragment;

		public CustomFragmentAdapter(FragmentManager fm, ArrayList<IFragmentEvent> fragment, String[] code) {
			super(fm);
			this.fm = fm;
			list = new ArrayList<IFragmentEvent>();
			if (fragment != null)
				for (IFragmentEvent frag : fragment)
					list.add(frag);
			functionCode = code;

		}

		@Override
		public int getCount() {
			if (list == null)
				return 0;
			return list.size();
		}

		public BaseFragment getCurrentFragment() {
			return currentFragment;
		}

		@Override
		public Fragment getItem(int position) {
			if (list == null)
				return null;
			return list.get(position).getFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return messageProperties.getProperty("Simple_" + functionCode[position], "");
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so new fragments
			// replace the old ones.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {

			// Records the page in front so refreshArea and REQUEST_REFRESH_AREA_CURRENT can reach
			// area 3's visible fragment.
			super.setPrimaryItem(container, position, object);

			if (currentFragment != object) {
				currentFragment = (BaseFragment) object;
			}
		}

		public void setFragments(ArrayList<IFragmentEvent> fragments, String[] code) {
			functionCode = code;
			if (this.list != null) {
				// FragmentPagerAdapter reuses a fragment it finds under the tag built from the
				// pager id and position, so the old fragments are removed synchronously first;
				// otherwise the old item's pages would be reused at the same positions.
				FragmentTransaction transaction = fm.beginTransaction();
				for (IFragmentEvent frag : list) {
					transaction.remove(frag.getFragment());
				}
				transaction.commitNowAllowingStateLoss();
			}
			list.clear();
			list.addAll(fragments);
			currentFragment = null;
		}

	}

	private void setRightSlidingMenuView() {
		View rightMenuView = ((SimpleSideDrawer) host.getSimpleSideDrawer())
				.setRightBehindContentView(R.layout.sliding_menu_stock_detail);

		ViewGroup.LayoutParams layoutParams = rightMenuView.getLayoutParams();
		// The menu's width is the screen minus the back button's width minus 5 ratio units,
		// leaving that strip of the main screen uncovered.
		layoutParams.width = (int) (UICalculator.getWidth(activity) - actionBar.findViewById(R.id.left).getLayoutParams().width
				- UICalculator.getRatioWidth(activity, 5));
		rightMenuView.setLayoutParams(layoutParams);
		host.getSimpleSideDrawer().requestLayout();

		listViewRight = (ListView) rightMenuView.findViewWithTag("ListView");

		listViewRight.setBackgroundColor(getResources().getColor(R.color.actionbar_normal_v2_bg));
		listViewRight.setDivider(activity.getApplication().getResources().getDrawable(R.drawable.bg_sepa_hori));
		listViewRight.setOnItemClickListener(rightMenuItemClickListener);

		String marketType = stkItems.get(currentItemIndex).marketType;
		String type = stkItems.get(currentItemIndex).type;

		rightMenuView.findViewById(R.id.search_icon).getLayoutParams().width = (int) UICalculator.getRatioWidth(activity,
				32);
		rightMenuView.findViewById(R.id.search_icon).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity,
				32);
		UICalculator.setAutoText((TextView) rightMenuView.findViewById(R.id.search_text),
				messageProperties.getProperty("SEARCH"),
				(int) (UICalculator.getWidth(activity) - UICalculator.getRatioWidth(activity, 40)),
				UICalculator.getRatioWidth(activity, 20), SkinUtility.getColor(SkinKey.Z06));

		rightMenuView.findViewById(R.id.search_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the search popup with listener and also sets a static listener on
						// BaseCommonSearchView that opens the chosen item as a new stock detail in
						// the same way.
						commonSearchPopwindow = DratetoPopwindow.getCommonSearch(activity, host, fragmentArgs, listener);

						BaseCommonSearchView.setListener(new CommonSearchInterface() {

							@Override
							public void onStkItem(STKItem stkItem, int type) {
								getFragmentManager().popBackStack();
								Bundle event = new Bundle();
								event.putString("FunctionType", "EventManager");
								event.putString("FunctionEvent", "StockDetail");
								Bundle data = new Bundle();
								ArrayList<STKItem> set = new ArrayList<STKItem>();

								set.add(stkItem);
								data.putParcelableArrayList("ItemSet", set);
								data.putInt("ItemPosition", 0);
								event.putBundle("Config", data);
								host.doFunctionEvent(event);
								commonSearchPopwindow.dismiss();
								((SimpleSideDrawer) host.getSimpleSideDrawer()).closeRightSide();

							}

							@Override
							public boolean onStkItem(STKItem stkItem, SpPdasn2sid2Detail spPdasn2sid2Detail, int type) {
								return false;
							}
						});

					}
				});

		adapterRightMenu = new AdapterRightMenu();
		// The adapter is attached through the handler instead of at once, so the code list for the
		// current item is set on the handler's next pass.
		handler.sendEmptyMessage(HANDLER_SET_RIGHT_MENU_ADAPERTER);
	}

	private void refreshRightMenu() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				STKItem stkItem = stkItems.get(currentItemIndex);
				String marketType = stkItem.marketType;
				String type = stkItem.type;
				// Posted to the UI thread because it is also called from the query callback.
				adapterRightMenu.setCode(Utility.getRightMenuCodeV3(activity, stkItems.get(currentItemIndex)));
				adapterRightMenu.notifyDataSetChanged();
			}
		});
	}

	private void resetFunctionCode() {
		area1.clear();
		area2.clear();
		area3.clear();
		area4.clear();

		// The primary fragment is cleared so refreshArea does not reach a page of the previous
		// item before setPrimaryItem records a new one.
		if (adapter3 != null) {
			adapter3.currentFragment = null;
		}

		STKItem stkItem = stkItems.get(currentItemIndex);
		// Each area's codes come from the current item, and setAreaFragment builds one page per
		// code.
		functionCode1 = Utility.getAreaCodeV3(activity, 1, stkItem);
		setAreaFragment(functionCode1, 1);
		functionCode2 = Utility.getAreaCodeV3(activity, 2, stkItem);
		setAreaFragment(functionCode2, 2);
		functionCode3 = Utility.getAreaCodeV3(activity, 3, stkItem);
		setAreaFragment(functionCode3, 3);
		functionCode4 = Utility.getAreaCodeV3(activity, 4, stkItem);
		setAreaFragment(functionCode4, 4);
	}

	private void resetItem() {
		Bundle compositeData = Utility.getCompositeData();
		compositeData.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, currentItemIndex);
		STKItem currentStkItem = stkItems.get(currentItemIndex);
		compositeData.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, currentStkItem);
		setTitleText();

		adapterPopup.notifyDataSetChanged();
		refreshRightMenu();

		this.query(false);
	}

	private void setAreaFragment(String[] functionCode, int area) {
		if (area == 1) {
			// Pages are added only to an empty list; the adapter and its binding to the pager are
			// made once, and later swaps go through setFragments.
			if (area1.isEmpty() && functionCode != null) {
				for (String code : functionCode)
					area1.add(getFragment(code, 1));
			}

			if (area1.isEmpty()) {
				viewPager1.setVisibility(View.GONE);
				tabStrip1.setVisibility(View.GONE);
			} else {
				viewPager1.setVisibility(View.VISIBLE);
				tabStrip1.setVisibility(View.VISIBLE);
				if (adapter1 == null)
					adapter1 = new CustomFragmentAdapter(getChildFragmentManager(), area1, functionCode);
				if (viewPager1.getAdapter() == null) {
					viewPager1.setAdapter(adapter1);
					tabStrip1.setViewPager(viewPager1);
				}
			}
		} else if (area == 2) {
			if (area2.isEmpty() && functionCode != null) {
				for (String code : functionCode)
					area2.add(getFragment(code, 2));
			}
			if (area2.isEmpty()) {
				viewPager2.setVisibility(View.GONE);
				tabStrip2.setVisibility(View.GONE);
			} else {
				viewPager2.setVisibility(View.VISIBLE);
				tabStrip2.setVisibility(View.VISIBLE);
				if (adapter2 == null)
					adapter2 = new CustomFragmentAdapter(getChildFragmentManager(), area2, functionCode);
				if (viewPager2.getAdapter() == null) {
					viewPager2.setAdapter(adapter2);
					tabStrip2.setViewPager(viewPager2);
				}
			}
		} else if (area == 3) {
			if (area3.isEmpty() && functionCode != null) {
				for (String code : functionCode)
					area3.add(getFragment(code, 3));
			}
			if (area3.isEmpty()) {
				viewPager3.setVisibility(View.GONE);
				tabStrip3.setVisibility(View.GONE);
				// an empty adapter is still attached so that later refreshes can fill it
				if (adapter3 == null)
					adapter3 = new CustomFragmentAdapter(getChildFragmentManager(), null, null);
				// An empty area 3 still gets an adapter bound to its pager, so the query callback
				// can later fill it with setFragments.
				if (viewPager3.getAdapter() == null) {
					viewPager3.setAdapter(adapter3);
					tabStrip3.setViewPager(viewPager3);
				}

			} else {
				viewPager3.setVisibility(View.VISIBLE);
				tabStrip3.setVisibility(View.VISIBLE);
				if (adapter3 == null)
					adapter3 = new CustomFragmentAdapter(getChildFragmentManager(), area3, functionCode);
				if (viewPager3.getAdapter() == null) {
					viewPager3.setAdapter(adapter3);
					tabStrip3.setViewPager(viewPager3);
				}
			}

			// Items with market type 09 or 05 hide the whole area 3, its tab row and the More
			// text, whatever codes the area holds.
			if (stkItems != null && stkItems.get(currentItemIndex) != null
					&& stkItems.get(currentItemIndex).marketType != null
					&& (stkItems.get(currentItemIndex).marketType.equals("09")
					|| stkItems.get(currentItemIndex).marketType.equals("05"))) {
				layout_2.findViewById(R.id.layout_tab_3).setVisibility(View.GONE);
				textMore.setVisibility(View.GONE);
				tabStrip3.setVisibility(View.GONE);
				viewPager3.setVisibility(View.GONE);
			}

		} else if (area == 4) {
			if (area4.isEmpty() && functionCode != null) {
				for (String code : functionCode)
					area4.add(getFragment(code, 4));
			}

			if (area4.isEmpty()) {
				viewPager4.setVisibility(View.GONE);
				tabStrip4.setVisibility(View.GONE);
			} else {
				viewPager4.setVisibility(View.VISIBLE);
				tabStrip4.setVisibility(View.VISIBLE);
				if (adapter4 == null)
					adapter4 = new CustomFragmentAdapter(getChildFragmentManager(), area4, functionCode);
				if (viewPager4.getAdapter() == null) {
					viewPager4.setAdapter(adapter4);
					tabStrip4.setViewPager(viewPager4);
				}
			}
		}
	}

	private void setTitleText() {
		// Example: name N, code C and a market type listed in STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE
		// give "NC"; an unlisted type gives "N"; a null name gives an empty title.
		if (showCode == null) {
			showCode = new HashSet<String>();
			String stockDetailFrameV3_ShowItemCode = configProperties
					.getProperty("STOCK_DETAIL_FRAME_V3_SHOW_ITEM_CODE", "");
			String[] showItemCodeArr = stockDetailFrameV3_ShowItemCode.split(",");
			for (int i = 0; i < showItemCodeArr.length; i++) {
				showCode.add(showItemCodeArr[i]);
			}
		}

		STKItem item = stkItems.get(currentItemIndex);
		String name = item.name == null ? "" : item.name + ((item.marketType != null
				&& showCode.contains(item.marketType)) ? item.code : "");

		title.setText(item.name == null ? "" : item.name + ((item.marketType != null
				&& showCode.contains(item.marketType)) ? item.code : ""));

		// Example: screen 1080, button width 150 and 38 pixels for 25 ratio units give (1080 - 300
		// - 38) * 5 = 3710 as the width passed to setAutoText.
		int width = (int) (UICalculator.getWidth(activity) - activity.getResources()
				.getDimensionPixelSize(R.dimen.actionbar_button_width) * 2 - UICalculator.getRatioWidth(activity, 25)) * 5;
		UICalculator.setAutoText(title, name,
				width,
				activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_name_text_size));
	}

	/**
	 * Rows of the popup item list, one per stored item, with the current item drawn in yellow.
	 */
	private class PopupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (stkItems == null)
				return 0;
			else
				return stkItems.size();
		}

		@Override
		public Object getItem(int position) {
			if (stkItems == null)
				return null;
			else
				return stkItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolderPopup viewHolder;
			if (view == null) {
				viewHolder = new ViewHolderPopup();
				LayoutInflater mInflater = activity.getLayoutInflater();

				view = mInflater.inflate(R.layout.list_stock_detail_popup, parent, false);
				viewHolder.textName = (DratetoTextView) view.findViewWithTag("TextName");
				viewHolder.textName.setTextSize(UICalculator.getRatioWidth(activity, 16));
				viewHolder.textName.setGravity(Gravity.CENTER);
				viewHolder.textName.setStkItemKey("NAME");

				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) UICalculator.getRatioWidth(activity, 48)));

				view.setTag(viewHolder);
			} else
				viewHolder = (ViewHolderPopup) view.getTag();

			// The color is set on every bind, since recycled rows keep the color of their previous
			// item.
			viewHolder.textName.setTextColor(position == currentItemIndex ? Color.YELLOW : -1, true);
			viewHolder.textName.setSTKItem((STKItem) getItem(position));
			viewHolder.textName.invalidate();

			return view;
		}

	}

	private class ViewHolderPopup {
		DratetoTextView textName;
	}

	/**
	 * Rows of the right menu: the label comes from messageProperties with the code as key and the
	 * icon from Utility, and the row matching currentRightCode gets a fixed highlight color.
	 */
	private class AdapterRightMenu extends BaseAdapter {

		private String[] code;

		public String[] getCode() {
			return code;
		}

		public void setCode(String[] code) {
			this.code = code;
		}

		@Override
		public int getCount() {
			if (code == null) {
				return 0;
			} else
				return code.length;
		}

		@Override
		public Object getItem(int position) {
			return code[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {

				LayoutInflater mInflater = activity.getLayoutInflater();

				view = mInflater.inflate(R.layout.list_stock_detail_right_menu, parent, false);
				TextView text = (TextView) view.findViewWithTag("Text");
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) text.getLayoutParams();
				layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 10);
				text.setLayoutParams(layoutParams);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 20));

				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				icon.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 20);
				icon.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 20);
				icon.setVisibility(View.VISIBLE);

				view.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						(int) UICalculator.getRatioWidth(activity, 48)));
			}

			// Properties are reloaded here when missing, since rows can be bound when these fields
			// are null.
			if (configProperties == null || messageProperties == null) {
				configProperties = CommonUtility.getConfigProperties(activity);
				messageProperties = CommonUtility.getMessageProperties(activity);
			}
			((TextView) view.findViewWithTag("Text"))
					.setText(messageProperties.getProperty(String.valueOf(getItem(position))));
			((ImageView) view.findViewById(R.id.icon))
					.setImageResource(Utility
							.getMainRightMenuIconNormalResource(String.valueOf(getItem(position))));
			if (currentRightCode != null && currentRightCode.equals(getItem(position))) {
				view.setBackgroundColor(-15981766);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			return view;
		}

	}

	/**
	 * One page per stored item, swiped in the list pager under the title; each page is a plain
	 * view, so isViewFromObject compares identity.
	 */
	private class ListPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return stkItems.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (stkItems == null || stkItems.size() == 0)
				return "";
			return stkItems.get(position).name;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup layout = (ViewGroup) LayoutInflater.from(activity)
					.inflate(R.layout.include_card_view_v2, null);
			layout.setBackgroundColor(SkinUtility.getColor(SkinKey.A03));

			container.addView(layout);

			// The first three children of the card layout show the deal, the triangle with price
			// change and the range of the page's item.
			for (int i = 0; i < layout.getChildCount(); i++) {
				DratetoTextView dratetoTextView = (DratetoTextView) layout.getChildAt(i);
				if (i == 0) {
					dratetoTextView.setStkItemKey("DEAL");
				} else if (i == 1) {
					dratetoTextView.setStkItemKey("TRIANGLE_AND_UPDN_PRICE");
				} else if (i == 2) {
					dratetoTextView.setStkItemKey("RANGE");
				}

				dratetoTextView.setSTKItem(stkItems.get(position));
				dratetoTextView.setGravity(Gravity.CENTER);
				dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, 20));
				dratetoTextView.invalidate();
			}
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
