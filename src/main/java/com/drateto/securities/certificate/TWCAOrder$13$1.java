/*
 * Negative-button handler of the wrong-password dialog built by TWCAOrder$13. It reports
 * cancelCaUpdate to the outer order and then dismisses the dialog.
 */
package com.drateto.securities.certificate;

import android.content.DialogInterface;

class TWCAOrder$13$1 implements DialogInterface.OnClickListener {
    final TWCAOrder$13 this$1;

    TWCAOrder$13$1(TWCAOrder$13 parent) {
        this.this$1 = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.onCaCancel(ICAOrder.Status.cancelCaUpdate);
        dialog.dismiss();
    }
}
