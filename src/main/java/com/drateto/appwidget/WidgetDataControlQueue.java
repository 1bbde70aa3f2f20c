/*
 * Throttles WidgetDataControler refreshes so that at most CONTROLER_LIMIT non-instant controllers
 * run at once, while extra ones wait in FIFO order. A delayed handler message drains the wait list
 * once per DELAY_TIME while it is non-empty. Instant controllers start immediately and are never
 * counted. The count drops in removeControler, which a controller calls on its first success,
 * failure or timeout.
 */
package com.drateto.appwidget;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class WidgetDataControlQueue {
	private static final int DELAY_TIME = 1000;
	private static final int CONTROLER_LIMIT = 6;
	private static WidgetDataControlQueue instance;
	public static WidgetDataControlQueue getInstance() {
		if (instance == null) {
			instance = new WidgetDataControlQueue();
		}

		return instance;
	}

	private ArrayList<WidgetDataControler> mWait;
	private int mCounter;

	private Handler mHandler;
	public WidgetDataControlQueue() {
		mWait = new ArrayList<WidgetDataControler>();
		mCounter = 0;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					while (mCounter < CONTROLER_LIMIT && mWait.size() > 0) {
						mCounter ++;

						WidgetDataControler controler = mWait.remove(0);
						controler.refresh();

						WidgetHelper.Log("WidgetDataControlQueue Wait mCounter=" + mCounter + " mWait.size=" + mWait.size());
					}

					if (mWait.size() > 0) {
						mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
					}
				}
			}
		};
	}

	public void addControler(WidgetDataControler controler) {
		if (controler.isInstant()) {
			controler.refresh();
		} else {
			// A new controller starts at once only when a slot is free and nobody is waiting, so
			// it can't overtake queued ones.
			if (mCounter < CONTROLER_LIMIT && mWait.size() == 0) {
				mCounter ++;
				controler.refresh();
				return;
			} else {
				// Add to waiting queue
				boolean isEmpty = (mWait.size() == 0);
				mWait.add(controler);

				// Only the add that makes the list non-empty schedules a drain; later adds rely on
				// handleMessage rescheduling itself.
				if (isEmpty) {
					mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
				}
			}
		}
	}

	public void removeControler(WidgetDataControler controler) {
		// Instant controllers also call this without ever being counted, so they are skipped.
		if (!controler.isInstant() && mCounter > 0) {
			mCounter --;
		}
	}
}
