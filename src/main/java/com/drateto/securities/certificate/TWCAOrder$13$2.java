/*
 * Positive-button handler of that same dialog. It runs CheckCAPW_UPDATE again with the check type
 * captured by TWCAOrder$13, and unlike the cancel handler it does not dismiss the dialog itself.
 */
package com.drateto.securities.certificate;

import android.content.DialogInterface;

class TWCAOrder$13$2 implements DialogInterface.OnClickListener {
    final TWCAOrder$13 this$1;

    TWCAOrder$13$2(TWCAOrder$13 parent) {
        this.this$1 = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.CheckCAPW_UPDATE(this.this$1.val$checkType);
    }
}
