/*
 * Callback contract for a certificate UI part. It adds to the network command callback a CA-kind
 * enum and hooks to show CA info in a TextView, set button states from parallel boolean arrays,
 * build a dialog, take a state-change listener and start a query.
 */
package com.drateto.securities.certificate;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.securities.model.INetCommand;

public interface ICACallBack extends INetCommand.INetCommandCallback {
    public static enum CAType {FSCA, TWCA, CHTCA}

    public static interface OnStateChangeListener {
        public void onCaInfoChange(String caInfo);

        public void onTvCaStateChange(String caState);

        public void onStateChange(View view, int type, boolean control);
    }

    public CAType getCAType();

    public void setCaInfo(TextView info);

    public void getDialogView(String caQryMsg, Button[] buttons, boolean[] resID);

    public void setButtonControll(Button[] button, boolean[] resID);

    public void setOnStateChangeListener(ICACallBack.OnStateChangeListener listener);

    public void QueryCA();
}
