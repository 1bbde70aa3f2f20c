/*
 * Static Android device helpers: dialing a number, checking for telephony and for an app that can
 * handle an intent, reading stream volume and screen density, formatting today's date, and finding
 * network addresses. dialPhone runs in a fixed order. On API 23 and above it first checks the
 * CALL_PHONE permission, then adds the tel: prefix, then starts ACTION_DIAL only when both device
 * checks pass. Every failure path shows a one-button dialog from createDialog on the UI thread.
 * Its text comes from ACCInfo by key, with a built-in default.
 */
package com.drateto.securities.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.drateto.securities.object.ACCInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class PhoneUtility
{   
	/**
	 * Builds the dialog without showing it, so callers must call show(); the only button dismisses
	 * it.
	 */
	private static AlertDialog createDialog(Context c, String message) {
		return new AlertDialog.Builder(c)
		.setPositiveButton("確定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setMessage(message)
		.create();
	}
	
	public static void dialPhone(final Activity activity, String phoneNumber){
        try {
			// Runtime permission checks exist only from API 23, so older devices skip straight to
			// dialing.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Marshmallow+
				if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							createDialog(activity,
									ACCInfo.getInstance().getMessageWithDefaultString("NO_TEL_PERMISSION", "您目前的裝置未允許APP使用撥打電話權限，請至權限設定畫面開啟權限。")).show();
						}
					});
					// Leaving here means no intent is sent while the permission is missing.
					return;
				}
			}
			// Adds the scheme so Uri.parse gives a tel: URI; "123" becomes "tel:123", while
			// "tel:123" is left unchanged.
			if(!phoneNumber.startsWith("tel:")) {
				phoneNumber = "tel:" + phoneNumber;
			}
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
            // A device without telephony, or with no app resolving ACTION_DIAL, gets the message
            // dialog instead of a startActivity call.
            if(isPhone(activity) && checkAppsForIntent(activity, dialIntent)) {
            	activity.startActivity(dialIntent);
            } else {
            	activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						createDialog(activity,
								ACCInfo.getInstance().getMessageWithDefaultString("NO_TEL_MSG", "您目前的裝置無法使用此功能。")).show();
					}
				});
            }
        } catch(Exception e) {
        	// Any exception, including a null phoneNumber reaching startsWith, ends in the same
        	// message dialog.
        	e.printStackTrace();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createDialog(activity,
							ACCInfo.getInstance().getMessageWithDefaultString("NO_TEL_MSG", "您目前的裝置無法使用此功能。")).show();
				}
			});
        }
	}
   
	public static boolean checkAppsForIntent(Activity activity, Intent intent) {
		// Non-null when at least one installed activity can handle the intent.
		return intent.resolveActivity(activity.getPackageManager()) != null;
	}
   
	/**
	 * 付回目前是否為手機
	 * @param context
	 * @return true: 是手機, false: 不是手機
	 */
	public static boolean isPhone(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
   
	public static int getPhoneVolume(Context context, int streamType) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		// Returns the stream's current volume index, whose range depends on that stream's maximum,
		// not a percentage.
		return am.getStreamVolume(streamType);
	}
	
	public static String macAddress() throws SocketException {
		final List<NetworkInterface> all = Collections.list(NetworkInterface
				.getNetworkInterfaces());
		String macAddresses = null;
		
		for (NetworkInterface nif : all) {
			final byte[] macBytes = nif.getHardwareAddress();
			if(macBytes == null || macBytes.length == 0) {
				continue;
			}
			
			StringBuilder sb = new StringBuilder();
			for (byte b : macBytes) {
				// Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A, 0x1B give
				// "0A:1B:"; the trailing colon is removed below.
				sb.append(String.format("%02X:", b));
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);

				final String macAddress = sb.toString();
				// Only an interface named wlan0 is kept, so the result is null when none has a
				// hardware address.
				if (nif.getName().equals("wlan0")) {
					macAddresses = macAddress;
				} 
			}
		}
		
		return macAddresses;
	}
	
	public static float getDpi(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		
		// density is a scale factor relative to 160 dpi, such as 2.0 on a 320 dpi screen, not the
		// dpi itself.
		return metrics.density;
	}
	
	/**
	 * @param dateFormat
	 * 辨別日期格式為何
	 * "yyyyMMdd" or "yyyy/MM/dd"
	 * ..
	 * @return 目前系統日期
	 */
	public static String getSystemDate(String dateFormat) {
		// Uses the default locale and time zone; an invalid pattern makes the constructor throw
		// IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date curDate = new Date(System.currentTimeMillis());
		
		return formatter.format(curDate);
	}
	
	public static String getLocalIpAddress() {
		try {
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				
				for(Enumeration<InetAddress> enAddr = intf.getInetAddresses(); enAddr.hasMoreElements();) {
					InetAddress inetAddress = enAddr.nextElement();
					
					// The first non-loopback address in enumeration order is returned, IPv4 or
					// IPv6; with none, or on SocketException, the result is null.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {

		}
		
		return null;
	}
}
