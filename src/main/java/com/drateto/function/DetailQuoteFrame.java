/*
 * Hosts two child fragments, an RTDiagram chart and a DetailQuote panel, in two weighted panes.
 * CommonInfo.showMode decides which pane holds each child, the pane weights and how results reach
 * the parent fragment. Stock, refresh and item calls fan out to both children through
 * IFragmentEvent, each null-checked because the children are created only in onActivityCreated. In
 * some child window modes it registers with AppInfo.observer, and window-change and touch
 * notifications pass through a Handler that shows or hides panes. onCreateView must run before
 * onActivityCreated, because the latter toggles detailQuoteUp.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.BehaviorUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

public class DetailQuoteFrame extends BaseFragment implements IObserver {

	private final String TAG = "DetailQuoteFrame";

	private Fragment mFragmentDetailQuoteChart;
	private Fragment mFragmentDetailQuote;

	private View layout_2;
	private View detailQuoteUp;
	private View detailQuoteDown;

	/**
	 * Counts requestCode 1 results in multiple-window mode and is never reset. From the second
	 * result onward, each further one reaches the parent when the Medium argument is set.
	 */
	private int isReady;

	/**
	 * Message.what codes distinguishing the two kinds of observer notification posted to handler.
	 */
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_LAYOUT_CHANGE = 1;
	/**
	 * Window status copied from AppInfo. A value of 2 hides the upper pane.
	 */
	private int mWindowState;

	/**
	 * Both flags come from arguments on first creation or from saved state on recreation, and are
	 * written back in onSaveInstanceState.
	 */
	private boolean isDrawClassical = false;

	private boolean VolumeTypeOut = false;
	
	/**
	 * 使用者手勢的判定
	 * */
	private class GestureWindow extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Multiple-window mode reports request 101 to the parent. Other modes broadcast
		 * NOTIFICATION_WINDOW_CHANGE carrying the FRAME argument. With no FRAME argument nothing
		 * is broadcast, but the tap is still consumed.
		 */
		public boolean onDoubleTap(MotionEvent e) {

			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				getParentFragment().onActivityResult(101, 0, null);
			}
			else {
				String frame = args.getString("FRAME");
				if (null == frame) {
					return true;
				}
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
			}

			return true;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {

			return true;
		}

		/**
		 * Returning true for ACTION_DOWN makes the touch listener consume the gesture start, so
		 * the view keeps receiving the rest of the sequence the detector needs to see a double
		 * tap.
		 */
		public boolean onDown(MotionEvent e) {

			return true;
		}
	}

	@Override
	protected void onNetworkStatus(NetworkStatus s) {

		// Status 0 refreshes both children except in old-version mode. Any other status dismisses
		// the progress dialog.
		if (s.status == 0) {

			if (CommonInfo.showMode != CommonInfo.SHOW_MODE_OLD_VERSION) {
				refreshData();
			}

		} else {

			// 當失敗的時候...
			activityCallback.dismissProgressDialog();

		}
	}

	@Override
	public void changeStock() {

		if (null != mFragmentDetailQuote) {
			((IFragmentEvent) mFragmentDetailQuote).changeStock();
		}

		if (null != mFragmentDetailQuoteChart) {
			((IFragmentEvent) mFragmentDetailQuoteChart).changeStock();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Old-version mode shows the bottom menu, and every other mode hides it.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			ShowBottomMenu(true);
		}
		else {
			ShowBottomMenu(false);
		}

		// One bundle is built and shared as the arguments of both children. Multiple-window mode
		// passes Simple, Medium and, when present, Area. Other modes pass the stock-main origin,
		// the classical-drawing flag and FRAME.
		Bundle bundle = new Bundle();
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			bundle.putBoolean("Composite", true);
			bundle.putBoolean("VolumeTypeOut", false);
			bundle.putBoolean("CompositeChild", true);
			bundle.putBoolean("Simple", args.getBoolean("Simple"));
			bundle.putBoolean("Medium", args.getBoolean("Medium"));
			if (args.containsKey("Area")) {
				bundle.putInt("Area", args.getInt("Area"));
			}

		}
		else {
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
				bundle.putBoolean("VolumeTypeOut", true);
			}
			else {
				bundle.putBoolean("VolumeTypeOut", false);
			}
			bundle.putBoolean("Composite", true);
			bundle.putBoolean("CompositeChild", true);
			//是否由 StockMain 呼叫而來
			bundle.putBoolean("isStockMainCome", args.getBoolean("isStockMainCome"));
			bundle.putBoolean("IsFirst", true);

			bundle.putBoolean("isDrawClassical", isDrawClassical);

			bundle.putString("FRAME", args.getString("FRAME"));
		}

		// 分時Frame
		mFragmentDetailQuoteChart = getChildFragmentManager().findFragmentByTag(RTDiagram.class.getName());
		if (null == mFragmentDetailQuoteChart) {

			mFragmentDetailQuoteChart = new RTDiagram();
			mFragmentDetailQuoteChart.setArguments(bundle);

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// Multiple-window mode places the chart in the lower pane and the quote panel in the
			// upper one, and other modes swap them. commitAllowingStateLoss lets the add go
			// through even after state has been saved.
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				transaction.add(R.id.detail_quote_down, mFragmentDetailQuoteChart, mFragmentDetailQuoteChart.getClass().getName()).commitAllowingStateLoss();
			}
			else {
				transaction.add(R.id.detail_quote_up, mFragmentDetailQuoteChart, mFragmentDetailQuoteChart.getClass().getName()).commitAllowingStateLoss();
			}
		}
		else {
			Fragment.instantiate(activity, mFragmentDetailQuoteChart.getClass().getName(), bundle);
		}

		// 詳細報價Frame
		mFragmentDetailQuote = getChildFragmentManager().findFragmentByTag(DetailQuote.class.getName());
		if (null == mFragmentDetailQuote) {

			mFragmentDetailQuote = new DetailQuote();
			mFragmentDetailQuote.setArguments(bundle);

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				transaction.add(R.id.detail_quote_up, mFragmentDetailQuote, mFragmentDetailQuote.getClass().getName()).commitAllowingStateLoss();
			}
			else {
				transaction.add(R.id.detail_quote_down, mFragmentDetailQuote, mFragmentDetailQuote.getClass().getName()).commitAllowingStateLoss();
			}
		}
		else {

			Fragment.instantiate(activity, mFragmentDetailQuote.getClass().getName(), bundle);
		}

		// Old-version mode always shows the upper pane. Otherwise it is hidden only when
		// mWindowState is 2.
		if (isShowOldMode()) {
			detailQuoteUp.setVisibility(View.VISIBLE);
		}
		else {
			detailQuoteUp.setVisibility((mWindowState == 2) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// In multiple-window mode, 100 is forwarded with the Area argument as its result code, 101
		// is forwarded as is, 1 is counted, and any other code goes to the parent unchanged.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {

			if (requestCode == 100) {

				getParentFragment().onActivityResult(100, args.getInt("Area"), null);
			}
			else if (requestCode == 101) {

				getParentFragment().onActivityResult(101, 0, null);
			}
			else if (requestCode == 1) {

				// With Medium set, the first call raises isReady to 1 and sends nothing. The
				// second raises it to 2 and notifies the parent with FunctionCode, and every later
				// call notifies again.
				++isReady;
				if (isReady >= 2 && isChildFragment && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
					if (args.getBoolean("Medium")) {
						Intent i = new Intent();
						i.putExtra("FunctionCode", args.getString("FunctionCode"));
						getParentFragment().onActivityResult(1, 0, i);
					}
				}
			}
			else {

				getParentFragment().onActivityResult(requestCode, resultCode, intent);
			}

		}

		// Runs in every show mode, after any forwarding above.
		if (requestCode == BehaviorUtility.requestCode) {
			BehaviorUtility.getInstance().addToQueueWithRequestCode(activity, "DetailQuoteFrame", BehaviorUtility.requestCode);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only old-version mode reacts to rotation. Landscape hides the lower pane, the action bar
		// and the bottom menu, and portrait restores all three.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				detailQuoteDown.setVisibility(View.GONE);
				getActionBar().hide();
				ShowBottomMenu(false);
			}
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				detailQuoteDown.setVisibility(View.VISIBLE);
				getActionBar().show();
				ShowBottomMenu(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		needsNetworkListener = true;

		super.onCreateView(inflater, container, savedInstanceState);

		// Registration needs a child fragment in either new-mode single-window or double-window
		// mode, while onDestroyView removes the registration whenever isChildFragment is set.
		if (isChildFragment && (((CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW) && CommonInfo.isNewOneMode) || (CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW))) {

			mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
			AppInfo.observer.registerObserver(this, ObserverType.WINDOW_CHANGE);
			AppInfo.observer.registerObserver(this, ObserverType.WINDOW_TOUCH);
		}

		// No saved state means a first creation, so the flags come from arguments. Otherwise they
		// come from the keys written in onSaveInstanceState.
		if (savedInstanceState==null) {
			VolumeTypeOut = args.getBoolean("VolumeTypeOut");
			isDrawClassical = args.getBoolean("isDrawClassical");
		} else {
			VolumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
			isDrawClassical = savedInstanceState.getBoolean("isDrawClassical");
		}


		messageProperties = CommonUtility.getMessageProperties(activity);

		layout_2 = inflater.inflate(R.layout.fragment_detail_quote_frame, container, false);
		if (CommonUtility.isLayoutResponseDebug(activity)) {
			CommonUtility.showLayoutResponseTime(TAG, layout_2);
		}

		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			layout_2.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			// Opaque black. Multiple-window mode uses a transparent background instead.
			layout_2.setBackgroundColor(0xFF000000);
		}

		detailQuoteUp = layout_2.findViewById(R.id.detail_quote_up);
		detailQuoteDown = layout_2.findViewById(R.id.detail_quote_down);

		// Weights split the panes, upper to lower, as 2:3 in multiple-window mode, 5:2 in
		// old-version mode and 3:2 otherwise. Each branch reuses llp, first for the upper pane and
		// then for the lower one.
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) detailQuoteUp.getLayoutParams();
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
			llp.weight = 2;
			detailQuoteUp.setLayoutParams(llp);
			llp = (LinearLayout.LayoutParams) detailQuoteDown.getLayoutParams();
			llp.weight = 3;
			detailQuoteDown.setLayoutParams(llp);
		}else if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
			llp.weight = 5;
			detailQuoteUp.setLayoutParams(llp);
			llp = (LinearLayout.LayoutParams) detailQuoteDown.getLayoutParams();
			llp.weight = 2;
			detailQuoteDown.setLayoutParams(llp);

		} else {
			llp.weight = 3;
			detailQuoteUp.setLayoutParams(llp);
			llp = (LinearLayout.LayoutParams) detailQuoteDown.getLayoutParams();
			llp.weight = 2;
			detailQuoteDown.setLayoutParams(llp);

		}

		detailQuoteUp = layout_2.findViewById(R.id.detail_quote_up);
		detailQuoteDown = layout_2.findViewById(R.id.detail_quote_down);

		// The detector is fed every touch on the root layout, and its result decides whether the
		// event is consumed.
		final GestureDetector gestureDetector = new GestureDetector(activity, new GestureWindow());

		layout_2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return gestureDetector.onTouchEvent(event);
			}
		});

		// If the activity already requests landscape, this applies the same hiding that
		// onConfigurationChanged does for landscape.
		if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			detailQuoteDown.setVisibility(View.GONE);
			getActionBar().hide();
			ShowBottomMenu(false);
		}

		return layout_2;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		if (isChildFragment) {
			AppInfo.observer.removeObserver(this, ObserverType.WINDOW_CHANGE);
			AppInfo.observer.removeObserver(this, ObserverType.WINDOW_TOUCH);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 橫式時按下返回鍵,切回直式
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back in landscape requests portrait and consumes the key. In any other case it goes to
		// the base handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {

			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// On the first resume only (not a new stock detail child), a showMode 0 child notifies the parent with
		// request 105.
		if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION && isChildFragment && !isNewStockDetail) {
			getParentFragment().onActivityResult(105, 0, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones onCreateView reads on recreation.
		outState.putBoolean("VolumeTypeOut", VolumeTypeOut);
		outState.putBoolean("isDrawClassical",isDrawClassical);
	}

	@Override
	public void pushStock(STKItem ref, STKItem mStock) {

		// Forwarded to the quote panel first and then to the chart.
		if (null != mFragmentDetailQuote) {
			((IFragmentEvent) mFragmentDetailQuote).pushStock(ref, mStock);
		}

		if (null != mFragmentDetailQuoteChart) {
			((IFragmentEvent) mFragmentDetailQuoteChart).pushStock(ref, mStock);
		}

	}

	@Override
	public void refreshData() {

		if (null != mFragmentDetailQuote) {
			((IFragmentEvent) mFragmentDetailQuote).refreshData();
		}

		if (null != mFragmentDetailQuoteChart) {
			((IFragmentEvent) mFragmentDetailQuoteChart).refreshData();
		}

	}

	@Override
	public void setSTKItem(STKItem ref) {

		if (null != mFragmentDetailQuote) {
			((IFragmentEvent) mFragmentDetailQuote).setSTKItem(ref);
		}

		if (null != mFragmentDetailQuoteChart) {
			((IFragmentEvent) mFragmentDetailQuoteChart).setSTKItem(ref);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only hiding is passed on, and only to the chart. Becoming visible is not forwarded to
		// either child.
		if (!isVisibleToUser) {

			if (null != mFragmentDetailQuoteChart) {
				mFragmentDetailQuoteChart.setUserVisibleHint(false);
			}
		}

	}

	@Override
	public void updateChange(ObserverType type, Bundle msg, Bundle touch) {

		// mWindowState is set to AFTER_STATUS at once, and the view change is queued on the
		// handler so it runs on the handler's looper thread rather than the notifier's.
		if (type == ObserverType.WINDOW_CHANGE) {

			Message message = new Message();
			message.what = HANDLER_WINDOW_CHANGE;
			message.arg1 = msg.getInt("BEFORE_STATUS");
			message.arg2 = msg.getInt("AFTER_STATUS");
			mWindowState = message.arg2;
			handler.sendMessage(message);
		}
		else if (type == ObserverType.WINDOW_TOUCH) {

			// The touch bundle travels as the message data and is read back in
			// HANDLER_LAYOUT_CHANGE.
			Message message = new Message();
			message.what = HANDLER_LAYOUT_CHANGE;
			message.setData(touch);
			handler.sendMessage(message);
		}
	}

	/**
	 * Created during construction, so it uses the looper of the thread that builds this fragment.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			switch (message.what) {

				case HANDLER_WINDOW_CHANGE:

					// Re-reads the status from AppInfo and acts only when the before and after
					// values differ. For example, 1 to 2 hides the upper pane, and 2 to 1 shows
					// it.
					mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
					if (message.arg1 != message.arg2) {
						if (mWindowState != 2) {
							detailQuoteUp.setVisibility(View.VISIBLE);
						}
						else {
							detailQuoteUp.setVisibility(View.GONE);
						}
					}

					return true;

				case HANDLER_LAYOUT_CHANGE:

					// Acts only when this frame's page is not the current composite page.
					// TOUCH_DOWN hides the whole layout, and any other touch value shows it again.
					if (args.getInt("PAGE ") != Utility.getCompositeCurrentPage(args)) {
						if (message.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
							layout_2.setVisibility(View.GONE);
						}
						else {
							layout_2.setVisibility(View.VISIBLE);
						}
					}
					return true;
			}

			// Any other what code is left unhandled.
			return false;
		}
	});

}
