/*
 * Static helpers for IPv4 checks, space trimming and a report sent at most once per calendar day
 * per key. setAppwidgetUsedCount reads a stored registration id into HID and picks a device IPv4
 * address. It then compares today's date with the last report time stored under a key built from
 * HID and loginTag. If a report already went out for today or a later date it stops; otherwise it
 * saves the new time and, on a new thread, builds a URL and sends it with
 * NetworkClient.requestJSON.
 */
package com.drateto.finance.logger.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drateto.finance.logger.R;
import com.drateto.finance.sqlite.util.SharePreferenceManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

/**
 * 一些便利工具
 * 
 * 
 */
public class Utility {
	/**
	 * Set from the stored FcmRegId on every setAppwidgetUsedCount call, or empty when no id is
	 * stored; it prefixes the last-report preference key.
	 */
	private static String HID  = "";
	/**
	 * 客戶端ＩＰ
	 */
	private static String clientIP = "";
	

	/**
	 * 回傳型態為 String 的手機時間
	 * 
	 * @return date 目前手機時間
	 */
	private static String getPhoneTime() {
		// Fourteen digits in local time; setAppwidgetUsedCount compares only the first eight, year
		// then month then day.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMddHHmmss");
		String day = sdfDay.format(date);
		return day;
	}

	
	/**
	 * 判斷字串是否為有效ip
	 * 
	 * @return boolean true為有效ip false為無效ip
	 */
	public static boolean isIp(String ip) {
		boolean b = false;
        ip = trimTheSpace(ip);
        // The pattern allows one to three digits per group, so a group of 999 passes it and is
        // then rejected by the 255 check. IPv6 forms never match.
        if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String s[] = ip.split("\\.");
            if (Integer.parseInt(s[0])<=255)
                if (Integer.parseInt(s[1])<=255)
                    if (Integer.parseInt(s[2])<=255)
                        if (Integer.parseInt(s[3])<=255)
                            b = true;
        }
        return b;
	}
	
	/**
	 * 送出pnlogin記錄
	 */
	public static void setAppwidgetUsedCount(final Context context,final String appName,final String pid,final String netType,final String loginTag,final String sn) {
		//先從資料庫拿出上次傳pnlogin的時間,看有無需要傳
		SharePreferenceManager sp = new SharePreferenceManager(context );		
		// Preferences must be loaded before any getString call.
		sp.loadPreference();
		final String fcmRegId = sp.getString("FcmRegId", null);
		//從資料庫取出當初站過推播的FcmRegId來做為之後pnlogin的參數
		if(fcmRegId==null){
			HID="";
		}else{
			HID=fcmRegId;
		}
		String ip = "";
			
						
		try {
			// Any exception while listing interfaces sends the catch below to store NOIP.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
	        while (en.hasMoreElements()) { 
	            NetworkInterface intf = en.nextElement(); 
	            Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	            while (enumIpAddr.hasMoreElements()) { 
	                InetAddress inetAddress = enumIpAddr.nextElement(); 
	                // Every non-loopback IPv4 address overwrites ip, so the last one listed wins;
	                // with none the check below turns it into NOIP.
	                if (!inetAddress.isLoopbackAddress() && isIp(inetAddress.getHostAddress().toString())) {
	                    ip = inetAddress.getHostAddress().toString();
	                } 
	            } 
	        }
	        // ip is still empty when no non-loopback IPv4 address was found.
	        if(!isIp(ip)){
	        	ip = "NOIP";
	        }
		} catch (Exception ex) { 
			ip = "NOIP";
		} 	
		clientIP = ip;
		final String sendIP = ip;
		//手機目前時間
		final String phoneTime = getPhoneTime();
		//紀錄上次傳pnlogin的時間
		StringBuilder allLastLoginDataName = new StringBuilder();
		// A null or empty loginTag gives the key HID + "_lastLoginData"; otherwise the key becomes
		// HID + "_lastLoginData_" + loginTag.
		if(loginTag == null||loginTag.length()==0){
			allLastLoginDataName.append(HID);
			allLastLoginDataName.append("_lastLoginData");		
		}else{
			allLastLoginDataName.append(HID);
			allLastLoginDataName.append("_lastLoginData_");
			allLastLoginDataName.append(loginTag);
		}		
		
		// The default "0" means no earlier report, which skips the date check and sends.
		final String lastLoginTime = sp.getString(allLastLoginDataName.toString(), "0");
		// Only dates are compared, not times. A stored date equal to or later than today returns
		// early, while a stored date one day earlier falls through and sends.
		if(lastLoginTime!=null&&!lastLoginTime.equals("0")&&phoneTime.length()>=8 && lastLoginTime.length()>=8){
			String pYearS = phoneTime.substring(0, 4);
			String pMonthS = phoneTime.substring(4, 6);
			String pDayS = phoneTime.substring(6, 8);
			String lYearS = lastLoginTime.substring(0, 4);
			String lMonthS = lastLoginTime.substring(4, 6);
			String lDayS = lastLoginTime.substring(6, 8);
			try {
				if(Integer.parseInt(lYearS)>Integer.parseInt(pYearS)){
					return;
				}else if(Integer.parseInt(lYearS)==Integer.parseInt(pYearS)){
					if(Integer.parseInt(lMonthS)>Integer.parseInt(pMonthS)){
						return;
					}else if(Integer.parseInt(lMonthS)==Integer.parseInt(pMonthS)){
						if(Integer.parseInt(lDayS)>Integer.parseInt(pDayS)){
							return;
						}else if(Integer.parseInt(lDayS)==Integer.parseInt(pDayS)){
							return;
						}
					}
				}
			} catch (Exception e) {
				// An unparsable stored date is logged and falls through, so the report is sent.
				e.printStackTrace();
			}		
		}
		// The new time is saved before the thread starts, whatever the send's outcome.
		sp.putString(allLastLoginDataName.toString(), phoneTime);
		
		// 啟動 Thread , 請求資料後設定. 
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!phoneTime.equals(lastLoginTime)){
					ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					
					// The string "null" is sent when there is no active network or background data
					// is off; other network types are sent as their numeric type.
					String network = "null";
					NetworkInfo info = connectionManager.getActiveNetworkInfo();																									
					if (info != null && connectionManager.getBackgroundDataSetting()) {
						int nType = info.getType();
						if (nType == ConnectivityManager.TYPE_WIFI) {
							network = "WIFI";
						} else if(nType == ConnectivityManager.TYPE_MOBILE){
							network = "MOBILE";
						}else{
							network = String.valueOf(nType);
						}
					}
					
					// A netType of null or "INTERNET" is sent as empty, and a null loginTag or sn
					// is sent as empty.
					String url = DratetoAppWidgetTelegram.buildPnlogin(appName, "" + context.getResources().getString(R.string.app_pid), HID==null?"":HID, context.getResources().getString(R.string.app_sn), sn==null?"":sn, sendIP, network, context.getPackageName(), (netType==null||netType.equals("INTERNET") )?"":netType, "", phoneTime, phoneTime, loginTag==null?"":loginTag);
					NetworkClient connection = NetworkClient.getInstance();
					// The reply is discarded; the outcome is kept only in the shared
					// receiveStatusCode.
					connection.requestJSON(url);
				}
			}
		}).start();
	}


	/*************************************************************************
	 * 過濾字串首尾空白
	 * @return String 過濾後的字串
	 ************************************************************************/
		public static String trimTheSpace(String preTrimStr){
			// Only plain spaces start the loops, but each step also calls trim(). For example, "\t
			// a " skips the first loop, loses its final space in the second, and then trim()
			// leaves "a".
			String trimQueryStock = preTrimStr ;
			
			while(trimQueryStock.startsWith( " " )){//去掉開頭空白字元
				trimQueryStock = trimQueryStock.substring(1, trimQueryStock.length() ).trim();
			}  
			
			//掉尾空白字元
			while(trimQueryStock.endsWith( " " )){
				trimQueryStock = trimQueryStock.substring(0, trimQueryStock.length()-1).trim();
			}  
			
			return trimQueryStock;
		}
}
