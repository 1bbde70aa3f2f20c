package com.drateto.function.network;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;

import java.util.Properties;

/**
 * Long-click on a screen's title: where the build allows IP setting (bool IsIPSetting), asks
 * whether the next login lets the user pick the server IPs, and saves the answer as
 * "ManualIPMode", which LoginManager reads into CommonInfo.isManualServerIP.
 */
public class ManualIPSettingDialog implements View.OnLongClickListener {

	private final Context context;

	public ManualIPSettingDialog(Context context) {
		this.context = context;
	}

	@Override
	public boolean onLongClick(View v) {
		if (!context.getResources().getBoolean(R.bool.IsIPSetting)) {
			return false;
		}
		final SharePreferenceManager prefs = new SharePreferenceManager(context);
		prefs.loadPreference();
		boolean manual = prefs.getBoolean("ManualIPMode", false);
		Properties message = CommonUtility.getMessageProperties(context);

		new AlertDialog.Builder(context)
				.setTitle(message.getProperty("MANUAL_IP_SETTING", "手動設定伺服器IP"))
				.setMessage(manual ? message.getProperty("MANUAL_IP_OFF", "目前為手動設定，是否改回自動取得伺服器IP？")
						: message.getProperty("MANUAL_IP_ON", "下次登入時是否手動選擇伺服器IP？"))
				.setPositiveButton(message.getProperty("CONFIRM", "確定"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean newMode = !prefs.getBoolean("ManualIPMode", false);
						prefs.putBoolean("ManualIPMode", newMode);
						CommonInfo.isManualServerIP = newMode;
					}
				})
				.setNegativeButton(message.getProperty("CANCEL", "取消"), null)
				.show();
		return true;
	}
}
