/*
 * Builds a three-column comparison panel: a header row with a caption on each side around a center
 * total, above a ListView whose rows show a face strip on each side and an item caption in the
 * middle. The constructor loads default captions from message properties, scales sizes with
 * UICalculator and picks skin colors, then calls init. init inflates the layout, derives column
 * widths from the longest caption and hands every value to ItemAdapter. The public setters only
 * store values: they reach the screen when refreshAllContent rebuilds the views through init,
 * while refreshAdapter only re-binds rows using the arrays the adapter already holds.
 */
package com.drateto.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;

import java.util.ArrayList;

/**
 * 韭菜族口碑
 * 
 */
public class AppraiseWidget extends LinearLayout
{	
	/**
	 * Base sizes in unscaled units; the constructor passes them through UICalculator.getRatioWidth
	 * so that they follow the screen width.
	 */
	private final int DEFAULT_TITLE_TEXT_SIZE = 16;
	private final int DEFAULT_TITLE_HEIGHT = 48;
	private final int DEFAULT_CONTENT_HEIGHT = 48;
	private final int DEFAULT_LEFT_RIGHT_PADDING = 5;
	/**
	 * Opaque ARGB color used as the center cell background of each row, unless
	 * setCenterContentBGColor replaces it before a rebuild.
	 */
	private final int DEFAULT_CENTER_CONTENT_BG_COLOR = 0xFF30083A;
	
	private Activity activity;
	private ListView listview;
	private ItemAdapter adapter;
	
	/**
	 * Header captions split from a comma-separated property. init reads indices 0, 1 and 2, so the
	 * list needs at least three entries. Indices 0 and 2 label the side columns, and index 1 only
	 * feeds the width calculation.
	 */
	private String[] titleText;
	/**
	 * One caption per list row; its length sets the row count and the size of the six face arrays
	 * created in the constructor.
	 */
	private String[] rowItemText;
	private int titleTextSize;
	private int titleHeight;
	private int contentHeight;
	private int leftRightPadding;
	private int centerContentBGColor;
	private int contentBGColor;
	private int leftRightBGColor;
	private int leftRightTitleTextColor;
	private int centerTitleTextColor;
	private int centerTitleBGColor;
	
	/**
	 * Per-row face data for the left column, passed by reference to the adapter. The adapter
	 * indexes each array by row position, so each must be at least as long as rowItemText.
	 */
	private int[] leftFaceNum;
	private boolean[] leftFaceStatus;
	private int[] leftFaceColor;
	private int leftSmileColor;
	private int leftEachFaceMargin;
	private boolean leftIsSmile;
	
	private int[] rightFaceNum;
	private boolean[] rightFaceStatus;
	private int[] rightFaceColor;
	private int rightSmileColor;
	private int rightEachFaceMargin;
	private boolean rightIsSmile;
	
	private String totalText;
	
	public AppraiseWidget(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public AppraiseWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		// The cast requires the widget to be inflated with an Activity context; any other Context
		// throws ClassCastException here. The activity supplies the layout inflater and the screen
		// width.
		this.activity = (Activity)context;
		
		// 設定預設值
		titleText = CommonUtility.getMessageProperties(activity).
				getProperty("APPRAISE_WIDGET_TITLE_TEXT").split(",");
		
		rowItemText = CommonUtility.getMessageProperties(activity).
				getProperty("APPRAISE_WIDGET_ROW_ITEM_TEXT").split(",");

		titleTextSize = (int) UICalculator.getRatioWidth(activity, DEFAULT_TITLE_TEXT_SIZE);
		titleHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_TITLE_HEIGHT);
		contentHeight = (int) UICalculator.getRatioWidth(activity, DEFAULT_CONTENT_HEIGHT);
		leftRightPadding = (int) UICalculator.getRatioWidth(activity, DEFAULT_LEFT_RIGHT_PADDING);
		centerContentBGColor = DEFAULT_CENTER_CONTENT_BG_COLOR;
		contentBGColor = SkinUtility.getColor(SkinKey.A03);
		leftRightBGColor = SkinUtility.getColor(SkinKey.A29);
		leftRightTitleTextColor = SkinUtility.getColor(SkinKey.Z06);
		centerTitleTextColor = SkinUtility.getColor(SkinKey.Z06);
		centerTitleBGColor = SkinUtility.getColor(SkinKey.A15);
		
		// New arrays start as zeros and false, so until setLeftContentDetail supplies data each
		// left cell gets a face count of 0.
		leftFaceNum = new int[rowItemText.length];
		leftFaceStatus = new boolean[rowItemText.length];
		leftFaceColor = new int[rowItemText.length];
		leftSmileColor = SkinUtility.getColor(SkinKey.Z05);
		leftEachFaceMargin = (int) UICalculator.getRatioWidth(activity, 1);
		leftIsSmile = false;
		
		rightFaceNum = new int[rowItemText.length];
		rightFaceStatus = new boolean[rowItemText.length];
		rightFaceColor = new int[rowItemText.length];
		rightSmileColor = SkinUtility.getColor(SkinKey.Z05);
		rightEachFaceMargin = (int) UICalculator.getRatioWidth(activity, 1);
		rightIsSmile = true;
		
		totalText = "0";
		
		// 初始化
		init();
	}
	
	/**
	 * Builds the view tree from the current field values. Each call adds a new child, so
	 * refreshAllContent removes the existing views first; otherwise two panels would stack.
	 */
	private void init()
	{
		this.setOrientation(VERTICAL);
		
		View view = activity.getLayoutInflater().inflate(R.layout.appraise_widget_layout, this, false);
		this.addView(view);
		
		// 計算文字的最長字串
		ArrayList<String> parseStringList = new ArrayList<String>();
		// The center column width must fit the longest of titleText[1] and all row captions,
		// counted in characters.
		parseStringList.add(titleText[1]);
		int rowTextLength = rowItemText.length;
		for(int i=0; i<rowTextLength; i++)
		{
			parseStringList.add(rowItemText[i]);
		}
		
		// 找出最長的字串
		int itemTextCount = parseStringList.size();
		int itemTextMaxLength = 0;
		for(int i=0; i<itemTextCount; i++)
		{
			if(parseStringList.get(i).length() > itemTextMaxLength)
			{
				itemTextMaxLength = parseStringList.get(i).length();
			}
		}
		
		// 計算標題的實際寬度
		int titleWidth = titleTextSize * itemTextMaxLength + leftRightPadding * 2;
		// Each side column gets half the width left over after the center column, less one
		// titleTextSize. Example: with a scaled text size of 16, padding of 5, a longest caption
		// of 4 characters and a 480-pixel screen, titleWidth is 16*4+5*2 = 74 and each side is
		// (480-74)/2-16 = 187.
		int leftRightWidth = (int) ((UICalculator.getWidth(activity) - titleWidth) / 2f - titleTextSize);
		
		// 設定highlightLayout的高度
		LinearLayout highlightLayout = (LinearLayout) view.findViewById(R.id.title_layout);
		// The header height is set on the layout params before the first layout pass, so no extra
		// requestLayout is needed.
		highlightLayout.getLayoutParams().height = titleHeight;
		
		TextView titleLeft = (TextView) view.findViewById(R.id.title_left);
		titleLeft.setBackgroundColor(leftRightBGColor);
		// Side captions are fitted into the column width minus padding on both sides.
		UICalculator.setAutoText(titleLeft, titleText[0],
				leftRightWidth - leftRightPadding * 2, titleTextSize);
		titleLeft.setTextColor(leftRightTitleTextColor);
		titleLeft.getLayoutParams().width = leftRightWidth;
		
		TextView titleCenter = (TextView) view.findViewById(R.id.title_center);
		// The center header shows totalText, not titleText[1]. setTotal changes it only after
		// refreshAllContent.
		UICalculator.setAutoText(titleCenter, totalText,
				titleWidth - leftRightPadding * 2, titleTextSize);
		titleCenter.setTextColor(centerTitleTextColor);
		titleCenter.setBackgroundColor(centerTitleBGColor);
		
		TextView titleRight = (TextView) view.findViewById(R.id.title_right);
		titleRight.setBackgroundColor(leftRightBGColor);
		UICalculator.setAutoText(titleRight, titleText[2],
				leftRightWidth - leftRightPadding * 2, titleTextSize);
		titleRight.setTextColor(leftRightTitleTextColor);
		titleRight.getLayoutParams().width = leftRightWidth;
		
		/**
		 * 設定ListView
		 */
		listview = (ListView) view.findViewById(R.id.listview);
		// Order matters: setContentTextSize must come before setTitleWidthHeight, because the
		// latter subtracts the text size from the title width when it stores it.
		adapter = new ItemAdapter();
		adapter.setItemTitle(rowItemText);
		adapter.setContentTextSize((int)UICalculator.getRatioWidth(activity, 16));
		adapter.setTitleWidthHeight(titleWidth, titleHeight);
		// The side cells use contentHeight, while the row itself and its center cell use
		// titleHeight.
		adapter.setLeftRightWidth(leftRightWidth, contentHeight);
		adapter.setPadding(leftRightPadding);
		adapter.setCenterContentBGColor(centerContentBGColor);
		adapter.setLeftContentDetail(leftFaceNum, leftFaceStatus, leftFaceColor, leftSmileColor, leftEachFaceMargin);
		adapter.setRightContentDetail(rightFaceNum, rightFaceStatus, rightFaceColor, rightSmileColor, rightEachFaceMargin);
		
		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling, so contentBGColor shows through.
		listview.setCacheColorHint(0x00000000);
		listview.setAdapter(adapter);
		listview.setBackgroundColor(contentBGColor);
		
	}
	
	/**
	 * 取得此AppraiseWidget中的ListView元件
	 * @return
	 */
	public ListView getAppraiseListView()
	{
		return listview;
	}
	
	/**
	 * 刷新adapter
	 */
	public void refreshAdapter()
	{
		// Rebinds visible rows from the arrays the adapter holds. Changes made in place to those
		// arrays appear, but arrays handed over later by setLeftContentDetail or
		// setRightContentDetail appear only after refreshAllContent.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 重新刷新畫面
	 */
	public void refreshAllContent()
	{
		// Removes the old tree so that init can rebuild it with the current field values.
		this.removeAllViews();
		init();
	}
	
	/**
	 * 設定內容中間的背景顏色
	 * @param centerContentBGColor
	 */
	public void setCenterContentBGColor(int centerContentBGColor)
	{
		// Stores the value only; it is applied when init runs again.
		this.centerContentBGColor = centerContentBGColor;
	}
	
	/**
	 * 設定計數的中間背景顏色
	 * @param centerTitleBGColor
	 */
	public void setCenterTitleBGColor(int centerTitleBGColor)
	{
		this.centerTitleBGColor = centerTitleBGColor;
	}
	
	/**
	 * 設定計數中間的文字顏色
	 * @param centerTitleTextColor
	 */
	public void setCenterTitleTextColor(int centerTitleTextColor)
	{
		this.centerTitleTextColor = centerTitleTextColor;
	}
	
	/**
	 * 設定內容背景顏色
	 * @param contentBGColor
	 */
	public void setContentBGColor(int contentBGColor)
	{
		this.contentBGColor = contentBGColor;
	}
	
	/**
	 * 設定內容的高度
	 * @param contentHeight
	 */
	public void setContentHeight(int contentHeight)
	{
		this.contentHeight = contentHeight;
	}
	
	/**
	 * 設定左邊內容詳細數據資料
	 * 
	 * @param leftFaceNum 左邊笑臉的數量
	 * @param leftFaceStatus 表情符號代表笑臉與哭臉
	 * @param leftFaceColor 表情圖示的顏色
	 * @param leftSmileColor 真正笑臉的顏色
	 * @param leftEachFaceMargin 每個表情圖片間的間隔
	 */
	public void setLeftContentDetail(int[] leftFaceNum, boolean[] leftFaceStatus,
			int[] leftFaceColor, int leftSmileColor, int leftEachFaceMargin)
	{
		// Replaces the references only; the adapter keeps the previous arrays until init runs
		// again.
		this.leftFaceNum = leftFaceNum;
		this.leftFaceStatus = leftFaceStatus;
		this.leftFaceColor = leftFaceColor;
		this.leftSmileColor = leftSmileColor;
		this.leftEachFaceMargin = leftEachFaceMargin;
	}
	
	/**
	 * 設定左右兩側背景顏色
	 * @param leftRightBGColor
	 */
	public void setLeftRightBGColor(int leftRightBGColor)
	{
		this.leftRightBGColor = leftRightBGColor;
	}
	
	/**
	 * 設定左右兩側的padding
	 * @param leftRightPadding
	 */
	public void setLeftRightPadding(int leftRightPadding)
	{
		this.leftRightPadding = leftRightPadding;
	}
	
	/**
	 * 設定左右兩側標題文字顏色
	 * @param leftRightTitleTextColor
	 */
	public void setLeftRightTitleTextColor(int leftRightTitleTextColor)
	{
		this.leftRightTitleTextColor = leftRightTitleTextColor;
	}
	
	/**
	 * 設定右邊內容詳細數據資料
	 * 
	 * @param rightFaceNum 右邊笑臉的數量
	 * @param rightFaceStatus 表情符號代表笑臉與哭臉
	 * @param rightFaceColor 表情圖示的顏色
	 * @param rightSmileColor 真正笑臉的顏色
	 * @param rightEachFaceMargin 每個表情圖片間的間隔
	 */
	public void setRightContentDetail(int[] rightFaceNum, boolean[] rightFaceStatus,
			int[] rightFaceColor, int rightSmileColor, int rightEachFaceMargin)
	{
		this.rightFaceNum = rightFaceNum;
		this.rightFaceStatus = rightFaceStatus;
		this.rightFaceColor = rightFaceColor;
		this.rightSmileColor = rightSmileColor;
		this.rightEachFaceMargin = rightEachFaceMargin;
	}
	
	/**
	 * 設定各欄位代表的內容文字
	 * @param rowItemText
	 */
	public void setRowItemText(String[] rowItemText)
	{
		// On the next rebuild the new captions decide the row count. The face arrays are not
		// resized here, so they must be supplied with a matching length.
		this.rowItemText = rowItemText;
	}
	
	/**
	 * 設定標題的高度
	 * @param titleHeight
	 */
	public void setTitleHeight(int titleHeight)
	{
		this.titleHeight = titleHeight;
	}
	
	/**
	 * 設定標題文字
	 * @param titleText
	 */
	public void setTitleText(String[] titleText)
	{
		this.titleText = titleText;
	}
	
	/**
	 * 設定標題文字大小
	 * @param titleTextSize
	 */
	public void setTitleTextSize(int titleTextSize)
	{
		this.titleTextSize = titleTextSize;
	}
	
	/**
	 * 設定計數表格文字
	 * @param totalText
	 */
	public void setTotal(String totalText)
	{
		this.totalText = totalText;
	}
	
	/**
	 * 內容Adapter
	 *
	 */
	private class ItemAdapter extends BaseAdapter
	{
		/**
		 * Mirrors itemTitle.length and is set together with it in setItemTitle.
		 */
		private int itemCount;
		private String[] itemTitle;
		/**
		 * Stored already reduced by contentTextSize, and used as the width limit for each row's
		 * center caption.
		 */
		private int titleWidth;
		private int titleHeight;
		private int leftRightWidth;
		private int leftRightHeight;
		private int contentTextSize;
		private int commonPadding;
		private int centerContentBGColor;
		
		private int[] leftFaceNum;
		private boolean[] leftFaceStatus;
		private int[] leftFaceColor;
		private int leftSmileColor;
		private int eachLeftFaceMargin;
		private int[] rightFaceNum;
		private boolean[] rightFaceStatus;
		private int[] rightFaceColor;
		private int rightSmileColor;
		private int eachRightFaceMargin;
		
		private ItemAdapter()
		{
			itemCount = 0;
			titleWidth = 0;
			titleHeight = 0;
			leftRightWidth = 0;
			leftRightHeight = 0;
			contentTextSize = 0;
			commonPadding = 0;
			centerContentBGColor = 0;
			
			leftSmileColor = 0;
			rightSmileColor = 0;
			eachRightFaceMargin = 0;
			eachLeftFaceMargin = 0;
		}
		
		@Override
		public int getCount()
		{
			// With no captions set the list is empty, so getView is never asked for a row.
			if(itemTitle == null)
			{
				return 0;
			}
			else
			{
				return itemCount;
			}
		}

		@Override
		public Object getItem(int position) 
		{
			// Rows carry no data object; the position itself is used to index the adapter's
			// arrays.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			View view = null;
			
			// A new row is inflated and sized once, and its holder is stored in the tag so that
			// recycled rows skip the findViewById lookups.
			if(convertView == null)
			{
				holder = new ViewHolder();
				view = activity.getLayoutInflater().
						inflate(R.layout.item_appraise, parent, false);
				
				view.getLayoutParams().height = titleHeight;
				
				view.findViewById(R.id.content_left_layout).getLayoutParams().width = leftRightWidth;
				view.findViewById(R.id.content_left_layout).getLayoutParams().height = leftRightHeight;
				holder.leftFace = (FaceWidget) view.findViewById(R.id.content_left);
				holder.leftFace.getLayoutParams().width = leftRightWidth;
				holder.leftFace.getLayoutParams().height = leftRightHeight;
				// Gives the new face strip an initial setup in fixed green on black with this
				// row's count; the binding below overwrites it.
				holder.leftFace.setFaceDetail(leftFaceNum[position], 0xFF00FF00, 
						0xFF000000, leftRightWidth, leftRightHeight, 0, false, true);
				
				holder.centerText = (TextView) view.findViewById(R.id.content_center);
				holder.centerText.getLayoutParams().height = titleHeight;
				holder.centerText.setBackgroundColor(centerContentBGColor);
				holder.centerText.setTextColor(SkinUtility.getColor(SkinKey.Z06));
				holder.centerText.setGravity(Gravity.CENTER);
				
				view.findViewById(R.id.content_right_layout).getLayoutParams().width = leftRightWidth;
				view.findViewById(R.id.content_right_layout).getLayoutParams().height = leftRightHeight;
				holder.rightFace = (FaceWidget) view.findViewById(R.id.content_right);
				holder.rightFace.getLayoutParams().width = leftRightWidth;
				holder.rightFace.getLayoutParams().height = leftRightHeight;
				holder.rightFace.setFaceDetail(rightFaceNum[position], 0xFFFF0000,
						0xFF000000, leftRightWidth, leftRightHeight, 0, true, false);
				
				view.setTag(holder);
			}
			else
			{
				// A recycled row keeps the sizes set when it was inflated, so changed dimensions
				// reach it only through a rebuild.
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			
			// 清空內容
			holder.leftFace.setFaceDetail(leftFaceNum[position], 0xFF00FF00, 
					0xFF000000, 0, 0, 0, false, true);
			// Each bind first resets both faces with zero width, height and margin and empties the
			// caption, then applies this row's values, so new and reused rows go through the same
			// steps.
			holder.centerText.setText("");
			holder.rightFace.setFaceDetail(rightFaceNum[position], 0xFFFF0000,
					0xFF000000, 0, 0, 0, true, false);
			
			// 加入內容
			holder.leftFace.setFaceDetail(leftFaceNum[position], leftFaceColor[position], 
					leftSmileColor, leftRightWidth, leftRightHeight, eachLeftFaceMargin, 
					leftFaceStatus[position], true);
			
			// The caption width is titleWidth, which already had contentTextSize subtracted in
			// setTitleWidthHeight.
			UICalculator.setAutoText(holder.centerText,
					itemTitle[position], titleWidth,
					contentTextSize);
			
			holder.rightFace.setFaceDetail(rightFaceNum[position], rightFaceColor[position],
					rightSmileColor, leftRightWidth, leftRightHeight, eachRightFaceMargin, 
					rightFaceStatus[position], false);
			
			return view;
		}
		
		/**
		 * 設定中間內容背景顏色
		 * @param centerContentBGColor
		 */
		public void setCenterContentBGColor(int centerContentBGColor)
		{
			this.centerContentBGColor = centerContentBGColor;
		}
		
		/**
		 * 設定內容的文字大小
		 * @param contentTextSize
		 */
		public void setContentTextSize(int contentTextSize)
		{
			this.contentTextSize = contentTextSize;
		}
		
		/**
		 * 設定項目標題
		 * @param itemTitle
		 */
		public void setItemTitle(String[] itemTitle)
		{
			this.itemTitle = itemTitle;
			// A null array throws a NullPointerException here; getCount's null check covers only
			// the time before this is first called.
			itemCount = itemTitle.length;
		}
		
		/**
		 * 設定左邊內容詳細數據資料
		 * 
		 * @param leftFaceNum 左邊笑臉的數量
		 * @param leftFaceStatus 表情符號代表笑臉與哭臉
		 * @param leftFaceColor 表情圖示的顏色
		 * @param leftSmileColor 真正笑臉的顏色
		 * @param eachLeftFaceMargin 每個表情圖片間的間隔
		 */
		public void setLeftContentDetail(int[] leftFaceNum, boolean[] leftFaceStatus,
				int[] leftFaceColor, int leftSmileColor, int eachLeftFaceMargin)
		{
			this.leftFaceNum = leftFaceNum;
			this.leftFaceStatus = leftFaceStatus;
			this.leftFaceColor = leftFaceColor;
			this.leftSmileColor = leftSmileColor;
			this.eachLeftFaceMargin = eachLeftFaceMargin;
		}
		
		/**
		 * 設定左右兩邊的寬度與高度
		 * @param leftRightWidth
		 * @param leftRightHeight
		 */
		public void setLeftRightWidth(int leftRightWidth, int leftRightHeight)
		{
			this.leftRightWidth = leftRightWidth;
			this.leftRightHeight = leftRightHeight;
		}
		
		/**
		 * 設定各個兩端內容的padding
		 * @param commonPadding
		 */
		public void setPadding(int commonPadding)
		{
			this.commonPadding = commonPadding;
		}
		
		/**
		 * 設定右邊內容詳細數據資料
		 * 
		 * @param rightFaceNum 右邊笑臉的數量
		 * @param rightFaceStatus 表情符號代表笑臉與哭臉
		 * @param rightFaceColor 表情圖示的顏色
		 * @param rightSmileColor 真正笑臉的顏色
		 * @param eachRightFaceMargin 每個表情圖片間的間隔
		 */
		public void setRightContentDetail(int[] rightFaceNum, boolean[] rightFaceStatus,
				int[] rightFaceColor, int rightSmileColor, int eachRightFaceMargin)
		{
			this.rightFaceNum = rightFaceNum;
			this.rightFaceStatus = rightFaceStatus;
			this.rightFaceColor = rightFaceColor;
			this.rightSmileColor = rightSmileColor;
			this.eachRightFaceMargin = eachRightFaceMargin;
		}
		
		/**
		 * 設定標題的寬度與高度
		 * @param titleWidth
		 * @param titleHeight
		 */
		public void setTitleWidthHeight(int titleWidth, int titleHeight)
		{
			this.titleWidth = titleWidth;
			// The stored width is the given width minus contentTextSize, so contentTextSize must
			// already be set. At a scaled size of 16, a 74-pixel title leaves 58 pixels for the
			// caption.
			this.titleWidth = titleWidth - contentTextSize;
			this.titleHeight = titleHeight;
		}
	}
	
	/**
	 * 內容框架之元件
	 *
	 */
	private class ViewHolder
	{
		/**
		 * Cached views for one row, filled when the row is inflated and reused while it is
		 * recycled.
		 */
		FaceWidget leftFace;
		TextView centerText;
		FaceWidget rightFace;
	}
}
