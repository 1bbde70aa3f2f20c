/*
 * Adds a confirmation step to the save-password checkbox. Each click builds a warning dialog from
 * ACCInfo messages but shows it only when the checkbox is checked at that moment. The dialog's two
 * buttons, handled by the confirm and cancel listeners, decide the checkbox's final state.
 */
package com.drateto.securities.phone.login;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.drateto.securities.object.ACCInfo;

class SavePasswordClickListener implements View.OnClickListener {
    final Context context;
    final CheckBox checkBox;

    SavePasswordClickListener(final TPLoginDialog dialog, final Context context, final CheckBox checkBox) {
        this.context = context;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(ACCInfo.getInstance().getMessage("MSG_SAVEPWD"));
        // Not cancelable, so the dialog can only close through one of the two buttons, and each of
        // them sets the box.
        builder.setCancelable(false);
        builder.setMessage(ACCInfo.getInstance().getMessage("SAVEPWD_WARNING_MSG").replace("\\n", "\n"));
        builder.setPositiveButton("\u540c\u610f", new SavePasswordConfirmListener(this));
        builder.setNegativeButton("\u53d6\u6d88", new SavePasswordCancelListener(this));
        if (this.checkBox.isChecked()) {
            builder.show();
        }
    }
}
