/*
 * Before a futures order is signed, this sets the order's certificate serial for the user mapped
 * from the account title shown on screen. It then passes control to the parent's RunSignData.
 */
package com.dorteren;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.trade.order.EoTradeFutureV4;

public class DCNEoTradeFutureV4 extends EoTradeFutureV4 {
    private UserInfo getSelectedUser(){
        String accTitle = accountTitleView.getText().toString();
        // The title must contain a dash: the text before it and the text after it become the two
        // values passed to mapUser.
        String[] ss = accTitle.split("-");
        userGroup.mapUser(3, ss[0], ss[1]);
        return userGroup.getMapUserInfo();
    }

    @Override
    public void RunSignData() {
        tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, ACCInfo.getInstance().getTPProdID(), getSelectedUser().getID()));
        super.RunSignData();
    }
}
