package com.drateto.finance.sqlite;

/**
 * Receives the outcome of one requested permission; hasNeverAsk reports whether the user chose not
 * to be asked again.
 */
public interface IPermissionCallback
{
	/**
	 * on permission result do something based on this result request permission
	 * 
	 * @param isGranted
	 *            permission is granted or not
	 * @param permission
	 *            the requested permission
	 */
	public void onPermissionResult(boolean isGranted, boolean hasNeverAsk, String permission);
}
