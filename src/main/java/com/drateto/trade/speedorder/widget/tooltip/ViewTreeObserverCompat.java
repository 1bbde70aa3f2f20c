/*
 * Removes a global layout listener through whichever ViewTreeObserver method the running Android
 * version offers. The static initializer picks the implementation once when the class loads, and
 * the public static method only delegates to it, so callers never check the API level themselves.
 */
package com.drateto.trade.speedorder.widget.tooltip;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

@SuppressWarnings("deprecation")
public final class ViewTreeObserverCompat {

    static ViewTreeObserverCompatBaseImpl compatImpl;

    static {
        // API 16 added removeOnGlobalLayoutListener; older versions only have the deprecated
        // removeGlobalOnLayoutListener, which is why deprecation warnings are suppressed on the
        // class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            compatImpl = new ViewTreeObserverCompatApi16Impl();
        } else {
            compatImpl = new ViewTreeObserverCompatBaseImpl();
        }
    }

    /**
     * No instances; everything is reached statically.
     */
    private ViewTreeObserverCompat() {
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener victim) {
        compatImpl.removeOnGlobalLayoutListener(viewTreeObserver, victim);
    }

    /**
     * TargetApi is backed by the version check in the static initializer, which is the only place
     * this subclass is created.
     */
    @TargetApi(16)
    static class ViewTreeObserverCompatApi16Impl extends ViewTreeObserverCompatBaseImpl {

        @Override
        public void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener victim) {
            viewTreeObserver.removeOnGlobalLayoutListener(victim);
        }
    }

    static class ViewTreeObserverCompatBaseImpl {

        public void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener victim) {
            // Deprecated spelling, used only when the API 16 subclass was not chosen.
            viewTreeObserver.removeGlobalOnLayoutListener(victim);
        }
    }

}
