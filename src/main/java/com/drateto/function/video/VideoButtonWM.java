/*
 * Sets up a draggable floating overlay window for a video button, and shows a charge notice dialog
 * as soon as it is constructed. Construction runs init, which builds the WindowManager layout
 * parameters (sending the user to overlay-permission settings on newer releases) and then shows
 * the dialog. ShowVideo attaches IBView with those parameters and records a start time.
 * ClearWindows detaches it and turns that time into an elapsed duration. Once SetButtonEnable
 * turns on the touch listener, dragging moves the window by rewriting the same parameters.
 */
package com.drateto.function.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.drateto.function.R;

public class VideoButtonWM {
	private WindowManager wm = null;
	private static ImageView IBView;
	private WindowManager.LayoutParams wmParams = null;
	private ActivityManager mActivityManager = null;
	private static int VIEW_WIDTH = 128;
	private static int VIEW_HEIGHT = 128;
	private int px;
	private int py;
	private int paramX, paramY;
	private Activity act;
	private Display currentDisplay;
	private long startTime = 0;

	public VideoButtonWM(Activity activity) {
		this.act = activity;
		this.init();
	}

	public void init() {
		initWindow();
		getView();
		listenActivity();
		showLayoutView();

	}

	@SuppressWarnings("deprecation")
	private void initWindow() {
		Display display = act.getWindowManager().getDefaultDisplay();

		// Only a zero width or height makes the window take the full display size; with the 128
		// defaults this branch is skipped.
		if (VIEW_HEIGHT == 0 || VIEW_WIDTH == 0) {
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
				VIEW_WIDTH = display.getWidth();
				VIEW_HEIGHT = display.getHeight();
			}else{
				Point size = new Point();
				display.getSize(size);
				VIEW_WIDTH = size.x;
				VIEW_HEIGHT = size.y;
			}
		}
		// Initial offset from the top-left corner: with 128 by 128, x = (int) 115.2 = 115 and y =
		// (int) 89.6 = 89.
		this.px = (int) (VIEW_WIDTH * 0.9);
		this.py = (int) (VIEW_HEIGHT * 0.7);
		// 赋值WindowManager&LayoutParam.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// Without the permission, the settings screen for this package is opened, but setup
			// carries on, so the parameters are built either way.
			if(!Settings.canDrawOverlays(act)) {//判断允许弹框没?
				//若无权限，跳转设置页面获取权限
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:"+act.getPackageName()));
				act.startActivity(intent);
			}
		}
		wm = (WindowManager) act.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = new LayoutParams();

		// 设置window type
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

		// 设置Window flag
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// This replaces the TYPE_PHONE set above: API 26 and later use the application overlay
		// type, older releases use the system alert type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = px;
		wmParams.y = py;

		// 设置悬浮窗口长宽数据
		wmParams.width = VIEW_WIDTH;
		wmParams.height = VIEW_HEIGHT;
	}

	private void getView() {
	}

	@SuppressLint("ShowToast")
	public void showLayoutView() {
		
		// Title and message use the same string resource; OK shows a toast, and Cancel only closes
		// the dialog.
		Builder e = new AlertDialog.Builder(act);
		e.setTitle(R.string.video_charge).setMessage(R.string.video_charge)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Toast.makeText(act, R.string.download_addition, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();

	}

	private void listenActivity() {

		new Thread() {
			@Override
			public void run() {

			}
		}.start();

	}

	/**
	 * Playback is resumed with false before the view is attached; an IllegalStateException from
	 * addView is swallowed, and startTime stays updated.
	 */
	private void ShowVideo() {
		try {
			
			startTime = System.currentTimeMillis();
			VideoUtility.getInstance().VideoOnResume(false);
			this.wm.addView(IBView, this.wmParams);
		} catch (IllegalStateException ex) {
		}
	}

	public void ClearWindows() {
		try {
			wm.removeView(IBView);
			// Reuses startTime to hold the milliseconds since ShowVideo, e.g. shown at 10000 and
			// removed at 13500 gives 3500.
			startTime = System.currentTimeMillis() - startTime;
		} catch (IllegalArgumentException ex) {
		}finally{
			// Runs even when removeView throws, so the utility's video button is hidden whether or
			// not the window was attached.
			if(VideoUtility.getInstance().IB_VIDEO != null)
				VideoUtility.getInstance().IB_VIDEO.setVisibility(View.GONE);
		}
	}

	public void SetButtonEnable(boolean onoff) {
		if (onoff) {
			IBView.setOnTouchListener(touch);
		} else
			IBView.setOnTouchListener(null);

	}

	private OnTouchListener touch = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			onTouchEvent(event);

			return true;
		}
	};

	private boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			paramX = (int) event.getRawX();
			paramY = (int) event.getRawY();

			break;

		case MotionEvent.ACTION_UP:

			paramX = (int) event.getRawX();
			paramY = (int) event.getRawY();

			break;

		case MotionEvent.ACTION_MOVE:

			// 更新浮动窗口位置参数
			paramX = (int) event.getRawX();
			paramY = (int) event.getRawY();

			// Because gravity is left|top, raw coordinates map straight to window offsets: a
			// finger at (300, 500) puts the window's top-left corner at (300, 500), not offset by
			// where the view was grabbed.
			wmParams.x = paramX;
			wmParams.y = paramY;
			wm.updateViewLayout(IBView, wmParams); // 刷新显示
			break;
		}

		return true;

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

}
