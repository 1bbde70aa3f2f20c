/*
 * Parses a semicolon-separated push notice such as "T=ORDER;BS=B;P=..." into public fields, and
 * hands the text after "P=" to the nested Detail, which splits it on "|>" and keys each piece by
 * its first character. Both parsers rebuild idCode through TradeHelper when the market type is
 * "03", "04" or "10". The query methods read the parsed fields, while audioNotify, vibrate and the
 * two notify-enable checks combine the message type with switches from the shared ACCInfo
 * instance. Parcelable support writes the flat fields and reads them back in one fixed order.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.securities.utility.TradeHelper;

public class ActiveMessage implements Parcelable {
	/**********************************************************************
	 *                      Definition                                    *
	 **********************************************************************/
	public String type;
	public String message = "";
	public String marketType;
	/**
	 * Raw value after "BS=", kept in its original case; isBuy and isSell compare it exactly with
	 * "B" and "S".
	 */
	public String BS;
	/**
	 * Upper-cased during parsing; isDialogMsg treats only "1" as a dialog message.
	 */
	public String D;
	public String time;
	public String pid;
	/**
	 * Full raw notice text; toString returns it and isForceDisplayMessage searches it for "P=".
	 */
	public String source;
	public Detail detail;
	public boolean isDebugMessage;

	/**
	 * Filled from the "SUBDATA=" key or from setAccount; while it is empty, hasAccount returns
	 * false.
	 */
	private String account = "";
	/**
	 * These three UI flags are never set by parsing, only by the setters, and they are carried
	 * through the parcel.
	 */
	private boolean isUserClick = false;
	private boolean isUserSlideOut = false;
	private boolean isLastMsg = false;

	/**********************************************************************
	 *                      Constructor                                   *
	 **********************************************************************/

	public ActiveMessage() {

	}

	/**
	 * Stores the raw text in source before parsing, so toString returns the input unchanged.
	 */
	public ActiveMessage(String str) {

		source = str;
		parseData(str);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
	 * mirrored on the other, or values shift into the wrong fields.
	 */
	public ActiveMessage(Parcel in) {
		this();
		type = in.readString();
		message = in.readString();
		marketType = in.readString();
		BS = in.readString();
		D = in.readString();
		time = in.readString();
		pid = in.readString();
		source = in.readString();
		account = in.readString();
		// The booleans were written with writeValue, so they come back boxed and are unboxed by
		// the cast.
		isUserClick = (Boolean) in.readValue(Boolean.class.getClassLoader());
		isLastMsg = (Boolean) in.readValue(Boolean.class.getClassLoader());
		isUserSlideOut = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	/**********************************************************************
	 *                      Implementation                                *
	 **********************************************************************/
	private void parseData(String str) {
		// A part that matches no key is ignored, and a later part with the same key overwrites an
		// earlier one.
		String temp[] = str.split(";");

		for (String s : temp) {

			// T, K and D accept either case of key letter; the whole part is upper-cased, so the
			// value is too, e.g. "t=order" gives type "ORDER", which isOrder matches.
			if (s.startsWith("T=") || s.startsWith("t=")) {
				s = s.toUpperCase();
				type = s.substring(s.indexOf("T=") + 2);
			} else if (s.startsWith("M=") || s.startsWith("m=")) {
				// "m=" is not upper-cased, so the value is taken after the two-character key.
				// For "m=Hi", substring(2) gives "Hi".
				message = s.substring(2);
			} else if (s.startsWith("K=") || s.startsWith("k=")) {
				s = s.toUpperCase();
				marketType = s.substring(s.indexOf("K=") + 2);
			} else if (s.startsWith("BS=")) {
				// Only the upper-case key "BS=" reaches here, and the value keeps its case.
				BS = s.substring(s.indexOf("BS=") + 3);
			} else if (s.startsWith("D=") || s.startsWith("d=")) {
				s = s.toUpperCase();
				D = s.substring(s.indexOf("D=") + 2);
			} else if (s.startsWith("TIME=")) {
				// "TIME=" does not start with "T=", so the earlier type branch never takes it.
				time = s.substring(s.indexOf("TIME=") + 5);
			} else if (s.startsWith("P=")) {
				// An empty value, as in "P=", gives a Detail with hasDetailInfo false, which is
				// the case isForceDisplayMessage looks for.
				detail = new Detail(s.substring(s.indexOf("P=") + 2));
				// Detail.marketType defaults to "", so these calls have a non-null receiver even
				// for an empty detail; idCode is derived the same way as at the end of the Detail
				// constructor.
				if (detail.marketType.equals("03")) {
					detail.idCode = TradeHelper.getFullFuturesIdCode(detail.code, detail.contractDate);
				} else if (detail.marketType.equals("04")) {
					detail.idCode = TradeHelper.getFullOptionIdCode(detail.code, detail.contractPrice, detail.contractDate, detail.callPut);
				} else if (detail.marketType.equals("10")) {
                    detail.idCode = TradeHelper.transferOsfCode(detail.code, detail.contractDate);
                }
			} else if (s.startsWith("SUBDATA=")) {
				// "SUBDATA=" starts with S but matches no earlier key, so it reaches this branch.
				account = s.substring(s.indexOf("SUBDATA=") + 8);
			}
		}
	}

	/**
	 * The order switch takes precedence, and the deal switch is read only when the order check
	 * fails; the result is false for other message types or when the matching notify switch is
	 * off.
	 */
	public boolean audioNotify() {
		ACCInfo info = ACCInfo.getInstance();
		boolean audio = false;

		if (isOrderNotifyEnable()) {
			audio = info.isOrderVideoTurnOn();
		} else if (isDealNotifyEnable()) {
			audio = info.isDealVideoTurnOn();
		}

		return audio;
	}

	public String getAccount() {
		return account;
	}

	public String getTime() {
		return time;
	}

	public boolean hasAccount() {
		return !TextUtils.isEmpty(account);
	}

	public boolean hasDetailMsg() {
		return (detail != null && detail.hasDetailInfo);
	}

	public boolean hasMarketType() {
		return !TextUtils.isEmpty(marketType);
	}

	/**
	 * Returns true when a detail with info exists and its availableMessage is anything but "N";
	 * Detail defaults that field to "Y", so a detail without a "u" piece counts as available.
	 */
	public boolean isAvailableMessage() {
		if (!hasDetailMsg()) {
			return false;
		}

		boolean bAvailable = !TextUtils.isEmpty(this.detail.availableMessage)&&this.detail.availableMessage.equals("N");

		return hasDetailMsg() && !bAvailable;
	}

	public boolean isBuy() {
		return !TextUtils.isEmpty(BS) && BS.equals("B");
	}

	public boolean isCA() {
		return !TextUtils.isEmpty(type) && type.equals("CA");
	}

	public boolean isDeal() {
		return !TextUtils.isEmpty(type) && type.equals("DEAL");
	}

	/**
	 * True only for a DEAL message while the deal switch read from ACCInfo is on.
	 */
	public boolean isDealNotifyEnable() {
		ACCInfo info = ACCInfo.getInstance();
		return isDeal() && info.isDealTurnOn();
	}

	public boolean isDialogMsg() {
		return "1".equals(D);
	}

	/**
	 * Returns true when source has "P=" but the detail holds no info, e.g. "T=ORDER;P=" yields an
	 * empty Detail and so true.
	 */
	public boolean isForceDisplayMessage() {
		boolean b = false;
		// detail may be null even when source contains "P=", for example after unparceling, so
		// it is checked first.
		if (this.source.contains("P=") && this.detail != null && !this.detail.hasDetailInfo) {
			String sPI = this.source.substring(this.source.indexOf("P=") + 2);
			boolean bEmpty = sPI.matches("[P=]\\s*|\t|\r|\n");
			if (!this.detail.hasDetailInfo || bEmpty) {
				b = true;
			}
		}

		return b;
	}

	public boolean isLastMsg() {
		return isLastMsg;
	}

	public boolean isOrder() {
		return !TextUtils.isEmpty(type) && type.equals("ORDER");
	}

	public boolean isOrderNotifyEnable() {
		ACCInfo info = ACCInfo.getInstance();
		return isOrder() && info.isOrderTurnOn();
	}

	public boolean isSell() {
		return !TextUtils.isEmpty(BS) && BS.equals("S");
	}

	public boolean isUserClick() {
		return isUserClick;
	}

	public boolean isUserSlideOut() {
		return isUserSlideOut;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setIsLastMsg(boolean isLastMsg) {
		this.isLastMsg = isLastMsg;
	}

	public void setIsUserClick(boolean isUserClick) {
		this.isUserClick = isUserClick;
	}

	public void setUserSlideOut(boolean isUserSlideOut) {
		this.isUserSlideOut = isUserSlideOut;
	}

	@Override
	public String toString() {
		return source;
	}

	/**
	 * Makes the same order-before-deal choice as audioNotify, but reads the vibrate switches.
	 */
	public boolean vibrate() {
		ACCInfo info = ACCInfo.getInstance();
		boolean vibrate = false;

		if (isOrderNotifyEnable()) {
			vibrate = info.isOrderVibrateTurnOn();
		} else if (isDealNotifyEnable()) {
			vibrate = info.isDealVibrateTurnOn();
		}

		return vibrate;
	}

	/**********************************************************************
	 *                      Parcelable Implementation                     *
	 **********************************************************************/
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ActiveMessage> CREATOR = new Parcelable.Creator<ActiveMessage>() {

		@Override
		public ActiveMessage createFromParcel(Parcel in) {
			return new ActiveMessage(in);
		}


		@Override
		public ActiveMessage[] newArray(int size) {
			return new ActiveMessage[size];
		}
	};

	/**
	 * The write order here defines the parcel layout that the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type);
		out.writeString(message);
		out.writeString(marketType);
		out.writeString(BS);
		out.writeString(D);
		out.writeString(time);
		out.writeString(pid);
		out.writeString(source);
		out.writeString(account);
		out.writeValue(isUserClick);
		out.writeValue(isLastMsg);
		out.writeValue(isUserSlideOut);
	}

	/**
	 * One order or deal detail parsed from "|>"-separated text; every string field starts non-null
	 * except strategy, which stays null unless a "U" piece is present.
	 */
	public static class Detail {
		public boolean hasDetailInfo;
		public String time = "";
		public String idCode = "";
		public String code = "";
		public String bsMode = "";
		public String price = "";
		/**
		 * The volume fields default to "0", so their getters return 0 when the piece is absent.
		 */
		public String orderVolume = "0";
		public String dealVolume = "0";
		public String bookNo = "";
		public String serialNo = "";
		public String action = "";
		public String type = "";
		public String orderType = "";
		public String tradeType = "";
		public String cancelVolume = "";
		public String unit = "";
		public String priceAfterChanged = "";
		public String isMarginTrading4Sell = "";
		public String tradingTimeSection = "";
		public String stockTradeType = "";
		public String marketType = "";
		public String stockOrderVolumeType = "";
		public String errorMsg = "";
		public String idCode2 = "";
		public String stockName = "";
		public String stockName2 = "";
		public String bsMode2 = "";
		public String callPut = "";
		public String callPut2 = "";
		public String contractDate = "";
		public String contractDate2 = "";
		public String tradeHold = "";
		public String currency = "";
		public String tradeCondition = "";
		public String contractPrice =	"";
		public String contractPrice2 =	"";
		public String marketCode = "";
		public String priceOfDenominator = "";
		public String priceOfNumerator = "";
		public String entrustTypeOfSubBrokerage = "";
		public String dealPrice = "";
		public String unitType = "";
		public String validVolume = "";
		public String timeStamp = "";
		public String dealPriceOfDenominator = "";
		public String dealPriceOfNumerator = "";
		public String deleteOrderParam = "";
		/**
		 * Stays "Y" unless a "u" piece overrides it.
		 */
		public String availableMessage = "Y";
		public String source = "";
		public String account = "";
		public String strategy;

		public Detail(String s) {

			// Null or empty input keeps every default and leaves hasDetailInfo false and source
			// "".
			if (TextUtils.isEmpty(s)) {
				hasDetailInfo = false;
				return;
			}
			this.source = s;
			// The separator is the two-character "|>"; a value made only of separators, such as
			// "|>|>", splits into an empty array, so hasDetailInfo is false.
			String[] temp = s.split("\\|>");
			this.hasDetailInfo = (temp != null && temp.length > 0);
			for (String str : temp) {
				if (!TextUtils.isEmpty(str)) {
					// one is the first character and longer the rest; for a one-character piece,
					// longer is "".
					String one = str.length() == 1 ? str : str.substring(0, 1);
					String longer = str.length() > 1 ? str.substring(1) : "";

					// Branch order matters: "AC=" is tested before "A", so an account piece is not
					// read as action. Keys are case-sensitive, so "S2330" sets code to "2330"
					// while "s..." fills dealPriceOfNumerator.
					if (str.startsWith("S")) {
						this.code = str.substring(1);
					} else if(str.startsWith("AC=")) {
						this.account = str.substring(3);
					}
					else if (str.startsWith("B")) {
						this.bsMode = str.substring(1);
					} else if (str.startsWith("P")) {
						this.price = str.substring(1);
					} else if (str.startsWith("I")) {
						this.orderVolume = str.substring(1);
					} else if (str.startsWith("V")) {
						this.dealVolume = str.substring(1);
					} else if (str.startsWith("N")) {
						this.bookNo = str.substring(1);
					} else if (str.startsWith("O")) {
						this.serialNo = str.substring(1);
					} else if (str.startsWith("A")) {
						this.action = str.substring(1);
					} else if (str.startsWith("F")) {
						this.time = str.substring(1);
					} else if (str.startsWith("C")) {
						this.type = str.substring(1);
					} else if (str.startsWith("M")) {
						this.orderType = str.substring(1);
					} else if (str.startsWith("T")) {
						this.tradeType = str.substring(1);
					} else if (str.startsWith("D")) {
						this.cancelVolume = str.substring(1);
					} else if (str.startsWith("E")) {
						this.unit = longer;
					} else if (str.startsWith("H")) {
						this.priceAfterChanged = longer;
					} else if (one.equals("J")) {
						this.isMarginTrading4Sell = longer;
					} else if (one.equals("K")) {
						this.tradingTimeSection = longer;
					} else if (one.equals("L")) {
						this.stockTradeType = longer;
					} else if (one.equals("G")) {
						this.marketType = longer;
					} else if (one.equals("Q")) {
						this.stockOrderVolumeType = longer;
					} else if (one.equals("R")) {
						this.errorMsg = longer;
					} else if (one.equals("U")) {
						this.strategy = longer;
					} else if (one.equals("W")) {
						this.idCode2 = longer;
					} else if (one.equals("X")) {
						this.stockName = longer;
					} else if (one.equals("Y")) {
						this.stockName2 = longer;
					} else if (one.equals("Z")) {
						this.bsMode2 = longer;
					} else if (one.equals("a")) {
						this.callPut = longer;
					} else if (one.equals("b")) {
						this.callPut2 = longer;
					} else if (one.equals("c")) {
						this.contractDate = longer;
					} else if (one.equals("d")) {
						this.contractDate2 = longer;
					} else if (one.equals("e")) {
						this.tradeHold = longer;
					} else if (one.equals("f")) {
						this.currency = longer;
					} else if (one.equals("g")) {
						this.tradeCondition = longer;
					} else if (one.equals("h")) {
						this.contractPrice = longer;
					} else if (one.equals("i")) {
						this.contractPrice2 = longer;
					} else if (one.equals("j")) {
						this.marketCode = longer;
					} else if (one.equals("k")) {
						this.priceOfDenominator = longer;
					} else if (one.equals("l")) {
						this.priceOfNumerator = longer;
					} else if (one.equals("m")) {
						this.entrustTypeOfSubBrokerage = longer;
					} else if (one.equals("n")) {
						this.dealPrice = longer;
					} else if (one.equals("o")) {
						this.unitType = longer;
					} else if (one.equals("p")) {	//可成交口數
						this.validVolume = longer;
					} else if (one.equals("q")) {
						this.timeStamp = longer;
					} else if (one.equals("r")) {
						this.dealPriceOfDenominator = longer;
					} else if (one.equals("s")) {
						this.dealPriceOfNumerator = longer;
					} else if (one.equals("t")) {	// 刪改單條件(上筆委託書號)
						this.deleteOrderParam = longer;
					} else if (one.equals("u")) {	// 有效委託訊息
						this.availableMessage = longer;
					}
				}
			}

			// idCode defaults to code, and for market types 03, 04 and 10 it is rebuilt from
			// contract fields; this runs after the loop because those fields must be parsed first.
			idCode = code;
			if (!TextUtils.isEmpty(marketType)) {
				if (marketType.equals("03")) {
					idCode = TradeHelper.getFullFuturesIdCode(code, contractDate);
				} else if (marketType.equals("04")) {
					idCode = TradeHelper.getFullOptionIdCode(code, contractPrice, contractDate, callPut);
				} else if (marketType.equals("10")) {
					idCode = TradeHelper.transferOsfCode(code, contractDate);
				}
			}
		}

		/**
		 * Remaining volume is order volume minus cancel volume, e.g. I10 and D3 give 7; it returns
		 * 1 when the order volume is 0 or absent.
		 */
		public int getAlterVolume() {
			int origIOrderVolume = getOrderVolume();
			int origIDealVolume = getCancelVolume();
			if (origIOrderVolume == 0) {
				return 1;
			} else {
				return origIOrderVolume - origIDealVolume;
			}
		}

		/**
		 * Blank text counts as 0; otherwise Integer.parseInt is used and throws
		 * NumberFormatException on non-numeric text.
		 */
		public int getCancelVolume() {
			if (TextUtils.isEmpty(this.cancelVolume)) {
				return 0;
			} else {
				return Integer.parseInt(cancelVolume);
			}
		}

		public int getDealVolume() {
			if (TextUtils.isEmpty(dealVolume)) {
				return 0;
			} else {
				return Integer.parseInt(dealVolume);
			}
		}

		public int getOrderVolume() {
			if (TextUtils.isEmpty(orderVolume)) {
				return 0;
			} else {
				return Integer.parseInt(orderVolume);
			}
		}

		public boolean hasError() {
			return !TextUtils.isEmpty(errorMsg);
		}

		/**
		 * False for empty text or an all-zero number such as "0" or "00.000"; "0.50" passes
		 * because it has a non-zero digit.
		 */
		public boolean hasValidPrice() {
			return !TextUtils.isEmpty(price) && !price.matches("^[0]+(\\.[0]+)?$");
		}
		
		@Override
		public String toString() {
			return source;
		}

		@Override
		public Detail clone() {
			Detail cp = new Detail(source);
			return cp;
		}
	}
}
