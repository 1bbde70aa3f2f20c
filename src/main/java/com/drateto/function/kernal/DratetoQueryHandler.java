package com.drateto.function.kernal;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.drateto.function.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.DBUtility;

/**
 * Answers MainUtility.addShortCut's query of the launcher's favorites (token 8743): when the
 * launcher has no shortcut titled with the app's name, one to the main activity is installed. Either
 * way "IsShortCutExists" is saved, so the query runs once.
 */
public class DratetoQueryHandler extends AsyncQueryHandler {

	/** MainUtility.addShortCut 查詢桌面捷徑的 token */
	public static final int TOKEN_SHORTCUT = 8743;

	private final Context context;

	public DratetoQueryHandler(ContentResolver cr, Context context) {
		super(cr);
		this.context = context;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (token != TOKEN_SHORTCUT) {
			return;
		}
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (!exists && CommonInfo.function != null) {
			Intent main = CommonInfo.function.getMainIntent();
			main.setAction(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_LAUNCHER);

			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, main);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
			context.sendBroadcast(shortcut);
		}
		DBUtility.saveData(context, "IsShortCutExists", "Y");
	}
}
