/*
 * Static helpers for an Android trading app, built mostly around lazily filled Properties caches
 * for messages, main configuration, trade configuration, trade icons and behaviour flags. Each
 * getter fills its table only while it is null or empty. It layers a bundled raw resource, private
 * files, JSON and shared-preference text, and later sources overwrite earlier keys. The clear
 * methods empty the tables so the next getter call rebuilds them. Building the configuration also
 * writes derived state into CommonInfo statics and the PushConfigure singleton, and helpers such
 * as checkProperties and useInfoToSetting read configProperties directly, so they depend on an
 * earlier load. The other methods format volumes, split item names into two display lines, resolve
 * stock detail menus through key fallbacks, persist investment column layouts, and handle file,
 * zip, keyboard and unit conversions.
 */
package com.drateto.variable.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.SystemSettingMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtility {
	/**
	 * Log tag used when the password-based unzip reports a failure.
	 */
	private static final String TAG = "CommonUtility";
	private static final boolean DEBUG = false;
	/**
	 * Lazily filled caches that stay in place between calls. Each one is rebuilt only when its
	 * getter finds it null or, except for tradeIconProperties, empty.
	 */
	private static Properties messageProperties;
	private static Properties tradeConfigProperties;
	private static Properties configProperties;
	private static Properties tradeIconProperties;
	private static Properties behaviorProperties;
	
	/**
	 * Returns true only when the display mode chosen by loadShowMode, multiShowMode or
	 * useInfoToSetting is the single-window constant; the context argument is not read.
	 */
	public static boolean CheckOldMenu(Context context)
	{
		return CommonInfo.showMode == CommonInfo.SHOW_MODE_SINGLE_WINDOW;
	}

	/**
	 * Scans the push items that setPushItem registered in the PushConfigure singleton and returns
	 * the open flag of the first one whose type is "02". With no such item, including before any
	 * configuration load, the result is false.
	 */
	public static boolean checkAlertStatus () {
		List<PushConfigure.PushItem> pushItems = PushConfigure.getInstance().getAllPushItem();
		for (PushConfigure.PushItem pushItem : pushItems) {
			if (pushItem.type.equals("02")) {
				return pushItem.open;
			}
		}
		return false;
	}

	/**
	 * Decides whether a market's quotes count as delayed for menu lookup. Market types 07 and 08
	 * consult CNType, 11 to 13 consult USType and 09 consults HKType, and the answer is true only
	 * when that flag is set and is not "1" in any letter case. Every other market type, and a null
	 * flag, gives false. Switching on a String requires marketType to be non-null.
	 */
	private static boolean checkDelay(String marketType) {
		switch (marketType) {
			case "07":
			case "08":
				return CommonInfo.CNType != null && !CommonInfo.CNType.equalsIgnoreCase("1");
			case "11":
			case "12":
			case "13":
				return CommonInfo.USType != null && !CommonInfo.USType.equalsIgnoreCase("1");
			case "09":
				return CommonInfo.HKType != null && !CommonInfo.HKType.equalsIgnoreCase("1");
		}

		return false;
	}

	/**
	 * Shorthand for checkProperties with a false default.
	 */
	public static boolean checkProperties(String key){
		return checkProperties(key, false);
	}

	/**
	 * Reads configProperties as it currently stands and never triggers a load, so before
	 * getConfigProperties has run, or after a clear, every key returns the default. When the key
	 * is present, only the exact value "Y" counts as true; "y", "N" or any other text gives false
	 * rather than the default.
	 */
	public static boolean checkProperties(String key, boolean defaultStr){
		if(TextUtils.isEmpty(key)){
			return defaultStr;
		}

		if (configProperties != null && !configProperties.isEmpty() && configProperties.containsKey(key)) {
			return configProperties
					.getProperty(key, "N")
					.equals("Y");
		}

		return defaultStr;
	}

	public static boolean checkShareEnable(Context context) {
		boolean result = false;
		String appCode;
		String[] keys;
		try {
			// Any failure here, including a missing APP_SET_Code property that leaves appCode
			// null, is treated as sharing being disabled.
			appCode = getConfigProperties(context).getProperty("APP_SET_Code");
			keys = appCode.split(",");
		}
		catch (Exception e) {
			return result;
		}
		// APP_SET_Code is a comma list of enabled setting codes. Sharing can be on only when
		// CommunityShare appears in it, and then the stored preference decides, falling back to
		// the CommunityShare boolean resource when nothing is stored.
		for (String key : keys) {
			if (key.equals("CommunityShare")) {
				try {
					SharePreferenceManager manager = new SharePreferenceManager(context);
					manager.loadPreference();
					result = manager.getBoolean(SharePreferenceKey.COMMUNITY_SHARE, 
							context.getResources().getBoolean(R.bool.CommunityShare));
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while reading the preference reports the feature as enabled,
					// unlike the false returned when APP_SET_Code cannot be read.
					result = true;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Empties the message, config and trade config tables in place so their getters rebuild them
	 * on the next call, and drops soundMap so the next configuration load reads sound.map again.
	 * The trade icon and behaviour tables are left as they are.
	 */
	public static void clearAll() {
		if (messageProperties != null) {
			messageProperties.clear();
		}
		
		if (configProperties != null) {
			configProperties.clear();
		}
		
		if (tradeConfigProperties != null) {
			tradeConfigProperties.clear();
		}
		
		// Nulling soundMap matters because both configuration getters call loadSoundFile only
		// while it is null, and loadSoundFile itself returns early when a map is already present.
		CommonInfo.soundMap = null;	
	}

	/**
	 * Same as clearAll except that the sound map is kept, so a rebuild of the configuration skips
	 * reloading sound.map and copying raw sounds.
	 */
	public static void clearMessageConfigProperties() {
		if (messageProperties != null) {
			messageProperties.clear();
		}
		
		if (configProperties != null) {
			configProperties.clear();
		}
		
		if (tradeConfigProperties != null) {
			tradeConfigProperties.clear();
		}		
	}

	/**
	 * Forces only the trade configuration to be rebuilt, leaving the main configuration and
	 * messages cached.
	 */
	public static void clearOnlyTradeConfigProperties() {
		if (tradeConfigProperties != null) {
			tradeConfigProperties.clear();
		}				
	}

	/**
	 * Returns true when any comma-separated id in uid contains any semicolon-separated code from
	 * Code as a substring. Example: uid "A123,B456" and Code "45;ZZ" give true because "B456"
	 * contains "45". A null or blank uid gives false, and an empty segment in Code matches every
	 * id because every string contains the empty string.
	 */
	public static boolean containIdCode(String uid, String Code) {
		if(uid == null || uid.trim().equals("")) {
			return false;
		}
		
		String[] subcode = Code.split(";");
		String[] uidAr = uid.split(",");
		
		
		boolean found = false;
		for(String code : subcode) {	
			for(String id :  uidAr) {
				if(id.contains(code)) {
					found = true;
					return found;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Parser for the raw properties resource on platforms older than Gingerbread. Each
	 * CRLF-terminated line is split at its first '=' into key and value, with no trimming, no
	 * escape handling and no comment skipping, and lines without '=' are ignored. Example: "A=B=C"
	 * stores key "A" with value "B=C".
	 */
	private static void convertPropertiesEncode(Properties p, String response) {
		String []content = response.split("\r\n");
		int position = -1;
		for(int i=0;i<content.length;i++){
			if((position = content[i].indexOf("="))!=-1){
				p.setProperty(content[i].substring(0, position),content[i].substring(position+1,content[i].length()));
			}
		}
	}

	/**
	 * Copies the whole array; a null array throws because its length is read first.
	 */
	public static byte[] copyByteArray(byte[] bs) {
		return copyByteArray(bs, 0, bs.length);
	}

	public static byte[] copyByteArray(byte[] bs, int start, int dataLength) {
		byte []newByte;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			// Arrays.copyOfRange returns a new array of exactly dataLength bytes starting at
			// start. It pads with zeros where the range runs past the end of bs, and a start
			// beyond bs.length throws.
			newByte = Arrays.copyOfRange(bs, start, start + dataLength);
		}
		else {
			newByte = new byte[bs.length];
			System.arraycopy(bs, 0, newByte, 0, bs.length);
		}
		
		return newByte;
	}

	/**
	 * Puts ob into jobj under key in a JSON form chosen by the declared class c rather than by
	 * ob's runtime class. Arrays become a JSONArray of their raw elements, String, Boolean and the
	 * listed primitive classes are put as they are, Bundle values are converted through wrap, and
	 * Map or HashMap entries are copied with keys turned into strings. Other classes, including
	 * boxed numbers other than Boolean, fall through and add nothing. Failures inside each branch
	 * are swallowed, so a bad value leaves jobj without that key.
	 */
	public static void createJson(Object ob, Class<?> c, JSONObject jobj, String key) {
		
		if (c.isArray()) {
			// A null array writes nothing, so the key stays absent instead of being set to JSON
			// null.
			if (ob != null) {
				int length = Array.getLength(ob);
				
				JSONArray jarray = new JSONArray();
				
				for (int i = 0; i < length; i++)
					jarray.put(Array.get(ob, i));
				
				try {
					jobj.put(key, jarray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if (c.equals(String.class) || c.equals(int.class) || c.equals(float.class) ||
				c.equals(double.class) || c.equals(boolean.class) || c.equals(long.class) || c.equals(Boolean.class)) {
			try {
				// With org.json, putting a null value removes the key, so a null scalar leaves
				// jobj without it.
				jobj.put(key, ob);
			} catch (Exception e) {
			}
		}
		else if (c.equals(Bundle.class)) {			
			try {
				//bundle的取值與設值
				JSONObject jo = new JSONObject();
				
				// Each Bundle value goes through wrap so nested arrays, collections and maps
				// become JSON structures. A value wrap cannot convert comes back as null and is
				// dropped by put.
				if(ob != null){
					Bundle b = (Bundle)ob;
					for (String jkey : b.keySet()) 
						jo.put(jkey, wrap(b.get(jkey)));
					
					jobj.put(key, jo);
				}
			}
		    catch (Exception ex) {
		    }
		}
		else if (c.equals(Map.class) || c.equals(HashMap.class)) {
			//hashmap  的取值與設值
			Object[] arraykey = ((Map)ob).keySet().toArray();
			// An empty map adds nothing to jobj. Values are put unconverted, so a value JSONObject
			// rejects, such as a NaN double, is skipped with a printed stack trace while the other
			// entries are kept.
			if (((Map)ob).keySet().size() > 0) {
				JSONObject jo = new JSONObject();
				for (int j = 0; j < arraykey.length; j++){
					try {
						jo.put(String.valueOf(arraykey[j]), ((Map)ob).get(arraykey[j]));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					jobj.put(key, jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return;
		
	}

	/**
	 * Removes a file from the app's private files directory; returns false when nothing by that
	 * name was deleted.
	 */
	public static boolean deleteFile(Context context, String fileName) {
		return context.deleteFile(fileName);
	}

	/**
	 * Converts density-independent pixels to physical pixels, adding 0.5 before the int cast so
	 * positive results round to nearest. Example: density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1,
	 * returned as 21.
	 */
	public static int dip2px(Context context, float dipValue){  
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);  
    } 

	
	/**
	 * <p>檢查檔案是否存在,確認該檔案是否具有大小</p>
	 * @return true 檔案存在
	 */
	public static boolean existFile(Context context, String fileName) {
		// Reports whether a private file exists with at least one readable byte, using available()
		// on the opened stream as the size check. A missing file, an empty file or an I/O error
		// all give false.
		FileInputStream fileInput;
		try {
			fileInput = context.openFileInput(fileName);
			
			boolean isAvailable = fileInput.available() > 0;
		
			fileInput.close();
			
			return isAvailable;	
			
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		catch (NullPointerException e) {

		}
		
		return false;
	}

	/**
	 * Shortens a volume string for display by truncating whole digits, never rounding. The
	 * integer-digit count drives every branch: it is the position of '.' or, with no dot, the full
	 * length. Null, empty or "0" shows as "--". Suffix words come from getMessageProperties()
	 * without a context, so the message table must already be loaded, and marketType must be
	 * non-null.
	 */
	public static String formatVolume(String marketType, String volume) {
		if (volume ==null || volume.length()==0 || volume.equals("0"))
			return "--";
		
		int length ;
		
		int index = volume.indexOf(".");
		
		if (index ==-1)
		{
			index = volume.length();
		}
		
		// The no-argument getter returns the cached table without loading it.
		Properties p = getMessageProperties();
		
		//台股及陸股金額的格式應為x,xxx.xx百
		if (marketType.equals("01") || marketType.equals("02") || marketType.equals("03") || marketType.equals("04") 
				|| marketType.equals("10") || marketType.equals("05")
				)
		{
			// For these market types, fewer than 7 integer digits prints the integer part, and 7
			// or 8 digits drop the last 4 digits and add MILLION. From 9 digits BILLION is used:
			// the last 8 digits are dropped, and up to two of them are kept as decimals. Example:
			// "12345678" gives "1234" plus MILLION.
			length = index;
			
			// Below 7 digits any fraction is cut off, so "1234.56" becomes "1234".
			if (length <7) 
				return (volume.contains(".")==true)? volume.split("\\.")[0]:volume;
			else if (length < 9){
					return volume.substring(0, length - 4) + p.getProperty("MILLION");
			}
			else if (length < 10){
					// Nine digits keep the first 3 and put a dot before the last two of them, so
					// "123456789" becomes "1.23" plus BILLION.
					StringBuffer sb = new StringBuffer(volume.substring(0, length - 6));
					sb.insert(sb.length() - 2, ".");
				
					return sb.append(p.getProperty("BILLION")).toString();
			}
			else if (length < 11){
				
					// Ten digits keep the first 3 with one decimal, so "1234567890" becomes "12.3"
					// plus BILLION; from 11 digits only the digits before the last 8 remain.
					StringBuffer sb = new StringBuffer(volume.substring(0, length - 7));
					sb.insert(sb.length() - 1, ".");
				
					return sb.append(p.getProperty("BILLION")).toString();
			}
			else 
				return volume.substring(0, length - 8) + p.getProperty("BILLION");
				
		} 
		else if (marketType.equals("06")) 
		{
			// Market type 06 keeps decimals on small values, with fewer decimals the longer the
			// integer part, then strips trailing zeros and a trailing dot. From 7 integer digits
			// it follows the same MILLION and BILLION rules as the previous group.
			length = index;
			
			int decimalLength = 0 ;
			// This branch handles a real fractional part. A value ending in ".0" falls to the next
			// branch, which drops that ending instead. decimalLength first holds the number of
			// digits after the dot.
			if(length<7&&volume.length()>length&&!volume.endsWith(".0"))
			{
				decimalLength = volume.length()-length-1;
				if(length<3)
				{
					// With 1 or 2 integer digits up to 3 decimals are kept. Example: "12.345678"
					// has 6 decimals, so it is cut to length + 4 = 6 characters, "12.345". "1.500"
					// has only 3 decimals, so it stays whole until the trailing zeros go, giving
					// "1.5".
					decimalLength = (decimalLength>3)?(length+4):volume.length();
					
					String rvString = volume.substring(0, decimalLength);
					while(rvString.endsWith("0")||rvString.endsWith(".")){
						rvString = rvString.substring(0, rvString.length()-1);
					};
					return rvString;
				}
				else if(length<4)
				{
					// Three integer digits keep up to 2 decimals, e.g. "123.456" becomes "123.45".
					decimalLength = (decimalLength>2)?(length+3):volume.length();
					
					String rvString = volume.substring(0, decimalLength);
					while(rvString.endsWith("0")||rvString.endsWith(".")){
						rvString = rvString.substring(0, rvString.length()-1);
					};
					return rvString;
				}
				else if(length<5)
				{
					// Four integer digits keep one decimal, e.g. "1234.56" becomes "1234.5".
					decimalLength = (decimalLength>1)?(length+2):volume.length();
					
					String rvString = volume.substring(0, decimalLength);
					while(rvString.endsWith("0")||rvString.endsWith(".")){
						rvString = rvString.substring(0, rvString.length()-1);
					};
					return rvString;
				}
				else
				{
					// Five or six integer digits drop the fraction altogether.
					return volume.substring(0, length);
				}
			}
			else if(length<7)
			{
				// Handles values below 7 digits that are whole or whose fraction is exactly ".0":
				// "123.0" becomes "123", and "123" is returned unchanged.
				if(volume.endsWith(".0"))
					return volume.substring(0, volume.length()-2);
				else
					return volume;
			}
			else if (length < 9)
				return volume.substring(0, length - 4) + p.getProperty("MILLION");
			else if (length < 10){
					StringBuffer sb = new StringBuffer(volume.substring(0, length - 6));
					sb.insert(sb.length() - 2, ".");
				
					return sb.append(p.getProperty("BILLION")).toString();
			}
			else if (length < 11){
					StringBuffer sb = new StringBuffer(volume.substring(0, length - 7));
					sb.insert(sb.length() - 1, ".");
				
					return sb.append(p.getProperty("BILLION")).toString();
			}
			else 
				return volume.substring(0, length - 8) + p.getProperty("BILLION");
		} 
		else 
		{
			// The remaining market types use K, M and B with one or two truncated decimals. Fewer
			// than 5 integer digits return the string unchanged, fraction included.
			length = index;
			
			if (length < 5)
				return volume;
			else if (length < 6){
				// Five digits: "12345" keeps "123" and puts a dot before its last digit, giving
				// "12.3K". Six digits drop three to give, e.g., "123K".
				StringBuffer sb = new StringBuffer(volume.substring(0, length - 2));
				sb.insert(sb.length() - 1, ".");
				return sb.append("K").toString();
			}
			else if (length < 7){
				return new StringBuffer(volume.substring(0, length - 3)).append("K").toString();
			}
			else if (length < 8) {
				// Seven digits: "1234567" keeps "123" with a dot before its last two digits,
				// giving "1.23M". Eight digits give "12.3M" and nine give "123M".
				StringBuffer sb = new StringBuffer(volume.substring(0, length - 4));
				sb.insert(sb.length() - 2, ".");
				return sb.append("M").toString();
			}
			else if (length < 9){
				StringBuffer sb = new StringBuffer(volume.substring(0, length - 5));
				sb.insert(sb.length() - 1, ".");
				return sb.append("M").toString();
			}
			else if (length < 10){
				return new StringBuffer(volume.substring(0, length - 6)).append("M").toString();
			}
			else if (length < 11){
				// Ten digits give "1.23B" and eleven give "12.3B"; twelve or more drop the last 9
				// digits with no decimal.
				StringBuffer sb = new StringBuffer(volume.substring(0, length - 7));
				sb.insert(sb.length() - 2, ".");
				return sb.append("B").toString();
			}
			else if (length < 12){
					StringBuffer sb = new StringBuffer(volume.substring(0, length - 8));
					sb.insert(sb.length() - 1, ".");
					return sb.append("B").toString();
			}
			else 
				return new StringBuffer(volume.substring(0, length - 9)).append("B").toString();
			
		}
	}
	
	/**
	 * Builds the behaviour table from the bundled behavior resource first, then overrides from the
	 * private file behavior.txt. Each CRLF line is "key;value" or "key;value;flag". A flag of
	 * "disable" stores an empty value and any other flag keeps the value. Lines that are empty,
	 * start with '#', or split into other counts are skipped. The table is rebuilt only while it
	 * is null or empty.
	 */
	public synchronized static Properties getBehaviorProperties(Context context) {
		if (behaviorProperties == null || behaviorProperties.size() <= 0) {
			if (behaviorProperties == null)
				behaviorProperties = new Properties();
			
			loadProperties(context, R.raw.behavior, behaviorProperties);
			
			byte []data = loadFile(context, "behavior.txt");
			 
	        if (data != null) {
	        	String response = readString(data);
                
                String tmp[] = response.split("\r\n");
                for (int i=0; i<tmp.length; i++)
                { 
                	if(tmp[i].startsWith("#") || tmp[i].length() ==0) {
                		continue;
                	}
                	String value[] = tmp[i].split(";");
                	if (value.length == 2)
                		behaviorProperties.setProperty(value[0], value[1]);
                	else if (value.length == 3) {
                		if (value[2].equals("disable")) {
                			behaviorProperties.setProperty(value[0], "");
                		}
                		else {
                			behaviorProperties.setProperty(value[0], value[1]);
                		}
                	}
                }
	        }
		}
		
		return  behaviorProperties;
	}
	
	/**
	 * On an empty cache, this variant builds the normal configuration and then overlays the
	 * pid-specific INFO file. Push items, the market info display mode and isNewLaw are recomputed
	 * afterwards because the overlay may change PUSH_ITEM, MarketInfoNotSupportSDKAPI or isNewLaw.
	 * A table that is already filled is returned untouched, so the overlay is applied only when
	 * this variant triggers the build.
	 */
	private synchronized static Properties getConfigProperties(Context context, String pid) {
		if (configProperties == null || configProperties.size() <= 0) {
			configProperties = getConfigProperties(context);
			loadFileAndSetProperties(context, pid + "_INFO.txt");
        	setPushItem(context);
        	setMarketInfoDisplayMode();
			CommonInfo.isNewLaw = checkProperties("isNewLaw", true);
		}

		return configProperties;
	}
	
	/**
	 * Builds the main configuration table in a fixed order and caches it until cleared: bundled
	 * config resource, Main data, version_Version.txt, INFO.txt with its custom overlays and PCOMS
	 * data, then the wear info stored in preferences. Each later source overwrites keys of earlier
	 * ones. The method then derives CommonInfo flags, push items, sounds, legacy setting migration
	 * and the display mode from the merged table. Methods called during the build re-enter this
	 * synchronized getter on the same thread. Once the resource has loaded any entry the table is
	 * non-empty, so they get the partial table back instead of starting another build.
	 */
	public synchronized static Properties getConfigProperties(Context context) {
		if (configProperties == null || configProperties.size() <= 0) {
			if (configProperties == null)
				configProperties = new Properties();
			
			// Products built as VERSION_CHINA take their defaults from config_cn instead of
			// config.
			if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
				loadProperties(context, R.raw.config_cn, configProperties);
			}
			else {			
				loadProperties(context, R.raw.config, configProperties);
			}	
			
			// When isRDX is set, Main is a JSON document whose "data" object holds every key and
			// value; a malformed file is logged and leaves only the resource defaults in place.
			// Otherwise Main.txt is read as "key;value" lines.
			if(CommonInfo.isRDX()){
				byte []data = loadFile(context, "Main");
				if (data != null) {
					String jsonStr = readString(data);
					
					try {
						JSONObject root = new JSONObject(jsonStr);
						JSONObject datas = root.getJSONObject("data");
						
						Iterator<String> it = datas.keys();
						
						while(it.hasNext()){
							String key = it.next();
							String value = datas.optString(key,"");
							
							configProperties.setProperty(key, value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
			}
			else {
				loadFileAndSetProperties(context, "Main.txt");
			}
			 
			// The loaders below must run after Main so that their keys win. INFO.txt must be in
			// place before APP_SET_Code, PUSH_ITEM or PCOMS keys are read further down.
			loadVersionUpdate(context);
			loadInfoFile(context);
			loadWearInfoFile(context);
			
        	// These read PUSH_ITEM and MarketInfoNotSupportSDKAPI from the merged table; isNewLaw
        	// defaults to true when the key is absent.
        	setPushItem(context);
        	setMarketInfoDisplayMode();
			CommonInfo.isNewLaw = checkProperties("isNewLaw", true);
			// Map support is detected by loading classes: the legacy maps class first and, when
			// that class is absent, the Play services SupportMapFragment. isSupportGoogleMap stays
			// false only when neither loads.
			CommonInfo.isSupportGoogleMap = true;
			try {
				Class.forName("com.google.android.maps.MapActivity");	
			} catch (Exception e) {
				CommonInfo.isSupportGoogleMap = false;			
			}
			
			if (!CommonInfo.isSupportGoogleMap) {
				try {
					Class.forName("com.google.android.gms.maps.SupportMapFragment");
					CommonInfo.isSupportGoogleMap = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Sound data is read only once per process unless clearAll resets soundMap.
			if (CommonInfo.soundMap == null)
				loadSoundFile(context);
			
			// A stored ad server address for this product switches SHOW_ADS on regardless of the
			// bundled value.
			if(DBUtility.loadByteData(context, CommonInfo.prodID + "_ADSERVER_IP") != null)
				configProperties.setProperty("SHOW_ADS", "Y");
			
			
			// Legacy settings are migrated and the display mode chosen only after APP_SET_Code and
			// SYSTEM_SETTING_SWITCH_MODE have their final values in the table.
			loadDefaultSystemSetting(context);
			loadShowMode( context);

			// EnableOddQuote must be present in the merged table, since its value is compared
			// directly. This step can only switch enableOddQuote on and leaves an earlier true in
			// place.
			if (configProperties.getProperty("EnableOddQuote").equals("Y"))
				CommonInfo.enableOddQuote = true;
			
			// These two flags are reassigned on every build and default to false.
			CommonInfo.enableOddLotDayTrading = checkProperties("EnableOddLotDayTrading", false);
			CommonInfo.clouldDownloadCTY = checkProperties("ClouldDownloadCTY",false);
		}

		return configProperties;
	}
	
	/**
	 * Finds where to cut a display name by width. A character counts as 2 units when its
	 * default-charset encoding is as long as that of the reference CJK character "難" (3 bytes
	 * under UTF-8), and as 1 otherwise. sumvalue is the total width computed by setnames. The
	 * result is the number of characters before the cut, or 0 when the running width never lands
	 * on a target.
	 */
	public static int getCutindex(String value, int sumvalue) 
	{
		char[] arr = value.toCharArray();
		String str = "";
		byte[] eg = "難".getBytes();
		int sum = 0;
		// 用sum這個變數去累計1個字符的時候是否是兩個位元的編碼，若是，遞增2，否則為1
		for (int i = 0; i < arr.length; i++) 
		{
			// 判斷字符串中每1個字符是否為兩個位元的編碼
			if (String.valueOf(arr[i]).getBytes().length == eg.length)
				sum = sum + 2;
			else
				sum = sum + 1;
			// For totals of 9 to 16 units the cut comes at width 8, or already at width 7 when the
			// next character is 2 units wide and would carry the line to 9. Example: "A" followed
			// by four CJK characters reaches 7 after the fourth character, and the next one is
			// wide, so 4 characters are kept.
			if (sumvalue>8 && sumvalue<=16 && (sum == 7)&& (String.valueOf(arr[i+1]).getBytes()).length == eg.length ) {
				str = value.substring(0, i + 1);
				break;
			}
			// Example: ten ASCII letters total 10 units. Width 7 is reached at the seventh letter
			// but the next letter is narrow, so the cut waits until width 8 and 8 characters are
			// kept.
			if (sumvalue>8 && sumvalue<=16 && sum == 8) {
				str = value.substring(0, i + 1);
				break;
			}
			// Totals of 17 to 20 units cut at the first of widths 9 or 10 that the running sum
			// lands on.
			if(sumvalue>16 && sumvalue<=20 && sum == 9) {
				str = value.substring(0, i + 1);
				break;
			}
			if(sumvalue>16 && sumvalue<=20 && sum == 10) {
				str = value.substring(0, i + 1);
				break;
			}
			//其他未滿12字元或無法剛好切到第N字元的文字
			if(sumvalue>20 && sum == 12) {
				// Totals above 20 cut only when the running sum lands exactly on 12. A wide
				// character that jumps from 11 to 13 leaves str empty and the result 0, which
				// setnames treats as no split.
				str = value.substring(0, i + 1);
				break;
			}
		}
		return str.length();
	}

	/**
	 * Decodes an image file from the app's assets through BitmapFactory; whether WebP decodes
	 * depends on the platform's codec support. Any failure, including a missing asset, is printed
	 * and null is returned.
	 */
	public static Bitmap getDrawableFromWebp(Activity activity, String path) {
		Bitmap bitmap = null;
		try {
			AssetManager manager = activity.getAssets();
			InputStream stream = manager.open(path);

			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Same asset decode as getDrawableFromWebp. An IOException such as a missing file gives null,
	 * and BitmapFactory itself returns null for data it cannot decode.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		AssetManager am = context.getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Returns the column names for the realized investment table in the user's order. The stored
	 * setting is a list of indices into the INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT message
	 * list, and when nothing is stored the default column list is used. When the stored and
	 * default column counts differ, the stored order is reconciled with the defaults and written
	 * back. The setting is then decoded again so the result matches what was saved.
	 */
	public static String[] getInvestRealizeColumnName(Activity activity){
		// Nothing stored for this product means the user never customised the layout.
		String byteData = DBUtility.loadData(activity, CommonInfo.prodID + "_RealizeColumnSetting" );

		String[] columnDefault = null;
		if(null == byteData){
			columnDefault = getMessageProperties(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN","").split(",");
		}
		else {
			String[] columnSetting = getMessageProperties(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT","").split(",");

			ArrayList<String> collumNameArray = new ArrayList<String>();

			// Indices are grouped by ';' and separated by ','. Both separators are treated alike,
			// so "0,1,2;3" decodes to the first four sort entries in that order. A non-numeric or
			// out-of-range index is printed and skipped, which can make the result shorter than
			// the stored list.
			String[] showColumn = byteData.split(";");

			for (String _show : showColumn) {
				for (String _show2: _show.split(",")) {
					try{
						collumNameArray.add(columnSetting[Integer.parseInt(_show2)]);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			columnDefault = collumNameArray.toArray(new String[collumNameArray.size()]);

		}

		// Fresh copy of the defaults. Matched entries are blanked below, so the leftovers are the
		// defaults the stored layout does not yet contain.
		String[] currentSortCloumn = getMessageProperties(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN","").split(",");

		// Counts differ after the column set changed. Stored columns still in the defaults keep
		// their order. When the defaults are longer, the unused defaults are appended; when the
		// stored list is longer, empty placeholders are appended instead. The result is cut to the
		// default count. Example: defaults A,B,C,D with stored B,D give B,D,A,C.
		if(columnDefault.length != currentSortCloumn.length){
			String[] sort = new String[currentSortCloumn.length];

			ArrayList<String> _collumArray = new ArrayList<String>();
			ArrayList<String> tmpColumnNameArray = new ArrayList<String>();

			boolean isCheckSort = false;

			for(int i = 0 ; i < columnDefault.length ; i++){
				for(int s = 0 ; s < currentSortCloumn.length ; s++){
					if(columnDefault[i].equals(currentSortCloumn[s])){
						currentSortCloumn[s] = "";
						isCheckSort = true;
					}
				}

				if(isCheckSort){
					_collumArray.add(columnDefault[i]);
					isCheckSort = false;
				}
				else{
					// Only a stored list longer than the defaults adds an empty placeholder for a
					// column that no longer exists. Placeholders come after every kept column, so
					// the cut to the default length drops them whenever enough columns were kept.
					// Example: stored B,E,A with defaults A,B gives B,A.
					if(columnDefault.length >= currentSortCloumn.length){
						if(columnDefault.length > currentSortCloumn.length)
							tmpColumnNameArray.add("");
					}
				}
			}

			if(columnDefault.length < currentSortCloumn.length){
				for(int i = 0 ; i < currentSortCloumn.length ; i++)
				{
					if(!currentSortCloumn[i].equals(""))
						tmpColumnNameArray.add(currentSortCloumn[i]);
				}
			}

			for(int i = 0 ; i < tmpColumnNameArray.size() ; i++)
			{
				_collumArray.add(tmpColumnNameArray.get(i));
			}

			for(int i = 0 ; i < currentSortCloumn.length ; i++){
				sort[i] = _collumArray.get(i);
			}

			// Saving rewrites sort in place into index strings, which is why the setting is read
			// and decoded again at the end instead of returning these names directly.
			saveInvestRealizeColumn(activity, sort);

			columnDefault = sort;

		}
		else {
			boolean isCheckSort = false;
			for(int i = 0 ; i < currentSortCloumn.length ; i++){
				for(int s = 0 ; s < currentSortCloumn.length ; s++){
					isCheckSort = !columnDefault[i].equals(currentSortCloumn[s]) ;
				}
			}

			if(isCheckSort){
				String[] sort = new String[currentSortCloumn.length];

				ArrayList<String> _collumArray = new ArrayList<String>();
				ArrayList<String> tmpColumnNameArray = new ArrayList<String>();

				for(int i = 0 ; i < columnDefault.length ; i++){
					for(int s = 0 ; s < currentSortCloumn.length ; s++){
						if(columnDefault[i].equals(currentSortCloumn[s])){
							_collumArray.add(columnDefault[i]);
						}
						else{
							if(columnDefault.length > currentSortCloumn.length)
								tmpColumnNameArray.add("");
							else
								tmpColumnNameArray.add(currentSortCloumn[s]);
						}
					}
				}

				for(int i = 0 ; i < tmpColumnNameArray.size() ; i++){
					_collumArray.add(tmpColumnNameArray.get(i));
				}

				for(int i = 0 ; i < currentSortCloumn.length ; i++){
					sort[i] = _collumArray.get(i);
				}

				saveInvestRealizeColumn(activity, sort);

				columnDefault = sort;
			}
		}


		// Decodes the setting once more, picking up anything written above, so the returned names
		// come from storage; with nothing stored, the defaults chosen earlier are returned.
		byteData = DBUtility.loadData(activity, CommonInfo.prodID + "_RealizeColumnSetting" );

		if(null != byteData){
			String[] columnSetting = getMessageProperties(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT","").split(",");

			ArrayList<String> collumNameArray = new ArrayList<String>();

			String[] showColumn = byteData.split(";");

			for (String _show : showColumn) {
				for (String _show2: _show.split(",")) {
					try{
						collumNameArray.add(columnSetting[Integer.parseInt(_show2)]);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			columnDefault = collumNameArray.toArray(new String[collumNameArray.size()]);
		}

		return columnDefault;
	}

	/**
	 * Unrealized-table counterpart of getInvestRealizeColumnName. It runs the same decode,
	 * reconcile, save and re-decode steps, driven by the
	 * INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN and _SORT messages and the
	 * _UnrealizeColumnSetting key.
	 */
	public static String[] getInvestUnrealizeColumnName(Activity activity){
		String byteData = DBUtility.loadData(activity, CommonInfo.prodID + "_UnrealizeColumnSetting" );

		String[] columnDefault = null;
		if(null == byteData){
			columnDefault = getMessageProperties(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN","").split(",");
		}
		else {
			String[] columnSetting = getMessageProperties(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT","").split(",");

			ArrayList<String> collumNameArray = new ArrayList<String>();

			// Semicolons and commas both separate indices. An index that is not a number or lies
			// outside the sort list is printed and left out.
			String[] showColumn = byteData.split(";");

			for (String _show : showColumn) {
				for (String _show2: _show.split(",")) {
					try{
						collumNameArray.add(columnSetting[Integer.parseInt(_show2)]);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			columnDefault = collumNameArray.toArray(new String[collumNameArray.size()]);

		}

		String[] currentSortCloumn = getMessageProperties(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN","").split(",");

		// Different counts: kept stored columns come first in their stored order. Then come unused
		// defaults when the defaults are longer, or empty placeholders when the stored list is
		// longer, and the result is cut to the default count.
		if(columnDefault.length != currentSortCloumn.length){
			String[] sort = new String[currentSortCloumn.length];

			ArrayList<String> _collumArray = new ArrayList<String>();
			ArrayList<String> tmpColumnNameArray = new ArrayList<String>();

			boolean isCheckSort = false;

			for(int i = 0 ; i < columnDefault.length ; i++){
				for(int s = 0 ; s < currentSortCloumn.length ; s++){
						if(columnDefault[i].equals(currentSortCloumn[s])){
							currentSortCloumn[s] = "";
							isCheckSort = true;
						}
				}

				if(isCheckSort){
					_collumArray.add(columnDefault[i]);
					isCheckSort = false;
				}
				else{
					if(columnDefault.length >= currentSortCloumn.length){
						if(columnDefault.length > currentSortCloumn.length)
							tmpColumnNameArray.add("");
					}
				}
			}

			if(columnDefault.length < currentSortCloumn.length){
				for(int i = 0 ; i < currentSortCloumn.length ; i++)
				{
					if(!currentSortCloumn[i].equals(""))
						tmpColumnNameArray.add(currentSortCloumn[i]);
				}
			}

			for(int i = 0 ; i < tmpColumnNameArray.size() ; i++)
			{
				_collumArray.add(tmpColumnNameArray.get(i));
			}

			for(int i = 0 ; i < currentSortCloumn.length ; i++){
				sort[i] = _collumArray.get(i);
			}

			// The save converts the names in sort to their index strings in place, so the final
			// decode below supplies the names returned.
			saveInvestUnrealizeColumn(activity, sort);

			columnDefault = sort;

		}
		else {
			boolean isCheckSort = false;
			for(int i = 0 ; i < currentSortCloumn.length ; i++){
				for(int s = 0 ; s < currentSortCloumn.length ; s++){
					isCheckSort = !columnDefault[i].equals(currentSortCloumn[s]) ;
				}
			}

			if(isCheckSort){
				String[] sort = new String[currentSortCloumn.length];

				ArrayList<String> _collumArray = new ArrayList<String>();
				ArrayList<String> tmpColumnNameArray = new ArrayList<String>();

				for(int i = 0 ; i < columnDefault.length ; i++){
					for(int s = 0 ; s < currentSortCloumn.length ; s++){
						if(columnDefault[i].equals(currentSortCloumn[s])){
							_collumArray.add(columnDefault[i]);
						}
						else{
							if(columnDefault.length > currentSortCloumn.length)
								tmpColumnNameArray.add("");
							else
								tmpColumnNameArray.add(currentSortCloumn[s]);
						}
					}
				}

				for(int i = 0 ; i < tmpColumnNameArray.size() ; i++){
					_collumArray.add(tmpColumnNameArray.get(i));
				}

				for(int i = 0 ; i < currentSortCloumn.length ; i++){
					sort[i] = _collumArray.get(i);
				}

				saveInvestUnrealizeColumn(activity, sort);

				columnDefault = sort;
			}
		}


		// Re-reading storage turns the saved indices back into names for the caller.
		byteData = DBUtility.loadData(activity, CommonInfo.prodID + "_UnrealizeColumnSetting" );

		if(null != byteData){
			String[] columnSetting = getMessageProperties(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT","").split(",");

			ArrayList<String> collumNameArray = new ArrayList<String>();

			String[] showColumn = byteData.split(";");

			for (String _show : showColumn) {
				for (String _show2: _show.split(",")) {
					try{
						collumNameArray.add(columnSetting[Integer.parseInt(_show2)]);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			columnDefault = collumNameArray.toArray(new String[collumNameArray.size()]);
		}

		return columnDefault;
	}

	/**
	 * Maps a one-character attribute code to the matching STKItem field as text, e.g. 'c' reads
	 * deal and 'f' reads volume. An unknown code is logged and gives the empty string, while a
	 * known code whose field is null gives "0", so callers can tell a missing value from an
	 * unsupported code. item must be non-null.
	 */
	public final static String getItemVar(STKItem item, char strAttrType) {
		String temp = "";

		if (strAttrType == '0')
			temp = item.code;
		else if (strAttrType == '1')
			temp = item.marketType;
		else if (strAttrType == '2')
			temp = item.type;
		else if (strAttrType == '3')
			temp = item.name;

		else if (strAttrType == 'a')
			temp = item.sell;
		else if (strAttrType == 'b')
			temp = item.buy;
		else if (strAttrType == 'c')
			temp = item.deal;
		else if (strAttrType == 'd')
			temp = item.hi;
		else if (strAttrType == 'e')
			temp = item.low;
		else if (strAttrType == 'f')
			temp = item.volume;
		else if (strAttrType == 'g')
			temp = item.yClose;
		else if (strAttrType == 'h')
			temp = item.upPrice;
		else if (strAttrType == 'i')
			temp = item.downPrice;
		else if (strAttrType == 'j')
			temp = item.open;

		else if (strAttrType == 'k')
			temp = item.cBuy;
		else if (strAttrType == 'l')
			temp = item.cSell;
		else if (strAttrType == 'm')
			temp = item.cBVolume;
		else if (strAttrType == 'n')
			temp = item.cSVolume;
		else if (strAttrType == 'o')
			temp = item.classes;
		else if (strAttrType == 'p')
			temp = item.startDay;
		else if (strAttrType == 'q')
			temp = item.capital;

		else if (strAttrType == 't')
			temp = item.nOffset;
		else if (strAttrType == 'u')
			temp = item.reckon;
		else if (strAttrType == 'v')
			temp = item.status;
		else if (strAttrType == 'y')
			temp = item.buyBestFive;
		else if (strAttrType == 'z')
			temp = item.last;
		else if (strAttrType == 'B')
			temp = item.error;
		else if (strAttrType == 'D')
			temp = item.futureDV;
		else if (strAttrType == 'E')
			temp = item.ioDishFlag;
		else if (strAttrType == 'F')
			temp = item.ioCount;
		else if (strAttrType == 'G')
			temp = item.insideVolume;
		else if (strAttrType == 'K')
			temp = String.valueOf(item.unit);
		else if (strAttrType == 'L')
			temp = item.digitFormat;

		else {
			Logger.debug("tag miss!!!! :" + strAttrType);
			temp = "";
		}

		if (temp == null) {
			return "0";
		}

		return temp;
	}

	public static long getMargin(){
		return CommonInfo.margin;
	}

	/**
	 * Returns the cached message table without loading it. It is null until one of the loading
	 * variants has run, and callers such as formatVolume rely on an earlier load.
	 */
	public synchronized static Properties getMessageProperties() {
		return messageProperties;
	}

	/**
	 * Builds the message table from the bundled message resource (message_cn for VERSION_CHINA),
	 * then MSG.txt, then the WEAR_MSG_TEXT preference, with later sources overriding earlier keys.
	 * It is rebuilt only while null or empty.
	 */
	public synchronized static Properties getMessageProperties(Context context) {
		if (messageProperties == null || messageProperties.size() <= 0) {
			if (messageProperties == null)
				messageProperties = new Properties();

			if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
				loadProperties(context, R.raw.message_cn, messageProperties);
			}
			else {
				loadProperties(context, R.raw.message, messageProperties);
			}

			byte []data = loadFile(context, "MSG.txt");
	        
	        if(data != null){
	        	String response = readString(data);
                
                // MSG.txt holds CRLF lines "key;value", and a line with no ';' or with more than
                // one is ignored. A literal backslash-n in a value becomes a real newline, so
                // "HELLO;a\nb" stores a two-line value.
                String tmp[] = response.split("\r\n");

                for (int i=0; i<tmp.length; i++)
                { 
                	String value[] = tmp[i].split(";");
                	if (value.length == 2)
                		messageProperties.setProperty(value[0], value[1].replace("\\n", "\n"));
                }
	        }

			SharePreferenceManager manager = new SharePreferenceManager(context);
			manager.loadPreference();

			// Wear message text uses "key=value" lines instead; a value containing another '='
			// splits into three parts and is skipped.
			if(manager.contains(SharePreferenceKey.WEAR_MSG_TEXT)){
				String wearMsgText = manager.getString(SharePreferenceKey.WEAR_MSG_TEXT, "");

				String tmp[] = wearMsgText.split("\r\n");
				for (int i=0; i<tmp.length; i++)
				{
					String value[] = tmp[i].split("=");
					if (value.length == 2)
						messageProperties.setProperty(value[0], value[1].replace("\\n", "\n"));
				}
			}
		}
		
		return messageProperties;
	}
	
	/**
	 * This variant also overlays pid_MSG.txt after MSG.txt, so product-specific messages win over
	 * the shared file, and the WEAR_MSG_TEXT preference still has the last word. Unlike the
	 * one-argument variant, it stores values exactly as read, without turning backslash-n into a
	 * newline. The overlay happens only when this variant is the one that builds the table.
	 */
	public synchronized static Properties getMessageProperties(Context context, String pid) {

		if (messageProperties == null || messageProperties.size() <= 0) {
			if (messageProperties == null)
				messageProperties = new Properties();
			 
			if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
				loadProperties(context, R.raw.message_cn, messageProperties);
			}
			else {
				loadProperties(context, R.raw.message, messageProperties);
			}	
	        
			
			byte []data = loadFile(context, "MSG.txt");
	        
	        if(data != null){
	        	String response = readString(data);
                
                String tmp[] = response.split("\r\n");
                for (int i=0; i<tmp.length; i++)
                { 
                	String value[] = tmp[i].split(";");
                	if (value.length == 2)
                		messageProperties.setProperty(value[0], value[1]);
                }
	        }
			
			data = loadFile(context, pid + "_MSG.txt");
	        
	        if(data != null){
	        	String response = readString(data);
                
                String tmp[] = response.split("\r\n");
                for (int i=0; i<tmp.length; i++)
                { 
                	String value[] = tmp[i].split(";");
                	if (value.length == 2)
                		messageProperties.setProperty(value[0], value[1]);
                }
	        }

			SharePreferenceManager manager = new SharePreferenceManager(context);
			manager.loadPreference();

			if(manager.contains(SharePreferenceKey.WEAR_MSG_TEXT)){
				String tmp[] = manager.getString(SharePreferenceKey.WEAR_MSG_TEXT, "").split("\r\n");
				for (int i=0; i<tmp.length; i++)
				{
					String value[] = tmp[i].split("=");
					if (value.length == 2)
						messageProperties.setProperty(value[0], value[1]);
				}
			}
		}
		
		return messageProperties;
	}
	
	/**
	 * Resolves the comma-separated menu codes for an item's detail screen by trying configuration
	 * keys from most to least specific and returning the first one present. Null comes back only
	 * when the final default is missing or empty. When both marketType and type are null, the
	 * default key is read directly. Every step calls getConfigProperties, which returns the cached
	 * table after the first build.
	 */
	public static String[] getPopMenuCode(Context context, String type, String marketType, String code) {
		String []menuCode;
			
		if ((marketType==null) && (type==null)) {
			String value = getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_V1_MENU_CODE");
			if((value == null) || (value.length() == 0))
				return null;
	
			menuCode = value.split(",");
			return menuCode;
		}
			
		String delay = "";
		// Warrant items are looked up under the type name WARRANT and never get the DELAY prefix.
		// Other items get DELAY when checkDelay reports the market as delayed.
		if(MarketType.isWarrantItem(context,type)){
			type ="WARRANT";
		} else if(checkDelay(marketType)){
			delay = "DELAY";
		}

		// Example keys for marketType 01, type 02 and code 2330 that is not delayed:
		// "01_02_2330_STOCK_DETAIL_FRAME_V1_MENU_CODE" first, later
		// "__01_02_STOCK_DETAIL_FRAME_V1_MENU_CODE" with an empty delay segment, or
		// "_DELAY_01_02_..." when delayed. A null argument appears in a key as the text "null".
		String key =  String.format ("%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] { marketType , type, code });

		if(getConfigProperties(context).containsKey (key )){
			menuCode = getConfigProperties(context).getProperty (key).split(",");
			return menuCode;
		}

		key =  String.format ("_%s_%s_TOP_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] { type, code });

		if(getConfigProperties(context).containsKey (key )){
			menuCode = getConfigProperties(context).getProperty ( String.format ("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] { type, code })).split(",");
			return menuCode;
		}

		// Delay-aware fallbacks come before the plain market-and-type key, so a delayed market can
		// carry its own menu for the same type.
		key =  String.format ("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] { delay ,marketType , type });

		if(getConfigProperties(context).containsKey (key )){
			menuCode = getConfigProperties(context).getProperty ( key).split(",");
			return menuCode;
		}

		key =  String.format ("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] { delay ,marketType });

		if(getConfigProperties(context).containsKey (key )){
			menuCode = getConfigProperties(context).getProperty ( key).split(",");
			return menuCode;
		}

		key =  String.format ("%s_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] { marketType , type });

		if(getConfigProperties(context).containsKey (key )){
			menuCode = getConfigProperties(context).getProperty ( key).split(",");
			return menuCode;
		}
		
		// Type-only keys start with an underscore so they cannot collide with market-only keys
		// such as "01_STOCK_DETAIL_FRAME_V1_MENU_CODE".
		key = String.format ("_%s_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] {  type });
		if(getConfigProperties(context).containsKey (key )){
			menuCode = getConfigProperties(context).getProperty ( key).split(",");
			return menuCode;
		}

		key = String.format ("%s_STOCK_DETAIL_FRAME_V1_MENU_CODE" , new Object[] {  marketType });
	
		if(getConfigProperties(context).containsKey (key)){
			menuCode = getConfigProperties(context).getProperty (key).split(",");
			return menuCode;
		}

		String value;
		// With odd-lot quotes enabled, an _ODD default list replaces the plain default when one is
		// configured.
		if(CommonInfo.enableOddQuote && getConfigProperties(context).containsKey( String.format ("STOCK_DETAIL_FRAME_V1_MENU_CODE_%s", new Object[] {  "ODD" }))){
			value = getConfigProperties(context).getProperty( String.format ("STOCK_DETAIL_FRAME_V1_MENU_CODE_%s", new Object[] {  "ODD" }));
		}
		else {
			value = getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_V1_MENU_CODE");
		}
			
		if((value == null) || (value.length() == 0))
			return null;

		menuCode = value.split(",");
			
		return menuCode;
	}

	/**
	 * Menu-name counterpart of getPopMenuCode with the same warrant and delay handling and the
	 * same key order. The names line up index for index with the codes returned for the same item
	 * when the configuration defines matching key pairs.
	 */
	public static String[] getPopMenuName( Context context , String type,String marketType , String code) {
		String []menuName;
		if ((marketType == null) && (type == null)) {
			String str = getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_V1_MENU_NAME");
			if((str == null) || (str.length() == 0))
				return null;

			menuName = str.split(",");
			return menuName;
		}

		String delay = "";
		if(MarketType.isWarrantItem(context,type)){
			type = "WARRANT";
		}
		else if(checkDelay(marketType)){
			delay = "DELAY";
		}

		//第一順位：MarketType_item type_ 商品設定值
		String key =  String.format ("%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME" , new Object[] {marketType,type,code });

		if(getConfigProperties(context).containsKey (key)){
			menuName = getConfigProperties(context).getProperty (key).split(",");
			return menuName;
		}

		// Type-and-code key with an empty market segment, e.g.
		// "_02_2330_STOCK_DETAIL_FRAME_V1_MENU_NAME".
		key =  String.format ("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME" , new Object[] {type,code });

		if(getConfigProperties(context).containsKey(key)){
			menuName = getConfigProperties(context).getProperty (key).split(",");
			return menuName;
		}

		// 第一順位：SDK延遲DELAY_MarketType_item type_ 商品設定值
		key =  String.format ("_%s_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME" , new Object[] {delay ,marketType,type });
		if(getConfigProperties(context).containsKey (key)){
			menuName = getConfigProperties(context).getProperty (key).split(",");
			return menuName;
		}

		//第二順位：SDK延遲DELAY_MarketType_商品設定值< STOCK_DETAIL_FRAME_V1_TABLE設定檔選單順序>
		key =  String.format ("_%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME" , new Object[] {delay,marketType});
		if(getConfigProperties(context).containsKey (key)){
			menuName = getConfigProperties(context).getProperty (key).split(",");
			return menuName;
		}

		//第二順位：MarketType_item type_ 商品設定值< STOCK_DETAIL_FRAME_V1_TABLE設定檔選單順序>
		key =  String.format ("%s_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME" , new Object[] {marketType,type });
		if(getConfigProperties(context).containsKey (key)){
			menuName = getConfigProperties(context).getProperty (key).split(",");
			return menuName;
		}

		//第二順位：item type_ 商品設定值< STOCK_DETAIL_FRAME_V1_TABLE設定檔選單順序>
		key =  String.format ("_%s_STOCK_DETAIL_FRAME_V1_MENU_NAME" , new Object[] {type });
		if(getConfigProperties(context).containsKey (key)){
			menuName = getConfigProperties(context).getProperty (key).split(",");
			return menuName;
		}

		key = String.format ("%s_STOCK_DETAIL_FRAME_V1_MENU_NAME" , new Object[] {  marketType });
		if(getConfigProperties(context).containsKey (key)){
			menuName = getConfigProperties(context).getProperty (key).split(",");
			return menuName;
		}

		String value;
		// The _ODD default applies only while CommonInfo.enableOddQuote is on, which
		// getConfigProperties sets from EnableOddQuote.
		if(CommonInfo.enableOddQuote && getConfigProperties(context).containsKey( String.format ("STOCK_DETAIL_FRAME_V1_MENU_NAME_%s", new Object[] {  "ODD" }))){
			value = getConfigProperties(context).getProperty( String.format ("STOCK_DETAIL_FRAME_V1_MENU_NAME_%s", new Object[] {  "ODD" }));
		}
		else {
			value = getConfigProperties(context).getProperty("STOCK_DETAIL_FRAME_V1_MENU_NAME");
		}

		if((value == null) || (value.length() == 0))
			return null;

		menuName = value.split(",");
		return menuName;
	}
	
	/**
	 * Returns a freshly created manager with its stored values loaded; callers do not share an
	 * instance.
	 */
	public static SharePreferenceManager getSharedPreferences(Context context) {
		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();
		
		return manager;
	}
	
	/**
	 * 依市場別與商品別將商品名稱切成上下兩段, 無法切割時回傳null
	 */
	public static String[] getStkName2(String item_Name, String item_Type , STKItem item) 
	{
		// Splits a product name into an upper and a lower display line by the market type in
		// item_Type and the product type in item.type; null means the name stays on one line.
		// Several branches defer to setnames, which cuts by display width, but only when
		// CommonInfo.isNewLaw is set. item must be non-null, since its type is read before any
		// branch.
		if (item_Type ==null || item_Name ==null )
			return null;
		
		char[] value = item_Name.toCharArray();
		
		String []name = new String[2];
		
		String type = item.type;
		
		// For these market types the width-based split is the only rule.
		if (item_Type.equals("01")||item_Type.equals("02")||item_Type.equals("06"))
		{
			if (CommonInfo.isNewLaw)
				return setnames(item_Name);
			else
				return null;
		}
		else if (item_Type.equals("03"))
		{
			// CommonInfo.FOE_Bundle is filled by parsePCOMSFile from common_FOE.txt. Its "FOE_F"
			// entry holds product codes whose names split after their leading non-digit run.
			Bundle FOE_Bundle = (CommonInfo.FOE_Bundle == null)? null : CommonInfo.FOE_Bundle.getBundle("FOE_F");
			//名稱包含數字 => true
			Pattern p1 = Pattern.compile(".*\\d+.*");
          	Matcher m1 = p1.matcher(item_Name);
            
          	// charFlag is true when the name contains at least one digit.
          	boolean charFlag = m1.matches();
              
          	Pattern pNumber = Pattern.compile("\\D+");
          	Matcher mNumber = pNumber.matcher(item_Name);
              
          	String last = "";
          	// last is the first run of non-digit characters, e.g. "AB" for "AB12/24"; it stays
          	// empty only when the name is all digits.
          	if(mNumber.find())
          		last = mNumber.group(0);
          	
         
          	// An all-digit name is cut into its first 4 characters and up to 4 more, so anything
          	// past 8 characters is dropped; a name of 4 or fewer characters stays on one line.
          	if(last.equals("")||last == null)
          	{
          		int length = item_Name.length();
            		
          		if (length >=8)
          		{
          			name[0] = item_Name.substring(0, 4);
              		name[1] = item_Name.substring(4, 8);
          		}
          		else if (length >4)
          		{
          			name[0] = item_Name.substring(0, 4);
          			name[1] = item_Name.substring(4, item_Name.length());
          		}
          		else
          			return null;
          	} 
          	else
          	{
          		// A slash within the last three characters marks a date-like suffix, and the cut
          		// falls two characters before it. Example: "AB12/24" has its last slash at index
          		// 4, so the lines are "AB" and "12/24". Codes containing MTX skip this rule.
          		if(charFlag&&item_Name.contains("/")&&item_Name.lastIndexOf("/")>= item_Name.length()-3&&!item.code.contains("MTX"))
          		{
          			int splitIndex = item_Name.lastIndexOf("/")-2;
          			
          			if(splitIndex<=-1)
          				return null;
          			
          			name[0] = item_Name.substring(0, splitIndex);
          			name[1] = item_Name.substring(splitIndex, item_Name.length());
          			
          		}
          		else if(item_Name.lastIndexOf(last)>-1)
          		{
          			if(charFlag)
          			{
          				String prodcode ="";
          				// Names containing 期 are cut before their trailing run of digits and
          				// slashes, e.g. "X期1206" becomes "X期" and "1206". With no such run, or
          				// when the whole name is that run, the last two characters form the second
          				// line.
          				if (item_Name.indexOf("期") >=0) {
          					int te = item_Name.length() - 1;

          					for(; te >= 0; --te) {
          						char ch = item_Name.charAt(te);
          						if(!Character.isDigit(ch) && ch != '/') {
          							break;
          						}
          					}
          					
          					if (te >= 0 && te != item_Name.length() - 1) {
          						name[0] = item_Name.substring(0, te + 1);
          						name[1] = item_Name.substring(te + 1, item_Name.length());
          					}
          					else {
          						name[0] = item_Name.substring(0, item_Name.length() - 2);
          						name[1] = item_Name.substring(item_Name.length() - 2, item_Name.length());
          					}

          					return name;
          				}
          				
          				// prodcode is the product prefix of the code: two characters, or three for
          				// MTX, after skipping a leading '*'. Example: "*MTXF6" gives "MTX" and
          				// "TXF6" gives "TX".
          				if(item.code.contains("*"))
          				{
          					if (item.code.contains("*MTX"))
          						prodcode = item.code.substring(1,4);
          					else 
          						prodcode = item.code.substring(1,3);
          				}
          				else
          				{	
          					if (item.code.contains("MTX"))
          						prodcode = item.code.substring(0,3);
          					else 
          						prodcode = item.code.substring(0,2);
          				}
          				
          				// SP products keep a fixed 6 characters on the first line.
          				if (prodcode.equals("SP"))
          				{
          					name[0] = item_Name.substring(0, 6);
          					name[1] = item_Name.substring(6, item_Name.length());
          				}
          				else if ((FOE_Bundle!=null &&  FOE_Bundle.containsKey(prodcode)) || prodcode.equals("MTX"))
          				{
          					// Products listed in FOE_F, MTX, and codes starting with '*' put the
          					// leading non-digit run on the first line. The rest, starting with the
          					// first digit, goes on the second.
          					name[0] = item_Name.substring(0, last.length());
          					name[1] = item_Name.substring(last.length(), item_Name.length());
          				}
          				else if (item.code.startsWith("*"))
          				{
          					name[0] = item_Name.substring(0, last.length());
          					name[1] = item_Name.substring(last.length(), item_Name.length());
          				}
          				else
          				{
          					// Any other product moves the last two characters to the second line.
          					name[0] = item_Name.substring(0, item_Name.length() - 2);
          					name[1] = item_Name.substring(item_Name.length() - 2, item_Name.length());
          				}
          			}
          			else 
          			{
          				// Without digits, last is the whole name, so its length is the name
          				// length. Names of 8 or more characters are cut after 4 and truncated at
          				// 8. The exception is FF codes whose name contains '/', which keep 5
          				// characters on the first line and the rest below.
          				int length = last.length();
          				
          				if (length >=8)
          				{
          					if (item.code.indexOf("FF") > -1 && item_Name.contains("/"))
          					{
          						name[0] = item_Name.substring(0, 5);
          						name[1] = item_Name.substring(5, length);
          					}
          					else
          					{
          						name[0] = item_Name.substring(0, 4);
          						name[1] = item_Name.substring(4, 8);
          					}
          				}
          				else if (length >4)
          				{
          					name[0] = item_Name.substring(0, 4);
          					name[1] = item_Name.substring(4, length);
          				}
          				else 
          					return null;
          			}
          		}
          		else
          			return null;
          	}
		}
		else if (item_Type.equals ("04")) 
		{
			char temp = '月';
			// Market type 04 splits at the last 月, which is dropped from both lines: "ABC月DEF"
			// gives "ABC" and "DEF". Without it the name stays whole.
			int index = item_Name.lastIndexOf(temp);
			
			if(index <= -1)
				return null;
			else
			{
				name[0] = item_Name.substring(0, index);
				name[1] = item_Name.substring(index+1, item_Name.length());
			}
		}
		else if (item_Type.equals("07") || item_Type.equals("08")) 
		{
			if (type != null && type.equals("01"))
			{
				// Bond-type names end the first line with the last 債, or with 债 when the
				// traditional form is absent, so the marker character stays on the upper line.
				if (item_Name.lastIndexOf("債") > -1 || item_Name.lastIndexOf("债") > -1)
				{
					int index = 0;
					index = (item_Name.lastIndexOf("債") == -1)?item_Name.lastIndexOf("债"):item_Name.lastIndexOf("債");

					name[0] = item_Name.substring(0, index+1);
					name[1] = item_Name.substring(index+1, item_Name.length());
				}
				else
				{
					if (CommonInfo.isNewLaw)
					{
						// 国开 is searched only when 國開 is absent. When found, the two marker
						// characters stay on the first line and the remainder goes below;
						// otherwise the width-based split applies.
						String 	time = (item_Name.lastIndexOf("國開") == -1)?"国开":"國開";
						
						int t = item_Name.lastIndexOf(time) ;
						if (t>-1)
						{
							name[0] = item_Name.substring(0, t+2);
							name[1] = item_Name.substring(t+2, item_Name.length());
						}
						else
							return setnames(item_Name);
					}
					else
						return null;
				}
			}
			else if (type != null && (type.equals("02") || type.equals("03")))
			{
				// Fund-type names move everything from the last "ETF" onward to the second line.
				int index = item_Name.lastIndexOf("ETF");
				
				if (index != -1)
				{
					name[0] = item_Name.substring(0, index);
					name[1] = item_Name.substring(index, item_Name.length());
				}
				else
				{
					if(CommonInfo.isNewLaw)
						return setnames(item_Name);
					else
					{
						int length = item_Name.length();
						
						if (length >= 8)
						{
							// When the fourth character is a digit, the cut moves past the digit
							// run that starts at index 4 to the first non-digit character.
							// Example: "ABC12XYZ" is cut at index 5 into "ABC12" and "XYZ". A cut
							// that would leave a single character on the second line gives null
							// instead.
							if (isNumeric(item_Name.substring(3,4)))
							{
								int startIndex = 4;
								
								for (int i = startIndex; i<length; i++)
								{
									int endIndex = i + 1;
									if (endIndex >= length)
									{
										if (!isNumeric(item_Name))
										{
											startIndex  = i;
											break;
										}
									}
									else 
									{
										if (!isNumeric(item_Name.substring(i, i+1)))
										{
											startIndex  = i;
											break;
										}
									}
								}
								
								if (startIndex +1 == length)
									return null;
								
								name[0] = item_Name.substring(0, startIndex);
								name[1] = item_Name.substring(startIndex, length);
								
							}
							else
							{
								// Otherwise the first line takes 4 characters and the second takes
								// the next 4, dropping anything beyond 8.
								name[0] = item_Name.substring(0, 4);
								name[1] = item_Name.substring(4, 8);
							}
						}
						else if (length > 4)
						{
							// Names of 5 to 7 characters test the fifth character instead;
							// otherwise they split after 4 with the rest below.
							if (isNumeric(item_Name.substring(4,5)))
							{
								int startIndex = 4;
								
								for (int i = startIndex; i<length; i++)
								{
									int endIndex = i + 1;
									if (endIndex >= length)
									{
										if (!isNumeric(item_Name))
										{
											startIndex  = i;
											break;
										}
									}
									else 
									{
										if (!isNumeric(item_Name.substring(i, i+1)))
										{
											startIndex  = i;
											break;
										}
									}
								}
								
								if (startIndex +1 == length)
									return null;
								
								name[0] = item_Name.substring(0, startIndex);
								name[1] = item_Name.substring(startIndex, length);
								
							}
							else
							{
								name[0] = item_Name.substring(0, 4);
								name[1] = item_Name.substring(4, length);
							}
						}
						else
						{
							return null;
						}
					}
				}
			}
			else if (type != null && type.equals ("ZZ"))
				return null;
			else 
			{
				// Other product types measure the trimmed length but cut the untrimmed name. A
				// leading '*' or full-width '＊' keeps 5 characters on the first line with at most
				// 4 more below, and names of exactly 5 characters with that prefix stay on one
				// line.
				int length = item_Name.trim().length();
				
				if (length >= 8)
				{
					if((item_Name.indexOf("*") == 0) || (item_Name.indexOf("＊") == 0)) {
						if (length >= 9) {
							name[0] = item_Name.substring(0, 5);
							name[1] = item_Name.substring(5, 9);
						}
						else {
							name[0] = item_Name.substring(0, 5);
							name[1] = item_Name.substring(5, length);
						}
					}
					else {
						// Without the prefix, a digit at index 4 pushes the cut past that digit
						// run, as in the fund branch above.
						if (isNumeric(item_Name.substring(4,5)))
						{
							int startIndex = 4;
							
							for (int i = startIndex; i<length; i++)
							{
								int endIndex = i + 1;
								if (endIndex >= length)
								{
									if (!isNumeric(item_Name))
									{
										startIndex  = i;
										break;
									}
								}
								else 
								{
									if (!isNumeric(item_Name.substring(i, i+1)))
									{
										startIndex  = i;
										break;
									}
								}
							}
							
							if (startIndex +1 == length)
								return null;
							
							name[0] = item_Name.substring(0, startIndex);
							name[1] = item_Name.substring(startIndex, length);
							
						}
						else
						{
							name[0] = item_Name.substring(0, 4);
							name[1] = item_Name.substring(4, 8);
						}
					}
				}
				else if (length > 4)
				{
					if((item_Name.indexOf("*") == 0) || (item_Name.indexOf("＊") == 0)) {
						if (length <= 5)
							return null;

						name[0] = item_Name.substring(0, 5);
						name[1] = item_Name.substring(5, length);
					}
					else {
						if (isNumeric(item_Name.substring(4,5)))
						{
							int startIndex = 4;

							for (int i = startIndex; i<length; i++)
							{
								int endIndex = i + 1;
								if (endIndex >= length)
								{
									if (!isNumeric(item_Name))
									{
										startIndex  = i;
										break;
									}
								}
								else
								{
									if (!isNumeric(item_Name.substring(i, i+1)))
									{
										startIndex  = i;
										break;
									}
								}
							}

							if (startIndex +1 == length)
								return null;

							name[0] = item_Name.substring(0, startIndex);
							name[1] = item_Name.substring(startIndex, length);

						}
						else {
							name[0] = item_Name.substring(0, 4);
							name[1] = item_Name.substring(4, length);
						}
					}
				}
				else
					return null;
			}
		}
		else if (item_Type.equals("09")) 
		{
			// For market type 09, only type 05 names containing ETF split before it, and other
			// names use the width rule. Without isNewLaw, names are cut after 4 characters and
			// truncated at 8.
			if (CommonInfo.isNewLaw)
			{
				int index = item_Name.indexOf("ETF");
				if(index > -1 && type != null && type.equals("05"))
				{
					name[0] = item_Name.substring(0, index);
					name[1] = item_Name.substring(index, item_Name.length());
				}
				else
					return setnames(item_Name);
			}
			else
			{
				int length = item_Name.length();
				
				if (length >= 8)
				{
					name[0] = item_Name.substring(0, 4);
					name[1] = item_Name.substring(4, 8);
				}
				else if (length > 4)
				{
					name[0] = item_Name.substring(0, 4);
					name[1] = item_Name.substring(4, length);
				}
				else
				{
					return null;
				}
			}
		}
		else if (item_Type.equals("05"))
		{
			// Market type 05 splits by product type. Type 01 uses only the width rule, type 02
			// splits before the first '(', and type 04 splits before the last ADR or falls back to
			// 4 and up to 4 characters. Other types follow the isNewLaw width rule or the
			// 4-character cut.
			if (type != null && type.equals("01"))
			{
				if (CommonInfo.isNewLaw)
				{
					return setnames(item_Name);
				}
				else
					return null;
			}
			else if (type != null && type.equals("02"))
			{
				if (CommonInfo.isNewLaw)
				{
					if (item_Name.contains("("))
					{
						int res = item_Name.indexOf("(");
						name[0] = item_Name.substring(0, res);
						name[1] = item_Name.substring(res, item_Name.length());
					}
					else
						return null;
				}
				else
					return null;
			}
			else if (type != null && type.equals("04"))
			{
				int res = item_Name.lastIndexOf("ADR");
				
				int length = item_Name.length();
				
				if (res > -1)
				{
					name[0] = item_Name.substring(0, res);
					name[1] = item_Name.substring(res, length);
				}
				else
				{
					if (length >= 8)
					{
						name[0] = item_Name.substring(0, 4);
						name[1] = item_Name.substring(4, 8);
					}
					else if (length > 4)
					{
						name[0] = item_Name.substring(0, 4);
						name[1] = item_Name.substring(4, length);
					}
					else
					{
						return null;
					}
				}
			}
			else
			{
				if (CommonInfo.isNewLaw)
				{
					return	setnames(item_Name);
				}
				else
				{
					int length = item_Name.length();
					
					if (length >= 8)
					{
						name[0] = item_Name.substring(0, 4);
						name[1] = item_Name.substring(4, 8);
					}
					else if (length > 4)
					{
						name[0] = item_Name.substring(0, 4);
						name[1] = item_Name.substring(4, length);
					}
					else
					{
						return null;
					}
				}
			}
		}
		
		else if (item_Type.equals("11") || item_Type.equals("12")|| item_Type.equals("13")) 
		{
			// Market types 11, 12 and 13 always keep the name on one line.
			return null;
		}
		else if (item_Type.equals("10"))
		{
			// For market type 10 with isNewLaw, when the last four characters are all single-width
			// the final four move to the second line, e.g. "ABCDEF1234" gives "ABCDEF" and "1234".
			// The name needs at least four characters for this check. Otherwise .IF codes keep 6
			// characters on top once the name has 8 or more, .IO codes use the width rule, and
			// everything else stays whole.
			if (CommonInfo.isNewLaw)
			{
				boolean flag = true;

		        for (int i = 1; i <= 4; i++) 
		        {
		            int k = value.length - i;
		       
		            byte[] eg = "難".getBytes();
		            if (String.valueOf(value[k]).getBytes().length == eg.length) 
		            {
		            	flag = false;
		            	break;
		            }
		        }
		        
		        if (flag)
		        {
		        	name[0] = item_Name.substring(0, item_Name.length() - 4);
		        	name[1] = item_Name.substring(item_Name.length() - 4, item_Name.length());
		        	return name;
		        }
		        
		        int length = item_Name.length();
		        
		        if (item.code.contains(".IF"))
		        {
		        	if (length >= 8)
		        	{
		        		name[0] = item_Name.substring(0, 6);
		        		name[1] = item_Name.substring(6, length);
		        	}
		        	else
		        		return null;
		        }
		        else
		        {
		        	if (item.code.contains(".IO"))
		        	{
		        		return setnames(item_Name);
		        	}	
		        	else 
		        		return null;
		        }
			}
			else
			{
				int length = item_Name.length();
		        
		        if (item.code.contains(".IF"))
		        {
		        	if (length >= 8)
		        	{
		        		name[0] = item_Name.substring(0, 6);
		        		name[1] = item_Name.substring(6, length);
		        	}
		        	else
		        		return null;
		        }
		        else
		        	return null;
			}
		}
		else
			return null;
		
		return name;
	}
	
	/**
	 * Trade configuration built without a window id overlay.
	 */
	public synchronized static Properties getTradeConfigProperties(Context context) {
		return getTradeConfigProperties(context, null);
	}
	
	/**
	 * Builds a second configuration table used for trading. It uses the same bundled config and
	 * Main.txt plus the version file, INFO.txt with an optional wid_INFO.txt overlay,
	 * CUSTOMIZE_INFO.txt, PCOMS data and wear info. It still updates shared state: it reloads
	 * PushConfigure from this table's PUSH_ITEM, recomputes map support, loads the sound map when
	 * absent and chooses the display mode. Unlike getConfigProperties, it reads Main.txt even when
	 * isRDX is set and does not touch isNewLaw, SHOW_ADS or enableOddQuote.
	 */
	public synchronized static Properties getTradeConfigProperties(Context context, String wid) { 
		if (tradeConfigProperties == null || tradeConfigProperties.size() <= 0) {

			if (tradeConfigProperties == null)
				tradeConfigProperties = new Properties();
			
			if (CommonInfo.productType == CommonInfo.VERSION_CHINA) {
				loadProperties(context, R.raw.config_cn, tradeConfigProperties);
			}
			else {
				loadProperties(context, R.raw.config, tradeConfigProperties);
			}	
			
			loadFileAndSetProperties(context, "Main.txt", tradeConfigProperties);

			loadVersionUpdate(context, tradeConfigProperties);
			loadInfoFile(context, tradeConfigProperties, wid);
			loadWearInfoFile(context, tradeConfigProperties);
			setPushItem(context, tradeConfigProperties);
			setMarketInfoDisplayMode(tradeConfigProperties);
			CommonInfo.isSupportGoogleMap = true;
			try {
				Class.forName("com.google.android.maps.MapActivity");
			} catch (Exception e) {
				CommonInfo.isSupportGoogleMap = false;
			}

			if (!CommonInfo.isSupportGoogleMap) {
				try {
					Class.forName("com.google.android.gms.maps.SupportMapFragment");
					CommonInfo.isSupportGoogleMap = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (CommonInfo.soundMap == null)
				loadSoundFile(context);

			// Passing true forces the legacy setting migration to run again even after its
			// one-time flag was cleared. That migration reads APP_SET_Code through
			// getConfigProperties, so it can start the main configuration build.
			loadDefaultSystemSetting(context, true);
			loadShowMode(context);
		}
		
		return tradeConfigProperties;
	}
	
	/**
	 * Loads TRADE_ICON.txt "key;value" lines. The table is recreated only while null, so none of
	 * the clear methods cause a reload, and a missing file leaves an empty table that stays
	 * cached.
	 */
	public synchronized static Properties getTradeIconProperties(Context context) {	
		if (tradeIconProperties == null) {
			tradeIconProperties = new Properties();
			
			
			byte []data = loadFile(context, "TRADE_ICON.txt");
	        
	        if(data != null){
	        	String response = (data == null)? "" : readString(data);
                
                String tmp[] = response.split("\r\n");
                
                for (int i=0; i<tmp.length; i++)
                { 
                	String value[] = tmp[i].split(";");
                	if (value.length == 2)
                		tradeIconProperties.setProperty(value[0], value[1]);
                }
	        }
		}
		
		return tradeIconProperties;
	}
	
	/**
	 * Reports whether the default detail menu code list contains 100252; the
	 * STOCK_DETAIL_FRAME_V1_MENU_CODE key must exist in the configuration.
	 */
	public static boolean hasNewStockDetail(final Activity activity){
		
		String []menuCode;
		String value = CommonUtility.getConfigProperties(activity).getProperty("STOCK_DETAIL_FRAME_V1_MENU_CODE");
		
		menuCode = value.split(",");
		
		boolean isValue = false;
		
		if(menuCode == null) {
			return false;
		}
		
		for (int i=0; i<menuCode.length; i++)
		{ 
			if(menuCode[i].equals("100252")) {
				isValue = true;
				break;
			}
		}
		
		return isValue;
	}
	
	/**
	 * Hides the soft keyboard attached to the given view's window; a null view does nothing.
	 */
	public static void hiddenKeyboard(Activity activity , View view){
		
		InputMethodManager imm  = (InputMethodManager) activity
	              .getSystemService( Context.INPUT_METHOD_SERVICE );
		
		if(view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Uses the window's currently focused view for the token, so nothing happens when no view has
	 * focus.
	 */
	public static void hiddenKeyboard(Activity activity){
		
		InputMethodManager imm  = (InputMethodManager) activity
	              .getSystemService( Context.INPUT_METHOD_SERVICE );
		
		View currentFocus = activity.getWindow().getCurrentFocus();
		if(currentFocus != null) {
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * Same as hiddenKeyboard(Activity) but also tolerates a missing input method service.
	 */
	public static void hideSoftKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}


	/**
	 * Uses the decor view's token, so the keyboard can be hidden even when no view has focus, but
	 * only when the input method manager reports itself active.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow( activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * CN quotes count as enabled for any set CNType other than "0"; checkDelay, by contrast,
	 * treats every value but "1" as delayed.
	 */
	public static boolean isCNTypeEnable() {
		return CommonInfo.CNType != null && !CommonInfo.CNType.equals("0");
	}

	/**
	 * SHOW_FRACTION set to N in any case switches fractions off; otherwise they are shown only in
	 * the old-version display mode.
	 */
	public static boolean isFractionFormat(Context context) {
		String value = getConfigProperties(context).getProperty("SHOW_FRACTION");
		
		if (value != null && value.equalsIgnoreCase("N"))
			return false;
		
		return CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION;
	}

	/**
	 * Looks up the menu codes for the item and reports whether the code argument itself appears
	 * among them, so the same string serves both as part of the lookup key and as the searched
	 * menu code. No menu list gives false.
	 */
	public static boolean isFunction(Activity activity, String type, String marketType, String code){
		String []menuCode = getPopMenuCode(activity, type, marketType, code);
		if (menuCode == null)
			return false;

		boolean isValue = false;

		for (int i=0; i<menuCode.length; i++)
		{
			if(menuCode[i].equals(code)) {
				isValue = true;
				break;
			}
		}

		Log.i("TEXT", "code : " + code + " isValue : " + isValue);
		return isValue;
	}

	/**
	 * Checks disabled-function keys from most to least specific and returns false on the first
	 * match. For marketType 01, type 02 and code 2330 the keys tried are "01_02_2330", "_02_2330",
	 * "01_02", "_02" and "01", the same shapes as the menu configuration keys. Parts that are null
	 * skip the keys that need them. A null or empty set enables everything.
	 */
	public static boolean isFunctionEnabled(final HashSet<String> disableEvent, STKItem item) {
		if (disableEvent != null && disableEvent.size() > 0) {
			if(item.marketType != null && item.type != null && item.code != null) {
				if(disableEvent.contains(String.format("%s_%s_%s",  item.marketType, item.type,item.code))) {
					return false;
				}
			}

			if (item.type != null && item.code != null) {
				if (disableEvent.contains(String.format("_%s_%s", item.type, item.code))) {
					return false;
				}
			}

			if (item.marketType != null && item.type != null) {
				if (disableEvent.contains(String.format("%s_%s", item.marketType, item.type))) {
					return false;
				}
			}

			if (item.type != null) {
				if (disableEvent.contains(String.format("_%s", item.type))) {
					return false;
				}
			}

			if (item.marketType != null) {
				if (disableEvent.contains(String.format("%s", item.marketType))) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isLayoutResponseDebug(Context context) {
		return context.getResources().getBoolean(R.bool.IsShowLayoutResponseDebug);
	}
	
	//判斷是否是數字
	public static boolean isNumeric(String aText) { 
		
		// True only when every character is an ASCII digit 0 to 9. Because the pattern allows zero
		// repetitions the empty string also counts as numeric, and a null argument throws.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(aText); 
		if( !isNum.matches() ){ 
			return false; 
		} 
		return true; 
	}
	
	/**
	 * Overseas futures codes are recognised solely by containing ".IF"; null gives false.
	 */
	public static boolean isOverseasFuturesProduct(String itemCode){
		if (itemCode != null && itemCode.contains(".IF"))
			return true;
		else 
			return false;
	}
	
	public static boolean isPortrait(Activity activity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Fraction display is tied to market type 10 alone; the context is not read.
	 */
	public static boolean isShowFraction(Context context, STKItem item) {
		boolean result = false;
		
		//判斷是否回報價格為分數型式
		if (item != null && item.marketType != null && item.marketType.equals("10"))
			result = true;
			
		return result;
	}
	
	public static final boolean isShowFractionNumber(String value) {
		return FinanceFormat.isShowFractionNumber(value);
	}
	
	/**
	 * All three checks must pass: fraction format enabled, an .IF product code in pitem, and a
	 * value in item that FinanceFormat accepts as a fraction number. Any exception along the way
	 * gives false.
	 */
	public static boolean isShowFractionStyle(Context context, String item, String pitem) {
		
		try {
			if (isFractionFormat(context) && isOverseasFuturesProduct(pitem) && isShowFractionNumber(item))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * SHOW_TEN_PRICE is a comma list of market types, and the result is true when marketType is
	 * one of them. Null arguments and type ZZ give false, and the property must be present in the
	 * configuration.
	 */
	public static boolean isShowTenPrice(Context context, String marketType, String type) {
		boolean result = false;
		
		if (marketType == null || type == null || type.equals("ZZ"))
			return result;
		
		String value = getConfigProperties(context).getProperty("SHOW_TEN_PRICE");
		String ids[] = value.split(",");
		
		for (String id : ids) {
			if (id.equals(marketType)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Speech input is reported only for the "INTERNET" caller, and then only when some installed
	 * activity can handle RecognizerIntent.ACTION_RECOGNIZE_SPEECH.
	 */
	public static boolean isSupportSpeechToText(Activity activity, String callobj) 
	{
		if(callobj.equals("INTERNET"))
		{
			PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities == null || activities.isEmpty())
			   return false;
			else
			   return true;
		}else
		{
			return false;
		}
		
	}

	private static void loadDefaultSystemSetting(Context context) {
		loadDefaultSystemSetting(context,false);
	}

	/**
	 * Copies legacy values kept by DBUtility into shared preferences for each code listed in
	 * APP_SET_Code. The run-once flag is cleared before copying, so later calls skip the work
	 * unless onetime is true. Boolean settings become true only when the legacy value is "1", and
	 * string settings are copied as they are. Each legacy entry is deleted after copying, so a
	 * repeated run leaves already migrated preferences untouched.
	 */
	public static void loadDefaultSystemSetting(Context context, boolean onetime) {
		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();

		// Share Preference判斷是否要寫入舊的DB的設定
		if(manager.getBoolean("loadDefaultSystemSetting", true) || onetime) {
			manager.putBoolean("loadDefaultSystemSetting", false);

			// Reads APP_SET_Code through the config getter, which may start the configuration
			// build or, during one, return the partial table.
			String value = getConfigProperties(context).getProperty("APP_SET_Code", "");
			String []inital_value = value.split(",");

			new SystemSettingMode();

			// Codes without a legacy counterpart are ignored.
			for(int i = 0 ; i <inital_value.length ; i++){
				if(inital_value[i].equals("Screen")){
					String str = DBUtility.loadData(context, "SCREEN_ALWAYS_ON");

					if(str != null){
						manager.putBoolean(inital_value[i],str.equals("1"));

						DBUtility.deleteData(context, "SCREEN_ALWAYS_ON");
					}
				}
				else if(inital_value[i].equals("FinanceInOut")){
					String str = DBUtility.loadData(context, "INOUT_SHOW_ENABLE");

					if(str != null){
						manager.putBoolean(inital_value[i],str.equals("1"));

						DBUtility.deleteData(context, "INOUT_SHOW_ENABLE");
					}
				}
				else if(inital_value[i].equals("FinanceKBar")){
					String str = DBUtility.loadData(context, "KBAR_SHOW_ENABLE");

					if(str != null){
						manager.putBoolean(inital_value[i],str.equals("1"));
						DBUtility.deleteData(context, "KBAR_SHOW_ENABLE");
					}
				}
				else if(inital_value[i].equals("OfflinePushSetting")){
					String str = DBUtility.loadData(context, "OFFLINE_PUSH_TAG");

					if(str != null){
						manager.putBoolean(inital_value[i],str.equals("1"));
						DBUtility.deleteData(context, "OFFLINE_PUSH_TAG");
					}
				}
				else if(inital_value[i].equals("FlashingItemNameSetting")){
					String str = DBUtility.loadData(context, "FLASHING_STOCK_NAME");

					if(str != null){
						manager.putBoolean(inital_value[i],str.equals("1"));
						DBUtility.deleteData(context, "FLASHING_STOCK_NAME");
					}
				}
				else if(inital_value[i].equals("StockDescriptionTagSetting")){
					String str = DBUtility.loadData(context, "DAYTRADE_ICON");

					if(str != null){
						manager.putBoolean(inital_value[i],str.equals("1"));
						DBUtility.deleteData(context, "DAYTRADE_ICON");
					}
				}
				else if(inital_value[i].equals(SharePreferenceKey.CERTIFICATION_NOTICE_MESSAGE)){
					String str = DBUtility.loadData(context, "CertificationNoticeMessage");

					if(str != null){
						manager.putString(SharePreferenceKey.CERTIFICATION_NOTICE_MESSAGE,str);
						DBUtility.deleteData(context, "CertificationNoticeMessage");
					}
				}
				else if(inital_value[i].equals(SharePreferenceKey.AUTO_LOGOUT)){
					String str = DBUtility.loadData(context, "AUTO_LOGOUT");

					if(str != null){
						manager.putString(SharePreferenceKey.AUTO_LOGOUT,str);
						DBUtility.deleteData(context, "AUTO_LOGOUT");
					}
				}
			}
		}
	}

	/**
	 * Reads a whole private file into a buffer sized by available() with a single read call. A
	 * missing file or an I/O error gives null, and an empty file gives an empty array.
	 */
	public static byte[] loadFile(Context context, String fileName) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			byte[] buff = new byte[fis.available()];
			fis.read(buff);
			fis.close();
			return buff;
			
		} catch (IOException e) {
			return null;
		}
		catch (NullPointerException e) {
			return null;
		}
	}
	
	private static void loadFileAndSetProperties(Context context, String fileName) {
		loadFileAndSetProperties(context, fileName, configProperties);
	}
	
	/**
	 * Overlays "key;value" lines from a private file onto p; a missing file changes nothing. Lines
	 * starting with '#' are comments. Lines that do not split into exactly two parts are skipped,
	 * e.g. "A;B;C", and also "A;" because split drops the trailing empty value.
	 */
	private static void loadFileAndSetProperties(Context context, String fileName,
			Properties p) {
		byte[] data = loadFile(context, fileName);
		
		if (data == null)
			return;
		
		String response = readString(data);
        
        String tmp[] = response.split("\r\n");
        
        for (int i=0; i<tmp.length; i++)
        { 
        	if(tmp[i].startsWith("#"))
        		continue;
        	
        	String value[] = tmp[i].split(";");
        	if (value.length == 2){
        		p.setProperty(value[0], value[1]);
        	}
        }
	}

	private static void loadInfoFile(Context context) {
		loadInfoFile(context, configProperties);
	}

	private static void loadInfoFile(Context context, Properties properties) {
		loadInfoFile(context, properties, null);
	}

	/**
	 * Applies INFO.txt, then wid_INFO.txt when a window id is given, then CUSTOMIZE_INFO.txt, so
	 * later files win. PCOMS parsing runs last so it sees the merged PCOMS_Tag and PCOMS_File
	 * values. A missing INFO.txt skips all of these steps.
	 */
	private static void loadInfoFile(Context context, Properties properties, String wid) {
		byte[] data = loadFile(context, "INFO.txt");

		if (data == null)
			return;

		String response = readString(data);

        String tmp[] = response.split("\r\n");

        for (int i=0; i<tmp.length; i++)
        {
        	if(tmp[i].startsWith("#"))
        		continue;

        	String value[] = tmp[i].split(";");
        	if (value.length == 2){
        		properties.setProperty(value[0], value[1]);

        		// 未開放閃爍商品名稱設定時, 關閉該設定
        		if (value[0].equals("APP_SET_Code") && !value[1].contains("FlashingItemNameSetting")) {
        			// When the APP_SET_Code list does not offer FlashingItemNameSetting, the
        			// stored preference is forced off so the hidden option cannot stay on.
        			SharePreferenceManager manager = new SharePreferenceManager(context);
        			manager.loadPreference();
        			manager.putBoolean("FlashingItemNameSetting", false);
        		}
        	}
        }

        if (!TextUtils.isEmpty(wid))
        	loadFileAndSetProperties(context, wid + "_INFO.txt", properties);

        loadFileAndSetProperties(context, "CUSTOMIZE_INFO.txt", properties);
        parsePCOMSFile(context, properties);
	}
	
	/**
	 * Reads a bundled raw properties resource into properties. On Gingerbread and later it loads
	 * through a UTF-8 reader, since Properties.load with a plain InputStream decodes as
	 * ISO-8859-1. Older platforms read the bytes, decode them with readString and parse them with
	 * convertPropertiesEncode. I/O errors are ignored and may leave the table partly filled, and
	 * the stream is closed in every case.
	 */
	private static void loadProperties(Context context, int id, Properties properties) {
		InputStream is = context.getResources().openRawResource(id);
		 
        try
        { 
        	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
        	{
        		InputStreamReader inputStreamReader = null;

        		try {  
        			inputStreamReader = new InputStreamReader(is, "UTF-8");
        		} 
        		catch (UnsupportedEncodingException e2) {
        		}

        		// When the UTF-8 reader cannot be created, the stream is loaded directly in
        		// ISO-8859-1.
        		if(inputStreamReader==null)
        		{
        			properties.load(is);
        		}
        		else
        		{
        			properties.load(inputStreamReader); 
        		}
        	} 
        	else
        	{ 
        		// Older platforms read the whole resource in 4 KB chunks before decoding it.
        		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        		byte[] buff = new byte[4096]; 
        		int    size = 0;

        		while ((size = is.read(buff, 0, buff.length)) != -1) { 
        			baos.write(buff, 0, size);
        		}  

        		String temp = readString(baos.toByteArray());
        		convertPropertiesEncode(properties, temp); 
        	} 
        }
        catch (IOException e1) 
        {
        }
        finally
        {
        	try { is.close(); } catch (IOException e2) { }
        }
	}
	
	/**
	 * Copies the bundled sound clips into private files once per product, each named by the
	 * matching entry of soundName. The two arrays are parallel and must keep the same length and
	 * order. The completion marker is saved only when every file exists afterwards, so a partial
	 * copy is retried on the next call.
	 */
	public static void loadRawSoundToFile(Context context) {	     
		if (DBUtility.loadData(context, CommonInfo.prodID + "_loadSound3") == null)
		{
			String []soundName = {"0","10","1027","1260","1261","1262","1263","1264","1265","1266","1267","1268","1269","1270","1271","1272","1273","1274","1275","1276","1277","1278","1279","1280","1281","1282","1283","1284","1285","154","184","19","20","22","3","338","394","462","5","53","664","689","7","71","82","908","461","16", "305", "34", "828","57","235","10001","10002","10003","10004","10005","128"};
			int []soundFile = {R.raw.w0,R.raw.w10,R.raw.w1027,R.raw.w1260,R.raw.w1261,
					R.raw.w1262,R.raw.w1263,R.raw.w1264,R.raw.w1265,R.raw.w1266,R.raw.w1267,R.raw.w1268,
					R.raw.w1269,R.raw.w1270,R.raw.w1271,R.raw.w1272,R.raw.w1273,R.raw.w1274,R.raw.w1275,
					R.raw.w1276,R.raw.w1277,R.raw.w1278,R.raw.w1279,R.raw.w1280,R.raw.w1281,R.raw.w1282,
					R.raw.w1283,R.raw.w1284,R.raw.w1285,R.raw.w154,R.raw.w184,R.raw.w19,R.raw.w20,
					R.raw.w22,R.raw.w3,R.raw.w338,R.raw.w394,R.raw.w462,R.raw.w5,R.raw.w53,R.raw.w664,
					R.raw.w689,R.raw.w7,R.raw.w71,R.raw.w82,R.raw.w908,R.raw.w461,R.raw.w16,R.raw.w305, R.raw.w34, R.raw.w828,
					R.raw.w57,R.raw.w235,R.raw.w10001,
					R.raw.w10002,
					R.raw.w10003,
					R.raw.w10004,
					R.raw.w10005,
					R.raw.w128};
			
			boolean allSaved = true;
			for (int i = 0 ; i<soundName.length; i++)
			{
				saveRawSourceToFile(context, soundName[i], soundFile[i]);
				if (!context.getFileStreamPath(soundName[i]).exists())
					allSaved = false;
			}
			
			if (allSaved)
				DBUtility.saveData(context, CommonInfo.prodID + "_loadSound3", "Y");
		}
	}
	
	/**
	 * Chooses the display mode from CommonInfo.developShowMode. "199" defers to
	 * SYSTEM_SETTING_SWITCH_MODE in the configuration, "99" restores the stored ShowMode and
	 * offers modes 0 to 3, a comma list goes through multiShowMode, and a single value fixes the
	 * mode and stores it. An unrecognised single value leaves showMode unchanged while
	 * showMultiMode holds only the int default 0.
	 */
	private static void loadShowMode(Context context) {
		if (CommonInfo.developShowMode.equals("199"))
			useInfoToSetting(context);
		else if (CommonInfo.developShowMode.equals("99")) {
			SharePreferenceManager manager = new SharePreferenceManager(context);
			manager.loadPreference();

			CommonInfo.showMode = manager.getInt("ShowMode", 0);
			
			CommonInfo.showMultiMode = new int []{0, 1, 2, 3};
		}
		else if (CommonInfo.developShowMode.contains(",")) 
		{
			String []iset = CommonInfo.developShowMode.split(",");
			multiShowMode(context, iset);
		}
		else {
			CommonInfo.showMultiMode = new int[1];
			if (CommonInfo.developShowMode.equals("0")) {
				CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
				CommonInfo.showMultiMode[0] = CommonInfo.showMode;
			}
			else if (CommonInfo.developShowMode.equals("1") || CommonInfo.developShowMode.equals("N1")) {
				CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
				CommonInfo.showMultiMode[0] = CommonInfo.showMode;
				// Both "1" and "N1" select single-window; only N1 sets isNewOneMode.
				if (CommonInfo.developShowMode.equals("N1"))
					CommonInfo.isNewOneMode = true;
				else 
					CommonInfo.isNewOneMode = false;
			}
			else if (CommonInfo.developShowMode.equals("2")) {
				CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
				CommonInfo.showMultiMode[0] = CommonInfo.showMode;
			}
			else if (CommonInfo.developShowMode.equals("3")) {
				CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
				CommonInfo.showMultiMode[0] = CommonInfo.showMode;
			}
			
			SharePreferenceManager manager = new SharePreferenceManager(context);
			manager.loadPreference();

			// The fixed mode is stored under ShowMode so a later "99" setting or multiShowMode can
			// restore it.
			manager.putInt("ShowMode", CommonInfo.showMode);
		}
	}
	
	/**
	 * Reads sound.map, where each line is "char,name" and the first character of the first field
	 * maps to the name, e.g. "A,1027" maps 'A' to "1027". Lines with fewer than two fields, such
	 * as blank ones, are skipped. A missing file returns before anything else, including the raw
	 * sound copy and the sound settings below.
	 */
	@SuppressWarnings("unchecked")
	public static void loadSoundFile(Context context) {
		byte []data = loadFile(context, "sound.map");
        
		if (data == null || CommonInfo.soundMap != null)
			return;
		
		// Decoded with the default charset and split on "\n"; trim removes the '\r' left by CRLF
		// files.
		String []tmp = new String(data).split("\n");
		CommonInfo.soundMap = new HashMap<Character, String>(tmp.length);
		
		for (String string : tmp) {
			string = string.trim();
			String[] value = string.split(",");
			if (value != null && value.length >= 2)
				CommonInfo.soundMap.put(value[0].charAt(0), value[1]);
		}
		
		loadRawSoundToFile(context);
		
        // On the first run OFF is stored for REPORT_PRICE_ON; afterwards both sound flags follow
        // whether the stored value is exactly "ON".
        if(DBUtility.loadData(context, "REPORT_PRICE_ON")==null){
			DBUtility.saveData(context, "REPORT_PRICE_ON", "OFF");
			CommonInfo.isSoundPlayOn = false;
		}
        else{
        	CommonInfo.isSoundSettingChanged = 
        			DBUtility.loadData(context, "REPORT_PRICE_ON").equals("ON") ? true :false;
        	
        	CommonInfo.isSoundPlayOn = 
        			DBUtility.loadData(context, "REPORT_PRICE_ON").equals("ON") ? true :false;
        }

		// When TTS_FUNCTION is configured, sound play is enabled only for "1"; without it, sound
		// play stays enabled.
		CommonInfo.isOpenSoundPlay = true;
		if(getConfigProperties(context).containsKey("TTS_FUNCTION")){
			CommonInfo.isOpenSoundPlay = getConfigProperties(context).getProperty("TTS_FUNCTION").equals("1");
		}
	}
	
	private static void loadVersionUpdate(Context context) {
		loadVersionUpdate(context, configProperties);
	}
	
	/**
	 * Copies update details from the AndroidVersion object in version_Version.txt. SN, Enforce,
	 * EnforcePeriod and Message are required; a missing one throws after any earlier ones are
	 * already set, leaving a partial update that is only logged. EnforceThisVersion defaults to N,
	 * and DateTime and Url are stored only when non-empty.
	 */
	private static void loadVersionUpdate(Context context, Properties properties) {
		byte []data = loadFile(context, "version_Version.txt");
        
		if( data != null) {
			String response = readString(data);
			try {
				JSONObject root = new JSONObject(response);
				JSONObject data2 = root.getJSONObject("AndroidVersion");
				properties.setProperty("VersionSN", data2.getString("SN"));
				properties.setProperty("VersionUpdateEnforce", data2.getString("Enforce"));
				properties.setProperty("VersionEnforcePeriod", data2.getString("EnforcePeriod"));
				properties.setProperty("VersionUpdateMessage", data2.getString("Message"));
				properties.setProperty("VersionEnforceThis", data2.optString("EnforceThisVersion", "N"));
				String dateTime = data2.optString("DateTime", "");
				if (dateTime.length() > 0)
					properties.setProperty("VersionUpdateDateTime", dateTime);
				String url = data2.optString("Url", "");
				if (url.length() > 0)
					properties.setProperty("VersionUpdateUrl", url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void loadWearInfoFile(Context context) {
		loadWearInfoFile(context, configProperties);
	}
	
	/**
	 * Overlays "key=value" lines from the WEAR_INFO_TEXT preference. An absent preference yields
	 * an empty string and no entries, and lines with more or fewer than one '=' are skipped.
	 */
	private static void loadWearInfoFile(Context context, Properties properties) {
		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();

		String response = "";
		
		if(manager.contains(SharePreferenceKey.WEAR_INFO_TEXT))
		{
			response = manager.getString(SharePreferenceKey.WEAR_INFO_TEXT,"");
		}
        
        String tmp[] = response.split("\n");
        for (int i=0; i<tmp.length; i++)
        { 
        	String value[] = tmp[i].split("=");
        	if (value.length == 2)
        		properties.setProperty(value[0], value[1]);
        }
	}
	
	/**
	 * Builds the list of offered display modes from entries such as "0", "1", "N1", "2" or "3" and
	 * picks the current mode. An "N" prefix or a plain "1" sets isNewOneMode, and the number after
	 * N is the mode. Example: "0,N1,2" gives modes 0, 1 and 2 with isNewOneMode true. Non-numeric
	 * entries throw NumberFormatException.
	 */
	private static void multiShowMode(Context context, String []iset) {
		CommonInfo.showMultiMode = new int[iset.length];

		CommonInfo.isNewOneMode = false;
		boolean isModeThree = false;
		
		for (int i=0; i<iset.length; i++)
		{ 
			if(iset[i].indexOf("N")>-1 || iset[i].equals("1")) {

				if(iset[i].equals("1")){
					CommonInfo.showMultiMode[i] = Integer.parseInt(iset[i]);
				}
				else{
					int mode = iset[i].indexOf("N");
					CommonInfo.showMultiMode[i] = Integer.parseInt(iset[i].substring(mode + 1, iset[i].length()));
				}

				CommonInfo.isNewOneMode = true;
			}
			else {
				CommonInfo.showMultiMode[i] = Integer.parseInt(iset[i]);
			}
			
			// Any entry containing the digit 3 switches to the rule that trusts the stored mode.
			if(iset[i].contains("3"))
				isModeThree = true;
		}

		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();

		boolean isOptionExist = false;
		
		// Without mode 3, the stored mode is kept only when it is not multiple-window and appears
		// in the offered list; otherwise the first offered mode is used. isOptionExist ends true
		// exactly when no entry matched.
		if (!isModeThree) {
			int cache = manager.getInt("ShowMode", CommonInfo.showMultiMode[0]);
			if(cache != CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
				CommonInfo.showMode = manager.getInt("ShowMode", CommonInfo.showMultiMode[0]);
				
				for (int i=0; i<CommonInfo.showMultiMode.length; i++)
				{ 
					if (CommonInfo.showMode == CommonInfo.showMultiMode[i]) {
						isOptionExist = false;
						break;
					}
					
					isOptionExist = true;
				}
				
				//如果設成上次選擇的模式的安控權限沒開啟就直接改成鍵選設定的第一個值
				if(isOptionExist){
					CommonInfo.showMode = CommonInfo.showMultiMode[0];
				}
			}
			else {
				CommonInfo.showMode = CommonInfo.showMultiMode[0];
			}
		}
		else {
			// With mode 3, the stored mode is used without checking the list. If a stored value of
			// another type makes getInt throw ClassCastException, the key is replaced by the first
			// offered mode.
			try {
				CommonInfo.showMode = manager.getInt("ShowMode", CommonInfo.showMultiMode[0]);
			}
			catch(ClassCastException ex){
				manager.remove("ShowMode").putInt("ShowMode", CommonInfo.showMultiMode[0]);
				CommonInfo.showMode = CommonInfo.showMultiMode[0];
			}
		}
		
		// The chosen mode is written back so the next start restores it.
		manager.putInt("ShowMode", CommonInfo.showMode);
	}
	
    /**
     * Turns a common_ file of "name=code" lines into two comma lists stored as tag_Code and
     * tag_Name, each with a trailing comma. Example: lines "A=1" and "B=2" under tag X give X_Code
     * "1,2," and X_Name "A,B,". Lines without '=' are skipped, and a line ending in '=' has no
     * second part and throws.
     */
    private static void parsePCOMS(Context context, String fileName, String tag, Properties properties)
    {
    	byte []data = loadFile(context, "common_" + fileName);
    	
    	if (data == null)
    		return;
    	
    	String response = readString(data);
        
        String []tmp = response.split("\r\n");
        int index = -1;
        if (tmp.length > 0)
        	index = tmp[0].indexOf("=");
        
        StringBuffer code = new StringBuffer();
        StringBuffer name = new StringBuffer();
        
        boolean isCustomNews = context.getResources().getBoolean(R.bool.CustomNews);
        
        for (int i=0; i<tmp.length; i++)
        { 
        	if(tmp[i].indexOf("=") <= -1)
        		continue;
        	
        	String value[] = tmp[i].split("=");
        	
        	// For OPTCLASS.TXT, matched in any letter case, the name keeps only the text before
        	// its first '('.
        	if (fileName.toUpperCase().equals("OPTCLASS.TXT"))
        	{
        		code.append(value[1]);
        		code.append(",");
        		String temp = value[0].split("\\(")[0];
        		name.append(temp);
        		name.append(",");
        	}
        	else if (fileName.toUpperCase().equals("NEWS.TXT"))
        	{
        		// For NEWS.TXT the left side is the code, prefixed with L_NEWS_, and the right
        		// side is the name. When the CustomNews resource is true, one L_NEWS_CUSTOM entry
        		// is inserted right after the first news entry.
        		if (isCustomNews) {
        			code.append("L_NEWS_").append(value[0]).append(",");
            		name.append(value[1]).append(",");
        			code.append("L_NEWS_CUSTOM").append(",");
            		name.append("自選新聞").append(",");
        			isCustomNews = false;
        		}
        		else {
        			code.append("L_NEWS_").append(value[0]).append(",");
            		name.append(value[1]).append(",");
        		}
        	}
        	else 
        	{
        		// Codes starting with RL lose every occurrence of RL, since replace acts on the
        		// whole string; "Name=RL123" stores code "123".
        		if((value[1].startsWith("RL")))
        			value[1] = (value[1]).toString().replace("RL", "");
        		
        		code.append(value[1]);
        		code.append(",");
        		name.append(value[0]);
        		name.append(",");
        	}
        }
    	
    	properties.setProperty(tag + "_Code",code.toString());
    	properties.setProperty(tag + "_Name",name.toString());
    }
    
    private static void parsePCOMSFile(Context context, Properties properties)
    {
    	// PCOMS_Tag and PCOMS_File are parallel comma lists. The files list must be at least as
    	// long as the tags list; extra files are ignored, and a shorter files list skips all PCOMS
    	// parsing.
    	if (properties.containsKey("PCOMS_Tag") && properties.containsKey("PCOMS_File"))
    	{
    		String []tag = properties.getProperty("PCOMS_Tag").split(",");
    		String []fileName = properties.getProperty("PCOMS_File").split(",");
    		
    		if (tag.length > 0 && fileName.length >= tag.length)
    		{
    			for (int i=0; i<tag.length; i++)
    				parsePCOMS(context, fileName[i], tag[i], properties);
    		}
    	}
    	
        // Estimate tables: each "key=value" line goes into a Hashtable, with "a:b" keys joined
        // without the colon, so "09:00=123" maps 0900 to 123. Every line must contain '='.
        byte []data = loadFile(context, "common_POW00EST.txt");
        
        if (data != null)
        {
        	String []tmp = new String(data).split("\n");

        	Hashtable<String, String> h = new Hashtable<String, String>(); 
        	
        	for ( int i=0; i<tmp.length; i++)
        	{
        		String []value = tmp[i].split("=");
        		String []estVol = value[0].trim().split(":");
        		
        		if (estVol.length >= 2)
        			h.put(estVol[0]+estVol[1], value[1].trim());
        		else
        			h.put(value[0].trim(), value[1].trim());
        	}
        	
        	// The Hashtable is stored with put rather than setProperty. Properties.getProperty
        	// returns null for non-String values, so readers must fetch it with get.
        	properties.put("POW00Value", h);
        }
        
        data = loadFile(context, "common_OTC00EST.txt");
        
        if (data != null)
        {
        	String []tmp = new String(data).split("\n");

        	Hashtable<String, String> h = new Hashtable<String, String>(); 
        	
        	for ( int i=0; i<tmp.length; i++)
        	{
        		String []value = tmp[i].split("=");
        		
        		String []estVol = value[0].trim().split(":");
        		
        		if (estVol.length >= 2)
        			h.put(estVol[0]+estVol[1], value[1].trim());
        		else
        			h.put(value[0].trim(), value[1].trim());
        	}
        	
        	properties.put("OTC00Value", h);
        }
        
        // Each "X=a,b" line in common_FOE.txt becomes a Bundle keyed "FOE_X" whose entries map
        // each trimmed item to itself. This gives the membership test getStkName2 uses through
        // FOE_F. The bundle replaces CommonInfo.FOE_Bundle only when the file exists.
        data = loadFile(context, "common_FOE.txt");
        
        if (data != null)
        {
        	String []tmp = new String(data).split("\n");
        		
        	Bundle FOE_Bundle = new Bundle();
        	
        	for (int i=0; i<tmp.length; i++)
        	{
        		String value[] = tmp[i].split("=");
        		if (value.length ==2)
        		{
        			String key = "FOE_"+value[0];
        			
        			String items[] = value[1].split(",");
        			Bundle temp = new Bundle();
        			
        			for (int j=0; j<items.length; j++)
        				temp.putString(items[j].trim(), items[j].trim());
        			
        			FOE_Bundle.putBundle(key, temp);
        		}
        	}
        	
        	CommonInfo.FOE_Bundle = FOE_Bundle;
        }
        
        // Futures class names and codes from common_FUTCLASSN.txt are stored as 03_Name and
        // 03_Code. Each line splits at its first '=', so codes may contain '='.
        data = loadFile(context, "common_FUTCLASSN.txt");
        
        if (data != null)
        {
        	String response = readString(data);
            
            StringBuilder code = new StringBuilder();
            StringBuilder name = new StringBuilder();
            
            String []tmp = response.split("\r\n");
            for (int i = 0 ; i < tmp.length; i++)
            {
            	String value = tmp[i];
            	
            	if(tmp[i] != null)
            	{			
					int position = value.indexOf("=");

					if (position >= 0) {
						name.append(value.substring(0, position));
						name.append(",");

						code.append(value.substring(position + 1, value.length()));
						code.append(",");
					}
            	}
            }
            
            properties.setProperty("03_Code", code.toString());
            properties.setProperty("03_Name", name.toString());
        }
    }
	
	/**
	 * Converts physical pixels to density-independent pixels with the same round-half-up step as
	 * dip2px. Example: 45 px at density 3.0 gives 15.0 + 0.5 = 15.5, returned as 15.
	 */
	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
	
	/**
	 * Encodes the string as UTF-8; null is returned only if the older code path cannot find the
	 * charset.
	 */
	public static byte[] readBytes(String s){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
    		return s.getBytes(Charset.forName("UTF-8"));
    	else {
    		try {
				return s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
		return null;
	}

	/**
	 * Copies length bytes starting at offset into a new array; an out-of-range slice throws.
	 */
	public static byte[] readBytes(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/**
	 * 為避免亂碼的問題,因此直接使用readString方法
	 */
	public static String readString(byte[] response) {
		// Null input stays null; otherwise the whole array is decoded.
		return (response == null)? null: readString(response, 0, response.length);
	}
	
	/**
	 * Decodes UTF-8 and trims surrounding whitespace, so a file's trailing CRLF does not leave an
	 * empty last line when callers split on it. Any decoding error or bad range gives the empty
	 * string rather than an exception.
	 */
	public static String readString(byte[] response, int offset, int length) {
		String curResponse = "";
		
		try {
				curResponse = new String(response , offset , length , "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception re){
			re.printStackTrace();
		}
		
		return curResponse;
	}
	
	/**
	 * Writes data to a private file, replacing any earlier content, since MODE_PRIVATE does not
	 * append. Returns false on I/O failure, and the finally block closes the stream when the write
	 * failed midway.
	 */
	public static boolean saveFile(Context context, String fileName, byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, context.MODE_PRIVATE); 
			fos.write(data);
			fos.flush();
			fos.close();
			fos = null;
			
			return true;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Encodes column names as their positions in the _SORT message list and stores them, rewriting
	 * the caller's array in place. A name not in the list is stored as is and skipped when
	 * decoded. Every third entry is preceded by ';' instead of ',', so seven entries 0 to 6 are
	 * saved as "0,1,2;3,4,5;6".
	 */
	private static void saveInvestRealizeColumn(Activity activity,  String [] ColumnNameArray) {
		String[] sort = getMessageProperties(activity).getProperty("INVEST_CALCULATING_REALIZE_DEFAULT_COLUMN_SORT","").split(",");

		for(int i = 0 ; i < ColumnNameArray.length ; i++){
			for(int s = 0 ; s < sort.length ; s++){
				if(ColumnNameArray[i].equals(sort[s])){
					ColumnNameArray[i] = Integer.toString(s);
				}
			}
		}

		StringBuffer buff = new StringBuffer();
		for(int i = 0 ; i < ColumnNameArray.length ; i++){
			if(i != 0){

				if (i % 3 == 0) {
					buff.append(";");
				} else {
					buff.append(",");
				}
			}
			buff.append(ColumnNameArray[i]);
		}
		
		DBUtility.saveData(activity, CommonInfo.prodID + "_RealizeColumnSetting", buff.toString());
	}

	/**
	 * Unrealized counterpart of saveInvestRealizeColumn with the same index encoding, saved under
	 * _UnrealizeColumnSetting.
	 */
	private static void saveInvestUnrealizeColumn(Activity activity,  String [] ColumnNameArray) {
			String[] sort = getMessageProperties(activity).getProperty("INVEST_CALCULATING_UNREALIZE_DEFAULT_COLUMN_SORT","").split(",");

			for(int i = 0 ; i < ColumnNameArray.length ; i++){
				for(int s = 0 ; s < sort.length ; s++){
					if(ColumnNameArray[i].equals(sort[s])){
						ColumnNameArray[i] = Integer.toString(s);
					}
				}
			}

			StringBuffer buff = new StringBuffer();
			for(int i = 0 ; i < ColumnNameArray.length ; i++){
				if(i != 0){

					if (i % 3 == 0) {
						buff.append(";");
					} else {
						buff.append(",");
					}
				}
				buff.append(ColumnNameArray[i]);
			}

			DBUtility.saveData(activity, CommonInfo.prodID + "_UnrealizeColumnSetting", buff.toString());
	}
	
	/**
	 * Copies one raw resource into a private file named outName. Platforms up to ECLAIR_MR1 read
	 * byte by byte; later ones size a buffer with available() and read it in one call. When saving
	 * fails, any partly written file is deleted so the existence check in loadRawSoundToFile
	 * counts it as missing.
	 */
	@SuppressWarnings("resource")
	public static void saveRawSourceToFile(Context context, String outName, int resurce) {
		InputStream is = context.getResources().openRawResource(resurce);

		byte  []tmpBuff = null;
		try {
			if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
				int c = 0;
					while ((c = is.read()) > -1)
						baos.write(c);

				tmpBuff = baos.toByteArray();
			} else {
				tmpBuff  = new byte[is.available()];
				is.read(tmpBuff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		if (!saveFile(context,outName, tmpBuff))
			context.deleteFile(outName);
	}
	
	private static void setMarketInfoDisplayMode() {
		setMarketInfoDisplayMode(configProperties);
	}
	
	/**
	 * When MarketInfoNotSupportSDKAPI is configured, the web view mode becomes "1" if the device
	 * SDK level appears in that comma list and "2" otherwise; without the key the mode is left
	 * unchanged. Example: the list "19, 21" on SDK 21 matches after trimming and gives "1".
	 */
	private static void setMarketInfoDisplayMode(Properties properties) {
		if (properties.containsKey("MarketInfoNotSupportSDKAPI")) {
			String []sdkApi = properties.getProperty("MarketInfoNotSupportSDKAPI", "").split(",");
			String current = String.valueOf(PhoneInfo.sdkVersionCode);
			
			CommonInfo.marketInfoWebViewMode = "2";
			
			for (String string : sdkApi) {
				if (string.trim().equals(current))
				{
					CommonInfo.marketInfoWebViewMode = "1";
					break;
				}
			}
		}
	}
	
	private static void setPushItem(Context context) {
		setPushItem(context, configProperties);
	}
	
	/**
	 * Rebuilds the PushConfigure items from PUSH_ITEM, a comma list of "type=name=open=canSetting"
	 * entries such as "02=X=1=Y". open is true for "1" and canSetting for "Y", and each entry
	 * needs all four fields. All items are cleared first, so items dropped from the configuration
	 * disappear.
	 */
	private static void setPushItem(Context context, Properties properties) {
		if (properties.containsKey("PUSH_ITEM")) {
			String [][]messageStatus = null;
			
			// The user's saved choices, "type,Y;type,N", override each item's configured open flag
			// by matching type.
			String tmpStatus = DBUtility.loadData(context, "pushMessageStatus");
			
			if (tmpStatus != null && !tmpStatus.equals("")) {
				String []tmp = tmpStatus.split(";");
				
				messageStatus = new String [tmp.length][2];
				
				for (int i=0; i<tmp.length; i++)
				{
					String value[] = tmp[i].split(",");
					messageStatus[i][0] = value[0];
					messageStatus[i][1] = value[1];
				}
			}
			
			String tag[] = properties.getProperty("PUSH_ITEM","").split(",");
			PushConfigure pushConfigure = PushConfigure.getInstance();
			pushConfigure.clearAllPushItem();
			
			for (String tmp : tag) {
				String token[] = tmp.split("=");
				
				PushConfigure.PushItem pushItem = pushConfigure.createPushItem();
				pushItem.type = token[0];
				pushItem.name = token[1];
				pushItem.open = token[2].equals("1");
				pushItem.canSetting = token[3].equals("Y");
				
				if (messageStatus != null) {
					for (int i=0; i<messageStatus.length; i++) {
						if (pushItem.type.equals(messageStatus[i][0])) {
							pushItem.open = messageStatus[i][1].equals("Y");
							break;
						}
					}
				}
				
				pushConfigure.setPushItem(pushItem);
			}
		}
	}

	/**
	 * Splits a name by display width for two-line layouts. Wide characters count 2 and others 1,
	 * as in getCutindex, and only names wider than 8 units are cut. Example: "ABCDEFGHIJ" totals
	 * 10 and getCutindex returns 8, giving "ABCDEFGH" and "IJ". Null means keep one line, either
	 * because the name is narrow or because no cut point was found.
	 */
	public static String[] setnames(String value) {
		String[] name = new String[2];
		char[] arr = value.toCharArray();
		byte[] eg = "難".getBytes();
		int sum = 0;
		// 雙位元編碼的字元計2, 其餘計1
		for (char c : arr) {
			if (String.valueOf(c).getBytes().length == eg.length)
				sum = sum + 2;
			else
				sum = sum + 1;
		}

		if (sum > 8) {
			int cutIndex = getCutindex(value, sum);
			if (cutIndex > 0) {
				name[0] = value.substring(0, cutIndex);
				name[1] = value.substring(cutIndex, value.length());
				return name;
			}
		}

		return null;
	}
	
	/**
	 * Converts a Bundle value into something JSONObject accepts. null becomes JSONObject.NULL,
	 * JSON values pass through, collections and maps use the org.json constructors, and arrays are
	 * wrapped element by element. Boxed primitives and strings pass through, and other java.*
	 * objects become their toString. Anything else, or any exception, yields null, which put in
	 * createJson then drops.
	 */
	private static Object wrap(Object o) {
		if (o == null) {
			return JSONObject.NULL;
		}
		
		if (o instanceof JSONArray || o instanceof JSONObject) {
			return o;
		}
		
		if (o.equals(JSONObject.NULL)) {
			return o;
		}
		
		try {
			if (o instanceof Collection) {
				return new JSONArray((Collection) o);
			} else if (o.getClass().isArray()) {
				JSONArray ja = new JSONArray();
				
				int length = Array.getLength(o);

				for (int i = 0; i < length; i++) {
					ja.put(wrap(Array.get(o, i)));
				}

				return ja;
				
			} else if (o instanceof Map) {
				return new JSONObject((Map) o);
			} else if (o instanceof Boolean ||
					o instanceof Byte ||
					o instanceof Character ||
					o instanceof Double ||
					o instanceof Float ||
					o instanceof Integer ||
					o instanceof Long ||
					o instanceof Short ||
					o instanceof String) {
				return o;
			} else if (o.getClass().getPackage().getName().startsWith("java.")) {
				return o.toString();
			}
		} catch (Exception ignored) {
		}
		
		return null;
	}
	
	/**
	 * Logs, under the LayoutResponse tag, the milliseconds between this call and the view's next
	 * global layout pass. The listener removes itself on that first callback so only one
	 * measurement is logged. Before JELLY_BEAN, the older name of the removal method is used.
	 */
	public static void showLayoutResponseTime(final String name, final View view) {
		final long time = System.currentTimeMillis();
		
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
				Log.d("LayoutResponse", name + ":" + String.valueOf(System.currentTimeMillis() - time));
			}
		});
	}
	
	/**
	 * Forces the soft keyboard onto the currently focused view with SHOW_FORCED.
	 */
	public static void showSoftKeyboard(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) 
	        		activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
	}

	public static void switchFinanceModeBooleanToInt(Context context) {
		//轉換FinanceListMode型別(原Boolean)
		SharePreferenceManager manager = new SharePreferenceManager(context);
		// One-time migration of FinanceListMode from a stored boolean to an int: true becomes 0
		// and sets isMultipleColumn, false becomes 1 and clears it. When no boolean was stored,
		// the default is true exactly when SYSTEM_SETTING_DEFAULT_FINANCELISTMODE parses to 0, so
		// that property must be numeric. The run-once flag is cleared first.
		manager.loadPreference();

		if (manager.getBoolean("FinanceListModeSwitchBooleanToInt", true)) {
			manager.putBoolean("FinanceListModeSwitchBooleanToInt", false);
			boolean value = manager.getBoolean("FinanceListMode", Integer.parseInt(getConfigProperties(context).getProperty("SYSTEM_SETTING_DEFAULT_FINANCELISTMODE")) == 0);

			if (value) {
				manager.putInt("FinanceListMode", 0);
				CommonInfo.isMultipleColumn = true;
			}
			else {
				manager.putInt("FinanceListMode", 1);
				CommonInfo.isMultipleColumn = false;
			}
		}
	}

	/**
	 * Null, empty and "-" all normalise to "0"; any other text, including whitespace, is returned
	 * unchanged.
	 */
	public static String transValueString(String value){
		if(value == null || value.equals("-") ||value.equals("")){
			return "0";
		}else {
			return value;
		}
	}

	/**
	 * Extracts a zip file with java.util.zip into path. path is joined to each entry name by plain
	 * concatenation, so it should end with a separator. Entries whose canonical location falls
	 * outside path are skipped, folders are created on demand, and files are written byte by byte,
	 * overwriting existing ones. An archive that cannot be opened returns silently, and an error
	 * during extraction stops it, keeping files already written.
	 */
	public static void unzip(String res, String path) {
		ZipInputStream zin;
		try {
			//建立解壓縮資料夾
			File dir = new File(path);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			//建立ZipFile連接 , 開始解壓縮
			zin = new ZipInputStream(new FileInputStream(res));
		} catch (Exception e) {
			return;
		}

		try {
			//Start to Decompression file
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				//用於判斷子資料夾的判斷，假如遇到的是資料夾，就不建立檔案的動作
				String tmpPath = path + entry.getName();

				// Example: with path "/data/out/", an entry named "../other.txt" resolves to
				// "/data/other.txt" and is skipped.
				if (!isInsideDirectory(new File(path), new File(tmpPath))) {
					continue;
				}

				if (entry.isDirectory()) {
					File folderForder = new File(tmpPath);
					if (!folderForder.isDirectory()) {
						folderForder.mkdirs();
					}
				} else {
					/*
					取得資料夾路徑以利後續建立資料夾
					P.S. 這地方就是當zip檔案夾下有子資料夾時,建立子資料夾使用."/",
					取得從zip檔案開始到當前資料夾的路徑
					*/
					String filePathString = tmpPath.substring(0, tmpPath.lastIndexOf("/"));
					// The parent folder is taken from the last '/', so nested entries get their
					// directories even when the archive has no directory entries.
					File fir = new File(filePathString);
					//判斷是否有這個資料夾,沒有為false,有時為true
					if (!fir.exists()) {
						//建立資料夾路徑, 使用mkdirs比mkdir好,原因為mkdir只能建立一層資料夾,而mkdirs可建立多層資料夾
						fir.mkdirs();
					}
					//建立zip內部資料夾底下的檔案
					FileOutputStream fout = new FileOutputStream(tmpPath, false);

					try {
						//將檔案內容寫入建立的檔案
						int b;
						while ((b = zin.read()) != -1) {
							fout.write(b);
						}
						//更新緩存檔案相關資訊
						zin.closeEntry();
					} finally {
						fout.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				zin.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Extracts with zip4j, setting the password only for encrypted archives. Each header's name is
	 * resolved against the canonical target directory, and the entry is extracted only when it
	 * stays inside it. Any exception is logged and ends the extraction.
	 */
	public static void unzip(String res, String path, String password) {
		try {
			File dir = new File(path);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			ZipFile zipFile = new ZipFile(res);
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password);
			}
			File base = new File(path).getCanonicalFile();
			for (Object header : zipFile.getFileHeaders()) {
				FileHeader fileHeader = (FileHeader) header;
				if (isInsideDirectory(base, new File(base, fileHeader.getFileName()))) {
					zipFile.extractFile(fileHeader, path);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unzip exception", e);
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator to
	 * the base keeps out a sibling with a longer name: with base "/a/b", "/a/bc/x" does not start
	 * with "/a/b/" and is rejected, while "/a/b/x" and "/a/b" itself are accepted.
	 */
	private static boolean isInsideDirectory(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		String child = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return child.equals(base) || child.startsWith(prefix);
	}

	/**
	 * Writes each listed file into a new zip at zipFile, keeping only the text after the last '/'
	 * as the entry name. Two files with the same name in different folders therefore collide, and
	 * ZipOutputStream throws for the duplicate entry. A missing input throws IOException, and the
	 * zip stream is closed in every case.
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			byte[] data = new byte[1024];

			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, 1024);
				try {
					// 壓縮檔內只保留檔名
					out.putNextEntry(new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1)));
					int count;
					while ((count = origin.read(data, 0, 1024)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					origin.close();
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Applies SYSTEM_SETTING_SWITCH_MODE from configProperties, which loadShowMode reaches during
	 * the configuration build, so the table already holds INFO values. A comma list goes to
	 * multiShowMode, a single value fixes the mode as in loadShowMode, and an absent key means
	 * single-window only. Single-mode outcomes are stored under ShowMode.
	 */
	private static void useInfoToSetting(Context context) {

		if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE") != null ){

			if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").contains(",")) {
				String[] iset = configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").split(",");
				multiShowMode(context, iset);
			}
			else
			{
				CommonInfo.showMultiMode = new int[1];
				if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("0")) {
					CommonInfo.showMode = CommonInfo.SHOW_MODE_OLD_VERSION;
					CommonInfo.showMultiMode[0] = CommonInfo.showMode;
				}
				else if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("1") || configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("N1")) {
					CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
					CommonInfo.showMultiMode[0] = CommonInfo.showMode;
					if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("N1"))
						CommonInfo.isNewOneMode = true;
					else
						CommonInfo.isNewOneMode = false;
				}
				else if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("2")) {
					CommonInfo.showMode = CommonInfo.SHOW_MODE_DOUBLE_WINDOW;
					CommonInfo.showMultiMode[0] = CommonInfo.showMode;
				}
				else if (configProperties.getProperty("SYSTEM_SETTING_SWITCH_MODE").equals("3")) {
					CommonInfo.showMode = CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
					CommonInfo.showMultiMode[0] = CommonInfo.showMode;
				}

				SharePreferenceManager manager = new SharePreferenceManager(context);
				manager.loadPreference();
				manager.putInt("ShowMode", CommonInfo.showMode);
			}
		}
		else {
			CommonInfo.showMultiMode = new int[1];
			CommonInfo.showMode = CommonInfo.SHOW_MODE_SINGLE_WINDOW;
			CommonInfo.showMultiMode[0] = CommonInfo.showMode;

			SharePreferenceManager manager = new SharePreferenceManager(context);
			manager.loadPreference();
			manager.putInt("ShowMode", CommonInfo.showMode);
		}
	}


	/**
	 * Keeps a comma list of recent search entries in the BASE_COMMON_SEARCH_VIEW_V2_RECORD
	 * preference, newest first, capped at 30 entries when a list is rewritten. A first entry is
	 * stored alone, and a single stored entry gets the new one prepended unless they are equal.
	 */
	public static void userRecord(Context context, String recordData) {
		int maxRecordNum = 30;
		int recordCount;

		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();
		String value = manager.getString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD,"");

		if(value.equals("")){
			manager.putString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD,recordData);
		}
		else {
			int count = 0;
			String[] recordTmp;

			if(value.indexOf(",") > -1){
				// A match found by substring search moves recordData to the front and removes its
				// other copies. Example: "A,B,C" with "B" becomes "B,A,C".
				int index = value.indexOf(recordData);
				if(index > -1){
					String[] temp = value.split(",");
					recordCount = temp.length;

					if(recordCount < maxRecordNum){
						recordTmp = new String[recordCount];
						recordCount = temp.length;

					} else {
						recordTmp = new String[maxRecordNum];
						recordCount = maxRecordNum;
						count = 0;
					}

					recordTmp[count] = recordData;

					count++;
					for(int i=0; i<recordCount; i++){
						// Entries equal to recordData are skipped so it appears only at the front.
						if(temp[i].equals(recordData));

						else if(count < recordCount){
							recordTmp[count] = temp[i];
							count++;
						}
					}

					StringBuilder builder = new StringBuilder();
					for(int i=0; i<recordCount; i++){
						if(i==recordCount-1){
							builder.append(recordTmp[i]);
						} else {
							builder.append(recordTmp[i]);
							builder.append(",");
						}

					}
					value = builder.toString();
					manager.putString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD,value);
				}

				else {
					// A new entry is prepended, and once 30 entries are reached the oldest falls
					// off. Example: "B,C" with "A" becomes "A,B,C".
					String[] temp = value.split(",");
					recordCount = temp.length;

					if(recordCount < maxRecordNum){
						recordTmp = new String[recordCount + 1];
						count = 0;
					} else {
						recordTmp = new String[maxRecordNum];
						count = 0;
					}

					recordTmp[count] = recordData;

					count = 1;
					for(int i=0; i<recordTmp.length; i++){
						if(count < recordTmp.length ){
							recordTmp[count] = temp[i];
							count++;
						}
					}

					StringBuilder builder = new StringBuilder();
					for(int i=0; i<recordTmp.length; i++){
						if(i==recordTmp.length-1){
							builder.append(recordTmp[i]);
						} else {
							builder.append(recordTmp[i]);
							builder.append(",");
						}

					}
					value = builder.toString();
					manager.putString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD,value);
				}
			}

			else{
				// With a single stored entry, a repeat of that entry changes nothing.
				if(!value.equals(recordData)){
					value = recordData + "," + value;
					manager.putString(SharePreferenceKey.BASE_COMMON_SEARCH_VIEW_V2_RECORD,value);
				}
			}
		}
	}

}
