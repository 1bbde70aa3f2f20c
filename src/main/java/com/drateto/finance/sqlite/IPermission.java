package com.drateto.finance.sqlite;

import android.content.DialogInterface;

/**
 * Request type codes passed to requestPermissions; they come back with the result so a caller can
 * tell its requests apart.
 */
public interface IPermission
{
	/* 定義一些常用的常數 */
	/**
	 * The Request camera.
	 */
	public static int REQUEST_CAMERA = 1;
	/**
	 * The Location.
	 */
	public static int LOCATION = 2;
	/**
	 * The Contacts.
	 */
	public static int CONTACTS = 3;
	/**
	 * The Microphone.
	 */
	public static int MICROPHONE = 4;
	/**
	 * The Sensors.
	 */
	public static int SENSORS = 5;
	/**
	 * The Sms.
	 */
	public static int SMS = 6;
	/**
	 * The Calendar.
	 */
	public static int CALENDAR = 7;

	/**
	 * Request permissions.
	 * 
	 * @param permissions
	 *            the permissions
	 * @param requestType
	 *            the request type
	 * @param callback
	 *            receives the result
	 */
	public void requestPermissions(String[] permissions, int requestType, IPermissionCallback callback);

	/**
	 * Show go to setting view dialog.
	 * 
	 * @param message
	 *            the message
	 */
	public void showGoToSettingViewDialog(String message);

	/**
	 * Show permissions dialog.
	 * 
	 * @param OnClickListener
	 *            listener for the dialog buttons
	 * @param permissionName
	 *            eg: 聯絡人存取權限 
	 */
	public void showPermissionsDialog(DialogInterface.OnClickListener OnClickListener, String permissionName);
}
