/*
 * Callback for a login flow, where onInterrupt and onNotification each receive an int what code
 * and a Bundle.
 */
package com.drateto.variable.object;

import android.os.Bundle;

public interface ILoginFlowCallback {
    /**
     * Codes 0 to 4 are consecutive, and INTO_HANDLER at 9001 sits far apart from them, so no value
     * is shared.
     */
    public static final int HANDLER_CONNECT_TIMEOUT_DIALOG  = 0;
    public static final int HANDLER_SHOW_DIALOG             = 1;
    public static final int HANDLER_DATE_DISABLE            = 2;
    public static final int HANDLER_VERSION_UPDATE          = 3;
    public static final int HANDLER_DRATETO_MESSAGE          = 4;

    public static final int INTO_HANDLER                    = 9001;

    public void onInterrupt(int what, Bundle bundle);

    public void onNotification(int what, Bundle bundle);
}
