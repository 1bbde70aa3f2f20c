/*
 * Click handler for a password prompt during a certificate update. It holds the order, a check
 * type and the EditText. With "LOGINPW" the input is compared to the mapped user's login password,
 * and with "CAPW" to DB_Utility's stored password for the order's product ID and that user's ID. A
 * match sends validateCaInputSuccess and, unless a listener stops the flow, moves on to the date
 * input or the update. Any other case sends validateCaInputFailed and shows a retry or cancel
 * dialog.
 */
package com.drateto.securities.certificate;

import android.content.DialogInterface;
import android.widget.EditText;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.DB_Utility;

class TWCAOrder$13 implements DialogInterface.OnClickListener {
    final TWCAOrder this$0;
    final String val$checkType;
    final EditText val$pwInput;

    TWCAOrder$13(TWCAOrder this$0, String str, EditText editText) {
        this.this$0 = this$0;
        this.val$checkType = str;
        this.val$pwInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserInfo myUser = UserGroup.getInstance().getMapUserInfo();
        // A "LOGINPW" check with wrong text fails here, and because its type is not CAPW it lands
        // in the failure branch below.
        if (this.val$checkType.equals("LOGINPW") && this.val$pwInput.getText().toString().equals(myUser.getPWD())) {
            // A true result from notifyStatus means a listener asked to stop the order, so no
            // further step runs.
            if (!this.this$0.notifyStatus(ICAOrder.Status.validateCaInputSuccess, this.this$0)) {
                // The product ID is upper-cased first, so "tcs" also matches. Only TCS goes
                // through Check_UPDATE_CA_DATE_INPUT, while others call CAupdate directly.
                if (this.this$0.coi.TPProdID.toUpperCase().equals("TCS")) {
                    this.this$0.Check_UPDATE_CA_DATE_INPUT();
                } else {
                    this.this$0.CAupdate();
                }
            }
        } else if (!this.val$checkType.equals("CAPW") || !this.val$pwInput.getText().toString().equals(DB_Utility.getPassword(this.this$0.context, this.this$0.coi.TPProdID, UserGroup.getInstance().getMapUserInfo().getID()))) {
            // Reached for a wrong LOGINPW or CAPW password, or for any other check type whatever
            // the text.
            this.this$0.notifyStatus(ICAOrder.Status.validateCaInputFailed, this.this$0);
            // The built-in dialog appears only when no callback is set or onValidateInputFailed
            // returns false. The callback gets caUpdateValidateFailed, not the status sent to
            // notifyStatus.
            if (this.this$0.onCaOrderCallback == null || !this.this$0.onCaOrderCallback.onValidateInputFailed(ICAOrder.Status.caUpdateValidateFailed)) {
                String msg = ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG");
                // MLS gets a fixed message and other products get the ACCInfo text. The product ID
                // here comes from accInfo, while the other branches use coi.TPProdID.
                TWCAOrder.icaHelper.getAlertDialogBuilder().setTitle("訊息").setMessage(this.this$0.accInfo.getTPProdID().equals("MLS") ? "密碼輸入錯誤" : msg).setPositiveButton(ACCInfo.getMessage("OK"), new TWCAOrder$13$2(this)).setNegativeButton(ACCInfo.getMessage("CANCEL"), new TWCAOrder$13$1(this)).show();
            }
        } else if (!this.this$0.notifyStatus(ICAOrder.Status.validateCaInputSuccess, this.this$0)) {
            // The CAPW success path repeats the LOGINPW one: a listener may stop it, otherwise TCS
            // goes to date input and others update.
            if (this.this$0.coi.TPProdID.toUpperCase().equals("TCS")) {
                this.this$0.Check_UPDATE_CA_DATE_INPUT();
            } else {
                this.this$0.CAupdate();
            }
        }
    }
}
