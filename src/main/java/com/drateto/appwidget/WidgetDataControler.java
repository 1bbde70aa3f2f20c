/*
 * Runs one network request on a new thread and reports its outcome through a Handler as at most
 * one callback: success, failure or timeout, whichever message is handled first, guarded by mDone.
 * run picks the request kind from substrings of the command: an image, news data, or JSON whose
 * root.rc must equal RESULT_CODE_SUCCESS. setCallback, setCommand and optionally setTimeout must
 * precede refresh, because refresh starts the thread and schedules the timeout with the values set
 * at that moment. On the first outcome the queue, when present, is told to free a slot.
 */
package com.drateto.appwidget;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public class WidgetDataControler implements Runnable {
	private static final String RESULT_CODE_SUCCESS = "0000";
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAIL = 1;
	private static final int MSG_TIMEOUT = 2;
	public interface ICommand {
		void onRefreshSuccess(int action, boolean instantCallback, Object obj);
		void onRefreshFail(int action, boolean instantCallback, Object exp);
		void onRefreshTimeout(int action, boolean instantCallback, String command, long timeout);
	}
	private WidgetDataControlQueue mQueue;
	private ICommand mCallback;
	private String mCommand;
	private long mTimeout;
	private int mAction;
	private boolean mInstant;
	private boolean mDone;


	public WidgetDataControler(WidgetDataControlQueue queue) {
		mTimeout = 1000 * 15;
		mAction = 0;
		mInstant = false;
		mDone = false;
		mQueue = queue;
	}

	public boolean isInstant() {
		return mInstant;
	}

	public void onRefreshFail(Object exp) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_FAIL, exp));

	}
	public void onRefreshSuccess(Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SUCCESS, obj));
	}
	public void refresh() {
		(new Thread(this)).start();
		mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, mTimeout);
	}
	@Override
	public void run() {
		try {
			Object response = null;
			NetworkClient nc = NetworkClient.getInstance();
			// Locking the shared client keeps each request and its receiveStatusCode read together
			// when several controllers run at once.
			synchronized (nc) {
			if (mCommand.contains("stkimg_android_mtk.asp")) {
				response = nc.requestImage(mCommand);
				
				// An image counts as failed only when the status is not SUCCESS and no image came
				// back.
				if (nc.receiveStatusCode != NetworkClient.SUCCESS && response == null) {
					throw new Exception("server return null chart");
				}
				
			} else if(mCommand.contains("SpPDANewsExport")){
				response = nc.requestNewsData(mCommand);
				if(response == null || nc.receiveStatusCode != NetworkClient.SUCCESS){
					throw new Exception("Get news data error!");
				}
			}else {
				response = nc.requestJSON(mCommand);
				if (nc.receiveStatusCode != NetworkClient.SUCCESS) {
					throw new Exception("server return error JSON");

				}

				// A non-SUCCESS status has already thrown; a missing root or rc key throws
				// JSONException, which also ends in onRefreshFail.
				JSONObject obj = (JSONObject) response;
				response = obj.getJSONObject("root");

				String resultCode = ((JSONObject) response).getString("rc");
				if (!resultCode.equals(RESULT_CODE_SUCCESS)) {
					// A non-zero rc reaches the callback as the exception's message.
					throw new Exception(resultCode);
				}
			}
			}
			onRefreshSuccess(response);
		} catch (Exception exp) {
			onRefreshFail(exp);
		}
	}
	public WidgetDataControler setCallback(ICommand callback) {
		mCallback = callback;

		return this;
	}
	public WidgetDataControler setCommand(String command, int action, boolean instant) {
		mCommand = command;
		mAction = action;
		mInstant = instant;

		return this;
	}
	public WidgetDataControler setTimeout(long timeout) {
		mTimeout = timeout;

		return this;
	}
	/**
	 * Handler bound to the thread that created the controller, so callbacks run there; the first
	 * message sets mDone and later ones, such as the timeout after a success, are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS: {
				if (!mDone) {
					mDone = true;
					if (mQueue != null) mQueue.removeControler(WidgetDataControler.this);
					if (mCallback != null) mCallback.onRefreshSuccess(mAction, mInstant, msg.obj);
				}
			} break;
			case MSG_FAIL: {
				if (!mDone) {
					mDone = true;
					if (mQueue != null) mQueue.removeControler(WidgetDataControler.this);
					if (mCallback != null) mCallback.onRefreshFail(mAction, mInstant, msg.obj);
				}
			} break;
			case MSG_TIMEOUT: {
				if (!mDone) {
					mDone = true;
					if (mQueue != null) mQueue.removeControler(WidgetDataControler.this);
					if (mCallback != null) mCallback.onRefreshTimeout(mAction, mInstant, mCommand, mTimeout);
				}
			} break;
			}
		}
	};
}
