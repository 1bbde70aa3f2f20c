/*
 * Cancel-button handler for the save-password warning: it clears the owner's checkbox and cancels
 * the dialog, so declining leaves the box unticked.
 */
package com.drateto.securities.phone.login;

import android.content.DialogInterface;

class SavePasswordCancelListener implements DialogInterface.OnClickListener {
    final SavePasswordClickListener owner;

    SavePasswordCancelListener(final SavePasswordClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        this.owner.checkBox.setChecked(false);
        arg0.cancel();
    }
}
