/*
 * A ListView with a pull-down refresh header at position 0 and a load-more footer at the end.
 * Pulling down while the first row is visible grows the header by the finger distance divided by
 * OFFSET_RADIO. Releasing at or past the trigger height enters refreshing and calls the refresh
 * listener; otherwise the header collapses. Load-more starts when the footer is tapped or the list
 * comes to rest at its end. The caller ends each phase with stopRefresh or stopLoadMore. The list
 * registers itself as its own scroll listener and forwards events to the client's listener.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉更新、上拉(或點最後一列)載入更多的 ListView。
 * 清單第 0 列是下拉更新的 header，所以點選的 position 要減 1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener
{
	private static final float OFFSET_RADIO = 1.8f;	// 拉動距離與 header 長高的比例

	private TextView headerView;
	private TextView footerView;
	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private OnScrollListener scrollListener;

	private boolean enablePullRefresh = false;
	private boolean enablePullLoad = false;
	private boolean pullRefreshing = false;
	private boolean pullLoading = false;
	private boolean footerAdded = false;
	/**
	 * Header height, 60dp, at which a release starts a refresh.
	 */
	private int headerTriggerHeight;
	/**
	 * -1 means no earlier touch point has been recorded.
	 */
	private float lastY = -1;
	/**
	 * Shown in the pull hint when not empty.
	 */
	private String lastRefreshTime = "";

	public XListView(Context context)
	{
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// Calls super directly, because the override below only stores the client's listener.
		super.setOnScrollListener(this);
		headerTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(0xFFFFFFFF);	// 清單底色是黑的
		// Zero height hides the header until the user pulls it.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so it cannot be clicked as a row.
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(0xFFFFFFFF);
		// Footer padding is a quarter of the trigger height, which is 15dp.
		int padding = headerTriggerHeight / 4;
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// footer 須在 setAdapter 之前加入，之後再依 enablePullLoad 顯示或隱藏
		if (!footerAdded)
		{
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		footerView.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
		super.setAdapter(adapter);
	}

	/**
	 * 開啟下拉更新
	 */
	public void setPullRefreshEnable(IXListViewRefreshListener listener)
	{
		this.refreshListener = listener;
		// A null listener turns pull-to-refresh off.
		this.enablePullRefresh = listener != null;
	}

	/**
	 * 開啟載入更多
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener)
	{
		this.loadMoreListener = listener;
		this.enablePullLoad = listener != null;
		// Re-enabling clears any load still marked as in progress.
		pullLoading = false;
		footerView.setText(R.string.xlistview_footer_hint_normal);
		footerView.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
	}

	/**
	 * 關閉載入更多(已無更多資料)
	 */
	public void disablePullLoad()
	{
		enablePullLoad = false;
		pullLoading = false;
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 結束下拉更新
	 * 
	 * @param time 更新時間(空字串則不顯示)
	 */
	public void stopRefresh(String time)
	{
		// Stored even when not refreshing, so the next pull hint shows it.
		lastRefreshTime = time == null ? "" : time;
		if (pullRefreshing)
		{
			pullRefreshing = false;
			// Collapses the header; its text goes back to the pull hint.
			setHeaderHeight(0);
		}
	}

	/**
	 * 結束載入更多
	 */
	public void stopLoadMore()
	{
		if (pullLoading)
		{
			pullLoading = false;
			footerView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public boolean isRefreshing()
	{
		return pullRefreshing;
	}

	public boolean isLoadingMore()
	{
		return pullLoading;
	}

	private void startLoadMore()
	{
		// Prevents a second load while one is running, and any load after disablePullLoad.
		if (!enablePullLoad || pullLoading)
			return;
		pullLoading = true;
		footerView.setText(R.string.refreshing);
		if (loadMoreListener != null)
			loadMoreListener.onLoadMore();
	}

	private void setHeaderHeight(int height)
	{
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
		// Upward drags can push the computed height below zero, so it is clamped.
		lp.height = Math.max(height, 0);
		headerView.setLayoutParams(lp);
		// Text priority: the refreshing text first, then the release hint once the height reaches
		// the trigger, else the pull hint with the last time appended.
		if (pullRefreshing)
			headerView.setText(R.string.refreshing);
		else if (height >= headerTriggerHeight)
			headerView.setText(R.string.release_to_refresh);
		else
		{
			String hint = getResources().getString(R.string.pull_to_refresh);
			if (lastRefreshTime.length() > 0)
				hint += "\n" + getResources().getString(R.string.xlistview_header_last_time) + lastRefreshTime;
			headerView.setText(hint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Sets a starting point when the DOWN event did not reach this list.
		if (lastY == -1)
			lastY = ev.getRawY();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int headerHeight = headerView.getLayoutParams().height;
				// The header grows only while the first row is at the top; once it shows, upward
				// moves shrink it as well.
				if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0))
				{
					// For example, a 90px finger move grows the header by 50px; at density 2, the
					// 120px trigger needs 216px of travel.
					setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
					// Keeps the list pinned at the top while the header grows; returning true
					// stops the list from scrolling.
					setSelection(0);
					return true;
				}
				break;
			// UP, CANCEL and any other action end the pull and reset lastY.
			default:
				lastY = -1;
				if (enablePullRefresh && !pullRefreshing && headerView.getLayoutParams().height > 0)
				{
					if (headerView.getLayoutParams().height >= headerTriggerHeight)
					{
						pullRefreshing = true;
						// Held at the trigger height while refreshing, until stopRefresh collapses
						// it.
						setHeaderHeight(headerTriggerHeight);
						if (refreshListener != null)
							refreshListener.onRefresh();
					}
					else
					{
						setHeaderHeight(0);
					}
				}
				break;
		}
		// Super still runs for every event except the consumed pull moves.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		// The listener is only stored; the list stays registered as its own listener and forwards
		// events.
		this.scrollListener = l;
	}

	/**
	 * getAdapter includes the header and footer here, so auto-load fires when the footer is in
	 * view. Requiring a first visible position past 0 skips lists that have not scrolled past the
	 * header.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 捲到底就自動載入更多
		if (scrollState == SCROLL_STATE_IDLE && enablePullLoad && getAdapter() != null
				&& getLastVisiblePosition() >= getAdapter().getCount() - 1 && getFirstVisiblePosition() > 0)
			startLoadMore();
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// A client listener that also implements IXScrollListener additionally receives
		// onXScrolling with this list.
		if (scrollListener instanceof IXScrollListener)
			((IXScrollListener) scrollListener).onXScrolling(this);
	}
}
