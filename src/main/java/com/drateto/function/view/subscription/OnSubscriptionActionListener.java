/*
 * Callback through which subscription screens report a chosen Action together with the
 * SubscriptionPrefectureList entry it applies to.
 */
package com.drateto.function.view.subscription;

import com.drateto.variable.object.SubscriptionPrefectureList;

public interface OnSubscriptionActionListener {
    public enum Action {
        BUY,
        SELL,
        ADD_CUSTOM,
        QUOTE_DETAIL,
        SUBSCRIPTION_DETAIL,
        ACCOUNT_DETAIL,
        SHOW_SUB_MENU,
    }

    public void onAction(Action action, SubscriptionPrefectureList data);
}
