/*
 * Helpers for a home-screen stock widget, covering several jobs. They detect the launcher through
 * ActivityManager and PackageManager, scale sizes against the screen, split a quote name into two
 * display lines by market type, and shrink RemoteViews text until it fits. getStkName2 picks a
 * split rule per market and often falls back on setnames, which weighs characters by encoded
 * length and asks getCutindex where to cut. The text setters take such a pair or a single name,
 * lower the size in 2 px steps while it exceeds a bound, then write size, text and colour into
 * R.id.name. Several static fields are mutable state shared by all callers.
 */
package com.drateto.appwidget.object;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.drateto.appwidget.R;
import com.drateto.appwidget.WidgetSTKData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StockAppInfo
{

	// true when the top task belongs to a launcher
	public static boolean isHome(Context context)
	{
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is requested; a null or empty list counts as not home.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);
		if (rti == null || rti.isEmpty())
			return false;
		return getHomes(context).contains(
				rti.get(0).topActivity.getPackageName());
	}

	// package names of all launcher (home) apps
	public static List<String> getHomes(Context context)
	{
		List<String> names = new ArrayList<String>();

		PackageManager packageManager = context.getPackageManager();

		// Any activity answering MAIN with the HOME category is treated as a launcher;
		// MATCH_DEFAULT_ONLY keeps only those that also accept CATEGORY_DEFAULT.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo ri : resolveInfo)
		{
			// A package with several matching activities is added once per activity, so the list
			// can hold duplicates.
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public static float getWidth(Context context)
	{
		DisplayMetrics metric = new DisplayMetrics(); 
		((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(metric); 
        // Pixel width of the default display in its current orientation, widened from int to float
        // on return.
        int width = metric.widthPixels;
        return width;
	}

	public static float getHeight(Context context)
	{
		DisplayMetrics metric = new DisplayMetrics(); 
		((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getMetrics(metric); 
        int height = metric.heightPixels;
        return height;
	}
	
	public static float getRatioWidth(Context context,int s){
		// Defaults to mode true, which scales against the shorter screen side.
		return getRatioWidth(context,s,true);
	}
	
	// scales s against a 320-pixel base width
	public static float getRatioWidth(Context context, int s , boolean mode){
		// Example on a 720x1280 portrait screen with s=10: mode true gives 10*720/320 = 22.5. Mode
		// false uses the width alone, so in landscape (1280 wide) it gives 40.
		float ratio;
		if(mode)
			ratio = ( s * Math.min(getWidth(context), getHeight(context)) )
				/ 320.0F;
		else
			ratio = ( s * getWidth(context) ) / 320.0F;
		return ratio;
	}
	
	// true when a launcher process is running in the foreground
	public static boolean isAppOnForeground(Context context) { 
		ActivityManager activityManager = (ActivityManager) context 
				.getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager 
				.getRunningAppProcesses(); 
		if (appProcesses == null) { 
			return false; 
		} 
		List<String> homes = getHomes(context); 
		// A process counts only when its importance is FOREGROUND and its process name equals a
		// launcher package name exactly.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
			if ( appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String home : homes) {
					if (appProcess.processName.equals(home)) {
						return true;
					}
				}
				
			} 
		} 
		return false; 
	}
	
	
	

	public static HashMap<Character, String> soundMap;
	public static boolean widgetIsNeedUpdate = false;

	/**
	 * Splits a quote name into two display lines by market type mType and the sub-type from
	 * stkdata.getType(). It returns a two-element array, or null when no rule applies. Cuts are
	 * character indexes into name, and the second line is often capped at index 8.
	 */
	public static String[] getStkName2(String name, String mType,
			WidgetSTKData stkdata)
	{
		String[] stkNames = new String[2];

		// The sub-type is read once and used only by the China, Hong Kong and international
		// branches.
		String mSubType = stkdata.getType();
		// A null mType skips every branch and reaches the final null.
		if (mType == null){
		}else if (mType.equals(MarketType.LISTED_COMPANY)
				|| mType.equals(MarketType.OTC)
				|| mType.equals(MarketType.EMERGING_STOCK))
		{

			return setnames(name);
		}
		else if (mType.equals(MarketType.TW_FUTURES))
		{
			// True when the name holds at least one digit anywhere.
			boolean isContainsNum = Pattern.compile(".*\\d+.*").matcher(name)
					.matches();

			// last run of non-digit characters
			String regEx = "\\D+";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(name);
			String wordStr = "";
			// After the loop wordStr holds the last match; e.g. "AB12CD34" gives "CD". It stays
			// empty only for an all-digit or empty name.
			while (m.find())
			{
				wordStr = m.group(0);
			}
			// All-digit name: the first four characters, then up to four more. E.g. "12345678901"
			// gives "1234" and "5678"; four or fewer digits give null.
			if (wordStr.equals(""))
			{
				int cutindex = 0;
				if (name.length() >= 8)
					cutindex = 4;

				else if (name.length() > 4)
					cutindex = 4;

				else
					cutindex = 0;
				if (name.length() >= 8)
				{
					stkNames[0] = name.substring(0, (cutindex));
					stkNames[1] = name.substring(cutindex, 8);
					return stkNames;
				}
				else if (name.length() > 4)
				{
					stkNames[0] = name.substring(0, cutindex);
					stkNames[1] = name.substring(cutindex, name.length());
					return stkNames;
				}
				else
				{
					return null;
				}

			}
			else if (isContainsNum && name.contains("/")
					&& name.lastIndexOf("/") >= name.length() - 3)
			{
				int lenth = name.lastIndexOf("/") - 2;
				// A slash at index 0 or 1 makes lenth negative, and control drops to the final
				// null.
				if (lenth > -1)
				{
					stkNames[0] = name.substring(0, lenth);
					stkNames[1] = name.substring(lenth, name.length());
					return stkNames;
				}

			}
			else
			{
				if (name.lastIndexOf(wordStr) > -1)
				{

					if (isContainsNum)
					{
						// When the escaped character is present, the cut follows the last
						// character that is neither digit nor '/'. E.g. two letters, that
						// character, then 1203 gives cutindex 2, so line two is "1203".
						if (name.indexOf("\u671f") >= 0)
						{
							int cutindex = -1;
							for (int i = name.length() - 1; i >= 0; i--)
							{
								char c = name.charAt(i);
								if (!Character.isDigit(c) && c != '/')
								{
									cutindex = i;
									break;
								}
							}

							// If the name ends in a non-digit, non-slash character, the cut would
							// leave line two empty, so the last two characters become line two
							// instead.
							if (cutindex >= 0
									&& cutindex != (name.length() - 1))
							{
								stkNames[0] = name.substring(0, cutindex + 1);
								stkNames[1] = name.substring(cutindex + 1,
										name.length());
								return stkNames;
							}
							else
							{
								stkNames[0] = name.substring(0,
										name.length() - 2);
								stkNames[1] = name.substring(
										name.length() - 2, name.length());
								return stkNames;
							}
						}
						else
						{
							// Digits without the escaped character: the last two characters form
							// line two.
							stkNames[0] = name.substring(0, name.length() - 2);
							stkNames[1] = name.substring(name.length() - 2,
									name.length());
							return stkNames;
						}

					}
					else
					{
						// With no digits, \D+ matched the whole name in one run, so this is the
						// full name length.
						int length = wordStr.length();
						if (length >= 8)
						{
							// A SID containing FF or NN, with a '/' in the name, splits after five
							// characters; otherwise the split is after four, capped at eight.
							if (((stkdata.getSID().indexOf("FF") > -1) && name
									.contains("/"))
									|| ((stkdata.getSID().indexOf("NN") > -1) && name
											.contains("/")))
							{
								stkNames[0] = name.substring(0, 5);
								stkNames[1] = name.substring(5, length);
								return stkNames;
							}
							stkNames[0] = name.substring(0, 4);
							stkNames[1] = name.substring(4, 8);
							return stkNames;
						}
						else if (length > 4)
						{
							// Names of five to seven characters use the weighted split; four or
							// fewer fall through to the final null.
							return setnames(name);
						}
					}
				}

			}
		}
		else if (mType.equals(MarketType.TW_OPTIONS))
		{
			// The cut falls at the last escaped character, which is dropped from both lines. E.g.
			// at index 3 of a 7-character name, the lines are characters 0-2 and 4-6.
			int index = name.lastIndexOf("\u6708");
			if (index > -1)
			{
				stkNames[0] = name.substring(0, index);
				stkNames[1] = name.substring(index + 1, name.length());
				return stkNames;
			}
			else
			{
				return null;
			}
		}
		else if (mType.equals(MarketType.SHANGHAI_STOCK)
				|| mType.equals(MarketType.SHENZHEN_STOCK))
		{
			// 大盤名稱拆解
			if (mSubType != null && mSubType.equals("01"))
			{
				// Sub-type 01 uses three rules in order. First, cut just after the last of two
				// escaped characters, the first one winning if both occur. Next, cut after a
				// two-character marker. Otherwise use the weighted split.
				int index = -1;

				if (name.lastIndexOf("\u50b5") > -1
						|| name.lastIndexOf("\u503a") > -1)
				{
					// index is one past the found character, so that character stays on line one.
					index = (name.lastIndexOf("\u50b5") == -1 ? name
							.lastIndexOf("\u503a") : name.lastIndexOf("\u50b5")) + 1;
					stkNames[0] = name.substring(0, index);
					stkNames[1] = name.substring(index, name.length());
					return stkNames;
				}
				// The marker is searched in one form, falling back to the other; adding 2 keeps
				// both marker characters on line one.
				index = name.lastIndexOf(name.lastIndexOf("\u570b\u958b") == -1 ? "\u56fd\u5f00"
						: "\u570b\u958b");
				if (index > -1)
				{
					index += 2;
					stkNames[0] = name.substring(0, index);
					stkNames[1] = name.substring(index, name.length());
					return stkNames;
				}
				else
				{
					return setnames(name);
				}
			}
			else if ((mSubType != null)
					&& (mSubType.equals("02") || mSubType.equals("03")))
			{
				int index = -1;
				index = name.lastIndexOf("ETF");
				if (index != -1)
				{
					stkNames[0] = name.substring(0, index);
					stkNames[1] = name.substring(index, name.length());
				}
				return setnames(name);
			}
			else if ((mSubType == null) || !(mSubType.equals("ZZ")))
			{
				// Any sub-type other than 01, 02, 03 or ZZ, or none, lands here. ZZ, and names of
				// four or fewer trimmed characters, end at the final null.
				int length = name.trim().length(); // 中文字
				int cutindex=4;

				if (length >= 8)
				{
					// A leading ASCII or full-width asterisk moves the cut to index 5, keeping the
					// asterisk plus four characters on line one.
					if ((name.indexOf("*") == 0)
							|| (name.indexOf("\uff0a") == 0)
							)
					{
						if (length >= 9)
						{
							stkNames[0] = name.substring(0, 5);
							stkNames[1] = name.substring(5, 9);
							return stkNames;
						}
						else
						{
							stkNames[0] = name.substring(0, 5);
							stkNames[1] = name.substring(5, length);
							return stkNames;
						}
					}
					else
					{
						// If the fifth character is a digit, the cut moves to the first non-digit
						// from index 4, keeping the number on line one. E.g. "ABCD12XYZ" cuts at 6
						// into "ABCD12" and "XYZ".
						if (isNumeric(name.substring(4, 5)))
						{
							// From index 4, finds the first non-digit character. The
							// last-character branch tests only that last character.
							for (int i = 4; i < length; i++)
							{
								if (i + 1 >= length)
								{
									if (!isNumeric(name.substring(i, i + 1)))
									{
										cutindex = i;
										break;
									}
								}
								else if (!isNumeric(name.substring(i, i + 1)))
								{
									cutindex = i;
									break;
								}
							}

							// A cut just before the final character would leave a one-character
							// second line, so null is returned instead.
							if (cutindex + 1 == length)
							{
								return null;
							}
							else
							{
								stkNames[0] = name.substring(0, cutindex);
								stkNames[1] = name.substring(cutindex, length);
								return stkNames;
							}
						}
						else
						{
							// Otherwise four characters per line, with line two capped at index 8.
							stkNames[0] = name.substring(0, 4);
							stkNames[1] = name.substring(4, 8);
							return stkNames;
						}
					}

				}
				else if (length > 4)
				{
					// Five to seven characters follow the same asterisk rule, but an asterisk plus
					// four characters (length 5) returns null.
					if ((name.indexOf("*") == 0)
							|| (name.indexOf("\uff0a") == 0)
							)
					{
						if (length > 5)
						{
							stkNames[0] = name.substring(0, 5);
							stkNames[1] = name.substring(5, length);
							return stkNames;
						}
						else
						{
							return null;
						}

					}
					else
					{

						if (isNumeric(name.substring(4, 5)))
						{
							for (int i = 4; i < length; i++)
							{
								if (i + 1 >= length)
								{
									if (!isNumeric(name))
									{
										cutindex = i;
										break;
									}
								}
								else if (!isNumeric(name.substring(i, i + 1)))
								{
									cutindex = i;
									break;
								}
							}

							if (cutindex + 1 == length)
							{
								return null;
							}
							else
							{
								stkNames[0] = name.substring(0, cutindex);
								stkNames[1] = name.substring(cutindex, length);
								return stkNames;
							}
						}
						else
						{
							// Plain names: the first four characters, then the rest.
							stkNames[0] = name.substring(0, 4);
							stkNames[1] = name.substring(4, length);
							return stkNames;
						}
					}
				}
			}
		}
		else if(mType.equals(MarketType.HONGKANG_STOCK))
		{
			// Sub-type 05 with ETF in the name cuts just before the first ETF. The assignment
			// inside the condition runs only when the sub-type matches.
			int index = -1;
			
			// mSubType = 基金
			if(((mSubType != null)&&(mSubType.equals("05"))) && (index = name.indexOf("ETF")) > -1)
			{
				stkNames[0] = name.substring(0, index);
				stkNames[1] = name.substring(index, name.length());
				return stkNames;
			}
			
			return setnames(name);
		}
		else if(mType.equals(MarketType.INTERNATIONAL))
		{
			int index = -1;
			
			// mSubType = 黃金,外匯,期貨
			if(((mSubType != null)&&(mSubType.equals("01")))){
				
				return setnames(name);
			} else if(((mSubType != null)
					&& (mSubType.equals("02")))){
				// Sub-type 02 is never split.
				return null;
			} 
			else if(((mSubType != null)
					&& (mSubType.equals("04"))))
			{
				// Sub-type 04 cuts before the last ADR. Otherwise it uses four characters plus up
				// to four more; four or fewer give null.
				index = name.lastIndexOf("ADR");
				int length = name.length();
				if ( index> -1)
				{
					stkNames[0] = name.substring(0, index);
					stkNames[1] = name.substring(index, length);
					return stkNames;
				}
				else {
					
					if (length >= 8)
					{
						int cutindex = 4;
						stkNames[0] = name.substring(0, cutindex);
						stkNames[1] = name.substring(cutindex, 8);
						return stkNames;
					}
					else if (length > 4)
					{
						int cutindex = 4;
						stkNames[0] = name.substring(0, cutindex);
						stkNames[1] = name.substring(cutindex, length);
						return stkNames;
					}
				}
				return null;
			}
			else{
				// Any other or missing sub-type uses the weighted split.
				return setnames(name);
			}
		}
		else if(mType.equals("-")){
			// Type "-" uses the plain four-and-four split; four or fewer characters fall through
			// to null.
			int cutindex = 0;
			int length = name.length();
			if (length >= 8)
			{
				cutindex = 4;
				stkNames[0] = name.substring(0, cutindex);
				stkNames[1] = name.substring(cutindex, 8);
				return stkNames;
			}
			else if (length > 4)
			{
				cutindex = 4;
				stkNames[0] = name.substring(0, cutindex);
				stkNames[1] = name.substring(cutindex, length);
				return stkNames;
			}
		}

		return null;
	}

	/** 判斷字串是否為數字 */
	public static boolean isNumeric(String str)
	{
		// With matches(), [0-9]* accepts the empty string, so empty input counts as numeric; only
		// ASCII digits pass.
		Pattern pattern = Pattern.compile("[0-9]*");

		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches())
		{
			return false;
		}
		return true;
	}

	// 判斷長文字
	public static Rect rect;

	/**
	 * Fits a two-line name by width, then by height. The wider line is shrunk until it fits two
	 * thirds of displayWidth, and that size goes to setLongHeightAutoText, which may shrink it
	 * further and writes the view.
	 */
	public static void setLongTwiceAutoText(RemoteViews remoteViews,
			String[] stkname, int displayWidth, int displayHeight,
			float textsize, int defaltColor)
	{

		String nameText = "";

		// pick the wider of the two lines
		Paint paint = new Paint();
		if (stkname != null && stkname.length > 1)
		{
			int len = stkname[0].length();
			float[] widths = new float[len];
			int len2 = stkname[1].length();
			float[] widths2 = new float[len2];
			paint.reset();
			paint.setTextSize(textsize);
			paint.getTextWidths(stkname[0], widths);
			
			float line1 = 0;
			float line2 = 0;
			for (int j = 0; j < len; j++)
			{
				line1 += widths[j];
			}

			paint.reset();
			paint.setTextSize(textsize);
			paint.getTextWidths(stkname[1], widths2);
			for (int j = 0; j < len2; j++)
			{
				line2 += widths2[j];
			}

			// On a tie, line two is chosen.
			if (line1 > line2)
				nameText = stkname[0];
			else
				nameText = stkname[1];
		}
		else
		{
			nameText = "";
		}
		if (nameText != null && nameText.length() > 0)
		{
			// Integer arithmetic: a width of 200 gives a bound of 133.
			displayWidth =displayWidth * 2/3;
			if (displayWidth > 0)
			{

				int len = nameText.length();
				float[] widths = new float[len];

				Paint paint2 = new Paint();
				paint2.setTextSize(textsize);
				paint2.getTextWidths(nameText, widths);
				// Sums the glyph widths into widths[0]. Each getTextWidths call refills the array,
				// so every pass rebuilds the total from fresh widths.
				for (int j = 1; j < len; j++)
				{
					widths[0] += widths[j];
				}
				while (widths[0] > displayWidth)
				{
					// Steps of 2 px. E.g. 30 px text measuring 150 against a 133 bound tries 28,
					// 26 and so on, until the total is at most 133.
					textsize -= 2;
					paint2.setTextSize(textsize);
					paint2.getTextWidths(nameText, widths);
					for (int j = 1; j < len; j++)
					{
						widths[0] += widths[j];
					}
				}
			}
		}

		// 以上為第一行判斷輪廓
		setLongHeightAutoText(remoteViews, stkname, displayHeight, textsize,
				defaltColor);
		
	}

	/**
	 * Picks the taller line by getTextBounds height and lowers textsize by 2 until that height is
	 * within displayHeight. It then writes the size (API 16+), the two lines joined by a newline,
	 * and the colour. Both stkname entries are read at the end, so the array must hold two
	 * strings.
	 */
	public static void setLongHeightAutoText(RemoteViews remoteViews,
			String[] stkname, int displayHeight, float textsize, int defaltColor)
	{

		String nameText = "";

		// 假如的多行的字串判斷哪行最長
		Paint paint = new Paint();
		if (stkname != null && stkname.length > 1)
		{
			paint.reset();
			paint.setTextSize(textsize);
			// Replaces the shared static rect; the shrink loop below measures into the same
			// object.
			rect = new Rect();
			paint.getTextBounds(stkname[0], 0, stkname[0].length(), rect);
			float line1 = rect.height();
			paint.reset();
			paint.setTextSize(textsize);
			paint.getTextBounds(stkname[1], 0, stkname[1].length(), rect);
			float line2 = rect.height();

			if (line1 > line2)
				nameText = stkname[0];
			else
				nameText = stkname[1];
		}
		else
		{
			nameText = "";
		}
		if (nameText != null && nameText.length() > 0)
		{
			// A non-positive displayHeight skips shrinking and keeps the given size.
			if (displayHeight > 0)
			{
				Paint paint2 = new Paint();
				paint2.setTextSize(textsize);
				paint2.getTextBounds(nameText, 0, nameText.length(), rect);
				float haveheight = rect.height();
				while ( haveheight> displayHeight)
				{
					textsize -= 2;
					paint2.setTextSize(textsize);
					paint2.getTextBounds(nameText, 0, nameText.length(), rect);
					haveheight = rect.height();
				}
			}
		}

		// VERSION.SDK is the API level as a string. Below API 16 the size is not set, and the
		// layout's own size stays.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.JELLY_BEAN)//api >= 16
			remoteViews.setTextViewTextSize(R.id.name,
				TypedValue.COMPLEX_UNIT_PX, textsize);

		remoteViews.setTextViewText(R.id.name, stkname[0]+"\n"+stkname[1]);
		remoteViews.setTextColor(R.id.name, defaltColor);

	}

	public static ArrayList<String> allTitles=new ArrayList<String>();

	
	
	/**
	 * Width-only form of setLongTwiceAutoText. It uses the same wider-line choice and two-thirds
	 * bound, then writes the view directly with no height pass.
	 */
	public static void setLongAutoText(RemoteViews remoteViews, String[] stkname,
			int displayWidth, float textsize, int defaltColor) {
		String nameText = "";

		Paint paint = new Paint();

		if (stkname != null && stkname.length > 1) {
			
			int len = stkname[0].length();
			float[] widths = new float[len];
			int len2 = stkname[1].length();
			float[] widths2 = new float[len2];

			paint.reset();
			paint.setTextSize(textsize);
			paint.getTextWidths(stkname[0], widths);
			
			float line1 = 0;
			float line2 = 0;
			
			for (int j = 0; j < len; j++) {
				line1 += widths[j];
			}


			paint.reset();
			paint.setTextSize(textsize);
			paint.getTextWidths(stkname[1], widths2);

			for (int j = 0; j < len2; j++) {
				line2 += widths2[j];
			}

			if (line1 > line2) {
				nameText = stkname[0];
			} else {
				nameText = stkname[1];
			}
			
		} else {
			nameText = "";
		}
		
		if (nameText != null && nameText.length() > 0) {
			displayWidth =displayWidth * 2 / 3;
			if (displayWidth > 0) {
				int len = nameText.length();
				float[] widths = new float[len];
				
				Paint paint2 = new Paint();
				paint2.setTextSize(textsize);
				paint2.getTextWidths(nameText, widths);
				
				for (int j = 1; j < len; j++) {
					widths[0] += widths[j];
				}
				
				while (widths[0] > displayWidth) {
					textsize -= 2;
					paint2.setTextSize(textsize);
					paint2.getTextWidths(nameText, widths);
					for (int j = 1; j < len; j++) {
						widths[0] += widths[j];
					}
				}
			}
		}
		
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			remoteViews.setTextViewTextSize(R.id.name, TypedValue.COMPLEX_UNIT_PX,
				textsize);

		// Both entries are read here, so stkname must hold two strings even when the size step was
		// skipped.
		remoteViews.setTextViewText(R.id.name, stkname[0] + "\n" + stkname[1]);
		remoteViews.setTextColor(R.id.name, defaltColor);
	}
	

	// shrinks the text size until the name fits within displayWidth
	public static void setAutoText(RemoteViews remoteViews, String stkname,
			int displayWidth, float textsize, int defaltColor)
	{

		String nameText = stkname;
		// Null, empty or non-positive-width input keeps the given size. The bound here is the full
		// displayWidth, not two thirds.
		if (nameText != null && nameText.length() > 0 && displayWidth > 0)
		{
			int len = nameText.length();
			float[] widths = new float[len];

			Paint paint = new Paint();
			paint.setTextSize(textsize);
			paint.getTextWidths(nameText, widths);
			for (int j = 1; j < len; j++)
			{
				widths[0] += widths[j];
			}
			while (widths[0] > displayWidth)
			{
				textsize -= 2;
				paint.setTextSize(textsize);
				paint.getTextWidths(nameText, widths);
				for (int j = 1; j < len; j++)
				{
					widths[0] += widths[j];
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				remoteViews.setTextViewTextSize(R.id.name,
						TypedValue.COMPLEX_UNIT_PX, textsize);
			}
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				remoteViews.setTextViewTextSize(R.id.name,
						TypedValue.COMPLEX_UNIT_PX, textsize);
			}
		}
		// A null name is passed to the view unchanged.
		remoteViews.setTextViewText(R.id.name, nameText);
		remoteViews.setTextColor(R.id.name, defaltColor);
	}
	
	public static boolean isfromChart=false;
	public static boolean isOpenSoundPlay=true;//设置音效的时候用到,true表示勾选 
	public static boolean isSoundPlayOn=false;//在是否声音播放结束时改变,播放表示true 
	
	/**
	 * Splits a name only when its weighted size exceeds 8, and returns null for shorter names or
	 * when getCutindex finds no cut. E.g. four wide characters plus one narrow digit weigh 9 and
	 * split after the fourth character.
	 */
	public static String[] setnames(String nameText)
	{
		String[] names = null;
		char[] nc = nameText.toCharArray();

		int size = 0;
		// wide characters count as two
		byte[] sizes = "\u96e3".getBytes();
		// Byte lengths use the platform default charset, so the weighting follows that charset.
		for (char c : nc)
		{
			if (String.valueOf(c).getBytes().length == sizes.length)
				size += 2;
			else
				size += 1;
		}
		if (size > 8)
		{
			names = new String[2];
			int index = getCutindex(nameText, size);
			if (index > 0)
			{
				names[0] = nameText.substring(0, index);
				names[1] = nameText.substring(index, nameText.length());
			}
			else
			{
				return null;
			}
		}
		return names;
	}

	/**
	 * Re-weighs the name and returns the index just after the running weight first reaches its
	 * target. The target is 8 for sizes 9-16 (7 if the next character is wide), 10 for 17-20, and
	 * 12 above 20. It returns 0 when the weight jumps past the target, e.g. from 9 to 11 for a
	 * size-18 name.
	 */
	public static int getCutindex(String name, int size)
	{
		int cha = 0;
		char[] chars = name.toCharArray();
		byte[] bs = "\u96e3".getBytes();

		for (int i = 0; i < chars.length; i++)
		{
			if (String.valueOf(chars[i]).getBytes().length == bs.length)
				cha += 2;
			else
				cha += 1;

			if (size > 8 && size <= 16)
			{
				if (cha == 7)
				{
					// A wide next character would push line one from 7 to 9, so the cut comes
					// before it. A narrow one lets the loop go on to reach 8, e.g. "A" plus three
					// wide characters cuts at 4.
					if (String.valueOf(chars[i + 1]).getBytes().length == bs.length)
						return i + 1;
				}
				else if (cha == 8)
					return i + 1;

			}
			else if (size > 16 && size <= 20)
			{
				if (cha == 10)
					return i + 1;
			}
			else if (size > 20)
			{
				if (cha == 12)
					return i + 1;
			}
		}
		return 0;
	}
	
	

}
