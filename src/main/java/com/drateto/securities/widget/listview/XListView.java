/*
 * ListView with one TextView as header and one as footer for showing status. onTouchEvent shows
 * the header when the list is dragged down from its first row; releasing past 60dp sets refreshing
 * and calls onRefresh. A footer tap, or a release while the last row is visible, calls
 * startLoadMore. The refreshing and loadingMore flags block repeat callbacks until the caller runs
 * stopRefresh or stopLoadMore.
 */
package com.drateto.securities.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉更新、上拉（或點選底部）載入更多的 ListView。
 * 在最上方往下拉超過門檻放開時呼叫 onRefresh，捲到底部時呼叫 onLoadMore；
 * 資料處理完後由呼叫端以 stopRefresh、stopLoadMore 結束狀態。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_THRESHOLD_DP = 60;

	private final TextView headerView;
	private final TextView footerView;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * -1 means no gesture is being tracked; the pull checks require downY >= 0.
	 */
	private float downY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = createStateView(context);
		footerView = createStateView(context);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as non-selectable with no data, and hidden until a pull or setPullLoadEnable shows
		// them.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	private TextView createStateView(Context context) {
		TextView view = new TextView(context);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// Disabling hides the header but leaves an ongoing refresh state as it is.
		if (!enable) {
			headerView.setVisibility(View.GONE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Resets the footer text even while a load is running.
		footerView.setText("查看更多");
	}

	public void stopRefresh() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerView.setText("查看更多");
	}

	private void startLoadMore() {
		// Blocks a second onLoadMore until stopLoadMore clears loadingMore.
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		footerView.setText("載入中…");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header appears only while the first row is visible, no refresh is running and
			// the finger is below where it went down. Raw screen Y is used, so the header changing
			// size does not shift the measurement.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0
					&& ev.getRawY() - downY > 0) {
				headerView.setVisibility(View.VISIBLE);
				headerView.setText(isOverThreshold(ev) ? "放開以更新" : "下拉更新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a cancelled gesture past the threshold also starts a
			// refresh.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && downY >= 0 && isOverThreshold(ev)) {
				refreshing = true;
				headerView.setText("更新中…");
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				headerView.setVisibility(View.GONE);
			}
			// getCount includes the header and footer, so this holds when the footer row is
			// visible.
			if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			downY = -1;
			break;
		default:
			break;
		}
		// Always passes the event on, so normal list scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	private boolean isOverThreshold(MotionEvent ev) {
		// The pull must exceed 60dp measured from the down position; at density 3 that is 180px.
		return ev.getRawY() - downY > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
	}
}
