/*
 * Holds one product's quote snapshot, mostly as strings, and passes it between Android components
 * as a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them. Tick lists and the two-level recommend-securities array are written as a length
 * prefix plus rows, with ParcelHelper.NULL_VAL standing for null. Static helpers classify an item
 * as Hong Kong, US, China, overseas or option by its marketType and code. getTradingIDCode picks
 * the order code from specialTag, falling back to code.
 */
package com.drateto.variable.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ParcelHelper;

import java.util.ArrayList;

/**
 * 一檔商品的報價資料，由電文解析填入，畫面讀取。
 * 欄位的計算與更新放在 STKItemUtility。
 */
public class STKItem implements Parcelable {

	/** 海外期貨、海外選擇權的代碼特徵 **/
	public static final String OSF_CODE = ".IF;.IO";
	/** 海外選擇權的代碼特徵 **/
	public static final String OSO_CODE = ".IO";

	/** 商品代號 **/
	public String code;

	/** 交易代碼 **/
	public String itemCode;

	/** 商品名稱 **/
	public String name;

	/** 名稱分上下兩行顯示 **/
	public String[] name2;

	/** 類別 **/
	public String type;

	/** 市場別 **/
	public String marketType;

	/** 資料日期時間 **/
	public String year;
	/**
	 * Remaining parts of the data timestamp, kept as separate strings and parcelled right after
	 * year in this same order.
	 */
	public String month;
	public String day;
	public String hour;
	public String minute;
	public String second;

	/** 日期時間(yyyyMMddHHmmss) **/
	public String date;

	/** 日期 **/
	public String date1;

	/** 時間 **/
	public String time;

	/** 成交價 **/
	public String deal;

	/** 買價 **/
	public String buy;

	/** 賣價 **/
	public String sell;

	/** 最高價 **/
	public String hi;

	/** 最低價 **/
	public String low;

	/** 開盤價 **/
	public String open;

	/** 昨收價 **/
	public String yClose;

	/** 漲停價 **/
	public String upPrice;

	/** 跌停價 **/
	public String downPrice;

	/** 參考價 **/
	public String forecast;

	/** 最後價 **/
	public String last;

	/** 成交量 **/
	public String volume;

	/** 總量 **/
	public String allVolume;

	/** 單量總量 **/
	public String allVolumeSingle;

	/** 分鐘量 **/
	public String minVolume;

	/** 買進(庫存餘量) **/
	public String cBuy;

	/** 賣出(庫存餘量) **/
	public String cSell;

	/** 指數委買筆數 **/
	public String indexCBuy;

	/** 指數委賣筆數 **/
	public String indexCSell;

	/** 委買量 **/
	public String cBVolume;

	/** 委賣量 **/
	public String cSVolume;

	/** 均價 **/
	public String advDeal;

	/** 議價成交 **/
	public String dealAdvValue;

	/** 委買均張 **/
	public String buyAdv;

	/** 委賣均張 **/
	public String sellAdv;

	/** 分類 **/
	public String classes;

	/** 開始交易日 **/
	public String startDay;

	/** 成交金額 **/
	public String capital;

	/** 最佳五檔買價 **/
	public String[] buyPrice5;

	/** 最佳五檔買量 **/
	public String[] buyVolume5;

	/** 五檔買量合計 **/
	public String buyVolumeTotal;

	/** 最佳五檔賣價 **/
	public String[] sellPrice5;

	/** 最佳五檔賣量 **/
	public String[] sellVolume5;

	/** 五檔賣量合計 **/
	public String sellVolumeTotal;

	/** 內外盤比 **/
	public String buyBestFive;

	/** 複委託市場 **/
	public String nOffset;

	/** 樓空 **/
	public String reckon;

	/** 狀態 **/
	public String status;

	/** 錯誤訊息 **/
	public String error;

	/** 虛擬撮合 **/
	public String[] fictitious;

	/** 期貨未平倉 **/
	public String futureDV;

	/** 內外盤旗標 **/
	public String ioDishFlag;

	/** 內外盤筆數 **/
	public String ioCount;

	/** 內盤量 **/
	public String insideVolume;

	/** 外盤量 **/
	public String outsideVolume;

	/** 分時明細 **/
	public ArrayList<String[]> tick;

	/** tick 尚需附加秒數 **/
	public boolean modifyTickData;

	/** tick 附加資料(秒 量) **/
	public String[] extendTick;

	/** 單量 **/
	public String[] singleVolume;

	/** 單量待寫入 tick **/
	public boolean singleVolumeFlag;

	/** 交易單位 **/
	public String unit;

	/** 數製(十進位) **/
	public String digitFormat;

	/** 現股次商品代碼 **/
	public String warrantCode;

	/** 現股次商品名稱 **/
	public String warrantName;

	/** 產品狀態 **/
	public String productStatus;

	/** 商品訊息 **/
	public String productMessage;

	/** 產品解說 **/
	public String alarmProductExplain;

	/** RDX 狀態碼 **/
	public String rdxStatusCode0123;

	/** RDX 錯誤碼 **/
	public String rdxErrorCode0008;

	/** 商品狀態旗標 **/
	public boolean[] stockActiveFlags;

	/** 暫停交易時間 **/
	public String pauseDealDateTime;

	/** 恢復交易時間 **/
	public String resumeDealDataTime;

	/** 可交易時間 **/
	public String availableDealDataTime;

	/** 漲跌旗標 **/
	public String upDnFlag;

	/** 漲跌 **/
	public String upDnPrice;

	/** 漲跌幅 **/
	public String range;

	/** 振幅 **/
	public String flap;

	/** 漲跌家數 **/
	public String[] upDnStockCount;

	/** DNO **/
	public String DNO;

	/** 走勢資料筆數 **/
	public int nSize;

	/** 走勢昨收 **/
	public int nYClose;

	/** 小走勢資料 **/
	public int[] nData;

	/** 特殊處理 (I_ 開頭) **/
	public Bundle specialTag = new Bundle();

	/** 推播更新旗標 **/
	public Bundle pushFlag = new Bundle();

	/** 此電文帶了哪些欄位 **/
	public Bundle stkKey = new Bundle();

	/** 幣別代碼 **/
	public String currencyCode;

	/** 幣別名稱 **/
	public String currencyName;

	/** 報價語音 **/
	public boolean soundOn;

	/** 商品名稱語音檔存在 **/
	public boolean productNameSoundFileExist;

	/** 已顯示延遲標籤 **/
	public boolean isDelayTagShown;

	/** 興櫃推薦證券商(代號, 名稱) **/
	public String[][] emergingRecommendSecurities;

	/** 盤後零股 **/
	public String oddLotDate;
	/**
	 * Remaining after-hours odd-lot fields, each parcelled as a plain string in declaration order.
	 */
	public String oddLotTime;
	public String oddLotDeal;
	public String oddLotBuy;
	public String oddLotSell;
	public String oddLotVolume;

	/** 盤中零股 **/
	public String oddIntraOpen;
	/**
	 * Remaining intraday odd-lot fields mirror the regular-session ones; the five-level arrays are
	 * parcelled as string arrays, the rest as strings.
	 */
	public String oddIntraHi;
	public String oddIntraLow;
	public String oddIntraDeal;
	public String oddIntraUpDnPrice;
	public String oddIntraRange;
	public String oddIntraStartDay;
	public String oddIntraVolume;
	public String oddIntraPriceMargin;
	public String oddIntraMarginRange;
	public String oddIntraDate;
	public String oddIntraTime;
	public String oddIntraAdvDeal;
	public String oddIntraInsideVolume;
	public String oddIntraOutsideVolume;
	public String oddIntraFlap;
	public String[] oddIntraBuyPrice5;
	public String[] oddIntraBuyVolume5;
	public String oddIntraBuyVolumeTotal;
	public String[] oddIntraSellPrice5;
	public String[] oddIntraSellVolume5;
	public String oddIntraSellVolumeTotal;
	public String oddIntraYear;
	public String oddIntraMonth;
	public String oddIntraDay;
	public String oddIntraHour;
	public String oddIntraMinute;
	public String oddIntraSecond;
	public String oddIntraBuy;
	public String oddIntraSell;
	public String oddIntraUpDnFlag;
	public String oddIntraIoDishFlag;

	/** 盤中零股分時明細 **/
	public ArrayList<String[]> oddIntraTick;

	/** 盤中零股 **/
	public String oddIntraCapital;
	/**
	 * More intraday odd-lot fields, parcelled right after oddIntraCapital.
	 */
	public String oddIntraProductStatus;
	public String oddIntraSpread;
	public String oddIntraSpreadRate;
	public String oddIntraSpreadFlag;

	/** 盤中零股單量 **/
	public String[] oddIntraSingleVolume;

	/** 盤中零股單量待寫入 **/
	public boolean oddIntraSingleVolumeFlag;

	/** 盤中零股 tick 尚需附加秒數 **/
	public boolean oddIntraModifyTickData;

	/** 盤中零股 tick 附加資料 **/
	public String[] oddIntraExtendTick;

	/** 小走勢最新一筆 **/
	public String smallRTDDate;
	/**
	 * Time and price of the latest small-trend point; these are the last values in the parcel
	 * layout.
	 */
	public String smallRTDTime;
	public String smallRTDDeal;

	/**
	 * Leaves every field at its Java default except the three Bundles, which their initializers
	 * create, so parsers can fill fields one at a time without null checks on specialTag, pushFlag
	 * or stkKey.
	 */
	public STKItem() {
	}

	/**
	 * Each read must match the write at the same position in writeToParcel, with the same call
	 * type. Adding, removing or reordering a field on only one side shifts every later read and
	 * corrupts the rest of the object.
	 */
	protected STKItem(Parcel in) {
		code = in.readString();
		itemCode = in.readString();
		name = in.readString();
		// createStringArray pairs with writeStringArray and gives back null for an array written
		// as null, so array fields keep their null state across the round trip.
		name2 = in.createStringArray();
		type = in.readString();
		marketType = in.readString();
		year = in.readString();
		month = in.readString();
		day = in.readString();
		hour = in.readString();
		minute = in.readString();
		second = in.readString();
		date = in.readString();
		date1 = in.readString();
		time = in.readString();
		deal = in.readString();
		buy = in.readString();
		sell = in.readString();
		hi = in.readString();
		low = in.readString();
		open = in.readString();
		yClose = in.readString();
		upPrice = in.readString();
		downPrice = in.readString();
		forecast = in.readString();
		last = in.readString();
		volume = in.readString();
		allVolume = in.readString();
		allVolumeSingle = in.readString();
		minVolume = in.readString();
		cBuy = in.readString();
		cSell = in.readString();
		indexCBuy = in.readString();
		indexCSell = in.readString();
		cBVolume = in.readString();
		cSVolume = in.readString();
		advDeal = in.readString();
		dealAdvValue = in.readString();
		buyAdv = in.readString();
		sellAdv = in.readString();
		classes = in.readString();
		startDay = in.readString();
		capital = in.readString();
		buyPrice5 = in.createStringArray();
		buyVolume5 = in.createStringArray();
		buyVolumeTotal = in.readString();
		sellPrice5 = in.createStringArray();
		sellVolume5 = in.createStringArray();
		sellVolumeTotal = in.readString();
		buyBestFive = in.readString();
		nOffset = in.readString();
		reckon = in.readString();
		status = in.readString();
		error = in.readString();
		fictitious = in.createStringArray();
		futureDV = in.readString();
		ioDishFlag = in.readString();
		ioCount = in.readString();
		insideVolume = in.readString();
		outsideVolume = in.readString();
		// readTick consumes a count and then that many string arrays, matching writeTick at the
		// same position on the write side.
		tick = readTick(in);
		// Booleans travel as a single byte; only the value 1 reads back as true.
		modifyTickData = in.readByte() == 1;
		extendTick = in.createStringArray();
		singleVolume = in.createStringArray();
		singleVolumeFlag = in.readByte() == 1;
		unit = in.readString();
		digitFormat = in.readString();
		warrantCode = in.readString();
		warrantName = in.readString();
		productStatus = in.readString();
		productMessage = in.readString();
		alarmProductExplain = in.readString();
		rdxStatusCode0123 = in.readString();
		rdxErrorCode0008 = in.readString();
		// createBooleanArray pairs with writeBooleanArray, so a null flag array stays null.
		stockActiveFlags = in.createBooleanArray();
		pauseDealDateTime = in.readString();
		resumeDealDataTime = in.readString();
		availableDealDataTime = in.readString();
		upDnFlag = in.readString();
		upDnPrice = in.readString();
		range = in.readString();
		flap = in.readString();
		upDnStockCount = in.createStringArray();
		DNO = in.readString();
		// nSize and nYClose are raw ints, and nData is an int array. All three must stay in this
		// order to match writeInt, writeInt and writeIntArray.
		nSize = in.readInt();
		nYClose = in.readInt();
		nData = in.createIntArray();
		// readBundle replaces the Bundle made by the field initializer. A Bundle written as null
		// comes back null, which is why getTradingIDCode checks specialTag for null. This class's
		// loader lets the Bundle unmarshal app classes it may hold.
		specialTag = in.readBundle(getClass().getClassLoader());
		pushFlag = in.readBundle(getClass().getClassLoader());
		stkKey = in.readBundle(getClass().getClassLoader());
		currencyCode = in.readString();
		currencyName = in.readString();
		soundOn = in.readByte() == 1;
		productNameSoundFileExist = in.readByte() == 1;
		isDelayTagShown = in.readByte() == 1;
		// A count equal to NULL_VAL leaves the field null. Otherwise each row is read as its own
		// string array, so rows may differ in length or be null; for example, a count of 2 is
		// followed by two row arrays.
		int emergingRecommendSecuritiesLength = in.readInt();
		if (emergingRecommendSecuritiesLength != ParcelHelper.NULL_VAL) {
			emergingRecommendSecurities = new String[emergingRecommendSecuritiesLength][];
			for (int i = 0; i < emergingRecommendSecuritiesLength; i++) {
				emergingRecommendSecurities[i] = in.createStringArray();
			}
		}
		oddLotDate = in.readString();
		oddLotTime = in.readString();
		oddLotDeal = in.readString();
		oddLotBuy = in.readString();
		oddLotSell = in.readString();
		oddLotVolume = in.readString();
		oddIntraOpen = in.readString();
		oddIntraHi = in.readString();
		oddIntraLow = in.readString();
		oddIntraDeal = in.readString();
		oddIntraUpDnPrice = in.readString();
		oddIntraRange = in.readString();
		oddIntraStartDay = in.readString();
		oddIntraVolume = in.readString();
		oddIntraPriceMargin = in.readString();
		oddIntraMarginRange = in.readString();
		oddIntraDate = in.readString();
		oddIntraTime = in.readString();
		oddIntraAdvDeal = in.readString();
		oddIntraInsideVolume = in.readString();
		oddIntraOutsideVolume = in.readString();
		oddIntraFlap = in.readString();
		oddIntraBuyPrice5 = in.createStringArray();
		oddIntraBuyVolume5 = in.createStringArray();
		oddIntraBuyVolumeTotal = in.readString();
		oddIntraSellPrice5 = in.createStringArray();
		oddIntraSellVolume5 = in.createStringArray();
		oddIntraSellVolumeTotal = in.readString();
		oddIntraYear = in.readString();
		oddIntraMonth = in.readString();
		oddIntraDay = in.readString();
		oddIntraHour = in.readString();
		oddIntraMinute = in.readString();
		oddIntraSecond = in.readString();
		oddIntraBuy = in.readString();
		oddIntraSell = in.readString();
		oddIntraUpDnFlag = in.readString();
		oddIntraIoDishFlag = in.readString();
		// The intraday odd-lot tick list uses the same prefixed layout as tick above.
		oddIntraTick = readTick(in);
		oddIntraCapital = in.readString();
		oddIntraProductStatus = in.readString();
		oddIntraSpread = in.readString();
		oddIntraSpreadRate = in.readString();
		oddIntraSpreadFlag = in.readString();
		oddIntraSingleVolume = in.createStringArray();
		oddIntraSingleVolumeFlag = in.readByte() == 1;
		oddIntraModifyTickData = in.readByte() == 1;
		oddIntraExtendTick = in.createStringArray();
		smallRTDDate = in.readString();
		smallRTDTime = in.readString();
		smallRTDDeal = in.readString();
	}

	/**
	 * Android looks up this static field to rebuild instances. createFromParcel delegates to the
	 * Parcel constructor, and newArray returns an array whose entries are all null.
	 */
	public static final Creator<STKItem> CREATOR = new Creator<STKItem>() {
		@Override
		public STKItem createFromParcel(Parcel in) {
			return new STKItem(in);
		}

		@Override
		public STKItem[] newArray(int size) {
			return new STKItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0, declaring no special objects such as file descriptors in the written data.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes every field in the fixed order the Parcel constructor reads back; flags is not
		// consulted, including for nested Bundles and arrays.
		dest.writeString(code);
		dest.writeString(itemCode);
		dest.writeString(name);
		dest.writeStringArray(name2);
		dest.writeString(type);
		dest.writeString(marketType);
		dest.writeString(year);
		dest.writeString(month);
		dest.writeString(day);
		dest.writeString(hour);
		dest.writeString(minute);
		dest.writeString(second);
		dest.writeString(date);
		dest.writeString(date1);
		dest.writeString(time);
		dest.writeString(deal);
		dest.writeString(buy);
		dest.writeString(sell);
		dest.writeString(hi);
		dest.writeString(low);
		dest.writeString(open);
		dest.writeString(yClose);
		dest.writeString(upPrice);
		dest.writeString(downPrice);
		dest.writeString(forecast);
		dest.writeString(last);
		dest.writeString(volume);
		dest.writeString(allVolume);
		dest.writeString(allVolumeSingle);
		dest.writeString(minVolume);
		dest.writeString(cBuy);
		dest.writeString(cSell);
		dest.writeString(indexCBuy);
		dest.writeString(indexCSell);
		dest.writeString(cBVolume);
		dest.writeString(cSVolume);
		dest.writeString(advDeal);
		dest.writeString(dealAdvValue);
		dest.writeString(buyAdv);
		dest.writeString(sellAdv);
		dest.writeString(classes);
		dest.writeString(startDay);
		dest.writeString(capital);
		dest.writeStringArray(buyPrice5);
		dest.writeStringArray(buyVolume5);
		dest.writeString(buyVolumeTotal);
		dest.writeStringArray(sellPrice5);
		dest.writeStringArray(sellVolume5);
		dest.writeString(sellVolumeTotal);
		dest.writeString(buyBestFive);
		dest.writeString(nOffset);
		dest.writeString(reckon);
		dest.writeString(status);
		dest.writeString(error);
		dest.writeStringArray(fictitious);
		dest.writeString(futureDV);
		dest.writeString(ioDishFlag);
		dest.writeString(ioCount);
		dest.writeString(insideVolume);
		dest.writeString(outsideVolume);
		// The tick list goes out as a count, or NULL_VAL when null, followed by each row.
		writeTick(dest, tick);
		// Booleans are written as 1 or 0 so the reader's comparison with 1 restores them.
		dest.writeByte((byte) (modifyTickData ? 1 : 0));
		dest.writeStringArray(extendTick);
		dest.writeStringArray(singleVolume);
		dest.writeByte((byte) (singleVolumeFlag ? 1 : 0));
		dest.writeString(unit);
		dest.writeString(digitFormat);
		dest.writeString(warrantCode);
		dest.writeString(warrantName);
		dest.writeString(productStatus);
		dest.writeString(productMessage);
		dest.writeString(alarmProductExplain);
		dest.writeString(rdxStatusCode0123);
		dest.writeString(rdxErrorCode0008);
		dest.writeBooleanArray(stockActiveFlags);
		dest.writeString(pauseDealDateTime);
		dest.writeString(resumeDealDataTime);
		dest.writeString(availableDealDataTime);
		dest.writeString(upDnFlag);
		dest.writeString(upDnPrice);
		dest.writeString(range);
		dest.writeString(flap);
		dest.writeStringArray(upDnStockCount);
		dest.writeString(DNO);
		dest.writeInt(nSize);
		dest.writeInt(nYClose);
		dest.writeIntArray(nData);
		// writeBundle accepts null, so a null Bundle survives as null rather than as an empty
		// Bundle.
		dest.writeBundle(specialTag);
		dest.writeBundle(pushFlag);
		dest.writeBundle(stkKey);
		dest.writeString(currencyCode);
		dest.writeString(currencyName);
		dest.writeByte((byte) (soundOn ? 1 : 0));
		dest.writeByte((byte) (productNameSoundFileExist ? 1 : 0));
		dest.writeByte((byte) (isDelayTagShown ? 1 : 0));
		// The two-level array is written as its row count, or NULL_VAL when null, then each row.
		// The reader depends on NULL_VAL differing from any real row count.
		if (emergingRecommendSecurities == null) {
			dest.writeInt(ParcelHelper.NULL_VAL);
		} else {
			dest.writeInt(emergingRecommendSecurities.length);
			for (String[] row : emergingRecommendSecurities) {
				dest.writeStringArray(row);
			}
		}
		dest.writeString(oddLotDate);
		dest.writeString(oddLotTime);
		dest.writeString(oddLotDeal);
		dest.writeString(oddLotBuy);
		dest.writeString(oddLotSell);
		dest.writeString(oddLotVolume);
		dest.writeString(oddIntraOpen);
		dest.writeString(oddIntraHi);
		dest.writeString(oddIntraLow);
		dest.writeString(oddIntraDeal);
		dest.writeString(oddIntraUpDnPrice);
		dest.writeString(oddIntraRange);
		dest.writeString(oddIntraStartDay);
		dest.writeString(oddIntraVolume);
		dest.writeString(oddIntraPriceMargin);
		dest.writeString(oddIntraMarginRange);
		dest.writeString(oddIntraDate);
		dest.writeString(oddIntraTime);
		dest.writeString(oddIntraAdvDeal);
		dest.writeString(oddIntraInsideVolume);
		dest.writeString(oddIntraOutsideVolume);
		dest.writeString(oddIntraFlap);
		dest.writeStringArray(oddIntraBuyPrice5);
		dest.writeStringArray(oddIntraBuyVolume5);
		dest.writeString(oddIntraBuyVolumeTotal);
		dest.writeStringArray(oddIntraSellPrice5);
		dest.writeStringArray(oddIntraSellVolume5);
		dest.writeString(oddIntraSellVolumeTotal);
		dest.writeString(oddIntraYear);
		dest.writeString(oddIntraMonth);
		dest.writeString(oddIntraDay);
		dest.writeString(oddIntraHour);
		dest.writeString(oddIntraMinute);
		dest.writeString(oddIntraSecond);
		dest.writeString(oddIntraBuy);
		dest.writeString(oddIntraSell);
		dest.writeString(oddIntraUpDnFlag);
		dest.writeString(oddIntraIoDishFlag);
		// Uses the same count-then-rows layout as tick, at the matching position on the read side.
		writeTick(dest, oddIntraTick);
		dest.writeString(oddIntraCapital);
		dest.writeString(oddIntraProductStatus);
		dest.writeString(oddIntraSpread);
		dest.writeString(oddIntraSpreadRate);
		dest.writeString(oddIntraSpreadFlag);
		dest.writeStringArray(oddIntraSingleVolume);
		dest.writeByte((byte) (oddIntraSingleVolumeFlag ? 1 : 0));
		dest.writeByte((byte) (oddIntraModifyTickData ? 1 : 0));
		dest.writeStringArray(oddIntraExtendTick);
		dest.writeString(smallRTDDate);
		dest.writeString(smallRTDTime);
		dest.writeString(smallRTDDeal);
	}

	/**
	 * For example, a list of 3 ticks writes 3 and then three string arrays. An empty list writes 0
	 * and reads back as an empty list, not null, so the reader can tell null from empty.
	 */
	private static void writeTick(Parcel dest, ArrayList<String[]> tickList) {
		if (tickList == null) {
			dest.writeInt(ParcelHelper.NULL_VAL);
			return;
		}
		dest.writeInt(tickList.size());
		for (String[] row : tickList) {
			dest.writeStringArray(row);
		}
	}

	/**
	 * Returns null only when the prefix equals NULL_VAL. Otherwise it pre-sizes the list to the
	 * count and appends rows in their written order.
	 */
	private static ArrayList<String[]> readTick(Parcel in) {
		int size = in.readInt();
		if (size == ParcelHelper.NULL_VAL) {
			return null;
		}
		// Any negative count other than NULL_VAL makes the ArrayList constructor throw
		// IllegalArgumentException.
		ArrayList<String[]> tickList = new ArrayList<String[]>(size);
		for (int i = 0; i < size; i++) {
			tickList.add(in.createStringArray());
		}
		return tickList;
	}

	/** 有最佳五檔買價 **/
	public boolean hasBuyPrice5() {
		// False for both a null and a zero-length array, so callers can test this instead of
		// checking null and length themselves.
		return buyPrice5 != null && buyPrice5.length > 0;
	}

	/** 有最佳五檔賣價 **/
	public boolean hasSellPrice5() {
		return sellPrice5 != null && sellPrice5.length > 0;
	}

	/** 下單用的交易代碼 (特殊處理 I_1)，沒有時用商品代號 **/
	public String getTradingIDCode() {
		// specialTag may be null after unparcelling, so it is checked before the I_1 lookup. A
		// missing or empty I_1 value falls back to code; for example, with no I_1 tag and code
		// "X", the method returns "X".
		String tradingID = specialTag == null ? null : specialTag.getString("I_1");
		if (tradingID == null || tradingID.length() == 0) {
			return code;
		}
		return tradingID;
	}

	/** 記錄錯誤用的商品內容 **/
	public String toSTKString() {
		// Only selected fields are included, and null fields print as "null" through
		// StringBuilder.append. The tick list shows only its size, so a list of 12 rows appears as
		// tick=12 rather than its contents.
		StringBuilder sb = new StringBuilder();
		sb.append("code=").append(code)
				.append(",name=").append(name)
				.append(",marketType=").append(marketType)
				.append(",type=").append(type)
				.append(",date=").append(date)
				.append(",deal=").append(deal)
				.append(",yClose=").append(yClose)
				.append(",volume=").append(volume)
				.append(",unit=").append(unit)
				.append(",error=").append(error)
				.append(",tick=").append(tick == null ? "null" : String.valueOf(tick.size()));
		return sb.toString();
	}

	@Override
	public String toString() {
		// Delegates so that string concatenation and logging print the same summary as
		// toSTKString.
		return toSTKString();
	}

	/** 港股 **/
	public static boolean isHkItem(STKItem item) {
		// A null item gives false. The code test is guarded for null and matches any code
		// containing ".HK", even when marketType says otherwise.
		return item != null && (MarketType.isHongKang(item.marketType) || (item.code != null && item.code.contains(".HK")));
	}

	/** 美股 **/
	public static boolean isUSItem(STKItem item) {
		// A null item gives false. Otherwise the item qualifies either by marketType or by code,
		// through the two MarketType checks.
		return item != null && (MarketType.isUSA(item.marketType) || MarketType.isUSAByCode(item.code));
	}

	/** 陸股(滬、深) **/
	public static boolean isChinaItem(STKItem item) {
		// The code test runs first; failing that, marketType is compared with SHENZHEN_STOCK by
		// calling equals on the constant.
		return item != null && (MarketType.isChinaByCode(item.code) || MarketType.SHENZHEN_STOCK.equals(item.marketType));
	}

	/** 海外期貨、海外選擇權 **/
	public static boolean isOverseasItem(STKItem item) {
		// Accepts by overseas market type, or by matching code against OSF_CODE through
		// CommonUtility.containIdCode.
		return item != null && (MarketType.isOSF(item.marketType) || CommonUtility.containIdCode(item.code, OSF_CODE));
	}

	/** 國內選擇權 **/
	public static boolean isTWOption(STKItem item) {
		// Decided by marketType alone; code is not consulted.
		return item != null && MarketType.isTWOption(item.marketType);
	}

	/** 海外選擇權 **/
	public static boolean isOSOption(STKItem item) {
		// Decided by code alone against OSO_CODE; unlike isOverseasItem, marketType is not
		// consulted.
		return item != null && CommonUtility.containIdCode(item.code, OSO_CODE);
	}
}
