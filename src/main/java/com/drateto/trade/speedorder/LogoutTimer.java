/*
 * Runs a one-shot countdown that calls the registered listener once a delay given in seconds has
 * passed. start() cancels any pending countdown before scheduling a new one, reSchedule() restarts
 * it, and stop() cancels it and clears the timer.
 */
package com.drateto.trade.speedorder;

import java.util.Timer;
import java.util.TimerTask;

public class LogoutTimer {
    private Timer mLogoutTimer;
    private OnScheduleListener mOnScheduleListener;
    private int mDelay;

    public interface OnScheduleListener {
        void onSchedule();
    }

    class LogoutTask extends TimerTask {

        @Override
        public void run() {
            if (mOnScheduleListener != null) {
                mOnScheduleListener.onSchedule();
            }
        }
    }

    public LogoutTimer(int defaultDelay) {
        mDelay = defaultDelay;
    }

    /**
     * 更改延遲秒數，於下一次 start() 時生效
     * @param min
     */
    public void changeTimer(int min) {
        this.mDelay = min;

    }

    public void reSchedule() {
        stop();
        start();
    }

    public void setOnScheduleListener(OnScheduleListener onScheduleListener) {
        mOnScheduleListener = onScheduleListener;
    }

    public void start() {
        if (mLogoutTimer != null) {
            mLogoutTimer.cancel();
        }
        mLogoutTimer = new Timer();
        // The delay is in seconds, so it is converted to milliseconds (300 becomes 300000); the
        // task runs once, on the Timer's background thread.
        mLogoutTimer.schedule(new LogoutTask(), mDelay*1000);
    }

    public void stop() {
        if (mLogoutTimer != null) {
            mLogoutTimer.cancel();
            mLogoutTimer.purge();
            mLogoutTimer = null;
        }
    }

}
