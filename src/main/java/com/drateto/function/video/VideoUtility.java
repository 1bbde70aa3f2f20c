/*
 * Process-wide singleton that drives up to two registered video controllers purely by reflection,
 * each held as a Class plus an instance: a main pair and a finance pair. Callers register them
 * through the two VideoVideoObjSet methods. ShowVideo then opens a float view after an
 * overlay-permission check and, off Wi-Fi, a confirmation dialog. Pause, play, resume, stop and
 * close forward to named public methods on whichever pairs are present. Each reflective call
 * swallows its exceptions, so a missing method or a failing target has no visible effect.
 */
package com.drateto.function.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drateto.function.R;
import com.drateto.function.util.Utility;

public class VideoUtility {

	private Activity act;

	private Class sFloatView = null;
	private Object VideoObj = null;
	private Class sFloatViewFinance = null;
	private Object VideoObjFinance = null;
	public ImageButton IB_VIDEO = null;
	public ImageView IBView_VIDEO = null;
	private boolean MainButtonShow = false;
	private VideoButtonWM btnwm = null;
	private int itype = 0;
	private boolean keepVideoShow = false;
	private boolean keepVideoButton = false;
	private ImageView TTSIndicator;

	/**
	 * Created by getInstance on its first call; every later call returns the same object.
	 */
	private static VideoUtility instance;

	protected VideoUtility() {

	}

	public static VideoUtility getInstance() {

		if (instance == null) {
			instance = new VideoUtility();
		}

		return instance;
	}
	
	public boolean isMainButtonShow(){
		return MainButtonShow;
	}

	public void SetMainButtonShow(boolean onoff){
		MainButtonShow = onoff;
	}
	
	public void SetMainButtonView(boolean onoff){
		if(IBView_VIDEO!=null)
			IBView_VIDEO.setVisibility(onoff ? View.VISIBLE :View.GONE );
	}

	private void CheckVideoCharge(Activity activity, int itype) {
		// This is the reverse of ShowVideo's test: on Wi-Fi, or when the resource parses to 1, the
		// charge dialog comes first; otherwise the video opens directly. Integer.parseInt throws
		// NumberFormatException if the resource is not an integer.
		if (Utility.isWifiConnected(activity) || Integer.parseInt(activity.getString(R.string.VideoUtilityHiddenDelay)) == 1) {
			Builder e = new AlertDialog.Builder(activity);
			e.setTitle(R.string.video_charge)
					.setMessage(R.string.video_charge)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									keepVideoShow = false;
									ShowVideo(act, itype);
									Toast.makeText(act,
											R.string.download_addition,
											Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									keepVideoShow = false;
								}
							}).show();
		} else {
			ShowVideo(act, itype);
		}

	}

	private int GetVideoType(Class vf, Object vo) {
		int res = 0;

		return res;
	}

	private void VideoVideoObjInit(Class vf, Object vo) {

	}

	/**
	 * Code 3 calls VideoOnlyClose on each registered pair; code 1 and any other code do nothing.
	 */
	private void SetVideoVideoObj(int videotype) {
		if ((sFloatView != null) && (VideoObj != null)) {
			switch (videotype) {
			case 1:
				break;
			case 3:
				try {
					sFloatView.getMethod("VideoOnlyClose").invoke(VideoObj);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}

		if ((sFloatViewFinance != null) && (VideoObjFinance != null)) {
			switch (videotype) {
			case 1:
				break;
			case 3:
				try {
					sFloatViewFinance.getMethod("VideoOnlyClose").invoke(
							VideoObjFinance);
				} catch (Exception e) {

				}

				break;
			default:
				break;
			}
		}

	}

	public void VideoVideoObjSetIB(Class vf, Object vo) {
		sFloatView = vf;
		VideoObj = vo;
	}

	/**
	 * A null class also clears the object, so the finance pair never keeps an instance without its
	 * class.
	 */
	public void VideoVideoObjSetIBView(Class vf, Object vo) {
		if (vf == null)
			vo = null;
		sFloatViewFinance = vf;
		VideoObjFinance = vo;
	}

	/**
	 * Type 1 calls PSWindowShow and type 3 calls VideoOnlyShow on each pair; any other type shows
	 * nothing.
	 */
	private void ShowVideoFloatView(int vtype) {

		if ((sFloatView != null) && (VideoObj != null)) {
			switch (vtype) {
			case 1:
				try {
					sFloatView.getMethod("PSWindowShow").invoke(VideoObj);
				} catch (Exception e) {

				}
				break;
			case 3:
				try {
					sFloatView.getMethod("VideoOnlyShow").invoke(VideoObj);
				} catch (Exception e) {

				}

				break;
			default:
				break;
			}
		}

		if ((sFloatViewFinance != null) && (VideoObjFinance != null)) {
			switch (vtype) {
			case 1:

				try {
					sFloatViewFinance.getMethod("PSWindowShow").invoke(
							VideoObjFinance);
				} catch (Exception e) {

				}
				break;
			case 3:
				try {
					sFloatViewFinance.getMethod("VideoOnlyShow").invoke(
							VideoObjFinance);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * This checks only the class, not the instance, before invoking; any exception from the call
	 * is swallowed.
	 */
	public void SetVideoMainView(boolean onoff) {
		if (sFloatView != null) {
			try {
				sFloatView.getMethod("videoMainView", boolean.class).invoke(
						VideoObj, onoff);
			} catch (Exception e) {

			}
		}
		if (sFloatViewFinance != null) {
			try {
				sFloatViewFinance.getMethod("videoMainView", boolean.class)
						.invoke(VideoObjFinance, onoff);
			} catch (Exception e) {

			}
		}
	}

	public void ShowVideo(Activity activity, int itype) {

		this.act = activity;
		this.itype = itype;

		// Below API 23 the first test is true, so the overlay check runs only on newer
		// releases.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| Settings.canDrawOverlays(activity)) {
			
			// On Wi-Fi, or when the resource flag is 1, the float view opens at once; otherwise a
			// watch-TV dialog asks first, but only while keepVideoShow is false.
			if (Utility.isWifiConnected(activity)
					|| Integer.parseInt(activity.getString(R.string.VideoUtilityHiddenDelay)) == 1) {
					ShowVideoFloatView(itype);
			} else {
				if (!keepVideoShow) {
					Builder e = new AlertDialog.Builder(activity);
					e.setTitle(R.string.watchTV)
							.setMessage(R.string.watchTV_notification)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											keepVideoShow = false;
											ShowVideoFloatView(itype);
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											keepVideoShow = false;
										}
									}).show();
				}
			}

		} else {
			// Without overlay permission a VideoButtonWM is built instead; its constructor
			// requests the permission and shows its own dialog.
			btnwm = new VideoButtonWM(activity);
		}

	}

	public void SetVideoButton(ImageButton IBglobal) {
	}

	@SuppressLint("ShowToast")
	public boolean CheckVideoPlay() {
		// Returns false, with a toast if an Activity is held, when either pair is fully
		// registered; returns true only when neither is.
		boolean bres = true;
		if ((sFloatViewFinance != null && VideoObjFinance != null)
				|| (sFloatView != null && VideoObj != null)) {
			bres = false;

			// Show toast
			if (act != null)
				Toast.makeText(act, R.string.video_recording, Toast.LENGTH_LONG)
						.show();
		}

		return bres;
	}

	/**
	 * Requires IBView_VIDEO to be set. Clearing act here stops CheckVideoPlay from toasting on a
	 * released Activity.
	 */
	public void RemoveVideoView(){
		this.act = null;
		this.IBView_VIDEO.setVisibility(View.GONE);
	}
	
	public void ShowVideoView(Activity activity){
		this.act = activity;
		this.IBView_VIDEO.setVisibility(View.VISIBLE);
		// A view can have only one parent, so it is detached from any earlier one before being
		// added full-size to the new Activity's content.
		if (this.IBView_VIDEO.getParent() instanceof ViewGroup)
			((ViewGroup) this.IBView_VIDEO.getParent()).removeView(this.IBView_VIDEO);
		this.act.addContentView(this.IBView_VIDEO, new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Closes the only-video views and resumes with true. It then sets the music stream to two
	 * below its maximum, e.g. 15 becomes 13, with flags 0 so no volume UI or sound appears.
	 */
	public void StopSoundPlay(Activity activity) {
		SetVideoVideoObj(3);
		SetVideoVideoObj(1);

		VideoOnResume(true);

		AudioManager mAudioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);

		if (mAudioManager != null) {
			// 最大音量減 2
			int streamVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					- 2;
			// 将音量指定到这个刚获取的新值
			if(mAudioManager !=null)
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						streamVolume, 0);
		}

	}

	public void VideoOnResume(boolean onoff) {
		// Only the main pair is resumed here; the finance pair is not touched.
		if ((sFloatView != null) && (VideoObj != null)) {
			try {
				sFloatView.getMethod("VideoOnResume", boolean.class).invoke(
						VideoObj, onoff);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Resets the type to 0 and forgets each pair, so later forwarders and CheckVideoPlay see no
	 * controller.
	 */
	public void VideoClose() {
		itype = 0;

		if ((sFloatView != null) && (VideoObj != null)) {
			VideoVideoObjInit(sFloatView, VideoObj);
			sFloatView = null;
			VideoObj = null;
		}
		if ((sFloatViewFinance != null) && (VideoObjFinance != null)) {
			VideoVideoObjInit(sFloatViewFinance, VideoObjFinance);
			sFloatViewFinance = null;
			VideoObjFinance = null;
		}
		if (IB_VIDEO != null) {
			IB_VIDEO.setVisibility(View.GONE);
		}
	}

	public void VideoPause() {
		if ((sFloatView != null) && (VideoObj != null)) {
			try {
				sFloatView.getMethod("VideoPause").invoke(VideoObj);
			} catch (Exception e) {

			}
		}
		if ((sFloatViewFinance != null) && (VideoObjFinance != null)) {
			try {
				sFloatViewFinance.getMethod("VideoPause").invoke(
						VideoObjFinance);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Play maps to each controller's onStart method.
	 */
	public void VideoPlay() {
		if ((sFloatView != null) && (VideoObj != null)) {
			try {
				sFloatView.getMethod("onStart").invoke(VideoObj);
			} catch (Exception e) {

			}
		}
		if ((sFloatViewFinance != null) && (VideoObjFinance != null)) {
			try {
				sFloatViewFinance.getMethod("onStart").invoke(VideoObjFinance);
			} catch (Exception e) {

			}
		}

	}

	public void setTTSIndicator(ImageView TTSIndicator){
		this.TTSIndicator = TTSIndicator;
	}

}
