/*
 * Declares showing a message dialog, and showing and stopping a progress dialog.
 */
package com.drateto.securities.model;

public interface DialogWrapper {

	void showDialogMessage(String message);

	void showProgressDialog(String message);

	void stopProgressDialog();

}
