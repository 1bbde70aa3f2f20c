/*
 * Before the parent's RunSignData, this sets the certificate serial for the user mapped from the
 * dash-separated account title. Raw data is signed through CertificateUtility.signIn with the
 * product and user IDs, in P7 mode when that parameter equals 1.
 */
package com.dorteren;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.CertificateUtility;
import com.drateto.trade.order.GoTradeV4;

public class DCNGoTradeV4 extends GoTradeV4 {

    private UserInfo getSelectedUser(){
        String accTitle = accountTitleView.getText().toString();
        String[] ss = accTitle.split("-");
        userGroup.mapUser(3, ss[0], ss[1]);
        return userGroup.getMapUserInfo();
    }

    @Override
    public void RunSignData() {
        tradeInfo.setCASN(CertificateUtility.getCertSerial(activity, ACCInfo.getInstance().getTPProdID(), getSelectedUser().getID()));
        super.RunSignData();
    }

    @Override
    protected void signRawData(String s) {
        try {
            tradeInfo.setSignCA(CertificateUtility.signIn(activity, accInfo.getTPProdID(), userInfo.getID(), s, tpParameters.getP7() == 1));
        } catch (Exception ignore) {
            // A signing failure is swallowed here, and the only trace it leaves is that confirming
            // is cleared.
            confirming = false;
        }
    }
}
