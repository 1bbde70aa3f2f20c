// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): there is no ad server here, so
// a load finishes at once with nothing to show and the banner stays empty (no height). Not the real
// library.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** A load never stays pending: it ends as soon as it starts. */
    public boolean isLoading() {
        return false;
    }

    /** No ad to fill: the banner shows nothing. */
    public void loadAd(AdRequest request) {
        removeAllViews();
    }
}
