/*
 * Shows price bars and one or two indicator panels for a selected quote item, and keeps them
 * current from server pushes. init rebuilds the views and restores saved settings through
 * initialObject, then sends a chart request. The reply goes to the callback `all`, which forwards
 * it to `handler`; callbackStatus picks between a full load (CALLBACK) and an incremental merge
 * (PUSH). A background FlashHandler ticks every flashTimer[flashIndex] ms and asks for new bars
 * only when a push has set bReveivePushData since the last tick. getTDView rebuilds the whole
 * on-screen layout from the shared fields after every data, setting or orientation change.
 */
package com.drateto.function.classical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.appwidget.utility.DBUtility;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.function.BaseFragment;
import com.drateto.function.R;
import com.drateto.function.classical.td.IKBarInfoAreaEventListener;
import com.drateto.function.classical.td.IKBarViewEventListener;
import com.drateto.function.classical.td.ITDDiagramV1EventListener;
import com.drateto.function.classical.td.KBarInfoAreaView;
import com.drateto.function.classical.td.KBarView2;
import com.drateto.function.classical.td.TDViewV2;
import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.function.classical.td.formula.PSY;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.MathUtility;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.PeterParser;
import com.drateto.telegram.parser.STKItemArray;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiagramData;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.STKItemUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * Touch callbacks from KBarView2 and from each TDViewV2 all end in integrateAction, so the chart
 * and the panels share one crosshair and one info area.
 */
public class ClassicalTechniqueDiagram extends BaseFragment implements IKBarViewEventListener, IKBarInfoAreaEventListener, IObserver {

	// fragment
	private View view;
	/**
	 * Container found by R.id.td_layout on every getTDView call; getTitleLayout empties it before
	 * each rebuild.
	 */
	private LinearLayout layout_2;
	/**
	 * Created once and emptied on each getTDView; it holds kBarView2 and, in portrait, the zoom
	 * buttons overlaid at its bottom.
	 */
	private RelativeLayout relativeLayout;
	/**
	 * Replaced by a new view after each successful full load, so it stays null until the first
	 * CALLBACK reply succeeds.
	 */
	private KBarInfoAreaView infoArea;
	
	private LinearLayout titleLayout;
	private boolean isShowFractionStyle;
	// 商品
	private STKItem stk;
	private STKItem[] items;
	/**
	 * Indicator panels in creation order; panel i gets TDViewID i, so integrateAction can compare
	 * a view's ID with its list position.
	 */
	Vector<TDViewV2>     formulaGroup;
	// KBar
	private KBarView2 kBarView2;
	/**
	 * Looper of the "Diagram" HandlerThread; updateThreadStart quits the old one before making a
	 * new one on each init.
	 */
	private Looper looper;
	private FlashHandler flashHandler;
	// callback type
	private int callbackStatus;
	private static final int CALLBACK = 0;
	private static final int PUSH     = 1;
	/**
	 * Items the user can step through in landscape with the previous/next buttons; mItemPosition
	 * is the starting position.
	 */
	private ArrayList<STKItem> mItemList;   
	private int mItemPosition;  
	/**
	 * Message codes sent from updateChange; handler's handleMessage has branches only for CALLBACK
	 * and PUSH, so these two do nothing there.
	 */
	private static final int   WINDOWS_CHANGE              = 2;
	private static final int   STOCK_CHANGE                = 3;
	// KBar 的 info
	private boolean infoStart = false;
	// 快閃時間
	private int[] flashTimer = new int[] { -1, 5000, 10000, 20000, 30000 };
	// 快閃的 Index
	private int flashIndex;
    // 判斷橫竖屏
	private boolean landscapeMode = false;
	/**
	 * Set to true by each initialObject call; the first successful load needs it before it starts
	 * the refresh loop.
	 */
	private boolean bAutoFlashKBar = false;
	/**
	 * Bar width given to every view; the zoom buttons move it in steps of 4 and stay within 4 to
	 * 28, e.g. 12 → 16 → 20 → 24 → 28, and plus is then ignored.
	 */
	private int barGap = 12;
	private int scale;
	/**
	 * Layout mode: -1 shows the bar chart and TDViewIndex panels, -99 shows only the bar chart,
	 * and a value of 0 or more shows only the panel at that position.
	 */
	int expansion = -1;
	
	protected Properties messageProperties;
	private String[] dataTypeItem;
	
	/**
	 * Number of panels shown in normal layout (1 or 2); drawTDViewsLayout takes that many from the
	 * front of formulaGroup.
	 */
	private int TDViewIndex = 1;
	private String[]  numberDialogItem;
	/**
	 * Selectors for getSQLLiteName; each maps to one per-product storage key.
	 */
	private static final int ANALYSIS_INDEX_SQL_LITE = 0;
	private static final int DATA_RANGE_SQL_LITE = 1;
	private static final int ANALYSIS_VALUES_SQL_LITE = 2;
	private static final int AUTO_FLASH_TIME_SQL_LITE = 3;
	private static final int TDVIEW_SQL_LITE = 4;
	private String errorMessage;
	/**
	 * Index into IFormula.diagramDataType; the period dialog maps item 0..7 to 0, 2, 7, 8, 3, 4,
	 * 5, 6, and 4 is used when nothing is stored.
	 */
	private int dataType;
	private String[] kBarItemName;
	String[] tdItemName;
	String[] tdNoValueItemName;
	String[] techItemName;
    /**
     * Holds the latest AFTER_STATUS from a WINDOW_CHANGE notice, even when it equals the previous
     * status.
     */
    private int mWindowState = -1;
    /**
     * Passed to UICalculator.setAutoText as a size argument for the refresh-rate button.
     */
    private int autoFlashButtonSize = 36;
	
	/**
	 * Receives pushed quotes. When the first parsed item has the current code, it merges the item
	 * into stk and sets bReveivePushData; the next FlashHandler tick then asks the server for new
	 * bars.
	 */
	private com.drateto.network.IObserver push = new com.drateto.network.IObserver() {

		@Override
		public void pushAlarm(String topic, String key, byte[] data) {
			STKItemArray sTKItemArray = ParserTelegram.parseSTK(ParserTelegram.ParserType.PUSH, data);

			if (stk != null && stk.code.equals(sTKItemArray.list.get(0).code)){
					STKItemUtility.updateItem(stk, sTKItemArray.list.get(0));
					bReveivePushData = true;
				// For market type "06" the merged volume is kept in thousands with whole-number
				// division, e.g. "12345" becomes "12".
				if(stk.marketType != null && stk.marketType.equals("06")){
					stk.volume = String.valueOf(Long.parseLong(stk.volume)/1000);
				}
			}
		}

		@Override
		public void pushMessage(String type, String message) {}
	};
	
	/**
	 * Runs on the background looper. Each tick may send an incremental request, then schedules the
	 * next tick unless flashIndex is 0, so the loop keeps going but reaches the network only after
	 * a push arrives.
	 */
	public final class FlashHandler extends Handler{
		
		public FlashHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// removeCallbacks drops every pending post of flashRunnable, including any still
			// waiting on the old delay after the user picks a new rate.
			if(bFlashTimerChanged){
				this.removeCallbacks(flashRunnable);
				bFlashTimerChanged = false;
			}
			// 判斷是否要發送資訊
			if (PUSH == msg.what && bReveivePushData) {
				// 設定Call back status
				callbackStatus = PUSH;
				// The request starts at the timestamp of the last stored bar, so the server only
				// has to return bars from there on.
				sendTelegramCommand(lastSendDateTime.toString());
				// 收到資料先移除 Thread
				this.removeCallbacks(flashRunnable);
				
			}
			// Reschedules itself, e.g. flashIndex 3 gives a tick every 20000 ms; choosing index 0
			// ends the loop after this message.
			if(flashIndex > 0)
			flashHandler.postDelayed(flashRunnable, flashTimer[flashIndex]);
			// Cleared after every tick, so a push must arrive again before the next request goes
			// out.
			bReveivePushData = false;
			
		}
	}
	
	private boolean bReveivePushData = false;
	private StringBuffer lastSendDateTime;
	/**
	 * Network reply callback: it hands the reply to the main-thread handler, using whatever
	 * callbackStatus holds when the reply arrives as the message code.
	 */
	private ICallback all = new ICallback() {

		@Override
		public void callback(TelegramData data) {
			// 取得回來的資料
			handler.sendMessage(handler.obtainMessage(callbackStatus, data));
		}

		@Override
		public void callbackTimeout() {
			ToastUtility.showMessage(activity, messageProperties.getProperty("ERROR_PUBLISH_TIMEOUT"));
		}
	};

	// 處理回傳的資料
	private Handler handler = new Handler() {
		

		// CALLBACK replaces all chart data and rebuilds the layout; PUSH merges new bars into the
		// data already shown. Other message codes match neither branch.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CALLBACK){
			// 將server 回傳的資訊給handler
			TelegramData data = (TelegramData) msg.obj;
				// 當正常接收時
				// 要Hide dialog
				// 重新畫圖
				infoStart = false;
				// The reply counts as good only when both status codes are 0; otherwise
				// data.message is shown in place of the chart.
				if (data.gatewayCode == 0 && data.peterCode == 0) {
					
					try {
					// 解析回傳資料
					// 取得DiagramData
					
					DiagramData diagramData = PeterParser.parseChart(stk.code, IFormula.diagramDataType[dataType], data.content);
					
					diagramData.isFractionStyle = isShowFractionStyle;
					diagramData.denominator = stk.cBuy;
					diagramData.idCode = stk.code;
					// Decimal places come from calculateScale: 2 by default, or 6 for overseas
					// items when measuring fails.
					diagramData.scale = calculateScale();
					// 設定KBar的資料
					kBarView2.showAnalysisInfoBar(true);
					kBarView2.setBarSize(barGap);
					// Saved cycles live under "<formula name>_<dataType>" as a comma list such as
					// "5,10,20,"; split drops the trailing empty entry and gives 5, 10, 20. A
					// missing key passes null.
					String value = getValuesFromSQLlite(kBarView2.getFormula().getName() + "_" + dataType);
					
					if(value != null){
					
					String[] values = value.split(",");
					int[] valueInt = new int[values.length];
					
						for(int i = 0; i < valueInt.length; i++)
							valueInt[i] = Integer.parseInt(values[i]);
					kBarView2.setAnalysisCycle(dataType, valueInt);
						
					}else kBarView2.setAnalysisCycle(dataType, null);
					kBarView2.setData(diagramData);
					kBarView2.screenOrientationChanged(landscapeMode ? 0 : 1);
					kBarView2.onDrawCalculate();
				
					// 設定TDView 的資料
						for (int i = 0; i < formulaGroup.size(); i++) {
							
							TDViewV2 tdView = formulaGroup.get(i);
							tdView.setBarSize(barGap);
							
							tdView.showAnalysisInfoBar(true);
							
							// Every panel gets the same DiagramData object as kBarView2, so their
							// bars line up by index.
							tdView.setData(diagramData);
							
							setTDViewIndexCycle(tdView);
							tdView.screenOrientationChanged(landscapeMode ? 0 : 1);
							tdView.onDrawCalculate();
						}
						
							// A new info area is built for each full load so it is bound to this
							// load's diagramData.
							infoArea =  null;
							infoArea = new KBarInfoAreaView(activity, ClassicalTechniqueDiagram.this);
							infoArea.setData(stk.marketType, 1000, diagramData);
							infoArea.setRequestedOrientation(landscapeMode ? 0 : 1);
						
						// In landscape the info area is visible at once; in portrait it appears
						// only after a touch.
						if (true == landscapeMode)
							infoStart = true;
							// 設定技術線
							getTDView();
						// 將dialog 關閉
							callback.dismissProgressDialog();
							
							if(true == bReveivePushData){
								bReveivePushData = false;
							}
							// 註冊推播Telegram
							PublishTelegram.getInstance().register(PublishTelegram.getInstance().getServerName(stk.code, true), stk.code);
							
							// lastSendDateTime is rebuilt from the last bar as
							// year+month+day+hour+minute+"00"; a missing hour or minute becomes
							// "00". For example, a bar at 13:25 ends in "132500" and a daily bar
							// ends in "000000".
							if(lastSendDateTime != null && lastSendDateTime.length() > 0)
								lastSendDateTime.delete(0, lastSendDateTime.length());
							
							if(diagramData != null && diagramData.count > 0){
								
								lastSendDateTime.append(diagramData.year[diagramData.count - 1]);
								lastSendDateTime.append(diagramData.month[diagramData.count - 1]);
								lastSendDateTime.append(diagramData.day[diagramData.count - 1]);
								if(diagramData.hour != null && diagramData.hour[diagramData.count - 1] != null)
								lastSendDateTime.append(diagramData.hour[diagramData.count - 1]);
								else lastSendDateTime.append("00");
								if(diagramData.minute != null && diagramData.minute[diagramData.count - 1] != null)
								lastSendDateTime.append(diagramData.minute[diagramData.count - 1]);
								else lastSendDateTime.append("00");
								
								lastSendDateTime.append("00");
								
							}else{
								
								lastSendDateTime.append(stk.year);
								lastSendDateTime.append(stk.month);
								lastSendDateTime.append(stk.day);
								lastSendDateTime.append("000000");
								
							}
							// 判斷是否要Auto flash
							// 若需要則先將Handelr Thread 送出
							if(true == bAutoFlashKBar && flashIndex > 0){
								
								flashHandler.postDelayed(flashRunnable, flashTimer[flashIndex]);
								
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							errorMessage = messageProperties.getProperty("GET_DATA_ERROR");
						callback.dismissProgressDialog();
							getTDView();
						}
						
				} else {
					// 當收到的資料有不正常狀況
					// 關閉Dialog 並顯示錯誤訊息
					
					errorMessage = data.message;
					callback.dismissProgressDialog();
					getTDView();
				}
			} 
			// Push Thread 處理
			// 若Push來的資料有問題則不更新資料
			else if (PUSH == msg.what) {
				
				// 收到的資料
				TelegramData data = (TelegramData) msg.obj;
				// Server 是否有正確回傳資料
				 if (data.gatewayCode == 0 && data.peterCode == 0) {
						
						try {
						String[] diagramDataType = IFormula.diagramDataType;
						// 解析回傳資料
						// 取得DiagramData
						 DiagramData diagramData = PeterParser.parseChart(stk.code, diagramDataType[dataType], data.content);
							// 數量必需大於0才能加入
							// 必需判斷是否和舊的日期重複
							 
							 if(diagramData.count > 0){
								 // 處理從Server Push過來的年 月 日的資訊
								StringBuffer sb1 = new StringBuffer();
								// The first pushed bar's timestamp is built in the same format as
								// lastSendDateTime. Only the intraday types "3", "4", "8", "9" and
								// "A" carry hour and minute; other types end in "000000".
								sb1.append(diagramData.year[0]);
								sb1.append(diagramData.month[0]);
								sb1.append(diagramData.day[0]);
								
								if(diagramDataType[dataType].equals("3") || diagramDataType[dataType].equals("4") || diagramDataType[dataType].equals("8") || diagramDataType[dataType].equals("9") || diagramDataType[dataType].equals("A") ){
								sb1.append(diagramData.hour[0]);
								sb1.append(diagramData.minute[0]);
								sb1.append("00");
								
								}else sb1.append("000000");
								
								// When the first pushed bar has the same timestamp as the last
								// stored bar, it counts as an update of that bar, not a new one.
								// Example: 100 stored bars and 3 pushed bars with a matching first
								// one give count 100 + 3 - 1 = 102.
								boolean isCover = false;
								
								if(sb1.toString().equals(lastSendDateTime.toString())){
									
									isCover = true;
									
								}
								
								DiagramData oldData = kBarView2.getData();
								// 開始複寫資料
								oldData.total += diagramData.total - (isCover ? 1:0);
								oldData.count += diagramData.count - (isCover ? 1:0);
								// Each array is merged with the overlap count (1 when isCover,
								// else 0), matching the count adjustment above.
								oldData.year = ClassicalUtility.copyStringArray(oldData.year, (isCover ? 1:0), diagramData.year);
								oldData.month = ClassicalUtility.copyStringArray(oldData.month, (isCover ? 1:0), diagramData.month);
								oldData.day = ClassicalUtility.copyStringArray(oldData.day, (isCover ? 1:0), diagramData.day);
										
								// Hour and minute arrays are merged only for intraday types, the
								// same types checked when the timestamp was built.
								if(diagramDataType[dataType].equals("3") || diagramDataType[dataType].equals("4") || diagramDataType[dataType].equals("8") || diagramDataType[dataType].equals("9") || diagramDataType[dataType].equals("A") ){
										
									oldData.hour = ClassicalUtility.copyStringArray(oldData.hour, (isCover ? 1:0), diagramData.hour);
									oldData.minute = ClassicalUtility.copyStringArray(oldData.minute, (isCover ? 1:0), diagramData.minute);							
								
								}
								
								oldData.open = ClassicalUtility.copyDoubleArray(oldData.open, (isCover ? 1:0), diagramData.open);
								oldData.hi = ClassicalUtility.copyDoubleArray(oldData.hi, (isCover ? 1:0), diagramData.hi);
								oldData.low = ClassicalUtility.copyDoubleArray(oldData.low, (isCover ? 1:0), diagramData.low);
								oldData.close = ClassicalUtility.copyDoubleArray(oldData.close, (isCover ? 1:0), diagramData.close);
								oldData.volume = ClassicalUtility.copyLongArray(oldData.volume, (isCover ? 1:0), diagramData.volume);
							
								// The merged data goes back into every view, followed by a
								// recalculation and a redraw on the main thread.
								kBarView2.setData(oldData);
								kBarView2.setBarSize(barGap);
								kBarView2.screenOrientationChanged(landscapeMode ? 0 : 1);
								kBarView2.onDrawCalculate();
									
								kBarView2.invalidate();
								// 複寫TDView的資訊並去refresh的資訊
								for (int i = 0; i < formulaGroup.size(); i++) {
									
									TDViewV2 tdView = formulaGroup.get(i);
									
									tdView.setData(oldData);
									tdView.setBarSize(barGap);
									tdView.screenOrientationChanged(landscapeMode ? 0 : 1);
									tdView.onDrawCalculate();
									tdView.invalidate();
								}
								
									// Moves the marker to the new last bar, so the next
									// incremental request starts from it.
									lastSendDateTime.delete(0, lastSendDateTime.length());
								// 更新最後發送資料日期的資訊
									lastSendDateTime.append(oldData.year[oldData.count - 1]);
									lastSendDateTime.append(oldData.month[oldData.count - 1]);
									lastSendDateTime.append(oldData.day[oldData.count - 1]);
									if(oldData.hour != null && oldData.hour[oldData.count - 1] != null)
									lastSendDateTime.append(oldData.hour[oldData.count - 1]);
									else lastSendDateTime.append("00");
									if(oldData.minute != null && oldData.minute[oldData.count - 1] != null)
									lastSendDateTime.append(oldData.minute[oldData.count - 1]);
									else lastSendDateTime.append("00");
									
									lastSendDateTime.append("00");
									
									// While the info area is shown, it follows the newest bar.
									if(true == infoStart){
										infoArea.setIndex(oldData.count - 1);
										infoArea.postInvalidate();
									}
							
							 }
							
						}catch (Exception e) {
							e.printStackTrace();
							
						callback.dismissProgressDialog();
						}
						
						
					}
				
			}
		}
	};
	
	// 處理Flash
	private boolean bFlashTimerChanged = false;
	/**
	 * Posts a PUSH message to flashHandler, so the tick runs on the background looper and not on
	 * the main thread.
	 */
	private Runnable flashRunnable = new Runnable() {

		@Override
		public void run() {
			Message message = flashHandler.obtainMessage();
			message.what = PUSH;
			message.sendToTarget();
		}
	};
	
	/**
	 * Used after a settings change: recalculates every view, resets the info area index when it is
	 * shown, and rebuilds the layout. The data is not requested again.
	 */
	final void allInvalidate(){
		
		kBarView2.onDrawCalculate();
		int size = formulaGroup.size();
		for (int i = 0; i < size; i++) {
			
			TDViewV2 tdView = formulaGroup.get(i);
			tdView.onDrawCalculate();
		}
		if(true == infoStart)
			infoArea.initIndex();
		getTDView();
	}
	
	/**
	 * Decimal places for display: 2 when stk is null; otherwise MathUtility decides, with 6 for
	 * overseas items and 2 for others if it throws.
	 */
	private int calculateScale(){
		
		int scale = 2;
		if(stk != null){
			
			try {
				
				scale = MathUtility.measureRoundingScale(stk);
			} catch (Exception e) {
				e.printStackTrace();
	
				scale = STKItem.isOverseasItem(stk) ? 6 : 2;
			}
			
		}
		
		return scale;
	}
	
	/**
	 * The bar chart shares relativeLayout with the portrait zoom buttons, so the buttons sit over
	 * its bottom edge. In landscape the buttons go to the title bar.
	 */
	private void drawKBarLayout(LinearLayout.LayoutParams layoutSet){
		relativeLayout.addView(kBarView2);
		
		if(!landscapeMode){
			
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayout.addView(getPlusAndminusButton(true), mParams);
		}
		layout_2.addView(relativeLayout, layoutSet);
	}
	
	
	/**
	 * Edits the analysis cycles of one formula; null tdView means the main bar chart. It shows one
	 * text field per current value. OK validates every field, saves the list under
	 * "<formula>_<dataType>", and redraws. Default deletes that key and passes null cycles.
	 */
	final void drawSettingValuesDialog(final TDViewV2 tdView){
		
		IFormula formula = null;

		int[] values = null;
		
		int length = 0;
		
		if(tdView == null) {
			formula = kBarView2.getFormula();
			values = formula.getAnalysisCycle();
			length = values.length;
		}else{
			formula = tdView.getFormula();
			values = formula.getAnalysisCycle();
			length = values.length;
		}
		
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView text = UICalculator.drawTextView(activity, messageProperties.getProperty("PLEASE_CHANGE_ANALYSIS_CYCLE_VALUE"),
				18, true, landscapeMode ? 0 : 1, 
				Color.WHITE, false, -999, Gravity.LEFT);
		LinearLayout.LayoutParams textParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParm.leftMargin = 4;
		linearLayout.addView(text, textParm);
		
		// 依個數來放入EditText
		final EditText[] editText = new EditText[length];
		for(int i = 0; i < length; i++){
			
			editText[i] = new EditText(activity);
			editText[i].setSingleLine();
			editText[i].setText(Integer.toString(formula.getAnalysisCycle()[i]));
			editText[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));
			
			LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 200), LinearLayout.LayoutParams.WRAP_CONTENT);
			parm.leftMargin = 4;
			linearLayout.addView(editText[i], parm);	
		}
		
		ScrollView addsv=new ScrollView(activity); 
		addsv.addView(linearLayout);
	
		AlertDialog.Builder builder = null;

		builder = new AlertDialog.Builder(activity);
		builder = builder.setTitle(messageProperties.getProperty("DIAGRAM_VALUE_SETTING")).setView(addsv)
				 .setPositiveButton(messageProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Example for a non-PSY formula: inputs "5", "-3", "20" give values 5, 0,
						// 20, saved as "5,0,20,". A non-numeric input stops the whole save.
						int[] values = new int[editText.length];
						int index = 0;
						boolean bOk = true;

						for (int j = 0; j < editText.length; j++) {
						
							String temp = editText[j].getText().toString();
							
							try {
								
								index = Integer.parseInt(temp);
								
							} catch (Exception e) {
								bOk = false;
								DialogUtility.showSimpleAlertDialog(activity, messageProperties.getProperty("INPUT_CAN_NOT_STRING"));
								break;
							}
								
							// Only a PSY indicator panel rejects zero or negative values; the main
							// chart and other formulas let 0 through and clamp negatives to 0.
							if (!(index > 0) && !(tdView == null) && tdView.getFormula() instanceof PSY) {
								
								ToastUtility.showMessage(activity, messageProperties.getProperty("INPUT_CAN_NOT_LESS_ONE"));
								bOk = false;
								break;
							} else {
								
								if(index < 0)
									index = 0;
								values[j] = index;
							}
						}
						
						if (true == bOk) {
							
							StringBuffer sb = new StringBuffer();
							
							// Each value is followed by a comma, trailing one included; readers
							// split on commas, which drops the empty last entry.
							for (int j = 0; j < values.length; j++) {
								
								sb.append(values[j]);
								sb.append(",");
							}
							
							if(tdView == null) {
								
								kBarView2.setAnalysisCycle(dataType, values);
								saveValuesToSQLlite(kBarView2.getFormula().getName() + "_" + dataType, sb.toString());
							}else{
								
								tdView.setAnalysisCycle(dataType, values);
								saveValuesToSQLlite(tdView.getFormula().getName() + "_" + dataType, sb.toString());
							}
						
							allInvalidate();
						}	
					}
				}).setNeutralButton(messageProperties.getProperty("DEFAULT_NAME"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Removing the stored key means the next load also passes null, so the
						// reset lasts across reloads.
						if(tdView == null) {
							
							DBUtility.deleteDataToSQLlite(activity, kBarView2.getFormula().getName() + "_" + dataType);
							kBarView2.setAnalysisCycle(dataType, null);
						}else{
							
							DBUtility.deleteDataToSQLlite(activity, tdView.getFormula().getName() + "_" + dataType);
							tdView.setAnalysisCycle(dataType, null);
						}
						
						allInvalidate();
					}
				}).setNegativeButton(messageProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		builder.show();

	}
	/**
	 * Normal mode gives each shown panel a fixed height without its time bar. An expanded panel
	 * gets weight 1 and shows its time bar, since the bar chart that carries the time axis is
	 * hidden.
	 */
	private void drawTDViewsLayout(){
		
		if(expansion == -1) {
			
			// One panel takes 25% of the screen height and two take 15% each, e.g. 1920 px gives
			// 480 px or 288 px per panel.
			int height = TDViewIndex == 1 ? (int)(ClassicalUtility.getScreenHeight(activity) * 0.25) : (int)(ClassicalUtility.getScreenHeight(activity) * 0.15);
			for (int i = 0; i < TDViewIndex; i++) {
				TDViewV2 tdView = formulaGroup.get(i);
				tdView.showTimeInfoBar(false);
			
				layout_2.addView(tdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
			}
		}else {
			
			TDViewV2 tdView = formulaGroup.get(expansion);
			tdView.showTimeInfoBar(true);
			LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParam.weight = 1.0f;
			layout_2.addView(tdView, layParam);
			
		}
		
	}
	
	
	/**
	 * Inverse of the period dialog mapping; a dataType with no entry here, such as 1, gives an
	 * empty label.
	 */
	private String getDataTypeName(){
		String name = "";
		
			if(dataType == 0)
				name = dataTypeItem[0];
			else if(dataType == 2)
				name = dataTypeItem[1];
			else if(dataType == 7)
				name = dataTypeItem[2];
			else if(dataType == 8)
				name = dataTypeItem[3];
			else if(dataType == 3)
				name = dataTypeItem[4];
			else if(dataType == 4)
				name = dataTypeItem[5];
			else if(dataType == 5)
				name = dataTypeItem[6];
			else if(dataType == 6)
				name = dataTypeItem[7];
		
		return name;
	}
	
	/**
	 * Builds the zoom buttons. useWeight true gives fixed-size squares with margins for the
	 * portrait overlay; false gives transparent buttons filling the landscape title bar height.
	 */
	private LinearLayout getPlusAndminusButton(boolean useWeight){
		
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView plus  = new ImageView(activity);
		plus.setImageResource(R.drawable.plus);
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every panel and the bar chart get the same width, so their bars keep lining up
				// by index.
				if(barGap < 28){
					
					barGap += 4;
					
					for (int i = 0; i < formulaGroup.size(); i++) {
						
						TDViewV2 tdView = formulaGroup.get(i);
						tdView.setBarSize(barGap);
						tdView.onDrawCalculate();
						tdView.postInvalidate();
					}
					
					kBarView2.setBarSize(barGap);
					kBarView2.onDrawCalculate();
					kBarView2.postInvalidate();
					
				}
			}
		});
		
		ImageView minus = new ImageView(activity);
		minus.setImageResource(R.drawable.minus);
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lower bound 4: at 4 the button does nothing, so the width never drops to 0.
				if(barGap > 4){
					
					barGap -= 4;
					for (int i = 0; i < formulaGroup.size(); i++) {
						
						TDViewV2 tdView = formulaGroup.get(i);
						tdView.setBarSize(barGap);
						tdView.onDrawCalculate();
						tdView.postInvalidate();
					}
					
					kBarView2.setBarSize(barGap);
					kBarView2.onDrawCalculate();
					kBarView2.postInvalidate();
				}
			}
		});
		
		int size = (int)UICalculator.getRatioWidth(activity, 40);
		if(true == useWeight){
			
			LinearLayout.LayoutParams plusParam = new LinearLayout.LayoutParams(size, size);
			plusParam.setMargins(40, 2, 10, (int)UICalculator.getRatioWidth(activity, 14) + 4);
			linearLayout.addView(plus, plusParam);
			LinearLayout.LayoutParams minusParam = new LinearLayout.LayoutParams(size, size);
			minusParam.setMargins(10, 2, 10, (int)UICalculator.getRatioWidth(activity, 14) + 4);
			linearLayout.addView(minus, minusParam);
		}else{
			plus.setBackgroundResource(R.drawable.button_transparent);
			minus.setBackgroundResource(R.drawable.button_transparent);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 60) / 2, LinearLayout.LayoutParams.FILL_PARENT);
			linearLayout.addView(plus, param);
			linearLayout.addView(minus, param);
			
		}
		
		return linearLayout;
	}
	
	/**
	 * Keys carry the account product ID as a prefix, so each product keeps its own settings; an
	 * unknown type gives null.
	 */
	final String getSQLLiteName(int type) {
		String name = null;
		if (type == ANALYSIS_INDEX_SQL_LITE)
			name = TradeImpl.accInfo.getTPProdID() + "TechIndex";
		else if (type == DATA_RANGE_SQL_LITE)
			name = TradeImpl.accInfo.getTPProdID() + "TechDataRange";
		else if (type == ANALYSIS_VALUES_SQL_LITE)
			name = TradeImpl.accInfo.getTPProdID() + "TechValues";
		else if (type == AUTO_FLASH_TIME_SQL_LITE)
			name = TradeImpl.accInfo.getTPProdID() + "FlashIndex";
		else if (type == TDVIEW_SQL_LITE)
			name = TradeImpl.accInfo.getTPProdID() + "TDViewIndex";

		return name;
	}
	
	/**
	 * Empties layout_2 as a side effect, so getTDView calls it before adding any other view. The
	 * code is added to the name only for non-overseas items. All control buttons are left out
	 * while an error message is shown.
	 */
	private LinearLayout getTitleLayout(){
	
		if(layout_2 != null) 
			layout_2.removeAllViews();
		
		LinearLayout titleLayout = new LinearLayout(activity);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams namePram = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		namePram.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		if(!landscapeMode) namePram.weight = 1.0f;
		
		HorizontalScrollView zoomTextView = new HorizontalScrollView(activity);
		zoomTextView.setHorizontalScrollBarEnabled(false);
		
		int productNameColor = ClassicalUtility.getProductNameColor(stk);
		
		if(!STKItem.isOverseasItem(stk)){
			
			TextView proNameText = UICalculator.drawTextView(
					activity,
					stk.name + "(" + stk.code + ")",
					16, 
					true,
					landscapeMode ? 0 : 1, 
					productNameColor,
					false, -999, Gravity.LEFT);

			zoomTextView.addView(proNameText);
			
		}else{
		
			TextView proNameText = UICalculator.drawTextView(
					activity,
					stk.name,
					16, 
					true,
					landscapeMode ? 0 : 1, 
					productNameColor,
					false, -999, Gravity.LEFT);

			zoomTextView.addView(proNameText);
		}
		if(!landscapeMode)titleLayout.addView(zoomTextView, namePram);
		else titleLayout.addView(zoomTextView, new LinearLayout.LayoutParams(((int)UICalculator.getWidth(activity) / 2) - 60, LinearLayout.LayoutParams.FILL_PARENT));
		
	
		LinearLayout.LayoutParams timePram  = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 80) / 2, (int)UICalculator.getRatioWidth(activity, 80) / 3);
		timePram.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		LinearLayout.LayoutParams buttonPram  = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 100) / 2, (int)UICalculator.getRatioWidth(activity, 80) / 3);
		buttonPram.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		
		if(errorMessage == null){
			Button textView = new Button(activity);
			
			setButtonProperty(textView);
			
			textView.setTextColor(Color.WHITE);
			textView.setText(getDataTypeName());
			
			textView.setTextSize(12.0f);
			textView.setSingleLine(true);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(messageProperties.getProperty("DIALOG_ANALYSIS_CYCLE_TITLE"));
					builder.setItems(dataTypeItem, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

						// Item 8 is BACK and is ignored; a period choice is saved, then init
						// requests full data for the new period.
						if(which < 8){	
							if(which == 0)
								dataType = 0;
							else if(which == 1)
								dataType = 2;
							else if(which == 2)
								dataType = 7;
							else if(which == 3)
								dataType = 8;
							else if(which == 4)
								dataType = 3;
							else if(which == 5)
								dataType = 4;
							else if(which == 6)
								dataType = 5;
							else if(which == 7)
								dataType = 6;
							
							saveValuesToSQLlite(getSQLLiteName(DATA_RANGE_SQL_LITE), Integer.toString(dataType));
							
							init();
						}
						}
					});
					builder.show();
				}
			});
			
		
			titleLayout.addView(textView, buttonPram);
			

			// Labels indexed by flashIndex in the same order as flashTimer, so the button shows
			// the active rate.
			String[] flashDialogItem = new String[] { "不更新", "5秒", "10秒", "20秒", "30秒"};
			Button flashButton = new Button(activity);
			setButtonProperty(flashButton);
			
			if(!landscapeMode)
				UICalculator.setAutoText(flashButton, flashDialogItem[flashIndex], ((int)UICalculator.getWidth(activity) / 2) / 7, autoFlashButtonSize, Color.WHITE);
			else UICalculator.setAutoText(flashButton, flashDialogItem[flashIndex], ((int)UICalculator.getWidth(activity) / 2) / 12, autoFlashButtonSize, Color.WHITE);
			flashButton.setSingleLine(true);
			flashButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] flashDialogItem = new String[] { "不更新", "5秒更新", "10秒更新", "20秒更新", "30秒更新", messageProperties.getProperty("BACK")};
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(messageProperties.getProperty("DIALOG_FLASH_TITLE"));
					builder.setItems(flashDialogItem, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The last item is BACK, and picking the current rate does nothing.
							// Otherwise the new rate is saved and a tick posted;
							// bFlashTimerChanged makes FlashHandler drop older pending ticks when
							// it handles that message.
							if(which < flashDialogItem.length - 1 && flashIndex != which) {
							
								flashIndex = which;
								saveValuesToSQLlite(getSQLLiteName(AUTO_FLASH_TIME_SQL_LITE), Integer.toString(flashIndex));
								
								bFlashTimerChanged = true;
								flashHandler.postDelayed(flashRunnable, flashTimer[flashIndex]);
								getTDView();
							}
							
							
						}
					});
					builder.show();
					
				}
			});
			titleLayout.addView(flashButton, timePram);
		
			Button numberItemButton = new Button(activity);
			setButtonProperty(numberItemButton);
			numberItemButton.setTextColor(Color.WHITE);
			// TDViewIndex is 1 or 2, so this picks the first or second label; the last label is
			// BACK.
			numberItemButton.setText(numberDialogItem[TDViewIndex - 1]);
	
			numberItemButton.setTextSize(12.0f);
			numberItemButton.setSingleLine(true);
			numberItemButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(messageProperties.getProperty("DIALOG_ANALYSIS_COUNT_TITLE"));
					builder.setItems(numberDialogItem, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 shows one panel and item 1 shows two; no new data is
							// requested.
							if(which < numberDialogItem.length - 1){
								
							TDViewIndex = which + 1;
							saveValuesToSQLlite(getSQLLiteName(TDVIEW_SQL_LITE), Integer.toString(TDViewIndex));
							allInvalidate();
							
							}
						}
					});
					builder.show();
				}
			});
		
			titleLayout.addView(numberItemButton, timePram);
			
			ImageView screenChange = new ImageView(activity);
			screenChange.setImageResource(R.drawable.ic_screen_rotate);
			screenChange.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
			// Only asks for the new orientation and toggles the action bar; onConfigurationChanged
			// then tells the views and rebuilds the layout.
			screenChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(landscapeMode == false)
					{
						landscapeMode = true;
						infoStart = true;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						getActionBar().hide();
					}
					else
					{
						infoStart = false;
						landscapeMode = false;
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						getActionBar().show();
					}
				}
			});
			
			
			
			
			titleLayout.addView(screenChange, new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 65) / 2, LinearLayout.LayoutParams.FILL_PARENT));
			
			if(true == landscapeMode){
				
				titleLayout.addView(getPlusAndminusButton(false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
			}
		}
	
		// Previous/next buttons appear only in landscape and only when there are at least two
		// items to cycle through.
		if(true == landscapeMode && mItemList != null && mItemList.size() > 1){
			titleLayout.addView(getUpDownTwoButton(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
			
	return titleLayout;		
	}
	
	/**
	 * Position in mItemList, starting from the position passed in; both buttons wrap around the
	 * ends.
	 */
	private int itemsIndex;
	private LinearLayout getUpDownTwoButton(){
		
		LinearLayout linearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams pram  = new LinearLayout.LayoutParams((int)UICalculator.getRatioWidth(activity, 65) / 2, LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		Button preButton = new Button(activity);
		setButtonProperty(preButton);
		preButton.setTextColor(Color.WHITE);
		preButton.setText(R.string.menu_header_pre);
		
		preButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while the progress dialog shows, so a new item load never starts before
				// the current one finishes.
				if(!callback.isProgressDialogShowing()) {
					// Wraps backward, e.g. with 5 items, previous from 0 goes to 4.
					if(itemsIndex > 0) {
						itemsIndex -= 1;
					}else itemsIndex = mItemList.size() - 1;

					setSTKItem(mItemList.get(itemsIndex));
					init();
				}
			}
		});
		
		Button nextButton = new Button(activity);
		setButtonProperty(nextButton);
		nextButton.setTextColor(Color.WHITE);
		nextButton.setText(R.string.menu_header_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!callback.isProgressDialogShowing()) {
					// Wraps forward, e.g. with 5 items, next from 4 goes to 0.
					if(itemsIndex < mItemList.size() - 1) {
						itemsIndex += 1;
					}else itemsIndex = 0;

					setSTKItem(mItemList.get(itemsIndex));
					init();
				}
			}
		});
		
		linearLayout.addView(preButton, pram);
		linearLayout.addView(nextButton, pram);
		
		return linearLayout;
	}
	
	
	// 查詢SQLlite's database
	private String getValuesFromSQLlite(String key){
			
		// Returns null when the key is missing or reading fails, and callers treat null as "use
		// defaults".
		String value = null;
		
		try {
			
			byte[] data =  DBUtility.loadDataFromSQLlite(activity, key);
			
			if(data != null)
				value  = IOUtility.readString(data);	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Rebuilds formulaGroup and kBarView2 from scratch and restores saved panels, period, refresh
	 * rate and panel count. With no saved list the panels are VOL and MACD. It ends by restarting
	 * the background thread.
	 */
	private void initialObject(){
		
		formulaGroup = new Vector<TDViewV2>();
		
		kBarView2 = new KBarView2(activity, this);
		kBarView2.showTimeInfoBar(true);
		
		scale = calculateScale();
	
		String str = getValuesFromSQLlite(getSQLLiteName(ANALYSIS_INDEX_SQL_LITE));
		if(str == null){
			
			String[] td = new String[] {"VOL",  "MACD"};
			
			for (int i = 0; i < td.length; i++) {
				// Each panel's listener captures its list position, which is passed on as the
				// source index for touch syncing.
				final int viewIndex = i;
				TDViewV2 tdView = new TDViewV2(activity, new ITDDiagramV1EventListener() {
					
					@Override
					public void notifyTDViewTouchAction(MotionEvent event,
							int infoAreaIndex) {
						integrateAction(event, infoAreaIndex, viewIndex);
						
					}
				});
				tdView.setFormula(td[i]);
				
				tdView.setTDViewID(i);
				formulaGroup.add(tdView);
			}
			
		}else{
			
			String[] values = str.split(",");
			
			// A single stored value is read as an index into nameNumber and paired with VOL, e.g.
			// "5" gives "MACD,VOL"; a non-numeric value gives "KDJ,VOL".
			if(values.length == 1){
				
				String[] nameNumber = new String[] {"VOL", "RSI", "AR", "KDJ", "MTM", "MACD", "PSY", "VR", "WMSR", "BR", "BIAS", "DMI" ,"BBI", "OBV" };
				
				try {
					
					int index = Integer.parseInt(values[0]);
					
					str = nameNumber[index] + "," + "VOL";
					
				} catch (NumberFormatException e) {
					str = "KDJ,VOL";
				}
			
				values = str.split(",");
			}
			
			for (int i = 0; i < values.length; i++) {
				final int viewIndex = i;
				TDViewV2 tdView = new TDViewV2(activity, new ITDDiagramV1EventListener() {
					
					@Override
					public void notifyTDViewTouchAction(MotionEvent event,
							int infoAreaIndex) {
						integrateAction(event, infoAreaIndex, viewIndex);
						
					}
				});
				tdView.setFormula(values[i]);
				
				tdView.setTDViewID(i);
				formulaGroup.add(tdView);
			}	
		}
		
	// A stored period whose type string is "2" is normalized to index 2; with nothing stored,
	// index 4 is used.
	String dataType_String = getValuesFromSQLlite(getSQLLiteName(DATA_RANGE_SQL_LITE));

	if(dataType_String != null){
	
		dataType = Integer.parseInt(dataType_String);
		
		if(IFormula.diagramDataType[dataType].equals("2"))
				dataType = 2;
	} else dataType = 4;
	
	bAutoFlashKBar = true;
	
	// The default rate is index 3, i.e. a 20000 ms tick.
	str = getValuesFromSQLlite(getSQLLiteName(AUTO_FLASH_TIME_SQL_LITE));
	
	if(str != null)	
		flashIndex = Integer.parseInt(str);
	else flashIndex = 3;
	
	str = getValuesFromSQLlite(getSQLLiteName(TDVIEW_SQL_LITE));

	// With nothing stored, TDViewIndex keeps its current value, which starts at 1.
	if(str != null)	
		TDViewIndex = Integer.parseInt(str);
	// UpdateThread
	updateThreadStart();
	}
	
	/**
	 * Routes touches from all views. infoAreaIndex -99999 is a panel title tap and -88888 is a bar
	 * chart title tap; any other value is a bar index for the crosshair. An index of -999 marks a
	 * touch from the bar chart itself.
	 */
	private void integrateAction(MotionEvent event, int infoAreaIndex, int index){
		
		// 判斷是否有點選到Title
		if(-99999 == infoAreaIndex){
			
			showTDViewDialog(index, formulaGroup.get(index));
			
		// 判斷是否有點選到KBar
		}else if(-88888 == infoAreaIndex){
			showKBarViewDialog();

		}else {

			// Down and move events are copied to every other panel and, when the touch came from a
			// panel and the bar chart is shown, to the chart too, so all crosshairs follow the
			// same bar.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {

				// 啟動Info Area
				infoStart = true;
				// 設定選到的Kbar index
				infoArea.setIndex(infoAreaIndex);
				infoArea.postInvalidate();
				// 將全部的TDView 的線移除
				// 除了都自己
				if(expansion == -1){
					
					for (int i = 0; i < formulaGroup.size(); i++) {

						TDViewV2 tdview = formulaGroup.get(i);
						// IDs equal list positions, so this skips only the panel the touch came
						// from.
						if(index != tdview.getTDViewID()){
							tdview.onTouchEventProcess(event, false);
						}
					}
				}
				// 告訴Main 要把線移除
				if(-999 != index && expansion < 0)
					kBarView2.onTouchEventProcess(event, false);

				// Only a down event rebuilds the layout, which adds the info area now that
				// infoStart is true; move events just redraw.
				getTDView();

			}else if(event.getAction() == MotionEvent.ACTION_MOVE){

				infoArea.setIndex(infoAreaIndex);
				infoArea.postInvalidate();
				
				if(expansion == -1){
					for (int i = 0; i < formulaGroup.size(); i++) {

					TDViewV2 tdview = formulaGroup.get(i);
					
						if(index != tdview.getTDViewID()){
							tdview.onTouchEventProcess(event, false);
						}
					}
				}
				
				if(-999 != index)
					if(expansion < 0)kBarView2.onTouchEventProcess(event, false);
			}
		}
	}	
	
	/**
	 * Failures are only logged; the caller gets no sign that the value was not saved.
	 */
	final void saveValuesToSQLlite(String key, String values){
		
		try {
			byte[] value = IOUtility.readBytes(values.toString());
			DBUtility.saveDataToSQLlite(activity, key, value);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests bars for the current item and period: an empty time asks for a full load, and a
	 * timestamp asks for bars from that point. The reply always goes to `all`.
	 */
	private void sendTelegramCommand(String time){
		
		PublishTelegram.getInstance().send(PublishTelegram.getInstance().getServerName(stk.code, true), FunctionTelegram.getInstance().getChart(
				stk.code,
				stk.marketType + stk.type,
				IFormula.diagramDataType[dataType],
				time,
				"",
				"300"), all);
		
	}
	
	/**
	 * Same parsing as in the full-load branch: "<formula>_<dataType>" holds a comma list of ints,
	 * and null is passed when none is stored.
	 */
	final void setTDViewIndexCycle(TDViewV2 tdView){
		
		String value = getValuesFromSQLlite(tdView.getFormula().getName() + "_" + dataType);

		if(value != null){
		
			String[] values = value.split(",");
			int[] valueInt = new int[values.length];
			
				for(int i = 0; i < valueInt.length; i++)
					valueInt[i] = Integer.parseInt(values[i]);
			tdView.setAnalysisCycle(dataType, valueInt);
				
		}else tdView.setAnalysisCycle(dataType, null);
		
	}
	
	/**
	 * Item 0 edits the chart's cycles and item 1 toggles chart-only mode (-99) and relabels
	 * itself; the last item is BACK. Toggling back to -1 recalculates views, while entering -99
	 * only relays out.
	 */
	private void showKBarViewDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(messageProperties.getProperty("DIALOG_ANALYSIS_TITLE"));
		builder.setItems(kBarItemName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which < kBarItemName.length - 1){
					
					if(which == 0) {
						
					drawSettingValuesDialog(null);
						
					}else if(expansion == -1){
						
						expansion = -99;
						kBarItemName[1] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_CLOSE");
						getTDView();
					}else{
						
						expansion = -1;
						kBarItemName[1] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN");
						allInvalidate();
					}
				}
			}
		});
		builder.show();
	}
	/**
	 * Panels whose formula has no analysis cycles get the shorter menu without a settings item, so
	 * full screen is item 1 there and item 2 in the longer menu; both labels are updated together.
	 */
	private void showTDViewDialog(final int index, final TDViewV2 tdView){
		
		final String[]  showStr = tdView.getFormula().getAnalysisCycle() == null ? tdNoValueItemName : tdItemName;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(messageProperties.getProperty("DIALOG_ANALYSIS_TITLE"));
		builder.setItems(showStr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(which != showStr.length - 1){
					
					if(which == 0) {
						
						// 包裝出dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(messageProperties.getProperty("DIALOG_ANALYSIS_INDEX_TITLE"));
						builder.setItems(techItemName, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
					
								if(which < techItemName.length - 1){
									// 將選到的公式設定給TDView
									String[] values = new String[] { "VOL", "RSI", "AR", "KDJ", "MTM", "MACD", "PSY", "VR", "WMSR", "BR", "BIAS", "DMI", "EOM",  "BBI", "AD", "PVI", "NVI", "OBV", "CDP", "KD", "WC", "CCI", "ROC", "VAO"};
									tdView.setFormula(values[which]);
									setTDViewIndexCycle(tdView);
									StringBuffer sb = new StringBuffer();
									
									int size = formulaGroup.size();
									
									// The saved list covers every panel in formulaGroup, shown or
									// not, in order, e.g. "KDJ,VOL"; initialObject restores panels
									// from it.
									for(int index = 0; index < size; index++){
										
										sb.append(formulaGroup.get(index).getFormula().getName());
										if(index != size - 1)
											sb.append(",");
									}
									
									saveValuesToSQLlite(getSQLLiteName(ANALYSIS_INDEX_SQL_LITE), sb.toString());
									allInvalidate();
								}
								
							}
						});
						builder.show();
						
					}else if(1 == which) {
						
						// In the short menu item 1 is full screen; in the long one it opens the
						// cycle editor.
						if(tdView.getFormula().getAnalysisCycle() == null){
							
							if(expansion == -1){
								
								expansion = index;
								tdItemName[2] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_CLOSE");
								tdNoValueItemName[1] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_CLOSE");
								getTDView();
							}else{
								
								expansion = -1;
								tdItemName[2] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN");
								tdNoValueItemName[1] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN");
								allInvalidate();
							}
							
						}else drawSettingValuesDialog(tdView);
					
					}	else if(expansion == -1){

						expansion = index;
						tdItemName[2] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_CLOSE");
						tdNoValueItemName[1] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_CLOSE");
						getTDView();
						
					}else{
						
						expansion = -1;
						tdItemName[2] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN");
						tdNoValueItemName[1] = messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN");
						allInvalidate();
					}
					
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Stops the old thread's pending tick and quits its looper before starting a new one, so only
	 * one refresh loop runs at a time.
	 */
	private void updateThreadStart(){
		
			// 將之前的Thread 條件移除
			// 並把looper給關閉
			if(looper != null){
				
				flashHandler.removeCallbacks(flashRunnable);
				
				looper.quit();
				flashHandler = null;
				looper = null;
				
			}
			
		// 開始Updata Task
		HandlerThread thread = new HandlerThread("Diagram");
		thread.start();	
		looper = thread.getLooper();
		flashHandler = new FlashHandler(looper);
		
	}
	
	/**
	 * Detaches the push observer and drops queued replies, so a late reply for the previous item
	 * is never drawn.
	 */
	@Override
	public void changeStock() {

		NetworkManager.getInstance().removeObserver(push);
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void notifyKBarViewTouchAction(MotionEvent event, int index) {
		// -999 marks the bar chart as the source, which integrateAction uses to skip resending the
		// touch to the chart.
		integrateAction(event, index, -999);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
        	getActionBar().hide();
        }else{
        	getActionBar().show();
        }
	}
	
	/**
	 * Rotating to portrait clears landscapeMode and the info area; rotating to landscape turns the
	 * info area on but leaves landscapeMode to the button and onResume. If reapplying orientation
	 * throws, a message is shown and portrait is forced.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = Configuration.ORIENTATION_LANDSCAPE;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		
			callback.setBottomMenuEnable(false);
			infoStart = true;
		} else {
		
			callback.setBottomMenuEnable(true);
			infoStart = false;
			landscapeMode = false;
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		try {
			
			kBarView2.screenOrientationChanged(orientation);
			kBarView2.onDrawCalculate();
			
			for (int i = 0; i < formulaGroup.size(); i++) {
				TDViewV2 tdView = formulaGroup.get(i);
				tdView.screenOrientationChanged(orientation);
				tdView.onDrawCalculate();
			}
			
			infoArea.setRequestedOrientation(orientation);
				
			getTDView();
			
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtility.showMessage(activity, "畫面處理異常。");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Item list, start position and current item come from the shared composite bundle;
		// itemsIndex starts at the passed position.
		Bundle receiveData = Utility.getCompositeData();

		mItemList = receiveData.getParcelableArrayList(AppInfoKey.COMPOSITE_ITEM_LIST);
		mItemPosition = receiveData.getInt(AppInfoKey.COMPOSITE_ITEM_POSITION);	
		stk = receiveData.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
		itemsIndex = mItemPosition;

		messageProperties = CommonUtility.getMessageProperties();

		// The last entry of every menu array is BACK, and the click handlers treat the last index
		// as cancel.
		numberDialogItem = new String[] { "1" + messageProperties.getProperty("TD_UNIT"), "2" + messageProperties.getProperty("TD_UNIT"), messageProperties.getProperty("BACK") };
		
		dataTypeItem = new String[] { 
				
				messageProperties.getProperty("ONE_MINUTE_ITEM"), 
				messageProperties.getProperty("FIVE_MINUTE_ITEM"), 
				messageProperties.getProperty("FIFTEEN_MINUTE_ITEM"), 
				messageProperties.getProperty("THIRTY_MINUTE_ITEM"),
				messageProperties.getProperty("ONE_HOUR_ITEM"),
				messageProperties.getProperty("DAY_LINE"), 
				messageProperties.getProperty("WEEK_LINE"),
				messageProperties.getProperty("MONTH_LINE"),
				messageProperties.getProperty("BACK")
					
		};
		// 技術線的Item 名稱
		tdItemName = new String[] { messageProperties.getProperty("ANALYSIS_INDEX"),
				messageProperties.getProperty("DIAGRAM_VALUE_SETTING"),messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN"), messageProperties.getProperty("BACK") };
		tdNoValueItemName = new String[] {messageProperties.getProperty("ANALYSIS_INDEX"), messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN"), messageProperties.getProperty("BACK")};
 		// K線的Item 名稱
		kBarItemName = new String[] {messageProperties.getProperty("DIAGRAM_VALUE_SETTING"), messageProperties.getProperty("ANALYSIS_FULL_SCREEN_OPEN"), messageProperties.getProperty("BACK")};
		// 各項技術線的名字
		techItemName = new String[] {
			messageProperties.getProperty("ADV_LINE"),
			messageProperties.getProperty("RSI_LINE"),
			messageProperties.getProperty("AR_LINE"),
			messageProperties.getProperty("KDJ_LINE"),
			messageProperties.getProperty("MTM_LINE"),
			messageProperties.getProperty("MACD_LINE"),
			messageProperties.getProperty("PSY_LINE"),
			messageProperties.getProperty("VR_LINE"),
			messageProperties.getProperty("WMSR_LINE"),
			messageProperties.getProperty("BR_LINE"),
			messageProperties.getProperty("BIAS_LINE"),
			messageProperties.getProperty("DMI_LINE"),
			messageProperties.getProperty("EOM_LINE"),
			messageProperties.getProperty("BBI_LINE"),
			messageProperties.getProperty("AD_LINE"),
			messageProperties.getProperty("PVI_LINE"),
			messageProperties.getProperty("NVI_LINE"),
			messageProperties.getProperty("OBV_LINE"),
			messageProperties.getProperty("CDP_LINE"),
			messageProperties.getProperty("KD_LINE"),
			messageProperties.getProperty("WC_LINE"),
			messageProperties.getProperty("CCI_LINE"),
			messageProperties.getProperty("ROC_LINE"),
			messageProperties.getProperty("VAO_LINE"),
			messageProperties.getProperty("BACK")};
		
	}

	/**
	 * The push observer is added only once, even when the view is recreated; init then starts the
	 * first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (!NetworkManager.getInstance().hasObserver(push))
			NetworkManager.getInstance().addObserver(push);

		view = inflater.inflate(R.layout.classical_technique_diagram, container, false);

		init();
		
		return view;
	}

	/**
	 * Stops the refresh loop and its thread, deregisters the push topic, and drops references to
	 * the views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 將快閃的Runnable移除 並把 looper 關閉
		flashHandler.removeCallbacks(flashRunnable);
		looper.quit();
		flashHandler = null;
		looper = null;

		// 關閉Push
		PublishTelegram.getInstance().deregister(PublishTelegram.getInstance().getServerName(stk.code, false));
		relativeLayout = null;
		layout_2 = null;
		kBarView2 = null;
		formulaGroup = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NetworkManager.getInstance().removeObserver(push);
	}

	/**
	 * Back in landscape goes back to portrait and is consumed. In portrait it pops the back stack
	 * to the entry third from the top (flag 0 keeps that entry), which needs at least three
	 * entries.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果是橫屏要回到直屏
			if(true == landscapeMode){
				
				landscapeMode = false;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				kBarView2.screenOrientationChanged(Configuration.ORIENTATION_PORTRAIT);
				infoArea.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
				getTDView();
			}
			else {
				
				String tagFragmentName = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 3).getName();
				
				if(!tagFragmentName.equals(EnumSet.EventType.FINANCE_LIST_MANAGER.name())){
					
					getFragmentManager().popBackStack(tagFragmentName, 0);
					getActionBar().show();
					
				}else{
					
					getFragmentManager().popBackStack(EnumSet.EventType.FINANCE_LIST_MANAGER.name(), 0);
					getActionBar().show();
				}
				
			}
			
			return true;
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 回來時判斷螢幕是橫或豎
		
		if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			callback.setBottomMenuEnable(false);
			landscapeMode = true;
		}
	}
	
	/**
	 * Tablets get a scaled text size and a different background; phones keep the default text
	 * size.
	 */
	public void setButtonProperty(Button button){
		
		if(Utility.CheckPAD(activity)){
			button.setTextSize(UICalculator.zoomPixelSizeForScreen(activity, 12));
			button.setBackgroundResource(R.drawable.phn_btn_selector_transparent_3);
		}else button.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
	}

	/**
	 * Rebuilds the whole screen: delay notice for delayed HK or US quotes, title bar, then the
	 * chart and panels according to expansion, or the error text. Landscape always adds the info
	 * area; portrait adds it only while infoStart, and hides the bottom menu while it shows.
	 */
	public void getTDView() {
		
		layout_2 = (LinearLayout) view.findViewById((R.id.td_layout));
			
			if(relativeLayout == null)
				relativeLayout = new RelativeLayout(activity);
			
			relativeLayout.removeAllViews();
			
		LinearLayout.LayoutParams kBarParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		kBarParam.weight = 1.0f;
			
		if (true == landscapeMode) {
			boolean isDelayServerNow = false;
			if((STKItem.isHkItem(stk) && CommonInfo.isHKSTKDelay())||(STKItem.isUSItem(stk) && CommonInfo.isUSSTKDelay()))	isDelayServerNow = true;
			if (isDelayServerNow) {// 判斷為延遲報價則新增一個view告知
				View msgView = activity.getLayoutInflater().inflate(R.layout.finance_list_delay_msg, null);
				((TextView)msgView.findViewById(R.id.delay_text_msg)).setText(
						messageProperties.getProperty("FINANCE_LIST_DELAY_HINT"));
				layout_2.addView(msgView);
			}
			layout_2.addView(getTitleLayout(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));	
			// In landscape the info area is added below the chart whenever there is no error.
			if (errorMessage == null) {
				
				if(expansion < 0)
				drawKBarLayout(kBarParam);
				
				if(-99 != expansion)
					drawTDViewsLayout();
		
				layout_2.addView(infoArea, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
						infoArea.getViewHeight(activity)));
		} else {
				
			layout_2.addView(UICalculator.drawTextView(
					activity, errorMessage, 18, true, 0, Color.RED, false, -999, Gravity.CENTER), kBarParam);
			}
		} else {
			boolean isDelayServerNow = false;
			if((STKItem.isHkItem(stk)&& CommonInfo.isHKSTKDelay()) ||(STKItem.isUSItem(stk) && CommonInfo.isUSSTKDelay())) isDelayServerNow = true;
			if (isDelayServerNow) {// 判斷為延遲報價則新增一個view告知
				View msgView = activity.getLayoutInflater().inflate(R.layout.finance_list_delay_msg, null);
				((TextView)msgView.findViewById(R.id.delay_text_msg)).setText(
						messageProperties.getProperty("HK_DELAY_TEXT_MSG"));
				layout_2.addView(msgView);
			}
			layout_2.addView(getTitleLayout(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (errorMessage == null) {
				
				if(expansion < 0)
				drawKBarLayout(kBarParam);
				
				if(-99 != expansion)
					drawTDViewsLayout();
			} else {
				layout_2.addView(UICalculator.drawTextView(activity, errorMessage, 18, Color.RED, -999, Gravity.CENTER));
			}	
			// The bottom menu returns only in portrait when the info area is hidden.
			if (true == infoStart) {
				callback.setBottomMenuEnable(false);
				layout_2.addView(infoArea, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
					(int)UICalculator.getRatioWidth(activity, 58)));
			} else {
				if(!landscapeMode)
					callback.setBottomMenuEnable(true);
			}
		}
	
	}
	
	/**
	 * Clears the error and info state, rebuilds all views and settings, then sends a full request.
	 * An item without a market type or type shows its own error text and sends no request.
	 */
	public void init() {
		
		errorMessage = null;
		infoStart = false;
		initialObject();
		
		if ((stk != null) && (stk.marketType != null) && (stk.type != null)) {
			
		        // The same buffer is reused and emptied, so the full-load branch can refill it.
		        if(lastSendDateTime == null)
		        	lastSendDateTime = new StringBuffer();
		        else lastSendDateTime.delete(0, lastSendDateTime.length());
		        
			// CALLBACK must be set before sending, so the reply is read as a full load.
			callbackStatus = CALLBACK;
			
			sendTelegramCommand("");
			
		} else {
			errorMessage = stk.error;
			getTDView();
		}
	}
	
	/**
	 * Fractional price display is checked only for items whose market type passes
	 * MarketType.isOSF; then the item is loaded in full.
	 */
	@Override
	public void setSTKItem(STKItem stk) {
		this.stk = stk;
		isShowFractionStyle = false;
		if(MarketType.isOSF(stk.marketType))
			isShowFractionStyle = CommonUtility.isShowFractionStyle(activity, stk.cBuy, stk.code);
		init();
	}

	public void setFuncID(int i) {}

    /**
     * A WINDOW_CHANGE notice posts a message only when the status actually changed. STOCK_CHANGE
     * reloads the item from the shared AppInfo bundle and posts a message. STOCK_PUSH reloads it
     * and marks push data so the next tick fetches bars.
     */
    @Override
    public void updateChange(EnumSet.ObserverType obsType, Bundle data, Bundle message) {
        if(obsType == EnumSet.ObserverType.WINDOW_CHANGE){
            Message msg = new Message();
            msg.what = WINDOWS_CHANGE;
            msg.arg1 = data.getInt("BEFORE_STATUS");
            msg.arg2 = data.getInt("AFTER_STATUS");
            mWindowState = msg.arg2;
            if(msg.arg1 != msg.arg2){
                this.handler.sendMessage(msg);
            }
        }else if(obsType == EnumSet.ObserverType.STOCK_CHANGE){
        	stk = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			// Fractional display needs both the fraction check and a price denominator that is
			// present, non-empty and not "1".
			isShowFractionStyle = CommonUtility.isShowFraction(activity, stk) && stk.cBuy != null && !stk.cBuy.equals("") && !stk.cBuy.equals("1");
			com.drateto.finance.chart.Utility.setUtilityFraction(isShowFractionStyle, stk);
			handler.sendEmptyMessage(STOCK_CHANGE);
		}else if(obsType == EnumSet.ObserverType.STOCK_PUSH){
        	stk = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);
			isShowFractionStyle = CommonUtility.isShowFraction(activity, stk) && stk.cBuy != null && !stk.cBuy.equals("") && !stk.cBuy.equals("1");
			com.drateto.finance.chart.Utility.setUtilityFraction(isShowFractionStyle, stk);
			bReveivePushData = true;
		}
    }

	/**
	 * Hiding the fragment in portrait clears every crosshair and closes the info area; in
	 * landscape the display is left as it is.
	 */
	@Override
	public void visibilityStatusChanged(boolean isVisible) {
		if(!isVisible && !landscapeMode)
		{
			infoStart = false;
			for (int i = 0; i < formulaGroup.size(); i++) {
				TDViewV2 tdView = formulaGroup.get(i);
				tdView.setSearchLineStatus(false);
			}
			kBarView2.setSearchLineStatus(false);
			getTDView();
		}
	}
	
}
