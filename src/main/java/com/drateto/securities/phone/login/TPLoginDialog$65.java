/*
 * Drives the login dialog's pop-ups from messages: msg.what picks an AlertDialog to build on the
 * dialog's activity. The listeners attached to its buttons either post further messages back here
 * or act on the shared TPLoginDialog. Codes 0 to 2 match the NOTIFICATION_ constants. Codes 3, 4
 * and 5 form a loop: the admin-password prompt posts 4 on failure, and that notice posts 3 to ask
 * again; it posts 5 on success, and that notice leads to the exit dialog. Code 2 fills the branch
 * spinner and account field from a TPTelegramData reply. Code 6 shows a plain notice with a fixed
 * title.
 */
package com.drateto.securities.phone.login;

import static com.drateto.securities.phone.login.TPLoginVariable.ALERT_ICON;
import static com.drateto.securities.phone.login.TPLoginVariable.NOTIFICATION_MAIN_LOGIN;
import static com.drateto.securities.phone.login.TPLoginVariable.NOTIFICATION_NEWPASSWORD;
import static com.drateto.securities.phone.login.TPLoginVariable.NOTIFICATION_TRY_LOGIN;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPTelegramData;

class TPLoginMessageHandler extends Handler {
	final TPLoginDialog dialog;

	/**
	 * The implicit no-argument Handler constructor binds to the constructing thread's Looper, so
	 * messages are handled, and dialogs built, on that thread.
	 */
	TPLoginMessageHandler(final TPLoginDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		final int index = msg.what;
		// Cleared for every message, including codes that no branch handles.
		this.dialog.password = "";
		if (index == NOTIFICATION_MAIN_LOGIN) {
			final String Message = (String) msg.obj;
			// OK on this notice reopens the login dialog through ShowLoginDialogListener.
			new AlertDialog.Builder(this.dialog.activity)
					.setIcon(this.dialog.loginHelper.getImage(ALERT_ICON))
					.setTitle(
							ACCInfo.getMessage("MSG_NOTIFICATION"))
					.setMessage(Message)
					.setPositiveButton(ACCInfo.getMessage("OK"),
							new ShowLoginDialogListener(this)).show();
		} else if (index == NOTIFICATION_TRY_LOGIN) {
			final String Message = (String) msg.obj;
			// Error notice whose OK button only dismisses it.
			new AlertDialog.Builder(this.dialog.activity)
					.setTitle(ACCInfo.getMessage("MSG_ERROR"))
					.setMessage(Message)
					.setPositiveButton(ACCInfo.getMessage("OK"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									dialog.dismiss();
								}
							}).show();
		} else if (index == NOTIFICATION_NEWPASSWORD) {
			final TPTelegramData info = (TPTelegramData) msg.obj;
			// Each configured row's element 0 is compared to a branch id, and element 1 is
			// appended to it as display text.
			final String[][] cfgbids = this.dialog.accInfo.getBIDList(
					this.dialog.accInfo.getTPProdID());
			final String[] bidsString = new String[info.bids.length];

			this.dialog.freeTrialMode = true;

			// The first matching row wins: bid "A1" with row {"A1", "X"} shows as "A1 X", while a
			// bid with no row shows bare.
			for (int i = 0; i < info.bids.length; i++) {
				bidsString[i] = info.bids[i];
				for (int j = 0; j < cfgbids.length; j++) {
					if (info.bids[i].equals(cfgbids[j][0])) {
						bidsString[i] = info.bids[i] + " " + cfgbids[j][1];
						break;
					}
				}
			}

			// Only column 0 receives the raw id; column 1 stays null here.
			this.dialog.bidList = new String[info.bids.length][2];
			for (int i = 0; i < info.bids.length; i++) {
				this.dialog.bidList[i][0] = info.bids[i];
			}

			ArrayAdapter<String> adapter = null;
			// Large screens use the pad spinner layouts; the others use the platform's simple
			// spinner item with the app's drop-down view.
			if (this.dialog.isLargeScreen()) {
				adapter = new ArrayAdapter<String>(this.dialog.activity,
						R.layout.spinner_textview_pad_login, bidsString);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview_pad);
			} else {
				adapter = new ArrayAdapter<String>(this.dialog.activity,
						android.R.layout.simple_spinner_item, bidsString);
				adapter.setDropDownViewResource(R.layout.spinner_drop_textview);
			}

			this.dialog.branchSpinner.setAdapter(adapter);
			this.dialog.branchSpinner.setSelection(0);

			// With more than one branch, the file named by the product id plus "_lastlogin" is
			// split on "@" into at most three parts. The first part is used only when exactly
			// three come back. The loop never breaks, so the last equal id sets the selection, and
			// no match keeps position 0.
			if (this.dialog.bidList.length > 1) {
				final byte[] lastLoginData = IOUtility.loadFile(
						this.dialog.activity, this.dialog.accInfo
								.getTPProdID() + "_lastlogin", true);
				if (lastLoginData != null) {
					final String[] lastLogin = IOUtility.readString(
							lastLoginData).split("@", 3);
					if (lastLogin.length == 3) {
						final String lastBid = lastLogin[0];
						for (int i = 0; i < this.dialog.bidList.length; i++) {
							if (this.dialog.bidList[i][0].equals(lastBid)) {
								this.dialog.branchSpinner.setSelection(i);
							}
						}
					}
				}
			}

			// With several accounts, the listener copies the name at the selected position. With
			// one, the listener is removed and that name is written directly; index 0 is read, so
			// at least one account is expected.
			if (info.accounts.length > 1) {
				this.dialog.branchSpinner
						.setOnItemSelectedListener(new AccountSelectedListener(
								this, info.accounts));
			} else {
				this.dialog.branchSpinner.setOnItemSelectedListener(null);
				this.dialog.accountInput.setText(info.accounts[0]);


			}
		} else if (index == 3) {
			// asks for the admin password
			final LinearLayout layout = new LinearLayout(this.dialog.activity);
			// Masked single-line field in a horizontal layout; weight 1 and 6-pixel margins on
			// every side let it fill the dialog's width.
			layout.setOrientation(LinearLayout.HORIZONTAL);

			final EditText input = new EditText(this.dialog.activity);
			input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					this.dialog.loginHelper.getTextSize("TEXT_SIZE"));
			input.setSingleLine();
			input.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			input.requestFocus();
			final LinearLayout.LayoutParams inputLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			inputLP.gravity = Gravity.CENTER;
			inputLP.weight = 1;
			inputLP.setMargins(6, 6, 6, 6);

			layout.addView(input, inputLP);

			// OK checks the input; Cancel and back-dismiss both lead to the exit-or-reset choice
			// made by multi-securities mode.
			new AlertDialog.Builder(this.dialog.activity)
					.setIcon(this.dialog.loginHelper.getImage(ALERT_ICON))
					.setTitle("請輸入管理密碼")
					.setView(layout)
					.setPositiveButton(ACCInfo.getMessage("OK"),
							new PasswordOkListener(this, input))
					.setNegativeButton(
							ACCInfo.getMessage("CANCEL"),
							new ExitClickListener(this))
					.setOnCancelListener(new LoginCancelListener(this)).show();
		} else if (index == 4) {
			// shows a notice, then asks for the admin password again
			new AlertDialog.Builder(this.dialog.activity)
					.setIcon(this.dialog.loginHelper.getImage(ALERT_ICON))
					.setTitle(
							ACCInfo.getMessage("MSG_NOTIFICATION"))
					.setMessage((String) msg.obj)
					.setPositiveButton(ACCInfo.getMessage("OK"),
							new OkMessageListener(this))
					.setOnCancelListener(new CancelMessageListener(this)).show();

		} else if (index == 5) {
			// shows a notice, then exits
			new AlertDialog.Builder(this.dialog.activity)
					.setIcon(this.dialog.loginHelper.getImage(ALERT_ICON))
					.setTitle(
							ACCInfo.getMessage("MSG_NOTIFICATION"))
					.setMessage((String) msg.obj)
					.setPositiveButton(ACCInfo.getMessage("OK"),
							new ExitConfirmListener(this))
					.setOnCancelListener(new ExitCancelListener(this)).show();

		} else if (index == 6) {
			final String Message = (String) msg.obj;
			// Fixed title and an OK button that only dismisses the dialog; no login state changes.
			new AlertDialog.Builder(this.dialog.activity).setTitle("重新連線")
					.setMessage(Message)
					.setPositiveButton(ACCInfo.getMessage("OK"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}
}
