/*
 * Builds a centered PopupWindow that holds a title, a column of item rows and an alternate column
 * of five group rows. A constructor fixes the width. init must run before showPopupOn: it sets the
 * height, inflates the layout, builds both columns and picks which one is shown first. The add
 * button calls switchViewType to swap the columns with a slide. The item and group arrays, the
 * horn image and the badge frames are kept in fields so callers can attach listeners and change
 * state after init.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

/**
 *	彈出視窗小工具。
 *	定義View1與View2兩種不同的顯示List。
 */
public class PopUpWidget {
	
	Context context;
	LinearLayout contentLayout;
	
	Button addButton;
	Button closeButton;
	
	/**
	 * Badge frames of the five group rows, created by drawGroupsButtonView. setGroupMaxAndDisable
	 * changes their background.
	 */
	FrameLayout[] groupBackgrounds = new FrameLayout[5];
	
    ImageView  hornImage;
    boolean vocalEnabled; // record horn activated or not.
	
	PopupWindow popupWindow;
	View popupView;
	/**
	 * Width in pixels. init derives the popup height from it.
	 */
	int popupWidth;
	
	FrameLayout[] groupButtons;
	/**
	 * Holds the array stored by the most recent items builder: RelativeLayout[] from
	 * drawItemsView2 or Button[] from drawItemsView. The two getters each cast it to one of these
	 * types.
	 */
	Object itemViews;
	
	public enum popType{
		VIEW1,VIEW2,VIEW_ERROR
	}
	
	/**
	 *	constructor for popupWindow
	 *	初始化popupWindow屬性。
	 *
	 *	@param	context 	- 	neeed for creating PopupWindow, and should be an activity
	 *	@param	width 		-	
	 *	@param	factor 		-	
	 */
	public PopUpWidget(Context context, int width, float factor){
		this.context = context;
		
		popupWindow = new PopupWindow(context);
		popupWidth = width;
		popupWindow.setWidth(width);
		// The height is truncated to int. init replaces it based on the item count.
		popupWindow.setHeight((int)(width*factor));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
	}
	
	public PopUpWidget(Context context){
		this.context = context;
		popupWindow = new PopupWindow(context);
		
		Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		float width = context.getResources().getDisplayMetrics().xdpi;
		int width2 = context.getResources().getDisplayMetrics().widthPixels;
		
		// widthPixels divided by xdpi gives the screen width in inches. Example: 1080 px at 400
		// dpi is 2.7 in, so the width is 5/6 of 1080, which is 900. 1600 px at 213 dpi is about
		// 7.5 in, so the width is 1600*4/7, which is 914.
		if ((width2/width) >= 3.5) {
			popupWidth = display.getWidth() * 4 / 7;
		} else {
			popupWidth = display.getWidth() * 5 / 6;
		}
		
		popupWindow.setWidth(popupWidth);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		
		/**
		 *	為了設定空白點可以隱藏popupWindow。
		 */
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 *	初始化popupWindow。分別產生兩種不同的視圖清單。
	 *	兩種清單的差異：
	 *		1. VIEW1 需要同時有按鈕個關閉按鈕
	 *		2. VIEW2 only add groups
	 *
	 *	@param	type 	-	描述使用VIEW1或VIEW2方式來顯示popupWindow
	 *	@param	title 	-	設定popupView上方的標題字
	 *	@param	items 	-	設定popupView中顯示按鈕清單
	 */
	public void init(popType type, String title, String[] items, boolean vocal){
		/**
		 *	依項目數量計算popupWindow高度。
		 */
		if (items.length >= 4)
			popupWindow.setHeight((int)(popupWidth*(items.length*0.21)));
		else if (items.length == 1)
			popupWindow.setHeight((int)(popupWidth*0.42));
		else 
			popupWindow.setHeight((int)(popupWidth*0.42*2));
		
		// A new array on each init, filled by drawGroupsButtonView below, so listeners from an
		// earlier init stay on the old rows.
		groupButtons = new FrameLayout[5];
		
		// 記錄語音設定狀態
		this.vocalEnabled = vocal;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		popupView = inflater.inflate(R.layout.popup_type01, null);
		contentLayout = (LinearLayout)popupView.findViewById(R.id.content_layout);
		// drawItemsView2 reads vocalEnabled, so it must be assigned first. The call also records
		// hornImage and replaces itemViews with a RelativeLayout[]. The group column is built
		// every time, even when it is never shown.
		View itemsView = drawItemsView2(items);
		View groupsView = drawGroupsButtonView();
		
		
		addButton = (Button)popupView.findViewById(R.id.btn_add);
		
		// VIEW1 and default behave the same. VIEW2 opens directly on the group column, and
		// VIEW_ERROR shows the items without a working add button.
		switch (type){
		case VIEW1:
			contentLayout.addView(itemsView);
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchViewType(itemsView, groupsView);
				}
			});
			break;
		case VIEW2:
			contentLayout.addView(groupsView);
			// GONE removes the button from layout, while INVISIBLE in VIEW_ERROR keeps its space
			// empty.
			addButton.setVisibility(View.GONE);
			break;
		case VIEW_ERROR:
			contentLayout.addView(itemsView);
			addButton.setVisibility(View.INVISIBLE);
			break;
		default:
			contentLayout.addView(itemsView);
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchViewType(itemsView, groupsView);
				}
			});
			break;
		}
		
		closeButton = (Button)popupView.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		
		
		/**
		 *	將定義好的titleBar文字設定好並放置popupView上方。
		 */
		DratetoTextView title_tv = (DratetoTextView)popupView.findViewById(R.id.tv_title);
		title_tv.setGravity(Gravity.CENTER);
		// Casts context to Activity, so a plain Context fails here. Text margin and size come from
		// width ratios, not fixed units.
		title_tv.setTextMargin((int)UICalculator.getRatioWidth((Activity)context, 5));
		title_tv.setTextSize( UICalculator.getRatioWidth((Activity)context, 14));
		title_tv.setText( title );
		
		/**
		 *	新增popupView顯示的邊界
		 */
		popupView.setPadding(10, 10, 10, 10);
		// Installed last so the window receives the fully built view. showPopupOn before init has
		// no content to show.
		popupWindow.setContentView(popupView);
	}
	
	/**
	 *	以VIEW1類型初始化popupWindow。
	 *
	 *	@param	title 	-	標題字串
	 *	@param	items 	-	選單顯示字串
	 */
	public void init(String title, String[] items, boolean vocal){
		init(popType.VIEW1, title, items, vocal);
	}
	
	/**
	 *	popupWindow外部使用呼叫顯示popup畫面。
	 *
	 *	@param	view 	- 	用於定位popup window
	 */
	public void showPopupOn(View view){
		// The view only supplies the window to attach to. Gravity.CENTER with zero offsets centers
		// the popup in that window.
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 *	切換顯示項目清單或群組清單，並播放切換動畫。
	 */
	public void switchViewType(View itemsView, View groupsView){
		// The first child of contentLayout tells which column is showing. removeAllViews keeps
		// exactly one child, so this test stays valid on the next call.
		if (contentLayout.getChildAt(0) == itemsView) {
			addButton.setText("返    回");
			contentLayout.removeAllViews();
			contentLayout.addView(groupsView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Groups slide in horizontally from the right edge over 600 ms. Items, below, slide up
			// from the bottom edge.
			Animation animation = new TranslateAnimation(contentLayout.getWidth(), 0, 0, 0);
			animation.setDuration(600);
			groupsView.startAnimation(animation);
		} else {
			addButton.setText("加入自選");
			contentLayout.removeAllViews();
			contentLayout.addView(itemsView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			Animation animation = new TranslateAnimation(0, 0, contentLayout.getHeight(), 0);
			animation.setDuration(600);
			itemsView.startAnimation(animation);
		}
	}

	public void addStkToGroup(String stock, int grpID){
		
	}
	
	/**
	 *	畫出群組按鈕視圖
	 */
	private View drawGroupsButtonView(){
		/** 
		 *	groupsView 是一LinearLayout，由上排列，
		 *	放置5個 FrameLayout 作為群組按鈕。
		 */
		LinearLayout groupsView = new LinearLayout(this.context);
		groupsView.setOrientation(LinearLayout.VERTICAL);
		groupsView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		/**
		 *	由上而下放置weight=1的按鈕
		 */
		LinearLayout.LayoutParams leagal = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		
		// 36 dp converted to pixels sets the row margins and the badge size.
		int size_imageview = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
		
		FrameLayout viewWrapper;
		
		// Five rows share one weight-1 params object with zero height, so they split the column
		// height equally.
		for (int i=0 ; i<5 ; i++){
			viewWrapper = new FrameLayout(this.context);
			viewWrapper.setContentDescription("加入自選列表"+i);

			TextView group_tv = new TextView(this.context);
			group_tv.setTextColor(Color.DKGRAY);
			group_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			group_tv.setGravity(Gravity.CENTER);
			
			FrameLayout.LayoutParams tv = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tv.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
			// The label sits at the left, inset by half the badge height. No text is set on it
			// here.
			tv.leftMargin = size_imageview/2;
			viewWrapper.addView(group_tv, tv);
			
			/**
			 *	放進一個FrameLayout，內含一個TextView
			 */
			TextView album_tv = new TextView(this.context);
			album_tv.setGravity(Gravity.CENTER);
			album_tv.setTextColor(Color.WHITE);
			album_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// Each badge is stored in groupBackgrounds so its background can be changed later by
			// index.
			groupBackgrounds[i] = new FrameLayout(this.context);
			groupBackgrounds[i].setBackgroundResource(R.drawable.phone_alarm_n);
			FrameLayout.LayoutParams fr_tv = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fr_tv.gravity = Gravity.CENTER;
			groupBackgrounds[i].addView(album_tv, fr_tv);
			
			// The badge is 4/3 of the base size wide and the base size tall, which is 48 by 36 dp,
			// pinned to the right edge.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					size_imageview*4/3, size_imageview);
			fl.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			fl.rightMargin = size_imageview/2;
			viewWrapper.addView(groupBackgrounds[i], fl);
			
			viewWrapper.setClickable(true);
			viewWrapper.setBackgroundResource(R.drawable.selector_btn_ios_white_groups);
			// The clickable wrapper, not the badge, is exposed through getGroupButtons for
			// listeners.
			groupButtons[i] = viewWrapper;
			groupsView.addView(viewWrapper, leagal);
		}
		
		return groupsView;
	}
	
	/**
	 *	 [section] 完成popWindow view type 1
	 */
	private View drawItemsView(String[] items){
		/**
		 *	最後一個按鈕的bottomMargin為0，其餘為10
		 */
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		// Every row but the last gets a 10 px bottom gap, so there is no trailing gap under the
		// list.
		btnLayoutParams.bottomMargin = 10;
		LinearLayout.LayoutParams btnLayoutParams_last = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		btnLayoutParams_last.bottomMargin = 0;
		
		/**
		 *	 定義popWindow的view type的view
		 */
		LinearLayout itemsView = new LinearLayout(this.context);
		itemsView.setOrientation(LinearLayout.VERTICAL);
		itemsView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		/**
		 *	依設定的items列表數量加入按鈕
		 */
		final Button[] buttons = new Button[items.length];
		
		for (int i=0 ; i<items.length ; i++){
			/**
			 *	 定義按鈕
			 */
			buttons[i] = new Button(this.context);
			buttons[i].setText(items[i]);
			buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			buttons[i].setBackgroundResource(R.drawable.selector_btn_ios_white);
			
			if(i == items.length-1)
				itemsView.addView(buttons[i], btnLayoutParams_last);
			else
				itemsView.addView(buttons[i], btnLayoutParams);
		}
		// Overwrites itemViews with a Button[], which getItemButtons expects and getItemButtons2
		// does not.
		this.itemViews = buttons;
		
		return itemsView;
	}
	
	/**
	 *	 [section] 完成popWindow view type 1
	 */
	private View drawItemsView2(String[] items){
		/**
		 *	最後一個按鈕的bottomMargin為0，其餘為10
		 */
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		btnLayoutParams.bottomMargin = 10;
		LinearLayout.LayoutParams btnLayoutParams_last = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		btnLayoutParams_last.bottomMargin = 0;
		
		/**
		 *	 定義popWindow的view type的view
		 */
		LinearLayout itemsView = new LinearLayout(this.context);
		itemsView.setOrientation(LinearLayout.VERTICAL);
		itemsView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		/**
		 *	依設定的items列表數量加入按鈕
		 */
		final RelativeLayout[] buttons = new RelativeLayout[items.length];
		
		for (int i=0 ; i<items.length ; i++){
			/*
			 * VOCAL SETTING
			 * The vocal setting item gets a horn image showing the current state */
			if(items[i].equals("語音設定")){
				// Only an item whose text equals this exact literal gets the horn image.
				// setVocalSettingEnabled runs after makeButtonFL so hornImage already exists.
				buttons[i] = makeButtonFL(items[i], true);
				setVocalSettingEnabled(this.vocalEnabled);
			}else{
				buttons[i] = makeButtonFL(items[i], false);
			}
			
			if(i == items.length-1)
				itemsView.addView(buttons[i], btnLayoutParams_last);
			else
				itemsView.addView(buttons[i], btnLayoutParams);
		}
		// The RelativeLayout[] stored here is what getItemButtons2 and setListenerByEachBtn index.
		this.itemViews = buttons;
		
		return itemsView;
	}
	
	private RelativeLayout makeButtonFL (String title, boolean fl_type){
		
		// Get Layout from different layout file
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new template is inflated for each row, so each row has its own title view.
		RelativeLayout viewWrapper =  (RelativeLayout) inflater.inflate(R.layout.popup_item_button_template, null);
		
		// Show horn_img for the vocal setting item
		if(fl_type){
			viewWrapper.findViewById(R.id.horn_img).setVisibility(View.VISIBLE);
			// When several items are flagged, the last one built owns hornImage.
			this.hornImage = (ImageView)viewWrapper.findViewById(R.id.horn_img);
		}
		
		// Set title text
		TextView button_title_tv;
		button_title_tv = (TextView)viewWrapper.findViewById(R.id.button_title_tv);
		button_title_tv.setText(title);
		
		return viewWrapper;
	}
	
	/* Action Listener */
	public abstract class ItemsListener implements View.OnClickListener{
		
		/**
		 * Row index fixed at construction so one onClick body can tell rows apart. The class is
		 * inner, so it is created through a PopUpWidget instance.
		 */
		private int position = 0;
		
		public ItemsListener(int pos){
			this.position = pos;
		}
		
		public int getPosition(){
			return this.position;
		}
		
		@Override
		public abstract void onClick(View view);
	};

	
	/* Set the listener of the item at the given position */
	public void setListenerByEachBtn(int position, ItemsListener listener){
		// Needs init first and a position from 0 to items.length-1. Setting a listener replaces
		// any earlier one on that row.
		RelativeLayout[] buttons = getItemButtons2();
		buttons[position].setOnClickListener(listener);
	}
	
	/* Horn on/off */
	public void setVocalSettingEnabled(boolean status){
		// Does nothing when no row showed the horn.
		if(hornImage != null){
			if(status){
				hornImage.setBackgroundResource(R.drawable.horn_on);
			}else{
				hornImage.setBackgroundResource(R.drawable.horn_off);
			}
		}
	}
	
	/* Get the group button list*/
	public FrameLayout[] getGroupButtons() {
		return this.groupButtons;
	}
	
	/* Get the original item list*/
	public RelativeLayout[] getItemButtons2() {
		// The cast succeeds only when drawItemsView2 made the last assignment to itemViews.
		return (RelativeLayout[]) this.itemViews;
	}
	
	/* Get the original item list*/
	public Button[] getItemButtons() {
		// The cast succeeds only when drawItemsView made the last assignment to itemViews.
		return (Button[]) this.itemViews;
	}
	
	public void setGroupMaxAndDisable(int group){
		
		// group must be 0 to 4, and the entry is empty until init has built the group column.
		this.groupBackgrounds[group].setBackgroundResource(R.drawable.phone_alarm_d);
	}
	
	/* Dismiss the PopupWindow*/
	public void dismissPopup(){
		this.popupWindow.dismiss();
	}
	
	/* Get the popup height*/
	public int getPopupHeight(){
		return this.popupWindow.getHeight();
	}
	
	/* Get the popup width*/
	public int getPopupWidth(){
		return this.popupWindow.getWidth();
	}
	
	public class ItemsAdapter extends BaseAdapter {
		String[] items;
		int count;
		
		public ItemsAdapter(String[] items){
			this.items = items;
			// The count is captured once, so later changes to the array length are not reflected.
			this.count = items.length;
		}
		
		@Override
		public int getCount() {
			return this.count;
		}

		@Override
		public Object getItem(int index) {
			return this.items[index];
		}

		@Override
		public long getItemId(int index) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int index, View reusedView, ViewGroup parent) {
			// A new TextView is built on each call and reusedView is ignored. The size 20 is in
			// scaled pixels.
			TextView tv = new TextView(context);
			tv.setText(items[index]);
			tv.setTextSize(20);
			
			return tv;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return (this.items.length <= 0);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(
				DataSetObserver observer) {
			
		}
	}
}
