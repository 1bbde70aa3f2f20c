/*
 * Draws an intraday minute chart as an Android View: an upper price panel taking about 70% of the
 * usable height, with a previous-close line, dashed grid and limit labels, and a lower volume
 * panel taking the other 30%, with hour labels and a cursor readout. setData must run before the
 * first draw, because onDraw reads the stored item and tick data; it also picks the price format
 * string and computes totalTickCount, the width of the x axis in minutes. updateData appends only
 * ticks newer than the last stored one. Each onDraw recomputes layout in calculateDiagramValues,
 * draws hour gridlines through drawHXTime or drawH0Time, and maps every tick to an x pixel in
 * tickPoint. The cursor index col indexes tickPoint and is moved by the touch and D-pad handlers.
 */
package com.drateto.function.classical;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

import com.drateto.appwidget.WidgetHelper;
import com.drateto.function.util.MathUtility;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TNCData;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceView;
import com.drateto.widget.FuturesNumberView;

import java.util.Properties;

public class ClassicalDiagramV4 extends View{
	
	/**
	 * UP_PRICE through DOWN_MIDDLE_PRICE are slot indexes into X_Values, so each label string has
	 * a fixed position in that array.
	 */
	private static int UP_PRICE								= 0;								//上限價格
	private static int DOWN_PRICE							= 1;								//下限價格
	private static int Y_CLOSE								= 2;								//昨收
	private static int VOLUMN								= 3;								//成交量
	private static int UP_MIDDLE_PRICE						= 4;								//上中線
	private static int DOWN_MIDDLE_PRICE					= 5;								//下中線
	
	/**
	 * These values are stored in limitLineMode and decide where the previous-close line and the
	 * price datum sit inside the upper panel.
	 */
	private static int LINE_UP_MORE							= 1;								//漲多
	private static int LINE_DOWN_MORE						= 2;								//跌多
	private static int LINE_NO_DATA							= 3;								//沒有資料
	private static int LINE_PULL							= 0;								//漲跌
	
	private IDiagramV1EventListener	diagramV1EventListener   	= null;							//IClassV1圖上抬起事件監聽
	private STKItem stk										= null;								// 商品
	private TNCData src										= null;								// 歷史資料
	private Paint paint										= null;								// 畫筆
	private String priceFormat								= null;								// 依DOT來格式化字數
	/**
	 * Holds six strings, indexed by the slot constants above, and is refilled on every draw by
	 * calculateDiagramValues.
	 */
	private String[] X_Values								= new String[6];					// 顯示X軸值，0：漲停(up)，1：跌停(down)，2：昨收(y)，3：成交量(volume)上線
	/**
	 * drawX[0] holds the left and right pixel edges of the upper panel and drawX[1] those of the
	 * lower panel; both rows get the same values.
	 */
	private int[][] drawX 									= new int[2][2]; 					// X軸繪圖(邊界與格線)
	/**
	 * drawY[0] holds the top and bottom of the price panel and drawY[1] the top and bottom of the
	 * volume panel.
	 */
	private int[][] drawY 									= new int[2][2];					// Y軸繪圖(邊界與格線)
	/**
	 * The x-axis span in minutes that every pixel position is divided by; when sessions are drawn
	 * separately it also contains gap pixels.
	 */
	private int totalTickCount								= 0;								// 一天的minute tick次數
	private double middlePrice								= 0d;								// 昨收
	private int middleY  									= 0;								// 第一線，也是中線
	/**
	 * The x pixel of each tick, rebuilt on every draw; the touch search reads it left to right and
	 * stops at the first entry past the finger, so it treats the array as ascending.
	 */
	private int[] tickPoint									= null;								// 點位置
	/**
	 * The cursor's index into both tickPoint and src.tick; it must stay below count.
	 */
	private int col											= 0;								// 點位置的索引
	private int limitLineMode								= 0;								// 漲多或跌多
	private boolean landscapeMode							= false;							// 是否是橫屏
	/**
	 * The price that maps to pixel datumY; together with top and def it converts any price to a y
	 * coordinate.
	 */
	private double datumValues								= 0;								// 基準值
	private int datumY										= 0;								// 基準點
	/**
	 * The price span that is stretched over top pixels; it is the divisor of every price-to-y
	 * conversion.
	 */
	private double def										= 0d;								// 上限與中線, 最低與中線差(均選兩者之中較大)
	/**
	 * Slot 0 is the panel's left edge and slots 1 and 2 lie at one and two thirds of its width;
	 * the time, price and volume readouts are drawn there.
	 */
	private float[] searchLineX								= new float[4];						// 商品查詢線位置
	/**
	 * The height in pixels available for price scaling; the one-sided modes reduce it by one font
	 * height.
	 */
	private int top 										= 0;								// 字高度與上方內tab size之間, 字高度與下方內tab size之間
	private int down 										= 0;								// 上方晉tab size與下方tab size
	private boolean isShowFractionStyle						= false;							// 是否顯示分數(期貨)
	private String cBuy										= null;								// 分數使用的值
	private String idCode									= null;								// 商品代碼
	private boolean touchLineArea							= false;							// 觸碰線範圍
	private int count										= 0;								// 筆數
	private int diagramFontSize								= 0;								// 字體大小
	private float maxXWidth									= 0f;								// X的屬性值最大字串長度
	
	public ClassicalDiagramV4(Context context, IDiagramV1EventListener diagramV1EventListener) {
		super(context);
		this.diagramV1EventListener = diagramV1EventListener;
		initialPaint();
	}

	/**
	 * 初始化畫筆
	 */
	private void initialPaint(){
		paint = new Paint();
		paint.setTextAlign(Align.LEFT);
		paint.setAntiAlias(true);
	}
	
	/**
	 * 當螢幕方向改變時會觸發此函數<br>
	 * 
	 * @param screenOrientation 設備方向，1：垂直，2：水平
	 * @return 成功或失敗
	 */
	public boolean screenOrientationChanged(int screenOrientation) {
		// The cursor is cleared because tickPoint is rebuilt at the new size on the next draw, so
		// an old index could point to the wrong spot.
		touchLineArea = false;
		col = 0;
		
		if(Configuration.ORIENTATION_PORTRAIT == screenOrientation){
			landscapeMode = false;
		}else {
			landscapeMode = true;
		}
		
		// Always reports success.
		return true;
	}
	
	/**
	 * 取最後一筆資料的IDX
	 */
	public int getNextIDX(){
		// Column 2 of a tick row is the value that updateData compares to decide whether a row is
		// new; with no rows this returns 0 rather than reading index -1.
		return count>0?(int)src.tick[count - 1][2]:0;
	}
	
	/**
	 * 設定歷史資料
	 */
	public void setData(STKItem stk, TNCData src){
		this.stk = stk;
		this.src = src;
		this.idCode = stk.code;
		this.cBuy = stk.cBuy;
		this.count = src.count;
		// A new data set resets the cursor to the first tick.
		this.col = 0;
		
		//檢查期貨是否要顯示分數
		if (MarketType.isOSF(stk.marketType)) {
			// Only overseas items in an OSF market may use fraction display; every other branch
			// falls back to the decimal count sent with the data.
			if(STKItem.isOverseasItem(stk)){
				this.isShowFractionStyle = CommonUtility.isShowFractionStyle(getContext(), cBuy, idCode);
				try {
					if (!this.isShowFractionStyle) {
						// A positive scale such as 2 gives "%1.2f"; a scale of 0 or below gives a
						// single decimal place.
						int roundingScale = MathUtility.measureRoundingScale(stk);
						if(roundingScale > 0){
							priceFormat = "%1." + String.valueOf(roundingScale) + "f"; // 小數位
						}else{
							priceFormat = "%1.1f";
						}
					} else {
						priceFormat = "%1." + src.dotCount + "f"; // data給的預設小數位數
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If measuring the scale throws, the decimal count from the data is used
					// instead.
					priceFormat = "%1." + src.dotCount + "f"; // data給的預設小數位數
				}
			}else{
				this.isShowFractionStyle = false;
				priceFormat = "%1." + src.dotCount + "f"; // data給的預設小數位數
			}
		} else {
			this.isShowFractionStyle = false;
			priceFormat = "%1." + src.dotCount + "f"; // data給的預設小數位數
		}
		
		// Each range row holds start hour, start minute, end hour and end minute. When an end hour
		// is below its start hour, the session crosses midnight and 24 is added. Example: 8:45 to
		// 13:45 gives (13-8)*60+45-45 = 300 minutes; 15:00 to 5:00 gives (24-15+5)*60 = 840.
		if(src.showlinePixel != -1){
			// totalTickCount is reset first, so each call to setData on the same view counts the
			// sessions' minutes once.
			this.totalTickCount = 0;
			for (int i = 0; i < src.rangeCount; i++) {
				if (src.range[i][2] < src.range[i][0]) {
					this.totalTickCount += (24 - src.range[i][0] + src.range[i][2]) * 60 + src.range[i][3] - src.range[i][1];
				} else {
					this.totalTickCount += (src.range[i][2] - src.range[i][0]) * 60 + src.range[i][3] - src.range[i][1];
				}
			}
			// With more than one session, showlinePixel is added once to the total so the gap
			// between sessions gets room on the axis.
			if (src.rangeCount > 1) {// 多個時段時加上時段間隔
				totalTickCount += src.showlinePixel;
			}
		} else {
			// When showlinePixel is -1, the axis runs as one continuous span from the first
			// session's start to the last session's end, so any break between sessions takes space
			// as empty minutes.
			if (src.range[src.rangeCount - 1][2] < src.range[0][0]) {
				this.totalTickCount = (24 - src.range[0][0] + src.range[src.rangeCount - 1][2]) * 60 + src.range[src.rangeCount - 1][3] - src.range[0][1];
			} else {
				this.totalTickCount = (src.range[src.rangeCount - 1][2] - src.range[0][0]) * 60 + src.range[src.rangeCount - 1][3] - src.range[0][1];
			}
		}
	}
	
	/**
	 * 更新資料並重繪
	 */
	public void updateData(TNCData src){
		try {
			if(src.count>0){
				// If nothing is stored yet, the incoming data replaces the current data whole.
				if(this.src.count<=0){
					this.src = src;
					this.count = src.count;
				}else{	
					int idx = -1;
					// Only incoming rows whose column 2 is later than that of the last stored row
					// are appended; idx marks the first such row.
					int lastTime = (int) this.src.tick[this.src.count - 1][2];
					for (int i = 0; i < src.count; i++) {
						if (src.tick[i][2] > lastTime) {
							idx = i;
							break;
						}
					}
					if (idx > -1) {
						// Example: 10 stored rows and 5 incoming rows whose first new one is at
						// idx 2 give 10 + 5 - 2 = 13 rows, of which 3 are copied.
						this.src.count = this.src.count + src.count - idx;
						this.count = this.src.count;
						
						// The price and volume bounds only widen, so the scale never shrinks after
						// an update.
						if (src.maxPrice > this.src.maxPrice) {
							this.src.maxPrice = src.maxPrice;
						}
						if (src.minPrice < this.src.minPrice) {
							this.src.minPrice = src.minPrice;
						}
						if (src.topPrice > this.src.topPrice) {
							this.src.topPrice = src.topPrice;
						}
						if (src.bottomPrice < this.src.bottomPrice) {
							this.src.bottomPrice = src.bottomPrice;
						}
						
						double[][] tmp = this.src.tick;
						this.src.tick = null;
						this.src.tick = new double[this.src.count][6];
						// arraycopy on a two-dimensional array copies row references, so the
						// replacement outer array shares its row objects with both sources.
						System.arraycopy(tmp, 0, this.src.tick, 0, tmp.length);
						System.arraycopy(src.tick, idx, this.src.tick, tmp.length, src.count - idx);
					}
				}
				// postInvalidate only schedules a redraw and may be called from a thread other
				// than the UI thread.
				postInvalidate();
			}
		} catch (Exception e) {
			// 更新失敗時忽略
		}
	}
	
	/**
	 * 取得歷史資料
	 */
	public TNCData getData(){
		return src;
	}
	
	/**
	 * 取得總分鐘數
	 */
	public int getTotalTickCount(){
		return totalTickCount;
	}
	
	/**
	 * 使用觸控方式移動TouchLine<br>
	 * 
	 * @return 是否成功
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			if(count>0){
				// A touch counts only when it falls between the plot's left and right edges and
				// between the top of the price panel and the bottom of the volume panel.
				if(drawX[0][0]<=x && drawX[0][1]>=x && drawY[0][0]<=y && drawY[1][1]>=y){
					
					// In landscape the cursor jumps to the tick at x, or else to the tick just
					// left of the first one past x. A touch left of the first tick selects nothing
					// but is still consumed.
					if(true==landscapeMode){
							for(int i=0;i<tickPoint.length;i++){
								if(tickPoint[i]==x){
									touchLineArea = true;
									col = i;
									postInvalidate();
									return true;
								}else if(tickPoint[i]>x){
									if((i-1)>-1){
										touchLineArea = true;
										col = (i-1);
										postInvalidate();
										return true;
									}
								}
							}
					}else{
						// In portrait, the first touch asks the listener to switch to landscape
						// instead of moving the cursor.
						landscapeMode = true;
						diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					return true;
				}

			}
			
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){

			if(count>0){
				
				if(drawX[0][0]<=x && drawX[0][1]>=x && drawY[0][0]<=y && drawY[1][1]>=y){
					if(true==landscapeMode){
						
						for(int i=0;i<tickPoint.length;i++){
							
							// During a drag a tick within one pixel of the finger is accepted,
							// since integer positions rarely match exactly.
							if(tickPoint[i]==x||(tickPoint[i]==(x+1))||(tickPoint[i]==(x-1))){
								touchLineArea = true;
								col = i;
								postInvalidate();
								return true;
							}
						}
						
					}else{
						landscapeMode = true;
						diagramV1EventListener.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}

				}
			}
			
			// Every move event is consumed, even outside the plot, so the drag keeps arriving
			// here.
			return true;
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			return true;
		}
		
		// A down event outside the plot returns false, and Android then does not send the rest of
		// that gesture to this view.
		return false;
	}

	/**
	 * 使用D-PAD方式左移TouchLine<br>
	 * 
	 * @return 是否成功
	 */
	public boolean onKeyDPadLeft(){
		
		if(count>0){
			int idx = -1;
			// The cursor stops at index 0; pressing left at the first tick changes nothing.
			if((col-1)>-1){
				idx = col-1;
			}
			
			if(idx>-1){
				touchLineArea = true;
				col = idx;
				postInvalidate();
			}
		}
		
		return true;
	}
	
	/**
	 * 使用D-PAD方式右移TouchLine<br>
	 * 
	 * @return 是否成功
	 */
	public boolean onKeyDPadRight(){
		
		if(count>0){
			int idx = -1;
			// The cursor stops at count - 1.
			if((col+1)<count){
				idx = col+1;
			}
			if(idx>-1){
				touchLineArea = true;
				col = idx;
				postInvalidate();
			}
		}
		
		return true;
	}
	
	/**
	 * 動態依據需要屬性值長度計算起始A的x座標距離<br>
	 * 
	 * @param width 歷史圖容器的寬度
	 * @param height 歷史圖容器的高度
	 */
	private void calculateDiagramValues(int width, int height){
		double addYMax = 0d;
		// Throws if yClose is not numeric; every mode below is laid out around this previous-close
		// price.
		middlePrice = Double.parseDouble(stk.yClose); // 昨收
		
		if (count > 0) {
			X_Values[Y_CLOSE] = getFormatedValue(stk.yClose, isShowFractionStyle); // 昨收
			limitLineMode = LINE_PULL; // 漲跌
			// All prices at or below the previous close: the top bound is yClose plus the interval
			// and the bottom is the minimum minus it. If the interval were 1 with yClose 100 and
			// minimum 95, the bounds would be 101 and 94, and def = 100 - 94 = 6.
			if (src.maxPrice <= middlePrice) { // 跌多
				limitLineMode = LINE_DOWN_MORE; // 跌多
				datumValues = middlePrice;
				addYMax = MathUtility.add(FinanceFormat.getTopButtomInterval(middlePrice), middlePrice);
				double SubYmin = MathUtility.sub(this.src.minPrice, FinanceFormat.getTopButtomInterval(middlePrice)); // 下限
				X_Values[UP_PRICE] = getFormatedValue(String.valueOf(addYMax), isShowFractionStyle);
				X_Values[DOWN_PRICE] = getFormatedValue(String.valueOf(SubYmin), isShowFractionStyle);
				def = MathUtility.sub(middlePrice, SubYmin);
			} else if (src.minPrice >= middlePrice) { // 漲多
				limitLineMode = LINE_UP_MORE;
				addYMax = MathUtility.add(FinanceFormat.getTopButtomInterval(middlePrice), this.src.maxPrice); // 上限，上限=中心+面寬高
				datumValues = addYMax;
				X_Values[UP_PRICE] = getFormatedValue(String.valueOf(addYMax), isShowFractionStyle);
				X_Values[DOWN_PRICE] = getFormatedValue(String.valueOf(middlePrice - FinanceFormat.getTopButtomInterval(middlePrice)), isShowFractionStyle);
				def = MathUtility.sub(addYMax, middlePrice); // 上限與中線差
			} else {
				addYMax = MathUtility.add(FinanceFormat.getTopButtomInterval(middlePrice), this.src.maxPrice); // 上限，上限=中心+面寬高
				double SubYmin = MathUtility.sub(this.src.minPrice, FinanceFormat.getTopButtomInterval(middlePrice)); // 下限
				datumValues = addYMax;
				X_Values[UP_PRICE] = getFormatedValue(String.valueOf(addYMax), isShowFractionStyle);
				X_Values[DOWN_PRICE] = getFormatedValue(String.valueOf(SubYmin), isShowFractionStyle);
				def = MathUtility.sub(addYMax, SubYmin); // 上限與下限差
			}
			X_Values[VOLUMN] = FinanceFormat.formatVolume(getContext(), stk.marketType, Long.toString(src.maxVolume)); // 成交量上限
		} else {
			String upPrice = stk.upPrice;
			if(upPrice!=null&&!upPrice.equals("0")){
				X_Values[UP_PRICE] = getFormatedValue(stk.upPrice, isShowFractionStyle); // 漲停
			}else{
				X_Values[UP_PRICE] = "0";
			}
			String downPrice = stk.downPrice;
			if(downPrice!=null&&!downPrice.equals("0")){
				X_Values[DOWN_PRICE] = getFormatedValue(stk.downPrice, isShowFractionStyle); // 跌停
			}else{
				X_Values[DOWN_PRICE] = "0";
			}
			X_Values[VOLUMN] = "0"; // 成交量
			String yClose = stk.yClose; // 昨收
			if(yClose!=null&&!yClose.equals("0")){
				X_Values[Y_CLOSE] = getFormatedValue(stk.yClose, isShowFractionStyle); 
			}else{
				X_Values[Y_CLOSE] = "0";
			}
			
			limitLineMode = LINE_NO_DATA; // 沒有資料
		}

		float Max = Float.parseFloat(X_Values[UP_PRICE]);
		float Dwon = Float.parseFloat(X_Values[DOWN_PRICE]);
		// Each middle line lies halfway between a limit and the previous close; for example, an
		// upper limit of 110 and yClose 100 give 105, and a lower limit of 90 gives 95.
		double middleHigh = MathUtility.sub(Max, MathUtility.div(MathUtility.sub(Max, middlePrice), 2));
		double MiddleLow = MathUtility.sub(middlePrice, MathUtility.div(MathUtility.sub(middlePrice, Dwon), 2));
		X_Values[UP_MIDDLE_PRICE] = getFormatedValue(String.valueOf(middleHigh), isShowFractionStyle);
		X_Values[DOWN_MIDDLE_PRICE] = getFormatedValue(String.valueOf(MiddleLow), isShowFractionStyle);

		// 計算顯示X最大字串長度
		if(isShowFractionStyle){
			int[] allLength = new int[]{
					FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_PRICE], stk.cBuy), diagramFontSize), // 上限顯示字串
					FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[DOWN_PRICE], stk.cBuy), diagramFontSize), // 下限顯示字串
					FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_MIDDLE_PRICE], stk.cBuy), diagramFontSize), // 上中線顯示字串
					FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[DOWN_MIDDLE_PRICE], stk.cBuy), diagramFontSize), // 下中線顯示字串
					FuturesNumberView.measureLayoutWidth(FinanceFormat.formatOSFPrice(getContext(), X_Values[Y_CLOSE], stk.cBuy), diagramFontSize)}; // 昨收顯示字串
			MathUtility.mergingSort(allLength);
			maxXWidth = Math.max(UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize), allLength[allLength.length-1]);
		} else{
			maxXWidth = Math.max(
					UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize),        // 最大Y刻度值
					Math.max(UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize),// 昨收
						Math.max(UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize),        // 上刻度值
						UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize))));        // 下刻度值
		}
		
		// The height given here already excludes room for the readout row and the hour labels.
		top = height * 70 / 100; // 百分70
		down = height * 30 / 100; // 百分30
		// The plot begins 10 pixels right of the widest label and ends 28 pixels before the view's
		// right edge.
		drawX[0][0] = (int) maxXWidth + 10;  		// 上方內側tab
		drawX[0][1] = drawX[0][0] + (width - drawX[0][0] - 28);  //內間 //圓心x(內側tab + (寬 - 內側tab))
		drawY[0][0] = 0;
		drawY[0][1] = drawY[0][0] + top;			//圓心y(上方內側tab + top)
		
		drawX[1][0] 	= drawX[0][0]; 	// 下方內側tab
		drawX[1][1] 	= drawX[0][1]; 	// 下方內側tab
		// One font height plus 4 pixels separate the panels; the readout text is drawn 4 pixels
		// above drawY[1][0].
		drawY[1][0] 	= drawY[0][1] + diagramFontSize + 4; 	// 下方內側tab
		drawY[1][1] 	= drawY[1][0] + down; 	// 下方內側tab
		
		// Example: edges 50 and 350 give a third of 100, so the readouts sit at 50, 150 and 250.
		// Slot 0 briefly holds the third and is overwritten last.
		searchLineX[0] = (drawX[0][1] - drawX[0][0]) / 3;
		searchLineX[1] = drawX[0][0] + searchLineX[0];
		searchLineX[2] = drawX[0][0] + searchLineX[0] * 2;
		searchLineX[0] = drawX[0][0];
		
		// When prices fall, the previous close becomes the datum one font height below the top, so
		// it clears the upper label, and top shrinks by the same amount.
		if(limitLineMode == LINE_DOWN_MORE) {//跌多線
			datumY = drawY[0][0] + diagramFontSize;  
			middleY = datumY; //圓心y(上方內側tab)
			top = top - diagramFontSize;  //字高度間
		}
		else if(limitLineMode == LINE_UP_MORE){//漲多線
			datumY = drawY[0][0];
			middleY = (drawY[0][1] - diagramFontSize);  //圓心y(上方內側tab + top)
			top = top - diagramFontSize; //字高度間
		}
		else if(limitLineMode == LINE_NO_DATA){//預設中線
			middleY = drawY[0][0] + (top / 2);
		}else{
			// In the straddling mode the line sits in proportion to the prices; for example,
			// bounds 110 and 90, yClose 100 and top 200 give middleY = 0 + 10*200/20 = 100.
			datumY = drawY[0][0];
			middleY = (int) (drawY[0][0] + ((addYMax - middlePrice) * top / def)); 
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Properties pro = CommonUtility.getMessageProperties();

		int y = 0;
		int x = 0;

		paint.setTextAlign(Align.LEFT);
		paint.setAntiAlias(true);
        // The font size scales with the screen and needs the context to be an Activity; it must be
        // set before calculateDiagramValues measures labels with it.
        diagramFontSize = (int) UICalculator.getRatioWidth((Activity) getContext(), 14);
		calculateDiagramValues(getWidth(), getHeight()-(2*diagramFontSize)-4);

		// ---------------
		// 上限字串
		// ---------------
		int upY = drawY[0][0]+diagramFontSize;
		
		if(isShowFractionStyle){
			upY = drawY[0][0]+FuturesNumberView.measureLayoutHeight(FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_PRICE], stk.cBuy), diagramFontSize);
		}
		paint.setTextAlign(Align.LEFT);
		paint.setColor(Color.WHITE); // 白色
		paint.setTextSize(diagramFontSize);
		paint.setStyle(Style.FILL);
		// Each limit label is drawn only when its value is positive, right-aligned to maxXWidth.
		if(Float.parseFloat(X_Values[UP_PRICE])>0){
			paint.setColor(Color.RED); // 上限紅色
			
			if(isShowFractionStyle){
				String formatedMaxString = FinanceFormat.formatOSFPrice(getContext(), X_Values[UP_PRICE], stk.cBuy, -1, null);
				float maxFormatedWidth = FuturesNumberView.measureLayoutWidth(formatedMaxString,  diagramFontSize);
				FuturesNumberView.drawSpecialNumber(canvas, paint, maxXWidth-maxFormatedWidth, upY, formatedMaxString);
			}else{
				canvas.drawText(X_Values[UP_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_PRICE], diagramFontSize), upY-1, paint);
			}
		}

		paint.setColor(Color.WHITE); // 白色
		canvas.drawRect(drawX[0][0]-3, drawY[0][0], 4+drawX[0][1], drawY[0][0]+1, paint); // up
		// ---------------

		// ---------------
		// 下限字串
		// ---------------
		int downY = drawY[0][1];
		paint.setColor(Color.WHITE); // 白色
		paint.setTextSize(diagramFontSize);
		paint.setStyle(Style.FILL);
		
		if(Float.parseFloat(X_Values[DOWN_PRICE])>0){
			paint.setColor(Color.GREEN); // 下限綠色
			if(isShowFractionStyle){
				String formatedMinString = FinanceFormat.formatOSFPrice(getContext(), X_Values[DOWN_PRICE], stk.cBuy, -1, null);
				float emptyFormatedWidth = FuturesNumberView.measureLayoutWidth(formatedMinString,  diagramFontSize);
				FuturesNumberView.drawSpecialNumber(canvas, paint, maxXWidth-emptyFormatedWidth, downY, formatedMinString);
			}else{
				canvas.drawText(X_Values[DOWN_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_PRICE], diagramFontSize), downY, paint);
			}
		}
		paint.setColor(Color.WHITE); // 白色
		canvas.drawRect(drawX[0][0]-3, drawY[0][1], 4+drawX[0][1], drawY[0][1]+1, paint); // down

		// ---------------
		// 昨收字串
		// ---------------
		paint.setColor(Color.WHITE); //白色
		paint.setStyle(Style.FILL);
		// The previous-close label is centred on its line and then nudged in steps of one fifth of
		// the font size until it is more than a font height away from both limit labels.
		int closeY = middleY + (diagramFontSize / 2);
		
		// 避免昨收字串與上限、下限字串重疊
		while((closeY-upY)<=diagramFontSize){
			closeY+=(diagramFontSize/5);
		}
		while((downY-closeY)<=diagramFontSize){
			closeY-=(diagramFontSize/5);
		}

		if(isShowFractionStyle){
			String formatedYCloseString = FinanceFormat.formatOSFPrice(getContext(), X_Values[Y_CLOSE], stk.cBuy);
			float yCloseFormatedWidth = FuturesNumberView.measureLayoutWidth(formatedYCloseString,  diagramFontSize);
			FuturesNumberView.drawSpecialNumber(canvas, paint, maxXWidth-yCloseFormatedWidth, closeY, formatedYCloseString);
		}else{
			canvas.drawText(X_Values[Y_CLOSE], maxXWidth - UICalculator.getTextWidth(X_Values[Y_CLOSE], diagramFontSize), closeY, paint);
		}
		canvas.drawRect(drawX[0][0]-3, middleY, 4+drawX[0][1], middleY+1, paint); // 昨收線

		// ---------------
		// 描繪上中線
		// ---------------
		float up = (middleY - drawY[0][0]) / 4;
		paint.setColor(Color.rgb(58, 58, 58)); // 灰色
		paint.setStyle(Style.FILL);

		for (int i = 1; i < 4; i++) {
			y = (int) (drawY[0][0] + up * i);
			FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[0][0], y, drawX[0][1], y + 1);
			if (i == 2) { // 雙數線
				// Only the middle dashed line gets a label, and only if it lies more than a font
				// height below the upper label and the upper limit is not "0".
				if(isDrawMiddlePrice(y-upY, X_Values[UP_PRICE])){
					paint.setColor(Color.RED);
					if (isShowFractionStyle) { //分數
						String formatedMaxString = X_Values[UP_MIDDLE_PRICE];
						formatedMaxString = FinanceFormat.formatOSFPrice(getContext(), formatedMaxString, stk.cBuy, -1, null);
						float middleY1FormatedWidth = FuturesNumberView.measureLayoutWidth(formatedMaxString,  diagramFontSize); 
						FuturesNumberView.drawSpecialNumber(canvas, paint, maxXWidth - middleY1FormatedWidth, y + (FuturesNumberView.measureLayoutHeight(formatedMaxString,  diagramFontSize) / 2), formatedMaxString); // 下方內側tab(上方內側tab+字高/2)
					} else { //一般
						canvas.drawText(X_Values[UP_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[UP_MIDDLE_PRICE], diagramFontSize), y + (diagramFontSize / 2), paint); // 下方內側tab(上方內側tab+字高/2)
					}
				}
			}
		}

		// ---------------
		// 描繪下中線
		// ---------------
		float dwon = (drawY[0][1] - middleY) / 4;
		paint.setColor(Color.rgb(58, 58, 58)); //灰色
		paint.setStyle(Style.FILL);

		for (int i = 1; i < 4; i++) {
			y = (int) (middleY + dwon * i);
			FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[0][0], y, drawX[0][1], y + 1);
			if (i == 2) { // 雙數綫
				if(isDrawMiddlePrice(downY-y, X_Values[DOWN_PRICE])){
					paint.setColor(Color.WHITE); // 白色
					if(Float.parseFloat(X_Values[DOWN_MIDDLE_PRICE])>=0){
						paint.setColor(Color.GREEN); // 下限綠色
						String formatedMinString;
						float middleY2FormatedWidth;
						if (isShowFractionStyle) { //分數
							formatedMinString = X_Values[DOWN_MIDDLE_PRICE];
							formatedMinString = FinanceFormat.formatOSFPrice(getContext(), formatedMinString, stk.cBuy, -1, null);
							middleY2FormatedWidth  = FuturesNumberView.measureLayoutWidth(formatedMinString,  diagramFontSize); //下中
							FuturesNumberView.drawSpecialNumber(canvas, paint, maxXWidth - middleY2FormatedWidth, y + (FuturesNumberView.measureLayoutHeight(formatedMinString,  diagramFontSize) / 2), formatedMinString); // 上方內側tab(上方內側tab+字高/2)
						} else { //一般
							canvas.drawText(X_Values[DOWN_MIDDLE_PRICE], maxXWidth - UICalculator.getTextWidth(X_Values[DOWN_MIDDLE_PRICE], diagramFontSize), y + (diagramFontSize / 2), paint); // 上方內側tab(上方內側tab+字高/2)
						}
					}
				}
			}
		}

		// The volume panel is cut into thirds, giving two dashed lines.
		up = (drawY[1][1] - drawY[1][0]) / 3;
		for (int i = 1; i < 3; i++) {
			y = (int) (drawY[1][0] + up * i);
			FinanceView.drawDashLine(canvas, Color.rgb(58, 58, 58), drawX[1][0], y, drawX[0][1], y + 1);
		}

		// ---------------
		// 交易量
		// ---------------
		if(true==src.isDrawVolme){
			paint.setColor(Color.YELLOW); // 黃色
			paint.setStyle(Style.FILL);
			canvas.drawText(X_Values[VOLUMN], 
					maxXWidth - UICalculator.getTextWidth(X_Values[VOLUMN], diagramFontSize), drawY[1][0] + (diagramFontSize / 2), paint);
		}

		int[] p = null;		// 轉x(p[]產生)
		// ---------------
		// 描繪時間線
		// ---------------
		if (src.showlinePixel == -1) {
			drawHXTime(paint, canvas);
		} else {
			p = drawH0Time(paint, canvas);
		}

		if (count > 0) {
			tickPoint = new int[count];
			int HH = 0;
			int mm = 0;

			for (int i = 0; i < count; i++) {

				HH = (int) src.tick[i][0];
				mm = (int) src.tick[i][1];

				for (int j = 0; j < src.rangeCount; j++) {
					int s = HH * 60 + mm;
					// Finds the session that holds the tick's minute of day. The second test
					// covers sessions that cross midnight, whose end is moved by 24 hours.
					if ((src.range[j][0] * 60 + src.range[j][1]) <= s && (src.range[j][2] * 60 + src.range[j][3]) >= s || (src.range[j][0] > src.range[j][2] && (src.range[j][0] * 60 + src.range[j][1]) <= s && ((src.range[j][2] + 24) * 60 + src.range[j][3]) >= s)) {

						if(p!=null) {
							if (src.range[j][1] > 0) {
								// The x value is minutes since the session start plus that
								// session's offset. Example: a session starting at 8:45 and a tick
								// at 9:15 give (9-8)*60+15-45 = 30; with a 300-pixel plot and 300
								// total minutes the tick lands 30 pixels in.
								x = p[j] + (HH - src.range[j][0]) * 60 + mm - src.range[j][1];
							} else {
								x = p[j] + (HH - src.range[j][0]) * 60 + mm;
							}
						}else{
							if (src.range[0][1] > 0) {
								x = (HH - src.range[0][0]) * 60 + mm - src.range[0][1];
							} else {
								x = (HH - src.range[0][0]) * 60 + mm;
							}
						}
						tickPoint[i] = drawX[0][0] + ((drawX[1][1] - drawX[1][0]) * x) / totalTickCount;// 循序距離

						paint.setAntiAlias(false);

						if(true==src.isDrawVolme){
							paint.setColor(Color.rgb(255, 128, 0)); // 成交量橘色
							canvas.drawRect(tickPoint[i], drawY[1][1] - getVolumeY(src.tick[i][7], src.maxVolume, down), tickPoint[i] + 1, drawY[1][1], paint); // Y_VOLUME_Max
						}

						paint.setColor(Color.YELLOW); // 曲線黃色
						// Example: datum 110, price 105, top 200 and def 20 place the point
						// 5*200/20 = 50 pixels below datumY.
						y = (int) (datumY + ((datumValues - src.tick[i][6]) * top / def));
						// When the only tick comes after its session's start, a flat line is drawn
						// from the left edge at the close level, then a vertical line to the
						// price.
						if (i == 0 && count == 1) {
							if(HH>src.range[j][0]||mm>src.range[j][1]){
								canvas.drawLine(drawX[0][0], middleY, tickPoint[i], middleY, paint);
								canvas.drawLine(tickPoint[i], y, tickPoint[i], middleY, paint);
							}
						} else if (i == count - 1) {
							canvas.drawLine(tickPoint[i], y, tickPoint[i], y, paint);
						} else if ((src.range[j][0] < src.range[j][2]) && (((double) src.range[j][2] * 60) + src.range[j][3]) < (src.tick[i + 1][0] * 60 + src.tick[i + 1][1])) {
							canvas.drawLine(tickPoint[i], y, tickPoint[i], y, paint);
							break;
						} else {
							if(i == 0 && (HH>src.range[j][0]||mm>src.range[j][1])){
								canvas.drawLine(drawX[0][0], middleY, tickPoint[i], middleY, paint);
								canvas.drawLine(tickPoint[i], y, tickPoint[i], middleY, paint);
							}
							
							int nextX;
							if(p!=null) {
								if (src.range[j][1] > 0) {
									nextX = (int) (p[j] + (((src.tick[i + 1][0] - src.range[j][0]) * 60) + src.tick[i + 1][1]) - src.range[j][1]);
								} else {
									nextX = (int) (p[j] + (((src.tick[i + 1][0] - src.range[j][0]) * 60) + src.tick[i + 1][1]));
								}
							}else{
								if (src.range[0][1] > 0) {
									nextX = (int) (((src.tick[i + 1][0] - src.range[0][0]) * 60) + src.tick[i + 1][1] - src.range[0][1]);
								} else {
									nextX = (int) (((src.tick[i + 1][0] - src.range[0][0]) * 60) + src.tick[i + 1][1]);
								}
							}
							int nextY = (int) (datumY + ((datumValues - src.tick[i + 1][6]) * top / def));
							int translateX = drawX[0][0] + ((drawX[1][1] - drawX[1][0]) * nextX) / totalTickCount;// 循序距離
							
							// A next tick one minute later is joined by a diagonal line. A larger
							// gap is drawn as a step: flat at the current price, then vertical. A
							// gap of zero or less draws nothing.
							if((nextX-x)==1){
								canvas.drawLine(tickPoint[i], y, translateX, nextY, paint);
							}else if((nextX-x)>1){
								canvas.drawLine(tickPoint[i], y, translateX, y, paint);
								canvas.drawLine(translateX, y, translateX, nextY, paint);
							}
						}

						// Stops at the first matching session so each tick is placed once.
						break;
					}
				}
			}
			
			paint.setAntiAlias(true);

			if(true==touchLineArea){
				paint.setColor(Color.WHITE); // 觸碰線
				canvas.drawRect(tickPoint[col], drawY[0][0] + 1, tickPoint[col] + 1, drawY[0][1], paint); // 上方，橫切
				canvas.drawRect(tickPoint[col], drawY[1][0], tickPoint[col] + 1, drawY[1][1], paint); // 下方，切割
			}
			paint.setColor(Color.WHITE); // 文字
			int hour = (int) src.tick[col][0];
			// Hours after midnight are stored as 24 and above and are shown wrapped back to 0
			// through 23.
			if(hour>=24){
				hour = hour-24;
			}
			canvas.drawText(pro.getProperty("PRODUCT_RT_TIME") + String.format("%02d", hour) + ":" + String.format("%02d", (int) src.tick[col][1]), searchLineX[0], drawY[1][0] - 4, paint); // 時間

			// The readout colour comes from comparing the cursor tick's price with the previous
			// close.
			if (col == 0) {
				paint.setColor(FinanceFormat.getFinanceColor(middlePrice, src.tick[col][6]));
			} else {
				paint.setColor(FinanceFormat.getFinanceColor(Double.parseDouble(stk.yClose), src.tick[col][6]));
			}

			String formatedNowString;
			if (isShowFractionStyle) {
				formatedNowString = FinanceFormat.formatOSFPrice(getContext(), String.valueOf(src.tick[col][6]), stk.cBuy);
				float itemFormatedLength = UICalculator.getTextWidth(pro.getProperty("PRODUCT_RT_PRICE"), diagramFontSize);
				canvas.drawText(pro.getProperty("PRODUCT_RT_PRICE"), searchLineX[1], drawY[1][0] - 4, paint); // 商品(現價)
				FuturesNumberView.drawSpecialNumber(canvas, paint, searchLineX[1] + itemFormatedLength, drawY[1][0] - 4, formatedNowString);
			} else {
				formatedNowString = FinanceFormat.formatPrice(stk.marketType, String.format(priceFormat, src.tick[col][6]));
				canvas.drawText(pro.getProperty("PRODUCT_RT_PRICE") + formatedNowString, searchLineX[1], drawY[1][0] - 4, paint); // 商品(現價)
			}

			paint.setColor(Color.YELLOW); // 文字

			// The volume readout is skipped when the cursor tick's volume is zero.
			if(true==src.isDrawVolme&&!Integer.toString((int) src.tick[col][7]).equals("0")){
				canvas.drawText(pro.getProperty("PRODUCT_RT_VOLUME") + FinanceFormat.formatVolume(getContext(), stk.marketType, Integer.toString((int) src.tick[col][7])), searchLineX[2], drawY[1][0] - 4, paint); // 買賣口數
			}

		}

		paint.setColor(Color.WHITE); // 白色
		paint.setStyle(Style.FILL);
		// The panel borders are drawn last so the plotted lines cannot cover them.
		canvas.drawRect(drawX[0][0] - 3, drawY[0][0], drawX[0][0] - 2, drawY[0][1] + 1, paint); // 左framework
		canvas.drawRect(drawX[0][1] + 3, drawY[0][0], drawX[0][1] + 4, drawY[0][1] + 1, paint); // 右framework
		canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][1] + 4, drawY[1][0] + 1, paint); // 上framework
		canvas.drawRect(drawX[1][1] + 3, drawY[1][0], drawX[1][1] + 4, drawY[1][1] + 1, paint); // 右framework
		canvas.drawRect(drawX[1][0] - 3, drawY[1][0], drawX[1][0] - 2, drawY[1][1] + 1, paint); // 左framework
		canvas.drawRect(drawX[1][0] - 3, drawY[1][1], drawX[1][1] + 4, drawY[1][1] + 1, paint); // 下framework
		
	}
	
	// 成交量柱高度
	private int getVolumeY(double in, long maxVolume, int down) {
		// The bar height is volume * panel height / largest volume, returned as a positive number;
		// for example, 50 * 120 / 200 = 30 pixels. A zero largest volume returns 0 to avoid
		// dividing by zero.
		long MaxY = (long) in;
		if (maxVolume == 0) // 0 exception
			return 0;
		int tmp = (int) (MaxY * down / maxVolume); // 成交量 * 高度 / 成交量上限
		return ((tmp < 0) ? tmp * -1 : tmp);
	}
	
	/**
	 * 格式化
	 * @param text
	 * @param isShowFractionStyle
	 */
	private String getFormatedValue(String text,boolean isShowFractionStyle){
		// In fraction style the raw text is returned unchanged, because it is converted later by
		// formatOSFPrice. Otherwise the text is parsed and passed through priceFormat, so "101.5"
		// with "%1.2f" becomes "101.50".
		String formatedString = text;
		if(!isShowFractionStyle){
			double d = Double.parseDouble(text);
			formatedString = String.format(priceFormat, d);
		}
		return formatedString;
	}
	
	private boolean isDrawMiddlePrice(float space, String price){
		boolean isDraw = false;
		
		// A middle label is allowed only when its gap to the nearest limit label is larger than
		// one font height and that limit is not "0".
		if(space>diagramFontSize&&!price.equals("0")){
			isDraw = true;
		}
		
		return isDraw;
	}
	
	/**
	 * 繪製交易時段，TNCData.showLinePixel == -1適用<br>
	 * 
	 * @param paint 畫筆
	 * @param canvas 繪畫布
	 */
	private void drawHXTime(Paint paint, Canvas canvas){
		// The loop's end hour is one past the last session's end hour, moved by 24 when the
		// trading day crosses midnight.
		int e = src.range[src.rangeCount - 1][2] < src.range[0][0] ? (src.range[src.rangeCount - 1][2] + 24 + 1) : (src.range[src.rangeCount - 1][2] + 1);
		int x = 0;
		int times = 0;
		int txtLenth = 0;
		String text = "";
		for (int k = (src.range[0][0]); k < e; k++) {
			x = drawX[1][0] + ((drawX[1][1] - drawX[1][0]) * times) / totalTickCount;
			text = k >= 24 ? Integer.toString(k - 24) : Integer.toString(k);

			// A label is drawn only if it lies more than its own width to the right of the last
			// drawn label, so that crowded hours do not overlap.
			if ((x - txtLenth) > UICalculator.getTextWidth(text, diagramFontSize)) {
				paint.setColor(Color.WHITE); // 白色
				canvas.drawText(text, x - (UICalculator.getTextWidth(text, diagramFontSize) / 2), drawY[1][1] + diagramFontSize, paint);
				txtLenth = x;
			}

			paint.setColor(Color.rgb(58, 58, 58));
			paint.setStyle(Style.FILL);
			canvas.drawRect(x, drawY[0][0] + 1, x + 1, drawY[0][1], paint); // 上方，切割
			canvas.drawRect(x, drawY[1][0] + 1, x + 1, drawY[1][1], paint); // 下方，切割

			if ((k == (src.range[0][0])) && (src.range[0][1] > 0)) {
				times = 60 - src.range[0][1];
			} else {
				times += 60;
			}
		}
	}
	
	/**
	 * 繪製交易時段，TNCData.showLinePixel != - 1適用<br>
	 * 
	 * @param paint 畫筆
	 * @param canvas 繪畫布
	 * @return 各時段起始的分鐘位移陣列
	 */
	private int[] drawH0Time(Paint paint, Canvas canvas) {

		int e = 0;
		int x = 0;
		int[] p = null; // 轉x(p[]產生)
		int times = 0;
		int txtLenth = 0;
		String text = "";

		// Without range rows an alert is shown and null is returned, and onDraw then places ticks
		// by the single-span rule.
		if (src != null && src.range != null) {
			e = src.range.length;
		}

		if (e > 0) {
			p = new int[e];
			e = src.range.length;
		} else {
			try {
				WidgetHelper.showAlertDialog(getContext(), "伺服器資料異常，TNCData.range沒有資料。");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return p;
		}

		for (int i = 0; i < e; i++) {
			int t = -1;
			int k = src.range[i][0];

			// t is the number of hour marks in the session, both ends included; 8:45 to 13:45
			// gives 6.
			t = (src.range[i][2] < src.range[i][0] ? (24 - src.range[i][0] + src.range[i][2]) : (src.range[i][2] - src.range[i][0])) + 1;
			for (int j = 0; j < t; j++) {
				text = k >= 24 ? Integer.toString(k - 24) : Integer.toString(k);

				// Returns early instead of dividing by a zero or negative total.
				if (totalTickCount <= 0) {
					return p;
				}

				x = drawX[1][0] + ((drawX[1][1] - drawX[1][0]) * times) / totalTickCount;

				// The final hour mark of a session that is not the last one is left undrawn when
				// that session ends on the full hour.
				if ((!(i != (e - 1) && j == (t - 1) && src.range[i][3] == 0))) {
					if ((x - txtLenth) > UICalculator.getTextWidth(text, diagramFontSize)) {
						paint.setColor(Color.WHITE); // 白色
						canvas.drawText(text, x - (UICalculator.getTextWidth(text, diagramFontSize) / 2), drawY[1][1] + diagramFontSize, paint);
						txtLenth = x;
					}

					paint.setColor(Color.rgb(58, 58, 58));
					paint.setStyle(Style.FILL);
					canvas.drawRect(x, drawY[0][0] + 1, x + 1, drawY[0][1], paint); // 上方，切割
					canvas.drawRect(x, drawY[1][0] + 1, x + 1, drawY[1][1], paint); // 下方，切割
				}

				k++;

				// Example for 8:45 to 13:45 followed by another session with gap g: times goes to
				// 15, then 75, 135, 195 and 255. At the end it adds g and 45, giving 300 + g,
				// which becomes p[1]. p[0] keeps its default of 0.
				if ((j == 0) && (src.range[i][1] > 0)) { // 起始與開盤價格相同，抓出數量
					if (i == 0) {
						// For later sessions a mid-hour start adds the minutes to the next
						// full hour rather than resetting, keeping the running offset.
						times = 60 - src.range[i][1];
					} else {
						times += 60 - src.range[i][1];
					}
				} else if ((j == (t - 1))) { // 結束欄適配
					if (i != (e - 1) && src.showlinePixel > 0) {
						times += src.showlinePixel;
					}
					times += src.range[i][3];// e.end 0
					if (!(i == (e - 1))) {
						p[i + 1] = times;
					}
				} else { // 依序遞增分線資料
					times += 60;
				}
			}
		}
		return p;
	}
	
}
