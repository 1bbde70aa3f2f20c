package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CandlestickFull;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.widget.utility.DialogUtility;

/**
 * 基本面-技術線圖
 */
public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {

	/**
	 * Turns touch gestures on the main, full and sub charts into scrolling, selection, zooming and
	 * stock switching; every handler except onPress and onFinish restarts the loop handler's timer
	 * first.
	 */
	private class ChartEventListener implements OnTouchListenerImp1.OnTouchEventListener {

		private int indexStartDrag =-1;
		long lastEventTime = 0;
		long gestureStartTime = 0;

		@Override
		public boolean onDoubleClick(View view, float x, float y) {

			String win = bundle.getString("FRAME");

			if(win == null){
				loopHandler.resetTime();

				if(view.getId() == R.id.chart_main){
					if(tdisComposite && CommonInfo.showMode == 2){
						return false;
					}

					if((CommonInfo.showMode == 1 && CommonInfo.isNewOneMode)
							|| CommonInfo.showMode == 2 ||
							CommonInfo.showMode == 3 && bundle.getBoolean("Full") == true){
						popBackToComposite();
					}
					else if(CommonInfo.showMode == 3 && bundle.getBoolean("Full") == false){
						getParentFragment().onActivityResult(101, 0, null);
						return true;
					}
				}else{
					if(CommonInfo.showMode == 3
							&& bundle.getBoolean("Simple") == true){
						if(bundle.getBoolean("Simple") == true){
							getParentFragment().onActivityResult(100,
									bundle.getInt("Area"), null);
						}
					}else{
						for(int i = 0; i < 3; i++){
							if(chartSub[i] != null && view.getId() == chartSub[i].getId()){
								if(statusChartSub[i] == 3){
									changeChartSubView(i, 2);
								}else{
									changeChartSubView(i, 3);
								}
							break;
							}
						}
					}
				}

			}else{
				if(CommonInfo.showMode == 2){
					frequencySelectLayoutTransparent.setVisibility(View.GONE);

					Bundle b = new Bundle();
					b.putString("FRAME", win);
					AppInfo.observer.notifyObserver(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, b, null);
				}
			}

			return true;
		}

		@Override
		public boolean onDrag(View view, float startX, float startY, float x, float y) {

			if(tdisComposite && state_pnl_top != 3){
				return false;
			}

			int id = view.getId();
			loopHandler.resetTime();

			if(id == R.id.pnl_time || id == R.id.pnl_space || id == R.id.pnl_chart_sub1_ctrl){

				ViewGroup root_chart = (ViewGroup)frame_tech_diagram.findViewById(R.id.pnl_chart);
				ViewGroup pnl_chart_dn = (ViewGroup)root_chart.findViewById(R.id.pnl_chart_dn);
				// Dragging the divider up gives a negative y, so the lower panel grows by the same
				// number of pixels.
				int height = (int) (pnl_chart_dn.getHeight() - y);

				setChartDnHeight(height);
			}else if(id == R.id.chart_full){
				int start = candlestickFull.getRangeStart();
				int end = candlestickFull.getRangeEnd();
				// Centres the main chart on the touched bar of the full chart; for example, a
				// visible range of 40 bars puts the touched index 20 bars from the left edge.
				int half = (end - start) / 2;
				int index = chart_full.calculateDataIndex(x, y);
				chart_main.moveTo(index -  half);
				refreshChartRange();
				return true;
			}
			else if(id == R.id.chart_main || ((id == R.id.chart_sub1 || id == R.id.chart_sub2
					|| id == R.id.chart_sub3) && (state_pnl_top == 3 || turnOnsubchartChangeStockFunction == false))){

				// While a value is selected, dragging moves the selection cursor instead of
				// scrolling, kept inside the visible index range.
				if(state_pnl_top == 3){
					int index = chart_main.calculateDataIndex(x, y);
					if(index != -1){

						TimeScale ts = chart_main.getTimeScale();

						if(index < ts.indexStart){
							index = ts.indexStart;
						}

						if(index > ts.indexEnd){
							index = ts.indexEnd;
						}

						setSelect(index);
					}
				}else{
					if(data == null){
						return false;
					}

					// dragging repeatedly within a second speeds up the scroll, up to four times
					long curTime = System.currentTimeMillis();
					long elapsedTime = curTime - lastEventTime;
					float timeFactor=1f;

					if(elapsedTime < 1000){
						// This is long division, so the factor only reaches 2, 3 or 4 after two,
						// four or six seconds of continued dragging, and whole seconds below two
						// clamp to 1.
						timeFactor = (curTime - gestureStartTime)/2000;
						if(timeFactor < 1){
							timeFactor = 1f;
						}

						if(timeFactor > 4){
							timeFactor = 4f;
						}
					}
					else{
						gestureStartTime = curTime;
						timeFactor = 1f;
					}
					lastEventTime = curTime;
					TimeScale ts = chart_main.getTimeScale();
					// Dividing by the unit width turns the pixel distance into a bar count; for
					// example, 120 px at a 10 px unit width and a factor of 2 gives a step of 24
					// bars.
					int step = (int)(((startX - x) / ts.unitWidth)*timeFactor);
					int index = 0;
					// The step is measured from the drag's first position, so the start index is
					// captured once and kept until onFinish or a fling clears it; otherwise each
					// event would add its total offset to an index that has already moved.
					if(indexStartDrag == -1){
						indexStartDrag = ts.indexStart;
					}
					index = indexStartDrag + step;
					chart_main.moveTo(index);
					refreshChartRange();
				}
			}

			return false;
		}

		@Override
		public boolean onFinish(View view) {
			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2
				|| view.getId() == R.id.chart_sub3){
				indexStartDrag=-1;
			}
			return true;
		}

		@Override
		public boolean onFling(View view, float velocityX, float velocityY) {

			if(tdisComposite || turnOnsubchartChangeStockFunction == false){
				return false;
			}

			loopHandler.resetTime();
			if(view.getId() == R.id.pnl_header || ((view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3) && state_pnl_top != 3)){

				if(lst_stock_visibility == false){
					if(mItemData == null){
						return true;
					}

					frame_tech_diagram.findViewById(R.id.pnl_header_button);

					// A positive horizontal velocity goes to the previous stock and a negative one
					// to the next; in mode 3 the parent fragment switches with codes 106 and 105.
					if(velocityX > 0){
						isJustChangeStock = true;
						int m = CommonInfo.showMode;
						if(m == 2){
							previousItem();
						}else if(m == 3){
							getParentFragment().onActivityResult(106, 0, null);
						}else if(m == 1){
							previousItem();
						}
					}
					else{
						int m = CommonInfo.showMode;
						if(m == 2){
							isJustChangeStock = true;
							nextItem();
						}else if(m == 3){
							getParentFragment().onActivityResult(105, 0, null);
						}else if(m == 1){
							nextItem();
						}
					}
				}

				return true;
			}
			else{
				if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
						view.getId() == R.id.chart_sub3){
					indexStartDrag = -1;
				}
			}
			return false;
		}

		@Override
		public boolean onLongPress(View view, float x, float y) {

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				if(frequencySelectLayoutTransparent != null){
					if(frequencySelectLayoutTransparent.getVisibility() == View.VISIBLE){
						frequencySelectLayoutTransparent.setVisibility(View.GONE);
					}
				}

				// A long press toggles selection mode, and a second long press clears the
				// selection with -1.
				if(state_pnl_top == 3){
					setSelect(-1);
				}else{
					if(chart_touch_listener != null){
						chart_touch_listener.setChartState(3);
					}
					// A press outside any bar selects the last visible bar instead.
					int index = chart_main.calculateDataIndex(x, y);
					if(index == -1){
						index = chart_main.getTimeScale().indexEnd;
					}

					setSelect(index);
				}

				if(chart_touch_listener.onViewMove != null){
					chart_touch_listener.onViewMove.onMove(false);
				}

				return true;
			}

			return false;
		}

		@Override
		public boolean onPress(View view, float x, float y) {
			return false;
		}

		@Override
		public boolean onZoomIn(View view) {

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				doZoomIn();
				return true;
			}

			return false;
		}

		@Override
		public boolean onZoomOut(View view) {

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				doZoomOut();
				return true;
			}

			return false;
		}

		@Override
		public boolean onZoomIn(View view, float scale, int state) {

			loopHandler.resetTime();

			// A state below 1 carries no usable scale, so the pinch is ignored.
			if(state < 1){ // 無縮放比例可參考值
				return false;
			}

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				return doZoom(scale, state);
			}

			return false;
		}

		@Override
		public boolean onZoomOut(View view, float scale, int state) {

			if(state < 1){ // 無縮放比例可參考值
				return false;
			}

			loopHandler.resetTime();

			if(view.getId() == R.id.chart_main || view.getId() == R.id.chart_sub1 || view.getId() == R.id.chart_sub2 ||
					view.getId() == R.id.chart_sub3){
				return doZoom(scale, state);
			}

			return false;
		}
	}

	/**
	 * Runs the fragment's UI updates on the handler's thread, and all messages are dropped once
	 * the fragment is exiting.
	 */
	private class EventHandler extends Handler{
		public static final int WINDOWS_CHANGE = 1;
		public static final int STOCK_CHANGE = 2;
		public static final int LAYOUT_CHANGE = 3;
		public static final int PROGRESS_ON = 4;
		public static final int PROGRESS_OFF =5;
		public static final int GO_FULLSCREEN = 6;
		public static final int GO_NON_FULLSCREEN = 7;
		public static final int PARSE_GETCHART2_CACHE = 8;

		public static final int SHOW_ERROR = 100001;

		public static final int DATA_INIT = 100003;
		public static final int DATA_CHANGE = 100004;
		public static final int DATA_INVALIDATE = 100005;
		public static final int WIDTH_SCALE_CHANGE = 100006;

		@Override
		public void handleMessage(Message msg) {

			if(mIsExit == true){
				return;
			}

			switch(msg.what){

			case PROGRESS_ON:
				progressBar.setVisibility(View.VISIBLE);
				break;

			case PROGRESS_OFF:
				progressBar.setVisibility(View.INVISIBLE);
				break;

			case WINDOWS_CHANGE:
				// In composite mode 2, window state 2 hides all sub charts, and any other state
				// shows only the first one and reloads the data.
				if(isComposite && CommonInfo.showMode == 2){
					if(mWindowState == 2){
						showChartSub = new boolean[] {false, false, false};
					}else{
						showChartSub = new boolean[] {true, false, false};
						doDataInit();
					}
				}
				changeSubChartState();
				break;

			case STOCK_CHANGE:

				// In landscape the stock is queried again; otherwise the whole stock is reloaded.
				if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					query();
				}else{
					loadStock();
				}
				break;

			case LAYOUT_CHANGE:
				int curPage = com.drateto.function.util.Utility.getCompositeCurrentPage(bundle);

				// The frame is hidden while this page is not the current composite page and a
				// touch is held down, and shown again otherwise.
				if(bundle.getInt("PAGE ") != curPage){
					Bundle b = (Bundle)msg.obj;
					String eventKey = b.getString("TOUCH ");

					if(eventKey.equals("TOUCH_DOWN ")){
						frame_tech_diagram.setVisibility(View.GONE);
		            }
					else{
						frame_tech_diagram.setVisibility(View.VISIBLE);
					}
		        }
				break;

			case GO_FULLSCREEN:
				activity.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				break;

			case GO_NON_FULLSCREEN:
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				break;

			case PARSE_GETCHART2_CACHE:
				try{
					byte[] tchart2Bytes = (byte[]) msg.obj;
					parseChart2Cache(mItemData.type, frequency_type, data, tchart2Bytes);
					dataCtrl.queryCache();
				}catch(Exception e){
					e.printStackTrace();
					DiskCacheUtility.deleteDataFromCache(mDiskLruCache, getCachePath());
					dataCtrl.sendTelegramCommand("", frequency_type, (isComposite) ? compositeCounterStr : fullCounterStr);
				}
				break;


			case SHOW_ERROR:
				String message = (String)msg.obj;
				DialogUtility.showSimpleAlertDialog(activity, message).show();
				hideProgressBar();
				break;

			case DATA_CHANGE:{
				if(data == null){
					break;
				}
				hideProgressBar();

				TimeScale ts = chart_main.getTimeScale();

				int lastIndex = data.length() - 1;
				boolean needMove = false;

				// Checks whether the visible end reaches into the newly appended ticks; if so, the
				// view follows the new data after the update.
				if(tickLength > 1 && ts.indexEnd - (lastIndex - tickLength + 1) > -1)
					needMove = true;

				if(chart_full != null){
					chart_full.onDataChange(data, lastIndex);
				}

				chart_main.onDataChange(data, lastIndex);

				if(CommonInfo.showMode == 3
						&& bundle.getBoolean("Simple") == true){
					chart_main_composite.onDataChange(data, lastIndex);
				}


				for(int i = 0; i < 3; i++){
					if(statusChartSub[i] != 0 && chartSub[i] != null){
						chartSub[i].onDataChange(data, lastIndex);
					}
				}

				if(needMove){
					int lastEndIndex = ts.indexEnd;
					// Moving by tickLength - 1 keeps the same bars visible, counted from the right
					// edge, after tickLength new ticks arrive.
					chart_main.moveBy(tickLength - 1);

					if(CommonInfo.showMode == 3
							&& bundle.getBoolean("Simple") == true){
						chart_main_composite.moveBy(tickLength - 1);
					}

					// After the move, the sub charts take the main chart's time scale so their x
					// axes stay aligned.
					ts = chart_main.getTimeScale();

					for(int i = 0; i < 3; i++){
						if(statusChartSub[i] != 0 && chartSub[i] != null){
							chartSub[i].setTimeScale(ts);
						}
					}

					// The selection is shifted by the same number of bars as the view, so it stays
					// on the same bar.
					if(state_pnl_top == 3){
						int newEndIndex = ts.indexEnd;
						int moved = newEndIndex - lastEndIndex;
						setSelect(ts.select + moved);
					}
				}

				// The tick count is used up once the change is applied, so the next update starts
				// from zero; the field is static, so every instance shares it.
				tickLength = 0;
				updatePanelData();
				refreshValueBar();
			}break;
			case DATA_INVALIDATE:
				hideProgressBar();
				refreshChartRange();
				((View) msg.obj).invalidate();
				for(int i = 0; i < 3; i++){
					if(statusChartSub[i] != 0 && chartSub[i] != null){
						chartSub[i].invalidate();
					}
				}
				break;
				
			case DATA_INIT:
				data = (TradeData)msg.obj;
				doDataInit();
				break;

			default:
				break;
			}
		}
	}

	private int state_pnl_top = 0;
	private boolean lst_stock_visibility = false;
	private DiskLruCache mDiskLruCache;
	private boolean mIsExit = false;

	private int mWindowState =-1;

	private View frequencySelectLayoutTransparent;
	private boolean isJustChangeStock = false;

	//Composite 模式設定新一頁
	private boolean tdisComposite = false;
	/**
	 * 技術線圖
	 */
	private RelativeLayout frame_tech_diagram = null;
	private ChartView chart_main = null;

	private ChartView chart_main_composite = null;

	/**
	 * These three arrays run in parallel with one slot per sub chart; a status of 0 means the slot
	 * is skipped on data updates, and double-clicking switches a sub chart between statuses 2 and
	 * 3.
	 */
	private int[] statusChartSub = {2,0,0};
	private boolean[] showChartSub = {false,false,false};
	private ChartView[] chartSub = {null, null, null};
	private DataCtrl dataCtrl = null;
	private RelativeLayout progressBar;
	private LoopHandler loopHandler;
	private ChartView chart_full = null;
	private CandlestickFull candlestickFull;
	private STKItem mItemData;
	private FrequencyType frequency_type;
	private TradeData data = null;

	/**
	 * This is the data counter sent with requests in composite mode; the full view uses
	 * fullCounterStr instead.
	 */
	private String compositeCounterStr = String.valueOf(300);
	private String fullCounterStr = String.valueOf(fullTickSize);

	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();

	private static int tickLength;

	private LinearLayout pnl_time = null;

	private boolean turnOnsubchartChangeStockFunction = false;
}
