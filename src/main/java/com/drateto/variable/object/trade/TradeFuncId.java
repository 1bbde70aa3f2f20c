/*
 * Numeric function ids for trade and account services, each an implicitly public static final int
 * of this interface. All values are distinct. The two Hong Kong securities ids, 100058 and 100162,
 * share a description but are separate ids.
 */
package com.drateto.variable.object.trade;

public interface TradeFuncId {
    /**
     * 账号管理获取gToken
     */
    int ACCOUNT_VAR = 100122;
    /**
     * 账号管理获取account的list
     */
    int ACCOUNT_GLIST = 100121;
    /**
     * 账号管理获取上次的登录账号gstks
     */
    int ACCOUNT_TLIST = 100119;
    /**
     * 香港有价证券
     */
    int ACCOUNT_HKSTOCK_LIST = 100058;
    /**
     * 基金
     */
    int FUND_LIST = 100057;
    /**
     * 签署同意書
     */
    int SIGN_AGREE = 100163;
    /**
     * 香港有价证券
     */
    int HKSTOCK_LIST = 100162;
    /**
     * 开权限邮件
     */
    int SUBSCRIPTION = 100179;
    /**
     * 厂商权限管理列表
     */
    int ACC_MANAGER = 100180;
    /**
     * account信息
     */
    int ACC_INFORMATION = 100187;
    /**
     * account开通信息 CA
     */
    int ACCOUNT_OPENCA = 100194;
    /**
     * 股票网络交易TSS
     */
    int ONLINE_ACCOUNT_TSS = 100222;

}
