/*
 * Shows a pager with one page per group code, where each page is a list of stock rows with small
 * intraday diagrams, and keeps those diagrams filled over HTTP. Stock items come in through
 * setStockData and are copied into daigramSTKItems. querySmallDiagram splits them into a real-time
 * stream (realItems) and a delayed stream (delayItems) and sends one command per stream to a base
 * URL chosen at random until one answers. Responses are parsed on the handler, merged into the
 * items, and re-polled every 120 s through UPDATE_SMALLDAIGRAM messages. The resume and stop hooks
 * restart and halt that polling, and the isExit flag makes late callbacks and messages do nothing.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.drateto.function.R;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallbackV2;
import com.drateto.network.Logger;
import com.drateto.network.DratetoHttpGetV3;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.ThreadPoolManager;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.object.ExpandRecyclerAdapter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FinanceDiagramImpl extends BaseFinanceImpl {
	/**
	 * Rows bound to the current page: copies of the caller's items, a stock-less placeholder at
	 * index 0 when ads are enabled, and a stock-less placeholder that is always last.
	 */
	private List<DaigramSTKItem> daigramSTKItems;

	/**
	 * Feeds the margin count in itemHeight; the divisor there is a literal 5, not this field.
	 */
	private int itemCount = 5;
	private int listViewHeight, itemHeight;
	private int statusHeight;
	private int margin, frameMargin;

	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Last scroll state reported by the pager; onPageSelected reads it to tell a programmatic
	 * switch (idle) from a swipe.
	 */
	private int viewPagerState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * Set when a page is selected mid-swipe so the following idle state sends the group change
	 * instead.
	 */
	private boolean isPageChange = false;
	/**
	 * Gates updateStockItem; it is cleared on page selection until the new group's data is bound.
	 */
	private boolean isUpdate = false;
	/**
	 * Set by changeGroup when it moves to a different page, so the listener skips exactly one
	 * group-change event for that switch.
	 */
	private boolean noQuery = false;
	/**
	 * True between ImplonStop and ImplonResume; HTTP callbacks and poll messages return early
	 * while it is set.
	 */
	private boolean isExit = false;
	/**
	 * Set by onPageSelected and consumed by HANDLER_PAGE_CHANGE, so the idle state sends a change
	 * only once per selection.
	 */
	private boolean scrollChange;

	/**
	 * First fully visible row to scroll back to; RESET_CURRENT_POS applies it only while ResetY is
	 * true.
	 */
	private int scrollYPos = 0;
	private boolean ResetY = false;

	/**
	 * delayItem maps each delayed stock code to true and is handed to the adapter; alertData maps
	 * a stock code to a parcelable list of alert rows shown as that row's children.
	 */
	private Bundle delayItem, alertData;

	/**
	 * Message codes for handler; UPDATE_SMALLDAIGRAM carries a Boolean obj, true for the real-time
	 * stream and false for the delayed one.
	 */
	private final int PASER_CONTENT = 0;
	private final int UPDATE_SMALLDAIGRAM = 1;
	private final int HANDLER_PAGE_CHANGE = 3;
	private final int DELAY_QUERY = 4;
	private final int RESET_CURRENT_POS = 5;

	private final int SHOW_TOAST = 6;
	private final int RESUME_QUERY = 7;

	/**
	 * True only while a page change is waiting with no new swipe; any non-idle scroll state clears
	 * it, so HANDLER_PAGE_CHANGE then leaves isUpdate off.
	 */
	private boolean queryEnable;
	/**
	 * Candidate base URLs reloaded from app info whenever no server has answered yet; a URL that
	 * fails is removed before the next random pick.
	 */
	private List<String> Urls_Delay;
	private List<String> Urls_Real;
	private static String queryUrl = "http://10.99.0.2:443/AAstrends?cmd=";
	private boolean Debug = false;
	/**
	 * Per stream, true means ImplonResume schedules a query, and the first retry after a failure
	 * with a single candidate URL waits 6 s instead of 30 s.
	 */
	private boolean backtofront_D, backtofront_R;

	public FinanceDiagramImpl() {
		backtofront_D = backtofront_R = true;
	}

	@Override
	public void exit() {
		// The current page is the RecyclerView tagged with the pager's current index; it is null
		// if that page has not been built.
		RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
		if (null != rv) {
			LinearLayoutManager ll = (LinearLayoutManager) rv.getLayoutManager();
			int actPos = ll.findFirstCompletelyVisibleItemPosition();
			scrollYPos = actPos;
		}
		// Makes the next built page scroll back to the saved row.
		ResetY = true;

		// Drops every pending parse, poll and page-change message so nothing runs against this
		// view after exit.
		handler.removeCallbacksAndMessages(null);

		viewPager.removeOnPageChangeListener(pageChangeListener);
	}

	@Override
	public boolean changeGroup(int gid) {
		// Example: on page 1, changeGroup(3) sets noQuery so the listener does not fire a second
		// group change for the host's own switch; changeGroup(1) leaves it false.
		noQuery = viewPager.getCurrentItem() != gid;
		viewPager.setCurrentItem(gid);

		return true;
	}

	@Override
	public void clearDiagramData() {
		// Nulling both lists makes the next querySmallDiagram rebuild them; otherwise their
		// contains checks would skip items already tracked.
		if (realItems != null)
			realItems = null;
		if (delayItems != null)
			delayItems = null;
	}

	@Override
	public void createView(ViewGroup container) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_finance_list_manager_grid, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.finance_list_manager_viewpager);

		viewPagerAdapter = new ViewPagerAdapter(activity);
		// One page per group code; with no codes the pager is empty.
		viewPagerAdapter.setCount(null == groupCodes ? 0 : groupCodes.length);
		viewPager.setAdapter(viewPagerAdapter);

		// The personal list always opens its own group page.
		if (myStockList) {
			gid = "MyStock";
		}
		if (gid != null) {
			int gidIndex = 0;
			// Keeps the last matching index and falls back to page 0 when gid is not among the
			// codes.
			for (int i = 0; i < groupCodes.length; i++) {
				if (gid.equals(groupCodes[i])) {
					gidIndex = i;
				}
			}
			viewPager.setCurrentItem(gidIndex);
		}

		// Added after setCurrentItem, so the initial page selection does not post a group change.
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	@Override
	public int get_position() {
		int pos = 0;

		RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
		if (null != rv) {
			LinearLayoutManager ll = (LinearLayoutManager) rv.getLayoutManager();
			// LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no row is fully
			// visible.
			pos = ll.findFirstCompletelyVisibleItemPosition();
		}

		return pos;
	}

	@Override
	public void initData(Activity activity, Bundle data) {
		super.initData(activity, data);

		statusHeight = UICalculator.getStatusBarHeight(activity);
		// Height left for the list: screen height minus the action bar, toolbar and status bar.
		listViewHeight = (int) UICalculator.getHeight(activity) - activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height) - activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height) - statusHeight;

		margin = (int) UICalculator.getRatioWidth(activity, 4);

		// Clamped so a very narrow screen still gets a 1 px frame.
		frameMargin = (int) UICalculator.getRatioWidth(activity, 1);
		if (frameMargin < 1)
			frameMargin = 1;
		// Five rows fill the list with six margins between and around them; for example, a height
		// of 1000 with a margin of 10 gives (1000 - 6*10) / 5 = 188.
		itemHeight = ((listViewHeight - (itemCount + 1) * margin) / 5);
		// With no saved state, a position kept from an earlier exit is still restored; with saved
		// state, the values written by saveData win.
		if (data == null) {
			if (scrollYPos > 0) {
				ResetY = true;
			} else {
				scrollYPos = 0;
				ResetY = false;
			}
		} else {
			scrollYPos = data.getInt("scrollYPos");
			ResetY = data.getBoolean("ResetY");
		}
	}

	@Override
	public void initViewAfterData() {
		if (delayItem == null)
			delayItem = new Bundle();
		else
			delayItem.clear();
		// Rebuilt from scratch on each call so codes from the previous group do not linger.
		for (int i = 0; i < daigramSTKItems.size(); i++) {
			STKItem item = daigramSTKItems.get(i).stkitem;
			if (null != item) {
				if (CommonInfo.isDelayItem(item))
					delayItem.putBoolean(item.code, true);
			}
		}

		// The current page may not exist yet right after a page switch; that case is handled in
		// the else branch.
		DiagramAdapter adapter = getCurrentAdapter();
		if (null != adapter) {
			adapter.setitems(daigramSTKItems, delayItem);
			adapter.setGid(gid);
			adapter.setisCustom(customList);
			isUpdate = true;
			// Reapplies stored alerts by expanding each row whose code has a non-empty alert list.
			if (alertData != null) {
				Set<String> keys = alertData.keySet();
				for (String code : keys) {
					for (int i = 0; i < daigramSTKItems.size(); i++) {
						DaigramSTKItem daigramSTKItem = daigramSTKItems.get(i);
						STKItem item = daigramSTKItem.stkitem;
						if (null != item) {
							if (item.code.equals(code)) {
								ArrayList items = alertData.getParcelableArrayList(code);
								if (items.size() > 0) {
									daigramSTKItem.setchildItemList(items);
									adapter.expandParent(daigramSTKItem);
								}
							}
						}
					}
				}
			}
		} else {
			// Makes the pager build the missing page, then binds the data 500 ms later through
			// DELAY_QUERY, which tries only once.
			viewPagerAdapter.notifyDataSetChanged();
			Message msg = handler.obtainMessage(DELAY_QUERY);
			msg.setData(delayItem);
			handler.sendMessageDelayed(msg, 500);
		}
	}

	ArrayList<DaigramSTKItem> delayItems;
	ArrayList<DaigramSTKItem> realItems;

	@Override
	public void querySmallDiagram(ArrayList<STKItem> list) {
		if (null == delayItems) {
			delayItems = new ArrayList<DaigramSTKItem>();
		}
		if (null == realItems) {
			realItems = new ArrayList<DaigramSTKItem>();
		}
		// st1 and st2 hold only items added to tracking by this call, so only those are fetched
		// now; items already tracked are kept fresh by polling.
		ArrayList<DaigramSTKItem> st1 = new ArrayList<DaigramSTKItem>();
		ArrayList<DaigramSTKItem> st2 = new ArrayList<DaigramSTKItem>();

		for (STKItem item : list) {
			boolean real = checkReal(item);
			for (int i = 0; i < daigramSTKItems.size(); i++) {
				// Only the first row with a matching code is taken, because of the break below.
				if (item.code.equals(daigramSTKItems.get(i).getStock_code())) {
					if (real) {
						if (!realItems.contains(daigramSTKItems.get(i))) {
							realItems.add(daigramSTKItems.get(i));
							st1.add(daigramSTKItems.get(i));
						}
					} else {
						if (!delayItems.contains(daigramSTKItems.get(i))) {
							delayItems.add(daigramSTKItems.get(i));
							st2.add(daigramSTKItems.get(i));
						}
					}
					// Placeholders have no stock and are never matched here.
					break;
				}
			}
		}
		if (st1.size() > 0) {
			queryReal_Daigram(st1, null);
		}
		if (st2.size() > 0) {
			queryDelay_Daigram(st2, null);
		}
	}

	private boolean checkReal(STKItem item) {
		if (CommonInfo.isDelayItem(item))
			return false;
		else
			return true;
	}

	private void queryReal_Daigram(List<DaigramSTKItem> items, Bundle id) {
		StringBuilder builder = new StringBuilder();
		int count = items.size();

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				STKItem tmp = items.get(i).stkitem;
				if (null != tmp) {
					String code = items.get(i).getStock_code();
					// Each stock adds "code,start;", where start is 0 for a full fetch or the next
					// index from id; Bundle.getInt yields 0 for a missing code. Example: items A
					// and B with id {A:42} give "A,42;B,0;".
					builder.append(code).append(",").append((id == null) ? "0" : String.valueOf(id.getInt(code))).append(";");
				}
			}
			// realUrl stays empty until a server answers; until then a random candidate is chosen
			// for each request.
			if (null == realUrl || realUrl.isEmpty()) {
				String[] rsp_urls;
				rsp_urls = AppInfo.info.getStringArray(AppInfoKey.QUOTEDIAGRAM_URL_REAL);
				if (rsp_urls != null) {
					ArrayList<String> arraylist = new ArrayList<String>(rsp_urls.length);
					for (int i = 0; i < rsp_urls.length; i++) {
						arraylist.add(rsp_urls[i]);
					}
					Urls_Real = new ArrayList<String>(arraylist);
					SecureRandom random = new SecureRandom();
					String url = Urls_Real.get(random.nextInt(Urls_Real.size()));
					if (url != null && !url.isEmpty())
						sendDaigramCommand(builder.toString(), url, true);
				}
			} else {
				// Once a server has answered, every real-time request goes to that same server.
				sendDaigramCommand(builder.toString(), realUrl, true);
			}
		}
	}

	/**
	 * Works like queryReal_Daigram but for the delayed stream, using the delayed URL list and
	 * delayUrl, and it also accepts a null list.
	 */
	private void queryDelay_Daigram(List<DaigramSTKItem> items, Bundle id) {
		StringBuilder builder = new StringBuilder();
		int count = items == null ? 0 : items.size();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				STKItem tmp = items.get(i).stkitem;
				if (null != tmp) {
					String code = items.get(i).getStock_code();
					builder.append(code).append(",").append((id == null) ? "0" : String.valueOf(id.getInt(code))).append(";");
				}
			}
			if (null == delayUrl || delayUrl.isEmpty()) {
				String[] rsp_urls;
				rsp_urls = AppInfo.info.getStringArray(AppInfoKey.QUOTEDIAGRAM_URL);
				if (rsp_urls != null) {
					ArrayList<String> arraylist = new ArrayList<String>(rsp_urls.length);
					for (int i = 0; i < rsp_urls.length; i++) {
						arraylist.add(rsp_urls[i]);
					}
					Urls_Delay = new ArrayList<String>(arraylist);
					SecureRandom random = new SecureRandom();
					String url = Urls_Delay.get(random.nextInt(Urls_Delay.size()));
					if (url != null && !url.isEmpty())
						sendDaigramCommand(builder.toString(), url, false);
				}
			} else {
				sendDaigramCommand(builder.toString(), delayUrl, false);
			}
		}
	}

	@Override
	public void refreshView(boolean needSort) {
		// Only re-enables per-item updates; needSort is not used.
		isUpdate = true;
	}

	@Override
	public void saveData(Bundle data) {

		if (null != viewPager) {
			// Saves the current page's first fully visible row and marks it for restore; these are
			// the same keys initData reads back.
			RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
			if (null != rv) {
				LinearLayoutManager ll = (LinearLayoutManager) rv.getLayoutManager();
				int actPos = ll.findFirstCompletelyVisibleItemPosition();
				scrollYPos = actPos;
				ResetY = true;
			}
		}

		data.putInt("scrollYPos", scrollYPos);
		data.putBoolean("ResetY", ResetY);
	}

	@Override
	public void setAlertData(Bundle data) {
		// Keeps its own Bundle holding the caller's mappings rather than the caller's Bundle.
		alertData = new Bundle();
		alertData.putAll(data);
	}

	@Override
	public void setStockData(ArrayList<STKItem> items) {
		if (null != items) {
			ArrayList<DaigramSTKItem> tmp = new ArrayList<DaigramSTKItem>();
			// Stock-less leading row that the adapter uses for the ad slot.
			if (googleAdEnabled)
				tmp.add(new DaigramSTKItem((STKItem) null, null));
			for (int i = 0; i < items.size(); i++) {
				STKItem stkItem = items.get(i);
				STKItem newItem = new STKItem();
				// Rows hold copies, so later updateItem and diagram changes do not reach the
				// caller's items.
				STKItemUtility.copyItem(newItem, stkItem);
				tmp.add(new DaigramSTKItem(newItem, null));
			}
			// Trailing stock-less row. Example: 3 stocks with ads enabled give 5 rows, with the
			// stocks at 1 to 3.
			tmp.add(new DaigramSTKItem((STKItem) null, null));
			daigramSTKItems = tmp;
		} else
			daigramSTKItems = new ArrayList<DaigramSTKItem>();
	}

	@Override
	public void set_position(int pos) {
		scrollYPos = pos;
	}

	@Override
	public void updateAlertItem(Bundle data) {
		// Must be stored before updatealert, which reads the lists from alertData rather than from
		// its argument.
		alertData = data;
		updatealert(data);
	}

	@Override
	public void updateStockItem(int index, STKItem item, boolean updateColor) {
		if (!isUpdate)
			return;

		DiagramAdapter adapter = getCurrentAdapter();
		// index is a position in the caller's list; the range check runs before the ad shift
		// below.
		if (null != adapter && null != daigramSTKItems && daigramSTKItems.size() > 0 && index < daigramSTKItems.size()) {
			if (googleAdEnabled) {
				// Moves past the leading ad row; an index that lands on the trailing placeholder
				// finds no stock and is skipped.
				index++;
			}
			DaigramSTKItem smallDiagramItem = daigramSTKItems.get(index);
			STKItem stkItem = smallDiagramItem.stkitem;
			// A code mismatch means the row no longer matches the caller's list, and the update is
			// dropped.
			if (null != stkItem && stkItem.code.equals(item.code)) {
				STKItemUtility.updateItem(smallDiagramItem.stkitem, item);
				daigramSTKItems.set(index, smallDiagramItem);
				int listsize = adapter.getParentItemList().size();
				// An adapter with no rows yet gets the whole list bound instead of a single-row
				// refresh.
				if (listsize == 0) {
					adapter.setitems(daigramSTKItems, delayItem);
					adapter.setGid(gid);
					adapter.setisCustom(customList);
				} else if (index < --listsize) {
					adapter.notifyParentItemChanged(index);
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public void switchDelay(boolean isDelay) {

	}

	@Override
	public void setPullheaderclose() {

	}

	@Override
	public void ImplonResume() {
		isExit = false;
		if (backtofront_D) {
			// Clears any pending poll for this stream first so resuming does not start a second
			// polling chain; msg.obj = false autoboxes to Boolean.FALSE, the same instance
			// removeMessages compares against.
			handler.removeMessages(UPDATE_SMALLDAIGRAM, Boolean.FALSE);
			Message msg = handler.obtainMessage();
			msg.what = UPDATE_SMALLDAIGRAM;
			msg.obj = false;
			handler.sendMessageDelayed(msg, 1000);
		}
		if (backtofront_R) {
			handler.removeMessages(UPDATE_SMALLDAIGRAM, Boolean.TRUE);
			Message msg = handler.obtainMessage();
			msg.what = UPDATE_SMALLDAIGRAM;
			msg.obj = true;
			handler.sendMessageDelayed(msg, 1000);
		}
	}

	@Override
	public void ImplonStop() {
		isExit = true;
		handler.removeMessages(UPDATE_SMALLDAIGRAM);

		// Diagram data is dropped while stopped and fetched again on resume.
		removeDaigramData();
	}

	@Override
	public void ImplonCreateView() {
		// A fresh view gets its first query from querySmallDiagram, so resume must not query as
		// well.
		backtofront_D = false;
		backtofront_R = false;
	}

	@Override
	public void clearAnimationFlag() {
		DiagramAdapter adapter = getCurrentAdapter();
		adapter.clearAnimation();

	}

	private void removeDaigramData() {
		// Does nothing while no page is showing, so in that case the resume flags stay as they
		// were.
		if (null != daigramSTKItems && getCurrentAdapter() != null) {
			int count = daigramSTKItems.size();
			for (int i = 0; i < count; i++) {
				DaigramSTKItem smallNCItem = daigramSTKItems.get(i);
				smallNCItem.setSmallNCV2(null);
			}
			getCurrentAdapter().notifyDataSetChanged();
			// the data was dropped, so query again when coming back to front
			backtofront_D = true;
			backtofront_R = true;
		}
	}

	private DiagramAdapter getCurrentAdapter() {
		ViewPagerAdapter viewpagerAapter = (ViewPagerAdapter) viewPager.getAdapter();
		// The lookup relies on the tag set in instantiateItem.
		RecyclerView rv = (RecyclerView) viewpagerAapter.getCurrentItem(viewPager);
		if (null != rv)
			return (DiagramAdapter) rv.getAdapter();
		else
			return null;
	}

	private class DefaultItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			if (googleAdEnabled) {
				int pos = parent.getChildAdapterPosition(view);
				if (pos == 0)
					outRect.set(0, 0, 0, 0);
				else
					outRect.set(margin, margin, margin, 0);
			} else
				outRect.set(margin, margin, margin, 0);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			// Per-item updates stay off until the new group's data arrives.
			isUpdate = false;
			isPageChange = true;

			scrollChange = true;
			// Idle here means a programmatic setCurrentItem with no swipe, so the change is sent
			// at once instead of waiting for the scroll state to settle.
			if (viewPagerState == ViewPager.SCROLL_STATE_IDLE) {
				isPageChange = false;
				if (null != financeEvent) {
					if (noQuery) {
						noQuery = false;
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("PagePosition", page);
					queryEnable = true;
					// Stops polling of the previous group's streams and replaces any change still
					// queued.
					handler.removeMessages(UPDATE_SMALLDAIGRAM);
					handler.removeMessages(HANDLER_PAGE_CHANGE);
					Message msg = handler.obtainMessage(HANDLER_PAGE_CHANGE);
					msg.setData(bundle);
					// The 500 ms delay merges quick successive selections into one group-change
					// event.
					handler.sendMessageDelayed(msg, 500);
				}
			}
		}

		@Override
		public void onPageScrolled(int page, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Any non-idle state clears queryEnable below, so a swipe that starts during the 500
			// ms wait keeps isUpdate off.
			viewPagerState = state;
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (isPageChange) {
						isPageChange = false;
						if (null != financeEvent) {
							if (noQuery) {
								noQuery = false;
								return;
							}

							// A swiped-to page starts at the top instead of a restored row.
							ResetY = false;
							scrollYPos = 0;
							Bundle bundle = new Bundle();
							bundle.putInt("PagePosition", viewPager.getCurrentItem());
							if (scrollChange) {
								queryEnable = true;
								handler.removeMessages(UPDATE_SMALLDAIGRAM);
								handler.removeMessages(HANDLER_PAGE_CHANGE);
								Message msg = handler.obtainMessage(HANDLER_PAGE_CHANGE);
								msg.setData(bundle);
								handler.sendMessageDelayed(msg, 500);
							}
						}
					}
					break;

				default:
					queryEnable = false;
					break;
			}
		}
	};

	private IHttpCallbackV2 httpCallback = new IHttpCallbackV2() {
		@Override
		public void callback(HttpData data) {
			if (isExit) {
				return;
			}
			HashMap<String, String> hrsp = (HashMap<String, String>) data.obj;
			// The first successful reply pins the delayed stream to the server that gave it; the
			// record built in sendDaigramCommand supplies that base URL.
			if (null == delayUrl || delayUrl.isEmpty()) {
				delayUrl = hrsp.get("url");
				Logger.L("callback", delayUrl);
			}
			// Parsing is handed to the handler's thread along with the stream flag.
			parserContent(data.b, false);
		}

		@Override
		public void exception(int pos, String msg) {

		}

		@Override
		public void exception(int pos, String msg, HttpData data) {
			if (isExit) {
				return;
			}
			// With a single candidate and no known-good server, the whole delayed list is polled
			// again later: 6 s after the first failure following a resume, 30 s otherwise.
			if (Urls_Delay.size() == 1 && delayUrl.isEmpty()) {
				delayUrl = "";
				Message packet = handler.obtainMessage();
				packet.what = UPDATE_SMALLDAIGRAM;
				packet.obj = false;
				if (backtofront_D) {
					handler.sendMessageDelayed(packet, 6000);
					backtofront_D = false;
				} else
					handler.sendMessageDelayed(packet, 30000);
			} else {
				if (data != null) {
					HashMap<String, String> hrsp = (HashMap<String, String>) data.obj;
					String STKCodes = hrsp.get("STKs");
					String Link = hrsp.get("url");
					Logger.L("onHttpException Link :" + Link);
					// With no known-good server, the failed link is dropped and the same stock
					// codes are resent to another random candidate; otherwise they are resent to
					// delayUrl.
					if (delayUrl.isEmpty()) {
						if (Urls_Delay.contains(Link)) {
							Urls_Delay.remove(Link);
						}
						SecureRandom random = new SecureRandom();
						String url = Urls_Delay.get(random.nextInt(Urls_Delay.size()));
						sendDaigramCommand(STKCodes, url, false);
					} else {
						sendDaigramCommand(STKCodes, delayUrl, false);
					}
				}
			}
		}
	};
	/**
	 * An empty string means no server of that stream has answered yet.
	 */
	private String realUrl = "";
	private String delayUrl = "";
	private IHttpCallbackV2 httpCallback_Real = new IHttpCallbackV2() {
		@Override
		public void callback(HttpData data) {
			if (isExit) {
				return;
			}
			HashMap<String, String> hrsp = (HashMap<String, String>) data.obj;
			if (null == realUrl || realUrl.isEmpty()) {
				realUrl = hrsp.get("url");
				Logger.L("callback", realUrl);
			}
			parserContent(data.b, true);
		}

		@Override
		public void exception(int pos, String msg) {

		}

		@Override
		public void exception(int pos, String msg, HttpData data) {
			if (isExit) {
				return;
			}
			if (Urls_Real == null)
				return;
			// Same retry rules as the delayed stream, using backtofront_R and Urls_Real, and
			// returning early if the URL list was never loaded.
			if (Urls_Real.size() == 1 && realUrl.isEmpty()) {
				realUrl = "";
				Message packet = handler.obtainMessage();
				packet.what = UPDATE_SMALLDAIGRAM;
				packet.obj = true;
				if (backtofront_R) {
					handler.sendMessageDelayed(packet, 6000);
					backtofront_R = false;
				} else
					handler.sendMessageDelayed(packet, 30000);
			} else {
				if (data != null) {
					HashMap<String, String> hrsp = (HashMap<String, String>) data.obj;
					String STKCodes = hrsp.get("STKs");
					String Link = hrsp.get("url");
					Logger.L("onHttpException Link :" + Link);
					if (realUrl.isEmpty()) {
						if (Urls_Real.contains(Link)) {
							Urls_Real.remove(Link);
						}
						SecureRandom random = new SecureRandom();
						String url = Urls_Real.get(random.nextInt(Urls_Real.size()));
						sendDaigramCommand(STKCodes, url, true);
					} else {
						sendDaigramCommand(STKCodes, realUrl, true);
					}
				}
			}
		}
	};

	private void sendDaigramCommand(String cmd, String baseUrl, boolean isReal) {
		// An empty command means none of the items had a stock, so nothing is sent.
		if (!cmd.isEmpty()) {
			String url = baseUrl + "/AAstrends?cmd=" + cmd;
			HashMap<String, String> record = new HashMap<String, String>();
			// The failure callback reads this record to learn which server failed and which codes
			// to resend.
			record.put("url", baseUrl);
			record.put("STKs", cmd);
			DratetoHttpParams params = new DratetoHttpParams();
			params.mobj = record;
			sendHttpRequest(url, true, params, isReal ? httpCallback_Real : httpCallback);
		}
	}

	private void sendHttpRequest(final String url, final boolean keepUrl, DratetoHttpParams params, final IHttpCallbackV2 listener) {
		if (true == Utility.isNetworkAvailable(activity)) {
			params.url = url;
			// keepUrl selects the pair of data-type codes sent with the request; every call in
			// this class passes true.
			if (keepUrl) {
				params.C2SDataType = 1;
				params.S2CDataType = 3;
			} else {
				params.C2SDataType = 0;
				params.S2CDataType = 2;
			}
			params.userAgent = CommonInfo.getUserAgent();
			// Wraps the caller's listener; only the three-argument exception and callback are
			// forwarded.
			params.callback = new IHttpCallbackV2() {

				@Override
				public void exception(int pos, String msg, HttpData data) {
					if (listener != null) {
						listener.exception(Integer.valueOf(pos), msg, data);
					}
				}

				@Override
				public void callback(HttpData data) {
					listener.callback(data);
				}

				@Override
				public void exception(int pos, String msg) {
				}
			};
			ThreadPoolManager.execute(new DratetoHttpGetV3(params));
		} else {
			// Without a network the listener's failure path runs at once with code -99 and null
			// data, so only the single-candidate retry branch can act on it.
			listener.exception(-99, CommonUtility.getMessageProperties(activity).getProperty("NO_APN_SETTING"), null);
		}
	}

	private void parserContent(byte[] content, boolean isReal) {
		Message message = handler.obtainMessage();
		message.what = PASER_CONTENT;
		// Converts the bytes to a string here; the parsing itself happens when the handler
		// processes the message.
		message.obj = Utility.readString(content);
		Bundle b = new Bundle();
		b.putBoolean("isReal", isReal);
		message.setData(b);
		handler.sendMessage(message);

	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case PASER_CONTENT:
					// A null result from the parser is ignored and schedules no further poll.
					ArrayList<SmallNCData> datas = ParserTelegram.parseSmallNCData(msg.obj.toString());

					if (null != datas) {
						Bundle b = msg.getData();
						boolean isReal = b.getBoolean("isReal");
						updateSmallDaigram(datas, isReal);
					}
					break;

				case UPDATE_SMALLDAIGRAM:
					if (isExit) {
						return true;
					}
					boolean isReal = (Boolean) msg.obj;
					List<DaigramSTKItem> items;
					if (isReal) {
						items = realItems;
					} else {
						items = delayItems;
					}
					if (null != items) {
						int count = items.size();
						// Maps each code to the next index wanted: the last held index plus one,
						// or 0 when none is held. Example: idx ending at 41 gives 42. Codes with
						// no data get no entry, which the query turns into 0.
						Bundle id = new Bundle();

						for (int i = 0; i < count; i++) {
							DaigramSTKItem tmp = items.get(i);
							if (tmp != null && tmp.getSmallNCV2() != null) {
								ArrayList<Integer> tmp2 = tmp.getSmallNCV2().idx;
								if (tmp2.size() == 0) {
									id.putInt(tmp.getSmallNCV2().itemCode, 0);
								} else {
									id.putInt(tmp.getSmallNCV2().itemCode, tmp2.get(tmp2.size() - 1) + 1);
								}
							}
						}
						// The whole tracked list of the stream is requested again, not only the
						// items that have data.
						if (isReal) {
							queryReal_Daigram(realItems, id);
						} else {
							queryDelay_Daigram(delayItems, id);
						}
					}
					break;

				case HANDLER_PAGE_CHANGE:
					// Turns per-item updates back on only if no swipe began while the message was
					// waiting.
					if (queryEnable) {
						isUpdate = true;
						scrollChange = false;
						queryEnable = false;
					}
					Bundle data = msg.getData();
					// ACTION_GROUP_CHANGE asks the host to load the group at PagePosition.
					financeEvent.doEvent(FinanceEventImpl.ACTION_GROUP_CHANGE, data, null);
					break;

				case DELAY_QUERY:
					DiagramAdapter adapter = getCurrentAdapter();
					if (null != adapter) {
						// The delayed-code bundle comes from the message set up by
						// initViewAfterData.
						adapter.setitems(daigramSTKItems, msg.getData());
						adapter.setGid(gid);
						adapter.setisCustom(customList);
						isUpdate = true;
						if (alertData != null) {
							Set<String> keys = alertData.keySet();
							for (String code : keys) {
								for (int i = 0; i < daigramSTKItems.size(); i++) {
									DaigramSTKItem daigramSTKItem = daigramSTKItems.get(i);
									STKItem item = daigramSTKItem.stkitem;
									if (null != item) {
										if (item.code.equals(code)) {
											ArrayList alerts = alertData.getParcelableArrayList(code);
											if (alerts.size() > 0) {
												daigramSTKItem.setchildItemList(alerts);
												adapter.expandParent(daigramSTKItem);
											}
										}
									}
								}
							}
						}
					} else {
						Logger.L("diagramAdapter == null");
					}
					break;
				case RESET_CURRENT_POS:
					// Posted from instantiateItem before the page is added, so by the time this
					// runs the page can be found by its tag.
					RecyclerView rv = (RecyclerView) ((ViewPagerAdapter) viewPager.getAdapter()).getCurrentItem(viewPager);
					if (null != rv) {
						if (ResetY) {
							rv.getLayoutManager().scrollToPosition(scrollYPos);
						}
					}
					break;
				case SHOW_TOAST:
					ToastUtility.showNormalToast(activity, CommonUtility.getMessageProperties(activity).getProperty("URLS_ARE_NO_RESPONSE"), Toast.LENGTH_LONG).show();
					break;
				case RESUME_QUERY:

					break;
			}
			return true;
		}
	});

	private void updateSmallDaigram(ArrayList<SmallNCData> datas, boolean isReal) {
		int listsize = 0;
		DiagramAdapter adapter = getCurrentAdapter();
		if (adapter != null) {
			// When the adapter's row count differs from daigramSTKItems, single-row refreshes are
			// skipped and the whole list is rebound once at the end.
			List<? extends ParentListItem> list = adapter.getParentItemList();
			listsize = list.size();
			int count = daigramSTKItems.size();

			for (int i = 0; i < count; i++) {
				DaigramSTKItem tmp = daigramSTKItems.get(i);
				STKItem item = tmp.stkitem;
				if (null != item) {
					for (int k = 0; k < datas.size(); k++) {
						if (tmp.getStock_code().equals(datas.get(k).itemCode)) {
							// A row with no data takes the record as it is.
							if (tmp.getSmallNCV2() == null)
								tmp.setSmallNCV2(datas.get(k));
							else if (tmp.getSmallNCV2().startDateOfYear == datas.get(k).startDateOfYear && tmp.getSmallNCV2().startDateOfMonth == datas.get(k).startDateOfMonth && tmp.getSmallNCV2().startDateOfDay == datas.get(k).startDateOfDay) {
								// A record with the same start date is merged into the existing
								// data as an increment.
								tmp.updateSmallNCV2(datas.get(k));
							} else {
								// A different start date replaces the old data completely.
								tmp.setSmallNCV2(null);
								tmp.setSmallNCV2(datas.get(k));
							}

							if (listsize == daigramSTKItems.size())
								adapter.notifyParentItemChanged(i, "update right");
							break;
						}
					}
				}
			}
			if (listsize != daigramSTKItems.size()) {
				adapter.setitems(daigramSTKItems, delayItem);
				adapter.setGid(gid);
				adapter.setisCustom(customList);
			}

			// A poll is rescheduled only when the first record matches the first tracked code of
			// this stream; other responses schedule nothing, which keeps to one 120 s chain per
			// stream.
			if (isReal) {
				if (null != realItems) {
					if (datas.get(0).itemCode.equals(realItems.get(0).getStock_code())) {
						Message packet = handler.obtainMessage();
						packet.what = UPDATE_SMALLDAIGRAM;
						packet.obj = true;
						handler.sendMessageDelayed(packet, 120000);
					}
				}

			} else {
				if (null != delayItems && datas.get(0).itemCode.equals(delayItems.get(0).getStock_code())) {
					Message packet = handler.obtainMessage();
					packet.what = UPDATE_SMALLDAIGRAM;
					packet.obj = false;
					handler.sendMessageDelayed(packet, 120000);
				}
			}
		}
	}

	private void updatealert(Bundle data) {
		// Reads each code's list from alertData, not from data; only codes that also match a row
		// with a non-empty list are expanded.
		ExpandRecyclerAdapter adapter = getCurrentAdapter();
		if (null != adapter) {
			int count = daigramSTKItems.size();
			Set<String> keys = data.keySet();
			for (String code : keys) {
				for (int i = 0; i < count; i++) {
					DaigramSTKItem daigramSTKItem = daigramSTKItems.get(i);
					STKItem item = daigramSTKItem.stkitem;
					if (null != item) {
						if (item.code.equals(code)) {
							ArrayList items = alertData.getParcelableArrayList(code);
							if (items.size() > 0) {
								daigramSTKItem.setchildItemList(items);
								adapter.expandParent(daigramSTKItem);
							}
						}
					}
				}
			}
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		private Context context;
		/**
		 * Number of pages, set once from the group codes in createView.
		 */
		private int page;

		public ViewPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return page;
		}

		public View getCurrentItem(ViewPager container) {
			// Finds the page by the tag given to it in instantiateItem; it is null when that page
			// is not currently attached.
			return container.findViewWithTag("RecyclerView#" + container.getCurrentItem());
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			RecyclerView recyclerView = new RecyclerView(context);
			recyclerView.setBackgroundColor(Color.BLACK);
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
			recyclerView.setHasFixedSize(true);
			recyclerView.setLayoutManager(layoutManager);
			ArrayList<DaigramSTKItem> items = new ArrayList<>();
			// Every page starts with an empty adapter; rows are bound later through setitems once
			// the group's data arrives.
			DiagramAdapter adapter = new DiagramAdapter(activity, items, gid, itemHeight, financeEvent, null);
			adapter.setAdEnable(googleAdEnabled);
			adapter.setAdRequest(adRequest);
			recyclerView.addItemDecoration(new DefaultItemDecoration());
			// Row animations are turned off for this list.
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(adapter);
			// Page positions are matched to views only through this tag.
			recyclerView.setTag("RecyclerView#" + position);
			handler.sendEmptyMessage(RESET_CURRENT_POS);
			container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
				@Override
				public void onChildViewAttachedToWindow(View view) {

				}

				@Override
				public void onChildViewDetachedFromWindow(View view) {
					// A recycled row must not carry on the delay label's animation, so the label
					// is hidden and its animation stopped when the row leaves the window.
					DratetoTextView delay = (DratetoTextView) view.findViewById(R.id.item_finance_grid_delay);
					if (delay != null) {
						if (delay.getAnimation() != null) {
							delay.setVisibility(View.INVISIBLE);
							delay.clearAnimation();
						}
					}
				}
			});

			return recyclerView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its own RecyclerView.
			return arg0 == arg1;
		}

		public void setCount(int count) {
			page = count;
		}

	}

}
