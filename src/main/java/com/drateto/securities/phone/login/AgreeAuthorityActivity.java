/*
 * Requests the permissions a subclass lists as soon as the activity is created, and calls
 * onPermissionsGranted once none are missing. Control runs from onCreate to checkPermissions, then
 * either to the callback or to a system request whose answer returns through
 * onRequestPermissionsResult. A denial shows a non-cancelable dialog: its retry button goes back
 * to checkPermissions and its other button finishes the activity. requiredPermissions must be set
 * before super.onCreate runs, because the check happens inside it.
 */
package com.drateto.securities.phone.login;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 啟動時要求子類別列出的權限；全部取得後呼叫 onPermissionsGranted。
 * 使用者拒絕時說明原因，可重新要求或離開。
 */
public abstract class AgreeAuthorityActivity extends AppCompatActivity {
	/**
	 * Matched in onRequestPermissionsResult so that results for any other request code are
	 * ignored.
	 */
	private static final int REQUEST_CODE = 1001;

	/** 需要的權限，子類別在 super.onCreate 前設定 */
	protected String[] requiredPermissions = new String[0];
	/** 說明對話框的標題 */
	protected String dialogTitle = "";

	/** 權限全部取得後要進行的動作 */
	protected abstract void onPermissionsGranted();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPermissions();
	}

	private void checkPermissions() {
		String[] missing = getMissingPermissions();
		if (missing.length == 0) {
			onPermissionsGranted();
		} else {
			ActivityCompat.requestPermissions(this, missing, REQUEST_CODE);
		}
	}

	private String[] getMissingPermissions() {
		List<String> missing = new ArrayList<String>();
		for (String permission : requiredPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// Only permissions not yet granted are requested, so a retry after a partial denial asks
		// just for the rest.
		return missing.toArray(new String[0]);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE) {
			return;
		}
		boolean allGranted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				break;
			}
		}
		// An empty grantResults, as delivered when the request is interrupted, counts as a denial.
		// Without the length check, the loop above would leave allGranted true.
		if (allGranted && grantResults.length > 0) {
			onPermissionsGranted();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setMessage("程式需要這些權限才能正常使用，請允許授權。")
					.setCancelable(false)
					.setPositiveButton("重新授權", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkPermissions();
						}
					})
					.setNegativeButton("離開", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
		}
	}
}
