/*
 * Customization hooks around system login: one can rewrite the host-login Bundle before it is
 * sent, take over the follow-up steps, and finally receive the full sysLogin result Bundle.
 */
package com.drateto.variable.object.trade;

import android.os.Bundle;

public interface IDratetoLoginListener {
    /** 給客製化將預設行為交由原Object處理 */
    boolean onCustomizeCallbackAction(Bundle dratetoLoginResult);
    /** 客製化處理 onStartSendSysLogin 後續其他動作 */
    boolean onStartUserFinanceListAction(Bundle dratetoLoginResult);
    /** 客製化處理 onStartSendSysLogin 後續其他動作後，可以取得sysLogin回傳的所有參數 */
    void onFinishUserFinanceListAction(Bundle sysLogin);
    /** 於Mitake送SysLogin電文前，提供客制化修改欄位值 */
    Bundle onStartSendSysLogin(Bundle hostLogin);
    /** 透過Mitake 登入完成所有Action後回傳所有登入結果 */
    void onDratetoLoginComplete(Bundle sysLogin);
}
