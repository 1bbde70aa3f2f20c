/*
 * A countdown that, when it ends, calls a WTMSGTimerListener if one was given, and otherwise sends
 * one order-report query itself. sendRequest builds a query telegram for the current account
 * according to the account type (0, 1 or 3), wraps it in a WTMSG envelope and publishes it to
 * TP_SERVER with the callback. setQueryInfo must be called first, because sendRequest returns
 * without sending while no query info is set. onTick does nothing, so only the end of the
 * countdown matters.
 */
package com.drateto.trade.speedorder;

import android.app.Activity;
import android.os.CountDownTimer;

import com.drateto.network.ICallback;
import com.drateto.network.NetworkManager;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPJsonMyDataTelegram;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.telegram.publish.PublishTelegram;

public class WTMSGTimer extends CountDownTimer {

    private static final int COUNTS = 3 * 1000;
    public boolean isServerStopTimer;
    private Activity activity;
    private UserInfo mUser;
    private int mAccountType;
    private WTMSGTimerListener listener;
    private ODReportQueryInfo odReportQueryInfo;
    private UserDetailInfo userDetailInfo;
    private ICallback mCallback;

    /**
     * stockId is used by every account type, all remaining fields by type 1, and date also by type
     * 3.
     */
    public static class ODReportQueryInfo {
        public String stockId;

        public String date;

        public String stPrice;

        public String capu;

        public String fMarket;
    }

    public interface WTMSGTimerListener {
        public void onFinish();
    }

    public WTMSGTimer(Activity act, UserInfo user, int accountType, long millisInFuture, long countDownInterval, WTMSGTimerListener listener, ICallback callback) {
        super(millisInFuture, countDownInterval);

        this.listener = listener;
        this.mUser = user;
        this.isServerStopTimer = false;
        this.activity = act;
        this.mCallback = callback;
        this.mAccountType = accountType;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    /**
     * When a listener is set, only the listener runs and no request is sent here. The fallback
     * request passes false, which becomes the "N" flag.
     */
    @Override
    public void onFinish() {
        Logger.debug("WTMSGTimer::onFinish()!");

        if (listener != null) {
            listener.onFinish();
        } else {
            sendRequest(false);
        }
    }

    /**
     * Uses the callback given to the constructor; if that is null, nothing is sent.
     */
    public void sendRequest(boolean open) {
        sendRequest(mCallback, open);
    }

    public void setQueryInfo(ODReportQueryInfo info) {
        this.odReportQueryInfo = info;
    }

    public void setUser(UserInfo userInfo) {
        this.mUser = userInfo;
    }

    public void setUserDetailInfo(UserDetailInfo info) {
        this.userDetailInfo = info;
    }


    /**
     * Needs query info, a non-null callback and a non-null mUser. For an account type other than
     * 0, 1 or 3, data stays null and that null is what getWTMSG receives.
     */
    public void sendRequest(ICallback callback, boolean open) {

        if (odReportQueryInfo == null)
            return;

        if (callback != null) {
            Logger.debug("WTMSGTimer::sendRequest()!");

            String data = null;

            UserDetailInfo bInfo = mUser.getCurrentAccount(mAccountType);

            // The time margin reported by NetworkManager is passed to each builder.
            long timeSpending = NetworkManager.getInstance().getDataTimeMargin();

            if (mAccountType == 0) {
                data = TPJsonMyDataTelegram.S3085(bInfo.getBID(), bInfo.getAC(), timeSpending, odReportQueryInfo.stockId, open ? "Y" : "N", mUser);
            } else if (mAccountType == 1) {
                data = TPJsonMyDataTelegram.F3085(bInfo.getBID(), bInfo.getAC(), timeSpending, odReportQueryInfo.stockId, odReportQueryInfo.date, odReportQueryInfo.stPrice, odReportQueryInfo.capu, odReportQueryInfo.fMarket, open ? "Y" : "N", mUser);
            } else if (mAccountType == 3) {
                data = TPJsonMyDataTelegram.E3085(bInfo.getBID(), bInfo.getAC(), timeSpending, odReportQueryInfo.stockId, odReportQueryInfo.date, "", "", open ? "Y" : "N", mUser);
            }

            // Looked up again with the same account type, so the envelope carries the same branch
            // and account as the inner telegram.
            UserDetailInfo wtmsgUserDetailInfo = mUser.getCurrentAccount(mAccountType);

            String wtmsg = TPTelegram.getWTMSG(mUser.getID(), wtmsgUserDetailInfo.getBID(), wtmsgUserDetailInfo.getAC(), "Y", data);
            PublishTelegram.getInstance().send("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(), wtmsg, callback);
        }

    }
}
