/*
 * Builds DratetoDialog instances through DratetoDialog.Builder: message boxes, one-, two- and
 * three-button prompts, item menus, custom-view dialogs and list dialogs. The default title and
 * button text come from getMessage, which looks up a key in CommonUtility's message properties and
 * falls back to built-in text when the properties or the key are missing. Most overloads forward
 * to a fuller overload, filling in icon 0, the default title, a null cancel listener and
 * cancelable true.
 */
package com.drateto.widget.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoExpandableListViewDialog;
import com.drateto.widget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 各式 DratetoDialog 的建立。訊息框 (showSimpleAlertDialog、showSimpleAlertDialogWithGravity、showNormalAlertDialog) 建立後即顯示
 * (呼叫端多只呼叫它們就期待訊息出現；再 show() 一次無妨)，其他只建立不顯示，由呼叫端 show()。
 * 選單的 Bundle：title(標題)、message(訊息)、menu(String[] 選項)、positive/back/negative(按鈕文字)。
 */
public class DialogUtility
{
	/**
	 * Returns the default when the properties are null, and getProperty also returns the default
	 * for a missing key, so callers get a non-null string whenever their default is non-null.
	 */
	private static String getMessage(Context context, String key, String defaultString)
	{
		Properties properties = CommonUtility.getMessageProperties(context);
		// The properties are fetched again on every call, so each new dialog picks up the current
		// message text.
		return properties == null ? defaultString : properties.getProperty(key, defaultString);
	}

	// ---------------------------------------------------------------- 單一訊息

	public static DratetoDialog showSimpleAlertDialog(Context context, String message)
	{
		// Forwards with a null click listener and cancelable true.
		return showSimpleAlertDialog(context, message, null, true);
	}

	public static DratetoDialog showSimpleAlertDialog(Context context, String message, DialogInterface.OnClickListener listener)
	{
		// Same as the overload above, but passes the caller's click listener to the OK button.
		return showSimpleAlertDialog(context, message, listener, true);
	}

	public static DratetoDialog showSimpleAlertDialog(Context context, String message, DialogInterface.OnClickListener listener, boolean cancelable)
	{
		// The title and OK text are looked up at each call, and the same lookup is used by every
		// message box below.
		return shown((DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(getMessage(context, "MSG_NOTIFICATION", "訊息通知"))
				.setMessage(message)
				.setPositiveButton(getMessage(context, "OK", "確定"), listener)
				.setCancelable(cancelable)
				.create());
	}

	public static DratetoDialog showSimpleAlertDialog(Context context, String message, int icon, DialogInterface.OnClickListener listener)
	{
		// Unlike its sibling overloads, this one sets no cancelable flag, so the Builder's default
		// applies.
		return shown((DratetoDialog) new DratetoDialog.Builder(context)
				.setIcon(icon)
				.setTitle(getMessage(context, "MSG_NOTIFICATION", "訊息通知"))
				.setMessage(message)
				.setPositiveButton(getMessage(context, "OK", "確定"), listener)
				.create());
	}

	/**
	 * @param gravity 訊息文字的對齊方式
	 */
	public static DratetoDialog showSimpleAlertDialogWithGravity(Context context, String message, int gravity)
	{
		// The OK button has no listener. This differs from the plain message box only in the
		// alignment of the message text.
		return shown((DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(getMessage(context, "MSG_NOTIFICATION", "訊息通知"))
				.setMessage(message)
				.setGravity(gravity)
				.setPositiveButton(getMessage(context, "OK", "確定"), null)
				.create());
	}

	/**
	 * 由 Bundle 的 title、message、positive、negative 建立(沒給 positive 時用「確定」)
	 */
	public static DratetoDialog showNormalAlertDialog(Context context, Bundle bundle, DialogInterface.OnClickListener positiveListener)
	{
		// Forwards with no negative listener, so a negative button appears only if the bundle
		// names one.
		return showNormalAlertDialog(context, bundle, positiveListener, null);
	}

	public static DratetoDialog showNormalAlertDialog(Context context, Bundle bundle, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener)
	{
		// Bundle.getString(key, default) uses the default only when the key is missing or maps to
		// null. For example, an empty bundle gives the default title, an empty message and the OK
		// text.
		DratetoDialog.Builder builder = new DratetoDialog.Builder(context)
				.setTitle(bundle.getString("title", getMessage(context, "MSG_NOTIFICATION", "訊息通知")))
				.setMessage(bundle.getString("message", ""))
				.setPositiveButton(bundle.getString("positive", getMessage(context, "OK", "確定")), positiveListener);
		// A negative button is added when the bundle names one or a negative listener is passed.
		// With only the listener, the button text falls back to the cancel string.
		if (bundle.getString("negative") != null || negativeListener != null)
			builder.setNegativeButton(bundle.getString("negative", getMessage(context, "CANCEL", "取消")), negativeListener);
		return shown((DratetoDialog) builder.create());
	}

	/** 顯示並回傳 dialog */
	private static DratetoDialog shown(DratetoDialog dialog)
	{
		// show() is called before returning, so callers get a dialog that is already on screen.
		dialog.show();
		return dialog;
	}

	// ---------------------------------------------------------------- 一個按鈕

	public static DratetoDialog showOneButtonAlertDialog(Context context, int icon, String title, String message, String buttonText,
			DialogInterface.OnClickListener listener, boolean cancelable)
	{
		// Every part comes from the caller, with no default title or button text, and the dialog
		// is returned without being shown.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonText, listener)
				.setCancelable(cancelable)
				.create();
	}

	public static DratetoDialog showOneButtonAlertDialog(Context context, String title, View view, String buttonText,
			DialogInterface.OnClickListener listener, boolean cancelable)
	{
		// Same as the overload above, but with a custom view in place of the icon and message.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(buttonText, listener)
				.setCancelable(cancelable)
				.create();
	}

	/**
	 * 單選清單(標記 position)加一個按鈕
	 */
	public static DratetoDialog showOneButtonItemsDialog(Context context, String title, String[] items, AdapterView.OnItemClickListener itemListener,
			int position, String buttonText, DialogInterface.OnClickListener listener, boolean cancelable)
	{
		// The Builder is created with style 1, the single-choice form, so setPosition marks the
		// given row.
		return (DratetoDialog) new DratetoDialog.Builder(context, 1)
				.setTitle(title)
				.setItems(items, itemListener)
				.setPosition(position)
				.setPositiveButton(buttonText, listener)
				.setCancelable(cancelable)
				.create();
	}

	// ---------------------------------------------------------------- 兩個按鈕

	public static DratetoDialog showTwoButtonAlertDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		// Uses icon 0 and the default title. Each forwarding overload below works the same way,
		// filling in only what its own signature lacks.
		return showTwoButtonAlertDialog(context, 0, getMessage(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText, positiveListener,
				negativeText, negativeListener, null, true);
	}

	public static DratetoDialog showTwoButtonAlertDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener)
	{
		return showTwoButtonAlertDialog(context, 0, getMessage(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText, positiveListener,
				negativeText, negativeListener, cancelListener, true);
	}

	/**
	 * @param cancelable 可否按返回鍵取消
	 * @param canceledOnTouchOutside 點外面可否關閉
	 */
	public static DratetoDialog showTwoButtonAlertDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable, boolean canceledOnTouchOutside)
	{
		// setCanceledOnTouchOutside is applied after create(), because the full overload has no
		// such parameter.
		DratetoDialog dialog = showTwoButtonAlertDialog(context, 0, getMessage(context, "MSG_NOTIFICATION", "訊息通知"), message, positiveText,
				positiveListener, negativeText, negativeListener, null, cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return dialog;
	}

	public static DratetoDialog showTwoButtonAlertDialog(Context context, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		return showTwoButtonAlertDialog(context, 0, title, message, positiveText, positiveListener, negativeText, negativeListener, null, true);
	}

	public static DratetoDialog showTwoButtonAlertDialog(Context context, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener)
	{
		return showTwoButtonAlertDialog(context, 0, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener, true);
	}

	public static DratetoDialog showTwoButtonAlertDialog(Context context, int icon, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		return showTwoButtonAlertDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener, null, true);
	}

	public static DratetoDialog showTwoButtonAlertDialog(Context context, int icon, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable)
	{
		return showTwoButtonAlertDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener, null, cancelable);
	}

	public static DratetoDialog showTwoButtonAlertDialog(Context context, int icon, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener)
	{
		return showTwoButtonAlertDialog(context, icon, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelListener, true);
	}

	public static DratetoDialog showTwoButtonAlertDialog(Context context, int icon, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener, boolean cancelable)
	{
		// Every two-button overload ends here. A null cancel listener or an icon of 0 is passed to
		// the Builder unchanged.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setOnCancelListener(cancelListener)
				.setCancelable(cancelable)
				.create();
	}

	public static DratetoDialog showTwoButtonViewDialog(Context context, String title, View view, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		// Forwards with icon 0 and cancelable true.
		return showTwoButtonViewDialog(context, 0, title, view, positiveText, positiveListener, negativeText, negativeListener, true);
	}

	/**
	 * 兩格標題(左、右)
	 */
	public static DratetoDialog showTwoButtonViewDialog(Context context, String titleLeft, String titleRight, View view, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		// Makes no cancelable call, so the Builder's default applies. The two title strings go to
		// setTitle2 in place of a single title.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle2(titleLeft, titleRight)
				.setView(view)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.create();
	}

	public static DratetoDialog showTwoButtonViewDialog(Context context, int icon, String title, View view, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable)
	{
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setCancelable(cancelable)
				.create();
	}

	// ---------------------------------------------------------------- 三個按鈕(確定、中間、取消)

	public static DratetoDialog showThreeButtonDialog(Context context, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
			String neutralText, DialogInterface.OnClickListener neutralListener, String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		// Uses the default title, sets no icon and no cancelable flag, and passes all three button
		// texts and listeners through as given.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(getMessage(context, "MSG_NOTIFICATION", "訊息通知"))
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNeutralButton(neutralText, neutralListener)
				.setNegativeButton(negativeText, negativeListener)
				.create();
	}

	/**
	 * 三格標題(左、中、右)加自訂View
	 */
	public static DratetoDialog showThreeButtonViewDialog_ThreeTitle(Context context, String titleLeft, String titleCenter, String titleRight, View view,
			String positiveText, DialogInterface.OnClickListener positiveListener, String neutralText, DialogInterface.OnClickListener neutralListener,
			String negativeText, DialogInterface.OnClickListener negativeListener)
	{
		// Like the three-button message dialog, but the title is split into three parts and a
		// custom view replaces the message.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle3(titleLeft, titleCenter, titleRight)
				.setView(view)
				.setPositiveButton(positiveText, positiveListener)
				.setNeutralButton(neutralText, neutralListener)
				.setNegativeButton(negativeText, negativeListener)
				.create();
	}

	// ---------------------------------------------------------------- 選單

	public static DratetoDialog showMenuAlertDialog(Context context, Bundle bundle, AdapterView.OnItemClickListener listener)
	{
		// Forwards with cancelable true.
		return showMenuAlertDialog(context, bundle, true, listener);
	}

	public static DratetoDialog showMenuAlertDialog(Context context, Bundle bundle, boolean cancelable, AdapterView.OnItemClickListener listener)
	{
		// menuBuilder fills in the title, items and optional buttons from the bundle, and
		// cancelable is applied afterwards.
		return (DratetoDialog) menuBuilder(new DratetoDialog.Builder(context), bundle, listener).setCancelable(cancelable).create();
	}

	/**
	 * @param style 1:單一選擇，標記 position
	 * @param position 預設選項
	 */
	public static DratetoDialog showMenuAlertDialog(Context context, Bundle bundle, AdapterView.OnItemClickListener listener, int style, int position)
	{
		// The style goes to the Builder constructor. No cancelable call is made, so the Builder's
		// default applies.
		return (DratetoDialog) menuBuilder(new DratetoDialog.Builder(context, style), bundle, listener).setPosition(position).create();
	}

	/**
	 * 頁碼選單，標記目前頁
	 */
	public static DratetoDialog showPageAlertDialog(Context context, Bundle bundle, AdapterView.OnItemClickListener listener, int nowPage)
	{
		// Reuses the single-choice menu with style 1, so nowPage is the row that gets marked.
		return showMenuAlertDialog(context, bundle, listener, 1, nowPage);
	}

	public static DratetoDialog showMenuAlertDialog(Context context, String[] items, String title, boolean cancelable, AdapterView.OnItemClickListener listener)
	{
		// Takes the items and title directly instead of from a bundle, and adds no buttons.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(title)
				.setItems(items, listener)
				.setCancelable(cancelable)
				.create();
	}

	/**
	 * @param backText 返回按鈕文字
	 */
	public static DratetoDialog showMenuAlertDialog(Context context, String[] items, String title, boolean cancelable, String backText,
			AdapterView.OnItemClickListener listener)
	{
		// The back button is given a null listener, so no callback runs when it is pressed.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(title)
				.setItems(items, listener)
				.setNegativeButton(backText, null)
				.setCancelable(cancelable)
				.create();
	}

	/**
	 * @param showBackButton 顯示關閉按鈕，按下時執行 backListener
	 */
	public static DratetoDialog showMenuAlertDialog(Context context, String[] items, String title, boolean cancelable, boolean showBackButton,
			final View.OnClickListener backListener, AdapterView.OnItemClickListener listener)
	{
		DratetoDialog.Builder builder = new DratetoDialog.Builder(context)
				.setTitle(title)
				.setItems(items, listener)
				.setCancelable(cancelable);
		// Without showBackButton the menu has no buttons at all.
		if (showBackButton)
		{
			builder.setNegativeButton(getMessage(context, "CLOSE", "關閉"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// backListener is called with a null View, so it cannot rely on its argument.
					if (backListener != null)
						backListener.onClick(null);
				}
			});
		}
		return (DratetoDialog) builder.create();
	}

	/**
	 * 上方訊息、下方選單，加兩個按鈕
	 */
	public static DratetoDialog showTwoButtonMenuAlertDialog(Context context, String message, Bundle bundle, AdapterView.OnItemClickListener itemListener,
			String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener,
			DialogInterface.OnCancelListener cancelListener)
	{
		// The message sits above the list in one vertical LinearLayout, which is passed to the
		// dialog as its custom view.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		String[] menu = bundle.getStringArray("menu");
		// With no menu array in the bundle, only the message is shown.
		if (menu != null)
		{
			ListView listView = new ListView(context);
			// Each menu string becomes a row using the dialog's list item layout, separated by
			// one-pixel dividers in the dialog divider color.
			listView.setAdapter(new ArrayAdapter<String>(context, R.layout.drateto_dialog_listview_item, menu));
			listView.setOnItemClickListener(itemListener);
			listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.DIALOG_DIVIDER_COLOR)));
			listView.setDividerHeight(1);
			layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// The title is read from the bundle without a default, so a missing title passes null to
		// setTitle.
		return (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(bundle.getString("title"))
				.setView(layout)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setOnCancelListener(cancelListener)
				.create();
	}

	private static DratetoDialog.Builder menuBuilder(DratetoDialog.Builder builder, Bundle bundle, AdapterView.OnItemClickListener listener)
	{
		// The title and items array are set even when they are missing from the bundle, in which
		// case null is passed. The message and buttons are set only when present.
		builder.setTitle(bundle.getString("title"));
		if (bundle.getString("message") != null)
			builder.setMessage(bundle.getString("message"));
		builder.setItems(bundle.getStringArray("menu"), listener);
		// Buttons added here get null listeners, so only the item listener reacts to taps.
		if (bundle.getString("positive") != null)
			builder.setPositiveButton(bundle.getString("positive"), null);
		// back takes precedence: when both back and negative are present, only back's text is
		// used, for the single negative button.
		if (bundle.getString("back") != null)
			builder.setNegativeButton(bundle.getString("back"), null);
		else if (bundle.getString("negative") != null)
			builder.setNegativeButton(bundle.getString("negative"), null);
		return builder;
	}

	public static DratetoDialog showCustomListAlertDialog(Context context, String title, String[] items, boolean cancelable,
			AdapterView.OnItemClickListener listener)
	{
		// Forwards with the sync button hidden.
		return showCustomListAlertDialog(context, title, items, cancelable, listener, false);
	}

	/**
	 * @param showSyncBTN 顯示同步按鈕(按下時執行 DratetoDialog.syncButtonOnClickListener)
	 */
	public static DratetoDialog showCustomListAlertDialog(Context context, String title, String[] items, boolean cancelable,
			AdapterView.OnItemClickListener listener, boolean showSyncBTN)
	{
		DratetoDialog dialog = (DratetoDialog) new DratetoDialog.Builder(context)
				.setTitle(title)
				.setItems(items, listener)
				.setCancelable(cancelable)
				.create();
		// The sync button is in the content layout built by create(), so it can only be shown
		// after the dialog has been created.
		if (showSyncBTN)
			showSyncButton(context, dialog.getContentLayout());
		return dialog;
	}

	public static DratetoDialog showCustomListAlertExpandableDialog(Context context, String title, String[] groupItems,
			HashMap<String, ArrayList<String>> childItems, boolean cancelable, DratetoExpandableListViewDialog.Builder.groupsAction groupListener,
			Map<String, DratetoExpandableListViewDialog.Builder.groupsAction> childListeners, boolean showSyncBTN)
	{
		// The expandable variant uses its own Builder, and the sync flag goes to that Builder
		// instead of through showSyncButton.
		DratetoExpandableListViewDialog.Builder builder = new DratetoExpandableListViewDialog.Builder(context);
		builder.setTitle(title);
		builder.setGroupItems(groupItems, groupListener);
		builder.setChildrenGroupItems(childItems, childListeners);
		builder.setCancelable(cancelable);
		builder.setShowSyncBTN(showSyncBTN);
		return (DratetoDialog) builder.create();
	}

	private static void showSyncButton(Context context, View layout)
	{
		// The content layout must contain both sync_button_layout and sync_button.
		View syncLayout = layout.findViewById(R.id.sync_button_layout);
		final TextView syncButton = (TextView) layout.findViewById(R.id.sync_button);
		syncLayout.setVisibility(View.VISIBLE);
		syncButton.setText(getMessage(context, "SYNC_FINANCELIST", "同步"));
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The static listener is read when the button is tapped, not when it is set up, so
				// whatever is registered at that moment is called. Nothing happens if none is
				// registered.
				DratetoDialog.SyncButtononClickListener syncListener = DratetoDialog.syncButtonOnClickListener;
				if (syncListener != null)
					syncListener.onClick(syncButton);
			}
		});
	}

	// ---------------------------------------------------------------- 自訂

	public static DratetoDialog.Builder showCustomAlertDialog(Context context)
	{
		// Returns a bare Builder, so the caller configures, creates and shows the dialog itself.
		return new DratetoDialog.Builder(context);
	}

	/**
	 * 由畫面下方彈出(寬度滿版)並顯示
	 * 
	 * @param background 視窗背景，null 時為透明
	 */
	public static void showPopFromBottomDialog(Dialog dialog, Drawable background)
	{
		Window window = dialog.getWindow();
		if (window != null)
		{
			// Gravity and background are applied before show(). The full width is applied after
			// show(), on the window's current attributes.
			window.setGravity(Gravity.BOTTOM);
			// A color value of zero is fully transparent, so with no background the window draws
			// nothing behind the dialog content.
			window.setBackgroundDrawable(background != null ? background : new ColorDrawable(0x00000000));
			dialog.show();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}
		else
		{
			// Without a window, the dialog is shown with no placement or width changes.
			dialog.show();
		}
	}
}
