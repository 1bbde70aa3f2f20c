package com.drateto.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ActionMenuListWidget extends PopupWindow {
	private static final int MEASURE_AND_LAYOUT_DONE = 0x00000002;
	
	private final int mLocation[] = new int[2];	
	private final Rect mRect = new Rect();
	
	private Context mContext;	
	private boolean mDismissOnClick;
	
	private int mArrowOffsetY;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mPopupY;
	private boolean mIsDirty;
	private boolean mIsOnTop;
	
	private View mActionBarItem;
	private ListView mListView;
	private LinearLayout mLinearLayout;
	private ListAdapter mAdapter;
	private TextView []textViews;
	private boolean mPopup;
	private int mPrivateFlags;	
	private OnQuickActionClickListener mOnQuickActionClickListener;
	
	private boolean mUseListViewStyle = false;
	private boolean mUseTextViewStyle = false;
	private boolean isShowAtLocation;	
	
	/**
	 * Constructor allowing extra setup.
	 * 
	 * @param context
	 *            Application context.
	 * @param useListViewStyle
	 *            True if listView style to use.
	 * @param contentView
	 *            Content view to use in dialog.
	 * @param width
	 *            Dialog width.
	 * @param height
	 *            Dialog height
	 */
	public ActionMenuListWidget(Context context, boolean useListViewStyle, View contentView, int width, int height) {
		super(contentView, width, height, true);
		
		this.mContext = context;		
		this.mDismissOnClick = true;
		this.mArrowOffsetY = 0;
		
		setTouchable(true);
		setOutsideTouchable(true);
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read once here and is not refreshed when the display changes, for
		// example on rotation.
		this.mScreenWidth = wm.getDefaultDisplay().getWidth();
		this.mScreenHeight = wm.getDefaultDisplay().getHeight();
		this.mActionBarItem = null;
				
		if(useListViewStyle) {
			mUseListViewStyle = true;
		} else {
			mUseTextViewStyle = true;
		}
		
		this.isShowAtLocation = false;
		
		this.mListView = (ListView) contentView.findViewById(R.id.action_menu_listview1);
		this.mLinearLayout = (LinearLayout) contentView.findViewById(R.id.action_menu_linearlayout);
		
		// The two styles are exclusive: only one of the list view and the linear layout is
		// visible.
		if(useListViewStyle) {
			mListView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
		} else if(mUseTextViewStyle) {
			mListView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Constructor for default actionmenu.
	 * @param context Application context.
	 */
	public ActionMenuListWidget(Context context, boolean useListViewStyle) {
		// The style flags must be set before initializeDefault, because it reads them to choose
		// which container is visible.
		super(context);
				
		if(useListViewStyle) {
			mUseListViewStyle = true;
		} else {
			mUseTextViewStyle = true;
		}
		
		this.mContext = context;
		this.initializeDefault();
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);		
	}
		
	/**
	 * Initializes actionmenu with the default layout.
	 */
	private void initializeDefault() {		
		setContentView(R.layout.action_menu_list);
		
		this.mDismissOnClick = true;
		this.mArrowOffsetY = 0;
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		this.mScreenWidth = wm.getDefaultDisplay().getWidth();
		this.mScreenHeight = wm.getDefaultDisplay().getHeight();
		this.mActionBarItem = null;
		
		this.isShowAtLocation = false;
		
		this.mListView = (ListView) getContentView().findViewById(R.id.action_menu_listview1);
		this.mLinearLayout = (LinearLayout) getContentView().findViewById(R.id.action_menu_linearlayout);
		
		if(mUseListViewStyle) {
			mListView.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.GONE);
		} else if(mUseTextViewStyle) {
			mListView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prepares animation style and sets style.
	 */
	private void prepareAnimationStyle() {
		final int screenWidth = this.mScreenWidth;
		final boolean onTop = this.mIsOnTop;
		final int rectCenter = mRect.centerX();

		// The screen is split into quarter bands on the anchor's centre. With a width of 1080, a
		// centre at or below 270 picks the left style, and one at or above 810 picks the right
		// style.
		if (rectCenter <= screenWidth / 4) {
			setAnimationStyle(onTop ? R.style.Drateto_Animation_PopUp_Left : R.style.Drateto_Animation_PopDown_Left);
		} else if (rectCenter >= screenWidth * 3 / 4) {
			setAnimationStyle(onTop ? R.style.Drateto_Animation_PopUp_Right : R.style.Drateto_Animation_PopDown_Right);
		} else {
			setAnimationStyle(onTop ? R.style.Drateto_Animation_PopUp_Center : R.style.Drateto_Animation_PopDown_Center);
		}
	}
	
	/**
	 * Width is the widest adapter row plus half of it, e.g. a widest row of 200 px gives 300 px.
	 * An empty adapter gives 0. Each row is inflated fresh with a null convert view and measured
	 * unconstrained, so this costs one getView call per item.
	 */
	private int calculateWidth(ListView listView) {
		int widgetWidth = 0; // initialize width of each widget added to listview
		int maxWidgetWidth = 0; // initialize maximum width of widget added to listview
		View widgetView;
		
		for(int i=0;i< listView.getCount();i++) {
			widgetView = listView.getAdapter().getView(i, null, listView);
			widgetView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			widgetWidth = widgetView.getMeasuredWidth();
			
			if(maxWidgetWidth < widgetWidth) {
				maxWidgetWidth = widgetWidth;
			}
		}
		
		maxWidgetWidth = (maxWidgetWidth) + (maxWidgetWidth / 2); // add additional half of current value
		
		return maxWidgetWidth;
	}

	/**
	 * Sets actionbar click listener.
	 */
	private void setActionBarItemClickListener() {

		// The order of checks sets precedence: list style wins over text view style, and the
		// action bar item is used only when both flags are false. setAdapter sets the list flag
		// without clearing the text flag.
		if (this.mUseListViewStyle) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener is read at click time, not when it is attached. If no
					// OnQuickActionClickListener was set, a click throws NullPointerException.
					mOnQuickActionClickListener.onQuickActionClicked(ActionMenuListWidget.this, position);
					if (mDismissOnClick) {
						dismiss();
					}
				}
			});
		} else if (this.mUseTextViewStyle) {
			// Text view style requires setMenu to have filled textViews before show; otherwise
			// this loop throws on a null array.
			for (int i = 0; i < textViews.length; i++) {
				final int j = i;
				
				textViews[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {					
						mOnQuickActionClickListener.onQuickActionClicked(ActionMenuListWidget.this, textViews[j].getId());
						if (mDismissOnClick) {
							dismiss();
						}
					}
				});
			}
		} else if (this.mActionBarItem != null) {
			this.mActionBarItem.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The action bar item reports a fixed id of -1, which no menu index can equal.
					mOnQuickActionClickListener.onQuickActionClicked(ActionMenuListWidget.this, -1);
				}
			});
		}
	}
	
	/**
	 * Returns context.
	 */
	protected Context getContext() {
		return this.mContext;
	}
	
	/**
	 * Returns the screen height.
	 * @return Height.
	 */
	protected int getScreenHeight() {
		return this.mScreenHeight;
	}
	
	/**
	 * Returns the screen width.
	 * @return Width.
	 */
	protected int getScreenWidth() {
		return this.mScreenWidth;
	}

	/**
	 * Measurement of content in specific rect.
	 * @param displayFrame Rect to measure content in.
	 * @param contentView Content view.
	 */
	protected void measureContentAt(Rect displayFrame, View contentView) {
		contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		contentView.measure(MeasureSpec.makeMeasureSpec(getScreenWidth(),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		final int contentHeight = contentView.getMeasuredHeight();

		final int arrowOffsetY = getArrowOffsetY();
		// The popup goes above the anchor when there is more room above than below. For example,
		// with a screen height of 1920, top 900 and bottom 1000, there are 920 px below, so it
		// goes below.
		final boolean onTop = (displayFrame.top > getScreenHeight()
				- displayFrame.bottom ? true : false);

		final int yPos = (onTop ? displayFrame.top - contentHeight + arrowOffsetY
				: displayFrame.bottom - arrowOffsetY);
		setPopupPosition(yPos, onTop);
	}
	
	/**
	 * Sets the location parameters of the popup.
	 * @param yPos Y position.
	 * @param onTop True if we're drawing at the top of a View
	 */
	protected void setPopupPosition(int yPos, boolean onTop) {
		this.mPopupY = yPos;
		this.mIsOnTop = onTop;

		mPrivateFlags |= MEASURE_AND_LAYOUT_DONE;
	}
	
	/**
	 * Returns actionbar item.
	 * @return Actionbar item.
	 */
	public View getActionBarItem() {
		return this.mActionBarItem;
	}
	
	/**
	 * Returns arrow offset on Y axis.
	 * @return Offset.
	 */
	public int getArrowOffsetY() {
		return this.mArrowOffsetY;
	}

	/**
	 * Returns true if dismissing popup on click.
	 * @return True if dismiss on click.
	 */
	public boolean getDismissOnClick() {
		return this.mDismissOnClick;
	}

	/**
	 * Returns true if the popup has been shown.
	 * @return True if the popup has been shown.
	 */
	public boolean isPopup() {
		return this.mPopup;
	}	

	/**
	 * Sets if popup could be shown at specific location.
	 * @param isShowAtLocation True if allowed to show at specific location, otherwise false.
	 */
	public void isShowAtLocation(boolean isShowAtLocation) {
		this.isShowAtLocation = isShowAtLocation;
	}
	
	/**
	 * Returns true if using listview style.
	 * @return True if listview style is used.
	 */
	public boolean isUseListViewStyle() {
		return mUseListViewStyle;
	}
	
	/**
	 * Returns true if using textview style.
	 * @return True if textview style is used.
	 */
	public boolean isUseeTextViewStyle() {
		return mUseTextViewStyle;
	}
	
	/**
	 * Sets an action bar item.
	 * @param actionbarItem Actionbar item to use
	 */
	public void setActionBarItem(View actionbarItem) {
		// Clearing both flags makes setActionBarItemClickListener fall through to the action bar
		// item branch.
		this.mUseListViewStyle = false;
		this.mUseTextViewStyle = false;
		
		this.mActionBarItem = actionbarItem;		
	}	

	/**
	 * Sets an adapter for quick action menu
	 * @param adapter ListAdapter to use
	 */
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);

		// width and height automatically calculated
		this.setWidth(calculateWidth(mListView));
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		// change quickaction style to listview
		this.mUseListViewStyle = true;
	}

	/**
	 * Sets the arrow Y offset.
	 * @param arrowOffsetY Arrow Y offset.
	 */
	public void setArrowOffsetY(int arrowOffsetY) {
		this.mArrowOffsetY = arrowOffsetY;
	}
	
	/**
	 * Sets the contentview to inflate.
	 * @param resourceLayoutId ContentView layout ID.
	 */
	public void setContentView(int resourceLayoutId) {
		// Inflate contentview layout
		LayoutInflater mInflater = LayoutInflater.from(this.mContext);
		View contentView = mInflater.inflate(resourceLayoutId, null);
				
		this.setContentView(contentView);
		
	    // The new layout must contain both ids while either style flag is set, because a missing
	    // view makes the visibility calls below throw.
	    this.mListView = (ListView) contentView.findViewById(R.id.action_menu_listview1);
	    this.mLinearLayout = (LinearLayout) contentView.findViewById(R.id.action_menu_linearlayout);
	    
	    if(mUseListViewStyle) {
	    	this.mListView.setVisibility(View.VISIBLE);
	    	this.mLinearLayout.setVisibility(View.GONE);
	    } else if(mUseTextViewStyle) {
	    	mListView.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
	    }
	}	

	/**
	 * Sets to allow actionmenu to be dismissed when clicked.
	 * @param dismissOnClick True if actionmenu to be dismissed when clicked.
	 */
	public void setDismissOnClick(boolean dismissOnClick) {
		this.mDismissOnClick = dismissOnClick;
	}	
	
	/**
	 * Sets popup menus.
	 * @param menuArray Array of menus.
	 * @throws NullPointerException
	 */
	public void setMenu(String[] menuArray) {
		setMenu(menuArray, false);
	}
	
	/**
	 * Sets popup menus.
	 * @param menuArray Array of menus.
	 * @param isMenuCentered True if menu to be placed center.
	 * @throws NullPointerException
	 */
	public void setMenu(String[]menuArray, boolean isMenuCentered) {
		// A null array throws NullPointerException here. The views are added to mLinearLayout,
		// which must already exist from the content view.
		this.textViews = new TextView[menuArray.length];
		mLinearLayout.removeAllViews();
		
		if(!isMenuCentered) {
			for(int i= 0;i< menuArray.length;i++) {
				textViews[i] = new TextView(this.getContext());
				textViews[i].setText(menuArray[i]);
				// The id equals the array index, and this id is what the click listener reports
				// for the text view style.
				textViews[i].setId(i);				
				textViews[i].setTextSize(16);
				textViews[i].setTextColor(Color.BLACK);
				textViews[i].setPadding(0, 30, 0, 30);
				textViews[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				mLinearLayout.addView(textViews[i]);
				
				// Dividers go only between items, never after the last one.
				if(i != menuArray.length - 1) {
					ImageView divider = new ImageView(getContext());
					divider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
					mLinearLayout.addView(divider);
				}
			}

			// The division happens before the multiply, so for 1080 px this gives 10 * 35 = 350,
			// not 378.
			this.setWidth(this.mScreenWidth / 100 * 35);
			this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			
			// change quickaction style to textview
			this.mUseTextViewStyle = true;
		} else {
			for(int i= 0;i< menuArray.length;i++) {
				textViews[i] = new TextView(this.getContext());
				textViews[i].setText(menuArray[i]);
				textViews[i].setId(i);				
				textViews[i].setTextSize(16);
				textViews[i].setTextColor(Color.BLACK);
				textViews[i].setPadding(0, 30, 0, 30);
				textViews[i].setGravity(Gravity.CENTER);
				textViews[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				mLinearLayout.addView(textViews[i]);
				
				if(i != menuArray.length - 1) {
					ImageView divider = new ImageView(getContext());
					divider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
					mLinearLayout.addView(divider);
				}
			}

			// The same integer order applies as in the left-aligned branch: 1080 px gives 10 * 70
			// = 700.
			this.setWidth(this.mScreenWidth / 100 * 70);
			this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			
			// change quickaction style to textview
			this.mUseTextViewStyle = true;
		}
	}
	
	/**
	  * Sets if quick action should use listview style.
	  *
	  * @param useListViewStyle Set to true if listview style to use, otherwise false.
	  */
	public void setUseistViewStyle(boolean useListViewStyle) {
		this.mUseListViewStyle = useListViewStyle;
	}
		
	/**
	 * Sets a on quickaction click listener.
	 * @param onQuickActionClickListener Click listener for quickaction.
	 */	
	public void setOnQuickActionClickListener(OnQuickActionClickListener onQuickActionClickListener) {
		this.mOnQuickActionClickListener = onQuickActionClickListener;
	}
	
	/**
	 * Shows the quickaction.
	 * @param anchor View to attach for quickaction.
	 */	
	public void show (View anchor) {
		View contentView = getContentView();

		if (contentView == null) {
			throw new IllegalStateException(
					"You need to set the content view using the setContentView method");
		}

		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
		// When showing at a location, no measuring happens, so mRect and mIsOnTop keep the values
		// from the last dropdown show. Before any such show they are an empty rect and false.
		if(!this.isShowAtLocation) {
			// for calculating where to show popup
			anchor.getLocationOnScreen(mLocation);
			mRect.set(mLocation[0], mLocation[1],
					mLocation[0] + anchor.getWidth(),
					mLocation[1] + anchor.getHeight());
			
			measureContentAt(mRect, contentView);
			
			
			// setPopupPosition is the only place that sets this flag, and nothing here clears it.
			// A subclass that overrides measureContentAt must still call setPopupPosition, or show
			// throws here.
			if((mPrivateFlags & MEASURE_AND_LAYOUT_DONE) !=  MEASURE_AND_LAYOUT_DONE) {
				throw new IllegalStateException(
					"onMeasureAndLayout() did not set the widget specification by calling"
					+ " setWidgetSpecs()");
			}		
		}
		
		// set animation style
		prepareAnimationStyle();
		
		if(!this.isShowAtLocation) {
	          showAsDropDown(anchor);
		} else {			
			int[] anchorLocation = new int[2];
			anchor.getLocationInWindow(anchorLocation);
			
			// Window coordinates of the anchor place the popup's top-left corner on the anchor's
			// top-left corner.
			showAtLocation(anchor, Gravity.TOP|Gravity.LEFT, anchorLocation[0], anchorLocation[1]);						
		}	
		
		this.mPopup = true;
		// Click handlers are attached only after the popup is shown, so clicks are reported only
		// after the first show.
		this.setActionBarItemClickListener();
	}
	
	/**
	 * Listener for item click
	 */
	public interface OnQuickActionClickListener {
		public abstract void onQuickActionClicked(ActionMenuListWidget quickAction, int widgetId);
	}
}
