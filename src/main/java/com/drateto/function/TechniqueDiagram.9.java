package com.drateto.function;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.drateto.finance.chart.ChartView;
import com.drateto.finance.chart.Render;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.widget.OnResultListener;
import com.drateto.finance.chart.widget.OnTouchListenerImp1;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.IObserver;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DiskLruCache;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DiskCacheUtility;
import com.drateto.variable.utility.FinanceFormat;
import com.drateto.variable.utility.STKItemUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechniqueDiagram extends SlidingActionBarFragment implements IObserver, View.OnClickListener, ChartView.ChartViewListener, OnResultListener {

	// Main Chart 使用時
	private RelativeLayout frame_tech_diagram = null;
	private ChartView chart_main = null;
	// 合併分時多日線時 副繪圖使用
	private ChartView chart_main_composite = null;
	private static TechFormula layerMain = null;
	private static TechFormula layerMainPoint = null;
	
	/**
	 * Per-sub-chart status; 0 skips that sub chart when value bars are refreshed.
	 */
	private int[] statusChartSub = new int[] { 2, 0, 0 };
	
	/**
	 * @param chartSub[0] 主要副圖繪圖1
	 * @param chartSub[1] 主要副圖繪圖2
	 * @param chartSub[2] 主要副圖繪圖3
	 */
	private ChartView[] chartSub = new ChartView[] { null, null, null };
	private TechFormula[] layerSub = new TechFormula[] { null, null, null };
	/**
	 * 完全自訂副圖繪圖
	 * @param chart_full 完全自訂副圖繪圖
	 */
	private ChartView chart_full = null;
	
	/** 目前所在的畫面 */
	private int mWindowState = -1;
	private ViewGroup pnl_chart_main_value = null;

	private boolean isNeedMoveLast = true;
	private EventHandler eventHandler;
	private LinearLayout frequencySelect;
	private View frequencySelectLayoutTransparent;
	private LinearLayout frequencySelectTransparent;
	private FrequencyType frequency_type;
	private DiskLruCache mDiskLruCache;
	private STKItem mItemData;
	private boolean tdisComposite = false;
	private boolean enableCache = false;
	private int compositeTickSize = 300;
	private int fullTickSize = 1000;
	private boolean isFraction = false;
	private OnTouchListenerImp1 chart_touch_listener = new OnTouchListenerImp1();
	// 副圖數值列的 View id
	int[] subChartValueIds = { R.id.pnl_chart_sub1_value, R.id.pnl_chart_sub2_value, R.id.pnl_chart_sub3_value };
	
	private static int digit;
	private static int tickLength;

	/**
	 * Splits the request into rows on char 3, each row into fields on char 2, and each field into
	 * key=value. The "C" field decides caching. The "D" field holds newline-separated candles.
	 */
	public void parseGetChart2(String list, FrequencyType frequency, TradeData chartData, byte[] request) {
		String FDS = String.valueOf((char) 2);
		String Sharp = String.valueOf((char) 3);
		String subtext = com.drateto.function.util.Utility.readString(CommonUtility.copyByteArray(request));
		if (subtext.length() > 0) {
			String rows[] = subtext.split(Sharp);
			for (int i = 0; i < rows.length; i++) {
				String cols[] = rows[i].split(FDS);
				for (int j = 0; j < cols.length; j++) {
					String colDetails[] = cols[j].split("=");
					if (colDetails[0].equalsIgnoreCase("S")) {// 股票代碼
						String code = colDetails[1];
					}
					else if (colDetails[0].equalsIgnoreCase("T")) {// 版本
					}
					else if (colDetails[0].equalsIgnoreCase("C")) {// 資料碼週期
						String col = colDetails[1];
						if (enableCache && mDiskLruCache != null) {
							try {
								// The whole payload is cached only when the period equals
								// compositeTickSize in composite mode, or fullTickSize otherwise.
								// Any other period except "0" and "1" is merged into the existing
								// cache entry.
								if (tdisComposite && Integer.parseInt(col) == compositeTickSize) {
									String key = getCachePath();
									DiskCacheUtility.saveDataToCache(mDiskLruCache, key, com.drateto.function.util.Utility.readBytes(subtext));
									DiskCacheUtility.flush(mDiskLruCache);
								}
								else if (!tdisComposite && Integer.parseInt(col) == fullTickSize) {
									String key = getCachePath();
									DiskCacheUtility.saveDataToCache(mDiskLruCache, key, com.drateto.function.util.Utility.readBytes(subtext));
									DiskCacheUtility.flush(mDiskLruCache);
								}
								else if (!col.equals("1") && !col.equals("0")) {
									String key = getCachePath();
									mergeCache(key, cols);
								}
							}
							catch (Exception e) {
								// A cache failure, including a non-numeric period, is only logged,
								// and parsing of the remaining fields continues.
								e.printStackTrace();
							}
						}
					}
					else if (colDetails[0].equalsIgnoreCase("D") && colDetails.length > 1) {
						String text = colDetails[1];
						String lines[] = text.split("\n");

						// This local shadows the field isFraction. Here it depends only on
						// specialTag containing "I_E3".
						boolean isFraction = false;

						if (mItemData.specialTag != null) {
							if (mItemData.specialTag.containsKey("I_E3")) {
								isFraction = true;
							}
						}

						// Counts every line, including lines that later fail to parse and are
						// skipped.
						tickLength = lines.length;
						for (int i1 = 0; i1 < lines.length; i1++) {
							try {

								long _time = 0l;
								float _open = 0f;
								float _close = 0f;
								float _high = 0f;
								float _low = 0f;
								long _volumn = 0l;
								// Columns are time, open, high, low, close, volume. Note that
								// chartData.add takes them as open, close, high, low.
								String[] tt = lines[i1].split(",");

								if (isFraction) {
									_time = Long.parseLong(tt[0]);
									_open = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[1]));
									_high = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[2]));
									_low = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[3]));
									_close = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, tt[4]));
								}
								else {
									_time = Long.parseLong(FinanceFormat.formatPrice(mItemData.marketType, tt[0]));
									_open = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[1]));
									_high = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[2]));
									_low = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[3]));
									_close = Float.parseFloat(FinanceFormat.formatPrice(mItemData.marketType, tt[4]));
								}

								// A volume with a decimal point goes through float and is
								// truncated toward zero, so "12.7" becomes 12.
								if (tt[5].indexOf(".") > -1) {
									_volumn = (long) Float.parseFloat(tt[5]);
								}
								else {
									_volumn = Long.parseLong(tt[5]);
								}
								chartData.add(_time, _open, _close, _high, _low, _volumn);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						// digit is static, so every instance shares it. It is set only after all
						// candles are added, and it also updates both main layers.
						digit = calculateDigit();
						chartData.setDigitShown(digit);
						layerMainPoint.setDigitShown(digit);
						layerMain.setDigitShown(digit);

						chartData.pureData = request;
						chartData.type = mItemData.type;
					}
				}
			}
		}
	}

	public void parseGetChartRDX(String tickkey, FrequencyType frequency, TradeData chartData, String subtext) {
		try {
			JSONObject jData = new JSONObject(subtext);
			JSONObject jRoot = jData.getJSONObject("root");

			// Any rc other than "000" returns with chartData untouched.
			if (!jRoot.getString("rc").equals("000")) {
				Log.d("TechniqueDiagram", "tele error!!\n" + jData.toString());
				return;
			}

			JSONArray jOHLC = jRoot.getJSONArray("tick");

			if (jOHLC.length() > 0) {
				digit = 0;
				// Walks the array from last to first, so candles are added in the reverse of JSON
				// order.
				for (int i0 = jOHLC.length() - 1; i0 >= 0; i0--) {
					JSONObject ohlc = jOHLC.getJSONObject(i0);
					// These reads throw JSONException when a key is absent. That aborts the whole
					// parse, and candles already added stay in chartData.
					ohlc.getString("o");
					ohlc.getString("h");
					ohlc.getString("l");
					ohlc.getString("c");
					long time = Long.parseLong(ohlc.getString("t"));
					float open = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("o")));
					float high = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("h")));
					float low = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("l")));
					float close = Float.parseFloat(STKItemUtility.convertFractionFormat(mItemData.specialTag, ohlc.getString("c")));
					long volumn = 0l;
					// Same truncation as the text format: a decimal volume is cut toward zero.
					if (ohlc.getString("v").indexOf(".") > -1) {
						volumn = (long) Float.parseFloat(ohlc.getString("v"));
					}
					else {
						volumn = Long.parseLong(ohlc.getString("v"));
					}

					chartData.add(time, open, close, high, low, volumn);
				}
				digit = calculateDigit();
				chartData.setDigitShown(digit);
				layerMainPoint.setDigitShown(digit);
				layerMain.setDigitShown(digit);

				chartData.type = mItemData.type;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pushStock(STKItem tStockData, STKItem lastStockData) {

		// The selection is cleared only when the stock code actually changes. Setting the first
		// item, or passing null, keeps it.
		if (mItemData != null && tStockData != null && !mItemData.code.equals(tStockData.code)) {
			setSelect(-1);
		}

		mItemData = tStockData;

		// Fractions are shown only when isShowFraction holds and cBuy is non-null, non-empty and
		// not "1".
		isFraction = CommonUtility.isShowFraction(activity, tStockData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

		Utility.setUtilityFraction(isFraction, mItemData);

		// 收到訊息換完股票...圖表內的圖告更新(副圖)
		eventHandler.sendMessage(eventHandler.obtainMessage(100004, mItemData));
	}

	public void reflashAllChart() {
		try {
			chart_main.invalidate();
			if (chart_full != null) {
				chart_full.invalidate();
			}
			for (ChartView c : chartSub) {
				if (c != null) {
					c.invalidate();
				}
			}
			// The composite chart is only refreshed in showMode 3 with the "Simple" argument, the
			// only case where this method uses it.
			if (CommonInfo.showMode == 3 && argsBundle.getBoolean("Simple")) {
				chart_main_composite.invalidate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		if (CommonInfo.showMode == 3 && argsBundle.getBoolean("Full")) {
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				eventHandler.sendEmptyMessage(6); 
			} else {
				eventHandler.sendEmptyMessage(7);
			}
		}
		if (chart_touch_listener != null) {
			// Reports a move to the listener before reloading the stock.
			chart_touch_listener.onViewMove.onMove(true);
		}
		loadStock();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes hidden, the touch listener is told a move happened.
		if (!isVisibleToUser && chart_touch_listener.onViewMove != null) {
			chart_touch_listener.onViewMove.onMove(true);
		}
	}
	
	public void refreshFrequencySelectBox() {
		int type = frequency_type.type;
		// Folds types above 7 down by steps of 3, for example 10 to 7 and 8 to 5, so the result
		// matches one of the button tags.
		while (type > 7) {
			type = type - 3;
		}
		// (折合型態)選 單日分時 需要同步
		if (CommonInfo.showMode == 2 && tdisComposite && mWindowState == 2 && frequencySelectTransparent != null) {
			// Assumes the selector holds at least eight Button children.
			for (int i = 0; i < 8; i++) {
				Button btn_select = (Button) frequencySelectTransparent.getChildAt(i);
				btn_select.setSelected(false);
			}
			Button btn_select = (Button) frequencySelectTransparent.findViewWithTag(type);

			btn_select.setSelected(true);
			setMainChartFrequencyText(btn_select.getText().toString());
		}
		else if (frequencySelectLayoutTransparent != null) {
			frequencySelectLayoutTransparent.setVisibility(View.GONE);
		}

		// Syncs the inline selector only when the window state is not 2; state 2 uses the
		// transparent selector above.
		if (CommonInfo.showMode == 2 && tdisComposite && mWindowState != 2 && frame_tech_diagram.findViewById(R.id.frequencySelect) != null) {
			for (int i = 0; i < 8; i++) {
				Button btn_select = (Button) frequencySelect.getChildAt(i);
				btn_select.setSelected(false);
			}
			Button btn_select = (Button) frequencySelect.findViewWithTag(type);

			btn_select.setSelected(true);
			setMainChartFrequencyText(btn_select.getText().toString());
		}
	}

	public void refreshValueBar() {
		frame_tech_diagram.invalidate();
		reflashAllChart();
		int pos = 0;
		// Main Value

		TimeScale timeScale = chart_main.getTimeScale();

		pnl_chart_main_value = (ViewGroup) frame_tech_diagram.findViewById(R.id.pnl_chart_main_value);
		int index = 0;
		for (index = 0; index < layerMainPoint.getAdvCount(); index++) {
			int iconIdx = layerMainPoint.getColorIndex(index);
			int color = Render.getColor(iconIdx);
			String text = layerMainPoint.getAdvValue(index, timeScale);
			int tendency = layerMainPoint.getAdvTend(index, timeScale);
			// Each value slot is a TextView at child 2*index followed by its ImageView at
			// 2*index+1.
			TextView tv = (TextView) pnl_chart_main_value.getChildAt(index * 2);
			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(index * 2 + 1);
			tv.setText(text);
			tv.setTextColor(color);
			tv.setVisibility(View.VISIBLE);
			// Tendency 1 uses the first icon of the colour pair, -1 the second, and anything else
			// clears the icon.
			if (tendency == 1) {
				iv.setImageResource(valueIconIds[iconIdx][0]);
			}
			else if (tendency == -1) {
				iv.setImageResource(valueIconIds[iconIdx][1]);
			}
			else {
				iv.setImageDrawable(null);
			}
			iv.setVisibility(View.VISIBLE);
		}
		// Hides the slots past the last indicator value; the panel has six slots.
		for (index = index; index < 6; index++) {
			TextView tv = (TextView) pnl_chart_main_value.getChildAt(index * 2);
			ImageView iv = (ImageView) pnl_chart_main_value.getChildAt(index * 2 + 1);
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}

		// Sub Value
		for (pos = 0; pos < layerSub.length; pos++) {
			// A status of 0 means the sub chart is off, so its value bar is left as is.
			if (statusChartSub[pos] == 0) {
				continue;
			}
			ViewGroup pnl_chart_sub_value = (ViewGroup) frame_tech_diagram.findViewById(subChartValueIds[pos]);
			TechFormula lyr = layerSub[pos];
			for (index = 0; index < lyr.getAdvCount(); index++) {
				int iconIdx = lyr.getColorIndex(index);
				int color = Render.getColor(iconIdx);
				String text = lyr.getAdvValue(index, timeScale);
				int tendency = lyr.getAdvTend(index, timeScale);
				TextView tv = (TextView) pnl_chart_sub_value.getChildAt(index * 2);
				ImageView iv = (ImageView) pnl_chart_sub_value.getChildAt(index * 2 + 1);
				tv.setText(text);
				tv.setTextColor(color);
				tv.setVisibility(View.VISIBLE);

				if (tendency == 1) {
					iv.setImageResource(valueIconIds[iconIdx][0]);
				}
				else if (tendency == -1) {
					iv.setImageResource(valueIconIds[iconIdx][1]);
				}
				else {
					iv.setImageDrawable(null);
				}
				iv.setVisibility(View.VISIBLE);
			}
			for (index = index; index < 6; index++) {
				TextView tv = (TextView) pnl_chart_sub_value.getChildAt(index * 2);
				ImageView iv = (ImageView) pnl_chart_sub_value.getChildAt(index * 2 + 1);
				tv.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
			}
		}

		// Composite mode jumps to the newest bar on every refresh. Otherwise this happens once,
		// until isNeedMoveLast is set again.
		if (tdisComposite) {
			chart_main.moveLast();
			// 副圖lasted

			if (CommonInfo.showMode == 3 && argsBundle.getBoolean("Simple")) {
				chart_main_composite.moveLast();
			}

			for (ChartView chart : chartSub) {
				if (chart != null) {
					chart.moveLast();
				}
			}
			reflashAllChart();
		}
		else {
			if (isNeedMoveLast) {
				chart_main.moveLast();

				for (ChartView chart : chartSub) {
					if (chart != null) {
						chart.moveLast();
					}
				}
				reflashAllChart();
				isNeedMoveLast = false;
			}
		}
	}
	@Override
	public void updateChange(EnumSet.ObserverType type, Bundle what, Bundle passBundle) {
		
		if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
			// 改變 主畫面折合 or 展開
			Message nMsg = new Message();
			nMsg.what = 1;
			nMsg.arg1 = what.getInt("BEFORE_STATUS");
			// mWindowState is updated even when the status is unchanged; the handler is only
			// messaged on a real change.
			mWindowState = nMsg.arg2 = what.getInt("AFTER_STATUS");
			if (nMsg.arg1 != nMsg.arg2) {

				eventHandler.sendMessage(nMsg);
			}
		}
		else if (type == EnumSet.ObserverType.STOCK_CHANGE) { // 換股

			// A stock change reloads the item from the shared AppInfo bundle, then clears the
			// selection.
			mItemData = AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

			// (折合型態)換股 需要將選框拿掉
			setSelect(-1);

			isFraction = CommonUtility.isShowFraction(activity, mItemData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

			Utility.setUtilityFraction(isFraction, mItemData);

			eventHandler.sendEmptyMessage(2);
		}
		else if (type == EnumSet.ObserverType.STOCK_PUSH) { // Push

			mItemData = (STKItem) AppInfo.info.getParcelable(AppInfoKey.COMPOSITE_ITEM_DATA);

			isFraction = CommonUtility.isShowFraction(activity, mItemData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

			Utility.setUtilityFraction(isFraction, mItemData);

			// 收到訊息換完股票...圖表內的圖告更新
			eventHandler.sendMessage(eventHandler.obtainMessage(100004, mItemData));
		}
		else if (type == EnumSet.ObserverType.WINDOW_TOUCH) { // 點選下一檔商品
			eventHandler.sendMessage(eventHandler.obtainMessage(3, passBundle));
		}
	}

	@Override
	public void setSTKItem(STKItem tStockData) {
		if (mItemData != null && tStockData != null && !mItemData.code.equals(tStockData.code)) {
			setSelect(-1);
		}

		mItemData = tStockData;

		isFraction = CommonUtility.isShowFraction(activity, tStockData) && null != mItemData.cBuy && !mItemData.cBuy.equals("") && !mItemData.cBuy.equals("1") ? true : false;

		Utility.setUtilityFraction(isFraction, tStockData);
	}
	
	/**
	 * Returns opaque green when d0 > d1, red when d0 < d1, and yellow when they are equal.
	 */
	private int getColor(double d0, double d1) {
		int color = 0xFFFFFF00;
		if (d0 > d1) {
			color = 0xFF00FF00;
		}
		else if (d0 < d1) {
			color = 0xFFFF0000;
		}

		return color;
	}
	
	private void getViewError(String errorMsg) {
	}
	
	@Override
	public void onExtendValueScale(int orientation) {

	}
}
