// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader): native ad loads answer with
// no ad, so the listeners given to the Builder are never called. Not the real library.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private AdLoader() {
    }

    /** No ad server: the request ends at once with nothing to deliver. */
    public void loadAd(AdRequest request) {
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
