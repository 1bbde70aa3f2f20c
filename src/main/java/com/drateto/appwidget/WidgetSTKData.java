/*
 * Holds one stock quote for an app widget: parseStk or parseAlert copy text fields out of a
 * JSONWrapper, cache the prices as floats and derive a change state code, and the getters turn
 * that state into formatted strings, colors and arrow drawables. The change state (0 flat, 1 up, 2
 * down, 3 up at the top price, 4 down at the bottom price) drives every sign and color choice,
 * together with the theme from setTheme and the red/green convention read from Config.
 * Trading-session checks go through WidgetMarketTT and leave a wait time that getUpdateState
 * reads. Flags record whether the last parse brought a new time or price and whether a fetch timed
 * out. The object crosses components as a Parcelable, and writeToParcel and CREATOR share one
 * field order.
 */
package com.drateto.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WidgetSTKData implements Parcelable {
    /**
     * Theme index from setTheme; in the color getters theme 0 gives black for neutral text and any
     * other value gives white.
     */
    private int mTheme;
    private int mBackground;
    private String mGroupID = "";
    /**
     * True until a parse completes; setOpening sets it back to true when a session opens.
     */
    private boolean mFirstTime = true;
    /**
     * Both sound flags are reset by each successful parse (soundOn to true, soundFlag to false);
     * soundFlag is also set through setUpdateState.
     */
    public boolean soundOn = true;
    public boolean soundFlag = false;
    /**
     * True when the last parse saw time or price text that differs from the text it replaced.
     */
    private boolean mDataChanged = true;
    private boolean mShowLine = true;
    /**
     * Set through setTimeout and cleared by a successful parse or a new chart bitmap;
     * getUpdateState checks it before any other condition.
     */
    private boolean mTimeout = false;
    /**
     * Milliseconds to wait until the next trading session, as computed by checkTradeTime; 0 means
     * trading now or not yet checked.
     */
    private long mNextTradeTime = 0l;
    /**
     * Wall-clock milliseconds when setChartBitmap last stored a chart; isChartNeedChanged measures
     * the two-minute refresh from here.
     */
    private long mChartUpdateTime;
    private Bitmap mChartBitmap;

    /**
     * Raw response given to parse; it is the only JSON state carried through a Parcel, as its
     * string form, while mJSONWrapper is not written.
     */
    private JSONObject mJSONObject;
    private JSONWrapper mJSONWrapper;
    /**
     * The top-level "time" value, used by default as the moment passed to the trade-time check.
     */
    private String mUpdateTime;
    private String mTrade;
    private String mSID;
    private String mMID;
    private String mType;
    private String mName;
    private String mDate;
    private String mTime;
    private String mPrice;
    private String mPreClose;
    private String mTopPrice;
    private String mBotPrice;
    private String mChange;
    private String mChangePercent;
    private String mSector;
    private String mTradeHour;
    private String mTradeDate;

    /**
     * Float copies of the price texts, refreshed during parsing so getChangeState can compare
     * numbers; empty or no-data text becomes 0.
     */
    private float mPriceValue;
    private float mPreCloseValue;
    private float mTopPriceValue;
    private float mBotPriceValue;

    /**
     * Cached result of getChangeState from the last parse, read by every color, arrow and sign
     * getter.
     */
    private int mChangeState;

    /**
     * Same key that parseStk reads into mType.
     */
    public final static String FIFLD_TYPE = "cat";
    public static final String NO_DATA = "-";
    /**
     * Keys of the quote fields that parseStk reads, apart from "sid" and "cat".
     */
    public static final String[] FIELDS = { "mid", "n", "dt", "t", "d", "c",
            "tp", "bp", "chg", "chgp", "sector", "tradehour", "tradedate" };

    /**
     * ARGB values with the alpha byte first, so 0xFF008000 is opaque dark green and 0x00000000 is
     * fully transparent.
     */
    public static final int Cell_Color_Transparent = 0x00000000;
    public static final int Down_Cell_Color_Green = 0xFF008000;
    public static final int Down_Cell_Color_Red = 0xFFFF0000;
    public static final int Down_Color_Green = 0xFF008000;
    public static final int Down_Color_Red = 0xFFFF0000;
    public static final int Up_Cell_Color_Green = 0xFF008000;
    public static final int Up_Cell_Color_Red = 0xFFFF0000;
    public static final int Up_Color_Green = 0xFF008000;
    public static final int Up_Color_Red = 0xFFFF0000;
    public static final int Text_Color_In_Black = 0xFFFFFFFF;
    public static final int Text_Color_In_White = 0xFF000000;
    public static final int Text_Color_In_Cell = 0xFFFFFFFF;

    /**
     * Darker variants used by the index color getters: 0xFF006000 green and 0xFFDD0000 red.
     */
    public static final int Down_IndexColor_Green = 0xFF006000;
    public static final int Down_IndexColor_Red = 0xFFDD0000;
    public static final int Up_IndexColor_Green = 0xFF006000;
    public static final int Up_IndexColor_Red = 0xFFDD0000;

    /**
     * Drawable resource ids; getPriceArrow picks one of these by change state and color
     * convention.
     */
    public static final int Down_Arrow_Icon_Green = R.drawable.widget_dn_icon2x;
    public static final int Down_Arrow_Icon_Red = R.drawable.widget_up_icon2xb;
    public static final int Up_Arrow_Icon_Green = R.drawable.widget_dn_icon2xb;
    public static final int Up_Arrow_Icon_Red = R.drawable.widget_up_icon2x;
    public static final int Even_Icon = R.drawable.price_even_icon;

    /**
     * Uses the response time from the last parse as the moment to check.
     */
    public boolean checkTradeTime(Context context) {
        return checkTradeTime(context, mUpdateTime);
    }

    /**
     * Asks the shared WidgetMarketTT instance whether the quote's sector, trading hours and
     * trading dates cover updateTime, and stores the wait as a side effect. For example, 30
     * minutes to the next session becomes 30 * 60 * 1000 = 1,800,000 ms in mNextTradeTime, which
     * getNextTradeMinutes turns back into 30.
     */
    public boolean checkTradeTime(Context context, String updateTime) {
        WidgetMarketTT marketTT = WidgetMarketTT.getInstance(context);
        boolean isTradeTime = marketTT.isTradeTime(mSector, mTradeHour,
                mTradeDate, updateTime);
        if (!isTradeTime) {
            mNextTradeTime = marketTT.getNextTradeMinutes(mSector, mTradeHour,
                    mTradeDate, updateTime)
                    * 60 * 1000; // convert to milliseconds
        } else {
            // Clearing the wait while trading keeps getUpdateState from reporting a pause.
            mNextTradeTime = 0;
        }
        return isTradeTime;
    }

    /**
     * Builds a one-line diagnostic string with the symbol and every input of the trade-time check.
     */
    public String getTradeTimeInfo() {
        return getTradeTimeInfo(mUpdateTime);
    }

    public String getTradeTimeInfo(String updateTime) {
        return "sid: " + mSID + " time: " + updateTime + " sector: " + mSector
                + " tradehour: " + mTradeHour + " tradedate: " + mTradeDate;
    }

    public int getBackground() {
        return mBackground;
    }

    /**
     * The string getters return "" instead of null, so callers can put the text straight into
     * views.
     */
    public String getBotPrice() {
        return mBotPrice == null ? "" : mBotPrice;
    }

    /**
     * The value getters treat null, "" and NO_DATA as 0f; any other non-numeric text makes
     * Float.parseFloat throw NumberFormatException.
     */
    public float getBotPriceValue() {
        if (mBotPrice == null || mBotPrice.equals("")
                || mBotPrice.equals(NO_DATA)) {
            return 0f;
        } else {
            return Float.parseFloat(mBotPrice);
        }
    }

    /**
     * Builds the signed change text: any leading non-digit character is dropped and the sign is
     * taken from mChangeState instead. For example "-1.50" with state 2 becomes "1.50" and then
     * "-1.50", while with state 0 it stays "1.50" with no sign.
     */
    public String getChange() {
        String s;
        if (mChange != null && !mChange.equals(NO_DATA)) {
            s = mChange;
            if (!Character.isDigit(s.charAt(0))) {
                s = s.substring(1);
            }
            switch (mChangeState) {
            case 1:
            case 3:
                s = "+" + s;
                break;
            case 2:
            case 4:
                s = "-" + s;
                break;
            }
        } else {
            // Null or NO_DATA falls back to "0", which the final line shows as "--".
            s = "0";
        }
        return s.equals("0") ? "--" : s;
    }

    /**
     * To get different color base on theme and change state
     * @param type true for the Taiwan stock color setting, false for the international one
     * @return color
     */
	public int getChangeColor(boolean type) {
		// The argument only chooses which Config flag is used. A true flag gives red for up and
		// green for down, and a false flag gives the reverse. States 1 and 3 share the up colors
		// and states 2 and 4 share the down colors. A flat state gives black under theme 0 and
		// white otherwise.
		type = type ? Config.twStockColor : Config.intStockColor;
		switch (mTheme) {
		case 0:
			switch (mChangeState) {
			case 1:
				return type ? Up_Color_Red : Up_Color_Green;
			case 2:
				return type ? Down_Color_Green : Down_Color_Red;
			case 3:
				return type ? Up_Color_Red : Up_Color_Green;
			case 4:
				return type ? Down_Color_Green : Down_Color_Red;
			default:
				return 0xFF000000;
			}
		default:
			switch (mChangeState) {
			case 1:
				return type ? Up_Color_Red : Up_Color_Green;
			case 2:
				return type ? Down_Color_Green : Down_Color_Red;
			case 3:
				return type ? Up_Color_Red : Up_Color_Green;
			case 4:
				return type ? Down_Color_Green : Down_Color_Red;
			default:
				return 0xFFFFFFFF;
			}
		}
	}

    /**
     * Normalises the percent text without adding a sign: "+1.2%" becomes "1.2%", "1.2" gets a "%"
     * appended, and null or NO_DATA becomes "0%", which is shown as "--".
     */
    public String getChangePercent() {
        String s = (mChangePercent != null && !mChangePercent.equals(NO_DATA)) ? mChangePercent
                : "0%";
        if (!Character.isDigit(s.charAt(0))) {
            s = s.substring(1);
        }
        if (s.charAt(s.length() - 1) != '%') {
            s = s + "%";
        }
        return s.equals("0%") ? "--" : s;
    }

    /**
     * Parses the percent as a number and takes the sign from mChangeState, not from the text. For
     * example "-1.2%" with state 2 is stripped to "1.2" and returned as -1.2; null or NO_DATA
     * returns 0.
     */
    public float getChangePercentValue() {
        float v = 0;
        if (mChangePercent == null || mChangePercent.equals(NO_DATA)) {
            return v;
        }
        String s = mChangePercent;
        if (!Character.isDigit(s.charAt(0))) {
            s = s.substring(1);
        }
        if (s.charAt(s.length() - 1) == '%') {
            s = s.substring(0, s.length() - 1);
        }
        v = Float.parseFloat(s);
        if (mChangeState == 2 || mChangeState == 4) {
            v = -v;
        }
        return v;
    }

    public String getChangePercentWithParentheses() {
        return "(" + getChangePercent() + ")";
    }

    /**
     * Compares the cached floats. For example, price 10.5 with previous close 10 and top price 11
     * gives 1, and a price of 11 gives 3. A price of 0 counts as flat, which covers missing data.
     */
    public int getChangeState() {
        if (mPriceValue == 0 || mPriceValue == mPreCloseValue) {
            return 0;
        } else if (mPriceValue > mPreCloseValue) {
            if (mPriceValue == mTopPriceValue) {
                return 3;
            } else {
                return 1;
            }
        } else {
            if (mPriceValue == mBotPriceValue) {
                return 4;
            } else {
                return 2;
            }
        }
    }

    public Bitmap getChartBitmap() {
        return mChartBitmap;
    }

    public String getDate() {
        return mDate == null ? "" : mDate;
    }

    /**
     * Joins the 5th–6th and 7th–8th characters of the date with a slash, then adds the first five
     * characters of the time when it has at least eight, so a time of "09:30:15" contributes "
     * 09:30". A part that is too short is left out.
     */
    public String getDateTime() {
        String s = "";
        try {
            if (mDate != null && mDate.length() >= 8) {
                s = mDate.substring(4, 6) + "/" + mDate.substring(6, 8);
            }
            if (mTime != null && mTime.length() >= 8) {
                s += " " + mTime.substring(0, 5);
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Despite its name, this fills the object in place with a placeholder for stkName rather than
     * returning anything.
     */
    public void getEmptyStk(String stkName) {
        mSID = stkName;
        mMID = "-1";
        mName = stkName;
        mDate = "";
        mTime = "";
        mPrice = "";
        mPreClose = "";
        mTopPrice = "";
        mBotPrice = "";
        // "-" equals NO_DATA, so getChange shows "--" and getUpDnFlag returns "=".
        mChange = "-";
        mChangePercent = "-";
        mSector = "";
        mTradeHour = "";
        mTradeDate = "";
        // All flags are cleared so the placeholder is not treated as new data. The float caches
        // and mChangeState are left as they were, so colors still follow the previous state.
        mDataChanged = false;
        mShowLine = false;
        mFirstTime = false;
        mTimeout = false;
    }



	/**
	 * Picks colors with the same selection as getChangeColor, but uses the darker index constants
	 * for up and down.
	 */
	public int getIndexChangeColor(boolean type) {
		type = type ? Config.twStockColor : Config.intStockColor;
		switch (mTheme) {
		case 0:
			switch (mChangeState) {
			case 1:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 2:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			case 3:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 4:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			default:
				return 0xFF000000;
			}
		default:
			switch (mChangeState) {
			case 1:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 2:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			case 3:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 4:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			default:
				return 0xFFFFFFFF;
			}
		}
	}


	/**
	 * Returns the same value as getIndexChangeColor for every theme and state.
	 */
	public int getIndexPriceColor(boolean type) {
		type = type ? Config.twStockColor : Config.intStockColor;
		switch (mTheme) {
		case 0:
			switch (mChangeState) {
			case 1:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 2:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			case 3:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 4:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			default:
				return 0xFF000000;
			}
		default:
			switch (mChangeState) {
			case 1:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 2:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			case 3:
				return type ? Up_IndexColor_Red : Up_IndexColor_Green;
			case 4:
				return type ? Down_IndexColor_Green : Down_IndexColor_Red;
			default:
				return 0xFFFFFFFF;
			}
		}
	}

    /**
     * Wrapper from the last parse; an unparcelled copy returns null here because the wrapper is
     * not written to the Parcel.
     */
    public JSONWrapper getJson() {
        return mJSONWrapper;
    }

    public JSONObject getJsonObject() {
        return mJSONObject;
    }

    public String getMID() {
        return mMID == null ? "" : mMID;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

	/**
	 * Black under theme 0, white for any other theme.
	 */
	public int getNameColor() {
		switch (mTheme) {
		case 0:
			return 0xff000000;
		default:
			return 0xffffffff;
		}
	}

    /**
     * Integer division, so 90,000 ms reports 1 minute.
     */
    public long getNextTradeMinutes() {
        return mNextTradeTime / (60 * 1000);
    }

    public long getNextTradeTime() {
        return mNextTradeTime;
    }

    public String getPreClose() {
        return mPreClose == null ? "" : mPreClose;
    }

    public float getPreCloseValue() {
        if (mPreClose == null || mPreClose.equals("")
                || mPreClose.equals(NO_DATA)) {
            return 0f;
        } else {
            return Float.parseFloat(mPreClose);
        }
    }

    public String getPrice() {
        return mPrice == null ? "" : mPrice;
    }



	/**
	 * Returns a cell background only for the limit states. State 3 is red when the flag is true,
	 * and state 4 is red when the flag is false. The opposite flag in each of those states breaks
	 * out to the green at the end. Every other state is transparent. The theme 1 branch and the
	 * default branch return the same colors.
	 */
	public int getPriceBKColor(boolean type) {
		type = type ? Config.twStockColor : Config.intStockColor;
		switch (mTheme) {
		case 1:
			if (mChangeState == 3) {
				if (type) {
					return 0xffff0000;
				}
			} else if (mChangeState == 4) {
				if (!type) {
					return 0xffff0000;
				}
			} else {
				return 0x00000000;
			}
			break;
		default:
			if (mChangeState == 3) {
				if (type) {
					return 0xffff0000;
				}
			} else if (mChangeState == 4) {
				if (!type) {
					return 0xffff0000;
				}
			} else {
				return 0x00000000;
			}
			break;
		}
		return 0xff008000;
	}


	/**
	 * The flag chooses between the Red and Green icon constants in the same way as the color
	 * getters; the flat state always gets Even_Icon.
	 */
	public int getPriceArrow(boolean type) {
		type = type ? Config.twStockColor : Config.intStockColor;
		switch (mChangeState) {
		case 1:
		case 3:
			return type ? Up_Arrow_Icon_Red : Up_Arrow_Icon_Green;
		case 2:
		case 4:
			return type ? Down_Arrow_Icon_Green : Down_Arrow_Icon_Red;
		default:
			return Even_Icon;
		}
	}

	/**
	 * Follows getChangeColor, except for limit states 3 and 4.
	 */
	public int getPriceColor(boolean type) {
		type = type ? Config.twStockColor : Config.intStockColor;
		switch (mTheme) {
		case 0:
			switch (mChangeState) {
			case 1:
				return type ? Up_Color_Red : Up_Color_Green;
			case 2:
				return type ? Down_Color_Green : Down_Color_Red;
			case 3:
				// limit up/down prices are drawn in white on supported SDK versions
				if (WidgetHelper.isSDKVersionSupported()) {
					return 0xFFFFFFFF;
				}
				return type ? Up_Color_Red : Up_Color_Green;
			case 4:
				if (WidgetHelper.isSDKVersionSupported()) {
					return 0xFFFFFFFF;
				}
				return type ? Down_Color_Green : Down_Color_Red;
			default:
				return 0xFF000000;
			}
		default:
			switch (mChangeState) {
			case 1:
				return type ? Up_Color_Red : Up_Color_Green;
			case 2:
				return type ? Down_Color_Green : Down_Color_Red;
			case 3:
				if (WidgetHelper.isSDKVersionSupported()) {
					return 0xFFFFFFFF;
				}
				return type ? Up_Color_Red : Up_Color_Green;
			case 4:
				if (WidgetHelper.isSDKVersionSupported()) {
					return 0xFFFFFFFF;
				}
				return type ? Down_Color_Green : Down_Color_Red;
			default:
				return 0xFFFFFFFF;
			}
		}
	}

    public float getPriceValue() {
        if (mPrice == null || mPrice.equals("") || mPrice.equals(NO_DATA)) {
            return 0f;
        } else {
            return Float.parseFloat(mPrice);
        }
    }

    public String getSID() {
        return mSID == null ? "" : mSID;
    }

    /**
     * Returns the first five characters when the time text has at least eight, otherwise "".
     */
    public String getTime() {
        try {
            if (mTime != null && mTime.length() >= 8) {
                return mTime.substring(0, 5);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public String getTopPrice() {
        return mTopPrice == null ? "" : mTopPrice;
    }

    public float getTopPriceValue() {
        if (mTopPrice == null || mTopPrice.equals("")
                || mTopPrice.equals(NO_DATA)) {
            return 0f;
        } else {
            return Float.parseFloat(mTopPrice);
        }
    }

    /**
     * A missing "trade" value is reported as "O".
     */
    public String getTradeState() {
        return mTrade == null ? "O" : mTrade;
    }

    public String getType() {
        return mType == null ? "" : mType;
    }

    /**
     * Reads the first character of getChange, so only states 1 to 4 yield "+" or "-"; "--" and
     * unsigned flat text yield "=".
     */
    public String getUpDnFlag() {
        if (getChange().equals("--"))
            return "=";
        if (getChange().substring(0, 1).equals("-"))
            return "-";
        if (getChange().substring(0, 1).equals("+"))
            return "+";
        return "=";
    }

    /**
     * Checked in priority order: a timeout wins over manual-refresh mode, which wins over a
     * pending wait for the next session; otherwise the state is stop.
     */
    public int getUpdateState() {
        if (mTimeout) {
            return WidgetHelper.Widget_State_Error;
        } else if (Config.widgetManualRefresh) {
            return WidgetHelper.Widget_State_Reload;
        } else if (mNextTradeTime > 0) {
            return WidgetHelper.Widget_State_Pause;
        } else {
            return WidgetHelper.Widget_State_Stop;
        }
    }

    public String getUpdateTime() {
        return mUpdateTime == null ? "" : mUpdateTime;
    }

    public String getmGroupID() {
        return mGroupID;
    }

    /**
     * Refresh is due when no chart is held or when 2 * 60 * 1000 = 120,000 ms have passed since
     * setChartBitmap.
     */
    public boolean isChartNeedChanged() {
        return mChartBitmap == null
                || System.currentTimeMillis() >= mChartUpdateTime + 2 * 60 * 1000;
    }

    public boolean isDataChanged() {
        return mDataChanged;
    }

    public boolean isFirstTime() {
        return mFirstTime;
    }

    public boolean isShowLine() {
        return mShowLine;
    }

    /**
     * Keeps the whole response, reads "time" and "trade" from its top level, and hands the "stk"
     * sub-object to parseStk.
     */
    public void parse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
        mUpdateTime = JSONWrapper.getString(mJSONObject, "time");
        mTrade = JSONWrapper.getString(mJSONObject, "trade");
        parseStk(JSONWrapper.getJSONWrapper(jsonObject, "stk"));
    }

    /**
     * Reads fewer keys than parseStk: "cat", "tp" and "bp" are skipped. mType, the top and bottom
     * prices and their float caches therefore keep earlier values, and getChangeState compares
     * against those when it decides on states 3 and 4. mShowLine is not touched.
     */
    public void parseAlert(JSONWrapper jw) {
        mJSONWrapper = jw;
        if (mJSONWrapper != null) {
            // The previous time and price are saved before being overwritten so that the change
            // check below can compare them.
            String tempTime = mTime;
            String tempPrice = mPrice;
            mSID = mJSONWrapper.getString("sid");
            mMID = mJSONWrapper.getString("mid");
            mName = mJSONWrapper.getString("n");
            mDate = mJSONWrapper.getString("dt");
            mTime = mJSONWrapper.getString("t");
            mPrice = mJSONWrapper.getString("d");
            mPreClose = mJSONWrapper.getString("c");
            mChange = mJSONWrapper.getString("chg");
            mChangePercent = mJSONWrapper.getString("chgp");
            mSector = mJSONWrapper.getString("sector");
            mTradeHour = mJSONWrapper.getString("tradehour");
            mTradeDate = mJSONWrapper.getString("tradedate");

            // The float caches must be set before getChangeState, which reads them.
            mPriceValue = getPriceValue();
            mPreCloseValue = getPreCloseValue();
            mChangeState = getChangeState();


            // A null on either side counts as a change, so the first parse of a new object always
            // reports changed data.
            if (tempTime == null || mTime == null || !tempTime.equals(mTime)
                    || tempPrice == null || mPrice == null
                    || !tempPrice.equals(mPrice)) {
                mDataChanged = true;
            } else {
                mDataChanged = false;
            }
            mFirstTime = false;
            mTimeout = false;
            soundOn = true;
            soundFlag = false;
        }
    }

    /**
     * Reads every quote key into its field, refreshes all four float caches and then the change
     * state, and marks the data changed when the time or price text differs. A null wrapper only
     * clears mJSONWrapper and leaves the rest untouched.
     */
    public void parseStk(JSONWrapper jw) {
        mJSONWrapper = jw;
        if (mJSONWrapper != null) {
            String tempTime = mTime;
            String tempPrice = mPrice;
            mSID = mJSONWrapper.getString("sid");
            mMID = mJSONWrapper.getString("mid");
            mType = mJSONWrapper.getString("cat");
            mName = mJSONWrapper.getString("n");
            mDate = mJSONWrapper.getString("dt");
            mTime = mJSONWrapper.getString("t");
            mPrice = mJSONWrapper.getString("d");
            mPreClose = mJSONWrapper.getString("c");
            mTopPrice = mJSONWrapper.getString("tp");
            mBotPrice = mJSONWrapper.getString("bp");
            mChange = mJSONWrapper.getString("chg");
            mChangePercent = mJSONWrapper.getString("chgp");
            mSector = mJSONWrapper.getString("sector");
            mTradeHour = mJSONWrapper.getString("tradehour");
            mTradeDate = mJSONWrapper.getString("tradedate");

            mPriceValue = getPriceValue();
            mPreCloseValue = getPreCloseValue();
            mTopPriceValue = getTopPriceValue();
            mBotPriceValue = getBotPriceValue();
            mChangeState = getChangeState();

            if (tempTime == null || mTime == null || !tempTime.equals(mTime)
                    || tempPrice == null || mPrice == null
                    || !tempPrice.equals(mPrice)) {
                mDataChanged = true;
                // Unlike parseAlert, here mShowLine follows mDataChanged.
                mShowLine = true;
            } else {
                mDataChanged = false;
                mShowLine = false;
            }
            mFirstTime = false;
            mTimeout = false;
            soundOn = true;
            soundFlag = false;
        }
    }

    /**
     * Stamps the store time that isChartNeedChanged measures from; a delivered chart also clears
     * the timeout flag.
     */
    public void setChartBitmap(Bitmap bitmap) {
        mChartBitmap = bitmap;
        mChartUpdateTime = System.currentTimeMillis();
        mTimeout = false;
    }

    public void setDataChanged(boolean isDataChanged) {
        mDataChanged = isDataChanged;
    }

    public void setFirstTime(boolean first) {
        mFirstTime = first;
    }

    /**
     * Drops any pending wait and marks the quote as first-time again.
     */
    public void setOpening() {
        mNextTradeTime = 0l;
        mFirstTime = true;
    }

    public void setShowLine(boolean showLine) {
        mShowLine = showLine;
    }

    public void setTheme(int theme, int bg) {
        mTheme = theme;
        mBackground = bg;
    }

    public void setTimeout(boolean timeout) {
        mTimeout = timeout;
    }

    /**
     * Only sets soundFlag; no update state is stored here.
     */
    public void setUpdateState(boolean flag) {
        soundFlag = flag;
    }

    public void setmGroupID(String mGroupID) {
        this.mGroupID = mGroupID;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a field added to one side
     * must be added at the same position on the other. The chart bitmap and the wrapper are not
     * carried, so a copy starts with isChartNeedChanged true.
     */
    public static final Parcelable.Creator<WidgetSTKData> CREATOR = new Parcelable.Creator<WidgetSTKData>() {
        public WidgetSTKData createFromParcel(Parcel in) {
            WidgetSTKData data = new WidgetSTKData();
            data.mTheme = in.readInt();
            data.mBackground = in.readInt();
            data.mFirstTime = in.readByte() != 0;
            // soundOn is stored inverted on both sides: written as 1 when off, and read as true
            // when the byte is anything but 1.
            data.soundOn = in.readByte() != 1;
            data.soundFlag = in.readByte() != 0;
            data.mDataChanged = in.readByte() != 0;
            data.mShowLine = in.readByte() != 0;
            data.mTimeout = in.readByte() != 0;
            data.mNextTradeTime = in.readLong();
            data.mGroupID = in.readString();
            data.mUpdateTime = in.readString();
            data.mTrade = in.readString();
            data.mSID = in.readString();
            data.mMID = in.readString();
            data.mType = in.readString();
            data.mName = in.readString();
            data.mDate = in.readString();
            data.mTime = in.readString();
            data.mPrice = in.readString();
            data.mPreClose = in.readString();
            data.mTopPrice = in.readString();
            data.mBotPrice = in.readString();
            data.mChange = in.readString();
            data.mChangePercent = in.readString();
            data.mSector = in.readString();
            data.mTradeHour = in.readString();
            data.mTradeDate = in.readString();
            data.mPriceValue = in.readFloat();
            data.mPreCloseValue = in.readFloat();
            data.mTopPriceValue = in.readFloat();
            data.mBotPriceValue = in.readFloat();
            data.mChangeState = in.readInt();
            data.mChartUpdateTime = in.readLong();
            // A missing or unparsable string leaves the JSON object null instead of failing the
            // whole read.
            try {
                data.mJSONObject = new JSONObject(in.readString());
            } catch (Exception e) {
                data.mJSONObject = null;
            }
            return data;
        }

        public WidgetSTKData[] newArray(int size) {
            return new WidgetSTKData[size];
        }
    };

    /**
     * 0 means the parcelled content holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTheme);
        dest.writeInt(mBackground);
        dest.writeByte((byte) (mFirstTime ? 1 : 0));
        dest.writeByte((byte) (!soundOn ? 1 : 0));
        dest.writeByte((byte) (soundFlag ? 1 : 0));
        dest.writeByte((byte) (mDataChanged ? 1 : 0));
        dest.writeByte((byte) (mShowLine ? 1 : 0));
        dest.writeByte((byte) (mTimeout ? 1 : 0));
        dest.writeLong(mNextTradeTime);
        dest.writeString(mGroupID);
        dest.writeString(mUpdateTime);
        dest.writeString(mTrade);
        dest.writeString(mSID);
        dest.writeString(mMID);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mDate);
        dest.writeString(mTime);
        dest.writeString(mPrice);
        dest.writeString(mPreClose);
        dest.writeString(mTopPrice);
        dest.writeString(mBotPrice);
        dest.writeString(mChange);
        dest.writeString(mChangePercent);
        dest.writeString(mSector);
        dest.writeString(mTradeHour);
        dest.writeString(mTradeDate);
        dest.writeFloat(mPriceValue);
        dest.writeFloat(mPreCloseValue);
        dest.writeFloat(mTopPriceValue);
        dest.writeFloat(mBotPriceValue);
        dest.writeInt(mChangeState);
        dest.writeLong(mChartUpdateTime);
        // A null object is written as a null string, which the reader turns back into a null
        // field.
        if (mJSONObject == null) {
            dest.writeString(null);
        } else {
            dest.writeString(mJSONObject.toString());
        }
    }

	/**
	 * Response keys shared by the field lists below. FIELD_MONEY and FIELD_TOTAL_VOLUME are both
	 * "m", FIELD_INDUSTRY uses the same "cat" key that parseStk reads into mType, and FIELD_TYPE
	 * is "type1".
	 */
	public static final String FIELD_BOTPRICE = "bp";
	public static final String FIELD_BUY = "b";
	public static final String FIELD_BUY_VOL = "bv";
	public static final String FIELD_CHANGE = "chg";
	public static final String FIELD_CHANGE_PERCENT = "chgp";
	public static final String FIELD_CVOLUME = "cv";
	public static final String FIELD_DATE = "dt";
	public static final String FIELD_HIGH = "h";
	public static final String FIELD_INDUSTRY = "cat";
	public static final String FIELD_INOUTFLAG = "io";
	public static final String FIELD_IVOLUME = "iv";
	public static final String FIELD_LOW = "l";
	public static final String FIELD_MID = "mid";
	public static final String FIELD_MONEY = "m";
	public static final String FIELD_NAME = "n";
	public static final String FIELD_NOFFSET = "noffset";
	public static final String FIELD_OPEN = "o";
	public static final String FIELD_OVOLUME = "ov";
	public static final String FIELD_POWOLUME = "reckon";
	public static final String FIELD_PRECLOSE = "c";
	public static final String FIELD_PRICE = "d";
	public static final String FIELD_SALE = "s";
	public static final String FIELD_SALE_VOL = "sv";
	public static final String FIELD_SECTOR = "sector";
	public static final String FIELD_SID = "sid";
	public static final String FIELD_TIME = "t";
	public static final String FIELD_TOPPRICE = "tp";
	public static final String FIELD_TOTAL_VOLUME = "m";
	public static final String FIELD_TRADE_DATE = "tradedate";
	public static final String FIELD_TRADE_HOUR = "tradehour";
	public static final String FIELD_TRADE_UNIT = "unit";
	public static final String FIELD_TYPE = "type1";
	public static final String FIELD_VOLUME = "v";

    /**
     * Keys in the order given by the index comments; the list holds the keys parseAlert reads,
     * apart from "sid".
     */
    public static final String[] FIELDS_ALERT = new String[] {
	        FIELD_MID, // 0
	        FIELD_NAME, // 1
	        FIELD_DATE, // 2
	        FIELD_TIME, // 3
	        FIELD_PRICE, // 4
	        FIELD_PRECLOSE, // 5
	        FIELD_CHANGE, // 6
	        FIELD_CHANGE_PERCENT, // 7
	        FIELD_SECTOR, // 8
	        FIELD_TRADE_HOUR, // 9
	        FIELD_TRADE_DATE // 10
    };
    
    /**
     * Positions matter here, as the index comments show, so "m" appears twice, at 20 and 24.
     */
    public static final String[] WEAR_ITEM_FIELDS = new String[] {
            FIELD_MID, // 0
            FIELD_TYPE, // 1
            FIELD_NAME, // 2
            FIELD_DATE, // 3
            FIELD_TIME, // 4
            FIELD_PRICE, // 5
            FIELD_PRECLOSE, // 6
            FIELD_TOPPRICE, // 7
            FIELD_BOTPRICE, // 8
            FIELD_CHANGE, // 9
            FIELD_CHANGE_PERCENT, // 10
            FIELD_TRADE_HOUR, // 11
            FIELD_TRADE_DATE, // 12
            FIELD_VOLUME, // 13
            FIELD_OPEN, // 14
            FIELD_HIGH, // 15
            FIELD_LOW, // 16
            FIELD_CVOLUME, // 17
            FIELD_IVOLUME, // 18
            FIELD_OVOLUME, // 19
            FIELD_MONEY, // 20
            FIELD_BUY, // 21
            FIELD_SALE, // 22
            FIELD_POWOLUME, // 23
            FIELD_TOTAL_VOLUME,// 24
            FIELD_NOFFSET, // 25
            FIELD_INOUTFLAG, // 26
            FIELD_BUY_VOL, // 27
            FIELD_SALE_VOL, // 28
            FIELD_INDUSTRY, // 29
            FIELD_TRADE_UNIT // 30
    };
    
    /**
     * A shorter key list that keeps the prices, the best buy and sell quotes with their volumes,
     * the industry and the trade unit.
     */
    public static final String[] WEAR_STOCKORDER_ITEM_FIELDS = new String[] {
        FIELD_MID, // 0
        FIELD_NAME, // 1
        FIELD_PRICE, // 2
        FIELD_PRECLOSE, // 3
        FIELD_TOPPRICE, // 4
        FIELD_BOTPRICE, // 5
        FIELD_CHANGE, // 6
        FIELD_CHANGE_PERCENT, // 7
        FIELD_BUY, // 8
        FIELD_SALE, // 9
        FIELD_BUY_VOL, // 10
        FIELD_SALE_VOL, // 11
        FIELD_INDUSTRY, // 12
        FIELD_TRADE_UNIT // 13
    };

    /**
     * Keys with the price, volume, time, trading-session and sector fields, ending with the
     * previous close at index 11.
     */
    public static final String[] EDGE_ITEM_FIELDS = new String[] {
            FIELD_MID, // 0
            FIELD_NAME, // 1
            FIELD_PRICE, // 2
            FIELD_VOLUME, // 3
            FIELD_DATE, // 4
            FIELD_TIME, // 5
            FIELD_TRADE_DATE, // 6
            FIELD_TRADE_HOUR, // 7
            FIELD_CHANGE, // 8
            FIELD_CHANGE_PERCENT, // 9
            FIELD_SECTOR, // 10
            FIELD_PRECLOSE //11
    };
}
