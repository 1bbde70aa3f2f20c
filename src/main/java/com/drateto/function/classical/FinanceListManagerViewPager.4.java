package com.drateto.function.classical;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ScrollerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.util.AddCustomDialogUtility;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.ITradeNotification;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceDataLayout;
import com.drateto.widget.FinanceListExpanableListView;
import com.drateto.widget.FinanceRowLayout;
import com.drateto.widget.DratetoViewPagerFinance;
import java.util.ArrayList;

public class FinanceListManagerViewPager extends BaseFragment implements
		ClassicalFinanceInterface, ITradeNotification {

	protected String[] columnKeys;
	private String[] mPositionList;
	boolean canPush;
	protected int columnWidth;
	protected int descriptionWidth;
	protected int changeColumnWidth;
	private Bundle mCustomItemData;
	private Bundle mPosition;


	private String[] originalPositionList;
	protected DratetoViewPagerFinance viewPager;
	protected ArrayList<View> pageViews;
	protected ArrayList<STKItem> stockItems;
	protected ViewPagerAdapter pagerAdapter;
	protected LinearLayout dotLayout;
	protected int currentPage;
	protected float listTitleHeight;
	protected int scrollDistance;
	String myStocks;
	boolean isMyStockList;

	private String marketType;
	private ArrayList<CustomAdapter> viewsAdapter;

	protected Handler mainHandler;

	private View title;
	protected boolean isDataReady;
	protected boolean isPullDownEnabled;
	protected int maxPullDownDistance;
	protected int headerShowThreshold;
	protected int firstVisibleGroup;
	protected int firstVisibleChild;
	protected View contentView;
	protected LinearLayout headerLayout;
	protected ScrollerCompat scroller;
	protected boolean errorTextHidden;

	protected class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> view;

		public ViewPagerAdapter(ArrayList<View> view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			// A null list is treated as zero pages.
			if (view == null)
				return 0;
			else
				return view.size();

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view at the same index it was added from, so pageViews must keep its
			// order while the pager is attached.
			container.removeView(view.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the key object, which is why isViewFromObject
			// can compare by identity.
			container.addView(view.get(position), 0);
			return view.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Integer.toString(position);
		}

	}

	protected View createPageView(LayoutInflater inflater, ViewGroup container,int titleDataWidth, int titleArraowSize) {

		final View finance_list_manger_page = inflater.inflate(R.layout.view_finance_list_manager_viewpager, container, false);
		// One scroller is created once and shared by every page's title row, so all pages slide
		// their columns together.
		if(scroller == null)
			scroller = ScrollerCompat.create(hostActivity);

		final FinanceRowLayout finance_list_manager_main_title = (FinanceRowLayout) finance_list_manger_page.findViewById(R.id.finance_list_manager_main_title);
		finance_list_manager_main_title.setScroller(scroller);
		finance_list_manager_main_title.setIsTitle(true);
		finance_list_manager_main_title.setHeight();

		// The title row spans two name columns plus the description and change columns; for
		// example columnWidth 100, descriptionWidth 150 and changeColumnWidth 80 give 430.
		finance_list_manager_main_title.getLayoutParams().width = columnWidth
				* 2 + descriptionWidth
                + changeColumnWidth;

		final View title_column_name_layout = finance_list_manger_page
				.findViewById(R.id.title_column_name_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title_column_name_layout.getLayoutParams();
		params.width = columnWidth;


		final ImageView descriptionArrow = (ImageView) finance_list_manger_page.findViewById(R.id.title_column_description_arrow);
		descriptionArrow.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams) descriptionArrow
				.getLayoutParams();
		descriptionParams.width =  titleArraowSize;
		descriptionParams.height = titleArraowSize;

		final TextView descriptionText = (TextView) finance_list_manger_page.findViewById(R.id.title_column_description);
		// Tapping the description always closes the left menu
		descriptionText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				errorTextHidden = false;
                viewPager.setIsOpenLeftMenu(errorTextHidden);
                if(errorTextHidden) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
                    // Scrolls from scrollDistance back to 0 over 1500 ms.
                    scroller.startScroll(scrollDistance, 0,  - scrollDistance, 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
                    // Scrolls from 0 to scrollDistance over 1500 ms.
                    scroller.startScroll(0,0, scrollDistance, 0, 1500);
                }
                // The rows are redrawn so they follow the new column offset.
                refreshListItems();
			}});


		final ImageView nameArrow = (ImageView) finance_list_manger_page.findViewById(R.id.title_column_name_arrow);
		final TextView nameText = (TextView) finance_list_manger_page.findViewById(R.id.title_column_name);
		nameArrow.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameArrow
				.getLayoutParams();

		nameParams.width =  titleArraowSize;
		nameParams.height = titleArraowSize;

		// Tapping the name toggles the left menu
		nameText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap flips the menu state; the arrows and scroll direction follow the new
				// value.
				errorTextHidden = !errorTextHidden;
                viewPager.setIsOpenLeftMenu(errorTextHidden);
                if(errorTextHidden) {
                    descriptionArrow.setVisibility(View.VISIBLE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.GONE);
                    scroller.startScroll(scrollDistance, 0,  - scrollDistance, 0, 1500);
                } else {
                    descriptionArrow.setVisibility(View.GONE);
                    finance_list_manger_page.findViewById(R.id.title_column_name_arrow).setVisibility(View.VISIBLE);
                    scroller.startScroll(0,0, scrollDistance, 0, 1500);
                }
                refreshListItems();
			}});

		descriptionArrow.setVisibility(View.GONE);
		nameArrow.setVisibility(View.VISIBLE);


		final FinanceDataLayout titleData = (FinanceDataLayout) finance_list_manger_page.findViewById(R.id.title_column_data);
		titleData.getLayoutParams().width = titleDataWidth;
		titleData.setIsTitle(true);
		titleData.setHeight();

		final FinanceListExpanableListView listView = (FinanceListExpanableListView) finance_list_manger_page
				.findViewById(R.id.expanablelistview);
		listView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) headerLayout.getLayoutParams());
		listView.setColumnNameWidth(columnWidth);

		listView.setOnListener(hostActivity,
				new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

					@Override
					public void onFling(int distanceX, int distanceY,
							int velocityX, int velocityY, int maxX, int maxY,
							int scrollX, int scrollY, int clientX, int clientY) {
					}

					@Override
					public void onCloseLeftMenu() {
						errorTextHidden = false;
                        viewPager.setIsOpenLeftMenu(errorTextHidden);
                        descriptionArrow.setVisibility(View.GONE);
                        nameArrow.setVisibility(View.VISIBLE);

						scroller.startScroll(0,0, scrollDistance, 0, 1500 );

						// On SDK 17 and above the whole list is invalidated on the UI thread; on
						// older versions each row layout is invalidated one by one.
						if(PhoneInfo.sdkVersionCode >=17){
							Runnable inflatter = new Runnable()
							{

								@Override
								public void run() {
									listView.invalidateViews();

								}
							};
							hostActivity.runOnUiThread(inflatter);
						}else{
							for(int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++){
								listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
							}

						}
					}

					@Override
					public void onOpenLeftMenu() {
						errorTextHidden = true;
                        viewPager.setIsOpenLeftMenu(errorTextHidden);
                        descriptionArrow.setVisibility(View.VISIBLE);
                        nameArrow.setVisibility(View.GONE);

						scroller.startScroll(scrollDistance, 0,  - scrollDistance, 0, 1500);

						if(PhoneInfo.sdkVersionCode >=17){
							Runnable inflatter = new Runnable()
							{

								@Override
								public void run() {
									listView.invalidateViews();

								}
							};
							hostActivity.runOnUiThread(inflatter);
						}else{
							for(int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++){
								listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
							}
						}
					}

					@Override
					public void onSliding(int position) {
					}

					@Override
					public void onTouchDown(float x, float y) {
					}

					@Override
					public void onTouchUp(float x, float y) {

					}

					@Override
					public void onRefreshing(int color, String colorText) {
						// Pull events do nothing while pull down is disabled, for example after
						// switching to a custom list in notification.
						if(!isPullDownEnabled){
							return;
						}
						isDataReady = true;

						android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
						// In a refresh, color is used as the absolute header height, not as a
						// delta as in onPulling.
						params.height = color;
						params.bottomMargin = color;

						headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar).setVisibility(View.VISIBLE);
						((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(colorText);

						// Message 7 is posted 3000 ms after a refresh starts.
						mainHandler.sendEmptyMessageDelayed(7, 3000);

					}

					@Override
					public void onPulling(int color, String colorText) {
						if(!isPullDownEnabled){
							return;
						}
						// Once a refresh has started, later pull events are ignored so the header
						// height is not moved during loading.
						if(isDataReady) {
							return;
						}

						android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
						int bottomMargin = params.bottomMargin;
						// Here color is a delta: the header grows by subtracting it from the
						// current margin; for example a margin of 20 and a color of -15 give 35.
						params.height = bottomMargin - color;
						params.bottomMargin = bottomMargin - color;

						// The header text is chosen from the margin before clamping, so it may
						// briefly reflect a value outside the allowed range.
						updatePullDownHeader(colorText);

						// Keep the header within the allowed pull range
						if(params.bottomMargin > maxPullDownDistance) {
							params.height = maxPullDownDistance;
							params.bottomMargin = maxPullDownDistance;
						} else if(params.bottomMargin <= 0){
							params.height = 0;
							params.bottomMargin = 0;
						}
					}

					@Override
					public void onCloseHeader() {
						if(!isPullDownEnabled){
							return;
						}
						// Header closing goes through the handler as message 8 rather than
						// changing the layout here.
						mainHandler.sendEmptyMessage(8);
					}
				});
		listView.setMaxPullDownDistance(maxPullDownDistance);
		listView.setPullDownEnable(isPullDownEnabled);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState) {

				// State 0 is SCROLL_STATE_IDLE; the top group is recorded only when scrolling
				// stops, but the pixel offset of the first child is refreshed on every state
				// change.
				if (scrollState == 0) {
					firstVisibleGroup = listView.getFirstVisiblePosition();

				}
				if(listView != null) {
					View v = listView.getChildAt(0);
					firstVisibleChild = (v == null) ? 0 :  v.getTop();
				}
			}
		});

		listView.setGroupIndicator(null);

		listView.setCacheColorHint(0);
		listView.setOnGroupExpandListener(null);
		return finance_list_manger_page;
	}


	protected void initViewPager(LayoutInflater inflater, ViewGroup container) {
		viewPager = (DratetoViewPagerFinance) contentView.findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				int viewCount = pageViews.size();
				FinanceListExpanableListView tmpListView;
				for (int i = 0; i < viewCount; i++) {

					tmpListView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					// Every page is moved to the same group and offset while swiping, so a newly
					// shown page lines up with the one being left.
					tmpListView.setSelectionFromTop(firstVisibleGroup, firstVisibleChild);

				}
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				Runnable Inflate = new Runnable()
				{
					@Override
					public void run() {

						for (int i = 0; i < dotLayout.getChildCount(); i++) {
							((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.ic_dot_gray);
						}
						((ImageView) dotLayout.getChildAt(currentPage)).setImageResource(R.drawable.ic_dot_white);

					}
				};
				hostActivity.runOnUiThread(Inflate);

			}


		});
		viewPager.setColumnNameWidth(columnWidth);

		viewPager.setLeftMenuListener(new DratetoViewPagerFinance.PagerInterface() {

			@Override
			public void onCloseLeftMenu() {


			}

			@Override
			public void onOpenLeftMenu() {

			}
		});
		LinearLayout.LayoutParams lp_dot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Dots are a quarter of the title height and arrows a third; for example a 60 px title
		// gives 15 px dots and 20 px arrows.
		lp_dot.height = (int) listTitleHeight/4;
		lp_dot.width = (int) listTitleHeight/4;
		lp_dot.leftMargin = (int) UICalculator.getRatioWidth(hostActivity, 8);
		dotLayout = (LinearLayout) contentView.findViewById(R.id.dot_layout);

		pageViews = new ArrayList<View>();
		// One page per three column keys, using integer division, so leftover keys get no page;
		// for example 10 keys give 3 pages and the tenth key is not shown.
		int numberOfPages = columnKeys.length /3;
		// Each page's data area holds three columns, matching the three keys that go to each page.
		int titleDataWidth = columnWidth * 3;
		int columnNameWidth = columnWidth * 2;
		int titleArraowSize =   (int)listTitleHeight/3;
		for (int i = 0; i < numberOfPages; i++) {
			ImageView dot = new ImageView(hostActivity);
			dot.setLayoutParams(lp_dot);
			// Dot and page ids both equal the page index.
			dot.setId(i);
			if(i == currentPage){
				dot.setImageResource(R.drawable.ic_dot_white);
			}else{
				dot.setImageResource(R.drawable.ic_dot_gray);
			}
			dotLayout.addView(dot);
			View pageView = createPageView(inflater, container,titleDataWidth, titleArraowSize);
			pageView.setId(i);
			setupTitleColumns(i, pageView, columnNameWidth);
			pageViews.add(pageView);
		}
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
	}
	@Override
	public int getCurrentpage() {
		return currentPage;
	}

	protected void refreshListItems(){
		// Only the list on the current page is redrawn; other pages pick up the change when shown.
		final FinanceListExpanableListView listView = (FinanceListExpanableListView) pageViews.get(currentPage).findViewById(R.id.expanablelistview);
		if(PhoneInfo.sdkVersionCode >=17){
			Runnable inflatter = new Runnable()
			{

				@Override
				public void run() {
					listView.invalidateViews();

				}
			};
			hostActivity.runOnUiThread(inflatter);
		}else{
			for(int i = listView.getFirstVisiblePosition(); i < listView.getChildCount(); i++){
				listView.getChildAt(i).findViewById(R.id.finance_list_item_row_layout).postInvalidate();
			}
		}
	}

	protected void updatePullDownHeader(String colorText){
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)headerLayout.getLayoutParams();

		// Above the threshold the header shows with text; at zero or less it is hidden and its
		// text cleared; in between it stays visible with text. The progress bar is hidden in every
		// case, since only onRefreshing shows it.
		if(params.bottomMargin > headerShowThreshold) {
			headerLayout.setVisibility(View.VISIBLE);
			((ProgressBar)headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(colorText);
		} else if(params.bottomMargin <= 0) {
			headerLayout.setVisibility(View.GONE);
			((ProgressBar)headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText("");
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			((ProgressBar)headerLayout.findViewById(R.id.finance_list_maamger_header_progressbar)).setVisibility(View.GONE);
			((TextView)headerLayout.findViewById(R.id.finance_list_maamger_header_text)).setText(colorText);
		}
	}

	@Override
	public void notification(Message msg) {
		switch (msg.what) {
			case 1:
				// Switching to a custom list: the position data is cleared and fresh bundles are
				// made before the request is sent.
				myStocks=(String) msg.obj;
				isMyStockList = true;

				canPush = false;
				marketType = "01";
				mPositionList = null;
				originalPositionList = null;
				mCustomItemData = new Bundle();
				mPosition = new Bundle();

				((TextView) title.findViewById(R.id.actionbar_title))
						.setText(TradeImpl.accInfo
								.getMessage("BACK_LIST_TITLE"));
				title.findViewById(R.id.actionbar_right)
						.setVisibility(View.INVISIBLE);

				// Disable pull down on every page
				isPullDownEnabled = false;
				// Every page has its own list, so each one must be told that pull down is now
				// disabled.
				int viewCount = pageViews.size();
				for (int i = 0; i < viewCount; i++) {
					FinanceListExpanableListView tmpListView = (FinanceListExpanableListView) pageViews.get(i).findViewById(R.id.expanablelistview);
					tmpListView.setPullDownEnable(isPullDownEnabled);
				}

				// Message 6 is posted 500 ms later, and the request is sent right after it is
				// queued.
				mainHandler.sendEmptyMessageDelayed(6, 500);
				sendTelegram();
				break;
			case 2:
				// The message text is shown and any progress dialog is closed.
				ToastUtility.showMessage(hostActivity, (String) msg.obj);
				functionHost.dismissProgressDialog();
				break;
			case 3:
				functionHost.showProgressDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// After release only the base class handles the result.
		if (isReleased)
			return;

		// Request 101 without the Custom preference adds the current items to a custom list; if no
		// items have loaded yet, the user is told to wait and nothing is sent.
		if(!preferences.getBoolean("Custom") && requestCode==101){
			if(stockItems ==null){
				ToastUtility.showMessage(hostActivity, getLanguageProperties(hostActivity).getProperty("DATA_LOADING_PLEASE_WAIT"));
				return;
			}else{
				Bundle eventBundle=new Bundle();
				eventBundle.putString("FunctionType",
						"EventManager");
				eventBundle.putString("FunctionEvent",
						"AddCustomList");
				Bundle addCustomListSet=new Bundle();
				addCustomListSet.putParcelableArrayList("ItemSet", stockItems);
				eventBundle.putBundle("Config", addCustomListSet);
				functionHost.doFunctionEvent(eventBundle);
				return;
			}
		}
		// Request 100 only redraws the existing adapters and skips the listener set up below.
		if (requestCode == 100) {
			for (int i = 0; i < viewsAdapter.size(); i++)
				viewsAdapter.get(i).notifyDataSetChanged();
			return;
		}
		// Any other result registers a listener that forwards selected items as an AddCustomList
		// event and drives the progress dialog.
		AddCustomDialogUtility.setOnListener(hostActivity,
				new AddCustomDialogUtility.AddCustomInteface(){

					@Override
					public void changeToAddCustomList(ArrayList<STKItem> items) {
						Bundle eventBundle=new Bundle();
						eventBundle.putString("FunctionType",
								"EventManager");
						eventBundle.putString("FunctionEvent",
								"AddCustomList");
						Bundle addCustomListSet=new Bundle();
						addCustomListSet.putParcelableArrayList("ItemSet", items);
						eventBundle.putBundle("Config", addCustomListSet);
						functionHost.doFunctionEvent(eventBundle);
					}

					@Override
					public void dismissProgressBar() {
						functionHost.dismissProgressDialog();
					}

					@Override
					public void showProgressBar() {
						functionHost.showProgressDialog();
					}});
	}



}
