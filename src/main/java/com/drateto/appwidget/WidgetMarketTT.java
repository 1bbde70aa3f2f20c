/*
 * Answers whether a market is inside its trading window and how many minutes remain until it next
 * opens. Fixed per-market windows are loaded once from integer-array resources into a lazily built
 * singleton, while the string overloads parse session lists on each call. Times are HHMM integers
 * and dates are YYYYMMDD integers, and getMinutes turns HHMM into minutes since midnight for
 * arithmetic. Sessions that cross midnight are tested with Asia/Taipei calendars from getCalendar
 * and getUpdateDate. Parse failures in the string overloads are caught, making isTradeTime answer
 * true and getNextTradeMinutes answer 0.
 */
package com.drateto.appwidget;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetMarketTT
{
	/**
	 * Market ids matched with equals by getTradeTime and isTwStock; getTradeTime returns null for
	 * any other string.
	 */
	public static final String MID_TSE = "1";
	public static final String MID_OTC = "2";
	public static final String MID_FUTURE = "3";
	public static final String MID_OPTION = "4";
	public static final String MID_GLOBAL = "5";
	public static final String MID_EMG = "6";
	public static final String MID_SH = "7";
	public static final String MID_SZ = "8";
	public static final String MID_HK = "9";

	/**
	 * Each array is {open, close} in HHMM, already widened by parseTime; getTradeTime hands out
	 * these same arrays, so callers must not modify them.
	 */
	private int[] market_tse_tradetime;
	private int[] market_otc_tradetime;
	private int[] market_future_tradetime;
	private int[] market_option_tradetime;
	private int[] market_global_tradetime;
	private int[] market_emg_tradetime;
	private int[] market_sh_tradetime;
	private int[] market_sz_tradetime;
	private int[] market_hk_tradetime;

	/**
	 * Built by the first getInstance call; the context of later calls is ignored.
	 */
	private static WidgetMarketTT instance = null;

	private WidgetMarketTT(Context context)
	{
		market_tse_tradetime = parseTime(context, R.array.market_tse_tradetime);
		market_otc_tradetime = parseTime(context, R.array.market_otc_tradetime);
		market_future_tradetime = parseTime(context, R.array.market_future_tradetime);
		market_option_tradetime = parseTime(context, R.array.market_option_tradetime);
		market_global_tradetime = parseTime(context, R.array.market_global_tradetime);
		market_emg_tradetime = parseTime(context, R.array.market_emg_tradetime);
		market_sh_tradetime = parseTime(context, R.array.market_sh_tradetime);
		market_sz_tradetime = parseTime(context, R.array.market_sz_tradetime);
		market_hk_tradetime = parseTime(context, R.array.market_hk_tradetime);
	}

	/**
	 * Builds a Taipei-zone calendar from baseDate YYYYMMDD and simpleTime HHMM, optionally one day
	 * later; e.g. (20240131, 1500, true) gives February 1 at 15:00, because add rolls the month
	 * over.
	 */
	private Calendar getCalendar(int baseDate, int simpleTime, boolean isNextDay)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
		// Calendar months are zero-based
		calendar.set(baseDate / 10000, (baseDate % 10000) / 100 - 1, baseDate % 100,
			simpleTime / 100, simpleTime % 100);

		if (isNextDay) {
			calendar.add(Calendar.DATE, 1);
		}

		return calendar;
	}
	
	public static WidgetMarketTT getInstance(Context context)
	{
		// Lazy creation, so resources come from the first caller's context.
		if (instance == null) {
			instance = new WidgetMarketTT(context);
		}

		return instance;
	}

	private int getMinutes(int simpleTime)
	{
		// E.g. 1330 gives 13*60+30 = 810; 2400 gives 1440, used as end of day.
		return (simpleTime / 100) * 60 + (simpleTime % 100);
	}

	/**
	 * Parses cnt comma-separated sessions written as a day digit plus HHMM, a '-', then a day
	 * digit plus HHMM, into {crossesDay, open, close}; e.g. "10845-11345" gives {0, 845, 1345} and
	 * "11500-20500" gives {1, 1500, 500}. Fewer than cnt sessions or a missing '-' throws, which
	 * the callers catch.
	 */
	private int[][] getTradeHour(int cnt, String tradehour)
	{
		int[][] hours = new int[cnt][3];
		String[] sets = tradehour.split(",");

		for (int i = 0 ; i < cnt ; i++) {
			String[] time = sets[i].split("-");

			int day1 = Integer.parseInt(time[0].substring(0, 1));
			int hhmm1 = Integer.parseInt(time[0].substring(1, time[0].length()));
			int day2 = Integer.parseInt(time[1].substring(0, 1));
			int hhmm2 = Integer.parseInt(time[1].substring(1, time[1].length()));

			hours[i][0] = (day1 == day2) ? 0 : 1;
			hours[i][1] = hhmm1;
			hours[i][2] = hhmm2;
		}

		return hours;
	}

	/**
	 * Joins baseDate's year with an update date in MMDD; a January date earlier than the base MMDD
	 * is moved to next year, e.g. base 20231231 and update 102 give 20240102.
	 */
	private int getUpdateDate(int simpleTime, int baseDate)
	{
		int updateDate = baseDate / 10000;
		int today = baseDate % 10000;

		if (simpleTime < today && simpleTime / 100 == 1) {
			updateDate++;
		}

		return updateDate * 10000 + simpleTime;
	}

	/**
	 * Reads {open, close, margin} in HHMM and widens the window by margin on both sides, repairing
	 * minute overflow by hand: 900-5 = 895 has minutes 95, so 40 is removed to give 855; 1330+30 =
	 * 1360 becomes 1400. Open is floored at 0 and close capped at 2359.
	 */
	private int[] parseTime(Context context, int id)
	{
		int[] time = context.getResources().getIntArray(id);

		int open = time[0] - time[2];
		if (open < 0) {
			open = 0;
		}
		if (open % 100 >= 60) {
			open -= 40;
		}

		int close = time[1] + time[2];
		if (close >= 2400) {
			close = 2359;
		}

		return new int[] {
			open,
			close % 100 >= 60 ? close + 40 : close
		};
	}

	/**
	 * Before open it waits for today's open; at or after open, trading hours included, it waits
	 * for tomorrow's. E.g. open 855: at 800 gives 535-480 = 55, at 1400 gives 1440-840+535 = 1135.
	 */
	public int getNextTradeMinutes(String mid, int time)
	{
		int[] tradetime = getTradeTime(mid);
		int waitTime = 0;

		if (time < tradetime[0]) { // before open
			waitTime = getMinutes(tradetime[0]) - getMinutes(time);
		} else { // after close
			waitTime = getMinutes(2400) - getMinutes(time) + getMinutes(tradetime[0]);
		}

		return waitTime;
	}

	public int[] getTradeTime(String mid)
	{
		if (mid == null) {
			return null;
		}

		if (mid.equals(MID_TSE)) {
			return market_tse_tradetime;
		} else if (mid.equals(MID_OTC)) {
			return market_otc_tradetime;
		} else if (mid.equals(MID_FUTURE)) {
			return market_future_tradetime;
		} else if (mid.equals(MID_OPTION)) {
			return market_option_tradetime;
		} else if (mid.equals(MID_GLOBAL)) {
			return market_global_tradetime;
		} else if (mid.equals(MID_EMG)) {
			return market_emg_tradetime;
		} else if (mid.equals(MID_SH)) {
			return market_sh_tradetime;
		} else if (mid.equals(MID_SZ)) {
			return market_sz_tradetime;
		} else if (mid.equals(MID_HK)) {
			return market_hk_tradetime;
		}

		return null;
	}

	/**
	 * An unknown market counts as always trading; both window bounds are inclusive.
	 */
	public boolean isTradeTime(String mid, int time)
	{
		int[] tradetime = getTradeTime(mid);

		if (tradetime == null || (tradetime[0] <= time && time <= tradetime[1]))
			return true;
		else
			return false;
	}

	/**
	 * tradesource is used as the session count in tradehour, simpleTime as the base date YYYYMMDD,
	 * and lastUpdated holds two two-digit fields split by one character at its start and again at
	 * its end.
	 */
	public boolean isTradeTime(String tradesource, String tradehour, String simpleTime, String lastUpdated)
	{
		try {
			if (tradesource == null || tradesource.equals("-") || tradehour == null || tradehour.equals("-") ||
				simpleTime == null || simpleTime.equals("-")) {
				return false;
			}

			// hhmm1 is the update date as MMDD (fields 05 and 12 give 512), compared with the base
			// date's MMDD; hhmm2 is the update time as HHMM.
			String timeStr = lastUpdated.substring(0, 5);
			int hhmm1 = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));

			timeStr = lastUpdated.substring(lastUpdated.length() - 5);
			int hhmm2 = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));

			int cnt = Integer.parseInt(tradesource);
			int baseDate = Integer.parseInt(simpleTime);

			int[][] hours = getTradeHour(cnt, tradehour);

			for (int i = 0 ; i < cnt ; i++) {
				// Same-day session: trading only if the update is dated on the base date and its
				// time lies inside the session.
				if (hours[i][0] == 0) {
					if ((baseDate % 10000) == hhmm1 &&
						hours[i][1] <= hhmm2 && hhmm2 <= hours[i][2]) {
						return true;
					}
				} else {
					// Overnight session: opens on the base date, closes on the next day, and the
					// update instant, placed on its own date with the year fixed by getUpdateDate,
					// must fall between them inclusive.
					Calendar  open = getCalendar(baseDate, hours[i][1], false);
					Calendar  close = getCalendar(baseDate, hours[i][2], true);
					
					Calendar  today = getCalendar(getUpdateDate(hhmm1, baseDate), hhmm2, false);

					if (today.compareTo(open) >= 0 && today.compareTo(close) <= 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// Any parse or index failure, a null lastUpdated included, counts as trading time.
			return true;
		}

		return false;
	}
	
	/**
	 * Every id except the global, SH, SZ and HK markets counts, unknown ids included; mid must not
	 * be null.
	 */
	public boolean isTwStock(String mid)
	{
		if (mid.equals(MID_GLOBAL) || mid.equals(MID_SH) || mid.equals(MID_SZ) || mid.equals(MID_HK)) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean isTwStock(WidgetSTKData data)
	{
		return isTwStock(data.getMID());
		
	}

	/**
	 * Returns minutes from the update time to the next session open. With no session data it waits
	 * until midnight, and a missing simpleTime leaves baseDate at 0, which makes it wait for the
	 * next day's open.
	 */
	public int getNextTradeMinutes(String tradesource, String tradehour, String simpleTime, String lastUpdated)
	{
		try {
			String timeStr = lastUpdated.substring(0, 5);
			int hhmm1 = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));

			timeStr = lastUpdated.substring(lastUpdated.length() - 5);
			int hhmm2 = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));

			if (tradesource == null || tradesource.equals("-") || tradehour == null || tradehour.equals("-")) {
				return getMinutes(2400) - getMinutes(hhmm2);
			}

			int cnt = Integer.parseInt(tradesource);
			int baseDate = 0;

			if (simpleTime != null && !simpleTime.equals("-")) {
				baseDate = Integer.parseInt(simpleTime);
			}

			int[][] hours = getTradeHour(cnt, tradehour);

			// weekday holds the earliest same-day open seen so far and serves as the next day's
			// open; midnight holds a wait set after a session's close and is returned only if no
			// later session returns first.
			int weekday = 0, midnight = 0;

			for (int i = 0 ; i < cnt ; i++) {
				if (hours[i][0] == 0) {
					if (weekday == 0 || hours[i][1] < weekday) {
						weekday = hours[i][1];
					}

					if (baseDate <= 0) {
						return getMinutes(2400) - getMinutes(hhmm2) + getMinutes(weekday);
					} else if ((baseDate % 10000) != hhmm1 &&
						hours[i][1] <= hhmm2 && hhmm2 <= hours[i][2]) {
						return getMinutes(2400) - getMinutes(hhmm2) + getMinutes(weekday);
					} else {
						// Before this session it waits for the open; after its close it records a
						// next-day wait and tries the next session. E.g. session 900-1330, update
						// 1500 on the base date: 1440-900+540 = 1080.
						if (hhmm2 < hours[i][1]) {
							return getMinutes(hours[i][1]) - getMinutes(hhmm2);
						} else if (hhmm2 > hours[i][2]) {
							midnight = getMinutes(2400) - getMinutes(hhmm2) + getMinutes(weekday);
						}
					}
				} else {
					// The first overnight session always returns: it waits for today's open, or
					// for tomorrow's when the update is at or past it.
					if (baseDate <= 0) {
						return getMinutes(2400) - getMinutes(hhmm2) + getMinutes(hours[i][1]);
					} else if (hhmm2 < hours[i][1]) {
						return getMinutes(hours[i][1]) - getMinutes(hhmm2);
					} else {
						return getMinutes(2400) - getMinutes(hhmm2) + getMinutes(hours[i][1]);
					}
				}
			}

			// Stays 0 when nothing set it, e.g. for an update inside a same-day session on the
			// base date.
			return midnight;
		} catch (Exception e) {
			// Any parse failure, a null lastUpdated included, yields 0 minutes.
			return 0;
		}
	}
}
