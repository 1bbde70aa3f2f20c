/*
 * Static date helpers that use the device's default time zone, except getToday and the phone-time
 * strings, which read fields in GMT+8 shifted by a server offset. compareDate(String) cuts compact
 * digit timestamps to a shared length and parses them, falling back to plain string comparison.
 * calInterval counts years, months or days between two dates and returns a signed result.
 * isTimeValidateRange tests a time against a window that may wrap past midnight. getPhoneDateTime
 * formats getToday as a yyyyMMddHHmmss string, with three millisecond digits on request.
 */
package com.drateto.securities.utility;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtility
{
	/**
	 * Returns the current time plus the given number of months; a negative value goes back.
	 */
	public static Date after(int months)
	{
	    Calendar calendar = Calendar.getInstance();
	    calendar.add(Calendar.MONTH, months);
	    return calendar.getTime();
	}

    /**
     * Null becomes "", so calInterval can match its unit without a null check.
     */
    public static String cTrim(String text)
    {
        String trimmed;
        if (text == null) {
            trimmed = "";
        } else {
            trimmed = text.trim();
        }
        return trimmed;
    }

    /**
     * Compares the two instants through Calendar.compareTo, giving -1, 0 or 1.
     */
    public static int compareDate(Date first, Date second)
    {
        Calendar firstCal = Calendar.getInstance();
        firstCal.setTime(first);
        Calendar secondCal = Calendar.getInstance();
        secondCal.setTime(second);
        return firstCal.compareTo(secondCal);
    }

    /**
     * Special results: 0 when both strings are empty or they are equal, 1 when only second is
     * empty, 2 when only first is empty. Otherwise the result is the sign of the parsed
     * comparison.
     */
    public static int compareDate(String first, String second)
    {
        int result = 0;
        if (!TextUtils.isEmpty(first) || !(TextUtils.isEmpty(second))) {
            if (!(TextUtils.isEmpty(first)) || (TextUtils.isEmpty(second))) {
                if (!TextUtils.isEmpty(first)) {
                    if (!(TextUtils.isEmpty(second))) {
                        if (!first.equals(second)) {
                            // Both strings are cut to the shorter length, so "20240105" versus
                            // "2024010512" compares the dates only. The pattern follows that
                            // length; any length other than 10, 12, 14 or 17 is parsed as
                            // yyyyMMdd.
                            int length = Math.min(first.length(), second.length());
                            first = first.substring(0, length);
                            second = second.substring(0, length);
                            String pattern = first.length() == 10 ? "yyyyMMddHH" : first.length() == 12 ? "yyyyMMddHHmm" : first.length() == 14 ? "yyyyMMddHHmmss" : first.length() == 17 ? "yyyyMMddHHmmssSSS" : "yyyyMMdd";
                            SimpleDateFormat format = new SimpleDateFormat(pattern);
                            try {
                                result = compareDate(format.parse(first), format.parse(second));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // The unparsable fallback returns the lexicographic difference,
                                // which can be any integer, not only -1, 0 or 1.
                                result = first.compareTo(second);
                            }
                        }
                    } else {
                        result = 1;
                    }
                }
            } else {
                result = 2;
            }
        }
        return result;
    }

    /**
     * Puts the dates in order so start is not after end, computes forward, and negates the result
     * if they were swapped. Time of day never counts. Units are matched after trimming; any unit
     * other than Y, y, M, m, D or d gives 0.
     */
    public static int calInterval(Date start, Date end, String unit)
    {
        int value = compareDate(start, end);
        boolean swapped = false;
        if (value > 0) {
            swapped = true;
            Date temp = end;
            end = start;
            start = temp;
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        int startYear = startCal.get(Calendar.YEAR);
        int startMonth = startCal.get(Calendar.MONTH);
        int startDay = startCal.get(Calendar.DAY_OF_YEAR);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        int endYear = endCal.get(Calendar.YEAR);
        int endMonth = endCal.get(Calendar.MONTH);
        int endDay = endCal.get(Calendar.DAY_OF_YEAR);
        int interval;
        if (!cTrim(unit).equals("Y")) {
            if (!cTrim(unit).equals("y")) {
                if (!cTrim(unit).equals("M")) {
                    if (!cTrim(unit).equals("m")) {
                        if (!cTrim(unit).equals("D")) {
                            if (!cTrim(unit).equals("d")) {
                                interval = 0;
                            } else {
                                // The code adds one for each leap start year it crosses while
                                // moving toward endYear. This adjustment is applied as written.
                                value = (endYear - startYear) * 365 + (endDay - startDay);
                                while (startYear < endYear) {
                                    if (isLeapYear(startYear)) {
                                    	value = (value + 1);
                                    }
                                    startYear = (startYear + 1);
                                }
                                interval = value;
                            }
                        } else {
                            // For example, day 300 of a leap year to day 10 of the next year gives
                            // 365 + (10 - 300) + 1 = 76.
                            value = (endYear - startYear) * 365 + (endDay - startDay);
                            while (startYear < endYear) {
                                if (isLeapYear(startYear)) {
                                	value = (value + 1);
                                }
                                startYear = (startYear + 1);
                            }
                            interval = value;
                        }
                    } else {
                        int years = endYear - startYear;
                        // Days of the month are ignored, so the last day of one month to the first
                        // day of the next counts as 1.
                        interval = years * 12 + (endMonth - startMonth);
                    }
                } else {
                    int years = endYear - startYear;
                    interval = years * 12 + (endMonth - startMonth);
                }
            } else {
                value = endYear - startYear;
                if (endMonth < startMonth) {
                    value = (value - 1);
                }
                interval = value;
            }
        } else {
            // Whole years: the year difference, minus one when the end month comes before the
            // start month. For example, November of one year to March two years later gives 2 - 1
            // = 1.
            value = endYear - startYear;
            if (endMonth < startMonth) {
            	value = (value - 1);
            }
            interval = value;
        }
        if (swapped) {
            interval = -interval;
        }
        return interval;
    }

    /**
     * Gregorian rule: a year divisible by 100 but not by 400 is not a leap year.
     */
    private static boolean isLeapYear(int year)
    {
        boolean leap = false;
        if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
            leap = true;
        }
        return leap;
    }

    /**
     * Compares full instants, so the three dates should share the same day. Start is inclusive and
     * end exclusive. For a 22:00 to 02:00 window, a time of 01:00 is moved to the next day and
     * falls inside; 12:00 stays put and is before start, so it is outside.
     */
    public static boolean isTimeValidateRange(Date time, Date start, Date end)
    {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(time);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        // the range crosses midnight
        if (endCal.compareTo(startCal) < 0) {
        	boolean beforeEnd = timeCal.compareTo(endCal) < 0;
            if (beforeEnd) {
                timeCal.add(Calendar.DAY_OF_MONTH, 1);
            }
            endCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        boolean inRange = ((timeCal.compareTo(startCal) < 0) || (timeCal.compareTo(endCal) >= 0)) ? false : true;
        return inRange;
    }

    /**
     * Builds a new formatter on each call, using the device's default time zone.
     */
    public static String formatDate(String pattern, Date date)
    {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String getPhoneDateTime(long serviceGap)
    {
    	return getPhoneDateTime(serviceGap, false);
    }

    /**
     * Month, day, hour, minute and second are padded to two digits and milliseconds to three; for
     * example 7 ms becomes "007". The year is appended as is.
     */
    public static String getPhoneDateTime(long serviceGap, boolean withMillis)
    {
    	StringBuffer buffer = new StringBuffer();
        Calendar today = getToday(serviceGap);
        buffer.delete(0, buffer.length());
        buffer.append(today.get(Calendar.YEAR)); // year
        if ((today.get(Calendar.MONTH) + 1) < 10) { // month
            buffer.append("0");
        }
        buffer.append(Integer.toString(today.get(Calendar.MONTH) + 1));
        if (today.get(Calendar.DAY_OF_MONTH) < 10) { // date
            buffer.append("0");
        }
        buffer.append(Integer.toString(today.get(Calendar.DAY_OF_MONTH)));
        if (today.get(Calendar.HOUR_OF_DAY) < 10) { // hour
            buffer.append("0");
        }
        buffer.append(today.get(Calendar.HOUR_OF_DAY));
        if (today.get(Calendar.MINUTE) < 10) { // minute
            buffer.append("0");
        }
        buffer.append(today.get(Calendar.MINUTE));
        if (today.get(Calendar.SECOND) < 10) { // second
            buffer.append("0");
        }
        buffer.append(today.get(Calendar.SECOND));
        if (withMillis) {
            int millis = today.get(Calendar.MILLISECOND);
            if (millis < 10) {
                buffer.append("00");
            } else {
                if (millis < 100) {
                    buffer.append("0");
                }
            }
            buffer.append(millis);
        }
        return buffer.toString();
    }

	/**
	 * Get TPE Time
	 * @param serviceGap
	 * @return today
	 */
	public static Calendar getToday(long serviceGap) {
        // Fields are read in GMT+8 whatever the device zone. serviceGap is in milliseconds and is
        // added to the device clock; for example 1500 moves the time 1.5 seconds later.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        date.setTime(serviceGap + System.currentTimeMillis());
        calendar.setTime(date);
        return calendar;
	}
}
