/*
 * Formatting and clock helpers for the widget. formatVolume shortens a volume string according to
 * its market id, using unit words from string resources or K/M/B suffixes. getPhoneTime stamps the
 * device time, and isTradeTime tests the current Taipei wall-clock time against a list of trading
 * windows. The only shared state is the lazily created Time object that isTradeTime reuses.
 */
package com.drateto.appwidget.utility;

import android.content.Context;
import android.text.format.Time;

import com.drateto.appwidget.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

	// reused to read the current Taipei time
	private static Time systemTime = null;

	/**
	 * 成交量處理
	 * 
	 * @param context
	 * @param marketId
	 * @param volume
	 */
	public static String formatVolume(final Context context, final String marketId, String volume) {
		String name = "--";
		// A null, empty or "0" volume, or a null market id, is shown as "--".
		if (volume == null || volume.length() == 0 || volume.equals("0") || marketId == null) {
			return name;
		}

		final int len = volume.length();
		// Markets "1"–"4" work on digit count. Fewer than 7 digits are returned unchanged. With
		// 7–8 digits the last four are dropped and the million resource is appended. With 9
		// digits, "123456789" becomes "1.23", and with 10 digits, "1234567890" becomes "12.3";
		// longer values drop the last eight digits. The billion resource is appended in these last
		// three cases.
		if (marketId.equals("1") || marketId.equals("2") || marketId.equals("3") || marketId.equals("4")) {
			if (len < 7) {
				return volume; // 顯示全部碼數
			} else if (len < 9) {
				return volume.substring(0, volume.length() - 4) + context.getResources().getString(R.string.million);
			} else if (len < 10) {
				final StringBuffer sb = new StringBuffer(volume.substring(0, volume.length() - 6));
				sb.insert(sb.length() - 2, ".");
				return sb.append(context.getResources().getString(R.string.billion)).toString();
			} else if (len < 11) {
				final StringBuffer sb = new StringBuffer(volume.substring(0, volume.length() - 7));
				sb.insert(sb.length() - 1, ".");
				return sb.append(context.getResources().getString(R.string.billion)).toString();
			} else {
				return volume.substring(0, volume.length() - 8) + context.getResources().getString(R.string.billion);
			}
		} else if (marketId.equals("6")) {
			if (len < 7 && volume.length() > len && !volume.endsWith(".0")) {

				if (len < 3) {
					int totalLen = volume.length();
					if (volume.length() - len > 4) {
						totalLen = len + 4;
					}
					volume = volume.substring(0, totalLen);
					while (volume.endsWith("0")) {
						volume = volume.substring(0, volume.length() - 1);
					}
					return volume;
				} else if (len < 4) {
					int totalLen = 6;
					if (volume.length() - len < 4) {
						totalLen = volume.length();
					}
					volume = volume.substring(0, totalLen);
					while (volume.endsWith("0")) {
						volume = volume.substring(0, volume.length() - 1);
					}
					return volume;
				} else if (len < 5) {
					int totalLen = 6;
					if (volume.length() - len < 4) {
						totalLen = volume.length();
					}
					volume = volume.substring(0, totalLen);
					while (volume.endsWith("0")) {
						volume = volume.substring(0, volume.length() - 1);
					}
					return volume;

				}
				return volume.substring(0, len);
			} else if (len < 7) {
				// Short values lose only a trailing ".0", so "1500.0" becomes "1500".
				if (volume.endsWith(".0")) {
					return volume.substring(0, volume.length() - 2);
				} else {
					return volume;
				}
			} else if (len < 9) {
				// Without a decimal point, scaling matches markets 1–4. With one, the text is cut
				// to its first six characters here, and to its integer part for 9 or 10
				// characters.
				if (volume.indexOf(".") < 0) {
					return volume.substring(0, len - 4) + context.getResources().getString(R.string.million);
				} else {
					return volume.substring(0, 6);
				}
			} else if (len < 10) {
				if (volume.indexOf(".") < 0) {
					final StringBuffer sb = new StringBuffer(volume.substring(0, len - 6));
					sb.insert(sb.length() - 2, ".");
					return sb.append(context.getResources().getString(R.string.billion)).toString();
				} else {
					return new StringBuffer(volume.substring(0, volume.indexOf("."))).toString();
				}
			} else if (len < 11) {
				if (volume.indexOf(".") < 0) {
					final StringBuffer sb = new StringBuffer(volume.substring(0, len - 7));
					sb.insert(sb.length() - 1, ".");
					return sb.append(context.getResources().getString(R.string.billion)).toString();
				} else {
					return new StringBuffer(volume.substring(0, volume.indexOf("."))).toString();
				}

			} else {
				// Values of 11 or more characters drop the last eight whether or not they contain
				// a decimal point.
				return volume.substring(0, len - 8) + context.getResources().getString(R.string.billion);
			}
		} else if (marketId.equals("5")) {
			return volume;
		} else {
			// Other markets use K/M/B by digit count: "12345" → "12.3K", "123456" → "123K",
			// "1234567" → "1.23M", "12345678" → "12.3M", "123456789" → "123M", "1234567890" →
			// "1.23B", "12345678901" → "12.3B". Twelve or more digits drop the last nine and
			// append "B".
			if (len < 5) {
				return volume;
			} else if (len < 6) {
				StringBuilder sb = new StringBuilder(volume.substring(0, len - 2));
				sb.insert(sb.length() - 1, ".");
				return sb.append("K").toString();
			} else if (len < 7) {
				return volume.substring(0, len - 3) + "K";
			} else if (len < 8) {
				StringBuilder sb = new StringBuilder(volume.substring(0, len - 4));
				sb.insert(sb.length() - 2, ".");
				return sb.append("M").toString();
			} else if (len < 9) {
				StringBuilder sb = new StringBuilder(volume.substring(0, len - 5));
				sb.insert(sb.length() - 1, ".");
				return sb.append("M").toString();
			} else if (len < 10) {
				return volume.substring(0, len - 6) + "M";
			} else if (len < 11) {
				StringBuilder sb = new StringBuilder(volume.substring(0, len - 7));
				sb.insert(sb.length() - 2, ".");
				return sb.append("B").toString();
			} else if (len < 12) {
				StringBuilder sb = new StringBuilder(volume.substring(0, len - 8));
				sb.insert(sb.length() - 1, ".");
				return sb.append("B").toString();
			} else {
				return volume.substring(0, len - 9) + "B";
			}
		}

	}

	/**
	 * Uses the device's default time zone, unlike isTradeTime, and gives 14 digits running from
	 * year to second.
	 */
	public static String getPhoneTime() {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(d);
	}

	/**
	 * 看時間是否在交易時間裡
	 */
	public static boolean isTradeTime(String label, String times) {
		if (systemTime == null) {
			systemTime = new Time("Asia/Taipei");
		}

		boolean inTradeTime = false;
		try {
			String[] allTime = times.split(",");
			// setToNow refreshes the shared Time on every call. "%H%M" always gives four digits,
			// so plain string comparison orders the times correctly.
			systemTime.setToNow();
			String now = systemTime.format("%H%M");

			for (int i = 0; i < allTime.length; i++) {
				// 開始allTime[i].substring(0, 5);
				String start = allTime[i].substring(0, 5);
				String end = "";
				// 結束allTime[i].substring(6, 11);
				// 以1開頭者為24:00以後 (1xxxx)
				if (allTime[i].substring(6, 7).equals("1")) {
					// For an after-midnight end only the leading "1" is used later, and "10130"
					// becomes "12530". The shifted hour is never compared; the raw HHMM at
					// positions 7–10 is used instead.
					end = "1" + String.valueOf((Integer.parseInt(allTime[i].substring(7, 9)) + 24)) + allTime[i].substring(9, 11);
				} else {
					end = allTime[i].substring(6, 11);
				}
				boolean isValueLarger = false;
				boolean isFirst = false;
				boolean isSecond = false;

				if (start.substring(0, 1).equals("0")) {
					// For an overnight window, the time matches when it is at or after the start,
					// or at or before the raw end time.
					isFirst = now.compareTo(start.substring(1, 5)) >= 0
							|| (end.substring(0, 1).equals("1") && now.compareTo(allTime[i].substring(7, 11)) <= 0);
				}
				if (end.substring(0, 1).equals("1")) {
					// With an after-midnight end the end check always passes, so isFirst alone
					// decides the result.
					isSecond = true;
				} else {
					isSecond = now.compareTo(end.substring(1, 5)) <= 0;
				}
				isValueLarger = isFirst && isSecond;
				if (isValueLarger) {
					inTradeTime = true;
					break;
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return inTradeTime;
	}

}
