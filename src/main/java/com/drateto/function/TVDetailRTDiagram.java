/*
 * Shows a stock's intraday chart in a TVDiagramNC or a period chart in a DiagramChart, switched by
 * range buttons built from the config properties RTDIAGRAM_RANGE_CODE and RTDIAGRAM_RANGE_NAME.
 * onCreate restores the item, item list and saved chart data, and onCreateView builds the views
 * and buttons, then sizes them through resetLayout once a width is known. onResume and a network
 * reconnect call queryRT, which fetches the STK quote, subscribes to pushes and then chains into
 * sendTelegramCommand for NCEX or CHART2 data. Network callbacks post results to `handler`, and
 * `timeHandler` polls for incremental NCEX data every 5000 ms after a push arrives. The package
 * numbers drop stale replies, and the flags canUseTimer, isQuery, hasPush and isInBackground
 * together gate the polling.
 */
package com.drateto.function;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.function.video.VideoUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DiagramChart;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.SlidingView;
import com.drateto.widget.StockCardView;
import com.drateto.widget.TVDiagramNC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class TVDetailRTDiagram extends BaseFragment
{
	private final static String TAG = "TVDetailRTDiagram";
	private final static boolean DEBUG = false;
	
	private PopupWindow popupWindow;
	private ListView listViewPopup;
	private TextView actionbarText;
	private DiagramChart diagramChart;
	private View layout_2, title, layout_stock_info;
	private RelativeLayout progressBar, viewNotSupport;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout radioGroupLayout;
	private StockCardView stockCardView;
	private ImageView imageRotate;
	/**
	 * isClickName toggles the card strip under the multiple-window action bar; isRotate is set
	 * only when the rotate button requests landscape, and onConfigurationChanged checks it before
	 * raising the landscape event.
	 */
	private boolean isClickName, isRotate;
	private SlidingView slidingView;
	/**
	 * mRangeCodeIndex indexes rangeCode, rangeName and the button ids; mItemPosition indexes
	 * mItemList; mWidth is the width resetLayout divides among the buttons; mWindowState is the
	 * window status, where 2 hides the title and selects VOLUME_IN.
	 */
	private int mRangeCodeIndex, mItemPosition, mWidth, realWidth, mWindowState;
	/**
	 * Holds the number returned for the latest CHART2 request; replies carrying another packageNo
	 * are ignored, and -999 (set again in changeStock) matches no reply.
	 */
	private int CHART2PackageNo = -999;
	private String[] rangeCode, rangeName;
	private PopupAdapter adapterPopup;
	private Drawable drawableUp, drawableDown;
	
	/**
	 * Built once from RT_NOT_SUPPORT; an entry can be a market type, "marketType_type" or "_type",
	 * and refreshData and queryRT test all three forms.
	 */
	private HashSet<String> mNotSupportSet;
	/**
	 * hasPush is set by push callbacks and consumed by one poll; isQuery is true while an NCEX
	 * request is in flight, which blocks overlapping polls; isInBackground is set between onPause
	 * and onResume and suppresses polling.
	 */
	private boolean hasPush, isQuery, isInBackground;
	private TextView mTextStockID, mTextStockTime;
	private STKItem mItemData;
	/**
	 * Last received chart data for the current item; both are written to the saved state and
	 * restored in onCreate so a recreated view can redraw without a new request.
	 */
	private NCData ncData;
	private Chart2Data chartData;
	private TVDiagramNC diagramNC;
	private ArrayList<STKItem> mItemList;
	/**
	 * Callback of the latest CHART2 request; onDestroyView and changeStock set it to null.
	 */
	private ICallback queryChart;
	/**
	 * Number of the latest NCEX request, checked against reply packageNo like CHART2PackageNo;
	 * queryRT also stores the STK send result here, but only to test it for a negative value.
	 */
	private int NCEXPackageNo = -999;
	/**
	 * Message codes handled by `handler`; callbacks that may run off the UI thread post these
	 * instead of touching views directly.
	 */
	private final int HANDLER_RESET_LAYOUT			= 0;
	private final int HANDLER_WINDOW_CHANGE			= 1;
	private final int HANDLER_STOCK_CHANGE			= 2;
	private final int HANDLER_UPDATE_NC_DATA		= 3;
	private final int HANDLER_ADD_DATA				= 4;
	private final int HANDLER_PROGRESS_ON 			= 5;
	private final int HANDLER_PROGRESS_OFF			= 6;
	private final int HANDLER_UPDATE_CHART_DATA		= 7;
	private final int HANDLER_LAYOUT_CHANGE			= 8;
	private final int HANDLER_CLEAR_DATA			= 9;
	private final int HANDLER_BACK					= 10;
	/**
	 * While true, timeHandler reschedules itself every 5000 ms; every stock change sets it false
	 * so the loop stops at its next tick.
	 */
	private boolean canUseTimer = false;
	/**
	 * Result of the last not-supported check for mItemData.
	 */
	private boolean mIsOpen;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// In composite multiple-window mode a "Medium" instance reports its FunctionCode to the
		// parent through request code 1 once the activity exists.
		if(isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			if(arguments.getBoolean("Medium"))
			{
				Intent intent = new Intent();
				intent.putExtra("FunctionCode", arguments.getString("FunctionCode"));
				getParentFragment().onActivityResult(1, 0, intent);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isComposite)
		{
			mRangeCodeIndex = 0;
		}
		else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && (arguments.getBoolean("Simple") || isComposite))
		{
			mRangeCodeIndex = 0;
		}
		else
		{
			mRangeCodeIndex = 0;
		}
		
		// Landscape after the user pressed rotate (isRotate), outside Simple and outside composite
		// in non-single modes, raises an EventManager "RTDiagram" event; IsCompositeData true
		// makes the new instance read the item from Utility.getCompositeData in onCreate.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if( !(isComposite && CommonInfo.showMode != CommonInfo.SHOW_MODE_SINGLE_WINDOW) &&
				!arguments.getBoolean("Simple") &&
				isRotate )
			{
				Bundle bundle = new Bundle();
				bundle.putString("FunctionType", "EventManager");
				bundle.putString("FunctionEvent", "RTDiagram");
				Bundle bundle2 = new Bundle();
				bundle2.putBoolean("IsCompositeData", true);
				bundle.putBundle("Config", bundle2);
				
				host.doFunctionEvent(bundle);
			}
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Going back to portrait clears isRotate and leaves this screen; outside
			// multiple-window mode it first hands the current ItemPosition back to the host so the
			// previous screen can follow the selection.
			isRotate = false;
			
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				if(!arguments.getBoolean("Simple"))
				{
					getFragmentManager().popBackStack();
				}
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putInt("ItemPosition", mItemPosition);
				host.setBackData(0, bundle);
				
				getFragmentManager().popBackStack();
			}
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(isCompositeMode)
		{
			// The shared composite bundle wins over the arguments; without it the list comes from
			// the serializable "stkItem" argument and the first item is shown.
			if(Utility.getCompositeData() != null)
			{
				Bundle bundle = Utility.getCompositeData();
				mItemData = bundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
				mItemPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
				mItemList = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
			}
			else
			{
				mItemList = (ArrayList<STKItem>) getArguments().getSerializable("stkItem");
				mItemPosition = 0;
				// An empty list leaves mItemData null, so later setItem calls are skipped and
				// refreshData shows the not-supported view.
				if(mItemList.size() > 0)
				{
					mItemData = mItemList.get(mItemPosition);
				}
			}
			
			// Only composite mode reads VolumeTypeOut; onCreateView uses it to choose the volume
			// type when isComposite.
			VolumeTypeOut = arguments.getBoolean("VolumeTypeOut");
			
			if(savedInstanceState != null)
			{
				if(savedInstanceState.containsKey("NcData"))
				{
					ncData = savedInstanceState.getParcelable("NcData");
				}
				
				if(savedInstanceState.containsKey("ChartData"))
				{
					chartData = savedInstanceState.getParcelable("ChartData");
				}
			}
		}
		else
		{
			// Outside composite mode a fresh start reads either the shared composite bundle (set
			// before the landscape event) or the single "stkItem" argument; a restart reads the
			// item and data from the saved state instead.
			if(savedInstanceState == null)
			{
				if(arguments.getBoolean("IsCompositeData"))
				{
					Bundle bundle = Utility.getCompositeData();
					mItemData = bundle.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
					mItemPosition = bundle.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);
					mItemList = bundle.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
				}
				else
				{
					mItemData = arguments.getParcelable("stkItem");
					// no saved state exists in this branch, so read from the arguments
					isClickName = arguments.getBoolean("IsClickName");
				}
			}
			else
			{
				mItemData = savedInstanceState.getParcelable("stkItem");
				
				if(savedInstanceState.containsKey("NcData"))
				{
					ncData = savedInstanceState.getParcelable("NcData");
				}
				
				if(savedInstanceState.containsKey("ChartData"))
				{
					chartData = savedInstanceState.getParcelable("ChartData");
				}
			}
		}
		
		// Restoring isRotate keeps the landscape event logic in onConfigurationChanged working
		// after recreation.
		if(savedInstanceState != null)
		{
			isRotate = savedInstanceState.getBoolean("Rotate");
		}
		
		// setCompoundDrawables draws nothing without bounds, so both arrows get a fixed 15 by 10
		// ratio-width box here, once.
		drawableUp = getResources().getDrawable(R.drawable.btn_more_up_v3);
		drawableUp.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 10));
		drawableDown = getResources().getDrawable(R.drawable.btn_more_down_v3);
		drawableDown.setBounds(0, 0, (int) UICalculator.getRatioWidth(activity, 15), (int) UICalculator.getRatioWidth(activity, 10));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Landscape hides the status bar and portrait restores it, so the chart gets the full
		// screen only while rotated.
		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			activity.getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN, WindowManager.LayoutParams. FLAG_FULLSCREEN);
		}
		else if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// Composite double-window views follow window size changes; non-composite ones also follow
		// window touches; the observer is removed in onDestroyView.
		if(isCompositeMode && CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW)
		{
			mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
			AppInfo.observer.registerObserver(observer, ObserverType.WINDOW_CHANGE);
			
			if(!isComposite)
			{
				AppInfo.observer.registerObserver(observer, ObserverType.WINDOW_TOUCH);
			}
		}
		
		messageProperties = CommonUtility.getMessageProperties(activity);
		configProperties = CommonUtility.getConfigProperties(activity);
		// rangeCode and rangeName are parallel arrays: button i shows rangeName[i] and selects
		// rangeCode[i], whose prefix NCEX or CHART2 decides the chart and request type.
		rangeCode = configProperties.getProperty("RTDIAGRAM_RANGE_CODE").split(",");
		rangeName = configProperties.getProperty("RTDIAGRAM_RANGE_NAME").split(",");
		
		// In composite double-window, Simple or composite multiple-window views the range is fixed
		// at 0; elsewhere it is shared through AppInfo, and a first run seeds it with 0 so
		// resetLayout can read it.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isComposite)
		{
			mRangeCodeIndex = 0;
		}
		else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && (arguments.getBoolean("Simple") || isComposite))
		{
			mRangeCodeIndex = 0;
		}
		else
		{
			if(AppInfo.info.containsKey(AppInfoKey.RTDIAGRAM_RANGE_INDEX))
			{
				mRangeCodeIndex = AppInfo.info.getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);
			}
			else
			{
				mRangeCodeIndex = 0;
				AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, 0);
			}
		}
		
		// Built only once per fragment; an empty property leaves the set empty, which marks every
		// item as supported.
		if(mNotSupportSet == null)
		{
			mNotSupportSet = new HashSet<String>();
			String property = configProperties.getProperty("RT_NOT_SUPPORT", "");
			if(property.length() > 0)
			{
				String[] not_support = property.split(",");
				Collections.addAll(mNotSupportSet, not_support);
			}
		}
		
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			layout_2 = inflater.inflate(R.layout.fragment_rt_diagram_stage3, container, false);
		}
		else
		{
			layout_2 = inflater.inflate(R.layout.fragment_rt_diagram, container, false);
		}
		
		// The card strip is a separate view, added to layout_2 further down and shown only by the
		// action bar name toggle.
		horizontalScrollView = (HorizontalScrollView) inflater.inflate(R.layout.layout_top_item_stage3, container, false);
		
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			layout_2.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Runs before the other views are looked up because it only needs layout_2; it fills the
		// stock info block in old mode and does nothing otherwise.
		setStockInfo();
		
		progressBar = (RelativeLayout) layout_2.findViewWithTag("ProgressBar");
		viewNotSupport = (RelativeLayout) layout_2.findViewWithTag("ViewNotSupport");
		title = layout_2.findViewById(R.id.view_line_title);
		title.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 30)));
		
		// In composite mode the in-layout title hosts the range buttons: hidden when isComposite
		// or Simple, and in double-window mode shown unless mWindowState is 2.
		if(isCompositeMode)
		{
			if(isComposite)
			{
				title.setVisibility(View.GONE);
			}
			else
			{
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
				{
					if(arguments.getBoolean("Simple"))
					{
						title.setVisibility(View.GONE);
					}
					else
					{
						title.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(mWindowState != 2)
					{
						title.setVisibility(View.VISIBLE);
					}
					else
					{
						title.setVisibility(View.GONE);
					}
				}
			}
		}
		else
		{
			// Outside composite mode the in-layout title is hidden and `title` is reassigned to an
			// inflated action bar view, so imageRotate and radioGroupLayout below come from the
			// action bar.
			title.setVisibility(View.GONE);
			
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setBackgroundDrawable(null);
			
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				title = inflater.inflate(R.layout.actionbar_rt_diagram_stage3, container, false);
			}
			else
			{
				title = inflater.inflate(R.layout.actionbar_rt_diagram, container, false);	
			}
			
			getSupportActionBar().setCustomView(title);
			getSupportActionBar().show();
			
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				actionbarText = (TextView) title.findViewById(R.id.text);
				actionbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_name_text_size));
				actionbarText.setCompoundDrawables(null, null, drawableDown, null);
				actionbarText.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(activity, 10));
				
				// Opening scrolls the strip to the selected card: each card is height/4 wide (see
				// setCardWidth), so position 3 on a 1280 px tall screen scrolls to 960.
				actionbarText.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						isClickName = !isClickName;
						if(isClickName)
						{
							actionbarText.setTextColor(0xFF00AEFF);
							actionbarText.setCompoundDrawables(null, null, drawableUp, null);
							horizontalScrollView.scrollTo((int) (mItemPosition * UICalculator.getHeight(activity) / 4f), 0);
							horizontalScrollView.setVisibility(View.VISIBLE);
						}
						else
						{
							horizontalScrollView.setVisibility(View.GONE);
							actionbarText.setCompoundDrawables(null, null, drawableDown, null);
							actionbarText.setTextColor(0xFFFFFFFF);
						}
					}
				});
				
				Button imageButton=(Button)title.findViewById(R.id.left);
				imageButton.setBackgroundResource(R.drawable.btn_back_2);
				imageButton.setText("返回");
				// The back button works only in landscape: it hides the layout to avoid a flash,
				// then requests portrait, which leads onConfigurationChanged to pop this screen.
				imageButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
						{
							layout_2.setVisibility(View.INVISIBLE);
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					}
				});
			}
			else
			{
				slidingView = (SlidingView) title.findViewWithTag("SlidingView");
				// Sliding is enabled only when there is more than one item; the name click drops
				// the list popup from the right third of the title, one third of the screen wide.
				slidingView.setEnableSliding(mItemList != null && mItemList.size() > 1);
				slidingView.setOnSlidingViewListener(new SlidingView.OnSlidingViewListener()
				{
					@Override
					public void clickName(boolean isOpen)
					{
						if(isOpen)
						{
							listViewPopup.setSelection(mItemPosition);
							popupWindow.showAsDropDown(title, (int)(2f * UICalculator.getWidth(activity) / 3f) , 0);
							popupWindow.update((int)(UICalculator.getWidth(activity) / 3f), LayoutParams.WRAP_CONTENT);
						}
						else
						{
							popupWindow.dismiss();
						}
					}
					
					@Override
					public void onPreviousItem()
					{
						previousItem();
					}
					
					@Override
					public void onNextItem()
					{
						nextItem();
					}
				});
			}
			
			// Needs actionbarText or slidingView from the branch above; with no item list it
			// leaves the title untouched.
			setTitleName();
			
			// popup setting
			listViewPopup = new ListView(activity);
			listViewPopup.setPadding((int)UICalculator.getRatioWidth(activity, 5), 0, (int)UICalculator.getRatioWidth(activity, 5), 0);
			listViewPopup.setDivider(new ColorDrawable(0xFF000000));
			listViewPopup.setDividerHeight((int) UICalculator.getRatioWidth(activity, 1));
			listViewPopup.setCacheColorHint(Color.TRANSPARENT);
			listViewPopup.setSelection(mItemPosition);
			listViewPopup.setOnItemClickListener(itemClickListener);
			adapterPopup = new PopupAdapter();
			listViewPopup.setAdapter(adapterPopup);
		}
		
		imageRotate = (ImageView) title.findViewById(R.id.image_rotate);
		radioGroupLayout = (LinearLayout) title.findViewById(R.id.radio_group_range);
		
		TextView emptyText = (TextView) viewNotSupport.findViewWithTag("Text");
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
		
		// RT diagram setting
		diagramNC = new TVDiagramNC(activity);
		diagramNC.setLineWidth(UICalculator.getRatioWidth(activity, 1));
		// Restored item and data are handed to the chart so a recreated view redraws the last data
		// before any reply arrives.
		if(mItemData != null)
		{
			diagramNC.setItem(mItemData);
		}
		if(ncData != null)
		{
			diagramNC.setNCData(ncData);
		}
		diagramNC.setTextSize(UICalculator.getRatioWidth(activity, 8));
		diagramNC.setEmptyTextSize(UICalculator.getRatioWidth(activity, 16));
		
		// Double click and drag callbacks matter only when embedded in a composite parent; see
		// doDoubleClick and doViewMove.
		if(isCompositeMode)
		{
			diagramNC.setOnDoubleClick(new TVDiagramNC.OnDoubleClick()
			{
				@Override
				public void onClick()
				{
					doDoubleClick();
				}
			});
			
			diagramNC.setOnViewMove(new TVDiagramNC.OnViewMove()
			{
				@Override
				public void onMove(boolean mIsScroll)
				{
					doViewMove(mIsScroll);
				}
			});
		}
		
		diagramChart = new DiagramChart(activity);
		if(mItemData != null)
		{
			diagramChart.setItem(mItemData);
		}
		if(chartData != null)
		{
			diagramChart.setChartData(chartData);
		}
		diagramChart.setTextSize(UICalculator.getRatioWidth(activity, 12));
		diagramChart.setEmptyTextSize(UICalculator.getRatioWidth(activity, 16));
		if(isCompositeMode)
		{
			diagramChart.setOnDoubleClick(new DiagramChart.OnDoubleClick()
			{
				@Override
				public void onClick()
				{
					doDoubleClick();
				}
			});
		}
		
		// The card strip sits below the stock info block in old mode and below the title
		// otherwise; both charts fill the space below layout_top_item.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		if(isShowOldMode())
		{
			layoutParams.addRule(RelativeLayout.BELOW, R.id.view_stock_info);
		}
		else
		{
			layoutParams.addRule(RelativeLayout.BELOW, R.id.view_line_title);
		}
		
		stockCardView = (StockCardView) horizontalScrollView.findViewById(R.id.stock_card_view);
		stockCardView.setStkItem(mItemList);
		stockCardView.setTextSizeName(UICalculator.getRatioWidth(activity, 14));
		stockCardView.setTextSizePrice(UICalculator.getRatioWidth(activity, 18));
		stockCardView.setCardWidth((int) (UICalculator.getHeight(activity) / 4f));
		stockCardView.setOnSelectListener(new StockCardView.OnSelectListener()
		{
			@Override
			public void onSelect(int index)
			{
				// Selecting the current card does nothing; any other card switches the stock the
				// same way nextItem does and also repaints the popup highlight.
				if(mItemPosition != index)
				{
					mItemPosition = index;
					
					Bundle bundle = Utility.getCompositeData();
					bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
					STKItem item = mItemList.get(mItemPosition);
					bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
					mItemData = item;
					setTitleName();
					setStockInfo();
					
					canUseTimer = false;
					hasPush = false;
					
					adapterPopup.notifyDataSetChanged();
					handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
				}
			}
		});
		
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) stockCardView.getLayoutParams();
		// The strip is as wide as all cards together, count times height/4, so it can scroll; a
		// null list gives width 0.
		lp.width = (int) ((mItemList == null ? 0 : mItemList.size()) * UICalculator.getHeight(activity) / 4f);
		lp.height = (int) UICalculator.getRatioWidth(activity, 56);
		stockCardView.setLayoutParams(lp);
		stockCardView.invalidate();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.layout_top_item);
		
		((RelativeLayout)layout_2).addView(horizontalScrollView, layoutParams);
		((RelativeLayout)layout_2).addView(diagramNC, params);
		((RelativeLayout)layout_2).addView(diagramChart, params);
		
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageRotate.getLayoutParams();
		param.width = (int) UICalculator.getRatioWidth(activity, 25);
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			param.width = (int) UICalculator.getRatioWidth(activity, 50);
		}
		param.height = (int) UICalculator.getRatioWidth(activity, 25);
		param.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
		param.bottomMargin = (int) UICalculator.getRatioWidth(activity, 2);
		param.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
		imageRotate.setLayoutParams(param);
		
		// The rotate button toggles orientation; in old mode the bottom menu is shown again in
		// portrait and hidden in landscape.
		imageRotate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					layout_2.setVisibility(View.INVISIBLE);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					
					if(isShowOldMode())
					{
						ShowBottomMenu(true);
					}
				}
				else if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				{
					isRotate = true;
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					
					if(isShowOldMode())
					{
						ShowBottomMenu(false);
					}
				}
			}
		});
		
		RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) radioGroupLayout
		.getLayoutParams();
		relativeParam.topMargin = (int) UICalculator.getRatioWidth(activity, 2);
		relativeParam.bottomMargin = (int) UICalculator.getRatioWidth(activity, 2);
		relativeParam.leftMargin = (int) UICalculator.getRatioWidth(activity, 2);
		relativeParam.rightMargin = (int) UICalculator.getRatioWidth(activity, 2);
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			relativeParam.rightMargin = 5;
		}
		radioGroupLayout.setLayoutParams(relativeParam);
		
		// Each button's id is its index, which radioClickListener compares with mRangeCodeIndex;
		// width 0 is a placeholder until resetLayout assigns the real width.
		for (int i = 0; i < rangeCode.length; ++i)
		{
			Button radioButton;
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				radioButton = (Button) inflater.inflate(R.layout.radio_button_stage3, radioGroupLayout, false);
				relativeParam.height = (int) UICalculator.getRatioWidth(activity, 25);
				lParam.setMargins(0, 0, (int)UICalculator.getRatioWidth(activity, 1), 0);
			}
			else
			{
				radioButton = (Button) inflater.inflate(R.layout.radio_button, radioGroupLayout, false);
			}
			radioButton.setId(i);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setText(rangeName[i]);
			radioButton.setTextColor(Color.WHITE);
			radioGroupLayout.addView(radioButton, lParam);
		}
		
		if(isCompositeMode && !isComposite)
		{
			// Embedded views learn their width only after layout: the listener runs once, removes
			// itself, stores the width and posts HANDLER_RESET_LAYOUT; a kept mWidth from an
			// earlier view lets resetLayout run at once.
			if(mWidth == 0)
			{
				layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							layout_2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						else
						{
							layout_2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						
						mWidth = layout_2.getWidth();
						handler.sendEmptyMessage(HANDLER_RESET_LAYOUT);
					}
				});
			}
			else
			{
				resetLayout();
			}
		}
		else
		{
			if(isShowOldMode())
			{
				if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					// Without a measured width the buttons get half the screen plus 31 ratio
					// units, or the full width in old-mode portrait.
					mWidth = (int) (UICalculator.getWidth(activity) / 2) + (int)UICalculator.getRatioWidth(activity, 31);
				}
				else
				{
					mWidth = (int)UICalculator.getWidth(activity);
				}
			}
			else
			{
				mWidth = (int) (UICalculator.getWidth(activity) / 2) + (int)UICalculator.getRatioWidth(activity, 31);
			}
			
			resetLayout();
		}
		
		// Composite views take the volume type from the VolumeTypeOut argument; the others choose
		// it by show mode, and double-window mode follows mWindowState as HANDLER_WINDOW_CHANGE
		// does later.
		if(isComposite)
		{
			if(VolumeTypeOut)
			{
				diagramNC.setVolumeType(TVDiagramNC.VolumeType.VOLUME_OUT);
			}
			else
			{
				diagramNC.setVolumeType(TVDiagramNC.VolumeType.VOLUME_IN);
			}
		}
		else
		{
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				if(arguments.getBoolean("Simple"))
				{
					diagramNC.setVolumeType(TVDiagramNC.VolumeType.VOLUME_IN);
				}
				else
				{
					diagramNC.setVolumeType(TVDiagramNC.VolumeType.VOLUME_OUT);
					diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_OUT);
					diagramChart.setShowPeriod(false);
				}
			}
			else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW)
			{
				diagramNC.setVolumeType(TVDiagramNC.VolumeType.VOLUME_OUT);
				diagramChart.setVolumeType(DiagramChart.VolumeType.VOLUME_IN);
			}
			else
			{
				diagramNC.setVolumeType(mWindowState == 2 ? TVDiagramNC.VolumeType.VOLUME_IN : TVDiagramNC.VolumeType.VOLUME_OUT);
				diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
				diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
			}
		}
		
		return layout_2;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if(isCompositeMode)
		{
			AppInfo.observer.removeObserver(observer, ObserverType.WINDOW_CHANGE);
			
			if(!isComposite)
			{
				AppInfo.observer.removeObserver(observer, ObserverType.WINDOW_TOUCH);
			}
		}
		
		// Tearing down the view stops push handling, drops the chart callback and cancels all
		// pending timer ticks, so no polling runs against detached views.
		NetworkManager.getInstance().removeObserver(push);
		
		queryChart = null;
		
		if(timeHandler.hasMessages(0))
		{
			timeHandler.removeMessages(0);
		}
		timeHandler.removeCallbacksAndMessages(null);
	}
	
	private boolean VolumeTypeOut = false;
	/**
	 * Splits mWidth, minus a 31 ratio-unit margin (62 in multiple-window mode), evenly among the
	 * buttons: mWidth 700 with a 31 px margin and 4 buttons gives 167 each.
	 */
	private void resetLayout()
	{
		if(radioGroupLayout.getChildCount() > 0)
		{
			realWidth = (int) ((mWidth - UICalculator.getRatioWidth(activity, 31)) / radioGroupLayout.getChildCount());
			
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				realWidth = (int) ((mWidth - UICalculator.getRatioWidth(activity, 62)) / radioGroupLayout.getChildCount());
			}
			
			for (int i = 0; i < radioGroupLayout.getChildCount(); ++i)
			{
				Button child = (Button) radioGroupLayout.getChildAt(i);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				lp.width = realWidth;
				child.setLayoutParams(lp);
				
				UICalculator.setAutoText(child, rangeName[i], realWidth, UICalculator.getRatioWidth(activity, isCompositeMode ? 12 : 14));
				
				// Composite views outside single-window mode get sized buttons but no click
				// listener, so their range cannot change.
				if(CommonInfo.showMode != CommonInfo.SHOW_MODE_SINGLE_WINDOW && isComposite)
				{
					continue;
				}
				
				child.setOnClickListener(radioClickListener);
			}
			
			changeDiagramView();
		}
		
		// The range index is re-derived with the same rules as onCreateView and then highlighted;
		// with no buttons only this part runs.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isComposite)
		{
			mRangeCodeIndex = 0;
		}
		else if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && (arguments.getBoolean("Simple") || isComposite))
		{
			mRangeCodeIndex = 0;
		}
		else
		{
			mRangeCodeIndex = AppInfo.info.getInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX);
		}
		resetRadioStatus();
	}
	
	private void changeDiagramView()
	{
		// Any view switch stops the NCEX poll loop; the next NCEX reply restarts it.
		canUseTimer = false;
		
		if(rangeCode[mRangeCodeIndex].startsWith("NCEX"))
		{
			isQuery = false;
			diagramNC.setVisibility(View.VISIBLE);
			diagramChart.setVisibility(View.INVISIBLE);
		}
		else if(rangeCode[mRangeCodeIndex].startsWith("CHART2"))
		{
			diagramNC.setVisibility(View.INVISIBLE);
			diagramChart.setVisibility(View.VISIBLE);
			String str = rangeCode[mRangeCodeIndex];
			// A CHART2 code is split on "_": part 1 is the chart type, part 2 the range sent in
			// sendTelegramCommand, and an optional part 3 of "M" or "Y" picks month or year axis
			// labels; for "CHART2_a_b_M" the type is a, range b, axis MONTH.
			String[] sp = str.split("_");
			diagramChart.setRangeText(rangeName[mRangeCodeIndex]);
			if(sp.length > 3)
			{
				if(sp[3].equalsIgnoreCase("M"))
				{
					diagramChart.setTimeType(DiagramChart.TimeType.MONTH);
				}
				else if(sp[3].equalsIgnoreCase("Y"))
				{
					diagramChart.setTimeType(DiagramChart.TimeType.YEAR);
				}
			}
		}
		else
		{
			diagramNC.setVisibility(View.INVISIBLE);
			diagramChart.setVisibility(View.INVISIBLE);
		}
	}
	
	private void resetRadioStatus()
	{
		// The selected button gets the gray shape and the others the radio background, with stage3
		// drawables in multiple-window mode.
		int count = radioGroupLayout.getChildCount();
		if(count > 0)
		{
			for (int i = 0; i < count; ++i)
			{
				Button r = (Button) radioGroupLayout.getChildAt(i);
				
				if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
				{
					if(i == mRangeCodeIndex)
					{
						r.setBackgroundResource(R.drawable.shape_gray_stage3);
					}
					else
					{
						r.setBackgroundResource(R.drawable.bg_btn_radio_stage3);
					}
				}
				else
				{
					if (i == mRangeCodeIndex)
					{
						r.setBackgroundResource(R.drawable.shape_gray);
					}
					else
					{
						r.setBackgroundResource(R.drawable.bg_btn_radio);
					}
				}
			}
		}
	}
	
	private OnClickListener radioClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Views with a fixed range only reset the index to 0 and ignore the click.
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_DOUBLE_WINDOW && isComposite)
			{
				mRangeCodeIndex = 0;
				return;
			}
			
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW && (arguments.getBoolean("Simple") || isComposite))
			{
				mRangeCodeIndex = 0;
				return;
			}
			
			// A new range is stored in AppInfo for other instances, the old data is cleared from
			// both charts, and refreshData requests data for the new range.
			if (v.getId() != mRangeCodeIndex)
			{
				mRangeCodeIndex = v.getId();
				AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, mRangeCodeIndex);
				diagramNC.setNCData(null);
				diagramChart.setChartData(null);
				changeDiagramView();
				resetRadioStatus();
				refreshData();
			}
		}
	};
	
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver()
	{
		@Override
		public void pushAlarm(String serverName, String key, byte[] data)
		{
			// Only the first parsed item is used; a matching code is merged into mItemData, the
			// stock info refresh is posted to the UI thread, and hasPush lets the next timer tick
			// poll.
			STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data).list.get(0);
			if(item.code.equals(mItemData.code))
			{
				STKItemUtility.updateItem(mItemData, item);
				
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						setStockInfo();
					}
				});
				
				hasPush = true;
			}
		}
		
		@Override
		public void pushMessage(String serverName, String message)
		{
		}
	};
	
	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Picking another item from the popup closes it, stops polling until new data arrives,
			// and lets HANDLER_STOCK_CHANGE clear and refetch.
			if(mItemPosition != position)
			{
				mItemPosition = position;
				setTitleName();
				
				if(popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				
				canUseTimer = false;
				hasPush = false;
				
				mItemData = mItemList.get(mItemPosition);
				handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
				
				adapterPopup.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Shows progress (inline in composite mode, host dialog otherwise), then sends an NCEX or
	 * CHART2 request for the current range; every reply, timeout or send failure turns the
	 * progress off again.
	 */
	private void sendTelegramCommand()
	{
		if(isCompositeMode)
		{
			handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
		}
		else
		{
			host.showProgressDialog();
		}
		
		if(rangeCode[mRangeCodeIndex].startsWith("NCEX"))
		{
			isQuery = true;
			
			String ncex_string;
			
			// With no data, or data without indexes, a full request is sent; otherwise the request
			// carries the joined range entries, startDate, rangeCount and the last index so the
			// server returns only newer points.
			if(ncData == null || ncData.idx.isEmpty())
			{
				ncex_string = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, "", "", "", "");
			}
			else
			{
				StringBuilder builder = new StringBuilder();
				for(int i = 0; i < ncData.range.size(); ++i)
				{
					builder.append(ncData.range.get(i));
				}
				
				ncex_string = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, String.valueOf(builder),
						ncData.startDate, String.valueOf(ncData.rangeCount), String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
			}
			
			NCEXPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), ncex_string, new ICallback()
			{
				@Override
				public void callback(TelegramData result)
				{
					isQuery = false;
					
					// packageNo != NCEXPackageNo ，不接受
					if (result.packageNo != NCEXPackageNo)
					{
						if(isCompositeMode)
						{
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
						else
						{
							host.dismissProgressDialog();
						}
						
						timeHandler.removeCallbacksAndMessages(null);
						canUseTimer = true;
						timeHandler.sendEmptyMessageDelayed(0, 5000);
						return;
					}
					
					if(isCompositeMode)
					{
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
					else
					{
						host.dismissProgressDialog();
					}
					
					if (result.gatewayCode == 0 && result.peterCode == 0)
					{
						byte[] return_bytes = CommonUtility.copyByteArray(result.content);
						try
						{
							NCData data = ParserTelegram.parseNCEX(mItemData, return_bytes).get(0);
							if(mItemData.code.equals(data.itemCode))
							{
								Message msg = new Message();
								// The first reply replaces the chart data; later ones are appended
								// through HANDLER_ADD_DATA; the choice uses ncData at the time of
								// the callback.
								msg.what = ncData == null ? HANDLER_UPDATE_NC_DATA : HANDLER_ADD_DATA;
								msg.obj = data;
								handler.sendMessage(msg);
								
								if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
								{
									if(timeHandler.hasMessages(0))
									{
										timeHandler.removeMessages(0);
									}
									
									timeHandler.removeCallbacksAndMessages(null);
								}
								
								// After a good reply any pending tick is cleared and exactly one
								// new tick is scheduled 5000 ms ahead, so the loop never runs
								// twice.
								timeHandler.removeCallbacksAndMessages(null);
								canUseTimer = true;
								timeHandler.sendEmptyMessageDelayed(0, 5000);
							}
							else
							{
								// A reply for another stock discards ncData, so the next poll
								// sends a full request.
								ncData = null;
								
								timeHandler.removeCallbacksAndMessages(null);
								canUseTimer = true;
								timeHandler.sendEmptyMessageDelayed(0, 5000);
							}
						}
						catch (Exception e)
						{
							// On a parse failure the existing data is posted again so the chart
							// redraws what it had, and polling goes on.
							if(ncData != null)
							{
								Message msg = new Message();
								msg.what = HANDLER_UPDATE_NC_DATA;
								msg.obj = ncData;
								handler.sendMessage(msg);
							}
							
							timeHandler.removeCallbacksAndMessages(null);
							canUseTimer = true;
							timeHandler.sendEmptyMessageDelayed(0, 5000);
						}
					}
					else
					{
						// A gateway or server error only shows its message; the poll loop is not
						// restarted, so updates stop until a new request.
						ToastUtility.showMessage(activity, result.message);
					}
				}
				
				@Override
				public void callbackTimeout()
				{
					isQuery = false;
					
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					
					if(isCompositeMode)
					{
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
					else
					{
						host.dismissProgressDialog();
					}
					
					timeHandler.removeCallbacksAndMessages(null);
					canUseTimer = true;
					timeHandler.sendEmptyMessageDelayed(0, 5000);
				}
			});
			
			// A negative number means the send failed before any callback; the error is shown and
			// the progress removed here.
			if(NCEXPackageNo < 0)
			{
				isQuery = false;
				ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
				
				if(isCompositeMode)
				{
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}
				else
				{
					host.dismissProgressDialog();
				}
			}
		}
		else if(rangeCode[mRangeCodeIndex].startsWith("CHART2"))
		{
			// Parts 1 and 2 of the code become the CHART2 type and range; this path starts no poll
			// loop.
			String str_chart2_type = rangeCode[mRangeCodeIndex].split("_")[1];
			String str_chart2_range = rangeCode[mRangeCodeIndex].split("_")[2];
			String chart2_string = FunctionTelegram.getInstance().getChart2(mItemData.code, mItemData.marketType,
					str_chart2_type, "N", "", str_chart2_range, true);
			
			queryChart = new ICallback()
			{
				@Override
				public void callback(TelegramData result)
				{
					if (result.packageNo != CHART2PackageNo)
					{
						if(isCompositeMode)
						{
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
						else
						{
							host.dismissProgressDialog();
						}
						return;
					}
					
					if(isCompositeMode)
					{
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
					else
					{
						host.dismissProgressDialog();
					}
					
					if (result.gatewayCode == 0 && result.peterCode == 0)
					{
						byte[] return_bytes = CommonUtility.copyByteArray(result.content);
						try
						{
							Chart2Data data = ParserTelegram.parseChart2(mItemData, Utility.readString(return_bytes));
							Message msg = new Message();
							msg.what = HANDLER_UPDATE_CHART_DATA;
							msg.obj = data;
							handler.sendMessage(msg);
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						ToastUtility.showMessage(activity, result.message);
					}
				}
				
				@Override
				public void callbackTimeout()
				{
					ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
					
					if(isCompositeMode)
					{
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
					else
					{
						host.dismissProgressDialog();
					}
				}
			};
			
			CHART2PackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), chart2_string, queryChart);
			
			if(CHART2PackageNo < 0)
			{
				ToastUtility.showMessage(activity, getErrorMessage(CHART2PackageNo));
				
				if(isCompositeMode)
				{
					handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
				}
				else
				{
					host.dismissProgressDialog();
				}
			}
		}
	}
	
	/**
	 * Only old mode has the stock info block; it is shown with the title, and its ID and time
	 * fields are refilled from mItemData.
	 */
	private void setStockInfo()
	{
		if(isShowOldMode())
		{
			showStockInfo(true);
			if(title != null)
			{
				title.setVisibility(View.VISIBLE);
			}
			
			mTextStockID = (TextView) layout_2.findViewWithTag("TextStockID");
			mTextStockID.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
			
			mTextStockTime = (TextView) layout_2.findViewWithTag("TextStockTime");
			mTextStockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 12));
			
			setCodeAndTime(mItemData);
		}
	}
	
	private void showStockInfo(boolean isShow)
	{
		// The block is looked up each time and skipped if the layout has none.
		layout_stock_info = layout_2.findViewById(R.id.view_stock_info);
		if(layout_stock_info != null)
		{
			if(isShow)
			{
				layout_stock_info.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_stock_info.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Multiple-window mode shows the name on the action bar text, other modes on the sliding view;
	 * a null list leaves the title as it is.
	 */
	private void setTitleName()
	{
		if(mItemList != null)
		{
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				actionbarText.setText(mItemList.get(mItemPosition).name);
			}
			else
			{
				slidingView.setTextName(mItemList.get(mItemPosition).name);
			}
		}
	}
	
	private void nextItem()
	{
		// Wraps past the end: with 5 items, position 4 moves to 0.
		mItemPosition++;
		mItemPosition = (mItemPosition == mItemList.size()) ? 0 : mItemPosition;
		
		// The shared composite bundle is updated so other views and a recreated instance see the
		// same item.
		Bundle bundle = Utility.getCompositeData();
		bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
		STKItem item = mItemList.get(mItemPosition);
		bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
		mItemData = item;
		setTitleName();
		setStockInfo();
		
		canUseTimer = false;
		hasPush = false;
		
		handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
	}
	
	private void previousItem()
	{
		// Wraps before the start: with 5 items, position 0 becomes 5 and then 4.
		mItemPosition = mItemPosition == 0 ? mItemList.size() : mItemPosition;
		mItemPosition--;
		
		Bundle bundle = Utility.getCompositeData();
		bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
		STKItem item = mItemList.get(mItemPosition);
		bundle.putParcelable(AppInfoKey.COMPOSITE_ITEM_DATA, item);
		mItemData = item;
		setTitleName();
		setStockInfo();
		
		canUseTimer = false;
		hasPush = false;
		
		handler.sendEmptyMessage(HANDLER_STOCK_CHANGE);
	}
	
	private void doDoubleClick()
	{
		// In multiple-window mode polling stops and the parent is told through request codes 100
		// (Simple, with its Area) or 101.
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
			{
				if(timeHandler.hasMessages(0))
				{
					timeHandler.removeMessages(0);
				}
				timeHandler.removeCallbacksAndMessages(null);
			}
			
			if(arguments.getBoolean("Simple"))
			{
				getParentFragment().onActivityResult(100, arguments.getInt("Area"), null);
			}
			else
			{
				getParentFragment().onActivityResult(101, 0, null);
			}
		}
		else
		{
			String frame = arguments.getString("FRAME");
			// Other modes announce a window change for this FRAME, reset the shared range to 0 and
			// refetch; without a FRAME argument nothing happens.
			if(frame != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("FRAME", frame);
				
				AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
				
				mRangeCodeIndex = 0;
				AppInfo.info.putInt(AppInfoKey.RTDIAGRAM_RANGE_INDEX, 0);
				diagramNC.setNCData(null);
				diagramChart.setChartData(null);
				changeDiagramView();
				resetRadioStatus();
				
				refreshData();
			}
		}
	}
	
	/**
	 * Passes the drag state on so the parent can stop paging while the chart is being scrolled;
	 * multiple-window mode uses parent request codes 102 (Simple, with Area) or 2 (Medium).
	 */
	private void doViewMove(boolean isScroll)
	{
		if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW)
		{
			if(arguments.getBoolean("Simple"))
			{
				Intent intent = new Intent();
				intent.putExtra("Area", arguments.getInt("Area"));
				intent.putExtra("ScrollStatus", isScroll);
				getParentFragment().onActivityResult(102, 0, intent);
			}
			else if(arguments.getBoolean("Medium"))
			{
				Intent intent = new Intent();
				intent.putExtra("Scroll", isScroll);
				getParentFragment().onActivityResult(2, 0, intent);
			}
		}
		else
		{
			if(CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW && CommonInfo.isNewOneMode)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsScroll", isScroll);
				AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
			}
			else
			{
				String frame = arguments.getString("FRAME");
				if(frame != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString("FRAME", frame);
					bundle.putBoolean("IsScroll", isScroll);
					
					AppInfo.observer.notifyObserver(ObserverType.NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, bundle, null);
				}
			}
		}
	}
	
	/**
	 * Poll loop: each tick sends an incremental NCEX request only if polling is on, no request is
	 * in flight, a push arrived since the last poll and the screen is in the foreground; otherwise
	 * the tick just reschedules.
	 */
	private Handler timeHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (canUseTimer && !isQuery && hasPush && !isInBackground)
			{
				isQuery = true;
				// hasPush is consumed here, so one push triggers at most one poll.
				hasPush = false;
				
				String ncex_string;
				
				if(ncData == null)
				{
					ncex_string = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, "", "", "", "");
				}
				else
				{
					// Data without ranges or indexes cannot give an incremental request, so it is
					// dropped and a full request is sent.
					if(ncData.range.size() > 0 && ncData.idx.size() > 0)
					{
						StringBuilder builder = new StringBuilder();
						for(int i = 0; i < ncData.range.size(); ++i)
						{
							builder.append(ncData.range.get(i));
						}
						
						ncex_string = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, String.valueOf(builder),
								ncData.startDate, String.valueOf(ncData.rangeCount), String.valueOf(ncData.idx.get(ncData.idx.size() - 1)));
					}
					else
					{
						ncData = null;
						ncex_string = FunctionTelegram.getInstance().getNCEX(true, mItemData.code, mItemData.marketType, "", "", "", "");
					}
				}
				
				if(!ncex_string.equals(""))
				{
					NCEXPackageNo = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), ncex_string, new ICallback()
					{
						@Override
						public void callback(TelegramData result)
						{
							isQuery = false;
							
							// Replies are checked for errors before staleness here; an error reply
							// only clears isQuery, and the next push triggers another attempt.
							if (result.gatewayCode == 0 && result.peterCode == 0)
							{
								// packageNo != NCEXPackageNo ，不接受
								if (result.packageNo != NCEXPackageNo)
								{
									return;
								}
								
								byte[] return_bytes = CommonUtility.copyByteArray(result.content);
								try
								{
									NCData data = ParserTelegram.parseNCEX(mItemData, return_bytes).get(0);
									ArrayList<Integer> idx = data.idx;
									// An empty index list means nothing new, so the chart is left
									// untouched.
									if(idx == null || idx.size() == 0)
									{
										return;
									}
									
									Message msg = new Message();
									msg.what = ncData == null ? HANDLER_UPDATE_NC_DATA : HANDLER_ADD_DATA;
									msg.obj = data;
									handler.sendMessage(msg);
								}
								catch (Exception e)
								{
								}
							}
						}
						
						@Override
						public void callbackTimeout()
						{
							isQuery = false;
						}
					});
					
					if(NCEXPackageNo < 0)
					{
						isQuery = false;
						ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
						
						if(isCompositeMode)
						{
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
						else
						{
							host.dismissProgressDialog();
						}
					}
				}
				else
				{
					isQuery = false;
				}
			}
			
			// Rescheduling stops only when canUseTimer is false, which stock changes and view
			// switches set.
			if(canUseTimer)
			{
				timeHandler.sendEmptyMessageDelayed(0, 5000);
			}
			return true;
		}
	});
	
	/**
	 * Main-thread handler for everything that touches views; network callbacks only post messages
	 * here.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_RESET_LAYOUT:
				{
					resetLayout();
				}
				break;
				
				case HANDLER_WINDOW_CHANGE:
				{
					if(!isComposite)
					{
						// Matches the double-window choice in onCreateView: status 2 hides the
						// title and uses VOLUME_IN with the period shown.
						title.setVisibility(mWindowState != 2 ? View.VISIBLE : View.GONE);
						
						diagramNC.setVolumeType(mWindowState == 2 ? TVDiagramNC.VolumeType.VOLUME_IN : TVDiagramNC.VolumeType.VOLUME_OUT);
						diagramNC.invalidate();
						
						diagramChart.setVolumeType(mWindowState == 2 ? DiagramChart.VolumeType.VOLUME_IN : DiagramChart.VolumeType.VOLUME_OUT);
						diagramChart.setShowPeriod(mWindowState == 2 ? true : false);
						diagramChart.invalidate();
					}
				}
				break;
				
				case HANDLER_STOCK_CHANGE:
				{
					// Keeps the shared position in sync, clears both charts, then refreshData
					// checks support and sends a new request.
					Bundle bundle = Utility.getCompositeData();
					bundle.putInt(AppInfoKey.COMPOSITE_ITEM_POSITION, mItemPosition);
					
					ncData = null;
					diagramNC.setItem(mItemData);
					diagramNC.setNCData(null);
					diagramNC.invalidate();
					
					diagramChart.setItem(mItemData);
					diagramChart.setChartData(null);
					diagramChart.invalidate();
					
					refreshData();
				}
				break;
				
				case HANDLER_UPDATE_NC_DATA:
				{
					// Replaces the data and derives the volume unit and its label from the market
					// type and maxVolumeText.
					ncData = (NCData) msg.obj;
					diagramNC.setItem(mItemData);
					diagramNC.setPriceType(TVDiagramNC.PriceType.PRICE_UP_DOWN);
					diagramNC.setVolumeUnit(FinanceFormat.formatVolumeUnit(mItemData.marketType, ncData.maxVolumeText));
					diagramNC.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(activity, mItemData.marketType, ncData.maxVolumeText));
					diagramNC.setNCData(ncData);
				}
				break;
				
				case HANDLER_ADD_DATA:
				{
					// Appended data is merged into the existing NCData; without a base the message
					// is ignored.
					if(ncData != null && msg.obj != null)
					{
						NCData data = (NCData) msg.obj;
						ncData.addData(data);
						diagramNC.setNCData(ncData);
					}
					
				}
				break;
				
				case HANDLER_PROGRESS_ON:
				{
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
				
				case HANDLER_PROGRESS_OFF:
				{
					progressBar.setVisibility(View.INVISIBLE);
				}
				break;
				
				case HANDLER_UPDATE_CHART_DATA:
				{
					chartData = (Chart2Data) msg.obj;
					diagramChart.setItem(mItemData);
					diagramChart.setChartData(chartData);
					
					if(chartData != null)
					{
						diagramChart.setVolumeUnit(FinanceFormat.formatVolumeUnit(mItemData.marketType, String.valueOf(chartData.maxVolume)));
						diagramChart.setVolumeUnitText(FinanceFormat.formatVolumeUnitText(activity, mItemData.marketType, String.valueOf(chartData.maxVolume)));
					}
				}
				break;
				
				case HANDLER_LAYOUT_CHANGE:
				{
					// When this view's page is not the current composite page, it is hidden while
					// a touch is down and shown again after.
					if(arguments.getInt("PAGE ") != Utility.getCompositeCurrentPage(arguments))
					{
						String str = msg.getData().getString("TOUCH ");
						if(str.equals("TOUCH_DOWN "))
						{
							layout_2.setVisibility(View.GONE);
						}
						else
						{
							layout_2.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
				
				case HANDLER_CLEAR_DATA:
				{
					diagramNC.setNCData(null);
					diagramChart.setChartData(null);
				}
				break;
				
				case HANDLER_BACK:
				{
					// Posted 300 ms after a landscape back key; it hides the layout and requests
					// portrait, as the back button does.
					layout_2.setVisibility(View.INVISIBLE);
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
				
				default:
					return false;
			}
			return true;
		}
	});
	
	private IObserver observer = new IObserver()
	{
		@Override
		public void updateChange(ObserverType type, Bundle bundle1, Bundle bundle2)
		{
			if(type == ObserverType.WINDOW_CHANGE)
			{
				Message msg = new Message();
				msg.what = HANDLER_WINDOW_CHANGE;
				// The new status is stored at once so later code sees it even before the message
				// is handled.
				msg.arg1 = bundle1.getInt("BEFORE_STATUS");
				msg.arg2 = bundle1.getInt("AFTER_STATUS");
				
				mWindowState = msg.arg2;
				
				handler.sendMessage(msg);
			}
			else if(type == ObserverType.STOCK_PUSH)
			{
				// A composite stock push refreshes mItemData from AppInfo and allows the next
				// poll.
				mItemData = AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
				hasPush = true;
			}
			else if(type == ObserverType.WINDOW_TOUCH)
			{
				Message msg = new Message();
				msg.what = HANDLER_LAYOUT_CHANGE;
				msg.setData(bundle2);
				handler.sendMessage(msg);
			}
		}
	};
	
	@Override
	public void changeStock()
	{
		// Resetting both package numbers to -999 drops replies to requests sent for the previous
		// stock.
		NCEXPackageNo = -999;
		CHART2PackageNo = -999;
		queryChart = null;
		
		diagramNC.setItem(mItemData);
		diagramChart.setItem(mItemData);
		
		ncData = null;
		chartData = null;
		
		diagramNC.setNCData(null);
		diagramChart.setChartData(null);
		
		// Clears data and stops polling and queued messages without sending a request; the caller
		// must refresh afterwards.
		canUseTimer = false;
		hasPush = false;
		
		setStockInfo();
		
		timeHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Ticks keep running in the background but send nothing until onResume clears the flag.
		isInBackground = true;
		VideoUtility.getInstance().VideoOnResume(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		isInBackground = false;
		
		setStockInfo();
		
		// The popup is created once, the first time a list exists; dismissing it resets the
		// sliding view through dismissPopupView.
		if(popupWindow == null && listViewPopup != null)
		{
			popupWindow = new PopupWindow(listViewPopup);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					dismissPopupView();
				}
			});
			ColorDrawable drawable = new ColorDrawable(0xF0505050);
			popupWindow.setBackgroundDrawable(drawable);
		}
		
		// Outside composite mode each resume fetches the quote and then the chart; composite
		// parents drive the refresh themselves.
		if(!isCompositeMode)
		{
			queryRT();
		}
		
		VideoUtility.getInstance().VideoOnResume(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// In composite mode the item is restored from the shared bundle instead, so it is saved
		// only outside it.
		if(!isCompositeMode)
		{
			outState.putParcelable("stkItem", mItemData);
		}
		
		if(ncData != null)
		{
			outState.putParcelable("NcData", ncData);
		}
		
		if(chartData != null)
		{
			outState.putParcelable("ChartData", chartData);
		}
		
		outState.putBoolean("IsClickName", isClickName);
		
		outState.putBoolean("Rotate", isRotate);
	}
	
	@Override
	public void pushStock(STKItem item1, STKItem item2)
	{
		// item1 becomes the current item for both charts; the stock info refresh is posted to the
		// UI thread, and hasPush allows the next poll.
		super.pushStock(item1, item2);
		mItemData = item1;
		diagramNC.setItem(mItemData);
		diagramChart.setItem(mItemData);
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setStockInfo();
			}
		});
		
		hasPush = true;
	}
	
	@Override
	protected void onNetworkStatus(NetworkStatus networkStatus)
	{
		// Status 0 means the server is reachable; the quote and chart are fetched again only if it
		// is this item's server.
		if(networkStatus.status == 0)
		{
			// In composite mode the parent frame refreshes this chart on reconnect.
			if(!isCompositeMode && mItemData != null && networkStatus.serverName.equals(PublishTelegram.getInstance().getServerName(mItemData.code, true)))
			{
				queryRT();
			}
		}
		else
		{
			// Any other status removes both kinds of progress indicator.
			handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
			host.dismissProgressDialog();
		}
	}
	
	@Override
	public void refreshData()
	{
		setStockInfo();
		
		// Support check: an empty set or a null item counts as supported; an entry matching the
		// market type, "marketType_type" or "_type" disables the chart, so an item with market X
		// and type Y is blocked by "X", "X_Y" or "_Y".
		if (mNotSupportSet.size() == 0 || mItemData == null)
		{
			mIsOpen = true;
		}
		else
		{
			String marketType = mItemData.marketType, type = mItemData.type;
			mIsOpen = true;
			
			if(mNotSupportSet.contains(marketType))
			{
				mIsOpen = false;
			}
			else if(mNotSupportSet.contains(marketType + "_" + type))
			{
				mIsOpen = false;
			}
			else if(mNotSupportSet.contains("_" + type))
			{
				mIsOpen = false;
			}
		}
		
		// A supported item without an error starts the chart request directly, without the quote
		// step that queryRT performs.
		if (mIsOpen && mItemData != null && mItemData.error == null)
		{
			viewNotSupport.setVisibility(View.INVISIBLE);
			
			sendTelegramCommand();
		}
		else
		{
			// An item with an error shows ERROR_ITEM with the RT_DIAGRAM name in brackets; an
			// unsupported one shows FUNCTION_NOT_SUPPORT_1 formatted with that name.
			if (mItemData != null && mItemData.error != null)
			{
				((TextView) viewNotSupport.findViewWithTag("Text")).setText(String.format(
						messageProperties.getProperty("ERROR_ITEM") + "(%s)", messageProperties.getProperty("RT_DIAGRAM")));
			}
			else
			{
				((TextView) viewNotSupport.findViewWithTag("Text")).setText(
						String.format(messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"),
								messageProperties.getProperty("RT_DIAGRAM")));
			}
			
			viewNotSupport.bringToFront();
			viewNotSupport.setVisibility(View.VISIBLE);
			// With the not-supported view shown, pushes for this item are no longer handled.
			NetworkManager.getInstance().removeObserver(push);
		}
	}
	
	/**
	 * Swaps the item, clears both charts and stops polling and queued messages; unlike changeStock
	 * it keeps the package numbers and sends no request.
	 */
	@Override
	public void setSTKItem(STKItem item)
	{
		mItemData = item;
		
		ncData = null;
		chartData = null;
		
		if(isShowOldMode())
		{
			setCodeAndTime(mItemData);
		}
		
		diagramNC.setItem(mItemData);
		diagramChart.setItem(mItemData);
		diagramNC.setNCData(null);
		diagramChart.setChartData(null);
		diagramNC.invalidate();
		diagramChart.invalidate();
		
		canUseTimer = false;
		hasPush = false;
		
		timeHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Runs the same support check as refreshData, then fetches the quote first; only its reply, if
	 * the item has no error, subscribes to pushes and calls sendTelegramCommand.
	 */
	private void queryRT()
	{
		if (mItemData != null)
		{
			if (mNotSupportSet.size() == 0)
			{
				mIsOpen = true;
			}
			else
			{
				String marketType = mItemData.marketType, type = mItemData.type;
				mIsOpen = true;
				
				if(mNotSupportSet.contains(marketType))
				{
					mIsOpen = false;
				}
				else if(mNotSupportSet.contains(marketType + "_" + type))
				{
					mIsOpen = false;
				}
				else if(mNotSupportSet.contains("_" + type))
				{
					mIsOpen = false;
				}
			}
			
			if (mIsOpen && mItemData.error == null)
			{
				viewNotSupport.setVisibility(View.INVISIBLE);
				
				if(isCompositeMode)
				{
					handler.sendEmptyMessage(HANDLER_PROGRESS_ON);
				}
				else
				{
					host.showProgressDialog();
				}
				
				int send = PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(mItemData.code, true), FunctionTelegram.getInstance().getSTK(mItemData.code), new ICallback() {

					@Override
					public void callback(TelegramData result) {
						if(isCompositeMode)
						{
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
						else
						{
							host.dismissProgressDialog();
						}
						
						if(result.gatewayCode == 0 && result.peterCode == 0)
						{
							byte[] return_bytes = CommonUtility.copyByteArray(result.content);
							// The first parsed item is merged into mItemData, and a non-null error
							// set by the merge ends the chain without a chart request.
							STKItem item = ParserTelegram.parseSTK(ParserTelegram.ParserType.QUERY, return_bytes).list.get(0);
							STKItemUtility.updateItem(mItemData, item);

							if(mItemData.error == null)
							{
								if(!isCompositeMode)
								{
									// Outside composite mode the code is registered for pushes on
									// the non-query server.
									PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerName(mItemData.code, false), mItemData.code);
								}
								
								// The push observer is added only while a view exists and only
								// once.
								if(getView() != null && !NetworkManager.getInstance().hasObserver(push))
								{
									NetworkManager.getInstance().addObserver(push);
								}
								
								sendTelegramCommand();
							}
						}
						else
						{
							ToastUtility.showMessage(activity, result.message);
						}
					}

					@Override
					public void callbackTimeout() {
						ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
						
						if(isCompositeMode)
						{
							handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
						}
						else
						{
							host.dismissProgressDialog();
						}
					}
				});
				NCEXPackageNo = send;
				
				if(NCEXPackageNo < 0)
				{
					ToastUtility.showMessage(activity, getErrorMessage(NCEXPackageNo));
					
					if(isCompositeMode)
					{
						handler.sendEmptyMessage(HANDLER_PROGRESS_OFF);
					}
					else
					{
						host.dismissProgressDialog();
					}
				}
			}
			else
			{
				if(mItemData.error != null)
				{
					((TextView)viewNotSupport.findViewWithTag("Text")).setText(String.format(
								messageProperties.getProperty("ERROR_ITEM") + "(%s)", messageProperties.getProperty("RT_DIAGRAM")));
				}
				else
				{
					((TextView)viewNotSupport.findViewWithTag("Text")).setText(String.format(
									messageProperties.getProperty("FUNCTION_NOT_SUPPORT_1"), messageProperties.getProperty("RT_DIAGRAM")));
				}
				
				viewNotSupport.bringToFront();
				viewNotSupport.setVisibility(View.VISIBLE);
				NetworkManager.getInstance().removeObserver(push);
			}
		}
	}
	/**
	 * Builds "name(code)" and "month/day hour:minute:second", with "--" for each missing part; if
	 * formatting fails, a fully dashed time is shown.
	 */
	private void setCodeAndTime(STKItem item)
	{
		if(item == null)
		{
			return;
		}
		String stkID = item.name + "(" + item.code + ")";
		mTextStockID.setText(stkID);
		try
		{
			mTextStockTime.setText(String.format("%s/%s %s:%s:%s",
				((item.month == null) ? "--" : item.month),
				((item.day == null) ? "--" : item.day),
				((item.hour == null) ? "--" : item.hour),
				((item.minute == null) ? "--" : item.minute),
				((item.second == null) ? "--" : item.second))
			);
		}
		catch(Exception e)
		{
			mTextStockTime.setText("--/-- --:--:--");
		}
	}
	
	/**
	 * Caches the name view of a recycled popup row.
	 */
	private class ViewHolderPopup
	{
		DratetoTextView textName;
	}
	
	/**
	 * Lists mItemList by name for the popup; a null list gives an empty list.
	 */
	private class PopupAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mItemList == null ? 0 : mItemList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mItemList == null ? null : mItemList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View retView = convertView;
			ViewHolderPopup viewHolderPopup;
			
			if (convertView == null)
			{
				viewHolderPopup = new ViewHolderPopup();
				
				retView = activity.getLayoutInflater().inflate(
						R.layout.list_stock_detail_popup, parent, false);
				viewHolderPopup.textName = (DratetoTextView) retView
						.findViewWithTag("TextName");
				viewHolderPopup.textName.setTextSize(UICalculator.getRatioWidth(activity, 16));
				viewHolderPopup.textName.setGravity(Gravity.CENTER);
				retView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) UICalculator.getRatioWidth(activity, 48)));
				retView.setTag(viewHolderPopup);
			}
			else
			{
				viewHolderPopup = (ViewHolderPopup) convertView.getTag();
			}
			
			// The row at mItemPosition is shown in yellow, so notifyDataSetChanged is needed after
			// each selection change.
			viewHolderPopup.textName.setTextColor(position == mItemPosition ? 0xFFFFFF00 : Color.WHITE);
			
			STKItem item = (STKItem) getItem(position);
			
			if(item != null)
			{
				// A row whose item has no name keeps the text of its recycled view.
				if(item.name != null)
				{
					viewHolderPopup.textName.setText(item.name);
				}
			}
			
			return retView;
		}
	}
	
	/**
	 * Called when the popup closes; it toggles the sliding view back so its open state matches the
	 * popup.
	 */
	private void dismissPopupView()
	{
		if(slidingView != null)
		{
			slidingView.switchSlidingView();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In landscape the back key is consumed and HANDLER_BACK is posted after 300 ms; other
		// keys and portrait go to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			handler.sendEmptyMessageDelayed(HANDLER_BACK, 300);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
