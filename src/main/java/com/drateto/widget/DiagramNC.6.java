package com.drateto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;
import com.drateto.variable.object.NCData;

import java.math.BigDecimal;

// View of the intraday price chart. drawPriceVertex draws the price curve with its gradient
// fills and records the query price line, the high/low points and the gaps between ranges.
public class DiagramNC extends View {

	class Vertex {

		// 左頂點的y座標
		public float topLeftY;

		// 左頂點的x座標
		public float topLeftX;

		// 右頂點的y座標
		public float topRightY;

		// 右頂點的x座標
		public float topRightX;

		// 左底點的y座標
		public float bottomLeftY;

		// 左底點的x座標
		public float bottomLeftX;

		// 右底點的y座標
		public float bottomRightY;

		// 右底點的x座標
		public float bottomRightX;
	}

	public enum OddViewType {
		ODD_FULL,
		ODD_SMALL
	}

	/**
	 * 價格格子頂點
	 */
	private Vertex vertexPrice;

	/**
	 * 繪圖用的路徑
	 */
	private Path path;

	/**
	 * Paint物件
	 */
	private Paint paint;
	private Paint shaderPaint;
	private LinearGradient linearGradientTop;
	private LinearGradient linearGradientBottom;

	/**
	 * 資料來源 - NC資料
	 */
	private NCData ncData;

	/**
	 * 第幾筆index
	 */
	private int mQueryPriceLineIndex;
	/**
	 * 第幾筆index的y軸位置
	 */
	private float mQueryPriceLineIndexY;

	/**
	 * 最小價的x軸位置
	 */
	private float minPriceX;
	/**
	 * 最大價的x軸位置
	 */
	private float maxPriceX;

	/**
	 * 最小價的y軸位置
	 */
	private float minPriceY;
	/**
	 * 最大價的y軸位置
	 */
	private float maxPriceY;

	/**
	 * 最小價的實際y軸位置
	 */
	private float realminPriceY;
	/**
	 * 最大價的實際y軸位置
	 */
	private float realmaxPriceY;

	/**
	 * 最大價
	 */
	private BigDecimal maxPrice;
	/**
	 * 最小價
	 */
	private BigDecimal minPrice;

	/**
	 * 最大價
	 */
	private double maxPriceF;
	/**
	 * 最小價
	 */
	private double minPriceF;

	/**
	 * 中價
	 */
	private BigDecimal centerPrice;

	/**
	 * 中價
	 */
	private double centerPriceF;

	/**
	 * 最大價的文字(數值)
	 */
	private String maxPriceText;
	/**
	 * 最小價的文字(數值)
	 */
	private String minPriceText;

	/**
	 * 每分鐘的像素寬度
	 */
	private float pixel;

	private float fakeTop;

	private float fakeBottom;

	/**
	 * 目前查價線的相對位置
	 */
	private float mQueryPriceLinePosition;

	/**
	 * 目前查價線與相對應資料的絕對位置
	 */
	private float mQueryPriceLineRealXPosition;

	/**
	 * 目前要畫的是連續查價
	 */
	private boolean mQueryPriceLineIsSubLine;

	/**
	 * 目前要畫的是第幾條連續查價線
	 */
	private int mQueryPriceLineSubIndex;

	private boolean isShowSpread;

	private boolean isShowOddViewMainDeal;

	/**
	 * 查價線與最近資料點的最小距離
	 */
	float minQueryPriceLineDistance;

	/**
	 * 畫筆的線條粗細
	 */
	private float textThickness;

	/**
	 * 各區段間距
	 */
	private float rangeDistance;

	/**
	 * 是否使用傳統單色畫法
	 */
	private boolean misDrawClassical;

	private boolean isOddView;

	private OddViewType oddViewType;

	private int multiUpDownType;

	private void drawPriceVertex(Canvas canvas) {

		if (DEBUG)
			Log.i("DiagramNC",
					"--------------------StartDrawPriceVertex--------------------");
		// 算出座標顯示的高度
		float height = vertexPrice.bottomLeftY - vertexPrice.topLeftY;

		float middleValue = height / 2;

		// 查價線與座標的距離
		minQueryPriceLineDistance = -1f;

		//目前非在畫連續查價線
		mQueryPriceLineIsSubLine = false;

		//當畫連續查價線時
		mQueryPriceLineSubIndex = -1;
		mQueryPriceLineRealXPosition = -1f;


		// 中線的Y軸 - 要從哪邊開始 繪製
		float YcenterPrice = 0f;
		// Type 0 puts the center line at mid-height; otherwise the center line sits where
		// centerPriceF falls proportionally between minPriceF and maxPriceF, e.g. min 90, max 110,
		// center 95 on a 200px grid puts it 50px above the bottom.
		if (multiUpDownType == 0) {
			// 中線的Y軸
			YcenterPrice = vertexPrice.topLeftY + middleValue;
		} else {
			// Divides by maxPriceF - minPriceF, so a flat range with equal max and min yields a
			// non-finite position here.
			YcenterPrice = vertexPrice.bottomLeftY
					- (float) ((centerPriceF - minPriceF)
					/ (maxPriceF - minPriceF) * (vertexPrice.bottomLeftY - vertexPrice.topLeftY));
		}

		int upColor = Color.RED;
		int downColor = Color.GREEN;
		int flatColor = Color.YELLOW;

		if (isOddView && oddViewType == OddViewType.ODD_FULL
				&& (isShowOddViewMainDeal || isShowSpread)) {
			// 灰色
			upColor = 0xFF777E81;
			downColor = 0xFF777E81;
			flatColor = 0xFF777E81;
		} else {
			if (misDrawClassical) {
				// 傳統畫法
				upColor = Color.YELLOW;
				downColor = Color.YELLOW;
				flatColor = Color.YELLOW;
			}
		}

		// maxPrice - minPrice
		double priceDiff = maxPrice.subtract(minPrice).doubleValue();
		// 清除 Path 鉛筆
		path.reset();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(textThickness);

		// 找出收盤價相對中價的最大漲幅與最大跌幅
		double UpDiff = 0;
		double DownDiff = 0;
		// Finds how far the closes actually rise above and fall below the center price, so the
		// gradients below only span the part of the grid the curve reaches.
		for (int i = 0; i < ncData.close.size(); i++) {
			double diff = ncData.close.get(i).doubleValue() - centerPriceF;
			if (diff > 0) {
				if (UpDiff < diff)
					UpDiff = diff;
			} else if (diff < 0) {
				if (DownDiff > diff)
					DownDiff = diff;
			}
		}

		float change1 = 1f;
		float change2 = 1f;

		// change1 and change2 are the fractions of the upper and lower half the curve uses, e.g.
		// highest close 5 above center with max 10 above gives 0.5, and the top gradient starts
		// halfway up.
		if (maxPriceF - centerPriceF != 0d)
			change1 = (float) (UpDiff / (maxPriceF - centerPriceF));
		if (maxPriceF - centerPriceF != 0d)
			change2 = (float) (DownDiff / (minPriceF - centerPriceF));
		
		// 繪製漸層背景
		if (height > 0) {
			linearGradientTop = new LinearGradient(0, YcenterPrice - (YcenterPrice - vertexPrice.topLeftY) * change1, 0, YcenterPrice,
					new int[] {Color.argb(200,150,0,0),Color.argb(150,150,0,0),Color.argb(35,150,0,0)},
					new float[] {0f,0.70f,1f}, Shader.TileMode.CLAMP);
			linearGradientBottom = new LinearGradient(0, YcenterPrice + (vertexPrice.bottomLeftY - YcenterPrice) * change2, 0, YcenterPrice,
					new int[] {Color.argb(200,0,80,0),Color.argb(150,0,80,0),Color.argb(35,0,80,0)},
					new float[] {0f,0.70f,1f}, Shader.TileMode.CLAMP);
		}

		// 目前色塊的起始x軸位置
		float startX = 0f;

		// 上/下中心盤的距離
		double upDiff = maxPrice.subtract(centerPrice).doubleValue();
		double downDiff = centerPrice.subtract(minPrice).doubleValue();

		// 起始點的x軸位置
		float startXPostion = vertexPrice.bottomLeftX;

		// 起始點的y軸位置
		float startYPostion = YcenterPrice;

		boolean isDrawed;
		float diffY;

		// 起始點為"分"
		int dotAtStartPosition = 0;

		// 區段起始點的依據
		int dotOfInvalid = 0;

		// 目前區段的最後一點
		int processingDot = 0;

		// 目前處理的資料點，跨區段延續
		int i = 0;

		// 是否已找到查價線對應的點
		boolean isQueryPointFound = false;

		for (int j = 0; j < ncData.range.size(); j++) {
			isDrawed = false;

			if (j != 0)
				dotOfInvalid = processingDot;
			// processingDot becomes the last dot index of range j, e.g. 0 plus a first range of
			// 270 minutes gives 270; points with idx up to it belong to this range.
			processingDot = processingDot + ncData.minute.get(j);

			path.reset();

			// ---------- 起始點 ----------
			for (; i < ncData.idx.size() && ncData.idx.get(i) <= processingDot; i++) {
				int dot = ncData.idx.get(i);
				double nowClose = ncData.close.get(i).doubleValue();

				// 資料點順序倒退時停止
				if (i > 0 && dot < ncData.idx.get(i - 1))
					break;

				if (ncData.idx.get(i) < dotOfInvalid)
					continue;

				// 计算Y值坐标
				if (priceDiff == 0) {
					diffY = (float) centerPriceF;
				} else if (nowClose == centerPriceF) {
					diffY = YcenterPrice;
				} else if (nowClose > centerPriceF) {
					diffY = YcenterPrice
							- (float) ((nowClose - centerPriceF)
									/ (upDiff) * (YcenterPrice - vertexPrice.topLeftY));
				} else {
					diffY = YcenterPrice
							+ (float) ((centerPriceF - nowClose)
									/ (downDiff) * (vertexPrice.bottomLeftY - YcenterPrice));
				}

				// Clamps the point into the fakeTop..fakeBottom band so out-of-range closes still
				// draw at the grid edge.
				if (diffY < fakeTop){
					diffY = fakeTop;
				} else if (diffY > fakeBottom) {
					diffY = fakeBottom;
				}

				// 區段的第一點
				if (!isDrawed) {
					// 记录第一个点为x轴
					startX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					if (ncData.idx.get(i) == dotAtStartPosition) {

						// 移動鉛筆
						path.moveTo(startX, diffY);

					} else {

						// 移動鉛筆
						path.moveTo(startXPostion, startYPostion);

						// 從上一點劃線到第一點
						path.lineTo(startX, diffY);

						// 重新賦值x軸
						startX = startXPostion;

					}

					// 如果傳統畫法
					if (misDrawClassical) {
						paint.setColor(flatColor);
					} else if (nowClose > centerPriceF) {
						shaderPaint.setShader(linearGradientTop);
						paint.setColor(upColor);
					} else if (nowClose < centerPriceF) {
						shaderPaint.setShader(linearGradientBottom);
						paint.setColor(downColor);
					} else if (startYPostion < YcenterPrice) {
						paint.setColor(upColor);
					} else if (startYPostion > YcenterPrice) {
						paint.setColor(downColor);
					} else {
						paint.setColor(flatColor);
					}

					isDrawed = true;
				}

				// 此點的x軸位置
				float pointX;

				// 下一點仍在本區段內
				if (i != ncData.idx.size() - 1
						&& ncData.idx.get(i + 1) <= processingDot) {
					// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--- 連續畫法

					// 取得下一點的收盤價
					double nextClose = ncData.close.get(i + 1).doubleValue();

					// 開始點
					float startLineXPostion = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					pointX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					// When the curve crosses the center line between two points, the segment up to
					// the crossing is stroked and filled with the old side's colors, then a new
					// path starts at the crossing with the other side's colors.
					if (nowClose > centerPriceF) {
						if (nextClose < centerPriceF) {

							// 漲 -> 跌
							path.lineTo(startLineXPostion, diffY);

							// 下一點的y軸位置
							float tempStopY;
							if (priceDiff == 0) {
								tempStopY = (float) centerPriceF;
							} else {
								double dbTmep = centerPriceF - nextClose;
								double dbTmep2 = centerPrice.subtract(minPrice)
										.floatValue();

								// 起始點的y軸位置 ＋ (下方高 ／ 下方距離 * 格子高)
								tempStopY = YcenterPrice
										+ (float) (dbTmep / dbTmep2 * (vertexPrice.bottomLeftY - YcenterPrice));
							}

							// 偏移量 --------------------------------------------------------
							float yTemp = (ncData.idx.get(i + 1) - ncData.idx
									.get(i))
									* pixel;
							float temp = Math.abs(diffY - YcenterPrice);

							// x + 兩點間距 * (此點到中心線的距離／(此點到中心線的距離＋下一點到中心線的距離))
							float xForStartChange = startLineXPostion + yTemp
									* temp
									/ (temp + Math.abs(tempStopY
											- YcenterPrice));
							// ---------------------------------------------------------------

							// 劃線到交叉點
							path.lineTo(xForStartChange, YcenterPrice);

							// 劃
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(path, paint);

							// ---- 畫與中心線之間的色塊
							path.lineTo(startX, YcenterPrice);
							path.close();

							// Gradient fill is skipped in classical mode and in the full odd view
							// when main deal or spread is shown, matching the grey line colors
							// chosen above.
							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								canvas.drawPath(path, shaderPaint);
							}

							paint.setStyle(Paint.Style.STROKE);

							// 移動鉛筆至交叉點
							path.reset();
							path.moveTo(xForStartChange, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								shaderPaint.setShader(linearGradientBottom);
								paint.setColor(downColor);
							}

							// 將起始點 X 換掉
							startX = xForStartChange;
						} else if (nextClose == centerPriceF) {

							// 有可能跌到中心價的情況
							path.lineTo(startLineXPostion, diffY);

							float x = startLineXPostion
									+ (ncData.idx.get(i + 1) - ncData.idx
											.get(i))
									* pixel;
							path.lineTo(x, YcenterPrice);

							paint.setStyle(Paint.Style.STROKE);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(upColor);
							}
							canvas.drawPath(path, paint);

							// After touching the center line the next segment starts flat, so the
							// color switches to flatColor.
							paint.setColor(flatColor);
						} else {
							path.lineTo(startLineXPostion, diffY);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(upColor);
							}
						}

						// 將結束點換作起始點
						startYPostion = diffY;

						// 判斷是否在中心盤的下方
					} else if (nowClose < centerPriceF) {
						// 如果下一點大於中心點
						if (nextClose > centerPriceF) {

							// 跌 -> 漲
							path.lineTo(startLineXPostion, diffY);

							// 下一點的y軸位置
							float tempStopY;
							if (priceDiff == 0) {
								tempStopY = (float) centerPriceF;
							} else {
								float dbTmep = maxPrice.subtract(centerPrice)
										.floatValue();
								double dbTmep1 = (nextClose - centerPriceF) / dbTmep;

								// 起始點的y軸位置 － (上方高 ／ 上方距離 * 格子高)
								tempStopY = YcenterPrice - (float) ((YcenterPrice - vertexPrice.topLeftY) * dbTmep1);
							}

							// 偏移量 --------------------------------------------------------
							float yTemp = (ncData.idx.get(i + 1) - ncData.idx
									.get(i))
									* pixel;
							float temp = Math.abs(diffY - YcenterPrice);

							// x + 兩點間距 * (此點到中心線的距離／(此點到中心線的距離＋下一點到中心線的距離))
							float xForStartChange = startLineXPostion + yTemp
									* temp
									/ (temp + Math.abs(tempStopY
											- YcenterPrice));
							// ---------------------------------------------------------------

							// 劃線到交叉點
							path.lineTo(xForStartChange, YcenterPrice);

							// 劃
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawPath(path, paint);

							// ---- 畫與中心線之間的色塊
							path.lineTo(startX, YcenterPrice);
							path.close();

							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								canvas.drawPath(path, shaderPaint);
							}

							paint.setStyle(Paint.Style.STROKE);

							// 移動鉛筆至交叉點
							path.reset();
							path.moveTo(xForStartChange, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								shaderPaint.setShader(linearGradientTop);
								paint.setColor(upColor);
							}

							// 將起始點 X 換掉
							startX = xForStartChange;
						} else if (nextClose == centerPriceF) {

							// 有可能漲到中心價的情況
							path.lineTo(startLineXPostion, diffY);

							float x = startLineXPostion
									+ (ncData.idx.get(i + 1) - ncData.idx
											.get(i))
									* pixel;
							path.lineTo(x, YcenterPrice);

							paint.setStyle(Paint.Style.STROKE);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(downColor);
							}
							canvas.drawPath(path, paint);

							paint.setColor(flatColor);
						} else {
							path.lineTo(startLineXPostion, diffY);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(downColor);
							}
						}

						// 將結束點換作起始點
						startYPostion = diffY;
					} else {
						// 目前點等於中心價
						if (nextClose > centerPriceF) {
							paint.setStyle(Paint.Style.STROKE);

							if (startYPostion > YcenterPrice) {
								// 上一段在中心線下方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientBottom);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							} else if (!(startYPostion < YcenterPrice)) {
								canvas.drawPath(path, paint);
							} else {
								// 上一段在中心線上方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientTop);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							}

							// 重設
							path.reset();
							path.moveTo(startLineXPostion, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(upColor);
								shaderPaint.setShader(linearGradientTop);
							}
						} else if (nextClose < centerPriceF) {
							paint.setStyle(Paint.Style.STROKE);

							if (startYPostion > YcenterPrice) {
								// 上一段在中心線下方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientBottom);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							} else if (!(startYPostion < YcenterPrice)) {
								canvas.drawPath(path, paint);
							} else {
								// 上一段在中心線上方
								path.lineTo(startX, YcenterPrice);
								path.close();

								if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
										&& !misDrawClassical){
									shaderPaint.setShader(linearGradientTop);
									canvas.drawPath(path, shaderPaint);
								}

								// 起始點設為新的點
								startX = startLineXPostion;
							}

							// 重設
							path.reset();
							path.moveTo(startLineXPostion, YcenterPrice);

							// 如果傳統畫法
							if (misDrawClassical){
								paint.setColor(flatColor);
							} else {
								paint.setColor(downColor);
								shaderPaint.setShader(linearGradientBottom);
							}
						} else if (startYPostion > YcenterPrice) {
							path.lineTo(startX,
									YcenterPrice);
							path.close();

							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								shaderPaint.setShader(linearGradientBottom);
								canvas.drawPath(path, shaderPaint);
							}

							path.reset();
							path.moveTo(startLineXPostion,
									YcenterPrice);

							// 移動格子終點(x軸) - 目前點的起始點(x軸) + 到下一點的距離
							path.lineTo(
									startLineXPostion
											+ (ncData.idx.get(i + 1) - ncData.idx
													.get(i))
											* pixel,
									YcenterPrice);

							startX = startLineXPostion;
						} else if (!(startYPostion < YcenterPrice)) {
							// 從中線 向右畫
							path.lineTo(
									startLineXPostion
											+ (ncData.idx.get(i + 1) - ncData.idx
													.get(i))
											* pixel,
									YcenterPrice);

							paint.setColor(flatColor);
						} else {
							path.lineTo(startX,
									YcenterPrice);
							path.close();

							if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
									&& !misDrawClassical){
								shaderPaint.setShader(linearGradientTop);
								canvas.drawPath(path, shaderPaint);
							}

							path.reset();
							path.moveTo(startLineXPostion,
									YcenterPrice);

							// 移動格子終點(x軸) - 目前點的起始點(x軸) + 到下一點的距離
							path.lineTo(
									startLineXPostion
											+ (ncData.idx.get(i + 1) - ncData.idx
													.get(i))
											* pixel,
									YcenterPrice);

							startX = startLineXPostion;
						}

						// 將中心線換作起始點
						startYPostion = YcenterPrice;
					}

					// ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑--- 連續畫法 結束

					// 本區段的最後一點
				} else {

					// ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--
					// 跳畫

					// 算出此點x軸的位置
					float endX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;
					pointX = startXPostion
							+ (ncData.idx.get(i) - dotAtStartPosition) * pixel;

					// 劃線到diffY
					path.lineTo(endX, diffY);

					// 如果傳統畫法
					if (misDrawClassical){
						paint.setColor(flatColor);
					} else if (diffY < YcenterPrice) {
						paint.setColor(upColor);
					} else if (diffY > YcenterPrice) {
						paint.setColor(downColor);
					} else if (startYPostion < YcenterPrice) {
						paint.setColor(upColor);
					} else if (startYPostion > YcenterPrice) {
						paint.setColor(downColor);
					} else {
						paint.setColor(flatColor);
					}

					// 劃
					canvas.drawPath(path, paint);

					// 將此線填滿
					path.lineTo(pixel / 2 + endX, YcenterPrice);
					path.lineTo(endX, YcenterPrice);
					path.lineTo(startX, YcenterPrice);
					path.close();

					if ((!isOddView || (!isShowOddViewMainDeal && !isShowSpread))
							&& !misDrawClassical){
						canvas.drawPath(path, shaderPaint);
					}

					paint.setStyle(Paint.Style.STROKE);
					// Resetting here means the next range always starts a fresh path from its own
					// first point.
					path.reset();

					// ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑
					// 跳畫

					// 將結束點換作起始點
					startYPostion = diffY;

				}

				// 記錄最高價的位置
				if (ncData.maxPriceOfIndex != -1 && dot == ncData.maxPriceOfIndex) {
					maxPriceX = pointX;
					maxPriceY = diffY;

					try {
						// A zero high falls back to the close text; any failure reading high does
						// the same.
						if (ncData.high.get(i).doubleValue() == 0)

							maxPriceText = ncData.closeText.get(i);
						else
							maxPriceText = ncData.maxPriceText;
					} catch (Exception e) {
						maxPriceText = ncData.closeText.get(i);
					}

					// 计算Y值坐标
					double highPrice = ncData.high.get(i).doubleValue();
					if (priceDiff == 0) {
						realmaxPriceY = (float) centerPriceF;
					} else if (highPrice == centerPriceF) {
						realmaxPriceY = YcenterPrice;
					} else if (highPrice > centerPriceF) {
						realmaxPriceY = YcenterPrice
								- (float) ((highPrice - centerPriceF) / (upDiff) * (YcenterPrice - vertexPrice.topLeftY));
					} else {
						realmaxPriceY = YcenterPrice
								+ (float) ((centerPriceF - highPrice) / (downDiff) * (vertexPrice.bottomLeftY - YcenterPrice));
					}

				}

				// 記錄最低價的位置
				if (ncData.minPriceOfIndex != -1 && dot == ncData.minPriceOfIndex) {
					minPriceX = pointX;
					minPriceY = diffY;

					try {
						if (ncData.low.get(i).doubleValue() == 0)
							minPriceText = ncData.closeText.get(i);
						else
							minPriceText = ncData.minPriceText;

					} catch (Exception e) {
						minPriceText = ncData.closeText.get(i);
					}

					// 计算Y值坐标
					double lowPrice = ncData.low.get(i).doubleValue();
					if (priceDiff == 0) {
						realminPriceY = (float) centerPriceF;
					} else if (lowPrice == centerPriceF) {
						realminPriceY = YcenterPrice;
					} else if (lowPrice > centerPriceF) {
						realminPriceY = YcenterPrice
								- (float) ((lowPrice - centerPriceF) / (upDiff) * (YcenterPrice - vertexPrice.topLeftY));
					} else {
						realminPriceY = YcenterPrice
								+ (float) ((centerPriceF - lowPrice) / (downDiff) * (vertexPrice.bottomLeftY - YcenterPrice));
					}

				}

				// 判斷查價線點
				if ((Math.abs(pointX - mQueryPriceLinePosition) <= minQueryPriceLineDistance) || minQueryPriceLineDistance < 0 ) {

					if (DEBUG) {
						Log.d("DiagramNC", "QueryPriceLinePosition:"
								+ mQueryPriceLinePosition);
						Log.d("DiagramNC", "VertexPosition:" + pointX);
					}
					mQueryPriceLineIndex = i;
					mQueryPriceLineIndexY = diffY;
					mQueryPriceLineRealXPosition = pointX;
					minQueryPriceLineDistance = Math.abs(pointX - mQueryPriceLinePosition);
					isQueryPointFound = true;
				}

			}

			// isQueryPointFound is never cleared between ranges, so this only resets the index
			// while no range so far has produced a point.
			if (!isQueryPointFound) {
				mQueryPriceLineIndex = -1;
				mQueryPriceLineIndexY = -1f;
			}

			// ● 加上時距
			startXPostion = startXPostion + ncData.minute.get(j) * pixel;

			// Range strings are parsed only between consecutive ranges, using rangeCount rather
			// than the list size.
			if (j < ncData.rangeCount - 1) {
				int nowHour = Integer.parseInt(ncData.range.get(j).substring(
						4, 6));
				int nowMinute = Integer.parseInt(ncData.range.get(j)
						.substring(6, 8));
				int afterHour = Integer.parseInt(ncData.range.get(j + 1)
						.substring(0, 2));
				int afterMinute = Integer.parseInt(ncData.range.get(j + 1).substring(2, 4));
				if (DEBUG) {
					Log.d("DiagramNC", "NowHour:" + nowHour + " = NowMinute:" + nowMinute);
					Log.d("DiagramNC", "AfterHour:" + afterHour + " = AfterMinute:" + afterMinute);
				}

				// Gap in minutes between this range's end (HHMM at chars 4..8) and the next
				// range's start (chars 0..4), e.g. 11:30 to 13:00 gives 90.
				int range = (afterHour - nowHour) * 60 + afterMinute - nowMinute;
				//如果range為負數表示已經過了一天, 需要把跨的一天給加回來
				if (range < 0) {
					range = 1440 + range;
				}

				//若NCData.rangeDistance == -1表示使用時間差來繪製區段間距
				if (ncData.rangeDistance == -1) {
					startXPostion = startXPostion + range * pixel;
				} else if (ncData.rangeDistance > 0) {
					startXPostion = startXPostion + ncData.rangeDistance;
				}

				if (DEBUG)
					Log.d("DiagramNC", "Range:" + range);

				// The gap minutes are counted in the dot numbering too, so idx values of the next
				// range continue past it and dotAtStartPosition marks where its x offset restarts.
				processingDot = processingDot + range;
				dotAtStartPosition = processingDot;
			}

		}

		if (DEBUG)
			Log.i("DiagramNC",
					"--------------------EndDrawPriceVertex--------------------");

	}

	public static boolean DEBUG;
}
