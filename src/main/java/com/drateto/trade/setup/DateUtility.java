package com.drateto.trade.setup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {


	/**
	 * 取目前時間後N個月的日期
	 *
	 * @param diffMonth
	 *            需加的月份
	 * @return 後N個月的日期
	 */
	public static Date after(int diffMonth) {
		Calendar c = Calendar.getInstance();
		// Calendar.add clamps to the month's end, so Jan 31 plus 1 month gives Feb 28, or Feb 29
		// in a leap year.
		c.add(Calendar.MONTH, diffMonth);
		return c.getTime();
	}

	/**
	 * 去前後空白,若null則回空字串
	 *
	 * @param value
	 *            待Trim的字串
	 * @return 去除字串前後空白
	 */
	public static String cTrim(String value) {
		return value == null ? "" : value.trim();
	}

	/**
	 * 比較日期間隔
	 *
	 * @param ldt_begin
	 *            起始日
	 * @param ldt_end
	 *            終止日
	 * @param as_flag
	 *            類型
	 * @return 間隔
	 */
	private static int calInterval(Date ldt_begin, Date ldt_end, String as_flag) {
		int ii_result = 0;
		boolean negative = false;

		// Dates are swapped so the count runs forward, and the result is negated at the end when
		// begin was later.
		if (compareDate(ldt_begin, ldt_end) > 0) {
			// Begin date > end date,switch the date
			Date ld_tmp = ldt_begin;
			ldt_begin = ldt_end;
			ldt_end = ld_tmp;
			negative = true;
		}

		Calendar cal_begin = Calendar.getInstance();
		cal_begin.setTime(ldt_begin);

		int yearBegin = cal_begin.get(Calendar.YEAR);
		int monthBegin = cal_begin.get(Calendar.MONTH);
		int yearDayBegin = cal_begin.get(Calendar.DAY_OF_YEAR);// day of the year

		Calendar cal_end = Calendar.getInstance();
		cal_end.setTime(ldt_end);

		int yearEnd = cal_end.get(Calendar.YEAR);
		int monthEnd = cal_end.get(Calendar.MONTH);
		int yearDayEnd = cal_end.get(Calendar.DAY_OF_YEAR);

		// A null or unrecognised flag matches no branch and yields 0.
		if (cTrim(as_flag).equals("Y") || cTrim(as_flag).equals("y")) {
			ii_result = yearEnd - yearBegin;
			// Years are counted by month only; the day of month is not compared.
			if (monthEnd < monthBegin) {
				ii_result--;
			}

		} else if (cTrim(as_flag).equals("M") || cTrim(as_flag).equals("m")) {
			ii_result = (yearEnd - yearBegin) * 12 + (monthEnd - monthBegin);
		} else if (cTrim(as_flag).equals("D") || cTrim(as_flag).equals("d")) {
			// Counts 365 per year plus the day-of-year difference, then subtracts one for each
			// leap year from yearBegin up to, but not including, yearEnd.
			ii_result = (yearEnd - yearBegin) * 365 + yearDayEnd - yearDayBegin;

			int yearCursor = yearBegin;// subtract 1 day for each leap year passed
			while (yearCursor < yearEnd) {
				if (DateUtility.isLeapYear(yearCursor++)) {
					ii_result = ii_result - 1;
				}
			}
		}
		return negative == true ? -ii_result : ii_result;
	}

	/**
	 * 比較日期大小
	 *
	 * @param date1
	 * @param date2
	 */
	private static int compareDate(Date date1, Date date2) {

		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);

		return calendar1.compareTo(calendar2);
	}

	/**
	 * 轉換日期格式
	 *
	 * @param pattern
	 *            指定轉換格式 (yyyyMMdd)
	 * @param date
	 *            待轉換日期
	 * @return 轉換後日期
	 */
	public static String formatDate(String pattern, Date date) {
		// Formats with the default locale; a new formatter is built per call because
		// SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * 此年份是否爲閏年
	 *
	 * @param year
	 *            年份值
	 * @return 是否爲閏年
	 */
	private static boolean isLeapYear(int year) {
		// check year is leap year or not
		return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
	}


}
